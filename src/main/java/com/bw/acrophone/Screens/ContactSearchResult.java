/*
 * Runs a user search for the key handed over by the intent, lists the matching JIDs, and handles a
 * friend request picked from that list. onCreate calls searchFromServer, whose thread runs search.
 * search sends a Contacts IQ and blocks on a packet collector, while a listener keyed to the same
 * packet ID posts the outcome to mHandler. On success the handler builds rows from the static
 * Constants.networkSearchUser list and passes the handler and progress dialog to
 * ContactSearchAdapter. Add-friend results then return through that handler, and
 * friendGetFromServer runs on its own thread to mark the member as waiting in the local database.
 */
package com.bw.acrophone.Screens;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.Provider.Contacts;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.ContactSearchAdapter;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.Organization;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 描述：联系人  
 */
public class ContactSearchResult extends Contact {
    private static String TAG = ContactSearchResult.class.getCanonicalName();
    private ContactSearchAdapter adapter;
    /**
     * Rebuilt from Constants.networkSearchUser each time a search succeeds; the adapter displays
     * this list.
     */
    private List<Organization> list; 
    private ListView mListView;
    private ProgressDialog mPD;
    private LinearLayout mNullAttention;
    /**
     * Search text from the "key" intent extra; it is sent as the username in the query and also
     * given to the adapter.
     */
    private String key;

    /**
     * The search codes are posted by the listener in search, and the friend-get codes by the
     * listener in friendGetFromServer.
     */
    public final static int MSG_SEARCH_SUCCSED=0;//监听搜索成功
    public final static int MSG_SEARCH_FAILD =1;//监听搜索失败
    public final static int MSG_FRIEND_ADD_SUCCSED=2;//服务器回复好友添加成功
    public final static int MSG_FRIEND_ADD_FAILD = 3;//服务器回复好友添加失败
    public final static int MSG_FRIEND_GET_SUCCSED = 4;//监听服务器返回好友信息成功
    public final static int MSG_FRIEND_GET_FAILD = 5;//监听服务器返回好友信息失败
    
    /**
     * Nothing in this class posts codes 6 to 8 or MSG_FRIEND_ADD_SUCCSED; mHandler leaves the
     * class only through the ContactSearchAdapter constructor.
     */
    public final static int ALREADY_FRIEND=6;//当前用户已经为好友
    public final static int ALREADY_ADD_FRIEND=7;//当前用户已经申请添加为好友
    public final static int NOT_ALLOW_ADD=8;//用户不允许被添加为好友
    
    /**
     * The default constructor gives the screen the search-result type and uses this class's
     * canonical name as its id.
     */
    public ContactSearchResult(){
        super(SCREEN_TYPE.CONTACT_SEARCH_RESULT_T, TAG);
    }
    public ContactSearchResult(SCREEN_TYPE t, String id) {
        super(t, id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.contact_search);
        // The layout's own search box is hidden, since the search text arrives already set in the
        // intent.
        LinearLayout dialog = (LinearLayout)findViewById(R.id.contact_search_dialog);
        dialog.setVisibility(View.GONE);
        // The launching intent must carry extras, otherwise getExtras() returns null and onCreate
        // throws here.
        this.key = this.getIntent().getExtras().getString("key");
        mListView = (ListView) findViewById(R.id.user_search_list);
        initHeaderView(getString(R.string.string_contact_search_result));
        mNullAttention = (LinearLayout) findViewById(R.id.ll_searchnull);
        // Touching outside does not close the dialog; it stays up until the handler or the search
        // thread's catch dismisses it.
        mPD = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
        mPD.setCanceledOnTouchOutside(false);
        mPD.show();
        searchFromServer(this.key);
    }
    @Override
    protected void onDestroy() {
        // Detaches the adapter from the contact service's observable contacts before the screen
        // goes away.
        getEngine().getContactService().getObservableContacts().deleteObserver(adapter);
        super.onDestroy();
    }
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_SEARCH_FAILD:
                    Toast.makeText(ContactSearchResult.this, "搜索失败", 0).show();
                    break;
                case MSG_SEARCH_SUCCSED:
                    // Guarded because the dialog may already be closed, for example by the search
                    // thread's catch.
                    if(mPD!=null&&mPD.isShowing()){
                        mPD.dismiss();
                    }
                    // Example: if networkSearchUser holds two JIDs, list gets two member-type
                    // Organizations, the adapter shows two rows and the empty-result layout is
                    // hidden; with zero JIDs that layout is shown instead.
                    list = new ArrayList<Organization>();
                    for(String jid : Constants.networkSearchUser){
                        Organization org = new Organization();
                        org.setJid(jid);
                        org.setType(Organization.OrgType.member);
                        list.add(org);
                    }
                    // The adapter receives the handler, the key and the progress dialog, which
                    // lets code outside this class post the friend codes handled below.
                    adapter = new ContactSearchAdapter(ContactSearchResult.this, list,key,mHandler,1,mPD);
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    if(Constants.networkSearchUser.size()>0){
                        mNullAttention.setVisibility(View.GONE);
                    }else{
                        mNullAttention.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_FRIEND_ADD_SUCCSED:
                    // msg.obj must be the target JID as a String; any other type throws
                    // ClassCastException on the main thread.
                    final String jid = (String) msg.obj;
                    try {
                        // A failed request reports MSG_FRIEND_ADD_FAILD. Otherwise the flow
                        // goes on to fetch details, show success and move to ContactAll.
                        createSubscriberByReason(jid, "", new String[] { "Default Group" }, "申请添加好友");
                    } catch (XMPPException e1) {
                        e1.printStackTrace();
                        mHandler.sendEmptyMessage(MSG_FRIEND_ADD_FAILD);
                        break;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        mHandler.sendEmptyMessage(MSG_FRIEND_ADD_FAILD);
                        break;
                    }
                    // friendGetFromServer blocks, so it gets its own thread; its failures are only
                    // printed and do not change the toast or navigation below.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // This call waits for the server reply on a background thread, up to
                                // the packet reply timeout.
                                friendGetFromServer(jid);
                            } catch (XMPPException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    // These steps run right after the thread starts, without waiting for the
                    // friend_get reply, so the toast means the request was sent, not that it was
                    // accepted.
                    if (mPD != null && mPD.isShowing()) {
                        mPD.dismiss();
                    }
                    Toast.makeText(ContactSearchResult.this, "添加私密联系人成功，请等待验证", Toast.LENGTH_SHORT).show();
                    ((Engine) Engine.getInstance()).getScreenService().show(ContactAll.class);
                    break;
                case MSG_FRIEND_ADD_FAILD:
                    if (mPD != null && mPD.isShowing()) {
                        mPD.dismiss();
                    }
                    Toast.makeText(ContactSearchResult.this, "添加私密联系人失败", Toast.LENGTH_SHORT).show();
                    break;
                // Friend-get outcomes are only logged; on success the database update in
                // friendGetFromServer has already run before this code is sent.
                case MSG_FRIEND_GET_SUCCSED:
                    Log.v("Acrophone","MSG_FRIEND_GET_SUCCSED");
                    break;
                case MSG_FRIEND_GET_FAILD:
                    Log.v("Acrophone","MSG_FRIEND_GET_FAILD");
                    break;
                // Each of these three codes closes the dialog and shows a fixed string resource.
                case ALREADY_FRIEND:
                    if(mPD!=null&&mPD.isShowing()){
                        mPD.dismiss();
                    }
                    Toast.makeText(ContactSearchResult.this, R.string.already_friend, 0).show();
                    break;
                case ALREADY_ADD_FRIEND:
                    if(mPD!=null&&mPD.isShowing()){
                        mPD.dismiss();
                    }
                    Toast.makeText(ContactSearchResult.this, R.string.already_add_friend, 0).show();
                    break;
                case NOT_ALLOW_ADD:
                    if(mPD!=null&&mPD.isShowing()){
                        mPD.dismiss();
                    }
                    Toast.makeText(ContactSearchResult.this, R.string.not_allow_add, 0).show();
                    break;
            }
        }
    };
    /**
     * 添加好友之后的主动获取添加好友的详细信息
     * @param friendJid
     * @throws XMPPException
     */
    protected void friendGetFromServer(String friendJid)throws XMPPException{
       // Builds a SET IQ with msgType "friend_get" carrying the friend's JID, and uses its packet
       // ID to match the reply for both the collector and the listener.
       final Connection connection = ConnectionUtils.getConnection();
       Contacts contacts = new Contacts();
       contacts.setType(IQ.Type.SET);
       contacts.personal.setMsgType("friend_get");
       contacts.personal.item.jid = friendJid;
       PacketFilter filter = new PacketIDFilter(contacts.getPacketID());
       // The collector is created before sending, so the reply cannot arrive before something is
       // waiting for it.
       final PacketCollector collector = connection.createPacketCollector(filter);
       PacketListener myListener = new PacketListener() {
           public void processPacket(Packet packet) {
               Log.v("PacketListener","packetID = "+packet.getPacketID()+",\nxml="+packet.toXML()+",type = "+((IQ)packet).getType());
               // One-shot: the listener removes itself on the first matching packet.
               connection.removePacketListener(this);
               if(((IQ)packet).getType() == IQ.Type.RESULT){
                   ContentValues values = new ContentValues();
                   values.put("subwaiting", 1);
                   try{
                       // Sets subwaiting to 1 on the ucmember row whose memberID comes from the
                       // reply; a failed update is swallowed, so the success code is still sent.
                       mDatabase.update("ucmember", values, "memberID=?", new String[]{""+((Contacts)packet).personal.item.memberID});
                   }catch(Exception e){
                   }
                   mHandler.sendEmptyMessage(MSG_FRIEND_GET_SUCCSED);
               }else{
                   mHandler.sendEmptyMessage(MSG_FRIEND_GET_FAILD);
               }
           }
       };
       connection.addPacketListener(myListener, new AndFilter(new PacketIDFilter(contacts.getPacketID())));
       connection.sendPacket(contacts);
       // Waits at most the Smack reply timeout; the listener fires independently of this wait.
       Contacts contactResult = (Contacts) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
       collector.cancel();
       // On timeout the listener never fired, so it is removed here to stop a late reply from
       // triggering it; an error reply has already gone through the listener, which posted
       // MSG_FRIEND_GET_FAILD.
       if (contactResult == null) {
           connection.removePacketListener(myListener);
           throw new XMPPException("No response from server.");
       } else if (contactResult.getError() != null) {
           throw new XMPPException(contactResult.getError());
       }
    }
    /**
     * 在后台线程中进行search
     * @param key
     */
    private void searchFromServer(final String key) {
        // onCreate already showed the dialog, so this only matters if the method is reached while
        // the dialog is hidden.
        if (mPD != null && !mPD.isShowing()) {
            mPD.show();
        }
        new Thread() {
            @Override
            public void run() {
                // Every exception is printed and only closes the dialog. A timeout therefore shows
                // no toast, while an error reply has also produced MSG_SEARCH_FAILD through the
                // listener.
                try {
                    search(key);
                } catch (XMPPException e) {
                    e.printStackTrace();
                    if (mPD != null && mPD.isShowing()) {
                        mPD.dismiss();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    if (mPD != null && mPD.isShowing()) {
                        mPD.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mPD != null && mPD.isShowing()) {
                        mPD.dismiss();
                    }
                }
            }
        }.start();
    }
    /**
     * search操作方法
     * @param key
     * @throws XMPPException
     */
    protected void search(String key)throws XMPPException {
        // Follows the same request, collector and listener pattern as friendGetFromServer, but as
        // a GET with msgType "search_user" and the key as the username.
        final Connection connection = ConnectionUtils.getConnection();
        Contacts contacts = new Contacts();
        contacts.setType(IQ.Type.GET);
        contacts.personal.setMsgType("search_user");
        contacts.personal.item.username = key;
        PacketFilter filter = new PacketIDFilter(contacts.getPacketID());
        final PacketCollector collector = connection.createPacketCollector(filter);
        PacketListener myListener = new PacketListener() {
            public void processPacket(Packet packet) {
                Log.e("PacketListener", "packetID = " + packet.getPacketID() + ",\nxml=" + packet.toXML() + ",type = " + ((IQ) packet).getType());
                connection.removePacketListener(this);
                // Only the IQ type decides the outcome; the handler reads result rows from
                // Constants.networkSearchUser, not from this packet.
                if (((IQ) packet).getType() == IQ.Type.RESULT) {
                    mHandler.sendEmptyMessage(MSG_SEARCH_SUCCSED);
                } else {
                    mHandler.sendEmptyMessage(MSG_SEARCH_FAILD);
                }
            }
        };
        connection.addPacketListener(myListener, new AndFilter(new PacketIDFilter(contacts.getPacketID())));
        connection.sendPacket(contacts);
        // Blocks the search thread up to the reply timeout; the UI update comes from the listener,
        // not from this return value.
        Contacts contactResult = (Contacts) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        // No reply means the listener never ran, so it is removed here, and the thrown exception
        // lets the thread's catch close the dialog.
        if (contactResult == null) {
            connection.removePacketListener(myListener);
            throw new XMPPException("No response from server.");
        } else if (contactResult.getError() != null) {
            throw new XMPPException(contactResult.getError());
        }
    }
}
