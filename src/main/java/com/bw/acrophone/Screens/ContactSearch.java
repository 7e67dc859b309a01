/*
 * Runs a contact search screen: each edit of the search box queries the local ucmember table and
 * lists matches, with contact rows (isunit 0) under one header and organization rows (isunit 1)
 * under another. Tapping a row opens ContactDetail, and tapping the search row opens
 * ContactSearchResult with the typed text. XMPP exchanges (search_user, friend_get) send a
 * Contacts IQ, block on a collector for the reply, and let a one-shot listener on the same packet
 * ID post a result code to mHandler. mHandler runs those codes on the UI thread. The field list is
 * shared by the adapter and the item click handler.
 */
package com.bw.acrophone.Screens;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.Provider.Contacts;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.ContactSearchAdapter;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.Organization;
import com.bw.asmack.im.comm.model.User;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class ContactSearch extends Contact {
    /**
     * Passed to the superclass as this screen's id by the no-argument constructor.
     */
    private static String TAG = ContactSearch.class.getCanonicalName();

    /**
     * Projection used by both queries in searchOrgAndCon, which reads every column by name, so a
     * column dropped here breaks those getColumnIndex lookups.
     */
    private static String[] memberColumns = new String[]{"id", "memberID", "memberName", "uc", "jid", "nick"};

    private EditText mEtSearch;
    private ListView mListView;
    private LinearLayout mNullAttention;
    private ProgressDialog mPD;
    private ContactSearchAdapter adapter;
    /**
     * Rows the adapter currently shows, header entries included; it is replaced on every non-empty
     * text change, and item clicks index into it by position.
     */
    private List<Organization> list;
    /**
     * Row offering a search of the typed text beyond local contacts; it is visible only while the
     * box is non-empty.
     */
    private LinearLayout stranger;
    private TextView strangerText;

    /**
     * Values of msg.what for mHandler: the search listener posts 0 or 1, the friend_get listener
     * posts 4 or 5, and the handler itself posts 3 when the subscription request fails.
     */
    public static final int MSG_SEARCH_SUCCSED = 0;
    public static final int MSG_SEARCH_FAILD = 1;
    public static final int MSG_FRIEND_ADD_SUCCSED = 2;
    public static final int MSG_FRIEND_ADD_FAILD = 3;
    public static final int MSG_FRIEND_GET_SUCCSED = 4;
    public static final int MSG_FRIEND_GET_FAILD = 5;
    public static final int ALREADY_FRIEND = 6;
    public static final int ALREADY_ADD_FRIEND = 7;
    public static final int NOT_ALLOW_ADD = 8;


    /**
     * Created with no Looper argument while the screen is built on the main thread, so
     * handleMessage runs there and network threads can touch views only by posting codes to it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH_SUCCSED:
                    if (mPD != null && mPD.isShowing()) {
                        mPD.dismiss();
                    }
                    // Whether the no-result view shows depends on the size of the shared
                    // Constants.networkSearchUser list, not on anything this screen stores.
                    if (Constants.networkSearchUser.size() > 0) {
                        mNullAttention.setVisibility(View.GONE);
                    } else {
                        mNullAttention.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_SEARCH_FAILD:
                    Toast.makeText(ContactSearch.this, "搜索失败", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_FRIEND_ADD_SUCCSED:
                    // The sender must put the target JID String in msg.obj; any other type fails
                    // this cast.
                    final String jid = (String) msg.obj;
                    try {
                        // The subscription request goes out before friend_get. A failed request
                        // reports MSG_FRIEND_ADD_FAILD instead of the success toast.
                        createSubscriberByReason(jid, "", new String[]{"Default Group"}, "申请添加好友");
                    } catch (XMPPException ex) {
                        ex.printStackTrace();
                        // Break leaves the switch early, so after a failed subscription request
                        // neither friend_get nor the success toast runs.
                        mHandler.sendEmptyMessage(MSG_FRIEND_ADD_FAILD);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MSG_FRIEND_ADD_FAILD);
                        break;
                    }
                    // Errors from friend_get are only printed here; its outcome reaches the
                    // handler solely through the listener's MSG_FRIEND_GET codes.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // friend_get waits for the server reply, so it runs off the UI thread.
                                friendGetFromServer(jid);
                            } catch (XMPPException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    // Shown as soon as the thread starts, before the server has answered
                    // friend_get.
                    Toast.makeText(ContactSearch.this, "添加私密联系人成功，请等待验证", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_FRIEND_ADD_FAILD:
                    Toast.makeText(ContactSearch.this, "添加私密联系人失败", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_FRIEND_GET_SUCCSED:
                    Log.v("Acrophone", "MSG_FRIEND_GET_SUCCSED");
                    break;
                case MSG_FRIEND_GET_FAILD:
                    Log.v("Acrophone", "MSG_FRIEND_GET_FAILD");
                    break;
                case ALREADY_FRIEND:
                    Toast.makeText(ContactSearch.this, R.string.already_friend, Toast.LENGTH_SHORT).show();
                    break;
                case ALREADY_ADD_FRIEND:
                    Toast.makeText(ContactSearch.this, R.string.already_add_friend, Toast.LENGTH_SHORT).show();
                    break;
                case NOT_ALLOW_ADD:
                    Toast.makeText(ContactSearch.this, R.string.not_allow_add, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;
    };

    public ContactSearch() {
        super(SCREEN_TYPE.CONTACT_SEARCH_T, TAG);
    }

    public ContactSearch(SCREEN_TYPE type, String id) {
        super(type, id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_search);
        mListView = (ListView) findViewById(R.id.user_search_list);
        initHeaderView(getString(R.string.string_contact_search));
        ((LinearLayout) findViewById(R.id.contact_search_btn_layout)).setVisibility(View.GONE);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mNullAttention = (LinearLayout) findViewById(R.id.ll_searchnull);
        stranger = (LinearLayout) findViewById(R.id.contact_search_stranger);
        strangerText = (TextView) findViewById(R.id.contact_search_stranger_text);
        // Touches outside the dialog cannot dismiss it; it is shown by searchFromServer and
        // dismissed on a search result or a search exception.
        mPD = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        mPD.setCanceledOnTouchOutside(false);
        list = new ArrayList<Organization>();
        // Starts with an empty list; afterTextChanged later swaps in new rows through setList.
        adapter = new ContactSearchAdapter(this, list, mEtSearch.getText().toString(), 0);
        mListView.setAdapter(adapter);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                final String text = arg0.toString();
                // Empty text hides the list, the no-result view and the search row together, so
                // clearing the box leaves a blank screen.
                if (!("").equals(text)) {
                    // Runs two database queries on the UI thread on every keystroke; typing "li"
                    // then "lin" issues four queries in all.
                    list = searchOrgAndCon(text);
                    String head = "";
                    if (list.size() > 0) {
                        mListView.setVisibility(View.VISIBLE);
                        mNullAttention.setVisibility(View.GONE);
                        // The adapter gets the new list object before the refresh, keeping its
                        // positions aligned with list for onItemClick.
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        mListView.setVisibility(View.GONE);
                        mNullAttention.setVisibility(View.VISIBLE);
                    }
                    stranger.setVisibility(View.VISIBLE);
                    // For the text "li" the row reads "搜索: " followed by "li" in the blue font.
                    head = "搜索: <font color='#6CA6CD'>" + text + "</font>";
                    strangerText.setText(Html.fromHtml(head));

                } else {
                    mListView.setVisibility(View.GONE);
                    mNullAttention.setVisibility(View.GONE);
                    stranger.setVisibility(View.GONE);
                }

            }
        });
        stranger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                // ContactSearchResult receives the current box text under the key "key".
                bundle.putString("key", mEtSearch.getText().toString());
                ((Engine) Engine.getInstance()).getScreenService().show(ContactSearchResult.class, bundle);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // The position maps straight into list, so header entries occupy positions too.
                Organization orgModel = list.get(arg2);
                User user = new User();
                // The Organization id holds the memberID column and _id holds the table's id
                // column, so they map to setMemberID and setId in that order.
                user.setMemberID("" + orgModel.getId());
                user.setMemberName(orgModel.getName());
                user.setId("" + orgModel.get_id());
                user.setJID(orgModel.getJid());
                user.setUcId(orgModel.getUc());
                Bundle bundle = new Bundle();
                bundle.putParcelable("USER", user);
                ((Engine) Engine.getInstance()).getScreenService().show(ContactDetail.class, bundle);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the adapter from the contact service's observable before teardown, so the
        // service does not keep a reference to the destroyed screen's adapter.
        getEngine().getContactService().getObservableContacts().deleteObserver(adapter);
        super.onDestroy();
    }

    /**
     * Builds the list in two passes over ucmember: matching rows with isunit 0 under the 我的联系人
     * header, then rows with isunit 1 under the 组织架构 header. A header is added only when its query
     * returns rows. For example, two contacts and one organization member matching "138" give five
     * entries: header, A, B, header, C. No matches at all gives an empty list.
     */
    private List<Organization> searchOrgAndCon(String name) {
        List<Organization> mList = new ArrayList<Organization>();
        // The typed text is bound as a parameter inside %…% for each of the ten columns, so any %
        // or _ the user types still acts as a LIKE wildcard. Rows come back sorted by pinyinShort.
        Cursor c = mDatabase.query("ucmember", memberColumns, "isunit = ? and (memberName like ? or pinyin like ? or pinyinShort like ? or uc like ? or nick like ? or officeTel like ? or homeTel like ? or mobile1 like ? or mobile2 like ? or fax like ?) order by pinyinShort ASC",
                new String[]{"0", "%" + name + "%", "%" + name + "%", "%" + name + "%", "%" + name + "%", "%" + name + "%", "%" + name + "%", "%" + name + "%", "%" + name + "%", "%" + name + "%", "%" + name + "%"},
                null, null, null);
        if (c != null && c.getCount() > 0) {
            Organization mOrg = new Organization();
            mOrg.setType(Organization.OrgType.title);
            mOrg.setName("我的联系人");
            mList.add(mOrg);
        }
        while (c != null && c.moveToNext()) {
            Organization model = new Organization();
            model.setId(c.getInt(c.getColumnIndex("memberID")));
            String memberName = c.getString(c.getColumnIndex("memberName"));
            String nick = c.getString(c.getColumnIndex("nick"));
            String uc = c.getString(c.getColumnIndex("uc"));
            // The display name falls back from memberName to nick to uc; an empty string counts as
            // missing.
            if (memberName != null && !memberName.isEmpty()) {
                model.setName(memberName);
            } else if (nick != null && !nick.isEmpty()) {
                model.setName(nick);
            } else {
                model.setName(uc);
            }
            model.set_id(c.getInt(c.getColumnIndex("id")));
            model.setJid(c.getString(c.getColumnIndex("jid")));
            model.setUc(uc);
            model.setType(Organization.OrgType.member);
            mList.add(model);
        }
        if (c != null) {
            // The cursor is closed before c is reassigned to the second query's cursor.
            c.close();
        }
        // Same query and row mapping as the first pass, with isunit bound to "1".
        c = mDatabase.query("ucmember", memberColumns, "isunit = ? and (memberName like ? or pinyin like ? or pinyinShort like ? or uc like ? or nick like ? or officeTel like ? or homeTel like ? or mobile1 like ? or mobile2 like ? or fax like ?) order by pinyinShort ASC",
                new String[]{"1", "%" + name + "%", "%" + name + "%", "%" + name + "%", "%" + name + "%", "%" + name + "%", "%" + name + "%", "%" + name + "%", "%" + name + "%", "%" + name + "%", "%" + name + "%"},
                null, null, null);
        if (c != null && c.getCount() > 0) {
            Organization mOrg = new Organization();
            mOrg.setType(Organization.OrgType.title);
            mOrg.setName("组织架构");
            mList.add(mOrg);
        }
        while (c != null && c.moveToNext()) {
            Organization model = new Organization();
            model.setId(c.getInt(c.getColumnIndex("memberID")));
            String memberName = c.getString(c.getColumnIndex("memberName"));
            String nick = c.getString(c.getColumnIndex("nick"));
            String uc = c.getString(c.getColumnIndex("uc"));
            if (memberName != null && !memberName.isEmpty()) {
                model.setName(memberName);
            } else if (nick != null && !nick.isEmpty()) {
                model.setName(nick);
            } else {
                model.setName(uc);
            }
            model.set_id(c.getInt(c.getColumnIndex("id")));
            model.setJid(c.getString(c.getColumnIndex("jid")));
            model.setUc(uc);
            model.setType(Organization.OrgType.member);
            mList.add(model);
        }
        if (c != null) {
            c.close();
        }
        return mList;
    }

    /**
     * Sends a SET IQ of type friend_get for the JID and blocks the calling thread for up to
     * Smack's packet reply timeout. The collector returns the reply to this method, and the
     * listener turns it into a handler message and a database flag. Throws when no reply comes or
     * the reply carries an error.
     */
    protected void friendGetFromServer(String jid) throws XMPPException {
        final Connection connection = ConnectionUtils.getConnection();
        Contacts c = new Contacts();
        c.setType(IQ.Type.SET);
        c.personal.setMsgType("friend_get");
        c.personal.item.jid = jid;

        // The collector is created before sendPacket, so a quick reply cannot arrive before
        // anything is waiting for it.
        PacketCollector packetCollector = connection.createPacketCollector(new PacketIDFilter(c.getPacketID()));
        PacketListener myListener = new PacketListener() {
            public void processPacket(Packet packet) {
                // The listener removes itself before any other work, so it acts on at most one
                // packet.
                connection.removePacketListener(this);
                Log.v("PacketListener", "packetID = " + packet.getPacketID() + ",\nxml=" + packet.toXML() + ",type = " + ((IQ) packet).getType());
                if (IQ.Type.RESULT == ((IQ) packet).getType()) {
                    ContentValues value = new ContentValues();
                    // A RESULT reply marks the memberID named in the reply with subwaiting = 1. A
                    // failed update is swallowed, and the success message is still posted.
                    value.put("subwaiting", 1);
                    try {
                        mDatabase.update("ucmember", value, "memberID=?", new String[]{"" + ((Contacts) packet).personal.item.memberID});
                    } catch (Exception e) {
                    }
                    mHandler.sendEmptyMessage(MSG_FRIEND_GET_SUCCSED);
                } else {
                    mHandler.sendEmptyMessage(MSG_FRIEND_GET_FAILD);
                }
            }
        };
        connection.addPacketListener(myListener, new AndFilter(new PacketIDFilter(c.getPacketID())));

        connection.sendPacket(c);
        // Returns null after the timeout; the cast assumes the reply was parsed as a Contacts
        // packet.
        Contacts response = (Contacts) packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        packetCollector.cancel();
        if (response == null) {
            // On timeout the listener never fired, so it must be removed here, or it would stay
            // registered on the connection.
            connection.removePacketListener(myListener);
            throw new XMPPException("No response from server.");
        } else if (response.getError() != null) {
            // The listener has already seen this error reply and posted MSG_FRIEND_GET_FAILD
            // before the exception reaches the caller.
            throw new XMPPException(response.getError());
        }
    }

    /**
     * Shows the progress dialog, then runs search on a new thread. Every exception is printed and
     * the dialog dismissed from that thread. On success the dialog is dismissed by mHandler's
     * MSG_SEARCH_SUCCSED branch.
     */
    private void searchFromServer() {
        if (mPD != null && !mPD.isShowing()) {
            mPD.show();
        }
        new Thread() {
            public void run() {
                try {
                    search();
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

            ;
        }.start();
    }

    /**
     * Sends a GET IQ of type search_user with the current box text as username and blocks for the
     * reply. The listener posts MSG_SEARCH_SUCCSED or MSG_SEARCH_FAILD depending on the reply
     * type.
     */
    protected void search() throws XMPPException {
        final Connection connection = ConnectionUtils.getConnection();
        Contacts c = new Contacts();
        c.setType(IQ.Type.GET);
        c.personal.setMsgType("search_user");
        c.personal.item.username = mEtSearch.getText().toString();

        PacketCollector packetCollector = connection.createPacketCollector(new PacketIDFilter(c.getPacketID()));
        PacketListener myListener = new PacketListener() {
            public void processPacket(Packet packet) {
                connection.removePacketListener(this);
                Log.v("PacketListener", "packetID = " + packet.getPacketID() + ",\nxml=" + packet.toXML() + ",type = " + ((IQ) packet).getType());
                if (IQ.Type.RESULT == ((IQ) packet).getType()) {
                    mHandler.sendEmptyMessage(MSG_SEARCH_SUCCSED);
                } else {
                    mHandler.sendEmptyMessage(MSG_SEARCH_FAILD);
                }
            }
        };
        connection.addPacketListener(myListener, new AndFilter(new PacketIDFilter(c.getPacketID())));

        connection.sendPacket(c);
        Contacts response = (Contacts) packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        packetCollector.cancel();
        if (response == null) {
            // Without this removal a listener for a reply that never came would stay on the
            // connection after the timeout.
            connection.removePacketListener(myListener);
            throw new XMPPException("No response from server.");
        } else if (response.getError() != null) {
            throw new XMPPException(response.getError());
        }
    }

}
