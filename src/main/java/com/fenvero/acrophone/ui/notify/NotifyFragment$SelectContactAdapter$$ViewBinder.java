/*
 * Binds the five views of one contact row to fields of the adapter, and getView calls this for
 * every row it draws. Because the fields live on the adapter rather than on each row, each bind
 * overwrites the references left by the previous row.
 */
package com.fenvero.acrophone.ui.notify;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvero.acrophone.R;

public class NotifyFragment$SelectContactAdapter$$ViewBinder<T extends NotifyFragment.SelectContactAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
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
  }

  /**
   * Clears the row view references left by the last bind.
   */
  @Override public void unbind(T target) {
    target.mAvatarCiv = null;
    target.mNameTv = null;
    target.mTypeTv = null;
    target.mSelectCb = null;
    target.mCatalog = null;
  }
}
