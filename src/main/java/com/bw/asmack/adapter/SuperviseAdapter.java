/*
 * Lists IMMessage entries with a checkbox per row and keeps the submit button's state in step with
 * the selection. The selection lives in checkStatusMap, keyed by list position and filled with
 * false for each item at construction. setCheck sets every entry, tapping a row flips its entry,
 * and the checkbox listener writes its entry and updates btnSubmit. getView picks the row's icon
 * and title by sender: the "system" sub-jid, group chats whose sub-jid contains "@conference", or
 * other contacts, then hands the message content to FecUtil.appEndText.
 */
package com.bw.asmack.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.R;
import com.bw.acrophone.view.DefButton;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.IMMessage;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuperviseAdapter extends BaseAdapter {
    private Context mContext;
    private List<IMMessage> mList = new ArrayList<IMMessage>();
    /**
     * Selection state per row position, public so callers can read which rows are checked; its
     * keys are the positions that existed at construction.
     */
    public Map<Integer, Boolean> checkStatusMap = new HashMap<Integer, Boolean>();// 是否选中
    public DefButton btnSubmit;

    public SuperviseAdapter(Context mContext, List<IMMessage> mList, DefButton btn) {
        this.mContext = mContext;
        this.mList = mList;
        // Every position starts unchecked so the unboxing in getView and the toggle in the row
        // click listener find a value.
        int len = mList.size();
        for (int i = 0; i < len; i++) {
            checkStatusMap.put(i, false);
        }
        this.btnSubmit = btn;
    }

    public void setCheck(boolean isCheck) {
        checkAllRecord(isCheck);
    }

    @Override
    public int getCount() {
        return null != mList ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        final int positions = position;
        IMMessage person = mList.get(position);
        Holder holder;
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.del_msg_list_item, null);
            holder.imageview = (ImageView) view.findViewById(R.id.del_person_image);
            holder.text_name = (TextView) view.findViewById(R.id.del_name_value);
            holder.text_value = (TextView) view.findViewById(R.id.del_text_value);
            holder.checkbox = (CheckBox) view.findViewById(R.id.del_checkbox);
            holder.item = (RelativeLayout) view.findViewById(R.id.del_center_text);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        Log.e("---------", person.getFromSubJid() + "------");
        // System rows first take the message name, then a title and icon by system message type: 0
        // join request, 1 group invite, 2 offline file; any other type keeps the name.
        if (person.getFromSubJid().contains("@conference") || person.getFromSubJid().equals("system")) {
            if (person.getFromSubJid().equals("system")) {
                holder.text_name.setText(person.getName());
                holder.imageview.setImageResource(R.drawable.ic_group_default);
                switch (person.getSystemMsgType()) {
                    case 0://收到加群请求
                        holder.text_name.setText(R.string.group_ask_msg);
                        break;
                    case 1://收到群邀请
                        holder.text_name.setText(R.string.group_invite_msg);
                        break;
                    case 2://离线文件
                        holder.imageview.setImageResource(R.drawable.ic_system_off_line_file);
                        holder.text_name.setText("离线文件");
                        break;
                }
            } else {
                holder.imageview.setImageResource(R.drawable.ic_group_default);
                String roomName = person.getName();
                // A name containing "@conference" shows the room's display name when
                // GroupManager's jid-to-room map has it and the raw value otherwise; a null name
                // uses the group chat title string.
                if (roomName != null) {
                    if (roomName.contains("@conference")) {
                        if (XmppEngine.getInstance().getGroupManager().getJidRoomMap()
                                .containsKey(roomName)) {
                            holder.text_name.setText(XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(roomName).getRoomName());
                        } else {
                            holder.text_name.setText(roomName);
                        }
                    } else {
                        holder.text_name.setText(roomName);
                    }
                } else
                    holder.text_name.setText(R.string.group_chat_title);
            }
        } else {
            // Contacts get an avatar loaded by URL through BitmapHelp; without a URL the server
            // host's own jid gets the notice icon and anyone else the default avatar.
            String avatarUrl = FecUtil.getAvatarUrlByJid(person.getFromSubJid());
            if (!TextUtils.isEmpty(avatarUrl))
                BitmapHelp.getInstance(mContext).display(holder.imageview, avatarUrl);
            else {
                if (person.getFromSubJid().equals(ConnectionUtils.host))
                    holder.imageview.setImageResource(R.drawable.ic_notice);
                else
                    holder.imageview.setImageResource(R.drawable.ic_default_avatar);
            }
            // An empty name falls back to the value FecUtil.getUcFromJid derives from the sub-jid.
            if (!TextUtils.isEmpty(person.getName()))
                holder.text_name.setText(person.getName());
            else {
                String uc = FecUtil.getUcFromJid(person.getFromSubJid());
                holder.text_name.setText(uc);
            }
        }
        FecUtil.appEndText(person.getContent(), holder.text_value, mContext);

        // Listeners are reattached on every bind because the row may be recycled; the captured
        // positions ties them to this row's item.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Flips the entry and redraws; the redraw's setChecked fires the checkbox
                // listener, which updates btnSubmit.
                checkStatusMap.put(positions, !checkStatusMap.get(positions));
                notifyDataSetChanged();
            }
        });

        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isClick) {
                // Unchecking disables the button only when no entry is still true, while checking
                // always enables it; with rows 0 and 2 checked, unchecking row 2 leaves row 0
                // true, so the button stays enabled.
                if (!isClick) {
                    checkStatusMap.put(positions, isClick);
                    boolean isChecked = false;
                    for (Map.Entry<Integer, Boolean> entry : checkStatusMap.entrySet()) {
                        if (entry.getValue()) {
                            isChecked = true;
                            break;
                        }
                    }
                    if (!isChecked)
                        btnSubmit.changeBtnStatus(isClick);
                } else {
                    checkStatusMap.put(positions, isClick);
                    btnSubmit.changeBtnStatus(isClick);
                }
            }
        });

        // Set after the new listener is attached, so any change it fires is recorded against this
        // row's position, not the previous item's.
        holder.checkbox.setChecked(checkStatusMap.get(position));

        return view;
    }

    /**
     * Sets positions 0 to size-1 to the same value and redraws; each visible checkbox whose state
     * changes then passes the value through its listener to btnSubmit.
     */
    private void checkAllRecord(boolean isClick) {
        int len = checkStatusMap.size();
        if (isClick) {
            for (int i = 0; i < len; i++) {
                checkStatusMap.put(i, true);
            }
        } else {
            for (int i = 0; i < len; i++) {
                checkStatusMap.put(i, false);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Child views of a del_msg_list_item row, stored in the row's tag so a recycled row skips the
     * lookups.
     */
    public class Holder {
        public ImageView imageview;
        public TextView text_name;
        public TextView text_value;
        public CheckBox checkbox;
        public RelativeLayout item;
    }

}
