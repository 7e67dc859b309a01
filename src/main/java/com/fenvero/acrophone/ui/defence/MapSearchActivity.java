/*
 * Lets the user search for places by keyword within a city and return the chosen one's coordinates
 * to the caller. The caller's position arrives as the "myPosition" extra. Pressing search on the
 * keyboard, or Enter, starts a city POI search. The results arrive in onGetPoiResult, which wraps
 * each one in a ParkingInfo with its distance from that position. It writes them into mPoiInfos,
 * the same list object the MapSearchAdapter displays, and then refreshes the adapter. Tapping a
 * row finishes the activity with RESULT_OK and a "latlng" extra. onDestroy releases the search
 * object.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.map.ParkingInfo;
import com.fenvero.acrophone.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class MapSearchActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher, OnGetPoiSearchResultListener {

    private static final String TAG = "MapSearchActivity";

    private EditText searchText;
    private ImageButton backBtn;
    private ImageView delBtn;
    private RecyclerView recyclerView;

    /**
     * This list object is handed to the adapter and never replaced, only cleared and refilled, so
     * the adapter always sees the current results.
     */
    public List<ParkingInfo> mPoiInfos = new ArrayList<>();
    private MapSearchAdapter mAdapter;

    private PoiSearch mPoiSearch;
    /**
     * The starting point for every distance shown in the list, read once in onCreate.
     */
    private LatLng mMyPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_search);
        // The extra is read before initViews, so the position is set before any search can start.
        mMyPosition = getIntent().getParcelableExtra("myPosition");
        initViews();
    }

    //控件初始化
    private void initViews() {
        searchText = (EditText)findViewById(R.id.et_search_content);
        backBtn = (ImageButton)findViewById(R.id.ibtn_back);
        delBtn = (ImageView)findViewById(R.id.iv_search_del);
        backBtn.setOnClickListener(this);
        delBtn.setOnClickListener(this);
        recyclerView = (RecyclerView)findViewById(R.id.lv_search_result);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MapSearchAdapter(this,mPoiInfos);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                Log.e(TAG, data);
                if (data != null) {
                    if (mPoiInfos.size()>0){
                        Intent intent = new Intent();
                        // The adapter passes the row's adapter position as a string tag, so
                        // parsing it gives the index into mPoiInfos. For example, tapping the
                        // third row passes "2" and returns the location of mPoiInfos.get(2).
                        intent.putExtra("latlng",mPoiInfos.get(Integer.parseInt(data)).getmPoiInfo().location);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
            }
        });
        searchText.requestFocus();
        searchText.addTextChangedListener(this);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions can arrive with a null KeyEvent, so the event is checked for null
                // before its key code is read. Either the search action or a hardware Enter starts
                // the query.
                if(actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                    poiSearch(v.getText().toString());
                    //隐藏软件盘
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    if(imm != null){
                        // Hides the keyboard so the result list is not covered once the search has
                        // started.
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
                    }
                    // Returning true consumes the action, so the editor does not handle Enter
                    // again itself.
                    return true;
                }
                return false;
            }
        });
    }

    private void poiSearch(String key){
        // An empty keyword starts no search, and the list keeps whatever results it already shows.
        if(!TextUtils.isEmpty(key)){
            // One PoiSearch is made on the first search and reused. The listener is attached before the query,
            // so the result comes back to onGetPoiResult.
            if (mPoiSearch == null) {
                mPoiSearch = PoiSearch.newInstance();
                mPoiSearch.setOnGetPoiSearchResultListener(this);
            }
            // The city comes from the stored "city" preference, falling back to the default_city
            // string resource when none is stored.
            String city = PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city));
            // The search runs asynchronously. Its result is delivered to onGetPoiResult, and each
            // page holds up to 30 entries.
            mPoiSearch.searchInCity(new PoiCitySearchOption()
                    .city(city)
                    .keyword(key)
                    .pageCapacity(30));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.iv_search_del:
                // Clearing the text fires onTextChanged with length 0, which also hides this
                // delete button.
                searchText.setText("");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Keeps the delete button visible only while the field holds text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(s.length() == 0){
            delBtn.setVisibility(View.GONE);
        }else{
            delBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        Log.e(TAG, "onGetPoiResult");
        Log.e(TAG,"onGetPoiResult TotalSize: " + poiResult.getTotalPoiNum());
        Log.e(TAG,"onGetPoiResult: " + poiResult.getAllPoi());

        // A null result list or any error code shows a toast and leaves the previous results on
        // screen untouched.
        if (poiResult.getAllPoi() != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR){
        List<PoiInfo> mSearchInfos = poiResult.getAllPoi();
        if(mPoiInfos != null){
            // The list is cleared rather than replaced, because the adapter holds a reference to
            // this same list object.
            mPoiInfos.clear();
        }
        for (int i = 0; i < mSearchInfos.size(); i++) {
            ParkingInfo myPoiInfo = new ParkingInfo();
            myPoiInfo.setmPoiInfo(mSearchInfos.get(i));
            LatLng mDesPosition = mSearchInfos.get(i).location;
            // DistanceUtil returns metres as a double, and the cast truncates it. For example,
            // 1234.8 becomes 1234, which the adapter later shows as "1.2千米".
            int distance = (int) DistanceUtil.getDistance(mMyPosition, mDesPosition);
            myPoiInfo.setDistance(distance);
            // The left and space counts are not taken from the search; every entry gets -1 for
            // both.
            myPoiInfo.setLeftnumber(-1);
            myPoiInfo.setSpacenumber(-1);
            mPoiInfos.add(myPoiInfo);
        }
        // A single full refresh runs after the whole list has been rebuilt.
        mAdapter.notifyDataSetChanged();
        }else {
            Toast.makeText(this,"未找到相关信息",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Part of the listener interface. Detail results are not used here.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    protected void onDestroy() {
        // The search object exists only if a search was made, so it is released only when it is
        // non-null.
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
            mPoiSearch = null;
        }
        super.onDestroy();
    }

    /**
     * Part of the listener interface. Indoor results are not used here.
     */
    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

}
