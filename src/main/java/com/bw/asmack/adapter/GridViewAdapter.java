/*
 * Fills the member grid with one cell per user, showing an avatar and a name. Cells are inflated
 * once and then reused through ViewHolder lookups. The list is held by reference; after reSetList
 * the adapter must still be notified before the grid redraws.
 */
package com.bw.asmack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.R;
import com.bw.asmack.im.comm.model.User;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.message.adapter.ViewHolder;
import com.fenvero.acrophone.util.FecUtil;

import java.util.List;

/**
 * Member grid of the chat settings screen: avatar and name of each member. A user without a JID
 * (the one the screen puts last) is the "add member" cell.
 */
public class GridViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<User> mList;

	public GridViewAdapter(Context context, List<User> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	public void reSetList(List<User> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list yields an empty grid, so getView is never asked for a position.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused cell still shows its last user, so every branch below sets both the avatar and
		// the name.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_member_grid_item, parent, false);
		}
		ImageView avatar = ViewHolder.get(convertView, R.id.iv_member_avatar);
		TextView name = ViewHolder.get(convertView, R.id.tv_member_name);
		User user = mList.get(position);
		if (FecUtil.isNullString(user.getJID())) {
			avatar.setImageResource(R.drawable.quickcontact_add_icon);
			name.setText("");
			return convertView;
		}
		String displayName = user.getDisplayName();
		// With no display name, the name is taken from the JID through Util.getUserName.
		if (FecUtil.isNullString(displayName)) {
			displayName = Util.getUserName(user.getJID());
		}
		name.setText(displayName);
		if (!FecUtil.isNullString(user.getUrl())) {
			BitmapHelp.getInstance(mContext).display(avatar, FecUtil.formatAvatarUrl(user.getUrl()));
		} else {
			avatar.setImageResource(R.drawable.ic_default_avatar);
		}
		return convertView;
	}
}
