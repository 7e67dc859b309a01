/*
 * Shows which features the signed-in account is allowed to use, as rows that each carry a marker
 * image. onCreate inflates the layout, looks up the views and calls updatePermission once, which
 * turns on the marker for each granted feature. Six rights come from string flags in Constants
 * compared with "true", and two come from PrivilegeUtil privilege checks. Nothing refreshes the
 * markers after onCreate, so a change of rights shows only when the screen is created again.
 */
package com.bw.acrophone.Screens;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bw.acrophone.R;
import com.bw.acrophone.Utils.Constants;
import com.fenvero.acrophone.privilege.service.GetPrivilegeService;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;

public class ScreenSettingsPermission extends BaseScreen {
	private static String TAG = ScreenSettingsPermission.class.getCanonicalName();

	/**
	 * Static, so it is replaced each time an instance of this screen is constructed.
	 */
	private static INgnConfigurationService mConfigurationService;
	private final INgnSipService mSipService;
	
	private RelativeLayout mRLPermissionImmsg;
	private RelativeLayout mRLPermissionVoice;
	private RelativeLayout mRLPermissionVideo;
	private RelativeLayout mRLPermissionSendfile;
	private RelativeLayout mRLPermissionSendofflinefile;
	private RelativeLayout mRLPermissionBlacklist;
	private RelativeLayout mRLPermissionVoiceMessage;
	private RelativeLayout mRLPermissionNewGroup;
	
	private TextView mTVPermissionImmsg;
	private TextView mTVPermissionVoice;
	private TextView mTVPermissionVideo;
	private TextView mTVPermissionSendfile;
	private TextView mTVPermissionSendofflinefile;
	private TextView mTVPermissionBlacklist;
	private TextView mTVPermissionVoiceMessage;
	private TextView mTVPermissionNewGroup;
	
	private ImageButton mIMBPermissionImmsg;
	private ImageButton mIMBPermissionVoice;
	private ImageButton mIMBPermissionVideo;
	private ImageButton mIMBPermissionSendfile;
	private ImageButton mIMBPermissionSendofflinefile;
	private ImageButton mIMBPermissionBlacklist;
	
	/**
	 * These two markers are driven by PrivilegeUtil checks instead of the Constants string flags
	 * used for the six above.
	 */
	private ImageButton mIMBPermissionNewGroup;
	private ImageButton mIMBPermissionVoiceMessage;
	
	private GetPrivilegeService getPrivilegeService;

	public ScreenSettingsPermission() {
		super(SCREEN_TYPE.SETTINGSPERMISSION, TAG);
		
		mSipService = getEngine().getSipService();
		mConfigurationService = getEngine().getConfigurationService();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_personal_permission);
	    initHeaderView(getString(R.string.settinginfo_permission));
		
	    getPrivilegeService  = new GetPrivilegeService(this);
		
		mTVPermissionImmsg = (TextView)findViewById(R.id.tv_permission_immsg);
		mTVPermissionVoice = (TextView)findViewById(R.id.tv_permission_voice);
		mTVPermissionVideo = (TextView)findViewById(R.id.tv_permission_video);
		mTVPermissionSendfile = (TextView)findViewById(R.id.tv_permission_sendfile);
		mTVPermissionSendofflinefile = (TextView)findViewById(R.id.tv_permission_sendofflinefile);
		mTVPermissionBlacklist = (TextView)findViewById(R.id.tv_permission_blacklist);
		
		mRLPermissionImmsg = (RelativeLayout)findViewById(R.id.rl_permission_immsg);
		mRLPermissionVoice = (RelativeLayout)findViewById(R.id.rl_permission_voice);
		mRLPermissionVideo = (RelativeLayout)findViewById(R.id.rl_permission_video);
		mRLPermissionSendfile = (RelativeLayout)findViewById(R.id.rl_permission_sendfile);
		mRLPermissionSendofflinefile = (RelativeLayout)findViewById(R.id.rl_permission_sendofflinefile);
		mRLPermissionBlacklist = (RelativeLayout)findViewById(R.id.rl_permission_blacklist);
		
		
		mIMBPermissionImmsg = (ImageButton)findViewById(R.id.img_permission_immsg);
		mIMBPermissionVoice = (ImageButton)findViewById(R.id.img_permission_voice);
		mIMBPermissionVideo = (ImageButton)findViewById(R.id.img_permission_video);
		mIMBPermissionSendfile = (ImageButton)findViewById(R.id.img_permission_sendfile);
		mIMBPermissionSendofflinefile = (ImageButton)findViewById(R.id.img_permission_sendofflinefile);
		mIMBPermissionBlacklist= (ImageButton)findViewById(R.id.img_permission_blacklist);
		mIMBPermissionVoiceMessage= (ImageButton)findViewById(R.id.img_permission_voicemessage);
		mIMBPermissionNewGroup = (ImageButton)findViewById(R.id.img_permission_newgroup);
		
		// Has to follow the findViewById calls above, since updatePermission dereferences every
		// marker field it uses.
		updatePermission();
		
	}
	
	/**
	 * Only ever sets markers to VISIBLE; a marker whose right is not granted keeps the visibility
	 * the layout gives it.
	 */
	private void updatePermission(){
		// A right counts as granted only when the flag string equals "true" exactly, case
		// included; "TRUE" or "false" leave the marker unchanged.
		if(Constants.rights_immsg.equals("true")){
			mIMBPermissionImmsg.setVisibility(View.VISIBLE);
		}
		
		if(Constants.rights_voice.equals("true")){
			mIMBPermissionVoice.setVisibility(View.VISIBLE);
		}
		
		if(Constants.rights_video.equals("true")){
			mIMBPermissionVideo.setVisibility(View.VISIBLE);
		}
		
		if(Constants.rights_sendfile.equals("true")){
			mIMBPermissionSendfile.setVisibility(View.VISIBLE);
		}
		
		if(Constants.rights_sendofflinefile.equals("true")){
			mIMBPermissionSendofflinefile.setVisibility(View.VISIBLE);
		}
		if(Constants.rights_blacklis.equals("true")){
			mIMBPermissionBlacklist.setVisibility(View.VISIBLE);
		}
		
		// Group creation and voice messages are checked by privilege constant through
		// PrivilegeUtil rather than through a Constants string.
		if(PrivilegeUtil.isHavePrivilege(PrivilegeUtil.PRIVILEGE_GROUP_CREATE)){
			mIMBPermissionNewGroup.setVisibility(View.VISIBLE);
		}
		
		if(PrivilegeUtil.isHavePrivilege(PrivilegeUtil.PRIVILEGE_VOICE_MESSAGE)){
			mIMBPermissionVoiceMessage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the header back button is handled; every other id reaches default and does nothing.
		switch (v.getId()) {
		case R.id.btn_title_back:
			back();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
