/*
 * A settings screen that lists the user's presence states from the local "user_status" table, lets
 * the user pick one, and publishes it as an XMPP presence. The cursor from initDataCursor drives
 * updateStatus, which fills 17 parallel row views by position, so cursor row i always matches
 * layoutList index i in the click handlers. Long-press and the custom-state entry open dialogs
 * that call syncStatus, which sends a Presence_ex IQ to the server. The server's reply reaches
 * mhandler, which re-queries the table and redraws the list. The chosen state id is kept in
 * selectStatusId and saved per login name by saveStatus.
 */
package com.bw.acrophone.Screens;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.NetworkOnMainThreadException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Provider.Presence_ex;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;

import java.util.ArrayList;
import java.util.List;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;

public class ScreenSettingsState extends BaseScreen implements
		View.OnLongClickListener {
	private RelativeLayout mRLState1;
	private RelativeLayout mRLState2;
	private RelativeLayout mRLState3;
	private RelativeLayout mRLState4;
	private RelativeLayout mRLState5;
	private RelativeLayout mRLState6;
	/**
	 * These four lists are filled in the same order by initView, so index i in each refers to the
	 * same on-screen row and to cursor position i.
	 */
	private ArrayList<TextView> tvStatusList = new ArrayList<TextView>();
	private ArrayList<LinearLayout> layoutList = new ArrayList<LinearLayout>();
	private ArrayList<ImageButton> ImgbtnList = new ArrayList<ImageButton>();
	private ArrayList<ImageView> ImgIconList = new ArrayList<ImageView>();
	private ImageButton mIMBState1;
	private ImageButton mIMBState2;
	private ImageButton mIMBState3;
	private ImageButton mIMBState4;
	private ImageButton mIMBState5;
	private ImageButton mIMBState6;

	private LinearLayout mlayoutUserDefine;
	private String[] mperstate;
	private String selectStatusShow;
	private Cursor mcursor;
	private XMPPConfiguration mXMPPConfig;

	private static String TAG = ScreenSettingsState.class.getCanonicalName();
	private TextView mTVState1;
	private TextView mTVState2;
	private TextView mTVState3;
	private TextView mTVState4;

	private TextView mTVState5;
	private TextView mTVState6;
	private String selectStatusname;
	/**
	 * Id of the state marked as current. It is loaded from the per-user preference in onCreate,
	 * defaults to 1, and is compared against the "id" column of each cursor row.
	 */
	private int selectStatusId = 1;
	private SQLiteDatabase mDatabase;
	/**
	 * What codes the server's IQ reply leads to; the packet listener in syncStatus posts one of
	 * them to mhandler.
	 */
	private static final int MESSAGE_SUCCESS = 1000;
	private static final int MESSAGE_FAILD = 1001;
	/**
	 * Created when the screen is constructed, so it runs on that thread's looper. That lets the
	 * packet listener, which runs off the UI thread, trigger toasts and list redraws. On success
	 * it re-reads the table before redrawing, because the server reply implies the stored rows may
	 * have changed.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				Toast.makeText(ScreenSettingsState.this, "个人状态同步成功", 0)
						.show();
				initDataCursor();
				updateStatus();
				break;
			case MESSAGE_FAILD:
				Toast.makeText(ScreenSettingsState.this, "个人状态同步失败", 0).show();

				break;
			}
		};
	};

	/**
	 * Chooses the operation syncStatus puts in the request: ADD, MOD and DEL become the type
	 * strings "add", "mod" and "del".
	 */
	public static enum STATUS_SYNC_TYPE {
		ADD, MOD, DEL
	};

	private static INgnConfigurationService mConfigurationService;
	private final INgnSipService mSipService;

	/**
	 * Engine services are taken once here; the database handle is needed by initDataCursor before
	 * any view exists.
	 */
	public ScreenSettingsState() {
		super(SCREEN_TYPE.SETTINGSSTATE, TAG);

		mSipService = getEngine().getSipService();

		mConfigurationService = getEngine().getConfigurationService();
		mDatabase = getEngine().getDatabaseService().getSQLiteDatabase();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_personal_state);
		initHeaderView(getString(R.string.settinginfo_perstatus));
		mXMPPConfig = new XMPPConfiguration(this);
		// The preference key is suffixed with the login name, so each account keeps its own
		// selected state; saveStatus writes under the same keys.
		selectStatusId = mXMPPConfig.getInt("xmpp_status_id"
				+ ConnectionUtils.loginName, 1);
		// The cursor must exist before initView, because initView ends with updateStatus, which
		// reads it. Click wiring must come after initView, which fills layoutList.
		initDataCursor();
		initView();
		setClickEvent();

	}

	private void setClickEvent() {
		for (int i = 0; i < layoutList.size(); i++) {
			LinearLayout Layout = layoutList.get(i);
			Layout.setOnClickListener(this);
			Layout.setOnLongClickListener(this);
		}
	}

	/**
	 * Closes any previous cursor before re-querying, so repeated refreshes from mhandler do not
	 * leave cursors open. The query takes every column and every row with no ordering, so row
	 * order is whatever the database returns.
	 */
	private void initDataCursor() {
		if (mcursor != null) {
			mcursor.close();
		}
		mcursor = mDatabase.query("user_status",
				null, null, null, null, null, null);

	}

	/**
	 * Looks up all 17 rows and their parts by fixed ids. A table with more rows than this has no
	 * view to show them in.
	 */
	private void initView() {
		layoutList.add((LinearLayout) findViewById(R.id.ll_state1));
		layoutList.add((LinearLayout) findViewById(R.id.ll_state2));
		layoutList.add((LinearLayout) findViewById(R.id.ll_state3));
		layoutList.add((LinearLayout) findViewById(R.id.ll_state4));
		layoutList.add((LinearLayout) findViewById(R.id.ll_state5));
		layoutList.add((LinearLayout) findViewById(R.id.ll_state6));
		layoutList.add((LinearLayout) findViewById(R.id.ll_state7));
		layoutList.add((LinearLayout) findViewById(R.id.ll_state8));
		layoutList.add((LinearLayout) findViewById(R.id.ll_state9));
		layoutList.add((LinearLayout) findViewById(R.id.ll_state10));
		layoutList.add((LinearLayout) findViewById(R.id.ll_state11));
		layoutList.add((LinearLayout) findViewById(R.id.ll_state12));
		layoutList.add((LinearLayout) findViewById(R.id.ll_state13));
		layoutList.add((LinearLayout) findViewById(R.id.ll_state14));
		layoutList.add((LinearLayout) findViewById(R.id.ll_state15));
		layoutList.add((LinearLayout) findViewById(R.id.ll_state16));
		layoutList.add((LinearLayout) findViewById(R.id.ll_state17));

		ImgbtnList.add((ImageButton) findViewById(R.id.img_state1));
		ImgbtnList.add((ImageButton) findViewById(R.id.img_state2));
		ImgbtnList.add((ImageButton) findViewById(R.id.img_state3));
		ImgbtnList.add((ImageButton) findViewById(R.id.img_state4));
		ImgbtnList.add((ImageButton) findViewById(R.id.img_state5));
		ImgbtnList.add((ImageButton) findViewById(R.id.img_state6));
		ImgbtnList.add((ImageButton) findViewById(R.id.img_state7));
		ImgbtnList.add((ImageButton) findViewById(R.id.img_state8));
		ImgbtnList.add((ImageButton) findViewById(R.id.img_state9));
		ImgbtnList.add((ImageButton) findViewById(R.id.img_state10));
		ImgbtnList.add((ImageButton) findViewById(R.id.img_state11));
		ImgbtnList.add((ImageButton) findViewById(R.id.img_state12));
		ImgbtnList.add((ImageButton) findViewById(R.id.img_state13));
		ImgbtnList.add((ImageButton) findViewById(R.id.img_state14));
		ImgbtnList.add((ImageButton) findViewById(R.id.img_state15));
		ImgbtnList.add((ImageButton) findViewById(R.id.img_state16));
		ImgbtnList.add((ImageButton) findViewById(R.id.img_state17));

		tvStatusList.add((TextView) findViewById(R.id.tv_state1));
		tvStatusList.add((TextView) findViewById(R.id.tv_state2));
		tvStatusList.add((TextView) findViewById(R.id.tv_state3));
		tvStatusList.add((TextView) findViewById(R.id.tv_state4));
		tvStatusList.add((TextView) findViewById(R.id.tv_state5));
		tvStatusList.add((TextView) findViewById(R.id.tv_state6));
		tvStatusList.add((TextView) findViewById(R.id.tv_state7));
		tvStatusList.add((TextView) findViewById(R.id.tv_state8));
		tvStatusList.add((TextView) findViewById(R.id.tv_state9));
		tvStatusList.add((TextView) findViewById(R.id.tv_state10));
		tvStatusList.add((TextView) findViewById(R.id.tv_state11));
		tvStatusList.add((TextView) findViewById(R.id.tv_state12));
		tvStatusList.add((TextView) findViewById(R.id.tv_state13));
		tvStatusList.add((TextView) findViewById(R.id.tv_state14));
		tvStatusList.add((TextView) findViewById(R.id.tv_state15));
		tvStatusList.add((TextView) findViewById(R.id.tv_state16));
		tvStatusList.add((TextView) findViewById(R.id.tv_state17));

		ImgIconList.add((ImageView) findViewById(R.id.img_stateicon1));
		ImgIconList.add((ImageView) findViewById(R.id.img_stateicon2));
		ImgIconList.add((ImageView) findViewById(R.id.img_stateicon3));
		ImgIconList.add((ImageView) findViewById(R.id.img_stateicon4));
		ImgIconList.add((ImageView) findViewById(R.id.img_stateicon5));
		ImgIconList.add((ImageView) findViewById(R.id.img_stateicon6));
		ImgIconList.add((ImageView) findViewById(R.id.img_stateicon7));
		ImgIconList.add((ImageView) findViewById(R.id.img_stateicon8));
		ImgIconList.add((ImageView) findViewById(R.id.img_stateicon9));
		ImgIconList.add((ImageView) findViewById(R.id.img_stateicon10));
		ImgIconList.add((ImageView) findViewById(R.id.img_stateicon11));
		ImgIconList.add((ImageView) findViewById(R.id.img_stateicon12));
		ImgIconList.add((ImageView) findViewById(R.id.img_stateicon13));
		ImgIconList.add((ImageView) findViewById(R.id.img_stateicon14));
		ImgIconList.add((ImageView) findViewById(R.id.img_stateicon15));
		ImgIconList.add((ImageView) findViewById(R.id.img_stateicon16));
		ImgIconList.add((ImageView) findViewById(R.id.img_stateicon17));

		mlayoutUserDefine = (LinearLayout) findViewById(R.id.ll_state_perference);
		mlayoutUserDefine.setOnClickListener(this);
		updateStatus();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_title_back) {
			back();
		} else {
			if (v.getId() == R.id.ll_state_perference) {
				// The add entry is refused once the table has 17 rows, which is the number of row
				// views built in initView.
				if (mcursor.getCount() >= 17) {
					Toast.makeText(this, "最多支持8个自定义状态", 0).show();
				} else {
					newDefineStatus(null, null, null);
				}

			}
			// The custom-state entry is not in layoutList, so this loop only acts on state rows.
			// The row's list index is used as the cursor position, relying on updateStatus having
			// laid rows out in cursor order.
			for (int i = 0; i < layoutList.size(); i++) {
				LinearLayout Layout = layoutList.get(i);
				if (Layout.getId() == v.getId()) {
					mcursor.moveToPosition(layoutList.indexOf(Layout));
					changeStateMessage(ConnectionUtils.getConnection(), mcursor);
				}
			}
		}
	}

	/**
	 * Opens an edit dialog for one custom state, where precenseid is its server-side id and id is
	 * its local row id. Delete and modify both go through syncStatus; the local list is refreshed
	 * only when the server replies.
	 */
	protected void editDefineStatus(String show, String modstatus,
			final String precenseid, final int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("状态信息设置");
		final EditText text;
		final Spinner sp;
		LayoutInflater myInflater = LayoutInflater.from(this);
		View view = myInflater.inflate(R.layout.edit_define_name, null);
		text = (EditText) view.findViewById(R.id.edit_uc_name);
		sp = (Spinner) view.findViewById(R.id.spinner_show);
		String[] showtype = { "在线", "忙", "离开" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, showtype);
		sp.setAdapter(adapter);
		// Preselects the spinner from the stored show value: "chat" or null gives item 0, "dnd"
		// item 1, "away" item 2, and any other value falls back to item 0.
		if ("chat".equals(show) || show == null) {
			sp.setSelection(0);
		} else if ("dnd".equals(show)) {
			sp.setSelection(1);
		} else if ("away".equals(show)) {
			sp.setSelection(2);
		} else {
			sp.setSelection(0);
		}
		text.setText(modstatus);
		builder.setView(view);
		// Deletes on the server. If the deleted row was the current state, selection moves to the
		// first cursor row. For example, deleting the selected id 9 switches to whatever row is
		// first, as long as its id is not 9.
		builder.setNeutralButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					syncStatus(null, null, precenseid, STATUS_SYNC_TYPE.DEL);
					if (selectStatusId == id) {
						mcursor.moveToFirst();
						changeStateMessage(ConnectionUtils.getConnection(),
								mcursor);
					}
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton(R.string.string_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// The spinner label is turned into a show value: the first item becomes "", the second
		// "dnd", the third "away". Modify is sent to the server regardless of which state is
		// current.
		builder.setPositiveButton("修改",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String status = text.getText().toString();
						String show = sp.getSelectedItem().toString();

						if (show.equals("在线")) {
							show = "";
						} else if (show.equals("忙")) {
							show = "dnd";
						} else if (show.equals("离开")) {
							show = "away";
						}
						try {
							syncStatus(show, status, precenseid,
									STATUS_SYNC_TYPE.MOD);
						} catch (XMPPException e) {
							e.printStackTrace();
						}
						// Only when the edited row is the current state is a fresh presence sent
						// right away. It carries the typed text, and a mode only for "dnd" or
						// "away". selectStatusId does not change, because the row id stays the
						// same.
						if (selectStatusId == id) {
							XMPPConnection connection = ConnectionUtils.getConnection();
							if (connection.isAuthenticated()) {
								Presence presence = new Presence(Presence.Type.available);
								presence.setStatus(status);
								if (show.equals("dnd")) {
									presence.setMode(Presence.Mode.dnd);
								} else if (show.equals("away")) {
									presence.setMode(Presence.Mode.away);
								}
								connection.sendPacket(presence);
								// After the plain send, the same presence is also sent to each
								// joined room.
								sendPacketTOUCGroup(connection, presence);
							}
						}
					}
				}).show();
	}

	/**
	 * Switches the current state to the row the cursor points at. When the connection is not
	 * authenticated, it starts an asynchronous login, records and saves the new selection, and
	 * then returns at the second id check because selectStatusId now equals the row id. So no
	 * presence is sent in that case. When authenticated and the id differs, it builds an available
	 * presence from the row and sends it.
	 */
	public void changeStateMessage(XMPPConnection connection, Cursor cur) {
		if (!connection.isAuthenticated()) {
			// doLogin only starts a background task, so the connection is still unauthenticated
			// when the next lines run.
			doLogin(ConnectionUtils.loginName, ConnectionUtils.password);
			if (selectStatusId == cur.getInt(cur.getColumnIndex("id"))) {
				return;
			}
			selectStatusId = cur.getInt(cur.getColumnIndex("id"));
			selectStatusname = cur.getString(cur.getColumnIndex("status"));
			selectStatusShow = cur.getString(cur.getColumnIndex("show"));
			saveStatus();
		}
		String status = cur.getString(cur.getColumnIndex("status"));
		String show = cur.getString(cur.getColumnIndex("show"));
		if (selectStatusId == cur.getInt(cur.getColumnIndex("id"))) {
			return;
		}
		selectStatusId = cur.getInt(cur.getColumnIndex("id"));
		selectStatusname = cur.getString(cur.getColumnIndex("status"));
		selectStatusShow = cur.getString(cur.getColumnIndex("show"));
		Presence presence = new Presence(Presence.Type.available);
		presence.setStatus(status);

		// A null or empty show, or any value other than the three handled, leaves the presence
		// without a mode. Only "chat" selects chat mode here, which the edit dialogs never
		// produce.
		if (show != null) {
			if (show.equals("dnd")) {
				presence.setMode(Presence.Mode.dnd);
			} else if (show.equals("away")) {
				presence.setMode(Presence.Mode.away);
			} else if (show.equals("chat")) {
				presence.setMode(Presence.Mode.chat);
			}
		}
		// The first send goes with no recipient. sendPacketTOUCGroup then reuses the same object
		// with a recipient set.
		connection.sendPacket(presence);
		sendPacketTOUCGroup(connection, presence);
		updateStatus();
	}

	/**
	 * Sends the given presence once to each room in the shared room list, changing its recipient
	 * each time. After the call, the object's recipient is the last room in the list. Nothing is
	 * sent when the list is null or empty.
	 */
	private void sendPacketTOUCGroup(XMPPConnection connection,
			Presence presence) {
		if (ContacterManager.roomJidList != null) {
			for (int i = 0; i < ContacterManager.roomJidList.size(); i++) {
				Log.w("dev", "ContacterManager.roomJidList.get(" + i + ") = "
						+ ContacterManager.roomJidList.get(i));
				presence.setTo(ContacterManager.roomJidList.get(i));
				connection.sendPacket(presence);
			}
		}
	}

	private void updateStatus() {
		// With no authenticated session the mark is drawn for id 0, so no row whose id differs
		// from 0 gets the selected mark.
		int markedId = selectStatusId;
		if (!ConnectionUtils.getConnection().isAuthenticated()) {
			markedId = 0;
		}
		// All rows are hidden first, so rows left over from a longer earlier cursor disappear when
		// the table shrinks.
		for (int i = 0; i < layoutList.size(); i++) {
			layoutList.get(i).setVisibility(View.GONE);
		}
		if (!(mcursor == null)) {
			if (mcursor.moveToFirst()) {
				for (int i = 0; i < mcursor.getCount(); i++) {
					int StatusId = mcursor.getInt(mcursor.getColumnIndex("id"));
					String status = mcursor.getString(mcursor
							.getColumnIndex("status"));
					String show = mcursor.getString(mcursor
							.getColumnIndex("show"));
					// 设置图标
					ImgIconList.get(i).setImageResource(
							Constants.getStateIcon(status, show));
					// The status text is replaced by its translation when Constants.statusTrans
					// has an entry for it; otherwise the stored text is shown as is.
					if (null != Constants.statusTrans.get(status)) {
						status = Constants.statusTrans.get(status);
					}
					layoutList.get(i).setVisibility(View.VISIBLE);
					// A non-empty show is translated through Constants.showTrans and appended in
					// parentheses. For example, status "Meeting" with show "dnd" shows as
					// "Meeting(" plus the dnd translation plus ")".
					if (show == null || show.isEmpty()) {
						tvStatusList.get(i).setText(status);
					} else {
						show = Constants.showTrans.get(show);
						tvStatusList.get(i).setText(status + "(" + show + ")");
					}

					if (markedId == StatusId) {
						ImgbtnList.get(i).setVisibility(View.VISIBLE);
					} else {
						ImgbtnList.get(i).setVisibility(View.GONE);
					}

					// Moving is skipped on the last row, so the loop reads getCount rows without
					// stepping past the end.
					if (!mcursor.isLast()) {
						mcursor.moveToNext();
					}
				}
			}
		}
	}

	/**
	 * Connects and logs in on a background thread, then finishes on the UI thread. Callers do not
	 * wait for it; its only effects are on ConnectionUtils state, the hook restartServices, and a
	 * failure toast.
	 */
	protected void doLogin(final String username, final String password) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					ConnectionUtils.getConnection().connect();
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (NetworkOnMainThreadException e) {
					e.printStackTrace();
				}
				Boolean success = false;
				// An already authenticated connection counts as success without logging in again.
				if (ConnectionUtils.getConnection().isAuthenticated()) {
					success = true;
					return success;
				}
				try {
					ConnectionUtils.getConnection().login(username, password);
					success = ConnectionUtils.getConnection()
							.isAuthenticated();
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					Log.e(TAG, "openfire server error");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return success;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					ConnectionUtils.loginName = username;
					VCard vCard = new VCard();

					try {
						vCard.load(ConnectionUtils.getConnection());
					} catch (XMPPException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// An empty or missing nickname is replaced by the username before the VCard is
					// shared through ConnectionUtils.vCard.
					if ("".equals(vCard.getNickName())
							|| vCard.getNickName() == null) {
						System.out.println("昵称是空的");
						vCard.setNickName(username);
					}
					ConnectionUtils.vCard = vCard;
					restartServices();
				} else {
					Toast.makeText(ScreenSettingsState.this, "登陆即时通讯服务器失败",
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
	 * Called after a successful login; it does nothing here and is protected so a subclass can
	 * supply behaviour.
	 */
	protected void restartServices() {
	}

	/**
	 * Check whether the <class>Service</class> was running.
	 * 
	 * @param mContext
	 * @param className
	 *            the class name of checked service
	 * @return Running,return true;Otherwise return false.
	 */
	public static boolean isServiceRunning(Context mContext, String className) {

		// Asks the system for running services with no limit and compares each class name exactly.
		// It stops at the first match, and an empty list gives false.
		boolean isRunning = false;

		Log.v(TAG, "className = " + className);

		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		if (!(serviceList.size() > 0)) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {

			Log.v(TAG, "serviceList.get(i).service.getClassName() = "
					+ serviceList.get(i).service.getClassName());

			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}

	@Override
	protected void onPause() {
		// The current selection is saved each time the screen pauses; saveStatus writes only if it
		// changed.
		saveStatus();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes the cursor that updateStatus and the click handlers read. It may already have
		// been replaced by mhandler's refresh.
		if (mcursor != null) {
			mcursor.close();
		}
		super.onDestroy();

	}

	/**
	 * Writes the selected id, status text and show value under keys suffixed with the login name.
	 * It writes only when the id differs from the stored one, so the preference store is not
	 * committed again for an unchanged selection.
	 */
	private void saveStatus() {

		// 保存个人在线状态
		if (selectStatusId != mXMPPConfig.getInt("xmpp_status_id"
				+ ConnectionUtils.loginName, 1)) {
			// The name and show written here are the ones changeStateMessage recorded when it
			// changed selectStatusId.
			mXMPPConfig.putInt("xmpp_status_id" + ConnectionUtils.loginName,
					selectStatusId);
			mXMPPConfig.putString("xmpp_status_name"
					+ ConnectionUtils.loginName, selectStatusname);
			mXMPPConfig.putString("xmpp_show_name" + ConnectionUtils.loginName,
					selectStatusShow);
			mXMPPConfig.commit();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// These two views are not state rows, so the long press is not consumed and their normal
		// click still happens.
		if (v.getId() == R.id.btn_title_back
				|| v.getId() == R.id.ll_state_perference) {
			return false;
		}
		for (int i = 0; i < layoutList.size(); i++) {
			LinearLayout Layout = layoutList.get(i);
			if (Layout.getId() == v.getId()) {
				mcursor.moveToPosition(layoutList.indexOf(Layout));
				// Rows flagged isdefault = 1 are not editable. Returning false lets the release
				// fall through to the click listener, which selects the row.
				int isdefault = mcursor.getInt(mcursor.getColumnIndex("isdefault"));
				if (isdefault==1){
					return false;
				}
				String show = mcursor.getString(mcursor.getColumnIndex("show"));
				String status = mcursor.getString(mcursor
						.getColumnIndex("status"));
				String precenseid = mcursor.getString(mcursor
						.getColumnIndex("presence_id"));
				int id = mcursor.getInt(mcursor.getColumnIndex("id"));
				// The dialog gets this row's values, with the server id from "presence_id" and the
				// local id from "id". The local id is used to tell whether the edited row is the
				// current one.
				editDefineStatus(show, status, precenseid, id);
			}
		}
		// Returning true consumes the long press, so the row's click listener does not fire
		// when the press is released.
		return true;
	}

	/**
	 * Opens a dialog for a new custom state. When precenseid is non-null it sends a modify
	 * instead, but onClick always passes null, so the dialog adds.
	 */
	protected void newDefineStatus(String show, String modstatus,
			final String precenseid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("状态信息设置");
		final EditText text;
		final Spinner sp;
		LayoutInflater myInflater = LayoutInflater.from(this);
		View view = myInflater.inflate(R.layout.edit_define_name, null);
		text = (EditText) view.findViewById(R.id.edit_uc_name);
		sp = (Spinner) view.findViewById(R.id.spinner_show);

		String[] showtype = { "在线", "忙", "离开" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, showtype);
		sp.setAdapter(adapter);
		// With a null modstatus the text box starts empty, and the spinner keeps its first item.
		text.setText(modstatus);
		builder.setView(view);

		builder.setNegativeButton(R.string.string_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton(R.string.string_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String status = text.getText().toString();
						String show = sp.getSelectedItem().toString();

						// Same label mapping as the edit dialog: the first item becomes "", the
						// second "dnd", the third "away".
						if (show.equals("在线")) {
							show = "";
						} else if (show.equals("忙")) {
							show = "dnd";
						} else if (show.equals("离开")) {
							show = "away";
						}
						try {
							// Both this listener and the collector below match the request's
							// packet id. The collector is read on a worker thread, while the
							// listener reports to mhandler, which refreshes the list on
							// success.
							if (precenseid != null) {
								syncStatus(show, status, precenseid,
										STATUS_SYNC_TYPE.MOD);
							} else {
								syncStatus(show, status, null,
										STATUS_SYNC_TYPE.ADD);
							}

						} catch (XMPPException e) {
							e.printStackTrace();
						}
					}
				}).show();
	}

	/**
	 * Builds a Presence_ex IQ of type SET for one add, modify or delete and sends it. The outcome
	 * is reported later through mhandler, so callers only learn about a failure to reach the
	 * server. An unconnected connection shows a toast and sends nothing.
	 */
	protected void syncStatus(String show, String status, String id,
			STATUS_SYNC_TYPE type) throws XMPPException {
		final Connection connection = ConnectionUtils.getConnection();
		if (!connection.isConnected()) {
			Toast.makeText(this, "没连接即时消息服务器", 0).show();
			return;
		}
		// A delete carries only the server id; add carries show and status, and modify carries all
		// three.
		Presence_ex request = new Presence_ex();
		request.setType(IQ.Type.SET);

		if (type == STATUS_SYNC_TYPE.ADD) {
			request.setType("add");
			request.setShow(show);
			request.setStatus(status);
		} else if (type == STATUS_SYNC_TYPE.MOD) {
			request.setType("mod");
			request.setId(id);
			request.setShow(show);
			request.setStatus(status);
		} else if (type == STATUS_SYNC_TYPE.DEL) {
			request.setType("del");
			request.setId(id);
		}

		// Create a packet collector to listen for a response.
		final PacketCollector collector = connection
				.createPacketCollector(new PacketIDFilter(request.getPacketID()));

		// Listen for the response and report the result to the handler.
		PacketListener myListener = new PacketListener() {
			// The reply is cast to IQ, so the filter must only match the IQ sent here. A RESULT
			// type counts as success and any other type as failure.
			public void processPacket(Packet packet) {
				// Each request gets one answer, so the listener is removed when it arrives.
				connection.removePacketListener(this);
				Log.v("PacketListener", "packetID = " + packet.getPacketID()
						+ ",\nxml=" + packet.toXML() + ",type = "
						+ ((IQ) packet).getType());
				if (((IQ) packet).getType() == IQ.Type.RESULT) {
					mhandler.sendEmptyMessage(MESSAGE_SUCCESS);
				} else {
					mhandler.sendEmptyMessage(MESSAGE_FAILD);
				}

			}
		};

		// Register the listener.
		connection.addPacketListener(myListener, new AndFilter(
				new PacketIDFilter(request.getPacketID())));

		// The collector and listener are registered before sending, so a fast reply cannot arrive
		// before anything is waiting for its packet id.
		connection.sendPacket(request);

		// Wait for a result up to the packet reply timeout on a worker thread, so the UI thread
		// is not held. The listener reports the outcome to mhandler.
		new Thread() {
			public void run() {
				// The reply is cast to Presence_ex. A null result means the timeout ran out with
				// no reply.
				Presence_ex response = (Presence_ex) collector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				// Stop queuing results
				collector.cancel();
				if (response == null) {
					Log.e(TAG, "No response from server.");
				} else if (response.getError() != null) {
					Log.e(TAG, String.valueOf(response.getError()));
				}
			}
		}.start();

	}
}
