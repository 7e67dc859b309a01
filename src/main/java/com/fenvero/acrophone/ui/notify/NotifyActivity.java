/*
 * Hosts the notification screens. It starts with the type list fragment, and when that list calls
 * back with a NotifyType it swaps in a NotifyFragment for that type, passing the type's name as
 * the tag. The title and save image follow the back stack: onBackStackChanged maps the top entry's
 * name back to a title through getTitleByType, and hides the save image once the stack is empty.
 * The back image pops one level or finishes the activity, and the save image asks the current
 * NotifyFragment to send its content.
 */
package com.fenvero.acrophone.ui.notify;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.FragmentCallback;
import com.fenvero.acrophone.ui.MultiFragmentActivity;
import com.lidroid.xutils.util.LogUtils;

/**
 * The Activity of Intelligent advise
 */
public class NotifyActivity extends MultiFragmentActivity implements FragmentCallback, FragmentManager.OnBackStackChangedListener {
    @Bind(R.id.btn_title_back)
    ImageView mBackIv;
    @Bind(R.id.btn_save)
    ImageView mSubmitIv;
    /**
     * Holds the NotifyFragment last created by replaceFragment; the save click sends through it.
     */
    NotifyFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        LogUtils.e(getString(R.string.intelligent_notify) + "----------");
        setTitle(getString(R.string.intelligent_notify));
        // Registered so the title and save image stay in step whenever back-stack entries are
        // added or popped.
        mFragmentManager.addOnBackStackChangedListener(this);

    }

    @Override
    public Fragment createFragment() {
        // Supplies the first fragment the superclass shows.
        return addListFragment();
    }

    /**
     * Add a fragment to show the menu of intelligent advice
     */
    public Fragment addListFragment() {
        return new NotifyTypeListFragment();
    }

    /**
     * Replace the fragment which is the sub fragment of NotifyTypeListFragment. <p>
     * For example:NotifyTypeListFragment --> NotifyFragment
     */
    private void replaceFragment(NotifyType type) {
        fragment = NotifyFragment.getInstance(type);
        // The tag is the enum name, e.g. "sms"; getTitleByType later matches this same string to
        // pick the title.
        replaceFragment(fragment, type.toString());
        setTitle(getTitleByType(type.toString()));
        // The save image is shown while a detail fragment is up; it is hidden again when the stack
        // empties or the back image pops.
        mSubmitIv.setVisibility(View.VISIBLE);

    }

    @Override
    public <T> void callback(T param) {
        // The cast expects a NotifyType, which is what NotifyTypeListFragment passes.
        replaceFragment((NotifyType) param);
    }


    @Override
    public void onBackStackChanged() {
        int count = mFragmentManager.getBackStackEntryCount();
        String title = getString(R.string.intelligent_notify);
        // With entries on the stack, the top entry's name, e.g. "tts", selects notify_tts as the
        // title. With none, the list is showing, so the default title stays and the save image is
        // hidden.
        if (count > 0) {
            FragmentManager.BackStackEntry fragment = mFragmentManager.getBackStackEntryAt(count - 1);
            title = getTitleByType(fragment.getName());
        } else {
            mSubmitIv.setVisibility(View.GONE);
        }

        setTitle(title);
    }

    @OnClick({R.id.btn_title_back, R.id.btn_save})
    public void back(View view) {
        switch (view.getId()) {
            case R.id.btn_title_back:
                int count = mFragmentManager.getBackStackEntryCount();
                // With a detail fragment on the stack this pops one level and resets the title and
                // save image at once; with an empty stack the activity finishes.
                if (count > 0) {
                    mFragmentManager.popBackStack();
                    mSubmitIv.setVisibility(View.GONE);
                    setTitle(getString(R.string.intelligent_notify));
                } else {
                    finish();
                }
                break;
            case R.id.btn_save:
                LogUtils.e("-----click submit--------");
                // Sending is delegated to the detail fragment set by replaceFragment.
                fragment.sendContent();
                break;
        }
    }

    /**
     * Get the title according to the fragment name
     */
    private String getTitleByType(String type) {
        // Matching is by enum name, so any string other than "sms", "tts" or "fax", including
        // null, falls through to the default title.
        String title = NotifyType.sms.toString().equals(type) ? getString(R.string.notify_sms)
                : NotifyType.tts.toString().equals(type) ? getString(R.string.notify_tts)
                : NotifyType.fax.toString().equals(type) ? getString(R.string.notify_fax) : getString(R.string.intelligent_notify);
        return title;
    }

    /**
     * The enum of intelligent help type.
     */
    public enum NotifyType {
        sms,
        tts,
        fax
    }


}
