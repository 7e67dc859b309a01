/*
 * Shows an XMPP vCard in an Android screen and, for the user's own card, lets it be edited and
 * saved. onCreate reads the "JID" extra: null selects the user's own editable card, and any other
 * value shows that contact's card read-only. initView binds the editors, and initVcardByJid loads
 * the card on a background task. parseVcardInfo then fills the editors and only afterwards
 * attaches the text watcher, so loading never counts as an edit. saveVcard writes every editor
 * back into the shared mVcard, adds the cropped avatar when one is pending, and saves on a
 * background task. An avatar comes from camera or gallery, passes through a crop step, and
 * onActivityResult stores three sized copies.
 */
package com.bw.acrophone.Screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.R;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.util.FormatTools;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.util.FecUtil;

import java.io.File;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Implements TextWatcher so that one instance listens to all 26 editors; afterTextChanged is the
 * only callback with a body.
 */
public class ContactVcard extends Contact implements TextWatcher{

	/**
	 * Used as the screen id by the no-argument constructor as well as for identification.
	 */
	private static String TAG = ContactVcard.class.getCanonicalName();
	/**
	 * Taken from the intent in onCreate and never changed afterwards; null means the user's own
	 * card. It decides focusability, what an avatar tap does, the UC text, the avatar lookup and
	 * whether the save bar appears.
	 */
	private String mJid;
	private ProgressDialog mpd;
	/**
	 * Created fresh by initVcardByJid and shared by the load task, parseVcardInfo and saveVcard,
	 * so a save sends the loaded card with the edited values written over it.
	 */
	protected VCard mVcard;
	
	private String selectgroupID;
	private Cursor mgroupcursor;
	private Cursor mcursor;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * NONE is compared against resultCode, where 0 is Activity.RESULT_CANCELED. The other three
	 * are request codes: camera capture, gallery pick and crop.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESOULT = 3;

	protected EditText mEditTextName;		//姓名
	protected EditText mEditTextNick;		//昵称
	protected EditText mEditTextUC;			//uc号
	protected EditText mEditTextCompany;	//公司
	protected EditText mEditTextDepartment;	//部门
	protected EditText mEditTextPosition;	//职位
	protected EditText mEditTextEmail;		//电子邮件
	protected EditText mEditTextOfficeTel;	//单位电话
	protected EditText mEditTextHomeTel;	//家庭电话
	protected EditText mEditTextMobile1;	//手机1
	protected EditText mEditTextMobile2;	//手机2
	protected EditText mEditTextBusinessStreet;		//单位街道
	protected EditText mEditTextBusinessCity;		//单位城市
	protected EditText mEditTextBusinessProvince;	//单位省份
	protected EditText mEditTextBusinessCountry;	//单位国家(地区)
	protected EditText mEditTextBusinessPostcode;	//单位邮编
	protected EditText mEditTextBusinessFax;		//单位传真
	protected EditText mEditTextHomeStreet;			//家庭街道
	protected EditText mEditTextHomeCity;			//家庭城市
	protected EditText mEditTextHomeProvince;		//家庭省份
	protected EditText mEditTextHomeCountry;		//家庭国家(地区)
	protected EditText mEditTextHomePostcode;		//家庭邮编
	protected EditText mEditTextOtherPage;			//网页
	protected EditText mEditTextOtherBirthday;		//生日
	protected EditText mEditTextOtherNote;			//备注
	protected EditText mEditTextOtherSignature;		//个性签名
	
	protected ImageView mImgAvatar;
	/**
	 * The three base64 strings and ImageFlag are set together after a crop; ImageFlag "1" marks an
	 * avatar waiting to be saved. A successful save clears the strings and resets the flag to "0".
	 */
	protected String ImageSBase64;
	protected String ImageMBase64;
	protected String ImageLBase64;	
	protected Boolean isModify = false;
	protected String ImageFlag = "0";
	
	/**
	 * Static path shared by the camera output, the crop output and updateAvatar's preview, so each
	 * new photo or crop overwrites the previous one.
	 */
	private static String tmpAvatarName = ConnectionUtils.avatar + "temp.jpg";
	private String avatarfilename;

	LayoutInflater mInflater;
	private int mYear = 1980;
	private int mMonth = 0;
	private int mDay = 1;

	protected Dialog mSelectDialog;
	protected LinearLayout mButtonLayout;
	protected ImageButton mButtonSave;
	protected ImageButton mButtonCancel;
	
	/**
	 * The second constructor lets subclasses supply their own screen type and id.
	 */
	public ContactVcard() {
		super(SCREEN_TYPE.CONTACT_VCARD_T, TAG);
	}

	public ContactVcard(SCREEN_TYPE type, String id) {
		super(type, id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_vcard);
		initHeaderView(getString(R.string.contact_vcard));
		// The header's option button has no use on this screen, so it is hidden.
		mBtnOption.setVisibility(View.GONE);

		mButtonLayout = (LinearLayout)findViewById(R.id.contact_vcard_bottom);
		mButtonSave = (ImageButton) findViewById(R.id.btn_save);
		mButtonCancel = (ImageButton) findViewById(R.id.btn_cancel);
		mButtonSave.setOnClickListener(this);
		mButtonCancel.setOnClickListener(this);
		
		mpd = new ProgressDialog(this);

		// The intent must carry extras, because getExtras() is dereferenced directly; a missing
		// "JID" key yields null and so selects the user's own card.
		mJid = getIntent().getExtras().getString("JID");
		if(mJid == null){
   			avatarfilename = ConnectionUtils.loginName+"@"+ConnectionUtils.host;
		}else{
			avatarfilename = mJid;
		}
		Log.v("acrophone","ContactVcard in mJid = "+mJid);
		// Must run after mJid is set, since initView uses it to pick focusability and the avatar
		// click action. It must also run before initVcardByJid, because parseVcardInfo writes into
		// the editors it binds.
		initView();
		// The save/cancel bar stays hidden until an edit or a new avatar makes it visible.
		mButtonLayout.setVisibility(View.GONE);
		initVcardByJid(mJid);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both cursors are closed only when they were assigned.
		if (mcursor != null)
			mcursor.close();
		if (mgroupcursor != null)
			mgroupcursor.close();
	}

	/**
	 * Loads the card off the UI thread, then fills the screen on the UI thread. The task reports
	 * false when there is no connection, when the connection is not authenticated, or when load
	 * throws. In that case only a failure toast is shown and the editors stay empty.
	 */
	private void initVcardByJid(final String Jid) {
		if (mpd != null) {
			mpd.show();
		}
		// Created on the UI thread before the task starts, so the same object is later read by
		// parseVcardInfo and written by saveVcard.
		mVcard = new VCard();
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean result = false;
				if (ConnectionUtils.getConnection() != null
						&& ConnectionUtils.getConnection().isAuthenticated()) {
					try {
						// A null or empty Jid loads the authenticated user's own card; any other
						// value loads that JID's card.
						if (Jid != null && !Jid.isEmpty())
							mVcard.load(ConnectionUtils.getConnection(), Jid);
						else
							mVcard.load(ConnectionUtils.getConnection());
						result = true;

					} catch (XMPPException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The progress dialog is dismissed on the UI thread whether the load succeeded or
				// failed.
				if (mpd != null) {
					mpd.dismiss();
				}

				if (result) {
					parseVcardInfo();
				} else {
					Toast.makeText(ContactVcard.this, "个人名片获取失败，请重试",
							Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		}.execute();

	}

	/**
	 * Copies vCard fields into the editors using the same keys that saveVcard writes back, so a
	 * load followed by a save keeps each value in its own field.
	 */
	protected void parseVcardInfo() {

		mEditTextName.setText(mVcard.getField("FN"));
		mEditTextNick.setText(mVcard.getField("NICKNAME"));
		// The JABBERID value is used only to find the avatar when mJid is null; the UC editor
		// itself is filled from mJid.
		String uc = mVcard.getField("JABBERID");
		if (!FecUtil.isNullString(mJid)) {
			// Only the part before '@' is shown, for example "bob@host" becomes "bob"; a JID
			// without '@' is shown whole.
			if (mJid.indexOf("@") != -1) {
				mEditTextUC.setText(mJid.subSequence(0, mJid.indexOf("@")));
			} else {
				mEditTextUC.setText(mJid);
			}
		}
		mEditTextCompany.setText(mVcard.getOrganization());
		mEditTextDepartment.setText(mVcard.getOrganizationUnit());
		mEditTextPosition.setText(mVcard.getField("TITLE"));
		mEditTextEmail.setText(mVcard.getField("EMAIL_ACRO"));
		// Phones map as work VOICE to office, home VOICE to home, work CELL to mobile 1 and home
		// CELL to mobile 2; saveVcard uses the same pairs.
		mEditTextOfficeTel.setText(mVcard.getPhoneWork("VOICE"));
		mEditTextHomeTel.setText(mVcard.getPhoneHome("VOICE"));
		mEditTextMobile1.setText(mVcard.getPhoneWork("CELL"));
		mEditTextMobile2.setText(mVcard.getPhoneHome("CELL"));
		mEditTextBusinessStreet.setText(mVcard.getAddressFieldWork("STREET"));
		mEditTextBusinessCity.setText(mVcard.getAddressFieldWork("LOCALITY"));
		mEditTextBusinessProvince
				.setText(mVcard.getAddressFieldWork("REGION"));
		mEditTextBusinessCountry.setText(mVcard.getAddressFieldWork("CTRY"));
		mEditTextBusinessPostcode.setText(mVcard.getAddressFieldWork("PCODE"));
		mEditTextBusinessFax.setText(mVcard.getPhoneWork("FAX"));
		mEditTextHomeStreet.setText(mVcard.getAddressFieldHome("STREET"));
		mEditTextHomeCity.setText(mVcard.getAddressFieldHome("LOCALITY"));
		mEditTextHomeProvince.setText(mVcard.getAddressFieldHome("REGION"));
		mEditTextHomeCountry.setText(mVcard.getAddressFieldHome("CTRY"));
		mEditTextHomePostcode.setText(mVcard.getAddressFieldHome("PCODE"));
		mEditTextOtherPage.setText(mVcard.getField("URL"));
		mEditTextOtherBirthday.setText(mVcard.getField("Birthday"));
		mEditTextOtherNote.setText(mVcard.getField("Note"));
		mEditTextOtherSignature.setText(mVcard.getField("DESC"));

		// With mJid set, the path comes from the JID. Otherwise it comes from JABBERID with any
		// resource after '/' removed, for example "alice@host/phone" becomes "alice@host". If both
		// are null, avatar keeps its initial value.
		String avatar = "";
		
		Log.e("-------------", uc + "+++++++++++"+mJid);
		if (mJid != null) {
			if (mJid.indexOf("@") != -1) {
				avatar = FecUtil.getAvatarUrlByJid(mJid);
			} else {
				
				avatar = FecUtil.getAvatarUrlByJid(mJid);
				
			}
		} else {
			if (uc != null) {
				// 如果vcard中有UC号，走该分支
				if (uc.indexOf("@") != -1) {
					if (uc.indexOf("/") != -1) {
						avatar = FecUtil.getAvatarUrlByJid(uc.substring(0,
								uc.indexOf("/")));
					} else {
						avatar = FecUtil.getAvatarUrlByJid(uc);
					}
				} else {
					if (uc.indexOf("/") != -1) {
						avatar = FecUtil.getAvatarUrlByJid(uc.substring(0,
								uc.indexOf("/")));
					} else {
						avatar = FecUtil.getAvatarUrlByJid(uc);
					}

				}
			}
		}

		// Only an avatar file already stored locally is shown; nothing is downloaded here.
		File f = new File(avatar);
		if (f.exists()) {
			mImgAvatar.setImageURI(Uri.parse(avatar));
		}
		// Attached after all setText calls above, so filling the editors neither sets isModify nor
		// shows the save bar.
		addTextWatch();
	}

	private void initEdit() {
	}

	/**
	 * Binds every editor and configures the avatar; it depends on mJid already being set.
	 */
	private void initView() {
		mEditTextName = (EditText) findViewById(R.id.et_vcard_name);
		mEditTextNick = (EditText) findViewById(R.id.et_vcard_nick);
		mEditTextUC = (EditText) findViewById(R.id.et_vcard_uc);
		mEditTextCompany = (EditText) findViewById(R.id.et_vcard_company);
		mEditTextDepartment = (EditText) findViewById(R.id.et_vcard_depart);
		mEditTextPosition = (EditText) findViewById(R.id.et_vcard_position);
		mEditTextEmail = (EditText) findViewById(R.id.et_vcard_email);
		mEditTextOfficeTel = (EditText) findViewById(R.id.et_vcard_worknum);
		mEditTextHomeTel = (EditText) findViewById(R.id.et_vcard_homenum);
		mEditTextMobile1 = (EditText) findViewById(R.id.et_vcard_mobile1);
		mEditTextMobile2 = (EditText) findViewById(R.id.et_vcard_mobile2);
		mEditTextBusinessStreet = (EditText) findViewById(R.id.et_vcard_businessstreet);
		mEditTextBusinessCity = (EditText) findViewById(R.id.et_vcard_businesscity);
		mEditTextBusinessProvince = (EditText) findViewById(R.id.et_vcard_businessprovince);
		mEditTextBusinessCountry = (EditText) findViewById(R.id.et_vcard_businesscountry);
		mEditTextBusinessPostcode = (EditText) findViewById(R.id.et_vcard_businesspostcode);
		mEditTextBusinessFax = (EditText) findViewById(R.id.et_vcard_businessfax);
		mEditTextHomeStreet = (EditText) findViewById(R.id.et_vcard_familystreet);
		mEditTextHomeCity = (EditText) findViewById(R.id.et_vcard_familycity);
		mEditTextHomeProvince = (EditText) findViewById(R.id.et_vcard_familyprovince);
		mEditTextHomeCountry = (EditText) findViewById(R.id.et_vcard_familycountry);
		mEditTextHomePostcode = (EditText) findViewById(R.id.et_vcard_familypostcode);
		mEditTextOtherPage = (EditText) findViewById(R.id.et_vcard_otherpage);
		mEditTextOtherBirthday = (EditText) findViewById(R.id.et_vcard_otherbirthday);
		mEditTextOtherNote = (EditText) findViewById(R.id.et_vcard_othernote);
		mEditTextOtherSignature = (EditText) findViewById(R.id.et_vcard_othersignature);

		// For another contact's card, every editor is made non-focusable, so the card can be
		// viewed but not typed into.
		if (mJid != null) {
			mEditTextName.setFocusable(false);
			mEditTextNick.setFocusable(false);
			mEditTextUC.setFocusable(false);
			mEditTextCompany.setFocusable(false);
			mEditTextDepartment.setFocusable(false);
			mEditTextPosition.setFocusable(false);
			mEditTextEmail.setFocusable(false);
			mEditTextOfficeTel.setFocusable(false);
			mEditTextHomeTel.setFocusable(false);
			mEditTextMobile1.setFocusable(false);
			mEditTextMobile2.setFocusable(false);
			mEditTextBusinessStreet.setFocusable(false);
			mEditTextBusinessCity.setFocusable(false);
			mEditTextBusinessProvince.setFocusable(false);
			mEditTextBusinessCountry.setFocusable(false);
			mEditTextBusinessPostcode.setFocusable(false);
			mEditTextBusinessFax.setFocusable(false);
			mEditTextHomeStreet.setFocusable(false);
			mEditTextHomeCity.setFocusable(false);
			mEditTextHomeProvince.setFocusable(false);
			mEditTextHomeCountry.setFocusable(false);
			mEditTextHomePostcode.setFocusable(false);
			mEditTextOtherPage.setFocusable(false);
			mEditTextOtherBirthday.setFocusable(false);
			mEditTextOtherNote.setFocusable(false);
			mEditTextOtherSignature.setFocusable(false);
		}

		mImgAvatar = (ImageView) findViewById(R.id.img_vcard_avatar);
		// For a contact, a tap enlarges the locally cached avatar in a dialog that closes when the
		// picture is tapped, and does nothing if no file exists. For the own card, a tap opens the
		// photo source choice.
		if (mJid != null) {
			mImgAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mVcard != null) {
						File f = new File(FecUtil.getAvatarUrlByJid(mJid));
						if (f != null && f.exists()) {
							View imgEntryView = LayoutInflater.from(
									ContactVcard.this).inflate(
									R.layout.dialog_photo_entry, null);
							final AlertDialog dialog = new AlertDialog.Builder(
									ContactVcard.this).create();
							ImageView img = (ImageView) imgEntryView
									.findViewById(R.id.large_image);
							img.setImageURI(Uri.parse(FecUtil
									.getAvatarUrlByJid(mJid)));
							dialog.setView(imgEntryView); // 自定义dialog
							dialog.show();
							// 点击大图是dialog消失
							imgEntryView.setOnClickListener(new View.OnClickListener() {

								public void onClick(View paramView) {
									dialog.cancel();
								}
							});

						}
					}
				}
			});
		} else {
			mImgAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showSelectPhotoDialog();
				}
			});
		}
		// Whatever mJid is, the view starts with the user's own saved medium avatar from the vcard
		// folder, when that file exists. parseVcardInfo later replaces it when a cached avatar for
		// the loaded card is found.
		String ftpAvatarName = Util.AVATARPATH + "/"
				+ ConnectionUtils.loginName + "/vcard/"
				+ ConnectionUtils.loginName + "@" + ConnectionUtils.host
				+ "_M.jpg";
		File file = new File(ftpAvatarName);
		if (file != null && file.exists()) {
			// Clearing the drawable first makes setImageURI reload the file even when the URI
			// equals the one already set.
			mImgAvatar.setImageDrawable(null);
			mImgAvatar.setImageURI(Uri.parse(ftpAvatarName));
		}
	}

	// 给编辑框添加监听事件
	private void addTextWatch() {
		// Called once from parseVcardInfo after a successful load; calling it again would register
		// this listener a second time on each editor.
		mEditTextName.addTextChangedListener(this);
		mEditTextNick.addTextChangedListener(this);
		mEditTextUC.addTextChangedListener(this);
		mEditTextCompany.addTextChangedListener(this);
		mEditTextDepartment.addTextChangedListener(this);
		mEditTextPosition.addTextChangedListener(this);
		mEditTextEmail.addTextChangedListener(this);
		mEditTextOfficeTel.addTextChangedListener(this);
		mEditTextHomeTel.addTextChangedListener(this);
		mEditTextMobile1.addTextChangedListener(this);
		mEditTextMobile2.addTextChangedListener(this);
		mEditTextBusinessStreet.addTextChangedListener(this);
		mEditTextBusinessCity.addTextChangedListener(this);
		mEditTextBusinessProvince.addTextChangedListener(this);
		mEditTextBusinessCountry.addTextChangedListener(this);
		mEditTextBusinessPostcode.addTextChangedListener(this);
		mEditTextBusinessFax.addTextChangedListener(this);
		mEditTextHomeStreet.addTextChangedListener(this);
		mEditTextHomeCity.addTextChangedListener(this);
		mEditTextHomeProvince.addTextChangedListener(this);
		mEditTextHomeCountry.addTextChangedListener(this);
		mEditTextHomePostcode.addTextChangedListener(this);
		mEditTextOtherPage.addTextChangedListener(this);
		mEditTextOtherBirthday.addTextChangedListener(this);
		mEditTextOtherNote.addTextChangedListener(this);
		mEditTextOtherSignature.addTextChangedListener(this);
	}

	/**
	 * The camera option tells the camera to write into tmpAvatarName, so its result arrives
	 * without image data. The gallery option returns the picked image's URI in the result intent.
	 * Both results continue to the crop step in onActivityResult.
	 */
	private void showSelectPhotoDialog() {
		new AlertDialog.Builder(this)
				.setTitle("头像设置")
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 指定调用相机拍照后照片的储存路径
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(tmpAvatarName)));
								startActivityForResult(intent,
										PHOTOHRAPH);
							}
						})
				.setNegativeButton("相册",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										IMAGE_UNSPECIFIED);
								startActivityForResult(intent,
										PHOTOZOOM);
							}
						}).show();
	}

	/**
	 * Lists groups from mgroupcursor in an untitled dialog; tapping a row stores its groupID in
	 * selectgroupID and closes the dialog.
	 */
	protected void showSelectDialog() {
		mSelectDialog = new Dialog(this);
		mSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = LayoutInflater.from(this).inflate(
				R.layout.contact_group_listview, null);
		ListView listview = (ListView) view.findViewById(R.id.lv_listview);

		SelectGroupAdapter adapter = new SelectGroupAdapter();

		listview.setAdapter(adapter);

		mSelectDialog.setContentView(view);
		mSelectDialog.show();

	}

	/**
	 * Every row is read from the shared mgroupcursor, so getCount needs that cursor to be assigned
	 * before the list is shown.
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
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(ContactVcard.this).inflate(
						R.layout.contact_item_group, null);
			}
			TextView groupname = (TextView) view
					.findViewById(R.id.tv_group_name);
			TextView count = (TextView) view.findViewById(R.id.tv_user_count);
			String id = null;
			if (mgroupcursor != null) {

				// Moves the shared cursor to the row and reads the groupName and groupID columns;
				// if the move fails, id stays null and the row keeps whatever text it had.
				if (mgroupcursor.moveToPosition(position)) {
					// 应该根据数据库扫描结果，将数据显示到界面上
					groupname.setText(mgroupcursor.getString(mgroupcursor
							.getColumnIndex("groupName")));
					id = mgroupcursor.getString(mgroupcursor
							.getColumnIndex("groupID"));
					count.setVisibility(View.GONE);

				}
			}
			groupname.getText().toString();

			// A final copy is needed so the click listener created for this row can capture the
			// row's id.
			final String groupID = id;

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSelectDialog.dismiss();

					selectgroupID = groupID;

				}
			});
			return view;
		}

	}

	@Override
	public void onClick(View v) {
		// The title back button and the cancel button both leave the screen through back(); only
		// the save button calls saveVcard.
		switch (v.getId()) {
		case R.id.btn_title_back:
			back();
			break;
		case R.id.btn_cancel:
			back();
			break;
		case R.id.btn_save:
			saveVcard();
		}
	}

	/**
	 * Every editor is written back, including empty ones, so clearing an editor and saving stores
	 * an empty value for that field.
	 */
	private void saveVcard() {
		mVcard.setField("FN", mEditTextName.getText().toString());
		mVcard.setField("NICKNAME", mEditTextNick.getText().toString());
		// JABBERID is rebuilt from the UC field plus the current host, e.g. "name" becomes
		// "name@host", unless the UC field is empty. parseVcardInfo shows only the part before '@'.
		if (!mEditTextUC.getText().toString().isEmpty()) {
			mVcard.setField("JABBERID", mEditTextUC.getText().toString() + "@"
					+ ConnectionUtils.host);
		}
		mVcard.setOrganization(mEditTextCompany.getText().toString());
		mVcard.setOrganizationUnit(mEditTextDepartment.getText().toString());
		mVcard.setField("TITLE", mEditTextPosition.getText().toString());
		mVcard.setField("EMAIL_ACRO", mEditTextEmail.getText().toString());
		mVcard.setPhoneWork("VOICE", mEditTextOfficeTel.getText().toString());
		mVcard.setPhoneHome("VOICE", mEditTextHomeTel.getText().toString());
		mVcard.setPhoneWork("CELL", mEditTextMobile1.getText().toString());
		mVcard.setPhoneHome("CELL", mEditTextMobile2.getText().toString());
		mVcard.setAddressFieldWork("STREET", mEditTextBusinessStreet.getText()
				.toString());
		mVcard.setAddressFieldWork("LOCALITY", mEditTextBusinessCity.getText()
				.toString());
		mVcard.setAddressFieldWork("REGION", mEditTextBusinessProvince
				.getText().toString());
		mVcard.setAddressFieldWork("CTRY", mEditTextBusinessCountry.getText()
				.toString());
		mVcard.setAddressFieldWork("PCODE", mEditTextBusinessPostcode.getText()
				.toString());
		mVcard.setPhoneWork("FAX", mEditTextBusinessFax.getText().toString());
		mVcard.setAddressFieldHome("STREET", mEditTextHomeStreet.getText()
				.toString());
		mVcard.setAddressFieldHome("LOCALITY", mEditTextHomeCity.getText()
				.toString());
		mVcard.setAddressFieldHome("REGION", mEditTextHomeProvince.getText()
				.toString());
		mVcard.setAddressFieldHome("CTRY", mEditTextHomeCountry.getText()
				.toString());
		mVcard.setAddressFieldHome("PCODE", mEditTextHomePostcode.getText()
				.toString());
		mVcard.setField("URL", mEditTextOtherPage.getText().toString());
		mVcard.setField("Birthday", mEditTextOtherBirthday.getText().toString());
		mVcard.setField("Note", mEditTextOtherNote.getText().toString());
		mVcard.setField("DESC", mEditTextOtherSignature.getText().toString());

		// Avatar fields are sent only when a crop has finished since the last save; any size whose
		// base64 string is null is skipped.
		if (ImageFlag.equals("1")) {
			mVcard.setField("AVATAR_FLAG", ImageFlag);
			if (ImageSBase64 != null) {
				mVcard.setField("AVATAR_S", ImageSBase64);
			}
			if (ImageMBase64 != null) {
				mVcard.setField("AVATAR_M", ImageMBase64);
			}
			if (ImageLBase64 != null) {
				mVcard.setField("AVATAR_L", ImageLBase64);
			}
		}

		// Saves in the background with the same connection checks as the load. A false result
		// comes from a missing or unauthenticated connection or from save throwing.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean result = false;
				if (ConnectionUtils.getConnection() != null
						&& ConnectionUtils.getConnection().isAuthenticated()) {
					try {
						mVcard.save(ConnectionUtils.getConnection());
						result = true;
					} catch (XMPPException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (mpd != null) {
					mpd.dismiss();
				}
				// On success the bar is hidden and the pending avatar is cleared, so the next save
				// does not resend it. ConnectionUtils.vCard is then reloaded with the user's own
				// card from the server.
				if (result) {
					Toast.makeText(ContactVcard.this, "个人名片保存成功",
							Toast.LENGTH_SHORT).show();
					mButtonLayout.setVisibility(View.GONE);
					ImageLBase64 = null;
					ImageMBase64 = null;
					ImageSBase64 = null;
					ImageFlag = "0";
					try {
						ConnectionUtils.vCard.load(ConnectionUtils.getConnection());
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ContactVcard.this, "个人名片保存失败，请重试",
							Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		}.execute();
	}

	/**
	 * Returns true when the name editor holds no text.
	 */
	private boolean checkEmpty() {
		return mEditTextName.getText().toString().isEmpty();
	}

	/**
	 * 从相册或拍照获取图像后需要实现的方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("Acrophone", "onActivityResult requestCode = " + requestCode);
		// A cancelled camera, gallery or crop activity returns 0 and is ignored. The camera result
		// is handled without data because the photo is already in tmpAvatarName. Gallery and crop
		// results need the returned intent.
		if (resultCode != NONE) {
			if (requestCode == PHOTOHRAPH) {
				Log.d("Acrophone", "设置文件保存路径这里放在跟目录下");
				
				File picture = new File(tmpAvatarName);
				// The camera photo is cropped back into the same temporary file.
				startPhotoZoomAndSave(Uri.fromFile(picture),tmpAvatarName);
			}

			if (data != null) {
				if (requestCode == PHOTOZOOM) {
					// The picked gallery image is cropped into the temporary file, which becomes
					// the source for the three sized copies.
					startPhotoZoomAndSave(data.getData(),tmpAvatarName);
				}
				if (requestCode == PHOTORESOULT) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Log.d("Acrophone", "extras != null");
						
						// Writes three copies of the cropped file into the user's vcard folder,
						// passing 32, 96 and 256 with the _S, _M and _L names. The _M file is the
						// one initView shows on later visits.
						Util.saveHeadToSdcard(tmpAvatarName, Util.AVATARPATH + "/"
								+ ConnectionUtils.loginName + "/vcard/"
								+ ConnectionUtils.loginName + "@"
								+ ConnectionUtils.host + "_S.jpg", 32);
						Util.saveHeadToSdcard(tmpAvatarName, Util.AVATARPATH + "/"
								+ ConnectionUtils.loginName + "/vcard/"
								+ ConnectionUtils.loginName + "@"
								+ ConnectionUtils.host + "_M.jpg", 96);
						Util.saveHeadToSdcard(tmpAvatarName, Util.AVATARPATH + "/"
								+ ConnectionUtils.loginName + "/vcard/"
								+ ConnectionUtils.loginName + "@"
								+ ConnectionUtils.host + "_L.jpg", 256);
						
						
						File L = new File(Util.AVATARPATH + "/"
								+ ConnectionUtils.loginName + "/vcard/"
								+ ConnectionUtils.loginName + "@"
								+ ConnectionUtils.host + "_L.jpg");

						// Each stored copy is read back as base64 for saveVcard. Setting ImageFlag
						// to "1" and showing the bar make the new avatar savable even when no text
						// was edited.
						ImageLBase64 = FormatTools.setFileToBase64(L);

						File M = new File(Util.AVATARPATH + "/"
								+ ConnectionUtils.loginName + "/vcard/"
								+ ConnectionUtils.loginName + "@"
								+ ConnectionUtils.host + "_M.jpg");

						ImageMBase64 = FormatTools.setFileToBase64(M);

						File S = new File(Util.AVATARPATH + "/"
								+ ConnectionUtils.loginName + "/vcard/"
								+ ConnectionUtils.loginName + "@"
								+ ConnectionUtils.host + "_S.jpg");

						ImageSBase64 = FormatTools.setFileToBase64(S);
						ImageFlag = "1";
						mButtonLayout.setVisibility(View.VISIBLE);
						updateAvatar();
					}

				}
			}
		}
	}


	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoomAndSave(Uri uri,String fileName) {
		Log.d("Acrophone", "startPhotoZoom uri = " + uri.toString());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("output", Uri.fromFile(new File(fileName)));
		intent.putExtra("outputFormat", "JPEG");// 返回格式
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Previews the cropped temporary file, not the saved sized copies; clearing the drawable
	 * forces a reload of the same path.
	 */
	private void updateAvatar() {
		File img = new File(tmpAvatarName);
		Log.v("222222",tmpAvatarName);
		if (img.exists() && img != null) {
			mImgAvatar.setImageDrawable(null);
			mImgAvatar.setImageURI(Uri.fromFile(img));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		isModify = true;
		if (mJid == null) {
			mButtonLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
