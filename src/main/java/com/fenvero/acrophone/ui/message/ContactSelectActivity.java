/*
 * Lets the user pick one or several contacts from the XMPP contact list and returns them to the
 * caller. Contacts load on a background task into ContactSelectAdapter; a side bar of letters
 * scrolls the list to the first contact under the touched letter. In multi-select mode each tap
 * toggles a row's checkbox and both mSelects and the adapter's selection map are updated together,
 * with the ok button shown only while something is picked. In single-select mode the first tap
 * returns at once; either way the result is a map from JID to display name under EXTRA_SELECT.
 */
package com.fenvero.acrophone.ui.message;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bw.acrophone.Utils.NSideBar;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactSelectActivity extends AppCompatActivity {

    /**
     * Intent flag; absent means multi-select, as onCreate defaults it to true.
     */
    public static final String EXTRA_MULTI_SELECT = "multi_select";
    /**
     * Result key of the selected contacts, a HashMap from JID to display name.
     */
    public static final String EXTRA_SELECT = "select_contacts";


    private boolean mIsMultiSelect;
    /**
     * Users in the order they were picked; drives the ok button and the result.
     */
    private List<User> mSelects = new ArrayList<>();

    @Bind(R.id.lv_listview)
    ListView mContactsLv;

    @Bind(R.id.ibtn_ok)
    ImageButton mOkIbtn;

    @Bind(R.id.sidebar)
    NSideBar mSideBar;

    @Bind(R.id.dialog)
    TextView mLetterTv;

    private ContactSelectAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before binding, since initListView builds the adapter in this mode.
        mIsMultiSelect = getIntent().getBooleanExtra(EXTRA_MULTI_SELECT, true);
        setContentView(R.layout.activity_contact_select);
        // Binding must follow setContentView, or the required views cannot be found.
        ButterKnife.bind(this);
        initListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound fields once the activity is gone.
        ButterKnife.unbind(this);
    }

    private void initListView() {
        mAdapter = new ContactSelectAdapter(this, mIsMultiSelect);
        mContactsLv.setAdapter(mAdapter);
        mSideBar.setTextView(mLetterTv);

        mSideBar.setOnTouchingLetterChangedListener(new NSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The letter's char is compared with the upper-cased first sort letter of each
                // contact; -1 means no contact under it, and the list stays where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mContactsLv.setSelection(position);
                }
            }
        });

        mContactsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                User user = (User) adapterView.getAdapter().getItem(i);
                if (mIsMultiSelect) {
                    // The checkbox on the tapped row is flipped directly, and the adapter's map is
                    // updated so a recycled row redraws with the same state.
                    CheckBox selectCb = (CheckBox) view.findViewById(R.id.cb_select);
                    if (selectCb.isChecked()) {
                        selectCb.setChecked(false);
                        // List.remove matches by User.equals, while the adapter's map is keyed by
                        // member ID.
                        mSelects.remove(user);
                        mAdapter.removeSelecteduser(user.getMemberID());
                    } else {
                        selectCb.setChecked(true);
                        mSelects.add(user);
                        mAdapter.addSelectedUser(user.getMemberID(), user);
                    }

                    // Example: pick two, unpick one, and the button stays; unpick the last and it
                    // hides.
                    if (mSelects.size() > 0) {
                        mOkIbtn.setVisibility(View.VISIBLE);
                    } else {
                        mOkIbtn.setVisibility(View.GONE);
                    }
                } else {
                    // Single-select returns the tapped contact at once; the ok button plays no
                    // part.
                    mSelects.add(user);
                    setSelectResult();
                    finish();
                }
            }
        });

        loadSelectContacts();
    }

    @OnClick({R.id.ibtn_back, R.id.ibtn_ok})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.ibtn_ok:
                setSelectResult();
                finish();
                break;
        }
    }

    private void setSelectResult() {
        // Keyed by JID, so two picked users sharing a JID collapse into one entry, and the pick
        // order is lost.
        HashMap<String, String> selectMap = new HashMap<String, String>();
        for (User user : mSelects) {
            selectMap.put(user.getJID(), user.getDisplayName());
        }
        Intent result = new Intent();
        // HashMap is Serializable, so it travels as a serializable extra.
        result.putExtra(EXTRA_SELECT, selectMap);
        setResult(RESULT_OK, result);
    }

    private void loadSelectContacts() {
        AsyncTask<Void, Void, List<User>> task = new AsyncTask<Void, Void, List<User>>() {

            @Override
            protected List<User> doInBackground(Void... voids) {
                // Runs off the main thread; until it finishes the adapter has no list and shows no
                // rows.
                return XmppEngine.getInstance().getContactManager().getAllContacts();
            }

            @Override
            protected void onPostExecute(List<User> users) {
                // Runs on the main thread, where the adapter may safely swap its list and redraw.
                mAdapter.reset(users);
                mAdapter.notifyDataSetChanged();
            }
        };
        task.execute();
    }
}
