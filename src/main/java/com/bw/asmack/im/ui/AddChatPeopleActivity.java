/*
 * Shows the settings screen for a chat: a grid of its members plus entries to query web records,
 * open local chat files, and clear or quit the chat. onCreate reads the chat's extras and starts a
 * background task that turns member JIDs into User objects. For temporary chats those come from
 * the local ucmember table, and for single chats from Util. The task always appends an empty User
 * that serves as the grid's add-member cell. When the screen resumes after a pause in a temporary
 * chat, onResume rebuilds the member list from the room's current occupants and reloads the grid.
 * The delete entry opens a confirm dialog that can leave the room and always deletes the chat's
 * rows from the local message tables.
 */
package com.bw.asmack.im.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Screens.BaseScreen;
import com.bw.acrophone.Screens.ScreenQueryWebChat;
import com.bw.acrophone.sender.ChatRoomSender;
import com.bw.acrophone.view.CustomDialog;
import com.bw.asmack.adapter.GridViewAdapter;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.model.User;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.ui.ChatFileActivity;
import com.fenvero.acrophone.ui.room.CreateRoomActivity;
import com.fenvero.acrophone.xmpp.XmppConstant;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class AddChatPeopleActivity extends BaseScreen implements View.OnClickListener{

	private static String TAG = AddChatPeopleActivity.class.getCanonicalName();
	private String mchatname;
	private String style;
	private SearchView sv;
	protected ImageButton mBtnBack;
	private GridView gridView;
	private GridViewAdapter adapter;
	private Cursor cursor = null;
	private final int GET_USER_LIST = 1;
	private Intent intent;
	private String Jid = null;
	private String Interest = null;
	private String from = null;	
	/**
	 * Set in onPause, so onResume refreshes members only when returning to the screen, not on
	 * first start.
	 */
	private boolean pause = false;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Member JIDs for this chat, first taken from the "affiliates" extra and rebuilt in onResume
	 * for temporary chats.
	 */
	private ArrayList<String> affiliates = new ArrayList<String>();
	private List<String> affiliates_get = new ArrayList<String>();
	private RelativeLayout lay_top_chatrecord;
	private RelativeLayout msg_no_interupt;
	private RelativeLayout query_web_chatrecord;
	private RelativeLayout delete_home_chatrecord;
	private RelativeLayout find_local_files;
	private ToggleButton lay_top;
	private ToggleButton msg_no_interuption;
	private TextView delete_home_chatrecord_text;
	protected AddChatPeopleActivity(SCREEN_TYPE type, String id) {
		super(type, id);
	}
	public AddChatPeopleActivity(){
		super(SCREEN_TYPE.CHAT_T,TAG);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_people);
		// The static selection list is cleared so each visit starts with no people selected.
		ContacterManager.chatPersonSelectList.clear();
		Bundle b = getIntent().getExtras();
		TextView tv = (TextView) findViewById(cn.smssdk.gui.R.id.tv_title);
		tv.setText(R.string.all_chat_message);
		intent = new Intent();
		lay_top_chatrecord = (RelativeLayout) findViewById(R.id.lay_top_chat);
		msg_no_interupt = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);
		lay_top = (ToggleButton)findViewById(R.id.iv_switch_chattotop);
		msg_no_interuption = (ToggleButton)findViewById(R.id.iv_switch_block_groupmsg);
		query_web_chatrecord = (RelativeLayout) findViewById(R.id.query_web_chatrecord);
		delete_home_chatrecord = (RelativeLayout) findViewById(R.id.delete_home_chatrecord);
		delete_home_chatrecord_text = (TextView)findViewById(R.id.delete_home_chatrecord_text);
		find_local_files = (RelativeLayout)findViewById(R.id.find_local_files);
		if(query_web_chatrecord != null){
			query_web_chatrecord.setOnClickListener(this);
		}
		lay_top.setOnClickListener(this);
		if(msg_no_interupt != null){
			msg_no_interuption.setOnClickListener(this);
		}
		if(delete_home_chatrecord != null){
			delete_home_chatrecord.setOnClickListener(this);
		}
		if(find_local_files != null){
			find_local_files.setOnClickListener(this);
		}
		// The extras bundle must exist. "from" and "Interest" must also be non-null, because
		// onResume calls from.equals and the add cell calls Interest.equals.
		style = b.getString("style");
		from = b.getString("from");
		mchatname = b.getString("chatname");
		affiliates = b.getStringArrayList("affiliates");
		Interest = b.getString("Interest");
		Jid = b.getString("jid");		
		gridView = (GridView)findViewById(R.id.person_task);
		gridView.setOnItemClickListener(new onItemClickListener());
		mBtnBack = (ImageButton) findViewById(R.id.btn_title_back);
		mBtnBack.setOnClickListener(this);
		// mBtnBack must be assigned before this call, since setVisable makes it visible.
		initHeaderView(getString(R.string.all_chat_message));
		
		
		// Temporary chats hide the web-record entry, and the delete entry becomes a quit entry.
		if(XmppConstant.ChatType.TemporaryChat.toString().equals(from))
		{			
			query_web_chatrecord.setVisibility(View.GONE);
			delete_home_chatrecord_text.setText(R.string.quit_temporary_group_chat);
		}

		addPerson(affiliates);
		gridView.setItemChecked(gridView.getChildCount()-1, true);
	}

	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				setListViewValues();							
				break;
			default:
				break;
			}
		};
	};

	protected void setListViewValues() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		if(from.equals(XmppConstant.ChatType.TemporaryChat.toString()) && pause){
			affiliates.clear();

			// Jid must name a room held in the group manager's map, otherwise chat is null.
			MultiUserChat chat = XmppEngine.getInstance().getGroupManager().getMultiUserChatMap().get(Jid);
			Iterator iter = chat.getOccupants();
			while(iter.hasNext()){
				String id = (String) iter.next();
				// Occupant ids take the form room/nick and must contain "/", or substring(0, -1)
				// throws. For "r@svc/alice" with Jid "r@svc", this adds "alice@" followed by
				// ConnectionUtils.host.
				String subJid = id.substring(0, id.lastIndexOf("/"));
				String nick = id.substring(id.lastIndexOf("/")+1);
				if(subJid.equals(Jid)){
					affiliates.add(nick+"@"+ConnectionUtils.host);
					Log.e("roommember","成员名字;"+nick);
				}
			}
			addPerson(affiliates);
			gridView.setItemChecked(gridView.getChildCount()-1, true);

		}		
		pause =false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}	


	private void addPerson(List<String> affiliatesMember) {
		ListForPersonAsyncTask ListForPerson = new ListForPersonAsyncTask();
		ListForPerson.execute();	
	}
	public class ListForPersonAsyncTask extends AsyncTask<String, Void, List<User>> {

		/**
		 * The task copies the member list when it is built, so onResume clearing and refilling the
		 * field cannot change a loop already running in the background.
		 */
		private final List<String> affiliates = AddChatPeopleActivity.this.affiliates == null ? null : new ArrayList<String>(AddChatPeopleActivity.this.affiliates);

		@Override
		protected List<User> doInBackground(String... paramQueryParams) {

			List<User> users = new ArrayList<User>();
			SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
			// Only temporary and single chats load members. The persistent-room branches leave the
			// list holding only the trailing add cell.
			if(XmppConstant.ChatType.TemporaryChat.toString().equals(from) ||XmppConstant.ChatType.SingleChat.toString().equals(from)){
				final String TABLE_NAME = "ucmember";
				if(XmppConstant.ChatType.TemporaryChat.toString().equals(from)){
					String affiliatesSlt = "jid=? ";
					for(int i = 0; i < affiliates.size(); i++){
						Log.v("memberlist", "affiliates.get(i) = " + affiliates.get(i));
						String affiliatesArgs[] = {affiliates.get(i)};
						// Runs one query per member, and the shared cursor field is closed after
						// each one.
						cursor = db.query(TABLE_NAME, null, affiliatesSlt, affiliatesArgs, null, null, null);
						if(cursor != null && cursor.moveToFirst()){
							User user = new User();
							
							String memberName = cursor.getString(cursor
									.getColumnIndex("memberName"));
							// Falls back to the nick column when memberName is null or empty.
							if(memberName == null || memberName.equals("")){
								user.setDisplayName(cursor.getString(cursor
										.getColumnIndex("nick")));							
							}else{
								user.setDisplayName(memberName);
							}
							user.setUcId(cursor.getString(cursor
									.getColumnIndex("uc")));
							user.setJID(affiliates.get(i));
							user.setUrl(cursor.getString(cursor
									.getColumnIndex("imageL")));
							users.add(user);

						}else{
							// A member with no ucmember row still gets a cell, holding only its
							// JID.
							User user = new User();
							user.setJID(affiliates.get(i));
							users.add(user);
						}
						if(cursor != null){
							cursor.close();
						}
					}
				}else{
					for(int i = 0; i < affiliates.size(); i++){
						users.add(Util.getUserByJid(affiliates.get(i)));

					}
					if(cursor != null){
						cursor.close();
					}
				}

			}else if(from.equals("ActivityMultiRoomForPersistent")){

			}else{
				if(from.equals("PersistentGroupChatActivity")){
				}
			}		
			// trailing empty entry acts as the "add member" cell
			User user = new User();
			users.add(user);
			return users;
		}

		@Override
		protected void onPostExecute(List<User> result) {
			super.onPostExecute(result);
			// The first result creates the adapter, and later results, such as those from
			// onResume, replace its list in place.
			if(adapter == null){
				adapter = new GridViewAdapter(AddChatPeopleActivity.this,result);
				gridView.setAdapter(adapter);
			}else{
				adapter.reSetList(result);
				adapter.notifyDataSetChanged();
			}
		}

	}
	public class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The last position is the empty User that doInBackground appends, so clicking it
			// means "add member".
			if (position == parent.getCount()-1) {
				//群邀请添加好友
				if(Interest.equals("hasInterest")){
					Bundle bdaddgroup = new Bundle();
					bdaddgroup.putString("from", from);
					bdaddgroup.putString("RoomJid", Jid);
					// Passes the current member list and room JID so the next screen can invite
					// more people into this room.
					bdaddgroup.putStringArrayList("list", affiliates);
					bdaddgroup.putString("isUC", "tmpChat");
					getEngine().getScreenService().startActivity(AddChatPeopleActivity.this, CreateRoomActivity.class, bdaddgroup);
				}else{
					// Without "hasInterest", the add cell only shows a no-permission toast.
					Toast.makeText(AddChatPeopleActivity.this, "你没有权限", Toast.LENGTH_SHORT).show();
				}

			} 

		}

	}
	/**
	 * Drops any earlier dialog reference and shows a new spinner that cannot be dismissed by
	 * touching outside it.
	 */
	public void setProgressDialog(){
		if(mProgressDialog != null){
			mProgressDialog = null;
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		mProgressDialog.setTitle("提示");// 设置提示窗口标题
		mProgressDialog.setIcon(R.drawable.ic_list_alert_sms_failed); 
		mProgressDialog.setMessage("请等待...");
		mProgressDialog.show();// 让ProgressDialog显示
	}

	@Override
	public boolean hasBack() {
		return true;
	}
	@Override
	public void initHeaderView(String title) {
		setVisable();
	}
	protected void setVisable() {
		mBtnBack.setVisibility(View.VISIBLE);

	}
	@Override
	public boolean back(){
		return super.back();
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_title_back:
			back();
			break;
		case R.id.iv_switch_chattotop:
			Toast.makeText(AddChatPeopleActivity.this, "我们会尽快完善该功能", Toast.LENGTH_SHORT).show();
			break;
		case R.id.iv_switch_block_groupmsg:
			Toast.makeText(AddChatPeopleActivity.this, "我们会尽快完善该功能", Toast.LENGTH_SHORT).show();
			break;
		case R.id.query_web_chatrecord:
			Log.v("chatsetting", "query_web_chatrecord");
			final Bundle params = new Bundle();
			params.putString("jid", Jid);
			params.putString("chatname", mchatname);
			getEngine().getScreenService().startActivity(this, ScreenQueryWebChat.class, params);
			break;
		case R.id.find_local_files:
			Intent intent = new Intent(this, ChatFileActivity.class);
        	intent.putExtra("com.fenvero.acrophone.ui.ChatFileFragment.SubJid", Jid);
        	startActivity(intent);
			break;
		case R.id.delete_home_chatrecord:
			Log.v("chatsetting","delete_home_chatrecord");
			Util.ADD_OR_DEL_TPYE = 2;
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			if(XmppConstant.ChatType.TemporaryChat.toString().equals(from))
			{
				builder.setTitle("退出该聊天并清空消息？");
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Leaves the room as the logged-in user's full JID, then deletes
								// local messages, so quitting also clears the chat.
								ChatRoomSender.getInstance().sendExitUsualRoom(ConnectionUtils.loginName + "@" + ConnectionUtils.host, Jid);
								delMsg(Jid);
								// RESULT_OK tells the caller its chat records were removed.
								setResult(Activity.RESULT_OK);
								back();											
							}
						});
			}else{
				builder.setTitle("清空本地消息？");
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
					           @Override
					        public void onClick(DialogInterface dialog, int which) {
					        	delMsg(Jid);
								setResult(Activity.RESULT_OK);
								back();
					           }
				        });	
			}
			// Cancel only closes the dialog, so no messages are deleted.
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});	
			builder.create().show();
			break;
		default:
			break;			
		}	
	}
	/**
	 * Deletes this chat's rows for the current login and host. The same condition is applied to
	 * both the last_message summary table and the full message table, so neither keeps entries for
	 * the chat.
	 */
	private void delMsg(String jid)
	{
		SQLiteDatabase sqLiteDatabase = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		String delWhere = "fromSubJid=? and followOwner=? and host=?";
		String[] delWhereArgs = {jid, ConnectionUtils.loginName, ConnectionUtils.host};
		sqLiteDatabase.delete("last_message", delWhere, delWhereArgs);
		sqLiteDatabase.delete("message", delWhere, delWhereArgs);
	}
}
