/*
 * Shows the members of one group chat room in a list, with online members first, and lets the user
 * open a member's contact details or, depending on their role, promote, demote or kick members.
 * The room jid comes from the host activity's intent extras. initData asks the group manager for
 * the members; its callback fills the shared list, marks who is online, sorts it, builds the
 * adapter and posts message 0 so mHandler attaches the adapter. Role actions go to the group
 * manager with callbacks that post result codes to mHandler, which rebuilds the list through
 * refresh and closes the popup. update listens to the status and message managers, refreshes on
 * presence or membership changes for this room, and finishes the activity when the user is removed
 * from it.
 */
package com.fenvero.acrophone.ui.room;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.NSideBar;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.adapter.ViewHolder;
import com.fenvero.acrophone.ui.contacts.ContactDetailActivity;
import com.fenvero.acrophone.xmpp.XmppCallback;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.fenvero.acrophone.xmpp.model.UcRoom;
import com.fenvero.acrophone.xmpp.model.UcRoomMember;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class RoomMemberListFragment extends Fragment implements View.OnClickListener,Observer {
	private PopupWindow popupWindow;
	/**
	 * Result codes posted to mHandler by the group manager callbacks. They must stay distinct from
	 * each other and from 0, which mHandler uses to attach the adapter.
	 */
	private static final int CONFER_TO_ADMIN = 1;
	private static final int REMOVE_ADMIN = 2;
	private static final int KICK_MEMBER = 3;
	private static final int KICK_ME = 4;

	private RoomMemberAdapter mAdapter;
	private ListView mListView;
	private Bundle bundle;
	private String roomJid;
	/**
	 * The adapter is given this same list instance, so refresh can rebuild it in place and then
	 * call notifyDataSetChanged to update the rows.
	 */
	private List<UcRoomMember> list = new ArrayList<UcRoomMember>();
	/**
	 * Filled lazily by hasOperation. Once it holds a non-empty value it is not looked up again,
	 * and the settings-label click passes it on to showOptionsDialog.
	 */
	private String mMyRole;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both managers deliver their events to update. These registrations are undone in
		// onDestroy.
		XmppEngine.getInstance().getStatusManager().addObserver(this);
		XmppEngine.getInstance().getMessageManager().addObserver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		XmppEngine.getInstance().getStatusManager().removeObserver(this);
		XmppEngine.getInstance().getMessageManager().removeObserver(this);
		// The adapter registers itself with the group manager in its constructor, so it has to be
		// removed here as well.
		if (mAdapter != null) {
			XmppEngine.getInstance().getGroupManager().removeObserver(mAdapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reuses the contact list layout: its index sidebar is hidden, and its back button is
		// shown and finishes the host activity.
		View view = inflater.inflate(R.layout.contact_mine, container, false);
		mListView = (ListView) view.findViewById(R.id.lv_listview);
		mListView.setOnScrollListener(new PauseOnScrollListener(
				BitmapHelp.getInstance(getActivity()), true, true));
		NSideBar sideBar = (NSideBar) view.findViewById(R.id.sidebar);
		sideBar.setVisibility(View.GONE);
		ImageButton back = (ImageButton) view.findViewById(R.id.btn_title_back);
		back.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.uc_person_list);
		// Must run after mListView is assigned, because initData attaches click and long-click
		// listeners to it.
		initData();
		back.setOnClickListener(new View.OnClickListener() {
			// 返回键监听
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}

	public void initData() {
		bundle = getActivity().getIntent().getExtras();
		// Expects the host intent to carry extras with the room jid under "UCGroupId".
		roomJid = bundle.getString("UCGroupId");
		XmppEngine.getInstance().getGroupManager()
				.sendQueryGroupMembers(roomJid, new XmppCallback() {

					@Override
					public void callback(Packet packet) {
						// Copies the room's members from the group manager's room map, keyed by
						// roomJid, into the shared list after the query answers.
						Map<String, UcRoomMember> map = XmppEngine
								.getInstance().getGroupManager()
								.getJidRoomMap().get(roomJid).getMemberMap();
						for (Map.Entry<String, UcRoomMember> entry : map.entrySet()) {
							list.add(entry.getValue());
						}
						setOnlineStatus();
						Collections.sort(list, comparator);
						// Each RoomMemberAdapter registers with the group manager, so any previous
						// one is unregistered before it is replaced.
						if (mAdapter != null) {
							XmppEngine.getInstance().getGroupManager().removeObserver(mAdapter);
						}
						mAdapter = new RoomMemberAdapter(getActivity()
								.getApplicationContext(), list);
						// The adapter is only built here. setAdapter happens when mHandler handles
						// message 0, so it runs on the handler's thread and not inside the
						// callback.
						mHandler.sendEmptyMessage(0);
					}
				});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				UcRoomMember urm = (UcRoomMember) mListView.getAdapter()
						.getItem(position);
				// Works out the user's own role the same way getMyRole does: the room's
				// affiliation first, then the role of the member keyed "loginName@host".
				String afflication = XmppEngine.getInstance()
						.getGroupManager().getJidRoomMap().get(roomJid)
						.getAfflication();
				if (afflication == null) {
					Map<String, UcRoomMember> map = XmppEngine.getInstance()
							.getGroupManager().getJidRoomMap().get(roomJid)
							.getMemberMap();
					UcRoomMember member = map.get(ConnectionUtils.loginName
							+ "@" + ConnectionUtils.host);
					if (member != null)
						afflication = member.getRole();

				}
				// If no role is found, afflication stays null and the popup offers only the cancel
				// entry.
				showOperationWindow(view, urm.getJid(), urm.getRole(),
						afflication);
				return true;
			}

		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String jid = ((UcRoomMember) parent.getAdapter().getItem(
						position)).getJid();
				// An empty jid opens nothing. If the message store knows a member id for the jid,
				// the detail screen opens by member id; otherwise it opens by jid. Either way the
				// unit flag is added when isunit is "1".
				if (!TextUtils.isEmpty(jid)) {
					String memberId = MessageDao.getInstance().getMemberIdByJid(
							jid);
					String isunit = MessageDao.getInstance().getIsunitIdByJid(
							jid);
					if (!TextUtils.isEmpty(memberId)) {
						Intent intent = new Intent(getActivity(),
								ContactDetailActivity.class);
						intent.putExtra(
								"com.fenvero.acrophone.contact.member_id",
								memberId);
						if (isunit.equals("1"))
							intent.putExtra(
									"com.fenvero.acrophone.contact.is_unit",
									true);
						getActivity().startActivity(intent);
					} else {

						Intent intent = new Intent(getActivity(),
								ContactDetailActivity.class);
						intent.putExtra(
								"com.fenvero.acrophone.contact.jid",
								jid);
						if (isunit.equals("1"))
							intent.putExtra(
									"com.fenvero.acrophone.contact.is_unit",
									true);
						getActivity().startActivity(intent);
					}
				}
			}
		});

	}

	/**
	 * Rebuilds the shared list from the room map in place. If the room or its member map is
	 * missing, the list and adapter are left unchanged.
	 */
	public void refresh() {

		// 更新群成员信息
		Map<String, UcRoomMember> memberMap = null;
		if (XmppEngine.getInstance().getGroupManager().getJidRoomMap()
				.get(roomJid) != null) {
			memberMap = XmppEngine.getInstance().getGroupManager()
					.getJidRoomMap().get(roomJid).getMemberMap();
		}
		if (memberMap != null) {
			list.clear();
			for (Map.Entry<String, UcRoomMember> entry : memberMap.entrySet()) {
				// Clearing each status first matters because setOnlineStatus only sets the online
				// marker and never removes it. Without this, a member who went offline would keep
				// showing as online.
				entry.getValue().setStatus("");
				list.add(entry.getValue());
			}
			setOnlineStatus();
			Collections.sort(list, comparator);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Marks every member that has a known presence with the online marker, except members whose
	 * presence status is "Hide". A member with no presence keeps whatever status it already had.
	 */
	public void setOnlineStatus() {
		// 刷新在线状态
		for (UcRoomMember urm : list) {
			Presence p = XmppEngine.getInstance().getStatusManager()
					.getPresenceByJid(urm.getJid());
			if (p != null) {
				if (!"Hide".equals(p.getStatus())) {
					urm.setStatus("[在线]");
				}
			}
		}
	}

	/**
	 * Members carrying the online marker sort first. With one online and other offline, oneOnline=1 and
	 * otherOnline=0, so compare returns -1 and one comes first. Collections.sort is stable, so members with
	 * equal status keep the member map's iteration order.
	 */
	Comparator<UcRoomMember> comparator = new Comparator<UcRoomMember>() {
		public int compare(UcRoomMember one, UcRoomMember other) {
			int oneOnline = 0;
			int otherOnline = 0;
			if ("[在线]".equals(one.getStatus())) {
				oneOnline = 1;
			}
			if ("[在线]".equals(other.getStatus())) {
				otherOnline = 1;
			}

			return otherOnline - oneOnline; // 在线成员排在前面
		}
	};

	/**
	 * Returns the room's affiliation if set, otherwise the logged-in user's member role, or null
	 * if neither is known.
	 */
	private String getMyRole() {
		String afflication = XmppEngine.getInstance().getGroupManager()
				.getJidRoomMap().get(roomJid).getAfflication();
		if (afflication == null) {
			Map<String, UcRoomMember> map = XmppEngine.getInstance()
					.getGroupManager().getJidRoomMap().get(roomJid)
					.getMemberMap();
			UcRoomMember member = map.get(ConnectionUtils.loginName + "@"
					+ ConnectionUtils.host);
			if (member != null)
				afflication = member.getRole();
		}
		return afflication;
	}

	/**
	 * Decides whether a row shows its settings label. An owner (any letter case) may act on any
	 * role except owner. An admin may act only on the exact string "Member". For example, owner
	 * with "Admin" gives true; admin with "Admin" gives false. With no known role of its own, it
	 * returns false.
	 */
	private boolean hasOperation(String memberRole) {
		boolean hasOptioin = false;
		if (TextUtils.isEmpty(mMyRole))
			mMyRole = getMyRole();
		if (TextUtils.isEmpty(mMyRole))
			return hasOptioin;
		if (mMyRole.equalsIgnoreCase("owner")) {
			// 群主可以操作管理员和群成员

			if (!memberRole.equalsIgnoreCase("owner")) {
				hasOptioin = true;
			}
		} else if (mMyRole.equalsIgnoreCase("admin")) {
			if (memberRole.equals("Member")) {
				// 群管理员可以操作群成员
				hasOptioin = true;
			}
		}
		return hasOptioin;
	}

	public void onClick(View v) {

	}

	/**
	 * The dialog item index maps to actions by type. For types 1 and 2, item 0 is remove-admin or
	 * raise-to-admin and item 1 is kick. For type 3, item 0 is kick. The room_option arrays must
	 * list their entries in that order.
	 */
	private void showOptionsDialog(final String memberJid,
			final String memberRole, final String myRole) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CommonDialog);
		int type = 0; // 0:nothing, 1:{停用管理员，踢除成员}2:{提升为管理员，踢除成员}3:{踢除成员}
		// The owner check ignores case but the member role checks are exact. A member role other
		// than "Admin" or "Member" leaves type 0, and no dialog is shown.
		if (myRole.equalsIgnoreCase("owner")) {
			// 群主可以添加管理员、停用管理员、踢除成员
			if (memberRole.equals("Admin")) {
				type = 1;
			} else if (memberRole.equals("Member")) {
				type = 2;
			}
		} else if (myRole.equalsIgnoreCase("admin")) {
			if (memberRole.equals("Member")) {
				// 群管理员可以操作群成员
				type = 3;
			}
		}
		// Copied into a final local so the anonymous listener can capture it.
		final int optionType = type;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					// 1:{停用管理员，踢除成员}2:{提升为管理员，踢除成员}3:{踢除成员}
					if (optionType == 1) {
						// 停用管理员
						XmppEngine.getInstance().getGroupManager()
								.removeAdmin(memberJid, roomJid,
										new XmppCallback() {
											@Override
											public void callback(Packet packet) {
												mHandler.sendEmptyMessage(REMOVE_ADMIN);
											}
										});
					} else if (optionType == 2) {
						// 提升为管理员
						XmppEngine.getInstance().getGroupManager()
								.conferToAdmin(memberJid, roomJid,
										new XmppCallback() {
											@Override
											public void callback(Packet packet) {
												mHandler.sendEmptyMessage(CONFER_TO_ADMIN);
											}
										});
					} else if (optionType == 3) {
						// 踢出成员
						XmppEngine.getInstance().getGroupManager()
								.kickMember(memberJid, roomJid,
										new XmppCallback() {
											@Override
											public void callback(Packet packet) {
												mHandler.sendEmptyMessage(KICK_MEMBER);
											}
										});
					}
				} else if (which == 1) {
					// 踢出成员
					XmppEngine.getInstance().getGroupManager()
							.kickMember(memberJid, roomJid, new XmppCallback() {
								@Override
								public void callback(Packet packet) {
									mHandler.sendEmptyMessage(KICK_MEMBER);
								}
							});
				}
			}
		};
		switch (optionType) {
		case 1:
			builder.setItems(R.array.room_option_1, listener);
			break;
		case 2:
			builder.setItems(R.array.room_option_2, listener);
			break;
		case 3:
			builder.setItems(R.array.room_option_3, listener);
			break;
		default:
			break;
		}
		if (optionType != 0)
			builder.show();
	}

	/**
	 * Builds a full-screen popup listing the actions the user's role allows on this member, with
	 * cancel always last, so the list is never empty. The click handler works out which action was
	 * chosen by comparing the tapped label with the same string resources, so those labels must
	 * stay distinct.
	 */
	private void showOperationWindow(View parent, final String memberJid,
			final String memberRole, final String myRole) {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), R.layout.message_operation_popup_item);
		// The view field is replaced each time a popup is built.
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.message_operation_popup, null);
		final ListView operation_list = (ListView) view
				.findViewById(R.id.operation_list);
		List<String> operation = new ArrayList<String>();
		// The same role rules as showOptionsDialog: owner on "Admin" gives remove and kick; owner
		// on "Member" gives raise and kick; admin on "Member" gives kick only.
		if ("owner".equalsIgnoreCase(myRole)) {
			// 群主可以操作管理员和群成员

			if (memberRole.equals("Admin")) {
				operation.add(getActivity().getResources().getString(
						R.string.remove_admin));
				operation.add(getActivity().getResources().getString(
						R.string.kick_member));
			} else if (memberRole.equals("Member")) {
				operation.add(getActivity().getResources().getString(
						R.string.raise_to_admin));
				operation.add(getActivity().getResources().getString(
						R.string.kick_member));
			}
		} else if ("admin".equalsIgnoreCase(myRole)) {
			if (memberRole.equals("Member")) {
				// 群管理员可以操作群成员
				operation.add(getActivity().getResources().getString(
						R.string.kick_member));
			}

		}
		operation.add(getActivity().getResources().getString(
				R.string.msg_op_cancel));
		adapter.addAll(operation);
		operation_list.setAdapter(adapter);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// On older platform versions a PopupWindow only dismisses on outside touches when it has a
		// background drawable, hence the empty one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		if (operation_list != null) {
			operation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Choosing an action does not close the popup. mHandler dismisses it when the
					// server callback posts its result code; only cancel closes it straight away.
					String op = adapter.getItem(position);
					if (op.equals(getActivity().getResources().getString(
							R.string.raise_to_admin))) {
						XmppEngine.getInstance().getGroupManager()
								.conferToAdmin(memberJid, roomJid,
										new XmppCallback() {
											@Override
											public void callback(Packet packet) {
												mHandler.sendEmptyMessage(CONFER_TO_ADMIN);
											}
										});

					} else if (op.equals(getActivity().getResources()
							.getString(R.string.remove_admin))) {
						XmppEngine.getInstance().getGroupManager()
								.removeAdmin(memberJid, roomJid,
										new XmppCallback() {
											@Override
											public void callback(Packet packet) {
												mHandler.sendEmptyMessage(REMOVE_ADMIN);
											}
										});
					} else if (op.equals(getActivity().getResources()
							.getString(R.string.kick_member))) {
						XmppEngine.getInstance().getGroupManager()
								.kickMember(memberJid, roomJid,
										new XmppCallback() {
											@Override
											public void callback(Packet packet) {
												mHandler.sendEmptyMessage(KICK_MEMBER);
											}
										});

					} else if (op.equals(getActivity().getResources()
							.getString(R.string.msg_op_cancel))) {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					}

				}
			});

		}
	}

	/**
	 * Runs the UI side of every async result. Message 0 attaches the adapter. Each action code
	 * reloads the list, shows a toast and closes the popup. KICK_ME shows a toast and finishes the
	 * host activity.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mListView.setAdapter(mAdapter);
				break;
			case CONFER_TO_ADMIN:
				refresh();
				Toast.makeText(getActivity(), "提升该用户为管理员成功",Toast.LENGTH_SHORT).show();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				break;
			case REMOVE_ADMIN:
				refresh();
				Toast.makeText(getActivity(), "撤销该管理员成功",Toast.LENGTH_SHORT).show();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				break;
			case KICK_MEMBER:
				refresh();
				Toast.makeText(getActivity(), "踢出该用户成功",Toast.LENGTH_SHORT).show();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				break;
			case KICK_ME:
				Toast.makeText(getActivity(), "你已被请出该群",Toast.LENGTH_SHORT).show();
				getActivity().finish();
			default:
				break;
			}
		}
	};

	@Override
	public void update(Observable observable, Object eventData) {
		if (eventData instanceof XmppObservable.UpdateData) {
			XmppObservable.UpdateData updateData = (XmppObservable.UpdateData) eventData;
			XmppObservable.UpdateType updateType = updateData.getType();
			// Presence changes only trigger a refresh when the jid belongs to this room, or when
			// every presence was cleared (no jid, as on a reconnect).
			if (updateType == XmppObservable.UpdateType.contactStatus) {
				String jid = updateData.getBundle().getString("jid");
				LogUtils.e(jid+"*********");
				UcRoom room = XmppEngine.getInstance()
						.getGroupManager().getJidRoomMap().get(roomJid);
				Map<String, UcRoomMember> memberMap = room != null ? room.getMemberMap() : null;

				if (memberMap != null) {
					if (jid == null || memberMap.containsKey(jid)) {
						refreshList();
					}
				}
			} else if (updateType == XmppObservable.UpdateType.groupMemberChanged) {
				// For membership changes and removals, the bundle's "jid" is a room jid, so it is
				// compared with this fragment's room.
				String rJid = updateData.getBundle().getString("jid");
				if (rJid.equals(roomJid)) {
					// refreshList is used because observer callbacks may arrive off the main
					// thread.
					refreshList();
				}
			} else if (updateType == XmppObservable.UpdateType.groupKickedMe) {
				String rJid = updateData.getBundle().getString("jid");
				LogUtils.e("*****kicked me*******" + rJid);
				if (rJid.equals(roomJid)) {
					mHandler.sendEmptyMessage(KICK_ME);
				}
			}
		}
	}

	/**
	 * Renders rows from the list it was given. It registers itself as a group manager observer in
	 * its constructor, and the fragment unregisters it before replacing it and in onDestroy.
	 */
	private class RoomMemberAdapter extends BaseAdapter implements Observer {
		private List<UcRoomMember> list;
		private LayoutInflater mInflater;
		private Context mContext;

		public RoomMemberAdapter(Context context, List<UcRoomMember> list) {
			super();
			mContext = context;
			this.list = list;
			mInflater = LayoutInflater.from(mContext);
			XmppEngine.getInstance().getGroupManager().addObserver(this);
		}

		@Override
		protected void finalize() throws Throwable {
			XmppEngine.getInstance().getGroupManager().removeObserver(this);
			super.finalize();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public UcRoomMember getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final UcRoomMember roomMember = getItem(position);
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.item_room_member, null);
			}
			// The row layout's catalog header is always hidden for room members.
			TextView catalog = ViewHolder.get(convertView, R.id.catalog);
			catalog.setVisibility(View.GONE);

			ImageView iv = ViewHolder.get(convertView, R.id.iv_avatar);
			// The else branch also resets the image of a recycled row whose previous member had an
			// avatar.
			if (!TextUtils.isEmpty(roomMember.getAvatar())) {
				BitmapHelp.getInstance(mContext).display(iv,
						roomMember.getAvatar());
			} else {
				iv.setImageResource(R.drawable.ic_default_avatar);
			}
			TextView tvName = ViewHolder.get(convertView, R.id.tv_user_name);
			if (!TextUtils.isEmpty(roomMember.getVcardName())) {
				tvName.setText(roomMember.getVcardName());
			} else {
				// Falls back to a name derived from the jid when no vCard name is known.
				tvName.setText(Util.getUserName(roomMember.getJid()));
			}
			TextView text_status = ViewHolder.get(convertView,
					R.id.tv_uc_person_status);
			text_status.setVisibility(View.VISIBLE);
			// Role labels are chosen by exact-case matches on "Member", "Owner" and "Admin".
			if (roomMember.getRole().equals("Member")) {
				text_status.setText("成员");
			} else {
				if (roomMember.getRole().equals("Owner")) {
					text_status.setText("群主");
				} else if (roomMember.getRole().equals("Admin")) {
					text_status.setText("管理员");
				}
			}
			TextView setTv = ((TextView) convertView.findViewById(R.id.tv_set));
			// hasOperation also fills mMyRole on first use, so the click handler below passes the
			// role that this check relied on.
			if (hasOperation(roomMember.getRole())) {
				setTv.setVisibility(View.VISIBLE);
			} else {
				setTv.setVisibility(View.GONE);
			}
			setTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					showOptionsDialog(roomMember.getJid(),
							roomMember.getRole(),mMyRole);

				}
			});
			TextView tv_state = ViewHolder.get(convertView, R.id.tv_state);
			// "Hide" is shown as "Offline". A status with an entry in Constants.statusTrans shows
			// the translated text; any other status shows as is. An empty or null status hides the
			// label.
			if (roomMember.getStatus() != null&&!roomMember.getStatus().equals("")) {
				tv_state.setVisibility(View.VISIBLE);
				String status = roomMember.getStatus();
				if (roomMember.getStatus().equals("Hide"))
					status = "Offline";
				if (Constants.statusTrans.get(status) != null) {
					tv_state.setText(Constants.statusTrans.get(status));
				} else {
					tv_state.setText(status);
				}
			} else {
				tv_state.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public void update(Observable observable, Object data) {

		}

	}

	/**
	 * Runs refresh directly when called on the main thread. Otherwise it posts refresh to
	 * mHandler, so the shared list and adapter are changed on the handler's thread.
	 */
	private void refreshList() {

		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			refresh();
		} else {
			RoomMemberListFragment.this.mHandler.post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	}
}
