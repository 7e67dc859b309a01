/*
 * Shows a list of MenuBean rows in a popup sized to its content. Both constructors lead into
 * create(); the second first wraps plain text resource ids in beans that have no image. The item
 * click listener receives row positions, and getMenuList() lets it map a position back to its
 * bean.
 */
package com.bw.acrophone.Utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bw.acrophone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的弹出框
 */
public class PopupNewMenu extends PopupWindow {
	private View view;
	private ListView menuListView;
	private List<MenuBean> menuList;

	private PopupNewMenuAdapter adapter;

	public PopupNewMenu(Context context, AdapterView.OnItemClickListener listener,
			List<MenuBean> menuList) {
		create(context, listener, menuList);
	}

	public PopupNewMenu(Context context, AdapterView.OnItemClickListener listener,
			ArrayList<Integer> menuTextList) {
		// Beans built here have only a text id, so the adapter hides their image view.
		List<MenuBean> menuList = new ArrayList<MenuBean>();
		for (int textId : menuTextList) {
			MenuBean mb = new MenuBean();
			mb.setTextId(textId);
			menuList.add(mb);
		}
		create(context, listener, menuList);
	}

	/**
	 * create the menu
	 */
	public void create(Context context, AdapterView.OnItemClickListener listener,
			List<MenuBean> menuList) {
		this.menuList = menuList;
		view = LayoutInflater.from(context).inflate(
				R.layout.menu_list, null);
		menuListView = (ListView) view.findViewById(R.id.menu_list_view);
		adapter = new PopupNewMenuAdapter(context, menuList);
		menuListView.setAdapter(adapter);
		menuListView.setOnItemClickListener(listener);

		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// Outside touches dismiss the popup. A non-null background drawable is what makes
		// PopupWindow handle such touches on older Android releases.
		setBackgroundDrawable(new BitmapDrawable());
	}

	public List<MenuBean> getMenuList() {
		return menuList;
	}
}
