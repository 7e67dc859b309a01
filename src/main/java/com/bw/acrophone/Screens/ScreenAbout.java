package com.bw.acrophone.Screens;

import android.os.Bundle;
import android.widget.TextView;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.R;

public class ScreenAbout extends BaseScreen{
	private final static String TAG = ScreenAbout.class.getCanonicalName();

	public ScreenAbout() {
		super(SCREEN_TYPE.ABOUT_T, TAG);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.screen_about);
		TextView txtCopyright = (TextView)findViewById(R.id.screen_about_textView_copyright);
		final String copyright = getString(R.string.copyright);
		
		txtCopyright.setText(String.format(copyright, IMSDroid.getVersionName(),getString(R.string.fenvavia_revision)));	
	}
}
