/*
 * Binds the rv_index RecyclerView of an AddToRoomActivity: bind finds the required view, casts it
 * and assigns it to mOrganizationLevelRv, and unbind sets that field back to null.
 */
package com.fenvero.acrophone.ui.contacts;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.fenvero.acrophone.R;

public class AddToRoomActivity$$ViewBinder<T extends AddToRoomActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.rv_index, "field 'mOrganizationLevelRv'");
    target.mOrganizationLevelRv = (RecyclerView) finder.castView(view, R.id.rv_index, "field 'mOrganizationLevelRv'");
  }

  @Override public void unbind(T target) {
    target.mOrganizationLevelRv = null;
  }
}
