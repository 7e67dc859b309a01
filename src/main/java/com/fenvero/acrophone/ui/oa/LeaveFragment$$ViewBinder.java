/*
 * Binds LeaveFragment's back button, title text and web view to its fields by id; no click
 * handlers are attached here. Each lookup is required and throws if the view is missing, and
 * unbind nulls all three fields.
 */
package com.fenvero.acrophone.ui.oa;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvero.acrophone.R;

public class LeaveFragment$$ViewBinder<T extends LeaveFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.btn_title_back, "field 'mBackIv'");
        target.mBackIv = finder.castView(view, R.id.btn_title_back, "field 'mBackIv'");
        view = finder.findRequiredView(source, R.id.tv_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.tv_title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.oa_webview_leave, "field 'webView'");
        target.webView = finder.castView(view, R.id.oa_webview_leave, "field 'webView'");
    }

    @Override public void unbind(T target) {
        target.mBackIv = null;
        target.mTitle = null;
        target.webView = null;
    }
}
