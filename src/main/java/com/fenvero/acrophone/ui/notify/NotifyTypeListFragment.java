/*
 * Shows the three notification types as rows and reports a tap to the hosting activity as the
 * matching NotifyType through FragmentCallback. The host is captured in onAttach, which rejects
 * activities that don't implement the callback. Views are bound in onCreateView and unbound in
 * onDestroyView.
 */
package com.fenvero.acrophone.ui.notify;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.FragmentCallback;

public class NotifyTypeListFragment extends Fragment {
    @Bind(R.id.notify_fragment_sms)
    LinearLayout smsLayout;

    @Bind(R.id.notify_fragment_tts)
    LinearLayout ttsLayout;

    @Bind(R.id.notify_fragment_fax)
    LinearLayout faxLayout;

    @OnClick({R.id.notify_fragment_sms, R.id.notify_fragment_tts, R.id.notify_fragment_fax})
    public void click(View view) {
        // Each row id maps to one NotifyType; a click on any other id does nothing.
        switch (view.getId()) {
            case R.id.notify_fragment_sms:
                mListener.callback(NotifyActivity.NotifyType.sms);
                break;
            case R.id.notify_fragment_tts:
                mListener.callback(NotifyActivity.NotifyType.tts);
                break;
            case R.id.notify_fragment_fax:
                mListener.callback(NotifyActivity.NotifyType.fax);
                break;
        }
    }

    /**
     * Set in onAttach and not cleared in this class.
     */
    private FragmentCallback mListener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown as a ClassCastException whose message names the host
            // activity.
            mListener = (FragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FileListFragment.Callbacks");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.notify_list_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the row fields so they stop referring to the destroyed views.
        ButterKnife.unbind(this);
    }
}
