/*
 * Builds a report form where the user picks one of four report types, a map location, up to three
 * photos and an optional recorded video, then submits it. Submitting checks the location, the text
 * and at least one photo, compresses the photos on a background AsyncTask, then posts every field
 * and file as one Retrofit multipart map. The shared list holds the chosen image paths, with "1"
 * as a trailing placeholder that the grid shows as the add tile. The map picker, image picker and
 * recorder all return through onActivityResult, routed by request code.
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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Utils.BitmapUtil;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.BaseResponse;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.ui.message.VideoPlayActivity;
import com.fenvero.acrophone.ui.view.MyGridView;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.videorecorder.MainActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class JBFragment extends Fragment implements View.OnClickListener
{

    private static final String TAG = "JBActivity";
    private ImageButton ibtnBack;

    private TextView mTvTitle, mTvRight;

    private ImageView mYDImageView, mSGImageView, mYSImageView, mJSImageView;

    private EditText mEditText;

    private TextView mLocationText;

    private ImageView mImageOne, mImageTwo, mImageThree;

    private RelativeLayout mYDLayout, mSGLayout, mYSLayout, mJSLayout;

    private Button mReportButton;

    private ProgressDialog mProgressDialog;

    private ImageView mChooseImage;

    private RelativeLayout rl_choose_addr;

    private ImageView iv_add_video;

    private ImageView iv_del;

    private MyGridView gv_pic;

    /**
     * Grid adapter over the shared list; it is refreshed through the handler after each picker
     * result, so the grid always mirrors list, placeholder included.
     */
    private AddTaskPicAdapter adapter;

    //经纬度
    private String mLongtitude, mLatitude;
    /**
     * Address text returned by the map picker; it, mLatitude and mLongtitude must all be non-empty
     * before actionOfReport lets a submit through.
     */
    private String mPosition;

    //上报一种事件的类型
    private String mTypeOfLAw;

    //标题
    private String mTitle;

    //用户ID
    private String mCode;

    //手机号
    private String mPhone;

    /**
     * The request codes 103, 105 and 0x11 (17) are distinct, which is what lets the
     * onActivityResult switch route each result to its branch.
     */
    private static final int CHOOSE_MAP = 103;

    /**
     * mNormals and mSelected are parallel arrays: index 0 to 3 belongs to the same type row in
     * both, in the order onClick handles the rows.
     */
    private int[] mNormals = new int[]{
            R.drawable.ic_shangbao_wgjz_normal,
            R.drawable.ic_shangbao_wgzd_normal,
            R.drawable.ic_shangbao_sssh_normal,
            R.drawable.ic_shangbao_qt_normal};
    private int[] mSelected = new int[]{
            R.drawable.ic_shangbao_wgjz_press,
            R.drawable.ic_shangbao_wgzd_press,
            R.drawable.ic_shangbao_sssh_press,
            R.drawable.ic_shangbao_qt_press};

    private final int REQUEST_VEDIO=105;
    /**
     * LOAD_IMAGE is the picker's request code, while SHOW_IMAGE is only a Handler message code and
     * never reaches onActivityResult.
     */
    private  final int LOAD_IMAGE = 0x11;
    private final  int SHOW_IMAGE = 0x12;

    //事件上报类型
    private final String TYPE_WGJZ = "1";
    /**
     * The chosen value is sent as the "type" part; initViews presets the first one, so a type is
     * always sent even if no row is tapped.
     */
    private final String TYPE_WGZD = "2";
    private final String TYPE_SSSH = "3";
    private final String TYPE_QT = "4";

    /**
     * 省市区信息
     */
    private String province, city, district;

    private String mUid = "";
    private String mUname = "";

    /**
     * Compressed file paths, written by compressUploadFile on the background thread and read by
     * buildRequest only after onPostExecute. The AsyncTask ordering makes sure the list is
     * complete before it is read.
     */
    private List<String> mUploadList = new ArrayList<>();

    /**
     * Null or empty means no video: the add-video tile then records, and buildRequest adds no
     * video part.
     */
    private String videoPath;

    /**
     * Image paths followed by "1" as the add-tile placeholder while fewer than MAX_NUM images are
     * chosen. For example, two photos give [a, b, "1"] and a grid of three tiles; three photos
     * give [a, b, c] and no add tile.
     */
    private ArrayList<String> list = new ArrayList<>();

    /**
     * Caps the picker selection and decides whether the placeholder is appended after a pick.
     */
    public static final int MAX_NUM = 3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.activity_jubao, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        // One dialog serves both the compress and the upload phase; only its message changes
        // between them.
        mProgressDialog = new ProgressDialog(getActivity());
        ibtnBack = (ImageButton) v.findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        mTvTitle = (TextView) v.findViewById(R.id.tv_title);
        mTvTitle.setText(getResources().getString(R.string.rf_wfjb));
        mTvRight = (TextView) v.findViewById(R.id.select_all);
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText("举报列表");
        mTvRight.setOnClickListener(this);
        mEditText = (EditText) v.findViewById(R.id.et_shangbao);

        mYDLayout = (RelativeLayout) v.findViewById(R.id.rlv_shangbao_wgjz);
        mYDLayout.setOnClickListener(this);

        mSGLayout = (RelativeLayout) v.findViewById(R.id.rlv_shangbao_wgzd);
        mSGLayout.setOnClickListener(this);

        mYSLayout = (RelativeLayout) v.findViewById(R.id.rlv_shangbao_sssh);
        mYSLayout.setOnClickListener(this);

        mJSLayout = (RelativeLayout) v.findViewById(R.id.rlv_shangbao_qt);
        mJSLayout.setOnClickListener(this);

        mReportButton = (Button) v.findViewById(R.id.btn_submit);
        mReportButton.setOnClickListener(this);

        rl_choose_addr = (RelativeLayout) v.findViewById(R.id.rl_choose_addr);
        mChooseImage = (ImageView) v.findViewById(R.id.iv_map_choose);
        rl_choose_addr.setOnClickListener(this);


        mYDImageView = (ImageView) v.findViewById(R.id.iv_shangbao_wgjz);
        mSGImageView = (ImageView) v.findViewById(R.id.iv_shangbao_wgzd);
        mYSImageView = (ImageView) v.findViewById(R.id.iv_shangbao_sssh);
        mJSImageView = (ImageView) v.findViewById(R.id.iv_shangbao_qt);

        mLocationText = (TextView) v.findViewById(R.id.tv_location);
        mTypeOfLAw = TYPE_WGJZ;

        iv_add_video = (ImageView) v.findViewById(R.id.iv_add_video);
        iv_add_video.setOnClickListener(this);
        iv_del = (ImageView) v.findViewById(R.id.iv_del);

        // Seeds the placeholder so that an empty form shows just the add tile.
        list.add("1");
        gv_pic = (MyGridView) v.findViewById(R.id.gv_pic);
        adapter = new AddTaskPicAdapter(getActivity(), list);
        gv_pic.setAdapter(adapter);
        adapter.updateListView(list);
        gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds a copy without the placeholder, so the viewer only ever receives real
                // image paths.
                ArrayList<String> strings = new ArrayList<>();
                for(int i =0;i<list.size();i++)
                {
                    strings.add(list.get(i));
                }
                if(strings.contains("1"))
                {
                    strings.remove("1");
                }
                // The placeholder is always the last element, so grid positions index straight
                // into the copy. With [a, b, "1"], position 2 opens the picker and position 1
                // previews b; with [a, b, c] every tap previews.
                if ((position == list.size() - 1) && list.contains("1")) {
                    actionOfPicture();
                } else {//图片浏览
                    Intent intent = new Intent(getActivity(),ImageActivity.class);
                    intent.putExtra("local",true);
                    intent.putExtra("count",position);
                    intent.putStringArrayListExtra("piclist",strings);
                    startActivity(intent);
                }
            }
        });

        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the path to "" makes the next tap on the tile record again, and keeps
                // the deleted video out of the upload.
                iv_del.setVisibility(View.GONE);
                iv_add_video.setImageDrawable(null);
                videoPath = "";
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_submit:
                actionOfReport();
                break;
            case R.id.rl_choose_addr:
                Intent intent = new Intent(getActivity(), MapChooseActivity.class);
                startActivityForResult(intent, CHOOSE_MAP);
                break;
            case R.id.iv_add_video:
                // The same tile records when there is no video yet and plays the video once one
                // exists.
                if(TextUtils.isEmpty(videoPath))
                {
                    startRecord();
                }else{
                    Intent intentPlay = new Intent(getActivity(),VideoPlayActivity.class);
                    intentPlay.putExtra("VideoPlayActivity.video_path",videoPath);
                    startActivity(intentPlay);
                }
                break;
            case R.id.rlv_shangbao_wgjz:
                Log.d(TAG, "Click the yongdu button");
                // Each type row sets its own icon to selected and the other three to normal, so
                // exactly one type shows as chosen.
                mYDImageView.setImageResource(mSelected[0]);
                mSGImageView.setImageResource(mNormals[1]);
                mYSImageView.setImageResource(mNormals[2]);
                mJSImageView.setImageResource(mNormals[3]);
                mTypeOfLAw = TYPE_WGJZ;
                break;
            case R.id.rlv_shangbao_wgzd:
                Log.d(TAG, "Clich the button");
                mYDImageView.setImageResource(mNormals[0]);
                mSGImageView.setImageResource(mSelected[1]);
                mYSImageView.setImageResource(mNormals[2]);
                mJSImageView.setImageResource(mNormals[3]);
                mTypeOfLAw = TYPE_WGZD;
                break;
            case R.id.rlv_shangbao_sssh:
                Log.d(TAG, "Clich the button");
                mYDImageView.setImageResource(mNormals[0]);
                mSGImageView.setImageResource(mNormals[1]);
                mYSImageView.setImageResource(mSelected[2]);
                mJSImageView.setImageResource(mNormals[3]);
                mTypeOfLAw = TYPE_SSSH;
                break;
            case R.id.rlv_shangbao_qt:
                Log.d(TAG, "Clich the button");
                mYDImageView.setImageResource(mNormals[0]);
                mSGImageView.setImageResource(mNormals[1]);
                mYSImageView.setImageResource(mNormals[2]);
                mJSImageView.setImageResource(mSelected[3]);
                mTypeOfLAw = TYPE_QT;
                break;
            case R.id.select_all:
                startActivity(new Intent(getActivity(),JBListActivity.class));
                break;
            default:
                break;
        }
    }

    private void actionOfReport() {
        Log.d(TAG, "actionOfReport");
        // The checks run in order: location, then text, then photos. The first one that fails
        // shows its toast and stops the submit.
        if (TextUtils.isEmpty(mPosition) || mPosition == null) {
            Toast.makeText(getActivity(), "请先选择位置", Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(mLatitude) || mLatitude == null) {
                Toast.makeText(getActivity(), "请先选择位置", Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.isEmpty(mLongtitude) || mLongtitude == null) {
                    Toast.makeText(getActivity(), "请先选择位置", Toast.LENGTH_SHORT).show();
                } else {
                    mTitle = mEditText.getText().toString();
                    if (TextUtils.isEmpty(mTitle)) {
                        Toast.makeText(getActivity(), "请填写事故内容", Toast.LENGTH_SHORT).show();
                    } else {
                        // A size of 1 or less means the list holds only the placeholder; a single
                        // photo gives [a, "1"] (size 2), which passes.
                        if (list.size() <= 1) {
                            Toast.makeText(getActivity(), "请至少选择一张照片", Toast.LENGTH_SHORT).show();
                        } else
                            saveReport();
                    }
                }
            }
        }
    }

    private void saveReport() {
        // Compression runs in doInBackground; onPostExecute then runs on the main thread and
        // either starts the upload or reports the failure. The epoch-millisecond time becomes the
        // prefix of every compressed file name in this submit.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Log.d(TAG, "doInBackground");
                Date date = new Date();
                String time = date.getTime() + "";
                try {
                    compressUploadFile(time);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception during compression ends in the "compression failed" toast, and
                    // nothing is uploaded.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Log.d(TAG, "onPreExecute");
                mProgressDialog.setMessage("正在压缩");
                mProgressDialog.show();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                Log.d(TAG, "onPostExecute");
                if (aBoolean) {
                    // The dialog stays up with a new message until reportFail or reportSuccess
                    // dismisses it.
                    mProgressDialog.setMessage("正在上传");
                    mProgressDialog.show();
                    uploadEvent();
                } else {
                    reportFail("图片压缩失败");
                }
            }
        };
        task.execute();
    }

    private void uploadEvent() {
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        // enqueue runs the call asynchronously; Retrofit on Android delivers onResponse and
        // onFailure on the main thread, so the toasts can be shown directly.
        Call<BaseResponse> call = httpApi.uploadEvent(buildRequest());
        call.enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response == null || response.body() == null) {
                    reportFail("违法事件上传失败");
                } else {

                    // Only code 1 counts as success; any other code shows the server's msg, or the
                    // default text when msg is empty.
                    if (response.body().getCode() == 1) {
                        reportSuccess("违法事件上传成功");
                    } else {
                        reportFail(TextUtils.isEmpty(response.body().getMsg()) ? "违法事件上传失败" : response.body().getMsg());
                    }

                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                reportFail("违法事件上传失败");
            }
        });
    }

    /**
     * On failure the form stays open with all its inputs, so the user can submit again;
     * reportSuccess instead finishes the activity.
     */
    private void reportFail(String msg) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void reportSuccess(String msg) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    /**
     * 将已选图片压缩后保存到上传目录
     *
     * @param namePre 文件名前缀
     */
    public void compressUploadFile(String namePre) {
        Log.d(TAG, "compressUploadFile");
        // Compressed copies go under external storage; the result of mkdirs is not checked.
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Acrophone/gzrf/picture";
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // Cleared first, so a second submit does not send the files of an earlier attempt.
        mUploadList.clear();
        int count = 0;
        // Because the placeholder can only be last, excluding one element from the count leaves
        // exactly the real image paths.
        if(list.contains("1"))
        {
            count = list.size()-1;
        }else{
            count = list.size();
        }
        for (int i = 0; i < count; i++) {
            String fileName = System.currentTimeMillis() + "_" + i + DefenceUtil.getFileSuffixFromPath(list.get(i));
            // The name joins the submit time, the current milliseconds, the image index and the
            // source file's suffix. Each file's map key is this name, so equal names would leave only the last
            // part.
            String desPath = dirPath + "/" + namePre + "_" + fileName;
            // The destination path is recorded right after compressImg returns; buildRequest later
            // reads each path as a file.
            BitmapUtil.compressImg(list.get(i), desPath);
            mUploadList.add(desPath);
        }
    }

    private Map<String, RequestBody> buildRequest() {
        // Looked up at build time; an empty number falls back to the login name in the phone part.
        mPhone = XmppEngine.getInstance().getContactManager().getMobileNumByJid(FecUtil.getMyJid());


        Map<String, RequestBody> multiPart = new HashMap<>();
        // Plain text fields are created with a null media type.
        multiPart.put("uid", RequestBody.create(null, ConnectionUtils.loginName));
        multiPart.put("uname", RequestBody.create(null,
                XmppEngine.getInstance().getContactManager().getMemberNameByJid(FecUtil.getMyJid())));
        multiPart.put("title", RequestBody.create(null, mTitle));
        multiPart.put("phone", RequestBody.create(null, TextUtils.isEmpty(mPhone) ? ConnectionUtils.loginName : mPhone));
        multiPart.put("position", RequestBody.create(null, mPosition));
        multiPart.put("longitude", RequestBody.create(null, mLongtitude));
        multiPart.put("latitude", RequestBody.create(null, mLatitude));
        multiPart.put("type", RequestBody.create(null, mTypeOfLAw));
        multiPart.put("province", RequestBody.create(null, province));
        multiPart.put("city", RequestBody.create(null, city));
        multiPart.put("county", RequestBody.create(null, district));

        for (String imgPath : mUploadList) {
            String fileName = FecUtil.getFileNameFromPath(imgPath);
            RequestBody img = RequestBody.create(MediaType.parse("image/jpeg"), new File(imgPath));
            // When the map is sent as multipart parts, the key becomes the part name inside
            // quotes, so the embedded quote also adds a filename. For x.jpg the key is x.jpg";
            // filename="x.jpg, which gives name="x.jpg"; filename="x.jpg".
            String key = fileName + "\"; filename=\"" + fileName;
            Log.d(TAG,"Path" + imgPath + "multipart/form-data" + "key: " + key);
            multiPart.put(key, img);
        }

        if (!TextUtils.isEmpty(videoPath)) {
            String videoName = FecUtil.getFileNameFromPath(videoPath);
            // The video uses the same key pattern as the images, but is labelled
            // multipart/form-data instead of image/jpeg.
            RequestBody img = RequestBody.create(MediaType.parse("multipart/form-data"), new File(videoPath));
            String key = videoName + "\"; filename=\"" + videoName;
            Log.d(TAG,"videoPath" + videoPath + "multipart/form-data" + "key: " + key);
            multiPart.put(key,img);
        }

        return multiPart;
    }

    private void actionOfPicture() {
        int selectedMode = 1;
        boolean showCamera = true;
        int maxNum = MAX_NUM;
        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", showCamera);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", maxNum);
        // 选择模式
        intent.putExtra("select_count_mode", selectedMode);
        // 默认选择
        if (list.size() > 1) {
            // actionOfPicture is reached only when the last tile is the placeholder, so dropping
            // the last element leaves just the real photos to preselect.
            ArrayList<String> strings = new ArrayList<>();
            for(int i =0;i<list.size()-1;i++)
            {
                strings.add(list.get(i));
            }
            intent.putExtra("default_list", strings);
        }

        // The selection comes back in the LOAD_IMAGE branch of onActivityResult.
        startActivityForResult(intent, LOAD_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "resultCode: " + resultCode + "  requestCode:  " + requestCode);
        switch (requestCode) {
            case CHOOSE_MAP:
                // data is null when the picker is cancelled, so the earlier location is kept.
                if (data != null) {
                    String str = data.getStringExtra("location_place");
                    mLatitude = data.getStringExtra("latitude");
                    mLongtitude = data.getStringExtra("longitude");
                    Log.d(TAG, "Address: " + str + "Longitude: " + mLongtitude + "Latitude: " + mLatitude);
                    mLocationText.setText(str);
                    mPosition = str;

                    //省市区信息
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                    district = data.getStringExtra("district");

                }
                break;
            case LOAD_IMAGE:
                if (data != null) {
                    // The picker result replaces the whole list rather than adding to it. Choosing
                    // two photos gives [a, b, "1"]; choosing three gives [a, b, c].
                    list.clear();
                    List<String> strings = new ArrayList<>();
                    strings.addAll(data.getStringArrayListExtra("select_result"));
                    for(int i =0;i<strings.size();i++)
                    {
                        list.add(strings.get(i));
                    }
                    if(list.size()<MAX_NUM)
                    {
                        list.add("1");
                    }
                    // The refresh goes through the handler, so the adapter redraws from the
                    // updated list on the handler's looper.
                    handler.obtainMessage(SHOW_IMAGE).sendToTarget();
                }
                break;
            case REQUEST_VEDIO:
                if(data!=null){
                    // The recorder returns the video path, and its thumbnail is read from the same
                    // path with ".jpeg" appended, resized to 240x240.
                    videoPath = data.getStringExtra("vedio_path");
                    Log.i("lll","f=="+videoPath);
                    Picasso.with(getActivity()).load(new File(videoPath+".jpeg")).resize(240,240).into(iv_add_video);
                    iv_del.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void startRecord(){
        // The directory is created before the recorder starts; the recorder is given 15000 as
        // "time", the directory and a generated file name.
        String filePath = MessageUtil.getRfVideoDirStr();
        File file = new File(filePath);
        if(!file.exists()){
            file.mkdirs();
        }
        Intent intent = new Intent(getActivity(), MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("time",15000);
        bundle.putString("vedio_path",filePath);
        bundle.putString("vedio_name",MessageUtil.getSendVideoName());
        intent.putExtras(bundle);
        startActivityForResult(intent,REQUEST_VEDIO);
    }

    /**
     * Created with the no-argument constructor during fragment construction, so it is bound to
     * that thread's looper, normally the main thread.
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
}
