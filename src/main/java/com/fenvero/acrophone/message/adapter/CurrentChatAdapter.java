/*
 * Binds a list of IMMessage conversations into chooser rows, each showing an avatar, a display
 * name and a selection checkbox. A JID containing "@conference" is drawn as a group room and named
 * through the XmppEngine group manager's room maps; any other JID is drawn as a single contact or
 * service entry. One shared flag shows or hides every row's checkbox, while each message's
 * isIfSelected decides whether its box is ticked. While binding, group rows can also write back to
 * the message's name and to the group manager's deleted-room map.
 */
package com.fenvero.acrophone.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.view.CircleImageView;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.model.UcRoom;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * list的适配器
 *
 */
public class CurrentChatAdapter extends BaseAdapter {
	private List<IMMessage> list;
	private Context mContext;

	/**
	 * Shared by all rows; when true, every row shows its checkbox.
	 */
	private boolean ifVisible = false;

	public CurrentChatAdapter(Context mContext) {
		super();
		this.mContext = mContext;
     	list = new ArrayList<IMMessage>();
	}

	public void setIfVisible(boolean ifVisible) {
		this.ifVisible = ifVisible;
		notifyDataSetChanged();
	}

	/**
	 * Swaps the backing list without refreshing the view, so the caller must call
	 * notifyDataSetChanged; reList does both steps.
	 */
	public void reSetList(List<IMMessage> getList) {
		this.list = getList;

	}

	public void reList(List<IMMessage> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public int getCount() {

		return list != null ? list.size() : 0;

	}

	public Object getItem(int position) {

		return list.get(position);

	}

	/**
	 * The position is the id, so ids change whenever items are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
         final IMMessage person = list.get(position);
		Holder holder;
		// The Holder is kept in the view's tag, so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_choose_person, null);
			holder.imageview = (CircleImageView) convertView
					.findViewById(R.id.person_image);
			holder.text_name = (TextView) convertView
					.findViewById(R.id.tv_person_name);
			holder.text_remider = (TextView) convertView
					.findViewById(R.id.text_remider);
			holder.text_value = (TextView) convertView
					.findViewById(R.id.text_value);
			holder.text_time = (TextView) convertView
					.findViewById(R.id.text_time);
			holder.readimageview = (TextView) convertView
					.findViewById(R.id.new_msg_view);
			holder.cb_select = (CheckBox) convertView
					.findViewById(R.id.cb_select);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Non-conference JIDs are checked in order: a non-empty avatar URL is loaded; otherwise
		// the server host JID gets the notice icon, "system" gets the system icon, and anything
		// else gets the default avatar.
		if(!person.getFromSubJid().contains("@conference")){
			String avatarUrl = FecUtil.getAvatarUrlByJid(person.getFromSubJid());
			if(!TextUtils.isEmpty(avatarUrl)){
				BitmapHelp.getInstance(mContext).display(holder.imageview, avatarUrl);
			}else if (person.getFromSubJid().equals(ConnectionUtils.host)) {
				holder.imageview.setImageResource(R.drawable.ic_notice);
		    }else if (person.getFromSubJid().equals("system")) {
				holder.imageview.setImageResource(R.drawable.ic_system_message);
		    }else{
				holder.imageview.setImageResource(R.drawable.ic_default_avatar);
			}
			
			// With no stored name, the label falls back to FecUtil.getUcFromJid of the JID.
			if(!TextUtils.isEmpty(person.getName())){
				holder.text_name.setText(person.getName());
			}else{
				holder.text_name.setText(FecUtil.getUcFromJid(person.getFromSubJid()));
			}
		}else{
			holder.imageview.setImageResource(R.drawable.ic_group_default);
			String roomName = person.getName();
			// Room names are resolved in order: an entry in the joined-room map wins; otherwise,
			// if the stored name is itself a conference JID, Util.getUserName of the JID replaces
			// it; otherwise the room is recorded once in the deleted-room map, keyed by JID, with
			// the stored name. For example, a stored name "x@conference" with no joined entry is
			// shown as Util.getUserName(jid).
			if (XmppEngine.getInstance().getGroupManager().getJidRoomMap().containsKey(person.getFromSubJid())) {
				roomName = XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(person.getFromSubJid()).getRoomName();
			} else  if (roomName != null && roomName.contains("@conference")){
				roomName = Util.getUserName(person.getFromSubJid());
			}else if (!XmppEngine.getInstance().getGroupManager().getJidDelRoomMap().containsKey(person.getFromSubJid())) {
				UcRoom ucRoom = new UcRoom();
				ucRoom.setRoomName(roomName);
				XmppEngine.getInstance().getGroupManager().getJidDelRoomMap().put(person.getFromSubJid(), ucRoom);
			}

			// The resolved name is written back to the message, so later binds start from it; a
			// null name shows the generic group title.
			if (roomName != null) {
				person.setName(roomName);
				holder.text_name.setText(roomName);
			}else{
				holder.text_name.setText(R.string.group_chat_title);
			}
		}

		// Both branches set visibility and checked state explicitly, because a recycled row still
		// holds the previous item's state.
		if (ifVisible) {
			holder.cb_select.setVisibility(View.VISIBLE);
		} else {
			holder.cb_select.setVisibility(View.GONE);
		}
		if (person.isIfSelected()) {
			holder.cb_select.setChecked(true);
		} else {
			holder.cb_select.setChecked(false);
		}
		return convertView;
	}

	public class Holder {
		public CircleImageView imageview;
		public TextView text_name;
		public TextView text_remider;
		public TextView text_value;
		public TextView text_time;
		public TextView readimageview;
		public CheckBox cb_select;
	}
	
}
