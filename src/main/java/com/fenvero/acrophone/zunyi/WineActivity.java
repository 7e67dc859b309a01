/*
 * Shows an introduction page for one of two local products, chosen by the integer "type" extra: 1
 * selects the wine image and text, and any other value selects the tea ones. onCreate sets up the
 * back button, a link to CompanyListActivity and a grid of related features that queryWine loads
 * using the same type. Tapping a grid cell opens that feature's page in OuterWebActivity. The list
 * field backs WineAdapter and is replaced by each response.
 */
package com.fenvero.acrophone.zunyi;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.Wine;
import com.fenvero.acrophone.http.response.WineData;
import com.fenvero.acrophone.ui.view.MyGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class WineActivity extends AppCompatActivity {
    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private TextView mRegText;
    private TextView tvContent;
    private ImageView iv;
    private MyGridView gridView;
    private WineAdapter adapter;
    private List<Wine> list = new ArrayList<Wine>();
    private TextView mTextLoadView;
    /**
     * Read from the intent once in onCreate, defaulting to 0, which is treated like any other
     * non-1 value. It is reused for the company link and the feature query.
     */
    private int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wine);


        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);

        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        iv = (ImageView) findViewById(R.id.iv_wine);
        type = getIntent().getIntExtra("type", 0);
        tvContent = (TextView) findViewById(R.id.tv_content);
        if (type == 1) {
            mTvTitle.setText("遵义的酒");
            // The same local drawable serves as the placeholder while the image loads and as the
            // fallback when the load fails.
            Picasso.with(this)
                    .load(RetrofitBuild.ZUNYI_WINE)
                    .placeholder(R.drawable.zunyi)
                    .error(R.drawable.zunyi)
                    .into(iv);
            tvContent.setText(getResources().getString(R.string.wine_zunyi));
        } else {
            mTvTitle.setText("遵义的茶");
            Picasso.with(this)
                    .load(RetrofitBuild.ZUNYI_TEA)
                    .placeholder(R.drawable.zunyi)
                    .error(R.drawable.zunyi)
                    .into(iv);
            tvContent.setText(getResources().getString(R.string.tea_zunyi));
        }
        mRegText = (TextView) findViewById(R.id.select_all);
        mRegText.setVisibility(View.VISIBLE);
        mRegText.setText("相关企业");
        mRegText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(WineActivity.this, CompanyListActivity.class);
                // The company list uses the opposite numbering: type 1 here sends 2, and any other
                // type sends 1.
                i.putExtra("type", type == 1 ? 2 : 1);
                startActivity(i);
            }
        });
        gridView = (MyGridView) findViewById(R.id.mgv_pic);
        adapter = new WineAdapter(this, list);
        gridView.setAdapter(adapter);
        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable mTextLoadAnim = (AnimationDrawable) mTextLoadView.getBackground();
        mTextLoadAnim.start();
        mTextLoadView.setVisibility(View.VISIBLE);
        queryWine();
        // Indexes the same list the adapter displays, so grid positions line up with list entries
        // because onResponse refreshes both together.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WineActivity.this, OuterWebActivity.class);
                intent.putExtra("title", list.get(position).getName());
                intent.putExtra("ifcomment", 1);
                // The detail URL is the API base plus a path ending in the feature id; ifcomment
                // set to 1 is passed along for OuterWebActivity.
                intent.putExtra("url", RetrofitBuild.BASE_URL + "api/feature/" + list.get(position).getId());
                startActivity(intent);
            }
        });
    }


    private void queryWine() {
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        // Only type varies between the two pages; the other two arguments are fixed at 1.
        final Call<WineData> call = httpApi.queryWine(1, type, 1);
        call.enqueue(new retrofit2.Callback<WineData>() {
            @Override
            public void onResponse(Call<WineData> call, Response<WineData> responseBody) {
                list.clear();
                if (responseBody != null && responseBody.body() != null) {
                    // Replaces all rows with the response's features, then refreshes the adapter
                    // and swaps the loading view for the grid.
                    list.addAll(responseBody.body().getFeatures());
                    adapter.updateListView(list);
                    mTextLoadView.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<WineData> call, Throwable t) {
                // The grid is still revealed on failure and shows whatever rows it already holds,
                // which is none on the first load.
                mTextLoadView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        });
    }

}
