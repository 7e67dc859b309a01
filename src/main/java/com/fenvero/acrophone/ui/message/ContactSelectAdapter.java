/*
 * Backs the contact picker's list, one row per User with avatar, name and UC id, and a checkbox in
 * multi-select mode. Rows are grouped by the first character of each user's sort letters:
 * getPositionForSection finds the first row of a letter, and getView shows the letter header only
 * on that row. Checked state is read from mSelectedMap, which the activity fills through
 * addSelectedUser and removeSelecteduser, so recycled rows redraw the right state. The list is
 * replaced through reset, after which the caller must notify the adapter.
 */
package com.fenvero.acrophone.ui.message;

import android.content.Context;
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
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.FecUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ContactSelectAdapter extends BaseAdapter implements Observer {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Null until reset is called; getCount reports 0 meanwhile.
     */
    private List<User> mUserList;
    private boolean mIsMultiSelect = true;
    /**
     * Selected users by member ID; a row is checked exactly when its member ID is a key here.
     */
    private Map<String, User> mSelectedMap;

    class ViewHolder {
        CheckBox check;
        ImageView ivAvatar;
        TextView tvLetter;
        TextView tvName;
        TextView tvType;
    }


    public ContactSelectAdapter(Context context, boolean isMultiSelect) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mIsMultiSelect = isMultiSelect;
        mSelectedMap = new HashMap<>();
    }

    public void addSelectedUser(String memberId, User user) {
        mSelectedMap.put(memberId, user);
    }

    public void removeSelecteduser(String memberId) {
        mSelectedMap.remove(memberId);
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * When collected, detaches this adapter from the contact service's observable contacts.
     */
    @Override
    protected void finalize() throws Throwable {
        Engine.getInstance().getContactService().getObservableContacts().deleteObserver(this);
        super.finalize();
    }

    /**
     * Replaces the reference without redrawing; the caller calls notifyDataSetChanged.
     */
    public void reset(List<User> users) {
        this.mUserList = users;
    }

    @Override
    public int getCount() {
        return mUserList == null ? 0 : mUserList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end, or a missing list, give null rather than an exception.
        return (mUserList != null && mUserList.size() > position) ? mUserList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the char code of the first sort letter as it stands, not upper-cased: "B" gives 66.
     */
    public int getSectionForPosition(int position) {
        return mUserList.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类首字母的Char ascii值获取其第一次出现的位置，找不到时返回-1
     */
    public int getPositionForSection(int section) {
        // Linear scan for the first match; with sort letters A, B, B, section 66 gives position 1.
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
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root layout's own layout params are not applied.
            view = mInflater.inflate(R.layout.item_create_room_contact, null);
            holder.check = (CheckBox) view.findViewById(R.id.cb_select);
            holder.check.setVisibility(View.VISIBLE);
            holder.ivAvatar = ((ImageView) view.findViewById(R.id.civ_avatar));
            holder.tvName = ((TextView) view.findViewById(R.id.tv_user_name));
            holder.tvLetter = ((TextView) view.findViewById(R.id.catalog));
            holder.tvType = (TextView) view.findViewById(R.id.tv_type);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        User user = (User) getItem(position);
        if (user != null) {
            int section = getSectionForPosition(position);
            holder.tvType.setVisibility(View.GONE);
            // The header shows only on the first row of its letter; for A, B, B it shows on rows 0
            // and 1, not row 2.
            if (position == getPositionForSection(section)) {
                holder.tvLetter.setVisibility(View.VISIBLE);
                holder.tvLetter.setText(user.getSortLetters());
            } else {
                holder.tvLetter.setVisibility(View.GONE);
            }
            if (holder.tvName != null) {
                // The UC id follows the name in parentheses: display name "A" with UC id "7" reads
                // "A(7)".
                holder.tvName.setText(user.getDisplayName() + "(" + user.getUcId() + ")");
            }
            // 加载头像
            if (!TextUtils.isEmpty(user.getUrl())) {
                BitmapHelp.getInstance(mContext).display(holder.ivAvatar, FecUtil.formatAvatarUrl(user.getUrl()));
            } else {
                holder.ivAvatar.setImageResource(R.drawable.ic_default_avatar);
            }
        }

        // Checkbox visibility is set on every bind, since a recycled row may come from either
        // setting.
        if (mIsMultiSelect) {
            holder.check.setVisibility(View.VISIBLE);
            if (mSelectedMap.get(user.getMemberID()) != null) {
                holder.check.setChecked(true);
            } else {
                holder.check.setChecked(false);
            }
        } else {
            holder.check.setVisibility(View.GONE);
        }

        return view;
    }
}
