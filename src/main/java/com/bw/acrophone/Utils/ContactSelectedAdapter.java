/*
 * Binds rows from a Cursor of selected members, each showing a name and a delete button. getView
 * moves the shared cursor to the row's position before it reads the id, memberID and memberName
 * columns, so every read follows that move. The delete button clears the matching true flag in the
 * shared list Constants.SelectMember, counting only true entries to map the row position to a list
 * index.
 */
package com.bw.acrophone.Utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Screens.ContactMultiSelect;
import com.bw.asmack.im.comm.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ContactSelectedAdapter extends BaseAdapter implements Observer {
	public List<Boolean> mChecked = new ArrayList<Boolean>();
	private final Context mContext;
	private final LayoutInflater mInflater;
    /**
     * Shared cursor: every column read depends on the position last set by moveToPosition, so
     * nothing may move it between the move and the reads in getView.
     */
    private Cursor mCursor; 
    private List<User> mUserList;
    private String mSearchString;
    private ContactMultiSelect.MULTI_SELECT_TYPE mType;
    private Handler mhandler;
    
	class ViewHolder {
		CheckBox check;
		Button button;
	}
    public ContactSelectedAdapter(Context context,Cursor cur,Handler handler) {
    	mContext = context;
    	mCursor = cur;
    	
    	mInflater = LayoutInflater.from(mContext);
    	mhandler = handler;
    	Engine.getInstance().getContactService().getObservableContacts().addObserver(this);
    }
	@Override
	protected void finalize() throws Throwable {
		Engine.getInstance().getContactService().getObservableContacts().deleteObserver(this);
    	super.finalize();
	}

	@Override
	public int getCount() {
		
		return mCursor == null ? 0 : mCursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Moves the cursor and returns the boolean result of that move, not a row object.
		return mCursor.moveToPosition(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void update(Observable observable, Object data) {
		
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Positions the cursor first; every column read below uses this row.
		mCursor.moveToPosition(position);
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.contact_item_user, null);
			holder.check = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.button = (Button) convertView.findViewById(R.id.btn_del);
			// The delete button is made visible once at inflation, and recycled views keep it
			// visible.
			holder.button.setVisibility(View.VISIBLE);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 
		   
		User user = new User();
		Log.v("wang", "memberID ===== "+Long.parseLong(mCursor.getString(mCursor.getColumnIndex("memberID"))));
		user.setId(mCursor.getString(mCursor.getColumnIndex("id")));
		user.setMemberID(mCursor.getString(mCursor.getColumnIndex("memberID")));
		if (user != null)
		{
			ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			if (ivAvatar != null)
			{ 
				TextView tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
				if (tvName != null)
				{
					tvName.setText(mCursor.getString(mCursor.getColumnIndex("memberName")));
					SpannableStringBuilder builder = new SpannableStringBuilder(tvName.getText().toString());
					ForegroundColorSpan selectSpan = new ForegroundColorSpan(Color.parseColor("#1a6ebb"));
					// highlight the search string inside the name
					int start = mSearchString == null ? -1 : builder.toString().indexOf(mSearchString);
					// With mSearchString null, start stays -1 and the name is shown without a
					// span.
					if (start >= 0) {
						builder.setSpan(selectSpan, start, start + mSearchString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					tvName.setText(builder);
				} 
			}
			
		}
		
		// A new listener is set on every bind so the captured position matches the row currently
		// shown.
		holder.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// clears the selection flag of the position-th selected member
				int isTurnNum = 0;
				// Example: flags false, true, false, true and position 1 give a count of 1 at
				// index 1 and 2 at index 3, so index 3 is set false; false entries after the match
				// pass the test again but are already false.
				for(int i =0;i<Constants.SelectMember.size();i++){

					if(Constants.SelectMember.get(i)){
						
						isTurnNum ++;
					}

					if(isTurnNum -1 == position){

						Constants.SelectMember.set(i,false);
					}
				}
			}
		});
		return convertView;
	}
    
	
}
