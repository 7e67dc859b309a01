/*
 * Looks up the three type rows in the list fragment's view, stores them in the fragment's fields,
 * and routes each row's click to the fragment's single click method, which branches on the view
 * id. Each lookup is required, so Butter Knife throws if a row is missing from the layout. unbind
 * only nulls the three fields; the listeners stay on the views.
 */
package com.fenvero.acrophone.ui.notify;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvero.acrophone.R;

public class NotifyTypeListFragment$$ViewBinder<T extends NotifyTypeListFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string is used in the error raised when the view is not found.
        view = finder.findRequiredView(source, R.id.notify_fragment_sms, "field 'smsLayout' and method 'click'");
        target.smsLayout = finder.castView(view, R.id.notify_fragment_sms, "field 'smsLayout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.notify_fragment_tts, "field 'ttsLayout' and method 'click'");
        target.ttsLayout = finder.castView(view, R.id.notify_fragment_tts, "field 'ttsLayout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.notify_fragment_fax, "field 'faxLayout' and method 'click'");
        target.faxLayout = finder.castView(view, R.id.notify_fragment_fax, "field 'faxLayout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.click(p0);
            }
        });
    }

    @Override public void unbind(T target) {
        target.smsLayout = null;
        target.ttsLayout = null;
        target.faxLayout = null;
    }
}
