/*
 * Fills the six view fields of a SearchContactAdapter from a layout and clears them again. bind
 * looks each id up through the finder, which requires the view to exist, then casts it to the
 * field's type; the quoted field name goes into the finder's error text. unbind nulls the same six
 * fields. The adapter calls ButterKnife.bind on every row in getView, so after each call the
 * fields point at that row's views.
 */
package com.fenvero.acrophone.ui.room;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bw.acrophone.view.CircleImageView;
import com.fenvero.acrophone.R;

public class SearchContactAdapter$$ViewBinder<T extends SearchContactAdapter>
    implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds the view by id in source, then casts it to the declared field type
   * before assigning it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.civ_avatar, "field 'mAvatarCiv'");
    target.mAvatarCiv = (CircleImageView) finder.castView(view, R.id.civ_avatar, "field 'mAvatarCiv'");
    view = finder.findRequiredView(source, R.id.tv_user_name, "field 'mNameTv'");
    target.mNameTv = (TextView) finder.castView(view, R.id.tv_user_name, "field 'mNameTv'");
    view = finder.findRequiredView(source, R.id.tv_type, "field 'mTypeTv'");
    target.mTypeTv = (TextView) finder.castView(view, R.id.tv_type, "field 'mTypeTv'");
    view = finder.findRequiredView(source, R.id.cb_select, "field 'mSelectCb'");
    target.mSelectCb = (CheckBox) finder.castView(view, R.id.cb_select, "field 'mSelectCb'");
    view = finder.findRequiredView(source, R.id.catalog, "field 'mCatalog'");
    target.mCatalog = (TextView) finder.castView(view, R.id.catalog, "field 'mCatalog'");
    view = finder.findRequiredView(source, R.id.tv_user_num, "field 'mNumTv'");
    target.mNumTv = (TextView) finder.castView(view, R.id.tv_user_num, "field 'mNumTv'");
  }

  /**
   * Drops the references so the target no longer holds on to the last row's views.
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
