/*
 * Binds six views of the duty sign-in screen into the activity's fields through ButterKnife's
 * Finder, and findRequiredView fails during bind if any listed id is absent. The back button also
 * gets a debounced listener that forwards to the activity's onClick(View), and unbind clears the
 * same six fields.
 */
package com.fenvero.acrophone.ui.sign;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvero.acrophone.R;

public class SignOnDutyActivity$$ViewBinder<T extends com.fenvero.acrophone.ui.sign.SignOnDutyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id is looked up once, then cast to the field's declared type; the description string
    // only appears in the error if the lookup or cast fails.
    view = finder.findRequiredView(source, R.id.tv_location, "field 'mLocationTv'");
    target.mLocationTv = finder.castView(view, R.id.tv_location, "field 'mLocationTv'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'mTimeTv'");
    target.mTimeTv = finder.castView(view, R.id.tv_time, "field 'mTimeTv'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.btn_title_back, "field 'ibtnBack' and method 'onClick'");
    target.ibtnBack = finder.castView(view, R.id.btn_title_back, "field 'ibtnBack'");
    // The debouncing listener ignores rapid repeat taps, so one quick double tap produces a single
    // onClick call on the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_remark, "field 'etRemark'");
    target.etRemark = finder.castView(view, R.id.et_remark, "field 'etRemark'");
    view = finder.findRequiredView(source, R.id.tv_type, "field 'tvType'");
    target.tvType = finder.castView(view, R.id.tv_type, "field 'tvType'");
  }

  /**
   * Clearing the fields stops the activity from keeping the views through them; the listener set
   * in bind stays on the view.
   */
  @Override public void unbind(T target) {
    target.mLocationTv = null;
    target.mTimeTv = null;
    target.mTvTitle = null;
    target.ibtnBack = null;
    target.etRemark = null;
    target.tvType = null;
  }
}
