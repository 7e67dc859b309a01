/*
 * Wires NotifyActivity's two title-bar images to its fields and its click handler after the
 * superclass binder has bound its own views. Both the back image and the save image send their
 * clicks to the same back method, which tells them apart by view id. unbind clears both fields
 * after the superclass unbind.
 */
package com.fenvero.acrophone.ui.notify;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.MultiFragmentActivity$$ViewBinder;

public class NotifyActivity$$ViewBinder<T extends NotifyActivity> extends MultiFragmentActivity$$ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The superclass binding runs first, so fields declared in MultiFragmentActivity are set
        // before this class's views are looked up.
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.btn_title_back, "field 'mBackIv' and method 'back'");
        target.mBackIv = finder.castView(view, R.id.btn_title_back, "field 'mBackIv'");
        // The debouncing listener suppresses rapid repeat clicks before it calls back into the
        // activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.back(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_save, "field 'mSubmitIv' and method 'back'");
        target.mSubmitIv = finder.castView(view, R.id.btn_save, "field 'mSubmitIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.back(p0);
            }
        });
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.mBackIv = null;
        target.mSubmitIv = null;
    }
}
