/*
 * A tab screen registered with BaseScreen as TAB_INFO_T; after the base setup it only inflates
 * screen_tab_info.
 */
package com.bw.acrophone.Screens;

import android.os.Bundle;

import com.bw.acrophone.R;

public class ScreenTabInfo extends BaseScreen
{
	private static String TAG  = ScreenTabInfo.class.getCanonicalName();
	
	public ScreenTabInfo() {
		super(SCREEN_TYPE.TAB_INFO_T, TAG);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.screen_tab_info);
	}

}
