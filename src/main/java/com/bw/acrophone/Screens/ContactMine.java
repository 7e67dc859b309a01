/*
 * Lists the current user's contact groups from the local "ucusergroup" table, showing each group's
 * name and member count, and opens a group's contacts when its row is tapped. onCreate runs
 * initGroupCursor before building the adapter, because the adapter reads both the cursor and
 * mgrouplist, which maps list positions to cursor rows. The header option button toggles a popup
 * menu that opens either the new-group screen or the group-management multi-select screen. The
 * activity owns the cursor it shares with the adapter and closes it in onDestroy.
 */
package com.bw.acrophone.Screens;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.NSideBar;
import com.bw.acrophone.Utils.PopupNewMenu;

import java.util.ArrayList;
import java.util.List;

import org.doubango.ngn.utils.NgnConfigurationEntry;

public class ContactMine extends Contact{
	private static String TAG = ContactMine.class.getCanonicalName();
	private ListView mListView;
	private ContactMineAdapter mAdapter;
	private Cursor mGroupCursor;
	private PopupNewMenu mOptionPopupMenu;
	private NSideBar sideBar;
	ArrayList<Integer> mgrouplist = new ArrayList<Integer>();
	public ContactMine() {
		super(SCREEN_TYPE.CONTACT_MINE_T,TAG);
		
	}

	public ContactMine(SCREEN_TYPE eType , String id) {
		super(eType , id);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contact_mine);
		sideBar = (NSideBar) findViewById(R.id.sidebar);
		sideBar.setVisibility(View.GONE);
		mListView= (ListView) findViewById( R.id.lv_listview );
		
		registerForContextMenu( mListView );
		
		// Must run before the adapter is built: the adapter keeps this cursor reference, so a
		// cursor assigned later would not reach it.
		initGroupCursor();
		mAdapter = new ContactMineAdapter(this,mGroupCursor);
		mListView.setAdapter( mAdapter );
		
		initHeaderView(getString(R.string.string_contact_mine));
		mBtnOption.setOnClickListener(new OnOptionClickEvent());
		ArrayList<Integer> OptionItemList=new ArrayList<Integer>();
		OptionItemList.add(R.string.string_contact_group_new);
		OptionItemList.add(R.string.string_contact_group_manager);
		mOptionPopupMenu=new PopupNewMenu(this,new OnOptionItemClickEvent(OptionItemList),OptionItemList);
		mOptionPopupMenu.update();
	}
	private void initGroupCursor(){
		// Cleared so that calling this again rebuilds the order instead of appending to the old
		// one.
		mgrouplist.clear();
		// Rows are filtered by the configured identity number, with "5000" as the fallback, and
		// sorted by auth as text in ascending order.
		mGroupCursor = mDatabase.query("ucusergroup", groupColumns, "username = ?",
				new String[]{((Engine)Engine.getInstance()).getConfigurationService().getString(NgnConfigurationEntry.IDENTITY_IMPNUM, "5000")}, 
					null, null, "auth ASC");
		if (mGroupCursor != null && mGroupCursor.moveToFirst()) {
			// Example: rows 0..3 with auth "1","2","3","8" give [0,1,2], and then row 3 goes in at
			// index min(2,3)=2, giving [0,1,3,2]. Each later "8" row is also put in at index 2,
			// ahead of earlier ones.
			for (int i = 0; i < mGroupCursor.getCount(); i++) {
				mGroupCursor.moveToPosition(i);
				if (mGroupCursor.getString(mGroupCursor.getColumnIndex("auth")).
						equals("8")) {
					// groups with auth "8" are shown in third place
					mgrouplist.add(Math.min(2, mgrouplist.size()),i);
					continue;
				}
				mgrouplist.add(i);
			}
		}
		// The adapter moves to the row it needs before each read, so this only resets the
		// position.
		mGroupCursor.moveToFirst();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter holds this same cursor, so after this point the list must not be bound
		// again.
		if ( mGroupCursor != null ) {
			mGroupCursor.close();
		}
	}
	class OnOptionClickEvent implements View.OnClickListener
	{
		@Override
		public void onClick( View v ) {
			if( !mOptionPopupMenu.isShowing() ) {
				// The popup is anchored to the top right, just below the header.
				mOptionPopupMenu.showAtLocation(v ,Gravity.TOP|Gravity.RIGHT, getRight(), getHeaderHeight(v));
			} else {
				mOptionPopupMenu.dismiss();
			}
		}
	}
	class OnOptionItemClickEvent implements AdapterView.OnItemClickListener 
	{
		List<Integer> menuTextList;
		public OnOptionItemClickEvent(List<Integer> menuTextList) {
			this.menuTextList = menuTextList;
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 indexes the same list the popup was built from, so the clicked position matches
			// its string id.
			int textId = menuTextList.get(arg2);
			Bundle bd;
			switch( textId ) {
			case R.string.string_contact_group_new:
				getEngine().getScreenService().show( ContactGroupNew.class );
				break;
			case R.string.string_contact_group_manager:
				bd = new Bundle();
				bd.putInt("SELECT_TYPE", 5);
				getEngine().getScreenService().show(ContactMultiSelect.class, bd);
				break;	
			}
			// The popup is dismissed after any item, including ids the switch does not handle.
			mOptionPopupMenu.dismiss();
		}
	}
	/**
	 * Shows cursor rows in mgrouplist order rather than raw cursor order. Every access first moves
	 * the shared cursor.
	 */
	private class ContactMineAdapter extends BaseAdapter{
		private Context mContext;
		private Cursor cursor;
		public ContactMineAdapter(Context context,Cursor mGroupCursor) {
			mContext = context;
			cursor = mGroupCursor;
		}
		@Override
		public int getCount() {
			return cursor.getCount();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the Boolean result of the move, not row data. Its real effect is to position
			// the cursor, so callers then read from it.
			return cursor.moveToPosition(mgrouplist.get(arg0));
		}

		@Override
		public long getItemId(int position) {
			// The id is the display position, not a database group id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) 
				view =  LayoutInflater.from(ContactMine.this).inflate(R.layout.contact_item_group, null);  	
			TextView groupname = (TextView)view.findViewById(R.id.tv_group_name);
			TextView count = (TextView)view.findViewById(R.id.tv_user_count);
			if (cursor != null && cursor.moveToPosition(mgrouplist.get(position))) {
				// Runs one join query each time a row is bound, counting ucmember rows linked to
				// this group for the same username.
				Cursor groupmember = mDatabase.rawQuery("Select * from ucmember "
						+ "INNER JOIN ucgroupmember ON ucmember.memberID = ucgroupmember.memberID "
						+ "where ucgroupmember.groupID = ? and ucmember.username = ?", 
						new String[]{cursor.getString(cursor.getColumnIndex("groupID")),
						((Engine)Engine.getInstance()).getConfigurationService()
						.getString(NgnConfigurationEntry.IDENTITY_IMPNUM, "5000")});
				groupname.setText(cursor.getString(cursor.getColumnIndex("groupName")));
				if (groupmember != null) {
					count.setText("(" + groupmember.getCount() + ")");
					groupmember.close();
				}
			}
			// A new listener is set on each bind. At click time it moves the cursor back to this
			// row, because binding other rows will have moved the shared cursor.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bdgroup = new Bundle();
					cursor.moveToPosition(mgrouplist.get(position));
					bdgroup.putString("groupid", cursor.getString(cursor.getColumnIndex("groupID")));
					bdgroup.putString("title", cursor.getString(cursor.getColumnIndex("groupName")));
					bdgroup.putString("auth", cursor.getString(cursor.getColumnIndex("auth")));
					getEngine().getScreenService().show(ContactList.class, bdgroup);
				}
			});
			return view;
		}
		
	}

}
