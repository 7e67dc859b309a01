/*
 * Receives shares from other apps, lets the user pick a recent chat or contacts, and forwards the
 * shared text or images over XMPP. If the XMPP service is not running, the screen is hidden, the
 * service is started, and a one-shot receiver for "has_recovery" shows the screen and loads recent
 * chats; a 7 s timer closes the activity if that broadcast has not arrived. Targets from a list
 * tap or from ContactSelectActivity pass through a confirm dialog, then forwardMsg picks the text,
 * single-image or multi-image path from the intent's action and type. Each path sends to every jid
 * in the map, then opens MainTab and finishes.
 */
package com.fenvero.acrophone.ui.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.MainTab;
import com.bw.acrophone.Utils.MessageHistoryAdapter;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.UiUtils;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 进入到应用下，无论IMSdroid是否运行, 先选择要分享的对象，再选好之后跳转到相对应的Activity的状态
 * 处理跟其他应用的分享信息
 * 处理分享的图片 分享的图片可以是多张,分享的对象也可以是不同的人
 */
public class ShareActivity extends AppCompatActivity {

    public static final String ACTION_SHARE_FILE
            = "com.fenvero.acrophone.ui.message.ShareActivity.share_file";
    public static final String ACTION_SHARE_TEXT
            = "com.fenvero.acrophone.ui.message.ShareActivity.share_text";

    public static final String ACITON_SHARE_IMG
            = "com.fenvero.acrophone.ui.message.ShareActivity.share_img";

    /**
     * Matched in onActivityResult to pick out the contact picker's result.
     */
    private static final int SELECT_SEND_REQUEST_CODE = 100;


    @Bind(R.id.lv_recently_chat)
    ListView mRecentlyChatLv; //最近聊天列表
    @Bind(R.id.ll_share_screen)
    LinearLayout mScreenLayout; //整个的activity

    @Bind(R.id.ll_select_target)
    LinearLayout mSelectLayout; //跳转到联系人选择页面的button


    /**
     * 表示已经登录到服务器
     */
    private boolean mIsloged;// 如果登录才会有

    /**
     * Maps target jid to display name; a repeated jid overwrites its name, so the dialog lists
     * each target once.
     */
    private Map<String, String> mSendMap;//即将要发送的jid人或者群组之类的, 可能会有多个

    private MessageHistoryAdapter mAdapter;//最近聊天历史的adapter

    private ProgressDialog mProgressDialog;

    /**
     * Main-thread handler, used here only for the 7 s login timeout.
     */
    private Handler mHandler;

    /**
     * Non-null only while the start receiver is registered; onReceive and onDestroy both null it
     * after unregistering, so it is never unregistered twice.
     */
    private BroadcastReceiver mStartReceiver;

    @OnClick({R.id.ibtn_back, R.id.tv_select_contact})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                this.finish();
                break;
            case R.id.tv_select_contact:
                // A SEND_MULTIPLE share, several images, lets the user pick only one contact; any
                // other action allows several.
                Intent intent = new Intent(this, ContactSelectActivity.class);
                if(!isMutltiPic()){
                    intent.putExtra("multi_select", true); //多选
                }else {
                    intent.putExtra("multi_select", false); //只能选择一个
                }

                // The choice comes back in onActivityResult as a serializable map under
                // "select_contacts".
                startActivityForResult(intent, SELECT_SEND_REQUEST_CODE);
                break;
        }
    }

    private boolean isMutltiPic(){
        // Compares against the raw action string, which is the value of
        // Intent.ACTION_SEND_MULTIPLE.
        return "android.intent.action.SEND_MULTIPLE".equals(ShareActivity.this.getIntent().getAction());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map and the handler are created before anything that uses them, the timeout runnable
        // and list taps.
        mSendMap = new HashMap<>();
        mHandler = new Handler();
        setContentView(R.layout.activity_share);
        UiUtils.compat(this, getResources().getColor(R.color.colorPrimaryDark));
        ButterKnife.bind(this);
        mProgressDialog = new ProgressDialog(this);

        // The check goes by class name string, so this literal must match XmppService's full name.
        if (!IMSDroid.isServiceRunning(getApplicationContext(), "com.fenvero.acrophone.xmpp.XmppService")) {//没有开启
            mIsloged = false;
            // The hidden layout keeps the user from picking targets before the recent-chat list
            // exists.
            mScreenLayout.setVisibility(View.GONE);
            //要等到登录完成才会显示界面
            //开启xmpp服务
            registerStartReceiver();
            // The receiver is registered before startService, so a broadcast sent soon after the
            // service starts is not missed.
            Intent intent = new Intent(this, XmppService.class);
            startService(intent);
            // 假设7s之后没有登录还是失败了 就只能返回
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 7000 ms, if no has_recovery broadcast has set mIsloged, the user is
                    // told and the activity closes.
                    if (!mIsloged) {
                        Toast.makeText(ShareActivity.this, "暂时无法连接到服务器，请稍后重试", Toast.LENGTH_SHORT).show();
                        ShareActivity.this.finish();
                    }
                }
            }, 7000);
        } else {//已经在运行状态
            mIsloged = true;
            //显示最近的聊天界面
            initRecentChat();
        }
    }

    /**
     * 只有第一次的开启的时候才需要 定义一个receiver只接收一次广播 等返回已经登录之后才会显示界面
     */
    private void registerStartReceiver() {
        // It unregisters itself on the first broadcast, so initRecentChat runs once through this
        // path.
        mStartReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ShareActivity.this.unregisterReceiver(this);
                mStartReceiver = null;
                mIsloged = true;
                mScreenLayout.setVisibility(View.VISIBLE);
                initRecentChat();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("has_recovery");
        registerReceiver(mStartReceiver, filter);
    }

    /**
     * 显示最近的聊天列表
     */
    private void initRecentChat() {
        List<IMMessage> list = XmppEngine.getInstance().getMessageManager().getLastHistoryMsgList();
        mAdapter = new MessageHistoryAdapter(this);
        mAdapter.reSetList(list);
        mRecentlyChatLv.setAdapter(mAdapter);
        mRecentlyChatLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped chat's getFromSubJid, single or group, is added to mSendMap; pressing
                // cancel in the dialog clears the map again.
                IMMessage msg = (IMMessage) parent.getAdapter().getItem(position);
                //出现一个至少分享的对象的名称和头像
                //单聊和群组都可以处理
                mSendMap.put(msg.getFromSubJid(), msg.getName());
                confirmShareSomething(mSendMap);
            }
        });

    }

    /**
     * One target shows its avatar; with several the avatar is hidden and only the joined names
     * show.
     */
    private void confirmShareSomething(final Map<String, String> sendMap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.share_send_confirm);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_forward, null);
        ImageView mHeadIv = (ImageView) contentView.findViewById(R.id.forward_image);
        String url;
        TextView mNameTv = (TextView) contentView.findViewById(R.id.tv_forward_name);
        if (sendMap.size() > 1) {
            mHeadIv.setVisibility(View.GONE);
        } else {
            // With exactly one entry, the sole key is the jid whose avatar URL is loaded, with
            // R.drawable.ic_default_avatar passed as the default image.
            String jid = sendMap.keySet().iterator().next();
            url = FecUtil.getAvatarUrlByJid(jid);
            FecUtil.displayImage(this, mHeadIv, url, R.drawable.ic_default_avatar);
        }

        //name列表
        Iterator<String> it = sendMap.values().iterator();
        // The map must hold at least one entry because next() is called unconditionally; names are
        // joined with commas, e.g. A and B give "A, B", in HashMap iteration order rather than tap
        // order.
        String name = it.next();
        while (it.hasNext()) {
            name = name + ", " + it.next();
        }
        mNameTv.setText(name);
        builder.setView(contentView);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        forwardMsg(sendMap);
                        // Sending starts in forwardMsg and the dialog closes; the send paths then
                        // open MainTab and finish.
                        dialog.cancel();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // A cancelled target is dropped, so the next tap confirms only its own chat.
                        sendMap.clear();
                        dialog.cancel();
                        break;

                    default:
                        break;
                }
            }
        };
        // Not cancelable, so back and outside taps do not dismiss it; only the two buttons close
        // it, and the cancel listener does nothing.
        builder.setCancelable(false);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.setPositiveButton(R.string.send, listener);
        builder.setNegativeButton(R.string.cancel, listener);
        builder.show();

    }

    /**
     * 真正开始发送
     * @param sendMap
     */
    private void forwardMsg(final Map<String, String> sendMap) {
        // SEND with text/plain forwards EXTRA_TEXT, SEND with an image/ type forwards EXTRA_STREAM
        // as one image, SEND_MULTIPLE forwards the EXTRA_STREAM list; any other action or type
        // sends nothing.
        if (Intent.ACTION_SEND.equals(ShareActivity.this.getIntent().getAction())) {
            //分享文字信息
            if ("text/plain".equals(ShareActivity.this.getIntent().getType())) {
                String text = ShareActivity.this.getIntent().getStringExtra(Intent.EXTRA_TEXT);
                handleSendText(text, sendMap);
            } else if (ShareActivity.this.getIntent().getType().startsWith("image/")) {
                Uri imageUri = ShareActivity.this.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                handleSingleImage(imageUri, null, sendMap);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(ShareActivity.this.getIntent().getAction())) {//发送多张图片
            ArrayList<Uri> imageUris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            handleImageList(imageUris, sendMap);
        }
    }

    private void handleSendText(String text, Map<String, String> sendMap) {
        // 单聊和群组都可以处理
        for (String jid : sendMap.keySet()) {
            // A jid containing "@conference" is sent with type 1 as a group room, any other jid
            // with 0 as a single chat.
            XmppEngine.getInstance().getMessageManager().forwardMessageAction(jid, text,
                    jid.contains("@conference") ? 1 : 0);
        }
        //跳转到我们的应用
        Intent intent = new Intent(ShareActivity.this, MainTab.class);
        intent.putExtra("action", 1);
        // CLEAR_TOP brings MainTab forward with the activities above it cleared if it is already
        // in the task; the "action" extra of 1 tells MainTab why it was opened.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ShareActivity.this.startActivity(intent);
        ShareActivity.this.finish();
    }


    //single image
    private void handleSingleImage(final Uri uri, final String imgPath
            , final Map<String, String> sendMap) {
        // The copies run in doInBackground off the UI thread; the progress dialog covers them, and
        // onPostExecute returns to MainTab whether or not anything was sent.
        AsyncTask task = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                mProgressDialog.setTitle("正在发送");
                mProgressDialog.show();
            }

            @Override
            protected void onPostExecute(Object o) {
                mProgressDialog.dismiss();
                //跳转到我们的应用
                Intent intent = new Intent(ShareActivity.this, MainTab.class);
                intent.putExtra("action", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ShareActivity.this.startActivity(intent);
                ShareActivity.this.finish();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // imgPath is used only when uri is null; the caller here passes a uri and a null
                // path.
                String path = imgPath;
                if(uri != null){
                   path = FecUtil.getRealFilePath(ShareActivity.this, uri);
                   // A uri that resolves to no path, or to a file inside the app's data directory,
                   // stops the whole send with nothing forwarded.
                   if (path == null || isInAppDataDir(path)) {
                       return null;
                   }
                }
                // The picture directory is created before any copy is made into it.
                new File(Util.PICPATH).mkdirs();
                for (String jid : sendMap.keySet()) {
                    // A new name is built for each target from the source file name; the file is
                    // copied to the "un_"-prefixed path, while the unprefixed desPic is the path
                    // handed to forwardPictureAction.
                    String changedname = Util.changePicNameToTime(MessageUtil.getFilenameByFilepath(path), 0);
                    String changedUNName = "un_" + changedname;
                    String desPic = Util.PICPATH + "/" + changedname;
                    String desPicUN = Util.PICPATH + "/" + changedUNName;
                    MessageUtil.fileChannelCopy(new File(path), new File(desPicUN));
                    XmppEngine.getInstance().getMessageManager().forwardPictureAction(jid, desPic);
                }
                return null;
            }
        };
        task.execute();
    }

    //多张图片的时候进行处理
    private void handleImageList(final List<Uri> list, final Map<String, String> sendMap) {
        AsyncTask task = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                mProgressDialog.setTitle("正在发送");
                mProgressDialog.show();
            }

            @Override
            protected void onPostExecute(Object o) {
                mProgressDialog.dismiss();
                //跳转到我们的应用
                Intent intent = new Intent(ShareActivity.this, MainTab.class);
                intent.putExtra("action", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ShareActivity.this.startActivity(intent);
                ShareActivity.this.finish();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                new File(Util.PICPATH).mkdirs();
                for (Uri uri : list) {
                    String path = FecUtil.getRealFilePath(ShareActivity.this, uri);
                    // Unlike the single-image path, a bad uri skips only that image and the others
                    // still go.
                    if (path == null || isInAppDataDir(path)) {
                        continue;
                    }

                    // Each image goes to every target, so 2 images and 3 targets make 6 copies and
                    // 6 sends.
                    for (String jid : sendMap.keySet()) {
                        String changedname = Util.changePicNameToTime(
                                MessageUtil.getFilenameByFilepath(path), 0);
                        String changedUNName = "un_" + changedname;
                        String desPic = Util.PICPATH + "/" + changedname;
                        String desPicUN = Util.PICPATH + "/" + changedUNName;
                        MessageUtil.fileChannelCopy(new File(path), new File(desPicUN));
                        XmppEngine.getInstance().getMessageManager().forwardPictureAction(jid, desPic);
                    }

                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * Both paths are made canonical so links and ".." segments resolve before comparing; appending
     * the separator keeps a sibling folder whose name merely starts with the data directory's name
     * from matching.
     */
    private boolean isInAppDataDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as inside the data directory
            // and is skipped.
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the contact picker is used; a cancelled picker shows nothing.
        if (resultCode == RESULT_OK && requestCode == SELECT_SEND_REQUEST_CODE) {
            //返回类型
            Map<String, String> map = (HashMap<String, String>)data.getSerializableExtra("select_contacts");
            confirmShareSomething(map);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before has_recovery arrives, while the receiver is still registered.
        if (mStartReceiver != null) {
            unregisterReceiver(mStartReceiver);
            mStartReceiver = null;
        }
        // Nulls the view fields set by the binder.
        ButterKnife.unbind(this);
    }
}
