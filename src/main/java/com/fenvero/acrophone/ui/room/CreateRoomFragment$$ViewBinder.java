/*
 * Binds the CreateRoomFragment's annotated views from a source, and clears them again. bind looks
 * up each required id through the Finder and casts it into the target's field. For the back icon
 * and the save text it also installs a debouncing click listener that calls target.back. unbind
 * nulls the same five fields, so the fragment drops its references to the views.
 */
package com.fenvero.acrophone.ui.room;

import android.view.View;

import com.fenvero.acrophone.R;

public class CreateRoomFragment$$ViewBinder<T extends com.fenvero.acrophone.ui.room.CreateRoomFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Both clickable views go to the same back method, which tells them apart by view id.
   * findRequiredView throws if an id is missing from the source, and the quoted text names the
   * field and method in that error.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'mBackIv' and method 'back'");
    target.mBackIv = finder.castView(view, R.id.iv_back, "field 'mBackIv'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_save, "field 'tv_save' and method 'back'");
    target.tv_save = finder.castView(view, R.id.tv_save, "field 'tv_save'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.lv_listview, "field 'mSelectLv'");
    target.mSelectLv = finder.castView(view, R.id.lv_listview, "field 'mSelectLv'");
    view = finder.findRequiredView(source, R.id.sidebar, "field 'mSideBar'");
    target.mSideBar = finder.castView(view, R.id.sidebar, "field 'mSideBar'");
    view = finder.findRequiredView(source, R.id.dialog, "field 'mDialog'");
    target.mDialog = finder.castView(view, R.id.dialog, "field 'mDialog'");
  }

  @Override public void unbind(T target) {
    target.mBackIv = null;
    target.tv_save = null;
    target.mSelectLv = null;
    target.mSideBar = null;
    target.mDialog = null;
  }
}
