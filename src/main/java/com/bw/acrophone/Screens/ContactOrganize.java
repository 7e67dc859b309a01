/*
 * Shows the organisation directory from the local tables ucunit (units) and ucmember (members) as
 * an indented, expandable list. initialData fills three lists: every unit element, the visible
 * rows (level 0 and level 1 units), and all members, with presence taken from the XMPP roster. The
 * adapter renders the visible-row list object itself, so expanding or collapsing a unit edits that
 * list and then calls notifyDataSetChanged. refreshOrganize(0) rebuilds the lists in place. The
 * options popup starts a background refresh of the enterprise contacts, or opens the search and
 * multi-select screens.
 */
package com.bw.acrophone.Screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.OrganizeiElement;
import com.bw.acrophone.Utils.PopupMenu;
import com.bw.acrophone.manager.ContactManager;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.util.FecUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

public class ContactOrganize extends Contact {

	private static String TAG = ContactOrganize.class.getCanonicalName();

	/**
	 * Visible rows in display order; this is the same list object the adapter reads, so every
	 * insert or removal here changes what the ListView shows.
	 */
	private ArrayList<OrganizeiElement> mOrgOutlinesCount = new ArrayList<OrganizeiElement>();
	/**
	 * Every unit element built by initialData, in query order. Expanding a row takes that unit's
	 * direct sub-units from here, and changes their level and expanded flag on these shared
	 * objects.
	 */
	private ArrayList<OrganizeiElement> mOrgOutlines = new ArrayList<OrganizeiElement>();
	private ListView mListView;

	private TreeViewAdapter treeViewAdapter = null;

	/**
	 * Progress dialog for a contact refresh; created by updateContact and dismissed by
	 * refreshOrganize, mhandler or the refresh thread's error path.
	 */
	private ProgressDialog mpd;

	private PopupMenu mOptionPopupMenu;

	/* mAllUserList：存储从数据库中获取的所有联系人错做出来的共Contact 外层list调用 */
	private ArrayList<User> mAllUserList = new ArrayList<User>();
	/* mUserList字段内层list调用 */
	private ArrayList<User> mUserList = new ArrayList<User>(); // 分组的联系人列表

	public ContactOrganize() {
		super(SCREEN_TYPE.CONTACT_ORGANIZE_T, TAG);
	}

	public ContactOrganize(SCREEN_TYPE screen_type, String sTag) {
		super(screen_type, sTag);
	}

	@Override
	protected void refreshOrganize(int type) {
		// Type 0 is the only handled case. It rebuilds both element lists in place and refreshes
		// the adapter, so the adapter's reference to the row list stays valid.
		switch (type) {
		case 0:
			initialData();
			treeViewAdapter.notifyDataSetChanged();
			if (mpd != null) {
				mpd.dismiss();
			}
			Toast.makeText(ContactOrganize.this, "更新完成", Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}
	}

	/**
	 * what 0 reports success and what 1 reports failure; both close the progress dialog if one was
	 * created.
	 */
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(ContactOrganize.this, "更新完成", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(ContactOrganize.this, "更新失败", Toast.LENGTH_SHORT)
						.show();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_enterprise);

		mListView = (ListView) findViewById(R.id.lv_listview);

		// Must run before the adapter is built, so the adapter starts with the level 0 and level 1
		// rows already in the list.
		initialData();

		treeViewAdapter = new TreeViewAdapter(this, R.layout.organize_item,
				mOrgOutlinesCount);
		mListView.setAdapter(treeViewAdapter);

		registerForContextMenu(mListView);

		initHeaderView(getString(R.string.string_contact_organize));
		mBtnOption.setOnClickListener(new OnOptionClickEvent());

		ArrayList<Integer> OptionItemList = new ArrayList<Integer>();
		ArrayList<PopupMenu.POPMENU_TYPE> OptionTypeList = new ArrayList<PopupMenu.POPMENU_TYPE>();

		OptionItemList.add(R.string.string_contact_search);
		OptionItemList.add(R.string.contact_org_menu_update);
		OptionItemList.add(R.string.string_contact_im_chat);
		OptionItemList.add(R.string.string_contact_group_email_send);
		OptionItemList.add(R.string.string_cancel);

		// The cancel entry is drawn orange and every other entry blue; the two lists stay
		// index-aligned with the menu entries.
		for (int i = 0; i < OptionItemList.size(); i++) {
			if (OptionItemList.get(i) == R.string.string_cancel) {
				OptionTypeList.add(PopupMenu.POPMENU_TYPE.ORANGE_BTN);
			} else {
				OptionTypeList.add(PopupMenu.POPMENU_TYPE.BLUE_BTN);
			}
		}
		mOptionPopupMenu = new PopupMenu(this, new OnOptionPopupClickEvent(),
				OptionItemList, OptionTypeList);
		mOptionPopupMenu.update();

	}

	/**
	 * 获取外层list
	 */
	private void initialData() {

		// Cleared rather than reassigned, because the adapter holds this exact list object.
		mOrgOutlinesCount.clear();
		mOrgOutlines.clear();
		Cursor cur = null;

		// The parentid read from a unit whose parentid is "0" becomes rootid, or null if no such
		// unit exists. Units whose parentid equals rootid are top level.
		Cursor curroot = mDatabase.query("ucunit", unitColumns, "parentid = ?",
				new String[] { "0" }, null, null, null);
		String rootid = null;
		if (curroot != null && curroot.moveToFirst()) {
			rootid = curroot.getString(curroot.getColumnIndex("parentid"));
		}
		if (curroot != null) {
			curroot.close();
		}

		cur = mDatabase.query("ucunit", unitColumns, null, null, null, null,
				null);

		HashMap<String, String> orgmap = new HashMap<String, String>();

		// Each unit costs several extra queries: child checks, one query per ancestor for the
		// level, and two counts.
		if (cur != null && cur.moveToFirst()) {
			do {
				String currentid = cur.getString(cur.getColumnIndex("id"));
				String name = cur.getString(cur.getColumnIndex("name"));
				String currentParentid = cur.getString(cur
						.getColumnIndex("parentid"));
				String tempParentid = currentParentid;

				Boolean hasparent = !currentParentid.equals(rootid);

				Boolean haschild = false;
				String parent = cur.getString(cur.getColumnIndex("parentid"));

				Cursor tempcur = mDatabase.query("ucunit",
						new String[] { "id" }, "parentid=?",
						new String[] { currentid }, null, null, null);
				Cursor tempcur_people = mDatabase.query("ucmember",
						new String[] { "id" },
						"unitparentid=?", new String[] { currentid }, null,
						null, null);
				// A unit has children if it has either sub-units or members directly under it.
				if ((tempcur != null && tempcur.getCount() > 0)
						|| (tempcur_people != null && tempcur_people.getCount() > 0)) {
					haschild = true;
				}
				if (tempcur != null) {
					tempcur.close();
				}
				if (tempcur_people != null) {
					tempcur_people.close();
				}

				// Level counts ancestors until one whose parentid is rootid. Example with rootid
				// "0", A(parent 0), B(parent A), C(parent B): A is 0; B finds A's parent is root,
				// giving 1; C steps to B (level 1, parent A), then to A, giving 2. A missing
				// ancestor row stops the walk at the count so far.
				int level = 0;
				if (hasparent) {
					while (true) {
						tempcur = mDatabase.query("ucunit",
								new String[] { "parentid" },
								"id=?", new String[] { tempParentid }, null,
								null, null);
						if (tempcur != null && tempcur.moveToFirst()) {
							if (tempcur.getString(
									tempcur.getColumnIndex("parentid"))
									.equals(rootid)) {
								tempcur.close();
								level++;
								break;
							}
							level++;
							tempParentid = tempcur.getString(tempcur
									.getColumnIndex("parentid"));
							tempcur.close();
						} else {
							if (tempcur != null) {
								tempcur.close();
							}
							break;
						}
					}
				} else {
					level = 0;
				}

				orgmap.put(cur.getString(cur.getColumnIndex("id")),
						cur.getString(cur.getColumnIndex("parentid")));

				// 查询这个机构下有成员数量
				int contentCount_people = 0;
				Cursor membercountcur_people = mDatabase.query("ucmember",
						new String[] { "id" },
						"unitparentid=?", new String[] { currentid }, null,
						null, null);

				if (membercountcur_people != null
						&& membercountcur_people.getCount() > 0) {
					contentCount_people = membercountcur_people.getCount();
				}
				if (membercountcur_people != null) {
					membercountcur_people.close();
				}

				// 查询这个机构下有子机构数量
				int contentCount_organization = 0;
				Cursor membercountcur_org = mDatabase.query("ucunit",
						new String[] { "id" }, "parentid=?",
						new String[] { currentid }, null, null, null);
				if (membercountcur_org != null
						&& membercountcur_org.getCount() > 0) {
					contentCount_organization = membercountcur_org.getCount();
				}
				if (membercountcur_org != null) {
					membercountcur_org.close();
				}

				// Direct members plus direct sub-units; the unit row shows this number in
				// brackets.
				int contentCount = contentCount_people
						+ contentCount_organization;

				OrganizeiElement oe = null;
				// Only level 0 elements get true for the seventh argument, which fits their level
				// 1 children already being in the visible list.
				if (level == 0) {
					oe = new OrganizeiElement(currentid, name, hasparent,
							haschild, parent, level, true, contentCount);
				} else {
					oe = new OrganizeiElement(currentid, name, hasparent,
							haschild, parent, level, false, contentCount);
				}

				mOrgOutlines.add(oe);
				// Only top-level and level 1 units are visible at first; deeper units appear when
				// a parent is expanded.
				if (!hasparent || level == 1) {
					mOrgOutlinesCount.add(oe);
				}
			} while (cur.moveToNext());
			cur.close();
		}

		mAllUserList.clear();

		// １．获取当前登录人的好友列表
		List<User> userlist = ContacterManager.getContacterList();
		// ２．供查找的判断其在线状态的存储方式
		HashMap<String, User> jidmap = new HashMap<String, User>();
		// ３．把userlist转换成map用于判断在线状态
		if (userlist != null) {
			for (User user : userlist) {
				jidmap.put(user.getJID(), user);
			}
		}

		// ４．获取ucmember，ucmember存储的是联系人
		Cursor cursor = mDatabase.query("ucmember", null, null, null, null,
				null, null);
		while (cursor.moveToNext()) {// 遍历用ucmember给自定义的user赋值
			User user = new User();

			user.setMemberName(cursor.getString(cursor
					.getColumnIndex("memberName")));
			user.setJID(cursor.getString(cursor
					.getColumnIndex("jid")));
			user.setId(cursor.getString(cursor
					.getColumnIndex("id")));
			user.setMemberID(cursor.getString(cursor
					.getColumnIndex("memberID")));
			user.setSubscribReason(cursor.getString(cursor
					.getColumnIndex("subreason")));
			user.setIsSubscribWaiting(cursor.getString(cursor
					.getColumnIndex("subwaiting")));
			user.setName(cursor.getString(cursor
					.getColumnIndex("nick")));
			user.setUrl(cursor.getString(cursor
					.getColumnIndex("avatarurl")));
			user.setFrom(cursor.getString(cursor
					.getColumnIndex("unitparentid")));

			// ５．查询在线登录人对其data赋值
			if (cursor.getString(cursor.getColumnIndex("jid")) != null
					&& jidmap.get(cursor
							.getString(cursor
									.getColumnIndex("jid"))) != null) {
				User tempuser = jidmap
						.get(cursor.getString(cursor
								.getColumnIndex("jid")));
				// Available roster entries on an authenticated connection copy the roster status
				// and show, or get "Online" when the status is empty. Unavailable ones become
				// "Offline" only while connected. Offline connection leaves the status unset.
				if (tempuser.isAvailable() && ConnectionUtils.isConnect()
						&& ConnectionUtils.getConnection().isAuthenticated()) {
					if (tempuser.getStatus() != null
							&& !tempuser.getStatus().isEmpty()) {
						/** 实现Hide显示为Offline */
						String status = tempuser.getStatus();
						if (status.equals("Hide")) {
							status = "Offline";
						}

						user.setStatus(status);
						user.setShow(tempuser.getShow());

					} else {
						user.setStatus("Online");
					}
				} else {
					if (ConnectionUtils.isConnect()
							&& ConnectionUtils.getConnection()
									.isAuthenticated()) {
						user.setStatus("Offline");
					}
				}
			}
			// 把组装好的user加入到联系人列表这里是总的联系人列表
			mAllUserList.add(user);
		}

		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 获取内层list
	 */
	private void getUserListFromUnitMember(String parentid) {
		// Builds a fresh list of the members of one unit, sorted by pinyinShort ascending. It
		// fills the same fields as initialData plus the uc id, and applies the same presence
		// rules.
		mUserList = new ArrayList<User>();

		List<User> userlist = ContacterManager.getContacterList();
		HashMap<String, User> jidmap = new HashMap<String, User>();
		if (userlist != null) {
			for (User user : userlist) {
				jidmap.put(user.getJID(), user);
			}
		}
		Cursor cursor = mDatabase.query("ucmember", null,
				"unitparentid=?",
				new String[] { parentid }, null, null,
				"pinyinShort ASC");
		while (cursor.moveToNext()) {
			User user = new User();

			user.setMemberName(cursor.getString(cursor
					.getColumnIndex("memberName")));
			user.setJID(cursor.getString(cursor
					.getColumnIndex("jid")));
			user.setId(cursor.getString(cursor
					.getColumnIndex("id")));
			user.setMemberID(cursor.getString(cursor
					.getColumnIndex("memberID")));
			user.setSubscribReason(cursor.getString(cursor
					.getColumnIndex("subreason")));
			user.setIsSubscribWaiting(cursor.getString(cursor
					.getColumnIndex("subwaiting")));
			user.setName(cursor.getString(cursor
					.getColumnIndex("nick")));
			user.setUrl(cursor.getString(cursor
					.getColumnIndex("avatarurl")));
			user.setFrom(cursor.getString(cursor
					.getColumnIndex("unitparentid")));

			user.setUcId(cursor.getString(cursor
					.getColumnIndex("uc")));

			if (cursor.getString(cursor.getColumnIndex("jid")) != null
					&& jidmap.get(cursor
							.getString(cursor
									.getColumnIndex("jid"))) != null) {
				User tempuser = jidmap
						.get(cursor.getString(cursor
								.getColumnIndex("jid")));
				if (tempuser.isAvailable() && ConnectionUtils.isConnect()
						&& ConnectionUtils.getConnection().isAuthenticated()) {
					if (tempuser.getStatus() != null
							&& !tempuser.getStatus().isEmpty()) {
						/** 实现Hide显示为Offline */
						String status = tempuser.getStatus();
						if (status.equals("Hide")) {
							status = "Offline";
						}

						user.setStatus(status);
						user.setShow(tempuser.getShow());
					} else {
						user.setStatus("Online");
					}
				} else {
					if (ConnectionUtils.isConnect()
							&& ConnectionUtils.getConnection()
									.isAuthenticated()) {
						user.setStatus("Offline");
					}
				}
			}

			mUserList.add(user);
		}

		if (cursor != null) {
			cursor.close();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * getEnterpriseContacts runs on a new thread. On failure the dialog is closed and a toast is
	 * posted through runOnUiThread. Nothing here closes the dialog on success; refreshOrganize(0)
	 * and mhandler both do.
	 */
	public void updateContact() {
		mpd = new ProgressDialog(ContactOrganize.this);
		mpd.show();

		new Thread() {

			@Override
			public void run() {
				try {
					ContactManager.getInstance().getEnterpriseContacts();
				} catch (XMPPException e) {
					e.printStackTrace();
					if (mpd != null && mpd.isShowing()) {
						mpd.dismiss();
					}
					// Toasts must be created on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ContactOrganize.this, "请检查链接",
									Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if (mpd != null && mpd.isShowing()) {
						mpd.dismiss();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ContactOrganize.this, "请检查链接",
									Toast.LENGTH_SHORT).show();
						}
					});
				}

			};

		}.start();
	}

	/**
	 * Renders the visible row list. Rows whose element reports no children use the person layout;
	 * the member rows inserted on expansion are built that way. Other rows use the indented unit
	 * layout with an expand or collapse icon.
	 */
	private class TreeViewAdapter extends ArrayAdapter {

		private LayoutInflater mInflater;
		private Bitmap mIconCollapse;
		private Bitmap mIconExpand;
		private List<OrganizeiElement> mfilelist;

		public TreeViewAdapter(Context context, int textViewResourceId,
				List objects) {
			super(context, textViewResourceId, objects);

			mInflater = LayoutInflater.from(context);
			// Keeps the list object passed in, which is mOrgOutlinesCount, so the click handlers
			// below and getView index the same rows.
			mfilelist = objects;
			mIconCollapse = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.ic_org);
			mIconExpand = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_org_unfold);
		}

		public int getCount() {
			return mfilelist.size();
		}

		public Object getItem(int pos) {

			// Returns the position itself rather than the element.
			return pos;
		}

		public long getItemId(int pos) {
			return pos;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = null;

			if (!mfilelist.get(position).isMhasChild()) {// 说明没有孩子了那么给他附一个人员在线或离线状态

				ViewHolderPerson holderperson = new ViewHolderPerson();

				v = mInflater.inflate(R.layout.contact_item_user_re, null);

				holderperson.tvLetter = (TextView) v.findViewById(R.id.catalog);
				holderperson.subscribbutton = (Button) v
						.findViewById(R.id.btn_subscrib);
				holderperson.subwaiting = (TextView) v
						.findViewById(R.id.tv_waitting);
				holderperson.ivAvatar = (ImageView) v
						.findViewById(R.id.iv_avatar);
				holderperson.tvState = (TextView) v.findViewById(R.id.tv_state);
				holderperson.ivStateIcon = (ImageView) v
						.findViewById(R.id.img_stateicon);
				holderperson.tvName = (TextView) v
						.findViewById(R.id.tv_user_name);

				v.setTag(holderperson);
				
				//设置默认的头像
				holderperson.ivAvatar.setImageResource(R.drawable.contact_avatar_1);

				// Linear search of all members by id. If none matches, the empty User stays and
				// its fields are read below.
				User usershow = new User();
				for (User user : mAllUserList) {
					if (user.getId().equals(mfilelist.get(position).getId())) {
						usershow = user;
						break;
					}
				}

				final User usershow_final = usershow;

				if (usershow != null) {

					if (holderperson.tvName != null) {
						// The displayed name falls back from member name to nick, then to uc id,
						// then to a fixed string resource.
						if (!FecUtil.isNullString(usershow.getMemberName())) {
							// 此处用getMemberName而不是用getuserName（）
							holderperson.tvName.setText(usershow
									.getMemberName());
						} else if (!FecUtil.isNullString(usershow.getName())) {
							holderperson.tvName.setText(usershow.getName());
						} else if (!FecUtil.isNullString(usershow.getUcId())) {
							holderperson.tvName.setText(usershow.getUcId());
						} else {
							holderperson.tvName
									.setText(R.string.none_name_uc);
						}
					}

					// A cached avatar file named after the JID replaces the default image only if
					// the file exists.
					if (usershow.getJID() != null) {
						String avatarPath = ConnectionUtils.avatar
								+ usershow.getJID() + ".jpg";
						File avatarFile = new File(avatarPath);
						if (avatarFile.exists()) {
							holderperson.ivAvatar.setImageURI(Uri
									.parse(avatarPath));
						}
					}

					// A pending subscription reason shows the subscribe button; otherwise a
					// waiting flag of "1" shows the waiting label; otherwise both are hidden.
					if (usershow.getSubscribReason() != null
							&& !usershow.getSubscribReason().isEmpty()) {
						holderperson.subscribbutton
								.setVisibility(View.VISIBLE);
						holderperson.subwaiting.setVisibility(View.INVISIBLE);
					} else if (usershow.getSubscribWaiting() != null
							&& usershow.getSubscribWaiting().equals("1")) {
						holderperson.subwaiting.setVisibility(View.VISIBLE);
						holderperson.subwaiting.setText("等待验证");
						holderperson.subscribbutton.setVisibility(View.INVISIBLE);

					} else {
						holderperson.subwaiting.setVisibility(View.INVISIBLE);
						holderperson.subscribbutton.setVisibility(View.INVISIBLE);
					}

					if (usershow.getStatus() != null
							&& !usershow.getStatus().isEmpty()) {
						holderperson.tvState.setVisibility(View.VISIBLE);

						String status = usershow.getStatus();
						String show = usershow.getShow();

						// A status with an entry in Constants.statusTrans shows the translated
						// text; otherwise the raw status is shown. The icon depends on both status
						// and show.
						if (Constants.statusTrans.get(status) != null) {
							holderperson.tvState.setText(Constants.statusTrans
									.get(status));
						} else {
							holderperson.tvState.setText(status);
						}

						holderperson.ivStateIcon.setVisibility(View.VISIBLE);
						holderperson.ivStateIcon.setImageResource(Constants
								.getStateIcon(status, show));

					} else {
						holderperson.tvState.setVisibility(View.INVISIBLE);
						holderperson.ivStateIcon.setVisibility(View.INVISIBLE);
					}
				}

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Members without a memberID do not open the detail screen.
						if (usershow_final.getMemberID() != null) {
							Bundle bundle = new Bundle();
							bundle.putParcelable("USER", usershow_final);// 传递参数
							((Engine) Engine.getInstance()).getScreenService().show(
									ContactDetail.class, bundle);
						}
					}
				});

			} else {

				int level;
				v = mInflater.inflate(R.layout.organize_item, null);

				ViewHolder holder = new ViewHolder();

				holder.text = (TextView) v.findViewById(R.id.organizetext);
				holder.icon = (ImageView) v.findViewById(R.id.organizeicon);
				holder.count = (TextView) v.findViewById(R.id.organizecount);

				v.setTag(holder);

				level = mfilelist.get(position).getLevel();

				// Indent grows with depth: left padding is (level + 1) * 25, so a level 2 unit
				// gets 75.
				holder.icon.setPadding((level + 1) * 25,
						holder.icon.getPaddingTop(),
						0, holder.icon.getPaddingBottom());

				holder.text.setText(mfilelist.get(position).getOutlineTitle());

				holder.count.setText("(" + mfilelist.get(position).getContentCount() + ")");

				if (mfilelist.get(position).isMhasChild()
						&& !mfilelist.get(position).isExpanded()) {
					holder.icon.setImageBitmap(mIconCollapse);
				} else if (mfilelist.get(position).isMhasChild()
						&& mfilelist.get(position).isExpanded()) {
					holder.icon.setImageBitmap(mIconExpand);
				} else if (!mfilelist.get(position).isMhasChild()) {
					holder.icon.setImageBitmap(mIconCollapse);
					holder.icon.setVisibility(View.INVISIBLE);
				}

				holder.icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!mOrgOutlinesCount.get(position).isMhasChild()) {
							Toast.makeText(
									ContactOrganize.this,
									mOrgOutlinesCount.get(position)
											.getOutlineTitle(),
									2000);
						} else if (mOrgOutlinesCount.get(position).isExpanded()) {

							// Collapse removes the following rows that are deeper than this one,
							// stopping at the first row at the same or a shallower level. Example
							// with levels [0,1,2,2,1], collapsing position 1 removes positions 2
							// and 3.
							mOrgOutlinesCount.get(position).setExpanded(false);
							OrganizeiElement orgOutlineElement = mOrgOutlinesCount
									.get(position);
							ArrayList<OrganizeiElement> temp = new ArrayList<OrganizeiElement>();
							for (int i = position + 1; i < mOrgOutlinesCount
									.size()
									&& orgOutlineElement.getLevel() < mOrgOutlinesCount
											.get(i).getLevel(); i++) {
								temp.add(mOrgOutlinesCount.get(i));

							}
							mOrgOutlinesCount.removeAll(temp);
							treeViewAdapter.notifyDataSetChanged();
						} else if (!mOrgOutlinesCount.get(position).isExpanded()) {

							// Expansion inserts rows right after this one, one level deeper. j
							// counts the inserted rows, so all members come first and then the
							// direct sub-units, each in its source-list order.
							mOrgOutlinesCount.get(position).setExpanded(true);
							int level = mOrgOutlinesCount.get(position)
									.getLevel();
							int nextLevel = level + 1;
							int j = 1;

							/* 内层展开 */
							for (User user : mAllUserList) {
								if (user.getFrom().equals(
										mOrgOutlinesCount.get(position).getId())) {
									String id = user.getId();
									String outlineTitle = user.getMemberName();
									String parent = user.getGroupID();
									int level_per = nextLevel;

									// Member rows are built with no children, which sends them
									// down the person-row path of getView.
									OrganizeiElement organize = new OrganizeiElement(
											id, outlineTitle, true, false,
											parent, level_per, false, 0);

									mOrgOutlinesCount
											.add(position + j, organize);
									j++;
								}
							}

							for (OrganizeiElement pdfOutlineElement : mOrgOutlines) {
								if (pdfOutlineElement.getParent().equals(
										mOrgOutlinesCount.get(position).getId())) {
									// Sub-units are reused from mOrgOutlines with their level
									// reset to one below this row and their expanded flag cleared.
									// Re-expanding later therefore starts them collapsed.
									pdfOutlineElement.setLevel(nextLevel);
									pdfOutlineElement.setExpanded(false);

									mOrgOutlinesCount.add(position + j,
											pdfOutlineElement);
									j++;
								}
							}

							treeViewAdapter.notifyDataSetChanged();
						}
					}
				});
			}
			return v;
		}

		/**
		 * Linear scan comparing strings with equals; an empty list gives false.
		 */
		private boolean ifContais(String id, ArrayList<String> mList) {
			boolean found = false;
			for (int k = 0; k < mList.size(); k++) {
				if (mList.get(k).equals(id)) {
					found = true;
					break;
				}
			}
			return found;
		}

		/**
		 * The Integer from the list is unboxed and compared to position by value.
		 */
		private boolean ifContaisNum(int position, ArrayList<Integer> mList) {

			boolean found = false;
			for (int k = 0; k < mList.size(); k++) {
				if (mList.get(k) == position) {
					found = true;
					break;
				}
			}
			return found;
		}

		/**
		 * Holds the widgets of one person row so they are looked up once per inflate.
		 */
		class ViewHolderPerson {
			TextView tvLetter;
			ImageView ivAvatar;
			Button subscribbutton;
			TextView subwaiting;
			TextView tvState;
			ImageView ivStateIcon;
			TextView tvName;

		}

		class ViewHolder {
			TextView count;
			ImageView icon;
			TextView text;
		}

	}

	/**
	 * Toggles the options popup, anchoring it at the bottom of the window.
	 */
	class OnOptionClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!mOptionPopupMenu.isShowing()) {
				mOptionPopupMenu.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			} else {
				mOptionPopupMenu.dismiss();
			}
		}

	}

	class OnOptionPopupClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The popup maps each of its buttons to the string resource id it was built from; that
			// id selects the action.
			HashMap<Button, Object> btnMap = mOptionPopupMenu.getBtnMap();
			int stringId = (Integer) btnMap.get(v);

			switch (stringId) {
			case R.string.string_contact_search: {
				getEngine().getScreenService().show(ContactSearch.class);
			}
				break;

			case R.string.contact_org_menu_update:
				updateContact();
				break;
			case R.string.string_contact_im_chat: {
				// SELECT_TYPE 0 opens multi-select for chat, and SELECT_TYPE 1 below opens it for
				// group email.
				Bundle bdim = new Bundle();
				bdim.putInt("SELECT_TYPE", 0);
				getEngine().getScreenService().show(ContactMultiSelect.class,
						bdim);
			}
				break;
			case R.string.string_contact_group_email_send: {
				Bundle bdemail = new Bundle();
				bdemail.putInt("SELECT_TYPE", 1);
				getEngine().getScreenService().show(ContactMultiSelect.class,
						bdemail);
			}
			default:
				break;
			}
			// The popup is closed after any button, including cancel.
			mOptionPopupMenu.dismiss();
		}
	}

	private String mSelected;
	private final AdapterView.OnItemClickListener mOnItemListViewClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			// Reads the item at the clicked position as a String and opens ContactAll when it is
			// not null.
			mSelected = (String) parent.getItemAtPosition(position);
			if (mSelected != null) {
				// Interact with selected item
				Engine engine = (Engine) Engine.getInstance();
				engine.getScreenService().show(ContactAll.class);
			}

		}
	};
}
