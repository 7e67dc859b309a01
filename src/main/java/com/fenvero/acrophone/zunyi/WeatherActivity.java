/*
 * Shows the current weather and a multi-day forecast for the city stored in preferences. onCreate
 * binds the views, shows the stored city name, starts the loading animation and calls queryWeather
 * once. The asynchronous response fills the header text views from the first result and refills
 * the list behind WeatherAdapter. On both success and failure the loading view is hidden and the
 * list is shown.
 */
package com.fenvero.acrophone.zunyi;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.WeatherFuture;
import com.fenvero.acrophone.http.response.WeatherInfo;
import com.fenvero.acrophone.http.response.WeatherResponse;
import com.fenvero.acrophone.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class WeatherActivity extends AppCompatActivity {
    private TextView tvDate, tvCity, tvTemperature, tvWind, tvWeather;
    private ListView lv;
    private WeatherAdapter adapter;
    /**
     * Handed to WeatherAdapter; queryWeather clears and refills this same instance, then calls
     * updateListView.
     */
    private List<WeatherFuture> list = new ArrayList<WeatherFuture>();
    private TextView mTextLoadView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvCity = (TextView) findViewById(R.id.tv_city);
        // The header shows the stored name unchanged, including any trailing 市 that queryWeather
        // strips for the request.
        tvCity.setText(PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city)));
        tvTemperature = (TextView) findViewById(R.id.tv_temperature);
        tvWind = (TextView) findViewById(R.id.tv_wind);
        tvWeather = (TextView) findViewById(R.id.tv_weather);
        lv = (ListView) findViewById(R.id.lv_listview);
        adapter = new WeatherAdapter(this, list);
        lv.setAdapter(adapter);

        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable mTextLoadAnim = (AnimationDrawable) mTextLoadView.getBackground();
        mTextLoadAnim.start();
        mTextLoadView.setVisibility(View.VISIBLE);
        queryWeather();
    }

    private void queryWeather() {
        String city = PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city));
        if (city.endsWith("市")) {
            city = city.substring(0, city.length() - 1);
        }
        Call<WeatherResponse> call = RetrofitBuild.getNewsApiQuery().queryWeather("YOUR_WEATHER_APP_KEY", city, "贵州");
        call.enqueue(new retrofit2.Callback<WeatherResponse>() {
            @Override
            public void onResponse(Call<WeatherResponse> call, Response<WeatherResponse> responseBody) {
                // Cleared first, so an empty or unusable response leaves an empty forecast rather
                // than stale rows.
                list.clear();
                if (responseBody != null && responseBody.body() != null && responseBody.body().getResult() != null
                        && !responseBody.body().getResult().isEmpty()) {
                    WeatherInfo info = responseBody.body().getResult().get(0);
                    tvDate.setText("今天" + info.getTime() + "发布");
                    tvWeather.setText(info.getWeather());
                    String temperature = info.getTemperature();
                    // Drops the last character when the temperature contains ℃, so "18℃" is shown
                    // as "18"; any other value is shown as received.
                    if (!TextUtils.isEmpty(temperature) && temperature.contains("℃")) {
                        temperature = temperature.substring(0, temperature.length() - 1);
                        tvTemperature.setText(temperature);
                    }else {
                        tvTemperature.setText(info.getTemperature());
                    }

                    tvWind.setText(info.getWind());


                    // Forecast rows come from the first result's own list; the outer condition
                    // already requires a non-empty result, so this check always passes here.
                    if (responseBody.body().getResult().size() > 0) {
                        list.addAll(responseBody.body().getResult().get(0).getList());
                    }
                }
                // Runs whether or not the body was usable, so loading ends in every response case.
                adapter.updateListView(list);
                mTextLoadView.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<WeatherResponse> call, Throwable t) {

                mTextLoadView.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
            }
        });
    }
}
