/*
 * Binds the notice detail fragment's five views into its fields through ButterKnife's Finder,
 * failing during bind if any required id is missing. The back button gets a debounced listener
 * calling back(View), and unbind nulls all five fields.
 */
package com.fenvero.acrophone.ui.system;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvero.acrophone.R;

public class SystemNoticeDetailFragment$$ViewBinder<T extends com.fenvero.acrophone.ui.system.SystemNoticeDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_title_back, "field 'mBackIv' and method 'back'");
    target.mBackIv = finder.castView(view, R.id.btn_title_back, "field 'mBackIv'");
    // Rapid repeat taps are dropped, so the host activity's finish() is requested once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.tv_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.sender, "field 'senderTv'");
    target.senderTv = finder.castView(view, R.id.sender, "field 'senderTv'");
    view = finder.findRequiredView(source, R.id.content, "field 'contentTv'");
    target.contentTv = finder.castView(view, R.id.content, "field 'contentTv'");
  }

  /**
   * Called from the fragment's onDestroyView, so the fields are null whenever no view exists.
   */
  @Override public void unbind(T target) {
    target.mBackIv = null;
    target.mTitle = null;
    target.titleTv = null;
    target.senderTv = null;
    target.contentTv = null;
  }
}
