/*
 * Shows a paged list of type 2 news for the user's stored city, with a banner slider as its first
 * row. onViewCreated reads the city preference into st, then starts loadBanner and loadData for
 * page 1. Each request uses a variant with or without the st parameter. The news list is the same
 * object the NewsRecyclerAdapter renders, so loadData appends to it and then notifies the adapter.
 * Swipe-to-refresh, a retry tap on the offline layout and scrolling to the last row decide which
 * page is requested next, while mIsLoading, mHasMoreData and mNewsCall control which requests and
 * results take effect.
 */
package com.fenvero.acrophone.ui.defence;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.Banner;
import com.fenvero.acrophone.http.response.BannerData;
import com.fenvero.acrophone.http.response.News;
import com.fenvero.acrophone.http.response.NewsData;
import com.fenvero.acrophone.ui.view.DividerItemDecoration;
import com.fenvero.acrophone.ui.view.VerticalSwipeRefreshLayout;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsFragmentTwo extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String TAG = "NewsFragmentTwo";
    private RecyclerView mRecyclerView;
    private VerticalSwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout mRelativeLayout;
    private TextView mTextLoadView;

    private FrameLayout mNetOffLayout;
    /**
     * True while a refresh or next-page request is in flight; the scroll listener requests nothing
     * while it is set, and either callback of the current request clears it.
     */
    private boolean mIsLoading;
    /**
     * The latest news request. Responses from any earlier request are ignored.
     */
    private Call<NewsData> mNewsCall;
    /**
     * Set from each response: true while fewer items are held than the total the server reports,
     * which enables paging on scroll and the adapter's loading footer text.
     */
    private boolean mHasMoreData;
    private int mCurrentPage = 1;
    /**
     * Same list object the adapter renders, so items added or cleared here show once the adapter
     * is notified.
     */
    private List<News> list;
    NewsRecyclerAdapter mAdapter;
    /**
     * Sent with every news and banner request, and as the type query parameter of the item detail
     * URL. NewsFragmentOne and NewsFragmentThree show types 1 and 3 the same way.
     */
    protected int type = 2;
    private int total;
    /**
     * City index from DefenceUtil for the stored city; 0 selects the request variants that send no
     * st parameter.
     */
    private int st;
    private List<Banner> mBanners;

    public static NewsFragmentTwo newInstance(String args) {
        Bundle bundle = new Bundle();
        bundle.putString("args", args);
        NewsFragmentTwo fragment = new NewsFragmentTwo();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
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
        // The loading indicator is a frame animation set as the view's background, so it is
        // started here and hidden once the first response or failure arrives.
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        list = new ArrayList<News>();
        mAdapter = new NewsRecyclerAdapter(list, getActivity());
        // The adapter reports the clicked row's list index as a string; it is parsed back and used
        // to build the detail URL from the item's id and this fragment's type. A tag that fails to
        // parse is logged and the click does nothing.
        mAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                Bundle bundle = new Bundle();
                try {
                    int position = Integer.valueOf(data);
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
        // The city falls back to the default_city string when none is stored; its index decides
        // which request variants loadData and loadBanner use.
        String city = PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city));
        st = DefenceUtil.getCityIndex(city);
        loadBanner();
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

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh");
        mCurrentPage = 1;
        mIsLoading = true;
        list.clear();
        mAdapter.notifyDataSetChanged();
        loadData(mCurrentPage);
    }

    /**
     * Requests the next page when scrolling settles with the last row fully visible. The row
     * positions include the adapter's header and footer: with 10 items the count is 11 and
     * position 10 is the last item, and with 20 items the count is 22 and position 21 is the
     * footer.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Log.d(TAG, "onScrollStateChanged: " + newState);
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastCount = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            int totalCount = linearLayoutManager.getItemCount();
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

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick");
        mTextLoadView.setVisibility(View.VISIBLE);
    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mNetOffLayout.setVisibility(View.GONE);
        list.clear();
        mCurrentPage = 1;
        loadData(mCurrentPage);
        loadBanner();
    }

    /**
     * Requests one page of news and appends it to list. The call is stored in mNewsCall before it
     * is enqueued, so callbacks of any earlier call still in flight return early and cannot append
     * a stale page or show the offline layout.
     */
    private void loadData(int page) {
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<NewsData> call;
        if (st == 0) {
            call = httpApi.getNewsData(type, page);
        } else {
            call = httpApi.getNewsDataST(type, page, st);
        }
        mNewsCall = call;

        call.enqueue(new Callback<NewsData>() {
            @Override
            public void onResponse(Call<NewsData> call, Response<NewsData> response) {
                if (call != mNewsCall) {
                    return;
                }
                // With a null body nothing is added, but the loading state below is still cleared
                // so the list becomes visible.
                if (response.body() != null) {
                    total = response.body().getTotal();
                    Log.d(TAG, "onNext total: " + total + " Size: " + response.body().getNews().size());
					// Each item gets a fallback cover drawable chosen by its index within this
					// page, cycling through these ten: the item at index 12 gets ids[2], the same
					// as index 2. The adapter shows it while the real cover loads or when loading
					// fails.
					int[] ids = new int[]
							{
									R.drawable.cover_3,
									R.drawable.cover_19,
									R.drawable.cover_13,
									R.drawable.cover_14,
									R.drawable.cover_16,
									R.drawable.cover_17,
									R.drawable.cover_18,
									R.drawable.cover_5,
									R.drawable.cover_20,
									R.drawable.cover_21,
							};
					for (int i = 0; i < response.body().getNews().size(); i++) {
						News n = response.body().getNews().get(i);
						n.setDefaultcover(ids[i%10]);
					}
                    list.addAll(response.body().getNews());
                    // For example, with total 25, two pages of 10 leave 20 < 25, so more data
                    // remains; after a third page of 5 the list holds 25 and paging stops.
                    if (list.size() < total) {
                        mHasMoreData = true;
                    } else {
                        mHasMoreData = false;
                    }
                    if (list.size() > 0) {
                        mAdapter.setmHasMoreData(mHasMoreData);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                mTextLoadView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mIsLoading = false;
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<NewsData> call, Throwable t) {
                Log.d(TAG, "onError");
                if (call != mNewsCall) {
                    return;
                }
                mIsLoading = false;
                if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
                mTextLoadView.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches the banners for this type and city and hands them to the adapter, which rebinds its
     * header slider. A failed banner request is ignored, leaving the header without slides.
     */
    private void loadBanner() {
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<BannerData> call;
        if (st == 0) {
            call = httpApi.getBannerData(type);
        } else {
            call = httpApi.getBannerDataST(type, st);
        }

        call.enqueue(new Callback<BannerData>() {
            @Override
            public void onResponse(Call<BannerData> call, Response<BannerData> response) {
                if (response.body() != null) {
                    mBanners = response.body().getBanner();
                    mAdapter.addBanners(mBanners);
                }
            }

            @Override
            public void onFailure(Call<BannerData> call, Throwable t) {

            }
        });
    }
}
