/*
 * Connects PocMainActivity's annotated fields to the views of its inflated layout through
 * ButterKnife. bind looks up each required view by id and casts it into the matching field of the
 * target. For the back and option buttons, it also installs a click listener that forwards to the
 * activity's onClick. unbind clears each of those fields so the activity no longer holds the
 * views.
 */
package com.fenvero.acrophone.poc.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvero.acrophone.R;

/**
 * Auto generated code. DO NOT MODIFY.
 */
public class PocMainActivity$$ViewBinder<T extends PocMainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a layout missing any of these ids fails binding
   * rather than leaving a field null. The quoted description text only feeds that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ibtn_back, "field 'backIbtn' and method 'onClick'");
    target.backIbtn = finder.castView(view, R.id.ibtn_back, "field 'backIbtn'");
    // DebouncingOnClickListener passes one click and drops further clicks that arrive before its
    // re-enable runs on the main thread, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.poc_ibtn_option, "field 'optionIBtn' and method 'onClick'");
    target.optionIBtn = finder.castView(view, R.id.poc_ibtn_option, "field 'optionIBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.spinner_group, "field 'spinner'");
    target.spinner = finder.castView(view, R.id.spinner_group, "field 'spinner'");
    view = finder.findRequiredView(source, R.id.poc_ll_offline_tip, "field 'mOfflineTip'");
    target.mOfflineTip = finder.castView(view, R.id.poc_ll_offline_tip, "field 'mOfflineTip'");
    view = finder.findRequiredView(source, R.id.poc_tv_offline_tip, "field 'tvOfflineTip'");
    target.tvOfflineTip = finder.castView(view, R.id.poc_tv_offline_tip, "field 'tvOfflineTip'");
    view = finder.findRequiredView(source, R.id.poc_group_list, "field 'backgroundGroupNameLayout'");
    target.backgroundGroupNameLayout = finder.castView(view, R.id.poc_group_list, "field 'backgroundGroupNameLayout'");
    view = finder.findRequiredView(source, R.id.poc_group_list_tv, "field 'backgroundGroupName'");
    target.backgroundGroupName = finder.castView(view, R.id.poc_group_list_tv, "field 'backgroundGroupName'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
  }

  /**
   * Nulls exactly the nine fields that bind assigns. The click listeners stay attached to the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.backIbtn = null;
    target.optionIBtn = null;
    target.spinner = null;
    target.mOfflineTip = null;
    target.tvOfflineTip = null;
    target.backgroundGroupNameLayout = null;
    target.backgroundGroupName = null;
    target.viewPager = null;
    target.tabLayout = null;
  }
}
