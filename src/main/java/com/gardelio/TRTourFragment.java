/*
 * Shows a list of tour entries built from two category requests, spots (type 1) and routes (type
 * 2), plus a weather summary that goes to the same adapter. onCreateView wires the views and the
 * adapter over the shared list, then starts loadData and queryWeather together. Their results
 * arrive on the main thread independently and update different adapter state. Three views swap
 * visibility: the animated loading text while waiting, the RecyclerView once data arrives, and the
 * net-off layout after a failure, whose click restarts both requests. onDestroyView ends the
 * subscription and the weather call that these methods keep in fields.
 */
package com.gardelio;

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

import com.bw.acrophone.R;
import com.bw.acrophone.Screens.BaseFragment;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.WeatherInfo;
import com.fenvero.acrophone.http.response.WeatherResponse;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.fenvero.acrophone.ui.view.DividerItemDecoration;
import com.fenvero.acrophone.util.PreferenceUtils;
import com.fenvero.acrophone.zunyi.OuterWebActivity;
import com.gardelio.adapter.TRTourAdapter;
import com.gardelio.response.TRTour;
import com.gardelio.response.TRTourAll;
import com.gardelio.response.TRTourResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * desc 铜仁景点
 */
public class TRTourFragment extends BaseFragment {

    private static final String TAG = "TRTourFragment";
    public RecyclerView recyclerView;
    private TRTourAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; onNext rewrites it in place, so the adapter keeps the
     * same reference and only needs notifyDataSetChanged.
     */
    List<TRTour> list = new ArrayList<>();
    private FrameLayout mNetOffLayout;
    private TextView mTextLoadView;
    private String city;
    private boolean mIsLoading;
    /**
     * Holds the zip subscription from the latest loadData call so onDestroyView can unsubscribe
     * it; a retry overwrites it with the new one.
     */
    private Subscription mSubscription;
    private Call<WeatherResponse> mWeatherCall;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the layout's root element are not
        // applied; the returned view is attached by the fragment machinery.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_tour, null);
        city = PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city));
        recyclerView = (RecyclerView) view.findViewById(R.id.tour_content);
        mNetOffLayout = (FrameLayout) view.findViewById(R.id.fl_net_off);
        mTextLoadView = (TextView) view.findViewById(R.id.pb_load_change);
        // The background must be set from load_anim before it can be cast to AnimationDrawable and
        // started; the retry click repeats these steps.
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
        mAdapter = new TRTourAdapter(getActivity(), list);
        // The adapter reports the clicked row as a string, which is parsed as an index into list;
        // the entry's id is appended to the detail endpoint, so data "4" for an entry with id 17
        // opens BASE_URL + "api/DTrTouristAttraction/17" under that entry's title. A non-numeric
        // string only prints a stack trace and opens nothing.
        mAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                Intent intent = new Intent(getActivity(), OuterWebActivity.class);
                Bundle bundle = new Bundle();
                try {
                    int i = Integer.valueOf(data);
                    String url = RetrofitBuild.BASE_URL + "api/DTrTouristAttraction/" + list.get(i).getId();
                    Log.e("******", url);
                    bundle.putString("url", url);
                    bundle.putString("title", list.get(i).getTitle());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Until the first load resolves only the loading text is visible; loadData's callbacks
        // decide whether the list or the net-off layout replaces it.
        mTextLoadView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // The weather query runs alongside the tour load and does not wait for it.
        loadData(1, 1);
        queryWeather();
        loadFail();

        return view;
    }

    /**
     * Only registers the retry click; it starts no request until the net-off layout, which onError
     * shows, is tapped.
     */
    private void loadFail() {
        mNetOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNetOffLayout.setVisibility(View.GONE);
                mTextLoadView.setVisibility(View.VISIBLE);
                mTextLoadView.setBackgroundResource(R.drawable.load_anim);
                AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
                animationDrawable.start();
                // loadData replaces whatever the list already holds once results arrive.
                loadData(1, 1);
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

    /**
     * Each category request runs on its own new thread and delivers on the main thread. zip waits
     * for one response from each and pairs them into a TRTourAll, so nothing is shown until both
     * arrive, and an error from either ends the stream in onError. If routes fail after spots
     * succeed, for example, the spot results are dropped and the net-off layout appears.
     */
    private void loadData(int top, int page) {
        Observable<TRTourResponse> spotObservable = RetrofitBuild.getHttpApi()
                .DTrTouristAttractionList(1, top, page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        Observable<TRTourResponse> routeObservable = RetrofitBuild.getHttpApi()
                .DTrTouristAttractionList(2, top, page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        Observable<TRTourAll> combined = Observable.zip(spotObservable, routeObservable, new Func2<TRTourResponse, TRTourResponse, TRTourAll>() {
            @Override
            public TRTourAll call(TRTourResponse spot, TRTourResponse route) {
                return new TRTourAll(spot, route);
            }
        });

        mSubscription = combined.subscribe(new Subscriber<TRTourAll>() {
            // Follows onNext for a successful pair, repeats its visibility switch and clears
            // mIsLoading.
            @Override
            public void onCompleted() {
                Log.d(TAG, "onCompleted");
                mTextLoadView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                mNetOffLayout.setVisibility(View.GONE);
                mIsLoading = false;
            }

            // Reached when either request fails; items from an earlier load stay in list, but the
            // RecyclerView is hidden behind the net-off layout.
            @Override
            public void onError(Throwable throwable) {
                mIsLoading = false;
                mTextLoadView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(TRTourAll tourResponse) {
                // Spots are added before routes, so with 3 spots and 2 routes, positions 0–2 are
                // spots and 3–4 are routes, which is the index the click handler resolves.
                if (tourResponse != null) {
                    list.clear();
                    list.addAll(tourResponse.getSpot().getDTrtouristAttraction());
                    list.addAll(tourResponse.getRoute().getDTrtouristAttraction());
                }
                // Runs even when tourResponse is null, in which case the previous list stays
                // shown.
                mAdapter.notifyDataSetChanged();
                mTextLoadView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                mNetOffLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Trims a trailing 市 from the city preference, so 铜仁市 becomes 铜仁, and queries it together with
     * the fixed argument 贵州.
     */
    private void queryWeather() {
        String weatherCity = PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city));
        if (weatherCity.endsWith("市"))
            weatherCity = weatherCity.substring(0, weatherCity.length() - 1);

        Call<WeatherResponse> call = RetrofitBuild.getNewsApiQuery().queryWeather("YOUR_APP_KEY",weatherCity,"贵州");
        // Kept so onDestroyView can cancel it; a retry replaces it with the new call.
        mWeatherCall = call;
        call.enqueue(new Callback<WeatherResponse>() {
            @Override
            public void onResponse(Call<WeatherResponse> call, Response<WeatherResponse> responseBody) {
                // Only the first result is used, and only when the response, its body and a
                // non-empty result list all exist; otherwise, as in onFailure, the adapter's
                // weather stays as it was.
                if (responseBody != null
                        && responseBody.body() != null
                        && responseBody.body().getResult() != null
                        && !responseBody.body().getResult().isEmpty()) {
                    WeatherInfo info = new WeatherInfo();
                    info.setWeather(responseBody.body().getResult().get(0).getWeather());
                    String temp = responseBody.body().getResult().get(0).getTemperature();
                    // Drops the last character whenever the text contains ℃, which assumes the
                    // symbol comes last: "18℃" becomes "18".
                    if (!TextUtils.isEmpty(temp) && temp.contains("℃"))
                        temp = temp.substring(0, temp.length() - 1);
                    info.setTemperature(temp);
                    info.setWind(responseBody.body().getResult().get(0).getWind());
                    info.setHumidity(responseBody.body().getResult().get(0).getHumidity());

                    info.setAirCondition(responseBody.body().getResult().get(0).getAirCondition());
                    info.setDressingIndex(responseBody.body().getResult().get(0).getDressingIndex());
                    info.setExerciseIndex(responseBody.body().getResult().get(0).getExerciseIndex());
                    info.setWashIndex(responseBody.body().getResult().get(0).getWashIndex());

                    // Weather is stored on the adapter apart from list, so it may arrive before or
                    // after the tour items.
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
        // Both are released before super.onDestroyView, while the fields still point at the latest
        // request started.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        if (mWeatherCall != null) {
            mWeatherCall.cancel();
        }
        super.onDestroyView();
    }
}
