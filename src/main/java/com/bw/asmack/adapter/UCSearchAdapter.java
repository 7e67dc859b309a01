/*
 * Shows UC group search results, each with the group name, the owner's display name and a join
 * button. Join is refused with a toast when the owner's local part equals the login name.
 * Otherwise a confirmation dialog opens; on confirm, getIsInUc checks the local uc_room table and
 * either reports that the user is already a member or calls Util.getUCTypeQuery with query type 4
 * and the room id. The adapter observes the contact observable from construction and removes
 * itself in finalize.
 */
package com.bw.asmack.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.asmack.bean.RoomInformation;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.util.Util;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class UCSearchAdapter extends BaseAdapter implements Observer {

	/**
	 * Public and replaced whole by reSetList, which redraws.
	 */
	public List<RoomInformation> list;
	public Context mContext;

	public UCSearchAdapter(Context context, List<RoomInformation> list) {
		this.mContext = context;
		this.list = list;
		// Registered as a contact observer; ContactUCSearch removes it in onDestroy. update does
		// nothing.
		Engine.getInstance().getContactService().getObservableContacts().addObserver(this);
	}

	@Override
	protected void finalize() throws Throwable {
		Engine.getInstance().getContactService().getObservableContacts().deleteObserver(this);
		super.finalize();
	}

	public void reSetList(List<RoomInformation> getList) {
		this.list = getList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		public TextView text_ucname;
		public TextView text_ucowner;
		public ImageButton btn;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RoomInformation infor = list.get(position);
		Holder holder;

		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.uc_search_item, null);

			holder.text_ucname = (TextView) convertView.findViewById(R.id.text_uc_name);
			holder.text_ucowner = (TextView) convertView.findViewById(R.id.text_owner);
			holder.btn = (ImageButton) convertView.findViewById(R.id.join_uc_btn);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.text_ucname.setText(infor.getRoomName());
		// The owner JID is turned into a display name by Util.getUserName.
		holder.text_ucowner.setText(Util.getUserName(infor.getRoomOwner()));

		// Re-set on every bind and capturing the final infor, so a recycled row joins its own
		// group.
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares only the owner's text before the first "@", e.g. "u1@h1" gives "u1".
				// The owner must be non-null.
				if (ConnectionUtils.loginName.equals(infor.getRoomOwner().split("@")[0])) {
					Toast.makeText(mContext, "不能加入自己创建的UC群", Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

					builder.setMessage("确定申请加入此群？");

					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if(getIsInUc(infor.getRoomId())){
								Toast.makeText(mContext, "你已经加入该群", Toast.LENGTH_SHORT).show();
							}else{
								Util.getUCTypeQuery(4, infor.getRoomId(), null, null, null);
							}

						}
					});

					// The negative button has no action; the dialog simply closes.
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});

					builder.show();

				}
			}
		});

		return convertView;
	}

	@Override
	public void update(Observable arg0, Object arg1) {

	}
	
	/**
	 * Queries uc_room for rows matching the room JID, the current login name and host, and returns
	 * true when at least one row exists. The cursor is closed before returning.
	 */
	public boolean getIsInUc(String roomjid) {
		SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		String sql = "roomjid=? and followOwner=? and host=?";
		String[] selectionArgs = { roomjid,ConnectionUtils.loginName,ConnectionUtils.host };
		String[] columns = new String[] { "room_name" };
		Cursor result = db.query("uc_room", columns, sql, selectionArgs, null, null, null);
		boolean isIn = (result != null && result.getCount() != 0) ? true: false;
		if (result != null) {
			result.close();
		}
		return isIn;

	}

}
