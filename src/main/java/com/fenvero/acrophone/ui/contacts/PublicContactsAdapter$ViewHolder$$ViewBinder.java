/*
 * ButterKnife uses this binding class for PublicContactsAdapter.ViewHolder. bind looks up each of
 * the five item views by resource id in source and assigns it to the matching holder field, and
 * unbind clears those fields. Every lookup is required, so a layout that lacks one of the ids
 * makes bind fail, with the quoted field name in the error message.
 */
package com.fenvero.acrophone.ui.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bw.acrophone.view.CircleImageView;
import com.fenvero.acrophone.R;

public class PublicContactsAdapter$ViewHolder$$ViewBinder<T extends PublicContactsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_catalog, "field 'mIndexTv'");
        target.mIndexTv = finder.castView(view, R.id.tv_catalog, "field 'mIndexTv'");
        view = finder.findRequiredView(source, R.id.civ_avatar, "field 'mAvatarCiv'");
        target.mAvatarCiv = finder.castView(view, R.id.civ_avatar, "field 'mAvatarCiv'");
        view = finder.findRequiredView(source, R.id.tv_user_name, "field 'mContactName'");
        target.mContactName = finder.castView(view, R.id.tv_user_name, "field 'mContactName'");
        view = finder.findRequiredView(source, R.id.tv_contact_online_state, "field 'mOnlineState'");
        target.mOnlineState = finder.castView(view, R.id.tv_contact_online_state, "field 'mOnlineState'");
        view = finder.findRequiredView(source, R.id.iv_contact_device_type, "field 'mDeviceIv'");
        target.mDeviceIv = finder.castView(view, R.id.iv_contact_device_type, "field 'mDeviceIv'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops the holder's references to the item views.
        target.mIndexTv = null;
        target.mAvatarCiv = null;
        target.mContactName = null;
        target.mOnlineState = null;
        target.mDeviceIv = null;
    }
}
