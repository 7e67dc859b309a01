/*
 * Builds a full-width popup that stacks one button per string resource id, each in a padded,
 * centred row on a black background. The caller passes matching lists of text ids and button
 * styles, plus one click listener that every button shares. The listener can tell which entry was
 * tapped by looking up the clicked view in getBtnMap(), which maps each button to the text id it
 * was built from.
 */
package com.bw.acrophone.Utils;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bw.acrophone.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按钮列表弹框
 */
public class PopupMenu extends PopupWindow {
	private ArrayList<Integer> mMenuListId;
	private ArrayList<POPMENU_TYPE> mTypeList;
	private LinearLayout mLayout;
	private HashMap<Button, Object> mBtnMap = new HashMap<Button, Object>();

	/**
	 * The style chosen for each button selects its background drawable in the constructor's
	 * switch.
	 */
	public enum POPMENU_TYPE {
		BLUE_BTN, ORANGE_BTN, RED_BTN
	};

	/**
	 * liststring and type are read together by the same index, so type must have at least as many
	 * entries as liststring. An empty liststring gives a popup with only the 30-pixel top padding.
	 */
	public PopupMenu(Context context, View.OnClickListener bodyClick, ArrayList<Integer> liststring, ArrayList<POPMENU_TYPE> type) {
		super(context);

		mBtnMap.clear();
		mMenuListId = liststring;
		mTypeList = type;

		mLayout = new LinearLayout(context);
		mLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setPadding(0, 30, 0, 0);
		mLayout.setBackgroundColor(Color.BLACK);

		for (int i = 0; i < mMenuListId.size(); i++) {
			Log.v("wang", "mMenuList[i] = " + mMenuListId.get(i));
			RelativeLayout layout = new RelativeLayout(context);
			layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			layout.setPadding(40, 0, 40, 20);
			layout.setGravity(Gravity.CENTER);
			layout.setBackgroundColor(Color.BLACK);

			Button btn = new Button(context);
			btn.setGravity(Gravity.CENTER);
			// The id is passed to setText(int), so each entry of liststring must be a string
			// resource id.
			btn.setText(mMenuListId.get(i));
			btn.setTextColor(Color.WHITE);
			btn.setTextSize(14f);

			switch (mTypeList.get(i)) {
				case BLUE_BTN: {
					btn.setBackgroundResource(R.drawable.pop_btn_blu_bg);
				}
					break;
				case ORANGE_BTN: {
					btn.setBackgroundResource(R.drawable.pop_btn_yel_bg);
				}
					break;
				case RED_BTN: {
					btn.setBackgroundResource(R.drawable.pop_btn_red_bg);
				}
					break;
			}

			btn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// The map is keyed by the Button instance itself, so the View passed to the shared
			// listener finds the text id of the row that was tapped.
			mBtnMap.put(btn, mMenuListId.get(i));
			layout.addView(btn);
			mLayout.addView(layout);

			btn.setOnClickListener(bodyClick);
		}

		setContentView(mLayout);
		setAnimationStyle(R.style.pop_anim);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable lets the shown popup take key and touch focus away from the window beneath it.
		setFocusable(true);
	}

	public HashMap<Button, Object> getBtnMap() {
		return mBtnMap;
	}
}
