/*
 * Lets the user choose a group room member to @-mention and returns the choice to the calling
 * activity. initData reads the room JID and the JIDs already mentioned from the intent, then fills
 * list from the room's cached member map, skipping the logged-in user and those JIDs. When the
 * room has no member map yet, it queries the members and, in the reply callback, builds the
 * adapter and posts it to mHandler for attaching. A member tap returns that member's JID under
 * MEMBERJID; the select-all button returns the room JID under the same key.
 */
package com.fenvero.acrophone.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.Utils.NSideBar;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.adapter.ViewHolder;
import com.fenvero.acrophone.message.ui.PersistentGroupChatActivity;
import com.fenvero.acrophone.xmpp.XmppCallback;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.model.UcRoomMember;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smack.packet.Packet;

public class GroupRoomListFragment extends Fragment implements View.OnClickListener
{
    private ListView mListView;
    private RoomMemberAdapter mAdapter;
    /**
     * JID of the room, from the intent's "UCGroupId" extra.
     */
    private String roomJid;
    /**
     * Replaced in initData by the intent's "atJids" list: members already mentioned, hidden from
     * the choice.
     */
    private List<String> transAtJids = new ArrayList<String>();
    /**
     * Members offered; the same list object is handed to RoomMemberAdapter.
     */
    private List<UcRoomMember> list = new ArrayList<UcRoomMember>();

    /**
     * Result key; it carries a member's JID, or the room JID when all members are chosen.
     */
    public static final String MEMBERJID = "MEMBERJID";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.contact_mine, container, false);

        mListView = (ListView) rootView.findViewById(R.id.lv_listview);
        // With both flags true, avatar loading pauses during scrolls and flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(BitmapHelp.getInstance(getActivity()), true, true));
        NSideBar mSideBar = (NSideBar) rootView.findViewById(R.id.sidebar);
        // Hidden because rows carry no letter headers to jump between.
        mSideBar.setVisibility(View.GONE);
        ImageButton mImageButton = (ImageButton) rootView.findViewById(R.id.btn_title_back);

        mImageButton.setVisibility(View.VISIBLE);

        TextView textView = (TextView) rootView.findViewById(R.id.tv_title);
        textView.setText("选择你想@的人");

        TextView select_all = (TextView) rootView.findViewById(R.id.select_all);
        select_all.setVisibility(View.VISIBLE);

        // Runs before the click listeners are set, so the members are gathered before either
        // button can act.
        initData();
        select_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PersistentGroupChatActivity.class);
                // The room JID in place of a member's marks the choice as everyone.
                intent.putExtra(MEMBERJID, roomJid);
                // The result must be set before finish, or the caller receives no data.
                getActivity().setResult(getActivity().RESULT_OK, intent);
                getActivity().finish();
            }

        });

        mImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }

        });
        return rootView;
    }

    public void initData() {
        Bundle bundle = getActivity().getIntent().getExtras();
        roomJid = bundle.getString("UCGroupId");
        transAtJids = bundle.getStringArrayList("atJids");
        LogUtils.e(roomJid + "******");
        Map<String, UcRoomMember> map = XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(roomJid).getMemberMap();
        if (map != null) {
            for (Map.Entry<String, UcRoomMember> entry : map.entrySet()) {
                // Our own JID is built as loginName@host, e.g. login "u1" on host "h" gives
                // "u1@h"; that member and any already mentioned are skipped.
                if (entry.getValue().getJid().equals(ConnectionUtils.loginName + "@" + ConnectionUtils.host) || transAtJids.contains(entry.getValue().getJid())) {
                } else {
                    list.add(entry.getValue());
                }


            }
            // The application context outlives the activity, so the adapter keeps no reference to
            // it.
            mAdapter = new RoomMemberAdapter(getActivity().getApplicationContext(), list);
            mListView.setAdapter(mAdapter);
        } else {

            // Asks the server for the members; the callback re-reads the room's member map once
            // the reply has filled it.
            XmppEngine.getInstance().getGroupManager().sendQueryGroupMembers(roomJid, new XmppCallback() {

                @Override
                public void callback(Packet result) {
                    Map<String, UcRoomMember> map = XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(roomJid).getMemberMap();
                    for (Map.Entry<String, UcRoomMember> entry : map.entrySet()) {
                        if (!entry.getValue().getJid().equals(ConnectionUtils.loginName + "@" + ConnectionUtils.host) && !transAtJids.contains(entry.getValue().getJid())) {
                            list.add(entry.getValue());
                        }
                    }
                    // The adapter is only built here; the list keeps no adapter until mHandler
                    // attaches it.
                    mAdapter = new RoomMemberAdapter(getActivity().getApplicationContext(), list);
                    // the adapter is attached on the main thread by mHandler
                    mHandler.sendEmptyMessage(0);

                }
            });

        }
        // Set on both paths; on the query path it takes effect once the adapter is attached.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from whatever adapter the list has at the time of the tap.
                UcRoomMember urm = (UcRoomMember) mListView.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), PersistentGroupChatActivity.class);
                intent.putExtra(MEMBERJID, urm.getJid());
                getActivity().setResult(getActivity().RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Created with the fragment, on the main thread, so its messages run there; message 0 attaches
     * mAdapter and any other is ignored.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mListView.setAdapter(mAdapter);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        // The adapter registered itself with the group manager on construction, so it is removed
        // here with the view.
        XmppEngine.getInstance().getGroupManager().removeObserver(mAdapter);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
    }


    /**
     * Plain list of room members with avatar and name; it registers itself as a group manager
     * observer on construction and unregisters in onDestroyView or when collected.
     */
    private class RoomMemberAdapter extends BaseAdapter implements Observer {
        private Context mContext;
        private LayoutInflater mInflater;
        private List<UcRoomMember> list;

        public RoomMemberAdapter(Context context, List<UcRoomMember> list) {
            mContext = context;
            this.list = list;
            mInflater = LayoutInflater.from(mContext);
            XmppEngine.getInstance().getGroupManager().addObserver(this);
        }


        @Override
        protected void finalize() throws Throwable {
            XmppEngine.getInstance().getGroupManager().removeObserver(this);
            super.finalize();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public UcRoomMember getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UcRoomMember ucRoomMember = getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.contact_item_user, null);
            }

            TextView tvLetter = ViewHolder.get(convertView, R.id.catalog);
            // Member rows never show a letter header.
            tvLetter.setVisibility(View.GONE);
            ImageView avatar = ViewHolder.get(convertView, R.id.iv_avatar);

            if (!TextUtils.isEmpty(ucRoomMember.getAvatar())) {
                BitmapHelp.getInstance(mContext).display(avatar, ucRoomMember.getAvatar());
            } else {
                avatar.setImageResource(R.drawable.ic_default_avatar);
            }
            TextView nickName = ViewHolder.get(convertView, R.id.tv_user_name);
            // Falls back to a user name taken from the member's JID when no vCard name is set.
            if (!TextUtils.isEmpty(ucRoomMember.getVcardName())) {
                nickName.setText(ucRoomMember.getVcardName());
            } else {
                nickName.setText(Util.getUserName(ucRoomMember.getJid()));
            }


            return convertView;
        }


        @Override
        public void update(Observable arg0, Object arg1) {

        }


    }

}
