/*
 * Shows the signed-in user's contacts as an expandable list with one header per contact group,
 * built from the group and member maps held by XmppEngine's managers. showData rebuilds the group
 * names, the per-group member lists and the default-group pick lists, then hands them to the inner
 * adapter, which draws rows and re-runs showData whenever the contact or group managers notify it.
 * Long-pressing a row opens dialogs that add, rename or delete groups or move members. Each such
 * request runs on its own worker thread, and its XMPP result comes back as a code through
 * mHandler, which shows a toast.
 */
package com.fenvero.acrophone.ui.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.Provider.Contacts;
import com.bw.acrophone.Screens.ContactLocal;
import com.bw.acrophone.Screens.ScreenAV;
import com.bw.acrophone.view.CircleImageView;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.ui.ContactSearchActivity;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.xmpp.XmppCallback;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;
import com.lidroid.xutils.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;
import org.doubango.ngn.media.NgnMediaType;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * Keeps the scratch fields mGroupName, mGroupID, mTargetGroupID and mMemberID that dialog
 * callbacks fill in and the worker-thread server calls read later, so a field must be set before
 * its operation is started.
 */
public class ContactGroupFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "ContactGroupFragment";
	/**
	 * Result codes sent through mHandler; each worker or XMPP callback posts one of them, and
	 * handleMessage turns it into a toast, with some codes sharing a message.
	 */
	private static final int GROUP_ADD_TIME_OUT = 0;
	private static final int GROUP_ADD_SUCCESS_MSG = 1;
	private static final int GROUP_ADD_FAIL_MSG = 2;
	private static final int GROUP_UPDATE_SUCCESS_MSG = 3;
	private static final int GROUP_UPDATE_FAIL_MSG = 4;
	protected static final int GROUP_DEL_TIME_OUT = 5;
	protected static final int GROUP_DELETE_SUCCESS_MSG = 6;
	protected static final int GROUP_DELETE_FAIL_MSG = 7;
	protected static final int MEMBER_MOVE_SUCCESS_MSG = 8;
	protected static final int MEMBER_MOVE_FAIL_MSG = 9;
	protected static final int MEMBER_MOVE_TIME_OUT = 10;
	private Logger mLogger = LogUtil.getLogger(getClass());

	private ExpandableListView mListView;
	private MyExpandableListAdapter mAdapter;
	/**
	 * Display names in the same order as the adapter's groups; showData assigns the very list it
	 * passes to the adapter, so an index here is also a group position.
	 */
	private List<String> allGroupName;
	/**
	 * Parallel to allDefaultMemberID: entry i is the display name of the default-group member
	 * whose ID is entry i of the other list.
	 */
	private List<String> allDefaultMember;
	private List<String> allDefaultMemberID;

	private String mGroupName;
	private String mGroupID;
	private String mTargetGroupID;
	private String mMemberID;
	private ImageButton mBackIbtn;
	private ImageButton mSearchIbtn;
	private ImageButton mCreateIbtn;
	private RelativeLayout local_Contact;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_list, container,
				false);
		mListView = (ExpandableListView) view
				.findViewById(R.id.lv_contact_list);
		// The stock expand arrow is removed because getGroupView draws its own open or closed
		// image from isExpanded.
		mListView.setGroupIndicator(null);
		// 触发事件
		mBackIbtn = (ImageButton) view.findViewById(R.id.ibtn_back);
		mSearchIbtn = (ImageButton) view.findViewById(R.id.ibtn_search_contact);
		mCreateIbtn = (ImageButton) view.findViewById(R.id.ibtn_create_contact);
		local_Contact = (RelativeLayout) view.findViewById(R.id.local_contact);
		local_Contact.setOnClickListener(this);
		mBackIbtn.setOnClickListener(this);
		mSearchIbtn.setOnClickListener(this);
		mCreateIbtn.setOnClickListener(this);
		mAdapter = new MyExpandableListAdapter();
		// Must run after mListView and mAdapter are assigned, since showData calls
		// mAdapter.setList and mListView.setAdapter.
		showData();
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The child is looked up from the adapter's current lists, and only its member ID
				// is passed on to the detail screen.
				User contact = mAdapter.getChild(groupPosition, childPosition);
				Intent intent = new Intent(getActivity(),
						ContactDetailActivity.class);
				intent.putExtra("com.fenvero.acrophone.contact.member_id",
						contact.getMemberID());
				startActivity(intent);
				return true;
			}
		});
		// 长按LISTITEM事件
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener fires for group headers and child rows alike; returning true
				// consumes the press so no click follows it.
				longClickListIteam(view);
				return true;
			}
		});
		return view;
	}

	// 长按分组或联系人，弹出对应的操作菜单
	protected void longClickListIteam(View view) {
		// Positions come from the tags that getChildView and getGroupView set; a group header
		// carries -1 as its child position, which is how the branch below tells the two apart.
		final int groupPos = (Integer) view.getTag(R.id.tv_list_group_name);
		final int childPos = (Integer) view.getTag(R.id.tv_contact_online_state);
		// This member-to-group map is fetched once at press time, and every nested dialog callback
		// below reads this same snapshot.
		final Map<String, String> memberIDAndGroupID = XmppEngine.getInstance()
				.getContactGroupManager().getMemberIDAndGroupID();
		if (childPos == -1) {
			// groupPosition
			if (!mAdapter.getGroup(groupPos).equals(
					getString(R.string.string_contact_default_group))
					&& !mAdapter.getGroup(groupPos).equals(
							getString(R.string.string_contact_black_list))
					&& !mAdapter.getGroup(groupPos).equals(
							getString(R.string.string_contact_commonly_used))
					&& !mAdapter.getGroup(groupPos).equals(
							getString(R.string.contact_stranger))) {
				// Only user-created groups reach this menu; the four built-in groups are matched
				// by the localized names showData gave them and get no dialog at all.
				AlertDialog.Builder builderGroup = new AlertDialog.Builder(
						getActivity(), R.style.CommonDialog);
				builderGroup.setTitle(R.string.contact_action_group);
				// Item order fixes the meaning of which in the callback: 0 adds members, 1
				// renames, 2 deletes.
				builderGroup.setItems(new String[] {
						getString(R.string.contact_add_group_member),
						getString(R.string.contact_editgroup),
						getString(R.string.contact_deletegroup) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity(), R.style.CommonDialog);
								if (which == 0) {
									// allDefaultMember is filled by showData from the default
									// group, so an empty list means every contact already belongs
									// to another group.
									if (allDefaultMember.size() == 0) {
										Toast.makeText(getActivity(), "暂无未分组成员",
												Toast.LENGTH_LONG).show();
									} else {
										// Holds member IDs, not names; a checked row index is
										// turned into an ID through allDefaultMemberID, and
										// unchecking removes that ID again.
										final List<String> choiseMember = new ArrayList<String>();
										builder.setTitle(R.string.add_member_to_group);
										// Passing null for the checked array starts every row
										// unchecked.
										builder.setMultiChoiceItems(
												allDefaultMember
														.toArray(new String[allDefaultMember
																.size()]),
												null,
												new DialogInterface.OnMultiChoiceClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which,
															boolean isChecked) {
														if (isChecked) {
															choiseMember
																	.add(allDefaultMemberID
																			.get(which));
														} else {
															choiseMember
																	.remove(allDefaultMemberID
																			.get(which));
														}
													}
												});
										builder.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														if (choiseMember == null
																|| choiseMember
																		.size() == 0) {
															Toast.makeText(
																	getActivity(),
																	"请选择成员",
																	Toast.LENGTH_LONG)
																	.show();
														} else {
															// Members offered here come only from the default
															// group, so it is the source of every move; the
															// target is the long-pressed group, resolved from
															// its display name.
															String tempGroupID = getGroupIDfromGroupName("Default Group");
															String targetGroupID = getGroupIDfromGroupName((String) mAdapter
																	.getGroup(groupPos));
															// One moveMemberTo per selected ID, each on its own
															// thread with its own result toast; picking three
															// members gives three requests and three toasts.
															for (int i = 0; i < choiseMember
																	.size(); i++) {
																String tempMemberID = choiseMember
																		.get(i);
																Log.e("---------move",
																		choiseMember.get(i)
																				+ choiseMember
																						.size()
																				+ mGroupID
																				+ mTargetGroupID);
																moveMemberTo(
																		tempMemberID,
																		tempGroupID,
																		targetGroupID);
															}
															dialog.dismiss();
														}
													}
												});
										builder.setNegativeButton("取消", null);
										builder.show();
									}
								} else if (which == 1) {
									// The field is pre-filled with the current display name and
									// the cursor is placed at its end so the user can edit it in
									// place.
									final EditText et = new EditText(getActivity());
									et.setText((String) mAdapter
											.getGroup(groupPos));
									et.setSelection(et.getText().length());
									// The group ID is kept here and copied into mGroupID on OK,
									// since a showData run in between resets the field to an
									// empty string.
									final String groupID = getGroupIDfromGroupName((String) mAdapter
											.getGroup(groupPos));
									builder.setTitle(R.string.tv_add_group_name);
									builder.setView(et);
									builder.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Stored in the field because updateServerGroup
													// reads mGroupName on the worker thread rather than
													// taking it as an argument.
													mGroupName = et.getText()
															.toString();
													if (TextUtils
															.isEmpty(mGroupName)) {
														Toast.makeText(
																getActivity(),
																"请输入组名",
																Toast.LENGTH_SHORT)
																.show();
													} else {
														mGroupID = groupID;
														// updateGroup must come after both fields are set,
														// since the server call reads mGroupID and
														// mGroupName when its thread runs.
														updateGroup();
														dialog.dismiss();
													}
												}
											});
									builder.setNegativeButton("取消", null);
									builder.show();
								} else if (which == 2) {
									// Resolved when the confirmation opens and copied into
									// mGroupID only on OK, for the same reason as in the rename
									// branch.
									final String groupID = getGroupIDfromGroupName((String) mAdapter
											.getGroup(groupPos));
									builder.setTitle(R.string.contact_deletegroup);
									builder.setMessage(R.string.alert_delete_group);
									builder.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													mGroupID = groupID;
													// deleteServerGroup reads mGroupID, so the
													// assignment on the previous line must happen first.
													deleteGroup();
													dialog.dismiss();
												}
											});
									builder.setNegativeButton("取消", null);
									builder.show();
								}
							}
						});
				builderGroup.show();
			}
		} else {
			// childPosition
			User contact = mAdapter.getChild(groupPos, childPos);
			// The child branch records the pressed member and its current group in the shared
			// fields before building the menu.
			mMemberID = contact.getMemberID();
			mGroupID = memberIDAndGroupID.get(mMemberID);
			// Because "remove from group" means moving back to the default group, a contact
			// already in the default group is offered only the move option.
			mTargetGroupID = getGroupIDfromGroupName("Default Group");
			String[] strings;
			if (!mTargetGroupID.equals(mGroupID)) {
				strings = new String[] {
						getString(R.string.contact_change_item_to),
						getString(R.string.contact_deleteitem) };
			} else {
				strings = new String[] { getString(R.string.contact_change_item_to) };
			}
			AlertDialog.Builder builderChild = new AlertDialog.Builder(
					getActivity(), R.style.CommonDialog);
			builderChild.setTitle(R.string.contact_action_item);
			builderChild.setItems(strings, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity(), R.style.CommonDialog);
							if (which == 0) {
								builder.setTitle(R.string.move_member_to_group);
								// Passing groupPos as the checked item works because allGroupName
								// and the adapter's groups are the same list in the same order, so
								// the member's own group starts selected.
								builder.setSingleChoiceItems(
										allGroupName
												.toArray(new String[allGroupName
														.size()]), groupPos,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The contact and its groups are read again at pick
												// time, from the adapter's current lists and the
												// snapshot taken at the long press.
												User contact = mAdapter
														.getChild(groupPos,
																childPos);
												mMemberID = contact
														.getMemberID();
												mGroupID = memberIDAndGroupID
														.get(mMemberID);
												// which indexes allGroupName, and the chosen display
												// name is turned back into a server group ID.
												mTargetGroupID = getGroupIDfromGroupName(allGroupName
														.get(which));
												// Choosing the group the member is already in only
												// shows a toast; no request is sent.
												if (mTargetGroupID
														.equals(mGroupID)) {
													Toast.makeText(
															getActivity(),
															R.string.move_member_same,
															Toast.LENGTH_SHORT)
															.show();
												} else {
													moveMemberTo(mMemberID,
															mGroupID,
															mTargetGroupID);
												}
												// A single-choice dialog has no OK button here, so
												// any pick closes it, whether or not a move was
												// sent.
												dialog.dismiss();
											}
										});
								builder.setNegativeButton("取消", null);
								builder.show();
							} else if (which == 1) {
								// Removing does not delete the contact: it moves them to the
								// default group, so a member of "Friends" ends up under the
								// default group.
								builder.setTitle(R.string.remove_member_from_group);
								builder.setMessage(R.string.alert_remove_member_from_group);
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												User contact = mAdapter
														.getChild(groupPos,
																childPos);
												mMemberID = contact
														.getMemberID();
												mGroupID = memberIDAndGroupID
														.get(mMemberID);
												mTargetGroupID = getGroupIDfromGroupName("Default Group");
												if (mTargetGroupID
														.equals(mGroupID)) {
													Toast.makeText(
															getActivity(),
															"默认组成员不能删除",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													moveMemberTo(mMemberID,
															mGroupID,
															mTargetGroupID);
												}
												dialog.dismiss();
											}
										});
								builder.setNegativeButton("取消", null);
								builder.show();
							}
						}
					});
			builderChild.show();
		}
	}

	// 初始化数据
	public void initData() {
		// Fresh lists are built on every refresh rather than cleared, and the four scratch fields
		// are reset to empty strings.
		allDefaultMember = new ArrayList<String>();
		allDefaultMemberID = new ArrayList<String>();
		allGroupName = new ArrayList<String>();
		mGroupName = new String();
		mGroupID = new String();
		mTargetGroupID = new String();
		mMemberID = new String();
	}

	// 显示分组
	public synchronized void showData() {
		initData();
		Map<String, String> memberIDAndGroupID = XmppEngine.getInstance()
				.getContactGroupManager().getMemberIDAndGroupID();
		// Debug dump of every member-to-group pair, written through log4j.
		StringBuilder sb = new StringBuilder("分组showData");
		for (Map.Entry<String, String> entry : memberIDAndGroupID.entrySet()) {
			sb.append(entry.getKey() + "-" + entry.getValue());
		}
		mLogger.debug(sb);
		Map<String, String> groupIDAndGroupName = XmppEngine.getInstance()
				.getContactGroupManager().getGroupIDAndGroupName();
		// LinkedHashMap keeps insertion order, which follows groupIDList; that makes values()
		// below come out in the same order as groupNameList, so child list i belongs to group name
		// i.
		Map<String, ArrayList<User>> groupIdAndChild = new LinkedHashMap<String, ArrayList<User>>();
		List<String> groupNameList = new ArrayList<String>();
		List<String> groupIDList = new ArrayList<String>();
		List<User> getAllMember = XmppEngine.getInstance().getContactManager()
				.getContacts();
		groupIDList.addAll(groupIDAndGroupName.keySet());
		// Every group gets an empty list first, so a group with no members still shows a header
		// with a 0/0 count.
		for (int i = 0; i < groupIDAndGroupName.size(); i++) {
			groupIdAndChild.put(groupIDList.get(i), new ArrayList<User>());
		}
		// A contact whose group ID is missing or not among the known groups is put into no list
		// and so is not shown.
		for (User user : getAllMember) {
			String groupId = memberIDAndGroupID.get(user.getMemberID());
			if (groupIdAndChild.containsKey(groupId)) {
				groupIdAndChild.get(groupId).add(user);
			}
		}
		// The four built-in server names are replaced with localized strings, and any other name
		// is shown unchanged; for example "Black List" shows as the black-list string.
		for (String string : groupIDList) {
			String groupNameEn = groupIDAndGroupName.get(string);
			LogUtils.e(groupNameEn + "@!#" + string);
			if (groupNameEn.equals("Black List")) {
				groupNameList.add(getString(R.string.string_contact_black_list));
			} else if (groupNameEn.equals("Stranger")) {
				groupNameList.add(getString(R.string.contact_stranger));
			} else if (groupNameEn.equals("Default Group")) {
				groupNameList
						.add(getString(R.string.string_contact_default_group));
			} else if (groupNameEn.equals("Top Contacts")) {
				groupNameList
						.add(getString(R.string.string_contact_commonly_used));
			} else {
				groupNameList.add(groupNameEn);
			}
		}
		// The same list object is shared with the adapter through setList below.
		allGroupName = groupNameList;
		List<ArrayList<User>> childList = new ArrayList<ArrayList<User>>();
		childList.addAll(groupIdAndChild.values());

		// 获取默认分组的成员
		List<User> defaultUsers = groupIdAndChild
				.get(getGroupIDfromGroupName("Default Group"));
		if (defaultUsers != null) {
			for (User user : defaultUsers) {
				allDefaultMember.add(user.getDisplayName());
				allDefaultMemberID.add(user.getMemberID());
			}
		}
		// setList only swaps references; the adapter is set again so the list view rebinds to the
		// new data.
		mAdapter.setList(groupNameList, childList);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Turns a display name back into a server group ID: a localized built-in name is first changed
	 * to its server name and looked up again, and any other name is matched against the map's
	 * values. Returns null when no group has that name.
	 */
	public String getGroupIDfromGroupName(String groupName) {
		Map<String, String> groupIDAndGroupName = XmppEngine.getInstance()
				.getContactGroupManager().getGroupIDAndGroupName();
		String groupId = null;
		if (groupName.equals(getString(R.string.string_contact_default_group))) {
			groupId = getGroupIDfromGroupName("Default Group");
		} else if (groupName
				.equals(getString(R.string.string_contact_black_list))) {
			groupId = getGroupIDfromGroupName("Black List");
		} else if (groupName
				.equals(getString(R.string.string_contact_commonly_used))) {
			groupId = getGroupIDfromGroupName("Top Contacts");
		} else if (groupName.equals(getString(R.string.contact_stranger))) {
			groupId = getGroupIDfromGroupName("Stranger");
		} else {
			// A linear scan over the groups; if two groups share a name, the first key in the
			// map's iteration order wins.
			for (String key : groupIDAndGroupName.keySet()) {
				String groupNameEn = groupIDAndGroupName.get(key);
				if (groupName.equals(groupNameEn)) {
					groupId = key;
					break;
				}
			}
		}
		return groupId;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ibtn_back:
			getActivity().finish();
			break;
		case R.id.ibtn_search_contact:
			intent = new Intent(getActivity(), ContactSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.ibtn_create_contact:
			final EditText et = new EditText(getActivity());
			new AlertDialog.Builder(getActivity(), R.style.CommonDialog)
					.setTitle("请输入组名")
					.setView(et)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The name goes into the shared field because addServerGroup
									// reads mGroupName on the worker thread.
									mGroupName = et.getText().toString();
									if (TextUtils.isEmpty(mGroupName)) {
										Toast.makeText(getActivity(),
												"请输入组名", Toast.LENGTH_SHORT)
												.show();
									} else {
										// Duplicates are checked against the displayed names, so
										// entering the localized name of a built-in group is also
										// refused; the dialog closes in both cases.
										if (!allGroupName.contains(mGroupName)) {
											addGroup();
										} else {
											Toast.makeText(getActivity(),
													R.string.uc_exist_group,
													Toast.LENGTH_SHORT).show();
										}
										dialog.dismiss();
									}
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.local_contact:
			startActivity(new Intent(getActivity(), ContactLocal.class));
			break;
		default:
			break;
		}
	}

	// 新增群组
	protected void addGroup() {
		// createGroup can throw XMPPException before any reply arrives, which is reported as a
		// timeout; a reply goes through the callback in addServerGroup instead.
		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					addServerGroup();
				} catch (XMPPException e) {
					Log.d(TAG, "addGroup time out," + e);
					mHandler.sendEmptyMessage(GROUP_ADD_TIME_OUT);
				}
			}
		};
		thread.start();
	}

	/**
	 * The callback gets the server's reply packet: a RESULT type means success, and any other type
	 * is reported as a failure.
	 */
	protected void addServerGroup() throws XMPPException {
		XmppEngine.getInstance().getContactGroupManager()
				.createGroup(mGroupName, new XmppCallback() {
					@Override
					public void callback(Packet packet) {
						Contacts iq = (Contacts) packet;
						if (iq.getType() == IQ.Type.RESULT) {
							Log.d(TAG, "add group sucess-"
									+ iq.personal.group.groupID + ":"
									+ iq.personal.group.groupName);
							mHandler.sendEmptyMessage(GROUP_ADD_SUCCESS_MSG);
						} else {
							Log.d(TAG, "add group fail");
							mHandler.sendEmptyMessage(GROUP_ADD_FAIL_MSG);
						}
					}
				});
	}

	// 编辑群组
	protected void updateGroup() {
		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					updateServerGroup();
				} catch (XMPPException e) {
					Log.d(TAG, "updateGroup time out," + e);
					// An exception during rename has no separate timeout code and shows the same
					// toast as a rejected rename.
					mHandler.sendEmptyMessage(GROUP_UPDATE_FAIL_MSG);
				}
			}
		};
		thread.start();
	}

	protected void updateServerGroup() throws XMPPException {
		XmppEngine.getInstance().getContactGroupManager()
				.updateGroup(mGroupID, mGroupName, new XmppCallback() {
					@Override
					public void callback(Packet packet) {
						Contacts iq = (Contacts) packet;
						if (iq.getType() == IQ.Type.RESULT) {
							Log.d(TAG, "update group sucess-"
									+ iq.personal.group.groupID + ":"
									+ iq.personal.group.groupID_temp + ":"
									+ iq.personal.item.memberID);
							mHandler.sendEmptyMessage(GROUP_UPDATE_SUCCESS_MSG);
						} else {
							Log.d(TAG, "update group fail");
							mHandler.sendEmptyMessage(GROUP_UPDATE_FAIL_MSG);
						}
					}
				});
	}

	// 删除群组
	protected void deleteGroup() {
		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					deleteServerGroup();
				} catch (XMPPException e) {
					Log.d(TAG, "deleteGroup time out," + e);
					// The delete timeout and delete failure share one toast in handleMessage.
					mHandler.sendEmptyMessage(GROUP_DEL_TIME_OUT);
				}
			}
		};
		thread.start();
	}

	protected void deleteServerGroup() throws XMPPException {
		XmppEngine.getInstance().getContactGroupManager()
				.deleteGroup(mGroupID, new XmppCallback() {
					@Override
					public void callback(Packet packet) {
						Contacts iq = (Contacts) packet;
						if (iq.getType() == IQ.Type.RESULT) {
							Log.d(TAG, "delete group sucess-"
									+ iq.personal.group.groupID + ":"
									+ iq.personal.group.groupName);
							mHandler.sendEmptyMessage(GROUP_DELETE_SUCCESS_MSG);
						} else {
							Log.d(TAG, "delete group fail");
							mHandler.sendEmptyMessage(GROUP_DELETE_FAIL_MSG);
						}
					}
				});
	}

	// 移动用户
	protected void moveMemberTo(final String mMemberID, final String mGroupID,
			final String mTargetGroupID) {
		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					moveMemberServer(mMemberID, mGroupID, mTargetGroupID);
				} catch (XMPPException e) {
					Log.d(TAG, "member move time out," + e);
					mHandler.sendEmptyMessage(MEMBER_MOVE_TIME_OUT);
				}
			}
		};
		thread.start();
	}

	protected void moveMemberServer(final String mMemberID,
			final String mGroupID, final String mTargetGroupID)
			throws XMPPException {
		// Every caller here passes the source group as mGroupID and the target group as
		// mTargetGroupID.
		Log.e("ContactGroup2", mGroupID + ":" + mTargetGroupID + ":" + mMemberID);
		XmppEngine.getInstance()
				.getContactGroupManager()
				.moveMemberTo(mMemberID, mGroupID, mTargetGroupID,
						new XmppCallback() {
							@Override
							public void callback(Packet packet) {
								Contacts iq = (Contacts) packet;
								if (iq.getType() == IQ.Type.RESULT) {
									Log.d(TAG, "move member sucess-"
											+ iq.personal.group.groupID + ":"
											+ iq.personal.group.groupID_temp
											+ ":" + iq.personal.item.memberID);
									mHandler.sendEmptyMessage(MEMBER_MOVE_SUCCESS_MSG);
								} else {
									Log.d(TAG, "move member fail");
									mHandler.sendEmptyMessage(MEMBER_MOVE_FAIL_MSG);
								}

							}
						});
	}

	/**
	 * 用静态内部类实现Handler避免内存泄露问题
	 */
	static class ContactGroupHandler extends Handler {
		private WeakReference<Fragment> mFragmentReference;

		public ContactGroupHandler(Fragment fragment) {
			mFragmentReference = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ContactGroupFragment fragment = (ContactGroupFragment) mFragmentReference
					.get();
			if (fragment != null) {
				fragment.handleMessage(msg.what);
			}
		}
	}

	/**
	 * Built in a field initializer, so this Handler binds to the Looper of the thread that
	 * constructs the fragment, and its messages are handled on that thread.
	 */
	private ContactGroupHandler mHandler = new ContactGroupHandler(this);

	/**
	 * Results can arrive after the fragment is detached; without the isAdded check getActivity
	 * would be null for the toast.
	 */
	private void handleMessage(int what) {
		// 需要做检查，如果当前的Fragment未被加载,直接崩溃
		if (!isAdded()) {
			return;
		}
		switch (what) {
		case GROUP_ADD_TIME_OUT:
			Toast.makeText(getActivity(), R.string.group_add_timeout,
					Toast.LENGTH_SHORT).show();
			break;
		case GROUP_ADD_SUCCESS_MSG:
			Toast.makeText(getActivity(), R.string.group_add_success,
					Toast.LENGTH_SHORT).show();
			break;
		case GROUP_ADD_FAIL_MSG:
			Toast.makeText(getActivity(), R.string.group_add_fail,
					Toast.LENGTH_SHORT).show();
			break;
		case GROUP_UPDATE_SUCCESS_MSG:
			Toast.makeText(getActivity(), R.string.group_update_success,
					Toast.LENGTH_SHORT).show();
			break;
		case GROUP_UPDATE_FAIL_MSG:
			Toast.makeText(getActivity(), R.string.group_update_fail,
					Toast.LENGTH_SHORT).show();
			break;
		case GROUP_DELETE_SUCCESS_MSG:
			Toast.makeText(getActivity(), R.string.group_delete_success,
					Toast.LENGTH_SHORT).show();
			break;
		case GROUP_DEL_TIME_OUT:
		case GROUP_DELETE_FAIL_MSG:
			Toast.makeText(getActivity(), "删除分组失败",
					Toast.LENGTH_SHORT).show();
			break;
		case MEMBER_MOVE_SUCCESS_MSG:
			Toast.makeText(getActivity(), R.string.move_member_success,
					Toast.LENGTH_SHORT).show();
			break;
		case MEMBER_MOVE_FAIL_MSG:
		case MEMBER_MOVE_TIME_OUT:
			Toast.makeText(getActivity(), R.string.move_member_fail,
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Inner adapter that reads the fragment's activity and calls its showData; it registers as an
	 * observer of both managers in its constructor and stays registered until onDestroy calls
	 * removeObserver.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter
			implements Observer {
		private List<String> mGroupList;
		private List<ArrayList<User>> mChildList;
		private Roster mRoster;
		/**
		 * Taken from the activity when the adapter is built inside onCreateView; getGroupView
		 * takes a new one on each call.
		 */
		private LayoutInflater inflater = LayoutInflater
				.from(getActivity());
		/**
		 * Bound to the thread that builds the adapter; refreshList uses it to move observer
		 * updates onto that thread.
		 */
		private Handler tempHandler = new Handler();

		public MyExpandableListAdapter() {
			super();
			XmppEngine.getInstance().getContactManager().addObserver(this);
			XmppEngine.getInstance().getContactGroupManager().addObserver(this);
			// The roster is read once from the current connection and reused for every child row's
			// subscription check.
			mRoster = ConnectionUtils.getConnection().getRoster();
		}

		/**
		 * Stores the caller's lists without copying and does not notify; callers call
		 * notifyDataSetChanged themselves.
		 */
		public void setList(List<String> groupNameList,
				List<ArrayList<User>> childList) {
			mGroupList = groupNameList;
			mChildList = childList;
		}

		public void removeObserver() {
			Log.e("----------yongdaole ", "yongdaole");
			XmppEngine.getInstance().getContactManager().removeObserver(this);
			XmppEngine.getInstance().getContactGroupManager()
					.removeObserver(this);
		}

		@Override
		public User getChild(int groupPosition, int childPosition) {
			return mChildList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The ID is simply the position within the group.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			User user = mChildList.get(groupPosition).get(childPosition);
			// Recycled rows keep the state a previous contact set on them, which is why the
			// branches below set visibility explicitly.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_contact_list, null);
			}
			// These two tags are what longClickListIteam reads to find the pressed row's group and
			// child positions.
			convertView.setTag(R.id.tv_list_group_name, groupPosition);
			convertView.setTag(R.id.tv_contact_online_state, childPosition);
			TextView letterTv = (TextView) convertView
					.findViewById(R.id.catalog);
			TextView subwaitingTv = (TextView) convertView
					.findViewById(R.id.tv_waitting);
			CircleImageView avatarCiv = (CircleImageView) convertView
					.findViewById(R.id.civ_avatar);
			if (!TextUtils.isEmpty(user.getUrl())) {
				BitmapHelp.getInstance(getActivity()).display(avatarCiv,
						FecUtil.formatAvatarUrl(user.getUrl()));
			} else {
				avatarCiv.setImageResource(R.drawable.ic_default_avatar);
			}
			avatarCiv.setEnabled(true);
			TextView nameTv = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			TextView stateTv = (TextView) convertView
					.findViewById(R.id.tv_contact_online_state);
			ImageButton messageIbtn = (ImageButton) convertView
					.findViewById(R.id.ibtn_message_from_contact);
			ImageButton dailIbtn = (ImageButton) convertView
					.findViewById(R.id.ibtn_dail_from_contact);
			ImageView deviceTypeIv = (ImageView) convertView
					.findViewById(R.id.iv_contact_device_type);
			// The waiting label is hidden on every row.
			subwaitingTv.setVisibility(View.GONE);
			nameTv.setText(user.getDisplayName());
			// A non-empty subscribe reason marks an incoming friend request, shown with a request
			// label and no call, message or device controls.
			if (!FecUtil.isNullString(user.getSubscribReason())) {
				// 好友请求,不显示设备类型、电话和短信
				stateTv.setVisibility(View.VISIBLE);
				stateTv.setText(R.string.ask_for_friend);
				deviceTypeIv.setVisibility(View.GONE);
				messageIbtn.setVisibility(View.GONE);
				dailIbtn.setVisibility(View.GONE);
			} else {
				// 请求好友没有此图片
				dailIbtn.setVisibility(View.GONE);
				letterTv.setVisibility(View.GONE);
				avatarCiv.setEnabled(true);
				if (!FecUtil.isNullString(user.getJID())) {
					// 有用户名，说明是平台的用户
					RosterEntry re = mRoster.getEntry(user.getJID());
					// A roster entry that is still pending with no subscription type is a request
					// the user sent; the row shows a waiting label and returns early, so no click
					// handlers are attached.
					if (re != null
							&& re.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING
							&& re.getType() == RosterPacket.ItemType.none) {
						stateTv.setVisibility(View.VISIBLE);
						stateTv.setText(R.string.wait_for_friend);
						deviceTypeIv.setVisibility(View.GONE);
						messageIbtn.setVisibility(View.GONE);
						dailIbtn.setVisibility(View.GONE);
						return convertView;
					}
					Presence presence = XmppEngine.getInstance()
							.getStatusManager().getPresenceByJid(user.getJID());
					// No presence means offline: the device icon is hidden and the avatar is
					// disabled.
					if (presence == null) {
						// 用户离线
						stateTv.setText(R.string.offline_state);
						deviceTypeIv.setVisibility(View.GONE);
						avatarCiv.setEnabled(false);
					} else {
						// 用户在线
						stateTv.setText(R.string.online_state);
						// The device icon is chosen from the presence sender address, tested in
						// order: containing "pc" gives the PC icon, else "android" the Android
						// icon, and anything else the iOS icon.
						if (presence.getFrom().contains("pc")) {
							deviceTypeIv
									.setImageResource(R.drawable.ic_device_pc);
						} else if (presence.getFrom().contains("android")) {
							deviceTypeIv
									.setImageResource(R.drawable.ic_device_android);
						} else {
							deviceTypeIv
									.setImageResource(R.drawable.ic_device_ios);
						}
						deviceTypeIv.setVisibility(View.VISIBLE);
					}
					stateTv.setVisibility(View.VISIBLE);
					messageIbtn.setVisibility(View.VISIBLE);
				} else {
					// 没有用户名，说明是用户从内地址簿中添加的
					deviceTypeIv.setVisibility(View.GONE);
					stateTv.setVisibility(View.GONE);
					messageIbtn.setVisibility(View.GONE);
				}
				// Only non-request rows reach here, so buttons on request rows keep no new
				// listener.
				addClickEvent(messageIbtn, dailIbtn, user);
			}
			return convertView;
		}

		/**
		 * A single listener serves both buttons and branches on the pressed view's ID.
		 */
		private void addClickEvent(final ImageButton messageIbtn,
				final ImageButton dailIbtn, final User contact) {
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.ibtn_message_from_contact:
						Bundle bundle = new Bundle();
						bundle.putString("to", contact.getJID());
						bundle.putString("person", contact.getDisplayName());
						Intent intent = new Intent();
						intent.setClass(getActivity().getApplicationContext(),
								SingleChatActivity.class);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivity().startActivity(intent);
						break;
					case R.id.ibtn_dail_from_contact:
						// Contacts without a JID came from the phone address book, so the user
						// picks a number; platform users are called at the UC prefix plus their UC
						// ID.
						if (FecUtil.isNullString(contact.getJID())) {
							showDailAlert(contact);
						} else {
							ScreenAV.makeCall(XmppEngine.getInstance()
									.getStatusManager().getUcNumPre()
									+ contact.getUcId(), NgnMediaType.Audio,
									getActivity());
						}
						break;
					default:
						break;
					}
				}
			};
			messageIbtn.setOnClickListener(listener);
			dailIbtn.setOnClickListener(listener);
		}

		/**
		 * 显示选着号码的提示
		 * 
		 * @param contact
		 */
		private void showDailAlert(final User contact) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity(), R.style.CommonDialog);
			// Numbers come from the contact detail the manager returns, not from the list row.
			User phoneContact = XmppEngine.getInstance().getContactManager()
					.getContactDetail(contact.getMemberID(), false);
			// Up to five numbers are collected in a fixed order (UC, office, home, mobile 1,
			// mobile 2), each with its prefix; cases 0 to 4 below cover all five positions. With
			// only office and mobile 1 set, the list is [office, mobile 1] and which 1 dials the
			// mobile.
			final List<String> phones = new ArrayList<String>();
			if (!FecUtil.isNullString(phoneContact.getUcId())) {
				phones.add(XmppEngine.getInstance().getStatusManager()
						.getUcNumPre()
						+ phoneContact.getUcId());
			}

			if (!FecUtil.isNullString(phoneContact.getOfficeTel())) {
				phones.add(XmppEngine.getInstance().getStatusManager()
						.getOfficeNumPre()
						+ phoneContact.getOfficeTel());
			}

			if (!FecUtil.isNullString(phoneContact.getHomeTel())) {
				phones.add(XmppEngine.getInstance().getStatusManager()
						.getHomeNumPre()
						+ phoneContact.getHomeTel());
			}

			if (!FecUtil.isNullString(phoneContact.getMobile1())) {
				phones.add(XmppEngine.getInstance().getStatusManager()
						.getMobileNumPre()
						+ phoneContact.getMobile1());
			}

			if (!FecUtil.isNullString(phoneContact.getMobile2())) {
				phones.add(XmppEngine.getInstance().getStatusManager()
						.getMobileNumPre()
						+ phoneContact.getMobile2());
			}

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						String phoneNum = phones.get(which);
						// 拨打语音电话
						ScreenAV.makeCall(phoneNum, NgnMediaType.Audio,
								getActivity());
						break;
					default:
						break;
					}
				}
			};
			builder.setTitle(R.string.dail_phone);
			// With no numbers the dialog shows a message and OK; OK passes
			// DialogInterface.BUTTON_POSITIVE (-1) as which, which falls to default and dials
			// nothing.
			if (phones.size() == 0) {
				builder.setMessage("没有可以使用的号码！");
				builder.setPositiveButton(R.string.ok, listener);
			} else {
				String[] phoneArr = new String[phones.size()];
				for (int i = 0; i < phoneArr.length; i++) {
					phoneArr[i] = phones.get(i);
				}
				builder.setItems(phoneArr, listener);
			}
			builder.create().show();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mChildList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mGroupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Each header is inflated fresh and convertView is ignored, so its tags and texts
			// never carry over from another group.
			inflater = LayoutInflater.from(getActivity());
			convertView = inflater.inflate(R.layout.list_item_contacts, null);
			convertView.setTag(R.id.tv_list_group_name, groupPosition);
			// -1 marks this row as a group header for longClickListIteam.
			convertView.setTag(R.id.tv_contact_online_state, -1);
			ImageView imageview = (ImageView) convertView
					.findViewById(R.id.iv_item_group);
			TextView contactname = (TextView) convertView
					.findViewById(R.id.tv_list_group_name);
			contactname.setText(mGroupList.get(groupPosition));
			TextView contactstatus = (TextView) convertView
					.findViewById(R.id.tv_group_status);
			// k counts members that have a JID and a known presence; address-book contacts count
			// in the total but never as online. A group of 5 with 2 present shows "2/5".
			int k = 0;
			if (mChildList.get(groupPosition).size() > 0) {
				for (int i = 0; i < mChildList.get(groupPosition).size(); i++) {
					User user = mChildList.get(groupPosition).get(i);
					if (!FecUtil.isNullString(user.getJID())) {
						Presence presence = XmppEngine.getInstance()
								.getStatusManager()
								.getPresenceByJid(user.getJID());
						if (presence != null) {
							k++;
						}
					}
				}
			}
			contactstatus.setText(k + "/" + mChildList.get(groupPosition).size());
			// The header draws its own open or closed image because the default indicator was
			// removed in onCreateView.
			if (isExpanded) {
				imageview.setBackgroundResource(R.drawable.item_group_open);
			} else {
				imageview.setBackgroundResource(R.drawable.item_group_unopen);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void update(Observable observable, Object data) {
			// Only the four update types listed trigger a rebuild; other types and data of any
			// other kind are ignored.
			if (data instanceof XmppObservable.UpdateType) {
				XmppObservable.UpdateType updateType = (XmppObservable.UpdateType) data;
				switch (updateType) {
				case contacts:
					refreshList();
					break;
				case groupAdd:
					refreshList();
					break;
				case groupDel:
					refreshList();
					break;
				case groupUpdate:
					refreshList();
					break;
				default:
					break;
				}
			}
		}

		private void refreshList() {

			// Observers may be notified on any thread, but showData touches views, so off the main
			// thread the work is posted through tempHandler.
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				showData();
				// showData has already swapped the lists, so notifying afterwards makes the list
				// view redraw with the new groups.
				mAdapter.notifyDataSetChanged();
			} else {
				tempHandler.post(new Runnable() {
					@Override
					public void run() {
						showData();
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.e("-------on Destroy-----", "-----@@@@-----");
		// Unregisters the adapter from both managers; otherwise they would keep it and the
		// fragment referenced and go on calling refreshList after the view is gone.
		mAdapter.removeObserver();
		super.onDestroy();
	}

}
