/*
 * Lists the current user's feedback entries and opens one in OnLineFeedbackDetailActivity when it
 * is tapped. onCreate starts the loading animation, attaches OnLineFeedbackRecycleyAdapter to the
 * list field and calls consultList. consultList fills that list by JID, then switches between the
 * RecyclerView and the empty view. The tapped entry is passed as the "feedback" extra, which the
 * detail screen reads.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.OnLineFeedbackResponse;
import com.fenvero.acrophone.http.response.OnlineFeedback;
import com.fenvero.acrophone.util.FecUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnLineFeedbackListActivity extends AppCompatActivity {

    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private TextView tvRight;

    private OnLineFeedbackRecycleyAdapter adapter;
    private RecyclerView rv;
    /**
     * Handed to the adapter in onCreate. consultList appends to it and calls notifyDataSetChanged,
     * and item clicks index into it.
     */
    private List<OnlineFeedback> list = new ArrayList<>();

    private TextView tvNone;

    private TextView mTextLoadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_feedback_list);

        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("反馈列表");

        tvNone = (TextView) findViewById(R.id.tv_none);
        mTextLoadView = (TextView) this.findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        // The animation starts before the request so it runs for the whole load. Each callback
        // hides the view.
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        mTextLoadView.setVisibility(View.VISIBLE);

        rv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);
        adapter = new OnLineFeedbackRecycleyAdapter(this,list);
        rv.setAdapter(adapter);

        consultList();

        // Registering the listener after consultList is enough, because the response callback runs
        // on the main thread only after onCreate returns.
        adapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                Intent intent = new Intent(OnLineFeedbackListActivity.this,OnLineFeedbackDetailActivity.class);
                // The string from the adapter is parsed as an index into list, so "2" sends the
                // third entry. The entry travels as a Serializable extra, matching
                // getSerializableExtra in the detail screen.
                intent.putExtra("feedback",list.get(Integer.valueOf(data)));
                startActivity(intent);
            }
        });

    }

    private void consultList() {
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<OnLineFeedbackResponse> call = httpApi.consultList(FecUtil.getMyJid());
        call.enqueue(new Callback<OnLineFeedbackResponse>() {
            @Override
            public void onResponse(Call<OnLineFeedbackResponse> call, Response<OnLineFeedbackResponse> response) {
                if(response != null && response.body() != null){
                    // Entries are appended to whatever list already holds. The visibility check
                    // below runs even without a body, so a missing or empty result shows tvNone.
                    list.addAll(response.body().getList());
                    adapter.notifyDataSetChanged();
                }

                if(list.size() > 0){
                    rv.setVisibility(View.VISIBLE);
                    tvNone.setVisibility(View.GONE);
                }else {
                    rv.setVisibility(View.GONE);
                    tvNone.setVisibility(View.VISIBLE);
                }

                mTextLoadView.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<OnLineFeedbackResponse> call, Throwable t) {
                // On failure, only the loader is hidden and a net_off toast is shown. The list and
                // empty views keep their current state.
                mTextLoadView.setVisibility(View.GONE);
                Toast.makeText(OnLineFeedbackListActivity.this,OnLineFeedbackListActivity.this.getResources().getString(R.string.net_off),Toast.LENGTH_LONG).show();
            }
        });
    }

}
