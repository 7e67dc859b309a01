/*
 * Looks up each view of the notify fragment's layout by id, casts it and stores it in the matching
 * fragment field, and routes the fax row's clicks to the fragment's click method. The fragment's
 * ButterKnife.bind and ButterKnife.unbind calls drive bind and unbind.
 */
package com.fenvero.acrophone.ui.notify;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvero.acrophone.R;

public class NotifyFragment$$ViewBinder<T extends NotifyFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent from the layout, so
    // every field set here is non-null after bind returns.
    view = finder.findRequiredView(source, R.id.notify_content, "field 'contentEt'");
    target.contentEt = finder.castView(view, R.id.notify_content, "field 'contentEt'");
    view = finder.findRequiredView(source, R.id.lv_listview, "field 'mSelectLv'");
    target.mSelectLv = finder.castView(view, R.id.lv_listview, "field 'mSelectLv'");
    view = finder.findRequiredView(source, R.id.sidebar, "field 'mSideBar'");
    target.mSideBar = finder.castView(view, R.id.sidebar, "field 'mSideBar'");
    view = finder.findRequiredView(source, R.id.dialog, "field 'mDialog'");
    target.mDialog = finder.castView(view, R.id.dialog, "field 'mDialog'");
    view = finder.findRequiredView(source, R.id.notify_content_ll, "field 'contentLayout'");
    target.contentLayout = finder.castView(view, R.id.notify_content_ll, "field 'contentLayout'");
    // The description names both the field and the method because this one view gets both the
    // field and the click listener.
    view = finder.findRequiredView(source, R.id.notify_fax_ll, "field 'faxLayout' and method 'click'");
    target.faxLayout = finder.castView(view, R.id.notify_fax_ll, "field 'faxLayout'");
    // DebouncingOnClickListener drops rapid repeated taps before forwarding to click, so one tap
    // opens one chooser.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.click(v);
      }
    });
    view = finder.findRequiredView(source, R.id.notify_fax, "field 'faxTv'");
    target.faxTv = finder.castView(view, R.id.notify_fax, "field 'faxTv'");
  }

  /**
   * Clears every view reference that bind set, so the fragment keeps no views once onDestroyView
   * has run; the click listener stays on the view itself.
   */
  @Override public void unbind(T target) {
    target.contentEt = null;
    target.mSelectLv = null;
    target.mSideBar = null;
    target.mDialog = null;
    target.contentLayout = null;
    target.faxLayout = null;
    target.faxTv = null;
  }
}
