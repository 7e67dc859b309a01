/*
 * An activity that shows a paged list of exchange entries from a Retrofit API, with a title bar
 * and back button, pull-to-refresh, loading more when the user scrolls to the end, and a retry
 * view for network failures. onCreate builds the views in initView and then requests page 1. A
 * response with tag 1 replaces the list on page 1, or appends to it on later pages, and compares
 * the list size with the server's total to decide whether more pages exist. Tapping a row opens
 * ExchangeInfoWebActivity with that row's pid.
 */
package com.alravik;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alravik.adapter.ExchangeRecyclerAdapter;
import com.alravik.response.ExchageResponse;
import com.alravik.response.ExchangeInfo;
import com.bw.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.fenvero.acrophone.ui.view.DividerItemDecoration;
import com.fenvero.acrophone.ui.view.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 交易中心主界面
 */

public class ExchangeCenterActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {


    private ExchangeRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private VerticalSwipeRefreshLayout mSwipeRefreshLayout;
    private FrameLayout mNetOffLayout;
    private boolean mHasMoreData;
    private boolean mIsLoading;
    /**
     * Row count reported by the server. More pages exist while list.size() is below it.
     */
    private int total;

    private ImageButton ibtnBack;
    private TextView mTvTitle;

    //用于布局
    private TextView mTextLoadView;
    //用于数据
    private List<ExchangeInfo> list = new ArrayList<>();
    /**
     * 1-based page number. The response handler also reads it to decide whether to clear the list.
     */
    private int mCurrentPage = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_center);
        initView();
        // initView has to run first, because the callbacks of this request use the views it
        // assigns.
        dataExchangeList(mCurrentPage);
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
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("交易中心");
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mSwipeRefreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.srl);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mNetOffLayout = (FrameLayout) findViewById(R.id.fl_net_off);
        mNetOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextLoadView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.GONE);
                // The list is not cleared here. A successful page-1 response clears it before
                // adding the new rows.
                mCurrentPage = 1;
                dataExchangeList(mCurrentPage);
            }
        });
        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(ExchangeCenterActivity.this, DividerItemDecoration.VERTICAL_LIST));//设置分割线
        //============================填充数据==================================

        //构造
        mAdapter = new ExchangeRecyclerAdapter(ExchangeCenterActivity.this, list);
        mRecyclerView.setAdapter(mAdapter);
        //============================滑动监听===================================
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        mTextLoadView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);

        // data is the row position as a string. A parse failure or an out-of-range index is caught
        // and ignored, so the tap does nothing.
        mAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                try {

                    Intent intent = new Intent(ExchangeCenterActivity.this, ExchangeInfoWebActivity.class);
                    // ExchangeInfoWebActivity reads this back with getStringExtra under the same
                    // "pid" key.
                    intent.putExtra("pid", list.get(Integer.valueOf(data)).getPid());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }


    @Override
    public void onRefresh() {
        // Old rows stay visible during a refresh, because the list is only cleared when the page-1
        // response arrives.
        mCurrentPage = 1;
        mIsLoading = true;
        dataExchangeList(mCurrentPage);
    }


    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastCount = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            int totalCount = linearLayoutManager.getItemCount();
            // Example: with total 25 and 20 rows loaded, mHasMoreData is true, so a scroll that
            // fully shows the last row requests the next page.
            if (lastCount == totalCount - 1 && mHasMoreData) {
                if (!mIsLoading) {
                    mCurrentPage++;
                    // Cleared in both callbacks.
                    mIsLoading = true;
                    dataExchangeList(mCurrentPage);

                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    /**
     * Callbacks carry no request identity. The page-1 test in onResponse reads mCurrentPage when
     * the response arrives, not the page that was requested.
     */
    private void dataExchangeList(int page){
        HttpApi httpApi = RetrofitBuild.getBJExchangeApi();
        Call<ExchageResponse> call = httpApi.dataExchangeList(page);
        call.enqueue(new Callback<ExchageResponse>() {
            @Override
            public void onResponse(Call<ExchageResponse> call, Response<ExchageResponse> responseBody) {
                if (responseBody != null&&responseBody.body()!=null) {
                    // Any tag other than 1 ends the loading state and returns here, before the
                    // list and adapter updates below run.
                    if(responseBody.body().getTag()!=1){
                        mTextLoadView.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mIsLoading = false;
                        if(mSwipeRefreshLayout.isRefreshing()){
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        return ;
                    }
                    // Clearing on page 1 makes refresh and retry replace the rows instead of
                    // appending duplicates.
                    if(mCurrentPage==1){
                        list.clear();
                    }
                    if(null != responseBody.body().getRows()) {
                        list.addAll(responseBody.body().getRows());
                    }
                    // Example: total 25 with 20 rows gives true; once all 25 are loaded it gives
                    // false and scroll paging stops.
                    total = responseBody.body().getTotal();
                    if (list.size()<total) {
                        mHasMoreData = true;
                    } else {
                        mHasMoreData = false;
                    }
                }

                // With an empty list the adapter is not told, so it keeps whatever more-data flag
                // it had before.
                if (list.size() > 0) {
                    //设置是否有更多
                    mAdapter.setmHasMoreData(mHasMoreData);

                }
                // This and the steps below also run when the body is null, which ends the loading
                // state with the list unchanged.
                mAdapter.notifyDataSetChanged();
                //其他信息的显示
                mTextLoadView.setVisibility(View.GONE);
                // Hides the retry view, so a successful retry leaves it hidden.
                mNetOffLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);

                mIsLoading = false;
                if(mSwipeRefreshLayout.isRefreshing()){
                    mSwipeRefreshLayout.setRefreshing(false);
                }


            }

            @Override
            public void onFailure(Call<ExchageResponse> call, Throwable t) {
                // The list is hidden and the retry view is shown; tapping the retry view reloads
                // page 1.
                mTextLoadView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.VISIBLE);
                mIsLoading = false;
                if(mSwipeRefreshLayout.isRefreshing()){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
}
