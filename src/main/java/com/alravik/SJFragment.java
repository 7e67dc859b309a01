/*
 * Shows a paged list of articles in a RecyclerView, fetched through Retrofit, with
 * pull-to-refresh, a retry screen after a failed request, and more pages loaded when the list is
 * scrolled to its end. onViewCreated builds the views and adapter, then requests page 1.
 * loadData's callback appends articles and top articles to lists the adapter reads, and sets
 * mHasMoreData from the page length. A refresh or a tap on the retry screen clears those lists and
 * goes back to page 1, while the scroll listener asks for the next page. mLoadGeneration lets only
 * the newest request's callback change state.
 */
package com.alravik;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alravik.adapter.BJNewsRecyclerAdapter;
import com.alravik.response.ArticleInfo;
import com.alravik.response.BJNewsResponse;
import com.bw.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.fenvero.acrophone.ui.defence.BaseFragment;
import com.fenvero.acrophone.ui.defence.WebViewOldActivity;
import com.fenvero.acrophone.ui.view.DividerItemDecoration;
import com.fenvero.acrophone.ui.view.VerticalSwipeRefreshLayout;
import com.fenvero.acrophone.zunyi.OuterWebActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own refresh listener for the swipe layout and as the click listener for the retry
 * screen.
 */
public class SJFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{
    private static final String TAG="SJFragment";
    private RecyclerView mRecyclerView;
    private VerticalSwipeRefreshLayout mSwipeRefreshLayout;
    private BJNewsRecyclerAdapter mAdapter;
    /**
     * The same instance is handed to the adapter, so clearing or adding here changes what the
     * adapter shows once it is notified.
     */
    private List<ArticleInfo> list;
    private TextView mTextLoadView;
    private FrameLayout mNetOffLayout;

    /**
     * Puts the given string into the arguments bundle under "args" before the fragment is
     * attached.
     */
    public static SJFragment newInstance(String args) {
        Bundle bundle = new Bundle();
        bundle.putString("args", args);
        SJFragment newsFragment = new SJFragment();
        newsFragment.setArguments(bundle);
        return newsFragment;
    }
    /**
     * True only when the last page came back with a full PAGENUMBER items; the scroll listener
     * loads more only while it is true.
     */
    private boolean mHasMoreData;
    /**
     * Blocks a second load-more while one is pending; both callbacks clear it.
     */
    private boolean mIsLoading;
    private int mCurrentPage=1;
    /**
     * Raised on each request and captured by its callback, so replies to older requests are
     * dropped. Example: page 3 is loading with generation 3, a refresh starts generation 4, and
     * when page 3's reply arrives 3 != 4, so it is ignored.
     */
    private int mLoadGeneration;
    /**
     * Top articles gathered across pages; the whole list is passed to the adapter after each page.
     */
    private List<ArticleInfo> mBanners=new ArrayList<>();
    /**
     * Page size sent with each request; onResponse compares the length of each page with it.
     */
    private final int PAGENUMBER=10;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_fragment_change);
        mSwipeRefreshLayout = (VerticalSwipeRefreshLayout) view.findViewById(R.id.srl_fragment_change);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mNetOffLayout = (FrameLayout) view.findViewById(R.id.fl_net_off);
        mNetOffLayout.setOnClickListener(this);
        mTextLoadView=(TextView) view.findViewById(R.id.pb_load_change);
        // The cast below needs load_anim to be an animation drawable; any other drawable type
        // throws ClassCastException.
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable drawable = (AnimationDrawable) mTextLoadView.getBackground();
        drawable.start();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
        list = new ArrayList<>();
        mAdapter = new BJNewsRecyclerAdapter(list, getActivity());
        mAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                try {
                    int position = Integer.valueOf(data);
                    if (list.get(position).getImageType()== 3||list.get(position).getImageType()== 2){
                        Intent i=new Intent(getActivity(),WebViewOldActivity.class);
                        i.putExtra("url",list.get(position).getUrl());
                        startActivity(i);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), OuterWebActivity.class);
                    Bundle bundle  = new Bundle();
                    bundle.putString("url", list.get(position).getUrl());
                    bundle.putString("title", list.get(position).getTitle());
                    bundle.putBoolean("ifcomment", false);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        // The loading animation stays up and the list stays hidden until the first callback runs.
        mTextLoadView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        loadData(mCurrentPage);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    private void loadData(int page) {
        // Taken before enqueueing, so a request started later always carries a larger number.
        final int generation=++mLoadGeneration;
        HttpApi newsListApi = RetrofitBuild.getBJNewsApi();
        Call<BJNewsResponse> call;
        // Only page and PAGENUMBER change between calls; the other arguments are the same on every
        // request.
        call = newsListApi.getBJNews("11190", 4, 0, "2107",page,PAGENUMBER,0);
        call.enqueue(new Callback<BJNewsResponse>() {
            @Override
            public void onResponse(Call<BJNewsResponse> call, Response<BJNewsResponse> responseBody) {
                if (generation!=mLoadGeneration) return;
                // If the body or its article list is null, nothing is added, but the loading view
                // is still hidden and mIsLoading cleared below.
                if (responseBody!=null&&responseBody.body()!=null&&responseBody.body().getArticleList() != null) {
                    list.addAll(responseBody.body().getArticleList());
                    mBanners.addAll(responseBody.body().getTopArticle());
                    //少于10代表没有更多数据
                    if (responseBody.body().getArticleList().size()<PAGENUMBER){
                        mHasMoreData=false;
                    }else{
                        mHasMoreData=true;
                    }
                    mAdapter.setmHasMoreData(mHasMoreData);
                    mAdapter.addBanners(mBanners);
                    mAdapter.notifyDataSetChanged();
                }
                // Runs for both success and empty replies, so the spinner never stays up after an
                // answered request.
                mTextLoadView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mIsLoading=false;
                //刷新状态
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
            @Override
            public void onFailure(Call<BJNewsResponse> call, Throwable t) {
                if (generation!=mLoadGeneration) return;
                mIsLoading=false;
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                mTextLoadView.setVisibility(View.GONE);
                // The swipe layout is hidden as well, so pull-to-refresh is unavailable until the
                // retry screen is tapped.
                mSwipeRefreshLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh");
        // Starts over from page 1; the clear and notify come before the request so stale rows are
        // not shown while it runs.
        mCurrentPage=1;
        mIsLoading=true;
        list.clear();
        mBanners.clear();
        mAdapter.notifyDataSetChanged();
        loadData(mCurrentPage);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick");
        // Only the retry screen is wired to this listener; it restores the loading view and swipe
        // layout hidden by onFailure, then reloads page 1.
        mTextLoadView.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mNetOffLayout.setVisibility(View.GONE);
        list.clear();
        mBanners.clear();
        mCurrentPage=1;
        loadData(mCurrentPage);
    }
    private RecyclerView.OnScrollListener mOnScrollListener=new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Log.d(TAG, "onScrollStateChanged: "+newState);
            //找到最后一个完全出现出来的位置来做判断
            LinearLayoutManager linearLayoutManager= (LinearLayoutManager) recyclerView.getLayoutManager();
            // Checked only when the scroll state changes. Example: with 21 items (positions 0–20),
            // the load runs when position 20 is fully visible, more data is expected and no load
            // is pending.
            int lastCount=linearLayoutManager.findLastCompletelyVisibleItemPosition();
            int totalCount=linearLayoutManager.getItemCount();
            if (lastCount==totalCount-1&&mHasMoreData&&!mIsLoading){
                // The page number and mIsLoading are set before the request so another scroll
                // event cannot ask for the same page twice.
                mCurrentPage+=1;
                mIsLoading=true;
                Log.d(TAG, "mCurrentPage: "+mCurrentPage);
                loadData(mCurrentPage);
            }
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
}
