/*
 * Backs a contacts list with XMPP data, showing pending friend requests first and then roster
 * contacts, each with online state, device icon and message and call buttons. The constructor
 * registers the adapter as an Observer on the contact and status managers, and their notifications
 * go through update(). update() either rebuilds mContacts from the managers (updateContacts) or
 * only redraws rows (refreshList), moving the work onto mHandler when it arrives off the main
 * thread. initLoadData() must be called once to fill the list, since getCount() reports zero until
 * then. getView() reads roster entries from the Roster captured at construction and presences from
 * the status manager on every bind.
 */
package com.fenvero.acrophone.ui.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.Screens.ScreenAV;
import com.bw.acrophone.view.CircleImageView;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.StatusManager;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;
import com.fenvero.acrophone.xmpp.XmppUtil;
import com.fenvero.acrophone.xmpp.model.SelectContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.doubango.ngn.media.NgnMediaType;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

public class ContactsAdapter extends BaseAdapter implements Observer {

    /**
     * Used for inflation, resources, toasts, dialogs and starting the chat activity, so it must be
     * able to host an AlertDialog.
     */
    private Context mContext;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that ran the
     * constructor; the main-thread checks in update() and refreshList() rely on that being the UI
     * thread.
     */
    private Handler mHandler;
    private LayoutInflater mInflater;
    /**
     * Null until the first updateContacts(); replaced by a new list on each rebuild rather than
     * changed in place.
     */
    private List<User> mContacts;
    /**
     * Taken once from the connection at construction; getView() looks up subscription state in
     * this instance only.
     */
    private Roster mRoster;
    /**
     * Optional; when set, it gets the new list on each rebuild.
     */
    private ContactsChangeListener mContactsChangeListener;

    /**
     * Registering here means manager notifications can reach the adapter before initLoadData()
     * runs, in which case the first contacts-type notification fills the list.
     */
    public ContactsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        mHandler = new Handler();
        XmppEngine.getInstance().getContactManager().addObserver(this);
        XmppEngine.getInstance().getStatusManager().addObserver(this);
        mRoster = ConnectionUtils.getConnection().getRoster();
    }

    /**
     * Undoes both observer registrations made in the constructor.
     */
    @Override
    protected void finalize() throws Throwable {
        XmppEngine.getInstance().getContactManager().removeObserver(this);
        XmppEngine.getInstance().getStatusManager().removeObserver(this);
        super.finalize();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never calls getItem() before
        // initLoadData().
        return mContacts == null ? 0 : mContacts.size();
    }

    @Override
    public User getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the raw character code of the first sort letter, e.g. sort letters "Bob" give 66;
     * the case is not changed here.
     */
    public int getSectionForPosition(int position) {
        return mContacts.get(position).getSortLetters().charAt(0);
    }

    /**
     * Linear scan for the first row whose upper-cased first sort letter equals section. For
     * section 66 ('B'), a row sorted as "bob" matches, because "bob".toUpperCase() starts with
     * 'B'. Returns -1 when no row matches; rows with null sort letters are skipped.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mContacts.get(i).getSortLetters();
            if (sortStr != null) {
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the visibility, text and enabled state of the last user bound to
        // them, so each branch below sets those views again.
        User user = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_contact_list, null);
        }
        TextView letterTv = (TextView) convertView.findViewById(R.id.catalog);
        TextView subwaitingTv = (TextView) convertView.findViewById(R.id.tv_waitting);
        CircleImageView avatarCiv = (CircleImageView) convertView.findViewById(R.id.civ_avatar);
        // A non-empty avatar URL is passed through FecUtil.formatAvatarUrl before loading;
        // otherwise the default avatar drawable is used.
        if (!TextUtils.isEmpty(user.getUrl())) {
            BitmapHelp.getInstance(mContext).display(avatarCiv, FecUtil.formatAvatarUrl(user.getUrl()));
        } else {
            avatarCiv.setImageResource(R.drawable.ic_default_avatar);
        }
        avatarCiv.setEnabled(true);
        TextView nameTv = (TextView) convertView.findViewById(R.id.tv_user_name);
        TextView stateTv = (TextView) convertView.findViewById(R.id.tv_contact_online_state);
        ImageButton messageIbtn = (ImageButton) convertView.findViewById(R.id.ibtn_message_from_contact);
        ImageButton dailIbtn = (ImageButton) convertView.findViewById(R.id.ibtn_dail_from_contact);
        ImageView deviceTypeIv = (ImageView) convertView.findViewById(R.id.iv_contact_device_type);
        // The waiting label is hidden in every row; the pending state is shown through stateTv
        // instead.
        subwaitingTv.setVisibility(View.GONE);
        if (user.getDisplayName() != null) {
            nameTv.setText(user.getDisplayName());
        } else {
            nameTv.setText("");
        }

        // A non-empty subscription reason marks an incoming friend request: the row shows only the
        // request text, hides the device icon and both buttons, and attaches no click handlers.
        if (!FecUtil.isNullString(user.getSubscribReason())) {
            stateTv.setVisibility(View.VISIBLE);
            stateTv.setText(R.string.ask_for_friend);
            stateTv.setTextColor(mContext.getResources().getColor(R.color.text_color_secondary));
            deviceTypeIv.setVisibility(View.GONE);
            messageIbtn.setVisibility(View.GONE);
            dailIbtn.setVisibility(View.GONE);
        } else {
            // The section letter view is hidden for regular contacts.
            letterTv.setVisibility(View.GONE);
            avatarCiv.setEnabled(true);
            // Without a JID there is no presence or roster entry to look up, so only the dial
            // button is shown.
            if (!FecUtil.isNullString(user.getJID())) {
                RosterEntry re = mRoster.getEntry(user.getJID());
                // Subscription pending with type none means the request from this side is not yet
                // answered. The row shows the waiting text, hides the icon and buttons and returns
                // early, so dailIbtn is not made visible and addClickEvent is not called.
                if (re != null && (re.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING
                        && re.getType() == RosterPacket.ItemType.none)) {
                    //等待好友确认..
                    stateTv.setVisibility(View.VISIBLE);
                    stateTv.setText(R.string.wait_for_friend);
                    stateTv.setTextColor(mContext.getResources()
                            .getColor(R.color.text_color_secondary));
                    deviceTypeIv.setVisibility(View.GONE);
                    messageIbtn.setVisibility(View.GONE);
                    dailIbtn.setVisibility(View.GONE);
                    return convertView;
                }
                Presence presence = XmppEngine.getInstance().getStatusManager()
                        .getPresenceByJid(user.getJID());
                // A missing presence and a presence whose status is "Hide" are both shown as
                // offline, and the avatar is disabled.
                if (presence == null || "Hide".equals(presence.getStatus())) { // 离线
                    stateTv.setTextColor(mContext.getResources()
                            .getColor(R.color.text_color_secondary));
                    stateTv.setText(R.string.offline_state);
                    deviceTypeIv.setVisibility(View.GONE);
                    avatarCiv.setEnabled(false);
                } else {
                    // 在线
                    stateTv.setText(R.string.online_state);
                    stateTv.setTextColor(mContext.getResources().getColor(R.color.tab_bottom_red));
                    // Device type is picked by substring of the presence's from address, checked
                    // in order pc, android, ios, with pc as the fallback. A from address
                    // containing both "android" and "pc" therefore shows the PC icon.
                    if (presence.getFrom().contains("pc")) {
                        deviceTypeIv.setImageResource(R.drawable.ic_device_pc);
                    } else if (presence.getFrom().contains("android")) {
                        deviceTypeIv.setImageResource(R.drawable.ic_device_android);
                    } else if (presence.getFrom().contains("ios")) {
                        deviceTypeIv.setImageResource(R.drawable.ic_device_ios);
                    } else {
                        deviceTypeIv.setImageResource(R.drawable.ic_device_pc);
                    }
                    deviceTypeIv.setVisibility(View.VISIBLE);
                }
                stateTv.setVisibility(View.VISIBLE);
                messageIbtn.setVisibility(View.VISIBLE);
            } else {
                deviceTypeIv.setVisibility(View.GONE);
                stateTv.setVisibility(View.GONE);
                messageIbtn.setVisibility(View.GONE);
            }
            dailIbtn.setVisibility(View.VISIBLE);
            // Listeners are set on each bind so the buttons of a recycled row act on this row's
            // user.
            addClickEvent(messageIbtn, dailIbtn, user);
        }
        return convertView;
    }

    /**
     * One listener serves both buttons and branches on the view id, so it must be attached only to
     * those two ids.
     */
    private void addClickEvent(ImageButton messageIbtn, ImageButton dailIbtn, final User contact) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ibtn_message_from_contact:
                        // The chat activity reads the peer JID under "to" and the display name
                        // under "person".
                        Bundle bundle = new Bundle();
                        bundle.putString("to", contact.getJID());
                        bundle.putString("person", contact.getDisplayName());
                        Intent intent = new Intent();
                        intent.setClass(mContext.getApplicationContext(), SingleChatActivity.class);
                        intent.putExtras(bundle);
                        // NEW_TASK is set because the intent is built on the application context,
                        // which may be started from outside an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        break;
                    case R.id.ibtn_dail_from_contact:
                        // The dial dialog appears only when ifCall() allows it; otherwise ifCall()
                        // has already shown a toast.
                        if (ifCall()) {
                            showDailAlert(contact);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        messageIbtn.setOnClickListener(listener);
        dailIbtn.setOnClickListener(listener);
    }

    /**
     * Calling is allowed in every connection state except sipOffline and bothOffline, which show
     * the cannot-call toast and return false.
     */
    private boolean ifCall() {
        boolean call = false;
        StatusManager.ConnectionState state = XmppEngine.getInstance().getStatusManager().getConnectionState();
        if (StatusManager.ConnectionState.sipOffline != state
                && StatusManager.ConnectionState.bothOffline != state) {
            call = true;
        } else {
            Toast.makeText(mContext,
                    mContext.getResources().getString(R.string.sip_offline_canot_call),
                    Toast.LENGTH_SHORT).show();
        }
        return call;
    }

    private SelectContact createSelectContact(SelectContact.PhoneType type, String num){
        SelectContact sc = new SelectContact();
        sc.setPhoneType(type);
        sc.setPhoneNum(num);
        return sc;
    }

    /**
     * Gathers the contact's non-empty numbers in the fixed order uc, office, home, mobile1,
     * mobile2. The dialog items are built from the same list in the same order, so the index the
     * dialog reports maps straight into phones.
     */
    private void showDailAlert(User contact) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CommonDialog);
        final User phoneContact = contact;
        final List<SelectContact> phones = new ArrayList<SelectContact>();
        if (!FecUtil.isNullString(phoneContact.getUcId())){
            phones.add(createSelectContact(SelectContact.PhoneType.uc, phoneContact.getUcId()));
        }
        if (!FecUtil.isNullString(phoneContact.getOfficeTel())){
            phones.add(createSelectContact(SelectContact.PhoneType.office, phoneContact.getOfficeTel()));
        }
        if (!FecUtil.isNullString(phoneContact.getHomeTel())){
            phones.add(createSelectContact(SelectContact.PhoneType.home, phoneContact.getHomeTel()));
        }
        if (!FecUtil.isNullString(phoneContact.getMobile1())){
            phones.add(createSelectContact(SelectContact.PhoneType.mobile1, phoneContact.getMobile1()));
        }
        if (!FecUtil.isNullString(phoneContact.getMobile2())){
            phones.add(createSelectContact(SelectContact.PhoneType.mobile2, phoneContact.getMobile2()));
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // List item clicks report an index of zero or more. The only other button, the OK
                // button of the empty-list case, reports DialogInterface.BUTTON_POSITIVE, which is
                // -1, so it dismisses without calling.
                if (which >= 0){
                    SelectContact sc = phones.get(which);
                    String phoneNum = sc.getPhoneNum();
                    switch (sc.getPhoneType()) {
                        case uc:
                            // When the number's out flag is set, the matching prefix from the
                            // status manager is put in front, e.g. prefix "0" and number "12345"
                            // dial "012345". Both mobile numbers share the mobile prefix.
                            if (XmppUtil.isOutFlag(phoneContact.getUcOutFlag())){
                                phoneNum = XmppEngine.getInstance().getStatusManager().getUcNumPre()
                                        +phoneNum;
                            }
                            break;
                        case office:
                            if (XmppUtil.isOutFlag(phoneContact.getOfficeOutFlag())){
                                phoneNum = XmppEngine.getInstance().getStatusManager().getOfficeNumPre()
                                        +phoneNum;
                            }
                            break;
                        case home:
                            if (XmppUtil.isOutFlag(phoneContact.getHomeOutFlag())){
                                phoneNum = XmppEngine.getInstance().getStatusManager().getHomeNumPre()
                                        +phoneNum;
                            }
                            break;
                        case mobile1:
                            if (XmppUtil.isOutFlag(phoneContact.getMobile1OutFlag())){
                                phoneNum = XmppEngine.getInstance().getStatusManager().getMobileNumPre()
                                        +phoneNum;
                            }
                            break;
                        case mobile2:
                            if (XmppUtil.isOutFlag(phoneContact.getMobile2OutFlag())){
                                phoneNum = XmppEngine.getInstance().getStatusManager().getMobileNumPre()
                                        +phoneNum;
                            }
                            break;
                        default:
                            break;
                    }
                    // The call is placed as audio only, with the prefixed number.
                    ScreenAV.makeCall(phoneNum, NgnMediaType.Audio, mContext);
                }
            }
        };
        builder.setTitle(R.string.dail_phone);
        // With no numbers, a message and an OK button are shown instead of a list.
        if (phones.size() == 0){
            builder.setMessage("没有可以使用的号码！");
            builder.setPositiveButton(R.string.ok, listener);
        }else{
            String[] phoneArr = new String[phones.size()];
            // Each label is a type word followed by the raw number; the out-flag prefix is not
            // included in the label, only in the dialed number.
            for (int i = 0; i < phoneArr.length; i++) {
                SelectContact sc = phones.get(i);
                String itemStr = sc.getPhoneNum();
                switch (sc.getPhoneType()) {
                    case uc:
                        itemStr = "统一通信 "+itemStr;
                        break;
                    case office:
                        itemStr = "办公电话 "+itemStr;
                        break;
                    case home:
                        itemStr = "家庭电话"+itemStr;
                        break;
                    case mobile1:
                    case mobile2:
                        itemStr = "移动电话 "+itemStr;
                        break;
                    default:
                        break;
                }
                phoneArr[i] = itemStr;
            }
            builder.setItems(phoneArr, listener);
        }
        builder.create().show();
    }

    /**
     * Shows an accept or reject dialog for the user's friend request, with the subscription reason
     * as the message.
     */
    private void addClickListener(Button suBbtn, final User user) {
        suBbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // 通过
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        XmppEngine.getInstance().getContactManager()
                                                .acceptFriendRequest(user.getJID());
                                    }
                                });
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:

                                // 拒绝
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        XmppEngine.getInstance().getContactManager()
                                                .rejectFriendRequest(user.getJID());
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CommonDialog);
                builder.setTitle(R.string.contact_subscribe_msg_title);
                builder.setMessage(user.getSubscribReason());
                builder.setPositiveButton(R.string.contact_subscribe_msg_pass, listener);
                builder.setNegativeButton(R.string.contact_subscribe_msg_reject, listener);
                builder.create().show();
            }
        });
    }

    /**
     * The listener gets the same list instance the adapter then uses, so a change made by the
     * listener shows up in the rows.
     */
    private void updateContacts() {
        mContacts = getAllContacts();
        if (null != mContactsChangeListener) {
            mContactsChangeListener.onContactsChanged(mContacts);
        }
        notifyDataSetChanged();
    }

    /**
     * Must be called once after construction to fill the list; until then getCount() is zero.
     */
    public void initLoadData() {
        updateContacts();
    }

    @Override
    public void update(Observable observable, Object data) {
        // A bare UpdateType either redraws rows (contactStatus) or rebuilds the list (newFriends,
        // removeNewFriend, contacts); other values are ignored.
        if (data instanceof XmppObservable.UpdateType) { // 通知修改UI更新
            XmppObservable.UpdateType updateType = (XmppObservable.UpdateType) data;
            switch (updateType) {
                case contactStatus:
                    refreshList();
                    break;
                case newFriends:
                case removeNewFriend:
                case contacts:
                    // Observers may be notified on a network thread, so the rebuild and
                    // notifyDataSetChanged() are posted to mHandler unless already on the main
                    // thread.
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        updateContacts();
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateContacts();

                            }
                        });
                    }
                    break;

                default:
                    break;
            }
        } else if (data instanceof XmppObservable.UpdateData) {
            XmppObservable.UpdateData updateData = (XmppObservable.UpdateData) data;
            XmppObservable.UpdateType updateType = updateData.getType();
            if (updateType == XmppObservable.UpdateType.contactStatus) {
                refreshList();
            }
        }
    }

    /**
     * Presence is read again in getView(), so redrawing is enough for status changes and the list
     * is not rebuilt.
     */
    private void refreshList() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            notifyDataSetChanged();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * New friend requests come before regular contacts, which is why request rows appear at the
     * top. A fresh list is built each time, so the managers' own collections are not held.
     */
    private List<User> getAllContacts() {
        List<User> list = new ArrayList<User>();
        list.addAll(XmppEngine.getInstance().getContactManager().getNewFriends());
        list.addAll(XmppEngine.getInstance().getContactManager().getContacts());
        return list;
    }

    /**
     * Called after each rebuild with the list the adapter will show, before the ListView is told
     * to refresh.
     */
    public interface ContactsChangeListener {
        void onContactsChanged(List<User> contacts);
    }

    public void setContactsChangeListener(ContactsChangeListener listener){
        mContactsChangeListener = listener;
    }
}
