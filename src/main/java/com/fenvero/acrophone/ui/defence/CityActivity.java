/*
 * Lets the user pick a city from a three-column grid and shows the currently located city above
 * it. The grid is filled from one of three string arrays, chosen by which city name the
 * default_city resource holds. LocationHelper sends one location result to a listener that writes
 * the city, or a failure text, into tv_city, and the listener is removed in onPause. Tapping a
 * grid item returns that city to the caller as a RESULT_FIRST_USER result under the CITY key.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.view.GridSpacingItemDecoration;
import com.fenvero.acrophone.util.LocationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView rv;
    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private TextView mTextSearch;
    private TextView tv_city;
    private static final String TAG = "CityActivity";
    /**
     * Kept as a field so that onPause removes the same listener instance that setLocation added.
     */
    private  LocationHelper.OnceLocationListener mOnceLocationListener;
    private List<String> list = new ArrayList<>();

    /**
     * Extra key under which the chosen city name is returned.
     */
    public final static String CITY = "city";

    private CityAdapter cityAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
        setContentView(R.layout.activity_city);
        initViews();
    }

    private void initViews() {
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("选择城市");
        mTextSearch = (TextView) findViewById(R.id.tv_city_search);
        mTextSearch.setOnClickListener(this);
        tv_city = (TextView) findViewById(R.id.tv_city);
        // setLocation runs after tv_city is looked up, because the listener writes into it.
        setLocation();
        rv = (RecyclerView) findViewById(R.id.rv);
        GridLayoutManager mgr = new GridLayoutManager(this, 3);
        // The span count of 3 passed here matches the GridLayoutManager above.
        rv.addItemDecoration(new GridSpacingItemDecoration(3, 30, true));
        rv.setLayoutManager(mgr);
        cityAdapter = new CityAdapter(this, list);
        rv.setAdapter(cityAdapter);
        // default_city is compared with three fixed names. Any other value leaves the list empty
        // and the grid blank.
        if("贵阳".equals(getString(R.string.default_city))) {
            String[] city = getResources().getStringArray(R.array.guizhou);
            Collections.addAll(list, city);
            cityAdapter.notifyDataSetChanged();
        }else if("太原".equals(getString(R.string.default_city))){
            String[] city = getResources().getStringArray(R.array.shanxi);
            Collections.addAll(list, city);
            cityAdapter.notifyDataSetChanged();
        }else if("石家庄".equals(getString(R.string.default_city))){
            String[] city = getResources().getStringArray(R.array.hebei);
            Collections.addAll(list,city);
            cityAdapter.notifyDataSetChanged();
        }

        // The adapter passes the item as a string index, which is parsed and looked up in the
        // list. For example, "2" returns list.get(2). A non-numeric or out-of-range value throws,
        // is printed, and sets no result.
        cityAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                try {
                    jumpToMainActivity(list.get(Integer.valueOf(data)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 定位当前城市
     */
    private void setLocation(){
        Log.d(TAG,"setLocation");
         mOnceLocationListener = new LocationHelper.OnceLocationListener() {
            @Override
            public void onLocationSuccess(BDLocation location) {
                // A null location or an empty city name shows the failure text instead.
                if (location != null && !TextUtils.isEmpty(location.getCity())) {
                    tv_city.setText(location.getCity());
                } else {
                    tv_city.setText("定位失败");
                }
            }

            @Override
            public void onLicationFail(BDLocation location, String msg) {
                Log.d(TAG,"msg");
                tv_city.setText("定位失败");
            }
        };
        // The listener is registered with the shared LocationHelper instance, so results depend on
        // that helper's location updates.
        LocationHelper.getInstance().addLocationListener(mOnceLocationListener);
    }

    private void jumpToMainActivity(String city) {
        Intent intent = new Intent();
        intent.setClass(CityActivity.this, MainTab.class);
        intent.putExtra(CITY, city);
        // The result code is RESULT_FIRST_USER, not RESULT_OK, so the caller must check for it.
        // The MainTab class set on the intent only labels it; the intent is not started.
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                TextView view = (TextView) v;
                String btnText = view.getText().toString();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener stops LocationHelper from calling into this activity after it
        // leaves the foreground.
        LocationHelper.getInstance().removeLocationListener(mOnceLocationListener);
    }
}
