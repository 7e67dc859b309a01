/*
 * Binds a list of User entries to selectable rows grouped by sort letter: each row shows a
 * checkbox, an avatar, the display name followed by the UC ID, and a letter header on the first
 * row of its letter. Checked state is read from the shared set Constants.selectMemberMid and not
 * kept in the adapter, so a selection outlives a rebuilt adapter. Both constructors also enable
 * the submit button when Constants already holds a selection.
 */
package com.bw.acrophone.Utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Screens.ContactMultiSelect;
import com.bw.acrophone.view.DefButton;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.util.FecUtil;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ContactSelectAdapter extends BaseAdapter implements Observer {
	private final Context mContext;
	private final LayoutInflater mInflater;
    private List<User> mUserList; 
    private final Handler mHandler = new Handler();
    private ContactMultiSelect.MULTI_SELECT_TYPE mType;
    /**
     * Its enabled state is set to true here only when a selection already exists; the shown
     * adapter code does not change it later.
     */
    private DefButton btnSubmit;
    class ViewHolder
	{
		ImageView ivAvatar;
		TextView tvName;
		CheckBox check;
		TextView tvType;
		TextView tvLetter;
	}
    public ContactSelectAdapter(Context context, List<User> UserList, ContactMultiSelect.MULTI_SELECT_TYPE type,DefButton btn) {
    	mContext = context;
    	mInflater = LayoutInflater.from(mContext);
    	mUserList = UserList;
    	mType = type;
    	btnSubmit = btn;
    	// Both selection holders are checked, so a selection stored in either keeps the button
    	// enabled when the screen is rebuilt.
    	if(Constants.SelectMemberForUC.size() > 0 || Constants.selectMemberMid.size() > 0)
    		btnSubmit.changeBtnStatus(true);
    	Engine.getInstance().getContactService().getObservableContacts().addObserver(this);
    }
    public ContactSelectAdapter(Context context, List<User> UserList,DefButton btn) {
    	mContext = context;
    	mInflater = LayoutInflater.from(mContext);
    	mUserList = UserList;
    	btnSubmit = btn;
    	if(Constants.SelectMemberForUC.size() > 0 || Constants.selectMemberMid.size() > 0)
    		btnSubmit.changeBtnStatus(true);
    	Engine.getInstance().getContactService().getObservableContacts().addObserver(this);
    }
	@Override
	protected void finalize() throws Throwable {
    	Engine.getInstance().getContactService().getObservableContacts().deleteObserver(this);
		super.finalize();
	}

	@Override
	public int getCount() {
		return mUserList == null ? 0 : mUserList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position past the end or for a null list, instead of throwing.
		if(mUserList!=null&&mUserList.size()>position )
			return mUserList.get(position);
		else
		return null;
	} 

	@Override
	public long getItemId(int position) {
		return position; 
	}

	public int getSectionForPosition(int position) {   
        // Returns the character code of the first sort letter, for example 'B' gives 66; the sort
        // string must be non-empty for charAt(0).
        return mUserList.get(position).getSortLetters().charAt(0);   
    }   
      
    public int getPositionForSection(int section) {   
        // Linear scan for the first index whose upper-cased first sort letter equals section, or
        // -1 when none matches; with sort letters A, A, B and section 66 it returns 2.
        for (int i = 0; i < getCount(); i++) {   
            String sortStr = mUserList.get(i).getSortLetters();   
            char firstChar = sortStr.toUpperCase().charAt(0);   
            if (firstChar == section) {   
                return i;   
            }   
        }   
          
        return -1;   
    }   
	   
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_create_room_contact,	null);
		
			holder.check = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.check.setVisibility(View.VISIBLE);
			
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.civ_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 
		   
		User user = (User) getItem(position);
		if (user != null)
		{
			// For sort letters A, A, B, position 1 gets section 65, whose first index is 0, so its
			// header is hidden, while position 2 maps to 66 at index 2, so B is shown.
			int section = getSectionForPosition(position);   
			holder.tvType.setVisibility(View.GONE);
	          
	        // only the first row of each letter group shows the letter header
	        if(position == getPositionForSection(section)) {   
	        	holder.tvLetter.setVisibility(View.VISIBLE);   
	        	holder.tvLetter.setText(user.getSortLetters());   
	        } else {   
	            holder.tvLetter.setVisibility(View.GONE);   
	        }   
			if (holder.tvName != null)
				holder.tvName.setText(user.getDisplayName() + "(" + user.getUcId() + ")");
			
			if (!TextUtils.isEmpty(user.getUrl()))
			{		
				String url = FecUtil.formatAvatarUrl(user.getUrl());
				BitmapHelp.getInstance(mContext).display(holder.ivAvatar, url);
			} 
			else
			{
				// The default image is set explicitly so a recycled row does not keep the previous
				// user's avatar.
				holder.ivAvatar.setImageResource(R.drawable.ic_default_avatar); 
			}
		}
		// The checkbox is set both ways on every bind because a recycled view keeps the state of
		// the row it last showed.
		if(Constants.selectMemberMid.contains(user.getMemberID())){
			holder.check.setChecked(true);
		}else
			holder.check.setChecked(false);
		return convertView;
	}

	
	@Override
	public void update(Observable observable, Object data) {
		
	}
	
	
}
