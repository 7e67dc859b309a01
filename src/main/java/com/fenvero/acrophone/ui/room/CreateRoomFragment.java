/*
 * Lets the user collect members in selectContactList from a contact list, an organization tree or
 * a text search. Depending on the "from" extra, it then returns them as a result, creates a room
 * with them, or invites them into an existing room. onCreateView reads the launch extras and root
 * unit, builds the views, and starts two worker-thread loads whose results arrive on mHandler,
 * which fills the lists and dismisses the progress dialog. Each selection change flips a row flag,
 * edits selectContactList and refreshes the chips and save count. The match methods and the search
 * filter re-derive row flags from existMembers and selectContactList.
 */
package com.fenvero.acrophone.ui.room;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.PinYin4j;
import com.bw.acrophone.Utils.NSideBar;
import com.bw.asmack.im.comm.model.Organization;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.view.ClearEditText;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppCallback;
import com.fenvero.acrophone.xmpp.XmppConstant;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppUtil;
import com.fenvero.acrophone.xmpp.model.SelectContact;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;

/**
 * Picks members for a group room, either to create one or to invite into an existing one. There
 * are two tabs: contacts (currentTab 0) and the organization tree (currentTab 1). Both tabs and the
 * search list add to and remove from the same selectContactList.
 */
public class CreateRoomFragment extends Fragment {

    private final String TAG = "CreateRoomFragment";
    private RecyclerView mRecyclerView;
    /**
     * Root unit id, read from the contact manager in getCompanyName. It backs the first breadcrumb
     * entry and is the unit the back handlers treat as the top.
     */
    public int initId;
    /**
     * Static, so the current unit outlives this instance. -1 means unset, and loadOrgContact
     * sets it to initId on every load. Leaving from the root unit sets it back to -1 so the next screen
     * starts at the top.
     */
    public static int currentUnitId = -1;
    private ProgressDialog mPd;
    private RecyclerView recyclerview_horizontal_path;
    private TextView tv_friend,tv_org;
    /**
     * These are the what codes handled by mHandler.
     */
    private final int INVITE_MEMBER_FAIL = 5;
    private final int INVITE_ROOM_SUCCESS = 6;
    private final int CONTACT_LOAD_MSG = 3;
    private final int ORG_LOAD_MSG = 4;
    private final int CREATE_ROOM_SUCCESS = 1;
    private final int CREATE_ROOM_FAIL = 2;
    private final int INVITE_ROOM_FAIL = 7;

    /**
     * Launch mode from the "from" extra: the SingleChat type string, "from_invite", "other" or
     * anything else. back() uses it to decide what the save button does.
     */
    private String from;
    /**
     * Changed only by the tab listeners, just before changeAdapter. The back handlers and the
     * search watcher read it to pick their behavior.
     */
    public int currentTab = 0;
    /**
     * Rows of the unit shown now. It is replaced with a new list object on each ORG_LOAD_MSG, so
     * matchOrgList passes it to orgAdapter again through resetList.
     */
    public List<Organization> listOrg = new ArrayList<>();

    private LinearLayout sidebar_list_ll;

    /**
     * Every loaded contact. Search hits are these same objects, so flag changes made from the
     * search path also show up here.
     */
    private List<SelectContact> mAllSelect = new ArrayList<>();

    private CreatRoomContactAdapter mAdapter;
    private CreatRoomOrgAdapter orgAdapter;
    @Bind(R.id.sidebar)
    NSideBar mSideBar;
    @Bind(R.id.dialog)
    TextView mDialog;
    @Bind(R.id.lv_listview)
    ListView mSelectLv;
    @Bind(R.id.tv_save)
    TextView tv_save;
    @Bind(R.id.iv_back)
    ImageView mBackIv;
    private SelectedContactsAdapter selectedContactsAdapter;
    /**
     * Chosen members in click order. Each jid is what the flag-matching code compares against, and
     * the whole list is what gets returned, created or invited. saveCreate drops duplicate jids
     * before use.
     */
    private ArrayList<SelectedModel> selectContactList = new ArrayList<>();
    /**
     * Breadcrumb of units. Entry 0 is the root, holding initId and the company name, and each
     * later entry is a unit entered by tapping, with its id stored as a decimal string in jid.
     */
    private List<SelectedModel> pathList = new ArrayList<>();
    private PathRecyclerViewAdapter pathRecyclerViewAdapter;
    /**
     * Jids already in the room; their rows are made unclickable. getBundleData replaces it from
     * the intent for the single-chat and invite modes, and otherwise it stays empty.
     */
    private ArrayList<String> existMembers = new ArrayList<>();
    private CharacterParser characterParser;
    private ClearEditText ce_search;
    private ListView lv_search;
    private SearchContactAdapter mSearchAdapter;
    private List<SelectContact> mSearchList = new ArrayList<>();
    private String roomJid;
    private String roomName = "";
    /**
     * Name of the first unit under parent 0, used as the root breadcrumb label. It stays empty
     * when that list is null or empty.
     */
    private String compnayName = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_create, container, false);
        // Fills the @Bind fields through the generated binder. This must run before anything
        // touches mSideBar, mSelectLv, mDialog, tv_save or the back icon.
        ButterKnife.bind(this, view);
        ce_search = (ClearEditText) view.findViewById(R.id.ce_search_forward);
        sidebar_list_ll = (LinearLayout) view.findViewById(R.id.sidebar_list_ll);

        lv_search = (ListView) view.findViewById(R.id.lv_search);
        mSearchAdapter = new SearchContactAdapter(mSearchList,getActivity());
        lv_search.setAdapter(mSearchAdapter);
        tv_friend = (TextView) view.findViewById(R.id.tv_friend);
        tv_org = (TextView) view.findViewById(R.id.tv_org);
        // The dialog stays up until the first load message (CONTACT_LOAD_MSG or ORG_LOAD_MSG)
        // dismisses it.
        mPd = new ProgressDialog(getActivity());
        mPd.show();
        // The screen starts on the contact tab, so the friend label is marked active and made
        // unclickable.
        tv_friend.setClickable(false);
        tv_friend.setTextColor(getActivity().getResources().getColor(R.color.tab_bottom_gray));
        tv_org.setTextColor(getActivity().getResources().getColor(R.color.gray_normal));
        // Switches to the contact tab, always hiding the path strip. If currentTab is already 0,
        // only clickability is set again. Otherwise the colors flip, currentTab becomes 0 and
        // changeAdapter swaps the list.
        tv_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerview_horizontal_path.setVisibility(View.GONE);
                if (currentTab == 0) {
                    tv_friend.setClickable(false);
                    tv_org.setClickable(true);
                } else {
                    tv_friend.setTextColor(getActivity().getResources().getColor(R.color.tab_bottom_gray));
                    tv_org.setTextColor(getActivity().getResources().getColor(R.color.gray_normal));
                    tv_org.setClickable(true);
                    tv_friend.setClickable(false);
                    currentTab = 0;
                    changeAdapter();
                }
            }
        });
        // Mirror of the friend-tab listener for tab 1, except that it shows the path strip.
        tv_org.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerview_horizontal_path.setVisibility(View.VISIBLE);
                if (currentTab == 1) {
                    tv_org.setSelected(false);
                    tv_friend.setClickable(true);
                } else {
                    tv_friend.setTextColor(getActivity().getResources().getColor(R.color.gray_normal));
                    tv_org.setTextColor(getActivity().getResources().getColor(R.color.tab_bottom_gray));
                    tv_org.setClickable(false);
                    tv_friend.setClickable(true);
                    currentTab = 1;
                    changeAdapter();
                }
            }
        });
        // Order matters here. getCompanyName must precede setPathView so the root breadcrumb gets
        // initId and the name. The path strip and search list must exist before initListView,
        // whose changeAdapter and text watcher use them. The loads come after both adapters exist,
        // because their handler messages call the match methods.
        getBundleData();
        getCompanyName();
        setPathView(view);
        initSearchListView();
        initListView();

        setSideBarView();
        loadOrgContact();
        loadSelectContact();
        setTopViews(view);
        return view;
    }

    /**
     * Sets up the horizontal strip of chosen members backed by selectContactList. Code that edits
     * that list then notifies selectedContactsAdapter.
     */
    private void setTopViews(View v) {
        mRecyclerView = (RecyclerView) v.findViewById(R.id.id_recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        selectedContactsAdapter = new SelectedContactsAdapter(getActivity(), selectContactList);
        mRecyclerView.setAdapter(selectedContactsAdapter);
        selectedContactsAdapter.setOnItemClickLitener(new SelectedContactsAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a chip deselects that member. The jid is looked up both among contacts
                // and among the current unit's rows, since it can be in both, and each match has
                // its selected flag cleared.
                int i = getContactPositionFromJid(mAllSelect, selectContactList.get(position).jid);
                int j = getOrgPositionFromJid(listOrg, selectContactList.get(position).jid);
                if (i >= 0) {
                    mAllSelect.get(i).setIfSelected(false);
                    mAdapter.notifyDataSetChanged();
                }
                if (j >= 0) {
                    listOrg.get(j).setIfSelected(false);
                    orgAdapter.notifyDataSetChanged();
                }

                // The chip is removed only after the lookups, because they read
                // selectContactList.get(position).
                selectContactList.remove(position);
                selectedContactsAdapter.notifyDataSetChanged();
                setOkCountView();
            }
        });
    }

    /**
     * Links the alphabet bar to the contact list. Touching a letter scrolls mSelectLv to the
     * position the contact adapter gives for that letter, and mDialog serves as the letter popup.
     * A -1 result leaves the scroll position unchanged.
     */
    private void setSideBarView() {
        //侧边栏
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
    }

    private void setPathView(View v) {
        recyclerview_horizontal_path = (RecyclerView) v.findViewById(R.id.recyclerview_horizontal_path);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview_horizontal_path.setLayoutManager(linearLayoutManager);
        // Seeds the breadcrumb with the root entry. This runs after getCompanyName, so initId and
        // compnayName are already set.
        pathList.add(new SelectedModel(String.valueOf(initId), compnayName));
        pathRecyclerViewAdapter = new PathRecyclerViewAdapter(getActivity(), pathList);
        recyclerview_horizontal_path.setAdapter(pathRecyclerViewAdapter);
        pathRecyclerViewAdapter.setOnItemClickLitener(new PathRecyclerViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping breadcrumb entry n loads that unit and cuts the path back to entries
                // 0..n. For example, with path [root, A, B], tapping A at position 1 loads A and
                // leaves [root, A]. If a jid does not parse as an int, the exception is caught and
                // printed, and currentUnitId and the path stay as they were.
                try {
                    if (position == 0) {
                        currentUnitId = initId;
                    } else {
                        currentUnitId = Integer.valueOf((pathList.get(position)).jid);
                    }
                    getAsynData(Integer.valueOf((pathList.get(position)).jid));
                    refreshPathView(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Rebuilds the path as a fresh root entry plus entries 1..position, then copies that back into
     * pathList itself rather than replacing the field. Position 0 keeps only the root, and a
     * position past the end keeps every entry.
     */
    private void refreshPathView(int position) {
        List<SelectedModel> list = new ArrayList<>();
        list.add(new SelectedModel(String.valueOf(initId), compnayName));
        for (int i = 1; i < pathList.size(); i++) {
            if (i <= position) {
                list.add(pathList.get(i));
            }
        }
        pathList.clear();
        pathList.addAll(list);
        pathRecyclerViewAdapter.notifyDataSetChanged();
    }

    public void getBundleData() {
        // The launching intent must carry extras, since bd is used without a check. In single-chat
        // mode the user's own jid joins existMembers, so their own row cannot be picked. Invite
        // mode also reads the room name, and any other mode leaves roomJid null.
        Bundle bd = getActivity().getIntent().getExtras();
        from = bd.getString("from");
        if ((XmppConstant.ChatType.SingleChat.toString()).equals(from)) {
            existMembers = bd.getStringArrayList("list");
            existMembers.add(FecUtil.getMyJid());
            roomJid = bd.getString("RoomJid");
        } else if ("from_invite".equals(from)) {
            existMembers = bd.getStringArrayList("list");
            roomJid = bd.getString("RoomJid");
            roomName = bd.getString("roomName");
        }

    }

    /**
     * Recomputes flags for the current unit's rows. A row whose jid is already in the room becomes
     * unclickable, and a row is selected only if its jid appears in selectContactList. The list is
     * then handed to orgAdapter, which is needed because ORG_LOAD_MSG replaces listOrg with a new
     * object.
     */
    private void matchOrgList() {
        for (int i = 0; i < listOrg.size(); i++) {
            if (existMembers.contains(listOrg.get(i).getJid())) {
                listOrg.get(i).setIfClickable(false);
            } else {
                listOrg.get(i).setIfClickable(true);
            }

            listOrg.get(i).setIfSelected(false);
            for (SelectedModel model : selectContactList) {
                if (model.jid.equals(listOrg.get(i).getJid())) {
                    listOrg.get(i).setIfSelected(true);
                    break;
                }
                listOrg.get(i).setIfSelected(false);
            }
        }
        orgAdapter.resetList(listOrg);
        orgAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the same flag rule as matchOrgList to the contacts. It then rebuilds the sidebar
     * letters from the adapter's list, so the alphabet bar follows the loaded contacts. It also
     * runs once at startup, while mAllSelect is still empty.
     */
    private void matchContactList() {
        for (int i = 0; i < mAllSelect.size(); i++) {
            if (existMembers.contains(mAllSelect.get(i).getJid())) {
                mAllSelect.get(i).setIfClickable(false);
            } else {
                mAllSelect.get(i).setIfClickable(true);
            }

            mAllSelect.get(i).setIfSelected(false);
            for (SelectedModel model : selectContactList) {
                if (model.jid.equals(mAllSelect.get(i).getJid())) {
                    mAllSelect.get(i).setIfSelected(true);
                    break;
                }
                mAllSelect.get(i).setIfSelected(false);
            }
        }
        mAdapter.resetList(mAllSelect);
        mSideBar.setLetters(FecUtil.getSortLetters(mAdapter.getList()));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Resets currentUnitId to the root unit, then loads the children of the root unit.
     */
    private void loadOrgContact() {
        if (currentUnitId != initId) {
            currentUnitId = initId;
        }
        getAsynData(initId);
    }


    /**
     * Loads child units and members of id on a worker thread. listOrg is replaced on the handler
     * thread when ORG_LOAD_MSG arrives, right before matchOrgList pushes it to the adapter.
     */
    public void getAsynData(final int id) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // On failure the stack trace is printed and no ORG_LOAD_MSG is sent, so
                    // listOrg keeps the previous unit's rows.
                    List<Organization> list = XmppEngine.getInstance()
                            .getContactManager()
                            .getListByParentId(id);
                    mHandler.obtainMessage(ORG_LOAD_MSG, list).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
                .start();
    }


    /**
     * Runs on the calling thread during onCreateView, before setPathView needs its values. The
     * company name is the first entry under parent id 0.
     */
    private void getCompanyName() {
        initId = XmppEngine.getInstance().getContactManager().getInitUnitId();
        List<Organization> list = XmppEngine.getInstance().getContactManager().getListByParentId(0);
        if (list != null && list.size() > 0) {
            compnayName = list.get(0).getName();
        }
    }

    /**
     * Steps up one unit on the org tab, or closes the screen. At the root, currentUnitId goes back
     * to -1 and the activity finishes. Elsewhere, currentUnitId moves to the parent, the last
     * breadcrumb entry is dropped and the parent loads. On the contact tab the activity just
     * finishes, and any other currentTab value does nothing. The iv_back case in back() repeats
     * this logic, so the two must stay in step.
     */
    public void onBackPressed() {
        if (currentTab == 1) {
            if (currentUnitId == initId) {
                currentUnitId = -1;
                getActivity().finish();
            } else {
                int parentId = XmppEngine.getInstance().getContactManager().getParentUnitId(currentUnitId);
                currentUnitId = parentId;
                int size = pathList.size();
                if (size > 0) {
                    pathList.remove(size - 1);
                    pathRecyclerViewAdapter.notifyDataSetChanged();
                }
                getAsynData(parentId);
            }
        } else if (currentTab == 0) {
            getActivity().finish();
        }
    }

    /**
     * Handles both top-bar views by id, and the back icon behaves like onBackPressed. Save needs
     * at least one member. Then "from_invite" invites into roomJid, while the SingleChat mode asks
     * for a name and creates a room that also holds existMembers. "other" returns the list as the
     * result, and any other mode asks for a name and creates a room from the selection alone.
     */
    @OnClick({ R.id.iv_back, R.id.tv_save })
    public void back(View view) {
        switch (view.getId()) {
            case R.id.iv_back://cancel  返回按钮
                if (currentTab == 1) {
                    if (currentUnitId == initId) {
                        currentUnitId = -1;
                        getActivity().finish();
                    } else {
                        int parentId = XmppEngine.getInstance().getContactManager().getParentUnitId(currentUnitId);
                        currentUnitId = parentId;
                        int size = pathList.size();
                        if (size > 0) {
                            pathList.remove(size - 1);
                            pathRecyclerViewAdapter.notifyDataSetChanged();
                        }
                        getAsynData(parentId);
                    }
                } else if (currentTab == 0) {
                    getActivity().finish();
                }
                break;
            case R.id.tv_save://save  确定按钮
                if (selectContactList == null || selectContactList.size() <= 0) {
                    Toast.makeText(getActivity(), "请选择成员", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("from_invite".equals(from)) {
                    saveInvite();
                } else {
                    if ((XmppConstant.ChatType.SingleChat.toString()).equals(from)) {
                        showDialog(true);
                    } else if ("other".equals(from)) {
                        saveResult();
                    } else {
                        showDialog(false);
                    }
                }
                break;
        }
    }

    /**
     * Returns the selection under "resultList" with RESULT_OK. It can travel in the intent because
     * SelectedModel is Parcelable.
     */
    private void saveResult() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("resultList", selectContactList);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * Shows the selection count in the save label; for example, three members gives the label
     * followed by "(3)". An empty selection shows the bare label.
     */
    private void setOkCountView() {
        if (selectContactList.size() <= 0) {
            tv_save.setText("确定");
        } else {
            tv_save.setText("确定(" + selectContactList.size() + ")");
        }
    }

    /**
     * Both buttons share one listener, but only the positive button runs code; the negative
     * button's id matches no case. An empty or whitespace-only name shows a toast and skips
     * saveCreate. A valid name is trimmed before it is passed on.
     */
    private void showDialog(final boolean isSingle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CommonDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_room_name, null, false);
        builder.setView(view);
        final EditText nameEt = (EditText) view.findViewById(R.id.et_name);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        if (TextUtils.isEmpty(nameEt.getText()
                                .toString()
                                .trim())) {
                            Toast.makeText(getActivity(), "请输入群名称", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        saveCreate(nameEt.getText()
                                        .toString()
                                        .trim(),
                                isSingle);
                        dialog.dismiss();
                        break;
                }
            }
        };
        builder.setPositiveButton(R.string.ok, listener);
        builder.setNegativeButton(R.string.cancel, listener);
        builder.show();
    }

    /**
     * Builds the member list without repeats; for example, selections [a, b, a] give [a, b]. In
     * single-chat mode, existMembers is then appended as it is. The create call runs in a Runnable
     * posted to mHandler, so it runs on the handler's thread. An XMPPException sends
     * CREATE_ROOM_FAIL, and otherwise CREATE_ROOM_SUCCESS closes the screen.
     */
    private void saveCreate(final String roomName, final boolean isSingle) {
        Log.d(TAG, "创建UC群");
        mPd.show();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<String> membersJids = new ArrayList<>();
                for (SelectedModel selectedModel : selectContactList) {
                    if (!membersJids.contains(selectedModel.jid)) {
                        membersJids.add(selectedModel.jid);
                    }
                }
                if (isSingle) {
                    membersJids.addAll(existMembers);
                }
                LogUtils.e(membersJids.size() + "@@");
                try {
                    XmppEngine.getInstance()
                            .getGroupManager()
                            .createUcRoomByJids(roomName, membersJids);
                } catch (XMPPException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(CREATE_ROOM_FAIL);
                    return;
                }
                mHandler.sendEmptyMessage(CREATE_ROOM_SUCCESS);
            }
        });
    }

    /**
     * Sends one invite per selected jid, each with its own callback. A callback whose packet
     * carries an error posts INVITE_MEMBER_FAIL with the packet's sender jid. INVITE_ROOM_SUCCESS
     * is sent once the loop has issued every invite, without waiting for those callbacks. An
     * exception from any call stops the loop and sends INVITE_ROOM_FAIL instead.
     */
    private void saveInvite() {
        Log.e(TAG, "邀请UC群");
        mPd.setMessage(getActivity().getString(R.string.progress_operate));
        mPd.show();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (final SelectedModel sc : selectContactList) {
                        XmppEngine.getInstance().getGroupManager().inviteToRoom(roomJid, roomName, sc.jid, new XmppCallback() {
                            @Override
                            public void callback(Packet packet) {
                                if (packet.getError() != null) {
                                    Message msg = new Message();
                                    msg.what = INVITE_MEMBER_FAIL;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("jid", packet.getFrom());
                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(INVITE_ROOM_FAIL);
                    return;
                }
                mHandler.sendEmptyMessage(INVITE_ROOM_SUCCESS);

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields through the generated binder's unbind.
        ButterKnife.unbind(this);
    }

    private void initListView() {
        // Both adapters start from the fields' lists. matchContactList and matchOrgList later pass
        // them in again through resetList.
        mAdapter = new CreatRoomContactAdapter(mAllSelect, getActivity());
        orgAdapter = new CreatRoomOrgAdapter(getActivity(), listOrg);

        mSelectLv.setAdapter(mAdapter);
        characterParser = CharacterParser.getInstance();
        ce_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    filterData(s.toString());
                    lv_search.setVisibility(View.VISIBLE);
                    sidebar_list_ll.setVisibility(View.GONE);
                    recyclerview_horizontal_path.setVisibility(View.GONE);
                } else {
                    sidebar_list_ll.setVisibility(View.VISIBLE);
                    lv_search.setVisibility(View.GONE);
                    mSelectLv.setVisibility(View.VISIBLE);
                    if(currentTab==0){
                        recyclerview_horizontal_path.setVisibility(View.GONE);
                    }else{
                        recyclerview_horizontal_path.setVisibility(View.VISIBLE);
                    }

                }
            }

            // Searches mAllSelect only, so org-tree members are never hits. When
            // XmppUtil.isNumeric accepts the text, phone fields are tried in the order uc, office,
            // home, mobile1, mobile2, and the first field containing the text sets the row's phone
            // type and number. For example, "12" found in both the office number and mobile1 is
            // reported as office. Other text matches a name that contains it or whose pinyin
            // starts with it, and clears phoneStr.
            private void filterData(String string) {
                List<SelectContact> DateList = new ArrayList<>();
                if (!TextUtils.isEmpty(string)) {
                    DateList.clear();
                    if (XmppUtil.isNumeric(string) && !TextUtils.isEmpty(string)) {
                        for (SelectContact sc : mAllSelect) {
                            if (!FecUtil.isNullString(sc.getUc()) && sc.getUc().contains(string)) {
                                sc.setPhoneStr(string);
                                sc.setPhoneType(SelectContact.PhoneType.uc);
                                sc.setPhoneNum(sc.getUc());
                                DateList.add(sc);
                            } else if (!FecUtil.isNullString(sc.getOfficeTel()) && sc.getOfficeTel()
                                                                                     .contains(
                                                                                             string)) {
                                sc.setPhoneStr(string);
                                sc.setPhoneType(SelectContact.PhoneType.office);
                                sc.setPhoneNum(sc.getOfficeTel());
                                DateList.add(sc);
                            } else if (!FecUtil.isNullString(sc.getHomeTel()) && sc.getHomeTel()
                                                                                   .contains(
                                                                                           string)) {
                                sc.setPhoneStr(string);
                                sc.setPhoneType(SelectContact.PhoneType.home);
                                sc.setPhoneNum(sc.getHomeTel());
                                DateList.add(sc);
                            } else if (!FecUtil.isNullString(sc.getMobile1()) && sc.getMobile1()
                                                                                   .contains(
                                                                                           string)) {
                                sc.setPhoneStr(string);
                                sc.setPhoneType(SelectContact.PhoneType.mobile1);
                                sc.setPhoneNum(sc.getMobile1());
                                DateList.add(sc);
                            }
                            else if (!FecUtil.isNullString(sc.getMobile2()) && sc.getMobile2()
                                                                                   .contains(
                                                                                           string)) {
                                sc.setPhoneStr(string);
                                sc.setPhoneType(SelectContact.PhoneType.mobile2);
                                sc.setPhoneNum(sc.getMobile2());
                                DateList.add(sc);
                            }
                        }
                    }
                    else {
                        for (SelectContact mDate : mAllSelect) {
                            mDate.setPhoneStr(null);
                            String name = mDate.getName();
                            if (name != null && (name.indexOf(string.toString()) != -1 || characterParser.getPinyin(name)
                                                                                        .startsWith(
                                                                                                string.toString()))) {
                                DateList.add(mDate);
                            }
                        }
                    }
                }
                // The hits are the same objects as in mAllSelect, so these flags, set by the same
                // rule as matchContactList, also apply to the contact list.
                for (int i = 0; i < DateList.size(); i++) {
                    if (existMembers.contains(DateList.get(i).getJid())) {
                        DateList.get(i).setIfClickable(false);
                    } else {
                        DateList.get(i).setIfClickable(true);
                    }
                    DateList.get(i).setIfSelected(false);
                    for (SelectedModel model : selectContactList) {
                        if (model.jid.equals(DateList.get(i).getJid())) {
                            DateList.get(i).setIfSelected(true);
                            break;
                        }
                        DateList.get(i).setIfSelected(false);
                    }
                }
                // mSearchList is cleared and refilled in place, because the search click listener
                // indexes into that same list.
                mSearchList.clear();
                mSearchList.addAll(DateList);
                mSearchAdapter.resetList(mSearchList);
                mSearchAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Installs the adapter and click listener for the starting tab.
        changeAdapter();
    }

    private void initSearchListView() {
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Toggles the tapped hit. Deselecting removes its jid from selectContactList if
                // present, and selecting appends it with its display name. Both tab lists then
                // re-derive their flags from selectContactList. Clearing the text afterwards fires
                // the watcher, which hides the search list again.
                if (mSearchList.get(position).isIfSelected()) {
                    mSearchList.get(position).setIfSelected(false);
                    int index = getPositionFromJid(selectContactList, mSearchList.get(
                            position).getJid());
                    if (index != -1) {
                        selectContactList.remove(index);
                    }
                } else {
                    mSearchList.get(position).setIfSelected(true);
                    selectContactList.add(new SelectedModel(mSearchList.get(position)
                                                                  .getJid(),
                            mSearchList.get(position)
                                         .getDisplayName()));
                }

                selectedContactsAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(selectedContactsAdapter.getItemCount() - 1);
                setOkCountView();
                matchContactList();
                matchOrgList();
                ce_search.setText("");

            }
        });
    }


    private void changeAdapter() {

        // Clearing the search text first fires the watcher, which brings back the normal list
        // view.
        ce_search.setText("");

        if (currentTab == 0) {
            mSideBar.setVisibility(View.VISIBLE);
            mSelectLv.setAdapter(mAdapter);
            matchContactList();
            // On the contact tab a tap flips the row's selected flag and adds or removes the
            // member in selectContactList. Rows already in the room are unclickable and ignore
            // taps.
            mSelectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    if (mAllSelect.get(position).isIfClickable()) {
                        if (mAllSelect.get(position).isIfSelected()) {
                            mAllSelect.get(position).setIfSelected(false);
                            if (selectContactList.size() > 0 && getPositionFromJid(
                                    selectContactList, mAllSelect.get(position).getJid()) != -1) {
                                selectContactList.remove(getPositionFromJid(selectContactList,
                                        mAllSelect.get(position).getJid()));
                            }
                        } else {
                            mAllSelect.get(position).setIfSelected(true);
                            selectContactList.add(new SelectedModel(mAllSelect.get(position)
                                                                            .getJid(),
                                    mAllSelect.get(position)
                                                 .getDisplayName()));

                        }

                        setOkCountView();
                        mAdapter.notifyDataSetInvalidated();
                        selectedContactsAdapter.notifyDataSetChanged();
                        mRecyclerView.scrollToPosition(selectedContactsAdapter.getItemCount() - 1);
                    }

                }
            });

        } else if (currentTab == 1) {
            // On the org tab, a unit row drills down: its id becomes currentUnitId, it is added to
            // the breadcrumb and its children load on a worker thread. A member row toggles like a
            // contact, but only when it is clickable and has a jid, and it stores the member's
            // name rather than a display name. A member without a jid shows a toast instead.
            mSelectLv.setAdapter(orgAdapter);
            matchOrgList();
            // The alphabet bar and its popup are hidden here, since the letters index the contact
            // list.
            mSideBar.setVisibility(View.INVISIBLE);
            mDialog.setVisibility(View.INVISIBLE);
            mSelectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    Organization select = listOrg.get(position);
                    if (select.getType().equals(Organization.OrgType.unit)) {
                        int parentId = select.getId();
                        currentUnitId = parentId;
                        pathList.add(new SelectedModel(String.valueOf(parentId), select.getName()));
                        pathRecyclerViewAdapter.notifyDataSetChanged();
                        recyclerview_horizontal_path.scrollToPosition(pathRecyclerViewAdapter.getItemCount() - 1);
                        getAsynData(parentId);
                    } else if (select.getType().equals(Organization.OrgType.member)) {
                        if (listOrg.get(position).isIfClickable()) {
                            if (select.getJid() != null) {
                                if (listOrg.get(position)
                                              .isIfSelected()) {
                                    listOrg.get(position)
                                         .setIfSelected(false);
                                    if (selectContactList.size() > 0 && getPositionFromJid(
                                            selectContactList, listOrg.get(position)
                                                                      .getJid()) != -1) {
                                        selectContactList.remove(getPositionFromJid(selectContactList,
                                                listOrg.get(position)
                                                            .getJid()));
                                    }
                                } else {
                                    listOrg.get(position)
                                           .setIfSelected(true);
                                    selectContactList.add(new SelectedModel(listOrg.get(position)
                                                                                   .getJid(),
                                            listOrg.get(position)
                                                      .getName()));

                                }

                                setOkCountView();

                                orgAdapter.resetList(listOrg);
                                orgAdapter.notifyDataSetInvalidated();
                                selectedContactsAdapter.notifyDataSetChanged();
                                mRecyclerView.scrollToPosition(
                                        selectedContactsAdapter.getItemCount() - 1);
                            } else {
                                Toast.makeText(getActivity(), "很抱歉,该成员没有ID,无法选择.", Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Linear search that returns the first index whose jid equals the given one. A null or empty
     * jid returns -1 without scanning, and so does no match.
     */
    private int getPositionFromJid(List<SelectedModel> tlist, String jid) {
        if (!TextUtils.isEmpty(jid)) {
            for (int i = 0; i < tlist.size(); i++) {
                if (jid.equals(tlist.get(i).jid)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }

    }

    /**
     * Same search over contacts, comparing getJid().
     */
    private int getContactPositionFromJid(List<SelectContact> tlist, String jid) {
        if (!TextUtils.isEmpty(jid)) {
            for (int i = 0; i < tlist.size(); i++) {
                if (jid.equals(tlist.get(i).getJid())) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }

    }

    /**
     * Same search over organization rows, comparing getJid().
     */
    private int getOrgPositionFromJid(List<Organization> tlist, String jid) {
        if (!TextUtils.isEmpty(jid)) {
            for (int i = 0; i < tlist.size(); i++) {
                if (jid.equals(tlist.get(i).getJid())) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }

    }

    /**
     * Loads contacts on a worker thread, sets display names and sort letters and sorts them.
     * CONTACT_LOAD_MSG then appends them to mAllSelect, which the contact adapter holds, and syncs
     * flags on the handler thread.
     */
    private void loadSelectContact() {
        Thread t = new Thread() {
            @Override
            public void run() {
                List<SelectContact> contacts = new ArrayList<SelectContact>();
                Map<String, SelectContact> map =
                        XmppEngine.getInstance()
                                .getGroupManager()
                                .getSelectForCreateRoom(
                                        null);
                contacts.clear();
                contacts.addAll(map.values());
                for (SelectContact contact : contacts) {
                    setNameAndLetter(contact);
                }
                // Names, letters and ordering are all set on the worker thread, so the handler
                // only appends a list that is already sorted.
                FecUtil.sortLetterSelectList(contacts);
                mHandler.obtainMessage(CONTACT_LOAD_MSG, contacts).sendToTarget();
            }
        };
        t.start();
    }

    /**
     * Picks the display name: the name if it is present and differs from uc, else the jid if it is
     * present and differs from uc, else uc. For example, a null name, jid "x@h" and uc "100" give
     * "x@h". The sort letter is the uppercase first pinyin character when it is A–Z, and "#"
     * otherwise, including for empty pinyin.
     */
    private void setNameAndLetter(SelectContact selectContact) {
        String jid = selectContact.getJid();
        String name = selectContact.getName();
        String uc = selectContact.getUc();
        if (FecUtil.isNullString(name) || FecUtil.equals(name, uc)) {
            if (FecUtil.isNullString(jid) || FecUtil.equals(jid, uc)) {
                selectContact.setDisplayName(uc);
            } else {
                selectContact.setDisplayName(jid);
            }
        } else {
            selectContact.setDisplayName(name);
        }

        String pinyin = PinYin4j.getPinYin(selectContact.getDisplayName());
        selectContact.setPinyin(pinyin.toLowerCase());

        if (pinyin.length() > 0) {
            String sortString = pinyin.substring(0, 1)
                                      .toUpperCase();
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
     * The default Handler constructor binds to the looper of the thread that built the fragment.
     * The worker-thread results and the posted save work all go through it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CREATE_ROOM_SUCCESS:
                    mPd.dismiss();
                    Toast.makeText(getActivity(), "UC群创建成功", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    break;
                case CREATE_ROOM_FAIL:
                    mPd.dismiss();
                    Toast.makeText(getActivity(), "UC群创建失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case INVITE_ROOM_FAIL:
                    mPd.dismiss();
                    Toast.makeText(getActivity(), "邀请失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case CONTACT_LOAD_MSG:
                    // Contacts are appended to mAllSelect, which the contact adapter and the
                    // search filter keep using, rather than replacing the list.
                    mAllSelect.addAll((List<SelectContact>) msg.obj);
                    matchContactList();
                    mPd.dismiss();
                    break;
                case ORG_LOAD_MSG:
                    // Replaces listOrg with the loaded unit's rows; matchOrgList then sets their
                    // flags and pushes them to orgAdapter.
                    listOrg = (List<Organization>) msg.obj;
                    matchOrgList();
                    mPd.dismiss();
                    break;
                case INVITE_MEMBER_FAIL: {
                    mPd.dismiss();
                    // The failed member's name comes from the jid in the error packet. The toast
                    // uses the application context rather than getActivity().
                    String jid = msg.getData().getString("jid");
                    String name = XmppEngine.getInstance().getContactManager().getNameByJid(jid);
                    String content = IMSDroid.getInstance().getApplicationContext().getResources()
                            .getString(R.string.invite_member_fail, name);
                    Toast.makeText(IMSDroid.getInstance().getApplicationContext(), content,
                            Toast.LENGTH_LONG).show();
                }
                break;
                case INVITE_ROOM_SUCCESS: {
                    // 重新获取房间成员吧
                    XmppEngine.getInstance()
                            .getGroupManager()
                            .sendQueryGroupMembers(roomJid, new XmppCallback() {
                                @Override
                                public void callback(Packet packet) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPd.dismiss();
                                            Toast.makeText(getActivity(), "邀请成功", Toast.LENGTH_SHORT)
                                                    .show();
                                            getActivity().finish();
                                        }
                                    });
                                }
                            });
                }
                break;
            }
        };
    };


    /**
     * A picked member: a jid and a label. In breadcrumb entries, jid holds a unit id as a decimal
     * string instead, which the path click handler parses back into an int.
     */
    public static class SelectedModel implements Parcelable {
        public String jid;
        public String name;

        public SelectedModel(String jid, String name) {
            super();
            this.jid = jid;
            this.name = name;
        }

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * createFromParcel reads the two strings in the order writeToParcel writes them, jid then
         * name, so the two must change together.
         */
        public static final Parcelable.Creator<SelectedModel> CREATOR = new Parcelable.Creator<SelectedModel>() {
            @Override
            public SelectedModel createFromParcel(Parcel parcel) {
                return new SelectedModel(parcel.readString(), parcel.readString());
            }

            @Override
            public SelectedModel[] newArray(int i) {
                return new SelectedModel[i];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(jid);
            parcel.writeString(name);
        }
    }
}
