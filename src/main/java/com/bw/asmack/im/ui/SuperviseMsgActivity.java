/*
 * Lists stored chat messages for the logged-in account and host, and deletes those the user ticks.
 * The "style" extra picks the source: "super_all" reads the per-sender summary table last_message,
 * and anything else reads non-system rows of message. A background task runs the query, stores the
 * cursor in the shared cursor field and posts GET_MESSAGE_LIST to handler. The handler builds
 * IMMessage items on the UI thread and attaches a SuperviseAdapter. Deletion goes through a
 * confirm dialog and uses the adapter's checkStatusMap, whose positions match those of list.
 */
package com.bw.asmack.im.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Screens.BaseScreen;
import com.bw.acrophone.view.CustomDialog;
import com.bw.acrophone.view.DefButton;
import com.bw.asmack.adapter.SuperviseAdapter;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class SuperviseMsgActivity extends BaseScreen {
	private static String TAG = SuperviseMsgActivity.class.getCanonicalName();
	private ImageButton btn_back;
	private TextView text_header_center;
	private CheckBox check_box;
	private String style = null;
	private SuperviseAdapter mAdapter;
	private List<IMMessage> list = new ArrayList<IMMessage>();
	private ListView mListview;
	private Cursor cursor = null;
	private DefButton mBtnConfirm, mBtnCancel;
	private ProgressDialog mProgressDialog;

	protected SuperviseMsgActivity(SCREEN_TYPE type, String id) {
		super(type, id);
		mProgressDialog = null;
	}

	public SuperviseMsgActivity() {
		super(SCREEN_TYPE.MESSAGE_HISTORY, TAG);
		mProgressDialog = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() is dereferenced directly, so the starting intent must carry a "style"
		// string.
		style = getIntent().getExtras().getString("style");
		setContentView(com.bw.acrophone.R.layout.supervise_view);
		btn_back = (ImageButton) findViewById(R.id.super_btn_title_menu);
		text_header_center = (TextView) findViewById(R.id.super_tv_title);
		check_box = (CheckBox) findViewById(R.id.super_btn_option);
		mBtnConfirm = (DefButton) findViewById(R.id.del_msg_btn);
		mBtnCancel = (DefButton) findViewById(R.id.canel_msg_btn);
		mBtnConfirm.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		mListview = (ListView) findViewById(R.id.lv_listview);

		// Ticking the header box marks or unmarks every row through the adapter; before the query
		// has produced an adapter the change is ignored.
		check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mAdapter == null) {
					return;
				}
				if (isChecked) {
					mAdapter.setCheck(true);
				} else {
					mAdapter.setCheck(false);
				}
			}
		});

		listAllMessage();
	}

	private void listAllMessage() {

		if (style.equals("super_all")) {
			new MsgselectLastAsyncTask().execute();
		} else {
			new MsgSystemListAsyncTask().execute();
		}
	}

	public class MsgselectLastAsyncTask extends AsyncTask<String, Void, Cursor> {

		@Override
		protected Cursor doInBackground(String... params) {
			SQLiteDatabase m_db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
			String where = "followOwner=? and host=?";
			String[] whereArgs = new String[] { ConnectionUtils.loginName,
					ConnectionUtils.host };
			// The cursor is stored in the field before the message is sent, because setListView
			// reads the field rather than the task's return value.
			cursor = m_db.query("last_message", null, where, whereArgs, null,
					null, "id desc");
			Message message = handler.obtainMessage(1);
			handler.sendMessage(message);
			return cursor;
		}
	}

	public class MsgSystemListAsyncTask extends AsyncTask<String, Void, Cursor> {

		@Override
		protected Cursor doInBackground(String... params) {
			SQLiteDatabase m_db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
			String where = "isSystemMssage=? and followOwner=? and host=?";
			// The "0" value limits the list to rows not flagged as system messages.
			String[] whereArgs = new String[] { "0", ConnectionUtils.loginName,
					ConnectionUtils.host };
			cursor = m_db.query("message", null, where, whereArgs, null, null,
					"id desc");
			Message message = handler.obtainMessage(1);
			handler.sendMessage(message);
			return cursor;
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it handles messages
	 * on that thread's Looper, which lets setListView touch views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_MESSAGE_LIST:
				setListView();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Must equal the what value 1 that both query tasks send.
	 */
	private final int GET_MESSAGE_LIST = 1;
	@SuppressWarnings("unused")
	private final int GET_NEW_MESSAGE_LIST = 2;

	protected void setListView() {
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				IMMessage msg_values = new IMMessage();
				// With a null projection the query returns every column in table order, so the
				// fixed indexes 1, 6 and 7 depend on that order, while the other fields are looked
				// up by name.
				msg_values.setProtrait(cursor.getString(1));
				msg_values.setName(cursor.getString(cursor.getColumnIndex("name")));
				msg_values.setFromSubJid(cursor.getString(cursor.getColumnIndex("fromSubJid")));
				msg_values.setContent(cursor.getString(cursor.getColumnIndex("content")));
				msg_values.setTime(cursor.getString(6));
				msg_values.setRead(cursor.getString(7));
				msg_values.setSystemMsgType(cursor.getInt(cursor.getColumnIndex("systemMsgType")));
				list.add(msg_values);
				cursor.moveToNext();
			}
			// Closing and clearing the field makes a second call do nothing until a new query
			// stores a cursor.
			cursor.close();
			cursor = null;

			// Rows are appended to list, which is never cleared here; the adapter and
			// deleteSelectMsg both rely on positions in this list.
			mAdapter = new SuperviseAdapter(this, list, mBtnConfirm);
			mListview.setAdapter(mAdapter);
		}
	}

	/**
	 * Builds and shows a new modal spinner dialog on each call, replacing the reference to any
	 * earlier one.
	 */
	public void setProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog = null;
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setTitle("提示");
		mProgressDialog.setIcon(R.drawable.ic_list_alert_sms_failed);
		mProgressDialog.setMessage("请等待...");
		mProgressDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.super_btn_title_menu: // 返回
			back();
			break;
		case R.id.del_msg_btn: // 删除
			// The dialog opens only when the confirm button reports true; the adapter was given
			// this button in setListView.
			if (mBtnConfirm.getStatus()) { // 选择列表有选中
				createDialogDeleMsg();
			}
			break;
		case R.id.canel_msg_btn:// 取消
			back();
			break;
		default:
			break;
		}
	}

	private void createDialogDeleMsg() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.sure_del_msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Rows are deleted before back() runs, so the database has already changed when
				// the screen is left.
				deleteSelectMsg();
				back();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	private void deleteSelectMsg() {
		SQLiteDatabase m_db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		String whereClause;
		String[] whereArgs;
		// Checkbox position i is taken to be row i of list, so the map must not hold checked
		// entries beyond the end of list.
		int len = mAdapter.checkStatusMap.size();
		int check = 0;
		if (style.equals("super_all")) {
			for (int i = 0; i < len; i++) {
				if (mAdapter.checkStatusMap.get(i)) {
					// Matching by sender removes that sender's summary row and, with the same
					// clause, all of its stored chat rows.
					whereClause = "fromSubJid=? and followOwner=? and host=?";
					whereArgs = new String[] { list.get(i).getFromSubJid(),
							ConnectionUtils.loginName, ConnectionUtils.host };
					m_db.delete("last_message", whereClause, whereArgs); // 删列表上的信息
					m_db.delete("message", whereClause, whereArgs); // 对应的聊天数据
				}
			}
		} else {
			for (int i = 0; i < len; i++) {
				if (mAdapter.checkStatusMap.get(i)) {
					// A single message is identified by its time together with its sender, account
					// and host.
					whereClause = "time=? and fromSubJid=? and followOwner=? and host=?";
					whereArgs = new String[] { list.get(i).getTime(),
							list.get(i).getFromSubJid(),
							ConnectionUtils.loginName, ConnectionUtils.host };
					m_db.delete("message", whereClause, whereArgs); // 删该条信息
					check = check + 1;
				}
			}
			// When every row was checked, the summary rows are removed too, one for each sender
			// in the list.
			if (list.size() == check) {
				// For example, with three listed rows all ticked, check becomes 3 and the
				// summaries go; with two of three ticked they stay. A sender listed twice just
				// gets a second delete that matches nothing.
				whereClause = "fromSubJid=? and followOwner=? and host=?";
				for (IMMessage m : list) {
					whereArgs = new String[] { m.getFromSubJid(),
							ConnectionUtils.loginName, ConnectionUtils.host };
					m_db.delete("last_message", whereClause, whereArgs); // 删列表上的信息
				}
			}
		}
	}

}
