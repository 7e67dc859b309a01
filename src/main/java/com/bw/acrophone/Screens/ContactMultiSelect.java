/*
 * Lets the user tick several contacts, or in one mode several groups, and then applies one action
 * to the ticked set. onCreate reads either a system share intent or the extras sent by the caller,
 * which set mSelectType, and the chosen mode decides which SQL loader fills mUserList and what the
 * confirm button does. Each row tap adds or removes a member ID in the static
 * Constants.selectMemberMid set, and every action walks mUserList and keeps only entries whose
 * member ID is in that set. Group deletion and member moves send XMPP IQ packets on background
 * threads, and their outcomes reach mhandler as numeric codes that dismiss mpd and show a toast.
 */
package com.bw.acrophone.Screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.Provider.Contacts;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.BaseUtil;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.ContactSelectAdapter;
import com.bw.acrophone.Utils.GroupSelectAdapter;
import com.bw.acrophone.Utils.NSideBar;
import com.bw.acrophone.Utils.PopupMenu;
import com.bw.acrophone.manager.GroupManager;
import com.bw.acrophone.view.DefButton;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.manager.MChatManager;
import com.bw.asmack.im.comm.model.User;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.message.ui.UsualGroupChatActivity;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * @description 多联系人选择界面
 */
public class ContactMultiSelect extends Contact {
    /**
     * Used as the screen ID that the no-argument constructor passes to the superclass.
     */
    private static String TAG = ContactMultiSelect.class.getCanonicalName();

    /**
     * Callers pass the ordinal in the "SELECT_TYPE" extra, and onCreate maps it back with
     * values(), so reordering or inserting constants changes what existing callers select.
     */
    public enum MULTI_SELECT_TYPE {
        ADD_CHAT, SEND_EMAIL, SEND_MESSAGE, DELETE_CONTACT, SELECT_CONTACT, DELETE_GROUP, ADD_FOREVER_MULROOM, ADD_PERSON, ADD_TOGROUP, MOVE_CONTACT, DEL_FROMGROUP, FORWARD_MESSAGE,FORWARD_PICTURE,ShARE_IMAGE
    }

    private ListView mListView;
    private ContactSelectAdapter mAdapter;
    /**
     * Set once in onCreate; it picks the SQL query, the confirm button text and the branch that
     * onClick runs.
     */
    private MULTI_SELECT_TYPE mSelectType;

    /**
     * Used only in DELETE_GROUP mode; its per-row mChecked flags tell delGroupFromServer which
     * cursor positions to delete.
     */
    private GroupSelectAdapter mGroupAdapter;
    /**
     * Open for the screen's lifetime in DELETE_GROUP mode and closed in onDestroy.
     */
    private Cursor mGroupCursor;
    /**
     * Shared by every action; deleteMember and moveMemberToGroup reuse an existing instance, and
     * mhandler dismisses it when a result code arrives.
     */
    private ProgressDialog mpd;

    private PopupMenu mOptionPopupMenu;
    private DefButton mBtnConfirm, mBtnCancel;

    /**
     * Each loader assigns a new list here, so the adapter must be built after the loader has run
     * or it would wrap a stale list.
     */
    private List<User> mUserList = new ArrayList<User>();

    /**
     * Room JID from the "RoomJid" extra; when set, getUserForUCGroup invites the selected users to
     * this room.
     */
    private String UCinvite = null;
    /**
     * Numbers already in the room, excluded from the ADD_FOREVER_MULROOM query; the bundle can
     * replace the initial empty list with null.
     */
    ArrayList<String> ucPersonList = new ArrayList<String>();
    /**
     * A non-empty value selects the isunit = 1 queries both here and in getCurcorByMemberID.
     */
    private String Unitparentid = null;
    /**
     * Group whose members are listed; in ADD_TOGROUP it is also the target group for the move.
     */
    private String UCGroupId = null;
    /**
     * False while delGroupFromServer is walking the checked groups; mhandler shows the result
     * toast for codes 0 and 1 only while it is true.
     */
    private Boolean delGroupOver = true;
    /**
     * Message content handed to forwardMessageAction for each selected user.
     */
    private String forward = null;
    /**
     * Picture to send: a path from the caller's extras, or the copy made in onCreate for a share
     * intent.
     */
    private String imgPath = null;
    /**
     * When present, forwardPicture derives the copy's name from it instead of from imgPath.
     */
    private String filename = null;

    /**
     * Letter index beside the list; touching a letter scrolls to the first user in that section.
     */
    private NSideBar sideBar;
    private TextView dialog;
    /**
     * Placeholder shown in place of the list when no user was loaded.
     */
    LinearLayout mllmembernull;

    /**
     * Default entry point that registers the screen as CONTACT_MULTISELECT_T.
     */
    public ContactMultiSelect() {
        super(SCREEN_TYPE.CONTACT_MULTISELECT_T, TAG);
    }

    /**
     * Lets a subclass register under another screen type and ID.
     */
    public ContactMultiSelect(SCREEN_TYPE type, String id) {
        super(type, id);
    }

    /*
     * initialize a screen
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_multiselect);

        // ①初始化组员选择界面所需数据
        initHeaderView(getString(R.string.select_user_title));

        // The side bar shows the letter being touched in this TextView.
        sideBar = ((NSideBar) findViewById(R.id.sidebar));
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        mllmembernull = (LinearLayout) findViewById(R.id.ll_nomember);

        mBtnConfirm = ((DefButton) findViewById(R.id.btn_confirm));
        mBtnCancel = ((DefButton) findViewById(R.id.btn_cancel));
        // A non-null action means a launch from a system share intent, and the image arrives as a
        // stream URI; any other launch must carry the SELECT_TYPE extras.
        String action = getIntent().getAction();
        if (action != null) {
            if (action.equals("android.intent.action.SEND")) {
                // "-1" is only non-empty so that the unit loader runs below; in ShARE_IMAGE mode
                // that loader's query ignores the ID and lists every unit member with a JID other
                // than the user's own.
                Unitparentid = "-1";
                mSelectType=MULTI_SELECT_TYPE.ShARE_IMAGE;
                // The stream URI is turned into a file path through getRealFilePath, which can
                // return null.
                Uri imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                String path=getRealFilePath(this,imageUri);
                // No copy is made for a missing path or one inside the app's own data directory,
                // so imgPath stays null and sharePicture then does nothing.
                if (path != null && !isAppPrivateFile(path)) {
                    // The counter starts at 0 and is read once, so the name change always receives
                    // index 0.
                    AtomicInteger ai = new AtomicInteger(0);
                    String changedname = Util.changePicNameToTime(path, ai.getAndIncrement());
                    // The picture is copied into Util.PICPATH and that copy, not the original, is
                    // what sharePicture sends.
                    final String desPath = Util.PICPATH + "/" + changedname;
                    MessageUtil.fileChannelCopy(new File(path),new File(desPath));
                    imgPath=desPath;
                }
            }
        } else {
            Bundle bd = getIntent().getExtras();
            // Throws ArrayIndexOutOfBoundsException if the ordinal is outside the enum's range,
            // and needs non-null extras.
            mSelectType = MULTI_SELECT_TYPE.values()[bd.getInt("SELECT_TYPE")];
            UCinvite = bd.getString("RoomJid");
            // Null when the caller did not put a "list" extra; getUserList() checks for this.
            ucPersonList = bd.getStringArrayList("list");
            Unitparentid = bd.getString("unitparentid");
            UCGroupId = bd.getString("groupid");
            forward = bd.getString("forward");
            imgPath = bd.getString("picture");
            filename = getIntent().getStringExtra("filename");
            Log.d("tracer", "forward: " + forward+"imaPath: "+imgPath+"filename: "+filename);
        }
        mListView = ((ListView) findViewById(R.id.lv_listview));

        // Group deletion works on a raw cursor of groups, so the side bar, which depends on
        // mAdapter, is hidden.
        if (mSelectType == MULTI_SELECT_TYPE.DELETE_GROUP) {
            sideBar.setVisibility(View.GONE);
            getGroupList();

            mGroupAdapter = new GroupSelectAdapter(this, mGroupCursor,
                    mSelectType);
            mListView.setAdapter(mGroupAdapter);

            initHeaderView(getString(R.string.string_contact_group_manager));
        } else {
            // The unit ID takes priority over the group ID; with neither set the general loader
            // runs, whose query depends on the mode and on the current screen.
            if (Unitparentid != null && !Unitparentid.isEmpty()) {
                getUnitUserList(Unitparentid);
            } else if (UCGroupId != null && !UCGroupId.isEmpty()) {
                // For ADD_TOGROUP, isdiff = true lists members of the other groups, the ones that
                // can be moved into UCGroupId.
                if (mSelectType == MULTI_SELECT_TYPE.ADD_TOGROUP) {
                    getUserList(UCGroupId, true);
                } else {
                    getUserList(UCGroupId, false);
                }
            } else {
                getUserList();
            }

            // Built after the loader so it wraps the list just assigned to mUserList; the confirm
            // button is passed in as well.
            mAdapter = new ContactSelectAdapter(this, mUserList, mSelectType,
                    mBtnConfirm);
            mListView.setAdapter(mAdapter);
            // A tap flips the row's checkbox and keeps the static set in step with it; for
            // example, ticking two rows gives size 2 and enables confirm, and unticking both
            // brings it back to 0 and disables it.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    CheckBox selectCb = ((CheckBox) view
                            .findViewById(R.id.cb_select));
                    User user = (User) mAdapter.getItem(position);
                    if (selectCb.isChecked()) {
                        selectCb.setChecked(false);
                        Constants.selectMemberMid.remove(user
                                .getMemberID());
                    } else {
                        selectCb.setChecked(true);
                        Constants.selectMemberMid.add(user.getMemberID());
                    }
                    // 如果联系人列表中无选中人员，则设置确认按钮不可用；有选中人员，则设置按钮可用
                    if (Constants.selectMemberMid.size() == 0) {
                        mBtnConfirm.changeBtnStatus(false);
                    } else {
                        mBtnConfirm.changeBtnStatus(true);
                    }
                }

            });

            initHeaderView(getString(R.string.contact_multiselect_title));
        }
        // DELETE_GROUP is left out because that mode never fills mUserList; its rows come from the
        // group cursor.
        if (mSelectType != MULTI_SELECT_TYPE.DELETE_GROUP && mUserList.size() < 1) {
            mllmembernull.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            sideBar.setVisibility(View.GONE);
        } else {
            mllmembernull.setVisibility(View.GONE);
        }
        // The adapter gives -1 when no user starts with the touched letter, and the list is not
        // moved. In DELETE_GROUP mode mAdapter is never set, and the side bar is hidden there.
        sideBar.setOnTouchingLetterChangedListener(new NSideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });
        registerForContextMenu(mListView);

        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        // Modes not listed in either branch keep the button text from the layout.
        if (mSelectType == MULTI_SELECT_TYPE.SEND_EMAIL
                || mSelectType == MULTI_SELECT_TYPE.ADD_CHAT
                || mSelectType == MULTI_SELECT_TYPE.SELECT_CONTACT
                || mSelectType == MULTI_SELECT_TYPE.ADD_TOGROUP
                || mSelectType == MULTI_SELECT_TYPE.MOVE_CONTACT
                || mSelectType == MULTI_SELECT_TYPE.ADD_FOREVER_MULROOM) {
            mBtnConfirm.changeBtnText("确认");
        } else if (mSelectType == MULTI_SELECT_TYPE.DELETE_GROUP
                || mSelectType == MULTI_SELECT_TYPE.DELETE_CONTACT
                || mSelectType == MULTI_SELECT_TYPE.DEL_FROMGROUP) {
            mBtnConfirm.changeBtnText("删除");
        }
        // Constants.selectMemberMid is static and outlives this screen, so it is emptied on every
        // creation. The confirm button stays disabled until a row is checked, except in group
        // deletion, where no row click enables it.
        Constants.selectMemberMid.clear();
        mBtnConfirm.changeBtnStatus(mSelectType == MULTI_SELECT_TYPE.DELETE_GROUP);
    }

    // 根据Unitparentid部门id查询联系人列表
    private void getUnitUserList(String unitparentid) {
        // Lists unit members (isunit = 1) ordered by pinyin: SEND_EMAIL keeps rows with an email,
        // the forward and share modes keep every unit member with a JID except the user's own, and
        // other modes filter by the given unit ID.
        mUserList = new ArrayList<User>();

        Cursor cursor;
        if (mSelectType == MULTI_SELECT_TYPE.SEND_EMAIL) {
            cursor = mDatabase.rawQuery(
                    "select * from ucmember where isunit = ? and email is not null and unitparentid = ? order by pinyinShort ASC",
                    new String[]{"1", unitparentid});
        } else if (mSelectType == MULTI_SELECT_TYPE.FORWARD_MESSAGE||mSelectType == MULTI_SELECT_TYPE.FORWARD_PICTURE
                ||mSelectType==MULTI_SELECT_TYPE.ShARE_IMAGE) {
            // The user's own JID is built as loginName@host and bound as the "jid != ?" argument,
            // so the user never appears as a recipient.
            String myJid = ConnectionUtils.loginName + "@" + ConnectionUtils.host;
            cursor = mDatabase
                    .rawQuery(
                            "select * from ucmember where isunit = ? and jid is not null and jid != ? order by pinyinShort ASC",
                            new String[]{"1", myJid});
        } else {
            cursor = mDatabase
                    .rawQuery(
                            "select * from ucmember where isunit = ? and unitparentid = ? order by pinyinShort ASC",
                            new String[]{"1", unitparentid});
        }

        while (cursor.moveToNext()) {
            User user = new User();
            // ADD_CHAT keeps only rows whose JID is in the roster and marked available; the roster
            // map is rebuilt for each row.
            if (mSelectType == MULTI_SELECT_TYPE.ADD_CHAT) {
                // 会话时的情况，只把可聊天用户放入
                List<User> userlist = ContacterManager.getContacterList();
                HashMap<String, User> jidmap = new HashMap<String, User>();
                if (userlist != null) {
                    for (User u : userlist) {
                        jidmap.put(u.getJID(), u);
                    }
                }
                // The avatar URL is set before the roster check, so skipped rows still have it,
                // but they are never added.
                if (cursor.getString(cursor.getColumnIndex("imageL"))!=null)
                user.setUrl(cursor.getString(cursor.getColumnIndex("imageL")));
                if (cursor.getString(cursor.getColumnIndex("jid")) != null
                        && jidmap.get(cursor.getString(cursor
                        .getColumnIndex("jid"))) != null) {
                    User tempuser = jidmap.get(cursor.getString(cursor
                            .getColumnIndex("jid")));
                    if (tempuser.isAvailable()) {
                        user.setMemberName(cursor.getString(cursor
                                .getColumnIndex("memberName")));
                        user.setJID(cursor.getString(cursor
                                .getColumnIndex("jid")));
                        user.setId(cursor.getString(cursor.getColumnIndex("id")));
                        user.setMemberID(cursor.getString(cursor.getColumnIndex("memberID")));
                        user.setSubscribReason(cursor.getString(cursor.getColumnIndex("subreason")));
                        user.setIsSubscribWaiting(cursor.getString(cursor.getColumnIndex("subwaiting")));
                        user.setName(cursor.getString(cursor.getColumnIndex("nick")));
                        user.setUcId(cursor.getString(cursor.getColumnIndex("uc")));
                        // Called after the name fields are filled, so the display name is worked
                        // out from the row's values.
                        FecUtil.setUserDisplayName(user,this);
                        mUserList.add(user);
                    }
                }
            } else {
                user.setMemberName(cursor.getString(cursor
                        .getColumnIndex("memberName")));
                user.setJID(cursor.getString(cursor
                        .getColumnIndex("jid")));
                user.setId(cursor.getString(cursor.getColumnIndex("id")));
                user.setUrl(cursor.getString(cursor.getColumnIndex("imageL")));
                user.setMemberID(cursor.getString(cursor.getColumnIndex("memberID")));
                user.setSubscribReason(cursor.getString(cursor.getColumnIndex("subreason")));
                user.setIsSubscribWaiting(cursor.getString(cursor.getColumnIndex("subwaiting")));
                user.setName(cursor.getString(cursor.getColumnIndex("nick")));
                user.setUcId(cursor.getString(cursor.getColumnIndex("uc")));
                FecUtil.setUserDisplayName(user,this);
                mUserList.add(user);
            }


        }

        // Sorted again by FecUtil, so the final order is FecUtil's and not only the SQL pinyin
        // order.
        FecUtil.sortUserList(mUserList);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 获取群组列表
     */
    private void getGroupList() {
        // Groups of the current account, whose number is read from IDENTITY_IMPNUM with "5000" as
        // the default, restricted to auth "8".
        mGroupCursor = mDatabase
                .query("ucusergroup",
                        groupColumns,
                        "auth=? and username = ?",
                        new String[]{
                                "8",
                                ((Engine) Engine.getInstance())
                                        .getConfigurationService()
                                        .getString(
                                                NgnConfigurationEntry.IDENTITY_IMPNUM,
                                                "5000")}, null, null, null);
        // Places the cursor on the first group; delGroupFromServer repositions it itself before
        // reading.
        mGroupCursor.moveToFirst();
    }

    /**
     * 被拉入多人聊天的时候直接进入对方发来的聊天页面
     */
    protected void createChat(User user) {
        // Opens a one-to-one chat with the user's JID through a plain activity intent.
        Intent intent = new Intent(this, SingleChatActivity.class);
        intent.putExtra("to", user.getJID());
        startActivity(intent);
    }

    /**
     * 创建聊天
     */
    protected void createChat(String ucNumber) {
        // Builds the JID as number@host, closes this screen through the screen service and then
        // shows the chat, so back navigation skips the selection screen.
        Bundle bundle = new Bundle();
        bundle.putString("to", ucNumber + "@"
                + ConnectionUtils.host);
        bundle.putString("person", Util.getUserName(ucNumber + "@"
                + ConnectionUtils.host));
        getEngine().getScreenService().back();
        getEngine().getScreenService().show(SingleChatActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; this screen starts no activity for a result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 根据groupid查询联系人列表
    protected void getUserList(String groupid, Boolean isdiff) {
        // Joins group membership, member and group tables for the current account; the result has
        // one row per membership, so with isdiff a member in two other groups appears twice.
        mUserList = new ArrayList<User>();

        Cursor cursor = null;
        // SEND_EMAIL ignores isdiff and lists members of this group that have an email.
        if (mSelectType == MULTI_SELECT_TYPE.SEND_EMAIL) {
            cursor = mDatabase
                    .rawQuery(
                            "Select * from ucgroupmember INNER JOIN ucmember ON ucgroupmember.memberID = ucmember.memberID "
                                    + "INNER JOIN ucusergroup ON ucgroupmember.groupID = ucusergroup.groupID where ucmember.username = ? "
                                    + "and ucmember.email is not null and ucusergroup.groupID = ? order by pinyinShort ASC ",
                            new String[]{
                                    ((Engine) Engine.getInstance())
                                            .getConfigurationService()
                                            .getString(
                                                    NgnConfigurationEntry.IDENTITY_IMPNUM,
                                                    "5000"), groupid});
        } else if (isdiff) {
            cursor = mDatabase
                    .rawQuery(
                            "Select * from ucgroupmember INNER JOIN ucmember ON ucgroupmember.memberID = ucmember.memberID "
                                    + "INNER JOIN ucusergroup ON ucgroupmember.groupID = ucusergroup.groupID where ucmember.username = ? "
                                    + "and ucusergroup.groupID <> ? and ucusergroup.auth <> ? order by pinyinShort ASC ",
                            new String[]{
                                    ((Engine) Engine.getInstance())
                                            .getConfigurationService()
                                            .getString(
                                                    NgnConfigurationEntry.IDENTITY_IMPNUM,
                                                    "5000"), groupid, "0"});
        } else {
            cursor = mDatabase
                    .rawQuery(
                            "Select * from ucgroupmember INNER JOIN ucmember ON ucgroupmember.memberID = ucmember.memberID "
                                    + "INNER JOIN ucusergroup ON ucgroupmember.groupID = ucusergroup.groupID where ucmember.username = ? "
                                    + "and ucusergroup.groupID = ? order by pinyinShort ASC ",
                            new String[]{
                                    ((Engine) Engine.getInstance())
                                            .getConfigurationService()
                                            .getString(
                                                    NgnConfigurationEntry.IDENTITY_IMPNUM,
                                                    "5000"), groupid});
        }


        while (cursor.moveToNext()) {
            User user = new User();
            // ADD_CHAT here keeps every row with a JID, without the roster availability check that
            // the other two loaders apply.
            if (mSelectType == MULTI_SELECT_TYPE.ADD_CHAT) {

                if (cursor.getString(cursor.getColumnIndex("avatarurl"))!=null) {//先要判断是third还是本地系统头像
                    user.setUrl(cursor.getString(cursor.getColumnIndex("avatarurl")));
                }
                if (cursor.getString(cursor.getColumnIndex("jid")) != null) {
                    user.setMemberName(cursor.getString(cursor
                            .getColumnIndex("memberName")));
                    user.setJID(cursor.getString(cursor
                            .getColumnIndex("jid")));
                    user.setId(cursor.getString(cursor.getColumnIndex("id")));
                    user.setMemberID(cursor.getString(cursor.getColumnIndex("memberID")));
                    user.setSubscribReason(cursor.getString(cursor.getColumnIndex("subreason")));
                    user.setIsSubscribWaiting(cursor.getString(cursor.getColumnIndex("subwaiting")));
                    user.setName(cursor.getString(cursor.getColumnIndex("nick")));
                    // The joined row's group ID is kept because saveMemberToGroups sends it as the
                    // source group of a move.
                    user.setGroupID(cursor.getString(cursor.getColumnIndex("groupID")));
                    user.setUcId(cursor.getString(cursor.getColumnIndex("uc")));
                    FecUtil.setUserDisplayName(user,this);
                    mUserList.add(user);
                }
            } else {
                user.setMemberName(cursor.getString(cursor
                        .getColumnIndex("memberName")));
                user.setJID(cursor.getString(cursor
                        .getColumnIndex("jid")));
                user.setMemberID(cursor.getString(cursor.getColumnIndex("memberID")));
                user.setSubscribReason(cursor.getString(cursor.getColumnIndex("subreason")));
                user.setIsSubscribWaiting(cursor.getString(cursor.getColumnIndex("subwaiting")));
                user.setName(cursor.getString(cursor.getColumnIndex("nick")));
                user.setGroupID(cursor.getString(cursor.getColumnIndex("groupID")));
                user.setUcId(cursor.getString(cursor.getColumnIndex("uc")));
                FecUtil.setUserDisplayName(user,this);
                if (cursor.getString(cursor.getColumnIndex("avatarurl"))!=null) {//先要判断是third还是本地系统头像
                    user.setUrl(cursor.getString(cursor.getColumnIndex("avatarurl")));
                }
                mUserList.add(user);
            }
        }
        FecUtil.sortUserList(mUserList);
        if (cursor != null) {
            cursor.close();
        }
    }

    protected void getUserList() {
        // Chooses the query by mode and, for SEND_EMAIL and the default case, by whether the
        // current screen is ContactOrganize, which switches from the account's own contacts to
        // unit members.
        mUserList = new ArrayList<User>();

        Cursor cursor = null;
        if (mSelectType == MULTI_SELECT_TYPE.SEND_EMAIL) {
            if (getEngine().getScreenService().getCurrentScreenID()
                    .equals(ContactOrganize.class.getCanonicalName())) {
                cursor = mDatabase
                        .rawQuery(
                                "select * from ucmember where isunit = ? and email is not null order by pinyinShort ASC",
                                new String[]{"1"});
            }else {
                cursor = mDatabase
                        .rawQuery(
                                "select * from ucmember where username = ? and email is not null order by pinyinShort ASC",
                                new String[]{((Engine) Engine.getInstance())
                                        .getConfigurationService().getString(
                                                NgnConfigurationEntry.IDENTITY_IMPNUM,
                                                "5000")});
            }
        } else if (mSelectType == MULTI_SELECT_TYPE.ADD_FOREVER_MULROOM) {

            if (ucPersonList != null) {
                int length = ucPersonList.size();
                String follow = "";
                // 已在群中的成员以占位符方式排除
                List<String> args = new ArrayList<String>();
                args.add(((Engine) Engine.getInstance())
                        .getConfigurationService().getString(
                                NgnConfigurationEntry.IDENTITY_IMPNUM,
                                "5000"));
                args.add("");
                for (int i = 0; i < length; i++) {
                    if (i != (length - 1)) {
                        follow = follow + "?,";
                    } else {
                        follow = follow + "?";
                    }
                    args.add(ucPersonList.get(i));
                }
                cursor = mDatabase
                        .rawQuery(
                                "select * from ucmember where username = ? and " +
                                        "(jid is not null and jid != ?) and (uc not in ("
                                        + follow
                                        + ")) and (isunit!=1 or isunit is NULL) order by pinyinShort ASC",
                                args.toArray(new String[args.size()]));
            } else {
                // With no exclusion list only the account filter, the non-empty JID filter and the
                // non-unit filter apply.
                cursor = mDatabase
                        .rawQuery(
                                "select * from ucmember where username = ? and " +
                                        "(jid is not null and jid != ?) and (isunit!=1 or isunit is NULL) order by pinyinShort ASC",
                                new String[]{((Engine) Engine.getInstance())
                                        .getConfigurationService().getString(
                                                NgnConfigurationEntry.IDENTITY_IMPNUM,
                                                "5000"), ""});
            }

        } else if (mSelectType == MULTI_SELECT_TYPE.MOVE_CONTACT) {
            // Lists every group membership of the account except groups with auth "0"; a member
            // appears once per such group.
            cursor = mDatabase
                    .rawQuery(
                            "select * from ucgroupmember INNER JOIN ucmember ON ucgroupmember.memberID = ucmember.memberID "
                                    + "INNER JOIN ucusergroup ON ucgroupmember.groupID = ucusergroup.groupID "
                                    + "where ucmember.username = ? and ucusergroup.auth <> ? order by pinyinShort ASC",
                            new String[]{((Engine) Engine.getInstance())
                                    .getConfigurationService().getString(
                                            NgnConfigurationEntry.IDENTITY_IMPNUM,
                                            "5000"), "0"});
        } else {
            if (getEngine().getScreenService().getCurrentScreenID().equals(ContactOrganize.class.getCanonicalName())) {
                cursor = mDatabase
                        .rawQuery(
                                "select * from ucmember where isunit = ? order by pinyinShort ASC",
                                new String[]{"1"});
            } else {
                cursor = mDatabase
                        .rawQuery(
                                "select * from ucmember where username = ? order by pinyinShort ASC",
                                new String[]{((Engine) Engine.getInstance())
                                        .getConfigurationService().getString(
                                                NgnConfigurationEntry.IDENTITY_IMPNUM, "5000")});
            }
        }

        while (cursor.moveToNext()) {
            User user = new User();
            // ADD_CHAT from ContactOrganize keeps any row with a JID; from other screens only
            // roster entries that are marked available.
            if (mSelectType == MULTI_SELECT_TYPE.ADD_CHAT) {
                // 会话时的情况，只把可聊天用户放入
                List<User> userlist = ContacterManager.getContacterList();
                HashMap<String, User> jidmap = new HashMap<String, User>();
                if (userlist != null) {
                    for (User u : userlist) {
                        jidmap.put(u.getJID(), u);
                    }
                }
                    // Read from "avatarurl" without a null check, unlike the loader that takes a
                    // group ID.
                    user.setUrl(cursor.getString(cursor
                            .getColumnIndex("avatarurl")));
                if (getEngine().getScreenService().getCurrentScreenID()
                        .equals(ContactOrganize.class.getCanonicalName())) {
                    if (cursor.getString(cursor.getColumnIndex("jid")) != null) {
                        user.setMemberName(cursor.getString(cursor
                                .getColumnIndex("memberName")));
                        user.setJID(cursor.getString(cursor
                                .getColumnIndex("jid")));
                        user.setId(cursor.getString(cursor
                                .getColumnIndex("id")));
                        user.setMemberID(cursor.getString(cursor.getColumnIndex("memberID")));
                        user.setSubscribReason(cursor.getString(cursor.getColumnIndex("subreason")));
                        user.setIsSubscribWaiting(cursor.getString(cursor.getColumnIndex("subwaiting")));
                        user.setName(cursor.getString(cursor.getColumnIndex("nick")));
                        user.setUcId(cursor.getString(cursor.getColumnIndex("uc")));
                        FecUtil.setUserDisplayName(user,this);
                        mUserList.add(user);
                    }
                } else {
                    if (cursor.getString(cursor.getColumnIndex("jid")) != null
                            && jidmap.get(cursor.getString(cursor
                            .getColumnIndex("jid"))) != null) {
                        User tempuser = jidmap.get(cursor.getString(cursor
                                .getColumnIndex("jid")));
                        if (tempuser.isAvailable()) {
                            user.setMemberName(cursor.getString(cursor
                                    .getColumnIndex("memberName")));
                            user.setJID(cursor.getString(cursor
                                    .getColumnIndex("jid")));
                            user.setId(cursor.getString(cursor
                                    .getColumnIndex("id")));
                            user.setMemberID(cursor.getString(cursor.getColumnIndex("memberID")));
                            user.setSubscribReason(cursor.getString(cursor.getColumnIndex("subreason")));
                            user.setIsSubscribWaiting(cursor.getString(cursor.getColumnIndex("subwaiting")));
                            user.setName(cursor.getString(cursor.getColumnIndex("nick")));
                            user.setUcId(cursor.getString(cursor.getColumnIndex("uc")));
                            FecUtil.setUserDisplayName(user,this);
                            mUserList.add(user);
                        }
                    }
                }
            } else {
                user.setMemberName(cursor.getString(cursor
                        .getColumnIndex("memberName")));
                user.setJID(cursor.getString(cursor
                        .getColumnIndex("jid")));
                user.setMemberID(cursor.getString(cursor.getColumnIndex("memberID")));
                user.setSubscribReason(cursor.getString(cursor.getColumnIndex("subreason")));
                user.setIsSubscribWaiting(cursor.getString(cursor.getColumnIndex("subwaiting")));
                user.setName(cursor.getString(cursor.getColumnIndex("nick")));
                user.setUcId(cursor.getString(cursor.getColumnIndex("uc")));
                FecUtil.setUserDisplayName(user,this);
                user.setUrl(cursor.getString(cursor
                        .getColumnIndex("avatarurl")));
                mUserList.add(user);
            }
        }

        // From ContactOrganize, roster entries whose JID is not already listed are added, with the
        // number taken from the JID before "@"; for example "1001@host" gives "1001".
        if (getEngine().getScreenService().getCurrentScreenID().equals(ContactOrganize.class.getCanonicalName())) {
            for (User tmpUser : ContacterManager.getContacterList()) {
                if (!BaseUtil.userListContains(mUserList, tmpUser.getJID())) {
                    User user = new User();
                    user.setMemberName(tmpUser.getMemberName());
                    user.setJID(tmpUser.getJID());
                    user.setId(tmpUser.getId());
                    user.setMemberID(tmpUser.getMemberID());
                    user.setSubscribReason(tmpUser.getSubscribReason());
                    user.setIsSubscribWaiting(tmpUser.getSubscribWaiting());
                    user.setName(tmpUser.getName());
                    user.setUcId(user.getJID().split("@")[0]);
                    FecUtil.setUserDisplayName(user,this);
                    mUserList.add(user);
                }
            }
        }
        // The roster additions are sorted in with the rows from the query.
        FecUtil.sortUserList(mUserList);
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel and the title back button both just close the screen.
        switch (v.getId()) {
            case R.id.btn_cancel:
                back();
                break;
            case R.id.btn_title_back:
                back();
                break;
            case R.id.btn_confirm:
                // Confirm acts only while the button is enabled; a row click enables it, and in
                // DELETE_GROUP mode it starts enabled.
                if (mBtnConfirm.getStatus()) {
                    switch (mSelectType) {
                        // These modes only close the screen; the selection stays in the static
                        // Constants.selectMemberMid set until the next creation of this screen
                        // clears it.
                        case SEND_MESSAGE:
                            back();
                            break;
                        case SEND_EMAIL:
                            sendEmail();
                            break;
                        case FORWARD_MESSAGE:
                            forwardMessage();
                            break;
                        case FORWARD_PICTURE:
                            forwardPicture();
                            break;
                        case ShARE_IMAGE:
                            sharePicture();
                            break;
                        case DELETE_CONTACT:
                            // Checked again here although the button is normally disabled with
                            // nothing selected.
                            if (Constants.selectMemberMid.size() == 0) {
                                Toast.makeText(this, "请选择成员", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                deleteMember();
                            }
                            break;
                        case DELETE_GROUP:
                            delGroupFromServer();
                            break;
                        case ADD_CHAT:
                            // Room creation needs a connection, so without one only a toast is
                            // shown and the screen stays open.
                            if (Util.isConn(ContactMultiSelect.this)) {
                                createChatRoom();
                            } else {
                                Toast.makeText(ContactMultiSelect.this,
                                        "没有网络或者网络无法连接", 0).show();
                            }
                            break;
                        case ADD_FOREVER_MULROOM:
                            // Sends the invitations synchronously on this thread, then closes the
                            // screen.
                            getUserForUCGroup();
                            back();
                            break;
                        case SELECT_CONTACT:
                            back();
                            break;
                        case ADD_PERSON:
                            back();
                            break;
                        case ADD_TOGROUP:
                            // The moves run on a background thread; this thread pauses one second
                            // and then closes the screen without waiting for the replies, which
                            // mhandler reports through codes 3 and 4.
                            moveMemberToGroup(UCGroupId);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            back();
                            break;
                        case MOVE_CONTACT:
                            back();
                            break;
                        case DEL_FROMGROUP:
                            if (Constants.selectMemberMid.size() == 0) {
                                Toast.makeText(this, "请选择成员", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                // Removing from a group is done by moving the selected members
                                // into the account's group with auth "1". If no such group exists
                                // nothing is moved, but the screen still closes after the pause.
                                Cursor cr = mDatabase
                                        .query("ucusergroup",
                                                null,
                                                "username = ? and auth = ?",
                                                new String[]{
                                                        ((Engine) Engine
                                                                .getInstance())
                                                                .getConfigurationService()
                                                                .getString(
                                                                        NgnConfigurationEntry.IDENTITY_IMPNUM,
                                                                        "5000"),
                                                        "1"}, null, null, null);

                                if (cr != null && cr.moveToFirst()) {
                                    String defaultGroupID = cr
                                            .getString(cr
                                                    .getColumnIndex("groupID"));
                                    moveMemberToGroup(defaultGroupID);
                                }
                                if (cr != null) {
                                    cr.close();
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                back();
                            }
                            break;
                        default:
                            back();
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void forwardMessage() {

        // Without forward content nothing happens and the screen stays open.
        if (forward!=null){           //转发消息
            mpd = new ProgressDialog(this,3);
            mpd.show();
            mpd.setCancelable(false);
            // Recipients are matched by member ID, so every list entry with a selected member ID
            // gets the message, including duplicates from joined queries.
            for (int i = 0; i < mUserList.size(); i++) {
                if (Constants.selectMemberMid.contains(mUserList.get(i).getMemberID())) {
                    //调用转发接口
                    XmppEngine.getInstance().getMessageManager().forwardMessageAction(mUserList.get(i).getJID(),forward,0);
                }
            }
            // Code 5 is handled after this click returns; it dismisses the dialog, shows the
            // forwarded toast and closes the screen.
            mhandler.sendEmptyMessage(5);
        }

    }
    private void forwardPicture() {

        // Each selected recipient gets a separate copy in Util.PICPATH, and the copy's path is
        // sent, not imgPath itself.
        if (imgPath!=null){           //转发图片
            mpd = new ProgressDialog(this,3);
            mpd.show();
            mpd.setCancelable(false);
            for (int i = 0; i < mUserList.size(); i++) {
                if (Constants.selectMemberMid.contains(mUserList.get(i).getMemberID())) {
                    // A new counter is made for each recipient, so the index passed is always 0.
                    AtomicInteger ai = new AtomicInteger(0);
                    String changedname;
                    // A caller-supplied file name takes priority as the base for the copy's name.
                    if (filename!=null){
                        changedname=Util.changePicNameToTime(filename, ai.getAndIncrement());
                    }else {
                        changedname = Util.changePicNameToTime(imgPath, ai.getAndIncrement());
                    }
                    final String desPath = Util.PICPATH + "/" + changedname;
                    MessageUtil.fileChannelCopy(new File(imgPath),new File(desPath));
                    XmppEngine.getInstance().getMessageManager().forwardPictureAction(mUserList.get(i).getJID(),desPath);
                }
            }
            mhandler.sendEmptyMessage(5);
        }

    }
    private void sharePicture(){
        // Unlike forwardPicture, this sends the single copy made in onCreate to every recipient,
        // then posts code 6 for the share toast and closes the screen.
        if (imgPath!=null){           //转发图片
            mpd = new ProgressDialog(this,3);
            mpd.show();
            mpd.setCancelable(false);
            for (int i = 0; i < mUserList.size(); i++) {
                if (Constants.selectMemberMid.contains(mUserList.get(i).getMemberID())) {
                    XmppEngine.getInstance().getMessageManager().forwardPictureAction(mUserList.get(i).getJID(),imgPath);
                }
            }
            mhandler.sendEmptyMessage(6);
        }
    }
    /**
     * Looks up the number ("uc") of each selected user in the database and stores the list in
     * Constants.SelectMemberForUC. If a room JID was passed, it sends an invitation to each number
     * with the room's stored name and then empties the list.
     */
    private void getUserForUCGroup() {
        ArrayList<String> ucNumberList = new ArrayList<String>();
        Cursor tempcur = null;
        int len = mUserList.size();
        for (int i = 0; i < len; i++) {
            if (Constants.selectMemberMid.contains(mUserList.get(i)
                    .getMemberID())) {
                tempcur = getCurcorByMemberID(mUserList.get(i).getMemberID());
                ucNumberList.add(tempcur.getString(tempcur
                        .getColumnIndex("uc")));// 获取选中好友的number
                tempcur.close();
            }
        }
        if (tempcur != null) {
            tempcur.close();
        }
        Constants.SelectMemberForUC = ucNumberList;
        if (UCinvite != null) {
            String RoomName = ContacterManager.RoomNameList.get(UCinvite);
            // Tests the size of the loaded list, not the number of selected users; with nothing
            // selected the loop below simply does not run.
            if (len != 0) {
                int length = Constants.SelectMemberForUC.size();
                for (int i = 0; i < length; i++) {
                    Util.sendMsgToInvite(UCinvite, RoomName,
                            Constants.SelectMemberForUC.get(i));// 发邀请小纸条给被邀请者
                }
                Constants.SelectMemberForUC.clear();
            }
        }
    }

    /**
     * Reads the name from column 1 and the JID from column 3 of the memberColumns projection, so
     * it depends on that column order.
     */
    private void addorDeletePerson() {
        ArrayList<User> ucPerson = new ArrayList<User>();
        Cursor tempcur = null;
        int len = mUserList.size();
        for (int i = 0; i < len; i++) {
            if (Constants.selectMemberMid.contains(mUserList.get(i)
                    .getMemberID())) {
                tempcur = getCurcorByMemberID(mUserList.get(i).getMemberID());
                User user = new User();
                user.setName(tempcur.getString(1));
                user.setJID(tempcur.getString(3));
                ucPerson.add(user);
            }
        }
        if (tempcur != null) {
            tempcur.close();
        }
    }

    /**
     * Clears delGroupOver and shows the dialog, then deletes the checked groups one after another
     * on a background thread, each waiting for its server reply.
     */
    private void delGroupFromServer() {
        delGroupOver = false;
        mpd = new ProgressDialog(this);
        mpd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    if (mGroupCursor == null) {
                        return;
                    }

                    // The cursor is moved to each checked position in turn; any exception ends the
                    // loop, so groups after a failing one are not attempted.
                    if (mGroupCursor.moveToFirst()) {
                        for (int i = 0; i < mGroupCursor.getCount(); i++) {
                            if (mGroupAdapter.mChecked.get(i)) {
                                mGroupCursor.moveToPosition(i);

                                deleteGroups(mGroupCursor.getString(mGroupCursor
                                        .getColumnIndex("groupID")));
                            }
                        }
                        // Set only after every checked group has been sent and answered; replies
                        // handled before this point dismiss the dialog without a toast.
                        delGroupOver = true;
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                    Toast.makeText(ContactMultiSelect.this, "删除失败请检查链接",
                            Toast.LENGTH_SHORT).show();
                    if (mpd != null && mpd.isShowing()) {
                        mpd.dismiss();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Toast.makeText(ContactMultiSelect.this, "删除失败请检查链接",
                            Toast.LENGTH_SHORT).show();
                    if (mpd != null && mpd.isShowing()) {
                        mpd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ContactMultiSelect.this, "删除失败请检查链接",
                            Toast.LENGTH_SHORT).show();
                    if (mpd != null && mpd.isShowing()) {
                        mpd.dismiss();
                    }
                }
            }
        }.start();
    }

    /**
     * Sends a "group_del" IQ SET for one group. A packet collector waits up to Smack's reply
     * timeout while a listener on the same packet ID posts code 0 for a RESULT reply and 1
     * otherwise, then removes itself. On timeout the listener is removed, code 1 is posted and an
     * exception thrown; an error reply throws as well.
     */
    protected void deleteGroups(final String groupid) throws XMPPException {
        // Create a packet collector to listen for a response.
        final Connection connection = ConnectionUtils.getConnection();

        Contacts request = new Contacts();
        request.setType(IQ.Type.SET);
        request.personal.setMsgType("group_del");
        request.personal.group.groupID = groupid;

        PacketCollector collector = connection
                .createPacketCollector((new PacketIDFilter(request.getPacketID())));

        PacketListener myListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                Log.v("PacketListener", "packetID = " + packet.getPacketID()
                        + ",\nxml=" + packet.toXML() + ",type = "
                        + ((IQ) packet).getType());
                connection.removePacketListener(this);
                if (((IQ) packet).getType() == IQ.Type.RESULT)
                    mhandler.sendEmptyMessage(0);
                else
                    mhandler.sendEmptyMessage(1);
            }
        };
        // The AndFilter wraps a single ID filter, so it matches exactly the packets the collector
        // matches.
        connection.addPacketListener(myListener, new AndFilter(new PacketIDFilter(request.getPacketID())));

        // Send the request to server
        connection.sendPacket(request);

        // Wait up to a certain number of seconds for a response from the
        // server.
        Contacts response = (Contacts) collector
                .nextResult(SmackConfiguration.getPacketReplyTimeout());

        // Stop queuing results
        collector.cancel();

        if (response == null) {
            connection.removePacketListener(myListener);
            mhandler.sendEmptyMessage(1);
            throw new XMPPException("No response from server.");
        } else if (response.getError() != null) {
            throw new XMPPException(response.getError());
        }
    }

    /**
     * Created with the activity on the main thread, so result codes posted from the worker threads
     * are handled on the UI thread. Codes: 0 and 1 group deletion, 3 and 4 member move, 5 forward,
     * 6 share.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mpd != null) {
                        mpd.dismiss();
                    }
                    if (delGroupOver) {
                        Toast.makeText(ContactMultiSelect.this, "删除成功",
                                Toast.LENGTH_SHORT).show();
                        back();
                    }
                    break;
                case 1:
                    if (mpd != null) {
                        mpd.dismiss();
                    }
                    if (delGroupOver) {
                        Toast.makeText(ContactMultiSelect.this, "删除失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // No back() here, so a multi-member move shows one success toast per reply and the
                // screen stays open.
                case 3:
                    if (mpd != null) {
                        mpd.dismiss();
                    }
                    Toast.makeText(ContactMultiSelect.this, "联系人移动成功",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (mpd != null) {
                        mpd.dismiss();
                    }
                    Toast.makeText(ContactMultiSelect.this, "联系人移动失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    if (mpd != null) {
                        mpd.dismiss();
                    }
                    Toast.makeText(ContactMultiSelect.this, "转发成功", Toast.LENGTH_SHORT).show();
                    back();
                    break;
                case 6:
                    if (mpd != null) {
                        mpd.dismiss();
                    }
                    Toast.makeText(ContactMultiSelect.this, "分享成功", Toast.LENGTH_SHORT).show();
                    back();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Collects the numbers of the selected users but opens a single chat with the first one only.
     */
    private void createForeverChatRoom() {
        ArrayList<String> ucNumberList = new ArrayList<String>();
        Cursor tempcur = null;
        for (int i = 0; i < mUserList.size(); i++) {
            if (Constants.selectMemberMid.contains(mUserList.get(i)
                    .getMemberID())) {
                tempcur = getCurcorByMemberID(mUserList.get(i).getMemberID());
                ucNumberList.add(tempcur.getString(tempcur
                        .getColumnIndex("uc")));// 获取选中好友的number
            }
        }
        if (ucNumberList.size() > 0) {
            createChat(ucNumberList.get(0));
        } else {
            Toast.makeText(ContactMultiSelect.this, "没有选择好友", 0).show();
        }
        if (tempcur != null) {
            tempcur.close();
        }
    }

    /**
     * 当前会话列表发起群聊时调用
     */
    private void createChatRoom() {
        List<String> ucNumberList = new ArrayList<String>();
        Cursor tempcur = null;
        for (int i = 0; i < mUserList.size(); i++) {
            if (Constants.selectMemberMid.contains(mUserList.get(i).getMemberID())) {
                // The number is the JID part before "@", e.g. "1001@host" gives "1001"; a JID
                // without "@" is used whole.
                ucNumberList.add(mUserList.get(i).getJID().split("@")[0]);// 获取选中好友的jid前缀
            }
        }
        if (ucNumberList.size() > 0) {
            createMulRoom(ucNumberList);
        } else {
            Toast.makeText(ContactMultiSelect.this, "没有选择好友", 0).show();
        }
        if (tempcur != null) {
            tempcur.close();
        }
    }

    /**
     * Asks for a room name in a dialog; Cancel does nothing.
     */
    protected void createMulRoom(final List<String> ucNumberList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入名称");
        View view = LayoutInflater.from(this).inflate(
                R.layout.edit_name, null);
        final EditText text = (EditText) view
                .findViewById(R.id.edit_uc_name);
        builder.setView(view);
        builder.setNegativeButton(R.string.string_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setPositiveButton(R.string.string_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        String edit = text.getText().toString();
                        // The room JID is loginName_<current millis>@conference.<host>, so rooms
                        // made by the same user differ by creation time.
                        String jid = ConnectionUtils.loginName + "_"
                                + System.currentTimeMillis() + "@conference."
                                + ConnectionUtils.host;
                        MultiUserChat muc = new MultiUserChat(
                                ConnectionUtils.getConnection(), jid);
                        // The room is registered in the chat manager's map and in both
                        // non-persistent lists, and its name is stored before creation so the rest
                        // of the app can resolve it by JID.
                        MChatManager.mulThread.put(jid, muc);
                        ContacterManager.NotPersistentJidList.add(jid);
                        ContacterManager.NotPersistentMyRoom.add(jid);

                        ContacterManager.RoomNameList.put(jid, edit);
                        // 创建房间，同时发送邀请
                        Util.createRoom(edit, muc, ucNumberList);

                        Bundle bundle = new Bundle();
                        bundle.putString("jid", jid);
                        bundle.putString("action", "join");
                        bundle.putString("nickname",
                                ConnectionUtils.loginName);
                        bundle.putString("roomName", edit);
                        // This screen is closed first and the group chat is then shown with action
                        // "join" and the login name as nickname.
                        getEngine()
                                .getScreenService().back();
                        getEngine()
                                .getScreenService()
                                .show(UsualGroupChatActivity.class, bundle);
                    }
                }).show();
    }

    /**
     * 用邮件发送
     */
    private void sendEmail() {
        // Sends an ACTION_SENDTO intent with the "mailto:" URI and the selected addresses as
        // EXTRA_EMAIL, through a chooser.
        ArrayList<String> emaillist = new ArrayList<String>();
        Cursor tempcur = null;
        Uri urimail = Uri.parse("mailto:");
        Intent itmail = new Intent(Intent.ACTION_SENDTO, urimail);
        for (int i = 0; i < mUserList.size(); i++) {
            if (Constants.selectMemberMid.contains(mUserList.get(i).getMemberID())) {
                tempcur = getCurcorByMemberID(mUserList.get(i).getMemberID());
                emaillist.add(tempcur.getString(tempcur.getColumnIndex("email")));// 获取选中好友的email
                Log.v("mailer",tempcur.getString(tempcur.getColumnIndex("email")));
                tempcur.close();
            }
        }
        // With no address the screen stays open; otherwise it closes even when no mail app could
        // be started.
        if (emaillist.size() <= 0) {
            Toast.makeText(this, "收件人不能为空", Toast.LENGTH_SHORT).show();
        } else {
            itmail.putExtra(Intent.EXTRA_EMAIL, trans(emaillist));
            try {
                startActivity(Intent.createChooser(itmail, "请选择用于发送邮件的应用"));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "未安装可以发送电子邮件的应用", Toast.LENGTH_SHORT)
                        .show();
            }
            back();
        }
        if (tempcur != null) {
            tempcur.close();
        }
    }

    /**
     * Copies the list into an array of exactly its size, keeping the order, as EXTRA_EMAIL expects
     * a String array.
     */
    String[] trans(ArrayList<String> als) {
        String[] sa = new String[als.size()];
        als.toArray(sa);
        return sa;
    }

    /**
     * Returns a cursor already moved to the first matching member row; the caller must close it.
     * If nothing matches, moveToFirst leaves it unpositioned and reading a column throws.
     */
    private Cursor getCurcorByMemberID(String memberID) {
        Cursor cursor = null;
        // Unit mode, or a previous screen of ContactOrganize, looks the member up among unit rows;
        // otherwise among the current account's rows.
        if (Unitparentid != null && !Unitparentid.isEmpty()) {
            cursor = mDatabase.query("ucmember", memberColumns,
                    "memberID = ? and isunit = ?", new String[]{memberID, "1"},
                    null, null, null);
        } else if (getEngine()
                .getScreenService()
                .getPervScreenID()
                .equals(ContactOrganize.class.getCanonicalName())) {
            cursor = mDatabase.query("ucmember", memberColumns,
                    "memberID = ? and isunit = ?", new String[]{memberID, "1"},
                    null, null, null);
        } else {
            cursor = mDatabase.query("ucmember", memberColumns,
                    "memberID = ? and username = ?", new String[]{memberID,
                            ((Engine) Engine.getInstance())
                                    .getConfigurationService().getString(
                                            NgnConfigurationEntry.IDENTITY_IMPNUM,
                                            "5000")}, null, null, null);
        }
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Reuses the shared dialog and asks GroupManager to delete each selected member on a
     * background thread, passing mhandler so that it can report back; an exception is printed and
     * stops the remaining deletions.
     */
    protected void deleteMember() {
        if (mpd == null) {
            mpd = new ProgressDialog(this);
        }

        if (!mpd.isShowing()) {
            mpd.show();
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < mUserList.size(); i++) {
                        if (Constants.selectMemberMid.contains(mUserList.get(i)
                                .getMemberID())) {
                            GroupManager.getInstance().deleteMemberFromGroup(
                                    mUserList.get(i).getMemberID(), mhandler);
                        }
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Moves each selected user in turn on a background thread. A timeout or error inside
     * saveMemberToGroups posts code 4 itself through the listener or the timeout branch, and any
     * other exception posts code 4 here; either way the remaining users are skipped.
     */
    protected void moveMemberToGroup(final String GroupID) {
        if (mpd == null) {
            mpd = new ProgressDialog(this);
        }

        if (!mpd.isShowing()) {
            mpd.show();
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < mUserList.size(); i++) {
                        if (Constants.selectMemberMid.contains(mUserList.get(i)
                                .getMemberID())) {
                            saveMemberToGroups(mUserList.get(i), GroupID);
                        }
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(4);
                }
            }
        }.start();
    }

    /**
     * Sends a "member_move" IQ with the user's current group as groupID and the target as
     * groupID_temp; replies are handled the same way as in deleteGroups, with codes 3 and 4.
     */
    protected void saveMemberToGroups(final User user, final String gId)
            throws XMPPException {
        // Create a packet collector to listen for a response.
        final Connection connection = ConnectionUtils.getConnection();

        Contacts request = new Contacts();
        request.setType(IQ.Type.SET);
        request.personal.setMsgType("member_move");
        // Overwritten on each call, so after a multi-user move it holds the source group of the
        // last user sent.
        Constants.OriginGroupID = user.getGroupID();
        request.personal.group.groupID_temp = gId;
        request.personal.group.groupID = user.getGroupID();
        request.personal.item.memberID = user.getMemberID().toString();

        PacketCollector collector = connection
                .createPacketCollector((new PacketIDFilter(request.getPacketID())));

        PacketListener myListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                Log.v("PacketListener", "packetID = " + packet.getPacketID()
                        + ",\nxml=" + packet.toXML() + ",type = "
                        + ((IQ) packet).getType());
                connection.removePacketListener(this);
                if (((IQ) packet).getType() == IQ.Type.RESULT)
                    mhandler.sendEmptyMessage(3);
                else
                    mhandler.sendEmptyMessage(4);
            }
        };
        connection.addPacketListener(myListener, new AndFilter(new PacketIDFilter(request.getPacketID())));

        // Send the request to server
        connection.sendPacket(request);

        // Wait up to a certain number of seconds for a response from the
        // server.
        Contacts response = (Contacts) collector
                .nextResult(SmackConfiguration.getPacketReplyTimeout());

        // Stop queuing results
        collector.cancel();

        if (response == null) {
            connection.removePacketListener(myListener);
            mhandler.sendEmptyMessage(4);
            throw new XMPPException("No response from server.");
        } else if (response.getError() != null) {
            throw new XMPPException(response.getError());
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches both adapters from the contact service's observable; only one of them was
        // created, depending on the mode.
        getEngine().getContactService().getObservableContacts().deleteObserver(mAdapter);
        getEngine().getContactService().getObservableContacts().deleteObserver(mGroupAdapter);
        super.onDestroy();
        // Closed after super.onDestroy; only the DELETE_GROUP mode opens this cursor.
        if (mGroupCursor != null) {
            mGroupCursor.close();
        }
    }

    /**
     * Compares canonical paths, so symbolic links and ".." are resolved first. For example
     * "<dataDir>/files/a.jpg" is private, while "<dataDir>x/a.jpg" is not, because of the
     * separator check. An IOException counts as private, so no copy is made.
     */
    private boolean isAppPrivateFile(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Returns null for a null URI, for schemes other than file and content, and when the content
     * query has no row or no "_data" column; a URI with no scheme is treated as a plain path.
     */
    private  String getRealFilePath( final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( "file".equals( scheme ) ) {
            data = uri.getPath();
        } else if ( "content".equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { "_data" }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( "_data" );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
}
