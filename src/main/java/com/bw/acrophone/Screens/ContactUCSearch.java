/*
 * Searches UC group rooms by the typed text and lists the matches held in the static
 * ContacterManager.RoomList. Pressing the search button clears that list, shows the progress
 * dialog and runs Util.getUCTypeQuery on a background thread with this screen's handler. The
 * handler acts on what code 3, reloads the shared list into the adapter and switches between the
 * list and the empty-result layout. Leaving through back clears the shared list again.
 */
package com.bw.acrophone.Screens;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bw.acrophone.R;
import com.bw.asmack.adapter.UCSearchAdapter;
import com.bw.asmack.bean.RoomInformation;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：联系人  
 */
public class ContactUCSearch extends Contact {
    private static String TAG = ContactUCSearch.class.getCanonicalName();
    private UCSearchAdapter adapter;
    /**
     * After onCreate this is the same object as ContacterManager.RoomList, so clearing one clears
     * the other.
     */
    private List<RoomInformation> list = new ArrayList<RoomInformation>();
    private ListView mListView;
    private EditText mETSearch;
    private ProgressDialog mPD;
    private LinearLayout mNullAttention;
    private LinearLayout search_btn; 

    public ContactUCSearch(){
        super(SCREEN_TYPE.CONTACT_UC_SEARCH_T, TAG);
    }  
    public ContactUCSearch(SCREEN_TYPE t, String id) {
        super(t, id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.contact_search);
        mListView = (ListView) findViewById(R.id.user_search_list);
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(mListView.getLayoutParams());
        // Adds a 30-pixel top margin to the result list; LayoutParams margins are in pixels.
        marginParams.setMargins(0, 30, 0, 0);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(marginParams);
        mListView.setLayoutParams(param);
        list = ContacterManager.RoomList;
        adapter = new UCSearchAdapter(ContactUCSearch.this, list);
        mListView.setAdapter(adapter);
        initHeaderView(getString(R.string.contactall_option_finduc));
        mETSearch = (EditText) findViewById(R.id.et_search);
        mETSearch.setHint(getString(R.string.contact_uc_search_hint));
        mNullAttention = (LinearLayout) findViewById(R.id.ll_searchnull);
        mPD = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
        mPD.setCanceledOnTouchOutside(false);
        //确定按钮
        search_btn = (LinearLayout) findViewById(R.id.contact_search_btn_layout);
        search_btn.setVisibility(View.VISIBLE);
        // This screen is its own click listener; onClick routes the search button to serchUC.
        search_btn.setOnClickListener(this);
    }   
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
        case R.id.contact_search_btn_layout:
            serchUC();
            break;
        }
    }
    private void serchUC() {
        ContacterManager.RoomList.clear();
        list.clear();
        // Results from the previous search are cleared before the query, so the handler sees only
        // new rows.
        mNullAttention.setVisibility(View.GONE);
        if (mPD != null && !mPD.isShowing()) {
            mPD.show();
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The first argument, 3, matches the only what code the handler acts on.
                Util.getUCTypeQuery(3, mETSearch.getText().toString(),
                        "indistinc", handler, null);
            }
        }.start();
}
public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: 
                    // Reads the shared list again; a size of zero shows the empty layout and hides
                    // the list.
                    list = ContacterManager.RoomList;
                    if (list.size() > 0) {
                        adapter.reSetList(list);
                        mNullAttention.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    } else {
                        mNullAttention.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                    if (mPD != null && mPD.isShowing()) {
                        mPD.dismiss();
                    }
                    break;
            }

        }
    };
    @Override
    protected void onDestroy() {
        getEngine().getContactService().getObservableContacts().deleteObserver(adapter);
        super.onDestroy();
    }
    @Override
    public boolean back() {
        // Clears the shared results so the next visit starts empty.
        ContacterManager.RoomList.clear();
        return super.back();
    }
}
