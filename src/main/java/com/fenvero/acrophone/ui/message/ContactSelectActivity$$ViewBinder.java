/*
 * Wires ContactSelectActivity to its layout: four required views are found by id and cast into the
 * activity's fields, and clicks on the ok and back buttons are sent to the activity's onClick
 * through debouncing listeners; unbind clears the fields again.
 */
package com.fenvero.acrophone.ui.message;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvero.acrophone.R;

public class ContactSelectActivity$$ViewBinder<T extends com.fenvero.acrophone.ui.message.ContactSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The text names the field and method for the error raised when the view is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.ibtn_ok, "field 'mOkIbtn' and method 'onClick'");
    target.mOkIbtn = finder.castView(view, R.id.ibtn_ok, "field 'mOkIbtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.sidebar, "field 'mSideBar'");
    target.mSideBar = finder.castView(view, R.id.sidebar, "field 'mSideBar'");
    view = finder.findRequiredView(source, R.id.dialog, "field 'mLetterTv'");
    target.mLetterTv = finder.castView(view, R.id.dialog, "field 'mLetterTv'");
    view = finder.findRequiredView(source, R.id.lv_listview, "field 'mContactsLv'");
    target.mContactsLv = finder.castView(view, R.id.lv_listview, "field 'mContactsLv'");
    // The back button is bound for its click only, with no field.
    view = finder.findRequiredView(source, R.id.ibtn_back, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.mOkIbtn = null;
    target.mSideBar = null;
    target.mLetterTv = null;
    target.mContactsLv = null;
  }
}
