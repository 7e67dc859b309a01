/*
 * Binds DebugFragment's five annotated views and their listeners. bind looks up each view id in
 * source through finder, stores the view in the matching field of target, and attaches a listener
 * that forwards to the fragment's onClick, onCheckedChanged or onItemSelected. unbind clears the
 * same five fields. The description strings are used in the errors finder raises when a required
 * view is missing or has the wrong type.
 */
package com.fenvero.acrophone.ui.debug;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvero.acrophone.R;

public class DebugFragment$$ViewBinder<T extends DebugFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ibtn_back, "field 'mBackIbtn' and method 'onClick'");
    target.mBackIbtn = finder.castView(view, R.id.ibtn_back, "field 'mBackIbtn'");
    // DebouncingOnClickListener ignores repeated clicks that come in quick succession and passes
    // the rest to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sc_print_log, "field 'mLogSc' and method 'onCheckedChanged'");
    target.mLogSc = finder.castView(view, R.id.sc_print_log, "field 'mLogSc'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          // Only the new checked state is passed on; the button argument is dropped.
          target.onCheckedChanged(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.sp_log_level, "field 'mLevelSp' and method 'onItemSelected'");
    target.mLevelSp = finder.castView(view, R.id.sp_log_level, "field 'mLevelSp'");
    ((AdapterView<?>) view).setOnItemSelectedListener(
      new AdapterView.OnItemSelectedListener() {
        @Override public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
          // Only the selected position reaches the fragment; an empty selection is ignored.
          target.onItemSelected(p2);
        }

        @Override public void onNothingSelected(AdapterView<?> p0) {
        }
      });
    // The back button and both layouts share one onClick, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.ll_local_db, "field 'mDbLayout' and method 'onClick'");
    target.mDbLayout = finder.castView(view, R.id.ll_local_db, "field 'mDbLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_local_file, "field 'mFileLayout' and method 'onClick'");
    target.mFileLayout = finder.castView(view, R.id.ll_local_file, "field 'mFileLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // Clearing the fields lets the fragment let go of its view references after unbinding.
    target.mBackIbtn = null;
    target.mLogSc = null;
    target.mLevelSp = null;
    target.mDbLayout = null;
    target.mFileLayout = null;
  }
}
