/*
 * Binds ShareActivity's views for ButterKnife: three required views are found, cast and stored in
 * the target's fields, and the back button and the contact-select text both pass clicks to
 * target.onClick through DebouncingOnClickListener. unbind nulls only the three fields; the click
 * listeners stay on the views.
 */
package com.fenvero.acrophone.ui.message;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvero.acrophone.R;

public class ShareActivity$$ViewBinder<T extends ShareActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is not in the inflated layout,
    // so these ids and the layout must stay in step.
    view = finder.findRequiredView(source, R.id.ll_select_target, "field 'mSelectLayout'");
    target.mSelectLayout = finder.castView(view, R.id.ll_select_target, "field 'mSelectLayout'");
    view = finder.findRequiredView(source, R.id.lv_recently_chat, "field 'mRecentlyChatLv'");
    target.mRecentlyChatLv = finder.castView(view, R.id.lv_recently_chat, "field 'mRecentlyChatLv'");
    view = finder.findRequiredView(source, R.id.ll_share_screen, "field 'mScreenLayout'");
    target.mScreenLayout = finder.castView(view, R.id.ll_share_screen, "field 'mScreenLayout'");
    view = finder.findRequiredView(source, R.id.tv_select_contact, "method 'onClick'");
    // DebouncingOnClickListener drops a click that arrives while a previous one is still pending,
    // so a quick double tap opens the picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ibtn_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mSelectLayout = null;
    target.mRecentlyChatLv = null;
    target.mScreenLayout = null;
  }
}
