/*
 * Binds a list of User objects to contact rows and runs the accept and reject flow for incoming
 * friend requests. getView fills each row and wires two click handlers: the row opens the detail
 * screen, and the subscribe button opens resolveSubDailog. Accepting goes to addRosterAndSub,
 * which on a background thread either sends a friend_add IQ through friendAddToServer or
 * subscribes directly, and then asks the server for the friend through friendGetFromServer.
 * Outcomes reach the owning screen as Handler messages 1001 to 1005, and the handled JID is pruned
 * from the shared Constants.subscribeUser list. The dialog and roster calls cast the context to
 * Contact, so the adapter must be built with that screen as its context.
 */
package com.bw.acrophone.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.Provider.Contacts;
import com.bw.acrophone.R;
import com.bw.acrophone.Screens.Contact;
import com.bw.acrophone.Screens.ContactDetail;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.util.FecUtil;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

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

/**
 * Adapter for contact rows. Each row has a section-letter header, display name, avatar,
 * subscription state and presence. Every constructor registers it as an observer of the contact
 * service, and the screen that made it removes it again when it is destroyed.
 */
public class ContactAllAdapter extends BaseAdapter implements Observer {

	private final LayoutInflater mInflater;
	private final Context mContext;

	public List<User> mUserList;
	/**
	 * Receives the result codes; messages are delivered on the thread of the Looper this Handler
	 * was bound to.
	 */
	private final Handler mHandler;
	/**
	 * Static, so one progress dialog is shared by every instance; each constructor overwrites it,
	 * and the dialog that resolveSubDailog shows is the one set by the adapter built last.
	 */
	private static ProgressDialog mPD = null;

	public ContactAllAdapter(Context context, List<User> UserList) {
		// A no-argument Handler binds to the calling thread's Looper, so this constructor must run
		// on a thread that has one, normally the UI thread.
		this (context, UserList, new Handler());
	}

	public ContactAllAdapter(Context context, List<User> UserList, Handler h) {
		mHandler = h;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		this.mUserList = UserList;
		Engine.getInstance().getContactService().getObservableContacts().addObserver(this);
		
        // Built on this adapter's context; touching outside does not cancel it, so only code can
        // take it down.
        mPD = new ProgressDialog(mContext);
        mPD.setCanceledOnTouchOutside(false);   
	}
	
	public ContactAllAdapter(Context context, List<User> UserList, Handler h, ProgressDialog Pd) {
		mHandler = h;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		this.mUserList = UserList;
		Engine.getInstance().getContactService().getObservableContacts().addObserver(this);
		
		// The caller's dialog replaces the shared one, so dismissing it stays the caller's job.
		mPD = Pd;
	}

	/**
	 * Only swaps the reference; the caller must still call notifyDataSetChanged for the list view
	 * to redraw.
	 */
	public void setList(List<User> contacts){
		this.mUserList = contacts;
	}

	public List<User> getList(){
		return this.mUserList;
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	protected void finalize() throws Throwable {
		Engine.getInstance().getContactService().getObservableContacts().deleteObserver(this);
		super.finalize();
	}


	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return mUserList == null ? 0 : mUserList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end or for a null list; getView checks for null before binding any
		// data.
		return mUserList != null && mUserList.size() > position ? mUserList.get(position) : null;
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids do not follow a contact when the list changes.
		return arg0;
	}

	public int getSectionForPosition(int position) {
		// Returns the raw code of the first sort letter without upper-casing it; for example, "B"
		// gives 66.
		return mUserList.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类首字母的Char ascii值获取其第一次出现的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan that returns the first index whose upper-cased first letter equals section.
		// With sort letters A, A, B, section 66 gives 2. Rows with null sort letters are skipped,
		// and -1 means no row matched.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mUserList.get(i).getSortLetters();
			if (sortStr != null){
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Same scan for a char argument; an int argument picks the overload above instead, and both
	 * compare the same code values.
	 */
	public int getPositionForSection(char section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mUserList.get(i).getSortLetters();
			if (sortStr != null){
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}

		return -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.v("dev1","getView in!!!!!");
		// A fresh holder is built on every call and every view is looked up again, so a recycled
		// row is fully rebound; the tag set below is not read back in this adapter.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contact_item_user, null);

		}

		holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);           
        holder.subscribbutton = (Button) convertView.findViewById(R.id.btn_subscrib); 
        holder.subwaiting = (TextView) convertView.findViewById(R.id.tv_waitting);
        
		holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
		holder.tvState = (TextView)convertView.findViewById(R.id.tv_state);

		holder.ivStateIcon = (ImageView) convertView.findViewById(R.id.img_stateicon);

		holder.tvName = (TextView) convertView.findViewById(R.id.tv_user_name);

		convertView.setTag(holder);

		// The default avatar is set before any data, so a recycled row never keeps the previous
		// contact's picture when the new contact has no avatar file.
		holder.ivAvatar.setImageResource(R.drawable.contact_avatar_1);

		final User user = (User) getItem(position);
		if (user != null) {
			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);

			// 如果当前位置等于该分类首字母的Char的位置 ，则认为此条目需要显示tag
			if (position == getPositionForSection(section)) {
				// With sort letters A, A, B, rows 0 and 2 show the letter header and row 1 hides
				// it; GONE also removes the space it would take.
				holder.tvLetter.setVisibility(View.VISIBLE);
				holder.tvLetter.setText(user.getSortLetters());
			} else {
				holder.tvLetter.setVisibility(View.GONE);
			}

			if (holder.tvName != null) {
				// Name precedence is member name up to the first '@' (for example "1001@server"
				// shows "1001"), then name, then UC id, then the placeholder string resource.
				if (!FecUtil.isNullString(user.getMemberName())) {
					holder.tvName.setText(user.getMemberName().split("@")[0]);
				}else if(!FecUtil.isNullString(user.getName())){
					holder.tvName.setText(user.getName());
				}else if (!FecUtil.isNullString(user.getUcId())) {
					holder.tvName.setText(user.getUcId());
				}else {
					holder.tvName.setText(R.string.none_name_uc);
				}
			}

			if (user.getJID() != null) {
				// The avatar is a cached file named after the JID under ConnectionUtils.avatar; it
				// is used only if it exists, otherwise the default set above stays.
				String avatarPath = ConnectionUtils.avatar+user.getJID()+".jpg";
				File avatarFile = new File(avatarPath);
				if(avatarFile.exists()){
					holder.ivAvatar.setImageURI(Uri.parse(avatarPath));
				}
			}
			
			// Three exclusive states: a request reason means the other side asked, so the accept
			// button shows; a waiting flag of "1" means our own request is pending; otherwise both
			// are hidden. INVISIBLE keeps their layout space.
			if(user.getSubscribReason() != null && !user.getSubscribReason().isEmpty()){
	            holder.subscribbutton.setVisibility(View.VISIBLE);
	            holder.subwaiting.setVisibility(View.INVISIBLE);
	        }else if((user.getSubscribWaiting() != null && user.getSubscribWaiting().equals("1"))){
	        	holder.subwaiting.setVisibility(View.VISIBLE);
	        	holder.subwaiting.setText("等待验证");
	        	holder.subscribbutton.setVisibility(View.INVISIBLE);
	        }else{
	        	holder.subwaiting.setVisibility(View.INVISIBLE);
	        	holder.subscribbutton.setVisibility(View.INVISIBLE);
	        }

			// The status text goes through Constants.statusTrans when it has an entry, otherwise
			// it is shown raw; the icon depends on both status and show.
			if ((user.getStatus() != null && !user.getStatus().isEmpty())) {
				holder.tvState.setVisibility(View.VISIBLE);
				String status = user.getStatus();
				String show = user.getShow();
				if(Constants.statusTrans.get(status) != null){
					holder.tvState.setText(Constants.statusTrans.get(status));
				}else{
					holder.tvState.setText(status);
				}

				holder.ivStateIcon.setVisibility(View.VISIBLE);
				holder.ivStateIcon.setImageResource(Constants.getStateIcon(status,show));

			} else {
				// With no presence, the request reason takes the state line and the icon is
				// hidden.
				if(user.getSubscribReason() != null && !user.getSubscribReason().isEmpty()){
					holder.ivStateIcon.setVisibility(View.GONE);
					holder.tvState.setVisibility(View.VISIBLE);
					holder.tvState.setText(user.getSubscribReason());
				}else{
					holder.tvState.setVisibility(View.GONE);
					holder.ivStateIcon.setVisibility(View.GONE);
				}

			}
		}

		// The listener captures this row's user; rows without a member ID ignore clicks.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(user.getMemberID() != null){	
					Bundle bUser = new Bundle ();
					bUser.putParcelable("USER",user);
					((Engine)(Engine.getInstance())).getScreenService().show(ContactDetail.class,bUser);
				}
			}
		});

		// Set on every row, but it can only be pressed on rows where the request reason made the
		// button visible.
		holder.subscribbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resolveSubDailog(user);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvLetter;
		TextView tvName;

		TextView tvState;
		ImageView ivAvatar;
		ImageView ivStateIcon;

		Button subscribbutton;
		TextView subwaiting;
	}

	Dialog mSelectDialog;
	protected void resolveSubDailog(final User user) {
		// The message is the request reason; the positive button accepts it and the negative
		// button rejects it.
		AlertDialog dlg = new AlertDialog.Builder(mContext, 3)
		.setTitle(R.string.contact_subscribe_msg_title)
		.setMessage(user.getSubscribReason())
		.setPositiveButton(R.string.contact_subscribe_msg_pass, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
		            // The check stops show being called again on the shared dialog while it is
		            // already up.
		            if (!mPD.isShowing()) {
		            	mPD.show();
		            }
		            
					addRosterAndSub(user);
			}
		})
		.setNegativeButton(R.string.contact_subscribe_msg_reject, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mPD.show();
				// Every pending request entry with the same JID is dropped before the unsubscribe.
				for (User u : Constants.subscribeUser){
					if(u.getJID()!= null && u.getJID().equals(user.getJID()) ){
						Constants.subscribeUser.remove(u);
					}
				}
				// Runs on the UI thread inside the dialog callback; an XMPPException is ignored,
				// so the dialog is dismissed and 1005 is sent whether or not the unsubscribe
				// worked.
				try {
					((Contact)mContext).UnSubscribe(user.getJID());
				} catch (XMPPException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				mPD.dismiss();
				
				// Message 1005 carries the JID and nick, so the screen knows which contact was
				// rejected.
				Bundle bundle = new Bundle();
			    bundle.putString("jid", user.getJID());
			    bundle.putString("nick", user.getName());
			    Log.e("***************", user.getJID() +"*********"+user.getName());  
			    Message msg = new Message();
			    msg.setData(bundle);
			    msg.what=1005;
			    mHandler.sendMessage(msg);
			   
			}
		}).create();
		dlg.show();
	}

	protected void addRosterAndSub (final User user) {

		// The roster and IQ calls block, so they run on a new thread and report back only through
		// mHandler.
		new Thread (){
			@Override
			public void run() {
	            // All three fields set means an incoming request that the server must be told
	            // about with friend_add; otherwise the contact is added and subscribed directly.
	            if(user.getJID()!= null && !user.getJID().isEmpty()
	            		&& user.getMemberID()!= null && !user.getMemberID().isEmpty()
	            		&& user.getSubscribReason()!= null && !user.getSubscribReason().isEmpty()){
	            
	              try {
		  				friendAddToServer(user.getMemberID(),user);
		  			} catch (XMPPException e) {
		  				e.printStackTrace();
		  			}
			
	            }else{
	    		//remove from list
				  for (User u : Constants.subscribeUser){
						if(u.getJID()!= null && u.getJID().equals(user.getJID()) ){
							Constants.subscribeUser.remove(u);
						}
					}
				  
	              // Direct path: the roster entry is created (with an empty name when there is
	              // none) in the user's single group, then subscribed, then fetched; any
	              // XMPPException sends 1004.
	              try {
						    try {
						    	((Contact)mContext).createSubscribered(user.getJID(),user.getName() == null? "" : user.getName(),new String[]{user.getGroupName()});
							
								((Contact)mContext).Subscribe(user.getJID());
							
								friendGetFromServer(user.getJID());
							} catch (XMPPException e1) {
								mHandler.sendEmptyMessage(1004);
							}
			  		} catch (Exception e) {
			  			e.printStackTrace();
			  		} 
	            }
	            
			}
		}.start();
	}

	//好友同意反馈
	protected void friendAddToServer(String memberID, final User subuser)throws XMPPException {
		// Sends a friend_add IQ of type SET for memberID and the user's JID, then waits on this
		// thread for the reply with the same packet ID. A listener on that ID does the follow-up
		// work when the reply arrives, and this method only checks for a timeout or an error.
		final Connection connection = ConnectionUtils.getConnection();
		Contacts friendaddmsg = new Contacts();
		friendaddmsg.setType(IQ.Type.SET);
		friendaddmsg.personal.setMsgType("friend_add");
		friendaddmsg.personal.item.memberID = memberID;
		friendaddmsg.personal.item.jid =  subuser.getJID();
		// The collector is created before the send so a fast reply cannot arrive unseen.
		PacketCollector collector = connection.createPacketCollector(
				new PacketIDFilter(friendaddmsg.getPacketID()));

		PacketListener myListener = new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				Log.v("PacketListener", "packetID = " + packet.getPacketID()
						+ ",\nxml=" + packet.toXML() + ",type = "
						+ ((IQ) packet).getType());
				// The listener removes itself on its first packet, so the follow-up runs at most
				// once.
				connection.removePacketListener(this);
				// On success it creates the roster entry, subscribes, fetches the friend, prunes
				// subscribeUser and sends 1003. Each step swallows its own failure, so the later
				// steps still run.
				if (((IQ) packet).getType() == IQ.Type.RESULT) {
					try {
						((Contact)mContext).createSubscribered(subuser.getJID(),subuser.getName(),new String[]{subuser.getGroupName()});
					} catch (XMPPException e1) {
					}catch (Exception e2) {
						e2.printStackTrace();
					} 
						
				      try {
					((Contact)mContext).Subscribe(subuser.getJID());
				      }catch (XMPPException e1) {
				      }catch (Exception e2) {
				    	  e2.printStackTrace();
				      }

				      try {
				    	  friendGetFromServer(subuser.getJID());
				      } catch (XMPPException e) {
				    	  e.printStackTrace();
				      }catch (Exception e2) {
				    	  e2.printStackTrace();
				      }
				      for (User u : Constants.subscribeUser){
				    		if(u.getJID()!= null && u.getJID().equals(subuser.getJID()) ){
				    			Constants.subscribeUser.remove(u);
				    		}
				    	}
				      mHandler.sendEmptyMessage(1003); // add roster success
				} else {
					mHandler.sendEmptyMessage(1004); // add
					// roster
					// failed
				}

			}
		};
		connection.addPacketListener(myListener, new AndFilter(
				new PacketIDFilter(friendaddmsg.getPacketID())));
		connection.sendPacket(friendaddmsg);
		// Blocks this thread for up to the Smack packet reply timeout.
		friendaddmsg = (Contacts) collector.nextResult(SmackConfiguration
				.getPacketReplyTimeout());


		collector.cancel();
		// On a timeout the listener never fired, so it is removed here, 1004 is sent, and the
		// exception goes up to addRosterAndSub, which prints it.
		if (friendaddmsg == null) {
			connection.removePacketListener(myListener);
			mHandler.sendEmptyMessage(1004);
			throw new XMPPException("No response from server.");
		} else if (friendaddmsg.getError() != null) {
			throw new XMPPException(friendaddmsg.getError());
		}

	}

	/**
	 * Sends a friend_get IQ for the JID and waits the same way; the listener sends 1001 on a
	 * RESULT reply and 1002 on any other reply.
	 */
	protected void friendGetFromServer(String jid) throws XMPPException{
		final Connection connection = ConnectionUtils.getConnection();
		Contacts friendaddmsg = new Contacts();
		friendaddmsg.setType(IQ.Type.SET);
		friendaddmsg.personal.setMsgType("friend_get");
		friendaddmsg.personal.item.jid = jid;
		PacketCollector collector = connection.createPacketCollector(
				new PacketIDFilter(friendaddmsg.getPacketID()));

		PacketListener myListener = new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				Log.v("PacketListener", "packetID = " + packet.getPacketID()
						+ ",\nxml=" + packet.toXML() + ",type = "
						+ ((IQ) packet).getType());
				connection.removePacketListener(this);
				if (((IQ) packet).getType() == IQ.Type.RESULT) {
					mHandler.sendEmptyMessage(1001); // fetch success
				} else {
					String friendxml = packet.toXML();

					mHandler.sendEmptyMessage(1002); // fetch failed
				}

			}
		};
		connection.addPacketListener(myListener, new AndFilter(
				new PacketIDFilter(friendaddmsg.getPacketID())));
		String friendaddxml = friendaddmsg.toXML();
		connection.sendPacket(friendaddmsg);
		friendaddmsg = (Contacts) collector.nextResult(SmackConfiguration
				.getPacketReplyTimeout());


		collector.cancel();
		// A timeout here only throws and sends no Handler message, unlike friendAddToServer.
		if (friendaddmsg == null) {
			connection.removePacketListener(myListener);
			throw new XMPPException("No response from server.");
		} else if (friendaddmsg.getError() != null) {
			throw new XMPPException(friendaddmsg.getError());
		}

	}

	protected void delSubscribReason(int position){
		// Clears the request reason and the waiting flag for this row's contact in the local
		// ucmember table. The query checks that a row exists for this member ID and the current
		// account name, which defaults to "5000" when unset. The update itself matches on member
		// ID only, and its failures are swallowed.
		SQLiteDatabase Database= Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        String TableNameUCmember = "ucmember";    //UC grouplist member table
		User user = (User) getItem(position);
		Cursor cursorGroup = Database.rawQuery("Select * from ucmember where memberID=? and username = ?", new String[]{""+user.getMemberID(),((Engine)(Engine.getInstance())).getConfigurationService().getString(NgnConfigurationEntry.IDENTITY_IMPNUM, "5000")});
		if(cursorGroup != null && cursorGroup.getCount() > 0){
			ContentValues content = new ContentValues();
			content.put("subreason","");
			content.put("subwaiting","0");
			  try {
					Database.update(TableNameUCmember, content, "memberID=?", new String[]{""+user.getMemberID()});
				} catch (Exception e) {
				}
		}
		// The cursor is closed whether or not any row matched.
		if (cursorGroup != null) {
			cursorGroup.close();
		}
	}
}
