/*
 * Binds group rows from a Cursor, showing each row's groupName column and a check box. Check state
 * lives in mChecked, one Boolean per row position: the constructor fills it, getView restores each
 * box from it, and each box's click listener writes back into it. For SELECT_CONTACT with a
 * non-empty Constants.SelectMember, that shared list itself is used, so taps change it too. The
 * adapter registers on the contact observable, and finalize removes it.
 */
package com.bw.acrophone.Utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Screens.ContactMultiSelect;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Group list adapter with selection check boxes
 */
public class GroupSelectAdapter extends BaseAdapter implements Observer {

    private List<String> mUserList;
    /**
     * Must hold at least getCount entries, since getView reads index position.
     */
    public List<Boolean> mChecked = new ArrayList<Boolean>();
    private final LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Must not be null, because the constructor and getCount call getCount on it directly.
     */
    private Cursor mGroupCursor;
    private final Handler mHandler = new Handler();
    private ContactMultiSelect.MULTI_SELECT_TYPE mType;

    public GroupSelectAdapter(Context context, Cursor cursor, ContactMultiSelect.MULTI_SELECT_TYPE type) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mGroupCursor = cursor;
        mType = type;
        if (mType == ContactMultiSelect.MULTI_SELECT_TYPE.SELECT_CONTACT && Constants.SelectMember != null
                && Constants.SelectMember.size() > 0) {
            mChecked = Constants.SelectMember;
        } else if (mType == ContactMultiSelect.MULTI_SELECT_TYPE.DELETE_GROUP) {
            if (mGroupCursor.getCount() != 0) {
                for (int i = 0; i < mGroupCursor.getCount(); i++) {
                    mChecked.add(false);
                }
            }
        } else {
            if (mGroupCursor.getCount() != 0) {
                for (int i = 0; i < mGroupCursor.getCount(); i++) {
                    mChecked.add(false);
                }
            }
        }
        Engine.getInstance().getContactService().getObservableContacts().addObserver(this);
    }

    @Override
    protected void finalize() throws Throwable {
        Engine.getInstance().getContactService().getObservableContacts().deleteObserver(this);
        super.finalize();
    }

    @Override
    public int getCount() {
        return mGroupCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns whether the move succeeded, not the row, and leaves the cursor at that position.
        return mGroupCursor.moveToPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.contact_item_group, null);
            holder.check = (CheckBox) convertView.findViewById(R.id.cb_select_group);
            holder.check.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (mGroupCursor != null) {
            // These two views are looked up on every bind instead of being cached in the holder.
            TextView groupname = (TextView) convertView.findViewById(R.id.tv_group_name);
            TextView count = (TextView) convertView.findViewById(R.id.tv_user_count);
            if (mGroupCursor != null && mGroupCursor.moveToPosition(position)) {
                groupname.setText(mGroupCursor.getString(mGroupCursor.getColumnIndex("groupName")));
                count.setVisibility(View.GONE);
            }
        }
        // A new listener per bind captures the current position, so a recycled box writes to the
        // right slot.
        holder.check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                mChecked.set(position, cb.isChecked());
            }
        });
        // setChecked does not fire the click listener, so restoring state here writes nothing
        // back.
        holder.check.setChecked(mChecked.get(position));
        return convertView;
    }

    class ViewHolder {
        CheckBox check;
    }

    /**
     * The body is empty, so contact changes do not refresh this adapter.
     */
    @Override
    public void update(Observable observable, Object data) {

    }

}
