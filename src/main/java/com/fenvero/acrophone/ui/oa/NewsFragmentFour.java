/*
 * Shows a paged list of notices fetched over Retrofit with a fixed type of 11, and opens a detail
 * screen for a tapped item. onViewCreated builds the views and requests page 1. loadData appends
 * each page's items to the shared list, updates mHasMoreData from the server total and clears
 * mIsLoading. The scroll listener requests the next page once the last item is fully visible,
 * while swipe-to-refresh and a tap on the offline layout both reset to page 1 and reload. Only the
 * callback of the most recently started request, held in mCurrentCall, changes state, so a reply
 * from a superseded request is dropped.
 */
package com.fenvero.acrophone.ui.oa;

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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.News;
import com.fenvero.acrophone.http.response.NewsData;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.fenvero.acrophone.ui.defence.BaseFragment;
import com.fenvero.acrophone.ui.defence.NewsActivity;
import com.fenvero.acrophone.ui.defence.NoticeAdapter;
import com.fenvero.acrophone.ui.view.DividerItemDecoration;
import com.fenvero.acrophone.ui.view.VerticalSwipeRefreshLayout;
import com.fenvero.acrophone.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsFragmentFour extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String TAG = "NewsFragmentFour";
    private TextView mTvTitle;
    private ImageButton ibtnBack;

    private RelativeLayout mRelativeLayout;
    private RecyclerView mRecyclerView;
    NoticeAdapter mAdapter;
    private VerticalSwipeRefreshLayout mSwipeRefreshLayout;
    private FrameLayout mNetOffLayout;
    private TextView mTextLoadView;
    private List<News> list;
    /**
     * Item count the server reports for the whole list, compared with the list size to decide
     * whether more pages exist.
     */
    private int total;
    /**
     * True while the list holds fewer items than total; gates the next-page request in the scroll
     * listener and is passed to the adapter.
     */
    private boolean mHasMoreData;
    /**
     * Set when a request starts and cleared in both callbacks, so the scroll settling again at the
     * bottom does not request the same page twice.
     */
    private boolean mIsLoading;
    /**
     * 1-based number of the last page requested; advanced by the scroll listener and reset to 1 by
     * refresh, retry and onDestroy.
     */
    private int mCurrentPage = 1;
    /**
     * The most recently started list request. Responses from older requests are ignored.
     */
    private Call<NewsData> mCurrentCall;
    /**
     * Notice category sent with the list request and appended as the type query parameter of the
     * detail URL.
     */
    private static final int type = 11;

    /**
     * 滑动监听
     **/
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Log.d(TAG, "onScrollStateChanged: " + newState);
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastCount = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            int totalCount = linearLayoutManager.getItemCount();
            // The last completely visible position must be the final item, e.g. position 9 of 10
            // items, so the next page is requested only once the user reaches the bottom.
            if (lastCount == totalCount - 1 && mHasMoreData && !mIsLoading) {
                mCurrentPage++;
                mIsLoading = true;
                Log.d(TAG, "mCurrentPage: " + mCurrentPage);
                loadData(mCurrentPage);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public static NewsFragmentFour newInstance(String args) {
        Bundle bundle = new Bundle();
        bundle.putString("args", args);
        NewsFragmentFour newsFragment = new NewsFragmentFour();
        newsFragment.setArguments(bundle);
        return newsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_notice, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ibtnBack = (ImageButton) view.findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        // The back button closes the hosting activity, not just this fragment.
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvTitle.setText(getResources().getString(R.string.rf_notice));

        Log.d(TAG, "onViewCreated");

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_fragment_change);
        mSwipeRefreshLayout = (VerticalSwipeRefreshLayout) view.findViewById(R.id.srl_fragment_change);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mNetOffLayout = (FrameLayout) view.findViewById(R.id.fl_net_off);
        mNetOffLayout.setOnClickListener(this);
        mTextLoadView = (TextView) view.findViewById(R.id.pb_load_change);
        // The loading indicator is a frame animation set as the view background and started here;
        // it stays visible until the first response or failure.
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        list = new ArrayList<>();
        mAdapter = new NoticeAdapter(list, getActivity());
        mAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                Bundle bundle = new Bundle();
                try {
                    // The adapter reports the clicked position as a string that indexes the shared
                    // list; a non-numeric value is printed and nothing is opened.
                    int position = Integer.valueOf(data);
                    // For an item with id 42 this gives the base URL followed by
                    // api/news/42?type=11.
                    bundle.putString("url", RetrofitBuild.BASE_URL + "api/news/" + list.get(position).getId() + "?type=" + type);
                    bundle.putString("title", list.get(position).getTitle());
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener);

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
        // Resets paging so a new view for this instance starts again from page 1.
        mCurrentPage = 1;
    }

    /**
     * 加载数据
     *
     * @param currentPage 当前的页
     */
    private void loadData(int currentPage) {
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        // The last argument is the int stored in preferences under guizhou_st, defaulting to 0.
        Call<NewsData> call = httpApi.getNoticeData(type, currentPage, 1, PreferenceUtils.getIntValue("guizhou_st", 0));
        // Recorded before enqueue so the callbacks below can compare their call against it.
        mCurrentCall = call;
        call.enqueue(new Callback<NewsData>() {
            @Override
            public void onResponse(Call<NewsData> call, Response<NewsData> response) {
                // A newer request has replaced this one, e.g. a refresh during a page load, so
                // this reply must not append to the reset list.
                if (call != mCurrentCall) {
                    return;
                }
                if (response.body() != null) {
                    total = response.body().getTotal();
                    Log.d(TAG, "onNext total: " + total + " Size: " + response.body().getNews().size());
                    //添加固定封面
                    int[] coverArr = new int[]{R.drawable.cover_33, R.drawable.cover_34, R.drawable.cover_35, R.drawable.cover_36,
                            R.drawable.cover_5,R.drawable.cover_16,R.drawable.cover_7,R.drawable.cover_18,R.drawable.cover_9,R.drawable.cover_20};
                    News news;
                    for (int i = 0; i < response.body().getNews().size(); i++) {
                        news = response.body().getNews().get(i);
                        // Covers cycle through the ten drawables by index within this page, so the
                        // item at i = 12 gets coverArr[2] and every page restarts at the first
                        // cover.
                        int postion = i % 10;
                        news.setDefaultcover(coverArr[postion]);
                    }
                    list.addAll(response.body().getNews());
                    // Example: total 25 with 20 items loaded gives true; once the third page
                    // brings the list to 25 it becomes false.
                    if (list.size() < total) {
                        mHasMoreData = true;
                    } else {
                        mHasMoreData = false;
                    }
                    // With no items the adapter is not notified here; after a refresh it was
                    // already notified when the list was cleared.
                    if (list.size() > 0) {
                        mAdapter.setmHasMoreData(mHasMoreData);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Runs for a null body too, so the loader is hidden and loading is unblocked even
                // when the reply carries no data.
                mTextLoadView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mIsLoading = false;
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<NewsData> call, Throwable t) {
                if (call != mCurrentCall) {
                    return;
                }
                mIsLoading = false;
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                mTextLoadView.setVisibility(View.GONE);
                // The whole refresh layout is hidden along with the list, leaving only the offline
                // layout, whose click listener is onClick.
                mSwipeRefreshLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh");
        // Set before loading so the scroll listener cannot request another page while page 1
        // reloads; clearing and notifying first empties the visible list.
        mCurrentPage = 1;
        mIsLoading = true;
        list.clear();
        mAdapter.notifyDataSetChanged();
        loadData(mCurrentPage);
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick");
        // Retry from the offline layout: restores the loading view and refresh layout hidden by
        // onFailure and reloads page 1 into an emptied list.
        mTextLoadView.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mNetOffLayout.setVisibility(View.GONE);
        list.clear();
        mCurrentPage = 1;
        loadData(mCurrentPage);
    }
}
