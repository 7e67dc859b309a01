/*
 * Lets the user reply to a task with a required title, an optional remark, up to MAX_NUM pictures,
 * attached documents picked in QualityWordActivity, and an ok/not-ok choice. The picture list
 * `list` holds file paths and, while fewer than MAX_NUM are chosen, a trailing "1" entry that the
 * grid draws as the add button. Submitting first shows a progress dialog. An AsyncTask then
 * compresses the pictures in the background, builds a multipart form, and enqueues it through
 * Retrofit. reportSuccess ends every path: it dismisses the dialog and shows a toast, and on
 * success it refreshes QualityActivity and closes the screen.
 */
package com.fenvero.acrophone.ui.defence;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Utils.BitmapUtil;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.AddTask;
import com.fenvero.acrophone.http.response.PStepResponse;
import com.fenvero.acrophone.http.response.WordData;
import com.fenvero.acrophone.ui.view.MyGridView;
import com.fenvero.acrophone.ui.view.MyListView;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 添加/回复任务
 */
public class AddTaskActivity extends AppCompatActivity {

    private final String TAG = "AddTaskActivity";
    /**
     * Intent extra keys; SECTION is read only when the step is 2 to 5, PID gives the task id and
     * STEP the step sent as "pstep".
     */
    public static final String SECTION = "section";
    public static final String STEP = "step";
    public static final String PID = "pid";
    public static final String TYPE = "type";
    public static final String REPLY_ID = "replyid";
    public static final String TYPE_DO = "do";
    private ImageButton ibtnBack;
    private Button btn_apply;
    private TextView mTvTitle, tvTip, tvCount;
    private MyListView myListView;
    private ScrollView sv;
    private EditText et_title, et_remark;
    private MyGridView gv_pic;
    private String pid;
    private ProgressDialog mProgressDialog;
    private RadioGroup radioGroup;
    private RadioButton radioButtonOk, radioButtonNo;

    /**
     * step is written only by getPstep's response, while currentStep comes from the STEP extra
     * (default 1) and is what buildRequest sends.
     */
    private int step, currentStep;

    private QualityWordAdapter qualityWordAdapter;

    /**
     * LOAD_IMAGE and SHOW_FILE are request codes matched in onActivityResult; SHOW_IMAGE is the
     * handler message that redraws the grid.
     */
    private final int LOAD_IMAGE = 17;
    private final int SHOW_IMAGE = 18;
    public static final int MAX_NUM = 8;

    private AddTaskPicAdapter adapter;
    /**
     * Picture paths in selection order; when present, the "1" placeholder is always the last
     * entry.
     */
    private ArrayList<String> list = new ArrayList<>();
    private final int SHOW_FILE = 19;

    /**
     * Paths of the compressed copies; compressUploadFile refills it on the background thread
     * before buildRequest reads it in onPostExecute.
     */
    private List<String> mUploadList = new ArrayList<>();

    /**
     * Starts at 1 to match radioButtonOk being checked in initView; RadioGroupListener switches it
     * between 1 and 0.
     */
    private int isOk = 1;
    /**
     * Attachments shown by qualityWordAdapter; onActivityResult replaces this reference, so the
     * adapter is handed the new list explicitly.
     */
    private List<WordData> fileList = new ArrayList<>();

    /**
     * Written only by getPstep; buildRequest takes the section from the intent extra instead.
     */
    private String section = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);
        initView();
    }

    private void initView() {
        // The same pid is sent both as "pid" and as "receiver" in the form.
        pid = getIntent().getStringExtra(PID);

        mProgressDialog = new ProgressDialog(this);

        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("回复");
        et_title = (EditText) findViewById(R.id.et_title);
        et_remark = (EditText) findViewById(R.id.et_remark);

        tvTip = (TextView) findViewById(R.id.tv_tip);
        myListView = (MyListView) findViewById(R.id.lv_listview);
        qualityWordAdapter = new QualityWordAdapter(this, fileList, 0);
        myListView.setAdapter(qualityWordAdapter);

        sv = (ScrollView) findViewById(R.id.sv);

        tvCount = (TextView) findViewById(R.id.tv_count);
        et_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Only displays the current length against 200; this listener does not trim
                    // the text.
                    tvCount.setText(s.toString().length() + "/" + "200");
                } else {
                    tvCount.setText("0/" + "200");
                }
            }
        });

        // Seeds the placeholder so an empty grid still shows the add button.
        list.add("1");
        gv_pic = (MyGridView) findViewById(R.id.gv_pic);
        adapter = new AddTaskPicAdapter(this, list);
        gv_pic.setAdapter(adapter);
        adapter.updateListView(list);
        gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Copy of the paths without the placeholder, so the preview screen gets only real
                // pictures.
                ArrayList<String> strings = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    strings.add(list.get(i));
                }
                if (strings.contains("1"))
                    strings.remove("1");


                // The add button is the last cell only while the placeholder exists; for [a, b,
                // "1"], tapping position 2 opens the selector, and tapping 1 opens ImageActivity
                // with [a, b] at index 1.
                if (position == list.size() - 1 && list.contains("1")) {

                    actionOfPicture();
                } else {

                    Intent intent = new Intent(AddTaskActivity.this, ImageActivity.class);
                    intent.putExtra("local", true);
                    intent.putExtra("count", position);
                    intent.putStringArrayListExtra("piclist", strings);
                    AddTaskActivity.this.startActivity(intent);
                }
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.radioGroupID);
        radioButtonOk = (RadioButton) findViewById(R.id.femaleGroupID);
        radioButtonNo = (RadioButton) findViewById(R.id.maleGroupID);
        radioButtonOk.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroupListener());


        btn_apply = (Button) findViewById(R.id.btn_apply);

        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the title is required; the remark and attachments may be empty.
                if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
                    Toast.makeText(AddTaskActivity.this, "请输入标题", Toast.LENGTH_LONG).show();
                    return;
                }
                commitDispose();
            }
        });

        tvTip.setText(String.format(getResources().getString(R.string.upload_image), AddTaskActivity.MAX_NUM));
        et_title.setEnabled(true);
        // Falls back to step 1 when the caller passes no STEP extra.
        currentStep = getIntent().getIntExtra(STEP, 1);
        Log.i(TAG, "currentStep===" + currentStep);
        findViewById(R.id.iv_add_attach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current attachments and step (as "type") to the document picker; the
                // chosen list comes back under the SHOW_FILE request code.
                Intent i = new Intent(AddTaskActivity.this, QualityWordActivity.class);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.putExtra("fileList", (Serializable) fileList);
                i.putExtra("type", currentStep);
                startActivityForResult(i, SHOW_FILE);
            }
        });
    }

    class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any other checked id leaves isOk unchanged.
            if (checkedId == radioButtonOk.getId()) {
                isOk = 1;
            } else if (checkedId == radioButtonNo.getId()) {
                isOk = 0;
            }
        }
    }

    /**
     * 选择图片
     */
    private void actionOfPicture() {

        // 图片选择 picture_select
        Intent intent = new Intent(AddTaskActivity.this, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        boolean showCamera = true;
        // 最大可选择图片数量
        int maxNum = MAX_NUM;
        // 选择模式
        int selectedMode = 1;
        // 添加功能项
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", maxNum);
        intent.putExtra("select_count_mode", selectedMode);
        // 默认选择
        if (list.size() > 1) {
            // actionOfPicture is only reached when the placeholder is last, so dropping the final
            // entry leaves just the chosen paths as the default selection, e.g. [a, b, "1"] gives
            // [a, b].
            ArrayList<String> strings = new ArrayList<>();
            for (int i = 0; i < list.size() - 1; i++) {
                strings.add(list.get(i));
            }
            intent.putExtra("default_list", strings);
        }
        startActivityForResult(intent, LOAD_IMAGE);
    }

    /**
     * Reads the form fields straight from the views, so it is called from onPostExecute on the
     * main thread after compression has filled mUploadList.
     */
    private MultipartBody buildRequest() {
        final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("pid", pid);
        builder.addFormDataPart("pstep", "" + currentStep);
        builder.addFormDataPart("title", et_title.getText().toString().trim());
        builder.addFormDataPart("remark", et_remark.getText().toString().trim());
        // The sender is sent twice: as the display name looked up from the own JID, and as the JID
        // itself in "senderId".
        builder.addFormDataPart("sender", XmppEngine.getInstance().getContactManager().getMemberNameByJid(FecUtil.getMyJid()));
        builder.addFormDataPart("senderId", FecUtil.getMyJid());
        builder.addFormDataPart("receiver", pid);
        builder.addFormDataPart("isOk", "" + isOk);

        // The section part is added only for steps 2 through 5, using the SECTION intent extra.
        if (currentStep >= 2 && currentStep <= 5) {
            builder.addFormDataPart("section", getIntent().getStringExtra(SECTION));
        }
        // Joins the attachment locations with commas and strips the trailing one, e.g. [x, y]
        // builds "x,y," and sends "x,y"; the size check keeps substring from running on an empty
        // string.
        if (fileList.size() > 0) {
            StringBuilder files = new StringBuilder();
            for (WordData wordData : fileList) {
                files.append(wordData.getLocation()).append(",");
            }
            String attachment = files.toString();
            attachment = attachment.substring(0, attachment.length() - 1); // 附件
            builder.addFormDataPart("attachment", attachment);
        }
        // Each compressed picture becomes a file part under "attachmentList" plus its name under
        // "attachmentNames", so the two lists line up by order.
        for (int i = 0; i < mUploadList.size(); i++) {
            File f = new File(mUploadList.get(i));
            if (f != null) {
                builder.addFormDataPart("attachmentList", f.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), f));
                builder.addFormDataPart("attachmentNames", f.getName());
                Log.i(TAG, "Image==" + f.getAbsolutePath());
            }
        }
        return builder.build();
    }

    private void commitDispose() {

        // onPreExecute shows the dialog, doInBackground compresses the pictures, and onPostExecute
        // either sends the request or reports failure.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {


            @Override
            protected Boolean doInBackground(Void... params) {
                Log.d(TAG, "doInBackground");
                try {
                    // Any exception while compressing returns false, so no request is sent and the
                    // user only sees the failure toast.
                    mUploadList = compressUploadFile("upload");
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                return true;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Log.d(TAG, "onPreExecute");
                mProgressDialog.setMessage("正在上传");
                mProgressDialog.show();

            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                Log.d(TAG, "onPostExecute");
                if (aBoolean) {
                    HttpApi httpApi = RetrofitBuild.getQualityApi();
                    Call<AddTask> call = httpApi.addQualityTask(buildRequest());
                    call.enqueue(new Callback<AddTask>() {
                        @Override
                        public void onResponse(Call<AddTask> call, Response<AddTask> response) {
                            if (response.body() != null) {
                                // A tag of 1 means success; otherwise the server's getMag text is
                                // shown, falling back to a generic failure message when it is
                                // empty.
                                if (1 == response.body().getTag()) {
                                    reportSuccess("操作成功", true);
                                } else {
                                    reportSuccess(TextUtils.isEmpty(response.body().getMag()) ? "操作失败" : response.body().getMag(), false);
                                }
                            } else {
                                reportSuccess("操作失败", false);
                            }
                        }

                        @Override
                        public void onFailure(Call<AddTask> call, Throwable t) {
                            reportSuccess("操作失败", false);
                        }
                    });
                } else {
                    reportSuccess("操作失败", false);
                }
            }
        };
        task.execute();

    }

    /**
     * Writes a compressed copy of each chosen picture under Acrophone/gzrf/picture on external
     * storage, creating the folder if needed, and returns the new paths in selection order.
     */
    public List<String> compressUploadFile(String namePre) {
        Log.d(TAG, "compressUploadFile");
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Acrophone/gzrf/picture";
        File dirFile = new File(dirPath);
        if (!dirFile.exists())
            dirFile.mkdirs();

        // Clearing first keeps a retried submit from sending earlier copies twice.
        mUploadList.clear();
        int count;
        // Skips the placeholder, e.g. [a.jpg, b.png, "1"] gives count 2, while eight pictures with
        // no placeholder give 8.
        if (list.contains("1"))
            count = list.size() - 1;
        else
            count = list.size();
        for (int i = 0; i < count; i++) {


            // The name is the current time in milliseconds, the picture's index and the source
            // suffix, giving e.g. "upload_<millis>_0.jpg".
            String fileName = System.currentTimeMillis() + "_" + i + DefenceUtil.getFileSuffixFromPath(list.get(i));// 最后的图片名称
            // Adding the index keeps names distinct when several pictures are handled within the
            // same millisecond.
            String desPath = dirPath + "/" + namePre + "_" + fileName;
            BitmapUtil.compressImg(list.get(i), desPath);
            mUploadList.add(desPath);
        }
        return mUploadList;
    }

    /**
     * Both the success path and every failure path end here, which is what dismisses the progress
     * dialog; only success closes the screen.
     */
    private void reportSuccess(String msg, boolean is) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        Toast.makeText(AddTaskActivity.this, msg, Toast.LENGTH_SHORT).show();
        if (is) {
            // The listener is a static field on QualityActivity and may be null, so it is checked
            // before the list is asked to reload.
            if (QualityActivity.onRefreshListener != null) {
                QualityActivity.onRefreshListener.OnRefresh();
            }
            finish();
        }
    }

    // 获取选择的照片或附件
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either picker are ignored and leave the current
        // pictures and attachments unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LOAD_IMAGE:

                    if (data != null) {

                        // The selector was given the current paths as its default selection, so
                        // its result replaces the whole list instead of being appended.
                        list.clear();
                        adapter.updateListView(list);
                        List<String> strings = new ArrayList<String>();
                        strings.addAll(data
                                .getStringArrayListExtra("select_result"));

                        for (int i = 0; i < strings.size(); i++) {
                            list.add(strings.get(i));
                        }

                        // The placeholder returns only when there is still room, e.g. three picks
                        // give four entries, and eight picks give eight with no add button.
                        if (list.size() < MAX_NUM) {
                            list.add("1");
                        }
                        // The grid is redrawn through the handler, which runs on the main thread
                        // after this callback returns.
                        handler.obtainMessage(SHOW_IMAGE).sendToTarget();
                    }
                    break;
                case SHOW_FILE:
                    // Cleared first so that an OK result with no data leaves no attachments.
                    fileList.clear();
                    if (data != null) {
                        fileList = (ArrayList<WordData>) data.getSerializableExtra("fileList");
                    }
                    qualityWordAdapter.updateListView(fileList);
                    break;
                default:
                    break;

            }
        }
    }


    /**
     * Handles only SHOW_IMAGE, which pushes the current picture list to the grid adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_IMAGE:
                    adapter.updateListView(list);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Asks the server for the task's current step and section; step and section change only on a
     * non-null body with tag 1, and failures are ignored.
     */
    private void getPstep() {
        HttpApi httpApi = RetrofitBuild.getQualityApi();
        Call<PStepResponse> call = httpApi.getProCurrentPstep(pid);
        call.enqueue(new Callback<PStepResponse>() {
            @Override
            public void onResponse(Call<PStepResponse> call, Response<PStepResponse> response) {
                if (response != null && response.body() != null && 1 == response.body().getTag()) {
                    step = response.body().getData().getCurrentStep();
                    section = response.body().getData().getSection();
                }
            }

            @Override
            public void onFailure(Call<PStepResponse> call, Throwable t) {

            }
        });

    }
}
