/*
 * Binds a list of Organization entries to rows for a search result list: entries of type title
 * become plain header rows, and every other entry becomes a row with an avatar, a label and an
 * action icon whose look and click depend on type. With type 0 the icon opens the contact detail
 * screen. With any other value it starts a friend request on a background thread. That request
 * first checks the local friend store and the roster, and only then sends a friend_add IQ to the
 * XMPP server, reporting each outcome to mhandler as a message code. The adapter registers as a
 * contact observer when built and unregisters in finalize.
 */
package com.bw.acrophone.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.Provider.Contacts;
import com.bw.acrophone.R;
import com.bw.acrophone.Screens.ContactDetail;
import com.bw.acrophone.view.CircleImageView;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.Organization;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.data.MessageDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class ContactSearchAdapter extends BaseAdapter implements Observer {
	public List<Boolean> mChecked = new ArrayList<Boolean>();
	private final Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Selects the row mode: 0 shows names and a detail icon, 1 shows JIDs and an add icon, and
	 * other values set no label and no icon style but still start a friend request on click.
	 */
	private int type;
    private List<Organization> mUserList; 
    private String mSearchString;
    /**
     * Progress dialog shown while a friend request runs; it may be null, in which case
     * friendAddStep1 creates one.
     */
    private ProgressDialog mpd;
    /**
     * Receives the result codes of the friend-request flow; only the six-argument constructor sets
     * it, so rows that can start a friend request need that constructor.
     */
    private Handler mhandler;
    
	public final class ViewHolder {
		public CircleImageView avatar;
		public TextView name;
		public TextView number;
		public ImageView in;
	}
    public ContactSearchAdapter(Context context,List<Organization> list,String search,int type) {
    	mContext = context;
    	mUserList = list; 
    	mInflater = LayoutInflater.from(mContext);
    	mSearchString = search;
    	this.type = type;
    	Engine.getInstance().getContactService().getObservableContacts().addObserver(this);
    }
    public ContactSearchAdapter(Context context,List<Organization> list,String search,Handler handler,int type,ProgressDialog pd) {
    	mContext = context;
    	mUserList = list; 
    	mInflater = LayoutInflater.from(mContext);
    	mSearchString = search;
    	mhandler = handler;
    	this.type = type;
    	mpd = pd;
    	Engine.getInstance().getContactService().getObservableContacts().addObserver(this);
    }
	@Override
	protected void finalize() throws Throwable {
		Engine.getInstance().getContactService().getObservableContacts().deleteObserver(this);
    	super.finalize();
	}

	@Override
	public int getCount() {
		
		// A null list counts as empty, so the adapter can be built before results arrive.
		return mUserList == null ? 0 : mUserList.size();
	}

	@Override
	public Organization getItem(int position) {
		return mUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void update(Observable observable, Object data) {
		
	}
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list view to
	 * redraw.
	 */
	public void setList(List<Organization> list){
		this.mUserList = list;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Organization organization =  getItem(position); 
		  
		// Title rows are inflated fresh on every call and tagged with the string "title", so a
		// recycled title view is never cast to ViewHolder below.
		if(organization.getType().equals(Organization.OrgType.title)){
			
			convertView = mInflater.inflate(R.layout.contact_organization_title, null);
			TextView tv = (TextView)convertView.findViewById(R.id.organization_title_name);
			tv.setText(organization.getName());
			convertView.setTag("title");
			
		}else{
			
			ViewHolder holder;
			// A recycled view tagged "title" holds no ViewHolder, so it is handled like a missing
			// view and a new item layout is inflated.
			if (convertView == null||convertView.getTag().equals("title")) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_contact_organization, null);
				holder.avatar = (CircleImageView) convertView.findViewById(R.id.civ_organization_type);					
				holder.name = (TextView) convertView.findViewById(R.id.organization_name);
				holder.number = (TextView) convertView.findViewById(R.id.organization_unit_number);
				holder.in = (ImageView)convertView.findViewById(R.id.organization_unit_in);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.avatar.setImageResource(R.drawable.icon_boy_organize_online);
			if(type == 1)
				holder.name.setText(organization.getJid());
			else if(type == 0){
				holder.name.setText(organization.getName());
			}
			
			holder.number.setVisibility(View.GONE);
			if(type == 1){
				holder.in.setBackgroundResource(R.drawable.add_contact);
				// Copies the icon's current margins, sets 2 px top and bottom, and fixes the size
				// at 20 dp converted to pixels by FecUtil.Dp2Px.
				ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(holder.in.getLayoutParams());
				marginParams.setMargins(0, 2, 0, 2);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(marginParams);
				param.width = FecUtil.Dp2Px(mContext, 20);
				param.height = FecUtil.Dp2Px(mContext, 20);
				holder.in.setLayoutParams(param);
			}else if(type == 0){
				holder.in.setBackgroundResource(R.drawable.card_detail);
				ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(holder.in.getLayoutParams());
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(marginParams);
				param.width = FecUtil.Dp2Px(mContext, 30);
				param.height = FecUtil.Dp2Px(mContext, 30);
				holder.in.setLayoutParams(param);
			}
			holder.in.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(type == 0){
						// Builds a User from the organization's IDs, name, JID and UC value and
						// passes it to ContactDetail under the key "USER".
						User u = new User();
						u.setMemberID(organization.getId()+"");
						u.setMemberName(organization.getName());
						u.setId(organization.get_id()+"");
						u.setJID(organization.getJid());
						u.setUcId(organization.getUc());
						Bundle bundle = new Bundle();
						bundle.putParcelable("USER", u);
						((Engine) Engine.getInstance()).getScreenService().show(ContactDetail.class,bundle);
					}
					else{
						friendAddStep1(organization.getJid());
					}
				}
			});
		}
		return convertView; 
	}
    
	/**
	 * Sends a friend_add IQ SET and blocks for up to the packet reply timeout. The listener
	 * reports the result to mhandler: 2 with the reply's jid on RESULT, otherwise 3. With no reply,
	 * the method sends 3 itself. The method also throws when there is no reply or when the reply
	 * carries an error.
	 */
	protected void friendAddStep1ToServer(final String jid) throws XMPPException {
		final Connection connection = ConnectionUtils.getConnection();
		Contacts contacts = new Contacts();
		contacts.setType(IQ.Type.SET);
		contacts.personal.setMsgType("friend_add");
		contacts.personal.item.jid = jid;
		// memberID is attached only when the lookup by JID finds one; otherwise the request
		// carries only the JID.
		final String memberID = contacts.personal.item.getMemberIDByJid(jid);
		if (memberID != null) {
			contacts.personal.item.memberID = memberID;
		}

		PacketCollector collector = connection
				.createPacketCollector(new PacketIDFilter(contacts.getPacketID()));
		PacketListener myListener = new PacketListener() {
			public void processPacket(Packet packet) {
				// The listener removes itself on the first matching packet, so one request reports
				// to mhandler at most once.
				connection.removePacketListener(this);
				Log.v("PacketListener",
						"packetID = " + packet.getPacketID() + ",\nxml="
								+ packet.toXML() + ",type = "
								+ ((IQ) packet).getType());
				if (((IQ) packet).getType() == IQ.Type.RESULT) {
					Message msg = new Message();
					msg.obj = ((Contacts) packet).personal.item.jid;
					msg.what = 2;
					mhandler.sendMessage(msg);
				} else {
					mhandler.sendEmptyMessage(3);
				}
			}
		};

		// The collector and the listener match the same packet ID, so one reply feeds both: the
		// listener posts the outcome while this thread waits on the collector.
		connection.addPacketListener(myListener, new AndFilter(
				new PacketIDFilter(contacts.getPacketID())));
		connection.sendPacket(contacts);
		// Blocks the calling thread, which is why friendAddStep1 calls this from its own thread
		// rather than the UI thread.
		Contacts result = (Contacts) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (result == null) {
			// With no reply the listener never fired, so it is removed here and code 3 is sent in
			// its place.
			connection.removePacketListener(myListener);
			mhandler.sendEmptyMessage(3);
			throw new XMPPException("No response from server.");
		} else if (result.getError() != null) {
			throw new XMPPException(result.getError());
		}
	}
	public void friendAddStep1(final String jid) {

		// Only an existing dialog that is not showing is reused; if none exists or the current one
		// is already showing, a new dialog is created and shown.
		if (mpd != null && !mpd.isShowing()) {
			mpd.show();
		} else {
			mpd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
			mpd.setCanceledOnTouchOutside(false);
			mpd.show();
		}
		new Thread() {
			public void run() {
				// A contact the local store already lists as a friend skips the server and is
				// sorted by roster subscription: no entry or both sends 6, none sends 7, and any
				// other type sends 8.
				if (MessageDao.getInstance().isFriend(jid)) {
					Roster roster = ConnectionUtils.getConnection().getRoster();
					RosterEntry re = roster.getEntry(jid);
					if (re == null) {
						mhandler.sendEmptyMessage(6);
					} else {
						switch (re.getType()) {
						case both:
							mhandler.sendEmptyMessage(6);
							break;
						case none:
							mhandler.sendEmptyMessage(7);
							break;
						default:
							mhandler.sendEmptyMessage(8);
							break;
						}
					}
				} else {
					// On a timeout the listener never fires, so friendAddStep1ToServer sends 3
					// itself before throwing; the exception is only printed here.
					try {
						friendAddStep1ToServer(jid);
					} catch (XMPPException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
}
