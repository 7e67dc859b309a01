/*
 * Lets the user pick one accident event from a server list and returns the chosen event's title
 * and eid to the caller as a RESULT_OK result. The list is fetched asynchronously through
 * Retrofit, with a progress dialog shown until a response or a failure arrives. The lat and lng
 * extras (default 0) are passed to EventAdapter with the list.
 */
package com.fenvero.acrophone.ui.defence;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.AccidentList;
import com.fenvero.acrophone.http.response.Event;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllAccidentListActivity extends AppCompatActivity {
    public final static String TAG = "AccidentListActivity";
    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private TextView tv_none;
    private ListView lv_listview;
    private EventAdapter eventAdapter;
    /**
     * This list is shared with the adapter and the item-click handler. Click positions index
     * straight into it.
     */
    private List<Event> list = new ArrayList<>();
    private double lat;
    private double lng;
    private ProgressDialog progressDialog;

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
        lng = getIntent().getDoubleExtra("lng", 0);
        lat = getIntent().getDoubleExtra("lat", 0);
        lv_listview = (ListView) findViewById(R.id.lv_listview);
        eventAdapter = new EventAdapter(this, list, lat, lng);
        lv_listview.setAdapter(eventAdapter);
        // The request is enqueued before progressDialog is created below. Retrofit on Android
        // delivers callbacks on the main thread, so they run after onCreate returns, and the null
        // checks also guard them.
        getAccidentList();
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("title", list.get(position).getEventsName());
                intent.putExtra("eid", list.get(position).getEventsId());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载");
        progressDialog.show();
    }

    private void getAccidentList() {
        // Each event in the response is appended to the shared list.
        Call<AccidentList> call = RetrofitBuild.getAccidentApi().getAccidentList("-1");
        call.enqueue(new Callback<AccidentList>() {
            @Override
            public void onResponse(Call<AccidentList> call, Response<AccidentList> response) {
                // A null body leaves the list unchanged. The adapter is still refreshed and the
                // empty view attached, so "none" appears.
                if (response.body() != null) {
                    for (Event accident : response.body().getEventsList()) {
                        list.add(accident);
                    }
                }
                eventAdapter.updateListView(list);
                // The empty view is attached only after a response. Because of this, tv_none does
                // not show while the list is still loading.
                lv_listview.setEmptyView(tv_none);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<AccidentList> call, Throwable t) {
                // On failure the dialog is only dismissed. No empty view is attached, so the list
                // area stays blank.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity when the user leaves
        // before the request ends.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
