/*
 * Binds the title TextView of a MultiFragmentActivity: bind looks up the required view by its id,
 * casts it and stores it in titleTv, and unbind sets that field back to null.
 */
package com.fenvero.acrophone.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvero.acrophone.R;

public class MultiFragmentActivity$$ViewBinder<T extends MultiFragmentActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_window_title, "field 'titleTv'");
    target.titleTv = (TextView) finder.castView(view, R.id.tv_window_title, "field 'titleTv'");
  }

  @Override public void unbind(T target) {
    target.titleTv = null;
  }
}
