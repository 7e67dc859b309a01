/*
 * Developer settings screen. It shows the local log switch and the log level spinner using values
 * from the configuration service, writes changes back, and announces them with a broadcast. It
 * also opens the database and file debug activities. onCreateView binds the views, loads the
 * stored values in initViews, and only then sets mIsLoaded, which the change handlers check before
 * writing.
 */
package com.fenvero.acrophone.ui.debug;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.bw.acrophone.Engine;
import com.fenvero.acrophone.R;

public class DebugFragment extends Fragment {
	@Bind(R.id.sc_print_log)
	SwitchCompat mLogSc;
	@Bind(R.id.sp_log_level)
	Spinner mLevelSp;
	@Bind(R.id.ll_local_db)
	LinearLayout mDbLayout;
	@Bind(R.id.ll_local_file)
	LinearLayout mFileLayout;
	@Bind(R.id.ibtn_back)
	ImageButton mBackIbtn;

	/**
	 * Stays false until initViews has pushed the stored values into the views. This way, any
	 * switch callback set off by setChecked there does not write the same value back or send a
	 * broadcast.
	 */
	private boolean mIsLoaded = false;

	private final String TAG = DebugFragment.class.getCanonicalName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_debug, container, false);
		ButterKnife.bind(this, v);
		initViews();
		mIsLoaded = true;
		return v;
	}

	@OnClick({ R.id.ibtn_back, R.id.ll_local_db, R.id.ll_local_file })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			// Back closes the hosting activity, not just this fragment.
			getActivity().finish();
			break;
		case R.id.ll_local_db:
			showDebugDBActivity();
			break;
		case R.id.ll_local_file:
			Intent intent = new Intent(getActivity(), DebugFileActivity.class);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void showDebugDBActivity() {
		Intent intent = new Intent(getActivity(), DebugDBListActivity.class);
		getActivity().startActivity(intent);
	}

	private void initViews() {
		
		boolean isLogSwitchOn = Engine.getInstance().getConfigurationService().getBoolean("save_local_log", false);
		// Defaults are logging off and level index 2. The level is stored as a spinner position,
		// so it indexes R.array.log_level.
		int logLevel = Engine.getInstance().getConfigurationService().getInt("local_log_level", 2);
		mLogSc.setChecked(isLogSwitchOn);
		// A level can only be picked while logging is on.
		mLevelSp.setEnabled(isLogSwitchOn);
		
		String[] arr = getResources().getStringArray(
				R.array.log_level);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, arr);
		mLevelSp.setAdapter(adapter);
		mLevelSp.setSelection(logLevel);
	}

	@OnCheckedChanged(R.id.sc_print_log)
	public void onCheckedChanged(boolean checked) {
	    if (mIsLoaded) {
	        Log.i(TAG, "onCheckedChanged()");
	        Engine.getInstance().getConfigurationService().putBoolean("save_local_log", checked, true);
	        if (checked) {
	            mLevelSp.setEnabled(true);
	        } else {
	            mLevelSp.setEnabled(false);
	        }
	        // Runs after the switch state is saved and the spinner's enabled state matches it.
	        sendDebugLogBroadcast();
	    }
	}

	@OnItemSelected(R.id.sp_log_level)
	public void onItemSelected(int position) {
		if (mIsLoaded) {
			Log.i(TAG, "onItemSelected()");
			Engine.getInstance().getConfigurationService().putInt("local_log_level", position, true);
			sendDebugLogBroadcast();
		}
	}
	
	private void sendDebugLogBroadcast() {
		// The broadcast carries only the action string and no extras; the new values exist only in
		// the configuration service.
		Intent intent = new Intent("action_save_log_switch");
		getActivity().sendBroadcast(intent);
	}

}
