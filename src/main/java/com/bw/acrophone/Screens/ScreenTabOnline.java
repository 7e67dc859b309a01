/*
 * A tab screen registered with BaseScreen as TAB_ONLINE; after the base setup it only inflates its
 * screen_tab_online layout.
 */
package com.bw.acrophone.Screens;

import android.os.Bundle;

import com.bw.acrophone.R;

public class ScreenTabOnline extends BaseScreen
{
	private static String TAG  = ScreenTabOnline.class.getCanonicalName();
	
	public ScreenTabOnline() {
		super(SCREEN_TYPE.TAB_ONLINE, TAG);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.screen_tab_online);
	}	
}
