/*
 * Shows the user's contacts in a letter-indexed list, with an option menu that opens search,
 * creation and multi-select screens. onCreate builds the handler and progress dialog before the
 * list, because the adapter is given both and refreshContacts posts to the handler.
 * refreshContacts merges stored contacts with pending subscription users, applies roster presence
 * through setContactStatus, sorts the result and hands it to the adapter, then signals the handler
 * to redraw. The same handler reacts to the friend get, add and reject codes by dismissing the
 * progress dialog, refreshing or redrawing the list, and showing a toast.
 */
package com.bw.acrophone.Screens;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.R;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.ContactAllAdapter;
import com.bw.acrophone.Utils.NSideBar;
import com.bw.acrophone.Utils.PopupNewMenu;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.data.MessageDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

public class ContactAll extends Contact{
	/**
	 * Also passed to the superclass as the screen id by the no-argument constructor.
	 */
	private static final String TAG = ContactAll.class.getCanonicalName();
	public static final String NICK_KEY = "nick";
	public static final String JID_KEY = "jid";
	/**
	 * Codes 1001 to 1005 are the message types that mHandler acts on; the adapter is given that
	 * handler.
	 */
	public static final int CONTACT_FRIEND_GET_SUCCESS = 1001;
	public static final int CONTACT_FRIEND_GET_FAILD = 1002;
	public static final int CONTACT_FRIEND_ADD_SUCCESS = 1003;
	public static final int CONTACT_FRIEND_ADD_FAILD = 1004;
	public static final int CONTACT_FRIEND_ADD_REJECT = 1005;
	/**
	 * Sent once a refresh has set the adapter's list, so that the list is redrawn.
	 */
	public static final int FINISH_GET_CONTACTS = 152301;

	private ProgressDialog mProgressBar;

	private ContactAllAdapter mAdapter;
	private ListView mListView;

	private Handler mHandler;

	private TextView mDialog;

	private NSideBar mSideBar;

	private PopupNewMenu mOptionPopupMenu;

	protected ContactAll(SCREEN_TYPE id, String screenId) {
		super(id, screenId);
	}

	/**
	 * Registers this screen as CONTACT_ALL_T, using TAG as its id.
	 */
	public ContactAll() {
		this(SCREEN_TYPE.CONTACT_ALL_T, TAG);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_all);
		initHeaderView(this.getString(R.string.string_contact_all));
		// Order matters: initListView passes mHandler and mProgressBar to the adapter and calls
		// refreshContacts, so both must exist first.
		initHandlerAndProgressBar();
		initListView();
		initLetterIndex();
		initOptionMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		countMessage();
		// On a first start initListView has already queued one refresh, so two refreshes run.
		refreshContacts();
	}

	@Override
	protected void onDestroy() {
		// Detaches the adapter from the contact observable before teardown so it stops receiving
		// contact changes.
		getEngine().getContactService().getObservableContacts().deleteObserver(mAdapter);
		super.onDestroy();
	}

	private void initHandlerAndProgressBar() {
		// A Handler built with no Looper binds to the thread running onCreate, so its messages and
		// posted runnables run on that thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case FINISH_GET_CONTACTS:
					mAdapter.notifyDataSetChanged();
					break;
				// Refreshes the list and recounts new friends, but leaves the progress dialog as
				// it is.
				case CONTACT_FRIEND_GET_SUCCESS:
					refreshContacts();
					countNewFriends();
					Toast.makeText(ContactAll.this, "私密联系人添加成功", Toast.LENGTH_SHORT).show();
					break;
				case CONTACT_FRIEND_GET_FAILD:
					if (mProgressBar.isShowing()) {
						mProgressBar.dismiss();
					}
					Toast.makeText(ContactAll.this, "私密联系人添加失败", Toast.LENGTH_SHORT).show();
					break;
				case CONTACT_FRIEND_ADD_SUCCESS:
					if (mProgressBar.isShowing()) {
						mProgressBar.dismiss();
					}
					mAdapter.notifyDataSetChanged();
					Toast.makeText(ContactAll.this, "私密联系人添加成功", Toast.LENGTH_SHORT).show();
					break;
				case CONTACT_FRIEND_ADD_FAILD:
					if (mProgressBar.isShowing()) {
						mProgressBar.dismiss();
					}
					Toast.makeText(ContactAll.this, "私密联系人添加失败", Toast.LENGTH_SHORT).show();
					break;
				case CONTACT_FRIEND_ADD_REJECT:
					if (mProgressBar.isShowing()) {
						mProgressBar.dismiss();
					}
					Bundle bundle = msg.getData();
					String jid = bundle.getString(JID_KEY);
					String nick = bundle.getString(NICK_KEY);
					// If DelRoster throws, only the stack trace is printed: the list is not
					// refreshed and no toast appears.
					try {
						DelRoster(jid, nick);
						refreshContacts();
						countNewFriends();
						Toast.makeText(ContactAll.this, "已拒绝好友请求", Toast.LENGTH_SHORT).show();
					} catch (XMPPException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;

				}
			}
		};
		mProgressBar = new ProgressDialog(this);

	}

	private void initListView() {
		// Starts with a null list; refreshContacts fills it.
		mAdapter = new ContactAllAdapter(this, null, mHandler,mProgressBar);
		mListView = (ListView) findViewById(R.id.lv_listview);
		mListView.setAdapter(mAdapter);
		refreshContacts();
	}
	
	private void initLetterIndex(){
		mSideBar = (NSideBar) findViewById(R.id.sidebar);
		mDialog = (TextView) findViewById(R.id.dialog);
		mSideBar.setTextView(mDialog);
		mSideBar.setOnTouchingLetterChangedListener(new NSideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// Uses the first character of the touched letter; -1 means no section starts with
				// it, so the list does not scroll.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					mListView.setSelection(position);
				}
			}
		});
	}
	
	private void initOptionMenu() {
		mBtnOption.setOnClickListener(new OnOptionClickEvent());
		ArrayList<Integer> OptionItemList = new ArrayList<Integer>();
		OptionItemList.add(R.string.string_contact_search);
		OptionItemList.add(R.string.string_contact_new);
		OptionItemList.add(R.string.string_contact_group_new);
		OptionItemList.add(R.string.string_contact_group_uc_search);
		// The group-creation entry appears only with the privilege, which moves every later entry
		// up by one position when it is absent.
		if(PrivilegeUtil.isHavePrivilege(PrivilegeUtil.PRIVILEGE_GROUP_CREATE)){
			OptionItemList.add(R.string.string_contact_group_uc_new);	
		}
		OptionItemList.add(R.string.string_contact_im_chat);
		OptionItemList.add(R.string.string_contact_group_email_send);
		mOptionPopupMenu = new PopupNewMenu(this,
				new OnOptionItemClickEvent(OptionItemList), OptionItemList);
		mOptionPopupMenu.update();
	}

	/**
	 * 刷新联系人列表
	 */
	private void refreshContacts() {
		// Posted to mHandler rather than run on a new thread, so this work runs on the handler's
		// thread, and the finish message is handled after it.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "in refreshContacts() thread");

				ContacterManager.getContacterList();
				List<User> contacts = new ArrayList<User>();
				List<User> rawContacts = MessageDao.getInstance().getAllContacts();
				Set<String> tmp = new HashSet<String>();
				// Each stored user that has a UcId but no JID takes the JID, name and reason of
				// the subscription user whose JID part before '@' equals that UcId; e.g. UcId
				// "1234" matches "1234@host".
				for(User user : rawContacts){
					for(User u : Constants.subscribeUser){
						// After the first match the user's JID is no longer null, so later
						// subscription users cannot overwrite it.
						if(user.getUcId() != null && user.getJID() == null && u.getJID() != null && user.getUcId().equals(u.getJID().substring(0, u.getJID().indexOf("@")))){
							user.setSubscribReason(u.getSubscribReason());
							user.setJID(u.getJID());
							user.setName(u.getName());
							tmp.add(u.getJID());
						}
					}
					FecUtil.setUserDisplayName(user, ContactAll.this);
					setContactStatus(user);
					contacts.add(user);
				}
				
				// Subscription users that matched no stored contact are added as rows of their
				// own.
				for(User u : Constants.subscribeUser){
					if(!tmp.contains(u.getJID())){
						contacts.add(u);
					}
				}
				FecUtil.sortUserList(contacts);
				mAdapter.setList(contacts);
				Message msg = new Message();
				msg.what = FINISH_GET_CONTACTS;
				mHandler.sendMessage(msg);
			}

		};
		mHandler.post(runnable);
	}
	
	private void setContactStatus(User user){
		Roster roster = ConnectionUtils.getConnection().getRoster();
		// A user with no roster entry keeps the status it already has.
		RosterEntry re = roster.getEntry(user.getJID());
		if(re != null){
			switch(re.getType()){
			case both:
			case to:
				Presence presence = roster.getPresence(user.getJID());
				// An available presence with an empty status becomes "Online" and returns before
				// setShow, so the mode is not set in that case.
				if (presence.isAvailable()) {
					String status = presence.getStatus();
					if(FecUtil.isNullString(status)){
						user.setStatus("Online");
						return;
					}
					if(status.equals("Hide")){
						status = "Offline";
					}
					user.setStatus(status);
					user.setShow(presence.getMode() + "");
				} else {
					user.setStatus("Offline");
				}
				break;
			// An entry with no subscription in either direction is flagged as waiting with "1";
			// any other type leaves the user unchanged.
			case none:
				user.setIsSubscribWaiting("1");
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void refrashcontact() {
		refreshContacts();
	}

	@Override
	protected void changePresenceReceive(String jid) {
		// One redraw message is sent for each contact whose JID matches.
		if(jid != null && mAdapter.getList() != null){
			for(User contact : mAdapter.getList()){
				if(FecUtil.equals(jid, contact.getJID())){
					setContactStatus(contact);
					mHandler.sendEmptyMessage(FINISH_GET_CONTACTS);
				}
			}
		}
	}
	
	class OnOptionItemClickEvent implements AdapterView.OnItemClickListener{
		List<Integer> menuTextList;
		public OnOptionItemClickEvent(List<Integer> menuTextList) {
			this.menuTextList = menuTextList;
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Dispatches on the string id at the clicked position rather than on the position, so
			// a missing privilege entry cannot open the wrong screen.
			int textId = menuTextList.get(arg2);
			switch (textId) {
			case R.string.string_contact_search:
				getEngine().getScreenService().show(ContactSearch.class);
				break;
			case R.string.string_contact_new:
				getEngine().getScreenService().show(ContactNew.class);
				break;
			case R.string.string_contact_group_new:
				getEngine().getScreenService().show(ContactGroupNew.class);
				break;
			case R.string.string_contact_group_uc_new:
				getEngine().getScreenService().show(UCGroupNew.class);
				break;
			case R.string.string_contact_group_uc_search:
				getEngine().getScreenService().show(ContactUCSearch.class);
				break;
			case R.string.string_contact_im_chat:
				Bundle bdim = new Bundle();
				// SELECT_TYPE 0 opens multi-select for IM chat; the email entry below passes 1.
				bdim.putInt("SELECT_TYPE", 0);
				getEngine().getScreenService().show(ContactMultiSelect.class,bdim);
				break;
			case R.string.string_contact_group_email_send:
				Bundle bdemail = new Bundle();
				bdemail.putInt("SELECT_TYPE", 1);
				getEngine().getScreenService().show(ContactMultiSelect.class,bdemail);
				break;
			default:
				break;
			}
			// The menu closes after any entry is clicked, including an unknown one.
			mOptionPopupMenu.dismiss();
		}
	}
	
	class OnOptionClickEvent implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The option button toggles the popup: it shows it anchored at the top right of the
			// header if hidden, and dismisses it otherwise.
			if(!mOptionPopupMenu.isShowing()){
				mOptionPopupMenu.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, getRight(), getHeaderHeight(v));
			}else{
				mOptionPopupMenu.dismiss();
			}
		}	
	}
}
