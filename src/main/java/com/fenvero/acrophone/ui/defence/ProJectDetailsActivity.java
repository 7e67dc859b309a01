/*
 * Shows the details of one construction project, passed in the Intent as a serialized ProInfo,
 * together with the "pid" extra as its code. Each text field falls back to a placeholder when its
 * value is empty, and the call button is shown only when a telephone number exists. The
 * comma-separated design drawing paths become WordData rows in a ListView, each with a full URL
 * and a shortened display name; tapping a row hands that URL to whatever app handles ACTION_VIEW.
 * The list given to the adapter is the same object that is filled later and read by the row click
 * handler.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.ProInfo;
import com.fenvero.acrophone.http.response.WordData;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.FecUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 工程详情界面
 */
public class ProJectDetailsActivity extends AppCompatActivity {
    /**
     * Shared by the adapter and the row click handler, so a row position indexes directly into it.
     */
    private List<WordData> list = new ArrayList<>();
    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private ListView listView;
    private QualityWordAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_details);
        initView();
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
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("工程详情");
        listView = (ListView) findViewById(R.id.lv_listview);
        // The adapter is created empty before the extra is read; rows are added later and pushed
        // to it with updateListView.
        adapter = new QualityWordAdapter(this, list, 2);
        listView.setAdapter(adapter);
        // When the extra is missing, every field keeps its layout default and the drawing list
        // stays empty.
        final ProInfo proInfo = (ProInfo) getIntent().getSerializableExtra("pro");
        if (proInfo != null) {
            ((TextView) findViewById(R.id.tv_building_unit)).setText(TextUtils.isEmpty(proInfo.getBuildingUnit()) ? "暂无" : proInfo.getBuildingUnit());//建设单位
            ((TextView) findViewById(R.id.tv_construction_unit)).setText(TextUtils.isEmpty(proInfo.getConstructionUnit()) ? "暂无" : proInfo.getConstructionUnit());//施工单位
            ((TextView) findViewById(R.id.tv_supervision_unit)).setText(TextUtils.isEmpty(proInfo.getSupervisionUnit()) ? "暂无" : proInfo.getSupervisionUnit());//监理单位
            ((TextView) findViewById(R.id.tv_exploration_unit)).setText(TextUtils.isEmpty(proInfo.getExplorationUnit()) ? "暂无" : proInfo.getExplorationUnit());//勘探单位
            ((TextView) findViewById(R.id.tv_design_unit)).setText(TextUtils.isEmpty(proInfo.getDesignUnit()) ? "暂无" : proInfo.getDesignUnit());//设计单位
            ((TextView) findViewById(R.id.tv_contact)).setText(TextUtils.isEmpty(proInfo.getContact()) ? "暂无" : proInfo.getContact());//联系人
            ((ImageButton) findViewById(R.id.ibtn_call)).setVisibility(TextUtils.isEmpty(proInfo.getTelephone()) ? View.GONE : View.VISIBLE);
            ((TextView) findViewById(R.id.tv_building_code)).setText(TextUtils.isEmpty(getIntent().getStringExtra("pid")) ? "暂无" : getIntent().getStringExtra("pid"));
            // 只显示时间中的日期部分
            String[] ts = proInfo.getTime().split(" ");
            // Keeps only the text before the first space, so "A B" shows "A"; the length check
            // covers a string of only spaces, for which split returns an empty array.
            if (ts.length > 0)
                ((TextView) findViewById(R.id.tv_time)).setText(TextUtils.isEmpty(ts[0]) ? "暂无" : ts[0]);
            ((TextView) findViewById(R.id.tv_name)).setText(proInfo.getPname());
            ((TextView) findViewById(R.id.tv_addr)).setText(proInfo.getLocation());
            if (!TextUtils.isEmpty(proInfo.getDesignDrawing())) {
                // Each comma-separated entry is a path relative to RetrofitBuild.ACCIDENT_URL, so
                // "a.pdf,b.pdf" yields two rows whose locations are that base followed by each
                // path.
                String[] s = proInfo.getDesignDrawing().split(",");
                for (int i = 0; i < s.length; i++) {
                    WordData wordData = new WordData();
                    wordData.setLocation(RetrofitBuild.ACCIDENT_URL + s[i]);
                    wordData.setName(getName(s[i]));
                    list.add(wordData);
                }
                adapter.updateListView(list);
            }

        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The stored URL is parsed into a Uri and opened by an installed app that handles
                // ACTION_VIEW for it.
                String url = list.get(position).getLocation();
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        ((ImageButton) findViewById(R.id.ibtn_call)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the number again at click time and shows a toast instead of dialling when
                // it is empty.
                if (TextUtils.isEmpty(proInfo.getTelephone())) {
                    Toast.makeText(ProJectDetailsActivity.this, "暂无联系电话", Toast.LENGTH_LONG).show();
                } else {
                    DefenceUtil.dialPhoneNumber(ProJectDetailsActivity.this, proInfo.getTelephone());
                }
            }
        });
    }

    /**
     * Takes the file name from FecUtil and drops everything up to and including the first
     * underscore, so "12_plan.pdf" becomes "plan.pdf"; names without an underscore are returned
     * unchanged.
     */
    private String getName(String path) {
        String name = FecUtil.getFileNameFromPath(path);
        if (!TextUtils.isEmpty(name) && name.contains("_")) {
            int index = name.indexOf("_");
            name = name.substring(index + 1, name.length());
        }
        return name;
    }
}
