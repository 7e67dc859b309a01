/*
 * Looks up the data-clean fragment's back button and title view in the inflated layout and assigns
 * them to the fragment's fields. Clicks on the back button are routed to back(), and unbind sets
 * both fields back to null.
 */
package com.fenvero.acrophone.ui.setting;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvero.acrophone.R;

public class SettingDatacleanFragment$$ViewBinder<T extends SettingDatacleanFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_title_back, "field 'mBackIv' and method 'back'");
    target.mBackIv = finder.castView(view, R.id.btn_title_back, "field 'mBackIv'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so several fast taps
    // call back() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.tv_title, "field 'mTitle'");
  }

  @Override public void unbind(T target) {
    target.mBackIv = null;
    target.mTitle = null;
  }
}
