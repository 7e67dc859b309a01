/*
 * Screen for adding or editing a contact. It fills a form, loading an existing member row when the
 * launching intent carries a member ID, and lets the user pick a group, gender, birth date and
 * avatar. It then sends the contact to the server as an XMPP IQ set request on a background
 * thread. A packet listener reports each reply as a message code to mhandler, which updates the UI
 * on the main thread; after a successful update that changed the group name, mhandler chains a
 * second member_move request before closing. Two shared cursors drive the form: mgroupcursor holds
 * the selectable groups and mcursor holds the edited member, and both are closed in onDestroy.
 */
package com.bw.acrophone.Screens;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.PinYin4j;
import com.bw.acrophone.Provider.Contacts;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.Constants;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.util.FormatTools;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.xmpp.data.MessageDao;

import java.io.File;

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

public class ContactNew extends Contact{
	
	/**
	 * Passed to the superclass as the screen id by the no-argument constructor.
	 */
	private static String TAG = ContactNew.class.getCanonicalName();
	
	protected EditText mEditTextName;
	protected EditText mEditTextUC;
	protected EditText mEditTextOfficeTel;
	protected EditText mEditTextMobile1;
	protected EditText mEditTextMobile2;
	protected EditText mEditTextHomeTel;
	protected EditText mEditTextEmail;
	protected EditText mEditTextGender;
	protected EditText mEditTextBirth;
	protected EditText mEditTextUnit;
	protected EditText mEditTextDuty;
	protected EditText mEditTextDepartment;
	protected TextView mTextViewGroup;
	protected EditText mEditTextOfficeAddr;
	protected EditText mEditTextHomeAddr;
	protected EditText mEditTextNote;
	protected ImageButton mButtonSave;
	protected ImageButton mButtonCancel;
	protected ImageView mImgAvatar;
	protected EditText mEditTextJid;
	protected Dialog mSelectDialog;
	
	/**
	 * Single scratch file shared by camera capture, the crop output, the source of the three saved
	 * avatar copies and the preview in updateAvatar.
	 */
	private final static String tmpAvatarName = ConnectionUtils.avatar + "temp.jpg";
	public static final String IMAGE_UNSPECIFIED = "image/*";
	protected String ImageLBase64;
	protected String ImageMBase64;
	protected String ImageSBase64;
	/**
	 * Stays "0" until a crop result has been processed; saveContacts attaches the three base64
	 * images only when it is "1".
	 */
	protected String ImageFlag = "0";

	LayoutInflater mInflater;
	private String mMemberID;
	/**
	 * Only set in edit mode, positioned on its first row; read by initEdit, saveContacts,
	 * saveMemberToGroups and handler case 0.
	 */
	private Cursor mcursor;
	private Cursor mgroupcursor;
	/**
	 * Set only by a click in the group picker and used only as the target group of a member_move
	 * request.
	 */
	private String selectgroupID;
	private ProgressDialog mpd;

	/**
	 * Request codes routing onActivityResult; NONE is compared with resultCode, where 0 is
	 * Activity.RESULT_CANCELED.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;
	public static final int PHOTOZOOM = 2; 
	public static final int PHOTORESOULT = 3;
	/**
	 * Initial date for the birth picker, month zero-based as DatePicker expects; each pick
	 * overwrites these so the dialog reopens on the last chosen date.
	 */
	private int mYear = 1980;
	private int mMonth = 0;
	private int mDay = 1;

	public ContactNew(){
		super(SCREEN_TYPE.CONTACT_NEW_T, TAG);
	}

	public ContactNew(SCREEN_TYPE eType, String id) {
		super(eType, id);
	}

	/**
	 * saveMemberToGroups blocks waiting for a reply, so it runs off the main thread; exceptions
	 * are only printed and the UI learns the outcome through handler codes 3 and 4.
	 */
	protected void moveMemberToGroup(){
		Thread mThread =new Thread(){
			@Override
			public void run() {
				try{
					saveMemberToGroups();
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mThread.start();
	}
	
	/**
	 * Builds a member_move request: groupID is the member's current group from mcursor and
	 * groupID_temp is the picked group, so mcursor must exist (edit mode). The current group is
	 * also stored in the global Constants.OriginGroupID. An error reply has already made the
	 * listener post code 4 before this method throws.
	 */
	protected void saveMemberToGroups() throws XMPPException{

		final Connection connection = ConnectionUtils.getConnection();
		final Contacts request = new Contacts();
		request.setType(IQ.Type.SET);

		request.personal.setMsgType("member_move");
		Constants.OriginGroupID = mcursor.getString(mcursor.getColumnIndex("groupID"));
		request.personal.group.groupID_temp = selectgroupID;
		request.personal.group.groupID = mcursor.getString(mcursor.getColumnIndex("groupID"));
		request.personal.item.memberID = mMemberID;

		// The collector is registered before sending so a fast reply cannot arrive unseen; it lets
		// this thread block, while the listener below reports to the UI.
		PacketCollector collector =
				connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));

		PacketListener myListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// The listener removes itself so only the first packet with this ID is reported.
				connection.removePacketListener(this);
				Log.v("PacketListener", "packetID = " + packet.getPacketID() + ",\nxml=" + packet.toXML() + ",type = " + ((IQ)packet).getType());
				// Any reply type other than RESULT, such as ERROR, is reported as a move failure.
				if(((IQ)packet).getType()==IQ.Type.RESULT) {
					mhandler.sendEmptyMessage(3);
				}
				else {
					mhandler.sendEmptyMessage(4);
				}
			}
		};

		connection.addPacketListener(myListener,new AndFilter(new PacketIDFilter(request.getPacketID())));
		connection.sendPacket(request);

		// Wait up to a certain number of seconds for a response.
		Contacts response = (Contacts) collector.nextResult(
				SmackConfiguration.getPacketReplyTimeout());

		// Stop queuing results
		collector.cancel();

		// These exceptions are only printed by the calling thread, so the UI learns the outcome
		// from the listener, or from message 4 sent here when no reply arrives.
		if (response == null) {
			connection.removePacketListener(myListener);
			mhandler.sendEmptyMessage(4);
			throw new XMPPException("No response from server.");
		}
		else if (response.getError() != null) {
			throw new XMPPException(response.getError());
		}
	}

	/**
	 * Order matters: initGroupCursor must run before initView, which reads the first group row for
	 * the default label; initView must run before initEdit, which fills the fields it finds;
	 * updatebyIntent runs last so a number passed in the intent overrides a loaded value. The
	 * intent must carry extras, and a missing MEMBERID means add mode.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_new);
		initHeaderView(getString(R.string.string_contact_new));
		mBtnOption.setVisibility(View.GONE);
		mButtonSave = (ImageButton)findViewById(R.id.btn_save);
		mButtonCancel = (ImageButton)findViewById(R.id.btn_cancel);
		mButtonSave.setOnClickListener(this);
		mButtonCancel.setOnClickListener(this);
		mMemberID = getIntent().getExtras().getString("MEMBERID");
		initGroupCursor();
		initView();

		if (mMemberID != null) {
			// Edit mode replaces the header title set above.
			initHeaderView(getString(R.string.contact_detail_menu_edit));
			initCurcorByMemberID(mMemberID);
			initEdit();
		}
		updatebyIntent(getIntent());
	}

	/**
	 * numtype picks which phone field receives num; for example numtype "mobile2" with num "123"
	 * fills only the second mobile field, and a null or unknown numtype changes nothing.
	 */
	private void updatebyIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		String numtype = bundle.getString("numtype");
		String num = bundle.getString("num");
		if (numtype != null) {
			if (numtype.equals("uc")) {
				mEditTextUC.setText(num);
			}
			else if (numtype.equals("officeTel")) {
				mEditTextOfficeTel.setText(num);
			}
			else if (numtype.equals("mobile1")) {
				mEditTextMobile1.setText(num);
			}
			else if (numtype.equals("mobile2")) {
				mEditTextMobile2.setText(num);
			}
			else if (numtype.equals("homeTel")) {
				mEditTextHomeTel.setText(num);
			}
		}
	}

	/**
	 * Copies each column of the joined member row into its field; groupName comes from the joined
	 * group table.
	 */
	private void initEdit() {
		mEditTextName.setText(mcursor.getString(mcursor.getColumnIndex("memberName")));
		mEditTextUC.setText(mcursor.getString(mcursor.getColumnIndex("uc")));
		mEditTextOfficeTel.setText(mcursor.getString(mcursor.getColumnIndex("officeTel")));
		mEditTextMobile1.setText(mcursor.getString(mcursor.getColumnIndex("mobile1")));
		mEditTextMobile2.setText(mcursor.getString(mcursor.getColumnIndex("mobile2")));
		mEditTextHomeTel.setText(mcursor.getString(mcursor.getColumnIndex("homeTel")));
		mEditTextEmail.setText(mcursor.getString(mcursor.getColumnIndex("email")));
		mEditTextGender.setText(mcursor.getString(mcursor.getColumnIndex("gender")));
		mEditTextBirth.setText(mcursor.getString(mcursor.getColumnIndex("birth")));
		mEditTextUnit.setText(mcursor.getString(mcursor.getColumnIndex("unit")));
		mEditTextDuty.setText(mcursor.getString(mcursor.getColumnIndex("duty")));
		mEditTextDepartment.setText(mcursor.getString(mcursor.getColumnIndex("department")));
		mTextViewGroup.setText(mcursor.getString(mcursor.getColumnIndex("groupName")));
		mEditTextOfficeAddr.setText(mcursor.getString(mcursor.getColumnIndex("officeAddr")));
		mEditTextHomeAddr.setText(mcursor.getString(mcursor.getColumnIndex("homeAddr")));
		mEditTextNote.setText(mcursor.getString(mcursor.getColumnIndex("note")));
		// A member that already has a jid keeps its UC number fixed by making that field
		// non-focusable.
		if (mcursor.getString(mcursor.getColumnIndex("jid"))!= null && !mcursor.getString(mcursor.getColumnIndex("jid")).isEmpty()) {
			mEditTextUC.setFocusable(false);
		}
		// The avatar is shown only when the stored avatarurl is non-empty; otherwise the layout's
		// default image stays.
		if (mcursor.getCount()>0 && mcursor.getString(mcursor.getColumnIndex("avatarurl"))!=null && !mcursor.getString(mcursor.getColumnIndex("avatarurl")).isEmpty()) {
			mImgAvatar.setImageURI(Uri.parse(mcursor.getString(mcursor.getColumnIndex("avatarurl"))));
		}

	}

	private void initCurcorByMemberID(String memberID) {
		// Joins membership, member and group tables for this member under the current account,
		// read from IDENTITY_IMPNUM with a fallback default; if the member sits in several groups,
		// the first row by pinyinShort is used.
		mcursor = mDatabase.rawQuery("select * from ucgroupmember INNER JOIN ucmember ON ucmember.memberID  = ucgroupmember.memberID INNER JOIN ucusergroup ON ucgroupmember.groupID = ucusergroup.groupID where ucmember.memberID = ? and ucmember.username = ? order by pinyinShort ASC",
				new String[]{memberID,((Engine)Engine.getInstance()).getConfigurationService().getString(NgnConfigurationEntry.IDENTITY_IMPNUM, "5000")});
		mcursor.moveToFirst();
	}

	private void initGroupCursor() {
		// Groups of the current account, excluding auth values 0, 2 and 4; the rows feed both the
		// picker list and the name-to-ID lookup in saveContacts. initView expects at least one row
		// here.
		mgroupcursor = mDatabase.query("ucusergroup", groupColumns, "username = ? and auth != 0 and auth !=4 and auth !=2", new String[]{((Engine)Engine.getInstance()).getConfigurationService().getString(NgnConfigurationEntry.IDENTITY_IMPNUM, "5000")}, null, null, null);
		mgroupcursor.moveToFirst();
	}

	private void initView(){
		mEditTextName = (EditText)findViewById(R.id.et_name);
		mEditTextUC = (EditText)findViewById(R.id.et_vid);
		mEditTextOfficeTel = (EditText)findViewById(R.id.et_contact_new_officetel);
		mEditTextMobile1 = (EditText)findViewById(R.id.et_contact_new_mobiletel);
		mEditTextMobile2 = (EditText)findViewById(R.id.et_contact_new_mobilete2);
		mEditTextHomeTel = (EditText)findViewById(R.id.et_contact_new_hometel);
		mEditTextEmail = (EditText)findViewById(R.id.et_contact_new_email);
		mEditTextGender = (EditText)findViewById(R.id.et_contact_new_gender);
		mEditTextBirth = (EditText)findViewById(R.id.et_contact_new_birth);
		mEditTextUnit = (EditText)findViewById(R.id.et_contact_new_company);
		mEditTextDuty = (EditText)findViewById(R.id.et_contact_new_duty);
		mEditTextDepartment = (EditText)findViewById(R.id.et_contact_new_department);
		mTextViewGroup = (TextView)findViewById(R.id.tv_contact_new_group);
		// Default group label is the first group row; in edit mode initEdit overwrites it with the
		// member's group.
		mTextViewGroup.setText(mgroupcursor.getString(mgroupcursor.getColumnIndex("groupName")));
		mEditTextOfficeAddr = (EditText)findViewById(R.id.et_contact_new_offaddr);
		mEditTextHomeAddr = (EditText)findViewById(R.id.et_contact_new_homeaddr);
		mEditTextNote = (EditText)findViewById(R.id.et_contact_new_note);
		mImgAvatar = (ImageView)findViewById(R.id.img_avatar);

		// On losing focus a duplicate UC only triggers a warning; the save button repeats the
		// check and blocks saving.
		mEditTextUC.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String UCstr = mEditTextUC.getText().toString();
					if (UCstr != null && !UCstr.isEmpty()) {
						if (MessageDao.getInstance().isUCExist(UCstr, mMemberID)) {
							Toast.makeText(ContactNew.this, "该UC号对应的联系人已存在！", Toast.LENGTH_SHORT).show();
						}
					}
				}

			}
		});

		mTextViewGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectDialog();
			}
		});
		// Gender is chosen from a fixed string array; which is the index of the tapped entry.
		mEditTextGender.setClickable(true);
		mEditTextGender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ContactNew.this)
				.setTitle(R.string.contact_genderselecttitle)
				.setItems(R.array.gender_select_item, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String[] items = getResources().getStringArray(R.array.gender_select_item);
						mEditTextGender.setText(items[which]);
					}
				});
				builder.create().show();

			}
		});

		mEditTextBirth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(ContactNew.this,
						new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						// DatePicker months are zero-based, hence the +1: picking 5 March 1990
						// gives monthOfYear 2 and the text "1990-3-5", without zero padding.
						mEditTextBirth.setText(mYear+"-"+(mMonth+1)+"-"+mDay);

					}
				}, mYear, mMonth, mDay).show();
			}
		});

	}

	private void showSelectPhotoDialog() {
		// Camera capture writes straight to tmpAvatarName through EXTRA_OUTPUT; a gallery pick
		// returns a URI in the result data. Each request code routes the result in
		// onActivityResult.
		new AlertDialog.Builder(this)
		.setTitle("头像设置")
		.setPositiveButton("拍照", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(tmpAvatarName)));
				startActivityForResult(i, PHOTOHRAPH);
			}
		})
		.setNegativeButton("相册", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);  
				intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);  
				startActivityForResult(intent, PHOTOZOOM);				
			}
		})
		.show();

	}

	protected void showSelectDialog() {

		// A new dialog is built on each call; the adapter's row clicks dismiss it through the
		// mSelectDialog field.
		mSelectDialog = new Dialog(this);

		mSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view  = LayoutInflater.from(this).inflate(R.layout.contact_group_listview, null);
		ListView listview = (ListView) view.findViewById(R.id.lv_listview);
		SelectGroupAdapter adapter = new SelectGroupAdapter();
		listview.setAdapter(adapter);
		mSelectDialog.setContentView(view);
		mSelectDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:

			// Save checks run in order: empty name first, then a UC number already used by another
			// contact, and only then the server save.
			String UCstr = mEditTextUC.getText().toString();
			if (checkEmpty()) {
				Toast.makeText(this, "联系人姓名不能为空！", Toast.LENGTH_SHORT).show();
			}
			else if (UCstr != null && !UCstr.isEmpty() && MessageDao.getInstance().isUCExist(UCstr, mMemberID)) {
				Toast.makeText(this, "该UC号对应的联系人已存在！", Toast.LENGTH_SHORT).show();
			}
			else {
				saveToServer();
			}
			break;
		// The title back button and cancel both leave the screen without saving.
		case R.id.btn_title_back:
		case R.id.btn_cancel:
			back();
			break;
		default:
			break;
		}
	}

	/**
	 * True only for a zero-length name, so a name of spaces passes.
	 */
	private boolean checkEmpty() {
		if (mEditTextName.getText().toString().isEmpty()) {
			return true;
		}
		return false;
	}

	private void saveToServer() {
		// The progress dialog stays up on success until mhandler dismisses it, possibly after a
		// chained group move.
		mpd = new ProgressDialog(this);
		mpd.show();
		Thread mThread = new Thread(){
			@Override
			public void run() {
				try {
					saveContacts();
				} catch (XMPPException e) {
					e.printStackTrace();
					if (mpd != null && mpd.isShowing()) {
						mpd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (mpd != null && mpd.isShowing()) {
						mpd.dismiss();
					}
				}
			};
		};
		mThread.start();
	}

	protected void saveContacts() throws XMPPException {

		// The group ID is resolved by matching the displayed group name against the group rows;
		// the last matching row wins, and if none matches groupid stays null.
		String groupid = null;
		for (int i = 0; i < mgroupcursor.getCount(); i++) {
			// Moving mgroupcursor here is harmless to the picker, since getView repositions the
			// cursor before every read.
			mgroupcursor.moveToPosition(i);
			if (mgroupcursor.getString(mgroupcursor.getColumnIndex("groupName")) != null && mgroupcursor.getString(mgroupcursor.getColumnIndex("groupName")).equals(mTextViewGroup.getText().toString())) {
				groupid = mgroupcursor.getString(mgroupcursor.getColumnIndex("groupID"));
			}
		}

		final Connection connection = ConnectionUtils.getConnection();
		final Contacts request = new Contacts();
		request.setType(IQ.Type.SET);
		// A present member ID turns the request into contact_update for that member; otherwise it
		// is contact_add.
		if (mMemberID != null) {
			request.personal.setMsgType("contact_update");
			request.personal.item.memberID = mMemberID;
		}
		else{
			request.personal.setMsgType("contact_add");
		}
		request.personal.group.groupID = groupid;
		request.personal.item.memberName = mEditTextName.getText().toString();
		// Pinyin fields are filled only for a non-empty name; both are left unset otherwise.
		if (!request.personal.item.memberName.isEmpty()) {
			request.personal.item.pinyin = PinYin4j.getPinYin(request.personal.item.memberName);
			request.personal.item.pinyinShort = PinYin4j.getPinYinHeadChar(request.personal.item.memberName);
		}
		request.personal.item.uc = mEditTextUC.getText().toString();
		// In edit mode the stored jid is resent with the update; in add mode it stays unset.
		if (null != mcursor) {
			request.personal.item.jid = mcursor.getString(mcursor.getColumnIndex("jid"));
		}
		request.personal.item.officeTel = mEditTextOfficeTel.getText().toString();
		request.personal.item.mobile1 = mEditTextMobile1.getText().toString();
		request.personal.item.mobile2 = mEditTextMobile2.getText().toString();
		request.personal.item.homeTel = mEditTextHomeTel.getText().toString();
		request.personal.item.email = mEditTextEmail.getText().toString();
		request.personal.item.gender = mEditTextGender.getText().toString();
		request.personal.item.birth = mEditTextBirth.getText().toString();
		request.personal.item.unit = mEditTextUnit.getText().toString();
		request.personal.item.duty = mEditTextDuty.getText().toString();
		request.personal.item.department = mEditTextDepartment.getText().toString();
		request.personal.item.officeAddr = mEditTextOfficeAddr.getText().toString();
		request.personal.item.homeAddr = mEditTextHomeAddr.getText().toString();
		request.personal.item.note = mEditTextNote.getText().toString();
		// Images are sent only after a new avatar was cropped during this screen's life.
		if (ImageFlag.equals("1")) {
			request.personal.item.imageFlag = ImageFlag;
			request.personal.item.imageL = ImageLBase64;
			request.personal.item.imageM = ImageMBase64;
			request.personal.item.imageS = ImageSBase64;

		}

		// Same collector-plus-listener pattern as saveMemberToGroups, reporting save success as 0
		// and failure as 1.
		PacketCollector collector =
				connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));

		PacketListener myListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				connection.removePacketListener(this);
				Log.v("PacketListener", "packetID = " + packet.getPacketID() + ",\nxml=" + packet.toXML() + ",type = " + ((IQ)packet).getType());
				if(((IQ)packet).getType()==IQ.Type.RESULT) {
					mhandler.sendEmptyMessage(0);
				}
				else {
					mhandler.sendEmptyMessage(1);
				}
			}
		};

		connection.addPacketListener(myListener,new AndFilter(new PacketIDFilter(request.getPacketID())));
		connection.sendPacket(request);

		// Wait up to a certain number of seconds for a response.
		Contacts response = (Contacts) collector.nextResult(
				SmackConfiguration.getPacketReplyTimeout());

		// Stop queuing results
		collector.cancel();

		if (response == null) {
			// On timeout no listener will fire, so the listener is removed and the failure posted
			// here.
			connection.removePacketListener(myListener);
			mhandler.sendEmptyMessage(1);
			throw new XMPPException("No response from server.");
		}
		else if (response.getError() != null) {
			throw new XMPPException(response.getError());
		}
	}

	/**
	 * Created with no explicit looper while the activity is constructed, so messages are handled
	 * on the main thread: 0 save succeeded, 1 save failed, 3 group move succeeded, 4 group move
	 * failed.
	 */
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 接收消息并且去更新UI线程上的控件内容
			switch (msg.what) {
			case 0:
				Toast.makeText(ContactNew.this, "保存成功", Toast.LENGTH_SHORT).show();
				
				// After a successful update whose group label differs from the stored group, a
				// member_move follows and the progress dialog stays up; for example, stored
				// "Friends" and picked "Work" send a move before closing.
				if (mMemberID != null && !mcursor.getString(mcursor.getColumnIndex("groupName")).trim().equals(mTextViewGroup.getText().toString().trim())) {
					moveMemberToGroup();
				} else {
					if (mpd != null) {
						mpd.dismiss();
					}
					back();
				}
				break;

			case 1:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(ContactNew.this, "保存失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(ContactNew.this, "移动组成功", Toast.LENGTH_SHORT).show();
				back();
				break;

			case 4:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(ContactNew.this, "移动组失败", Toast.LENGTH_SHORT).show();
				// A failed move still closes the screen, since the contact update itself
				// succeeded.
				back();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Lists one row per group cursor row and writes the tapped group back to the form.
	 */
	class SelectGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mgroupcursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mgroupcursor.moveToPosition(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled row views are rebound on every call, including their click listener.
			View view = convertView;

			if (view == null) {
				view = LayoutInflater.from(ContactNew.this).inflate(R.layout.contact_item_group, null);
			}

			final TextView groupname = (TextView)view.findViewById(R.id.tv_group_name);
			String groupID = null;
			TextView count = (TextView) view.findViewById(R.id.tv_user_count);
			if (mgroupcursor != null && mgroupcursor.moveToPosition(position)) {
				groupname.setText(mgroupcursor.getString(mgroupcursor.getColumnIndex("groupName")));
				groupID = mgroupcursor.getString(mgroupcursor.getColumnIndex("groupID"));
				count.setVisibility(View.GONE);
			}

			final String name = groupname.getText().toString();
			// Copying into finals keeps each row's listener tied to its own name and ID even when
			// the view is reused.
			final String id = groupID;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSelectDialog.dismiss();
					selectgroupID = id;
					mTextViewGroup.setText(name);
				}
			});

			return view;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("Acrophone", "onActivityResult requestCode = " + requestCode);
		// A canceled capture, gallery pick or crop ends handling here.
		if (resultCode == NONE)  
			return; 
		// 拍照  
		if (requestCode == PHOTOHRAPH) { 
			Log.d("Acrophone", "设置文件保存路径这里放在跟目录下");
			File picture = new File(tmpAvatarName);
			startPhotoZoomAndSave(Uri.fromFile(picture), tmpAvatarName);
		}  

		if (data == null)
			return;  
		// 读取相册缩放图片  
		if (requestCode == PHOTOZOOM){
			// The picked gallery image is cropped into the scratch file.
			startPhotoZoomAndSave(data.getData(), tmpAvatarName);
		}  
		// 处理结果  
		if (requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras(); 
			if (extras != null) {
				Log.d("Acrophone", "extras != null");
				// Writes three copies under the avatar folder for the login name, suffixed S, M
				// and L and passed size arguments 32, 96 and 256, then base64-encodes each for the
				// next save.
				Util.saveHeadToSdcard(tmpAvatarName, ConnectionUtils.avatar + ConnectionUtils.loginName + "/" +
						ConnectionUtils.loginName + "S.jpg", 32);
				Util.saveHeadToSdcard(tmpAvatarName, ConnectionUtils.avatar + ConnectionUtils.loginName + "/" +
						ConnectionUtils.loginName + "M.jpg", 96);
				Util.saveHeadToSdcard(tmpAvatarName, ConnectionUtils.avatar + ConnectionUtils.loginName + "/" +
						ConnectionUtils.loginName + "L.jpg", 256);

				File L = new File(ConnectionUtils.avatar + ConnectionUtils.loginName + "/" +
						ConnectionUtils.loginName + "L.jpg");
				ImageLBase64 = FormatTools.setFileToBase64(L);
				File M = new File(ConnectionUtils.avatar + ConnectionUtils.loginName + "/" +
						ConnectionUtils.loginName + "M.jpg");
				ImageMBase64 = FormatTools.setFileToBase64(M);
				File S = new File(ConnectionUtils.avatar + ConnectionUtils.loginName + "/" +
						ConnectionUtils.loginName + "S.jpg");
				ImageSBase64 = FormatTools.setFileToBase64(S);
				ImageFlag = "1";

				updateAvatar();
			}  
		}  

	}  

	// 裁剪头像并设置头像保存路径  
	public void startPhotoZoomAndSave(Uri uri, String fileName) {  
		Log.d("Acrophone", "startPhotoZoom uri = " + uri.toString());

		// Crop request with a 1:1 aspect ratio, writing a JPEG to fileName; the result returns as
		// PHOTORESOULT, and source and output may be the same file.
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");  
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("output", Uri.fromFile(new File(fileName)));  
		intent.putExtra("outputFormat", "JPEG"); 
		startActivityForResult(intent, PHOTORESOULT); 
	}  

	private void updateAvatar() {
		File img = new File(tmpAvatarName);
		if (img.exists()) {
			// Clearing first makes the ImageView reload, since setting the same file URI again
			// would otherwise be skipped.
			mImgAvatar.setImageDrawable(null);
			mImgAvatar.setImageURI(Uri.fromFile(img));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mcursor is null in add mode, hence the check.
		if (mcursor != null) {
			mcursor.close();
		}
		if (mgroupcursor != null) {
			mgroupcursor.close();
		}
	}

}
