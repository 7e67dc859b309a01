/*
 * Lets the user file an on-site report for an accident: choose the accident from a list, an
 * address from a map or from a one-time location fix, type a description, and attach up to three
 * photos and one video. Each choice returns through onActivityResult into the fields eid, addr,
 * mLatitude/mLongtitude, list and videoPath. On commit, ifCommit checks those fields, and an
 * AsyncTask compresses the photos off the main thread. uploadEvent then posts the multipart form
 * from buildRequest through Retrofit, and reportSuccess closes the dialog and finishes the screen
 * whenever the server returned a body.
 */
package com.fenvero.acrophone.ui.defence;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.bw.acrophone.Utils.BitmapUtil;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.CommenResponse;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.ui.message.RecordActivity;
import com.fenvero.acrophone.ui.message.VideoPlayActivity;
import com.fenvero.acrophone.ui.view.MyGridView;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LocationHelper;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.videorecorder.MainActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccidentDisposeActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "AccidentDisposeActivity";
    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private TextView tv_accident;
    private EditText et_content;
    private TextView tv_location;//地址位置
    private ImageView iv_add_video;//现场视频
    private Button btn_commit;
    private LinearLayout ll_accident;
    private RelativeLayout rl_choose_addr;
    private MyGridView gv_pic;
    private LinearLayout mBackLayout;
    private TextView mTitleText;
    private TextView mRegText;
    /**
     * 选择事故后获取的事件ID
     */
    private String eid;
    /**
     * 自动定位获取的地址位置
     */
    private String addr;
    /**
     * 定位后的经纬度
     */
    private double locationLat;
    private double locationLng;
    /**
     * 手动选择后定位的纬度
     */
    private String mLatitude;
    /**
     * 手动选择后定位的经度
     */
    private String mLongtitude;
    /**
     * 视频地址
     */
    private String videoPath;
    /**
     * One request code serves both recorders, the MainActivity recorder started from the video
     * tile and RecordActivity opened through onOpenRecordListner. Both results land in the same
     * branch of onActivityResult.
     */
    private final int REQUEST_VEDIO = 105;//打开录像vedio
    /**
     * Request code for MultiImageSelectorActivity; its result replaces the whole picture list
     * rather than adding to it.
     */
    private final int LOAD_IMAGE = 17;//打开手机图册
    /**
     * Paths of the compressed copies that compressUploadFile writes; buildRequest reads this list,
     * so it must be filled before uploadEvent runs.
     */
    private List<String> mUploadList = new ArrayList<>();
    private ImageView iv_del;//删除视频按钮

    /**选择图片后用于显示的集合**/
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Shows list, which holds the picked image paths followed by the string "1" while fewer than
     * three are picked; the grid click handler treats that "1" entry as the add-picture cell.
     */
    private AddTaskPicAdapter adapter;

    private ProgressDialog mProgressDialog;
    private static final int LOAD_IMAGE_ONE = 100;
    private static final int LOAD_IMAGE_TWO = 101;
    private static final int LOAD_IMAGE_THREE = 102;
    /**
     * This result sets addr and the string coordinates, which buildRequest then prefers over the
     * location fix.
     */
    private static final int CHOOSE_MAP = 103;//地图选择界面
    /**
     * This result supplies eid and the accident title shown in tv_accident.
     */
    private static final int CHOOSE_EVENT = 104;//事件选择界面
    /**
     * 最多支持3张图片上传
     */
    public static final int MAX_NUM = 3;

    /**
     * Kept in a field so onDestroy can unregister the same instance from the LocationHelper
     * singleton.
     */
    private LocationHelper.OnceLocationListener mOnceLocationListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accident_dispose);
        initView();
        // setLocation runs after initView, and its listener only writes fields, so a fix that
        // arrives early touches no views.
        setLocation();

    }

    private void initView() {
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
        mTvTitle.setText("现场反馈");

        ll_accident = (LinearLayout) findViewById(R.id.ll_accident);
        tv_accident = (TextView) findViewById(R.id.tv_accident);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_location = (TextView) findViewById(R.id.tv_location);
        rl_choose_addr = (RelativeLayout) findViewById(R.id.rl_choose_addr);
        iv_add_video = (ImageView) findViewById(R.id.iv_add_video);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        iv_del = (ImageView) findViewById(R.id.iv_del);

        rl_choose_addr.setOnClickListener(this);
        ll_accident.setOnClickListener(this);
        iv_add_video.setOnClickListener(this);
        btn_commit.setOnClickListener(this);

        // Public static hook through which other classes can start RecordActivity for a result in
        // this activity; it is cleared in onDestroy.
        onOpenRecordListner = new OnOpenRecordListner() {
            @Override
            public void open() {
                Intent intentVideo = new Intent(AccidentDisposeActivity.this, RecordActivity.class);
                startActivityForResult(intentVideo, REQUEST_VEDIO);
            }
        };

        // Seeds the grid with only the add cell, so an empty report shows just the button for
        // picking pictures.
        list.add("1");
        //图片展示部分
        gv_pic = (MyGridView) findViewById(R.id.gv_pic);
        adapter = new AddTaskPicAdapter(this, list);
        gv_pic.setAdapter(adapter);
        adapter.updateListView(list);
        gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copy of list without the "1" entry, passed to ImageActivity as the set of photos
                // to preview.
                ArrayList<String> strings = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    strings.add(list.get(i));
                }
                if (strings.contains("1")) {
                    strings.remove("1");
                }
                // The last cell is the add cell only while list contains "1". With three photos
                // there is no add cell, so the last cell previews the third photo. For example,
                // with [a, b, "1"], position 2 opens the picker and position 1 previews b with
                // count 1.
                if (position == list.size() - 1) {

                    if (list.contains("1")) {
                        actionOfPicture();
                    } else {
                        Intent intent = new Intent(AccidentDisposeActivity.this, ImageActivity.class);
                        intent.putExtra("local", true);
                        intent.putExtra("count", position);
                        intent.putStringArrayListExtra("piclist", strings);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(AccidentDisposeActivity.this, ImageActivity.class);
                    intent.putExtra("local", true);
                    intent.putExtra("count", position);
                    intent.putStringArrayListExtra("piclist", strings);
                    startActivity(intent);
                }
            }
        });

        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying videoPath switches the video tile back to recording, and ifCommit and
                // buildRequest then treat the report as having no video.
                iv_del.setVisibility(View.GONE);
                iv_add_video.setImageDrawable(null);
                videoPath = "";
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_accident:
                Intent i = new Intent(this, AllAccidentListActivity.class);
                // Passes the last fix. Both values stay 0.0 until the location listener has fired.
                i.putExtra("lat", locationLat);
                i.putExtra("lng", locationLng);
                this.startActivityForResult(i, CHOOSE_EVENT);
                break;
            case R.id.rl_choose_addr:
                Intent intent = new Intent(this, MapChooseActivity.class);
                this.startActivityForResult(intent, CHOOSE_MAP);
                break;
            case R.id.iv_add_video:
                // An empty path means no video exists yet, so tapping records one; once a video
                // exists, the same tap plays it.
                if (TextUtils.isEmpty(videoPath)){
                    // The target directory is created before the recorder starts, and its path
                    // plus a fresh file name go to the recorder in the bundle.
                    String filePath = MessageUtil.getRfVideoDirStr();
                    File file = new File(filePath);
                    if (!file.exists()) file.mkdirs();
                    Intent intentVideo = new Intent(this,MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("vedio_path", filePath);
                    bundle.putString("vedio_name", MessageUtil.getSendVideoName());
                    intentVideo.putExtras(bundle);
                    startActivityForResult(intentVideo, REQUEST_VEDIO);
                } else {
                    Intent intentPlay = new Intent(this, VideoPlayActivity.class);
                    intentPlay.putExtra("VideoPlayActivity.video_path",videoPath);
                    startActivity(intentPlay);
                }
                break;
            case R.id.btn_commit:
                if(ifCommit()){
                    commitDispose();
                }
                break;
        }
    }

    /**
     * 判断是否可以提交
     */
    private boolean ifCommit(){
        // Checks run in order and only the first missing item is toasted. The picture test uses
        // size <= 1 because a list holding only the "1" entry has size 1. A report therefore needs
        // at least one photo or a video.
        boolean flag = false;
        if(TextUtils.isEmpty(eid)){
            Toast.makeText(this,"请选择事故",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(addr)){
            Toast.makeText(this, "请选择地址", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(et_content.getText().toString().trim())){
            Toast.makeText(this, "请填写事故简要说明", Toast.LENGTH_SHORT).show();
        }else if (list.size() <= 1 && TextUtils.isEmpty(videoPath)) {
            Toast.makeText(this, "请上传照片或视频！", Toast.LENGTH_SHORT).show();
        }else {
            flag = true;
        }
        return flag;
    }

    /**
     * 压缩图片
     */
    public List<String> compressUploadFile(String namePre) {
        // Called on the AsyncTask's background thread. Each picked image is compressed into a
        // fixed folder on external storage as namePre_originalName, and the trailing "1" entry is
        // left out by shortening the count. For example, [a.jpg, b.jpg, "1"] gives count 2 and the
        // files .../picture/upload_a.jpg and .../picture/upload_b.jpg.
        Log.d(TAG,"compressUploadFile");
        List<String> tlist = new ArrayList<>();
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Acrophone/"
                + "gzrf" + "/picture";
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) dirFile.mkdirs();
        int count;
        if (list.contains("1")) {
            count = list.size() - 1;
        } else {
            count = list.size();
        }
        for (int i = 0; i < count; i++) {
            String fileName = FecUtil.getFileNameFromPath(list.get(i));
            String desPath = dirPath + "/" + namePre + "_" + fileName;
            //压缩图片
            BitmapUtil.compressImg(list.get(i), desPath);
            tlist.add(desPath);
        }
        return tlist;
    }

    private void actionOfPicture() {
        // Opens the multi-image picker with the camera shown and at most MAX_NUM picks.
        int selectedMode = 1;
        boolean showCamera = true;
        int maxNum = MAX_NUM;

        // 打开图册
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示相机
        intent.putExtra("show_camera", showCamera);
        // 最大选择图片数量
        intent.putExtra("max_select_count", maxNum);
        // 图片选择模式
        intent.putExtra("select_count_mode", selectedMode);
        // 默认选择的数据集
        if (list.size() > 1) {
            // This is reached only while list ends with "1", so size - 1 drops exactly that entry.
            // The picker then opens with the current photos already selected.
            ArrayList<String> strings = new ArrayList<>();
            for (int i = 0; i < (list.size() - 1); i++) {
                strings.add(list.get(i));
            }
            intent.putExtra("default_list", strings);
        }
        startActivityForResult(intent, LOAD_IMAGE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch tests data for null rather than resultCode, so a screen that returns no
        // intent leaves the fields unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"resultCode: " + resultCode + "  requestCode:  " +requestCode);
        switch (requestCode) {
            case LOAD_IMAGE:
                //图片选择
                if (data != null) {
                    // The picker returns the full selection, so list is rebuilt from it. The "1"
                    // entry is re-added only under three images: two picks give [a, b, "1"], while
                    // three give [a, b, c] and no add cell.
                    list.clear();
                    List<String> strings = new ArrayList<>();
                    strings.addAll(data.getStringArrayListExtra("select_result"));
                    for (int i = 0; i < strings.size(); i++) {
                        list.add(strings.get(i));
                    }
                    if (list.size() < 3) {
                        list.add("1");
                    }
                    adapter.updateListView(list);
                }
                break;
            case CHOOSE_MAP:
                //地图选择地址反馈
                if(data != null){
                    // A map choice overrides addr, even one filled earlier by the location fix.
                    addr = data.getStringExtra("location_place");
                    mLatitude = data.getStringExtra("latitude");
                    mLongtitude = data.getStringExtra("longitude");
                    Log.d(TAG, "Address: " + addr + "Longitude: " + mLongtitude + "Latitude: " + mLatitude);
                    tv_location.setText(addr);
                }
                break;
            case CHOOSE_EVENT:
                //事件选择(传入id)
                if(data != null){
                    tv_accident.setText(data.getStringExtra("title"));
                    eid = data.getStringExtra("eid");
                }
                break;
            case REQUEST_VEDIO:
                if(data != null){
                    // A thumbnail is loaded from videoPath plus ".jpeg", scaled to 240x240, and
                    // the delete button is shown.
                    videoPath = data.getStringExtra("vedio_path");
                    Picasso.with(this).load(new File(videoPath + ".jpeg")).resize(240, 240).into(iv_add_video);
                    iv_del.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    private MultipartBody buildRequest() {
        // time is the device's local clock at build time, which is just before the upload is sent.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String date = formatter.format(curDate);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Each compressed image and then the optional video add an eventList file part and an
        // eventFileNames text part, so both repeated fields list the files in the same order.
        for (int i = 0; i < mUploadList.size(); i++) {
            File f = new File(mUploadList.get(i));
            if (f != null) {
                builder.addFormDataPart("eventList", f.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), f));
                builder.addFormDataPart("eventFileNames", f.getName());
                Log.i(TAG, "Image==" + f.getName());
            }
        }
        if(!TextUtils.isEmpty(videoPath)){
            File vf = new File(videoPath);
            if(vf != null){
                builder.addFormDataPart("eventList", vf.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), vf));
                builder.addFormDataPart("eventFileNames", vf.getName());
                Log.i(TAG, "video==" + vf.getName());
            }
        }
        // telephone takes the first non-empty value among the user's mobile number, their member
        // name and the login name.
        String phone = XmppEngine.getInstance().getContactManager().getMobileNumByJid(FecUtil.getMyJid());
        String name = XmppEngine.getInstance().getContactManager().getMemberNameByJid(FecUtil.getMyJid());
        String tele;
        if(!TextUtils.isEmpty(phone)) {
            tele = phone;
        }else {
            if(!TextUtils.isEmpty(name)){
                tele = name;
            }else {
                tele = ConnectionUtils.loginName;
            }
        }
        builder.addFormDataPart("assEventId", eid);
        builder.addFormDataPart("time", date);
        builder.addFormDataPart("assRecordDetail", "手机现场反馈");
        builder.addFormDataPart("content", et_content.getText().toString().trim());
        builder.addFormDataPart("telephone", tele);
        // Map coordinates are sent only when both are present; otherwise the last fix is sent,
        // which is 0.0 if none has arrived.
        if(!TextUtils.isEmpty(mLatitude) && !TextUtils.isEmpty(mLongtitude)){
            builder.addFormDataPart("lng", mLongtitude);
            builder.addFormDataPart("lat", mLatitude);
        } else {
            builder.addFormDataPart("lng", String.valueOf(locationLng));
            builder.addFormDataPart("lat", String.valueOf(locationLat));
        }
        builder.addFormDataPart("place", addr);
        return builder.build();
    }


    private void commitDispose() {
        // Shows the progress dialog, compresses the images off the main thread, and then starts
        // the upload from onPostExecute on the main thread. An exception during compression skips
        // the upload and reports failure without closing the screen.
        AsyncTask<Void ,Void ,Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Log.d(TAG, "doInBackground");
                try {
                    // buildRequest reads this assignment later; uploadEvent runs only after
                    // doInBackground has returned true.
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
                mProgressDialog.setMessage("正在上传事故处置情况");
                mProgressDialog.show();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                Log.d(TAG, "onPostExecute");
                if(aBoolean){
                    uploadEvent();
                } else{
                    reportSuccess("事故处置上报失败",false);
                }
            }
        };
        task.execute();
    }

    private void uploadEvent() {
        HttpApi httpApi = RetrofitBuild.getUploadApi();
        Call<CommenResponse> call = httpApi.uploadAccident(buildRequest());
        // enqueue sends the request asynchronously, and on Android Retrofit delivers the callbacks
        // on the main thread, so reportSuccess can update the dialog and show the Toast there.
        call.enqueue(new Callback<CommenResponse>() {
            @Override
            public void onResponse(Call<CommenResponse> call, Response<CommenResponse> response) {
                if (response != null && response.body() != null) {
                    // A tag of 0 counts as success. Any other tag shows the server's msg, or a
                    // generic failure text if msg is empty, and the screen still finishes because
                    // a reply arrived.
                    if(response.body().getTag() == 0){
                        reportSuccess("事故处置上报成功", true);
                    } else {
                        reportSuccess(TextUtils.isEmpty(response.body().getMsg()) ? "事故处置上报失败" : response.body().getMsg(), true);
                    }
                } else {
                    reportSuccess("事故处置上报失败", false);
                }
            }

            @Override
            public void onFailure(Call<CommenResponse> call, Throwable t) {
                reportSuccess("事故处置上报失败",false);
            }
        });
    }

    private void reportSuccess(String msg, boolean is) {
        // Used for both success and failure. The is flag decides whether the screen closes, so a
        // network failure keeps the form open for another try.
        mProgressDialog.dismiss();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        if (is) finish();
    }

    private void setLocation() {
        Log.d(TAG, "setLocation");
        // The first fix fills the coordinates, and the address unless one was already chosen on
        // the map. An address chosen later on the map overrides it.
        mOnceLocationListener = new LocationHelper.OnceLocationListener() {
            @Override
            public void onLocationSuccess(BDLocation location) {
                if (location != null) {
                    locationLat = location.getLatitude();
                    locationLng = location.getLongitude();
                    if (TextUtils.isEmpty(mLatitude) || TextUtils.isEmpty(mLongtitude)) {
                        addr = location.getAddrStr();
                    }
                }
            }

            @Override
            public void onLicationFail(BDLocation location, String msg) {
                Log.d(TAG, "msg");
            }
        };
        // Registered with the LocationHelper singleton and removed again in onDestroy.
        LocationHelper.getInstance().addLocationListener(mOnceLocationListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static hook so it no longer refers to this destroyed activity, then
        // unregisters the location listener.
        onOpenRecordListner = null;
        if(mOnceLocationListener != null) {
            LocationHelper.getInstance().removeLocationListener(mOnceLocationListener);
        }
    }

    /**
     * Public and static so that other classes can trigger recording here; it is set in initView
     * and cleared in onDestroy.
     */
    public static OnOpenRecordListner onOpenRecordListner;
    public interface OnOpenRecordListner{
        void open();
    }
}
