/*
 * Binds the six views of one contact row into the adapter's own fields rather than into a per-row
 * holder, so each bind overwrites the previous row's references. This is why getView rebinds every
 * row before filling it. unbind nulls all six fields.
 */
package com.fenvero.acrophone.ui.room;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bw.acrophone.view.CircleImageView;
import com.fenvero.acrophone.R;

public class InviteMemberFragment$SelectContactAdapter$$ViewBinder<T extends InviteMemberFragment.SelectContactAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // All six ids must exist in the row layout that getView inflates, item_create_room_contact, or
    // the lookup fails.
    view = finder.findRequiredView(source, R.id.civ_avatar, "field 'mAvatarCiv'");
    target.mAvatarCiv = finder.castView(view, R.id.civ_avatar, "field 'mAvatarCiv'");
    view = finder.findRequiredView(source, R.id.tv_user_name, "field 'mNameTv'");
    target.mNameTv = finder.castView(view, R.id.tv_user_name, "field 'mNameTv'");
    view = finder.findRequiredView(source, R.id.tv_type, "field 'mTypeTv'");
    target.mTypeTv = finder.castView(view, R.id.tv_type, "field 'mTypeTv'");
    view = finder.findRequiredView(source, R.id.cb_select, "field 'mSelectCb'");
    target.mSelectCb = finder.castView(view, R.id.cb_select, "field 'mSelectCb'");
    view = finder.findRequiredView(source, R.id.catalog, "field 'mCatalog'");
    target.mCatalog = finder.castView(view, R.id.catalog, "field 'mCatalog'");
    view = finder.findRequiredView(source, R.id.tv_user_num, "field 'mNumTv'");
    target.mNumTv = finder.castView(view, R.id.tv_user_num, "field 'mNumTv'");
  }

  @Override public void unbind(T target) {
    target.mAvatarCiv = null;
    target.mNameTv = null;
    target.mTypeTv = null;
    target.mSelectCb = null;
    target.mCatalog = null;
    target.mNumTv = null;
  }
}
