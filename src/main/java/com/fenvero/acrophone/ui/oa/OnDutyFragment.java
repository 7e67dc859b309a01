/*
 * Collects a duty-log entry (start and end time, several text fields and up to MAX_NUM pictures)
 * and submits it as one multipart form. Time cells open a picker dialog whose callback stores
 * zero-padded strings, and grid clicks either open the image selector or a viewer. Commit
 * validates the times, compresses the pictures on an AsyncTask worker thread into mUploadList,
 * then builds the form from that list and enqueues a Retrofit call whose outcome is reported by
 * reportSuccess. buildRequest depends on compressUploadFile having run first, and both read the
 * shared picture list.
 */
package com.fenvero.acrophone.ui.oa;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Utils.BitmapUtil;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.CommenResponse;
import com.fenvero.acrophone.ui.defence.AddTaskPicAdapter;
import com.fenvero.acrophone.ui.defence.ImageActivity;
import com.fenvero.acrophone.ui.view.MyGridView;
import com.fenvero.acrophone.ui.view.time.AllPickerDialog;
import com.fenvero.acrophone.ui.view.time.DateUtil;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.PreferenceUtils;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 值班日志
 */

public class OnDutyFragment extends Fragment implements View.OnClickListener{
    private ImageButton ibtnBack;
    private TextView mTvTitle;
    /**
     * Today as "yyyy-MM-dd", set once in intView and used only to seed the picker's initial
     * selection for both time fields.
     */
    private String mDate;
    private Dialog dateDialog;
    private TextView tvStart,tvEnd;
    /**
     * Null until picked, then "yyyy-MM-dd HH:mm:00" with every field zero-padded, so plain String
     * comparison orders them by time.
     */
    private String timeStart,timeEnd;
    private EditText etDone,etUndone,etProblem,etRemark,et_do;
    private ProgressDialog mProgressDialog;
    private MyGridView gv_pic;
    private final int LOAD_IMAGE = 17;
    private final int SHOW_IMAGE = 18;
    /**
     * Caps both the selector's max count and whether the trailing add cell is kept after a
     * selection.
     */
    public static final int MAX_NUM = 8;
    /**
     * Selected picture paths in selection order, followed by the "1" add-cell marker only while
     * fewer than MAX_NUM pictures are held; 8 pictures means no marker.
     */
    private ArrayList<String> list = new ArrayList<>();
    private AddTaskPicAdapter adapter;
    /**
     * Paths of the compressed copies, rebuilt on each commit and read by buildRequest to attach
     * files.
     */
    private List<String> mUploadList = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_on_duty,container,false);
        intView(v);
        return v;
    }

    private void intView(View v) {
        mDate = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        mProgressDialog = new ProgressDialog(getActivity());
        ibtnBack = (ImageButton) v.findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mTvTitle = (TextView) v.findViewById(R.id.tv_title);
        mTvTitle.setText("值班日志");
        tvStart = (TextView) v.findViewById(R.id.tv_choose_start);
        tvEnd = (TextView) v.findViewById(R.id.tv_choose_end);
        tvStart.setOnClickListener(this);
        tvEnd.setOnClickListener(this);
        v.findViewById(R.id.btn_commit).setOnClickListener(this);
        etDone = (EditText) v.findViewById(R.id.et_finish);
        etUndone = (EditText) v.findViewById(R.id.et_unfinish);
        etProblem = (EditText) v.findViewById(R.id.et_problem);
        etRemark = (EditText) v.findViewById(R.id.et_remark);
        et_do= (EditText) v.findViewById(R.id.et_do);
        // "1" marks the trailing "add picture" cell
        list.add("1");
        gv_pic = (MyGridView) v.findViewById(R.id.gv_pic);
        adapter = new AddTaskPicAdapter(getActivity(), list);
        gv_pic.setAdapter(adapter);
        adapter.updateListView(list);
        // Example: with list [a, b, "1"], tapping position 2 opens the selector, while position 1
        // opens the viewer with [a, b] and count 1.
        gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The viewer gets a copy without the marker so its indices match the real
                // pictures.
                ArrayList<String> strings = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    strings.add(list.get(i));
                }
                if (strings.contains("1")) {
                    strings.remove("1");
                }

                // When the list is full there is no marker, so the last cell is a real picture and
                // goes to the viewer.
                if (position == list.size() - 1 && list.contains("1")) {
                    actionOfPicture();
                } else {
                    Intent intent = new Intent(getActivity(), ImageActivity.class);
                    intent.putExtra("local", true);
                    intent.putExtra("count", position);
                    intent.putStringArrayListExtra("piclist", strings);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_commit:
                if (TextUtils.isEmpty(timeStart)){
                    Toast.makeText(getActivity(), "请选择值班开始时间", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(timeEnd)){
                    Toast.makeText(getActivity(), "请选择值班结束时间", Toast.LENGTH_LONG).show();
                    return;
                }
                // Lexicographic compare is valid only because both strings have the same fixed
                // width; equal times are rejected as well as reversed ones.
                if (timeStart.compareTo(timeEnd)<0){
                    commit();
                    return;
                }else {
                    Toast.makeText(getActivity(), "值班结束时间应大于开始时间", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.tv_choose_start:
                // Type 1 writes the start time and any other type writes the end time; both
                // pickers open on today's date.
                showDateAndTime(DateUtil.getDateForString(mDate), 1);
                break;
            case R.id.tv_choose_end:
                showDateAndTime(DateUtil.getDateForString(mDate), 2);
                break;
        }
    }

    /**
     * Opens the multi-image selector preloaded with the current pictures, so its result replaces
     * the whole list rather than adding to it.
     */
    private void actionOfPicture() {
        int selectedMode = 1;
        boolean showCamera = true;
        int maxNum = MAX_NUM;
        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        // whether show camera
        intent.putExtra("show_camera", showCamera);
        // max select image amount
        intent.putExtra("max_select_count", maxNum);
        // select mode
        intent.putExtra("select_count_mode", selectedMode);
        // This path is reached only when the marker is present, so the last element is always the
        // marker and the loop stops before it.
        if (list.size() > 1) {
            ArrayList<String> strings = new ArrayList<>();
            for (int i = 0; i < list.size() - 1; i++) {
                strings.add(list.get(i));
            }
            intent.putExtra("default_list", strings);
        }
        startActivityForResult(intent, LOAD_IMAGE);
    }

    /**
     * Each component of date is reduced by one before being handed to the builder, and the upper
     * bound is set from today's year, month and day.
     */
    private void showDateAndTime(List<Integer> date, final int type) {
        final AllPickerDialog.Builder builder = new AllPickerDialog.Builder(getActivity());
        builder.setOnDateSelectedListener(new AllPickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] dates) {
                if (type==1){
                     // Month, day, hour and minute below 10 get a leading "0" and seconds are
                     // fixed at 00; for example the fields 3, 7, 9, 5 yield "-03-07 09:05:00"
                     // after the year.
                     timeStart = dates[0] + "-" + (dates[1] > 9 ? dates[1] : ("0" + dates[1])) + "-" + (dates[2] > 9 ? dates[2] : ("0" + dates[2])) + " " + (dates[3] > 9 ? dates[3] : ("0" + dates[3])) + ":" + (dates[4] > 9 ? dates[4] : ("0" + dates[4]))+":00";
                    tvStart.setText(timeStart);

                }else {
                     timeEnd = dates[0] + "-" + (dates[1] > 9 ? dates[1] : ("0" + dates[1])) + "-" + (dates[2] > 9 ? dates[2] : ("0" + dates[2])) + " " + (dates[3] > 9 ? dates[3] : ("0" + dates[3])) + ":" + (dates[4] > 9 ? dates[4] : ("0" + dates[4]))+":00";
                    tvEnd.setText(timeEnd);
                }
            }

            @Override
            public void onCancel() {
            }
        }).setSelectYear(date.get(0)-1).setSelectMonth(date.get(1)-1).setSelectDay(date.get(2)-1);
        builder.setMaxYear(DateUtil.getYear());
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));


        dateDialog = builder.create();
        dateDialog.show();
    }

    /**
     * Created during field initialisation on the main thread, so messages are handled there;
     * SHOW_IMAGE redraws the grid from the current list.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_IMAGE:
                    adapter.updateListView(list);
                    break;
            }
        }
    };


    /**
     * Called in onPostExecute after compression, so mUploadList already holds the copies; text
     * fields are trimmed and sent even when empty.
     */
    private MultipartBody buildRequest() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("done",etDone.getText().toString().trim());
        builder.addFormDataPart("toDo",etUndone.getText().toString().trim());
        builder.addFormDataPart("toBeCoordinated",etProblem.getText().toString().trim());
        builder.addFormDataPart("remark",etRemark.getText().toString().trim());
        // The duty name is looked up from the contact manager using the user's own JID.
        builder.addFormDataPart("dutyName", XmppEngine.getInstance().getContactManager().getMemberNameByJid(FecUtil.getMyJid()));
        builder.addFormDataPart("dutyStartDate",timeStart);
        builder.addFormDataPart("dutyEndDate",timeEnd);
        // Sends the stored int preference as a decimal string, "0" when it was never set.
        builder.addFormDataPart("city",PreferenceUtils.getIntValue("guizhou_st", 0)+"");
        builder.addFormDataPart("situationHandle",et_do.getText().toString().trim());

        // Each copy adds a file part under attachmentList and a matching name under
        // attachmentNames, in the same order, so the two lists line up by index.
        for (int i = 0; i < mUploadList.size(); i++) {
            File f = new File(mUploadList.get(i));
            if (f != null) {
                builder.addFormDataPart("attachmentList", f.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), f));
                builder.addFormDataPart("attachmentNames",f.getName());
            }
        }

        return builder.build();
    }

    /**
     * Runs on the AsyncTask worker thread. It writes compressed copies under the
     * Acrophone/gzrf/picture folder, named prefix, underscore, current millis, the picture's index
     * and the source file's suffix. Only these copies are uploaded, never the originals.
     */
    public List<String> compressUploadFile(String namePre) {

        String dirPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/Acrophone/gzrf/picture";
        File dirFile = new File(dirPath);

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // Cleared first so a repeated commit does not resend copies from an earlier attempt.
        mUploadList.clear();

        int count;
        // The marker is excluded from the count: [a, b, "1"] gives 2, while a full list of 8 gives
        // 8.
        if (list.contains("1")) {
            count = list.size() - 1;
        } else {
            count = list.size();
        }
        for (int i = 0; i < count; i++) {
            // With namePre "upload", index 0 and a ".jpg" source this yields
            // upload_<millis>_0.jpg; the index keeps names distinct when several pictures share
            // the same millisecond.
            String fileName = System.currentTimeMillis() + "_" + i + DefenceUtil.getFileSuffixFromPath(list.get(i));
            String desPath = dirPath + "/" + namePre + "_" + fileName;
            BitmapUtil.compressImg(list.get(i), desPath);
            mUploadList.add(desPath);
        }
        return mUploadList;
    }


    /**
     * onPreExecute shows the progress dialog on the main thread, doInBackground compresses off it,
     * and onPostExecute enqueues the upload; any exception during compression skips the upload and
     * reports failure without closing the screen.
     */
    private void commit() {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The method returns mUploadList itself, so this assignment keeps the same
                    // list object.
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
                mProgressDialog.setMessage("正在上传");
                mProgressDialog.show();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (aBoolean) {
                    HttpApi httpApi = RetrofitBuild.getQualityApi();
                    Call<CommenResponse> call = httpApi.addEmeDutyLog(buildRequest());
                    // Retrofit on Android delivers these callbacks on the main thread, so
                    // reportSuccess may touch the dialog and activity directly.
                    call.enqueue(new retrofit2.Callback<CommenResponse>() {
                        @Override
                        public void onResponse(Call<CommenResponse> call, Response<CommenResponse> response) {
                            if (response.body() != null) {
                                // A tag of 1 is success; any other tag shows the server message,
                                // or a default, and still closes the screen.
                                if (1 == response.body().getTag()) {
                                    reportSuccess("操作成功", true);
                                } else {
                                    reportSuccess(TextUtils.isEmpty(response.body().getMsg()) ? "操作失败" : response.body().getMsg(), true);
                                }
                            } else {
                                reportSuccess("操作失败", false);
                            }
                        }

                        @Override
                        public void onFailure(Call<CommenResponse> call, Throwable t) {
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
     * Always dismisses the progress dialog and, while attached to an activity, shows msg. The host activity is finished only when
     * is is true.
     */
    private void reportSuccess(String msg, boolean is) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // The response can arrive after the fragment is detached, when getActivity returns null;
        // returning here avoids using a null activity for the toast and finish.
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        if (is) {
            getActivity().finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOAD_IMAGE:
                if (data != null) {
                    list.clear();
                    List<String> strings = new ArrayList<>();
                    strings.addAll(data.getStringArrayListExtra("select_result"));
                    for (int i = 0; i < strings.size(); i++) {
                        list.add(strings.get(i));
                    }
                    if (list.size() < MAX_NUM) {
                        list.add("1");
                    }
                    // The grid refresh goes through the handler instead of calling the adapter
                    // directly.
                    handler.obtainMessage(SHOW_IMAGE).sendToTarget();
                }
                break;
        }
    }

}
