/*
 * Lists assist files fetched from the quality API in one of two modes, picked by the launching
 * intent's flags. In browse mode a tap opens the file's URL through an ACTION_VIEW intent. In
 * selection mode a tap toggles the entry's choosed flag, and the confirm button returns the chosen
 * entries under "fileList" as the result. The list field is handed to the adapter and refreshed
 * through updateListView after each change. The network callback refills that list and marks
 * entries whose location matches one in the caller's own "fileList" extra.
 */
package com.fenvero.acrophone.ui.defence;

import android.app.ProgressDialog;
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
import com.fenvero.acrophone.http.response.WordData;
import com.fenvero.acrophone.http.response.WordResponse;
import com.yixia.camera.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QualityWordActivity extends AppCompatActivity {


    private ImageButton ibtnBack;
    private ProgressDialog mProgressDialog;
    private TextView mTvTitle, tvRight;
    private ListView listView;
    private TextView tv_none;
    private QualityWordAdapter adapter;
    private List<WordData> list = new ArrayList<>();

    /**
     * A value of 1 means selection mode, and any other value means browse mode. It is also passed
     * to the adapter as its type, where 1 equals TYPE_CHOOSE.
     */
    private int isChoose = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_word);
        // The intent's flags value is read as the mode, not as a launch flag.
        isChoose = getIntent().getFlags();
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(getResources().getString(R.string.filelist));
        tvRight = (TextView) findViewById(R.id.select_all);
        tvRight.setText("确定");
        // The confirm button exists only in selection mode.
        tvRight.setVisibility(isChoose == 1 ? View.VISIBLE : View.GONE);
        mProgressDialog = new ProgressDialog(this);
        listView = (ListView) findViewById(R.id.lv_listview);
        tv_none = (TextView) findViewById(R.id.tv_none);
        adapter = new QualityWordAdapter(this, list, isChoose);
        listView.setAdapter(adapter);
        // The empty view is shown whenever the list has no rows, including before the request
        // returns.
        listView.setEmptyView(tv_none);
        // A missing "type" extra gives 0, which the request turns into an empty subtype.
        getProListByOwnerApp(1, getIntent().getIntExtra("type", 0));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (isChoose == 1) {

                    // Toggles the choice in place, then redraws so the row's checkbox matches the
                    // data.
                    if (list.get(position).isChoosed()) {
                        list.get(position).setChoosed(false);

                    } else {
                        list.get(position).setChoosed(true);
                    }
                    adapter.updateListView(list);
                } else {

                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // Location is a path relative to QUALITY_URL, and the system picks which app
                    // views the resulting URL.
                    String url = RetrofitBuild.QUALITY_URL + list.get(position).getLocation();
                    Log.i("lll", "url=" + url);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }

            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the chosen entries in list order.
                List<WordData> temp = new ArrayList<WordData>();
                for (WordData wordData : list) {
                    if (wordData.isChoosed()) {
                        temp.add(wordData);
                    }
                }

                // Five or more choices show a toast and keep the screen open. For example, 5
                // chosen stays open, while 4 chosen returns. Zero chosen still returns RESULT_OK
                // with an empty list.
                if (temp.size() > 4) {
                    Toast.makeText(QualityWordActivity.this, "抱歉，您最多只能选择4个文件", Toast.LENGTH_LONG).show();

                } else {
                    Intent i = new Intent();
                    // The caller reads the result under the same "fileList" key that this activity
                    // reads on input, so a round trip keeps earlier choices.
                    i.putExtra("fileList", (Serializable) temp);
                    QualityWordActivity.this.setResult(RESULT_OK, i);
                    QualityWordActivity.this.finish();
                }
            }
        });
    }


    /**
     * Shows the progress dialog and then requests files by subtype. A subtype of 0 is sent as an
     * empty string and any other value as its decimal text, so 3 is sent as "3". pid is always
     * sent empty.
     */
    private void getProListByOwnerApp(int phase, int subtype) {


        mProgressDialog.setMessage("正在请求数据");

        mProgressDialog.show();
        String pid = "";
        String type = "";
        if (subtype == 0) {
            type = "";
        } else {
            type = subtype + "";
        }
        Call<WordResponse> call = RetrofitBuild.getQualityApi().getAssistFileByStepAndSubtypeApp(pid, type);
        call.enqueue(new Callback<WordResponse>() {
            @Override
            public void onResponse(Call<WordResponse> call, Response<WordResponse> response) {
                // Clearing on every response keeps old entries from mixing with new ones.
                list.clear();
                if (response.body() != null) {
                    // Only a tag of 1 fills the list; any other tag leaves it empty.
                    if (response.body().getTag() == 1) {
                        list.addAll(response.body().getData());
                    }
                    // Choices passed in by the caller are re-marked on the fresh entries, and a
                    // null extra is skipped inside resetList.
                    List<WordData> temps =(List<WordData>)getIntent().getSerializableExtra("fileList");
                    resetList(temps);

                    adapter.updateListView(list);
                }
                // The dialog is dismissed on both the success and failure paths.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<WordResponse> call, Throwable t) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // On failure the list keeps its previous contents and only a toast is shown.
                Toast.makeText(QualityWordActivity.this, "查询失败", Toast.LENGTH_LONG).show();

            }
        });


    }

    /**
     * Marks each list entry chosen if any passed-in entry has the same non-empty location. It only
     * sets choices and never clears them, and it costs list size times temps size comparisons. For
     * example, temps holding "a.doc" against a list of "a.doc" and "b.doc" marks only the first.
     */
    private void resetList(List<WordData>temps){
        if (temps != null) {
            for (int i = 0; i < list.size(); i++) {
                for (WordData wordData : temps) {
                    Log.i("http","==="+wordData.getLocation());
                    if (!TextUtils.isEmpty(wordData.getLocation()) && wordData.getLocation().equals(list.get(i).getLocation()) ) {
                        list.get(i).setChoosed(true);
                    }
                }
            }
        }
    }



}
