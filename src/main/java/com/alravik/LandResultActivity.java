/*
 * Shows a paged list of result announcements under a fixed title, fetching each page with
 * dLandResultAnnounced and refilling or extending the shared list in its callback. The first page
 * loads on creation. Pull-to-refresh and the network-error view restart from page 1, and reaching
 * the fully shown last item advances mCurrentPage while mHasMoreData is true and no load is
 * running. Tapping an item opens LandResultInfoActivity with that item's id.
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

import com.alravik.adapter.LandResultRecyclerAdapter;
import com.alravik.response.LandResult;
import com.alravik.response.LandResultResponse;
import com.bw.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.fenvero.acrophone.ui.view.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LandResultActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private List<LandResult> list = new ArrayList<>();
    //加载中
    private boolean mIsLoading;

    /**
     * mCurrentPage starts at 1 and is the page requested next; total is the item count from the
     * last response that had a body.
     */
    private int total, mCurrentPage = 1;

    private ImageButton ibtnBack;
    private TextView mTvTitle;

    private VerticalSwipeRefreshLayout mSwipeRefreshLayout;//下拉刷新
    private RecyclerView mRecyclerView;
    private LandResultRecyclerAdapter mAdapter;//适配器
    private FrameLayout mNetOffLayout;
    private TextView mTextLoadView;//加载图片
    /**
     * It stays false until a body reports more items than are loaded, which blocks scroll loading
     * before the first response.
     */
    private boolean mHasMoreData;//是否存在更多数据

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reuses the land-plan layout, so it depends on the same view ids: rv, srl,
        // fl_net_off and pb_load_change.
        setContentView(R.layout.activity_land_plan);
        initView();
        dLandResultAnnounced();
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
        mTvTitle.setText("结果公告");
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mSwipeRefreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.srl);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mNetOffLayout = (FrameLayout) findViewById(R.id.fl_net_off);
        // A retry from the error view shows the loader again and starts over at page 1.
        mNetOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextLoadView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.GONE);
                mCurrentPage = 1;
                dLandResultAnnounced();
            }
        });
        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mAdapter = new LandResultRecyclerAdapter(this, list);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mTextLoadView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);

        // The adapter's string position is turned back into an index into list; Integer.valueOf
        // throws on a non-numeric string and list.get throws for an index outside the list.
        mAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                Intent intent = new Intent(LandResultActivity.this, LandResultInfoActivity.class);
                intent.putExtra("id", list.get(Integer.valueOf(data)).getId());
                startActivity(intent);
            }
        });
    }


    //加载更多
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            //获取最后一个完全显示的ItemPosition
            int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            //totalItemCount为adapter的数量
            int totalItemCount = linearLayoutManager.getItemCount();
            //判断是否滑动到了最后一个item，并且还有更多数据且不在加载中
            if (lastVisibleItem == (totalItemCount - 1) && mHasMoreData && !mIsLoading) {
                // Advancing the page and raising mIsLoading before the request keeps further state
                // changes from asking for it again until the callback lowers the flag.
                mCurrentPage += 1;
                mIsLoading = true;
                dLandResultAnnounced();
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
        // Refresh restarts at page 1, and mIsLoading stops a scroll from appending during it; the
        // callback stops the spinner.
        mCurrentPage = 1;
        mIsLoading = true;
        dLandResultAnnounced();
    }

    /*获取结果公告列表*/
    private void dLandResultAnnounced() {
        // The request asks only for mCurrentPage, and the callback reads mCurrentPage again when
        // it arrives, so its value at that moment decides whether the list is cleared.
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<LandResultResponse> call = httpApi.dLandResultAnnounced(mCurrentPage);
        call.enqueue(new Callback<LandResultResponse>() {
            @Override
            public void onResponse(Call<LandResultResponse> call, Response<LandResultResponse> response) {
                // Page 1 clears before the body is checked, so a missing body on refresh empties
                // the list.
                if (mCurrentPage == 1) {
                    list.clear();
                }
                LandResultResponse responseBody = response != null ? response.body() : null;
                if (responseBody != null) {
                    if (responseBody.getList() != null) {
                        list.addAll(responseBody.getList());
                    }
                    total = responseBody.getTotal();
                    // For example, 10 loaded of a total of 30 sets true, and reaching 30 sets
                    // false; a null body leaves the flag as it was.
                    if (list.size() < total) {
                        mHasMoreData = true;
                    } else {
                        mHasMoreData = false;
                    }
                }
                if (list.size() > 0) {
                    mAdapter.setmHasMoreData(mHasMoreData);
                }
                // Every response, with or without a body, ends loading and refreshing and shows
                // the list.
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
            public void onFailure(Call<LandResultResponse> call, Throwable t) {
                // A failure hides the list and shows the retry view, while mCurrentPage and list
                // keep their values.
                mTextLoadView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.VISIBLE);
                mIsLoading = false;
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

}
