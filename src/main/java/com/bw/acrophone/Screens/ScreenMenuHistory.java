/*
 * Shows the device's call history as a list, filtered to incoming, outgoing, missed or all calls
 * by the SCREEN_TYPE intent extra and sorted newest first. Tapping a row stores it in
 * mSelectedEvent and opens a QuickAction popup, whose items read that field to call, chat, open or
 * add a contact, or delete the event. The header clear button deletes the shown events locally
 * and, for the three filtered types, also sends a delete request to the server. Adding a contact
 * runs addContact, then the option popup, then either the type dialog or the member picker, and
 * finally ContactNew. The nested adapter observes the history service and looks up member names
 * through the static mDatabase that the constructor assigns.
 */
package com.bw.acrophone.Screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.QuickAction.ActionItem;
import com.bw.acrophone.QuickAction.QuickAction;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.AttributionDBUtils;
import com.bw.acrophone.Utils.PopupNewMenu;
import com.bw.asmack.im.comm.model.User;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.callhistory.CallRecordIQ;
import com.fenvero.acrophone.callhistory.sender.RecordSender;
import com.fenvero.acrophone.callhistory.util.RecordConstant;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.util.FecUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.model.NgnContact;
import org.doubango.ngn.model.NgnHistoryAVCallEvent;
import org.doubango.ngn.model.NgnHistoryEvent;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnHistoryService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnStringUtils;
import org.doubango.ngn.utils.NgnUriUtils;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class ScreenMenuHistory extends BaseScreen implements View.OnClickListener,
		View.OnKeyListener, View.OnLongClickListener {
	private static final String TAG = ScreenMenuHistory.class
			.getCanonicalName();

	/**
	 * Created in onCreate and registered as an observer of the history service's events; onDestroy
	 * unregisters it.
	 */
	private ScreenMenuHistoryAdapter mAdapter;
	private ListView mListView;
	/**
	 * Set by the list click listener and read by every action item listener; null until the first
	 * tap on a row.
	 */
	private NgnHistoryEvent mSelectedEvent;
	/**
	 * Latest popup built by the item click listener; the action handlers, onPause and onStop
	 * dismiss it when it is non-null.
	 */
	private QuickAction mLasQuickAction;
	/**
	 * Set by setScreenType only for the incoming, outgoing and missed screens; stays null on the
	 * all-calls screen, so clearing there skips the server request.
	 */
	private RecordConstant.DelType mDelType;

	private final INgnHistoryService mHistorytService;
	private final INgnSipService mSipService;

	private final ActionItem mAItemVoiceCall;
	private final ActionItem mAItemVideoCall;
	private final ActionItem mAItemChat;
	private final ActionItem mAItemAdd;
	private final ActionItem mAItemDetail;
	private final ActionItem mAItemDelete;

	private Dialog mSelectDialog;
	static final String mTableNameUCmember = "ucmember";
	/**
	 * Static, and reassigned by every constructor; both initCurcorByPhoneNum overloads query
	 * through it, including the one in the static adapter.
	 */
	protected static SQLiteDatabase mDatabase = null;
	/**
	 * Static popup built in onCreate and shown or hidden by addContact; its item handler dismisses
	 * it after acting.
	 */
	private static PopupNewMenu mOptionPopupMenu;
	/**
	 * Number that addContact stores so that the option popup's handler can pass it on after the
	 * user picks an option.
	 */
	private static String mNewPhone;
	/**
	 * Request code that onActivityResult acts on; any other code is ignored.
	 */
	private static final int SELECT_CONTENT = 1;
	private Bundle mbundle;
	/**
	 * Projection shared by both member lookups; the code reads the id, memberID, jid, nick and
	 * memberName columns by name from it.
	 */
	protected static String memberColumns[] = { "memberID", "memberName",
			"username", "uc", "jid", "officeTel", "homeTel", "mobile1",
			"mobile2", "officeAddr", "homeAddr", "email", "fax", "department",
			"unit", "duty", "gender", "birth", "pinyin", "pinyinShort",
			"ringPath", "ringPath", "imagePath", "nick", "note", "ucOutFlag",
			"officeTelOutFlag", "homeTelOutFlag", "mobile1OutFlag",
			"mobile2OutFlag", "id" };

	/**
	 * Fetches the services and the shared database here, before onCreate, and builds the six
	 * action items with click logic only; their icons are attached in onCreate.
	 */
	public ScreenMenuHistory() {
		super(SCREEN_TYPE.MENU_HISTORY_T, TAG);
		mHistorytService = getEngine().getHistoryService();
		mSipService = getEngine().getSipService();
		mDatabase = getEngine().getDatabaseService().getSQLiteDatabase();

		// Voice call goes through only with the voice privilege, otherwise a toast is shown; in
		// both cases the open popup is dismissed.
		mAItemVoiceCall = new ActionItem();
		mAItemVoiceCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedEvent != null) {
					if (PrivilegeUtil
							.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_VOICE)) {
						ScreenAV.makeCall(mSelectedEvent.getRemoteParty(),
								NgnMediaType.Audio);
					} else {
						Toast.makeText(ScreenMenuHistory.this, "您没有音频通话的权限",
								Toast.LENGTH_SHORT).show();
					}
					if (mLasQuickAction != null) {
						mLasQuickAction.dismiss();
					}
				}
			}
		});

		// Same flow as the voice item, but checks the video privilege and places an AudioVideo
		// call.
		mAItemVideoCall = new ActionItem();
		mAItemVideoCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedEvent != null) {
					if (PrivilegeUtil
							.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_VIDEO)) {
						ScreenAV.makeCall(mSelectedEvent.getRemoteParty(),
								NgnMediaType.AudioVideo);
					} else {
						Toast.makeText(ScreenMenuHistory.this, "您没有视频通话的权限",
								Toast.LENGTH_SHORT).show();
					}
					if (mLasQuickAction != null) {
						mLasQuickAction.dismiss();
					}
				}
			}
		});

		// Looks the member up again by the event's display name; the click listener adds this item
		// only when that same lookup found a JID, so the bundle gets a JID from the first matching
		// row.
		mAItemChat = new ActionItem();
		mAItemChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedEvent != null) {
					User user = new User();
					initCurcorByPhoneNum(
							NgnUriUtils.getDisplayName(mSelectedEvent
									.getRemoteParty()), user);
					Bundle bundle = new Bundle();
					bundle.putString("to", user.getJID());
					bundle.putString("person",
							Util.getUserName(user.getJID()));
					getEngine()
							.getScreenService()
							.show(SingleChatActivity.class,
									bundle);

					if (mLasQuickAction != null) {
						mLasQuickAction.dismiss();
					}
				}
			}
		});

		// Uses the valid phone number form of the remote party, not the display name, and anchors
		// the option popup to the list view.
		mAItemAdd = new ActionItem();
		mAItemAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedEvent != null) {
					addContact(NgnUriUtils.getValidPhoneNumber(mSelectedEvent
							.getRemoteParty()), mListView);
					if (mLasQuickAction != null) {
						mLasQuickAction.dismiss();
					}
				}
			}
		});

		// Passes a User that holds only the id, memberID, JID and nick taken from the first
		// matching row; other fields stay unset.
		mAItemDetail = new ActionItem();
		mAItemDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedEvent != null) {
					User user = new User();
					initCurcorByPhoneNum(
							NgnUriUtils.getDisplayName(mSelectedEvent
									.getRemoteParty()), user);
					Bundle bundle = new Bundle();
					bundle.putParcelable("USER", user);
					mScreenService.show(ContactDetail.class,
							bundle);
					if (mLasQuickAction != null) {
						mLasQuickAction.dismiss();
					}
				}
			}
		});

		// Deletes the event through the history service, then asks the list to redraw from the
		// adapter's current list.
		mAItemDelete = new ActionItem();
		mAItemDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedEvent != null) {
					mHistorytService.deleteEvent(mSelectedEvent);
					mAdapter.notifyDataSetChanged();
					if (mLasQuickAction != null) {
						mLasQuickAction.dismiss();
					}
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the adapter is built, because the adapter's constructor looks up its
		// list and empty views by id.
		setContentView(R.layout.screen_menu_history);
		mbundle = getIntent().getExtras();
		// The SCREEN_TYPE extra picks the filter status, the delete type and the title; this runs
		// before the adapter builds its first filtered list.
		setScreenType(mbundle.getInt("SCREEN_TYPE"));
		mBtnClean.setOnClickListener(new OnHeaderClickEvent());

		// add drawable
		mAItemVoiceCall.setIcon(getResources().getDrawable(
				R.drawable.quickcontact_call_icon));
		mAItemVideoCall.setIcon(getResources().getDrawable(
				R.drawable.quickcontact_video_call_icon));
		mAItemChat.setIcon(getResources().getDrawable(
				R.drawable.quickcontact_chat_icon));
		mAItemAdd.setIcon(getResources().getDrawable(
				R.drawable.quickcontact_add_icon));
		mAItemDetail.setIcon(getResources().getDrawable(
				R.drawable.quickcontact_detail_icon));
		mAItemDelete.setIcon(getResources().getDrawable(
				R.drawable.quickcontact_delete_icon));

		// The adapter's first filter and sort run here, using the status setScreenType has just
		// set.
		mAdapter = new ScreenMenuHistoryAdapter(this);
		mListView = (ListView) findViewById(R.id.screen_menu_history_listView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mOnItemListViewClickListener);
		mListView.setOnItemLongClickListener(mOnItemListViewLongClickListener);

		// The string ids serve both as the popup labels and as the switch keys in
		// OnOptionItemClickEvent, so list position maps straight to an action.
		ArrayList<Integer> optionItemList = new ArrayList<Integer>();
		optionItemList.add(R.string.contactall_option_new);
		optionItemList.add(R.string.contact_savetoexist);
		mOptionPopupMenu = new PopupNewMenu(this,
				new OnOptionItemClickEvent(optionItemList), optionItemList);
		mOptionPopupMenu.update();
	}

	// 设置标题
	private void setScreenType(int screentype) {
		// Compares against enum ordinals; for example an extra equal to
		// CALL_HISTORY_MISSING.ordinal() gives the missed filter, deleteMissed and the missed
		// title. Any other value clears the status to null and leaves mDelType untouched.
		if (screentype == SCREEN_TYPE.CALL_HISTORY_INCOMING.ordinal()) {
			mDelType = RecordConstant.DelType.deleteReceived;
			NgnHistoryAVCallEvent.HistoryEventAVFilter
					.SetCurrentStatus(NgnHistoryEvent.StatusType.Incoming);
			initHeaderView(getString(R.string.string_already_recieve));
		} else if (screentype == SCREEN_TYPE.CALL_HISTORY_OUTGOING.ordinal()) {
			mDelType = RecordConstant.DelType.deleteDailed;
			NgnHistoryAVCallEvent.HistoryEventAVFilter
					.SetCurrentStatus(NgnHistoryEvent.StatusType.Outgoing);
			initHeaderView(getString(R.string.string_already_dail));
		} else if (screentype == SCREEN_TYPE.CALL_HISTORY_MISSING.ordinal()) {
			mDelType = RecordConstant.DelType.deleteMissed;
			NgnHistoryAVCallEvent.HistoryEventAVFilter
					.SetCurrentStatus(NgnHistoryEvent.StatusType.Missed);
			initHeaderView(getString(R.string.string_miss_recieve));
		} else {
			NgnHistoryAVCallEvent.HistoryEventAVFilter.SetCurrentStatus(null);
			initHeaderView("全部通话");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only shows a toast while loading; the list itself refreshes when the service notifies
		// the adapter.
		if (mHistorytService.isLoading()) {
			Toast.makeText(this, "Loading history...", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");
		if (mLasQuickAction != null) {
			mLasQuickAction.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop()");
		if (mLasQuickAction != null) {
			mLasQuickAction.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the adapter as observer before the activity is torn down, so later history
		// changes no longer reach it.
		if (mAdapter != null) {
			mHistorytService.getObservableEvents().deleteObserver(mAdapter);
		}
		super.onDestroy();
	}

	/**
	 * Lists the member rows whose username equals the configured IMPNUM identity (default "5000")
	 * and whose isunit is not 1 or is null; the adapter reads the cursor lazily by position, so
	 * the cursor stays open until the dialog is dismissed.
	 */
	protected void showSelectDialog(String phonenum) {
		mSelectDialog = new Dialog(ScreenMenuHistory.this);
		mSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflate = LayoutInflater.from(ScreenMenuHistory.this);
		View view = inflate.inflate(R.layout.contact_group_listview, null);
		ListView listview = (ListView) view.findViewById(R.id.lv_listview);
		Cursor cursor = Engine.getInstance()
				.getDatabaseService()
				.getSQLiteDatabase()
				.rawQuery(
						"select * from ucmember where username = ? and (isunit != 1  or ucmember.isunit is null)",
						new String[] { ((Engine) Engine.getInstance())
								.getConfigurationService().getString(
										NgnConfigurationEntry.IDENTITY_IMPNUM,
										"5000") });
		SelectGroupAdapter adapter = new SelectGroupAdapter(cursor, phonenum);

		listview.setAdapter(adapter);
		mSelectDialog.setContentView(view);
		// the list reads from the cursor while shown, so close it on dismiss
		mSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cursor != null) {
					cursor.close();
				}
			}
		});
		mSelectDialog.show();
	}

	/**
	 * Starts from contact_type_list; for a real memberID the matching row's JID chooses the array,
	 * and when called with "-1" from the new-contact option the query still runs.
	 */
	public void addNewContact(String phoneNum, String memberID) {
		int itemid = R.array.contact_type_list, itemidf;

		Cursor cursor = Engine.getInstance()
				.getDatabaseService()
				.getSQLiteDatabase()
				.rawQuery(
						"select * from ucmember where username = ? and (isunit != 1  or ucmember.isunit is null) and memberID = ?",
						new String[] { ((Engine) Engine.getInstance())
								.getConfigurationService().getString(
										NgnConfigurationEntry.IDENTITY_IMPNUM,
										"5000"),
								memberID });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				// Rows with no JID get contact_type_list; rows with a JID get
				// contact_type_list_nouc. When no row matches, itemid keeps contact_type_list.
				if (cursor.getString(cursor.getColumnIndex("jid")) == null
						|| cursor.getString(cursor.getColumnIndex("jid"))
								.isEmpty()) {
					itemid = R.array.contact_type_list;
				} else {
					itemid = R.array.contact_type_list_nouc;
				}
			}
		}
		// Closes the cursor before the dialog opens; only the chosen array id is needed after this
		// point.
		if (cursor != null) {
			cursor.close();
		}
		// Effectively final copy of itemid, so the click listener can re-read the same array the
		// dialog shows.
		itemidf = itemid;
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("请选择保存号码类型")
				.setItems(itemid, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Maps the chosen label back to a column name by text comparison; a label
						// that matches none of the five strings leaves numtype null.
						String[] items = getResources().getStringArray(itemidf);
						String numtype = null;
						if (items[which].equals(getResources().getString(
								R.string.contact_new_jid))) {
							numtype = "uc";
						} else if (items[which]
								.equals(getResources().getString(
										R.string.contact_new_officetel))) {
							numtype = "officeTel";
						} else if (items[which]
								.equals(getResources().getString(
										R.string.contact_new_mobiletel))) {
							numtype = "mobile1";
						} else if (items[which]
								.equals(getResources().getString(
										R.string.contact_new_mobilete2))) {
							numtype = "mobile2";
						} else if (items[which]
								.equals(getResources().getString(
										R.string.contact_new_hometel))) {
							numtype = "homeTel";
						}
						Bundle newContact = new Bundle();
						newContact.putString("numtype", numtype);
						newContact.putString("num", phoneNum);
						// "-1" marks a new member, so MEMBERID is left out and ContactNew gets
						// only the number and its type.
						if (!(memberID.equals("-1"))) {
							newContact.putString("MEMBERID", memberID);
						}
						getEngine().getScreenService().show(ContactNew.class,
								newContact);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on an OK result for SELECT_CONTENT while an event is selected, passing the
		// returned content Uri to the base screen's getPath.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_CONTENT:
				if (mSelectedEvent != null) {
					Uri selectedContentUri = data.getData();
					super.getPath(selectedContentUri);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Toggles the option popup: it shows at the top right of the anchor, just below the header, or
	 * it is dismissed if already showing; mNewPhone is stored in both cases.
	 */
	protected void addContact(String phonenum, View v) {
		mNewPhone = phonenum;
		if (!mOptionPopupMenu.isShowing())
			mOptionPopupMenu.showAtLocation(v, Gravity.RIGHT | Gravity.TOP,
					this.getRight(), getHeaderHeight(v));
		else
			mOptionPopupMenu.dismiss();
	}

	/**
	 * Binds the same number to all five number columns and copies only the first matching row into
	 * user; with no match the user keeps null JID and memberID, which makes the click listener
	 * offer Add instead of Detail.
	 */
	private void initCurcorByPhoneNum(String phoneNum, User user) {
		Cursor mcursor = mDatabase.query(mTableNameUCmember, memberColumns,
				"officeTel = ? or " + "homeTel = ? or " + "mobile1 = ? or "
						+ "mobile2 = ? or " + "uc = ?", new String[] {
						phoneNum, phoneNum, phoneNum, phoneNum, phoneNum },
				null, null, null);
		if (mcursor != null) {
			if (mcursor.getCount() > 0) {
				mcursor.moveToFirst();
				user.setId(mcursor.getString(mcursor.getColumnIndex("id")));
				user.setMemberID(mcursor.getString(mcursor
						.getColumnIndex("memberID")));
				user.setJID(mcursor.getString(mcursor.getColumnIndex("jid")));
				user.setName(mcursor.getString(mcursor.getColumnIndex("nick")));
			}
			mcursor.close();
		}
	}

	// 用户的详细信息
	private String getUserNum(User user) {
		// Picks the first non-null of ucId, officeTel, homeTel, mobile1 and mobile2, else the
		// unknown-number string; for example a null ucId with officeTel "100" gives "100".
		String num = user.getUcId() != null ? user.getUcId() : user
				.getOfficeTel() != null ? user.getOfficeTel() : user
				.getHomeTel() != null ? user.getHomeTel() : user.getMobile1() != null ? user
				.getMobile1() : user.getMobile2() != null ? user.getMobile2()
				: getResources().getString(R.string.string_callog_num_unkonw);
		return num;
	}

	/**
	 * 删除
	 */

	protected void cleandialog() {
		// Does nothing when the list is empty; the getCount call also refreshes the empty view's
		// visibility.
		if (mAdapter.getCount() != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
			builder.setMessage(R.string.string_callog_delete_all);
			builder.setTitle(R.string.string_callog_dialog_title);
			builder.setPositiveButton(R.string.string_sure,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Removes local events through a new filter right away, before the
							// server answers.
							mHistorytService
									.deleteEvents(new NgnHistoryAVCallEvent.HistoryEventAVFilter());
							mAdapter.notifyDataSetChanged();
							// 清空服务器记录
							PacketListener packetListener = new PacketListener() {
								@Override
								public void processPacket(Packet packet) {
									// Statuses 1, 2 and 4 take the success branch, which deletes
									// the local events again and refreshes; any other status shows
									// a failure toast and logs the error code, or an empty string
									// when it is null.
									CallRecordIQ ariq = (CallRecordIQ) packet;
									if (ariq.getStatus() == 1
											|| ariq.getStatus() == 4 || ariq.getStatus() == 2) {
										mHistorytService
												.deleteEvents(new NgnHistoryAVCallEvent.HistoryEventAVFilter());
										mAdapter.notifyDataSetChanged();
										Log.v(TAG,
												"删除通话记录成功type:"
														+ mDelType.toString());
									} else {
										Toast.makeText(ScreenMenuHistory.this,
												"删除失败", Toast.LENGTH_SHORT)
												.show();
										Log.v("TAG",
												"删除通话记录失败type:"
														+ mDelType.toString()
														+ ";Error_Code:"
														+ (ariq.getErrorCode() == null ? ""
														: ariq.getErrorCode()));
									}
								}
							};
							// mDelType is null on the all-calls screen, so there only the local
							// delete happens and no request is sent.
							if (mDelType != null) {
								RecordSender.getInstance().sendDelRecordAction(
										mDelType, null, packetListener);
							}
						}
					});
			builder.setNegativeButton(R.string.string_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	private void cleanButtonClick() {
		cleandialog();
	}

	/**
	 * Acts only on the btn_clear id; clicks from any other view are ignored.
	 */
	class OnHeaderClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_clear:
				cleanButtonClick();
				break;

			default:
				break;
			}
		}

	}

	/*
	 * 通话记录列表长按
	 */
	private final AdapterView.OnItemLongClickListener mOnItemListViewLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returns false, so the long press is not consumed and does nothing here.
			return false;
		}
	};

	/*
	 * 通话记录列表单击
	 */
	private final AdapterView.OnItemClickListener mOnItemListViewClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Without SIP registration a tap only logs an error; no event is selected and no popup
			// opens.
			if (!mSipService.isRegistered()) {
				Log.e(TAG, "Not registered yet");
			} else {
				mSelectedEvent = (NgnHistoryEvent) parent
						.getItemAtPosition(position);
				if (mSelectedEvent != null) {
					// The member lookup decides which items appear: Chat needs a JID, and Detail
					// replaces Add once a memberID is found.
					User user = new User();
					initCurcorByPhoneNum(
							NgnUriUtils.getDisplayName(mSelectedEvent
									.getRemoteParty()), user);
					mLasQuickAction = new QuickAction(view);

					// An empty remote party still shows the popup, but with no action items.
					if (!NgnStringUtils.isNullOrEmpty(mSelectedEvent
							.getRemoteParty())) {
						mLasQuickAction.addActionItem(mAItemVoiceCall);
						mLasQuickAction.addActionItem(mAItemVideoCall);
						if (user.getJID() != null) {
							mLasQuickAction.addActionItem(mAItemChat);
						}

						if (user.getMemberID() == null) {
							mLasQuickAction.addActionItem(mAItemAdd);
						} else {
							mLasQuickAction.addActionItem(mAItemDetail);
						}

						mLasQuickAction.addActionItem(mAItemDelete);
					}
					mLasQuickAction.setAnimStyle(4);
					mLasQuickAction.show();
				}
			}
		}
	};

	@Override
	public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
		// Returns false, so key events are not consumed.
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns false, so long clicks are not consumed.
		return false;
	}

	/**
	 * Static nested adapter that reaches the screen only through mBaseScreen; it holds the
	 * filtered, sorted events and rebuilds them whenever the history observable notifies.
	 */
	static class ScreenMenuHistoryAdapter extends BaseAdapter implements
			Observer {
		private static final int TYPE_ITEM_AV = 0;
		private static final int TYPE_ITEM_SMS = 1;
		private static final int TYPE_ITEM_FILE_TRANSFER = 2;
		private static final int TYPE_COUNT = 3;

		/**
		 * Replaced as a whole by update instead of being changed in place; always sorted by start
		 * time, newest first.
		 */
		private List<NgnHistoryEvent> mEvents;
		private final ScreenMenuHistory mBaseScreen;
		private final LayoutInflater mInflater;
		/**
		 * Created in the constructor, which runs from onCreate, so posted runnables execute on the
		 * main thread.
		 */
		private final Handler mHandler;
		/**
		 * Toggled by getCount, so whichever view is visible follows the list size each time the
		 * list asks for the count.
		 */
		private View mCallogEmpty = null, mCallogList = null;

		/**
		 * Needs setContentView to have run, since it resolves the empty and list views by id.
		 */
		ScreenMenuHistoryAdapter(ScreenMenuHistory baseSceen) {

			mBaseScreen = baseSceen;
			mHandler = new Handler();
			mInflater = LayoutInflater.from(mBaseScreen);
			mEvents = mBaseScreen.mHistorytService.getObservableEvents()
					.filter(new NgnHistoryAVCallEvent.HistoryEventAVFilter());

			// /sort by Start-time
			Comparator<NgnHistoryEvent> comparator = new Comparator<NgnHistoryEvent>() {
				@Override
				public int compare(NgnHistoryEvent one, NgnHistoryEvent other) {
					// Descending start time, with Long.compare avoiding the overflow a subtraction
					// could cause; start times 2000 and 1000 put the 2000 event first.
					return Long.compare(other.getStartTime(), one.getStartTime());
				}
			};
			Collections.sort(mEvents, comparator);
			mBaseScreen.mHistorytService.getObservableEvents().addObserver(
					this);
			mCallogEmpty = mBaseScreen
					.findViewById(R.id.screen_menu_history_empty);
			mCallogList = mBaseScreen
					.findViewById(R.id.screen_menu_history_listView);
		}

		@Override
		protected void finalize() throws Throwable {
			// Unregisters a second time when the adapter is collected, alongside the removal in
			// onDestroy.
			mBaseScreen.mHistorytService.getObservableEvents().deleteObserver(
					this);
			super.finalize();
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			// SMS maps to 1, FileTransfer to 2, and Audio, AudioVideo or a null item to 0.
			int type = TYPE_ITEM_AV;

			NgnHistoryEvent event = (NgnHistoryEvent) getItem(position);
			if (event != null) {
				switch (event.getMediaType()) {
				case SMS:
					type = TYPE_ITEM_SMS;
					break;

				case FileTransfer:
					type = TYPE_ITEM_FILE_TRANSFER;
					break;

				case Audio:
				case AudioVideo:
				default:
					break;
				}
			}
			return type;
		}

		@Override
		public int getCount() {
			if (mEvents.size() == 0) {
				mCallogEmpty.setVisibility(View.VISIBLE);
				mCallogList.setVisibility(View.GONE);
			} else {
				mCallogList.setVisibility(View.VISIBLE);
				mCallogEmpty.setVisibility(View.GONE);
			}
			return mEvents.size();
		}

		@Override
		public Object getItem(int position) {
			return mEvents.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across updates.
			return position;
		}

		@Override
		public void update(Observable observable, Object data) {
			// Refilters and resorts on the calling thread, then swaps the list in and notifies on
			// the main thread, so the ListView never sees the data change without a matching
			// notify.
			final List<NgnHistoryEvent> events = mBaseScreen.mHistorytService.getObservableEvents()
					.filter(new NgnHistoryAVCallEvent.HistoryEventAVFilter());
			Collections.sort(events, new Comparator<NgnHistoryEvent>() {
				@Override
				public int compare(NgnHistoryEvent one, NgnHistoryEvent other) {
					return Long.compare(other.getStartTime(), one.getStartTime());
				}
			});
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				mEvents = events;
				notifyDataSetChanged();
			} else {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mEvents = events;
						notifyDataSetChanged();
					}
				});
			}

		}

		/**
		 * 去掉号码前配置的首位拨号前缀
		 * 
		 * @param remotePartyUri
		 *            对方号码的URI
		 */
		private String checkFirstNum(String remotePartyUri) {
			// Pulls the part between ':' and '@' when both are present; for "sip:91234@host" the
			// number is "91234". With the default prefix "9" at index 0, replaceFirst on the whole
			// URI gives "sip:1234@host". Without ':' or '@' the whole string is checked.
			// replaceFirst treats the prefix as a regular expression.
			String resultRemotePartyUri = remotePartyUri;
			String number = remotePartyUri;
			if (remotePartyUri.indexOf(":") != -1
					&& remotePartyUri.indexOf("@") != -1) {
				number = remotePartyUri.substring(remotePartyUri.indexOf(":")
						+ 1, remotePartyUri.indexOf("@"));
			}

			INgnConfigurationService mConfigurationService = Engine
					.getInstance().getConfigurationService();
			String configFirstNum = mConfigurationService.getString(
					NgnConfigurationEntry.IDENTITY_FIRSTNUM,
					"9");

			if (number.indexOf(configFirstNum) == 0) {
				resultRemotePartyUri = remotePartyUri.replaceFirst(
						configFirstNum, "");
			}
			return resultRemotePartyUri;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row if given one; only Audio and AudioVideo events inflate a
			// layout, and every other type returns null.
			View view = convertView;
			NgnHistoryEvent event = (NgnHistoryEvent) getItem(position);
			if (event == null) {
				return null;
			}
			if (view == null) {
				switch (event.getMediaType()) {
				case Audio:
				case AudioVideo:
					view = mInflater.inflate(
							R.layout.screen_tab_history_item_av, null);
					break;
				case SMS:
				case FileTransfer:
				default:
					Log.e(TAG, "Invalid media type");
					return null;
				}
			}
			// The display name is used for the member lookup, and the prefix-stripped URI for the
			// contact service lookup.
			String remoteParty = NgnUriUtils.getDisplayName(event
					.getRemoteParty());
			String remotePartyNoFirstNum = checkFirstNum(event.getRemoteParty());
			if (event != null) {

				switch (event.getMediaType()) {
				case Audio:
				case AudioVideo: {
					ImageView callogCallImageView = (ImageView) view
							.findViewById(R.id.screen_tab_history_item_call_ImageView);
					ImageView callogCallTypeImageView = (ImageView) view
							.findViewById(R.id.screen_tab_history_item_calltype_ImageView);
					TextView callogNameTextView = (TextView) view
							.findViewById(R.id.screen_tab_history_item_name_TextView);
					TextView callogNumTextView = (TextView) view
							.findViewById(R.id.screen_tab_history_item_num_TextView);
					TextView callogDateTextView = (TextView) view
							.findViewById(R.id.screen_tab_history_item_time_TextView);
					TextView callogAttributionTextView = (TextView) view
							.findViewById(R.id.screen_tab_history_item_attribution_TextView);
					TextView callogcalltimeTextView = (TextView) view
							.findViewById(R.id.screen_tab_history_item_callingtime_TextView);
					ImageView ivUnseen = (ImageView) view
							.findViewById(R.id.iv_unseen_tips);
					ivUnseen.setVisibility(View.GONE);

					// 显示通话时长
					Date starttime = new Date(event.getStartTime());
					Date endtime = new Date(event.getEndTime());
					String attribution = null;
					Log.v("wang", "starttime = " + starttime + ",endtime = "
							+ endtime + ", serverid = "
							+ event.getServerId());
					// Whole minutes come from the millisecond difference, and seconds from what
					// remains; a gap of 125000 ms gives 2 minutes and 5 seconds.
					long minute = (endtime.getTime() - starttime.getTime())
							/ (1000L * 60);
					String calltime = "通话时长 "
							+ (endtime.getTime() - starttime.getTime())
							/ (1000L * 60)
							+ "分"
							+ ((endtime.getTime() - starttime.getTime()) - (60 * 1000L * minute))
							/ 1000L + "秒";
					// When the start time equals the begin time, the zero-duration text replaces
					// the computed one, whatever the end time is.
					if (event.getStartTime() == event.getBeginTime()) {
						calltime = "通话时长 0分0秒";
					}
					String callingtime = calltime;
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// The start time is formatted to text first, then turned into a friendly
					// relative label by Util.friendly_time.
					String date = Util.friendly_time(format
							.format(starttime));
					callogcalltimeTextView.setText(callingtime);// 显示通话时长

					// 获取姓名，若姓名为空则显示号码
					if (remoteParty.length() > 11) {
						remoteParty = remoteParty.substring(remoteParty
								.length() - 11);
					}
					// The member table name comes first, then the contact service's name, and
					// finally, further down, the shortened number itself.
					String name = initCurcorByPhoneNum(remoteParty);
					NgnContact Contactname = Engine.getInstance()
							.getContactService()
							.getContactByUri(remotePartyNoFirstNum);
					if (Contactname != null && name == null) {
						name = Contactname.getDisplayName();
					}

					// 获取归属地
					String remotePartyUri = event.getRemoteParty();
					// Uses the part between ':' and '@' when both are present. A number longer
					// than 7 characters is tried by its first 7 characters, then by 4, then by 3
					// as an area code; "02012345678" tries "0201234", then "0201", then "020".
					String noFirstNumber = remotePartyUri;
					if (remotePartyUri.indexOf(":") != -1
							&& remotePartyUri.indexOf("@") != -1) {
						noFirstNumber = event.getRemoteParty().substring(
								event.getRemoteParty().indexOf(":") + 1,
								event.getRemoteParty().indexOf("@"));
					}
					if (noFirstNumber != null) {
						if (!noFirstNumber.isEmpty()
								&& noFirstNumber.length() > 7) {
							attribution = AttributionDBUtils.queryAttribution(
									mBaseScreen.getApplicationContext(),
									noFirstNumber.substring(0, 7));
							if (attribution == null) {
								attribution = AttributionDBUtils
										.queryAttributionAreaCode(
												mBaseScreen
														.getApplicationContext(),
												noFirstNumber.substring(0, 4));
							}
							if (attribution == null) {
								attribution = AttributionDBUtils
										.queryAttributionAreaCode(
												mBaseScreen
														.getApplicationContext(),
												noFirstNumber.substring(0, 3));
							}
						}
					}

					if (name == null) {
						name = remoteParty;
					}
					// 处理号码中的"#"
					if (name.contains("%23")) {
						name = name.replace("%23", "#");
					}
					if (noFirstNumber.contains("%23")) {
						noFirstNumber = noFirstNumber.replace("%23", "#");
					}
					callogNameTextView.setText(name);
					callogDateTextView.setText(date);
					if (attribution != null) {
						callogAttributionTextView.setText(attribution);
					} else {
						callogAttributionTextView.setText("");
					}
					callogNumTextView.setText(noFirstNumber);
					callogCallImageView.setImageResource(R.drawable.call_button);
					// The row's call button dials this row's event as audio, and checks the voice
					// privilege first just as the popup does.
					callogCallImageView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (PrivilegeUtil
											.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_VOICE)) {
										ScreenAV.makeCall(
												event.getRemoteParty(),
												NgnMediaType.Audio);
									} else {
										Toast.makeText(mBaseScreen, "您没有音频通话的权限",
												Toast.LENGTH_SHORT).show();
									}
								}
							});

					// Picks the direction icon; only missed calls change text colors, with an
					// unseen missed call in red and showing its badge, and a seen one back to gray
					// without the badge.
					switch (event.getStatus()) {
					case Outgoing:
						callogCallTypeImageView
								.setImageResource(R.drawable.ic_call_outgoing);
						break;
					case Incoming:
						callogCallTypeImageView
								.setImageResource(R.drawable.ic_call_incoming);
						break;
					case Failed:
						callogCallTypeImageView
								.setImageResource(R.drawable.ic_call_failed);
						break;
					case Missed:
						callogCallTypeImageView
								.setImageResource(R.drawable.ic_call_missed);
						if (!event.isSeen()) {
							ivUnseen.setVisibility(View.VISIBLE);
							ColorStateList allRed = ColorStateList
									.valueOf(0xFFFF0000);
							callogNameTextView.setTextColor(allRed);
							callogNumTextView.setTextColor(allRed);
						} else {
							callogNameTextView.setTextColor(ColorStateList
									.valueOf(0xFF333333));
							callogNumTextView.setTextColor(ColorStateList
									.valueOf(0xFF666666));
							ivUnseen.setVisibility(View.GONE);
						}
						break;
					case None:
					default:
						break;
					}
				}
					break;

				case SMS:
				case FileTransfer:
				default:
					break;
				}
			}
			return view;
		}

		/**
		 * Returns the first matching member's memberName, else its nick, else the part before '@'.
		 * With no matching row it returns null, so the caller falls back to the contact service's
		 * name and then the number. The query itself uses the full number.
		 */
		private String initCurcorByPhoneNum(String phoneNum) {
			// 根据号码获取联系人名称
			String uc = phoneNum.split("@")[0];
			Cursor mcursor = mDatabase.query(mTableNameUCmember, memberColumns,
					"officeTel = ? or " + "homeTel = ? or " + "mobile1 = ? or "
							+ "mobile2 = ? or " + "uc = ?", new String[] {
							phoneNum, phoneNum, phoneNum, phoneNum, phoneNum },
					null, null, null);
			if (mcursor != null) {
				if (mcursor.getCount() > 0) {
					mcursor.moveToFirst();
					String memberName = mcursor.getString(mcursor
							.getColumnIndex("memberName"));
					String nick = mcursor.getString(mcursor
							.getColumnIndex("nick"));
					if (FecUtil.isNullString(memberName)) {
						if (FecUtil.isNullString(nick)) {
							memberName = uc;
						} else {
							memberName = nick;
						}
					}
					uc = memberName;
					mcursor.close();
				} else {
					mcursor.close();
					uc = null;
				}
			}
			return uc;
		}

	}

	/**
	 * Reads the member cursor by position; the dialog owns the cursor and closes it on dismiss, so
	 * this adapter must not outlive the dialog.
	 */
	class SelectGroupAdapter extends BaseAdapter {

		Cursor cr;
		String newPhoneNum;
		String selectMemberID;

		public SelectGroupAdapter(Cursor cursor, String phonenum) {
			cr = cursor;
			newPhoneNum = phonenum;
		}

		@Override
		public int getCount() {
			return cr.getCount();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the result of moving the cursor, not a row object.
			return cr.moveToPosition(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			if (null == view) {
				holder = new ViewHolder();
				view = LayoutInflater.from(ScreenMenuHistory.this).inflate(
						R.layout.contact_item_group, null);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			TextView groupname = (TextView) view
					.findViewById(R.id.tv_group_name);
			TextView count = (TextView) view.findViewById(R.id.tv_user_count);
			// The holder's memberID is overwritten on each bind, then copied into a final local so
			// each click uses its own row's ID.
			if (cr != null && cr.moveToPosition(position)) {

				holder.selectMemberID = cr.getString(cr
						.getColumnIndex("memberID"));
				groupname.setText(cr.getString(cr.getColumnIndex("memberName")));
				count.setVisibility(View.GONE);
			}
			final String memeberid = holder.selectMemberID;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismissing closes the cursor, but the memberID was already copied, so
					// addNewContact still gets it.
					mSelectDialog.dismiss();
					addNewContact(newPhoneNum, memeberid);
				}
			});

			return view;
		}
	}

	/**
	 * Holds the memberID of the row last bound to a recycled view.
	 */
	static class ViewHolder {
		String selectMemberID;
		String newPhoneNum;
	}

	class OnOptionItemClickEvent implements AdapterView.OnItemClickListener {
		List<Integer> menuTextList;

		public OnOptionItemClickEvent(List<Integer> menuTextList) {
			this.menuTextList = menuTextList;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// The clicked position indexes the same list that built the popup, so it yields the
			// label's string id.
			int textId = menuTextList.get(arg2);

			switch (textId) {
			case R.string.contactall_option_new:
				// "-1" marks a brand-new member, so addNewContact leaves MEMBERID out of the
				// bundle it passes to ContactNew.
				addNewContact(mNewPhone, "-1");
				break;
			case R.string.contact_savetoexist:
				showSelectDialog(mNewPhone);
				break;
			}

			mOptionPopupMenu.dismiss();
		}

	}

}
