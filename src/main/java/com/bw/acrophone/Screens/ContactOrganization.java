/*
 * Browses an organization tree stored in the local tables ucunit and ucmember, one unit at a time.
 * Each level shows child units with member and online counts, then the unit's own members, and
 * each group gets a title row. Tapping a unit goes down a level, and the header back button or the
 * back key goes up through parentid until the root, then leaves. Loads run on worker threads that
 * fill the shared list field and post message 2, so the adapter is updated on the UI thread. A
 * load is dropped if currentUnitId has moved on by the time it finishes. While resumed, the screen
 * observes XMPP status and quietly reloads the current level when a contact's status changes.
 */
package com.bw.acrophone.Screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.MenuBean;
import com.bw.acrophone.Utils.PopupNewMenu;
import com.bw.acrophone.manager.ContactManager;
import com.bw.asmack.im.comm.model.Organization;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.ui.ContactSearchActivity;
import com.fenvero.acrophone.ui.contacts.AllPublicContactsActivity;
import com.fenvero.acrophone.ui.contacts.ContactDetailActivity;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered as an Observer only between onResume and onPause, so presence-driven reloads happen
 * only while the screen is in front.
 */
public class ContactOrganization extends Contact implements Observer {
	private static String TAG=ContactOrganization.class.getCanonicalName();
	public View view;
	// -1 means no unit is selected yet
	public static int currentUnitId = -1;
	/**
	 * Id of the root unit, the first ucunit row with parentid 0, or 1 when there is none. Going
	 * back from this unit leaves the screen.
	 */
	public int initId;
	PopupNewMenu mOptionPopupMenu;
	List<MenuBean> menu;
	/**
	 * Rows of the level being shown, in display order: optional branch title, units, optional
	 * member title, members. Loader threads replace it as a whole, and the item click handler
	 * indexes it by list position.
	 */
	public List<Organization> list;
	/**
	 * Results of the last search, indexed by the same positions as searchResult.
	 */
	public List<Organization> searchList;
	public LinearLayout searchLayout;
	public LinearLayout noSearchResult;
	ViewFlipper mViewFlipper;
	public EditText searchDialog;
	public TextView searchCancel;
	public ListView searchResult;
	public ListView listView;
	public ContactOrganizationAdapter adapter;
	public ContactOrganizationAdapter searchAdapter;
	/**
	 * Shared progress dialog. Each getAsynData or updateOrganization call replaces it, and later
	 * dismiss calls act on whichever dialog is current.
	 */
	ProgressDialog pd;
	Handler handler;
	private PopupWindow popupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_organization);

		ImageButton searchIbtn = (ImageButton) findViewById(R.id.btn_search);
		searchIbtn.setVisibility(View.VISIBLE);
		searchIbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactOrganization.this,ContactSearchActivity.class);
				startActivity(intent);
			}
		});
		// Because currentUnitId is static, only a first visit or one after leaving from the root
		// starts at the root. For example, with root 1, leaving while in unit 7 reopens unit 7 on
		// the next visit.
		initId = getInitUnitId();
		Log.e("**********", currentUnitId + "********");
		if (currentUnitId == -1)
			currentUnitId = initId;
		initHeaderView(getString(R.string.string_contact_organize));
		updateHeaderTitle(getUnitNameById(currentUnitId));
		mTvTitle.setSelected(true);
		updateBackClickListener(new OnBackClickEvent());
		mBtnOption.setOnClickListener(new OnOptionClickEvent());
		mBtnOption.setVisibility(View.VISIBLE);
		// Built on the UI thread, so handleMessage runs there. Worker threads post here because
		// the adapter and ListView may only be touched from that thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (pd != null)
						pd.dismiss();
					Toast.makeText(ContactOrganization.this, "更新成功",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					if (pd != null)
						pd.dismiss();
					Toast.makeText(ContactOrganization.this, "更新失败",
							Toast.LENGTH_SHORT).show();
					break;
				// Message 2 pushes the freshly loaded list into the adapter and scrolls back to
				// the top, except for a background refresh (arg1 1), which keeps the position.
				case 2:
					if (list != null) {
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					}
					if (msg.arg1 == 0)
						listView.setSelection(0);
					break;
				}
			}

		};
		// Started before adapter and listView exist. The worker only posts message 2, and that
		// message cannot be handled until onCreate has returned, so both fields are set by then.
		getAsynData(currentUnitId);
		// Starts on the empty list that getAsynData just created. Message 2 later swaps in the
		// loaded rows through setList.
		adapter = new ContactOrganizationAdapter(this, list);
		listView = (ListView) findViewById(R.id.contact_organization_list);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// arg2 also counts title rows. A title matches neither branch below, so
					// tapping one does nothing.
					Organization select = list.get(arg2);
					if (select.getType().equals(Organization.OrgType.unit)) {
						int parentId = select.getId();
						// Set before the load starts, so this load passes its thread's id check
						// and any older load still running is discarded.
						currentUnitId = parentId;
						updateHeaderTitle(getUnitNameById(currentUnitId));
						getAsynData(parentId);
					} else if (select.getType().equals(Organization.OrgType.member)) {
						Intent intent = new Intent(ContactOrganization.this,ContactDetailActivity.class);
						intent.putExtra("com.fenvero.acrophone.contact.member_id",""+select.getId());
						intent.putExtra("com.fenvero.acrophone.contact.is_unit", true);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		// The popup shows exactly the beans added to this list. OnMenuItemClickEvent looks rows up
		// in the same list and switches on their text id, so the order here decides nothing.
		menu = new ArrayList<MenuBean>();

		MenuBean search = new MenuBean(0, R.string.string_contact_search);
		MenuBean updateOrganization = new MenuBean(0,
				R.string.contact_org_menu_update);
		MenuBean IM_chat = new MenuBean(0, R.string.string_contact_im_chat);
		MenuBean email_send = new MenuBean(0,
				R.string.string_contact_group_email_send);

		menu.add(updateOrganization);

		mOptionPopupMenu = new PopupNewMenu(this,
				new OnMenuItemClickEvent(), menu);
		mOptionPopupMenu.update();
		TextView all = (TextView) findViewById(R.id.tv_all);
		all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ContactOrganization.this, AllPublicContactsActivity.class));

			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with addObserver in onResume, so registrations never pile up across pause and
		// resume cycles.
		XmppEngine.getInstance().getStatusManager().removeObserver(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		XmppEngine.getInstance().getStatusManager().addObserver(this);
	}

	@Override
	protected void refreshOrganize(int position) {
		switch (position) {
		case 0:
			initId = getInitUnitId();
			currentUnitId = initId;
			updateHeaderTitle(getUnitNameById(currentUnitId));
			list = getListByParentId(currentUnitId);
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
			if (pd != null)
				pd.dismiss();
			Toast.makeText(ContactOrganization.this, "更新完成",
					Toast.LENGTH_SHORT).show();
			break;
		case 1:
			if (pd != null)
				pd.dismiss();
			Toast.makeText(ContactOrganization.this, "更新超时，请稍候重试",
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			if (pd != null)
				pd.dismiss();
			Toast.makeText(ContactOrganization.this, "更新异常，请稍候重试",
					Toast.LENGTH_SHORT).show();
			break;
		case 3:
			if (pd != null)
				pd.dismiss();
			Toast.makeText(ContactOrganization.this, "网络不好，请稍候重试",
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the first ucunit row whose parentid is 0, or 1 when no such row exists.
	 */
	public int getInitUnitId() {
		int id = 1;
		Cursor cursor = mDatabase.query("ucunit",
				new String[] { "id" }, "parentid = 0", null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getInt(cursor.getColumnIndex("id"));
		}
		if (cursor != null)
			cursor.close();
		return id;
	}

	/**
	 * Returns the parentid of the given unit, or 0 when the unit has no row. Back navigation uses
	 * this to climb one level.
	 */
	public int getParentUnitId(int currentUnitId) {
		int id = 0;
		Cursor cursor = mDatabase
				.query("ucunit", new String[] { "id",
						"parentid" }, "id = " + currentUnitId, null, null,
						null, null);
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getInt(cursor.getColumnIndex("parentid"));
		}
		if (cursor != null)
			cursor.close();
		return id;
	}

	/**
	 * Runs two queries, child units and then members of parentId. A title row is added before each
	 * group only when its query returned rows. For example, units 6 and 7 plus member A give five
	 * rows: branch title, 6, 7, member title, A. Positions therefore differ from data indexes.
	 */
	public List<Organization> getListByParentId(int parentId) {
		Organization organization;
		List<Organization> list = new ArrayList<Organization>();
		Cursor cursor = mDatabase.query("ucunit", new String[] {
				"id", "parentid", "name" }, "parentid = " + parentId,
				null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			organization = new Organization();
			organization.setType(Organization.OrgType.title);
			organization.setName(getString(R.string.branch));
			list.add(organization);
		}
		while (cursor.moveToNext()) {
			organization = new Organization();
			organization.setId(cursor.getInt(cursor.getColumnIndex("id")));
			organization.setParentId(cursor.getInt(cursor
					.getColumnIndex("parentid")));
			organization.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			// Member and online counts each come from a full recursive walk of the unit's subtree.
			// The walk runs twice per unit, once for each array slot.
			organization.setNumberOfMember(getNumberOfMemberByUnit(cursor.getInt(cursor.getColumnIndex("id")))[0]);
			organization.setNumberOfPresence(getNumberOfMemberByUnit(cursor.getInt(cursor.getColumnIndex("id")))[1]);
			organization.setType(Organization.OrgType.unit);
			list.add(organization);
		}
		if (cursor != null)
			cursor.close();
		cursor = mDatabase.query("ucmember", new String[] {
				"id", "memberID", "memberName",
				"unitparentid", "jid",
				"subreason", "subwaiting",
				"imageL", "uc" },
				"unitparentid = " + parentId, null, null,
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			organization = new Organization();
			organization.setType(Organization.OrgType.title);
			organization.setName(getString(R.string.member));
			list.add(organization);
		}
		while (cursor.moveToNext()) {
			organization = new Organization();
			organization.setId(cursor.getInt(cursor
					.getColumnIndex("memberID")));
			organization.setName(cursor.getString(cursor
					.getColumnIndex("memberName")));
			organization.setParentId(cursor.getInt(cursor
					.getColumnIndex("unitparentid")));
			organization.set_id(cursor.getInt(cursor.getColumnIndex("id")));
			organization.setJid(cursor.getString(cursor
					.getColumnIndex("jid")));
			organization.setSubreason(cursor.getString(cursor
					.getColumnIndex("subreason")));
			organization.setSubwaiting(cursor.getString(cursor
					.getColumnIndex("subwaiting")));
			organization.setAvatarurl(cursor.getString(cursor
					.getColumnIndex("imageL")));
			organization.setUc(cursor.getString(cursor
					.getColumnIndex("uc")));
			organization.setType(Organization.OrgType.member);
			list.add(organization);
		}
		if (cursor != null)
			cursor.close();
		return list;
	}

	// returns { members in unit and sub-units, members with presence }
	public int[] getNumberOfMemberByUnit(int unitId) {
		// Returns {members in this unit and all sub-units, those with a known presence}. For
		// example, unit 2 with child 3 (members a online and b) and its own member c offline gives
		// {3, 1}.
		int[] count = new int[2];
		Cursor cursor = mDatabase.query("ucunit", new String[] {
				"id", "parentid" }, "parentid = " + unitId, null, null, null,
				null);
		// Branch with child units: recurse depth first into each child and add its totals, then
		// add this unit's own members.
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				// This local shadows the static currentUnitId, so the recursion never changes the
				// unit being shown.
				int currentUnitId = cursor.getInt(cursor.getColumnIndex("id"));
				int[] arr = getNumberOfMemberByUnit(currentUnitId);
				count[0]=count[0]+ arr[0];
				count[1]=count[1]+ arr[1];
			}
			cursor.close();
			cursor = mDatabase.query("ucmember",
					new String[] { "memberID", "jid" },
					"unitparentid = " + unitId, null, null,
					null, null);
			count[0]=count[0] + cursor.getCount();
			while (cursor.moveToNext()) {
				String jid = cursor
						.getString(cursor.getColumnIndex("jid"));
				// A member counts as online only when it has a jid and the status manager holds a
				// presence for that jid.
				if (jid != null
						&& XmppEngine.getInstance().getStatusManager()
								.getPresenceByJid(jid) != null) {
					count[1]=count[1] + 1;
				}
			}
			if (cursor != null)
				cursor.close();
		} else {
			cursor.close();
			cursor = mDatabase.query("ucmember", new String[] {
					"memberID", "jid", "memberName" },
					"unitparentid = " + unitId, null, null,
					null, null);
			count[0] = cursor.getCount();
			while (cursor.moveToNext()) {
				String jid = cursor
						.getString(cursor.getColumnIndex("jid"));
				if (jid != null
						&& XmppEngine.getInstance().getStatusManager()
								.getPresenceByJid(jid) != null) {
					count[1]=count[1] + 1;
				}
			}
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	/**
	 * Returns an empty string when the id has no ucunit row, which leaves the header title blank.
	 */
	public String getUnitNameById(int id) {
		String name = "";
		Cursor cursor = mDatabase.query("ucunit",
				new String[] { "name" }, "id = " + id, null, null,
				null, null);
		if (cursor != null && cursor.moveToFirst()) {
			name = cursor.getString(cursor.getColumnIndex("name"));
		}
		if (cursor != null)
			cursor.close();
		return name;
	}

	/**
	 * Matches str anywhere in memberName or uc, or case-insensitively in pinyin or pinyinShort,
	 * and only in rows whose username is null. The value is bound as an argument, but % or _ typed
	 * by the user still act as LIKE wildcards.
	 */
	public List<Organization> searchUser(String str) {
		Cursor cursor;
		List<Organization> memberList = new ArrayList<Organization>();
		String pattern = "%" + str + "%";
		// search its member
		cursor = mDatabase
				.query("ucmember",
						new String[] { "id", "memberID",
								"memberName", "unitparentid",
								"jid", "subreason",
								"subwaiting",
								"avatarurl", "uc" },
						"(memberName like ? or "
								+ "LOWER(pinyin) like LOWER(?) or "
								+ "LOWER(pinyinShort) like LOWER(?) or "
								+ "uc like ?) "+
								"and username is null",
						new String[] { pattern, pattern, pattern, pattern },
						null, null, null);
		while (cursor.moveToNext()) {
			Organization organization = new Organization();
			organization.setId(cursor.getInt(cursor
					.getColumnIndex("memberID")));
			String result = cursor.getString(cursor
					.getColumnIndex("memberName"));

			// Rows with a null or empty name are skipped entirely, so every returned member has a
			// name.
			if (result != null && !result.isEmpty()) {
				organization.setName(result);
				organization
						.setParentId(cursor.getInt(cursor
								.getColumnIndex("unitparentid")));
				organization.set_id(cursor.getInt(cursor.getColumnIndex("id")));
				organization.setJid(cursor.getString(cursor
						.getColumnIndex("jid")));
				organization.setSubreason(cursor.getString(cursor
						.getColumnIndex("subreason")));
				organization.setSubwaiting(cursor.getString(cursor
						.getColumnIndex("subwaiting")));
				organization.setAvatarurl(cursor.getString(cursor
						.getColumnIndex("avatarurl")));
				organization.setUc(cursor.getString(cursor
						.getColumnIndex("uc")));
				organization.setType(Organization.OrgType.member);
				memberList.add(organization);
			}

		}
		if (cursor != null)
			cursor.close();
		return memberList;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (currentUnitId == initId || currentUnitId == -1) {
				currentUnitId = -1;
				flag = super.onKeyDown(keyCode, event);
			} else {
				int parentId = getParentUnitId(currentUnitId);
				currentUnitId = parentId;
				updateHeaderTitle(getUnitNameById(currentUnitId));
				getAsynData(parentId);
				flag = true;
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Shows a dialog that cannot be cancelled and starts a fresh empty list, then loads the level
	 * on a new thread. The result is kept only if id still equals currentUnitId, so a quick tap
	 * deeper drops the older load. The finally block dismisses the dialog whether the load was
	 * kept, dropped or failed.
	 */
	public void getAsynData(final int id) {
		pd = new ProgressDialog(this);
		pd.show();
		pd.setCancelable(false);
		list = new ArrayList<Organization>();
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					List<Organization> result = getListByParentId(id);
					if (id == currentUnitId) {
						list = result;
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					pd.dismiss();
				}
			}
		};
		thread.start();
	}

	/**
	 * Same reload as getAsynData but without a progress dialog, and the list keeps its scroll
	 * position. It runs on presence changes, so counts refresh without blocking input.
	 */
	public void updateOrganizationData(final int id) {
		list = new ArrayList<Organization>();
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					List<Organization> result = getListByParentId(id);
					// Same staleness check as getAsynData: if the user moves to another unit
					// during the reload, this result is thrown away.
					if (id == currentUnitId) {
						list = result;
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Asks ContactManager to fetch enterprise contacts on a worker thread behind a dialog the user
	 * can cancel. This method dismisses the dialog itself only when the fetch throws.
	 */
	public void updateOrganization() {
		pd = ProgressDialog.show(this, "", "请稍等...", true);
		pd.setCancelable(true);
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					ContactManager.getInstance().getEnterpriseContacts();
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss();
				}
			}
		};
		thread.start();
	}

	public void showSearchWindow() {
		// The popup and its layout are inflated once and reused. Views are looked up and listeners
		// attached again on every show.
		if (popupWindow == null) {
			view = LayoutInflater.from(this).inflate(
					R.layout.contact_organization_search, null);
			view.setFocusable(true);
			mViewFlipper = new ViewFlipper(this);
			mViewFlipper.addView(view);
			popupWindow = new PopupWindow(mViewFlipper,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		}
		popupWindow.setOutsideTouchable(true);
		Rect outRect = new Rect();
		this.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
		searchLayout = (LinearLayout) view
				.findViewById(R.id.contact_search_layout);
		searchResult = (ListView) view.findViewById(R.id.contact_search_list);
		noSearchResult = (LinearLayout) view
				.findViewById(R.id.contact_search_no_result);
		searchDialog = (EditText) view.findViewById(R.id.contact_search_dialog);
		searchDialog.setFocusable(true);
		searchDialog.requestFocus();
		InputMethodManager mInputMethodManager = (InputMethodManager) searchDialog
				.getContext().getSystemService(
						Activity.INPUT_METHOD_SERVICE);
		// Opens the soft keyboard together with the focused search field, so typing can start at
		// once.
		mInputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		// The back key in the field closes the popup and clears the text. Returning false lets the
		// key event continue to other handlers.
		searchDialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View view, int arg1, KeyEvent keyvent) {
				if (keyvent.getAction() == KeyEvent.ACTION_DOWN
						&& arg1 == KeyEvent.KEYCODE_BACK) {
					closeSearchWindow();
				}
				return false;
			}
		});
		searchCancel = (TextView) view.findViewById(R.id.contact_search_cancel);
		searchCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				closeSearchWindow();
			}
		});
		searchLayout.setFocusable(true);
		searchLayout.setFocusableInTouchMode(true);
		searchLayout.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyvent) {
				if (keyvent.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					closeSearchWindow();
				}
				return false;
			}
		});
		// Each show starts with an empty result list shared by searchList and searchAdapter.
		searchList = new ArrayList<Organization>();
		searchAdapter = new ContactOrganizationAdapter(this, searchList);
		searchResult.setAdapter(searchAdapter);
		// Searches synchronously on the UI thread after every edit. Blank or whitespace-only text
		// clears the results, hides the no-result view and makes the background translucent again.
		searchDialog.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				String str = editable.toString();
				if (!"".equals(str.trim())) {
					searchList = searchUser(str);
					if (searchList.size() > 0) {
						searchResult.setVisibility(View.VISIBLE);
						noSearchResult.setVisibility(View.GONE);
						searchAdapter.setList(searchList);
						searchAdapter.notifyDataSetChanged();
						searchLayout
								.setBackgroundResource(R.color.white_color);
					} else {
						// An empty result clears the list and shows the no-result view, while the
						// background stays as the last non-empty search left it.
						if (searchList != null)
							searchList.clear();
						searchAdapter.setList(searchList);
						searchAdapter.notifyDataSetChanged();
						noSearchResult.setVisibility(View.VISIBLE);
					}
				} else {
					if (searchList != null)
						searchList.clear();
					searchAdapter.notifyDataSetChanged();
					noSearchResult.setVisibility(View.INVISIBLE);
					searchLayout
							.setBackgroundResource(R.color.translucent);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		searchResult.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Valid because the adapter was handed this same searchList, so adapter positions
				// match its indexes.
				Organization select = searchList.get(arg2);
				// Copies the row into a parcelable User, turning numeric ids into strings. The
				// parent unit id goes into the from field and the table row id into id.
				User u = new User();
				u.setMemberID(""+select.getId());
				u.setMemberName(select.getName());
				u.setFrom("" + select.getParentId());
				u.setId("" + select.get_id());
				u.setJID("" + select.getJid());
				u.setSubscribReason(select.getSubreason());
				u.setIsSubscribWaiting(select.getSubwaiting());
				u.setUcId(select.getUc());
				u.setUrl(select.getAvatarurl());
				Bundle bundle = new Bundle();
				bundle.putParcelable("USER", u);
				((Engine)Engine.getInstance()).getScreenService().show(ContactDetail.class,bundle);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

			}
		});
	}

	/**
	 * Clearing the text fires the TextWatcher's blank branch, so the next time the popup opens it
	 * shows no stale results.
	 */
	public void closeSearchWindow() {
		if (popupWindow != null)
			popupWindow.dismiss();
		searchDialog.setText("");
	}

	/**
	 * Picks the action by the bean's text id, not by row position, so menu order and content can
	 * change independently of this switch.
	 */
	class OnMenuItemClickEvent implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			MenuBean mb = menu.get(arg2);
			switch (mb.getTextId()) {
			case R.string.string_contact_search:
				getEngine().getScreenService().show(ContactSearch.class);
				break;
			case R.string.contact_org_menu_update:
				updateOrganization();
				break;
			case R.string.string_contact_im_chat:
				Bundle bdim = new Bundle();
				bdim.putInt("SELECT_TYPE", 0);
				getEngine().getScreenService()
						.show(ContactMultiSelect.class, bdim);
				break;
			case R.string.string_contact_group_email_send:
				Bundle bdemail = new Bundle();
				bdemail.putInt("SELECT_TYPE", 1);
				getEngine().getScreenService()
						.show(ContactMultiSelect.class, bdemail);
				break;
			}
			mOptionPopupMenu.dismiss();
		}
	}

	/**
	 * Toggles the option popup, anchored at the top right just below the header.
	 */
	class OnOptionClickEvent implements OnClickListener {
		@Override
		public void onClick(View view) {
			if (!mOptionPopupMenu.isShowing()) {
				mOptionPopupMenu.showAtLocation(view,
						Gravity.TOP | Gravity.RIGHT, getRight(),
						getHeaderHeight(view));
			} else {
				mOptionPopupMenu.dismiss();
			}
		}
	}

	/**
	 * Same climb as the back key, but only initId counts as the root here. Leaving from the root
	 * resets the static id to -1, so the next visit starts at the root again.
	 */
	class OnBackClickEvent implements OnClickListener {
		@Override
		public void onClick(View view) {
			if (currentUnitId == initId) {
				currentUnitId = -1;
				finish();
			} else {
				int parentId = getParentUnitId(currentUnitId);
				currentUnitId = parentId;
				updateHeaderTitle(getUnitNameById(currentUnitId));
				getAsynData(parentId);
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof XmppObservable.UpdateData) {
			XmppObservable.UpdateData updateData = (XmppObservable.UpdateData) data;
			XmppObservable.UpdateType updateType = updateData.getType();
			if (updateType == XmppObservable.UpdateType.contactStatus) {
				updateOrganizationData(currentUnitId);
			}
		}
	}

}
