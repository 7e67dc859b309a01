/*
 * Lets the user pick one or several chat targets from recent chats, from search results or from
 * the contact and room pickers, then forwards content to them through the XMPP message manager.
 * That content can be a picture, a video, a text, a location, a batch of pictures and videos, or a
 * shared image. The chosen targets live in the static Constants.selectedModels list, which the
 * history rows, the search rows and the horizontal chip strip all read, and which back,
 * setListFalse and onDestroy clear. onCreate reads the intent and initViews wires the views and
 * static callbacks. A tap either opens the confirm dialog at once (single mode) or toggles a
 * target (multi mode). Confirming dispatches on the content type; file sends copy the source for
 * each target on a worker thread and post FORWARD_MESSAGE to mhandler, which closes the progress
 * dialog, shows a toast and finishes.
 */
package com.fenvero.acrophone.ui.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.Screens.ContactMultiSelect;
import com.bw.acrophone.Screens.SelectContactListActivity;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.SearchResultAdapter;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.adapter.CurrentChatAdapter;
import com.fenvero.acrophone.message.adapter.SelectedAdapter;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.ui.view.ClearEditText;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.UiUtils;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppUtil;
import com.fenvero.acrophone.xmpp.model.SelectContact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own click listener for the title bar and selector buttons and as the TextWatcher of
 * the search box, so each keystroke in the box drives searchByContent.
 */
public class ForwardActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    /**
     * Selection modes held in selectMode; they are also passed as an int select_type extra to the
     * room and contact pickers.
     */
    public static final int MANY_SELECT = 2;
    public static final int SINGLE_SELECT = 1;
    /**
     * Static so that code holding no reference to this instance can reach the live screen;
     * initViews sets all three and onDestroy sets them back to null, so callers must check for
     * null once the screen is gone.
     */
    public static OnRightButtonClickListener onRightButtonClickListener = null;
    public static OnShowDialogListener onShowDialogListener = null;
    public static OnRefreshSelectedData onRefreshSelectedData = null;
    /**
     * What codes for mhandler come first, then the message type handed to the forward actions;
     * FORWARD_MESSAGE and PERSON_MESSAGE both equal 0 but belong to these separate spaces.
     */
    private final int FORWARD_MESSAGE = 0;
    private final int SHARE_MESSAGE = 1;
    private final int PERSON_MESSAGE = 0;
    private final int GROUP_MESSAGE = 1;
    private TextView tv_select_contacts;
    private TextView tv_select_room;
    private TextView tv_select;
    private String imgPath;
    private String filename;
    /**
     * Recent chats shown in historyList; each IMMessage's selected flag mirrors whether its
     * getFromSubJid appears in Constants.selectedModels, and row positions index straight into
     * this list.
     */
    private ArrayList<IMMessage> list = new ArrayList<IMMessage>();
    private String forward;
    private TextView titleText;
    private ImageButton backButton;
    private ListView historyList;
    private ClearEditText cet_search;
    private ListView lv_search_result;
    private CurrentChatAdapter mCurrentChatAdapter;
    private SearchResultAdapter searchResultAdapter;
    /**
     * Current search hits; row taps in lv_search_result index into this list, so onPostExecute
     * replaces its contents and hands the same list to the adapter.
     */
    private List<SelectContact> selectRearchList = new ArrayList<SelectContact>();
    private int selectMode = SINGLE_SELECT;// 单选:1;多选:2
    private RecyclerView mRecyclerView;
    private SelectedAdapter selectedAdapter;
    /**
     * Read on the UI thread by searchByContent and set back to false when a search task finishes
     * or is cancelled.
     */
    private volatile boolean isRunning = false;
    private AsyncTask<String, Integer, List<SelectContact>> mSearchTask;
    /**
     * Created without a looper argument while the activity is constructed, so it binds to the main
     * thread; worker threads post here so that dismiss, Toast and finish run on the UI thread.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FORWARD_MESSAGE:
                    // mpd is null if no send has shown a progress dialog yet.
                    if (mpd != null) {
                        mpd.dismiss();
                    }
                    Toast.makeText(ForwardActivity.this, "转发成功",
                            Toast.LENGTH_SHORT).show();
                    // back clears the shared selection before finishing.
                    back();
                    break;
                // Posted only by sharedPicture, which shows no progress dialog, so nothing is
                // dismissed here.
                case SHARE_MESSAGE:
                    Toast.makeText(ForwardActivity.this, "分享成功",
                            Toast.LENGTH_SHORT).show();
                    back();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Progress dialog of the latest send; each send creates a new one, and mhandler or onDestroy
     * dismisses it.
     */
    private ProgressDialog mpd;
    private String address;
    private String location;
    private String latitude;
    private String longitude;
    /**
     * Only set for the multiple type; each map describes one item of a batch through its
     * select_type, picture and filename keys.
     */
    private List<HashMap<String, String>> selectedList;
    /**
     * Content type chosen by the caller; it is null when the intent carries an action, and the
     * dialog then falls back to share or picture.
     */
    private String select_type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_number);
        UiUtils.compat(this, this.getResources().getColor(R.color.colorPrimaryDark));
        String action = getIntent().getAction();
        // Only the share action is handled; any other non-null action leaves every content field
        // null.
        if (action != null) {
            if (action.equals("com.fenvero.acrophone.share")) {
                String path = getIntent().getStringExtra("path");
                // The counter starts at 0 and is read once, so index 0 always goes to
                // changePicNameToTime.
                AtomicInteger ai = new AtomicInteger(0);
                String changedname = Util.changePicNameToTime(path, ai.getAndIncrement());
                String desPath = Util.PICPATH + "/" + changedname;
                // The shared file is copied into Util.PICPATH under the new name, and from here on
                // imgPath points at the copy.
                MessageUtil.fileChannelCopy(new File(path), new File(desPath));
                imgPath = desPath;
            }
        } else {
            select_type = getIntent().getStringExtra("select_type");
            imgPath = getIntent().getStringExtra("picture");
            forward = getIntent().getStringExtra("forward");
            filename = getIntent().getStringExtra("filename");
            // Location extras are only read for the location type; for every other type they stay
            // null.
            if ("location".equals(select_type)) {
                location = getIntent().getStringExtra("location");
                address = getIntent().getStringExtra("address");
                latitude = getIntent().getStringExtra("latitude");
                longitude = getIntent().getStringExtra("longitude");
            }
            if ("multiple".equals(select_type)) {
                // Unchecked cast: the extra is expected to be a List of HashMap entries shaped as
                // the multiple branch of showForwardDialog reads them.
                selectedList = (List<HashMap<String, String>>) getIntent().getSerializableExtra("select_list");
            }

            Log.d("devtrace", "select_type: " + select_type + " imaPath: " + imgPath
                    + " forward: " + forward + " filename: " + filename);
        }

        initViews();
    }

    /**
     * Binds views and adapters, installs the three static callbacks, then sets the button label,
     * loads recent chats and builds the chip strip, in that order.
     */
    private void initViews() {
        tv_select = (TextView) findViewById(R.id.select_all);
        tv_select.setVisibility(View.VISIBLE);
        backButton = (ImageButton) findViewById(R.id.btn_title_back);
        backButton.setVisibility(View.VISIBLE);
        cet_search = (ClearEditText) findViewById(R.id.tv_search_forward);
        cet_search.addTextChangedListener(this);
        tv_select_contacts = (TextView) findViewById(R.id.tv_select_contacts);
        tv_select_room = (TextView) findViewById(R.id.tv_select_room);
        tv_select_contacts.setOnClickListener(this);
        tv_select_room.setOnClickListener(this);
        tv_select.setOnClickListener(this);
        tv_select.setText("多选");
        lv_search_result = (ListView) findViewById(R.id.lv_search_result);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);

        titleText.setText("选择");
        historyList = (ListView) findViewById(R.id.lv_message_forward);
        mCurrentChatAdapter = new CurrentChatAdapter(this);
        historyList.setAdapter(mCurrentChatAdapter);
        historyList.setOnItemClickListener(new onItemClickListener());
        // selectMode is still SINGLE_SELECT here, so the adapter starts without check boxes;
        // rightButton later toggles them through setVisibilty.
        searchResultAdapter = new SearchResultAdapter(this, !(selectMode == SINGLE_SELECT));
        lv_search_result.setAdapter(searchResultAdapter);
        lv_search_result.setOnItemClickListener(new onItemClickListenerSearch());

        // Lets any holder of the static field recompute the right button label after
        // Constants.selectedModels changes; this screen's own handlers call it too.
        onRightButtonClickListener = new OnRightButtonClickListener() {

            @Override
            public void onRight() {
                rightButton();
            }
        };

        // Opens the confirm dialog for the whole current selection, hiding the chip strip in
        // single mode and showing it in multi mode first.
        onShowDialogListener = new OnShowDialogListener() {

            @Override
            public void onShow() {
                if (selectMode == SINGLE_SELECT) {
                    // 单选
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    // 多选
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                // An empty jid is passed because the send paths read their targets from
                // Constants.selectedModels; with no select_type the picture path is used.
                showForwardDialog(ForwardActivity.this, "", getUserName(), select_type != null ? select_type : "picture");
            }
        };
        onRefreshSelectedData = new OnRefreshSelectedData() {

            @Override
            public void onRefresh() {
                // 刷新选择界面
                refreshSelectData();
            }
        };
        // rightButton runs before setTopViews, so in single mode its setListFalse call finds
        // selectedAdapter still null, which is why that method checks it; initData has not filled
        // list yet either.
        rightButton();
        initData();
        setTopViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 退回按钮
     */
    private void back() {
        //清空已选
        Constants.selectedModels.clear();
        finish();
    }

    /**
     * 显示转发dialog
     */
    private void sendMsg(String jid, String userName) {
        // The tapped target is added to the shared selection that the forward methods loop over;
        // only sharedPicture uses the jid argument instead.
        Constants.selectedModels.add(new SelectedModel(jid, userName));
        if (select_type != null) {
            showForwardDialog(ForwardActivity.this, jid, userName, select_type);
        } else {
            // select_type is null when the intent carried an action, so the dialog takes the share
            // branch.
            showForwardDialog(ForwardActivity.this, jid, userName, "share");//share用这个
        }
    }

    /**
     * Index of the first selected entry whose id equals jid, or -1 when jid is null or empty or no
     * entry matches.
     */
    private int getPositionFromJid(ArrayList<SelectedModel> tlist, String jid) {
        if (!TextUtils.isEmpty(jid)) {
            for (int i = 0; i < tlist.size(); i++) {
                if (jid.equals(tlist.get(i).id)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Same lookup over the history rows, matching getFromSubJid; -1 when the contact is not among
     * recent chats.
     */
    private int getMessagePositionFromJid(ArrayList<IMMessage> tlist, String jid) {
        if (!TextUtils.isEmpty(jid)) {
            for (int i = 0; i < tlist.size(); i++) {
                if (jid.equals(tlist.get(i).getFromSubJid())) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * The chip strip's adapter is built over Constants.selectedModels itself, so a
     * notifyDataSetChanged after any change to that list is enough to redraw it.
     */
    private void setTopViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        selectedAdapter = new SelectedAdapter(this,
                Constants.selectedModels);
        mRecyclerView.setAdapter(selectedAdapter);
        selectedAdapter.setOnItemClickLitener(new SelectedAdapter.OnItemClickLitener() {

            // Tapping a chip drops that target: the history row with the same jid, if any, is
            // unchecked, the entry is removed from the shared selection by position, and the right
            // button label is recomputed. A target picked from search that is not among recent
            // chats gives i = -1, so only the removal happens.
            @Override
            public void onItemClick(View view, int position) {
                // 已选列表的点击事件

                int i = getMessagePositionFromJid(list, Constants.selectedModels.get(position).id);
                if (i >= 0) {
                    list.get(i).setIfSelected(false);
                    mCurrentChatAdapter.reList(list);
                }
                Constants.selectedModels.remove(position);
                selectedAdapter.notifyDataSetChanged();
                onRightButtonClickListener.onRight();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // R.id.select_all is the right title button; what it does follows selectMode and the
        // selection size, matching the label rightButton set.
        switch (v.getId()) {
            case R.id.btn_title_back:
                back();
                break;
            case R.id.tv_select_contacts:
                toSelectContacts();
                break;
            case R.id.tv_select_room:
                Intent intent = new Intent(this, SelectRoomListActivity.class);
                // The int mode goes along as select_type here, unlike the String select_type this
                // screen reads from its own intent.
                intent.putExtra("select_type", selectMode);
                startActivity(intent);
                break;
            case R.id.select_all:
                // In single mode the button switches to multi mode; in multi mode it opens the
                // send dialog when something is selected, otherwise it returns to single mode.
                if (selectMode == SINGLE_SELECT) {
                    selectMode = MANY_SELECT;
                    rightButton();
                } else if (selectMode == MANY_SELECT) {
                    if (Constants.selectedModels.size() > 0) {
                        showForwardDialog(this, "", getUserName(), select_type != null ? select_type : "picture");
                    } else {
                        selectMode = SINGLE_SELECT;
                        rightButton();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty box hides the result list; any text starts a search for the whole current text.
        if (s.length() == 0) {
            lv_search_result.setVisibility(View.GONE);
            selectedAdapter.notifyDataSetChanged();
        } else {
            lv_search_result.setVisibility(View.VISIBLE);
            searchByContent(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Joins the selected names with a comma and a space and drops the trailing separator: for
     * names A and B the builder holds "A, B, " (6 chars) and the result is "A, B"; with no
     * selection it returns an empty string.
     */
    private String getUserName() {
        StringBuilder stringBuilder = new StringBuilder();
        for (SelectedModel model : Constants.selectedModels) {
            stringBuilder.append(model.name).append(", ");
        }

        String names = stringBuilder.toString();
        return names.length() > 2 ? names.substring(0, names.length() - 2) : "";
    }

    /**
     * Syncs the title button and the check boxes with selectMode; switching to single mode also
     * clears the selection, so leaving multi mode discards what was picked.
     */
    private void rightButton() {
        switch (selectMode) {
            case SINGLE_SELECT:
                tv_select.setText("多选");
                setListFalse();
                mCurrentChatAdapter.setIfVisible(false);
                searchResultAdapter.setVisibilty(false);
                break;
            case MANY_SELECT:
                // With 3 targets, for example, the label reads 发送(3); with none it offers a return
                // to single mode.
                if (Constants.selectedModels.size() > 0) {
                    tv_select
                            .setText("发送(" + Constants.selectedModels.size() + ")");
                } else {
                    tv_select.setText("单选");
                }
                mCurrentChatAdapter.setIfVisible(true);
                searchResultAdapter.setVisibilty(true);
                break;
            default:
                break;
        }
    }

    /**
     * 通讯录联系人
     */
    private void toSelectContacts() {
        // With a select_type the plain contact list is opened; on the action path a multi-select
        // contact screen is opened and gets the image path along with the mode.
        if (select_type != null) {
            Intent intent = new Intent(this, SelectContactListActivity.class);
            intent.putExtra("select_type", selectMode);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ContactMultiSelect.class);
            intent.putExtra("SELECT_TYPE",12);
            intent.putExtra("unitparentid", "-1");
            intent.putExtra("picture", imgPath);
            intent.putExtra("select_type", selectMode);
            startActivity(intent);
        }
    }

    /**
     * 得到最新聊天列表，并设置选中为假
     */
    private void initData() {
        // Only chats whose getFromSubJid contains @ are kept, and every kept row starts
        // unselected.
        List<IMMessage> tmpList = XmppEngine.getInstance().getMessageManager().getLastHistoryMsgList();
        for (int i = 0; i < tmpList.size(); i++) {
            IMMessage imMessage = tmpList.get(i);
            if (imMessage.getFromSubJid().contains("@")) {
                imMessage.setIfSelected(false);
                list.add(imMessage);
            }
        }
        mCurrentChatAdapter.reList(list);
    }

    /**
     * Re-derives each history row's flag from the shared selection after it changed elsewhere, and
     * scrolls the chip strip to its last chip.
     */
    private void refreshSelectData() {
        if (selectedAdapter != null) {
            selectedAdapter.notifyDataSetChanged();
            mRecyclerView.scrollToPosition(selectedAdapter.getItemCount() - 1);
        }

        // With nothing selected, every row is simply unchecked.
        if (Constants.selectedModels.size() <= 0) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setIfSelected(false);
            }
        } else {
            // A row ends up checked only if some selected id equals its jid: each non-matching
            // entry sets it false, and the first match sets it true and stops the inner loop.
            for (int j = 0; j < list.size(); j++) {
                for (SelectedModel model : Constants.selectedModels) {
                    if (model.id
                            .equals(list.get(j).getFromSubJid())) {
                        list.get(j).setIfSelected(true);
                        break;
                    }
                    list.get(j)
                            .setIfSelected(false);
                }
            }
            mCurrentChatAdapter.reList(list);
        }
    }

    /**
     * 转发图片
     */
    private void forwardPicture() {
        // Nothing happens without an image path; otherwise a non-cancellable progress dialog stays
        // up until mhandler gets FORWARD_MESSAGE from the worker.
        if (!TextUtils.isEmpty(imgPath)) {// 照片不为空
            mpd = new ProgressDialog(ForwardActivity.this,
                    ProgressDialog.THEME_HOLO_DARK);
            mpd.show();
            mpd.setCancelable(false);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    forwardSinglePicture(imgPath, filename);
                    mhandler.sendEmptyMessage(FORWARD_MESSAGE);
                }
            };
            thread.start();
        }
    }

    private void forwardSinglePicture(String imgPath, String filename) {
        // Makes a separate copy of the source file for each target and forwards that copy's path,
        // so each send has its own file; the new name comes from getChangedName.
        for (int i = 0; i < Constants.selectedModels.size(); i++) {

            String desPath = Util.PICPATH + "/"
                    + getChangedName(filename, imgPath);
            MessageUtil.fileChannelCopy(new File(imgPath), new File(desPath));
            XmppEngine
                    .getInstance()
                    .getMessageManager()
                    .forwardPictureAction(Constants.selectedModels.get(i).id,
                            desPath);
        }
    }

    private void forwardVideo() {
        // Videos use imgPath as their source path; an empty path sends nothing.
        if (!TextUtils.isEmpty(imgPath)) {
            mpd = new ProgressDialog(ForwardActivity.this,
                    ProgressDialog.THEME_HOLO_DARK);
            mpd.show();
            mpd.setCancelable(false);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    forwardSingleVideo(imgPath, filename);
                    mhandler.sendEmptyMessage(FORWARD_MESSAGE);
                }
            };
            thread.start();
        }
    }

    private void forwardSingleVideo(String imgPath, String filename) {
        // Like forwardSinglePicture, but copies into the video send directory, writes a thumbnail
        // beside the copy before forwarding, and marks targets whose id contains @conference as
        // group messages.
        for (int i = 0; i < Constants.selectedModels.size(); i++) {
            String desPath = MessageUtil.getSendVideoDirStr() + "/"
                    + getChangedName(filename, imgPath);
            MessageUtil.fileChannelCopy(new File(imgPath), new File(desPath));
            produceVideoThumbnail(desPath);
            int messageType;
            if (Constants.selectedModels.get(i).id.contains("@conference")) {
                messageType = GROUP_MESSAGE;
            } else {
                messageType = PERSON_MESSAGE;
            }
            XmppEngine.getInstance().getMessageManager()
                    .forwardVideoAction(Constants.selectedModels.get(i).id,
                            desPath, messageType);
        }
    }

    /**
     * 转发位置
     */
    private void forwardLocation(final String latitude, final String longitude, final String name, final String address) {
        // The location is sent together with the image at imgPath, so without that image nothing
        // is sent even when coordinates are set.
        if (!TextUtils.isEmpty(imgPath)) {
            mpd = new ProgressDialog(ForwardActivity.this, ProgressDialog.THEME_HOLO_DARK);
            mpd.show();
            mpd.setCancelable(false);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < Constants.selectedModels.size(); i++) {

                        // filename is read from the field, not passed in, so the name comes from
                        // the intent.
                        String desPath = Util.LOCATIONPATH + "/" + getChangedName(filename, imgPath);
                        MessageUtil.fileChannelCopy(new File(imgPath), new File(desPath));
                        Log.i("lll", "location====" + "imgPath=" + imgPath);
                        Log.i("lll", "location====" + "desPath=" + desPath);
                        int messageType;
                        if (Constants.selectedModels.get(i).id.contains("@conference")) {
                            messageType = GROUP_MESSAGE;
                        } else {
                            messageType = PERSON_MESSAGE;
                        }
                        XmppEngine.getInstance().getMessageManager().forwardLocationAction(Constants.selectedModels.get(i).id,
                                desPath, latitude, longitude, name, address, messageType);
                    }
                    mhandler.sendEmptyMessage(FORWARD_MESSAGE);
                }
            };
            thread.start();
        }
    }

    /**
     * 获取修改后的图片名字
     *
     * @param filename：文本传递名
     * @param imgPath ：图片路径名
     */
    private String getChangedName(String filename, String imgPath) {
        // A fresh counter is made on each call, so index 0 is always passed; filename wins when it
        // is not null, otherwise the image path is renamed.
        AtomicInteger ai = new AtomicInteger(0);
        String changedname;
        if (filename != null) {
            changedname = Util.changePicNameToTime(filename, ai.getAndIncrement());
        } else {
            changedname = Util.changePicNameToTime(imgPath, ai.getAndIncrement());
        }
        return changedname;
    }

    /**
     * Grabs the frame at time 0 (in microseconds) from the copied video and saves it as filePath
     * plus .jpeg, so /dir/a.mp4 gives /dir/a.mp4.jpeg; a bad data source only logs, and a null
     * frame writes nothing.
     */
    private void produceVideoThumbnail(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = retriever.getFrameAtTime(0);
        try {
            // release is wrapped so that a failure there does not stop the thumbnail from being
            // saved.
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return;
        }
        try {
            saveBitmap(bitmap, filePath + ".jpeg");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 40; createNewFile returns false for an existing file,
     * but the stream then overwrites it, and the finally block closes the stream even if compress
     * throws.
     */
    private void saveBitmap(Bitmap bitmap, String savePath) throws IOException {
        File file = new File(savePath);
        file.createNewFile();
        FileOutputStream fOut = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fOut);
            fOut.flush();
        } finally {
            fOut.close();
        }
    }

    /**
     * Runs on the UI thread for the single jid chosen through sendMsg, without a progress dialog,
     * and reports through SHARE_MESSAGE.
     */
    private void sharedPicture(String jid, String imgPath) {
        XmppEngine.getInstance().getMessageManager()
                .forwardPictureAction(jid, imgPath);
        mhandler.sendEmptyMessage(SHARE_MESSAGE);
    }

    /**
     * 转发文字
     */
    private void forwardMessage(String msg) {
        // A null text sends nothing; otherwise the loop runs on the UI thread, and the progress
        // dialog is closed by the FORWARD_MESSAGE it then posts.
        if (msg != null) {
            mpd = new ProgressDialog(ForwardActivity.this, ProgressDialog.THEME_HOLO_DARK);
            mpd.show();
            mpd.setCancelable(false);
            for (int i = 0; i < Constants.selectedModels.size(); i++) {
                int messageType;
                if (Constants.selectedModels.get(i).id.contains("@conference")) {
                    messageType = GROUP_MESSAGE;
                } else {
                    messageType = PERSON_MESSAGE;
                }
                XmppEngine.getInstance().getMessageManager()
                        .forwardMessageAction(Constants.selectedModels.get(i).id, msg, messageType);
            }
            mhandler.sendEmptyMessage(FORWARD_MESSAGE);
        }

    }

    /**
     * Builds the confirm dialog: jid is only used by the share branch, username is the text shown,
     * and type picks which send runs when the user confirms.
     */
    private void showForwardDialog(Context context, final String jid, final String username, final String type) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_forward, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.forward_image);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_forward_name);
        // An avatar is only shown for exactly one target: groups get the default group icon,
        // contacts get their avatar URL if there is one, otherwise the default avatar.
        if (Constants.selectedModels.size() == 1) {
            imageView.setVisibility(View.VISIBLE);
            if (Constants.selectedModels.get(0).id.contains("@conference")) {
                imageView.setImageResource(R.drawable.ic_group_default);
            } else {
                String avatarUrl = FecUtil.getAvatarUrlByJid(Constants.selectedModels.get(0).id);
                if (!TextUtils.isEmpty(avatarUrl)) {
                    BitmapHelp.getInstance(this).display(imageView, avatarUrl);
                } else {
                    imageView.setImageResource(R.drawable.ic_default_avatar);
                }
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

        tv_name.setText(username);
        builder.setTitle("发送消息给：");
        builder.setView(view);
        builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A type that matches no branch sends nothing.
                if ("picture".equals(type)) {
                    // forward picture
                    forwardPicture();
                } else if ("text".equals(type)) {
                    // forward text
                    forwardMessage(forward);
                } else if ("share".equals(type)) {
                    // share picture
                    sharedPicture(jid, imgPath);
                } else if ("video".equals(type)) {
                    //forward video
                    forwardVideo();
                } else if ("location".equals(type)) {//位置
                    forwardLocation(latitude, longitude, location, address);
                } else if ("multiple".equals(type)) {//多图片视频
                    // A batch loops over selectedList on one worker thread; each entry is
                    // forwarded to every selected target, and entries whose type is neither
                    // picture nor video are skipped.
                    mpd = new ProgressDialog(ForwardActivity.this, ProgressDialog.THEME_HOLO_DARK);
                    mpd.show();
                    mpd.setCancelable(false);
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            // These locals shadow the imgPath field and the type parameter, so
                            // each entry's own values are used.
                            String imgPath;
                            String fileName;
                            String type;
                            for (HashMap<String, String> hashMap : selectedList) {
                                type = hashMap.get("select_type");
                                imgPath = hashMap.get("picture");
                                fileName = hashMap.get("filename");
                                if (type.equals("picture")) {
                                    // forward picture
                                    forwardSinglePicture(imgPath, fileName);
                                } else if (type.equals("video")) {
                                    // forward video
                                    forwardSingleVideo(imgPath, fileName);
                                }
                            }
                            // One FORWARD_MESSAGE is posted after the whole batch, so the toast
                            // and finish happen once.
                            mhandler.sendEmptyMessage(FORWARD_MESSAGE);
                        }
                    };
                    thread.start();
                }
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In single mode sendMsg had added the tapped target, so cancelling clears the
                // selection again and shows the chip strip that onShow may have hidden.
                if (selectMode == SINGLE_SELECT) {
                    setListFalse();
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The non-cancellable setting and the key listener both keep the back key from closing the
        // dialog, so the user must choose send or cancel.
        builder.setCancelable(false);
        builder.setOnKeyListener(keylistener);
        builder.show();
    }

    /**
     * Consumes back key events with repeat count 0, which covers both the down and the up event of
     * a single press, and leaves other keys to the default handling.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && (event.getRepeatCount() == 0)) {
                return true;
            } else {
                return false; // 默认返回 false
            }
        }
    };

    /**
     * Clears the shared selection, redraws the chips if the strip exists, and unchecks every
     * history row.
     */
    private void setListFalse() {
        // 重置选择列表
        Constants.selectedModels.clear();
        if (selectedAdapter != null) {
            selectedAdapter.notifyDataSetChanged();
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setIfSelected(false);
        }
    }

    /**
     * Turns a Uri into a file path: null for a null Uri, the path for no scheme or the file
     * scheme, the MediaStore DATA column for content Uris (null if there is no row or column), and
     * null for other schemes; a returned cursor is always closed.
     */
    private String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                    null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    final int index = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * In multi mode a tap toggles a recent chat: unchecking removes its entry by jid, checking
     * adds one unless 9 are already selected, in which case a toast is shown and break leaves the
     * switch before any redraw.
     */
    public class onItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (selectMode) {
                case SINGLE_SELECT:
                    sendMsg(list.get(position).getFromSubJid(), list.get(position).getName());
                    break;
                default:
                    if (list.get(position).isIfSelected()) {
                        list.get(position).setIfSelected(false);
                        if (Constants.selectedModels.size() > 0 && getPositionFromJid(
                                Constants.selectedModels, list.get(position).getFromSubJid()) != -1) {
                            Constants.selectedModels.remove(getPositionFromJid(Constants.selectedModels,
                                    list.get(position).getFromSubJid()));
                        }
                    } else {
                        if (Constants.selectedModels.size() >= 9) {
                            // 达到最大限额
                            Toast.makeText(ForwardActivity.this, "最多选择9个联系人和群组", Toast.LENGTH_LONG).show();
                            break;
                        }
                        list.get(position).setIfSelected(true);
                        Constants.selectedModels.add(new SelectedModel(
                                list.get(position)
                                        .getFromSubJid(), list.get(
                                position).getName()));
                    }
                    // After a toggle, the label, the chips, the chip scroll position and the
                    // history rows are refreshed in turn.
                    onRightButtonClickListener.onRight();
                    selectedAdapter.notifyDataSetChanged();
                    mRecyclerView.scrollToPosition(selectedAdapter.getItemCount() - 1);
                    mCurrentChatAdapter.reList(list);
                    break;
            }
        }
    }

    /**
     * Same toggle for search hits, keyed by getJid; afterwards refreshSelectData copies the change
     * onto matching history rows, and clearing the box also hides the results through
     * onTextChanged.
     */
    public class onItemClickListenerSearch implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (selectMode) {
                case SINGLE_SELECT:
                    // The search is reset and recent chats are shown again before the confirm
                    // dialog opens.
                    cet_search.setText("");
                    lv_search_result.setVisibility(View.GONE);
                    historyList.setVisibility(View.VISIBLE);
                    sendMsg(selectRearchList.get(position).getJid(),
                            selectRearchList.get(position).getName());
                    break;
                default:
                    if (selectRearchList.get(position).isIfSelected()) {
                        selectRearchList.get(position).setIfSelected(false);
                        if (Constants.selectedModels.size() > 0 && getPositionFromJid(
                                Constants.selectedModels,
                                selectRearchList.get(position).getJid()) != -1) {
                            Constants.selectedModels
                                    .remove(getPositionFromJid(
                                            Constants.selectedModels,
                                            selectRearchList.get(position)
                                                    .getJid()));
                        }
                    } else {
                        if (Constants.selectedModels.size() >= 9) {
                            // 达到最大限额
                            Toast.makeText(ForwardActivity.this, "最多选择9个联系人和群组", Toast.LENGTH_LONG).show();
                            break;
                        }
                        selectRearchList.get(position).setIfSelected(true);
                        Constants.selectedModels.add(new SelectedModel(
                                selectRearchList.get(position).getJid(),
                                selectRearchList.get(position).getName()));
                    }
                    onRightButtonClickListener.onRight();
                    selectedAdapter.notifyDataSetChanged();
                    searchResultAdapter.resetList(selectRearchList);
                    searchResultAdapter.notifyDataSetChanged();
                    refreshSelectData();
                    cet_search.setText("");
                    lv_search_result.setVisibility(View.GONE);
                    break;
            }
        }
    }

    public static class SelectedModel {
        public String id;
        public String name;

        public SelectedModel(String id, String pname) {
            this.id = id;
            this.name = pname;
        }
    }

    /**
     * Called to recompute the right title button after the selection changes.
     */
    public interface OnRightButtonClickListener {
        void onRight();
    }

    /**
     * Called to open the confirm dialog for the current selection.
     */
    public interface OnShowDialogListener {
        void onShow();
    }

    /**
     * Called to resync history rows and chips with the shared selection.
     */
    public interface OnRefreshSelectedData {
        void onRefresh();
    }

    private void searchByContent(final String content) {
        // When isRunning is true the pending task is cancelled and no search starts for this text;
        // otherwise a new task runs the search off the UI thread.
        if (isRunning) {
            mSearchTask.cancel(true);
        } else {
            mSearchTask = new AsyncTask<String, Integer, List<SelectContact>>() {

                @Override
                protected List<SelectContact> doInBackground(String... params) {
                    String string = params[0];
                    List<SelectContact> models = new ArrayList<SelectContact>();
                    // Digits search by phone number, letters alone by the lowercased letters, and
                    // anything else by the lowercased text; hits with an empty jid are then
                    // dropped because the selection is keyed by jid.
                    if (XmppUtil.isNumeric(string)) {
                        models = XmppEngine.getInstance().getContactManager().searchContactByPhoneNum(string);
                    } else if (XmppUtil.isAllLetters(string)) {
                        models = XmppEngine.getInstance().getContactManager().searchContactByLetters(string.toLowerCase());
                    } else {
                        models = XmppEngine.getInstance().getContactManager().searchContactByString(string.toLowerCase());
                    }
                    List<SelectContact> results = new ArrayList<SelectContact>();
                    for (SelectContact selectContact : models) {
                        if (!TextUtils.isEmpty(selectContact.getJid())) {
                            results.add(selectContact);
                        }
                    }

                    // Marks hits that are already selected, with the same loop as
                    // refreshSelectData; when nothing is selected, the flags stay as the search
                    // returned them.
                    for (int j = 0; j < results.size(); j++) {
                        for (SelectedModel model : Constants.selectedModels) {
                            if (model.id
                                    .equals(results.get(j).getJid())) {
                                results.get(j).setIfSelected(true);
                                break;
                            }
                            results.get(j).setIfSelected(false);
                        }
                    }
                    return results;
                }

                @Override
                protected void onPostExecute(List<SelectContact> result) {
                    // Back on the UI thread, the hits replace selectRearchList so that tap
                    // positions line up with the rows shown.
                    isRunning = false;
                    selectRearchList.clear();
                    selectRearchList.addAll(result);
                    searchResultAdapter.resetList(selectRearchList);
                    searchResultAdapter.notifyDataSetChanged();
                }

                @Override
                protected void onCancelled() {
                    isRunning = false;
                }
            };
            mSearchTask.execute(content);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-open progress dialog so its window is not leaked, drops the static
        // callbacks so they no longer point at this destroyed screen, and clears the shared
        // selection.
        if (mpd != null) {
            mpd.dismiss();
        }
        onRightButtonClickListener = null;
        onShowDialogListener = null;
        onRefreshSelectedData = null;
        Constants.selectedModels.clear();
    }
}
