/*
 * Shows the user's contact list with a letter index sidebar, three entry buttons to other screens,
 * and a bar that warns when the XMPP connection is offline. onCreate registers the fragment with
 * the status manager and onDestroy unregisters it. update receives status notifications, possibly
 * on another thread, and routes them to refreshConnectionState on the main thread; onResume also
 * calls that method. onCreateView wires a ContactsAdapter whose change callback rebuilds the
 * sidebar letters. Tapping a row opens either the contact's details or, for a pending friend
 * request, a dialog whose answer goes to the contact manager on a background thread.
 */
package com.fenvero.acrophone.ui.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.Screens.BaseFragment;
import com.bw.acrophone.Screens.ContactOrganization;
import com.bw.acrophone.Utils.NSideBar;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.room.RoomListActivity;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.StatusManager;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;

import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * 通讯录
 */
public class ContactsFragment extends BaseFragment implements View.OnClickListener, Observer {
    private ContactsAdapter mAdapter;

    private TextView mDialog;

    private NSideBar mSideBar; // 字母索引的侧边栏控件

    private ListView mListView;

    private Button mOrgnizationBtn; //部门三级菜单
    private Button mUcRoomBtn; //视频
    private Button mContactGroupBtn; //群组

    private LinearLayout mTipLayout;//背景条项容器
    /**
     * Created in onCreate on the main thread, so it is bound to the main looper and lets update
     * hand work to the UI thread.
     */
    private Handler mHandler;
    private TextView mTipTv;//掉线标志

    private LinearLayout mContactsLayout;//通讯录容器控件
    private LinearLayout mLoadingLayout;//通讯录加载中状态容器控件

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        // Paired with the removeObserver call in onDestroy. The registration outlives the view, so
        // update must tolerate tip views that are not yet bound.
        XmppEngine.getInstance().getStatusManager().addObserver(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshConnectionState();
        // mSideBar is assigned in onCreateView, which the fragment lifecycle runs before onResume,
        // so it is non-null here.
        Log.i("measure", "NSideBar的宽度是：" + mSideBar.getWidth() + " " + "高度是：" + mSideBar.getHeight()
                + " top:" + mSideBar.getTop());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_contact_all, null, false);
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.contact_all_loading);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mContactsLayout = (LinearLayout) view.findViewById(R.id.sidebar_list_ll);
        mContactsLayout.setVisibility(View.GONE);
        //1、通讯录3个页面入口 部门 视频 群组
        mTipLayout = (LinearLayout) view.findViewById(R.id.ll_offline_tip);
        mTipTv = (TextView) view.findViewById(R.id.tv_offline_tip);
        mOrgnizationBtn = (Button) view.findViewById(R.id.btn_contacts_three_orgnization);
        mUcRoomBtn = (Button) view.findViewById(R.id.btn_contacts_three_room);
        mContactGroupBtn = (Button) view.findViewById(R.id.btn_contacts_three_group);
        mOrgnizationBtn.setOnClickListener(this);
        mUcRoomBtn.setOnClickListener(this);
        mContactGroupBtn.setOnClickListener(this);

        mSideBar = (NSideBar) view.findViewById(R.id.sidebar);

        mAdapter = new ContactsAdapter(getActivity());
        mAdapter.setContactsChangeListener(new ContactsAdapter.ContactsChangeListener() {
            @Override
            public void onContactsChanged(List<User> userList) {
                // Each time the adapter reports a new list, the sidebar letters are rebuilt from
                // that list, keeping the index in step with the rows.
                mSideBar.setLetters(FecUtil.getSortLettersByUserList(userList));
            }
        });
        mAdapter.initLoadData();
        mListView = (ListView) view.findViewById(R.id.lv_listview);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User contact = mAdapter.getItem(position);
                if (FecUtil.isNullString(contact.getSubscribReason())) { // 订阅原因为空，则认为是一般的好友
                    Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                    intent.putExtra("com.fenvero.acrophone.contact.member_id", contact.getMemberID());
                    startActivity(intent);
                } else {
                    // A non-empty reason marks a pending request, so the reason text is shown in a
                    // dialog rather than opening the detail screen.
                    showConfirmFriendAskDialog(contact);
                }
            }
        });

        mDialog = (TextView) view.findViewById(R.id.dialog);
        mSideBar.setTextView(mDialog);
        mSideBar.setOnTouchingLetterChangedListener(new NSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // getPositionForSection returns -1 when no contact starts with the touched letter,
                // and the list is then left where it is.
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });
        // The loading container is hidden again and the list is shown before the view is returned,
        // once the adapter and all listeners are in place.
        mLoadingLayout.setVisibility(View.GONE);
        mContactsLayout.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * @see {@link #getUserVisibleHint()}
     */
    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
    }

    /**
     * 显示订阅信息
     */
    private void showConfirmFriendAskDialog(final User user) {
        // One listener serves both buttons and tells them apart by which; any other value is
        // ignored.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_NEGATIVE:
                        rejectFriendRequest(user.getJID());
                        break;
                    case AlertDialog.BUTTON_POSITIVE:
                        acceptFriendRequest(user.getJID());
                        break;
                    default:
                        break;
                }
            }
        };

        // 显示消息框
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CommonDialog);
        builder.setTitle(R.string.contact_subscribe_msg_title);
        // The request's subscribe reason is the dialog body.
        builder.setMessage(user.getSubscribReason());
        builder.setPositiveButton(R.string.contact_subscribe_msg_pass, listener);
        builder.setNegativeButton(R.string.contact_subscribe_msg_reject, listener);
        builder.create().show();
    }

    /**
     * 接受好友请求
     *
     * @param jid String
     */
    private void acceptFriendRequest(final String jid) {
        // The contact manager call runs on a new thread so it does not block the UI thread; no
        // result or error is reported back to the fragment.
        Thread thread = new Thread() {
            @Override
            public void run() {
                XmppEngine.getInstance().getContactManager().acceptFriendRequest(jid);
            }
        };
        thread.start();
    }

    /**
     * 拒绝好友请求
     *
     * @param jid String
     */
    private void rejectFriendRequest(final String jid) {
        // Same pattern as acceptFriendRequest: a fresh thread per call, with nothing waited on or
        // returned.
        Thread thread = new Thread() {
            @Override
            public void run() {
                XmppEngine.getInstance().getContactManager().rejectFriendRequest(jid);
            }
        };
        thread.start();
    }

    /**
     * @see {@link #getUserVisibleHint()}
     */
    @Override
    public void onUserVisible() {
        super.onUserVisible();
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter from the contact and status managers before the view is torn down,
        // so their notifications stop reaching an adapter whose list is gone.
        XmppEngine.getInstance().getContactManager().removeObserver(mAdapter);
        XmppEngine.getInstance().getStatusManager().removeObserver(mAdapter);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in onCreate.
        XmppEngine.getInstance().getStatusManager().removeObserver(this);
    }

    @Override
    public void onClick(View v) {
        // Each of the three entry buttons starts its own activity; any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.btn_contacts_three_orgnization://2.1 部门
                startActivity(new Intent(getActivity(), ContactOrganization.class));
                break;
            case R.id.btn_contacts_three_room://2.2 视频
                startActivity(new Intent(getActivity(), RoomListActivity.class));
                break;
            case R.id.btn_contacts_three_group://2.3 群组
                Intent intent = new Intent(getActivity(), ContactGroupActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public Set<String> getPopupMenu() {
        // A new set is built on every call, so callers may change it freely. The strings name the
        // popup menu entries this fragment offers.
        Set<String> menus = new HashSet<>();
        menus.add("ll_create_contact");
        menus.add("ll_add_friend");
        menus.add("ll_create_temp_chat");
        menus.add("ll_setting");
        return menus;
    }

    private void refreshConnectionState() {
        // The state is read before the null check, so the status manager is queried even when the
        // views are unbound.
        StatusManager.ConnectionState connectionState = XmppEngine.getInstance().getStatusManager().getConnectionState();
        // update can arrive before onCreateView has bound the tip views, so the refresh is skipped
        // until they exist.
        if (mTipLayout == null || mTipTv == null) {
            return;
        }
        // Only bothOnline hides the bar, and only xmppOffline shows it with the offline text. Any
        // other state leaves the bar as it was.
        switch (connectionState) {
            case bothOnline:
                mTipLayout.setVisibility(View.GONE);
                break;
            case xmppOffline:
                mTipLayout.setVisibility(View.VISIBLE);
                mTipTv.setText(R.string.xmpp_offline_tip);
                break;
            default:
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only a bare UpdateType equal to refreshConnectionState is handled; other payloads,
        // including other update types, are ignored.
        if (data instanceof XmppObservable.UpdateType) {
            final XmppObservable.UpdateType updateType = (XmppObservable.UpdateType) data;
            if (updateType == XmppObservable.UpdateType.refreshConnectionState) {
                // Observers may be notified on the thread that changed the state, but views may
                // only be touched on the main thread, so off-thread calls are posted through
                // mHandler.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    refreshConnectionState();
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshConnectionState();
                        }
                    });
                }
            }
        }
    }
}
