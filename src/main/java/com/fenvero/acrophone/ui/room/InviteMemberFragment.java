/*
 * Lets the user pick contacts from a searchable, letter-indexed list, then invite them to a group,
 * create a temporary group chat with them, or invite them into a temporary chat, chosen by the
 * "from" extra. onCreateView binds views, reads intent extras, builds the list, and starts a
 * thread that loads and sorts contacts and posts DATA_LOAD_MSG. Selections live in mSelectMap
 * keyed by jid, and are shared by the item-click listener, the adapter's checkbox state and
 * saveCreate. saveCreate posts its work to mHandler, which also receives every result code and
 * then dismisses the dialog, shows toasts and finishes the activity.
 */
package com.fenvero.acrophone.ui.room;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.PinYin4j;
import com.bw.acrophone.Utils.NSideBar;
import com.bw.acrophone.view.CircleImageView;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.UsualGroupChatActivity;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppCallback;
import com.fenvero.acrophone.xmpp.XmppConstant;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppUtil;
import com.fenvero.acrophone.xmpp.model.SelectContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class InviteMemberFragment extends Fragment {

    private final String TAG = "InviteMemberFragment";

    /**
     * Message codes for mHandler; each value selects one case in handleMessage.
     */
    private final int DATA_LOAD_MSG = 0;// 数据加载完毕
    private final int INVITE_ROOM_SUCCESS = 1;// 邀请成功
    private final int INVITE_ROOM_FAIL = 2;// 邀请分组失败

    private final int CREATE_T_ROOM_SUCCESS = 3; // 创建临时群聊成功
    private final int CREATE_T_ROOM_FAIL = 4; // 创建临时群聊失败

    private final int INVITE_T_ROOM_SUCCESS = 5; // 发出邀请成功
    private final int INVITE_T_ROOM_FAIL = 6; // 发出邀请失败
    private final int INVITE_MEMBER_FAIL = 7; // 邀请群成员失败

    @Bind(R.id.iv_back)
    ImageView mBackIv;

    // 确定按钮
    @Bind(R.id.btn_save)
    ImageView mSaveBtn;

    // 已有成员
    private ArrayList<String> existMembers = new ArrayList<String>();
    // 要创建的小组的名称
    private String roomName = "";

    // 创建群组与邀请到群组 选择一个参数区分调用的功能
    // 邀请UC群标示
    public String isUC = "";
    @Bind(R.id.lv_listview)
    ListView mSelectLv;
    @Bind(R.id.sidebar)
    NSideBar mSideBar;
    @Bind(R.id.dialog)
    TextView mDialog;

    // 所有选择的记录
    private Map<String, SelectContact> mSelectMap = new HashMap<String, SelectContact>();
    // 所有可选择的联系人
    private List<SelectContact> mAllSelect = new ArrayList<SelectContact>();
    // adapter
    private SelectContactAdapter mAdapter;
    // 创建聊天室 房间的jid
    private String roomJid;
    // 提示对话框
    private ProgressDialog mPd;

    // 汉字转换成拼音的类
    private CharacterParser characterParser;

    /* 搜索栏的部分 */
    private RelativeLayout mSearchBar;
    private EditText mSearch;
    private TextView mSearchtext;
    private ImageView mSearchPic;

    /**
     * Selects the saveCreate branch by matching XmppConstant.ChatType names: GroupChat, SingleChat
     * or TemporaryChat.
     */
    private String from;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_invite, container, false);
        // Fills the @Bind fields and attaches back() to iv_back, btn_save and room_creat_search.
        ButterKnife.bind(this, view);
        // These lookups must come before initListView, which attaches the text watcher to mSearch.
        mSearchBar = (RelativeLayout) view.findViewById(R.id.room_creat_search);
        mSearch = (EditText) view.findViewById(R.id.et_room_creat_search);
        mSearchtext = (TextView) view.findViewById(R.id.tv_room_creat_search);
        mSearchPic = (ImageView) view.findViewById(R.id.iv_room_creat_search);

        //初始化对话框
        mPd = new ProgressDialog(getActivity());
        mPd.setMessage(getActivity().getString(R.string.progress_get_data));
        // The dialog stays up until handleMessage receives DATA_LOAD_MSG.
        mPd.show();

        // Order matters: getBundleData supplies existMembers and isUC, which the loader thread
        // reads, and initListView creates mAdapter, which the DATA_LOAD_MSG case uses.
        getBundleData();
        initListView();
        loadSelectContact();

        return view;
    }

    /**
     * Reads the "list", "RoomJid", "roomName", "from" and "isUC" extras. equals is called on from,
     * so that extra must be present. For a SingleChat caller the user's own loginName@host is
     * appended, creating the list if the extra was absent. saveCreate later adds existMembers to
     * the new room's members, so the user joins the room too.
     */
    public void getBundleData() {
        Bundle bd = getActivity().getIntent().getExtras();
        existMembers = bd.getStringArrayList("list");
        roomJid = bd.getString("RoomJid");
        roomName = bd.getString("roomName");
        from = bd.getString("from");
        isUC = bd.getString("isUC");
        // 需要将自己加到existMembers中，以防止自己被选中
        if (from.equals(XmppConstant.ChatType.SingleChat.toString())) {
            if (existMembers == null) {
                existMembers = new ArrayList<String>();
                existMembers.add(ConnectionUtils.loginName + "@" + ConnectionUtils.host);
            } else {
                existMembers.add(ConnectionUtils.loginName + "@" + ConnectionUtils.host);
            }
        }
    }

    @OnClick({R.id.iv_back, R.id.btn_save, R.id.room_creat_search})
    public void back(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            // saveCreate checks the selection itself, so save can be tapped even with nothing
            // chosen.
            case R.id.btn_save:
                saveCreate();
                break;
            // Swaps the collapsed label and icon for the edit field and focuses it; filterData
            // reverses the swap when the query becomes empty.
            case R.id.room_creat_search:
                mSearchtext.setVisibility(View.GONE);
                mSearchPic.setVisibility(View.GONE);
                mSearch.setVisibility(View.VISIBLE);

                //设置可获得焦点
                mSearch.setFocusable(true);
                mSearch.setFocusableInTouchMode(true);
                //请求获得获得 edittext 获得焦点
                mSearch.requestFocus();
                break;
            default:
                break;

        }
    }

    /**
     * With an empty selection it only shows a toast. Otherwise it shows the progress dialog and
     * posts the work to mHandler, so the work runs after this click returns, on the handler's
     * thread.
     */
    private void saveCreate() {
        Log.e(TAG, "邀请UC群");
        if (mSelectMap.size() == 0) {
            Toast.makeText(getActivity(), "请选择成员", Toast.LENGTH_SHORT).show();
            return;
        }

        mPd.setMessage(getActivity().getString(R.string.progress_operate));
        mPd.show();

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // INVITE_ROOM_SUCCESS is sent as soon as every invite has been issued, before any
                // callback arrives. A later callback whose packet carries an error posts a
                // separate INVITE_MEMBER_FAIL for that member.
                if (from.equals(XmppConstant.ChatType.GroupChat.toString())) {
                    // 邀请选中的成员加入群组
                    List<SelectContact> members = new ArrayList<SelectContact>();
                    // The loop iterates this copied list of the map's values, not the map itself.
                    members.addAll(mSelectMap.values());

                    try {
                        for (SelectContact sc : members) {

                            XmppEngine.getInstance().getGroupManager().inviteToRoom(roomJid, roomName, sc.getJid(), new XmppCallback() {

                                @Override
                                public void callback(Packet packet) {
                                    // 如果返回结果存在error；说明邀请信息未发送成功。
                                    if (packet.getError() != null) {
                                        Message msg = new Message();
                                        msg.what = INVITE_MEMBER_FAIL;
                                        Bundle bundle = new Bundle();
                                        // handleMessage resolves this sender jid to a contact name
                                        // for the failure toast.
                                        bundle.putString("jid", packet.getFrom());
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // The return keeps INVITE_ROOM_SUCCESS from also being sent after a
                        // failure.
                        mHandler.sendEmptyMessage(INVITE_ROOM_FAIL);
                        return;
                    }
                    mHandler.sendEmptyMessage(INVITE_ROOM_SUCCESS);
                } else if (from.equals(XmppConstant.ChatType.SingleChat.toString())) {
                    // The login appears in parentheses after the user's name, followed by the
                    // fixed suffix; for login alice the name ends in "(alice)" plus that suffix.
                    roomName = Util.getUserName(ConnectionUtils.loginName + "@" + ConnectionUtils.host)
                            + "(" + ConnectionUtils.loginName + ")的IM讨论";
                    List<String> memberJidList = new ArrayList<String>();
                    for (Map.Entry<String, SelectContact> entry : mSelectMap.entrySet()) {

                        memberJidList.add(entry.getValue().getJid());
                    }
                    // existMembers holds the jids from the "list" extra plus the user's own jid,
                    // so all of them join with the selected contacts.
                    if (existMembers != null) {
                        memberJidList.addAll(existMembers);
                    }
                    roomJid = ConnectionUtils.loginName + "_" + System.currentTimeMillis() + "@conference." + ConnectionUtils.host;
                    // 创建群组（临时群聊）
                    XmppEngine.getInstance().getGroupManager().createTemporaryChatRoom(roomName, roomJid, memberJidList);
                    // 通知主页面进行跳转
                    mHandler.sendEmptyMessage(XmppEngine.getInstance().getGroupManager().getTGroupChatMap()
                            .containsKey(roomJid) ? CREATE_T_ROOM_SUCCESS : CREATE_T_ROOM_FAIL);
                } else if (from.equals(XmppConstant.ChatType.TemporaryChat.toString())) {
                    // Each selected jid gets an invite with an empty reason from the joined chat
                    // stored under roomJid. INVITE_T_ROOM_SUCCESS is sent without waiting for any
                    // reply.
                    if (roomJid != null) {
                        MultiUserChat muc = XmppEngine.getInstance().getGroupManager().getMultiUserChatMap().get(roomJid);
                        for (Map.Entry<String, SelectContact> entry : mSelectMap.entrySet()) {
                            muc.invite(entry.getValue().getJid(), "");
                        }
                    }
                    // 通知主页面关闭
                    mHandler.sendEmptyMessage(INVITE_T_ROOM_SUCCESS);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields once the fragment's view hierarchy is gone.
        ButterKnife.unbind(this);
    }

    private void initListView() {
        // The adapter starts on the still-empty mAllSelect. The loader replaces that field with a
        // new list, so the adapter sees contacts only after DATA_LOAD_MSG calls resetList.
        mAdapter = new SelectContactAdapter(mAllSelect);

        characterParser = CharacterParser.getInstance();

        mSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            // An empty query restores the full list and collapses the search box. Non-numeric text
            // matches a name substring or a prefix of getPinyin(name). Numeric text matches the
            // first of uc, office, home, mobile1 and mobile2 that contains it, and records it for
            // highlighting.
            private void filterData(String string) {
                // DateList ends up as either mAllSelect itself or a fresh list of matches, and
                // becomes the adapter's backing list.
                List<SelectContact> DateList = new ArrayList<SelectContact>();
                if (TextUtils.isEmpty(string)) {
                    DateList = mAllSelect;
                    mSearchtext.setVisibility(View.VISIBLE);
                    mSearchPic.setVisibility(View.VISIBLE);
                    mSearch.setVisibility(View.GONE);
                } else {
                    DateList.clear();
                    // 判断搜索的内容 是否是数字
                    if (!XmppUtil.isNumeric(string) || TextUtils.isEmpty(string)) {
                        for (SelectContact mDate : mAllSelect) {
                            // 如果按照姓名查找 先重置联系人查找电话的string,防止上一次遗留
                            mDate.setPhoneStr(null);
                            String name = mDate.getName();
                            if (name != null) {
                                // A name matches if it contains the text or its pinyin from
                                // characterParser starts with it. Contacts with a null name never
                                // match.
                                if (name.indexOf(string.toString()) != -1 || characterParser.getPinyin(name).startsWith(string.toString())) {
                                    DateList.add(mDate);
                                }
                            } else {
                                continue;
                            }
                        }
                    } else {
                        // The matched query, field type and full number are stored on the contact
                        // so getView can show and highlight them. Example: query "88" against
                        // office "6688" and mobile1 "8800" records office, because office is
                        // checked first.
                        for (SelectContact sc : mAllSelect) {
                            if (!FecUtil.isNullString(sc.getUc())
                                    && sc.getUc().contains(string)) {
                                sc.setPhoneStr(string);
                                sc.setPhoneType(SelectContact.PhoneType.uc);
                                sc.setPhoneNum(sc.getUc());
                                DateList.add(sc);
                            } else if (!FecUtil.isNullString(sc.getOfficeTel())
                                    && sc.getOfficeTel().contains(string)) {
                                sc.setPhoneStr(string);
                                sc.setPhoneType(SelectContact.PhoneType.office);
                                sc.setPhoneNum(sc.getOfficeTel());
                                DateList.add(sc);
                            } else if (!FecUtil.isNullString(sc.getHomeTel())
                                    && sc.getHomeTel().contains(string)) {
                                sc.setPhoneStr(string);
                                sc.setPhoneType(SelectContact.PhoneType.home);
                                sc.setPhoneNum(sc.getHomeTel());
                                DateList.add(sc);
                            } else if (!FecUtil.isNullString(sc.getMobile1())
                                    && sc.getMobile1().contains(string)) {
                                sc.setPhoneStr(string);
                                sc.setPhoneType(SelectContact.PhoneType.mobile1);
                                sc.setPhoneNum(sc.getMobile1());
                                DateList.add(sc);
                            } else if (!FecUtil.isNullString(sc.getMobile2())
                                    && sc.getMobile2().contains(string)) {
                                sc.setPhoneStr(string);
                                sc.setPhoneType(SelectContact.PhoneType.mobile2);
                                sc.setPhoneNum(sc.getMobile2());
                                DateList.add(sc);
                            }
                        }
                    }
                }
                // From here on, getItem positions in the click listener index this filtered list.
                mAdapter.resetList(DateList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSelectLv.setAdapter(mAdapter);

        // The checkbox and the mSelectMap entry are toggled together. Because the key is the jid,
        // a contact stays selected across filter changes, and getView restores its check from the
        // map.
        mSelectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CheckBox selectCb = (CheckBox) view.findViewById(R.id.cb_select);
                SelectContact sc = mAdapter.getItem(position);
                if (selectCb.isChecked() == true) {
                    selectCb.setChecked(false);
                    mSelectMap.remove(sc.getJid());
                } else {
                    selectCb.setChecked(true);
                    mSelectMap.put(sc.getJid(), sc);
                }

                // 更新确定按钮
                if (mSelectMap.size() == 0) {
                    // The save button stays disabled while the selection is empty.
                    mSaveBtn.setEnabled(false);
                } else {
                    mSaveBtn.setEnabled(true);
                }
            }
        });
    }

    /**
     * Loads candidates off the main thread. It fetches contacts for existMembers, keeps them
     * according to isUC, sets display names and sort letters, sorts them, and hands the list to
     * the main thread through DATA_LOAD_MSG.
     */
    private void loadSelectContact() {
        //开启子线程获取联系人
        Thread t = new Thread() {
            @Override
            public void run() {
                List<SelectContact> contacts = new ArrayList<SelectContact>();
                Map<String, SelectContact> map = XmppEngine.getInstance().getGroupManager().getSelectForCreateRoom(existMembers);

                contacts.clear();

                for (String jid : map.keySet()) {
                    // "tmpChat" keeps only jids that have a known presence, "fromUC" keeps every
                    // jid, and any other value keeps none. equals is called on isUC, so the extra
                    // must be set.
                    if (isUC.equals("tmpChat")) {
                        if (XmppEngine.getInstance().getStatusManager().getPresenceByJid(jid) != null) {
                            contacts.add(map.get(jid));
                        }
                    } else if (isUC.equals("fromUC")) {
                        contacts.add(map.get(jid));
                    }
                }

                for (SelectContact contact : contacts) {
                    setNameAndLetter(contact);
                }

                // getView shows a letter header only on the first row with that letter, so
                // contacts must end up grouped by sort letter here.
                FecUtil.sortSelectList(contacts);
                // Swaps in a new list object; the adapter keeps the old one until the handler
                // calls resetList.
                mAllSelect = contacts;

                mHandler.sendEmptyMessage(DATA_LOAD_MSG);
            }
        };
        t.start();
    }

    /**
     * The display name is the name, else the jid, else uc, skipping a candidate that is null-like
     * or equal to uc. The sort letter is the upper-cased first pinyin character if it is A–Z,
     * otherwise "#". Pinyin "zhang" gives "Z", while "3abc" or empty pinyin gives "#".
     */
    private void setNameAndLetter(final SelectContact selectContact) {
        //为联系人对象设置显示的名称的数据
        String jid = selectContact.getJid();
        String name = selectContact.getName();
        String uc = selectContact.getUc();

        if (!FecUtil.isNullString(name) && !FecUtil.equals(name, uc)) {
            selectContact.setDisplayName(name);
        } else if (!FecUtil.isNullString(jid) && !FecUtil.equals(jid, uc)) {
            selectContact.setDisplayName(jid);
        } else {
            selectContact.setDisplayName(uc);
        }

        //为联系人对象设置排序时需要用到的数据
        String pinyin = PinYin4j.getPinYin(selectContact.getDisplayName());
        if (pinyin.length() > 0) {
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                selectContact.setSortLetter(sortString.toUpperCase());
            } else {
                selectContact.setSortLetter("#");
            }
        } else {
            selectContact.setSortLetter("#");
        }
    }

    /**
     * Lists the full or filtered contacts. Its row view fields sit on the adapter itself and are
     * rebound in getView, so they always point at the row being filled.
     */
    class SelectContactAdapter extends BaseAdapter {
        @Bind(R.id.civ_avatar)
        CircleImageView mAvatarCiv;
        @Bind(R.id.tv_user_name)
        TextView mNameTv;
        @Bind(R.id.tv_type)
        TextView mTypeTv;
        @Bind(R.id.cb_select)
        CheckBox mSelectCb;
        @Bind(R.id.catalog)
        TextView mCatalog;
        @Bind(R.id.tv_user_num)
        TextView mNumTv;

        private LayoutInflater mInflater;

        private List<SelectContact> mList;

        /**
         * Keeps the given list by reference; the fragment later swaps it through resetList.
         */
        public SelectContactAdapter(List<SelectContact> list) {
            mList = list;
            mInflater = getActivity().getLayoutInflater();
        }

        /**
         * Only swaps the reference; each caller follows it with notifyDataSetChanged.
         */
        public void resetList(List<SelectContact> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public SelectContact getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the character code of the row's first sort-letter character ("Z" gives 90),
         * which getPositionForSection compares against.
         */
        public int getSectionForPosition(int position) {
            return mList.get(position).getSortLetter().charAt(0);
        }

        /**
         * Linear scan for the first row whose upper-cased sort letter equals section; returns -1
         * when none does, which the sidebar listener ignores.
         */
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = mList.get(i).getSortLetter();
                if (sortStr != null) {
                    char firstChar = sortStr.toUpperCase().charAt(0);
                    if (firstChar == section) {
                        return i;
                    }
                }
            }
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectContact sc = getItem(position);
            if (convertView == null) {
                // A recycled convertView is reused as is; both paths are rebound below.
                convertView = mInflater.inflate(R.layout.item_create_room_contact, null);
            }
            // Rebinding points the adapter's fields at this row's views before they are filled.
            ButterKnife.bind(this, convertView);

            // A number shows only on rows matched by a numeric search. The matched text is
            // coloured red inside the number: phoneNum "13800" with phoneStr "380" gives start 2
            // and end 5.
            if (FecUtil.isNullString(sc.getPhoneStr())) {
                mNumTv.setVisibility(View.GONE);
            } else {
                mNumTv.setVisibility(View.VISIBLE);

                // 设置前景色
                SpannableString spStr = new SpannableString(sc.getPhoneNum());
                int start = sc.getPhoneNum().indexOf(sc.getPhoneStr());
                int end = start + sc.getPhoneStr().length();
                spStr.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                mNumTv.setText(spStr);

            }
            // 1、设置姓名
            mNameTv.setText(sc.getDisplayName());
            // 2、设置头像
            if (!TextUtils.isEmpty(sc.getAvatar())) {
                BitmapHelp.getInstance(getActivity()).display(mAvatarCiv, FecUtil.formatAvatarUrl(sc.getAvatar()));
            } else {
                mAvatarCiv.setImageResource(R.drawable.ic_default_avatar);
            }

            // 3、设置企业或者好友
            if (sc.getType().equals(SelectContact.SelectContactType.enterprise)) {
                mTypeTv.setText(R.string.room_creat_enterprise);
            } else {
                mTypeTv.setText(R.string.room_creat_friend);
            }

            // 设置索引
            mCatalog.setText(sc.getSortLetter());

            // 4、设置选择选择框
            if (mSelectMap.containsKey(sc.getJid())) {
                mSelectCb.setChecked(true);
            } else {
                mSelectCb.setChecked(false);
            }

            // The sidebar and its letter overlay are looked up in the activity, and the listener
            // is set again on every getView call, replacing the previous one. Touching a letter
            // scrolls to the first row carrying it.
            mSideBar = (NSideBar) getActivity().findViewById(R.id.sidebar);
            mDialog = (TextView) getActivity().findViewById(R.id.dialog);
            mSideBar.setTextView(mDialog);

            //设置右侧触摸监听
            mSideBar.setOnTouchingLetterChangedListener(new NSideBar.OnTouchingLetterChangedListener() {

                @Override
                public void onTouchingLetterChanged(String s) {
                    //该字母首次出现的位置
                    int position = mAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mSelectLv.setSelection(position);
                    }
                }
            });

            // 将索引和联系人一起显示
            int section = getSectionForPosition(position);

            // The header appears only on a letter's first row: sort letters A, A, B show headers
            // on rows 0 and 2.
            if (position == getPositionForSection(section)) {
                mCatalog.setVisibility(View.VISIBLE);
                mCatalog.setText(sc.getSortLetter());
            } else {
                mCatalog.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Created on the fragment's thread, it receives the loader result and every saveCreate
     * outcome. Every case except DATA_LOAD_MSG and INVITE_MEMBER_FAIL dismisses mPd before its
     * toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATA_LOAD_MSG:
                    // Also replaces any filtered list shown so far with the full loaded list.
                    mAdapter.resetList(mAllSelect);
                    mAdapter.notifyDataSetChanged();
                    mPd.dismiss();

                    break;
                case INVITE_ROOM_SUCCESS:
                    mPd.dismiss();
                    Toast.makeText(getActivity(), "邀请成功", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    break;
                case INVITE_ROOM_FAIL:
                    mPd.dismiss();
                    Toast.makeText(getActivity(), "邀请失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case CREATE_T_ROOM_SUCCESS:
                    mPd.dismiss();
                    Toast.makeText(getActivity(), "临时群聊创建成功", Toast.LENGTH_SHORT).show();
                    // roomJid and roomName are the values saveCreate just generated, passed with
                    // action "join" to open the new temporary chat.
                    getActivity().finish();

                    // 跳入新建的临时群聊
                    Bundle bundle = new Bundle();
                    bundle.putString("jid", roomJid);
                    bundle.putString("action", "join");
                    bundle.putString("nickname", ConnectionUtils.loginName);
                    bundle.putString("roomName", roomName);
                    ((Engine) Engine.getInstance()).getScreenService().startActivity(getActivity(), UsualGroupChatActivity.class, bundle);

                    break;
                case CREATE_T_ROOM_FAIL:
                    mPd.dismiss();
                    Toast.makeText(getActivity(), "临时群聊创建失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case INVITE_T_ROOM_SUCCESS:
                    mPd.dismiss();
                    Toast.makeText(getActivity(), "发出邀请成功", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    break;
                case INVITE_MEMBER_FAIL:
                    // INVITE_MEMBER_FAIL may arrive after INVITE_ROOM_SUCCESS, so this case leaves
                    // mPd alone and builds its toast from the application context rather than
                    // getActivity().
                    String jid = msg.getData().getString("jid");
                    String name = XmppEngine.getInstance().getContactManager().getNameByJid(jid);
                    String content = IMSDroid.getInstance().getApplicationContext().getResources().getString(R.string.invite_member_fail, name);
                    Toast.makeText(IMSDroid.getInstance().getApplicationContext(), content, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
}
