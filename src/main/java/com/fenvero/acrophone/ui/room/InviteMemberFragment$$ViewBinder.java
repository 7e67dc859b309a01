/*
 * Binds the invite fragment's views: each required view is found by id in the source, cast, and
 * stored in the target's field. Clicks on the back icon, save button and search bar all go to
 * target.back, which switches on the clicked id. DebouncingOnClickListener wraps each click.
 * unbind nulls the five stored fields.
 */
package com.fenvero.acrophone.ui.room;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bw.acrophone.Utils.NSideBar;
import com.fenvero.acrophone.R;

public class InviteMemberFragment$$ViewBinder<T extends InviteMemberFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method that need this view, so a layout missing
    // iv_back fails with a message naming both.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'mBackIv' and method 'back'");
    target.mBackIv = finder.castView(view, R.id.iv_back, "field 'mBackIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_save, "field 'mSaveBtn' and method 'back'");
    target.mSaveBtn = finder.castView(view, R.id.btn_save, "field 'mSaveBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lv_listview, "field 'mSelectLv'");
    target.mSelectLv = finder.castView(view, R.id.lv_listview, "field 'mSelectLv'");
    view = finder.findRequiredView(source, R.id.sidebar, "field 'mSideBar'");
    target.mSideBar = finder.castView(view, R.id.sidebar, "field 'mSideBar'");
    view = finder.findRequiredView(source, R.id.dialog, "field 'mDialog'");
    target.mDialog = finder.castView(view, R.id.dialog, "field 'mDialog'");
    // The search bar gets only a click listener and no field, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.room_creat_search, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mBackIv = null;
    target.mSaveBtn = null;
    target.mSelectLv = null;
    target.mSideBar = null;
    target.mDialog = null;
  }
}
