/*
 * Shows enterprise contacts in a list with a letter sidebar, taking its data only from the
 * LoadDataCallbacks supplied through newInstance or setLoadDataCallbacks. onCreateView binds the
 * views, starts a background load of getInitContacts and subscribes to the status manager. Each
 * contactStatus notification then starts a background load of getUpdateContacts. Both loads
 * deliver their result to updateContacts on the main thread, which refills the adapter and the
 * sidebar letters unless the view has already been destroyed. onDestroyView unsubscribes and
 * unbinds the views.
 */
package com.fenvero.acrophone.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bw.acrophone.Utils.NSideBar;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * @描述 企业通讯录
 */
public class PublicContactsFragment extends Fragment implements Observer,
        AdapterView.OnItemClickListener {

    @Bind(R.id.sidebar)
    NSideBar mSideBar;
    @Bind(R.id.dialog)
    TextView mLetterTv;

    @Bind(R.id.lv_listview)
    ListView mContactsLv;

    private PublicContactsAdapter mAdapter;

    /**
     * When this is null, as after the no-argument constructor alone, both loads produce an empty
     * list.
     */
    private LoadDataCallbacks mLoadDataCallbacks;

    public PublicContactsFragment() {
    }

    public static PublicContactsFragment newInstance(LoadDataCallbacks dataCallbacks) {
        PublicContactsFragment fragment = new PublicContactsFragment();
        fragment.setLoadDataCallbacks(dataCallbacks);
        return fragment;
    }

    public void setLoadDataCallbacks(LoadDataCallbacks loadDataCallbacks) {
        this.mLoadDataCallbacks = loadDataCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_public_contacts, container, false);
        ButterKnife.bind(this, view);
        initListView();
        // Subscribing after the views are bound means any contactStatus update finds mAdapter
        // already set. The subscription is dropped in onDestroyView.
        XmppEngine.getInstance().getStatusManager().addObserver(this);
        return view;
    }

    private void initListView() {
        // Starts with a null list, which the adapter shows as empty until the first load
        // completes.
        mAdapter = new PublicContactsAdapter(getContext(), null);
        mContactsLv.setAdapter(mAdapter);
        mSideBar.setTextView(mLetterTv);
        mSideBar.setOnTouchingLetterChangedListener(new NSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (mContactsLv != null) {
                    // The up-arrow entry jumps to the top. Other entries jump to the first contact
                    // for that letter, or leave the list alone when there is none.
                    if ("\u2191".equals(s)) {
                        mContactsLv.setSelection(0);
                    } else {
                        int position = mAdapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            mContactsLv.setSelection(position);
                        }
                    }
                }
            }
        });
        mContactsLv.setOnItemClickListener(this);
        loadSelectContacts();
    }

    /**
     * 获取初始化联系人列表数据
     */
    private void loadSelectContacts() {
        AsyncTask<Void, Void, List<User>> task = new AsyncTask<Void, Void, List<User>>() {

            @Override
            protected List<User> doInBackground(Void... params) {
                // Runs on a background thread, so getInitContacts may do slow work; its result
                // goes to onPostExecute on the main thread.
                return mLoadDataCallbacks == null ? new ArrayList<User>() : mLoadDataCallbacks.getInitContacts();
            }

            @Override
            protected void onPostExecute(List<User> userList) {
                updateContacts(userList);
            }
        };
        task.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the subscription made in onCreateView before the views are unbound, so later
        // notifications no longer start reloads.
        XmppEngine.getInstance().getStatusManager().removeObserver(this);
        ButterKnife.unbind(this);
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * 获取联系人显示信息
     */
    private void refreshListShow() {
        // Same flow as loadSelectContacts, but asks getUpdateContacts for the refreshed list.
        AsyncTask<Void, Void, List<User>> task = new AsyncTask<Void, Void, List<User>>() {

            @Override
            protected List<User> doInBackground(Void... params) {
                return mLoadDataCallbacks == null ? new ArrayList<User>() :
                        mLoadDataCallbacks.getUpdateContacts();
            }

            @Override
            protected void onPostExecute(List<User> userList) {
                updateContacts(userList);
            }
        };
        task.execute();
    }

    private void updateContacts(List<User> userList){
        // mSideBar is null after ButterKnife.unbind in onDestroyView, and results after that are
        // ignored.
        if (mSideBar == null) {
            return;
        }
        // A null result keeps the current list and letters, but the adapter is still told to
        // redraw, which refreshes the presence shown for existing rows.
        if(userList != null){
            mAdapter.reset(userList);
            mSideBar.setLetters(FecUtil.getSortLettersByUserList(userList));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof XmppObservable.UpdateData) {
            XmppObservable.UpdateData updateData = (XmppObservable.UpdateData) data;
            XmppObservable.UpdateType type = updateData.getType();
            // Only contactStatus updates trigger a reload; the bundle is logged before refreshing.
            if (type == XmppObservable.UpdateType.contactStatus) {
                Log.d("1111", updateData.getBundle().toString());
                refreshListShow();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User contact = mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
        intent.putExtra("com.fenvero.acrophone.contact.member_id", contact.getMemberID());
        // Unlike ContactsFragment, every row here opens the detail screen with the is_unit flag
        // set to true.
        intent.putExtra("com.fenvero.acrophone.contact.is_unit", true);
        startActivity(intent);
    }


    /**
     * 获取数据的回调，加载联系人的初始化和更新数据
     */
    public interface LoadDataCallbacks {
        public List<User> getInitContacts();
        public List<User> getUpdateContacts();
    }
}
