/*
 * Lists the accidents held by the XMPP contact manager in reverse of their stored order, with each
 * row's distance measured from the lat/lng in the launching intent. Tapping a row asks the map
 * screen, through its static showAccidentPosition hook, to show that accident by eid, and then
 * closes the list.
 */
package com.fenvero.acrophone.ui.defence;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.data.bean.Accident;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccidentListActivity extends AppCompatActivity {
    public static final String TAG = "AccidentListActivity";

    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private List<Accident> list = new ArrayList<>();
    private ListView lv_listview;
    private AccidentAdapter accidentAdapter;
    private double lat;
    private double lng;
    private TextView tv_none;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accident_list);
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("事故列表");
        tv_none = (TextView) findViewById(R.id.tv_none);
        // Missing extras default to 0, so distances are then measured from 0,0.
        lng = getIntent().getDoubleExtra("lng", 0);
        lat = getIntent().getDoubleExtra("lat", 0);

        lv_listview = (ListView) findViewById(R.id.lv_listview);
        // The adapter gets the same list instance that getAccidentList fills, so click positions
        // index the same items the rows show.
        accidentAdapter = new AccidentAdapter(this, list, lng, lat);
        lv_listview.setAdapter(accidentAdapter);
        // tv_none is shown automatically while the adapter has no rows.
        lv_listview.setEmptyView(tv_none);
        getAccidentList();
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //在地图上显示所选事故
                if (MapActivity.showAccidentPosition != null) {
                    MapActivity.showAccidentPosition.showAccident(list.get(position).getEid());
                }
                finish();
            }
        });
    }
    private void getAccidentList() {
        // The entries are copied into this activity's own list before reversing, so
        // Collections.reverse changes only the order shown here.
        list.addAll(XmppEngine.getInstance().getContactManager().getAccidentList());
        Collections.reverse(list);
        accidentAdapter.updateListView(list);
    }
}
