/*
 * Drives the about-and-help screen. After inflating and binding the layout, onCreateView fills in
 * the title, release date and installed version, and a single click handler then dispatches by
 * view id to other screens, a debug-mode tap counter, a QR image dialog, a camera-gated scanner or
 * an update check. The update check sends a version query over the chat connection on a background
 * task. The reply or timeout is posted as a message code to mHandler, which dismisses the progress
 * dialog and either reports that the app is current or shows the update dialog. That dialog's
 * confirm button posts another code to start the download.
 */
package com.fenvero.acrophone.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bw.acrophone.Engine;
import com.bw.acrophone.Provider.Version;
import com.bw.acrophone.VersionUpdateService;
import com.bw.acrophone.view.CustomProgressDialog;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.example.qrcode.ScannerActivity;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.ui.defence.OnLineFeedbackActivity;
import com.fenvero.acrophone.ui.defence.WebViewOldActivity;
import com.fenvero.acrophone.util.ConfigConstant;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.UpdateVersionUtil;

import java.util.Date;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 关于和帮助
 *
 */
public class SettingAboutFragment extends Fragment {

    /**
     * The annotated fields are filled by ButterKnife.bind in onCreateView and reset to null by
     * ButterKnife.unbind in onDestroyView, so they are only usable between those two calls.
     */
    @Bind(R.id.btn_title_back)
    ImageButton mBackIv;

    @Bind(R.id.current_version)
    TextView mCurVersionTv;
    @Bind(R.id.img_logo)
    ImageView mLogoIv;
    @Bind(R.id.tv_title)
    TextView mTitle;
    @Bind(R.id.about_introduce)
    LinearLayout mInroLayout;
    @Bind(R.id.tv_new_version)
    TextView mNewVersionTv;
    @Bind(R.id.tv_update_time)
    TextView mUpdateTimeTv;

    private AlertDialog updateDialog;
    private static final String TAG = "SettingAboutFragment";
    private String currentVersionName;
    /**
     * Message codes for mHandler: 0 reports the app is current, 1 handles a query reply held in
     * version, 2 starts the download for that held version.
     */
    private static final int NEWEST_VERSION = 0x000;
    private static final int START_TO_DOWNLOAD = 0x002;
    private static final int GET_NEW_VERSION = 0x001;
    /**
     * Last reply to the version query, written by the packet listener on the connection's thread
     * and read by mHandler; it is set to null when the reply carried an error.
     */
    private Version version = null;
    /**
     * Created on the first update check and reused by later checks.
     */
    private CustomProgressDialog mPD;
    /**
     * The two request codes keep the scanner result in onActivityResult apart from the camera
     * permission answer in onRequestPermissionsResult.
     */
    private final int RESULT_REQUEST_CODE = 2;
    private final int REQUEST_PERMISION_CODE_CAMARE = 0;

    public SettingAboutFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_about, container, false);

        // Binding must come before any annotated view field is used below.
        ButterKnife.bind(this, view);
        mBackIv.setVisibility(View.VISIBLE);
        mTitle.setText(getActivity().getString(R.string.string_about));
        // The release date is a fixed epoch-millisecond constant formatted as year-month-day; it
        // is not read from the package.
        mUpdateTimeTv.setText("版本发布时间： " + DateFormat.format("yyyy-MM-dd", 1530865411536L));

        try {
            // If the package lookup fails, the version text is never set and currentVersionName
            // stays null.
            currentVersionName = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;
            mCurVersionTv.setText("当前版本：" + currentVersionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // The static flag is read once per view creation, so the indicator does not change while
        // this view is shown.
        if (ConfigConstant.sHasNewVersion) {
            mNewVersionTv.setVisibility(View.VISIBLE);
        } else {
            mNewVersionTv.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * All eight clickable views arrive here and are told apart by id; the title-back button
     * finishes the hosting activity.
     */
    @OnClick({R.id.btn_title_back, R.id.img_logo, R.id.about_introduce, R.id.about_question, R.id.about_feed_back, R.id.about_check_new_version, R.id.layout_scan_code, R.id.layout_scan})
    public void back(View view) {
        switch (view.getId()) {
            case R.id.btn_title_back:
                getActivity().finish();
                break;
            case R.id.about_introduce:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The introduction screen reads the page address from the "url" extra.
                bundle.putString("url", RetrofitBuild.INSTRUCTIONS_URL);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), SettingIntroduceActivity.class);
                startActivity(intent);
                break;
            case R.id.about_question: // 跳转常见问题
                Intent questionIntent = new Intent(getActivity(), QuestionActivity.class);
                startActivity(questionIntent);
                break;
            case R.id.about_feed_back:
                startActivity(new Intent(getActivity(), OnLineFeedbackActivity.class));
                break;

            case R.id.about_check_new_version:
                checkNewVersion();
                break;

            case R.id.img_logo:
                // 快速连续点击logo开启调试模式
                long newTime = (new Date()).getTime();
                if (newTime - time < 500) {
                    count++;
                } else {
                    count = 0;
                }
                time = newTime;
                if (count > 5) {
                    Toast.makeText(getActivity(), "开启调试模式", Toast.LENGTH_SHORT).show();
                    Engine.getInstance().getConfigurationService().putBoolean("open_debug_mode",
                            true, true);
                    count = 0;
                }
                break;

            case R.id.layout_scan_code:

                showScanCodeDialog();

                break;

            case R.id.layout_scan:
                // Without camera permission the scanner opens later from
                // onRequestPermissionsResult; if the request is denied, the click has no effect.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            REQUEST_PERMISION_CODE_CAMARE);
                } else {
                    goScanner();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Logo tap state: the number of consecutive quick taps and the time of the last tap in
     * milliseconds. Both live only as long as this fragment instance.
     */
    int count = 0;
    long time = 0;

    private void showScanCodeDialog() {
        // Shows a fixed drawable at full size in a dialog that has no buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CommonDialog);
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        imageView.setImageDrawable(getContext().getResources()
                .getDrawable(R.drawable.scan_code_pro));
        builder.setView(imageView);
        builder.show();
    }

    /**
     * 检查是否有新版本
     */
    public void checkNewVersion() {
        // The dialog can be cancelled with back but not by touching outside it; cancelling it does
        // not stop the background query.
        if (mPD == null) {
            mPD = new CustomProgressDialog(getActivity(), "检查更新中...");
            mPD.setCanceledOnTouchOutside(false);
            mPD.setCancelable(true);
        }

        if (!mPD.isShowing()) {
            mPD.show();
        }

        // The blocking wait for the reply runs off the UI thread, and the task reports only
        // through mHandler messages.
        new AsyncTask<Void, Void, Boolean>() {
            //异步执行
            @Override
            protected Boolean doInBackground(Void... params) {
                final Connection connection = ConnectionUtils.getConnection();
                final Version request = new Version();

                //创建收集器
                PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));

                PacketListener myListener = new PacketListener() {
                    // 监听版本查询所返回的数据
                    //packet--回复的包
                    @Override
                    public void processPacket(Packet packet) {
                        Log.v(TAG, "packetID = " + packet.getPacketID() + ",\nxml=" + packet.toXML()
                                + ",type = " + ((IQ) packet).getType());
                        // An error reply clears version, so the GET_NEW_VERSION handling then only
                        // dismisses the progress dialog.
                        if (packet.getError() != null) {
                            version = null;
                        } else {
                            version = (Version) packet;
                        }
                        // The listener removes itself after its single reply so it does not stay
                        // registered on the shared connection.
                        connection.removePacketListener(this);
                        mHandler.sendEmptyMessage(GET_NEW_VERSION);
                    }
                };
                connection.addPacketListener(myListener, new AndFilter(new PacketIDFilter(request.getPacketID())));

                // A send failure is only logged; the wait below then runs to its timeout, and
                // NEWEST_VERSION is reported.
                try {
                    connection.sendPacket(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Blocks for up to the configured reply timeout; null means no reply arrived in
                // time.
                Version response = (Version) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();

                // An error reply posts NEWEST_VERSION in addition to the listener's
                // GET_NEW_VERSION.
                if (response != null && response.getError() != null) {
                    mHandler.sendEmptyMessage(NEWEST_VERSION);
                }
                // On timeout the listener never fired, so it is removed here before the user is
                // told the app is current.
                if (response == null) {
                    connection.removePacketListener(myListener);
                    mHandler.sendEmptyMessage(NEWEST_VERSION);
                }

                return null;
            }
        }.execute();
    }


    /**
     * The Handler is created in a field initializer, so it is tied to the thread that constructs
     * the fragment. The isAdded check drops messages that arrive once the fragment is no longer
     * attached to its activity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case NEWEST_VERSION:
                    if (mPD != null && mPD.isShowing()) {
                        mPD.dismiss();
                    }
                    Toast.makeText(getActivity(), getActivity().getString(R.string.about_is_latest_version), Toast.LENGTH_SHORT).show();
                    break;
                case START_TO_DOWNLOAD:
                    // A running download only brings up a notice; otherwise the download uses the
                    // file name and version name of the held reply.
                    if (VersionUpdateService.isDownloadRunning) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.about_already_download), Toast.LENGTH_SHORT).show();
                    } else
                        UpdateVersionUtil.versionUpdate(getActivity(), version.getFilename(),
                                version.getAndroidVersionName());
                    break;
                case GET_NEW_VERSION:
                    // FecUtil.isLatestVersion decides between the toast and the update dialog;
                    // when version is null, nothing is shown here.
                    if (version != null) {
                        String newVersion = version.getAndroidVersionName();
                        if (FecUtil.isLatestVersion(currentVersionName, newVersion)) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.about_is_latest_version), Toast.LENGTH_SHORT).show();
                        } else {
                            showUpdateDialog(version);
                        }
                    }

                    // Dismissal comes after the branch, so the progress dialog stays up while the
                    // update dialog is built.
                    if (mPD != null && mPD.isShowing()) {
                        mPD.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields so the fragment keeps no references to the destroyed
        // layout.
        ButterKnife.unbind(this);
    }


    /**
     * 弹出新版本更新提示框
     */
    public void showUpdateDialog(final Version version) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style.CommonDialog);
        // Example: an AndroidSize of "12.5" gives "新版本大小：12.5M", and an AddContent of "a&b" gives
        // a 新增 heading followed by the lines "  * a" and "  * b".
        StringBuilder content = new StringBuilder();
        content.append("最新版本号：").append(version.getAndroidVersionName()).append("\n")
                .append("新版本大小：").append(version.getAndroidSize()).append("M\n").append("\n");
        // A null or empty change list leaves out its heading entirely.
        if (version.getAddContent() != null
                && !version.getAddContent().equals("")) {
            String[] tmpContentArray = version.getAddContent()
                    .split("&");
            content.append("新增：").append("\n");
            for (String str : tmpContentArray) {
                content.append("  * " + str + "\n");
            }
        }

        if (version.getFixContent() != null
                && !version.getFixContent().equals("")) {
            String[] tmpContentArray = version.getFixContent()
                    .split("&");
            content.append("修正：").append("\n");
            for (String str : tmpContentArray) {
                content.append("  * " + str + "\n");
            }
        }

        builder.setTitle("发现新版本");
        builder.setMessage(content);
        builder.setPositiveButton("立即更新",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download is started through mHandler, so START_TO_DOWNLOAD applies
                        // the running-download check before it downloads the held version.
                        mHandler.sendEmptyMessage(START_TO_DOWNLOAD);
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton("稍候再说",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * 创建聊天界面
     *
     * @param userJid
     */
    protected void createChat(String userJid, String userName) {
        // The chat screen receives the peer's JID in "to" and the display name in "person".
        Bundle bundle = new Bundle();
        bundle.putString("to", userJid);
        bundle.putString("person", userName);
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(), SingleChatActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    /**
     * 二维码扫码
     */
    private void goScanner() {
        //跳转到拍照界面扫描
        Intent intent = new Intent(getActivity(), ScannerActivity.class);
        // The scanner's result comes back to onActivityResult under RESULT_REQUEST_CODE.
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 动态权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISION_CODE_CAMARE:
                // Only the first grant result is checked, because exactly one permission was
                // requested.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goScanner();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_REQUEST_CODE: {
                // A cancelled scan or missing data is ignored without any message.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String resultType = data.getStringExtra("result_code_type");
                    String resultCont = data.getStringExtra("result_content");
                    // 识别到网址跳转到webview界面
                    if (resultCont.startsWith("http")) {
                        try {
                            if (resultCont.endsWith("apk")) {
                                //使系统浏览器下载
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(resultCont);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), WebViewOldActivity.class);
                                intent.putExtra("url", resultCont);
                                startActivity(intent);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Content that is not a link is reported as an unrecognized code.
                        Toast.makeText(getActivity(), "二维码无法识别", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

}
