/*
 * Lists farms returned by freefarmList(0) in a vertical RecyclerView, sorted by location, and
 * opens FamousFarmDetailsActivity for a tapped row. famousFarmList is the adapter's data. Each
 * load clears it, refills it from the response and sorts it, so row positions always index the
 * sorted list. While a load runs the list is hidden behind a loading animation, and a failure
 * shows a layout that retries on tap. A static onRefreshListener, set in onCreate and cleared in
 * onDestroy, lets the detail screen trigger a reload after a like changes.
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

import com.alravik.adapter.FamousFarmRecyclerAdapter;
import com.alravik.response.FamousFarm;
import com.alravik.response.FamousFarmResponse;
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

/**
 *名农.
 */
public class FamousFarmListActivity extends AppCompatActivity{
    private RecyclerView rv;
    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private FrameLayout mNetOffLayout;
    private TextView mTextLoadView;
    private FamousFarmRecyclerAdapter adapter;
    private List<FamousFarm> famousFarmList=new ArrayList<>();
    /**
     * Static, so FamousFarmDetailsActivity can reach it without a reference to this activity. It
     * is non-null only between onCreate and onDestroy of the latest instance.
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
        adapter=new FamousFarmRecyclerAdapter(this,famousFarmList);
        rv.setAdapter(adapter);
        ibtnBack=(ImageButton)findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle=(TextView)findViewById(R.id.tv_title);
        mTvTitle.setText("四在农家");
        mNetOffLayout=(FrameLayout)findViewById(R.id.fl_net_off);
        mTextLoadView=(TextView)findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        mTextLoadView.setVisibility(View.VISIBLE);
        // The list stays hidden until the first load succeeds.
        rv.setVisibility(View.GONE);
        freefarmList();
        adapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                try {
                    Intent i=new Intent(FamousFarmListActivity.this,FamousFarmDetailsActivity.class);
                    // The position string indexes the sorted famousFarmList, which is the list the
                    // adapter shows. A non-numeric string or an out-of-range index throws; this is
                    // caught and printed, and no screen opens.
                    i.putExtra("id",famousFarmList.get(Integer.valueOf(data)).getId());
                    startActivity(i);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        mNetOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNetOffLayout.setVisibility(View.GONE);
                mTextLoadView.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
                freefarmList();
            }
        });
        // Reloads through the same path as the first load, so the detail screen's like changes
        // show up in the list.
        onRefreshListener = new OnRefreshListener() {
            @Override
            public void onRefrsh() {
                freefarmList();
            }
        };
    }
    private void freefarmList(){
        Call<FamousFarmResponse> call= RetrofitBuild.getHttpApi().freefarmList(0);
        call.enqueue(new Callback<FamousFarmResponse>() {
            @Override
            public void onResponse(Call<FamousFarmResponse> call, Response<FamousFarmResponse> response) {
                if(response!=null&&response.body()!=null){
                    // Clearing first makes a reload replace the rows instead of appending to them.
                    famousFarmList.clear();
                    famousFarmList.addAll(response.body().getList());
                    Collections.sort(famousFarmList, new Comparator<FamousFarm>() {
                        @Override
                        public int compare(FamousFarm o1, FamousFarm o2) {
                            // Sorts by location in descending string order: o2 is compared to o1,
                            // so "B" comes before "A".
                            return o2.getLocation().compareTo(o1.getLocation());
                        }
                    });
                    adapter.notifyDataSetChanged();
                    // The views switch to the list only once a body arrives. Without a body the
                    // retry layout is shown.
                    mTextLoadView.setVisibility(View.GONE);
                    mNetOffLayout.setVisibility(View.GONE);
                    rv.setVisibility(View.VISIBLE);
                }else{
                    // A response without a body is treated like a network failure.
                    mTextLoadView.setVisibility(View.GONE);
                    mNetOffLayout.setVisibility(View.VISIBLE);
                    rv.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(Call<FamousFarmResponse> call, Throwable t) {
                mTextLoadView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
            }
        });
    }

    public interface OnRefreshListener{
        void onRefrsh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference lets the detail screen's null check skip the reload once
        // this list is gone.
        onRefreshListener = null;
    }
}
