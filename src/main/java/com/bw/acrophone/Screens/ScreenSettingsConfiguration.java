/*
 * Lets the user choose between a front-camera row and a back-camera row, storing the choice as the
 * GENERAL_USE_FFC flag and marking the chosen row. Each click updates configMethod and the stored
 * flag, then updateSelectedState redraws the markers from the stored flag and the device's camera
 * count. The go-login button opens ScreenSettingsNew only while configMethod holds the by_self
 * value.
 */
package com.bw.acrophone.Screens;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bw.acrophone.R;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.utils.NgnConfigurationEntry;

public class ScreenSettingsConfiguration extends BaseScreen implements View.OnClickListener{
	private static String TAG = ScreenSettingsConfiguration.class.getCanonicalName();
	
	private static String CONFIGURATION_METHOND_FROMWEB = "from_web";
	private static String CONFIGURATION_METHOND_BYSELF = "by_self";

	/**
	 * Starts as by_self, so go_login navigates even if neither row was tapped on this screen.
	 */
	private String configMethod = CONFIGURATION_METHOND_BYSELF;
	
	private RelativeLayout mRLFrontCamera, mRLBackCamera;
	private ImageButton mIMBFrontCamera, mIMBBackCamera;
	private Button mGoLogin;
	private String[] mperstate;
	
	private static INgnConfigurationService mConfigurationService;
	private final INgnSipService mSipService;
	
	public ScreenSettingsConfiguration() {
		super(SCREEN_TYPE.SETTINGSSTATE, TAG);
		
		mSipService = getEngine().getSipService();
		mConfigurationService = getEngine().getConfigurationService();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_configuration_default);
	    initHeaderView(getString(R.string.settinginfo_from));
		// init
	    mRLFrontCamera = (RelativeLayout)findViewById(R.id.rl_frontcamera);
		mRLBackCamera = (RelativeLayout)findViewById(R.id.rl_backcamera);
		mRLFrontCamera.setOnClickListener(this);
		mRLBackCamera.setOnClickListener(this);
		
		mIMBFrontCamera = (ImageButton)findViewById(R.id.img_frontcamera);
		mIMBBackCamera = (ImageButton)findViewById(R.id.img_backcamera);
		// Comma-separated labels, split at each comma into mperstate.
		String str = "\u5728\u7ebf,\u5fd9\u788c,\u4f1a\u8bae,\u79bb\u5f00,\u9690\u8eab,\u79bb\u7ebf";
		mperstate = str.split(",");
		mGoLogin = (Button)findViewById(R.id.go_login);
		mGoLogin.setOnClickListener(this);
		
		updateSelectedState();
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			back();
			break;
		case R.id.rl_frontcamera:
			configMethod = CONFIGURATION_METHOND_FROMWEB;
			mConfigurationService.putBoolean(NgnConfigurationEntry.GENERAL_USE_FFC, true);
			// Committed at once, so the choice persists without a separate save step.
			mConfigurationService.commit();
			break;
		case R.id.rl_backcamera:
			configMethod = CONFIGURATION_METHOND_BYSELF;
			mConfigurationService.putBoolean(NgnConfigurationEntry.GENERAL_USE_FFC, false);
			mConfigurationService.commit();
			break;
		case R.id.go_login:
			if(CONFIGURATION_METHOND_BYSELF.equals(configMethod))
				mScreenService.show(ScreenSettingsNew.class);
		default:
			break;
		}
		
		// Runs after every click, including clicks that change nothing.
		updateSelectedState();
	}
	
	private void updateSelectedState(){
		// Both markers start hidden, so at most one ends up visible when there are several
		// cameras.
		mIMBFrontCamera.setVisibility(View.GONE);
		mIMBBackCamera.setVisibility(View.GONE);
		
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		// With two or more cameras the stored flag decides which marker shows, and front is
		// assumed when the flag is unset.
		if(cameraCount > 1){
			if (mConfigurationService.getBoolean(
					NgnConfigurationEntry.GENERAL_USE_FFC,
					true)) {
				mIMBFrontCamera.setVisibility(View.VISIBLE);
			}
			else {
				mIMBBackCamera.setVisibility(View.VISIBLE);
			}
		}
		else{
			// With one camera only its own row keeps a marker and the other row is hidden; with
			// zero cameras the loop does not run and neither marker shows.
			for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
				Camera.getCameraInfo(camIdx, cameraInfo);
				if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
					mIMBFrontCamera.setVisibility(View.VISIBLE);
					mRLBackCamera.setVisibility(View.GONE);
				}
				else{
					mIMBBackCamera.setVisibility(View.VISIBLE);
					mRLFrontCamera.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
