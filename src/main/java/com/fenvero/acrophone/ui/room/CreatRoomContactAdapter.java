/*
 * Feeds a ListView of selectable contacts for room creation. Each row shows an avatar, a name, a
 * type label, and a checkbox that reflects the contact's clickable and selected flags. Row views
 * are bound with ButterKnife onto fields of the adapter itself, so those fields point at whichever
 * row getView is filling. A section letter is shown only on the first row of its section, found by
 * pairing getSectionForPosition with the linear scan in getPositionForSection.
 */
package com.fenvero.acrophone.ui.room;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.view.CircleImageView;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.model.SelectContact;

import java.util.List;

/**
 * 创建群组-联系人Adapter
 */
class CreatRoomContactAdapter extends BaseAdapter {
    /**
     * Backing list read directly by getCount and getItem, so it must be non-null before the list
     * view asks for rows.
     */
    private List<SelectContact> mList;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Rebound on every getView call, so these fields hold the views of the row filled most
     * recently, not one set per row.
     */
    @Bind(R.id.civ_avatar)
    CircleImageView mAvatarCiv;
    @Bind(R.id.tv_user_name)
    TextView mNameTv;
    @Bind(R.id.tv_type)
    TextView mTypeTv;
    @Bind(R.id.cb_select)
    CheckBox mSelectCb;
    @Bind(R.id.catalog)
    TextView mCatalog;
    @Bind(R.id.tv_user_num)
    TextView mNumTv;

    public CreatRoomContactAdapter(List<SelectContact> _list, Context context) {
        this.mList = _list;
        this.context = context;
    }


    /**
     * Only swaps the reference; the list view keeps showing old rows until notifyDataSetChanged is
     * called.
     */
    public void resetList(List<SelectContact> list) {
        this.mList = list;
    }

    public List<SelectContact> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public SelectContact getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the char code of the sort letter's first character, e.g. "A" gives 65; the sort
     * letter must be non-empty here.
     */
    public int getSectionForPosition(int position) {
        return mList.get(position).getSortLetter().charAt(0);
    }

    /**
     * Scans from the top for the first row whose upper-cased sort letter starts with the section
     * char, skipping null sort letters; -1 means no row matched. The scan is O(n) and runs once
     * per getView.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mList.get(i).getSortLetter();
            if (sortStr != null) {
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectContact sc = getItem(position);

        // Reuses the recycled row when given one; otherwise inflates the contact row layout with
        // no parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_create_room_contact, null);
        }

        // Points the adapter's fields at this row's views, so every setter below writes into this
        // row.
        ButterKnife.bind(this, convertView);

        // The phone number is filled in but kept hidden.
        mNumTv.setVisibility(View.GONE);
        mNumTv.setText(sc.getPhoneStr());
        mNameTv.setText(sc.getName());
        if (!TextUtils.isEmpty(sc.getAvatar())) {
            BitmapHelp.getInstance(context).display(mAvatarCiv, FecUtil.formatAvatarUrl(sc.getAvatar()));
        } else {
            mAvatarCiv.setImageResource(R.drawable.ic_default_avatar);
        }
        // Only the enterprise type gets the enterprise label; every other type shows the friend
        // label. getType must not be null.
        if (sc.getType().equals(SelectContact.SelectContactType.enterprise)) {
            mTypeTv.setText(R.string.room_creat_enterprise);
        } else {
            mTypeTv.setText(R.string.room_creat_friend);
        }
        mCatalog.setText(sc.getSortLetter());

        // The background marks whether the contact can be picked; the checked state is set
        // separately from the selected flag.
        if (!mList.get(position).isIfClickable()) {
            mSelectCb.setBackgroundResource(R.drawable.checkbox_unable);
        } else {
            mSelectCb.setBackgroundResource(R.drawable.checkbox_circular_green);
        }
        if (mList.get(position).isIfSelected()) {
            mSelectCb.setChecked(true);
        } else {
            mSelectCb.setChecked(false);
        }

        // For sort letters A, A, B: row 0 maps to section 65 and the scan returns 0, so its header
        // shows. Row 1's scan also returns 0, so it is hidden. Row 2's scan returns 2, so it
        // shows.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            mCatalog.setVisibility(View.VISIBLE);
            mCatalog.setText(sc.getSortLetter());
        } else {
            mCatalog.setVisibility(View.GONE);
        }
        return convertView;
    }

}
