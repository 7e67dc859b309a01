/*
 * Lets the user pick a theme image from a grid and stores the chosen drawable id in the
 * personalconfig shared preferences under "theme". On create the stored id is mapped back to its
 * grid position so the adapter can mark it. A tap opens a confirmation dialog, and only its
 * positive button saves the new id and moves the mark.
 */
package com.bw.acrophone.Screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bw.acrophone.R;
import com.bw.acrophone.Utils.Constants;
import com.bw.asmack.adapter.ThemeGridViewAdapter;

public class ScreenSettingsTheme extends BaseScreen implements AdapterView.OnItemClickListener{
	private static String TAG = ScreenSettingsTheme.class.getCanonicalName();
	private GridView mGridview;
	private ThemeGridViewAdapter mAdapter;
	public ScreenSettingsTheme() {
		super(SCREEN_TYPE.SETTINGSTHEME, TAG);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_personal_theme);
		initHeaderView(getString(R.string.settinginfo_theme));
		// init
		mGridview = (GridView)findViewById(R.id.setting_theme_gridview);
		mAdapter = new ThemeGridViewAdapter(this);
		mGridview.setAdapter(mAdapter);
		SharedPreferences sp = getSharedPreferences("com.bw.acrophone.personalconfig",MODE_PRIVATE);
		// With no stored theme the default drawable id is used, and getIndex maps it to a grid
		// position.
		int themeId = sp.getInt("theme",R.drawable.call_background_icon);
		mAdapter.setChoose(getIndex(themeId));
		mGridview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			back();
			break;
		default:
			break;
		}
	}
	/**
	 * Linear scan of THEME_PIC for the drawable id; the loop leaves i at THEME_PIC.length when no
	 * entry matches.
	 */
	private int getIndex(int id){
		int i = 0 ;
		for(i = 0;i < Constants.THEME_PIC.length;i++){
			if(id == Constants.THEME_PIC[i])
				break;
		}
		if(i == Constants.THEME_THUMBNAIL.length)
			i = 0 ;
		return i ;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		showChoiceDialog("提示","确定选择此主题？",position);
	}
	private void showChoiceDialog(String title, String message,final int index) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences sp = getSharedPreferences("com.bw.acrophone.personalconfig",MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// Stores the drawable id, not the grid position, and getIndex maps it back
						// to a position on the next onCreate.
						editor.putInt("theme", Constants.THEME_PIC[index]);
						editor.commit();
						mAdapter.setChoose(index);
					}
				});
		// Cancel leaves both the stored theme and the adapter's marked position unchanged.
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}
}
