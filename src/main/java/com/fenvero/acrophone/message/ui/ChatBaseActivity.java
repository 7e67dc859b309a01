/*
 * Runs one chat conversation with the jid passed in the intent: it loads stored history from
 * MessageDao into an XListView, reloads it when the XMPP engine's observers report changes, and
 * sends text, voice, image, video, file and location messages through the engine's message
 * manager. The bottom bar switches between a text box, a voice tape button, an emoji panel and a
 * paged grid of add functions. The panels are sized to a keyboard height that is measured and kept
 * in SharedPreferences. Pickers and recorders started with startActivityForResult report back
 * through onActivityResult. The typed text is saved as a draft in onPause and restored in
 * onCreate, with @-mentions stored as jid markers. Observers are added in onCreate and onResume
 * and removed in onDestroy.
 */
package com.fenvero.acrophone.message.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Screens.BaseScreen;
import com.bw.acrophone.Screens.ScreenAV;
import com.bw.asmack.adapter.ViewPagerAdapter;
import com.bw.asmack.bean.ExpressionUtil;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.ContextVcard;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.im.ui.AddChatPeopleActivity;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.callhistory.sender.RecordSender;
import com.fenvero.acrophone.message.adapter.ChatMessageAdapter;
import com.fenvero.acrophone.message.util.MessageConstant;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.message.view.RecordPlayClickListener;
import com.fenvero.acrophone.message.view.TapeButton;
import com.fenvero.acrophone.message.view.XListView;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.ui.LocationActivity;
import com.fenvero.acrophone.ui.message.ForwardActivity;
import com.fenvero.acrophone.ui.message.GroupRoomListActivity;
import com.fenvero.acrophone.ui.room.RoomFileListActivity;
import com.fenvero.acrophone.ui.view.GridViewAdapter;
import com.fenvero.acrophone.ui.view.Listen2PasteEditText;
import com.fenvero.acrophone.util.ConfigConstant;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.util.UiUtils;
import com.fenvero.acrophone.xmpp.StatusManager;
import com.fenvero.acrophone.xmpp.XmppCallback;
import com.fenvero.acrophone.xmpp.XmppConstant;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.fenvero.acrophone.xmpp.model.UcRoom;
import com.fenvero.acrophone.xmpp.model.UcRoomMember;
import com.fenvero.acrophone.xmpp.model.Vcard;
import com.fenvero.videorecorder.MainActivity;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.doubango.ngn.media.NgnMediaType;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Base activity for chat screens
 *
 */
public class ChatBaseActivity extends BaseScreen implements View.OnClickListener,
        TextWatcher, TapeButton.OnFinishTapeListener, XListView.IXListViewListener, Observer {
    /**
     * Request code for the directory chooser opened by startDictChooser; its result goes to
     * processSelectDirResult, which saves the pending incoming file there.
     */
    private final int SELECT_DICT_REQUEST_CODE = 120;
    /**
     * Request code for the video recorder activity; onActivityResult passes its result to
     * processSendVedio.
     */
    private final int REQUEST_VEDIO = 121;

    public static final String TAG = ChatBaseActivity.class.getCanonicalName();

    /**
     * Intent extra key for the display name of the chat, read in getBundleData and shown as the
     * title.
     */
    public static final String CHAT_NAME_BUNDLE_KEY = "person";

    /**
     * Request codes for startActivityForResult. onActivityResult only acts on them when the result
     * code is RESULT_OK.
     */
    public static final int CHAT_SETTING_RESULT = 200;
    public static final int LOAD_IMAGE_RESULT = 105;
    public static final int LOAD_CAMERA_RESULT = 106;
    public static final int LOAD_FILE_RESULT = 107;
    public static final int LOAD_ZOOM_RESULT = 108;
    /**
     * A Handler message code, not a request code: update() posts it on a group update so the title
     * is refreshed on the handler's thread.
     */
    public static final int ROOM_UPDATE_MSG = 109;
    /**
     * Request code for the group member picker, opened when "@" is typed in a room chat; its
     * result inserts a mention into the text box.
     */
    private static final int REQUSET = 119;
    public static final int SHOW_FULL_IMG_REQUEST_CODE = 122;
    /**
     * Handler message codes. Worker threads and update() send them to mHandler so the toasts and
     * view changes run on the thread that created the handler.
     */
    public static final int SEND_MESSAGE_FAILED_HANDLER = 1000;
    public static final int SEND_IMAGE_MESSAGE_FAILED = 1001;
    public static final int SENT_MESSAGE = 1002;
    public static final int SHARE_LOCATION = 1003;
    /**
     * The incoming file message waiting for a save directory. showConfirmReceiveFile stores it
     * before starting the chooser, and processSelectDirResult reads it back when the chooser
     * returns.
     */
    private static IMMessage sOperMsg;
    public static final String TO_BUNDLE_KEY = "to";

    /**
     * Fixed output path for camera captures, so each capture replaces the last one. The camera
     * result brings no data, so processLoadCameraResultNew and processLoadZoomResult read this
     * path instead.
     */
    private static String photo_name = MessageConstant.PICTURE_DIR + "temp.jpg";
    private Chat mChat;

    /**
     * Static references to the fire-after-read and call-back checkboxes, set in initViews. Their
     * listeners make the other box unclickable while one is checked.
     */
    public static CheckBox fire;
    public static CheckBox callback;
    private boolean pause = false;
    private boolean isScroll = false;

    /**
     * The draft text last known to be stored for this chat. processDraft uses it to tell whether
     * an emptied text box needs deleteDraft.
     */
    private String mPreDraft;

    // Common Prop
    public static String chatTo = "";
    public static String chatToAvatar = "";
    public static String myAvatar = "";
    public static String chatName = "";
    /**
     * The send mode for text. selectFire and selectCallback keep at most one of the two true, and
     * actionOfBtnChatSend checks isCallback before fireReaded.
     */
    private boolean fireReaded = false;
    private boolean isCallback = false;
    /**
     * SharedPreferences file and key that hold the last measured keyboard height in pixels. A
     * stored 0 means no height has been measured yet.
     */
    private static final String SHARE_PREFERENCE_NAME = "com.acrophone.inputdetector";
    private static final String SHARE_PREFERENCE_TAG = "soft_input_height";

    public static final String IMAGE_UNSPECIFIED = "image/*";

    public static final String DOWNLOAD_FILE_PATH = "download_file_path";

    /**
     * Ids of the add-panel functions, carried by AddFunc items and matched in processAddFunc. The
     * base initFunctions adds only the first six, but processAddFunc also handles the other four.
     */
    public static final long CAMERA = 10001;
    public static final long PICTURE = 10002;
    public static final long VEDIO = 10003;
    public static final long FILE = 10004;
    public static final long FIRE = 10005;
    public static final long CALLBACK = 10006;
    public static final long FILE_SHARE = 10007;
    public static final long LOCATION = 10008;
    public static final long AUDIO_CALL = 10009;
    public static final long VIDEO_CALL = 10010;

    /**
     * The kind of chat this screen shows, set by the subclass constructor.
     */
    private ChatScreenType mType;
    public String mTo;
    protected String mChatName;
    protected String mFrom;

    // UI Component
    private ImageButton mBtnBack;
    private ImageButton mBtnSetting;
    protected TextView mTvChatName;
    private XListView mListView;
    protected LinearLayout chatNoticeLayout;
    protected TextView chatNoticeMsg;
    private ImageButton mBtnChatVoice;
    private ImageButton mBtnChatKeyboard;
    public Listen2PasteEditText mEtChatContent;

    private ImageButton mBtnChatEmo;
    private TapeButton mBtnChatTape;
    private ImageButton mBtnChatAdd;
    private Button mBtnChatSend;

    private LinearLayout mLayoutMore;
    RelativeLayout mLayoutAdd;
    private RelativeLayout mLayoutEmo;
    private ViewPager mEmoView;
    private LinearLayout viewGroup;

    protected TextView mLocation;
    protected TextView mTvCamera;
    protected TextView mTvPicture;

    protected TextView mTvFile;
    public List<String> atNames = new ArrayList<String>();
    public List<String> atJids = new ArrayList<String>();

    private InputMethodManager mInputManager;
    private SharedPreferences sp;

    /**
     * History state. getHistoryMessages passes (page + 1) * 18 to MessageDao as a string, so page
     * 0 asks for 18 messages and page 2 for 54. mMessageList is replaced on each reload.
     */
    protected List<IMMessage> mMessageList;
    protected int mMessagePage;
    protected ChatMessageAdapter mAdapter;

    /**
     * mFuncList holds the add functions in grid order. mGridViewList holds one GridView for each
     * page of eight, built by initAddLayout and later updated by updateFireAndBackView.
     */
    protected List<AddFunc> mFuncList;
    List<GridView> mGridViewList = new ArrayList<GridView>();
    private ViewPager mAddPager;
    private LinearLayout mAddGroupLayout;

    /**
     * Created in initHandler on the UI thread. Image-copy threads and update() post message codes
     * to it.
     */
    protected Handler mHandler;
    protected BroadcastReceiver mReceiver;
    protected String memberName;
    protected String memberJId;
    protected List<UcRoomMember> list = new ArrayList<UcRoomMember>();

    /**
     * Subclasses pass their chat kind; the id goes to BaseScreen together with the CHAT_T screen
     * type.
     */
    protected ChatBaseActivity(ChatScreenType type, String id) {
        super(SCREEN_TYPE.CHAT_T, id);
        mType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. initData creates mMessageList and reads mTo before initViews builds
        // the adapter on that list. setContentView must run before findViewById. initHandler must
        // run before initSoftInput, whose first-run keyboard measurement gives mHandler to a
        // ResultReceiver. addDraft needs the text box.
        super.onCreate(savedInstanceState);
        // 初始化数据
        initData();
        setContentView(R.layout.chat_base_activity);
        UiUtils.compat(this, getResources().getColor(R.color.colorPrimaryDark));
        // 初始化控件
        initViews();
        initViewData();
        initViewAction();
        initHandler();
        initSoftInput();
        LogUtils.e("----------ChatBaseActivity onCreate--------");
        addDraft();

        // The status manager observer is added here, while the message manager observer is added
        // in onResume. onDestroy removes both.
        XmppEngine.getInstance().getStatusManager().addObserver(this);
    }

    private void initSoftInput() {
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A private preferences file that survives restarts, so the keyboard height is measured
        // only once per install unless a later reading changes it.
        sp = getSharedPreferences(SHARE_PREFERENCE_NAME,
                Context.MODE_PRIVATE);

        // 设置 SOFT_INPUT_ADJUST_RESIZE 的方式为：当弹出软件盘的时候，主AcciviyLayout的
        // 高度会随着软件盘发生改变。采用此方式来获取软键盘的高度
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 尚未保存过软键盘高度时，先弹出一次软键盘以获取高度
        if (sp.getInt(SHARE_PREFERENCE_TAG, 0) == 0) {
            // No height stored yet: open the keyboard once so getSupportSoftInputHeight can
            // measure and save it. ADJUST_RESIZE makes the window shrink, which is what makes that
            // measurement work.
            showSoftInputAndGetHeight();
        }
    }

    /**
     * Hook that update() calls when the connection state is neither bothOffline nor xmppOffline.
     * It is empty here, so subclasses supply the work.
     */
    protected void resetData() {

    }

    /**
     * ************* start main logic for activity *********
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the down event of the back key, voice playback is stopped first, and the key is still
        // passed to the superclass for its normal handling.
        if ((KeyEvent.KEYCODE_BACK == keyCode)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            stopPlayRecord();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both observers added in onCreate and onResume, so the engine stops calling
        // update() on a destroyed screen.
        XmppEngine.getInstance().getMessageManager().removeObserver(this);
        XmppEngine.getInstance().getStatusManager().removeObserver(this);
    }

    @Override
    public boolean back() {
        // Stops playback and finishes. The finish override then deletes this chat's
        // fire-after-read messages. Returning true tells the caller the back action was handled.
        stopPlayRecord();
        finish();
        return true;
    }

    /**
     * 停止播放录音
     */
    private void stopPlayRecord() {
        // Playback state is kept in static fields of RecordPlayClickListener, so this stops
        // whatever clip is playing, but only once the adapter exists.
        if (mAdapter != null) {
            if (RecordPlayClickListener.currentPlayListener != null
                    && RecordPlayClickListener.isPlaying) {
                RecordPlayClickListener.currentPlayListener.stopPlayRecord();
            }
        }
    }

    /**
     * 初始化Handler
     */
    public void initHandler() {
        // Turns message codes from worker threads and observer callbacks into UI work.
        // SENT_MESSAGE clears the fire and call-back flags once the engine reports a sent message,
        // so the mode applies to one message only.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case ROOM_UPDATE_MSG:
                        updateRoomNameView();
                        break;
                    case SEND_MESSAGE_FAILED_HANDLER:
                        showToast(R.string.send_message_failed);
                        break;
                    case SEND_IMAGE_MESSAGE_FAILED:
                        showToast(R.string.send_image_message_failed);
                        break;
                    case SENT_MESSAGE:
                        cancleSelectFireAndBack();
                        break;
                    default:
                        break;
                }

            }
        };
    }

    private void updateRoomNameView() {
        // Looks up the room by mTo in the group manager's map. If there is no room or its name is
        // empty, the title is left as it was.
        UcRoom ucRoom = XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(mTo);
        if (ucRoom != null) {
            String roomName = ucRoom.getRoomName();
            if (!TextUtils.isEmpty(roomName)) {
                mChatName = roomName;
                mTvChatName.setText(mChatName);
            }
        }
    }

    /**
     * 初始化注册消息广播接收者
     */
    public void initAndRegReceiver() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The message manager observer is added on each resume, and history is reloaded, so
        // messages that arrived while paused appear.
        XmppEngine.getInstance().getMessageManager().addObserver(this);
        new RefreshHistoryMessage().execute();
    }


    @Override
    protected void onPause() {
        // The draft is saved before the pause flag is set, on each pause, including the one that
        // comes before a finish.
        super.onPause();
        // 创建草稿
        processDraft();
        pause = true;
    }

    /**
     * Pull-to-refresh entry point: GetMessageListAsyncTask raises the page and reloads a larger
     * slice of history.
     */
    private void refresh() {
        new GetMessageListAsyncTask().execute();
    }


    /**
     * 初始化数据
     */
    public void initData() {
        // The page is reset to 0 and a fresh list is created before initViews hands it to the
        // adapter. Then all messages with mTo are marked read through updateMsgReadState with the
        // value "1".
        mMessagePage = 0;
        mMessageList = new ArrayList<>();
        getBundleData();
        XmppEngine.getInstance().getMessageManager().updateMsgReadState(mTo, "1");
    }

    private void getBundleData() {
        // The launching intent must carry extras with the TO_BUNDLE_KEY and CHAT_NAME_BUNDLE_KEY
        // strings.
        Bundle mBundle = this.getIntent().getExtras();
        mTo = mBundle.getString(TO_BUNDLE_KEY);
        LogUtil.getLogger(getClass()).info("-----Chat info----> chat to:" + mTo);
        chatTo = mTo;
        chatToAvatar = FecUtil.getAvatarUrlByJid(mTo);
        // Own jid, built as loginName@host; it is also used in recvRealFile.
        String my_jid = ConnectionUtils.loginName + "@" + ConnectionUtils.host;

        // The own avatar comes from the locally stored vcard when there is one. Otherwise it is
        // fetched from the server, and only an IQ of type RESULT updates the static myAvatar and
        // the local vcard store. Exceptions thrown by the request are dropped.
        Vcard myVcard = FecUtil.getMyLocalVcard(my_jid);
        if (myVcard != null) {
            myAvatar = FecUtil.formatAvatarUrl(myVcard.getImageL());
        } else {
            try {
                XmppEngine.getInstance().getContactManager().getContextVcard(my_jid, new XmppCallback() {
                    @Override
                    public void callback(Packet packet) {
                        ContextVcard iq = (ContextVcard) packet;
                        if (iq.getType() == IQ.Type.RESULT) {
                            ChatBaseActivity.myAvatar = FecUtil.formatAvatarUrl(iq.getImageL());
                            FecUtil.updateMyLocalVcard(my_jid, iq.getName(), iq.getImageL(), iq.getMobile1());
                        }
                    }
                });
            } catch (Exception e) {

            }
        }

        // The title comes from the extras here, but specialShowProc or a room update may replace
        // it later.
        mChatName = mBundle.getString(CHAT_NAME_BUNDLE_KEY);
        chatName = mChatName;

    }

    /**
     * ************* start init layout for activity *********
     */

    /**
     * 初始化各个控件
     */
    private void initViews() {
        // Binds the layout's views and applies privileges. Without the IM message right the text
        // box is disabled, and without the voice right both voice toggle buttons are hidden.
        mBtnBack = (ImageButton) findViewById(R.id.btn_chat_back);
        mBtnSetting = (ImageButton) findViewById(R.id.btn_chat_setting);
        mTvChatName = (TextView) findViewById(R.id.tv_chat_name);
        mEtChatContent = (Listen2PasteEditText) findViewById(R.id.et_chat_content);
        if (!PrivilegeUtil.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_IMMSG)) {
            mEtChatContent.setEnabled(false);
        }

        mListView = (XListView) findViewById(R.id.lv_chat_content_list);
        mBtnChatVoice = (ImageButton) findViewById(R.id.btn_chat_voice);
        mBtnChatKeyboard = (ImageButton) findViewById(R.id.btn_chat_keyboard);
        mBtnChatEmo = (ImageButton) findViewById(R.id.btn_chat_emo);
        if (!PrivilegeUtil.isHavePrivilege(PrivilegeUtil.PRIVILEGE_VOICE_MESSAGE)) {
            mBtnChatVoice.setVisibility(View.GONE);
            mBtnChatKeyboard.setVisibility(View.GONE);
        }

        mBtnChatTape = (TapeButton) findViewById(R.id.btn_chat_tape);
        mBtnChatAdd = (ImageButton) findViewById(R.id.btn_chat_add);
        mBtnChatSend = (Button) findViewById(R.id.btn_chat_send);
        fire = (CheckBox) findViewById(R.id.cb_fire_after_read);
        callback = (CheckBox) findViewById(R.id.cb_call_back);

        mLayoutMore = (LinearLayout) findViewById(R.id.layout_more);
        mLayoutAdd = (RelativeLayout) findViewById(R.id.layout_add_new);
        mLayoutEmo = (RelativeLayout) findViewById(R.id.layout_emo);

        // Util.createViewPager fills the emoji pager and its dot row, wired to insert into
        // mEtChatContent. Its return value replaces the field, so later code uses the pager it
        // returns.
        mEmoView = (ViewPager) findViewById(R.id.viewPager);
        viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
        // 初始化表情view
        mEmoView = Util.createViewPager(mEmoView, ChatBaseActivity.this, viewGroup, mEtChatContent);

        mTvPicture = (TextView) findViewById(R.id.tv_picture);
        mTvCamera = (TextView) findViewById(R.id.tv_camera);
        mTvFile = (TextView) findViewById(R.id.tv_file);
        mLocation = (TextView) findViewById(R.id.tv_location);
        // The file entry follows the send-file privilege. The location entry is always hidden
        // here.
        if (!PrivilegeUtil.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_SENDFILE)) {
            mTvFile.setVisibility(View.GONE);
        } else {
            mTvFile.setVisibility(View.VISIBLE);
        }
        mLocation.setVisibility(View.GONE);

        // The adapter starts with the same list object as mMessageList. Later reloads give it new
        // lists through setList.
        mAdapter = new ChatMessageAdapter(this, mMessageList);

        // 群聊公告
        chatNoticeLayout = (LinearLayout) findViewById(R.id.chat_notice_msg);
        chatNoticeMsg = (TextView) findViewById(R.id.chat_notice_msg_tv);
        // The group notice bar starts hidden; its fields are protected so that subclasses can fill
        // and show it.
        chatNoticeLayout.setVisibility(View.GONE);

        initAddLayout();
    }

    /**
     * For the jid built from ConfigConstant.SECRETARY_NUM, the settings button is hidden and a
     * fixed title is set. This runs after initViewData sets the title, so it overrides the name
     * from the extras.
     */
    private void specialShowProc() {
        if (mTo.equals(FecUtil.getJidOfUc(ConfigConstant.SECRETARY_NUM))) {
            mBtnSetting.setVisibility(View.INVISIBLE);
            mChatName = "小秘书";
            mTvChatName.setText(mChatName);
        }
    }

    /**
     * Protected so subclasses can supply other functions. List order decides grid position, so the
     * first eight fill page one.
     */
    protected void initFunctions() {
        mFuncList = new ArrayList<>();
        mFuncList.add(new AddFunc(CAMERA, R.string.set_camera, R.drawable.btn_chat_add_camera_selector));
        mFuncList.add(new AddFunc(PICTURE, R.string.picture, R.drawable.btn_chat_add_picture_selector));
        mFuncList.add(new AddFunc(VEDIO, R.string.micro_vedio, R.drawable.btn_chat_add_vedio_selector));
        mFuncList.add(new AddFunc(FILE, R.string.file, R.drawable.btn_chat_add_file_selector));
        mFuncList.add(new AddFunc(FIRE, R.string.fire, R.drawable.btn_chat_add_fire_selector));
        mFuncList.add(new AddFunc(CALLBACK, R.string.callback, R.drawable.btn_chat_add_back_selector));

    }

    /**
     * Splits mFuncList into pages of 4 columns by 2 rows, 8 items per page, and rounds the page
     * count up. With the base 6 functions, 6 / 8 = 0 plus 1 for the remainder gives 1 page. With
     * 10 functions it gives 2 pages, and the second holds items 8 and 9.
     */
    private void initAddLayout() {
        initFunctions();
        // Each page's adapter reports the tapped item's id here, which hands it to processAddFunc.
        final GridViewAdapter.Callback callback = new GridViewAdapter.Callback() {
            @Override
            public void processItemSelected(long id) {
                processAddFunc(id);
            }
        };
        mAddPager = (ViewPager) findViewById(R.id.pager_add);
        mAddGroupLayout = (LinearLayout) findViewById(R.id.layout_add_group);
        final int column = 4;
        final int total = mFuncList.size();
        final int pageSize = 2 * column;
        int len = total / (pageSize);
        if (total % (pageSize) != 0) {
            len = len + 1;
        }

        for (int i = 0; i < len; i++) {
            GridView gridView = new GridView(this);
            gridView.setNumColumns(column);
            List<AddFunc> pageListItems = new ArrayList<>();
            int index = i * pageSize;
            // Stops at the end of mFuncList, so the last page may hold fewer than eight items.
            for (int j = 0; j < pageSize && index < total; j++, index++) {
                pageListItems.add(mFuncList.get(index));
            }
            GridViewAdapter gridViewAdapter = new GridViewAdapter(this, pageListItems, callback);
            gridView.setAdapter(gridViewAdapter);
            gridView.setBackgroundColor(Color.WHITE);
            gridView.setGravity(Gravity.CENTER);
            gridView.setVerticalSpacing(40);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            gridView.setLayoutParams(layoutParams);
            mGridViewList.add(gridView);
        }

        // One indicator dot per page, with the first highlighted. The dot row is hidden when there
        // is only one page, since there is nothing to swipe to.
        final ImageView[] tips = new ImageView[len];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(16, 16);
            marginParams.setMargins(5, 0, 5, 0);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(marginParams));
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.face_bottom_over);
            } else {
                tips[i].setBackgroundResource(R.drawable.face_bottom_normal);
            }

            mAddGroupLayout.addView(imageView);
        }

        if (len < 2) {
            mAddGroupLayout.setVisibility(View.GONE);
        }

        mAddPager.setAdapter(new ViewPagerAdapter(mGridViewList));
        mAddPager.setCurrentItem(0);
        // Keeps up to three pages on each side of the current one alive, so the grids in
        // mGridViewList stay attached while swiping.
        mAddPager.setOffscreenPageLimit(3);
        // 设定页卡切换监听
        final int pageNum = len;
        mAddPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Positions run from 0 to pageNum - 1, so the modulo leaves them unchanged. The
                // matching dot is highlighted and all others reset.
                int selectItems = position % pageNum;
                for (int i = 0; i < tips.length; i++) {
                    if (i == selectItems) {
                        tips[i].setBackgroundResource(R.drawable.face_bottom_over);
                    } else {
                        tips[i].setBackgroundResource(R.drawable.face_bottom_normal);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Dispatches a grid tap by function id. An id not listed here does nothing.
     */
    private void processAddFunc(long id) {
        if (id == VEDIO) {
            showRecordDialog();
        } else if (id == CAMERA) {
            actionOfTvCamera();
        } else if (id == PICTURE) {
            actionOfTvPicture();
        } else if (id == FILE) {
            actionOfTvFile();
        } else if (id == FIRE) {
            selectFire();
        } else if (id == CALLBACK) {
            selectCallback();
        } else if (id == FILE_SHARE) {
            selectFileShare();
        } else if (id == LOCATION) {
            actionOfLocation();
        } else if (id == AUDIO_CALL) {
            actionOfAudioCall();
        } else if (id == VIDEO_CALL) {
            actionOfVideoCall();
        }
    }

    /**
     * Returns the part before the first '@': "1001@host" gives "1001", and a string without '@'
     * comes back whole.
     */
    private String getUcNumber(String jid) {
        String ucNumber = jid.split("@")[0];
        return ucNumber;
    }

    /**
     * An empty number part shows an alert instead of dialing. Otherwise an audio-only call is
     * started through ScreenAV.
     */
    private void actionOfAudioCall() {
        String ucId = getUcNumber(mTo);
        if (FecUtil.isNullString(ucId)) {
            showAlertDialog(R.string.can_not_dail_for_uc_null);
        } else {
            ScreenAV.makeCall(ucId, NgnMediaType.Audio, this);
        }
    }

    /**
     * A message dialog whose only button has no listener, so tapping it just closes the dialog.
     */
    private void showAlertDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialog);
        builder.setMessage(id);
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }

    /**
     * Same check as the audio call, but the call uses the audio and video media type.
     */
    private void actionOfVideoCall() {
        String ucId = getUcNumber(mTo);
        if (FecUtil.isNullString(ucId)) {
            showAlertDialog(R.string.can_not_dail_for_uc_null);
        } else {
            ScreenAV.makeCall(ucId, NgnMediaType.AudioVideo, this);
        }
    }

    /**
     * The picked location comes back under SHARE_LOCATION and is sent by processLocationResult.
     */
    private void actionOfLocation() {
        Intent intent = new Intent(this, LocationActivity.class);
        startActivityForResult(intent, SHARE_LOCATION);
    }

    /**
     * Opens the room file list for this jid, titled with the static chatName.
     */
    private void selectFileShare() {
        Bundle bundle = new Bundle();
        bundle.putString("jid", mTo);
        bundle.putString("roomName", chatName);
        getEngine().getScreenService().startActivity(this, RoomFileListActivity.class, bundle);
    }

    /**
     * Toggles fire-after-read. Turning it on clears call-back, while turning it off leaves
     * call-back as it is. All grid pages are then redrawn to show the new state.
     */
    private void selectFire() {
        fireReaded = !fireReaded;
        if (fireReaded) {
            isCallback = false;
        }
        updateFireAndBackView();
    }

    /**
     * Mirror of selectFire: turning call-back on clears fire-after-read.
     */
    private void selectCallback() {
        isCallback = !isCallback;
        if (isCallback) {
            fireReaded = false;
        }
        updateFireAndBackView();
    }

    /**
     * Called through SENT_MESSAGE after a send, so the next message goes out in normal mode.
     */
    private void cancleSelectFireAndBack() {
        fireReaded = false;
        isCallback = false;
        updateFireAndBackView();
    }

    /**
     * Copies both flags into the adapter of every page and asks it to redraw. The cast holds
     * because initAddLayout gives each page a GridViewAdapter.
     */
    private void updateFireAndBackView() {
        for (GridView gv : mGridViewList) {
            GridViewAdapter adapter = (GridViewAdapter) gv.getAdapter();
            adapter.setBack(isCallback);
            adapter.setFire(fireReaded);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Makes sure the outgoing video directory exists, then starts the recorder with the directory
     * and a new file name. The recorder's result extra is sent by processSendVedio.
     */
    private void showRecordDialog() {
        String filePath = MessageUtil.getSendVideoDirStr();
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("vedio_path", filePath);
        bundle.putString("vedio_name", MessageUtil.getSendVideoName());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_VEDIO);
    }

    /**
     * 初始化数据
     */
    private void initViewData() {
        // Load-more at the bottom is off, so onLoadMore stays empty and only pull-to-refresh at
        // the top loads older history.
        mListView.setPullLoadEnable(false);
        mListView.setAdapter(mAdapter);
        mTvChatName.setText(mChatName);
        specialShowProc();
    }

    /**
     * ************* start add listener for layout component *********
     */

    /**
     * 初始化控件事件
     */
    private void initViewAction() {
        // One click listener, onClick, serves all the bar buttons and text entries. The
        // checkboxes, list and text box get their own listeners below.
        mBtnBack.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
        mBtnChatVoice.setOnClickListener(this);
        mBtnChatKeyboard.setOnClickListener(this);
        mBtnChatEmo.setOnClickListener(this);
        mBtnChatAdd.setOnClickListener(this);
        mBtnChatSend.setOnClickListener(this);
        mEtChatContent.addTextChangedListener(this);
        mBtnChatTape.setOnFinishTapeListener(this);

        mTvPicture.setOnClickListener(this);
        mTvCamera.setOnClickListener(this);
        mTvFile.setOnClickListener(this);
        // Checking call-back disables clicks on fire-after-read, and unchecking re-enables them,
        // so the two cannot both be checked by tapping. The fire listener below does the reverse.
        callback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Log.d("ChatBaseActivity", "Click the CallBack CheckBox");
                if (isChecked) {
                    isCallback = true;
                    fire.setClickable(false);
                } else {
                    isCallback = false;
                    fire.setClickable(true);
                }
            }
        });
        fire.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    fireReaded = true;
                    callback.setClickable(false);
                } else {
                    fireReaded = false;
                    callback.setClickable(true);
                }
            }
        });
        mListView.setXListViewListener(this);
        mListView.setOnScrollListener(mOnScrollListener);
        // On finger-up, an open emoji or add panel is swapped for the keyboard. The list height is
        // locked during the swap so the list does not jump. Returning false lets the text box
        // handle the touch normally for focus and cursor placement.
        mEtChatContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mLayoutEmo.isShown()) {
                        lockContentHeight();// 显示软件盘时，锁定内容高度，防止跳闪。
                        hideEmoLayout(true);//隐藏表情布局，显示软件盘。
                        // 软件盘显示后，释放内容高度
                        mEtChatContent.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 200 ms after the touch and itself waits another 200 ms, so
                                // the list weight is restored about 400 ms after the panel was
                                // hidden.
                                unlockContentHeightDelayed();
                            }
                        }, 200L);
                    }
                    if (mLayoutAdd.isShown()) {
                        lockContentHeight();// 显示软件盘时，锁定内容高度，防止跳闪。
                        hideMoreLayout(true);//隐藏更多布局，显示软件盘。
                        // 软件盘显示后，释放内容高度
                        mEtChatContent.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                unlockContentHeightDelayed();
                            }
                        }, 200L);
                    }
                }

                //点击EditText自动滚动到最下面一条
                if (!isListViewReachBottomEdge(mListView)) {
                    // Brings the newest message into view whenever the text box is touched while
                    // the list is scrolled up.
                    scrollListViewToBottom();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The emoji and add buttons are checked against the IM message privilege here and show a
        // short toast when it is missing. The other buttons go straight to their handlers.
        switch (v.getId()) {
            case R.id.tv_picture: // 选择图片
                actionOfTvPicture();
                break;
            case R.id.tv_camera: // 拍摄照片
                actionOfTvCamera();
                break;
            case R.id.tv_file: // 选择文件
                actionOfTvFile();
                break;
            case R.id.btn_chat_voice: // 切换至录音按钮
                actionOfBtnChatVoice();
                break;
            case R.id.btn_chat_keyboard: // 切换至键盘输入
                actionOfBtnChatKeyboard();
                break;
            case R.id.btn_chat_emo: // 选择表情
                if (PrivilegeUtil.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_IMMSG)) {
                    actionOfBtnChatEmo();
                } else {
                    Toast.makeText(this, "您无发送权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_chat_add: // 显示更多按钮
                if (PrivilegeUtil.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_IMMSG)) {
                    actionOfBtnChatAdd();
                } else {
                    Toast.makeText(this, "您无发送权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_chat_send: // 发送文本信息
                actionOfBtnChatSend();
                break;
            case R.id.btn_chat_back: // 退出聊天
                actionOfBtnChatBack();
                break;
            case R.id.btn_chat_setting: // 聊天设置
                actionOfBtnChatSetting();
                break;
            default:
                break;
        }
    }

    private void actionOfBtnChatBack() {
        back();
    }

    @Override
    public void finish() {
        // Every exit, including the one after a chat-settings result, deletes this peer's
        // fire-after-read messages from MessageDao before the activity closes.
        MessageDao.getInstance().delFireMsg(mTo);
        super.finish();
    }

    protected void actionOfBtnChatSetting() {
        // Sets the static Util.ADD_OR_DEL_TPYE to 1 before opening the member screen with this
        // peer as the only affiliate. If that screen returns RESULT_OK, onActivityResult finishes
        // this chat.
        Util.ADD_OR_DEL_TPYE = 1;
        String str = mTo;
        ArrayList<String> affiliates = new ArrayList<String>();
        affiliates.add(str);
        Bundle bundle = new Bundle();
        bundle.putString("jid", mTo);
        bundle.putString("style", "chat");
        bundle.putString("from", XmppConstant.ChatType.SingleChat.toString());
        bundle.putString("Interest", "hasInterest");
        bundle.putStringArrayList("affiliates", affiliates);
        bundle.putString("chatname", mChatName);
        Intent intent = new Intent();
        intent.setClass(this, AddChatPeopleActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, CHAT_SETTING_RESULT);
    }

    /**
     * 选择录音
     */
    private void actionOfBtnChatVoice() {
        // Voice mode: hides the text box, send button and all panels, and shows the tape button
        // and the keyboard toggle. An open keyboard is closed.
        mBtnChatVoice.setVisibility(View.GONE);
        mEtChatContent.setVisibility(View.GONE);
        mBtnChatSend.setVisibility(View.GONE);
        mBtnChatAdd.setVisibility(View.VISIBLE);
        mLayoutEmo.setVisibility(View.GONE);
        mLayoutMore.setVisibility(View.GONE);
        mLayoutAdd.setVisibility(View.GONE);

        mBtnChatKeyboard.setVisibility(View.VISIBLE);
        mBtnChatTape.setVisibility(View.VISIBLE);
        if (isSoftInputShown()) {
            hideSoftInput();
        }
    }

    /**
     * 选择软键盘
     */
    private void actionOfBtnChatKeyboard() {
        // Text mode: brings back the text box, opens the keyboard if it is not already showing,
        // and scrolls to the newest message.
        mBtnChatKeyboard.setVisibility(View.GONE);
        mBtnChatTape.setVisibility(View.GONE);
        mBtnChatVoice.setVisibility(View.VISIBLE);
        mEtChatContent.setVisibility(View.VISIBLE);
        if (!isSoftInputShown()) {
            showSoftInput();
        }
        scrollListViewToBottom();
    }

    /**
     * 选择表情
     */
    private void actionOfBtnChatEmo() {

        // Three cases. With the emoji panel open, it switches to the keyboard. With the keyboard
        // open, it swaps to the panel under a height lock. With neither open, the panel appears
        // after 200 ms without a lock.
        if (!isListViewReachBottomEdge(mListView)) {
            scrollListViewToBottom();
        }

        mBtnChatKeyboard.setVisibility(View.GONE);
        mBtnChatTape.setVisibility(View.GONE);
        mBtnChatVoice.setVisibility(View.VISIBLE);
        mEtChatContent.setVisibility(View.VISIBLE);
        if (mLayoutEmo.isShown()) { // 表情显示，点击后直接显示键盘
            lockContentHeight();// 显示软件盘时，锁定内容高度，防止跳闪。
            hideEmoLayout(true);//隐藏表情布局，显示软件盘。
            // 软件盘显示后，释放内容高度
            unlockContentHeightDelayed();
        } else {
            if (isSoftInputShown()) { // 同表情切换为键盘,直接显示
                lockContentHeight();// 显示软件盘时，锁定内容高度，防止跳闪。
                showEmoLayout();
                unlockContentHeightDelayed();
            } else {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showEmoLayout();
                    }
                }, 200);
            }
        }
    }

    /**
     * 发送文本信息
     */
    private void actionOfBtnChatSend() {
        // Each mention typed as "@name " is replaced by its jid inside the [G@FB] and [/G@FE]
        // markers, and the trailing space is consumed. With atNames ["@Bob"] and atJids
        // ["bob@host"], "hi @Bob ok" becomes "hi [G@FB]bob@host[/G@FE]ok".
        String content = mEtChatContent.getText().toString();
        for (int i = 0; i < atNames.size(); i++) {
            String atName = atNames.get(i);
            String jid = atJids.get(i);
            if (content.contains(atName + " ")) {
                content = content.replace(atName + " ", "[G@FB]" + jid + "[/G@FE]");
            }
        }
        // Empty text sends nothing and keeps the mention lists. Otherwise call-back mode takes
        // priority over fire-after-read, and plain text is the fallback.
        if (!TextUtils.isEmpty(content)) {
            if (isCallback) {
                XmppEngine.getInstance().getMessageManager().sendCallBackMessageAction(content);
            } else if (fireReaded) {
                XmppEngine.getInstance().getMessageManager().sendFireAfterReadMessageAction(content);
            } else {
                XmppEngine.getInstance().getMessageManager().sendMessageAction(content);
            }
            // The box and mention lists are cleared at once. The fire and call-back flags stay set
            // until the engine reports the message as sent.
            mEtChatContent.setText("");
            atNames.clear();
            atJids.clear();
        }

    }

    /**
     * 选择更多
     */
    private void actionOfBtnChatAdd() {
        // Same three-way switch as the emoji button, but for the add panel: open panel goes to
        // keyboard, open keyboard goes to panel under a height lock, neither open shows the panel
        // after 200 ms.
        if (!isListViewReachBottomEdge(mListView)) {
            scrollListViewToBottom();
        }
        mBtnChatKeyboard.setVisibility(View.GONE);
        mBtnChatTape.setVisibility(View.GONE);
        mBtnChatVoice.setVisibility(View.VISIBLE);
        mEtChatContent.setVisibility(View.VISIBLE);
        if (mLayoutAdd.isShown()) { // 更多显示，点击后直接显示键盘
            lockContentHeight();// 显示软件盘时，锁定内容高度，防止跳闪。
            hideMoreLayout(true);//隐藏更多布局，显示软件盘。
            // 软件盘显示后，释放内容高度
            unlockContentHeightDelayed();
        } else {
            if (isSoftInputShown()) { // 键盘切换为更多,直接显示
                lockContentHeight();// 显示软件盘时，锁定内容高度，防止跳闪。
                showMoreLayout();
                unlockContentHeightDelayed();//软件盘显示后，释放内容高度
            } else {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMoreLayout();
                    }
                }, 200);
            }
        }
    }

    /**
     * Closes every bottom panel. onActivityResult calls it after each result, whatever the
     * outcome.
     */
    private void hideOtherItems() {
        mLayoutMore.setVisibility(View.GONE);
        mLayoutAdd.setVisibility(View.GONE);
        mLayoutEmo.setVisibility(View.GONE);
    }

    /**
     * 选择图片
     */
    private void actionOfTvPicture() {

        // Opens the multi-image picker with a camera tile, at most 3 images and count mode 1. Its
        // "select_result" list is handled by processLoadImageResult.
        int selectedMode = 1;
        boolean showCamera = true;
        int maxNum = 3;
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera",
                showCamera);
        intent.putExtra("max_select_count", maxNum);
        intent.putExtra("select_count_mode",
                selectedMode);
        startActivityForResult(intent, LOAD_IMAGE_RESULT);
    }

    /**
     * 拍摄照片
     */
    private void actionOfTvCamera() {
        // The camera writes straight to photo_name, so the result intent carries no data and the
        // path is taken from that field.
        Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photo_name)));
        startActivityForResult(intent_camera, LOAD_CAMERA_RESULT);
    }

    /**
     * 选择文件
     */
    private void actionOfTvFile() {
        // Opens the custom "startFileChooser" action through a system chooser. If no activity can
        // handle it, a toast is shown instead of crashing.
        Intent intent = new Intent("startFileChooser");
        intent.setType("file/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(
                    Intent.createChooser(intent, "请选择一个要上传的文件"),
                    LOAD_FILE_RESULT);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ************* start update UI for activity *********
     */

    /**
     * 历史聊天记录
     *
     * @return
     */
    public List<IMMessage> getHistoryMessages(int page) {
        // Asks MessageDao for up to (page + 1) * 18 messages of this chat, passed as a string:
        // page 1 gives "36".
        return MessageDao.getInstance().getMessages(mTo, ((page + 1) * 18) + "");
    }

    /**
     * 刷新历史消息
     *
     * @param list
     * @param page
     */
    public void refreshHistoryMessage(List<IMMessage> list, int page) {
        // Keeps the reading position when rows are added. With 18 rows before and 36 after, row 18
        // is selected, which is the first previously visible row when the new rows come in at the
        // top.
        int lastCount = mListView.getCount();
        mAdapter.setList(list);
        mAdapter.notifyDataSetChanged();
        int newCount = mListView.getCount();
        if (newCount > lastCount) {
            mListView.setSelection(newCount - lastCount);
        }
    }

    // ******************** start TextWatcher is interface **
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * The send button shows only while the box has text, and the add button takes its place when
     * it is empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s)) {
            mBtnChatSend.setVisibility(View.VISIBLE);
            mBtnChatAdd.setVisibility(View.GONE);
        } else {
            mBtnChatSend.setVisibility(View.GONE);
            mBtnChatAdd.setVisibility(View.VISIBLE);
        }

        // Mention handling applies only to room jids.
        if (mTo.contains("@conference")) {
            // A single "@" typed as an insertion, with nothing deleted, opens the member picker,
            // but only for a room known to the group manager. The jids already mentioned are
            // passed along. Pasting "@x" has count 2 and does not open it.
            if (before == 0 && s != null && s.length() > 0) {
                if (s.subSequence(start, start + 1).toString().equals("@")
                        && before != 1 && count == 1) {

                    if (XmppEngine.getInstance().getGroupManager().getJidRoomMap().containsKey(mTo)) {
                        Intent intent = new Intent(this, GroupRoomListActivity.class);
                        Bundle bdgroup = new Bundle();
                        bdgroup.putString("UCGroupId", mTo);
                        bdgroup.putStringArrayList("atJids", (ArrayList<String>) atJids);
                        intent.putExtras(bdgroup);
                        startActivityForResult(intent, REQUSET);
                    }
                }
            }
            // A one-character deletion is checked against each mention. A mention no longer found
            // in the text is marked for removal. If the cursor sits right at a mention's end, the
            // whole mention text is deleted and marked too. Only the last mention marked in the
            // loop leaves the lists.
            String strtmp = mEtChatContent.getText().toString();
            int index = mEtChatContent.getSelectionStart();
            //删除
            if (before == 1 && atNames != null) {
                String attmp = null;
                String jid = null;
                for (int i = 0; i < atNames.size(); i++) {
                    String at = atNames.get(i);
                    int startAt = strtmp.indexOf(at);
                    if (startAt == -1) {
                        attmp = at;
                        jid = atJids.get(i);
                    } else {
                        int endAt = strtmp.indexOf(at) + at.length();
                        if (index == endAt) {
                            mEtChatContent.getText().delete(startAt, endAt);
                            attmp = at;
                            jid = atJids.get(i);
                        }
                    }
                }
                // When nothing was marked, both values stay null and the lists are unchanged.
                // Removing by value drops the first equal entry.
                atNames.remove(attmp);
                atJids.remove(jid);
                LogUtils.e(atNames.toString());
            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // ********************* start FinishTapeListener
    // ********************** interface **
    @Override
    public void onFinishTape(String voicePath, int time) {
        // 发送语音
        XmppEngine.getInstance().getMessageManager().sendVoiceAction(voicePath, time);
        // The recorded file path and duration are handed to the message manager first, then the
        // list jumps to the bottom.
        scrollListViewToBottom();
    }

    @SuppressLint("ShowToast")
    public void showToast(int strId) {
        Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Appends the message to mMessageList, marks it read in memory and in MessageDao, then asks
     * the adapter to redraw.
     */
    public void receiveMessage(IMMessage msg) {
        LogUtils.e(msg.toString());
        mMessageList.add(msg);
        msg.setRead("1");
        MessageDao.getInstance().updateMessageRead(msg);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 处理各请求的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are processed, keyed by request code. Cancelled or failed results
        // fall through, and hideOtherItems still runs for them.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case LOAD_IMAGE_RESULT:
                        if (data != null) {
                            processLoadImageResult(data);
                        }
                        break;
                    case LOAD_CAMERA_RESULT: // data 为null
                        processLoadCameraResultNew();
                        break;
                    case LOAD_FILE_RESULT:
                        if (data != null) {
                            processLoadFileResult(data);
                        }
                        break;
                    case LOAD_ZOOM_RESULT:
                        if (data != null) {
                            processLoadZoomResult(data);
                        }
                        break;
                    case SELECT_DICT_REQUEST_CODE:
                        // Passed on even when data is null, because processSelectDirResult checks
                        // for null itself and shows a toast.
                        processSelectDirResult(data);
                        break;
                    case REQUSET:
                        // The picked member's jid comes back under "MEMBERJID". The room's own jid
                        // means everyone. Otherwise the name comes from a matching entry in list,
                        // and if none matches, from the jid's part before '@'.
                        memberJId = data.getStringExtra("MEMBERJID");
                        // 选择了全体人员
                        if (memberJId.equals(mTo)) {
                            memberName = "全部群内人员";
                        } else {
                            String atMemberName = null;
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getJid().equals(memberJId)) {
                                        atMemberName = list.get(i).getVcardName();
                                        break;
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(atMemberName)) {
                                memberName = atMemberName;
                            } else {
                                if (memberJId.contains("@")) {
                                    memberName = memberJId.split("@")[0];
                                } else {
                                    memberName = memberJId;
                                }
                            }
                        }

                        // 获取输入框当前的光标位置
                        int index = mEtChatContent.getSelectionStart();
                        // The "@" the user typed is already just before the cursor, so inserting
                        // "name " there produces "@name ", the exact form that send and draft
                        // processing look for.
                        String atName = "@" + memberName;

                        Editable editable = mEtChatContent.getText();

                        editable.insert(index, memberName + " ");

                        atNames.add(atName);
                        atJids.add(memberJId);
                        String strtmp = mEtChatContent.getText().toString();
                        // The whole text is rebuilt with mention colors and emoji spans, which
                        // moves the cursor, so it is put back at the end of the text rather than
                        // at the insertion point.
                        SpannableString ss = initEtChatContent(strtmp);
                        // 重新设置带表情与@着色的文本
                        mEtChatContent.setText(ExpressionUtil.getEmoAndURLSpannableString(ss, this));
                        // 设置光标
                        mEtChatContent.setSelection(mEtChatContent.getText().length());
                        break;
                    // The settings screen returning RESULT_OK closes this chat, and through finish
                    // its fire-after-read messages are deleted.
                    case CHAT_SETTING_RESULT:
                        finish();
                        break;
                    case REQUEST_VEDIO:
                        processSendVedio(data);
                        break;
                    case SHARE_LOCATION:
                        if (data != null) {
                            processLocationResult(data);
                        }
                        break;
                    case SHOW_FULL_IMG_REQUEST_CODE:
                        processForwardImg(data);
                        break;
                }// end switch
                break;
            default:
                break;
        }// end switch
        hideOtherItems();
    }

    /**
     * Colors the first occurrence of each mention in the text. A mention repeated later in the
     * text is only colored once.
     */
    private SpannableString initEtChatContent(String strtmp) {
        //对@内容进行着色
        SpannableString ss = new SpannableString(strtmp);
        if(atNames != null){
            for(String str:atNames){
                ss.setSpan(new ForegroundColorSpan(-16776961), strtmp.indexOf(str), (strtmp.indexOf(str) + str.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    /**
     * Type 1, an outgoing image, is forwarded from PICPATH/fileName. Type 0, an incoming image, is
     * forwarded from its cache file, named by the MD5 generator from the formatted URL plus ".0".
     * Any other type, including the default 11, does nothing.
     */
    private void processForwardImg(Intent data) {
        int msgType = data.getIntExtra("message_img_type", 11);
        String imgPath = data.getStringExtra("message_img_path");
        String fileName = data.getStringExtra("message_file_name");
        if (msgType == 1) {//outgoing pictureMsg
            String srcPath = Util.PICPATH + "/" + fileName;
            Intent intent = new Intent(this, ForwardActivity.class);
            intent.putExtra("select_type", "picture");
            intent.putExtra("picture", srcPath);
            startActivity(intent);
        } else if (msgType == 0) {//incoming pictureMsg
            String key = FecUtil.formatAvatarUrl(imgPath);
            MD5FileNameGenerator generator = new MD5FileNameGenerator();
            String codeKey = generator.generate(key);
            String srcPath = Util.CACHEPATH + "/" + codeKey + ".0";
            Intent intent = new Intent(this, ForwardActivity.class);
            intent.putExtra("select_type", "picture");
            intent.putExtra("picture", srcPath);
            intent.putExtra("filename", fileName);
            startActivity(intent);
        }
    }

    /**
     * Hands the recorder's "vedio_path" extra, a path without a suffix, to the message manager.
     */
    private void processSendVedio(Intent data) {
        String filePathWithoutSuf = data.getStringExtra("vedio_path");
        XmppEngine.getInstance().getMessageManager().sendVedioAction(filePathWithoutSuf);
    }


    /**
     * The file name is the last "/" segment of the path. Choosing item 0 requires the offline-file
     * privilege. The file is then copied into Util.PATH under a name made from the time string
     * with spaces, '-' and ':' removed, plus the original extension: "12:30:05" and "a.pdf" give
     * "123005.pdf". The copy is what gets sent.
     */
    private void showConfirmFileDialog(final String filePath) {
        String[] cutString = filePath.split("/");
        int len = cutString.length;
        final String fileName = cutString[len - 1];

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (!PrivilegeUtil.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_SENDOFFLINEFILE)) {
                            Toast.makeText(ChatBaseActivity.this, "您暂时没有发送离线文件的权限", Toast.LENGTH_LONG).show();
                            dialog.cancel();
                            break;
                        }
                        Log.i("lll", "=filePath=" + filePath);
                        String name = ConnectionUtils.getStringTime().replace(" ", "").replace("-", "").replace(":", "");
                        if (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf(".") != -1) {
                            name = name + fileName.substring(fileName.lastIndexOf("."));
                        }
                        String desPath = Util.PATH + "/" + name;
                        new File(Util.PATH).mkdirs();
                        MessageUtil.fileChannelCopy(new File(filePath), new File(desPath));
                        Log.i("lll", "=desPath=" + desPath);
                        XmppEngine.getInstance().getMessageManager().sendFileAction(desPath, true);
                        break;
                    case 1:
                        break;
                    // Any other item returns without dialog.cancel(); items 0 and 1 close the
                    // dialog after their work.
                    default:
                        return;
                }
                dialog.cancel();
            }
        };

        // 询问是否发送文件给对方
        new AlertDialog.Builder(this)
                .setTitle(String.format(getResources().getString(R.string.send_file), fileName))
                .setItems(R.array.send_file_items, listener).show();

    }

    /**
     * Asks whether to send the file as an offline file. Only the positive button sends, and both
     * buttons close the dialog.
     */
    private void showConfirmSendOfflineFileDialog(final String filePath) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        XmppEngine.getInstance().getMessageManager().sendFileAction(filePath, true);
                        dialog.cancel();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                }
            }
        };

        new AlertDialog.Builder(ChatBaseActivity.this)
                .setTitle("提示")
                .setMessage("对方不在线，是否发送离线文件")
                .setPositiveButton("离线发送", listener)
                .setNegativeButton("取消", listener)
                .show();
    }


    /**
     * 选择存储的目录的监听器
     *
     * @param data
     */
    private void processSelectDirResult(Intent data) {
        // A null result shows a toast. Otherwise the picked directory URI is turned into a path,
        // and the file message stored in sOperMsg is saved there.
        if (data == null) {
            showToast(R.string.can_not_access_data);
            return;
        }
        Uri uri = data.getData();
        String dir = MessageUtil.getFilePathByUri(uri);
        checkOverrideFile(sOperMsg, dir);
    }

    // 发送文件
    private void processLoadFileResult(Intent data) {
        // Turns the picked URI into a path and asks for confirmation before copying and sending.
        Uri uri = data.getData();
        String filePath = MessageUtil.getFilePathByUri(uri);
        showConfirmFileDialog(filePath);
    }

    // 发送位置信息
    private void processLocationResult(Intent data) {
        // Reads the picked location's picture URL, address, coordinates and name, and sends them.
        // Missing coordinates default to 0, and the longitude is read from the "longtitude" extra.
        Log.d(TAG, "processLocationResult");
        String filePath = data.getStringExtra("picture_url");
        String address = data.getStringExtra("address");
        double latitude = data.getDoubleExtra("latitude", 0);
        double longitude = data.getDoubleExtra("longtitude", 0);
        String name = data.getStringExtra("name");
        Log.d(TAG, "FilePath: " + filePath + "Addr: " + address + "Latitude: " + latitude + "Longitude:" + longitude + "Name: " + name);
        XmppEngine.getInstance().getMessageManager().sendLocationAction(filePath, latitude + "", longitude + "", name, address);
    }

    // 发送图片
    private void processLoadImageResult(Intent data) {
        // Each picked image is copied and sent on its own thread. The shared AtomicInteger gives
        // each thread a distinct sequence number, 0, 1, 2 and so on, for changePicNameToTime. A
        // failed copy posts SEND_IMAGE_MESSAGE_FAILED so the toast runs on the UI thread.
        List<String> pickedImageList = data.getStringArrayListExtra("select_result");
        Boolean isOriginal = data.getBooleanExtra("is_original", false);
        // 获取图片
        File PicDir = new File(Util.PICPATH);
        if (!PicDir.exists()) {
            // mkdir creates only the last directory level, so the parent of PICPATH must already
            // exist.
            PicDir.mkdir();
        }

        AtomicInteger ai = new AtomicInteger(0);

        for (int i = 0; i < pickedImageList.size(); i++) {
            final String picturePath = pickedImageList.get(i);
            final String pictureName = MessageUtil.getFilenameByFilepath(picturePath);

            // In original mode the image is copied to PICPATH under the new name and sent with
            // false. Otherwise it is copied under the "un_" name, and the path without that prefix
            // is sent with true.
            if (isOriginal) {

                Thread thread = new Thread() {
                    @Override
                    public void run() {

                        String changedname = Util.changePicNameToTime(pictureName, ai.getAndIncrement());
                        String desPath = Util.PICPATH + "/" + changedname;
                        if (MessageUtil.fileChannelCopy(new File(picturePath), new File(desPath))) {
                            XmppEngine.getInstance().getMessageManager().sendImageAction(desPath, false);//保存到聊天记录
                        } else {
                            mHandler.sendEmptyMessage(SEND_IMAGE_MESSAGE_FAILED);
                        }
                    }
                };
                thread.start();
            } else {

                Thread thread = new Thread() {
                    @Override
                    public void run() {

                        String changedname = Util.changePicNameToTime(pictureName, ai.getAndIncrement());
                        String changedUNName = "un_" + changedname;
                        String desPic = Util.PICPATH + "/" + changedname;
                        String desPicUN = Util.PICPATH + "/" + changedUNName;

                        if (MessageUtil.fileChannelCopy(new File(picturePath), new File(desPicUN))) {
                            XmppEngine.getInstance().getMessageManager().sendImageAction(desPic, true);
                        } else {
                            mHandler.sendEmptyMessage(SEND_IMAGE_MESSAGE_FAILED);
                        }
                    }
                };
                thread.start();
            }
        }
    }


    /**
     * The camera result always goes through the confirmation dialog, using the fixed capture path.
     */
    private void processLoadCameraResultNew() {
        showConfirmPicDialog(photo_name);
    }

    /**
     * Copies the captured photo to a timestamped "_z.jpg" file in a picture folder on external
     * storage, then asks for confirmation. If the result has no extras, nothing happens.
     */
    private void processLoadZoomResult(Intent data) {

        Bundle extras = data.getExtras();
        if (extras != null) {
            Log.d("Acrophone", "extras != null");
            DateFormat dmFormat_default = new DateFormat();
            String save_photo_name = dmFormat_default.format(
                    "yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
                    + "_z.jpg";
            String path = Environment.getExternalStorageDirectory()
                    + "/Acrophone/picture";
            File files = new File(path);
            if (!files.exists()) {
                files.mkdir();
            }
            String file_save_path = path + "/" + save_photo_name;
            Util.savePicToSdcard(photo_name, file_save_path);
            showConfirmPicDialog(file_save_path);
        }
    }

    /**
     * The dialog shows the file size next to the "original" checkbox and cannot be dismissed by
     * tapping outside, only with its own buttons. Checked sends the renamed copy with false, and
     * unchecked sends through the "un_" copy with true, the same two ways processLoadImageResult
     * uses.
     */
    private void showConfirmPicDialog(final String picturePath) {
        long size = new File(picturePath).length();
        String[] cutString = picturePath.split("/");
        int len = cutString.length;
        final String pictureName = cutString[len - 1];

        final View view = (LayoutInflater.from(ChatBaseActivity.this)).inflate(R.layout.popup_for_image_send, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);

        // show() returns the dialog, so the button handlers below can close it.
        final AlertDialog dialog = builder.show();

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("确认发送图片");
        TextView fileSize = (TextView) view.findViewById(R.id.tv_send_orignal);
        fileSize.setText(getString(R.string.original_image)
                + "("
                + MessageUtil.formatFileSize("" + size) + ")");
        final CheckBox cb = (CheckBox) view.findViewById(R.id.cb_send_orignal);
        TextView cancle = (TextView) view.findViewById(R.id.canel_sub_btn);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        TextView submit = (TextView) view.findViewById(R.id.update_sub_btn);
        submit.setOnClickListener(new View.OnClickListener() {
            // 发送图片
            @Override
            public void onClick(View v) {
                if (cb.isChecked()) {
                    // 获取图片
                    File PicDir = new File(Util.PICPATH);
                    if (!PicDir.exists()) {
                        PicDir.mkdir();
                    }

                    String changedname = Util.changePicNameToTime(pictureName);
                    String desPath = Util.PICPATH + "/" + changedname;

                    Thread thread = new Thread() {
                        @Override
                        public void run() {

                            //当选择“原图”时，在原图的基础上重命名后，放在Util.PICPATH目录下
                            if (MessageUtil.fileChannelCopy(new File(picturePath), new File(desPath))) {
                                XmppEngine.getInstance().getMessageManager().sendImageAction(desPath, false);//保存到聊天记录
                            } else {
                                mHandler.sendEmptyMessage(SEND_IMAGE_MESSAGE_FAILED);
                            }
                        }
                    };
                    thread.start();
                    // The dialog closes right away, while the copy and send continue on the worker
                    // thread.
                    dialog.cancel();


                } else {
                    // 获取图片
                    File PicDir = new File(Util.PICPATH);
                    if (!PicDir.exists()) {
                        PicDir.mkdir();
                    }
                    String changedname = Util.changePicNameToTime(pictureName);
                    String changedUNName = "un_" + changedname;
                    String desPic = Util.PICPATH + "/" + changedname;
                    String desPicUN = Util.PICPATH + "/" + changedUNName;

                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            boolean tmp = (MessageUtil.fileChannelCopy(new File(picturePath), new File(desPicUN)));
                            LogUtils.e(tmp + "");
                            if (tmp) {
                                XmppEngine.getInstance().getMessageManager().sendImageAction(desPic, true);
                            } else {
                                mHandler.sendEmptyMessage(SEND_IMAGE_MESSAGE_FAILED);
                            }
                        }
                    };
                    thread.start();
                    dialog.cancel();
                }
            }
        });
    }


    /**
     * Pull-to-refresh from the XListView loads a larger history page.
     */
    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMore() {
    }

    // 显示文件接收确认菜单
    public void showConfirmReceiveFile(final IMMessage msg) {
        // Offers three choices for an incoming file. Receive saves it to MessageConstant.FILE_DIR.
        // Save-as keeps the message in sOperMsg and opens a directory chooser. Reject tells the
        // message manager to refuse the file by name.
        final String fileName = msg.getFileName();

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: // 从发送方接收
                        dialog.cancel();
                        recvRealFile(msg, MessageConstant.FILE_DIR);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL: // 存为文件
                        dialog.cancel();
                        sOperMsg = msg;
                        startDictChooser();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        XmppEngine.getInstance().getMessageManager().rejectFileAction(fileName);
                        break;
                }
            }
        };

        new File(Util.PATH + "/" + fileName);

        String message = getResources().getString(R.string.recv_online_file_name, msg.getFileName()) + "\n" +
                getResources().getString(R.string.recv_online_file_size, MessageUtil.formatFileSize(msg.getFileSize()));
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialog);
        builder.setTitle(R.string.recv_online_file);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.receive_file, listener);
        builder.setNeutralButton(R.string.save_as_file, listener);
        builder.setNegativeButton(R.string.reject_file, listener);
        builder.create().show();
    }

    /**
     * 选择文件保存的目录
     */
    private void startDictChooser() {
        // Like the file chooser, but the "is_directory_extra" flag asks for a directory. The
        // result arrives under SELECT_DICT_REQUEST_CODE.
        Intent intent = new Intent("startFileChooser");
        intent.putExtra("is_directory_extra", true);
        intent.setType("file/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(
                intent, SELECT_DICT_REQUEST_CODE);
        return;
    }

    /**
     * 检查是否要覆盖已有文件
     */
    private void checkOverrideFile(final IMMessage msg, final String dir) {
        // If a file with the same name already exists in the chosen directory, the user is asked
        // first, and only the positive button overwrites. The neutral cancel button reaches the
        // default branch, and the dialog still closes as AlertDialog buttons do. Otherwise the
        // file is received directly.
        File file = new File(dir + "/" + msg.getFileName());
        if (file.exists()) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            recvRealFile(msg, dir);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.cancel();
                            break;
                        default:
                            break;
                    }
                }
            };

            String message = getResources().getString(R.string.recv_online_file_name, msg.getFileName()) + "\n" +
                    getResources().getString(R.string.recv_online_file_size, MessageUtil.formatFileSize(msg.getFileSize()));
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialog);
            builder.setTitle(R.string.recv_online_file_exsit);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.override_file, listener);
            builder.setNeutralButton(R.string.cancel, listener);
            builder.create().show();
        } else {
            recvRealFile(msg, dir);
        }
    }


    /**
     * 接收文件
     */
    private void recvRealFile(IMMessage msg, String dir) {
        // Records the target directory on the message and starts the receive. A web-file query
        // with the peer, the own jid and the target path is then sent through RecordSender, and
        // its reply packets are ignored.
        msg.setFileLocalPath(dir);

        // 接收文件
        XmppEngine.getInstance().getMessageManager().receiveFileAction(msg);

        PacketListener packetListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                // response is ignored
            }
        };

        String from = ConnectionUtils.loginName + "@" + ConnectionUtils.host;
        String filePath = dir + "/" + msg.getFileName();
        RecordSender.getInstance().sendQueryWebFileAction(packetListener, mTo, from, filePath);

    }


    /**
     * Opens the add panel at the keyboard's height so the list keeps the same size when the two
     * swap. If no height can be measured now, the stored value is used, or 800 pixels when nothing
     * is stored. The height is read before the keyboard is hidden.
     */
    private void showMoreLayout() {
        mLayoutMore.setVisibility(View.VISIBLE);
        mLayoutAdd.setVisibility(View.VISIBLE);
        mLayoutEmo.setVisibility(View.GONE);
        mEtChatContent.clearFocus();
        int softInputHeight = getSupportSoftInputHeight();
        if (softInputHeight <= 0) {
            softInputHeight = sp.getInt(SHARE_PREFERENCE_TAG, 800);
        }
        hideSoftInput();
        mLayoutMore.getLayoutParams().height = softInputHeight;
        mLayoutMore.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only when the panel is on screen. Keyboard display is optional, so scrolling can close
     * the panel without opening the keyboard.
     */
    private void hideMoreLayout(boolean showKeyboard) {
        if (mLayoutMore.isShown()) {
            mLayoutMore.setVisibility(View.GONE);
            if (showKeyboard) {
                showSoftInput();
            }
        }
    }

    /**
     * The emoji panel sits inside mLayoutMore next to the add panel, so the outer layout is shown
     * and the add panel hidden first. Then it is sized like showMoreLayout.
     */
    private void showEmoLayout() {
        mLayoutMore.setVisibility(View.VISIBLE);//emoLayout与mLayoutAdd同级，需先显示外层布局
        mLayoutAdd.setVisibility(View.GONE);
        int softInputHeight = getSupportSoftInputHeight();
        if (softInputHeight <= 0) {
            softInputHeight = sp.getInt(SHARE_PREFERENCE_TAG, 800);
        }
        hideSoftInput();
        mLayoutEmo.getLayoutParams().height = softInputHeight;
        mLayoutEmo.setVisibility(View.VISIBLE);
        mEtChatContent.clearFocus();
    }


    /**
     * Hides the outer layout along with the emoji panel, and opens the keyboard if asked.
     */
    private void hideEmoLayout(boolean showKeyboard) {
        if (mLayoutEmo.isShown()) {
            mLayoutMore.setVisibility(View.GONE);//emoLayout与mLayoutAdd同级，同时隐藏外层布局
            mLayoutEmo.setVisibility(View.GONE);
            if (showKeyboard) {
                showSoftInput();
            }
        }
    }

    /**
     * 锁定内容高度，防止跳闪
     */
    private void lockContentHeight() {
        // Pins the list to its current pixel height with zero weight, so it does not stretch or
        // shrink while the keyboard and a panel swap. unlockContentHeightDelayed gives the weight
        // back.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListView.getLayoutParams();
        params.height = mListView.getHeight();
        params.weight = 0.0F;
    }

    /**
     * 释放被锁定的内容高度
     */
    private void unlockContentHeightDelayed() {
        // Restores weight 1 after 200 ms, which gives the keyboard or panel time to settle before
        // the list may resize.
        mEtChatContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout.LayoutParams) mListView.getLayoutParams()).weight = 1.0F;
            }
        }, 200L);
    }


    /**
     * 编辑框获取焦点，并显示软件盘
     */
    private void showSoftInput() {
        // Focus is requested at once, and the keyboard request is posted so it runs after the
        // focus change has been handled.
        mEtChatContent.requestFocus();
        mEtChatContent.post(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(mEtChatContent, 0);
            }
        });
    }

    /**
     * 延迟弹出软键盘，弹出后再延迟读取并保存一次软键盘高度
     */
    private void showSoftInputAndGetHeight() {
        // First-run measurement: waits 500 ms before opening the keyboard, then waits another 500
        // ms after the IME reports back before reading the height, which getSupportSoftInputHeight
        // also saves.
        LogUtils.e("*********&&&&&((((_____))))");
        mEtChatContent.requestFocus();
        mEtChatContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(mEtChatContent, 0, new ResultReceiver(mHandler) {

                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        mEtChatContent.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getSupportSoftInputHeight();
                            }
                        }, 500);
                    }
                });
            }
        }, 500);
    }

    /**
     * 隐藏软件盘
     */
    private void hideSoftInput() {
        mInputManager.hideSoftInputFromWindow(mEtChatContent.getWindowToken(), 0);
    }

    /**
     * 是否显示软件盘
     */
    private boolean isSoftInputShown() {
        // A positive measured height means the keyboard is open. The call also saves that height
        // as a side effect.
        return getSupportSoftInputHeight() > 0;
    }

    /**
     * 获取软件盘高度，大于0时保存
     */
    private int getSupportSoftInputHeight() {
        // Keyboard height is the root view's height minus the bottom of the visible frame, minus
        // the navigation bar on API 20 and above. Example: root 1920, visible bottom 1100 and a
        // 144 bar give 676, which is saved. With the keyboard closed the bottom is 1776, and 1920
        // - 1776 - 144 = 0, which is not saved.
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = getWindow().getDecorView().getRootView().getHeight();
        int softInputHeight = screenHeight - r.bottom;
        if (Build.VERSION.SDK_INT >= 20) {
            // 减去底部导航栏的高度
            softInputHeight = softInputHeight - getSoftButtonsBarHeight();
        }

        if (softInputHeight < 0) {
            Log.e("EmotionInputDetector", "Warning: value of softInputHeight is below zero!");
        }
        LogUtils.e("********" + softInputHeight);
        if (softInputHeight > 0) {
            sp.edit().putInt(SHARE_PREFERENCE_TAG, softInputHeight).apply();
        }
        return softInputHeight;
    }

    /**
     * 底部导航栏的高度
     */
    @TargetApi(17)
    private int getSoftButtonsBarHeight() {
        // Navigation bar height is the real display height minus the usable height: 1920 - 1776 =
        // 144. If there is no difference, 0 is returned. getRealMetrics needs API 17, hence the
        // annotation.
        DisplayMetrics metrics = new DisplayMetrics();
        // 可用屏幕高度
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        // 获取当前屏幕的真实高度
        this.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }


    /**
     * Reports to BaseScreen that this screen has a back action, which back() provides.
     */
    @Override
    public boolean hasBack() {
        return true;
    }

    /**
     * Observer callback from the status and message managers. refreshChat and a newMessage for
     * this peer reload in an AsyncTask, and a newMessage also marks this chat read. sendMessage
     * reloads on the calling thread. sentMessage and groupUpdate go through mHandler. A finished
     * download shows its saved path in a toast.
     */
    @Override
    public void update(Observable observable, Object value) {
        if ((value instanceof XmppObservable.UpdateType)) {
            if ((value).equals(XmppObservable.UpdateType.refreshChat)) {
                RefreshHistoryMessage refresh = new RefreshHistoryMessage();
                refresh.execute();
            } else if ((value).equals(XmppObservable.UpdateType.sendMessage)) {
                mMessageList = getHistoryMessages(mMessagePage);
                refreshHistoryMessage(mMessageList, mMessagePage);
            } else if ((value).equals(XmppObservable.UpdateType.refreshConnectionState)) {
                StatusManager.ConnectionState state = XmppEngine.getInstance().getStatusManager().getConnectionState();
                if (!state.equals(StatusManager.ConnectionState.bothOffline)
                        && !state.equals(StatusManager.ConnectionState.xmppOffline)) {
                    // Reconnected, or at least not offline, so subclasses may reload their state.
                    resetData();
                }
            } else if ((value).equals(XmppObservable.UpdateType.sentMessage)) {
                mHandler.sendEmptyMessage(SENT_MESSAGE);
            } else if ((value).equals(XmppObservable.UpdateType.groupUpdate)) {
                mHandler.sendEmptyMessage(ROOM_UPDATE_MSG);
            }
        } else if (value instanceof XmppObservable.UpdateData) {
            XmppObservable.UpdateData data = (XmppObservable.UpdateData) value;

            if (((XmppObservable.UpdateData) value).getType().equals(XmppObservable.UpdateType.newMessage)) {
                String jid = ((XmppObservable.UpdateData) value).getBundle().getString("mTo");
                // The bundle's "mTo" decides whether the new message belongs to this chat.
                // Messages for other chats are ignored here.
                if (!TextUtils.isEmpty(jid) && jid.equals(mTo)) {
                    MessageDao.getInstance().updateMessageRead(mTo, "1");
                    new RefreshHistoryMessage().execute();
                }
            } else if (data.getType() == XmppObservable.UpdateType.fileDownloaded) {
                String filePath = data.getBundle().getString(DOWNLOAD_FILE_PATH);
                String toastStr = getResources().getString(R.string.file_save_path, filePath);
                Toast.makeText(getApplicationContext(), toastStr, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 滚动到列表底部
     */
    private void scrollListViewToBottom() {
        // Posted so the selection is applied after pending layout passes, for example after new
        // rows were added.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(mListView.getBottom());
            }
        });
    }

    /**
     * 列表是否已滚动到底部
     */
    private boolean isListViewReachBottomEdge(ListView listView) {
        // True only when the last visible row is the last item and its bottom edge lies within the
        // list's height, meaning that row is shown in full.
        boolean result = false;
        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
            View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition()
                    - listView.getFirstVisiblePosition());
            if (listView.getHeight() >= bottomChildView.getBottom()) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }


    /**
     * 历史聊天记录
     *
     * @param
     * @return
     */
    private class RefreshHistoryMessage extends AsyncTask<String, Void, List<IMMessage>> {

        /**
         * Reloads the current page in the background. Unlike GetMessageListAsyncTask, it does not
         * change mMessagePage, so resumes and new messages keep the number of rows already loaded.
         */
        @Override
        protected List<IMMessage> doInBackground(String... params) {
            mMessageList = getHistoryMessages(mMessagePage);
            return mMessageList;
        }

        @Override
        protected void onPostExecute(final List<IMMessage> result) {
            // Keeps the reading position when the reload returns more rows, as
            // refreshHistoryMessage does.
            int lastCount = mListView.getCount();
            mAdapter.setList(result);
            int newCount = mListView.getCount();
            if (newCount > lastCount) {
                mListView.setSelection(newCount - lastCount);
            }
        }
    }

    private class GetMessageListAsyncTask extends AsyncTask<String, Void, List<IMMessage>> {

        @Override
        protected List<IMMessage> doInBackground(String... params) {
            // Moves to the next page before loading, so each pull adds 18 more rows to the
            // request. An empty result leaves the list unchanged.
            mMessagePage++;
            mMessageList = getHistoryMessages(mMessagePage);
            return mMessageList;
        }

        @Override
        protected void onPostExecute(final List<IMMessage> result) {
            if (result != null && result.size() != 0) {
                refreshHistoryMessage(result, mMessagePage);
            }
            // Always stops both indicators, so the pull spinner ends even when nothing new was
            // found.
            mListView.stopLoadMore();
            mListView.stopRefresh();
        }
    }

    /**
     * Any change of scroll state closes all bottom panels and the keyboard, giving the list the
     * full space.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mLayoutEmo.setVisibility(View.GONE);
            mLayoutMore.setVisibility(View.GONE);
            mLayoutAdd.setVisibility(View.GONE);
            if (isSoftInputShown()) {
                hideSoftInput();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * The kind of chat a subclass shows: one-to-one, persistent group or temporary group.
     */
    public enum ChatScreenType {
        SINGLE_CHAT, PERSISTENCE_GROUP_CHAT, TEMPORARY_GROUP_CHAT
    }

    /**
     * One grid entry in the add panel: the function id matched in processAddFunc, a label string
     * resource and an icon drawable resource.
     */
    public class AddFunc {
        public long mId;
        public int mStrId;
        public int mResId;

        public AddFunc(long id, int strId, int resId) {
            mId = id;
            mStrId = strId;
            mResId = resId;
        }
    }

    /**
     * Encodes mentions the same way actionOfBtnChatSend does. Empty text deletes the stored draft,
     * but only when a draft is known to exist. Non-empty text is saved with the chat name, and
     * both calls run on the engine's thread pool so the pause is not held up.
     */
    private void processDraft() {
        String content = mEtChatContent.getText().toString();
        for (int i = 0; i < atNames.size(); i++) {
            String atName = atNames.get(i);
            String jid = atJids.get(i);
            if (content.contains(atName + " ")) {
                content = content.replace(atName + " ", "[G@FB]" + jid + "[/G@FE]");
            }
        }

        if (TextUtils.isEmpty(content)) {
            if (!TextUtils.isEmpty(mPreDraft)) {
                XmppEngine.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        XmppEngine.getInstance().getMessageManager().deleteDraft(mTo);
                    }
                });
            }
        } else {
            final String finalContent = content;
            XmppEngine.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    XmppEngine.getInstance().getMessageManager().saveDraft(mTo, mChatName, finalContent);
                }
            });
            // Remembered so that emptying the box before the next pause triggers deleteDraft.
            mPreDraft = finalContent;
        }
    }

    private void addDraft() {
        // Restores a stored draft when the screen opens. getAtString turns the jid markers back
        // into "@name " text and refills the mention lists, then the text is colored, given emoji
        // spans and appended to the box.
        mPreDraft = XmppEngine.getInstance().getMessageManager().getDraftContent(mTo);
        if (!TextUtils.isEmpty(mPreDraft)) {

            mPreDraft = getAtString(mPreDraft);

            //对@内容进行着色
            SpannableString ss = initEtChatContent(mPreDraft);
            mEtChatContent.append(ExpressionUtil.getEmoAndURLSpannableString(ss, this));
        }
    }

    public String getAtString(String str) {
        String out = "";
        if (str.contains("[/G@FE]")) {
            String[] arr = str.split("\\[/G@FE\\]");
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].contains("[G@FB]")) {
                    int index = arr[i].indexOf("[G@FB]");
                    if ((index > 0)) {
                        out += arr[i].substring(0, index);
                    }

                    String name;
                    if (arr[i].substring(index + 6, arr[i].length()).contains("@conference")) {
                        name = "@全部群内人员 ";
                        atNames.add("@全部群内人员");
                        atJids.add(arr[i].substring(index + 6, arr[i].length()));
                    } else {
                        String jid = arr[i].substring(index + 6, arr[i].length());
                        String jid_name = Util.getUserName(jid);
                        name = "@" + jid_name + " ";
                        atNames.add("@" + jid_name);
                        atJids.add(jid);
                    }
                    out += name;
                } else {
                    out += arr[i];
                }
            }
        } else {
            out = str;
        }
        return out;
    }

}
