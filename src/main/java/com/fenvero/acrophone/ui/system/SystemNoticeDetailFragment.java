/*
 * Shows a single system notice whose title, content and sender come from the host activity's
 * intent extras under the keys title, content and sender. Views are bound in onCreateView and
 * unbound in onDestroyView, and the back button finishes the host activity.
 */
package com.fenvero.acrophone.ui.system;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvero.acrophone.R;

public class SystemNoticeDetailFragment extends Fragment {
    @Bind(R.id.btn_title_back)
    ImageButton mBackIv;
    @Bind(R.id.tv_title)
    TextView mTitle;
    @Bind(R.id.title)
    TextView titleTv;
    @Bind(R.id.sender)
    TextView senderTv;
    @Bind(R.id.content)
    TextView contentTv;
    /**
     * Holds the host intent's extras; the host must be started with extras, or the getString calls
     * fail on null.
     */
    private Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.system_notice_detail, container, false);
        // Binds against the inflated view v, since a fragment's views are not in an activity
        // content view yet.
        ButterKnife.bind(this,v);
        mBackIv.setVisibility(View.VISIBLE);
        mTitle.setText(getActivity().getString(R.string.string_system_notice));

        // Called after bind because it writes to the bound TextViews.
        initData();

        return v;
    }

    private void initData() {
        bundle = getActivity().getIntent().getExtras();
        String title = bundle.getString("title");
        String content = bundle.getString("content");
        String sender = bundle.getString("sender");

        titleTv.setText(title);
        contentTv.setText(content);
        // A missing sender extra is concatenated as the text null after the label.
        senderTv.setText("发送者：" + sender);

        //设置点击链接可以跳转
        contentTv.setAutoLinkMask(Linkify.WEB_URLS);
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @OnClick(R.id.btn_title_back)
    public void back(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                getActivity().finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields once the view hierarchy is gone, keeping them in step with the
        // view's lifetime.
        ButterKnife.unbind(this);
    }
}
