/*
 * Backs a list of enterprise contacts. Each row shows an avatar, the display name, an online or
 * offline label with a device icon taken from XMPP presence, and a letter header when its sort
 * letters differ from the row above. The caller supplies the list, either in the constructor or
 * through reset. getPositionForSection lets a letter sidebar jump to the first contact whose sort
 * letters start with a given letter. Headers and jumps work best when rows are ordered by sort
 * letters, because headers only compare each row with the one before it.
 */
package com.fenvero.acrophone.ui.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bw.acrophone.view.CircleImageView;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.util.List;

import org.jivesoftware.smack.packet.Presence;

/**
 * @描述 企业通讯录适配器
 */

public class PublicContactsAdapter extends BaseAdapter {
    private Context mContext;
    private List<User> mContactList;

    public PublicContactsAdapter(Context context, List<User> contactList) {
        this.mContext = context;
        this.mContactList = contactList;
    }

    @Override
    public int getCount() {
        // A null list, as PublicContactsFragment passes before its first load, shows no rows.
        if (mContactList == null) {
            return 0;
        }
        return mContactList.size();
    }

    @Override
    public User getItem(int position) {
        return mContactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay stable across reset.
        return position;
    }

    public void reset(List<User> contactList) {
        // Replaces the list reference without notifying the list view; the caller must call
        // notifyDataSetChanged, as PublicContactsFragment.updateContacts does.
        this.mContactList = contactList;
    }

    /**
     * 获取首字母为该字母的第一个联系人的位置
     *
     * @param position 首字母
     * @return 位置，没有则为 -1
     */
    public int getPositionForSection(int position) {
        // Linear scan in list order that returns the first match, skipping contacts whose sort
        // letters are null. Each first char is upper-cased before comparing, so for sort letters
        // "a", "B", "b" and the char 'B' the result is 1.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mContactList.get(i).getSortLetters();
            if(sortStr != null){
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == position) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView != null) {
            // A recycled row already carries its holder in its tag, so its views are not looked up
            // again.
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_public_contact_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        // item 内容
        User contact = getItem(position);

        FecUtil.displayImage(mContext, viewHolder.mAvatarCiv, FecUtil.formatAvatarUrl(contact.getUrl()), R.drawable.ic_default_avatar);

        viewHolder.mContactName.setText(contact.getDisplayName());
        // Re-enabled on every bind because a recycled row may have been disabled for an offline
        // contact.
        viewHolder.mAvatarCiv.setEnabled(true);
        // Contacts without a JID have no presence to look up, so both the state label and the
        // device icon are hidden.
        if (TextUtils.isEmpty(contact.getJID())) {
            viewHolder.mOnlineState.setVisibility(View.GONE);
            viewHolder.mDeviceIv.setVisibility(View.GONE);
        } else {
            Presence presence = XmppEngine.getInstance().getStatusManager().getPresenceByJid(contact.getJID());
            // A presence whose status is "Hide" is shown as offline, the same as having no
            // presence at all.
            if (presence != null && !"Hide".equals(presence.getStatus())) {
                viewHolder.mOnlineState.setText(R.string.online_state);
                // The sender address is matched by substring in this order, so an address
                // containing both "pc" and "android" gets the PC icon. An address matching none of
                // them also falls back to the PC icon.
                if (presence.getFrom().contains("pc")) {
                    viewHolder.mDeviceIv.setImageResource(R.drawable.ic_device_pc);
                } else if (presence.getFrom().contains("android")) {
                    viewHolder.mDeviceIv.setImageResource(R.drawable.ic_device_android);
                } else if (presence.getFrom().contains("ios")) {
                    viewHolder.mDeviceIv.setImageResource(R.drawable.ic_device_ios);
                } else {
                    viewHolder.mDeviceIv.setImageResource(R.drawable.ic_device_pc);
                }
                viewHolder.mDeviceIv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mOnlineState.setText(R.string.offline_state);
                viewHolder.mDeviceIv.setVisibility(View.GONE);
                viewHolder.mAvatarCiv.setEnabled(false);
            }
            viewHolder.mOnlineState.setVisibility(View.VISIBLE);
        }
        // title信息
        if (position < 1) {
            // The first row always shows its header; later rows show one only when their sort
            // letters differ from the previous row's. For example, rows with A, A, B show headers
            // at positions 0 and 2.
            viewHolder.mIndexTv.setVisibility(View.VISIBLE);
            viewHolder.mIndexTv.setText(contact.getSortLetters());
        } else {
            User preContact = getItem(position - 1);
            // 该首字母是否是新的
            if (TextUtils.equals(preContact.getSortLetters(), contact.getSortLetters())) {
                viewHolder.mIndexTv.setVisibility(View.GONE);
            } else {
                viewHolder.mIndexTv.setVisibility(View.VISIBLE);
                viewHolder.mIndexTv.setText(contact.getSortLetters());
            }
        }
        return convertView;
    }


    public static class ViewHolder {

        @Bind(R.id.tv_catalog)
        TextView mIndexTv;
        @Bind(R.id.civ_avatar)
        CircleImageView mAvatarCiv;
        @Bind(R.id.tv_user_name)
        TextView mContactName;
        @Bind(R.id.tv_contact_online_state)
        TextView mOnlineState;
        @Bind(R.id.iv_contact_device_type)
        ImageView mDeviceIv;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
