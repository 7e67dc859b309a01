package com.fenvero.acrophone.ui.defence;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvero.acrophone.R;

/**
 * Plain web page for links that are shown as they are, without the share and comment parts of
 * OuterWebActivity: old-style news pages, banner links and scanned QR links. The page address
 * comes in the "url" extra, and the title bar shows the page's own title.
 */
public class WebViewOldActivity extends AppCompatActivity {

    private static final String TAG = "WebViewOldActivity";
    public static final String URL = "url";

    private WebView mWebView;
    private TextView mTvTitle;
    private TextView mTextLoadView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_web_old);
        initViews();
    }

    private void initViews() {
        ImageButton ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);

        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        mTextLoadView.setVisibility(View.VISIBLE);

        mWebView = (WebView) findViewById(R.id.webview_old);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new OldWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mTvTitle.setText(title);
            }
        });

        String url = getIntent().getStringExtra(URL);
        Log.d(TAG, "url: " + url);
        // Without an address there is nothing to load; the screen only shows that.
        if (TextUtils.isEmpty(url)) {
            mTextLoadView.setVisibility(View.GONE);
            mTvTitle.setText(R.string.screens_web_no_url);
            return;
        }
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }

    /**
     * Links inside the page stay in this view, and the loading animation ends when the page has
     * loaded or failed.
     */
    private class OldWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mTextLoadView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            mTextLoadView.setVisibility(View.GONE);
        }
    }
}
