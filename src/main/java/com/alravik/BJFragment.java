/*
 * A fragment that shows a paged list of articles fetched with Retrofit, with pull-to-refresh,
 * loading of the next page when the user scrolls to the end, and a "network off" view that retries
 * when tapped. onViewCreated wires up the views and the adapter, then requests page 1. Each
 * loadData call gets a new generation number, so only the newest request's callback touches the
 * UI. A successful response appends articles to list and top articles to mBanners, and both lists
 * are handed to the adapter. A failure hides the list and shows mNetOffLayout. Refresh and retry
 * reset the page to 1 and clear both lists.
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

public class BJFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String TAG = "BJFragment";
    /**
     * The same list reference is passed to the adapter's constructor. Item clicks index into it by
     * position; responses append to it, and refresh or retry clear it.
     */
    private List<ArticleInfo> list;
    private BJNewsRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private VerticalSwipeRefreshLayout mSwipeRefreshLayout;
    private FrameLayout mNetOffLayout;
    /**
     * True when the last page came back full (PAGENUMBER articles). The scroll listener only
     * requests another page while this is set.
     */
    private boolean mHasMoreData;
    /**
     * Stops the scroll listener from starting a second page load while one is in flight. Scroll
     * and refresh set it before loadData; both callbacks clear it.
     */
    private boolean mIsLoading;
    private int mCurrentPage = 1;
    /**
     * Incremented by every loadData call. Each callback compares it with the value it captured.
     * Example: a page-2 request takes generation 3, then a refresh starts generation 4; when
     * generation 3's response arrives, it returns at once.
     */
    private int mLoadGeneration;
    /**
     * Top articles collected across all loaded pages. The whole list goes to the adapter after
     * every successful response.
     */
    private List<ArticleInfo> mBanners = new ArrayList<>();


    //用于布局
    private TextView mTextLoadView;
    //用于Http请求
    private final int PAGENUMBER = 10;


    /**
     * The string is kept in the arguments Bundle under "args", so the framework restores it if the
     * fragment is recreated.
     */
    public static BJFragment newInstance(String args) {
        Bundle bundle = new Bundle();
        bundle.putString("args", args);
        BJFragment newsFragment = new BJFragment();
        newsFragment.setArguments(bundle);
        return newsFragment;
    }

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
        mTextLoadView = (TextView) view.findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        // The cast needs load_anim to be an animation-list drawable; any other drawable type
        // throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));//设置分割线
        //============================填充数据==================================
        list = new ArrayList<>();
        //构造
        mAdapter = new BJNewsRecyclerAdapter(list, getActivity());
        mAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {

                try {
                    // data is the clicked item's position as a string. A non-numeric value or an
                    // index past the end of list throws; the catch below swallows it, so the click
                    // does nothing.
                    int position = Integer.valueOf(data);
                    // Articles of image type 2 or 3 open WebViewOldActivity with only the url.
                    // Every other type opens OuterWebActivity with url, title and ifcomment set to
                    // false.
                    if (list.get(position).getImageType() == 3 || list.get(position).getImageType() == 2) {
                        Intent intent = new Intent(getActivity(), WebViewOldActivity.class);
                        intent.putExtra("url", list.get(Integer.valueOf(data)).getUrl());
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(getActivity(), OuterWebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", list.get(position).getUrl());
                        bundle.putString("title", list.get(position).getTitle());
                        bundle.putBoolean("ifcomment", false);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        mRecyclerView.setAdapter(mAdapter);
        //============================滑动监听===================================
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        // Shows the loading animation and hides the list until the first response arrives.
        mTextLoadView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        //============================第一次进入=================================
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

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Log.d(TAG, "onScrollStateChanged: " + newState);//状态改变
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastCount = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            int totalCount = linearLayoutManager.getItemCount();
            // Only the last fully visible position is checked. Example: with 10 items, position 9
            // equals 10 - 1, so page 2 is requested if mHasMoreData is set and no load is running.
            if (lastCount == totalCount - 1 && mHasMoreData) {
                if (!mIsLoading) {
                    // The page is advanced before the request is sent, so mCurrentPage holds the
                    // page being loaded, not the last one received.
                    mCurrentPage++;
                    mIsLoading = true;
                    Log.d(TAG, "mCurrentPage: " + mCurrentPage);
                    loadData(mCurrentPage);

                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private void loadData(int page) {
        final int generation = ++mLoadGeneration;
        HttpApi httpApi = RetrofitBuild.getBJNewsApi();
        // Every argument is fixed except page and the page size.
        Call<BJNewsResponse> call = httpApi.getBJNews("11191", 4, 0, "2107", page, PAGENUMBER, 0);
        call.enqueue(new Callback<BJNewsResponse>() {
            @Override
            public void onResponse(Call<BJNewsResponse> call, Response<BJNewsResponse> responseBody) {
                // Drops the response if a newer loadData call has started since this one.
                if (generation != mLoadGeneration) return;
                // If the body or its article list is null, the lists and adapter stay as they
                // were. The loading animation is still dismissed below.
                if (responseBody != null && responseBody.body() != null && responseBody.body().getArticleList() != null) {
                    list.addAll(responseBody.body().getArticleList());
                    mBanners.addAll(responseBody.body().getTopArticle());
                    // Example: 7 articles (fewer than 10) ends paging. Exactly 10 keeps it on, so
                    // the next page may come back empty and turn it off then.
                    if (responseBody.body().getArticleList().size() < PAGENUMBER) {
                        mHasMoreData = false;
                    } else {
                        mHasMoreData = true;
                    }
                    //设置是否有更多
                    mAdapter.setmHasMoreData(mHasMoreData);
                    // The adapter receives the full accumulated banner list each time, not just
                    // this page's top articles.
                    mAdapter.addBanners(mBanners);
                    mAdapter.notifyDataSetChanged();
                }
                // Runs for every current response, even one with an empty body, so the loading
                // view never stays up after a reply.
                mTextLoadView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mIsLoading = false;
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }


            }

            @Override
            public void onFailure(Call<BJNewsResponse> call, Throwable t) {
                // Stale failures are ignored for the same reason as stale responses.
                if (generation != mLoadGeneration) return;
                mIsLoading = false;
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                mTextLoadView.setVisibility(View.GONE);
                // The swipe layout is hidden as well, which is why onClick has to make it visible
                // again.
                mSwipeRefreshLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.VISIBLE);
            }
        });
    }




    @Override
    public void onRefresh() {

        Log.d(TAG, "onRefresh");
        // Resets paging and clears both lists, then notifies the adapter before the request so old
        // rows disappear at once. Setting mIsLoading blocks scroll paging meanwhile. The new
        // generation in loadData makes any in-flight page response be ignored.
        mCurrentPage = 1;
        mIsLoading = true;
        list.clear();
        mBanners.clear();
        mAdapter.notifyDataSetChanged();
        loadData(mCurrentPage);
    }

    @Override
    public void onClick(View v) {
        // Only mNetOffLayout registers this listener. It brings back the loading state that
        // onFailure replaced, then reloads from page 1.
        Log.d(TAG, "onClick");
        mTextLoadView.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mNetOffLayout.setVisibility(View.GONE);
        list.clear();
        mBanners.clear();
        mCurrentPage = 1;
        loadData(mCurrentPage);
    }
}
