/*
 * Shows the file messages of one chat in a two-line list and opens the one that is tapped.
 * onCreateView reads the chat's jid from the arguments, loads that chat's file messages from
 * MessageDao into mFiles, and builds one row map per message in the same order. openFile turns a
 * message into a local path and hands it to the system through Util.openFile. A toast is shown
 * when the file is not on the phone or no app takes it.
 */
package com.fenvero.acrophone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.xmpp.data.MessageDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The files sent and received in a chat (the chat's jid in the extra
 * {@link #EXTRA_SUB_JID}): name, size and time of each; a tap opens a file that is on the phone.
 */
public class ChatFileFragment extends Fragment {
    /**
     * Key under which the caller puts the chat's jid in the arguments bundle.
     */
    public static final String EXTRA_SUB_JID = "com.fenvero.acrophone.ui.ChatFileFragment.SubJid";

    private static final String KEY_NAME = "name";
    private static final String KEY_DETAIL = "detail";

    /**
     * Kept as a field so the click listener can map a row position back to its message; it must
     * stay in the same order as the adapter rows.
     */
    private final List<IMMessage> mFiles = new ArrayList<IMMessage>();

    public static ChatFileFragment newInstance(Bundle args) {
        ChatFileFragment fragment = new ChatFileFragment();
        // A copy of args is stored, so keys the caller adds to its bundle afterwards do not reach
        // this fragment; null args give empty arguments and so an empty list.
        fragment.setArguments(args == null ? new Bundle() : new Bundle(args));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_file_list, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.chat_file_title);
        ImageButton back = (ImageButton) view.findViewById(R.id.btn_title_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        String subJid = getArguments() == null ? null : getArguments().getString(EXTRA_SUB_JID);
        // Cleared because onCreateView runs again whenever the view is recreated; otherwise the
        // messages would be added a second time.
        mFiles.clear();
        // Without a jid nothing is loaded, and the empty placeholder is shown.
        if (!TextUtils.isEmpty(subJid)) {
            mFiles.addAll(MessageDao.getInstance().getFileMessages(subJid));
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (IMMessage msg : mFiles) {
            Map<String, String> row = new HashMap<String, String>();
            row.put(KEY_NAME, msg.getFileName());
            String fileSize = msg.getFileSize();
            // The size is shown only when it is all digits. For example, "2048" becomes the
            // formatted size followed by two spaces before the time, while null or "abc" shows
            // only the time.
            String size = fileSize == null || !fileSize.matches("\\d+") ? "" : MessageUtil.formatFileSize(fileSize) + "  ";
            row.put(KEY_DETAIL, size + (msg.getTime() == null ? "" : msg.getTime()));
            rows.add(row);
        }
        ListView list = (ListView) view.findViewById(R.id.chat_file_list);
        list.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{KEY_NAME, KEY_DETAIL}, new int[]{android.R.id.text1, android.R.id.text2}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes mFiles directly because the rows were built from mFiles in the
                // same order.
                openFile(mFiles.get(position));
            }
        });
        // Exactly one of the list and the empty placeholder is visible.
        boolean empty = mFiles.isEmpty();
        list.setVisibility(empty ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.chat_file_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * A received file lies in the folder the user chose (fileLocalPath), a sent one is the copy in
     * Util.PATH.
     */
    private void openFile(IMMessage msg) {
        // An empty fileLocalPath selects Util.PATH, the folder that holds sent files.
        String dir = TextUtils.isEmpty(msg.getFileLocalPath()) ? Util.PATH : msg.getFileLocalPath();
        String path = dir + "/" + msg.getFileName();
        // An empty name would make the path point at the folder itself. isFile rejects folders and
        // missing files alike, and both cases show the not-downloaded toast.
        if (TextUtils.isEmpty(msg.getFileName()) || !new File(path).isFile()) {
            Toast.makeText(getActivity(), R.string.chat_file_not_downloaded, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent intent = Util.openFile(path);
            startActivity(intent);
        } catch (RuntimeException e) {
            Toast.makeText(getActivity(), R.string.chat_file_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The back key: closes the screen; true as the key is used.
     */
    public boolean onBack() {
        getActivity().finish();
        return true;
    }
}
