/*
 * Backs a contact-picker list where each row shows a contact's name, avatar, phone number with the
 * searched part in red, contact type, a selection checkbox and an alphabetical section header.
 * getView rebinds the adapter's own @Bind fields to the current row with ButterKnife, then fills
 * them from the SelectContact at that position. Section headers come from pairing
 * getSectionForPosition with getPositionForSection: a header shows only on the first row whose
 * sort letter matches. resetList swaps the backing list but does not notify the list view.
 */
package com.fenvero.acrophone.ui.room;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

class SearchContactAdapter extends BaseAdapter {
    /**
     * These view fields sit on the adapter itself, not on a holder, so they are overwritten on
     * every getView call and refer only to the row just bound.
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

    private LayoutInflater mInflater;
    private List<SelectContact> mList;
    private Context context;

    public SearchContactAdapter(List<SelectContact> list,Context context) {
        this.mList = list;
        this.context=context;
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void resetList(List<SelectContact> list) {
        this.mList=list;
    }

    @Override
    public int getCount() {
        return this.mList.size();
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
     * The section is the character code of the sort letter's first character, e.g. "B" gives 66.
     */
    public int getSectionForPosition(int position) {
        return mList.get(position).getSortLetter().charAt(0);
    }

    /**
     * Linear scan that skips null sort letters and returns the first index whose upper-cased first
     * character equals section, or -1 when none does; with sort letters A, B, B, section 66
     * returns 1.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mList.get(i).getSortLetter();
            if(sortStr!=null) {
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
        if (convertView == null) {
            // Inflates only when there is no recycled row to reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_create_room_contact, null);
        }
        // Points the adapter's fields at this row's children, so every line below writes into the
        // row being returned.
        ButterKnife.bind(this, convertView);

        if(FecUtil.isNullString(sc.getPhoneStr())){
            mNumTv.setVisibility(View.GONE);
        }else {
            mNumTv.setVisibility(View.VISIBLE);
            // The matched digits are coloured red: phone "13812345678" with search text "1234"
            // gives start 3 and end 7, so "1234" turns red.
            SpannableString spStr = new SpannableString(sc.getPhoneNum());
            int start = sc.getPhoneNum().indexOf(sc.getPhoneStr());
            int end = start + sc.getPhoneStr().length();
            spStr.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mNumTv.setText(spStr);
        }
        mNameTv.setText(sc.getName());
        if (!TextUtils.isEmpty(sc.getAvatar())) {
            BitmapHelp.getInstance(context).display(mAvatarCiv, FecUtil.formatAvatarUrl(sc.getAvatar()));
        } else {
            mAvatarCiv.setImageResource(R.drawable.ic_default_avatar);
        }
        if (sc.getType().equals(SelectContact.SelectContactType.enterprise)) {
            mTypeTv.setText(R.string.room_creat_enterprise);
        } else {
            mTypeTv.setText(R.string.room_creat_friend);
        }

        mCatalog.setText(sc.getSortLetter());
        // Contacts that cannot be picked get a different checkbox background; the checked state is
        // still set from isIfSelected below.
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

        // Shows the header only on the first row of its letter group: with rows A, B, B, row 1
        // shows "B" and row 2 hides it.
        int section = getSectionForPosition(position);
        if(position==getPositionForSection(section)){
            mCatalog.setVisibility(View.VISIBLE);
            mCatalog.setText(sc.getSortLetter());
        }else {
            mCatalog.setVisibility(View.GONE);
        }
        return convertView;
    }
}
