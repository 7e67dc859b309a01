/*
 * Shows one category of tour entries, chosen by the intent's type extra, as a paged list that
 * grows by one page each time the user scrolls to the last item. DTrTouristAttractionList appends
 * each page to specialList, recomputes mHasMoreData from the server's total and clears mIsLoading.
 * The scroll listener reads both flags to decide whether to request the next page. Pull-to-refresh
 * and the net-off retry both reset to page 1 and empty the list first. mRequestGeneration tags
 * each request so that responses to requests sent before a refresh are ignored.
 */
package com.gardelio;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bw.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.fenvero.acrophone.ui.view.DividerItemDecoration;
import com.fenvero.acrophone.ui.view.VerticalSwipeRefreshLayout;
import com.fenvero.acrophone.zunyi.OuterWebActivity;
import com.gardelio.adapter.TRTourRecyclerAdapter;
import com.gardelio.response.TRTour;
import com.gardelio.response.TRTourResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TRTourListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ImageButton ibtnBack;
    public RecyclerView recyclerView;
    private VerticalSwipeRefreshLayout mSwipeRefreshLayout;
    private List<TRTour> specialList = new ArrayList<>();
    private FrameLayout mNetOffLayout;
    private TextView mTextLoadView;
    /**
     * 1-based page of the most recent request; the scroll listener increments it, and refresh and
     * retry reset it to 1.
     */
    private int mCurrentPage = 1;
    /**
     * True while specialList holds fewer items than the last response's total; it gates paging and
     * is passed on to the adapter.
     */
    private boolean mHasMoreData;
    /**
     * Set only before a scroll-triggered page request and cleared by either callback, so the
     * scroll listener does not start another page while one is pending.
     */
    private boolean mIsLoading;
    private TextView mTvTitle;
    private TRTourRecyclerAdapter trTourRecyclerAdapter;
    private int tourType;//1景点，2线路，3定制，4美食
    /**
     * Bumped by onRefresh; each request captures the value current when it is sent, and its
     * callbacks return early if the value has changed since.
     */
    private int mRequestGeneration;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tr_tour_list);

        // A missing extra falls back to 1, and any value other than 2, 3 or 4 gets the default
        // title in initView.
        tourType = getIntent().getIntExtra("type", 1);
        initView();
        DTrTouristAttractionList(mCurrentPage);
    }

    private void initView() {
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTvTitle = (TextView) findViewById(cn.smssdk.gui.R.id.tv_title);
        if (tourType == 2)
            mTvTitle.setText(getString(R.string.tr_tour_route));
        else if (tourType == 3)
            mTvTitle.setText(getString(R.string.tr_custom));
        else if (tourType == 4)
            mTvTitle.setText(getString(R.string.tr_food));
        else {
            mTvTitle.setText(getString(R.string.tr_tour));
        }

        recyclerView = (RecyclerView) findViewById(R.id.rcv_list);
        mNetOffLayout = (FrameLayout) findViewById(R.id.fl_net_off);
        mSwipeRefreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.srl_fragment_change);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mNetOffLayout = (FrameLayout) findViewById(R.id.fl_net_off);
        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
        trTourRecyclerAdapter = new TRTourRecyclerAdapter(this, specialList);
        recyclerView.setAdapter(trTourRecyclerAdapter);
        recyclerView.addOnScrollListener(mOnScrollListener);
        mTextLoadView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // The adapter's string is parsed as an index into specialList, and that entry's id is
        // appended to the detail endpoint for OuterWebActivity. The inner catch handles
        // non-numeric data; the outer catch also absorbs other exceptions, such as an index no
        // longer in specialList after a refresh has cleared it, leaving only a stack trace.
        trTourRecyclerAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                try {
                    Intent intent = new Intent(TRTourListActivity.this, OuterWebActivity.class);
                    Bundle bundle = new Bundle();
                    try {
                        int i = Integer.valueOf(data);
                        String url = RetrofitBuild.BASE_URL + "api/DTrTouristAttraction/" + specialList.get(i).getId();
                        Log.e("******", url);
                        bundle.putString("url", url);
                        bundle.putString("title", specialList.get(i).getTitle());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Retry restarts at page 1 and clears the items already in specialList.
        mNetOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTextLoadView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.GONE);
                mCurrentPage = 1;
                specialList.clear();
                trTourRecyclerAdapter.notifyDataSetChanged();
                DTrTouristAttractionList(mCurrentPage);
            }
        });
    }

    /**
     * Requests one page of tourType with 0 as the second argument and appends its items rather
     * than replacing them, so callers that start over at page 1 must clear specialList themselves.
     */
    private void DTrTouristAttractionList(int currentPage) {
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<TRTourResponse> call = httpApi.DTrTouristAttractionList1(tourType, 0, currentPage);
        final int generation = mRequestGeneration;
        call.enqueue(new Callback<TRTourResponse>() {
            @Override
            public void onResponse(Call<TRTourResponse> call, Response<TRTourResponse> response) {
                // Example: page 2 is sent with generation 0, then a pull-to-refresh raises the
                // generation to 1; page 2's response returns here and is dropped instead of being
                // appended to the freshly cleared list.
                if (generation != mRequestGeneration)
                    return;
                if (response != null
                        && response.body() != null
                        && response.body().getDTrtouristAttraction() != null) {
                    specialList.addAll(response.body().getDTrtouristAttraction());
                }
                // With a total of 25 and 10 items per page, after page 1 the check 10 < 25 keeps
                // paging on; after page 3, 25 < 25 is false and paging stops. A missing body also
                // turns paging off.
                if (response != null && response.body() != null
                        && specialList.size() < response.body().getTotal()) {
                    mHasMoreData = true;
                } else {
                    mHasMoreData = false;
                }
                // The flag is handed over before notifyDataSetChanged, so the rebound rows see the
                // new value.
                trTourRecyclerAdapter.setmHasMoreData(mHasMoreData);
                trTourRecyclerAdapter.notifyDataSetChanged();

                mTextLoadView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                mIsLoading = false;
                // Stops the swipe spinner whatever started the load: a pull, a scroll or the first
                // load.
                if (mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<TRTourResponse> call, Throwable t) {
                // A failed page hides the whole list, including pages already loaded, behind the
                // net-off layout; tapping that layout restarts from page 1.
                if (generation != mRequestGeneration)
                    return;
                mTextLoadView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                mIsLoading = false;
                if (mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The generation is bumped before the list is cleared, so a page still in flight is discarded
     * rather than appended to the new list.
     */
    @Override
    public void onRefresh() {
        mCurrentPage = 1;
        mRequestGeneration++;
        specialList.clear();
        trTourRecyclerAdapter.notifyDataSetChanged();
        DTrTouristAttractionList(mCurrentPage);
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Checked on each scroll state change, not on each scroll offset. It requests a page
            // when the last item is completely visible, more data exists and no page is pending:
            // with 20 items, position 19 fully visible asks for mCurrentPage + 1.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            int totalItemCount = layoutManager.getItemCount();
            if (lastVisibleItemPosition == (totalItemCount - 1) && mHasMoreData && !mIsLoading) {
                mCurrentPage = mCurrentPage + 1;
                // Set before the request so later state changes during the load don't request the
                // same page again.
                mIsLoading = true;
                DTrTouristAttractionList(mCurrentPage);
            }
        }
    };
}
