/*
 * Shows the list of system notices. onCreateView binds the views, marks messages tied to
 * ConnectionUtils.host as read, and starts a background load of those messages. When the load
 * ends, the result replaces the shared list field, an adapter is built over it, and the loading
 * layout is hidden in favour of the list. Tapping a row splits that message's content into a title
 * and a body, and opens SystemNoticeDetailActivity with title, content and sender extras.
 */
package com.fenvero.acrophone.ui.system;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.data.MessageDao;

import java.util.ArrayList;
import java.util.List;

public class SystemNoticeFragment extends Fragment {

    @Bind(R.id.btn_title_back)
    ImageButton mBackIv;
    @Bind(R.id.tv_title)
    TextView mTitle;
    @Bind(R.id.lv_listview)
    ListView mListView;

    private SystemNoticeAdapter mAdapter;
    @Bind(R.id.contact_list_all_loading)
    LinearLayout loadingLayout;

    /**
     * Replaced wholesale by the background task; the click handler indexes into this field, the
     * same list the adapter is built over.
     */
    private List<IMMessage> list = new ArrayList<IMMessage>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.system_notice_list, container, false);
        ButterKnife.bind(this, view);

        mBackIv.setVisibility(View.VISIBLE);
        mTitle.setText(getActivity().getString(R.string.string_system_notice));

        initData();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String content = list.get(position).getContent();
                Intent intent = new Intent();
                intent.setClass(getActivity().getApplicationContext(), SystemNoticeDetailActivity.class);
                Bundle bundle = new Bundle();

                String title = getActivity().getString(R.string.string_system_notice);
                String msgContent = "";
                // With the marker, the split uses limit -1 so empty pieces are kept:
                // "Update#~N~#Body" gives title "Update" and body "Body", "Update#~N~#" gives an
                // empty body, and text after a second marker is dropped.
                if (content.contains("#~N~#")) {
                    title = content.split("#~N~#", -1)[0];
                    msgContent = content.split("#~N~#", -1)[1];
                } else if (content.contains("\n")) {
                    int newlineIndex = content.indexOf("\n");
                    title = content.substring(0, newlineIndex);
                    msgContent = content.substring(newlineIndex + 1, content.length());
                } else {
                    msgContent = content;
                }

                bundle.putString("title", title);
                bundle.putString("content", msgContent);
                // A sender containing '@' is reduced with Util.getUserName; an empty sender, or
                // one without '@', gets the fixed literal label instead.
                if (!TextUtils.isEmpty(list.get(position).getFromUc()) && list.get(position).getFromUc().contains("@")) {
                    bundle.putString("sender", Util.getUserName(list.get(position).getFromUc()));
                } else {
                    bundle.putString("sender", "系统");
                }

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        return view;
    }


    private void initData() {
        // Read state is updated on the calling thread, before the background load starts.
        XmppEngine.getInstance().getMessageManager().updateMsgReadState(ConnectionUtils.host, "1");
        SystemNoticeAsyncTask asyncTask = new SystemNoticeAsyncTask();
        asyncTask.execute();
    }

    private void popupDialog(String content){
        AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity(), R.style.CommonDialog);
        String title =  getActivity().getString(R.string.string_system_notice);
        String msgContent = "";
        if(content.contains("\n")){
            title =  content.split("\n")[0];
            msgContent =  content.split("\n")[1];
        }else{
            msgContent = content;
        }
        builder.setTitle(title)
                .setMessage(msgContent)
                .setPositiveButton(R.string.return_str, null);
        builder.create().show();
    }

    public class SystemNoticeAsyncTask extends AsyncTask<String, Void, List<IMMessage>>{
        @Override
        protected List<IMMessage> doInBackground(String... params) {
            // Runs off the main thread and assigns the shared list field directly, so the adapter
            // and the click handler both see the loaded messages.
            list = MessageDao.getInstance().getMessagesByFromSubJid(ConnectionUtils.host);
            return list;
        }

        @Override
        protected void onPostExecute(List<IMMessage> result) {
            super.onPostExecute(result);
            // onDestroyView may already have unbound the views by the time the load ends;
            // returning here avoids touching cleared fields.
            if (mListView == null) {
                return;
            }

            mAdapter = new SystemNoticeAdapter(getActivity(), list);
            mListView.setAdapter(mAdapter);
            loadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_title_back)
    public void back(View view) {
        // Only the back button id is acted on, and it finishes the host activity.
        switch (view.getId()) {
            case R.id.btn_title_back:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields, which is what the pending task's mListView check relies on.
        ButterKnife.unbind(this);
    }
}
