/*
 * Lists the group chats from the XMPP group manager so the user can pick forward targets, and
 * writes the picks into the shared Constants.selectedModels list that ForwardActivity reads
 * through its static listeners. The "select_type" extra sets the mode. In single-select, one tap
 * stores a room, fires onShowDialogListener and closes. Otherwise taps toggle rows into tempList,
 * up to nine entries, and the confirm text copies tempList into the shared list, calls
 * onRightButtonClickListener and onRefreshSelectedData, then closes. Rooms load on the UI thread
 * after a 300 ms delay, and initSelectedData then marks the rows already present in the shared
 * list.
 */
package com.fenvero.acrophone.ui.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Utils.Constants;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.UiUtils;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.model.UcRoom;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发消息的时候，选择某一个群组RoomActivity
 */
public class SelectRoomListActivity extends AppCompatActivity {

    /**
     * Message code posted to mhandler after a row toggles, so the adapter is re-bound to roomList
     * and redrawn.
     */
    private static final int REFRESH = 1;


    /**
     * Rooms shown by the adapter; the field is replaced with the manager's list once loading runs,
     * and each UcRoom's selected flag is its checkbox state.
     */
    private List<UcRoom> roomList = new ArrayList<>();
    /**
     * Working copy of the selection, seeded from Constants.selectedModels in initSelectedData and
     * copied back to it only on confirm or on a single pick; back() empties it, so the back button
     * leaves the shared list as it was.
     */
    private ArrayList<ForwardActivity.SelectedModel> tempList = new ArrayList<>();
    private ListView lv_room_list;
    private RoomAdapter roomAdapter;

    private TextView tv_select;
    private ImageButton backButton;
    private TextView tv_title;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_room_list);

        UiUtils.compat(this, getResources().getColor(R.color.colorPrimaryDark));
        initView();
        initData();
    }

    private void initView() {
        lv_room_list = (ListView) findViewById(R.id.lv_room_list);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_select = (TextView) findViewById(R.id.select_all);
        tv_title.setText("选择群组");
        backButton = (ImageButton) findViewById(R.id.btn_title_back);
        backButton.setVisibility(View.VISIBLE);
        lv_room_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes roomList directly, which matches the adapter rows because the
                // adapter holds the same list reference after loading.
                UcRoom ucRoom = roomList.get(position);
                // In single-select the tapped room is appended to whatever tempList already holds,
                // including entries seeded from the shared list, and that whole list replaces the
                // shared selection before the dialog listener fires.
                if(getIntent().getIntExtra("select_type", 0) == ForwardActivity.SINGLE_SELECT){
                    tempList.add(new ForwardActivity.SelectedModel(ucRoom.getRoomJid(), ucRoom.getRoomName()));
                    Constants.selectedModels.clear();
                    Constants.selectedModels.addAll(tempList);
                    if (ForwardActivity.onShowDialogListener != null) {
                        ForwardActivity.onShowDialogListener.onShow();
                    }
                    back();
                    return;
                }
                // Toggling off removes the entry found by jid; getPositionFromJid gives index 0
                // when the jid is not in tempList.
                if(ucRoom.isIfSelected()){
                    roomList.get(position).setIfSelected(false);
                    tempList.remove(getPositionFromJid(tempList, ucRoom.getRoomJid()));
                } else {
                    // The cap counts everything in tempList, contacts seeded from the shared list
                    // included, so with 9 entries a tenth pick shows the toast and the row stays
                    // unchecked.
                    if(tempList.size() >= 9){

                        Toast.makeText(SelectRoomListActivity.this, "最多选择9个联系人和群组", Toast.LENGTH_LONG).show();
                        return ;
                    }
                    roomList.get(position).setIfSelected(true);
                    tempList.add(new ForwardActivity.SelectedModel(ucRoom.getRoomJid(), ucRoom.getRoomName()));;
                }

                // The button label updates at once, while the row redraw goes through the handler
                // on the main looper.
                setButtonView();
                mhandler.obtainMessage(REFRESH).sendToTarget();

            }
        });
        tv_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 将tempList加入到Constants.selectedModels.add
                Constants.selectedModels.clear();
                Constants.selectedModels.addAll(tempList);
                // Both listeners are static fields on ForwardActivity and are checked for null;
                // they run after the shared list is filled, so they see the new selection.
                if (ForwardActivity.onRightButtonClickListener != null) {
                    ForwardActivity.onRightButtonClickListener.onRight();
                }
                if(ForwardActivity.onRefreshSelectedData != null){
                    ForwardActivity.onRefreshSelectedData.onRefresh();
                }

                back();

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });


    }

    /**
     * Common exit for back, confirm and single pick; clearing tempList first discards picks that
     * were not committed.
     */
    private void back(){
        tempList.clear();
        finish();
    }

    private void initData() {
        // The adapter gets the mode so it can hide the checkboxes in single-select.
        roomAdapter = new RoomAdapter(this, getIntent().getIntExtra("select_type", 0));
        lv_room_list.setAdapter(roomAdapter);
        // The worker thread only sleeps 300 ms; the fetch, adapter update and selection marking
        // all run back on the UI thread. If the sleep is interrupted, the runnable is never posted
        // and the list stays empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is handed this same list reference, so selection flags
                            // set on these rooms later show after a notify.
                            roomList = XmppEngine.getInstance().getGroupManager().getUcGroups();
                            roomAdapter.setList(roomList);
                            roomAdapter.notifyDataSetChanged();
                            // This runs after roomList is assigned because it marks flags on the
                            // new rooms; setButtonView comes after it so the label counts the
                            // seeded entries.
                            initSelectedData();
                            setButtonView();
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Example: in multi-select with 3 entries the label reads 确定(3); with none it reads 确定 and
     * stays visible.
     */
    private void setButtonView() {
        final int size = tempList.size();
        if (getIntent().getIntExtra("select_type", 0) == ForwardActivity.SINGLE_SELECT) {
            tv_select.setVisibility(View.GONE);
            return;
        }
        if (size > 0) {
            tv_select.setText("确定(" + size + ")");
            tv_select.setVisibility(View.VISIBLE);
        } else {
            tv_select.setText("确定");
            tv_select.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each room is first reset to unselected and then flagged if any shared entry's id equals its
     * jid, so flags left from an earlier visit are cleared.
     */
    private void initSelectedData() {
        tempList.addAll(Constants.selectedModels);
        for (int i = 0; i < roomList.size(); i++) {
            roomList.get(i).setIfSelected(false);
            for (ForwardActivity.SelectedModel item : Constants.selectedModels) {
                if (item.id.equals(roomList.get(i).getRoomJid())) {
                    //说明是同一个东西
                    roomList.get(i).setIfSelected(true);
                }
            }
            roomAdapter.notifyDataSetInvalidated();
        }


    }
    /**
     * Linear search on the id field; returns the first match, or 0 when no entry has the jid.
     */
    private int getPositionFromJid(ArrayList<ForwardActivity.SelectedModel> tlist, String jid){
        for (int i = 0; i < tlist.size(); i++){
            if(jid.equals(tlist.get(i).id)){
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread creating the
     * activity, the main thread; only REFRESH does anything.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    roomAdapter.setList(roomList);
                    roomAdapter.notifyDataSetInvalidated();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keeps the list passed to setList by reference rather than copying it, so flag changes made
     * on roomList show on the next redraw.
     */
    private class RoomAdapter extends BaseAdapter{
        private Context mContext;
        private LayoutInflater mInflater;
        private int selectMode;
        //0表示复选，1表示单选
        private List<UcRoom> mRooms = new ArrayList<>();

        /**
         * selectMode is kept; when it is 1, the row checkboxes are hidden.
         */
        public RoomAdapter(Context context, int selectMode){
            this.mContext = context;
            mInflater = LayoutInflater.from(mContext);
            this.selectMode = selectMode;
        }

        /**
         * Until this is called mRooms is an empty list, so getCount is 0 before loading.
         */
        public void setList(List<UcRoom> list){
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
            UcRoom room = getItem(position);
            ViewHolder viewHolder;
            // The ViewHolder is stored as the row's tag, so findViewById runs only when a row is
            // first inflated.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.item_select_room_list, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_room_name = (TextView) convertView.findViewById(R.id.tv_room_name);
                viewHolder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_room_name.setText(room.getRoomName());
            // Checked state is set on every bind because a recycled row still carries the previous
            // room's state.
            viewHolder.cb_select.setChecked(room.isIfSelected());

            // Visibility is also reset on every bind so recycled rows follow the mode.
            viewHolder.cb_select.setVisibility(selectMode == ForwardActivity.SINGLE_SELECT ? View.GONE : View.VISIBLE);

            return convertView;
        }

        class ViewHolder{
            TextView tv_room_name ;
            CheckBox cb_select;
        }
    }
}
