/*
 * Lets the user pick enterprise contacts from a letter-indexed list and hands the picks back
 * through the shared Constants.selectedModels list and static ForwardActivity listeners. The
 * select_type extra chooses the mode. With 1, a single tap picks that contact and returns; with
 * any other value, taps toggle checkboxes up to nine picks and a confirm button returns them.
 * Contacts load after a short delay, and any already in selectedModels are marked and copied into
 * tempList, the working selection.
 */
package com.bw.acrophone.Screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.R;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.ForwardContactSelectAdapter;
import com.bw.acrophone.Utils.NSideBar;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.ui.message.ForwardActivity;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.util.ArrayList;
import java.util.List;

public class SelectContactListActivity extends Contact {
	private static String TAG = SelectContactListActivity.class
			.getCanonicalName();
	private ListView mListView;
	private NSideBar sideBar;
	private TextView dialog;
	private LinearLayout mllmembernull;
	private ForwardContactSelectAdapter mAdapter;
	/**
	 * Filled once by getUnitUserList, holding only contacts that have a non-empty JID.
	 */
	private List<User> mUserList = new ArrayList<User>();
	private LinearLayout ll_contact_select_bottom;
	private TextView tv_select;
	/**
	 * Starts as a copy of Constants.selectedModels and is written back to it on confirm or on a
	 * single pick; cleared in onDestroy.
	 */
	private ArrayList<ForwardActivity.SelectedModel> tempList = new ArrayList<ForwardActivity.SelectedModel>();

	public SelectContactListActivity() {
		super(SCREEN_TYPE.CONTACT_MULTISELECT_T, TAG);
	}

	/**
	 * Lets subclasses reuse this screen under a different screen type.
	 */
	public SelectContactListActivity(SCREEN_TYPE M_T, String TAG) {
		super(M_T, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_multiselect);
		initView();
	}

	private void initView() {
		ImageButton buttonSetSettings = ((ImageButton) findViewById(R.id.btn_settings));
		buttonSetSettings.setVisibility(View.GONE);

		sideBar = (NSideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		mllmembernull = (LinearLayout) findViewById(R.id.ll_nomember);
		mListView = (ListView) findViewById(R.id.lv_listview);
		// The adapter gets the same select_type value the click handler checks, so the rows and
		// the click behaviour follow one mode.
		mAdapter = new ForwardContactSelectAdapter(this, mUserList, getIntent().getIntExtra("select_type", 0));
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				CheckBox selectCb = (CheckBox) itemView.findViewById(R.id.cb_select);
				User user = (User)mAdapter.getItem(position);

				// In single mode the shared list is replaced by tempList, which also holds any
				// preloaded picks plus this one. The dialog listener is told, then the screen
				// leaves.
				if(getIntent().getIntExtra("select_type", 0) == 1) {
					tempList.add(new ForwardActivity.SelectedModel(user.getJID(), user.getMemberName()));
					Constants.selectedModels.clear();
					Constants.selectedModels.addAll(tempList);
					if (ForwardActivity.onShowDialogListener != null) {
						ForwardActivity.onShowDialogListener.onShow();
					}
					back();
				} else {
					// The row's current checkbox state decides the direction of the toggle.
					if (selectCb.isChecked()) {
						selectCb.setChecked(false);
						tempList.remove(getPositionFromJid(tempList, user.getJID()));
					} else {
						// The limit is checked before adding, so with nine picks a tenth tap only
						// shows the toast, while unchecking is always allowed.
						if (tempList.size() >= 9) {
							Toast.makeText(SelectContactListActivity.this, "最多选择9个联系人和群组", Toast.LENGTH_LONG).show();
							return;
						}
						selectCb.setChecked(true);
						tempList.add(new ForwardActivity.SelectedModel(user.getJID(), user.getMemberName()));
					}
					setButtonView();
				}
			}
		});

		initHeaderView(getString(R.string.contact_multiselect_title));
		sideBar.setOnTouchingLetterChangedListener(new NSideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// -1 means no contact starts with that letter, so the list stays where it is.
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});

		getData();
		setSelectContactsView();
	}

	/**
	 * Scans linearly, comparing each entry's id with the JID, and returns the index of the first
	 * match.
	 */
	private int getPositionFromJid(ArrayList<ForwardActivity.SelectedModel> tlist, String jid) {
		for (int i = 0; i < tlist.size(); i++) {
			if (jid.equals(tlist.get(i).id))
				return i;
		}
		return 0;
	}

	private void setSelectContactsView() {
		ll_contact_select_bottom = ((LinearLayout) findViewById(R.id.contact_select_bottom));
		// The bottom bar stays hidden; confirming goes through the tv_select view instead.
		ll_contact_select_bottom.setVisibility(View.GONE);
		tv_select = ((TextView) findViewById(R.id.select_all));
		tv_select.setOnClickListener(new View.OnClickListener() {
			// Copies the working selection into the shared list, calls the right-button and
			// refresh listeners when they are set, then returns.
			public void onClick(View view) {
				Constants.selectedModels.clear();
				Constants.selectedModels.addAll(tempList);
				if (ForwardActivity.onRightButtonClickListener != null) {
					ForwardActivity.onRightButtonClickListener.onRight();
				}
				if (ForwardActivity.onRefreshSelectedData != null) {
					ForwardActivity.onRefreshSelectedData.onRefresh();
				}
				back();
			}
		});
	}

	private void setButtonView() {
		int size = tempList.size();
		if (getIntent().getIntExtra("select_type", 0) == 1) {
			// Single mode needs no confirm button, because a tap already returns.
			tv_select.setVisibility(View.GONE);
		} else {
			if (size > 0) {
				// The label shows the count in parentheses; for example, three picks give "确定(3)".
				tv_select.setText("确定(" + size + ")");
				tv_select.setVisibility(View.VISIBLE);
			} else {
				tv_select.setText("确定");
				tv_select.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initSelectedData() {
		// Marks every loaded user whose JID matches an existing pick, so the adapter shows them
		// checked. This compares each user against each pick.
		tempList.addAll(Constants.selectedModels);
		for (int i = 0; i < mUserList.size(); i++) {
			for (ForwardActivity.SelectedModel model : Constants.selectedModels) {
				if (model.id.equals(mUserList.get(i).getJID())) {
					mUserList.get(i).setIfSelected(true);
				}
			}

			mAdapter.setList(mUserList);
			mAdapter.notifyDataSetInvalidated();
		}
		setButtonView();
	}

	private void getData() {
		// The worker thread only sleeps 100 ms. The fetch and all view changes run on the UI
		// thread after onCreate has returned.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(100);
					runOnUiThread(new Runnable() {
						public void run() {
							getUnitUserList();
							// With no contacts, the empty-member layout replaces the list and
							// sidebar, and initSelectedData is not run.
							if (mUserList.size() < 1) {
								mllmembernull.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
								sideBar.setVisibility(View.GONE);
							} else {
								mListView.setVisibility(View.VISIBLE);
								mAdapter.setList(mUserList);
								mAdapter.notifyDataSetInvalidated();
								mllmembernull.setVisibility(View.GONE);
								initSelectedData();
							}
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void getUnitUserList() {
		List<User> tList = XmppEngine.getInstance().getContactManager().getEnterpriseContacts();
		for (User user : tList) {
			// Users with a null or empty JID are skipped, since selection matching is done by JID.
			if (!TextUtils.isEmpty(user.getJID()))
				mUserList.add(user);
		}

	}

	@Override
	protected void onDestroy() {
		// The adapter is removed as an observer of the contact service before base teardown, and
		// the working selection is dropped afterwards.
		getEngine().getContactService().getObservableContacts().deleteObserver(mAdapter);
		super.onDestroy();
		tempList.clear();
	}

}
