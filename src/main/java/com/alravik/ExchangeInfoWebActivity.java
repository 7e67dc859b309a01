/*
 * Shows the detail of one exchange entry. It reads the "pid" extra from the launching intent,
 * requests that entry's details, and renders the returned HTML in a WebView. The loading animation
 * is hidden whether the request succeeds, returns an unusable body, or fails.
 */
package com.alravik;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alravik.response.ExchangeInfoResponse;
import com.bw.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExchangeInfoWebActivity extends AppCompatActivity {
    private WebView webView;
    private TextView mTextLoadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_info_web);
        findViewById(R.id.btn_share).setVisibility(View.GONE);
      findViewById(R.id.btn_title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView)findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled ( true );
        // JavaScript is enabled for the loaded HTML. SINGLE_COLUMN layout makes the WebView fit
        // content to the screen width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        mTextLoadView.setVisibility(View.VISIBLE);
        dataExchangeInfo();
    }

    private void  dataExchangeInfo(){
        HttpApi httpApi = RetrofitBuild.getBJExchangeApi();
        // The pid is whatever string ExchangeCenterActivity put under "pid"; it is null if no
        // extra was given.
        Call<ExchangeInfoResponse> call = httpApi.dataExchangeInfo(getIntent().getStringExtra("pid"));
        call.enqueue(new Callback<ExchangeInfoResponse>() {
            @Override
            public void onResponse(Call<ExchangeInfoResponse> call, Response<ExchangeInfoResponse> responseBody) {
                // Only a body with tag 1 is rendered. Otherwise the WebView stays blank and only
                // the loading view is hidden.
                if (responseBody != null&&responseBody.body()!=null&&responseBody.body().getTag()==1) {
                    String  html = responseBody.body().getTendersInfo().getInfoContent();
                    // The HTML is loaded as UTF-8 text with a null base URL, so relative links in
                    // it have no site to resolve against.
                    webView.loadDataWithBaseURL(null, html, "text/html",  "utf-8",  null);
                }
                mTextLoadView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ExchangeInfoResponse> call, Throwable t) {
                // Failure only hides the loading view. The page stays blank and nothing retries
                // the request.
                mTextLoadView.setVisibility(View.GONE);

            }
        });
    }
}
