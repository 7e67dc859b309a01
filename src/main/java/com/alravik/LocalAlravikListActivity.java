/*
 * Fetches a list of items with localProducts(2, 0), sorts them and shows them in a vertical list.
 * Tapping a row opens the detail screen with that item's id. A loading animation covers the list
 * until the request returns. A null body or a failed call shows a retry layout that repeats the
 * request when tapped. The static onRefreshListener is set in onCreate and cleared in onDestroy,
 * and it lets other screens trigger getLocalData again.
 */
package com.alravik;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alravik.adapter.LocalAlravikAdapter;
import com.alravik.response.Special;
import com.alravik.response.SpecialReponse;
import com.bw.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.ui.defence.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocalAlravikListActivity extends AppCompatActivity {

    private RecyclerView rv;
    private LocalAlravikAdapter adapter;
    /**
     * Shared with the adapter by reference. getLocalData clears and refills it in place, so the
     * adapter sees the current rows.
     */
    private List<Special> specialList=new ArrayList<>();
    private ImageButton ibtnBack;
    private TextView mTextLoadView,mTvTitle;
    private FrameLayout mNetOffLayout;
    /**
     * Static so the detail screen can reach this instance. It is null before onCreate and after
     * onDestroy, so callers check it first.
     */
    public static OnRefreshListener onRefreshListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_alravik_list);
        rv=(RecyclerView)findViewById(R.id.rv);

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);
        adapter=new LocalAlravikAdapter(this,specialList);
        rv.setAdapter(adapter);

        ibtnBack= (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("毕节特产");
        mNetOffLayout = (FrameLayout) findViewById(R.id.fl_net_off);
        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        mTextLoadView.setVisibility(View.VISIBLE);
        // The list stays hidden behind the animation until getLocalData's callback runs.
        rv.setVisibility(View.GONE);
        getLocalData();
        adapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                // data is the tapped position as text and is used to index specialList. A
                // non-numeric or out-of-range value throws and is caught, so nothing opens.
                try {
                    Intent i = new Intent(LocalAlravikListActivity.this,
                            LocalAlravikDetailsActivity.class);
                    i.putExtra("id",specialList.get(Integer.valueOf(data)).getId());
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mNetOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNetOffLayout.setVisibility(View.GONE);
                mTextLoadView.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
                getLocalData();
            }
        });

        // Replaces any earlier listener, so the most recently created list screen is the one that
        // gets refreshed.
        onRefreshListener=new OnRefreshListener() {
            @Override
            public void onRefrsh() {
                getLocalData();
            }
        };
    }

    private void getLocalData() {

        Call<SpecialReponse> call = RetrofitBuild.getHttpApi().localProducts(2,0);
        call.enqueue(new Callback<SpecialReponse>() {
            @Override
            public void onResponse(Call<SpecialReponse> call,
                                   Response<SpecialReponse> responseBody) {
                // When the body is null, the loading view is hidden and the retry layout is
                // shown instead of the list.
                if(responseBody!=null&&responseBody.body()!=null){
                    // Rows are collected and sorted in a separate list, then copied into
                    // specialList after it is cleared. A null list in the body leaves the screen
                    // empty but visible.
                    List<Special> list=new ArrayList<Special>();
                    specialList.clear();
                    if(responseBody != null && responseBody.body() != null && responseBody.body().getList() != null){
                        list.addAll(responseBody.body().getList());
                    }
                    // sort by location, descending
                    Collections.sort(list, new Comparator<Special>() {
                        @Override
                        public int compare(Special lhs, Special rhs) {
                            // Passing rhs first reverses the natural order of the locations.
                            // Collections.sort is stable, so items with equal locations keep their
                            // server order.
                            return rhs.getLocation().compareTo(lhs.getLocation());
                        }
                    });
                    specialList.addAll(list);
                    // The adapter is notified only after specialList holds the full sorted set.
                    adapter.notifyDataSetChanged();
                    mTextLoadView.setVisibility(View.GONE);
                    mNetOffLayout.setVisibility(View.GONE);
                    rv.setVisibility(View.VISIBLE);
                } else {
                    mTextLoadView.setVisibility(View.GONE);
                    mNetOffLayout.setVisibility(View.VISIBLE);
                    rv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<SpecialReponse> call, Throwable t) {
                mTextLoadView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference keeps the detail screen from calling into a finished
        // activity.
        onRefreshListener=null;
    }


    /**
     * Callback that the detail screen invokes after a thumb-up is added or removed, which makes
     * this screen reload.
     */
    public interface OnRefreshListener {
        public void onRefrsh();
    }
}
