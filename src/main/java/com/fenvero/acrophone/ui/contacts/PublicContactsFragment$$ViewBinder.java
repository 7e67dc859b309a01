/*
 * ButterKnife uses this binding class for PublicContactsFragment. bind fetches the sidebar, the
 * letter popup text view and the contact list view by id from source and stores them in the
 * fragment's fields, and unbind sets all three to null. PublicContactsFragment.updateContacts
 * relies on that null mSideBar to ignore late results.
 */
package com.fenvero.acrophone.ui.contacts;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bw.acrophone.Utils.NSideBar;
import com.fenvero.acrophone.R;

public class PublicContactsFragment$$ViewBinder<T extends PublicContactsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.sidebar, "field 'mSideBar'");
        target.mSideBar = finder.castView(view, R.id.sidebar, "field 'mSideBar'");
        view = finder.findRequiredView(source, R.id.dialog, "field 'mLetterTv'");
        target.mLetterTv = finder.castView(view, R.id.dialog, "field 'mLetterTv'");
        view = finder.findRequiredView(source, R.id.lv_listview, "field 'mContactsLv'");
        target.mContactsLv = finder.castView(view, R.id.lv_listview, "field 'mContactsLv'");
    }

    @Override
    public void unbind(T target) {
        target.mSideBar = null;
        target.mLetterTv = null;
        target.mContactsLv = null;
    }
}
