/*
 * Lists system messages for a SystemMsgListActivity: group join requests (type 0), group
 * invitations (type 1) and offline file offers (types 2 and 3), each row showing a title, content
 * text, a status line and accept/reject buttons. What a row shows depends on the message type
 * together with its isOperated string ("0" through "3"). Button clicks hand the message back to
 * the activity, which does the actual work. Download progress lives in a map keyed by file name;
 * refreshProcess replaces that map and redraws, and reSetList replaces the message list.
 */
package com.bw.asmack.adapter;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.asmack.UC.RefuseUcInviteProvider;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.im.ui.SystemMsgListActivity;
import com.bw.asmack.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class SystemMsgAdapter extends BaseAdapter {
	private SystemMsgListActivity mContext;
	private List<IMMessage> list;
	/**
	 * Maps an offline file's name to its download percentage. It is read only when drawing type
	 * 2/3 rows in state "1", and a missing entry is shown as 0.
	 */
	private HashMap<String, Long> ftpDownLoadProcess;
	/**
	 * Holds this adapter so that the anonymous listeners inside getView can call
	 * notifyDataSetChanged on it.
	 */
	private BaseAdapter adapter;

	public SystemMsgAdapter(SystemMsgListActivity context, List<IMMessage> mList) {
		this.mContext = context;
		this.list = mList;
		adapter = this;
	}

	public SystemMsgAdapter(SystemMsgListActivity context, List<IMMessage> mList, HashMap<String, Long> ftpDownLoadProcess) {
		this.mContext = context;
		this.list = mList;
		adapter = this;
		this.ftpDownLoadProcess = ftpDownLoadProcess;
	}

	/**
	 * Swaps the whole progress map and redraws, so visible downloading rows pick up their new
	 * percentages.
	 */
	public void refreshProcess(HashMap<String, Long> ftpDownLoadProcess) {
		this.ftpDownLoadProcess = ftpDownLoadProcess;
		this.notifyDataSetChanged();
	}

	public void reSetList(List<IMMessage> getList) {
		this.list = getList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class Holder {
		public ImageView imageview;
		public TextView text_name;
		public TextView text_value;
		public Button btn_agree;
		public Button btn_not_agree;
		public TextView mResultTv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final IMMessage msg = list.get(position);
		Holder holder;

		// Holder pattern: a row is inflated once and its child views are cached in the tag. Every
		// field is set again below on each call, so a recycled row never keeps an earlier
		// message's state.
		if (convertView == null) {
			holder = new Holder();

			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.message_for_system_list, null);

			holder.imageview = (ImageView) convertView.findViewById(R.id.person_image);
			holder.text_name = (TextView) convertView.findViewById(R.id.system_name_value);
			holder.text_value = (TextView) convertView.findViewById(R.id.text_value);
			holder.mResultTv = (TextView) convertView.findViewById(R.id.tv_system_messages_result);
			holder.btn_agree = (Button) convertView.findViewById(R.id.btn_system_messages_accept);
			holder.btn_not_agree = (Button) convertView.findViewById(R.id.btn_system_messages_refuse);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		// The title defaults to the room name and falls back to getName when that is null or
		// empty. The type switch below overwrites it for types 0–3, so this fallback is visible
		// only for other types.
		String mRegistRoomName = msg.getRegistRoomName();
		msg.getRegistPersonName();
		if (mRegistRoomName == null || mRegistRoomName.isEmpty()) {
			holder.text_name.setText(msg.getName());
		} else {
			holder.text_name.setText(mRegistRoomName);
		}
		holder.text_value.setText(msg.getContent());
		// Local path where an offline file is saved. Whether it exists decides the accept button's
		// label for types 2 and 3.
		File f = new File(Util.PATH + "/" + msg.getFileName());

		// Labels and status visibility are reset first, because a recycled row may still carry
		// offline-file labels or a hidden status line.
		holder.btn_agree.setText(R.string.accept);
		holder.btn_not_agree.setText(R.string.reject);
		holder.mResultTv.setVisibility(View.VISIBLE);
		// Status line: "1" shows a downloading text for type 2 and an accepted text otherwise; "2"
		// shows rejected; "3" shows received only for type 2. Any other case hides the line, so a
		// type 3 row in state "3" has no status text.
		if ("1".equals(msg.getIsOperated()))
		{
			if (msg.getSystemMsgType() == 2)
			{
				holder.mResultTv.setText(R.string.offline_file_downloading);
			}
			else
			{
				holder.mResultTv.setText(R.string.already_accepted);
			}
		}
		else if ("2".equals(msg.getIsOperated()))
		{
			holder.mResultTv.setText(R.string.already_rejected);
		}
		else if (msg.getSystemMsgType() == 2 && "3".equals(msg.getIsOperated()))
		{
			holder.mResultTv.setText(R.string.already_received);
		}
		else
		{
			holder.mResultTv.setVisibility(View.GONE);
		}
		holder.imageview.setImageResource(R.drawable.ic_group_default);

		// Overrides the icon and title per type. Types 2 and 3 share the offline-file rendering,
		// including the state-specific content text.
		switch (msg.getSystemMsgType()) {

		case 0:
			holder.text_name.setText(R.string.group_ask_msg);
			break;
		case 1:
			holder.text_name.setText(R.string.group_invite_msg);
			break;
		case 2:
		case 3:
			holder.imageview.setImageResource(R.drawable.ic_system_off_line_file);
			holder.text_name.setText("离线文件");
			if (f.exists()) {// true说明本地有文件了
				holder.btn_agree.setText("覆盖");
			} else
				holder.btn_agree.setText("接收");
			holder.btn_not_agree.setText("取消");

			// Replaces the content text per state. For example, in state "1" with the map holding
			// 42 for "a.pdf", the row reads "a.pdf" downloading 42%.
			if (msg.getIsOperated().equals("0")) {
				holder.text_value.setText(msg.getContent() + "点击查看");
			} else if (msg.getIsOperated().equals("1")) {
				long process = ftpDownLoadProcess.get(msg.getFileName()) != null ? ftpDownLoadProcess.get(msg.getFileName()) : 0;

				holder.text_value.setText("\"" + msg.getFileName() + "\"下载中..." + process + "%");

			} else if (msg.getIsOperated().equals("2")) {
				holder.text_value.setText("\"" + msg.getFileName() + "\"已经被拒绝！");
			} else if (msg.getIsOperated().equals("3")) {
				holder.text_value.setText("下载完成,点击查看\"" + msg.getFileName() + "\"");
			}

			break;
		}

		// Buttons appear only for state "0", and never for type 3, so a processed message or a
		// type 3 row cannot be acted on again.
		if (msg.getIsOperated().equals("0")) {
			holder.btn_agree.setVisibility(View.VISIBLE);
			holder.btn_not_agree.setVisibility(View.VISIBLE);

			if (msg.getSystemMsgType() == 3) {
				holder.btn_not_agree.setVisibility(View.GONE);
				holder.btn_agree.setVisibility(View.GONE);
			}
		}
		else {
			holder.btn_agree.setVisibility(View.GONE);
			holder.btn_not_agree.setVisibility(View.GONE);
		}

		// Listeners are re-set on every bind and capture the final msg, so a recycled row acts on
		// its current message. Type 3 has no accept branch.
		holder.btn_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Engine.getInstance().getDatabaseService().getSQLiteDatabase();

				switch (msg.getSystemMsgType()) {
				case 0:
					mContext.agreeApplyGroup(msg);
					break;
				case 1:
					mContext.agreeJoinGroup(msg);
					break;
				case 2:
					mContext.receiveOfflineFile(msg);
					break;
				}
			}
		});
		// Reject sends both group types (0 and 1) to refuseJoinGroup and type 2 to
		// rejectOfflineFile.
		holder.btn_not_agree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (msg.getSystemMsgType()) {
						case 0:
						case 1:
							mContext.refuseJoinGroup(msg);
							break;
						case 2:
							mContext.rejectOfflineFile(msg);
							break;
						}
					}

					// 更新数据库中该消息的处理状态并刷新列表
					private void changeInItem(String operateType) {
						SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();

						ContentValues values = new ContentValues();
						values.put("isOperated", operateType);
						String where = "fromSubJid=? and time=? and followOwner=? and host=?";
						String[] whereValues = { msg.getFromSubJid(), msg.getTime(), ConnectionUtils.loginName, ConnectionUtils.host };
						db.update("message", values, where, whereValues);

						msg.setIsOperated("1");

						adapter.notifyDataSetChanged();
					}
				});

		return convertView;
	}

	/**
	 * Builds a normal-type message to fromJid whose extension carries the group JID and name, then
	 * sends it on the shared connection from ConnectionUtils.
	 */
	protected void setRefuseMsgByUc(String fromJid, String mMucJID, String name) {
		Message msgMsg = new Message();
		msgMsg.setTo(fromJid);
		msgMsg.setBody("UC群邀请拒绝");
		msgMsg.setType(Message.Type.normal);
		RefuseUcInviteProvider refusal = new RefuseUcInviteProvider();
		refusal.setGroupJid(mMucJID);
		refusal.setGroupName(name);
		msgMsg.addExtension(refusal);
		ConnectionUtils.getConnection().sendPacket(msgMsg);
	}
}
