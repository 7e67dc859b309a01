/*
 * Connects a SettingAboutFragment to its inflated layout. bind looks up each required view by id,
 * stores seven typed views in the fragment's fields, and sends clicks on eight views to the
 * fragment's back method, which then branches on the clicked view's id. unbind clears the seven
 * stored view fields once the layout is gone.
 */
package com.fenvero.acrophone.ui.setting;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvero.acrophone.R;

/**
 * Keeps no state of its own; everything it sets up is written onto the target fragment and its
 * views.
 */
public class SettingAboutFragment$$ViewBinder<T extends com.fenvero.acrophone.ui.setting.SettingAboutFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The one local is reused for each lookup in turn, so each listener must be attached before
    // the next lookup replaces it.
    View view;
    // findRequiredView fails with an error naming the description string if the id is absent from
    // the layout, so every listed id must exist in setting_about.
    view = finder.findRequiredView(source, R.id.img_logo, "field 'mLogoIv' and method 'back'");
    // castView converts the found view to the field's declared type, naming the field in the error
    // if the types do not match.
    target.mLogoIv = finder.castView(view, R.id.img_logo, "field 'mLogoIv'");
    // DebouncingOnClickListener ignores a repeat click that arrives before the previous one has
    // been handled, then passes the clicked view to back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_title_back, "field 'mBackIv' and method 'back'");
    target.mBackIv = finder.castView(view, R.id.btn_title_back, "field 'mBackIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.current_version, "field 'mCurVersionTv'");
    target.mCurVersionTv = finder.castView(view, R.id.current_version, "field 'mCurVersionTv'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.tv_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.about_introduce, "field 'mInroLayout' and method 'back'");
    target.mInroLayout = finder.castView(view, R.id.about_introduce, "field 'mInroLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_new_version, "field 'mNewVersionTv'");
    target.mNewVersionTv = finder.castView(view, R.id.tv_new_version, "field 'mNewVersionTv'");
    view = finder.findRequiredView(source, R.id.tv_update_time, "field 'mUpdateTimeTv'");
    target.mUpdateTimeTv = finder.castView(view, R.id.tv_update_time, "field 'mUpdateTimeTv'");
    // These four views are only click sources and are never stored on the fragment.
    view = finder.findRequiredView(source, R.id.about_check_new_version, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.about_question, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.about_feed_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_scan_code, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_scan, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the stored fields are cleared; the click listeners set in bind stay on the views.
    target.mLogoIv = null;
    target.mBackIv = null;
    target.mCurVersionTv = null;
    target.mTitle = null;
    target.mInroLayout = null;
    target.mNewVersionTv = null;
    target.mUpdateTimeTv = null;
  }
}
