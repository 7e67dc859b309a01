/*
 * Adds a ProgressBar as a child of the WebView and drives it from the chrome client's loading
 * progress. It is moved on every scroll so it stays along the visible top edge.
 */
package com.fenvero.acrophone.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A web view with a thin loading bar along its top edge that fills as the page loads and
 * disappears when it has loaded.
 */
public class ProgressWebView extends WebView {
    private final ProgressBar mProgressBar;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A ClipDrawable over a solid color shows the filled share from the left: progress 40
        // shows the left 40 percent.
        mProgressBar.setProgressDrawable(new ClipDrawable(new ColorDrawable(Color.rgb(0x21, 0x96, 0xF3)),
                Gravity.LEFT, ClipDrawable.HORIZONTAL));
        // Three dp in pixels, e.g. 9 px on a density-3 screen.
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        // Absolute params of width, height, x and y; onScrollChanged later moves x and y.
        mProgressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(mProgressBar);
        // Calling setWebChromeClient again elsewhere replaces this client, and the bar then no
        // longer follows loading.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    // A new load after a finished one brings the bar back.
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        LayoutParams lp = (LayoutParams) mProgressBar.getLayoutParams();
        // Children of the web view scroll with its content, so the bar is placed at the new scroll
        // offset to stay at the visible top-left.
        lp.x = l;
        lp.y = t;
        mProgressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
