/*
 * Shows a leave page in a WebView and lets that page pick contacts natively. The page address
 * comes from XMPPConfiguration, with the user's JID and vCard name appended. The fragment
 * registers itself with JavaScript as "android", so the page can call select to open
 * CreateRoomActivity for a result. When contacts come back, onActivityResult joins their names and
 * JIDs with "###" and passes both strings to the page's window.update function.
 */
package com.fenvero.acrophone.ui.oa;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.room.CreateRoomActivity;
import com.fenvero.acrophone.ui.room.CreateRoomFragment;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.model.Vcard;
import com.yixia.camera.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;

public class LeaveFragment extends Fragment {
    @Bind(R.id.btn_title_back)
    ImageButton mBackIv;
    @Bind(R.id.tv_title)
    TextView mTitle;
    @Bind(R.id.oa_webview_leave)
    WebView webView;
    Vcard myVcard;
    /**
     * Built from ConnectionUtils' static login name and host when the fragment instance is
     * created, so it reflects the values current at that moment.
     */
    String jid = ConnectionUtils.loginName + "@" + ConnectionUtils.host;

    /**
     * Request code for the contact picker, checked in onActivityResult.
     */
    public static final int LOAD_RESULT = 0X65;

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oa_leave, container, false);
        ButterKnife.bind(this, view);
        mBackIv.setVisibility(View.VISIBLE);
        mTitle.setText(getActivity().getString(R.string.oa_leave));

        // Reads the locally stored vCard for this JID; its name becomes the last segment of the
        // page route.
        myVcard = FecUtil.getMyLocalVcard(jid);
        // The "leave_url" setting supplies the base, with a built-in fallback. The route is base +
        // "#/group/" + jid + "/" + name, e.g. "#/group/u1@h/N1".
        webView.loadUrl(new XMPPConfiguration(getActivity()).getString("leave_url", "http://192.168.106.83:8080/")
                + "#/group/" + jid + "/" + myVcard.getName());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Exposes this fragment to the page as "android"; on API 17 and up, only methods annotated
        // with @JavascriptInterface, here select, are callable from JavaScript.
        webView.addJavascriptInterface(this, "android");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置只显示适合页面宽度的列
        // A wide viewport plus overview mode lets the page's viewport settings define its width,
        // and zooms out so the page fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        return view;
    }

    /**
     * Only for Js use.<p>
     */
    @JavascriptInterface
    public void select() {
        // JavaScript calls arrive on a WebView background thread. Starting the activity from the
        // fragment routes the result to this fragment's onActivityResult.
        Intent intent = new Intent(getActivity(), CreateRoomActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "other");
        intent.putExtras(bundle);
        startActivityForResult(intent, LOAD_RESULT);
    }

    /**
     * evaluateJavascript, used below, needs API 19 (KITKAT).
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with LOAD_RESULT is handled; cancellation and other request codes are
        // ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case LOAD_RESULT:
                        if (data == null)
                            return;
                        ArrayList<CreateRoomFragment.SelectedModel> list = data.getParcelableArrayListExtra("resultList");
                        String names = "";
                        String jids = "";
                        // The separator goes between items only. Names A, B and C give
                        // "A###B###C", one item gives no separator, and an empty list gives two
                        // empty strings.
                        for (int i = 0;i<list.size();i++) {
                            names += list.get(i).getName();
                            jids += list.get(i).getJid();
                            if (i != list.size() - 1) {
                                names += "###";
                                jids += "###";
                            }
                        }
                        // Quote the values as JS string literals so they cannot break out of the call
                        webView.evaluateJavascript("javascript:window.update(" + JSONObject.quote(names) + ", " + JSONObject.quote(jids) + ")",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        // The callback receives the script's result as JSON text
                                        // and only logs it.
                                        Log.e("LeaveFragment", s + "----");
                                    }
                                });
                        break;
                }
                break;
        }
    }
}
