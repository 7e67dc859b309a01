/*
 * Shows a scrollable list of tour entries gathered from three parallel requests to the same tour
 * API, plus a weather summary that is handed to the list adapter. onCreateView builds the views,
 * starts the loading animation and fires loadData and queryWeather. Tapping a row opens
 * OuterWebActivity with a URL built from that entry. The list field backs the adapter and is
 * refilled on the main thread once all three requests return. On failure a tap-to-retry layout
 * appears, which reruns both requests; mSubscription holds the combined request so it can be
 * cancelled on retry or when the view is destroyed.
 */
package com.fenvero.acrophone.zunyi;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bw.acrophone.Screens.BaseFragment;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.Tour;
import com.fenvero.acrophone.http.response.TourAllData;
import com.fenvero.acrophone.http.response.TourData;
import com.fenvero.acrophone.http.response.WeatherInfo;
import com.fenvero.acrophone.http.response.WeatherResponse;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.fenvero.acrophone.ui.view.DividerItemDecoration;
import com.fenvero.acrophone.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

/**
 * Tours
 */
public class TravelFragment extends BaseFragment {
    private final static String TAG = "TourFragment";
    public RecyclerView recyclerView;
    private TourAdapter mAdapter;
    /**
     * Handed to TourAdapter at creation; onNext clears and refills this same instance before
     * notifyDataSetChanged, and the click handler indexes into it by row position, so it must not
     * be reassigned.
     */
    List<Tour> list;
    private FrameLayout mNetOffLayout;
    private TextView mTextLoadView;
    /**
     * Subscription to the zipped tour requests; loadData cancels the previous one before
     * subscribing again, and onDestroyView cancels it so callbacks no longer touch this fragment's
     * views.
     */
    private Subscription mSubscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.activity_tour, null);
        recyclerView = (RecyclerView) v.findViewById(R.id.tour_content);
        mNetOffLayout = (FrameLayout) v.findViewById(R.id.fl_net_off);
        mTextLoadView = (TextView) v.findViewById(R.id.pb_load_change);
        // The background must be set to the AnimationDrawable and started explicitly; assigning
        // the resource alone does not animate it.
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable mTextLoadAnim = (AnimationDrawable) mTextLoadView.getBackground();
        mTextLoadAnim.start();
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        list = new ArrayList<Tour>();
        mAdapter = new TourAdapter(getActivity(), list);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                Intent intent = new Intent(getActivity(), OuterWebActivity.class);
                Bundle bundle = new Bundle();
                try {
                    int position = Integer.valueOf(data);
                    // The entry's getAcadder value is appended to a fixed host prefix to form the
                    // page address, and the entry's getAcname becomes the page title.
                    String url = "http://app.travel-portal.example" + list.get(position).getAcadder();
                    Log.e("******", url);
                    bundle.putString("url", url);
                    bundle.putString("title", list.get(position).getAcname());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        // The spinner is shown before both requests start; loadFail only attaches the retry
        // listener and sends no request itself.
        mTextLoadView.setVisibility(View.VISIBLE);
        loadData();
        queryWeather();
        loadFail();
        return v;
    }

    /**
     * 重新加载
     */
    private void loadFail() {

        // Retry hides the error layout and resets and restarts the animation before rerunning both
        // requests; loadData cancels any earlier subscription first.
        mNetOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNetOffLayout.setVisibility(View.GONE);
                mTextLoadView.setVisibility(View.VISIBLE);
                mTextLoadView.setBackgroundResource(R.drawable.load_anim);
                AnimationDrawable mTextLoadAnim = (AnimationDrawable) mTextLoadView.getBackground();
                mTextLoadAnim.start();
                loadData();
                queryWeather();
            }
        });

    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
    }

    private void loadData() {
        // The three observables differ only in their last argument. Each is subscribed on a fresh
        // thread and observed on the main thread so the subscriber below can update views
        // directly.
        Observable<TourData> spotOb = RetrofitBuild.getTourApi().getTourInfoForZunyi(50, 1, 1, 20)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        Observable<TourData> routeOb = RetrofitBuild.getTourApi().getTourInfoForZunyi(50, 1, 1, 9)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        Observable<TourData> noteOb = RetrofitBuild.getTourApi().getTourInfoForZunyi(50, 1, 1, 8)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());


        // zip waits for one item from every source and combines them; if any single request fails,
        // the combined stream errors and no partial results are shown.
        Observable<TourAllData> combined =
                Observable.zip(spotOb, routeOb, noteOb,
                        new Func3<TourData, TourData, TourData, TourAllData>() {
                            @Override
                            public TourAllData call(TourData tourData, TourData tourData2, TourData tourData3) {
                                return new TourAllData(tourData, tourData2, tourData3);
                            }
                        });

        // Cancel an earlier load that is still running, for example after a retry tap, so two
        // subscribers never refill list at the same time.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = combined.subscribe(new Subscriber<TourAllData>() {
            @Override
            public void onCompleted() {
                // Also reached when a source completes without emitting, in which case zip
                // completes with no onNext call and this still reveals the unchanged list.
                Log.d(TAG, "onCompleted");
                mTextLoadView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                mNetOffLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                mTextLoadView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(TourAllData tourAllData) {
                Log.i("http", "=======onNext");
                // The list is cleared and rebuilt, so a retry replaces rows instead of appending
                // them; the adapter is only notified when at least one row arrived.
                list.clear();
                list.addAll(tourAllData.getSpot().getList());
                list.addAll(tourAllData.getRoute().getList());
                list.addAll(tourAllData.getNote().getList());
                if (list.size() > 0) {
                    Log.i("http", "=======");
                    mAdapter.notifyDataSetChanged();
                }
                mTextLoadView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                mNetOffLayout.setVisibility(View.GONE);
            }
        });
    }

    private void queryWeather() {

        // The city comes from preferences and falls back to a resource string; a trailing 市
        // character is dropped before the query, so a stored name "X市" is sent as "X".
        String city = PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city));

        if (city.endsWith("市")) {
            city = city.substring(0, city.length() - 1);
        }
        // enqueue runs the call in the background, and Retrofit on Android delivers the callbacks
        // on the main thread, so the adapter can be updated directly.
        Call<WeatherResponse> call = RetrofitBuild.getNewsApiQuery().queryWeather("YOUR_WEATHER_APP_KEY", city, "贵州");

        call.enqueue(new Callback<WeatherResponse>() {
            @Override
            public void onResponse(Call<WeatherResponse> call, Response<WeatherResponse> responseBody) {
                // Only the first result entry is used. Its fields are copied into a new
                // WeatherInfo, and the last character of the temperature is dropped when it
                // contains ℃, so "25℃" becomes "25". An empty result or a failure leaves the
                // adapter's weather unset, because onFailure does nothing.
                if (responseBody != null && responseBody.body() != null && responseBody.body().getResult() != null
                        && !responseBody.body().getResult().isEmpty()) {
                    WeatherInfo info = new WeatherInfo();
                    info.setWeather(responseBody.body().getResult().get(0).getWeather());
                    String temperature = responseBody.body().getResult().get(0).getTemperature();
                    if (!TextUtils.isEmpty(temperature) && temperature.contains("℃")) {
                        temperature = temperature.substring(0, temperature.length() - 1);
                    }
                    info.setTemperature(temperature);
                    info.setWind(responseBody.body().getResult().get(0).getWind());
                    info.setHumidity(responseBody.body().getResult().get(0).getHumidity());
                    info.setAirCondition(responseBody.body().getResult().get(0).getAirCondition());
                    info.setDressingIndex(responseBody.body().getResult().get(0).getDressingIndex());
                    info.setExerciseIndex(responseBody.body().getResult().get(0).getExerciseIndex());
                    info.setWashIndex(responseBody.body().getResult().get(0).getWashIndex());
                    mAdapter.setWeatherInfo(info);

                }
            }

            @Override
            public void onFailure(Call<WeatherResponse> call, Throwable t) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Stops a pending tour load so its callbacks do not touch views that have been destroyed.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
