/*
 * Shows one quality supervision task, loaded by the "taskid" intent extra. onCreate builds the
 * views, then getTaskInfoApp fetches the task through Retrofit. A valid response is copied into a
 * Bundle and posted to a Handler, whose loadView fills the texts and splits the comma-separated
 * attachment field into image URLs for the grid and document entries for the list. The static
 * onRefreshListener lets other code reload the same task while this activity is alive; onDestroy
 * clears it. sender and currentStep come only from the last good response, and the commit button
 * forwards them to AddTaskActivity.
 */
package com.fenvero.acrophone.ui.defence;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.TaskInfoData;
import com.fenvero.acrophone.http.response.WordData;
import com.fenvero.acrophone.ui.view.MyGridView;
import com.fenvero.acrophone.ui.view.MyListView;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 质量监督的详细界面
 */
public class QualityCheckDetailActivity extends AppCompatActivity {
    private final String TAG = "QualityDetailActivity";
    private TextView mTvTitle;
    private ImageButton ibtnBack;
    private MyGridView mgvRecPic;
    /**
     * Full image URLs; this list object is shared with QualityPicAdapter and sent to
     * QualityImageActivity, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<String> list = new ArrayList<>();
    private QualityPicAdapter adapter;
    private TextView tvName,tvRemark,tvStatus,tvTime,tvStatus2,tvAttach,tvPic,tvReplyPerson;
    private Button btnCommit;
    private ProgressDialog mProgressDialog;
    private String taskid;
    private QualityWordAdapter qualityWordAdapter;
    private MyListView myListView;
    /**
     * Non-image attachments shown in the document list; also filled in place.
     */
    private List<WordData> fileList = new ArrayList<>();
    private String sender;
    private int currentStep;
    /**
     * Static so code outside this instance can call OnRefresh; it points at the most recently
     * created instance's listener until onDestroy sets it to null.
     */
    public static OnRefreshListener onRefreshListener;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_check_detail);
        initView();
        taskid = getIntent().getStringExtra("taskid");
        if(!TextUtils.isEmpty(taskid)){
            getTaskInfoApp(taskid);
        }
        onRefreshListener = new OnRefreshListener() {
            @Override
            public void OnRefresh() {
                if(!TextUtils.isEmpty(taskid)){
                   getTaskInfoApp(taskid);
                }
            }
        };
    }

    private void initView(){
        mProgressDialog = new ProgressDialog(this);
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QualityCheckDetailActivity.this.finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        // The title comes from the "pstep" extra, not the response; a missing extra gives 0 and so
        // the default title.
        setTitleText(getIntent().getIntExtra("pstep",0));
        mgvRecPic = (MyGridView) findViewById(R.id.mgv_pic);

        adapter = new QualityPicAdapter(this,list);
        mgvRecPic.setAdapter(adapter);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        tvStatus = (TextView) findViewById(R.id.tv_status_1);
        tvTime = (TextView) findViewById(R.id.tv_time);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        tvStatus2 = (TextView) findViewById(R.id.tv_status_2);
        tvAttach = (TextView) findViewById(R.id.tv_attach);
        tvPic = (TextView) findViewById(R.id.tv_pic);
        tvReplyPerson = (TextView) findViewById(R.id.tv_reply_person);

        myListView = (MyListView) findViewById(R.id.lv_listview);
        qualityWordAdapter = new QualityWordAdapter(this,fileList,2);
        myListView.setAdapter(qualityWordAdapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // The stored location is relative; prefixing QUALITY_URL gives the full address,
                // which an ACTION_VIEW intent hands to whatever app can open it.
                String url = RetrofitBuild.QUALITY_URL+fileList.get(position).getLocation();
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QualityCheckDetailActivity.this,AddTaskActivity.class);
                // Before the first good response, currentStep is still 0 and sender is null, and
                // those are what get sent.
                intent.putExtra("step",currentStep);
                intent.putExtra("type","do");
                intent.putExtra("pid",getIntent().getStringExtra("pid"));
                intent.putExtra("replyid",taskid);
                intent.putExtra("sender",sender);
                startActivity(intent);
            }
        });
        mgvRecPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent2 = new Intent(QualityCheckDetailActivity.this, QualityImageActivity.class);
                // The tapped index is used by the viewer as its first page, with the whole URL
                // list as the pages.
                intent2.putExtra("count", position);
                intent2.putStringArrayListExtra("piclist", list);
                startActivity(intent2);
            }
        });
    }



    private void setTitleText(int step){
        // Steps 1 to 10 map to array index step - 1, so the quality_jiandu array needs at least 10
        // entries for those steps; any other value, including 0, uses the fixed title.
        String [] quality = getResources().getStringArray(R.array.quality_jiandu);
            switch (step){
                case 1:
                    mTvTitle.setText(quality[0]);
                    break;
                case 2:
                    mTvTitle.setText(quality[1]);
                    break;
                case 3:
                    mTvTitle.setText(quality[2]);
                    break;
                case 4:
                    mTvTitle.setText(quality[3]);
                    break;
                case 5:
                    mTvTitle.setText(quality[4]);
                    break;
                case 6:
                    mTvTitle.setText(quality[5]);
                    break;
                case 7:
                    mTvTitle.setText(quality[6]);
                    break;
                case 8:
                    mTvTitle.setText(quality[7]);
                    break;
                case 9:
                    mTvTitle.setText(quality[8]);
                    break;
                case 10:
                    mTvTitle.setText(quality[9]);
                    break;
                default:
                    mTvTitle.setText("质量监督");
                    break;
            }
    }
    /**
     * 获取质量监督与保证 的详情
     */
    private void getTaskInfoApp(String id) {
        mProgressDialog.setMessage("正在请求数据");
        // The dialog stays up until either callback dismisses it.
        mProgressDialog.show();
        HttpApi httpApi = RetrofitBuild.getQualityApi();
        Call<TaskInfoData> call = httpApi.getTaskInfoApp(id, FecUtil.getMyJid());
        call.enqueue(new Callback<TaskInfoData>() {
            @Override
            public void onResponse(Call<TaskInfoData> call, Response<TaskInfoData> response) {
                // list is emptied on every response, even when the check below fails and loadView
                // does not run.
                list.clear();
                // A response is used only when the body exists, its tag is "1" and it has data;
                // otherwise only the dialog is closed.
                if (null != response.body() && "1".equals(response.body().getTag()) && response.body().getData() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", response.body().getData().getTitle());
                    bundle.putInt("pstep", response.body().getData().getPstep());
                    bundle.putString("remark", response.body().getData().getRemark());
                    bundle.putString("reply", response.body().getData().getReply());
                    bundle.putString("status", response.body().getData().getStatus());
                    bundle.putString("time", response.body().getData().getTime());
                    bundle.putString("receiver", response.body().getData().getReceiver());
                    bundle.putString("attachment", response.body().getData().getAttachment());
                    bundle.putString("sender", response.body().getData().getSender());
                    sender = response.body().getData().getSender();
                    // Kept in fields so the commit button can pass them on later.
                    currentStep = response.body().getData().getPstep();
                    XmppEngine.getInstance().getMessageManager().notifyTaskNum("zljd");
                    Message message = new Message();
                    message.setData(bundle);
                    // The Bundle is handed to loadView through the handler's message queue instead
                    // of being applied here.
                    handler.sendMessage(message);
                }
                if (mProgressDialog != null) mProgressDialog.dismiss();
            }
            @Override
            public void onFailure(Call<TaskInfoData> call, Throwable t) {
                  if (mProgressDialog != null) mProgressDialog.dismiss();
            }
        });
    }
    /**
     * Created when the activity object is constructed, so it runs on that thread's looper, and
     * loadView runs there.
     */
    private  Handler handler = new  Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.getData() != null){
                loadView(msg.getData());
            }
        }
    };

    private void loadView(Bundle bundle){
        tvName.setText(bundle.getString("title"));
        // Empty or null remark, time and sender are shown as "暂无".
        tvRemark.setText(TextUtils.isEmpty(bundle.getString("remark"))?"暂无":bundle.getString("remark"));
        tvTime.setText(TextUtils.isEmpty(bundle.getString("time"))?"暂无":bundle.getString("time"));
        tvReplyPerson.setText(TextUtils.isEmpty(bundle.getString("sender"))?"暂无":bundle.getString("sender"));

        // Clearing both lists first makes a refresh replace the previous attachments instead of
        // adding to them.
        list.clear();
        fileList.clear();
        String attachment = bundle.getString("attachment");
        if(TextUtils.isEmpty(attachment)){
            adapter.updateListView(list);
            tvAttach.setVisibility(View.GONE);
            tvPic.setVisibility(View.GONE);
        }else {
            // Example: "a.doc,b.png" gives two entries; each one is tested with FecUtil.isPicture
            // and goes either into the grid or into the document list.
            String[] s = attachment.split(",");
            for (int i = 0; i < s.length; i++) {
                if (FecUtil.isPicture(s[i])) {
                    list.add(RetrofitBuild.QUALITY_URL + s[i]);
                } else {
                    WordData wordData = new WordData();
                    wordData.setName(getName(s[i]));
                    wordData.setLocation(s[i]);
                    // Entries whose display name comes out empty are dropped, so they never appear
                    // in the document list.
                    if (!TextUtils.isEmpty(wordData.getName())) {
                        fileList.add(wordData);
                    }
                }
            }
            qualityWordAdapter.updateListView(fileList);
            adapter.updateListView(list);
            // Each header is shown only when its own list has at least one entry.
            tvAttach.setVisibility(fileList.size()>0?View.VISIBLE:View.GONE);
            tvPic.setVisibility(list.size()>0?View.VISIBLE:View.GONE);
        }
    }

    /**
     * 当有长文件名时需要截取
     * @param path
     * @return
     */
    private String getName(String path){
        // Only the part after the first underscore is kept: a file name "123_report.doc" shows
        // "report.doc", and "a_b_c" shows "b_c". A name with no underscore, or an empty name, is
        // returned as it is.
        String name = FecUtil.getFileNameFromPath(path);
        if(!TextUtils.isEmpty(name)){
            if(name.contains("_")){
                int index = name.indexOf("_");
                name = name.substring(index+1,name.length());
            }
        }
        return name;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference stops outside refresh calls from reaching this finished
        // activity.
        if (onRefreshListener != null) onRefreshListener = null;
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }
    /**
     * Callback that other screens use to ask the open detail screen to load its task again.
     */
    public interface OnRefreshListener {
        void OnRefresh();
    }
}
