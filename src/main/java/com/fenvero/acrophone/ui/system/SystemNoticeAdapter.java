/*
 * Feeds IMMessage system notices to a list view, reusing rows through a view holder. Each row
 * shows the notice title, sender and a friendly time beside a fixed notice icon. The list is held
 * by reference: reSetList swaps it without a refresh, while reList swaps it and redraws.
 */
package com.fenvero.acrophone.ui.system;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bw.acrophone.view.CircleImageView;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;

import java.util.List;

public class SystemNoticeAdapter extends BaseAdapter {

	private List<IMMessage> list;

	private Context mContext;

	public SystemNoticeAdapter(Context context, List<IMMessage> list) {
		this.mContext = context;
		this.list = list;
	}
	/*
	 *替换数据（不通知刷新）
	 */
	public void reSetList(List<IMMessage> getList) {
		// The view only reflects the new list after the caller triggers notifyDataSetChanged.
		list = getList;
	}

	public void reList(List<IMMessage> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing.
		int count = 0;
		if (list != null) {
			count = list.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IMMessage msg = list.get(position);
		Holder holder = null;
		// New rows are inflated once and their subviews cached in a Holder on the tag; recycled
		// rows skip the findViewById calls.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.message_list, null);
			holder.imageview = (CircleImageView) convertView
					.findViewById(R.id.person_image);
			holder.text_name = (TextView) convertView
					.findViewById(R.id.name_value);
			holder.text_value = (TextView) convertView
					.findViewById(R.id.text_value);
			holder.text_time = (TextView) convertView.findViewById(R.id.text_time);
			holder.readimageview = (TextView) convertView
					.findViewById(R.id.new_msg_view);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Reset on every bind because a recycled row may carry another notice's state.
		holder.readimageview.setVisibility(View.GONE);
		holder.imageview.setImageResource(R.drawable.ic_notice);

		String content = msg.getContent();
		// Text before the first "#~N~#" marker is the title, e.g. "Outage#~N~#details" shows
		// "Outage"; content with no marker is shown whole.
		if (content.contains("#~N~#")) {
			holder.text_name.setText(content.substring(0,
					content.indexOf("#~N~#")));
		} else {
			holder.text_name.setText(content);
		}

		// The sender is resolved to a user name only when it looks like an address containing @;
		// otherwise the row names the system as sender.
		if (! TextUtils.isEmpty(msg.getFromUc()) && msg.getFromUc().contains("@")) {
			holder.text_value.setText("发送者：" + Util.getUserName(msg.getFromUc()));
		} else {
			holder.text_value.setText("发送者：" + "系统");
		}

		if (! TextUtils.isEmpty(msg.getTime())) {
			holder.text_time.setText(Util.friendly_time(msg.getTime()));
		} else {
			// Clearing matters because a recycled row would otherwise keep its previous time.
			holder.text_time.setText("");
		}

		return convertView;
	}

	public class Holder {
		public CircleImageView imageview;
		public TextView text_name;
		public TextView text_value;
		public TextView text_time;
		public TextView readimageview;
	}
}
