/*
 * Drives the app's sliding side menu: it shows the user's presence state and number, expands the
 * call-log and contact sublists, and routes each menu tap to a screen or action. onCreateView
 * creates mXMPPConfig, which initView and refrashState later read. onResume runs initView, which
 * looks up every view through the host activity rather than the inflated fragment view, so those
 * views must already be in the activity's hierarchy. A broadcast receiver registered in onCreate
 * and removed in onDestroy refreshes the state line when presence or connection broadcasts arrive.
 * Each click is dispatched in onClick and then ends in refrashFoldIcon.
 */
package com.bw.acrophone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Screens.BaseScreen;
import com.bw.acrophone.Screens.ContactAll;
import com.bw.acrophone.Screens.ContactLocal;
import com.bw.acrophone.Screens.ContactMine;
import com.bw.acrophone.Screens.ContactOrganization;
import com.bw.acrophone.Screens.ContactUC;
import com.bw.acrophone.Screens.IBaseScreen;
import com.bw.acrophone.Screens.MessageHistory;
import com.bw.acrophone.Screens.ScreenMenuHistory;
import com.bw.acrophone.Screens.ScreenSettingsNew;
import com.bw.acrophone.Screens.ScreenSettingsState;
import com.bw.acrophone.Screens.ScreenSuggestion;
import com.bw.acrophone.Services.IScreenService;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.privilege.service.GetPrivilegeService;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.ui.setting.SettingAboutActivity;
import com.fenvero.acrophone.util.EventBus;
import com.fenvero.acrophone.util.FecUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.doubango.ngn.utils.NgnConfigurationEntry;

public class MenuFragment extends Fragment implements View.OnClickListener {
	/**
	 * Menu rows and buttons, rebound from the activity on every initView call, so they stay null
	 * until the first onResume.
	 */
	private RelativeLayout mCallLogFold, mContactFold, mMessageButton,
			mSettingButton, mAboutButton, mSuggestionButton, mExitButton, mLogoutButton, mCallLogAllButton, mCallLogIncomingButton, mCallLogOutgoingButton, mCallLogMissingButton, mContactAllButton, 
			mContactOrganizeButton, mContactMineButton, mContactUCButton, mContactLocalButton;
	/**
	 * Expandable sublists under the call-log and contact rows; UnfoldList keeps at most one of
	 * them visible.
	 */
	private LinearLayout mCallLogList, mContactList;
	private ImageView mCalllogMoreIcon, mContactMoreIcon, mImgState;
	private TextView mtvTitle, mtvState;
	private GetPrivilegeService getPrivilegeService;
	
	/**
	 * Per-app XMPP settings store: it is read for the stored presence and written on logout, and
	 * must exist before initView or refrashState run.
	 */
	private XMPPConfiguration	mXMPPConfig;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("wang", "menufragment onCreateView in");
		View view = inflater.inflate(R.layout.menufragment, null);
		// Uses the application context, so the store is not tied to the lifetime of this activity.
		mXMPPConfig = new XMPPConfiguration(getActivity().getApplicationContext());
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("wang", "menufragment onActivityCreated in");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("wang", "menufragment onresume in");
		// Rebinding on every resume refreshes the state line, title and listeners after the user
		// returns from another screen.
		initView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("login_at_otherdevices");
		filter.addAction("xmpp_offline");
		filter.addAction(EventBus.RECONNECT_SUCCESSFUL);
		// The receiver is registered on the host activity, so the same activity must still be
		// available in onDestroy to unregister it.
		getActivity().registerReceiver(receiver, filter);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 监听通知状态变化
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A login elsewhere refreshes the state line and also shows a toast, while the other
			// two actions only refresh.
			if ("login_at_otherdevices".equals(intent.getAction())) {
				refrashState();
				Toast.makeText(getActivity(), "您的帐号已经再其他设备登录", Toast.LENGTH_SHORT).show();
			} else if ("xmpp_offline".equals(intent.getAction()) || EventBus.RECONNECT_SUCCESSFUL.equals(intent.getAction())) {
				refrashState();
			}
		}
	};

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Binds every menu view, fills the state line and title number, syncs the fold arrows, and
	 * attaches this fragment as click listener wherever a view exists.
	 */
	public void initView() {
		mCallLogFold = (RelativeLayout) getActivity().findViewById(
				R.id.sliding_calllog);
		mContactFold = (RelativeLayout) getActivity().findViewById(
				R.id.sliding_contact);
		mMessageButton = (RelativeLayout) getActivity().findViewById(
				R.id.sliding_message);
		mSettingButton = (RelativeLayout) getActivity().findViewById(
				R.id.sliding_setting);
		mAboutButton = (RelativeLayout) getActivity().findViewById(
				R.id.sliding_about);
		mSuggestionButton = (RelativeLayout) getActivity().findViewById(
				R.id.sliding_suggestion);
		mExitButton = (RelativeLayout) getActivity().findViewById(
				R.id.sliding_exit);
		mLogoutButton = (RelativeLayout) getActivity().findViewById(
				R.id.sliding_logout);
		mCallLogList = (LinearLayout) getActivity().findViewById(
				R.id.sliding_calllog_unfold);
		mContactList = (LinearLayout) getActivity().findViewById(
				R.id.sliding_contact_unfold);
		mCalllogMoreIcon = (ImageView) getActivity().findViewById(
				R.id.slidingmenu_calllog_more);
		mContactMoreIcon = (ImageView) getActivity().findViewById(
				R.id.sliding_contacticon_more);
		mCallLogAllButton = (RelativeLayout) getActivity().findViewById(
				R.id.sliding_calllog_all);
		mCallLogIncomingButton = (RelativeLayout) getActivity().findViewById(
				R.id.sliding_calllog_incoming);
		mCallLogOutgoingButton = (RelativeLayout) getActivity().findViewById(
				R.id.sliding_calllog_outgoing);
		mCallLogMissingButton = (RelativeLayout) getActivity().findViewById(
				R.id.sliding_calllog_missing);
		mContactAllButton = (RelativeLayout) getActivity().findViewById(
				R.id.sliding_contact_all);
		mContactOrganizeButton = (RelativeLayout) getActivity().findViewById(
				R.id.sliding_contact_organize);
		mContactMineButton = (RelativeLayout) getActivity().findViewById(
				R.id.sliding_contact_mine);
		mContactUCButton = (RelativeLayout) getActivity().findViewById(
				R.id.sliding_contact_uc);
		mContactLocalButton = (RelativeLayout) getActivity().findViewById(
				R.id.sliding_contact_local);
		mtvTitle = (TextView) getActivity().findViewById(
				R.id.slidingmenu_title);
		mImgState = (ImageView) getActivity().findViewById(R.id.state_icon);
		mtvState = (TextView) getActivity().findViewById(R.id.slidingmenu_state);
		// Status keys are suffixed with the current login name, so each account keeps its own
		// stored status; the defaults are "Online" and an empty show value.
		String state = mXMPPConfig.getString("xmpp_status_name"+ConnectionUtils.loginName, "Online");
		String show = mXMPPConfig.getString("xmpp_show_name"+ConnectionUtils.loginName, "");
		if (mtvState != null) {
			// The check short-circuits, so getConnection is only asked for authentication once
			// isConnect is true; either failure forces "Offline" whatever status was stored.
			if (!ConnectionUtils.isConnect() || !ConnectionUtils.getConnection().isAuthenticated()) {
				state = "Offline";
			}
			// statusTrans turns a raw status into display text, and a status it does not map is
			// shown as is.
			if (Constants.statusTrans.get(state) != null) {
				mtvState.setText(Constants.statusTrans.get(state));
			} else {
				mtvState.setText(state);
			}
			// The icon depends on both status and show, so two users with the same status can
			// still get different icons.
			mImgState.setImageResource(Constants.getStateIcon(state, show));
			mtvState.setOnClickListener(this);
		}
		
		String terminalType = ((Engine)Engine.getInstance()).getConfigurationService().getString(PrivilegeUtil.PRIVILEGE_TERMINALTYPE, PrivilegeUtil.DEFAULT_PRIVILEGE_TERMINALTYPE);
		Log.v("terminalType", terminalType);
		// The identity number defaults to "5000" when the engine configuration has no value.
		String mtvTitleNumber = ((Engine)Engine.getInstance()).getConfigurationService().getString(NgnConfigurationEntry.IDENTITY_IMPNUM, "5000");
		if(!"0".equals(terminalType) && mtvTitleNumber.indexOf("@") != -1){
			mtvTitleNumber = mtvTitleNumber.split("@")[1];
		}
		
		mtvTitle.setText(mtvTitleNumber);
		// Must run after the lists are bound, since it reads their visibility.
		refrashFoldIcon();

		if (mContactAllButton != null)
			mContactAllButton.setOnClickListener(this);
		if (mCallLogFold != null)
			mCallLogFold.setOnClickListener(this);
		if (mContactFold != null)
			mContactFold.setOnClickListener(this);
		if (mSettingButton != null)
			mSettingButton.setOnClickListener(this);
		if (mAboutButton != null)
			mAboutButton.setOnClickListener(this);
		if (mSuggestionButton != null)
			mSuggestionButton.setOnClickListener(this);
		if (mExitButton != null)
			mExitButton.setOnClickListener(this);
		if (mLogoutButton != null)
			mLogoutButton.setOnClickListener(this);
		if (mContactAllButton != null)
			mContactAllButton.setOnClickListener(this);
		if (mContactOrganizeButton != null)
			mContactOrganizeButton.setOnClickListener(this);
		if (mContactMineButton != null)
			mContactMineButton.setOnClickListener(this);
		if (mContactUCButton != null)
			mContactUCButton.setOnClickListener(this);
		if (mContactLocalButton != null)
			mContactLocalButton.setOnClickListener(this);
		if (mMessageButton != null)
			mMessageButton.setOnClickListener(this);
		if (mCallLogAllButton != null)
			mCallLogAllButton.setOnClickListener(this);
		if (mCallLogIncomingButton != null)
			mCallLogIncomingButton.setOnClickListener(this);
		if (mCallLogOutgoingButton != null)
			mCallLogOutgoingButton.setOnClickListener(this);
		if (mCallLogMissingButton != null)
			mCallLogMissingButton.setOnClickListener(this);
	}

	/**
	 * Repeats the state part of initView without rebinding views; it does nothing until initView
	 * has set mtvState.
	 */
	public void refrashState() {
		String state = mXMPPConfig.getString("xmpp_status_name"+ConnectionUtils.loginName, "Online");
		String show = mXMPPConfig.getString("xmpp_show_name"+ConnectionUtils.loginName, "");
		if (mtvState != null) {
			if (!ConnectionUtils.isConnect() || !ConnectionUtils.getConnection().isAuthenticated()) {
				state = "Offline";
			}
			if (Constants.statusTrans.get(state) != null) {
				mtvState.setText(Constants.statusTrans.get(state));
			} else {
				mtvState.setText(state);
			}
			mImgState.setImageResource(Constants.getStateIcon(state, show));
			mtvState.setOnClickListener(this);
		}
	}
	
	/**
	 * Resets the five contact item backgrounds when a current screen exists, then sets each fold
	 * arrow from the visibility of its list.
	 */
	public void refrashFoldIcon() {
		// Current screen
		IScreenService ss = ((Engine)Engine.getInstance()).getScreenService();
		IBaseScreen bs = null;
		if(ss != null){
			bs = ss.getCurrentScreen();
		}
		if(bs != null){
			// The current screen type is only logged; every contact item gets the same default
			// background whatever the type.
			BaseScreen.SCREEN_TYPE type = ((Engine)Engine.getInstance()).getScreenService().getCurrentScreen().getType();
			Log.v("wang", "menufragment type = "+type.name());
			mContactAllButton.setBackgroundResource(R.drawable.slidingmenu_item);
			mContactOrganizeButton.setBackgroundResource(R.drawable.slidingmenu_item);
			mContactMineButton.setBackgroundResource(R.drawable.slidingmenu_item);
			mContactUCButton.setBackgroundResource(R.drawable.slidingmenu_item);
			mContactLocalButton.setBackgroundResource(R.drawable.slidingmenu_item);
		}
		
		// A visible list gets the unfold arrow; a hidden or missing list gets the fold arrow.
		if (mCalllogMoreIcon != null) {
			if (mCallLogList != null
					&& mCallLogList.getVisibility() == View.VISIBLE) {
				mCalllogMoreIcon
						.setImageResource(R.drawable.slidingmenu_unfold);
			} else {
				mCalllogMoreIcon.setImageResource(R.drawable.slidingmenu_fold);
			}
		}
		if (mContactMoreIcon != null) {
			if (mContactList != null
					&& mContactList.getVisibility() == View.VISIBLE
					&& mContactMoreIcon != null) {
				mContactMoreIcon.setImageResource(R.drawable.slidingmenu_unfold);
			} else {
				mContactMoreIcon.setImageResource(R.drawable.slidingmenu_fold);
			}
		}
	}

	/**
	 * Toggles one sublist while closing the other: the old visibility is saved before both are
	 * hidden. For example, with the call log open, tapping contacts hides the call log and shows
	 * contacts, and tapping contacts again hides it.
	 */
	protected void UnfoldList(LinearLayout rllist) {
		Boolean isneedgone = false;
		if (rllist.getVisibility() == View.VISIBLE) {
			isneedgone = true;
		}
		closeAllUnfold();
		if (isneedgone) {
			rllist.setVisibility(View.GONE);
		} else {
			rllist.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs both lists bound, so it may only be called after initView has found them.
	 */
	protected void closeAllUnfold() {
		mCallLogList.setVisibility(View.GONE);
		mContactList.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id.
		switch (v.getId()) {
		case R.id.slidingmenu_state:
			((Engine)Engine.getInstance()).getScreenService().show(ScreenSettingsState.class);
			break;
		case R.id.sliding_calllog:
			// Toggling must come before refrashFoldIcon so the arrow matches the new visibility.
			UnfoldList(mCallLogList);
			refrashFoldIcon();
			break;
		case R.id.sliding_calllog_all:
			// Any type but the three below leaves ScreenMenuHistory unfiltered: every call.
			Bundle bundle_all = new Bundle();
			bundle_all.putInt("SCREEN_TYPE", BaseScreen.SCREEN_TYPE.MENU_HISTORY_T.ordinal());
			((Engine)Engine.getInstance()).getScreenService().show(ScreenMenuHistory.class, bundle_all);
			break;
		case R.id.sliding_calllog_incoming:
			Bundle bundle_incoming = new Bundle();
			// The screen type travels as its enum ordinal, so reordering SCREEN_TYPE changes which
			// int each entry sends.
			bundle_incoming.putInt("SCREEN_TYPE", BaseScreen.SCREEN_TYPE.CALL_HISTORY_INCOMING.ordinal());
			((Engine)Engine.getInstance()).getScreenService().show(ScreenMenuHistory.class, bundle_incoming);
			break;
		case R.id.sliding_calllog_outgoing:
			Bundle bundle_outgoing = new Bundle();
			bundle_outgoing.putInt("SCREEN_TYPE", BaseScreen.SCREEN_TYPE.CALL_HISTORY_OUTGOING.ordinal());
			((Engine)Engine.getInstance()).getScreenService().show(ScreenMenuHistory.class, bundle_outgoing);
			break;
		case R.id.sliding_calllog_missing:
			Bundle bundle_missing = new Bundle();
			bundle_missing.putInt("SCREEN_TYPE", BaseScreen.SCREEN_TYPE.CALL_HISTORY_MISSING.ordinal());
			((Engine)Engine.getInstance()).getScreenService().show(ScreenMenuHistory.class, bundle_missing);
			break;
		case R.id.sliding_contact:
			UnfoldList(mContactList);
			refrashFoldIcon();
			break;
		case R.id.sliding_contact_all:
			((Engine)Engine.getInstance()).getScreenService().show(ContactAll.class);
			break;
		case R.id.sliding_contact_organize:
			((Engine)Engine.getInstance()).getScreenService().show(ContactOrganization.class);
			break;
		case R.id.sliding_contact_mine:
			((Engine)Engine.getInstance()).getScreenService().show(ContactMine.class);
			break;
		case R.id.sliding_contact_uc:
			((Engine)Engine.getInstance()).getScreenService().show(ContactUC.class);
			break;
		case R.id.sliding_contact_local://本地通讯录
			((Engine)Engine.getInstance()).getScreenService().show(ContactLocal.class);
			break;
		case R.id.sliding_message:
			((Engine)Engine.getInstance()).getScreenService().show(MessageHistory.class);
			break;
		case R.id.sliding_setting:
			((Engine)Engine.getInstance()).getScreenService().show(ScreenSettingsNew.class);
			break;
		case R.id.sliding_about:
			// As the More tab's About: a separate Activity rather than going through the screen service.
			Intent intent = new Intent(getActivity(), SettingAboutActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.sliding_suggestion:
			((Engine)Engine.getInstance()).getScreenService().show(ScreenSuggestion.class);
			break;
		case R.id.sliding_exit:
			// As the More tab's exit: off the UI thread, as exitApp closes the connection.
			new Thread() {
				@Override
				public void run() {
					IMSDroid.getInstance().exitApp();
				}
			}.start();
			break;
		case R.id.sliding_logout:
			// As the More tab's switch account: back to the login form, no login by itself.
			MiPushClient.unsetAlias(getActivity(), FecUtil.getMyJid(), null);
			// The flag is committed before startNewApp so the stored value is already written when
			// the app restarts.
			mXMPPConfig.putBoolean("already_loged", false);
			mXMPPConfig.commit();
			IMSDroid.getInstance().startNewApp();
			break;
		default:
			break;
		}
		// Runs after every click, including ids with no case, so the arrows always match the
		// current list visibility.
		refrashFoldIcon();
	}

}
