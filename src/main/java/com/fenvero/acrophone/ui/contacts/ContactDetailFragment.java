/*
 * Shows one contact's details and lets the user call, message, edit, move, delete or reference
 * that contact over XMPP. Arguments from newInstance are read in onCreate. Each onResume posts
 * initContactDetail, which loads the User and its unit or group name and then sends LOAD_DATA_MSG.
 * Handling that message builds the option menu for the contact's type and fills the views. Server
 * actions run on worker threads, and their callbacks or timeouts only send message codes to
 * mHandler, so every toast and view change happens on the handler's thread.
 */
package com.fenvero.acrophone.ui.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Provider.Contacts;
import com.bw.acrophone.Screens.ScreenAV;
import com.bw.acrophone.Utils.MenuBean;
import com.bw.acrophone.Utils.PopupNewMenu;
import com.bw.acrophone.view.CircleImageView;
import com.bw.asmack.im.comm.model.User;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.ContactManager.ContactType;
import com.fenvero.acrophone.xmpp.StatusManager.ConnectionState;
import com.fenvero.acrophone.xmpp.XmppCallback;
import com.fenvero.acrophone.xmpp.XmppConstant;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppUtil;
import com.fenvero.acrophone.xmpp.exception.TimeOutException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.doubango.ngn.media.NgnMediaType;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Also serves as the click listener for every button wired in onCreateView, and dispatches on the
 * view id.
 */
public class ContactDetailFragment extends Fragment implements android.view.View.OnClickListener {

	/**
	 * Used as the log tag for every Log call here.
	 */
	public static final String TAG = ContactDetailFragment.class.getCanonicalName();

	/**
	 * Argument keys. The jid is used on its own to build a bare User when no member id is given.
	 */
	public static final String EXTRA_JID = "com.fenvero.acrophone.contact.jid";
	public static final String EXTRA_IS_UNIT = "com.fenvero.acrophone.contact.is_unit";
	public static final String EXTRA_MEMBER_ID = "com.fenvero.acrophone.contact.member_id";

	/**
	 * Message codes sent to mHandler. Each code picks one branch in handleMessage, so every value
	 * must stay distinct.
	 */
	private final int LOAD_DATA_MSG = 0;
	private final int CONTACT_DEL_SUCCESS_MSG = 1;
	private final int CONTACT_DEL_FAIL_MSG = 2;
	private final int FRIEND_DEL_SUCCESS_MSG = 3;
	private final int FRIEND_DEL_FAIL_MSG = 4;
	private final int QUOTE_CONTACT_FAIL_MSG = 5;
	private final int QUOTE_CONTACT_SUCCESS_MSG = 6;
	private final int USER_NOT_EXIST_MSG = 7;
	private final int UC_EXIST_MSG = 8;
	private final int EDIT_NAME_SUCCESS_MSG = 9;
	private final int EDIT_NAME_FAIL_MSG = 10;
	private final int MEMBER_MOVE_TIME_OUT = 11;
	private final int MEMBER_MOVE_SUCCESS_MSG = 12;
	private final int MEMBER_MOVE_FAIL_MSG = 13;
	private final int FRIEDN_ADD_REQUEST_SEND = 14;

	private TextView mNameTv;
	private CircleImageView mAvatarAv;
	private TextView mUcTv;
	private TextView mOfficePhoneTv;
	private ImageButton mOfficePhoneIbtn;
	private TextView mMobilePhone1Tv;
	private ImageButton mMobilePhone1Ibtn;
	private TextView mMobilePhone2Tv;
	private ImageButton mMobilePhone2Ibtn;
	private TextView mHomePhoneTv;
	private ImageButton mHomePhoneIbtn;
	private TextView mUnitTv;
	private TextView mDepartmentTv;
	private TextView mUnitLabelTv;
	private ImageButton mOptionIbtn;
	private ImageButton mBackIbtn;
	private ImageButton mSendMsgIBtn;
	private ImageButton mAudioIbtn;
	private ImageButton mVedioIbtn;

	/**
	 * Rebuilt on each LOAD_DATA_MSG. It stays null until the first load has been handled.
	 */
	private PopupNewMenu mMenu;
	/**
	 * Set in initPopMenu. delContactProc and addFriendProc read it, so they depend on the menu
	 * having been built.
	 */
	private ContactType mContactType;
	/**
	 * Replaced on every initContactDetail run. All views and actions read this instance.
	 */
	private User mContact;
	private String mGroupName;
	/**
	 * Text for mUnitTv. It holds either the parent unit's name or the translated group name.
	 */
	private String mUnitName;
	private String mMemberId;
	private String jid;
	private boolean isUnit;

	/**
	 * An empty memberId makes initContactDetail build the contact from jid alone. isUnit is passed
	 * through to getContactDetail.
	 */
	public static ContactDetailFragment newInstance(String memberId, String jid, boolean isUnit) {
		ContactDetailFragment fragment = new ContactDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_MEMBER_ID, memberId);
		bundle.putString(EXTRA_JID, jid);
		bundle.putBoolean(EXTRA_IS_UNIT, isUnit);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the Bundle from newInstance. Creating the fragment any other way leaves no
		// arguments to read.
		Bundle b = getArguments();
		mMemberId = b.getString(ContactDetailFragment.EXTRA_MEMBER_ID);
		jid = b.getString(ContactDetailFragment.EXTRA_JID);
		isUnit = b.getBoolean(ContactDetailFragment.EXTRA_IS_UNIT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friend_detail, container, false);
		mNameTv = (TextView) view.findViewById(R.id.tv_name);
		mAvatarAv = (CircleImageView) view.findViewById(R.id.civ_avatar);
		mUcTv = (TextView) view.findViewById(R.id.tv_uc);
		mOfficePhoneTv = (TextView) view.findViewById(R.id.tv_office_phone);
		mOfficePhoneIbtn = (ImageButton) view.findViewById(R.id.ibtn_audio_office_phone);
		mMobilePhone1Tv = (TextView) view.findViewById(R.id.tv_mobile_phone1);
		mMobilePhone1Ibtn = (ImageButton) view.findViewById(R.id.ibtn_audio_mobile_phone1);
		mMobilePhone2Tv = (TextView) view.findViewById(R.id.tv_mobile_phone2);
		mMobilePhone2Ibtn = (ImageButton) view.findViewById(R.id.ibtn_audio_mobile_phone2);
		mHomePhoneTv = (TextView) view.findViewById(R.id.tv_home_phone);
		mHomePhoneIbtn = (ImageButton) view.findViewById(R.id.ibtn_audio_home_phone);

		mUnitTv = (TextView) view.findViewById(R.id.tv_unit_name);
		mDepartmentTv = (TextView) view.findViewById(R.id.tv_department_name);
		mUnitLabelTv = (TextView) view.findViewById(R.id.tv_unit_name_label);

		mOptionIbtn = (ImageButton) view.findViewById(R.id.ibtn_option);
		mBackIbtn = (ImageButton) view.findViewById(R.id.ibtn_back);
		mSendMsgIBtn = (ImageButton) view.findViewById(R.id.ibtn_send_msg);
		mAudioIbtn = (ImageButton) view.findViewById(R.id.ibtn_audio_call);
		mVedioIbtn = (ImageButton) view.findViewById(R.id.ibtn_vedio_call);

		// One listener, this fragment, serves all nine buttons.
		mOptionIbtn.setOnClickListener(this);
		mBackIbtn.setOnClickListener(this);
		mSendMsgIBtn.setOnClickListener(this);
		mAudioIbtn.setOnClickListener(this);
		mVedioIbtn.setOnClickListener(this);
		mOfficePhoneIbtn.setOnClickListener(this);
		mMobilePhone1Ibtn.setOnClickListener(this);
		mMobilePhone2Ibtn.setOnClickListener(this);
		mHomePhoneIbtn.setOnClickListener(this);
		return view;
	}

	/**
	 * Gives the y offset for the option popup: the status bar height (the top of the visible
	 * frame) plus the view's measured height. For example, with top 50 and measured 96 it returns
	 * 146, so the popup opens just below the header row.
	 */
	public int getHeaderHeight(View v) {
		Rect frame = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		return statusBarHeight + v.getMeasuredHeight();
	}

	/**
	 * The menu items depend on the contact type from the ContactManager. friend gets rename, move
	 * group and delete. outer gets move group, edit and delete, and also hides the send-message
	 * button. stranger and enterprise get only reference. reference gets rename, move group and
	 * delete-reference.
	 */
	private void initPopMenu() {
		List<MenuBean> menu = new ArrayList<MenuBean>();
		MenuBean editMemberName = new MenuBean(0, R.string.edit_member_name_menu);
		MenuBean editGroup = new MenuBean(0, R.string.edit_group_menu);
		MenuBean editContact = new MenuBean(0, R.string.edit_contact_menu);
		MenuBean deleteContact = new MenuBean(0, R.string.delete_contact_menu);
		MenuBean deleteReferenceContact = new MenuBean(0, R.string.delete_reference_contact_menu);
		MenuBean referenceContact = new MenuBean(0, R.string.reference_contact_menu);
		MenuBean addContact = new MenuBean(0, R.string.add_contact_menu);
		// Storing the type here is what lets the delete and add-friend paths branch on it later.
		mContactType = XmppEngine.getInstance().getContactManager().getContactType(mContact);
		switch (mContactType) {
			case friend:
				menu.add(editMemberName);
				menu.add(editGroup);
				menu.add(deleteContact);
				break;
			case outer:
				menu.add(editGroup);
				menu.add(editContact);
				menu.add(deleteContact);
				mSendMsgIBtn.setVisibility(View.GONE);
				break;
			case stranger:
				menu.add(referenceContact);
				break;
			case enterprise:
				menu.add(referenceContact);
				break;
			case reference:
				menu.add(editMemberName);
				menu.add(editGroup);
				menu.add(deleteReferenceContact);
				break;
			default:
				break;
		}

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The group list is rebuilt on every menu tap, so groups added since the last load
				// still appear.
				final Map<String, String> groupIDAndGroupName = XmppEngine.getInstance().getContactGroupManager().getGroupIDAndGroupName();
				List<String> groupNameList = new ArrayList<String>();
				List<String> groupIDList = new ArrayList<String>();
				// Names are added in the same order as the ids, so index i in groupNameList labels
				// groupIDList.get(i), and the dialog's which index maps back to a group id.
				groupIDList.addAll(groupIDAndGroupName.keySet());
				for (String string : groupIDList) {
					String groupNameEn = groupIDAndGroupName.get(string);
					// Known English group names are shown as localized strings. Any other name is
					// shown as it is.
					if (groupNameEn.equals("Black List")) {
						groupNameList.add(getString(R.string.string_contact_black_list));
					} else if (groupNameEn.equals("Stranger")) {
						groupNameList.add(getString(R.string.contact_stranger));
					} else if (groupNameEn.equals("Default Group")) {
						groupNameList.add(getString(R.string.string_contact_default_group));
					} else if (groupNameEn.equals("Top Contacts")) {
						groupNameList.add(getString(R.string.string_contact_commonly_used));
					} else {
						groupNameList.add(groupNameEn);
					}
				}
				// Index of the contact's current group, which is preselected in the dialog. For
				// example, if the contact's group is the third key, pos is 2. If the contact has
				// no group or it doesn't match, pos stays -1 and no item is checked.
				int pos = -1;
				for (int i = 0; i < groupIDList.size(); i++) {
					if (mContact.getGroupID() != null) {
						if (mContact.getGroupID().equals(groupIDList.get(i))) {
							pos = i;
						}
					}
				}
				// The popup is dismissed first, and then the action is chosen by the text id of
				// the tapped item.
				if ((mMenu != null) && mMenu.isShowing()) {
					mMenu.dismiss();
				}
				switch (mMenu.getMenuList().get(position).getTextId()) {
					case R.string.edit_contact_menu:
						editContactProc();
						break;
					case R.string.edit_member_name_menu:
						editNameProc();
						break;
					case R.string.reference_contact_menu:
						quoteEnterpriseContactProc();
						break;
					case R.string.add_contact_menu:
						addContactProc();
						break;
					case R.string.delete_reference_contact_menu:
						deleteQuoteEnterpriseProc();
						break;
					case R.string.delete_contact_menu:
						delContactProc();
						break;
					case R.string.edit_group_menu:
						AlertDialog.Builder builder = new Builder(getActivity(), R.style.CommonDialog);
						builder.setTitle(R.string.move_member_to_group);
						// Tapping an item acts at once, with no confirm button. Picking the
						// current group only shows a toast, and any other group starts
						// moveMemberTo.
						builder.setSingleChoiceItems(groupNameList.toArray(new String[groupNameList.size()]), pos,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String mMemberID = mContact.getMemberID();
										String mGroupID = mContact.getGroupID();
										String mTargetGroupID = groupIDList.get(which);
										if (mTargetGroupID.equals(mGroupID)) {
											Toast.makeText(getActivity(), R.string.move_member_same, Toast.LENGTH_SHORT).show();
										} else {
											moveMemberTo(mMemberID, mGroupID, mTargetGroupID);
										}
										dialog.dismiss();
									}
								});
						builder.setNegativeButton("No", null);
						builder.show();
						break;
					case R.string.add_friend_relation_menu:
						addFriendProc();
						break;
					default:
						break;
				}
			}
		};

		// The popup is created here with the listener above, replacing any earlier instance.
		mMenu = new PopupNewMenu(getActivity(), listener, menu);
		mMenu.update();
	}

	/**
	 * Runs the server move off the calling thread. Only an XMPPException is turned into the
	 * timeout toast.
	 */
	protected void moveMemberTo(final String mMemberID, final String mGroupIDold, final String mTargetGroupID) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					moveMemberServer(mMemberID, mGroupIDold, mTargetGroupID);
				} catch (XMPPException e) {
					Log.d(TAG, "member move time out," + e);
					mHandler.sendEmptyMessage(MEMBER_MOVE_TIME_OUT);
				}
			}
		};
		thread.start();
	}

	/**
	 * The callback checks only the IQ type. RESULT leads to a reload through
	 * MEMBER_MOVE_SUCCESS_MSG, and any other type shows the failure toast.
	 */
	protected void moveMemberServer(String mMemberID, String mGroupID, String mTargetGroupID) throws XMPPException {
		XmppEngine.getInstance().getContactGroupManager().moveMemberTo(mMemberID, mGroupID, mTargetGroupID, new XmppCallback() {

			@Override
			public void callback(Packet packet) {
				Contacts iq = (Contacts) packet;
				if (iq.getType() == IQ.Type.RESULT) {
					// The reply is cast to Contacts, so the move reply has to be that packet type.
					Log.d(TAG, "move member sucess-" + iq.personal.group.groupID + ":" + iq.personal.group.groupID_temp + ":" + iq.personal.item.memberID);
					mHandler.sendEmptyMessage(MEMBER_MOVE_SUCCESS_MSG);
				} else {
					Log.d(TAG,  "move member fail");
					mHandler.sendEmptyMessage(MEMBER_MOVE_FAIL_MSG);
				}
			}
		});
	}

	/**
	 * Opens a dialog pre-filled with the current display name, with the cursor placed at the end.
	 * The text is read only when OK is pressed.
	 */
	private void editNameProc() {
		AlertDialog.Builder builder = new Builder(getActivity(), R.style.CommonDialog);
		builder.setTitle(R.string.edit_name);
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_name, null);
		final EditText nameEt = (EditText) view.findViewById(R.id.et_name);
		builder.setView(view);
		nameEt.setText(mContact.getDisplayName());
		nameEt.setSelection(mContact.getDisplayName().length());
		String newName = nameEt.getText().toString();
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName = nameEt.getText().toString();
				editContactName(newName);
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * The name is set on the local User before the server answers. Only a RESULT reply reloads the
	 * detail through initContactDetail. A timeout shows the same failure toast as a failed reply.
	 */
	private void editContactName(String name) {
		mContact.setName(name);
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// Runs on a worker thread. The callback only posts message codes, so it never
					// touches views directly.
					XmppEngine.getInstance().getContactManager().updateContact(mContact, new XmppCallback() {
						@Override
						public void callback(Packet packet) {
							IQ iq = (IQ) packet;
							if (iq.getType() == IQ.Type.RESULT) {
								mHandler.sendEmptyMessage(EDIT_NAME_SUCCESS_MSG);
							} else {
								mHandler.sendEmptyMessage(EDIT_NAME_FAIL_MSG);
							}
						}
					});
				} catch (XMPPException e) {
					Log.d(TAG, "更新超时");
					mHandler.sendEmptyMessage(EDIT_NAME_FAIL_MSG);
					e.printStackTrace();
				}
			}
		};
		thread.start();

	}

	/**
	 * Opens the edit screen for an existing member, identified by member id and current group id.
	 */
	private void editContactProc() {
		Intent intent = new Intent(getActivity(), ContactEditActivity.class);
		intent.putExtra("com.fenvero.acrophone.contact.edit_member_id", mMemberId);
		intent.putExtra("com.fenvero.acrophone.contact.edit_group_id", mContact.getGroupID());
		startActivity(intent);
	}

	/**
	 * Opens the same edit screen with only the jid, so it starts from that address and not from an
	 * existing member.
	 */
	private void addContactProc() {
		Intent intent = new Intent(getActivity(), ContactEditActivity.class);
		intent.putExtra("com.fenvero.acrophone.contact.edit_jid", jid);
		startActivity(intent);
	}

	/**
	 * Removing a referenced contact uses the same confirm-and-delete path as a normal delete.
	 * delContactProc picks the call from mContactType.
	 */
	private void deleteQuoteEnterpriseProc() {
		delContactProc();
	}

	/**
	 * A friend is deleted with the whole User through deleteFriend. Every other type is deleted by
	 * mMemberId through deleteContact. A timeout in either branch reports CONTACT_DEL_FAIL_MSG.
	 */
	private void delContactProc() {
		Builder builder = new Builder(getActivity(), R.style.CommonDialog);
		builder.setTitle(R.string.delete_contact_menu);
		builder.setMessage(R.string.delete_contact_confirm);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							if (ContactType.friend == mContactType) {
								XmppEngine.getInstance().getContactManager().deleteFriend(mContact, new XmppCallback() {
									@Override
									public void callback(Packet packet) {
										Contacts iq = (Contacts) packet;
										if (iq.getType() == IQ.Type.RESULT) {
											Log.d(TAG, "delete contact sucess-" + iq.personal.item.memberID);
											mHandler.sendEmptyMessage(FRIEND_DEL_SUCCESS_MSG);
										} else {
											Log.d(TAG,  "delete contact fail, reeorcode:");
											mHandler.sendEmptyMessage(FRIEND_DEL_FAIL_MSG);
										}
									}
								});
							} else {
								XmppEngine.getInstance().getContactManager().deleteContact(mMemberId, new XmppCallback() {
									@Override
									public void callback(Packet packet) {
										Contacts iq = (Contacts) packet;
										if (iq.getType() == IQ.Type.RESULT) {
											Log.d(TAG, "delete contact sucess-" + iq.personal.item.memberID);
											mHandler.sendEmptyMessage(CONTACT_DEL_SUCCESS_MSG);
										} else {
											Log.d(TAG,  "delete contact fail, reeorcode:");
											mHandler.sendEmptyMessage(CONTACT_DEL_FAIL_MSG);
										}
									}
								});
							}
						} catch (XMPPException e) {
							Log.d(TAG,  "delete contact time out");
							mHandler.sendEmptyMessage(CONTACT_DEL_FAIL_MSG);
						}

					}
				};
				thread.start();
				// The dialog closes as soon as the thread starts. The result arrives later as a
				// toast, and a successful delete finishes the activity.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Stops with a toast if a contact with the same JID already exists. outer contacts are added
	 * by uc id, member id and group, and enterprise or stranger contacts by JID. Other types start
	 * no thread. A timeout is only logged, so the user sees no toast.
	 */
	private void addFriendProc() {
		String jid = mContact.getJID();
		if (!FecUtil.isNullString(jid)) {
			List<User> list = XmppEngine.getInstance().getContactManager().getContacts();
			for (User contact : list) {
				if (jid.equals(contact.getJID())) {
					Toast.makeText(getActivity(), R.string.quote_contact_fail_already_friend, Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		XmppCallback callback = new XmppCallback() {
			@Override
			public void callback(Packet packet) {
				IQ iq = (IQ) packet;
				// RESULT means the request was sent. Any other reply type shows the user-not-exist
				// toast.
				if (iq.getType() == IQ.Type.RESULT) {
					mHandler.sendEmptyMessage(FRIEDN_ADD_REQUEST_SEND);
				} else {
					mHandler.sendEmptyMessage(USER_NOT_EXIST_MSG);
				}
			}

		};
		Thread thread = null;
		if (mContactType == ContactType.outer) {
			thread = new Thread() {
				public void run() {
					try {
						XmppEngine.getInstance().getContactManager().addFriendByUc(mContact.getUcId(), mContact.getMemberID(), mContact.getGroupID(), callback);
					} catch (XMPPException e) {
						e.printStackTrace();
						Log.d(TAG, "发送请求超时");
					}
				};
			};
		} else if ((mContactType == ContactType.enterprise) || (mContactType == ContactType.stranger)) {
			thread = new Thread() {
				public void run() {
					try {
						XmppEngine.getInstance().getContactManager().addFriend(mContact.getJID(), null, mContact.getGroupID(), false, callback);
					} catch (XMPPException e) {
						e.printStackTrace();
						Log.d(TAG, "发送请求超时");
					}
				};
			};
		}
		if (thread != null) {
			thread.start();
		}
	}

	/**
	 * Used when the contact has no JID. It first checks on the calling thread whether the uc id is
	 * already taken, and only then creates a new contact from mContact on a worker thread.
	 */
	private void quoteEnterpriseAsOuter() {
		if (!FecUtil.isNullString(mContact.getUcId())) {
			boolean exist = XmppEngine.getInstance().getContactManager().ucExist(mContact.getUcId(), null);
			if (exist) {
				Toast.makeText(getActivity(), R.string.quote_contact_fail_already_friend, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					XmppEngine.getInstance().getContactManager().createContact(mContact, new XmppCallback() {
						@Override
						public void callback(Packet packet) {
							Contacts iq = (Contacts) packet;
							if (iq.getType() == IQ.Type.RESULT) {
								Log.d(TAG, "add contact sucess-" + iq.personal.item.memberID + ":" + iq.personal.item.memberName);
								mHandler.sendEmptyMessage(QUOTE_CONTACT_SUCCESS_MSG);
							} else {
								Log.d(TAG, "add contact fail");
								mHandler.sendEmptyMessage(QUOTE_CONTACT_FAIL_MSG);
							}
						}
					});
				} catch (XMPPException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(QUOTE_CONTACT_FAIL_MSG);
				}
			}
		};
		thread.start();
	}

	/**
	 * A contact with a JID is checked for duplicates and then referenced by JID. A contact without
	 * a JID is sent to quoteEnterpriseAsOuter.
	 */
	private void quoteEnterpriseContactProc() {
		final String jid = mContact.getJID();
		if (!FecUtil.isNullString(jid)) {
			List<User> list = XmppEngine.getInstance().getContactManager().getContacts();
			for (User contact : list) {
				if (jid.equals(contact.getJID())) {
					Toast.makeText(getActivity(), R.string.quote_contact_fail_already_friend, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						XmppEngine.getInstance().getContactManager().quoteEnterpriseContact(mContact.getJID(), new XmppCallback() {
							@Override
							public void callback(Packet packet) {
								Contacts iq = (Contacts) packet;
								// Unlike the other callbacks, this one counts any reply that isn't
								// ERROR as success.
								if (iq.getType() != IQ.Type.ERROR) {
									mHandler.sendEmptyMessage(QUOTE_CONTACT_SUCCESS_MSG);
								} else {
									mHandler.sendEmptyMessage(QUOTE_CONTACT_FAIL_MSG);
								}
							}
						});
					} catch (TimeOutException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(QUOTE_CONTACT_FAIL_MSG);
					}
				}
			};
			thread.start();
			return;
		} else {
			quoteEnterpriseAsOuter();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG,  "onResume iniContactDetail");
		// Reloading on every resume refreshes the screen after ContactEditActivity returns.
		initContactDetail();
	}

	/**
	 * The load is posted to mHandler, so it runs on the handler's thread after the current work
	 * finishes. It then sends LOAD_DATA_MSG so the menu and views are built in a second step.
	 */
	private void initContactDetail() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// With no member id, the contact is built from jid. The uc id is the text before
				// '@', so "1001@host" gives "1001". The jid must contain '@', or substring(0, -1)
				// throws.
				if (TextUtils.isEmpty(mMemberId)) {
					mContact = new User();
					mContact.setJID(jid);
					mContact.setUcId(jid.substring(0, jid.indexOf("@")));
				} else {
					mContact = XmppEngine.getInstance().getContactManager().getContactDetail(mMemberId, isUnit);
				}
				// A parent unit id means an organization contact, so the unit's name is shown.
				// Without one, the label switches to the group label and the group's name is
				// shown.
				String parentUnitId = mContact.getFrom();
				if (!FecUtil.isNullString(parentUnitId)) {
					mUnitName = XmppEngine.getInstance().getContactManager().getUnitNameById(parentUnitId);
				} else {
					mUnitLabelTv.setText(R.string.contact_new_group);
					if (FecUtil.isNullString(mContact.getGroupID())) {
						mUnitName = "";
					} else {
						mUnitName = XmppEngine.getInstance().getContactManager().getGroupNameByGroupId(mContact.getGroupID());
						Log.e("--------groupname--", mContact.getGroupID()+"===="+mUnitName);
						// Group names found as keys in GROUP_NAME_MAP are replaced by their mapped
						// value. Other names are kept.
						if (XmppConstant.GROUP_NAME_MAP.keySet().contains(mUnitName)) {
							mUnitName = XmppConstant.GROUP_NAME_MAP.get(mUnitName);
						}
					}
				}
				mHandler.sendEmptyMessage(LOAD_DATA_MSG);
			}
		});
	}
	
	/**
	 * Fills the views from mContact. When the display name is null, the name is derived from the
	 * JID.
	 */
	private void updateContactDetailShow() {
		if (mContact.getDisplayName() != null) {
			mNameTv.setText(mContact.getDisplayName());
		} else {
			mNameTv.setText(Util.getUserName(mContact.getJID()));
		}
		if (!TextUtils.isEmpty(mContact.getUrl())) {
			BitmapHelp.getInstance(getActivity()).display(mAvatarAv,FecUtil.formatAvatarUrl(mContact.getUrl()));
		}
		// The avatar is disabled when no presence is known or the status is "Hide". This check
		// runs only when there is a JID.
		if (!TextUtils.isEmpty(mContact.getJID())) {
			Presence presence = XmppEngine.getInstance().getStatusManager().getPresenceByJid(mContact.getJID());
			if (presence != null) {
				if ("Hide".equals(presence.getStatus())) {
					mAvatarAv.setEnabled(false);
				}
			} else {
				mAvatarAv.setEnabled(false);
			}
		}
		mUcTv.setText(mContact.getUcId());
		// Each call button is shown only when its number is present, as judged by
		// FecUtil.isNullString. The number text is set either way.
		if (FecUtil.isNullString(mContact.getOfficeTel())) {
			mOfficePhoneIbtn.setVisibility(View.GONE);
		} else {
			mOfficePhoneIbtn.setVisibility(View.VISIBLE);
		}
		if (FecUtil.isNullString(mContact.getMobile1())) {
			mMobilePhone1Ibtn.setVisibility(View.GONE);
		} else {
			mMobilePhone1Ibtn.setVisibility(View.VISIBLE);
		}
		if (FecUtil.isNullString(mContact.getMobile2())) {
			mMobilePhone2Ibtn.setVisibility(View.GONE);
		} else {
			mMobilePhone2Ibtn.setVisibility(View.VISIBLE);
		}
		if (FecUtil.isNullString(mContact.getHomeTel())) {
			mHomePhoneIbtn.setVisibility(View.GONE);
		} else {
			mHomePhoneIbtn.setVisibility(View.VISIBLE);
		}
		mOfficePhoneTv.setText(mContact.getOfficeTel());
		mMobilePhone1Tv.setText(mContact.getMobile1());
		mMobilePhone2Tv.setText(mContact.getMobile2());
		mHomePhoneTv.setText(mContact.getHomeTel());
		
		mUnitTv.setVisibility(View.VISIBLE);
		mUnitTv.setText(mUnitName);
		mDepartmentTv.setText(mContact.getDepartment());
	}

	public void back(View view) {
		getActivity().finish();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.ibtn_option:
				// mMenu is set by the first LOAD_DATA_MSG, so this branch expects a load to have
				// finished.
				if (mMenu.isShowing()) {
					mMenu.dismiss();
				} else {
					// The popup is anchored at the top right, 50 px in from the edge and just
					// below the header, as computed by getHeaderHeight.
					mMenu.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 50, getHeaderHeight(v));
				}
				break;
	
			case R.id.ibtn_back:
				getActivity().finish();
				break;
	
			case R.id.ibtn_audio_call:
				if (ifCall()) {
					if (!FecUtil.isNullString(mContact.getUcId())) {
						String ucNum = mContact.getUcId();
						// When the contact's out flag is set, the status manager's prefix goes
						// before the uc id. For example, prefix "9" and uc "1001" dial "91001".
						if (XmppUtil.isOutFlag(mContact.getUcOutFlag())) {
							ucNum = XmppEngine.getInstance().getStatusManager().getUcNumPre() + ucNum;
						}
						ScreenAV.makeCall(ucNum, NgnMediaType.Audio, getActivity());
					} else {
						showAlertDialog(R.string.can_not_dail_for_uc_null);
					}
				}
				break;
	
			case R.id.ibtn_vedio_call:
				// The video branch does the same checks as audio, but calls with AudioVideo.
				if (!ifCall()) {
					break;
				}
				if (!FecUtil.isNullString(mContact.getUcId())) {
					String ucNum = mContact.getUcId();
					if (XmppUtil.isOutFlag(mContact.getUcOutFlag())) {
						ucNum = XmppEngine.getInstance().getStatusManager().getUcNumPre() + ucNum;
					}
					ScreenAV.makeCall(ucNum, NgnMediaType.AudioVideo, getActivity());
				} else {
					showAlertDialog(R.string.can_not_dail_for_uc_null);
				}
				break;
	
			case R.id.ibtn_send_msg:
				// Messaging needs a uc id. The chat target "to" is the JID, and the uc id is used
				// only when the JID is missing.
				if (!FecUtil.isNullString(mContact.getUcId())) {
					Bundle bundle = new Bundle();
					if (FecUtil.isNullString(mContact.getJID())) {
						bundle.putString("to", mContact.getUcId());
					} else {
						bundle.putString("to", mContact.getJID());
					}
					bundle.putString("person", mContact.getDisplayName());
					Intent intent = new Intent();
					intent.setClass(getActivity().getApplicationContext(), SingleChatActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					showAlertDialog(R.string.can_not_send_message_for_uc_null);
				}
				break;
	
			case R.id.ibtn_audio_office_phone:
				// The phone buttons dial numbers through DefenceUtil and are hidden when the
				// number is missing.
				DefenceUtil.dialPhoneNumber(getActivity(), mContact.getOfficeTel());
				break;
	
			case R.id.ibtn_audio_mobile_phone1:
				DefenceUtil.dialPhoneNumber(getActivity(), mContact.getMobile1());
				break;
	
			case R.id.ibtn_audio_mobile_phone2:
				DefenceUtil.dialPhoneNumber(getActivity(), mContact.getMobile2());
				break;
	
			case R.id.ibtn_audio_home_phone:
				DefenceUtil.dialPhoneNumber(getActivity(), mContact.getHomeTel());
				break;
		}
	}

	/**
	 * Returns false, and shows a toast, only for sipOffline or bothOffline. Any other connection
	 * state allows a call.
	 */
	private boolean ifCall() {
		boolean canCall = false;
		ConnectionState state = XmppEngine.getInstance().getStatusManager().getConnectionState();
		if ((ConnectionState.sipOffline == state) || (ConnectionState.bothOffline == state)) {
			Toast.makeText(getActivity(), getResources().getString(R.string.sip_offline_canot_call), Toast.LENGTH_SHORT).show();
		} else {
			canCall = true;
		}
		return canCall;
	}

	/**
	 * Created when the fragment is constructed, so it runs messages on that thread's Looper.
	 * Toasts use IMSDroid.getInstance() as context and don't need the fragment attached. Steps
	 * that touch the activity are checked with isAdded first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CONTACT_DEL_SUCCESS_MSG:
					Toast.makeText(IMSDroid.getInstance(), R.string.delete_success, Toast.LENGTH_SHORT).show();
					if(isAdded()) {
						getActivity().finish();
					}
					break;
				case CONTACT_DEL_FAIL_MSG:
					Toast.makeText(IMSDroid.getInstance(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
					break;
				case FRIEND_DEL_SUCCESS_MSG:
					Toast.makeText(IMSDroid.getInstance(), R.string.delete_success, Toast.LENGTH_SHORT).show();
					if(isAdded()) {
						getActivity().finish();
					}
					break;
				case FRIEND_DEL_FAIL_MSG:
					Toast.makeText(IMSDroid.getInstance(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
					break;
				case QUOTE_CONTACT_FAIL_MSG:
					Toast.makeText(IMSDroid.getInstance(), R.string.quote_contact_fail, Toast.LENGTH_SHORT).show();
					break;
				case QUOTE_CONTACT_SUCCESS_MSG:
					Toast.makeText(IMSDroid.getInstance(), R.string.quote_contact_success, Toast.LENGTH_SHORT).show();
					break;
				case USER_NOT_EXIST_MSG:
					Toast.makeText(IMSDroid.getInstance(), R.string.user_not_exist_in_server, Toast.LENGTH_SHORT).show();
					break;
				case EDIT_NAME_SUCCESS_MSG:
					Toast.makeText(IMSDroid.getInstance(), R.string.edit_name_success, Toast.LENGTH_SHORT).show();
					// A successful rename reloads the contact so the new name and menu are shown.
					initContactDetail();
					break;
				case EDIT_NAME_FAIL_MSG:
					Toast.makeText(IMSDroid.getInstance(), R.string.edit_name_fail, Toast.LENGTH_SHORT).show();
					break;
				case MEMBER_MOVE_TIME_OUT:
					Toast.makeText(IMSDroid.getInstance(), R.string.move_member_timeout, Toast.LENGTH_SHORT).show();
					break;
				case MEMBER_MOVE_SUCCESS_MSG:
					Toast.makeText(IMSDroid.getInstance(), R.string.move_member_success, Toast.LENGTH_SHORT).show();
					if(isAdded()) {
						initContactDetail();
					}
					break;
				case MEMBER_MOVE_FAIL_MSG:
					Toast.makeText(IMSDroid.getInstance(), R.string.move_member_fail, Toast.LENGTH_SHORT).show();
					break;
				case FRIEDN_ADD_REQUEST_SEND:
					Toast.makeText(IMSDroid.getInstance(), R.string.add_friend_request_send, Toast.LENGTH_SHORT).show();
					break;
				case LOAD_DATA_MSG:
					// Menu and views are built only while the fragment is attached. A load that
					// finishes after detach is dropped.
					if(isAdded()) {
						initPopMenu();
						updateContactDetailShow();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * A message dialog with a single OK button that only closes it.
	 */
	private void showAlertDialog(int resId) {
		AlertDialog.Builder builder = new Builder(getActivity(), R.style.CommonDialog);
		builder.setMessage(resId);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}

	@Override
	public void onDestroy() {
		// Only logs. There is no other cleanup here.
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

}
