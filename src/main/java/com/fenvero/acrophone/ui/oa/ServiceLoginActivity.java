/*
 * Shows a fixed web page inside a WebView, with a loading animation on top. initViews starts the
 * animation, sets up the WebView, loads mUrl and installs MyWebViewClient; that client's
 * page-finished and error callbacks hide the animation. No intent extras are read, so every
 * launch, including the one from ServiceGuideActivity's button, opens the same page.
 */
package com.fenvero.acrophone.ui.oa;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.acrophone.R;

public class ServiceLoginActivity extends AppCompatActivity {

    private static final String TAG = "ServiceLoginActivity";

    private WebView mWebView;
    private TextView mTextReg;
    private LinearLayout mBackLayout;
    private TextView mTextTitle;

    private String mUrl;
    private TextView mTextLoadView;

    private ImageButton ibtnBack;
    private TextView mTvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");

        setContentView(R.layout.activity_service);
        initViews();
    }

    private void initViews(){
        // The animation stays visible until a page finishes loading or an error is reported.
        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        mTextLoadView.setVisibility(View.VISIBLE);

        ibtnBack = (ImageButton)findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceLoginActivity.this.finish();
            }
        });

        mTvTitle = (TextView)findViewById(R.id.tv_title);
        mTvTitle.setText("服务大厅");

        mWebView = (WebView)findViewById(R.id.webview_service);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is on. Wide viewport together with overview mode scales the page to fit the
        // screen width, and zoom uses the built-in controls.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // LOAD_NO_CACHE skips the cache, so every load fetches from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // A fixed address, with the item id built into it rather than taken from the caller.
        mUrl = "http://www.egov.example/wssb/matter.jspx?sxid=20130621191957000412";
        Log.d(TAG, "Url: " + mUrl);
        mWebView.loadUrl(mUrl);
        mWebView.setWebViewClient(new MyWebViewClient());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Keeps navigation inside this WebView and drives the loading view.
     */
    private class MyWebViewClient extends WebViewClient{

        /**
         * Loading the url here and returning true keeps link clicks in this WebView instead of
         * handing them to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every page that finishes; hiding an already hidden view does no harm.
            mTextLoadView.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            mTextLoadView.setVisibility(View.GONE);
        }
    }

}
