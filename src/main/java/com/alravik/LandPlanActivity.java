/*
 * Shows one of two paged server lists of land entries in a pull-to-refresh list, choosing the list
 * by the "type" intent extra (1, the default, for the first endpoint and title, anything else for
 * the second). getLandPlanList requests the page held in mCurrentPage, and its callback either
 * clears the shared list on page 1 and appends to it, or swaps in the network-error view.
 * Scrolling to the end, pulling down and tapping the error view all set mCurrentPage before
 * calling it. mIsLoading and mHasMoreData, both written in the callback, gate the scroll-triggered
 * next page. Tapping an item opens a web page built from the type and the item's id, while the
 * location and date fields only fill in their text from a dialog or a picked date.
 */
package com.alravik;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alravik.adapter.LandPlanRecyclerAdapter;
import com.alravik.response.LandPlan;
import com.alravik.response.LandPlanResponse;
import com.bw.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.fenvero.acrophone.ui.sign.ChooseDateActivity;
import com.fenvero.acrophone.ui.view.VerticalSwipeRefreshLayout;
import com.fenvero.acrophone.zunyi.OuterWebActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LandPlanActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    private TextView tvLocation, tvStartTime, tvEndTime;
    private EditText etTitle;
    private Button btnSearch;
    /**
     * Request codes handed to ChooseDateActivity so onActivityResult can tell which of the two
     * date fields the returned date belongs to.
     */
    public static final int REQUEST_CODE_START_DATE = 17, REQUEST_CODE_END_DATE = 18;


    /**
     * Passed to mAdapter at creation; the callback changes it in place and then calls
     * notifyDataSetChanged rather than handing the adapter a new list.
     */
    private List<LandPlan> list = new ArrayList<>();
    //加载中
    private boolean mIsLoading;
    /**
     * total is the item count the server last reported; mCurrentPage is the 1-based page the next
     * request asks for, reset to 1 by refresh and retry and raised by one per scroll-triggered
     * load.
     */
    private int total, mCurrentPage = 1;

    private ImageButton ibtnBack;
    private TextView mTvTitle;

    private VerticalSwipeRefreshLayout mSwipeRefreshLayout;//下拉刷新
    private RecyclerView mRecyclerView;
    private LandPlanRecyclerAdapter mAdapter;//适配器
    private FrameLayout mNetOffLayout;
    private TextView mTextLoadView;//加载图片
    /**
     * True while fewer items are loaded than total; it stays false until the first response with a
     * body, so no next-page load can start before then.
     */
    private boolean mHasMoreData;//是否存在更多数据

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_land_plan);
        initView();
        // The initial load runs after initView because the callback uses the views and adapter it
        // sets up.
        getLandPlanList(getIntent().getIntExtra("type", 1));
    }

    private void initView() {
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(cn.smssdk.gui.R.id.tv_title);
        // Any type other than 1 gets the second title, matching the endpoint and URL choice made
        // from the same extra.
        mTvTitle.setText(getIntent().getIntExtra("type", 1) == 1 ? "供地计划" : "地块公示");
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        etTitle = (EditText) findViewById(R.id.et_title);
        btnSearch = (Button) findViewById(R.id.btn_search1);

        tvLocation.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mSwipeRefreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.srl);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mNetOffLayout = (FrameLayout) findViewById(R.id.fl_net_off);
        // The error view doubles as a retry button: it restores the loading state and reloads from
        // page 1, dropping whatever page had been reached.
        mNetOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextLoadView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.GONE);
                mCurrentPage = 1;
                getLandPlanList(getIntent().getIntExtra("type", 1));
            }
        });
        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        // The cast requires load_anim to be an animation-list drawable; once data arrives the
        // animation is only hidden, not stopped.
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mAdapter = new LandPlanRecyclerAdapter(this, list);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        // Only the loading indicator is visible until the first response or failure, so the empty
        // list cannot be scrolled meanwhile.
        mTextLoadView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);

        // The adapter passes the clicked position as a string, which is parsed back into an index
        // into list; any parse or index error is caught and only printed, so the tap then does
        // nothing.
        mAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                try {
                    Intent intent = new Intent(LandPlanActivity.this, OuterWebActivity.class);
                    intent.putExtra("title", list.get(Integer.valueOf(data)).getTitle());
                    if (getIntent().getIntExtra("type", 1) == 1) {
                        // The detail URL is BASE_URL, then an endpoint path matched to the type,
                        // then the item id; for example, id 42 with type 1 gives BASE_URL +
                        // "api/DLandSupplyPlan/42".
                        intent.putExtra("url", RetrofitBuild.BASE_URL + "api/DLandSupplyPlan/" + list.get(Integer.valueOf(data)).getId());
                    } else {
                        intent.putExtra("url", RetrofitBuild.BASE_URL + "api/DLandBlockPublicity/" + list.get(Integer.valueOf(data)).getId());
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both date fields open the same picker with the same extra; only the request code
        // differs, and the chosen date is applied in onActivityResult.
        switch (v.getId()) {
            case R.id.tv_location://位置
                showLocationDialog();
                break;
            case R.id.tv_start_time://开始时间
                Intent startIntent = new Intent(this, ChooseDateActivity.class);
                startIntent.putExtra("type", 1);
                startActivityForResult(startIntent, REQUEST_CODE_START_DATE);
                break;
            case R.id.tv_end_time://结束时间
                Intent endIntent = new Intent(this, ChooseDateActivity.class);
                endIntent.putExtra("type", 1);
                startActivityForResult(endIntent, REQUEST_CODE_END_DATE);
                break;
        }
    }


    //加载更多
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        // The check runs on each scroll-state change rather than in onScrolled, and fires only
        // when the last item is fully shown.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            //获取最后一个完全显示的ItemPosition
            int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            //totalItemCount为adapter的数量
            int totalItemCount = linearLayoutManager.getItemCount();
            //判断是否滑动到了最后一个item，并且还有更多数据且不在加载中
            if (lastVisibleItem == (totalItemCount - 1) && mHasMoreData && !mIsLoading) {
                // The page is advanced and mIsLoading raised before the request, so later state
                // changes cannot ask for the same page again until the callback lowers the flag.
                mCurrentPage += 1;
                mIsLoading = true;
                getLandPlanList(getIntent().getIntExtra("type", 1));
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    //下拉刷新
    @Override
    public void onRefresh() {
        // mIsLoading keeps a scroll from loading the next page while the refresh is running.
        mCurrentPage = 1;
        mIsLoading = true;
        getLandPlanList(getIntent().getIntExtra("type", 1));
    }

    //获取供地计划或地块公示列表
    private void getLandPlanList(int type) {
        // type 1 calls getLandPlanList and any other value calls dLandBlockPublicity, both with
        // mCurrentPage; Retrofit on Android delivers the enqueued callback on the main thread,
        // which the view updates below rely on.
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<LandPlanResponse> call;
        if (type == 1) {
            call = httpApi.getLandPlanList(mCurrentPage);
        }else{
            call = httpApi.dLandBlockPublicity(mCurrentPage);
        }
        call.enqueue(new Callback<LandPlanResponse>() {
            @Override
            public void onResponse(Call<LandPlanResponse> call, Response<LandPlanResponse> response) {
                // Page 1 replaces the list, and this clear happens even when the body turns out
                // null, so a refresh whose response has no body leaves an empty list.
                if (mCurrentPage == 1) {
                    list.clear();
                }
                LandPlanResponse responseBody = response != null ? response.body() : null;
                if (responseBody != null) {
                    if (responseBody.getList() != null) {
                        list.addAll(responseBody.getList());
                    }
                    total = responseBody.getTotal();
                    // More data exists while the loaded count is below total; for example, 20
                    // loaded of 25 gives true, so the next scroll asks for the following page, and
                    // 25 of 25 gives false. With a null body, mHasMoreData keeps its previous
                    // value.
                    if (list.size() < total) {
                        mHasMoreData = true;
                    } else {
                        mHasMoreData = false;
                    }
                }
                // The adapter is told about further data only when the list has at least one item.
                if (list.size() > 0) {
                    mAdapter.setmHasMoreData(mHasMoreData);
                }
                // This runs for any response, including error codes with a null body, and it ends
                // the loading, error and refresh states so another load can start.
                mAdapter.notifyDataSetChanged();
                mTextLoadView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mIsLoading = false;
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<LandPlanResponse> call, Throwable t) {
                mTextLoadView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                // On failure the list is hidden and only the error view shows; list and
                // mCurrentPage keep their values until the error view is tapped.
                mNetOffLayout.setVisibility(View.VISIBLE);
                mIsLoading = false;
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void showLocationDialog() {
        // The same array resource supplies both the labels shown and the strings copied, so which
        // indexes directly into it.
        final String[] alravik = getResources().getStringArray(R.array.alravik);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, cn.smssdk.gui.R.style.CommonDialog);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvLocation.setText(alravik[which]);
            }
        };
        builder.setItems(R.array.alravik, listener);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the field unchanged; a successful result must carry its date
        // under the "date" extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_START_DATE) {//开始时间
                String date = data.getStringExtra("date");
                tvStartTime.setText(date);
            } else if (requestCode == REQUEST_CODE_END_DATE) {//结束时间
                String date = data.getStringExtra("date");
                tvEndTime.setText(date);
            }
        }
    }

}
