/*
 * Builds the "more" tab: a profile header with avatar and display name, plus rows that open other
 * activities, a browser check-in page and an exit or switch-account dialog. The profile comes from
 * a vCard. requestVcard asks the XMPP contact manager for it on a background task. The callback
 * writes the reply into the local vCard cache and posts a message, and mHandler then reads that
 * cache on the fragment's thread to fill the header. onResume rereads the same cache, and a
 * broadcast receiver registered in onCreateView reruns requestVcard until onDestroy unregisters
 * it; the login name is the fallback display name throughout.
 */
package com.bw.acrophone.Screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.ContextVcard;
import com.fenvero.acrophone.poc.ui.PocStartActivity;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.ui.ShowPersonActivity;
import com.fenvero.acrophone.ui.debug.DeveloperActivity;
import com.fenvero.acrophone.ui.map.BaiduMapActivity;
import com.fenvero.acrophone.ui.oa.LeaveActivity;
import com.fenvero.acrophone.ui.setting.SettingAboutActivity;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppCallback;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.model.Vcard;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class MoreFragment extends BaseFragment implements View.OnClickListener {
	ImageView civ_avatar;
	TextView tv_name;
	TextView tv_uc;
	RelativeLayout personal;
	LinearLayout poc;
	LinearLayout checkIn;
	LinearLayout gcSign;
	LinearLayout about;
	LinearLayout setting;
	LinearLayout exitLayout;
	/**
	 * Non-null once registered; regReceiver uses this to avoid registering twice, and onDestroy
	 * uses it to decide whether to unregister.
	 */
	private BroadcastReceiver mReceiver;

	/**
	 * Message.what codes for mHandler; the vCard callback sends exactly one of these two per
	 * reply.
	 */
	protected final int GET_VCARD_SUCCES = 1;
	protected final int GET_VCARD_FAIL = 2;

	private final int LOCATION_SUCCESS = 3;
	private final int LOCATION_FAILED = 4;
	
	private final int SIGN_SUCCESS = 5;
	private final int SIGN_FAILED = 6;
	private final int SIGN_ALREADY = 7;

	private final String signTo = "85872@" + ConnectionUtils.host;

	/**
	 * Built once, from the static login name and host, when the fragment is instantiated; the same
	 * key is used for the vCard request and for the local cache reads and writes.
	 */
	String jid = ConnectionUtils.loginName + "@" + ConnectionUtils.host;
	Vcard myVcard = null;
	LinearLayout debug;
	LinearLayout notify;

	/**
	 * A Handler made without a Looper binds to the thread that constructs the fragment, normally
	 * the main thread, so these view updates run there even though the vCard callback arrives on
	 * another thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_VCARD_SUCCES:
				// Reads the cache rather than the packet; this works because the callback writes
				// the cache before sending this message. If the cache still has no entry, the
				// header is left as it was.
				myVcard = FecUtil.getMyLocalVcard(jid);
				if (myVcard != null) {
					if (!TextUtils.isEmpty(myVcard.getImageL())) {
						// The avatar is replaced only when the large-image field is non-empty, and
						// its value is passed through formatAvatarUrl first.
						BitmapHelp.getInstance(getActivity()).display(civ_avatar, FecUtil.formatAvatarUrl(myVcard.getImageL()));
					}
					if (!TextUtils.isEmpty(myVcard.getName())) {
						tv_name.setText(myVcard.getName());
					} else {
						tv_name.setText(ConnectionUtils.loginName);
					}
				}
				break;
			case GET_VCARD_FAIL:
				// On failure the header keeps or restores the plain login name.
				tv_name.setText(ConnectionUtils.loginName);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("------------------", "---------MoreFragment Create------------");
		View view = inflater.inflate(R.layout.more_fragment, null, false);
		civ_avatar = (ImageView) view.findViewById(R.id.civ_avatar);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_uc = (TextView) view.findViewById(R.id.tv_uc);
		// The header shows the login name until a vCard reply arrives.
		tv_name.setText(ConnectionUtils.loginName);
		tv_uc.setText("UC号：" + ConnectionUtils.loginName);

		personal = (RelativeLayout) view.findViewById(R.id.personal_info);
		poc = (LinearLayout) view.findViewById(R.id.more_fragment_poc);
		checkIn = (LinearLayout) view.findViewById(R.id.more_fragment_check_in);
		gcSign = (LinearLayout) view.findViewById(R.id.more_fragment_sign);
		// These three rows start hidden; onResume only ever sets them to GONE, so nothing shown
		// here makes them visible.
		checkIn.setVisibility(View.GONE);
		gcSign.setVisibility(View.GONE);
		poc.setVisibility(View.GONE);
		about = (LinearLayout) view.findViewById(R.id.more_fragment_about);
		setting = (LinearLayout) view.findViewById(R.id.more_fragment_setting);
		exitLayout = (LinearLayout) view.findViewById(R.id.ll_exit);
		debug = (LinearLayout) view.findViewById(R.id.ll_debug);
		notify = (LinearLayout) view.findViewById(R.id.more_fragment_notify);

		personal.setOnClickListener(this);
		poc.setOnClickListener(this);
		checkIn.setOnClickListener(this);
		gcSign.setOnClickListener(this);
		about.setOnClickListener(this);
		setting.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
		debug.setOnClickListener(this);
		notify.setOnClickListener(this);
		// The map row needs no field, only a click listener.
		view.findViewById(R.id.more_fragment_map).setOnClickListener(this);
		
		// This is the only fetch started directly; later fetches come from the broadcast receiver
		// registered next.
		requestVcard();
		regReceiver();
		return view;
	}

	@Override
	public void onResume() {
		// Re-read on every resume so a name already written to the cache appears without a new
		// network request.
		myVcard = FecUtil.getMyLocalVcard(jid);
		if (myVcard != null && !TextUtils.isEmpty(myVcard.getName())) {
			tv_name.setText(myVcard.getName());
		} else {
			tv_name.setText(ConnectionUtils.loginName);
		}

		if (PrivilegeUtil
				.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_ENGINEERSIGNIN)) {
			gcSign.setVisibility(View.GONE);
		}
		if (PrivilegeUtil
				.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_ENGINEEREVALUATION)) {
			checkIn.setVisibility(View.GONE);
		}
		if (PrivilegeUtil
				.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_POC)) {
			poc.setVisibility(View.GONE);
		}
		// The debug row follows the stored open_debug_mode flag; when the flag has never been set,
		// the default false hides it.
		boolean openDebug = Engine.getInstance().getConfigurationService().getBoolean("open_debug_mode", false);
		if (openDebug) {
			debug.setVisibility(View.VISIBLE);
		} else {
			debug.setVisibility(View.GONE);
		}
		super.onResume();
	}

	private void requestVcard() {
		// doInBackground only issues the request and always returns null; the outcome reaches the
		// UI through the XmppCallback and mHandler, not through the task result.
		AsyncTask task = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... arg0) {
				try {
					XmppEngine.getInstance().getContactManager()
							.getContextVcard(jid, new XmppCallback() {

								@Override
								public void callback(Packet packet) {
									ContextVcard iq = (ContextVcard) packet;
									// Any IQ type other than RESULT, such as an error reply,
									// counts as failure and leaves the cache untouched.
									if (iq.getType() == IQ.Type.RESULT) {
										// The cache must be updated before the message is sent,
										// because the handler reads the cache, not this packet.
										FecUtil.updateMyLocalVcard(jid, 
												iq.getName(), iq.getImageL(), iq.getMobile1());
										mHandler.sendEmptyMessage(GET_VCARD_SUCCES);
									} else {
										mHandler.sendEmptyMessage(GET_VCARD_FAIL);
									}
								}
							});
				} catch (Exception e) {
					// An exception while issuing the request is reported the same way as an error
					// reply.
					mHandler.sendEmptyMessage(GET_VCARD_FAIL);
				}
				return null;
			}
		};
		task.execute();
	}

	@Override
	public void onFirstUserVisible() {
		super.onFirstUserVisible();
	}

	@Override
	public void onUserVisible() {
		super.onUserVisible();
	}

	@Override
	public void onFirstUserInvisible() {
		super.onFirstUserInvisible();
	}

	@Override
	public void onUserInvisible() {
		super.onUserInvisible();
	}

	@Override
	public Set<String> getPopupMenu() {
		Set<String> popupMenu = new HashSet<String>();
		popupMenu.add("ll_setting");
		return popupMenu;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			// Unregisters from the same activity the receiver was registered on in regReceiver.
			getActivity().unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_info:
			Intent intent = new Intent();
			intent.setClass(getActivity(), ShowPersonActivity.class);
			startActivity(intent);
			break;
		case R.id.more_fragment_poc:
			String baseUrl = FecUtil.getBaseUrl();
			Intent pocIntent = new Intent(getActivity(), PocStartActivity.class);
			Bundle bundle = new Bundle();
			// PocStartActivity receives the login name as pocNum, together with the host and the
			// base URL from FecUtil.
			bundle.putString("pocNum", ConnectionUtils.loginName);
			bundle.putString("host", ConnectionUtils.host);
			bundle.putString("baseUrl", baseUrl);
			pocIntent.putExtras(bundle);
			startActivity(pocIntent);
			break;
		case R.id.more_fragment_map:
			intent = new Intent();
			intent.setClass(getActivity(), BaiduMapActivity.class);
			startActivity(intent);
			break;
		case R.id.more_fragment_notify:
			intent = new Intent();
			intent.setClass(getActivity(), LeaveActivity.class);
			startActivity(intent);
			break;
		case R.id.more_fragment_check_in:
			// Opens the check-in page in a browser, passing name and phone Base64-encoded when known
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
            Uri content_url = null;
            if (myVcard != null
					&& !TextUtils.isEmpty(myVcard.getName())
					&& !TextUtils.isEmpty(myVcard.getMobile1())) {
            	// Base64.DEFAULT ends its output with a newline; for example, the name bytes for
            	// "ab" encode to "YWI=" plus a newline, which URLEncoder turns into "YWI%3D%0A".
            	String userBase64 = Base64.encodeToString(myVcard.getName().getBytes(), Base64.DEFAULT);
            	String phoneBase64 = Base64.encodeToString(myVcard.getMobile1().getBytes(), Base64.DEFAULT);
            	// Assigned before the try so that, if encoding throws, the page still opens
            	// without query parameters.
            	content_url = Uri.parse("http://203.0.113.10:8666/");
            	try {
            		// URL-encoding is needed because Base64 output can contain '+', '/', '=' and
            		// the trailing newline, which would otherwise break the query string.
            		content_url = Uri.parse("http://203.0.113.10:8666/Default.aspx?u=" + URLEncoder.encode(userBase64, "utf-8")
            				+ "&p=" + URLEncoder.encode(phoneBase64, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				// Without a cached vCard, or with an empty name or mobile number, the plain page
				// opens.
				content_url = Uri.parse("http://203.0.113.10:8666/");
			}
            i.setData(content_url);
			startActivity(i);
			break;

		case R.id.more_fragment_about:
			intent = new Intent();
			intent.setClass(getActivity(), SettingAboutActivity.class);
			startActivity(intent);
			break;
		case R.id.more_fragment_setting:
			intent = new Intent();
			intent.setClass(getActivity(), ScreenSettingsNew.class);
			startActivity(intent);
			break;
		case R.id.ll_debug:
			intent = new Intent();
			intent.setClass(getActivity(), DeveloperActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_exit:
			showExitOption();
			break;

		default:
			break;
		}
	}

	/**
	 * The dialog's items come from R.array.exit_option, and the listener maps index 0 to switching
	 * account and index 1 to exiting, so the array's order must match; any other index does
	 * nothing.
	 */
	private void showExitOption() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					// 切换账号
					runSwitchTask();
					break;

				case 1:
					// 退出
					runExitTask();
					break;
				}
			}
		};
		builder.setItems(R.array.exit_option, listener);
		builder.create().show();
	}

	private void runExitTask() {
		// Runs on a new thread; isExited is committed before exitApp so the flag is stored before
		// the app shuts down.
		Thread thread = new Thread() {
			@Override
			public void run() {
				XMPPConfiguration xmppConfig = new XMPPConfiguration(getActivity().getApplicationContext());
				xmppConfig.putBoolean("isExited", true);
				xmppConfig.commit();
				IMSDroid.getInstance().exitApp();
			}
		};
		thread.start();
	}

	private void runSwitchTask() {
		// Removes the push alias bound to the current jid before the app restarts for another
		// account.
		MiPushClient.unsetAlias(getActivity(), FecUtil.getMyJid(), null);
		
		XMPPConfiguration xmppConfig = new XMPPConfiguration(getActivity().getApplicationContext());
		// The cleared already_loged flag is committed before startNewApp so the restarted app
		// reads the new value.
		xmppConfig.putBoolean("already_loged", false);
		xmppConfig.commit();
		IMSDroid.getInstance().startNewApp();
	}
	
	public void regReceiver() {
		if (mReceiver != null) {
			return;
		}
		// Any broadcast with this action starts a new vCard fetch, whose result reaches the header
		// through mHandler; senders must use exactly this action string.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.bw.acrophone.screens.morefragment.head".equals(intent.getAction())) {
					requestVcard();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bw.acrophone.screens.morefragment.head");
		getActivity().registerReceiver(mReceiver, filter);
	}
}
