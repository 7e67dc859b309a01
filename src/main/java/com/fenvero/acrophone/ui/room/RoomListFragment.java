/*
 * Shows the user's rooms grouped by affiliation, with buttons to go back, search rooms through a
 * dialog, and create a room when the user has the group-create privilege. RoomAdapter registers
 * with the group manager when constructed and is removed in onDestroyView. On each groupUpdate
 * notice it refetches the rooms and redraws, posting through mHandler when the notice arrives off
 * the main thread. onResume also reloads the rooms. Tapping a room opens the persistent group chat
 * screen with a join action.
 */
package com.fenvero.acrophone.ui.room;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.PersistentGroupChatActivity;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppConstant;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;
import com.fenvero.acrophone.xmpp.XmppUtil;
import com.fenvero.acrophone.xmpp.model.UcRoom;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RoomListFragment extends Fragment implements View.OnClickListener {
    private ListView mListView;
    private RoomAdapter mAdapter;
    private ImageButton mBackIbtn, mSearchIbtn, mCreateIbtn;
    /**
     * Created in onCreateView on the main thread, so runnables posted by observer callbacks run on
     * the main thread.
     */
    private Handler mHandler;

    final String SEARCH_ROOM = "";

    public RoomListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_room_list, container, false);
        mListView = (ListView) v.findViewById(R.id.lv_room_list);
        // Constructing the adapter also registers it with the group manager; onDestroyView undoes
        // this.
        mAdapter = new RoomAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mHandler = new Handler();

        mBackIbtn = (ImageButton) v.findViewById(R.id.ibtn_back);
        mSearchIbtn = (ImageButton) v.findViewById(R.id.ibtn_search_room);
        mCreateIbtn = (ImageButton) v.findViewById(R.id.ibtn_create_room);

        mBackIbtn.setOnClickListener(this);
        mSearchIbtn.setOnClickListener(this);
        mCreateIbtn.setOnClickListener(this);

        // Without the privilege the create button is invisible but still takes its layout space.
        if (!PrivilegeUtil.isHavePrivilege(PrivilegeUtil.PRIVILEGE_GROUP_CREATE)) {
            mCreateIbtn.setVisibility(View.INVISIBLE);
        } else {
            mCreateIbtn.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pulls the current rooms from the group manager each time the fragment resumes and
        // redraws the list.
        List<UcRoom> list = XmppEngine.getInstance().getGroupManager().getUcGroups();
        mAdapter.setList(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Undoes the addObserver in RoomAdapter's constructor; otherwise the group manager would
        // keep the adapter, and through it this fragment, reachable after the view is gone.
        XmppEngine.getInstance().getGroupManager().removeObserver(mAdapter);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                getActivity().finish();
                break;
            case R.id.ibtn_search_room:
                // 弹出群搜索Dialog
                SearchDialogFragment dialog = new SearchDialogFragment();
                dialog.show(getFragmentManager(), SEARCH_ROOM);
                break;
            case R.id.ibtn_create_room:
                // 点击创建房间按钮，跳转到创建房间界面
                Intent intent = new Intent(getActivity(), CreateRoomActivity.class);
                // Tells the create screen, under the "from" extra, that it was opened for a group
                // chat.
                intent.putExtra("from", XmppConstant.ChatType.GroupChat.toString());
                startActivity(intent);
                break;
        }
    }

    /**
     * 群搜索对话框(Dialog Fragment)
     */
    public static class SearchDialogFragment extends DialogFragment {
        /**
         * Value from MainTab.spinnerNumList at the spinner's selected index; stays null until the
         * spinner reports a selection.
         */
        String domainNum = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_search_room, null);
            // The spinner shows MainTab.spinnerNameList, but selection is read from
            // MainTab.spinnerNumList at the same index, so both lists must stay aligned.
            ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, MainTab.spinnerNameList);

            final EditText contentEt = (EditText) view.findViewById(R.id.et_search_room_content);

            final EditText text = (EditText) view.findViewById(R.id.et_search_room_domain);

            final CheckBox contentCb = (CheckBox) view.findViewById(R.id.cb_accurate);

            final Spinner mSpinner = (Spinner) view.findViewById(R.id.choose_domain);

            mSpinner.setPrompt("选择服务器地址");
            mSpinner.setAdapter(mSpinnerAdapter);
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    domainNum = MainTab.spinnerNumList.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CommonDialog);
            builder.setView(view);
            builder.setTitle("群搜索");
            // On OK, the typed content, the selected domain value and the exact-match flag go to
            // SearchRoomListActivity as extras, then the dialog is closed.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String content = contentEt.getText().toString();
                    String domain = domainNum;
                    boolean isAccurate = contentCb.isChecked();

                    Intent intent = new Intent(getActivity(), SearchRoomListActivity.class);
                    intent.putExtra("com.fenvero.acrophone.room.search_content", content);
                    intent.putExtra("com.fenvero.acrophone.room.search_domain", domain);
                    intent.putExtra("com.fenvero.acrophone.room.search_is_accurate", isAccurate);
                    getActivity().startActivity(intent);

                    dialog.cancel();
                }
            });
            return builder.create();
        }
    }

    /**
     * 房间列表Adapter
     */
    private class RoomAdapter extends BaseAdapter implements Observer {
        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * Starts empty so getCount works before onResume supplies data; setList and update replace
         * this reference.
         */
        private List<UcRoom> mRooms = new ArrayList<UcRoom>();  // 本地房间列表(初始化为空列表)

        public RoomAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            XmppEngine.getInstance().getGroupManager().addObserver(this);
        }

        public void setList(List<UcRoom> list) {
            this.mRooms = list;
        }

        @Override
        protected void finalize() throws Throwable {
            XmppEngine.getInstance().getContactManager().removeObserver(this);
            super.finalize();
        }

        @Override
        public int getCount() {
            return mRooms.size();
        }

        @Override
        public UcRoom getItem(int i) {
            return mRooms.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final UcRoom room = getItem(position); // 获取每条房间数据

            if (view == null) {
                view = mInflater.inflate(R.layout.item_room_list, null);
            }
            TextView roomNameTv = (TextView) view.findViewById(R.id.tv_room_name);
            TextView roomTypeTv = (TextView) view.findViewById(R.id.tv_room_type);
            RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.re_item);

            roomNameTv.setText(room.getRoomName()); // 房间名称赋值
            // A type header shows on the first row and wherever the affiliation differs from the
            // previous row, e.g. affiliations X, X, Y give headers on rows 0 and 2. Groups come
            // out right only when rooms with equal affiliation are adjacent.
            if (position == 0) {
                // 第一条数据
                roomTypeTv.setVisibility(View.VISIBLE);
                roomTypeTv.setText(XmppUtil.getRoomTypeString(room.getAfflication()));
            } else {
                UcRoom preRoom = getItem(position - 1);
                if (FecUtil.equals(room.getAfflication(), preRoom.getAfflication())) {
                    roomTypeTv.setVisibility(View.GONE);
                } else {
                    roomTypeTv.setVisibility(View.VISIBLE);
                    roomTypeTv.setText(XmppUtil.getRoomTypeString(room.getAfflication()));
                }
            }

            // 跳转到群组聊天界面
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the room jid, a join action, the room name as chat name and the
                    // logged-in name as nickname to the group chat screen.
                    Bundle bundle = new Bundle();
                    bundle.putString("jid", room.getRoomJid());
                    bundle.putString("action", "join");
                    bundle.putString("chatname", room.getRoomName());
                    bundle.putString("nickname", ConnectionUtils.loginName);

                    Intent intent = new Intent();
                    intent.setClass(getActivity().getApplicationContext(), PersistentGroupChatActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return view;
        }

        @Override
        public void update(Observable observable, Object data) {
            XmppObservable.UpdateType updateType = (XmppObservable.UpdateType) data;
            // Only the groupUpdate notice refreshes the list, compared by identity with the enum
            // constant; other notices are ignored.
            if (data == XmppObservable.UpdateType.groupUpdate) {    // 群组数据更新
                final List<UcRoom> rooms = XmppEngine.getInstance().getGroupManager().getUcGroups();
                // The rooms are fetched on the calling thread, but the swap and
                // notifyDataSetChanged must happen on the main thread, so off-thread notices post
                // them through mHandler.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    mRooms = rooms;
                    notifyDataSetChanged();
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRooms = rooms;
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }
}
