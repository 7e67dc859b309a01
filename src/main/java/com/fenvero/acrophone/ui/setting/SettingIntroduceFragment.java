package com.fenvero.acrophone.ui.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.view.ProgressWebView;

/**
 * A web page of the app's help (the introduction, or the FAQ) under the screen header: the page
 * at the activity's extra "url", titled with its extra "title" (the introduction's title when
 * there is none). Links open in the page; back goes back in the page first.
 */
public class SettingIntroduceFragment extends Fragment {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    private ProgressWebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_page, container, false);
        Bundle extras = getActivity().getIntent().getExtras();
        String url = extras == null ? null : extras.getString(EXTRA_URL);
        String title = extras == null ? null : extras.getString(EXTRA_TITLE);

        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(title != null ? title : getString(R.string.web_page_introduce_title));
        ImageButton back = (ImageButton) view.findViewById(R.id.btn_title_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mWebView = (ProgressWebView) view.findViewById(R.id.web_page_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String link) {
                webView.loadUrl(link);
                return true;
            }
        });
        if (url != null) {
            mWebView.loadUrl(url);
        }
        return view;
    }

    /**
     * The back key: goes back in the page while it can, and returns true (the screen may close)
     * when it cannot.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        }
        return true;
    }
}
