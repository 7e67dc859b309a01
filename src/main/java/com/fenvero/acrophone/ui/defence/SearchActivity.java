/*
 * Runs a keyword news search for the city saved in preferences and shows the results in a paged
 * list. A tap on the search button resets paging and the list, then loadData sends a Retrofit
 * request; each accepted response appends to mList, which the inner adapter holds by reference,
 * and recomputes whether more pages exist. The scroll listener asks for the next page when the
 * last row is fully visible, gated by mIsLoading and mHasMoreData. Only the request stored in
 * mCall may change state. Clearing the text field empties the list and brings back the default
 * view.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.News;
import com.fenvero.acrophone.http.response.NewsData;
import com.fenvero.acrophone.ui.view.DividerItemDecoration;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.PreferenceUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

//搜索页面
public class SearchActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "SearchActivity";

    private EditText mEditText;

    private ImageButton mImageBack;

    private TextView mSearchButton;

    /**
     * Reads from mList itself rather than a copy, so every change to mList must be followed by
     * notifyDataSetChanged.
     */
    private SearchAdapter mSearchAdapter;

    /**
     * Shared by reference with SearchAdapter, so it is only ever cleared or appended in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<News> mList = new ArrayList<>();

    //分页
    private int mCurrentPage = 1;

    //搜索结果总条数
    private int total;

    //是否有更多数据
    private boolean mHasMoreData;

    //是否正在加载数据
    private boolean mIsLoading;

    //搜索列表
    private RecyclerView mRecyclerView;

    //搜索内容
    private String body;

    /**
     * Loading indicator whose background is the animated drawable started in initViews; it is
     * shown only while a first page is requested.
     */
    private TextView mLoadText;

    /**
     * Default view shown while there is no search; it is hidden after any response, even one with
     * an empty body.
     */
    private FrameLayout mFrameLayout;

    //当前搜索请求
    private retrofit2.Call<NewsData> mCall;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
    }

    /**
     * Must run after setContentView, since every findViewById here needs the inflated layout.
     */
    private void initViews() {

        mEditText = (EditText) findViewById(R.id.et_search_content);
        mImageBack = (ImageButton) findViewById(R.id.ibtn_back);
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSearchAdapter = new SearchAdapter(this, mList);

        mSearchButton = (TextView) findViewById(R.id.tv_search);
        mSearchButton.setOnClickListener(this);

        mFrameLayout = (FrameLayout) findViewById(R.id.fl_search);

        mRecyclerView = (RecyclerView) findViewById(R.id.rcv_search_result);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
        mRecyclerView.setAdapter(mSearchAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mLoadText = (TextView) findViewById(R.id.pb_load_change);
        // The background is set before the cast below, which throws ClassCastException unless
        // load_anim yields an AnimationDrawable.
        mLoadText.setBackgroundResource(R.drawable.load_anim);

        AnimationDrawable animationDrawable = (AnimationDrawable) mLoadText.getBackground();
        animationDrawable.start();


        //EditText监听，如果内容为空，清空列表，恢复默认界面
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Resetting body to empty also stops paging, because the scroll listener only
                // loads more when body is non-empty.
                if (s == null || s.length() == 0) {
                    mList.clear();
                    body = "";
                    mSearchAdapter.notifyDataSetChanged();
                    mRecyclerView.setVisibility(View.GONE);
                    mFrameLayout.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    /**
     * Starts a new search from the current text, or shows a prompt if it is empty; the keyboard is
     * hidden in both cases.
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG, "SearchKey: " + mEditText.getText().toString());

        // body is read once per tap and reused for later pages, so text typed afterwards has no
        // effect until the next tap.
        body = mEditText.getText().toString();

        hideKeyboard();

        if (TextUtils.isEmpty(body)) {
            Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
        } else {
            // Setting mIsLoading before the request keeps the scroll listener from firing a second
            // load until a callback clears it.
            mCurrentPage = 1;
            mList.clear();
            mSearchAdapter.notifyDataSetChanged();
            mIsLoading = true;
            mLoadText.setVisibility(View.VISIBLE);
            loadData(mCurrentPage, body);

        }

    }

    /**
     * The saved city, or the default city string when none is saved, is turned into an index by
     * DefenceUtil and sent as text with the page number and keyword.
     */
    private void loadData(int page, String body) {

        String city = PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city));

        int st = DefenceUtil.getCityIndex(city);


        HttpApi httpApi = RetrofitBuild.getHttpApi();
        retrofit2.Call<NewsData> call = httpApi.getSearch(page, body, "" + st);
        // Storing the call marks it as the current request; both callbacks compare against it.
        mCall = call;
        call.enqueue(new retrofit2.Callback<NewsData>() {
            @Override
            public void onResponse(retrofit2.Call<NewsData> call, Response<NewsData> response) {

                Log.d(TAG, "onResponse");

                // If the user taps search again while an earlier page is still loading, the
                // earlier call is no longer mCall, so its late result is dropped instead of being
                // appended to the new list.
                if (call != mCall) {
                    return;
                }

                // With a null body the list stays unchanged, but the views below still swap and
                // the loading flag is still cleared.
                if (response.body() != null) {

                    Log.d(TAG, "Search Total: " + response.body().getTotal());

                    total = response.body().getTotal();

                    // Fallback covers assigned to each item before display; the adapter uses them
                    // as placeholder and error images.
                    int[] DefaultCover = {
                            R.drawable.cover_1,
                            R.drawable.cover_2,
                            R.drawable.cover_3,
                            R.drawable.cover_4,
                            R.drawable.cover_5,
                            R.drawable.cover_6,
                            R.drawable.cover_7,
                            R.drawable.cover_8,
                            R.drawable.cover_9,
                            R.drawable.cover_10,
                            R.drawable.cover_11,
                            R.drawable.cover_12,
                            R.drawable.cover_13,
                            R.drawable.cover_14,
                            R.drawable.cover_15};

                    int size = response.body().getNews().size();
                    for (int i = 0; i < size; i++) {

                        News news = response.body().getNews().get(i);

                        // Cycles through the 15 covers by position within this page: item 17 gets
                        // index 2, which is cover_3. Each page starts again at cover_1.
                        int index = i % 15;

                        news.setDefaultcover(DefaultCover[index]);
                    }

                    // After appending, more pages exist while the list is shorter than the
                    // reported total: with total 45, 20 rows gives true, and 45 rows gives false.
                    mList.addAll(response.body().getNews());
                    mSearchAdapter.notifyDataSetChanged();

                    //判断是否还有更多的新闻
                    if (mList.size() < total) {
                        mHasMoreData = true;
                    } else {
                        mHasMoreData = false;
                    }

                }

                // Runs for any accepted response, so the loading indicator and busy flag are reset
                // even when the body is null.
                mLoadText.setVisibility(View.GONE);
                mFrameLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mIsLoading = false;
            }

            @Override
            public void onFailure(retrofit2.Call<NewsData> call, Throwable t) {

                if (call != mCall) {
                    return;
                }
                // Rolls back the page counter that the scroll listener raised, so the next scroll
                // asks again for the page that failed: a failed page 3 leaves mCurrentPage at 2.
                // Page 1 is never reduced.
                if (mCurrentPage > 1) {
                    mCurrentPage -= 1;
                }
                mLoadText.setVisibility(View.GONE);
                Toast.makeText(SearchActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
                mIsLoading = false;
            }
        });


    }

    /**
     * 滑动监听
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            Log.d(TAG, "onScrollStateChanged: " + newState);

            // Paging is off while there is no active keyword, for example after the field has been
            // cleared.
            if (!TextUtils.isEmpty(body)) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastCount = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                int totalCount = linearLayoutManager.getItemCount();

                // True when the final row is fully on screen: with 20 rows, position 19. With an
                // empty list both sides are -1, so only mHasMoreData and mIsLoading decide whether
                // to load.
                if (lastCount == (totalCount - 1)) {

                    if (mHasMoreData && !mIsLoading) {

                        // The page is raised before the request; onFailure lowers it again if the
                        // request fails.
                        mCurrentPage += 1;
                        mIsLoading = true;
                        Log.d(TAG, "mCurrentPage: " + mCurrentPage);

                        loadData(mCurrentPage, body);

                    }

                }

            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };


    /**
     * RecyclerView适配器
     */
    class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ContentHolder> {

        private Context mContext;
        private List<News> mList;

        private LayoutInflater mLayoutInflater;

        public SearchAdapter(Context context, List<News> list) {
            this.mContext = context;
            this.mList = list;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public ContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_news, null);
            return new ContentHolder(view);
        }

        @Override
        public void onBindViewHolder(ContentHolder holder, final int position) {

            // A value of 0 means no fallback cover was set, so the generic no-picture drawable is
            // used instead.
            int errorholder = mList.get(position).getDefaultcover();
            if(errorholder == 0){
                errorholder = R.drawable.defaout_no_pic;
            }
            // The same drawable serves as placeholder and error image, and the loaded cover is
            // scaled to 255 by 180 pixels before display.
            Picasso.with(mContext)
                    .load(mList.get(position).getCover())
                    .placeholder(errorholder)
                    .error(errorholder)
                    .resize(255, 180)
                    .into(holder.cover);
            holder.author.setText(mList.get(position).getAuthor());
            holder.time.setText(DefenceUtil.getStringTime(mList.get(position).getDate(), "yyyy-MM-dd"));
            holder.title.setText(mList.get(position).getTitle());

            // The empty-string concatenation makes the count a String; passing the int directly
            // would select the setText overload that treats it as a string resource ID.
            holder.comment.setText("" + mList.get(position).getCommentcount());

            holder.kind.setText(mList.get(position).getKind());
            // The kind label is hidden when the value is null or empty, so rows without a kind
            // show no empty badge.
            holder.kind.setVisibility(TextUtils.isEmpty(mList.get(position).getKind()) ? View.GONE : View.VISIBLE);

            holder.count.setText("" + mList.get(position).getReadcount());

            // The listener captures position at bind time and builds the article URL from
            // BASE_URL, the item id and its type, passing it with the title to NewsActivity.
            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(SearchActivity.this, NewsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", RetrofitBuild.BASE_URL + "api/news/" + mList.get(position).getId() + "?type=" + mList.get(position).getType());

                    bundle.putString("title", mList.get(position).getTitle());
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class ContentHolder extends RecyclerView.ViewHolder {

            private ImageView cover;
            private TextView title;
            private TextView author;
            private TextView time;

            private LinearLayout mLayout;

            private TextView comment;
            private TextView kind;
            private TextView count;

            public ContentHolder(View v) {
                super(v);
                cover = (ImageView) v.findViewById(R.id.cover);
                title = (TextView) v.findViewById(R.id.title);
                author = (TextView) v.findViewById(R.id.author);
                time = (TextView) v.findViewById(R.id.time);

                mLayout = (LinearLayout) v.findViewById(R.id.ll_defense_news);

                comment = (TextView) itemView.findViewById(R.id.comment);
                kind = (TextView) itemView.findViewById(R.id.kind);
                count = (TextView) itemView.findViewById(R.id.read_count);
            }
        }
    }


    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }
}
