/*
 * Fills SystemNoticeFragment's bound view fields from a source view and hooks the back button to
 * the fragment's back method; unbind nulls the same four fields, so fragment code that runs after
 * unbind sees null views.
 */
package com.fenvero.acrophone.ui.system;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvero.acrophone.R;

public class SystemNoticeFragment$$ViewBinder<T extends com.fenvero.acrophone.ui.system.SystemNoticeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_title_back, "field 'mBackIv' and method 'back'");
    target.mBackIv = finder.castView(view, R.id.btn_title_back, "field 'mBackIv'");
    // The same view object fills mBackIv and carries this debouncing listener, which forwards a
    // tap to target.back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.tv_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.lv_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.lv_listview, "field 'mListView'");
    // findRequiredView fails with the quoted field name when an id is absent, so all four ids must
    // exist in the source layout.
    view = finder.findRequiredView(source, R.id.contact_list_all_loading, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.contact_list_all_loading, "field 'loadingLayout'");
  }

  @Override public void unbind(T target) {
    target.mBackIv = null;
    target.mTitle = null;
    target.mListView = null;
    target.loadingLayout = null;
  }
}
