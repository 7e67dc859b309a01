/*
 * Shows a paged list of report entries fetched with Retrofit, filtered by a report type picked
 * from a popup menu. onCreate requests page 1 of type 0. Scrolling to the last item asks for the
 * next page. Pull-to-refresh, tapping the offline layout and picking a menu item all go back to
 * page 1. The activity and the adapter hold the same list object, so responses are appended to it
 * in place and the adapter is notified. A callback whose page or type no longer matches the
 * current fields is ignored. One of three views is shown at a time: loading text, the list, or the
 * offline layout.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.JBData;
import com.fenvero.acrophone.http.response.JBResponse;
import com.fenvero.acrophone.ui.view.DividerItemDecoration;
import com.fenvero.acrophone.ui.view.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JBListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mRecyclerView;
    private VerticalSwipeRefreshLayout mSwipeRefreshLayout;
    private JBRecyclerAdapter mAdapter;
    private FrameLayout mNetOffLayout;
    private TextView mTvTitle;
    private ImageButton ibtnBack;
    private TextView mTextLoadView;
    /**
     * Page most recently requested, starting at 1; both callbacks compare their page with it to
     * drop stale responses.
     */
    private int mCurrentPage = 1;
    /**
     * Sent with every request and checked in callbacks; only the popup menu changes it.
     */
    private int type = 0;             // 0.全部 1-4.弹出菜单中选择的举报类型
    /**
     * The adapter holds this same object, so it is only cleared or appended to and never
     * reassigned.
     */
    private List<JBData> list;
    /**
     * Total count reported by the server; comparing it with list.size() sets mHasMoreData.
     */
    private int total;
    private PopupWindow mPopupWindow;
    private ImageButton btn_option;

    /**
     * Together with mIsLoading, decides whether reaching the list end requests another page; only
     * the scroll listener sets mIsLoading to true.
     */
    private boolean mHasMoreData;
    private boolean mIsLoading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jb_list);
        initView();
        // mCurrentPage is already 1, so this first response passes the stale check.
        getReportList(type, 1);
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
        mTvTitle.setText("举报列表");
        btn_option = (ImageButton) findViewById(R.id.btn_option);
        btn_option.setVisibility(View.VISIBLE);
        btn_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the top-right of the window, 30 px in from the right
                // edge, with its y offset from getHeaderHeight so it opens just below the button.
                mPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 30, getHeaderHeight(v));
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_jb);
        mSwipeRefreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.srl);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mNetOffLayout = (FrameLayout) findViewById(R.id.fl_net_off);
        mNetOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry: show the loading view again and reload from page 1 with the current type.
                mTextLoadView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.GONE);

                mCurrentPage=1;
                getReportList(type, mCurrentPage);
            }
        });
        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        // The cast works only if load_anim is a frame animation drawable; the animation keeps
        // running while the loading text is visible.
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
        list = new ArrayList<JBData>();
        mAdapter = new JBRecyclerAdapter(this, list);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        // Start in the loading state until the first callback switches views.
        mTextLoadView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mNetOffLayout.setVisibility(View.GONE);

        initPopupWindow();

        mAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                try {
                    // The adapter tags each row with its position as a string; it is parsed back
                    // and used as an index into the same list. Any parse or index exception is
                    // caught and printed, so a bad tag only logs.
                    int position = Integer.valueOf(data);
                    Intent intent = new Intent(JBListActivity.this, JBInfoActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Takes the top of the window's visible frame as the status bar height and adds the view's
     * measured height. For example, a 48 px button below a 24 px status bar gives 72.
     */
    public int getHeaderHeight(View v) {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        return v.getMeasuredHeight() + statusBarHeight;
    }

    /**
     * Asynchronous. The type and page parameters hide the fields, so each callback keeps the
     * values it was sent with.
     */
    private void getReportList(int type, int page) {
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<JBResponse> call = httpApi.getReportList(type, page);
        call.enqueue(new Callback<JBResponse>() {

            @Override
            public void onResponse(Call<JBResponse> call, Response<JBResponse> response) {
                // Drops stale results. For example, page 2 is in flight when the user pulls to
                // refresh; mCurrentPage becomes 1, and the late page-2 response returns here
                // without changing the list.
                if (page != mCurrentPage || type != JBListActivity.this.type) {
                    return;
                }
                if (response.body() != null && response.body() != null) {
                    // Page 1 replaces the contents, so a refresh or filter change does not add to
                    // old rows.
                    if (page == 1) {
                        list.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    total = response.body().getTotal();
                    list.addAll(response.body().getList());

                    // Example: total 25 with 10 rows per page. After page 1 the list has 10 < 25,
                    // so there is more. After page 3 it has 25, so mHasMoreData becomes false.
                    if (list.size() < total) {
                        mHasMoreData = true;
                    } else {
                        mHasMoreData = false;
                    }

                    // The adapter's footer text follows mHasMoreData. With an empty list, the
                    // clear above has already notified.
                    if (list.size() > 0) {
                        mAdapter.setmHasMoreData(mHasMoreData);
                        mAdapter.notifyDataSetChanged();
                    }

                    mTextLoadView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mNetOffLayout.setVisibility(View.GONE);

                    mIsLoading = false;
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    // A response with no body goes through the same path as a network failure.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<JBResponse> call, Throwable t) {
                if (page != mCurrentPage || type != JBListActivity.this.type) {
                    return;
                }
                // Any failure of the current request hides the list, even rows already loaded, and
                // shows the offline layout. Tapping it reloads from page 1.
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

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Runs when the scroll state changes. The item count includes the adapter's footer.
            // For example, 20 rows give 21 items, so paging starts when position 20 is fully
            // visible. With 10 or fewer rows there is no footer.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastCount = layoutManager.findLastCompletelyVisibleItemPosition();
            int totalCount = layoutManager.getItemCount();
            if (lastCount == totalCount - 1) {
                if (mHasMoreData && !mIsLoading) {
                    // The page is increased before the request, so the response matches
                    // mCurrentPage. mIsLoading blocks repeat requests until a callback clears it.
                    mCurrentPage++;
                    mIsLoading = true;
                    getReportList(type, mCurrentPage);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    public void onRefresh() {
        // Refresh keeps the selected type and restarts at page 1. The spinner is stopped in the
        // callbacks.
        mCurrentPage = 1;
        getReportList(type, mCurrentPage);
    }

    private void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_jb_popup, null);
        // The popup view is inflated without a parent and sized to its content. A background
        // drawable is set, which the popup uses for outside-touch handling.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setTouchable(true);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu item restarts at page 1 with its own type (0 to 4), reloads, then
                // closes the popup. Changing type makes any pending response for the old type
                // stale.
                switch (v.getId()) {
                    case R.id.ll_all:
                        mCurrentPage = 1;
                        type=0;
                        getReportList(type, mCurrentPage);

                        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
                            mPopupWindow.dismiss();
                        }
                        break;
                    case R.id.ll_wgjs:
                        mCurrentPage = 1;
                        type=1;
                        getReportList(type, mCurrentPage);

                        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
                            mPopupWindow.dismiss();
                        }
                        break;
                    case R.id.ll_wgzd:
                        mCurrentPage = 1;
                        type=2;
                        getReportList(type, mCurrentPage);

                        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
                            mPopupWindow.dismiss();
                        }
                        break;
                    case R.id.ll_sssh:
                        mCurrentPage = 1;
                        type=3;
                        getReportList(type, mCurrentPage);

                        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
                            mPopupWindow.dismiss();
                        }
                        break;
                    case R.id.ll_qtqk:
                        mCurrentPage = 1;
                        type=4;
                        getReportList(type, mCurrentPage);

                        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
                            mPopupWindow.dismiss();
                        }
                        break;
                }
            }
        };

        LinearLayout menuLayout = (LinearLayout) view.findViewById(R.id.ll_menu);
        // Every direct child of the menu gets the same listener; a child whose id matches no case
        // does nothing.
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            View itemView = menuLayout.getChildAt(i);
            itemView.setOnClickListener(listener);
        }
    }
}
