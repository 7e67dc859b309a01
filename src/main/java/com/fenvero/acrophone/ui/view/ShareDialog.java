/*
 * Builds the panel in code: a white vertical box holding a four-column GridView fed by a
 * SimpleAdapter, and a full-width cancel button. It is placed in a titleless Dialog pinned to the
 * bottom of the window at full width. The constructor shows the dialog at once, so listeners set
 * afterwards attach to a panel already on screen. An item listener receives the grid position,
 * which follows the order of TEXTS.
 */
package com.fenvero.acrophone.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The share panel at the bottom of the screen, shown as soon as it is made: a grid of share
 * targets (each item a map with "ItemImage" and "ItemText": 微信好友, 朋友圈, QQ, QQ空间, 复制链接)
 * and a cancel button.
 */
public class ShareDialog {
    public static final String ITEM_IMAGE = "ItemImage";
    public static final String ITEM_TEXT = "ItemText";

    /**
     * TEXTS and IMAGES pair up by index and must keep the same length, since the loop reads IMAGES
     * at every index of TEXTS.
     */
    private static final String[] TEXTS = {"微信好友", "朋友圈", "QQ", "QQ空间", "复制链接"};
    private static final int[] IMAGES = {android.R.drawable.ic_menu_send, android.R.drawable.ic_menu_gallery,
            android.R.drawable.ic_menu_share, android.R.drawable.ic_menu_myplaces, android.R.drawable.ic_menu_edit};

    private final Dialog mDialog;
    private final GridView mGridView;
    private final Button mCancelButton;

    public ShareDialog(Context context) {
        mDialog = new Dialog(context);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 12 dp in pixels, e.g. 36 px at density 3. It sets both the box padding and the vertical
        // gap between grid rows.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        // Each map holds one cell's image resource and text under the keys the adapter binds to
        // the icon and text views.
        List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < TEXTS.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put(ITEM_IMAGE, IMAGES[i]);
            item.put(ITEM_TEXT, TEXTS[i]);
            items.add(item);
        }
        mGridView = new GridView(context);
        // Five items in four columns put the last target alone on a second row.
        mGridView.setNumColumns(4);
        mGridView.setVerticalSpacing(padding);
        // Each cell uses the platform activity_list_item layout; the adapter sets the int as an
        // image resource on the icon and the string on the text.
        mGridView.setAdapter(new SimpleAdapter(context, items, android.R.layout.activity_list_item,
                new String[]{ITEM_IMAGE, ITEM_TEXT}, new int[]{android.R.id.icon, android.R.id.text1}));
        root.addView(mGridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mCancelButton = new Button(context);
        mCancelButton.setText(android.R.string.cancel);
        // By default cancel only hides the panel. setCancelButtonOnClickListener replaces this
        // listener, so a custom listener must dismiss the panel itself.
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(mCancelButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        // getWindow can return null, so bottom placement and full width are applied only when a
        // window exists.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        mDialog.show();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mGridView.setOnItemClickListener(listener);
    }

    public void setCancelButtonOnClickListener(View.OnClickListener listener) {
        mCancelButton.setOnClickListener(listener);
    }

    public void dismiss() {
        // Calling this when the dialog is already hidden does nothing.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
