/*
 * Shows the recent-conversation list and keeps it in step with the message manager that XmppEngine
 * holds. Loading runs on an AsyncTask, and both that path and observer updates end in
 * getLastMessage, which posts the manager's list to the handler. The handler puts that list into
 * the adapter and the list field, hides the loading view, and reports the unread total to the
 * hosting MainTab. Taps open a single chat, a group chat or a system screen, and long presses
 * offer delete and pin or unpin. The fragment registers as an observer on each resume and
 * unregisters on destroy.
 */
package com.fenvero.acrophone.ui.message;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bw.acrophone.FragmentCallBack;
import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.BaseFragment;
import com.bw.acrophone.Utils.MessageHistoryAdapter;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.im.ui.SystemMsgListActivity;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.PersistentGroupChatActivity;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.message.ui.UsualGroupChatActivity;
import com.fenvero.acrophone.ui.system.SystemNoticeActivity;
import com.fenvero.acrophone.util.ConfigConstant;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * 显示最近聊天列表.
 */
public class MessageHistoryFragment extends BaseFragment implements Observer {

	/**
	 * Message code shared by getLastMessage and the handler; the handler ignores any other code.
	 */
	private final int GET_NEW_MESSAGE_LIST = 0x02;

	private ListView mListView;

	private MessageHistoryAdapter mAdapter;

	private boolean isResume = false;

	/**
	 * Snapshot that item clicks index by position. Only the handler replaces it, in the same step
	 * that sets the adapter's list, so a position from the list view points at the same
	 * conversation in both.
	 */
	private List<IMMessage> list = new ArrayList<IMMessage>();

	private LinearLayout loading;
	/**
	 * Set in onAttach from the host activity; it receives the unread total after each refresh.
	 */
	FragmentCallBack fragmentCallBack;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// One layout holds both the list and a loading panel; the handler switches from the panel
		// to the list when the first result arrives.
		View view = inflater.inflate(R.layout.contact_list_all, null, false);
		mListView = (ListView) view.findViewById(R.id.lv_message_list);
		loading = (LinearLayout) view.findViewById(R.id.contact_list_all_loading);

		mAdapter = new MessageHistoryAdapter(getActivity().getApplicationContext());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new onItemClickListener());
		// 长按弹出，删除所选会话列表
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the row from the adapter rather than the list field, so the menu acts on
				// the conversation as currently displayed.
				IMMessage msg = ((MessageHistoryAdapter) parent.getAdapter()).getItem(position);
				if (msg != null) {
					showItemOptions(msg.getFromSubJid(), msg.getTopId());
				}
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}

		});
		return view;
	}

	/**
	 * A topId above zero marks a pinned conversation. The menu then comes from msg_list_option1
	 * and option 1 unpins; otherwise msg_list_option is used and option 1 pins. For example, topId
	 * 3 with option 1 calls topMessageHistory(jid, false). A null toJid throws
	 * NullPointerException at the first comparison.
	 */
	private void showItemOptions(final String toJid, final int topId) {
		// 该账号的会话不提供删除和置顶选项
		if (toJid.equals(FecUtil.getJidOfUc(ConfigConstant.SECRETARY_NUM))) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CommonDialog);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is delete in both arrays, and index 1 flips the pin state.
				switch (which) {
				case 0:
					deleteMessageHistory(toJid);
					break;
				case 1:
					if (topId > 0) {
						topMessageHistory(toJid, false);
					} else {
						topMessageHistory(toJid, true);
					}

					break;
				}
			}
		};

		if (topId > 0) {
			builder.setItems(R.array.msg_list_option1, listener);
		} else {
			builder.setItems(R.array.msg_list_option, listener);
		}
		builder.show();
	}

	@Override
	public void onFirstUserVisible() {
		super.onFirstUserVisible();

	}

	@Override
	public void onUserVisible() {
		super.onUserVisible();
	}

	@Override
	public void onFirstUserInvisible() {
		super.onFirstUserInvisible();
	}

	@Override
	public void onUserInvisible() {
		super.onUserInvisible();
	}

	/**
	 * The manager call runs off the main thread; this method does not reload the list itself.
	 */
	private void deleteMessageHistory(final String jid) {
		AsyncTask task = new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {
				XmppEngine.getInstance().getMessageManager().deleteMessageHistory(jid, false);
				return null;
			}
		};
		task.execute();
	}

	/**
	 * showItemOptions passes true for an unpinned conversation and false for a pinned one; the
	 * manager call runs in the background.
	 */
	private void topMessageHistory(final String jid, final boolean is) {
		AsyncTask task = new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {
				XmppEngine.getInstance().getMessageManager().topMessageHistory(jid, is);
				return null;
			}
		};
		task.execute();
	}

	public class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if ("1".equals(list.get(position).getIsSystemMssage())) {

				String JID = list.get(position).getFromSubJid();
				String UserName = list.get(position).getName();
				if (JID.contains("@conference")) {
					createMulRoom(JID, UserName);
				} else if (JID.equals(ConnectionUtils.host)) {
					Intent intent = new Intent();
					intent.setClass(getActivity().getApplicationContext(), SystemNoticeActivity.class);
					startActivity(intent);
				} else {
					createChat(JID, UserName);
				}
			} else {
					Intent intent = new Intent();
					intent.setClass(getActivity().getApplicationContext(), SystemMsgListActivity.class);
					startActivity(intent);
			}
		}
	}

	/**
	 * 创建群聊的方法
	 */
	protected void createMulRoom(String jid, String roomName) {
		// The manager map that holds the jid decides the screen. The room map opens
		// PersistentGroupChatActivity with action join, the other group map opens
		// UsualGroupChatActivity with join, and an unknown jid opens the persistent screen with
		// action notJoin. The two screens take the room name under different keys, chatname and
		// roomName.
		if (XmppEngine.getInstance().getGroupManager().getJidRoomMap().containsKey(jid)) {
			Bundle bundle = new Bundle();
			bundle.putString("jid", jid);
			bundle.putString("action", "join");
			bundle.putString("chatname", roomName);
			bundle.putString("nickname", ConnectionUtils.loginName);
			Intent intent = new Intent();
			intent.setClass(getActivity().getApplicationContext(), PersistentGroupChatActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (XmppEngine.getInstance().getGroupManager().getTGroupChatMap().containsKey(jid)) {
			Bundle bundle = new Bundle();
			bundle.putString("jid", jid);
			bundle.putString("action", "join");

			bundle.putString("nickname", ConnectionUtils.loginName);
			bundle.putString("roomName", roomName);
			Intent intent = new Intent();
			intent.setClass(getActivity().getApplicationContext(), UsualGroupChatActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("jid", jid);
			bundle.putString("action", "notJoin");
			bundle.putString("chatname", roomName);
			bundle.putString("nickname", ConnectionUtils.loginName);
			Intent intent = new Intent();
			intent.setClass(getActivity().getApplicationContext(), PersistentGroupChatActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtras(bundle);
			startActivity(intent);

		}

	}

	/**
	 * Opens a one-to-one chat with the jid under "to" and the display name under "person"; the
	 * name "0000" is shown as 指挥中心 instead.
	 */
	protected void createChat(String jid, String username) {
		Bundle bundle = new Bundle();
		bundle.putString("to", jid);
		bundle.putString("person", "0000".equals(username) ? "指挥中心" : username);
		Intent intent = new Intent();
		intent.setClass(getActivity().getApplicationContext(), SingleChatActivity.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration happens on every resume and is removed only in onDestroy, so updates still
		// arrive while the fragment is paused.
		XmppEngine.getInstance().getMessageManager().addObserver(this);

		LogUtil.getLogger(MessageHistoryFragment.class).info(XmppEngine.getInstance().getMessageManager().getObserver().countObservers() + XmppEngine.getInstance().getMessageManager().getObserver().toString() + "--" + XmppEngine.getInstance().getMessageManager());
		// Reloads on each return, so changes made in chats opened from here show up in the list.
		reLoadLastMessagesAction();
	}

	@Override
	public void onPause() {
		super.onPause();
		isResume = true;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast accepts only a MainTab host; any other activity throws ClassCastException here.
		fragmentCallBack = (MainTab) activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("-----onDestroy-------","----------");
		// onCreateView sets mAdapter, so removal happens only when a view was created.
		if(mAdapter != null){
			XmppEngine.getInstance().getMessageManager().removeObserver(this);
		}
	}

	/**
	 * 刷新
	 */
	public void reLoadLastMessagesAction() {
		// The manager rebuilds its list in the background, and getLastMessage then hands the
		// result to the handler. The adapter is never touched from this thread.
		AsyncTask task = new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {
				XmppEngine.getInstance().getMessageManager().loadLastHistoryMsgList();
				getLastMessage();
				return null;
			}
		};
		task.execute();

	}

	@Override
	public void update(Observable arg0, Object arg1) {
		// Only UpdateData of type newMessage triggers a refresh, and any other argument is
		// ignored. This may run on the notifying thread, which is why the result goes through the
		// handler.
		if (arg1 instanceof XmppObservable.UpdateData) {
			if(((XmppObservable.UpdateData) arg1).getType().equals(XmppObservable.UpdateType.newMessage)){
				Log.e("-------------","----update message history list-----"+((XmppObservable.UpdateData) arg1).getType());
				getLastMessage();
			}
		}
	}
    /**
     * Created without an explicit Looper, so it delivers messages on the thread that constructs
     * the fragment.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_NEW_MESSAGE_LIST:
                    // Only the first delivery finds the loading panel shown; later deliveries just
                    // refresh the list.
                    if (loading.isShown()) {
                        loading.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    List<IMMessage> tmpList = (List<IMMessage>) msg.obj;
                    mAdapter.reSetList(tmpList);
                    mAdapter.notifyDataSetChanged();
					list = tmpList;
					// Totals unread counts over all conversations. For example, counts 2, 0 and 5
					// give 7, which goes to the host with tab index 1. An empty list reports 0.
					int unreadSum=0;
					for (int i=0;i<list.size();i++){
						unreadSum += list.get(i).getNewMsgCount();
					}
					if(fragmentCallBack!=null){
						fragmentCallBack.showTips(1,unreadSum);
					}
                    break;

                default:
                    break;
            }
        }
    };

	private void getLastMessage() {
		// This local list shadows the field; only the handler assigns the field.
		List<IMMessage> list = XmppEngine.getInstance().getMessageManager().getLastHistoryMsgList();
		Message msg = new Message();
		msg.what = GET_NEW_MESSAGE_LIST;
		msg.obj = list;
		handler.sendMessage(msg);
	}

	/**
	 * Builds a new set on every call with the two menu keys this tab exposes; a HashSet keeps no
	 * order.
	 */
	@Override
	public Set<String> getPopupMenu() {
		Set<String> popupMenu = new HashSet<String>();
		popupMenu.add("ll_del_msg");
		popupMenu.add("ll_setting");
		return popupMenu;
	}
}
