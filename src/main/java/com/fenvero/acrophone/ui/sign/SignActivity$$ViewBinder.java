/*
 * Looks up seven views of the check-in activity's layout by id and assigns them to its fields. The
 * back button gets a debounced click listener that calls the activity's onClick. unbind sets all
 * seven fields back to null so the activity stops holding those views.
 */
package com.fenvero.acrophone.ui.sign;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvero.acrophone.R;

public class SignActivity$$ViewBinder<T extends SignActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout. The quoted text names the field
    // in that error message.
    view = finder.findRequiredView(source, R.id.tv_location, "field 'mLocationTv'");
    target.mLocationTv = finder.castView(view, R.id.tv_location, "field 'mLocationTv'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'mTimeTv'");
    target.mTimeTv = finder.castView(view, R.id.tv_time, "field 'mTimeTv'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    // SignActivity.onCreate later sets its own listener on this same button after binding, which
    // replaces this debounced one.
    view = finder.findRequiredView(source, R.id.btn_title_back, "field 'ibtnBack' and method 'onClick'");
    target.ibtnBack = finder.castView(view, R.id.btn_title_back, "field 'ibtnBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_remark, "field 'etRemark'");
    target.etRemark = finder.castView(view, R.id.et_remark, "field 'etRemark'");
    view = finder.findRequiredView(source, R.id.tv_type, "field 'tvType'");
    target.tvType = finder.castView(view, R.id.tv_type, "field 'tvType'");
    // The select_all view is assigned to tvRight, which the activity turns into its link to the
    // statistics list.
    view = finder.findRequiredView(source, R.id.select_all, "field 'tvRight'");
    target.tvRight = finder.castView(view, R.id.select_all, "field 'tvRight'");
  }

  @Override public void unbind(T target) {
    target.mLocationTv = null;
    target.mTimeTv = null;
    target.mTvTitle = null;
    target.ibtnBack = null;
    target.etRemark = null;
    target.tvType = null;
    target.tvRight = null;
  }
}
