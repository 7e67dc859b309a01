/*
 * Shows the groups found by a server-side group search and lets the user ask to join one. Search
 * parameters arrive as fragment arguments set by newInstance and are read in onCreate;
 * onCreateView then builds the list and starts loadSearchResult. The query runs on a background
 * thread, and its callback stores the result in mRooms and sends LOAD_DATA_SUCCESS to mHandler,
 * which passes the list to the adapter and redraws it. Joining posts the request through the same
 * handler, which shows a toast once it has been sent.
 */
package com.fenvero.acrophone.ui.room;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.asmack.UC.QueryUCGroup;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.xmpp.XmppCallback;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.exception.TimeOutException;
import com.fenvero.acrophone.xmpp.model.UcRoom;
import com.hp.hpl.sparta.Document;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class SearchRoomListFragment extends Fragment implements View.OnClickListener {
    /*搜索房间内容*/
    public static final String EXTRA_SEARCH_ROOM_CONTENT = "com.fenvero.acrophone.room.search_content";
    /*搜索房间域*/
    public static final String EXTRA_SEARCH_ROOM_DOMAIN = "com.fenvero.acrophone.room.search_domain";
    /*是否是精确的查找*/
    public static final String EXTRA_SEARCH_ROOM_ACCURATE = "com.fenvero.acrophone.room.search_is_accurate";

    private static final String TAG = "SearchRoomListFragment";
    final String SEARCH_ROOM = "";
    /**
     * Message codes for mHandler; only LOAD_DATA_SUCCESS and REQUEST_SEND are acted on, and any
     * other code falls through to the default branch.
     */
    private final int LOAD_DATA_TIME_OUT = 0;
    private final int LOAD_DATA_SUCCESS = 1;
    private final int LOAD_DATA_FAIL = 2;
    private final int REQUEST_SEND=3;

    /**
     * Starts as the empty list created in onCreate and is replaced by the search callback's list;
     * the adapter only sees the new list through resetList.
     */
    private List<UcRoom> mRooms;
    private RoomAdapter mAdapter;

    private String mContent;
    private String mDomain;
    private boolean mIsAccurate;

    private ListView mListView;
    private Handler mHandler;
    private ImageButton mBackIv;

    public SearchRoomListFragment() {
    }

    /**
     * Putting the parameters in the arguments bundle lets Android restore them when it recreates
     * the fragment.
     */
    public static SearchRoomListFragment newInstance(String content, String domain, boolean isAccurate) {
        SearchRoomListFragment fragment = new SearchRoomListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SEARCH_ROOM_CONTENT, content);
        bundle.putString(EXTRA_SEARCH_ROOM_DOMAIN, domain);
        bundle.putBoolean(EXTRA_SEARCH_ROOM_ACCURATE, isAccurate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mContent = bundle.getString(EXTRA_SEARCH_ROOM_CONTENT);
        mDomain = bundle.getString(EXTRA_SEARCH_ROOM_DOMAIN);
        mIsAccurate = bundle.getBoolean(EXTRA_SEARCH_ROOM_ACCURATE);

        // Created without a Looper on the main thread, so handleMessage runs on the UI thread no
        // matter which thread sends.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_DATA_SUCCESS:
                        // resetList is needed because the callback replaced mRooms with a new list
                        // object the adapter did not hold.
                        mAdapter.resetList(mRooms);
                        mAdapter.notifyDataSetChanged();
                        break;
                    case REQUEST_SEND:
                        // The toast says the request has been sent and the user should wait for an
                        // administrator to approve it.
                        Toast.makeText(getActivity(),"请求已发出，请等待管理员同意",Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;

                }
            }
        };

        // Gives the adapter an empty list to count until results arrive.
        mRooms = new ArrayList<UcRoom>();


    }

    /**
     * 查询群
     */
    private void loadSearchResult() {
        // The query runs off the main thread because queryServerGroup can block until it times
        // out.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    XmppEngine.getInstance().getGroupManager().queryServerGroup(mContent, mDomain, mIsAccurate, new XmppCallback()
                    {
                    @Override
                    public void callback(Packet packet)
                {
                    QueryUCGroup response = (QueryUCGroup) packet;
                    // mRooms is written on the callback's thread and only read on the main thread
                    // after the message arrives.
                    mRooms = response.getRooms();
                    mHandler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                }
                });

                } catch (
                TimeOutException e
                )

                {
                    // On timeout the message falls to the handler's default branch, so the list
                    // stays empty.
                    Log.d(TAG, "搜索群超时");
                    mHandler.sendEmptyMessage(LOAD_DATA_TIME_OUT);
                }
            }
        };
        t.start();
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_room_list, container, false);

        mListView = (ListView) view.findViewById(R.id.lv_room_list);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText("搜索结果");
        // The adapter starts on the empty list from onCreate; results replace it later through the
        // handler.
        mAdapter = new RoomAdapter(getActivity(), mRooms);
        mListView.setAdapter(mAdapter);
        mBackIv = (ImageButton) view.findViewById(R.id.btn_title_back);
        mBackIv.setVisibility(View.VISIBLE);
        mBackIv.setOnClickListener(this);

        // A new search starts each time the view is created.
        loadSearchResult();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                getActivity().finish();
                break;
        }
    }

    /**
     * Keeps its own list reference, separate from the fragment's mRooms despite the same name;
     * only resetList changes it.
     */
    private class RoomAdapter extends BaseAdapter implements Document.Observer {
        private Context mContext;
        private LayoutInflater mInflater;
        private List<UcRoom> mRooms;

        public RoomAdapter(Context context, List<UcRoom> list) {
            mContext = context;
            this.mRooms = list;
            mInflater = LayoutInflater.from(mContext);
        }

        public void resetList(List<UcRoom> list) {
            this.mRooms = list;
        }

        @Override
        public int getCount() {
            return mRooms.size();
        }

        @Override
        public UcRoom getItem(int position) {
            return mRooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UcRoom room = getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_room_list, null);
            }
            // This row layout also has a type label and a divider, and both are hidden for search
            // results.
            TextView roomTypeTv = (TextView) convertView.findViewById(R.id.tv_room_type);
            roomTypeTv.setVisibility(View.GONE);
            View line = convertView.findViewById(R.id.line);
            line.setVisibility(View.GONE);
            TextView roomNameTv = (TextView) convertView.findViewById(R.id.tv_room_name);
            roomNameTv.setText(room.getRoomName());
            Button joinBtn = (Button) convertView.findViewById(R.id.btn_join_group);
            TextView alreadyTv = (TextView) convertView.findViewById(R.id.tv_already_join);
            // Each row shows either the join button or the already-joined label, depending on
            // whether the group manager already counts the room's JID as joined.
            if (XmppEngine.getInstance().getGroupManager().isAlreadyJoin(room.getRoomJid())) {
                joinBtn.setVisibility(View.GONE);
                alreadyTv.setVisibility(View.VISIBLE);
            } else {
                joinBtn.setVisibility(View.VISIBLE);
                alreadyTv.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind, so a recycled row requests the room it
            // currently shows.
            joinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinOneRoom(room);
                }
            });
            return convertView;
        }

        /**
         * Required by Document.Observer; it does nothing.
         */
        @Override
        public void update(Document aDocument) {
        }


    }

    /**
     * 加入群
     */
    private void joinOneRoom(final UcRoom room){
        // Posted to mHandler, so the request runs on the main thread after the current click
        // finishes, and REQUEST_SEND is queued after it so the toast follows the request.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                XmppEngine.getInstance().getGroupManager().requestToJoinRoom(room);
                mHandler.sendEmptyMessage(REQUEST_SEND);
            }
        });
    }
}
