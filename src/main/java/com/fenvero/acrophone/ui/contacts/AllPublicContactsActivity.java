package com.fenvero.acrophone.ui.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.SingleFragmentActivity;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.util.List;

/**
 * Lists every enterprise (public) contact in one PublicContactsFragment. The contacts come from
 * the contact manager's enterprise list, which is read from the local database and sorted by
 * pinyin.
 */
public class AllPublicContactsActivity extends SingleFragmentActivity implements
        PublicContactsFragment.LoadDataCallbacks {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // A fragment restored by the framework was made with the empty constructor and has no
        // callbacks; give it this activity's.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof PublicContactsFragment) {
            ((PublicContactsFragment) fragment).setLoadDataCallbacks(this);
        }
    }

    @Override
    public Fragment createFragment() {
        return PublicContactsFragment.newInstance(this);
    }

    /**
     * Runs on a background thread. The list is loaded again from the database, which an update of
     * the organisation tree rewrites.
     */
    @Override
    public List<User> getInitContacts() {
        XmppEngine.getInstance().getContactManager().updateEnterpriseContacts();
        return XmppEngine.getInstance().getContactManager().getEnterpriseContacts();
    }

    /**
     * Called after a presence change. The rows read presence when they are bound, so the current
     * list is handed back to be shown again.
     */
    @Override
    public List<User> getUpdateContacts() {
        return XmppEngine.getInstance().getContactManager().getEnterpriseContacts();
    }
}
