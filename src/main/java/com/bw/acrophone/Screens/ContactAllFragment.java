/*
 * Fragment form of the all-contacts list, with three rows that open the UC group, organization and
 * local group screens. The view is inflated in onCreateView, but the handler, adapter and letter
 * sidebar are built only on the first time the fragment becomes visible, and they find the list
 * and sidebar through the host activity. refreshContacts merges stored contacts with pending
 * subscription users on a worker thread, applies roster presence and sorts them, then delivers the
 * list in a FINISH_GET_CONTACTS message. The handler swaps in that list, hides the loading panel
 * on the first result, and handles the friend get, add and reject codes.
 */
package com.bw.acrophone.Screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.ContactAllAdapter;
import com.bw.acrophone.Utils.NSideBar;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.data.MessageDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;

public class ContactAllFragment extends BaseFragment implements View.OnClickListener {
	private static String TAG = ContactAllFragment.class.getCanonicalName();
	public static final String NICK_KEY = "nick";
	public static final String JID_KEY = "jid";
	public static final int CONTACT_FRIEND_GET_SUCCESS = 1001;
	public static final int CONTACT_FRIEND_GET_FAILD = 1002;
	public static final int CONTACT_FRIEND_ADD_SUCCESS = 1003;
	public static final int CONTACT_FRIEND_ADD_FAILD = 1004;
	public static final int CONTACT_FRIEND_ADD_REJECT = 1005;
	public static final int FINISH_GET_CONTACTS = 152301;

	private ProgressDialog mProgressBar;

	private ContactAllAdapter mAdapter;
	private ListView mListView;

	private Handler mHandler;

	private TextView mDialog;

	private NSideBar mSideBar;
	private LinearLayout uc_group;
	private LinearLayout organization;
	private LinearLayout contact_group;
	

	/*加载控件*/
	private LinearLayout loading;
	private LinearLayout contactLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view.
		View view = inflater.inflate(R.layout.contact_all, null,false);
		// The loading panel stays visible until the first contact list arrives, at which point it
		// is hidden and contactLayout is shown.
		loading = (LinearLayout) view.findViewById(R.id.contact_all_loading);
		contactLayout = (LinearLayout) view.findViewById(R.id.sidebar_list_ll);
		uc_group = (LinearLayout) view.findViewById(R.id.uc_group);
		organization = (LinearLayout) view.findViewById(R.id.organization);
		contact_group = (LinearLayout) view.findViewById(R.id.contact_group);
		uc_group.setOnClickListener(this);
		organization.setOnClickListener(this);
		contact_group.setOnClickListener(this);
		return view;
	}
	
	

	/**
	 * 第一次进入这个页面，初始化页面时的处理方法
	 */
	@Override
	public void onFirstUserVisible() {
		super.onFirstUserVisible();
		// The handler and dialog must exist before initListView, which passes them to the adapter
		// and starts a refresh.
		initHandlerAndProgressBar();
		initListView();
		initLetterIndex();
	}

	@Override
	public void onUserVisible() {
		super.onUserVisible();
	}
	
	@Override
	public void onDestroy() {
		getEngine().getContactService().getObservableContacts().deleteObserver(mAdapter);
		super.onDestroy();
	}

	private void initHandlerAndProgressBar() {
		// Built with the activity context, while the adapter receives the application context.
		mProgressBar = new ProgressDialog(getActivity());
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The worker thread can finish after the fragment is detached, so messages that
				// arrive without an activity are dropped before any toast or view access.
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				// Refreshes and confirms, but leaves the progress dialog as it is.
				case CONTACT_FRIEND_GET_SUCCESS:
					refreshContacts();
					Toast.makeText(getActivity().getApplicationContext(),
							"私密联系人添加成功", Toast.LENGTH_SHORT).show();
					break;
				case CONTACT_FRIEND_GET_FAILD:
					if (mProgressBar.isShowing()) {
						mProgressBar.dismiss();
					}
					Toast.makeText(getActivity().getApplicationContext(),
							"私密联系人添加失败", Toast.LENGTH_SHORT).show();
					break;
				case CONTACT_FRIEND_ADD_SUCCESS:
					if (mProgressBar.isShowing()) {
						mProgressBar.dismiss();
					}
					mAdapter.notifyDataSetChanged();
					Toast.makeText(getActivity().getApplicationContext(),
							"私密联系人添加成功", Toast.LENGTH_SHORT).show();
					break;
				case CONTACT_FRIEND_ADD_FAILD:
					if (mProgressBar.isShowing()) {
						mProgressBar.dismiss();
					}
					Toast.makeText(getActivity().getApplicationContext(),
							"私密联系人添加失败", Toast.LENGTH_SHORT).show();
					break;
				// Dismisses the dialog, refreshes the list and confirms the rejection.
				case CONTACT_FRIEND_ADD_REJECT:
					if (mProgressBar.isShowing()) {
						mProgressBar.dismiss();
					}
					Bundle bundle = msg.getData();
					String jid = bundle.getString(JID_KEY);
					String nick = bundle.getString(NICK_KEY);
					refreshContacts();
					Toast.makeText(getActivity().getApplicationContext(),
							"已拒绝好友请求", Toast.LENGTH_SHORT).show();
					
					break;
				case FINISH_GET_CONTACTS:
					// After the first result the panel is no longer shown, so later refreshes skip
					// this step.
					if(loading.isShown()){
						loading.setVisibility(View.GONE);
						contactLayout.setVisibility(View.VISIBLE);
					}
					mAdapter.setList((List<User>) msg.obj);
					mAdapter.notifyDataSetChanged();
					break;
				default:
					break;

				}
			}
		};

	}

	private void initListView() {
		mAdapter = new ContactAllAdapter(getActivity().getApplicationContext(), null,
				mHandler, mProgressBar);
		// Looked up through the activity, so the fragment's view must already be in the activity's
		// hierarchy when onFirstUserVisible runs.
		mListView = (ListView) getActivity().findViewById(R.id.lv_listview);
		mListView.setAdapter(mAdapter);
		refreshContacts();
	}

	private void initLetterIndex() {
		mSideBar = (NSideBar) getActivity().findViewById(R.id.sidebar);
		mDialog = (TextView) getActivity().findViewById(R.id.dialog);
		mSideBar.setTextView(mDialog);
		mSideBar
				.setOnTouchingLetterChangedListener(new NSideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// -1 means no section starts with the touched letter, so the list stays
						// where it is.
						int position = mAdapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							mListView.setSelection(position);
						}
					}
				});
	}

	private void refreshContacts() {
		// getActivity must be non-null when this is called; the context is captured here so the
		// worker thread never calls getActivity.
		final Context appContext = getActivity().getApplicationContext();
		Thread thread = new Thread() {
			@Override
			public void run() {
				Log.d(TAG, "in refreshContacts() thread");
				List<User> contacts = new ArrayList<User>();
				List<User> rawContacts = MessageDao.getInstance().getAllContacts();
				Set<String> tmp = new HashSet<String>();
				// A stored user with a UcId and no JID takes the JID, name and reason of the
				// subscription user whose JID part before '@' matches, e.g. UcId "1234" and
				// "1234@host"; once it has a JID, later subscription users no longer match.
				for(User user : rawContacts){
					for(User u : Constants.subscribeUser){
						Log.e("---------************&&&&&&&-------",u.getUcId()+"------");
						if(user.getUcId() != null && user.getJID() == null && u.getJID() != null && user.getUcId().equals(u.getJID().substring(0, u.getJID().indexOf("@")))){
							user.setSubscribReason(u.getSubscribReason());
							user.setJID(u.getJID());
							user.setName(u.getName());
							tmp.add(u.getJID());
						}
					}
					// Uses the application context captured before the worker thread started.
					FecUtil.setUserDisplayName(user, appContext);
					// Runs on the worker thread and reads the shared connection's roster.
					setContactStatus(user);
					contacts.add(user);
				}
				
				// Subscription users whose JID never matched a stored contact become separate
				// rows.
				for(User u : Constants.subscribeUser){
					if(!tmp.contains(u.getJID())){
						contacts.add(u);
					}
				}
				FecUtil.sortUserList(contacts);
				// The new list travels with the finish message and is set on the handler's
				// thread before notifyDataSetChanged.
				Message msg = new Message();
				msg.what = FINISH_GET_CONTACTS;
				msg.obj = contacts;
				mHandler.sendMessage(msg);
			}

		};
		thread.start();
	}

	private void setContactStatus(User user) {
		// Users with no roster entry stay unchanged. Entries of type both or to take "Online",
		// "Offline" (also shown when the status is "Hide") or the presence status and mode, and
		// entries of type none are flagged as waiting.
		Roster roster = ConnectionUtils.getConnection().getRoster();
		RosterEntry re = roster.getEntry(user.getJID());
		if (re != null) {
			switch (re.getType()) {
			case both:
			case to:
				Presence presence = roster.getPresence(user.getJID());
				if (presence.isAvailable()) {
					String status = presence.getStatus();
					if (FecUtil.isNullString(status)) {
						user.setStatus("Online");
						return;
					}
					if (status.equals("Hide")) {
						status = "Offline";
					}
					user.setStatus(status);
					user.setShow(presence.getMode() + "");
				} else {
					user.setStatus("Offline");
				}
				break;
			case none:
				user.setIsSubscribWaiting("1");
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Log.e("--------------",v.getId()+"---");
		// Each row opens its screen through the Engine singleton; clicks from any other view id do
		// nothing.
		switch(v.getId()){
		case R.id.uc_group:
			//UC群组
			((Engine) Engine.getInstance()).getScreenService().show(ContactUC.class);
			break;
		case R.id.organization:
			//机构
			((Engine) Engine.getInstance()).getScreenService().show(ContactOrganization.class);
			break;
		case R.id.contact_group:
			//本地群组
			((Engine) Engine.getInstance()).getScreenService().show(ContactLocal.class);
			break;
		}
		
	}
}
