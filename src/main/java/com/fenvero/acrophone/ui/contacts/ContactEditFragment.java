/*
 * Provides the screen for adding a new contact or editing an existing one. onCreate reads the
 * arguments set by newInstance and picks edit mode when a member id is present, otherwise add
 * mode. onCreateView binds the form and, when there is something to prefill, loads the contact on
 * a worker thread that posts LOAD_DATA_MSG. Save validates the form, then a worker thread copies
 * the fields into mContact and sends a create or update request through the contact manager.
 * Results and failures come back as message codes through mHandler, whose handleMessage shows
 * toasts or dialogs on the handler's thread and finishes the activity on success.
 */
package com.fenvero.acrophone.ui.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Provider.Contacts;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppCallback;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class ContactEditFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "ContactEditFragment";

    /**
     * Argument keys written by newInstance and read back in onCreate; callers should build the
     * fragment through newInstance so these are present.
     */
    public static final String EXTRA_EDIT_CONTACT_MEMBERID = "com.fenvero.acrophone.contact.edit_member_id";
    public static final String EXTRA_EDIT_CONTACT_GROUPID = "com.fenvero.acrophone.contact.edit_group_id";
    public static final String EXTRA_EDIT_CONTACT_JID = "com.fenvero.acrophone.contact.edit_jid";

    /**
     * Message codes that worker threads and server callbacks post to mHandler and handleMessage
     * switches on, so each value must be distinct.
     */
    private final int CONTACT_ADD_SUCCESS_MSG = 0;
    private final int CONTACT_ADD_FAIL_MSG = 1;
    private final int UC_EXIST_MSG = 2;
    private final int CONTACT_ADD_TIME_OUT = 3;
    private final int LOAD_DATA_MSG = 4;
    private final int CONTACT_UPDATE_SUCCESS_MSG = 5;
    private final int CONTACT_UPDATE_FAIL_MSG = 6;

    private TextView mTitleTv;
    private EditText mNameEt;
    private EditText mUcEt;
    private EditText mOfficePhoneEt;
    private EditText mMobilePhone1Et;
    private EditText mMobilePhone2Et;
    private EditText mHomePhoneEt;
    private ImageButton mCancleIbtn;
    private ImageButton mSaveIbtn;

    private String mMemberId;
    private String mGroupId;

    /**
     * Filled by the thread in initContactDetail or created by updateContactInfo, then read on the
     * handler thread and on save threads.
     */
    private User mContact;

    /**
     * In add mode a non-empty jid prefills the form; the UC id is taken from it.
     */
    private String jid;

    enum ContactEditFragmentType {
        edit, add
    }
    /**
     * Fixed once in onCreate and used by onCreateView and onClick to choose between the edit and
     * add paths.
     */
    private ContactEditFragmentType mFragmentType;

    /**
     * Any argument may be null; a null or empty memberId makes the fragment open in add mode.
     */
    public static ContactEditFragment newInstance(String memberId, String groupId, String jid) {
        Log.d(TAG, "newInstance");
        Bundle b = new Bundle();
        b.putString(EXTRA_EDIT_CONTACT_MEMBERID, memberId);
        b.putString(EXTRA_EDIT_CONTACT_GROUPID, groupId);
        b.putString(EXTRA_EDIT_CONTACT_JID, jid);
        ContactEditFragment fragment = new ContactEditFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        mMemberId = b.getString(EXTRA_EDIT_CONTACT_MEMBERID);
        mGroupId = b.getString(EXTRA_EDIT_CONTACT_GROUPID);
        jid = b.getString(EXTRA_EDIT_CONTACT_JID);
        // A member id that FecUtil.isNullString rejects selects add mode, even if a jid was given.
        if (!FecUtil.isNullString(mMemberId)) {
            mFragmentType = ContactEditFragmentType.edit;
        } else {
            mFragmentType = ContactEditFragmentType.add;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events. Back is acted on only
        // at ACTION_UP and is consumed so the confirm dialog replaces the default back handling;
        // other keys return false and pass on.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean isConsume = false;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            confirmBack();
                            isConsume = true;
                            break;
                    }
                }

                return isConsume;
            }
        });
    }

    /**
     * Builds or fetches the contact on a new thread and then posts LOAD_DATA_MSG, so
     * updateContactDetailShow writes the views only from handleMessage.
     */
    private void initContactDetail() {
        Thread th = new Thread() {
            public void run() {
                // With no member id a fresh User is built from the jid; the UC id is the text
                // before the first '@', so "1001@server" gives "1001". The jid is expected to
                // contain '@'.
                if (TextUtils.isEmpty(mMemberId)) {
                    mContact = new User();
                    mContact.setJID(jid);
                    mContact.setUcId(jid.substring(0, jid.indexOf("@")));
                } else {
                    mContact = XmppEngine.getInstance().getContactManager().getContactDetail(mMemberId, false);
                }
                mHandler.sendEmptyMessage(LOAD_DATA_MSG);
            };
        };
        th.start();
    }

    /**
     * Called only for LOAD_DATA_MSG, after initContactDetail has set mContact.
     */
    private void updateContactDetailShow() {
        mNameEt.setText(mContact.getDisplayName());
        mUcEt.setText(mContact.getUcId());
        mOfficePhoneEt.setText(mContact.getOfficeTel());
        mMobilePhone1Et.setText(mContact.getMobile1());
        mMobilePhone2Et.setText(mContact.getMobile2());
        mHomePhoneEt.setText(mContact.getHomeTel());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_contact, container, false);

        mTitleTv = (TextView) v.findViewById(R.id.tv_title);
        mUcEt = (EditText) v.findViewById(R.id.et_uc);
        mOfficePhoneEt = (EditText) v.findViewById(R.id.et_office_phone);
        mMobilePhone1Et = (EditText) v.findViewById(R.id.et_mobile_phone1);
        mMobilePhone2Et = (EditText) v.findViewById(R.id.et_mobile_phone2);
        mHomePhoneEt = (EditText) v.findViewById(R.id.et_home_phone);
        mNameEt = (EditText) v.findViewById(R.id.et_name);
        mCancleIbtn = (ImageButton) v.findViewById(R.id.ibtn_cancle);
        mSaveIbtn = (ImageButton) v.findViewById(R.id.ibtn_save);
        // Edit mode always loads the contact and disables the UC field; add mode keeps it editable
        // and loads only when a jid was passed, otherwise mContact stays null until
        // updateContactInfo creates it.
        switch (mFragmentType) {
            case edit:
                mTitleTv.setText(R.string.tv_window_title_edit_contact);
                initContactDetail();
                mUcEt.setEnabled(false);
                break;
            case add:
                mTitleTv.setText(R.string.tv_window_title_add_contact);
                mUcEt.setEnabled(true);
                if (!TextUtils.isEmpty(jid)) {
                    initContactDetail();
                }
                break;
        }

        mCancleIbtn.setOnClickListener(this);
        mSaveIbtn.setOnClickListener(this);

        mNameEt.setFocusable(true);
        mNameEt.setFocusableInTouchMode(true);
        mNameEt.requestFocus();

        // After 2000 ms the timer thread asks the input method manager to show the soft keyboard
        // for the name field.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mNameEt.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mNameEt, 0);
            }
        }, 2000);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_cancle:
                confirmBack();
                break;
            case R.id.ibtn_save:
                // Checks run in order: name, then mobile 1, then mobile 2, and only the first
                // failure is reported. An empty mobile field passes; the check uses trimmed text,
                // while updateContactInfo saves the untrimmed text.
                if (checkName()) {
                    if (!TextUtils.isEmpty(mMobilePhone1Et.getText().toString().trim())
                            && !DefenceUtil.isMobileNO(mMobilePhone1Et.getText().toString().trim())) {
                        Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                    } else if (!TextUtils.isEmpty(mMobilePhone2Et.getText().toString().trim())
                            && !DefenceUtil.isMobileNO(mMobilePhone2Et.getText().toString().trim())) {
                        Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                    } else {
                        switch (mFragmentType) {
                            case edit:
                                updateContact();
                                break;
                            case add:
                                addContact();
                                break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Asks before leaving: the positive button finishes the host activity and the negative button
     * only closes the dialog. Used by both the cancel button and the back key.
     */
    private void confirmBack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CommonDialog);
        builder.setTitle("提示").setMessage("是否要放弃更改？");
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        getActivity().finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        };
        builder.setPositiveButton("放弃", onClickListener);
        builder.setNegativeButton("取消", onClickListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns false and shows an error dialog when FecUtil.isNullString rejects the untrimmed name
     * text.
     */
    private boolean checkName() {
        boolean canSave = true;
        String name = mNameEt.getText().toString();
        if (FecUtil.isNullString(name)) {
            canSave = false;
            showAlertDialog(R.string.alert_error_title, R.string.alert_name_null_content, null);
        }
        return canSave;
    }

    /**
     * Runs on a new thread. A non-empty UC id is first checked with ucExist; if it exists,
     * UC_EXIST_MSG is posted and no create request is sent.
     */
    private void addContact() {
        Thread th = new Thread() {

            @Override
            public void run() {
                if (!FecUtil.isNullString(getEtString(mUcEt))) {
                    boolean isExist = XmppEngine.getInstance().getContactManager().ucExist(getEtString(mUcEt));
                    if (isExist) {
                        mHandler.sendEmptyMessage(UC_EXIST_MSG);
                        return;
                    }

                }

                try {
                    addServerContact();
                } catch (XMPPException e) {
                    Log.d(TAG, "addContact time out," + e);
                    mHandler.sendEmptyMessage(CONTACT_ADD_TIME_OUT);
                }

            }
        };
        th.start();
    }

    /**
     * Copies the form into mContact before the request, so the server receives the current field
     * values. The callback treats an IQ of type RESULT as success and any other type as failure.
     */
    private void addServerContact() throws XMPPException {
        updateContactInfo();
        XmppEngine.getInstance().getContactManager().createContact(mContact, new XmppCallback() {
            @Override
            public void callback(Packet packet) {
                Contacts c = (Contacts) packet;
                if (c.getType() == IQ.Type.RESULT) {
                    Log.d(TAG,
                            "add contact sucess-" + c.personal.item.memberID + ":" + c.personal.item.memberName);
                    mHandler.sendEmptyMessage(CONTACT_ADD_SUCCESS_MSG);
                } else {
                    Log.d(TAG, "add contact fail");
                    mHandler.sendEmptyMessage(CONTACT_ADD_FAIL_MSG);
                }
            }
        });
    }

    /**
     * Mirrors addServerContact but sends an update and posts the update success or fail codes.
     */
    private void updateServerContact() throws XMPPException {
        updateContactInfo();
        XmppEngine.getInstance().getContactManager().updateContact(mContact, new XmppCallback() {
            @Override
            public void callback(Packet packet) {
                Contacts c = (Contacts) packet;
                if (c.getType() == IQ.Type.RESULT) {
                    Log.d(TAG,
                            "add contact sucess-" + c.personal.item.memberID + ":" + c.personal.item.memberName);
                    mHandler.sendEmptyMessage(CONTACT_UPDATE_SUCCESS_MSG);
                } else {
                    Log.d(TAG, "add contact fail");
                    mHandler.sendEmptyMessage(CONTACT_UPDATE_FAIL_MSG);
                }
            }
        });
    }

    /**
     * Returns the raw text with no trimming.
     */
    private String getEtString(EditText et) {
        return et.getText().toString();
    }

    /**
     * Creates mContact when no contact was loaded, then overwrites every form field. The name is
     * stored as both name and member name, and the group id comes from the arguments and may be
     * null.
     */
    private void updateContactInfo() {
        if (null == mContact) {
            mContact = new User();
        }
        mContact.setName(getEtString(mNameEt));
        mContact.setMemberName(mContact.getName());
        mContact.setUcId(getEtString(mUcEt));
        mContact.setOfficeTel(getEtString(mOfficePhoneEt));
        mContact.setMobile1(getEtString(mMobilePhone1Et));
        mContact.setMobile2(getEtString(mMobilePhone2Et));
        mContact.setHomeTel(getEtString(mHomePhoneEt));
        mContact.setGroupID(mGroupId);
    }

    private void updateContact() {
        // Runs on a new thread, like addContact. A failure here shows the
        // same timeout toast as adding.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    updateServerContact();
                } catch (XMPPException e) {
                    Log.d(TAG, "addContact time out," + e);
                    mHandler.sendEmptyMessage(CONTACT_ADD_TIME_OUT);
                }

            }
        }).start();
    }

    /**
     * Shows a dialog whose single OK button only dismisses it.
     */
    private void showAlertDialog(int titleStringId, int contentStringId, View.OnClickListener listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style.CommonDialog);
        b.setTitle(titleStringId);
        b.setMessage(contentStringId);
        b.setPositiveButton(R.string.ok, null);
        b.show();
    }

    /**
     * Runs on the handler's thread. Returns early when the fragment has no activity, since toasts
     * and dialogs need one; the add and update success codes also finish the activity.
     */
    private void handleMessage(int msg) {
        if (getActivity() == null) {
            return;
        }
        switch (msg) {
            case CONTACT_ADD_SUCCESS_MSG:
                Toast.makeText(getActivity(), R.string.contact_add_success, Toast.LENGTH_SHORT).show();
                getActivity().finish();
                break;
            case CONTACT_ADD_FAIL_MSG:
                Toast.makeText(getActivity(), R.string.contact_add_fail, Toast.LENGTH_SHORT).show();
                break;
            case UC_EXIST_MSG:
                showAlertDialog(R.string.alert_error_title, R.string.alert_uc_exist_content, null);
                break;
            case CONTACT_ADD_TIME_OUT:
                Toast.makeText(getActivity(), R.string.contact_add_timeout, Toast.LENGTH_SHORT).show();
                break;
            case LOAD_DATA_MSG:
                updateContactDetailShow();
                break;
            case CONTACT_UPDATE_SUCCESS_MSG:
                Toast.makeText(getActivity(), R.string.contact_update_success, Toast.LENGTH_SHORT).show();
                getActivity().finish();
                break;
            case CONTACT_UPDATE_FAIL_MSG:
                Toast.makeText(getActivity(), R.string.contact_update_fail, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Created with the no-argument Handler constructor, so messages are handled on the looper of
     * the thread that constructs the fragment.
     */
    private Handler mHandler = new ContactEditHandler(this);

    /**
     * Holds the fragment only through a weak reference, so queued messages do not keep it alive;
     * messages arriving after it is collected are dropped.
     */
    static class ContactEditHandler extends Handler {
        private WeakReference<Fragment> mFragmentReference;

        public ContactEditHandler(Fragment fragment) {
            mFragmentReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ContactEditFragment fragment = (ContactEditFragment) mFragmentReference.get();
            if (fragment != null) {
                fragment.handleMessage(msg.what);
            }
        }
    }

}
