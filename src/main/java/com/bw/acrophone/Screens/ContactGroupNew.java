/*
 * Creates a new contact group: the user types a name, picks members through a multi-select screen
 * and saves. Both a text watcher and the save click reject reserved or existing names. On save,
 * saveGroups runs on a worker thread, sends a group_add IQ over the XMPP connection and waits for
 * the reply. The reply's group ID goes into Newgroupid and mhandler is notified, which then runs
 * moveMemberToGroup to send one member_move IQ per selected member before closing the screen.
 * onResume rebuilds the member list from the local database, filtered by the shared Constants
 * selection sets that onCreate clears.
 */
package com.bw.acrophone.Screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.Provider.Contacts;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.ContactGroupSelectedAdapter;
import com.bw.acrophone.Utils.NSideBar;
import com.bw.acrophone.view.DefButton;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

public class ContactGroupNew extends Contact{

	private static String TAG = ContactGroupNew.class.getCanonicalName();
	
    protected EditText mEditTextGroupName;
    
    protected ImageButton mBtnAddMembers;

    protected DefButton mImageButtonSave;
    
    protected DefButton mImageButtonCancel;
    
    private ListView mListView; 
    
    private ContactGroupSelectedAdapter mAdapter;
    
    private NSideBar sideBar;
    /**
     * ID of the group created by the last group_add reply. It is written on a network or worker
     * thread and read by saveMemberToGroups as the target of every move.
     */
    private String Newgroupid;
    
    /**
     * Selected members shown in the list and moved into the new group. Each getUserList call
     * replaces it with a new list rather than clearing it.
     */
    private List<User> mUserList;
    
    /**
     * Created in saveToServer and reused by moveMemberToGroup, so a save must run before any move.
     */
    private ProgressDialog mpd;
    
    private static String[] memberColumns = new String[] {
    	"memberID",//成员ID 
    	"memberName",//成员名称
    	"username",//所有者
    	"uc",//成员号码
    	"jid",//成员JID
    	"officeTel",//成员办公电话
    	"homeTel",//成员家庭电话
    	"mobile1",//成员手机号码1 
    	"mobile2",//成员手机号码2
    	"officeAddr",//成员办公地址
    	"homeAddr",//成员家庭地址
    	"email",//成员电子邮箱
    	"fax",//成员传真
    	"department",//成员所在部门
    	"unit",
    	"duty",//成员职务
    	"gender",//成员性别
    	"birth",//成员生日
    	"pinyin",//成员拼音姓名
    	"pinyinShort",//成员拼音姓名首字母
    	"ringPath",//成员铃声文件
    	"ringPath",//成员铃声文件
    	"imagePath",//成员头像文件
    	"nick",
    	"note",
    	"ucOutFlag",//uc号码外呼标志
    	"officeTelOutFlag",//办公电话外呼标志
    	"homeTelOutFlag",//家庭电话外呼标志
    	"mobile1OutFlag",//手机1外呼标志
    	"mobile2OutFlag",//手机2外呼标志
    };
	
	public ContactGroupNew(){
		// Registers the screen under the CONTACT_GROUP_NEW_T type, using the class's canonical
		// name as its ID.
		super(BaseScreen.SCREEN_TYPE.CONTACT_GROUP_NEW_T, ContactGroupNew.class.getCanonicalName());
	}
	public ContactGroupNew(BaseScreen.SCREEN_TYPE type, String id) {
		super(type, id);
	}
	
	/**
	 * Message codes: 0 and 1 are the group_add reply (success or failure), 3 and 4 are each
	 * member_move reply or a failed move, 5 marks the end of the moves, and 10 comes from the
	 * adapter when the selection changes.
	 */
	private Handler mhandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					// Newgroupid is set by the group_add listener before it sends 0, so the moves
					// below target the new group. With members, the toast and back() wait for the
					// moves to end (code 5).
					if (mUserList.size()>0) {
						moveMemberToGroup();
					}else {
						if(mpd != null)
							mpd.dismiss();	
						Toast.makeText(ContactGroupNew.this,"\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
						back();
					}
					break;
				case 1:
					if(mpd != null)
						mpd.dismiss();	
					Toast.makeText(ContactGroupNew.this,"\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();			
					break;
				case 10://select member
					// Rebuilds the list from the database and swaps in a fresh adapter. The old
					// adapter is first removed from the observable contacts so it stops receiving
					// updates.
					getUserList();
					getEngine().getContactService().getObservableContacts().deleteObserver(mAdapter);
					mAdapter = new ContactGroupSelectedAdapter(ContactGroupNew.this, 
								mUserList, ContactMultiSelect.MULTI_SELECT_TYPE.SELECT_CONTACT, mhandler);
					mListView.setAdapter(mAdapter);
					break;
				case 3:
					if(mpd != null)
						mpd.dismiss();	
					Toast.makeText(ContactGroupNew.this,"\u8054\u7cfb\u4eba\u79fb\u52a8\u6210\u529f", Toast.LENGTH_SHORT).show();		
					break;
				case 4:
					if(mpd != null)
						mpd.dismiss();	
					Toast.makeText(ContactGroupNew.this,"\u8054\u7cfb\u4eba\u79fb\u52a8\u5931\u8d25", Toast.LENGTH_SHORT).show();		
					break;
				case 5:
					if(mpd != null)
						mpd.dismiss();
					Toast.makeText(ContactGroupNew.this,"\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
					back();
					break;
			}
		}
	};

	/**
	 * Moves every selected member into Newgroupid on a worker thread, one blocking request after
	 * another. Each reply posts code 3 or 4, and the thread posts 5 once it is done.
	 */
	protected void moveMemberToGroup() {
		if(!mpd.isShowing()){
			mpd.show();
		}
		new Thread(){
			public void run() {
				try {
					// The first thrown exception ends the loop, so members after a failed or
					// timed-out one are not sent.
					for (int i = 0; i < mUserList.size(); i++) {
						saveMemberToGroups(mUserList.get(i));
					}
				} catch (XMPPException e) {
					e.printStackTrace();
					// An error reply was already reported by the listener; only a timeout is not.
					if (e.getXMPPError() == null) {
						mhandler.sendEmptyMessage(4);
					}
				}catch (Exception e) {
					e.printStackTrace();
					mhandler.sendEmptyMessage(4);
				}
				// Reached after the loop finishes and after either catch, so code 5 closes the
				// screen whether or not every move succeeded.
				mhandler.sendEmptyMessage(5);
			}
		}.start();
	}
	
	
	/**
	 * Sends one member_move IQ and blocks until its reply or the packet reply timeout. Success is
	 * reported twice: the listener posts code 3 or 4 to mhandler, and the return value or thrown
	 * XMPPException tells the calling loop whether to go on.
	 */
	protected void saveMemberToGroups(User msModel) throws XMPPException {
	final Connection connection = ConnectionUtils.getConnection();
		
		Contacts contacts = new Contacts();
		contacts.setType(IQ.Type.SET);
		contacts.personal.setMsgType("member_move");
		// Side effect on shared static state: the member's current group is published in Constants
		// before the request is built.
		Constants.OriginGroupID = msModel.getGroupID();
		// groupID_temp carries the destination group, while groupID keeps the member's source
		// group read from the database row.
		contacts.personal.group.groupID_temp = Newgroupid;
		contacts.personal.group.groupID = msModel.getGroupID();
		contacts.personal.item.memberID = msModel.getMemberID().toString();

		// The collector is created before sending so a fast reply with this packet ID cannot be
		// missed.
		PacketCollector collector = connection.createPacketCollector(
		        new PacketIDFilter(contacts.getPacketID()));
		
		          PacketListener  myListener = new PacketListener() {
					public void processPacket(Packet packet) {
						Log.v("PacketListener","packetID = "+packet.getPacketID()+",\nxml="+packet.toXML()+
								",type = "+((IQ)packet).getType());
						// The listener removes itself on its first matching packet, so each
						// request produces at most one handler message.
						connection.removePacketListener(this);
						if (((IQ)packet).getType()==IQ.Type.RESULT)
						{
		        			mhandler.sendEmptyMessage(3);
						}else{
							mhandler.sendEmptyMessage(4);
						}
					}
		          };
		          connection.addPacketListener(myListener, new AndFilter(new PacketIDFilter(contacts.getPacketID())));
		connection.sendPacket(contacts); // 发送指定的数据包

		// Blocks this worker thread for up to SmackConfiguration's reply timeout. A null result
		// means no reply arrived in time.
		Contacts result = (Contacts) collector.nextResult(SmackConfiguration
				.getPacketReplyTimeout());
		// Stop queuing results
		collector.cancel();
		if (result == null) {
			// Removing the listener here stops a late reply from posting a code 3 or 4 after the
			// timeout has already been reported.
			connection.removePacketListener(myListener);
			throw new XMPPException("No response from server.");
		} else if (result.getError() != null) {
			throw new XMPPException(result.getError());
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_group_new);
		initHeaderView(getString(R.string.string_contact_group_new));
	   	/**	Hide option button*/
		this.mBtnOption.setVisibility(8);
		
		sideBar = (NSideBar) findViewById(R.id.sidebar);
		sideBar.setVisibility(8);
	
	   	mEditTextGroupName = (EditText) this.findViewById(R.id.et_group_name);
	   	// Re-validates the name on every edit and enables the save button only for a non-blank
	   	// name that is neither reserved nor already used.
	   	mEditTextGroupName.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
					// Trimmed, case-insensitive match against a fixed list of reserved group
					// names, including English ones such as Default Group and Black List. So "
					// default group " is blocked as well.
					if(mEditTextGroupName.getText().toString()
							.trim().equalsIgnoreCase("\u5e38\u7528\u8054\u7cfb\u4eba") 
							||mEditTextGroupName.getText().toString()
							.trim().equalsIgnoreCase("\u9ed8\u8ba4\u7ec4")
							||mEditTextGroupName.getText().toString()
							.trim().equalsIgnoreCase("\u964c\u751f\u4eba")
							||mEditTextGroupName.getText().toString()
							.trim().equalsIgnoreCase("\u9ed1\u540d\u5355")
							||mEditTextGroupName.getText().toString()
							.trim().equalsIgnoreCase("Top Contacts")
							||mEditTextGroupName.getText().toString()
							.trim().equalsIgnoreCase("Favorite List")
							||mEditTextGroupName.getText().toString()
							.trim().equalsIgnoreCase("Default Group")
							||mEditTextGroupName.getText().toString()
							.trim().equalsIgnoreCase("Stranger")
							||mEditTextGroupName.getText().toString()
							.trim().equalsIgnoreCase("Black List")
							){
						mImageButtonSave.changeBtnStatus(false);

						Toast.makeText(ContactGroupNew.this, "\u6b64\u540d\u79f0\u4e3a\u7cfb\u7edf\u5173\u952e\u5b57\uff0c\u7981\u6b62\u8f93\u5165", Toast.LENGTH_SHORT).show();
						
						
					}else{
						// Passes the untrimmed text, so the database lookup compares the name
						// exactly as typed.
						if(isDuplicateGroupName(mEditTextGroupName.getText().toString())){
							mImageButtonSave.changeBtnStatus(false);
							Toast.makeText(ContactGroupNew.this, "\u8be5\u7ec4\u5df2\u7ecf\u5b58\u5728", Toast.LENGTH_SHORT).show();
						}else{
							
							if(mEditTextGroupName.getText().toString().trim().equals("")){
								mImageButtonSave.changeBtnStatus(false);
							}else{
								mImageButtonSave.changeBtnStatus(true);
							}
						}
					}
				
			}
	   		
	   	});
	   	
	   	
	    mImageButtonSave = (DefButton) this.findViewById(R.id.btn_save);
	    mImageButtonCancel = (DefButton) this.findViewById(R.id.btn_cancel);
	    mBtnAddMembers = (ImageButton) this.findViewById(R.id.btn_addmember);
	    
        mImageButtonSave.setOnClickListener(this);
        mImageButtonCancel.setOnClickListener(this);
        mBtnAddMembers.setOnClickListener(this);
        //清空数据
        Constants.SelectMember.clear();
        Constants.selectMemberMid.clear();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including coming back from the multi-select screen,
		// so the list reflects the latest shared selection.
		getUserList();
		mListView = (ListView)findViewById(R.id.lv_listview);
		// Removes the adapter from the previous resume, if any, from the observable contacts
		// before it is replaced.
		getEngine().getContactService().getObservableContacts().deleteObserver(mAdapter);
		mAdapter = new ContactGroupSelectedAdapter(this, mUserList, ContactMultiSelect.MULTI_SELECT_TYPE.SELECT_CONTACT, mhandler);
		
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		getEngine().getContactService().getObservableContacts().deleteObserver(mAdapter);
		super.onDestroy();
	}
	
	
	protected void getUserList() {
		mUserList = new ArrayList<User>();
		
		// Joins each group membership with its member and its group, limited to the configured
		// identity's members ("5000" if unset) and to groups whose auth is not "0", ordered by
		// pinyinShort descending.
		Cursor cursor = mDatabase.rawQuery("select * from ucgroupmember INNER JOIN ucmember ON ucgroupmember.memberID = ucmember.memberID" +
				  " INNER JOIN ucusergroup ON ucgroupmember.groupID = ucusergroup.groupID" +
				  " where ucmember.username = ? and ucusergroup.auth <> ? order by pinyinShort desc", 
				  new String[]{
						  ((com.bw.acrophone.Engine)com.bw.acrophone.Engine.getInstance()).getConfigurationService().
						  getString(NgnConfigurationEntry.IDENTITY_IMPNUM, "5000"),"0"});
		
		while(cursor.moveToNext()){
			if (Constants.SelectMember != null) {
				// Keeps only rows whose memberID is in the shared selection set. A member in two
				// qualifying groups yields two User entries, one per groupID.
				if (Constants.selectMemberMid.contains(cursor.getString(cursor.getColumnIndex("memberID")))) {
					
					User user = new User();
					/***名字依次取成员名称、昵称、UC号码 */
					String username = cursor.getString(cursor.getColumnIndex("memberName"));
					String uc = cursor.getString(cursor.getColumnIndex("uc"));
					String nickname = cursor.getString(cursor
							.getColumnIndex("nick"));
					// The display name falls back in order: memberName, then nick, then uc. For
					// example, an empty memberName with nick "Ann" gives "Ann"; both empty gives
					// the uc number.
					if(username != null && !username.isEmpty()){
						user.setName(username);
						
					}else if(nickname != null && !nickname.isEmpty()){
						user.setName(nickname);
					
					}else{
						user.setName(uc);
						
					}
					/**define user name end*/
					user.setUcId(cursor.getString(cursor.getColumnIndex("uc")));
					user.setJID(cursor.getString(cursor
																.getColumnIndex("jid")));
					
					user.setId(cursor.getString(cursor
							.getColumnIndex("id")));
					user
					.setMemberID(cursor.getString(cursor
							.getColumnIndex("memberID")));
					
					user.setSubscribReason(cursor.getString(cursor
							.getColumnIndex("subreason")));
					user.setIsSubscribWaiting(cursor.getString(cursor
							.getColumnIndex("subwaiting")));
					
					user.setUrl(cursor.getString(cursor
							.getColumnIndex("avatarurl")));
					
					// The membership row's groupID becomes the source group when
					// saveMemberToGroups moves this user.
					user.setGroupID(cursor.getString(cursor
	                        .getColumnIndex("groupID")));
					
		        	mUserList.add(user);
					
		        	
				}
			}
			
		}
		if (cursor != null) {
			cursor.close();
		}
		
	}

	public void onClick(View v){
		
		// Cancel and the title back button both leave the screen without saving.
		switch(v.getId()){
			
			case R.id.btn_cancel:
				back();
				break;
			case R.id.btn_title_back:
				back();
				break;	
			case R.id.btn_save:
				Log.v(TAG, mEditTextGroupName.getText().toString());
				// The empty check uses the untrimmed text. The checks then run in order: empty,
				// reserved, duplicate. Only a name passing all three reaches saveToServer.
				if(mEditTextGroupName.getText().toString().isEmpty()){
					Toast.makeText(this, "\u7ec4\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
				}else if(
						mEditTextGroupName.getText().toString()
						.trim().equalsIgnoreCase("\u5e38\u7528\u8054\u7cfb\u4eba") 
						||mEditTextGroupName.getText().toString()
						.trim().equalsIgnoreCase("\u9ed8\u8ba4\u7ec4")
						||mEditTextGroupName.getText().toString()
						.trim().equalsIgnoreCase("\u964c\u751f\u4eba")
						||mEditTextGroupName.getText().toString()
						.trim().equalsIgnoreCase("\u9ed1\u540d\u5355")
						||mEditTextGroupName.getText().toString()
						.trim().equalsIgnoreCase("Top Contacts")
						||mEditTextGroupName.getText().toString()
						.trim().equalsIgnoreCase("Favorite List")
						||mEditTextGroupName.getText().toString()
						.trim().equalsIgnoreCase("Default Group")
						||mEditTextGroupName.getText().toString()
						.trim().equalsIgnoreCase("Stranger")
						||mEditTextGroupName.getText().toString()
						.trim().equalsIgnoreCase("Black List")
						){
					
					Toast.makeText(ContactGroupNew.this, "\u7ec4\u540d\u4e0d\u80fd\u4e3a\u7cfb\u7edf\u5173\u952e\u5b57", Toast.LENGTH_SHORT).show();
					
					
				}else{
					if(isDuplicateGroupName(mEditTextGroupName.getText().toString())){
						Toast.makeText(ContactGroupNew.this, "\u8be5\u7ec4\u5df2\u7ecf\u5b58\u5728", Toast.LENGTH_SHORT).show();
						
					}else{
						saveToServer();
					}
				}
				
				break;
			
			case R.id.btn_addmember:
				// Opens the multi-select screen with SELECT_TYPE 9. Returning from it triggers
				// onResume, which rebuilds the member list.
				Bundle bdaddgroup = new Bundle();
				bdaddgroup.putInt("SELECT_TYPE", 9);
				getEngine().getScreenService().show(ContactMultiSelect.class,bdaddgroup);

				break;
		}
	}
	
	
	/**
     * Checks whether a group with the given name already exists
     * 
     * @return Whether the group name is existed
     */
    private boolean isDuplicateGroupName(String groupname) {
    	// Looks up ucusergroup for a row whose groupName equals the given text and returns true if
    	// one exists. A null cursor counts as no match.
    	Boolean result = true;
        SQLiteDatabase Database = Engine
        .getInstance().getDatabaseService()
        .getSQLiteDatabase();
        
        Cursor csr = Database
        .query(
          "ucusergroup",
          new String[] { "groupID" },
                "groupName = ?",
          new String[] {
        		  groupname
                  }, null, null, null);
         if (csr != null && csr.getCount() > 0) {
         	result = true;
         }
         else {
         	result = false;
         }
         if(csr!=null)
        	 csr.close();
         
         return result;
    	
    }
	private void saveToServer(){
			
			// A new dialog is created on each save, and the network work runs off the UI thread
			// because saveGroups blocks waiting for the reply.
			mpd = new ProgressDialog(this);
			mpd.show();
			
			new Thread(){
				public void run() {
					try {
						saveGroups();
					}  catch (XMPPException e) {
						e.printStackTrace();
						// Failures caught here end the dialog and show a tip. If the server sent
						// an error reply, the listener has already posted code 1, so that case
						// yields both the failure toast and this tip.
						if(mpd != null && mpd.isShowing()) {
							mpd.dismiss();
						}
						showTip( ContactGroupNew.this,
								"\u8bf7\u68c0\u67e5\u94fe\u63a5");			
					}catch (Exception e) {
						e.printStackTrace();
						if(mpd != null && mpd.isShowing()) {
							mpd.dismiss();
						}
						showTip( ContactGroupNew.this,
								"\u8bf7\u68c0\u67e5\u94fe\u63a5");		
					}
				}
			}.start();
	}
	
	private void showTip(final Activity activity,final String msg){
		// The worker thread hands the toast to the UI thread, since toasts must be created on a
		// thread with a looper.
		activity.runOnUiThread(new Runnable(){
			public void run() {
				Toast.makeText(ContactGroupNew.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}	
	/**
	 * Builds and sends the group_add IQ, then waits for the reply. The new group is stamped with
	 * the configured identity as owner, auth "8", a fixed ring path, and today's date as both
	 * creation and edit time.
	 */
	protected void saveGroups() throws XMPPException {
		final Connection connection = ConnectionUtils.getConnection();
		
		Contacts contacts = new Contacts();
		contacts.setType(IQ.Type.SET);
		contacts.personal.setMsgType("group_add");
		contacts.personal.group.groupName =  mEditTextGroupName.getText().toString();
		
		contacts.personal.group.username = mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_IMPNUM, "5000");
		contacts.personal.group.auth = "8";
		contacts.personal.group.ringPath = "D:/music/02.mp3";
		// Formats the current date as a ten-character year-month-day string in the device's
		// default time zone.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new Date()); 
		
		contacts.personal.group.createTime = date;
		contacts.personal.group.editTime = date;
		

		// The collector gives this thread a blocking wait, while the listener with the same
		// packet-ID filter notifies mhandler. Both see the same reply.
		PacketCollector collector = connection.createPacketCollector(
		        new PacketIDFilter(contacts.getPacketID()));
		
		          PacketListener myListener = new PacketListener() {
		      		public void processPacket(Packet packet) {
		      			Log.v("PacketListener","packetID = "+packet.getPacketID()+",\nxml="+packet.toXML()+
		      					",type = "+((IQ)packet).getType());
		      			connection.removePacketListener(this);
		      			if(((IQ)packet).getType() == IQ.Type.RESULT){
		        			Contacts contacts = (Contacts) packet;
		        			//update data
		        			Newgroupid = contacts.personal.group.groupID;
		        			mhandler.sendEmptyMessage(0);
		      			}else{//when fail end the progressdialog and show the prompt message
		        			mhandler.sendEmptyMessage(1);
		        		}
		        		
	        		}
		          };

		 
		            connection.addPacketListener(myListener, new AndFilter(new PacketIDFilter(contacts.getPacketID())));
		            connection.sendPacket(contacts); // 发送指定的数据包

		    		Contacts result = (Contacts) collector.nextResult(SmackConfiguration
		    				.getPacketReplyTimeout());
		    		// Stop queuing results
		    		collector.cancel();
		    		// On timeout, the listener is removed so a late reply cannot trigger the
		    		// member moves after the save has been reported as failed.
		    		if (result == null) {
		    			connection.removePacketListener(myListener);
		    			throw new XMPPException("No response from server.");
		    		}else{
		    			// Written again from the collected reply, which matches the packet the
		    			// listener handled. If that reply is an error, the value taken from it is
		    			// stored before the exception below is thrown.
		    			Newgroupid = result.personal.group.groupID;
		    		}
		    		if (result.getError() != null) {
		    			throw new XMPPException(result.getError());
		    		}
	}
	
	
}
