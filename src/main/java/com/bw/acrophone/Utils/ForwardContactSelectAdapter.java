/*
 * Binds a list of User objects to rows that show an avatar, a display name, a check box and a
 * letter header. getView uses getSectionForPosition and getPositionForSection so that the header
 * shows only on the first row of each sort-letter group. Check state is read from each user's
 * selected flag, and flag set to 1 hides the check box. Both constructors register the adapter on
 * the contact observable, and finalize unregisters it.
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
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.util.FecUtil;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Contact list adapter
 */
public class ForwardContactSelectAdapter extends BaseAdapter implements Observer {

    /**
     * May be null, which getCount treats as empty.
     */
    private List<User> mUserList;
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final Handler mHandler = new Handler();
    /**
     * A value of 1 hides every row's check box; any other value, including the default 0, shows
     * it.
     */
    private int flag=0;

    public ForwardContactSelectAdapter(Context context, List<User> UserList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mUserList = UserList;
        // Registers with the contact observable. update() does nothing; the screen that made the
        // adapter removes it when it is destroyed.
        Engine.getInstance().getContactService().getObservableContacts().addObserver(this);
    }
    public ForwardContactSelectAdapter(Context context, List<User> UserList,int flag) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mUserList = UserList;
        this.flag=flag;
        Engine.getInstance().getContactService().getObservableContacts().addObserver(this);
    }

    @Override
    protected void finalize() throws Throwable {
        Engine.getInstance().getContactService().getObservableContacts().deleteObserver(this);
        super.finalize();
    }

    /**
     * Swaps the list without calling notifyDataSetChanged, so the caller must notify for the view
     * to refresh.
     */
    public void setList(List<User> list) {
        mUserList = list;
    }

    @Override
    public int getCount() {
        return mUserList == null ? 0 : mUserList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        if(mUserList != null &&  mUserList.size() > position){
              return mUserList.get(position);
        }
        
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the char code of the first sort letter, for example 66 for "B"; empty sort letters
     * throw.
     */
    public int getSectionForPosition(int position) {
        return mUserList.get(position).getSortLetters().charAt(0);
    }

    /**
     * Scans linearly for the first user whose upper-cased sort letters start with the section
     * char, and returns -1 when none does.
     */
    public int getPositionForSection(int section) {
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
        final ViewHolder holder;
        // Inflates and caches child views only for new rows; recycled rows reuse the ViewHolder
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_selected_contacts, null);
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

        User user = (User) this.getItem(position);
        if (user != null) {
            int section = getSectionForPosition(position);
            holder.tvType.setVisibility(View.GONE);
            // With sort letters A, A, B, rows 0 and 2 show a header and row 1 hides it.
            if (position == getPositionForSection(section)) {
                holder.tvLetter.setVisibility(View.VISIBLE);
                holder.tvLetter.setText(user.getSortLetters());
            } else {
                holder.tvLetter.setVisibility(View.GONE);
            }

            if (holder.tvName != null) {
                holder.tvName.setText(user.getDisplayName());
            }

            // The default avatar is set explicitly so that a recycled row drops the previous
            // user's image.
            if (!TextUtils.isEmpty(user.getUrl())) {
                BitmapHelp.getInstance(mContext).display(holder.ivAvatar, FecUtil.formatAvatarUrl(user.getUrl()));
            } else {
                holder.ivAvatar.setImageResource(R.drawable.ic_default_avatar);
            }
        }
        // Visibility and check state are reset on every bind because recycled rows keep their old
        // values; no listener here writes taps back to the user.
        holder.check.setVisibility((flag== 1)?View.GONE:View.VISIBLE);
        holder.check.setChecked((user.isIfSelected())?true:false);
        return convertView;
    }

    /**
     * The body is empty, so contact changes reach this adapter without refreshing it.
     */
    @Override
    public void update(Observable observable, Object data) {

    }

    class ViewHolder {
        CheckBox check;
        ImageView ivAvatar;
        TextView tvName;
        TextView tvLetter;
        TextView tvType;
    }

}
