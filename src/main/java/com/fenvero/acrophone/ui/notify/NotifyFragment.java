/*
 * Lets the user pick contacts and send them an SMS, a text-to-speech call or a fax, depending on
 * the type passed to getInstance. onCreate reads the type, builds a main-thread handler and may
 * resolve the service endpoint in the background. onCreateView shows a progress dialog, sets up
 * the list and starts a thread that loads contacts; that thread posts DATA_LOAD_MSG so the handler
 * can hand the list to the adapter. Row clicks add or remove contacts in mSelectMap, and
 * sendContent turns that map into a semicolon-joined target, calls the matching web service on a
 * worker thread and reports the outcome to the handler.
 */
package com.fenvero.acrophone.ui.notify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.PinYin4j;
import com.bw.acrophone.Utils.NSideBar;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.acrophone.notify.FaxNotifyService;
import com.bw.acrophone.notify.GetAddressService;
import com.bw.acrophone.notify.bean.ServiceAddress;
import com.bw.acrophone.view.CircleImageView;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.model.SelectContact;
import com.lidroid.xutils.util.LogUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.tempuri.MsgWService;
import org.tempuri.SendMsg;
import org.tempuri.SendMsgResponse;
import org.tempuri.SendTTS;
import org.tempuri.SendTTSResponse;
import org.tempuri.TTSWService;

public class NotifyFragment extends Fragment {

    /**
     * Request code that ties the file chooser launched in click to its result in onActivityResult.
     */
    private final int LOAD_FILE_REQUEST = 1000;
    /**
     * Handler message codes: DATA_LOAD_MSG comes from the contact-loading thread and the send
     * codes from the worker threads in sendContent; each success code also finishes the activity.
     */
    private final int DATA_LOAD_MSG = 0;
    private final int SEND_SMS_SUCCESS = 1;
    private final int SEND_SMS_FAIL = 2;
    private final int SEND_FAX_SUCCESS = 3;
    private final int SEND_FAX_FAIL = 4;
    private final int SEND_TTS_SUCCESS = 5;
    private final int SEND_TTS_FAIL = 6;
    /**
     * Default endpoints. getEndpointByType may overwrite the one matching the type, and each send
     * thread reads its field at the moment it starts.
     */
    private String SMS_WEB_SERVICE_URL = "http://203.0.113.10:8890/SMSWebService";
    private String FAX_WEB_SERVICE_URL = "http://203.0.113.10:8731/FaxWebService";
    private String TTS_WEB_SERVICE_URL = "http://203.0.113.10:8732/TTSWebService";
    /**
     * String form of the NotifyType, compared against sms, tts and fax to pick the visible input
     * row, the contact property and the service used.
     */
    private String type;
    private Handler mHandler;

    private ProgressDialog mPd;
    /**
     * Selected contacts keyed by memberId_phoneNum, e.g. member 42 with number 555 gives 42_555. A
     * member chosen under two numbers gets two entries, and tapping the same number again removes
     * its entry.
     */
    private Map<String, SelectContact> mSelectMap;
    /**
     * Full contact list. The loader thread replaces this field, and the handler then passes it to
     * the adapter through resetList.
     */
    private List<SelectContact> mAllSelect;
    private XMPPConfiguration mXmppConfig;

    // Butter Knife
    @Bind(R.id.lv_listview)
    ListView mSelectLv;

    @Bind(R.id.sidebar)
    NSideBar mSideBar;

    @Bind(R.id.dialog)
    TextView mDialog;

    @Bind(R.id.notify_content)
    EditText contentEt;

    @Bind(R.id.notify_content_ll)
    LinearLayout contentLayout;

    @Bind(R.id.notify_fax_ll)
    LinearLayout faxLayout;

    @Bind(R.id.notify_fax)
    TextView faxTv;


    private SelectContactAdapter mAdapter;

    /**
     * Stores the type's string form under "type", which onCreate reads back; keeping it in the
     * arguments lets the type survive re-creation of the fragment.
     */
    public static NotifyFragment getInstance(NotifyActivity.NotifyType type) {
        NotifyFragment fragment = new NotifyFragment();
        Bundle args = new Bundle();
        args.putString("type", type.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelectMap = new HashMap<>();
        mAllSelect = new ArrayList<>();

        // Without arguments the fragment falls back to sms.
        type = getArguments() != null ? getArguments().getString("type") : NotifyActivity.NotifyType.sms.toString();
        mXmppConfig = new XMPPConfiguration(getActivity());

        // Created in onCreate, so handleMessage runs on the main thread. While attached, every case
        // dismisses mPd, which onCreateView or sendContent must already have created.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (getActivity() == null) {
                    return;
                }
                switch (msg.what) {
                    case DATA_LOAD_MSG:
                        mAdapter.resetList(mAllSelect);
                        mAdapter.notifyDataSetChanged();
                        mPd.dismiss();
                        break;
                    case SEND_SMS_SUCCESS:
                        mPd.dismiss();
                        Toast.makeText(getActivity(), "短信发送成功", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        break;
                    case SEND_SMS_FAIL:
                        mPd.dismiss();
                        Toast.makeText(getActivity(), "短信发送失败，请重试", Toast.LENGTH_SHORT).show();
                        break;
                    case SEND_FAX_SUCCESS:
                        mPd.dismiss();
                        Toast.makeText(getActivity(), "传真发送成功", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        break;
                    case SEND_FAX_FAIL:
                        mPd.dismiss();
                        Toast.makeText(getActivity(), "传真发送失败，请重试", Toast.LENGTH_SHORT).show();
                        break;
                    case SEND_TTS_SUCCESS:
                        mPd.dismiss();
                        Toast.makeText(getActivity(), "TTS发送成功", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        break;
                    case SEND_TTS_FAIL:
                        mPd.dismiss();
                        Toast.makeText(getActivity(), "TTS发送失败，请重试", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        // The endpoint lookup runs only when the config flag is set; otherwise the default URLs
        // stay in place.
        boolean useUum = mXmppConfig.getBoolean(PrivilegeUtil.IF_BY_SERVICE, PrivilegeUtil.DEFAULT_IF_BY_SERVICE);
        if (useUum) {
            getEndpointByType(type);
        }
    }

    private void getEndpointByType(final String type) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... arg0) {
                GetAddressService service = new GetAddressService(getActivity());
                ServiceAddress address = service.getServiceAddressByName(type);
                LogUtils.e(SMS_WEB_SERVICE_URL + "********");
                if (address != null) {
                    if (NotifyActivity.NotifyType.sms.toString().equals(type)) {
                        SMS_WEB_SERVICE_URL = address.getProtocol() + "://" + address.getHost() + ":" + address.getPort() + "/" + address.getPath();
                        LogUtils.e(SMS_WEB_SERVICE_URL);
                    } else if (NotifyActivity.NotifyType.fax.toString().equals(type)) {
                        FAX_WEB_SERVICE_URL = address.getProtocol() + "://" + address.getHost() + ":" + address.getPort() + "/" + address.getPath();
                    } else if (NotifyActivity.NotifyType.tts.toString().equals(type)) {
                        TTS_WEB_SERVICE_URL = address.getProtocol() + "://" + address.getHost() + ":" + address.getPort() + "/" + address.getPath();
                    }
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notify_fragment, container, false);
        // Binding must come before the visibility changes and initListView, which use the bound
        // fields.
        ButterKnife.bind(this, rootView);

        // This dialog stays up until the handler receives DATA_LOAD_MSG from loadSelectContact.
        mPd = new ProgressDialog(getActivity());
        mPd.show();
        // sms and tts take typed text, and fax takes a chosen file instead, so only one input row
        // is visible. Any other type leaves the layout's own visibility.
        if (NotifyActivity.NotifyType.sms.toString().equals(type) || NotifyActivity.NotifyType.tts.toString().equals(type)) {
            contentLayout.setVisibility(View.VISIBLE);
            faxLayout.setVisibility(View.GONE);
        } else if (NotifyActivity.NotifyType.fax.toString().equals(type)) {
            contentLayout.setVisibility(View.GONE);
            faxLayout.setVisibility(View.VISIBLE);
        }

        // initListView must run before loadSelectContact because it creates mAdapter, which the
        // handler uses when the loader reports back.
        initListView();
        loadSelectContact();
        return rootView;
    }

    /**
     * Opens a chooser for openable documents, and the picked file comes back in onActivityResult
     * under LOAD_FILE_REQUEST. If no app can handle the intent, a toast asks the user to install a
     * file manager.
     */
    @OnClick(R.id.notify_fax_ll)
    public void click(View v) {
        switch (v.getId()) {
            case R.id.notify_fax_ll:
                Intent intent = new Intent("startFileChooser");
                intent.setType("image/tiff;text/plain;application/msword");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"), LOAD_FILE_REQUEST);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "请安装文件管理器", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick under LOAD_FILE_REQUEST is used; a cancel or an empty result
        // leaves the previous path in faxTv.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case LOAD_FILE_REQUEST:
                        if (data != null) {
                            Uri uri = data.getData();
                            String filePath = MessageUtil.getFilePathByUri(uri);
                            // faxTv also holds the data: sendContent reads the file path back from
                            // its text.
                            faxTv.setText(filePath);
                        }
                        break;

                }
                break;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields through the matching binder, so the fragment holds no views
        // after its view is gone.
        ButterKnife.unbind(this);
    }

    private void initListView() {
        // The adapter starts on the current, still empty mAllSelect; the loader later swaps in the
        // real list.
        mAdapter = new SelectContactAdapter(mAllSelect);

        mSelectLv.setAdapter(mAdapter);

        mSelectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's checkbox and mSelectMap are toggled together. getView later redraws
                // the box from the map, because recycled rows keep their old checkbox state.
                CheckBox selectCb = (CheckBox) view.findViewById(R.id.cb_select);
                SelectContact sc = mAdapter.getItem(position);
                if (selectCb.isChecked()) {
                    selectCb.setChecked(false);
                    mSelectMap.remove(sc.getMemberId() + "_" + sc.getPhoneNum());
                } else {
                    selectCb.setChecked(true);
                    mSelectMap.put(sc.getMemberId() + "_" + sc.getPhoneNum(), sc);
                }
            }
        });

    }

    /**
     * Runs the contact query on its own thread. The type picks which number each contact is listed
     * with: phone for sms, tel for tts and fax for fax, with phone as the fallback.
     */
    private void loadSelectContact() {
        Thread t = new Thread() {

            @Override
            public void run() {
                String property = "phone";
                if (NotifyActivity.NotifyType.sms.toString().equals(type)) {
                    property = "phone";
                } else if (NotifyActivity.NotifyType.tts.toString().equals(type)) {
                    property = "tel";
                } else if (NotifyActivity.NotifyType.fax.toString().equals(type)) {
                    property = "fax";
                }
                List<SelectContact> list = XmppEngine.getInstance().getContactManager().getUserWithProperty(property);
                for (SelectContact contact : list) {
                    setNameAndLetter(contact);
                }
                // Sorting comes only after every contact has its display name and sort letter.
                FecUtil.sortSelectList(list);
                // The field is replaced rather than filled, so the adapter sees the new list only
                // after the handler calls resetList.
                mAllSelect = list;
                mHandler.sendEmptyMessage(DATA_LOAD_MSG);
            }
        };
        t.start();
    }

    /**
     * Uses name as the display name if it is set and differs from uc, else jid under the same
     * test, else uc. The sort letter is the uppercased first character of the display name's
     * pinyin when that is A to Z, else #. For example, a pinyin result of zhang gives Z, while an
     * empty result or one starting with 3 gives #.
     */
    private void setNameAndLetter(SelectContact selectContact) {
        String jid = selectContact.getJid();
        String name = selectContact.getName();
        String uc = selectContact.getUc();
        if (!FecUtil.isNullString(name) && !FecUtil.equals(name, uc)) {
            selectContact.setDisplayName(name);
        } else if (!FecUtil.isNullString(jid) && !FecUtil.equals(jid, uc)) {
            selectContact.setDisplayName(jid);
        } else {
            selectContact.setDisplayName(uc);
        }
        String pinyin = PinYin4j.getPinYin(selectContact.getDisplayName());
        if (pinyin.length() > 0) {
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                selectContact.setSortLetter(sortString.toUpperCase());
            } else {
                selectContact.setSortLetter("#");
            }
        } else {
            selectContact.setSortLetter("#");
        }
    }

    /**
     * Adapter over the contact list. Its row view fields belong to the adapter rather than to a
     * per-row holder, so getView rebinds them to each row before writing to them.
     */
    class SelectContactAdapter extends BaseAdapter {

        private List<SelectContact> mList;
        private LayoutInflater mInflater;

        @Bind(R.id.civ_avatar)
        CircleImageView mAvatarCiv;
        @Bind(R.id.tv_user_name)
        TextView mNameTv;
        @Bind(R.id.tv_type)
        TextView mTypeTv;
        @Bind(R.id.cb_select)
        CheckBox mSelectCb;
        @Bind(R.id.catalog)
        TextView mCatalog;

        public SelectContactAdapter(List<SelectContact> list) {
            mList = list;
            mInflater = getActivity().getLayoutInflater();
        }

        /**
         * Only swaps the backing list; the caller must then call notifyDataSetChanged, as the
         * handler does.
         */
        public void resetList(List<SelectContact> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public SelectContact getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The section is the char code of the row's sort letter, e.g. A gives 65; a null or empty
         * letter throws.
         */
        public int getSectionForPosition(int position) {
            return mList.get(position).getSortLetter().charAt(0);
        }

        /**
         * Scans from the top and returns the first row whose sort letter starts with that char, or
         * -1 if none does; rows with no letter are skipped.
         */
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = mList.get(i).getSortLetter();
                if (sortStr == null) {
                    continue;
                }
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectContact sc = getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_create_room_contact, null);
            }
            // Rebinding on every call points the adapter's fields at this row's views.
            ButterKnife.bind(this, convertView);
            mNameTv.setText(sc.getDisplayName() + "(" + sc.getPhoneNum() + ")");
            if (!TextUtils.isEmpty(sc.getAvatar())) {
                BitmapHelp.getInstance(getActivity()).display(mAvatarCiv, FecUtil.formatAvatarUrl(sc.getAvatar()));
            } else {
                mAvatarCiv.setImageResource(R.drawable.ic_default_avatar);
            }
            if (sc.getType().equals(SelectContact.SelectContactType.enterprise)) {
                mTypeTv.setText(R.string.room_creat_enterprise);
            } else {
                mTypeTv.setText(R.string.room_creat_friend);
            }
            mCatalog.setText(sc.getSortLetter());
            // The checked state comes from mSelectMap, not from the recycled view, using the same
            // memberId_phoneNum key as the click handler.
            if (mSelectMap.containsKey(sc.getMemberId() + "_" + sc.getPhoneNum())) {
                mSelectCb.setChecked(true);
            } else {
                mSelectCb.setChecked(false);
            }
            // The sidebar and its letter dialog are looked up through the activity, and the touch
            // listener is set again on every getView call.
            mSideBar = (NSideBar) getActivity().findViewById(R.id.sidebar);
            mDialog = (TextView) getActivity().findViewById(R.id.dialog);
            mSideBar.setTextView(mDialog);

            //设置右侧滑动监听
            mSideBar.setOnTouchingLetterChangedListener(new NSideBar.OnTouchingLetterChangedListener() {

                @Override
                public void onTouchingLetterChanged(String s) {
                    //该字母首次出现的位置
                    int position = mAdapter.getPositionForSection(s.charAt(0));
                    // -1 means no contact has that letter, so the list stays where it is.
                    if (position != -1) {
                        mSelectLv.setSelection(position);
                    }
                }
            });
            // Shows the letter header only on the first row carrying that letter. With letters A,
            // A, B, rows 0 and 2 show A and B, and row 1 hides its header.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                mCatalog.setVisibility(View.VISIBLE);
                mCatalog.setText(sc.getSortLetter());
            } else {
                mCatalog.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Sends to every contact in mSelectMap through the service for type. Each branch checks its
     * input on the main thread, shows a new progress dialog, then makes the network call on a
     * worker thread that posts a success or fail code for the handler to act on.
     */
    public void sendContent() {
        if (type.equals(NotifyActivity.NotifyType.sms.toString())) {
            final String content = contentEt.getText().toString();
            // Numbers are joined with ; and the trailing ; is then removed: 111 and 222 give
            // 111;222; and then 111;222. The order follows HashMap iteration, not the list order.
            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, SelectContact> entry : mSelectMap.entrySet()) {
                sb.append(entry.getValue().getPhoneNum()).append(";");
            }
            String str = sb.toString();
            final String target;
            if (!TextUtils.isEmpty(str)) {
                target = str.substring(0, str.length() - 1);
            } else {
                target = "";
            }
            // Empty text or no selection stops here with a toast, before any dialog is shown.
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(target)) {
                Toast.makeText(getActivity(), R.string.notify_content_not_null, Toast.LENGTH_SHORT).show();
                return;
            }
            mPd = new ProgressDialog(getActivity());
            mPd.show();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    MsgWService service = new MsgWService(SMS_WEB_SERVICE_URL, 100, true);
                    SendMsg msg = new SendMsg();
                    // The current time in milliseconds serves as the request ID.
                    msg.setID("" + System.currentTimeMillis());
                    msg.setContent(content);
                    msg.setTarget(target);
                    try {
                        SendMsgResponse response = service.sendMsg(msg);
                        if (response != null) {
                            String result = response.getSendMsgResult();
                            // The result is parsed as JSON, and only a state of 0 counts as
                            // success. Any other state, a null response, or any exception,
                            // including a missing state key, posts the fail code.
                            JSONObject json = new JSONObject(result);
                            String state = json.getString("state");
                            if ("0".equals(state)) {
                                mHandler.sendEmptyMessage(SEND_SMS_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(SEND_SMS_FAIL);
                            }
                        } else {
                            mHandler.sendEmptyMessage(SEND_SMS_FAIL);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(SEND_SMS_FAIL);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(SEND_SMS_FAIL);
                    }
                }
            };
            thread.start();
        } else if (NotifyActivity.NotifyType.tts.toString().equals(type)) {
            final String content = contentEt.getText().toString();
            StringBuffer sb = new StringBuffer();
            //若是发送TTS，默认在目标号码前加对应的号码区号
            for (Map.Entry<String, SelectContact> entry : mSelectMap.entrySet()) {
                String phoneNum = null;

                // Mobile numbers get the mobile prefix, home and office numbers get their own
                // prefixes, and any other phone type is sent unchanged. For example, an office
                // prefix of 010 with number 1234 gives 0101234.
                if (SelectContact.PhoneType.mobile1.equals(entry.getValue().getPhoneType())
                        || SelectContact.PhoneType.mobile2.equals(entry.getValue().getPhoneType())) {
                    phoneNum = XmppEngine.getInstance().getStatusManager().getMobileNumPre() + entry.getValue().getPhoneNum();
                } else if (SelectContact.PhoneType.home.equals(entry.getValue().getPhoneType())) {
                    phoneNum = XmppEngine.getInstance().getStatusManager().getHomeNumPre() + entry.getValue().getPhoneNum();
                } else if (SelectContact.PhoneType.office.equals(entry.getValue().getPhoneType())) {
                    phoneNum = XmppEngine.getInstance().getStatusManager().getOfficeNumPre() + entry.getValue().getPhoneNum();
                } else {
                    phoneNum = entry.getValue().getPhoneNum();
                }
                sb.append(phoneNum).append(";");
            }
            String str = sb.toString();
            final String target;
            if (!TextUtils.isEmpty(str)) {
                target = str.substring(0, str.length() - 1);
            } else {
                target = "";
            }
            // Same check as for sms: empty text or an empty target stops here with a toast.
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(target)) {
                Toast.makeText(getActivity(), R.string.notify_content_not_null, Toast.LENGTH_SHORT).show();
                return;
            }
            mPd = new ProgressDialog(getActivity());
            mPd.show();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    TTSWService service = new TTSWService(TTS_WEB_SERVICE_URL, 100, true);
                    SendTTS tts = new SendTTS();
                    tts.setID("" + System.currentTimeMillis());
                    tts.setContent(content);
                    tts.setTarget(target);
                    try {
                        SendTTSResponse response = service.sendTTS(tts);
                        if (response != null) {
                            String result = response.getSendTTSResult();
                            JSONObject json = new JSONObject(result);
                            String state = json.getString("state");
                            if ("0".equals(state)) {
                                mHandler.sendEmptyMessage(SEND_TTS_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(SEND_TTS_FAIL);
                            }
                        } else {
                            mHandler.sendEmptyMessage(SEND_TTS_FAIL);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(SEND_TTS_FAIL);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(SEND_TTS_FAIL);
                    }
                }
            };
            thread.start();
        } else if (type.equals(NotifyActivity.NotifyType.fax.toString())) {
            final String filePath = faxTv.getText().toString();
            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, SelectContact> entry : mSelectMap.entrySet()) {
                sb.append(entry.getValue().getPhoneNum()).append(";");
            }
            String str = sb.toString();
            final String target;
            if (!TextUtils.isEmpty(str)) {
                target = str.substring(0, str.length() - 1);
            } else {
                target = "";
            }
            // A fax needs a path containing / as well as at least one recipient, so any text in
            // faxTv that is not a picked path is rejected.
            if (TextUtils.isEmpty(filePath) || !filePath.contains("/") || TextUtils.isEmpty(target)) {
                Toast.makeText(getActivity(), R.string.notify_content_not_null, Toast.LENGTH_SHORT).show();
                return;
            }
            mPd = new ProgressDialog(getActivity());
            mPd.show();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    FaxNotifyService service = new FaxNotifyService();
                    FileInputStream fis = null;
                    try {
                        // Reads the file into a buffer sized by available() and sends it along
                        // with the file name taken from the path.
                        fis = new FileInputStream(filePath);
                        byte[] buffer = new byte[fis.available()];
                        fis.read(buffer);
                        Object response = service.sendFax("" + System.currentTimeMillis(),
                                target, MessageUtil.getFilenameByFilepath(filePath), buffer, FAX_WEB_SERVICE_URL);
                        if (response != null) {
                            LogUtils.e(response.toString());
                            // Uses the same state rule as the other services. Here any exception,
                            // including a failed file open, posts the fail code without printing a
                            // stack trace.
                            JSONObject json = new JSONObject(response.toString());
                            String state = json.getString("state");
                            if ("0".equals(state)) {
                                mHandler.sendEmptyMessage(SEND_FAX_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(SEND_FAX_FAIL);
                            }
                        } else {
                            LogUtils.e("--------null------");
                            mHandler.sendEmptyMessage(SEND_FAX_FAIL);
                        }
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(SEND_FAX_FAIL);
                    } finally {
                        // The stream is closed whether sending succeeded or failed.
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            thread.start();
        }

    }


}
