/*
 * Binds and unbinds the six row views of CreatRoomContactAdapter. bind looks up each id in the
 * source view, casts it to the field's type and stores it on the target. unbind nulls the same
 * fields. The adapter's getView calls ButterKnife.bind for every row, which lands in bind here.
 */
package com.fenvero.acrophone.ui.room;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvero.acrophone.R;

public class CreatRoomContactAdapter$$ViewBinder<T extends CreatRoomContactAdapter> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing, so every id
    // here must exist in the row layout.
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

  /**
   * Clears each field set in bind, so the target no longer holds the row's views.
   */
  @Override public void unbind(T target) {
    target.mAvatarCiv = null;
    target.mNameTv = null;
    target.mTypeTv = null;
    target.mSelectCb = null;
    target.mCatalog = null;
    target.mNumTv = null;
  }
}
