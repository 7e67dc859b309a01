/*
 * Lists already selected members, each with a delete button that unselects it. The selection lives
 * in shared Constants collections: a Boolean flag list, plus member-ID and UC-ID collections that
 * are kept in step. A delete updates all three and then sends message 10, so the owning screen can
 * rebuild the list.
 */
package com.bw.acrophone.Utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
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
import com.fenvero.acrophone.util.FecUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ContactGroupSelectedAdapter extends BaseAdapter implements Observer {
	private final LayoutInflater mInflater;
	private final Context mContext;
	private List<User> mUserList;
	/**
	 * Either aliases Constants.SelectMember or holds one false flag per user, depending on the
	 * constructor branch.
	 */
	public List<Boolean> mChecked = new ArrayList<Boolean> ();
	private ContactMultiSelect.MULTI_SELECT_TYPE mType;
	private Handler mHandler = new Handler();

	public ContactGroupSelectedAdapter(Context context, List<User> UserList, ContactMultiSelect.MULTI_SELECT_TYPE type,Handler h) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		this.mUserList = UserList;
		this.mType = type;
		this.mHandler = h;
		
		// In SELECT_CONTACT mode with an existing selection, the reference is shared, so a change
		// through either name shows in both. Otherwise the list gets one false per user, and stays
		// empty for no users.
		if(mType  == ContactMultiSelect.MULTI_SELECT_TYPE.SELECT_CONTACT && Constants.SelectMember != null
				&& Constants.SelectMember.size() > 0)
		{
			mChecked = Constants.SelectMember;
		}
		else
		{
			if(mUserList.size() == 0)
			{
				;
			}
			else
			{
				for(int i = 0; i < mUserList.size(); i ++)
				{
					mChecked.add(false);
				}
			}	
		}

		Engine.getInstance().getContactService().getObservableContacts().addObserver(this);
	}


	@Override
	public void update(Observable observable, Object data) {
	}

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
		return mUserList != null && mUserList.size() > position ? mUserList.get(position) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is created only with a new view and read back from the tag on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.contact_item_user, null);
			holder.delbutton = (Button)convertView.findViewById(R.id.btn_del);
			holder.delbutton.setVisibility(View.VISIBLE);
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_user_name);			
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This list has no letter headers, so a recycled row always hides the header.
		holder.tvLetter.setVisibility(View.GONE);
		final User user = (User) getItem(position);

		if (user != null) {
			if (holder.tvName != null) {
				// The UC id is appended in parentheses, for example "Name(8001)"; the plain name
				// is the fallback when there is no display name.
				if (user.getDisplayName() != null && !user.getDisplayName().isEmpty()) {
					holder.tvName.setText(user.getDisplayName()+"("+user.getUcId()+")");
				}else{
					holder.tvName.setText(user.getName()+"("+user.getUcId()+")");
				}
			}


			if (user.getJID() != null) {
				// The avatar file path comes from FecUtil; the default picture is used when that
				// file is missing.
				File file  = new File(FecUtil.getAvatarUrlByJid(user.getJID()));
				if(file.exists()){
					holder.ivAvatar.setImageURI(Uri.parse(FecUtil.getAvatarUrlByJid(user.getJID())));
				}else{
					holder.ivAvatar.setImageResource(R.drawable.contact_avatar_1);
				}
			}
		}
		holder.delbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// unselect the position-th selected member
				int isTurnNum = 0;
				// Finds the flag of the position-th selected entry, counting from 0. With flags
				// [true, false, true, true] and position 1, the count reaches 2 at i = 2, so index
				// 2 is cleared.
				for(int i = 0; i <  Constants.SelectMember.size(); i++)
				{
					if(Constants.SelectMember.get(i)){
						isTurnNum ++;
					}			
					if(isTurnNum - 1 == position){
						Constants.SelectMember.set(i, false);
						break;
					}
				}
				// Also removes the member ID and UC id, so the parallel selection collections stay
				// in step with the flags.
				if(Constants.selectMemberMid.contains(user.getMemberID())){
					Constants.selectMemberMid.remove(user.getMemberID());
				}    
				if(user.getUcId()!= null && Constants.SelectMemberForUC.contains(user.getUcId())){
					Constants.SelectMemberForUC.remove(user.getUcId());
				}
				// Message 10 tells the screen that the selection changed.
				mHandler.sendEmptyMessage(10);				
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvLetter;
		TextView tvName;
		ImageView ivAvatar;
		CheckBox check;
	    Button delbutton;
	}
}
