/*
 * Supplies the rows of PopupNewMenu's list from a list of MenuBean. Each row inflates
 * menu_list_item and keeps its image and text views in a ViewHolder stored as the view's tag, so
 * recycled rows skip findViewById. The list is held by reference, so getCount and getItem reflect
 * whatever it contains at the time.
 */
package com.bw.acrophone.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.acrophone.R;

import java.util.List;

/**
 * 新的弹出框Adapter
 */
public class PopupNewMenuAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MenuBean> menu;
    private Context context;

    public PopupNewMenuAdapter(Context context, List<MenuBean> menu) {
        this.context = context;
        this.menu = menu;
        this.inflater = LayoutInflater.from(context);
    }

    public final class ViewHolder {
        public ImageView menuImage;
        public TextView menuName;
    }

    @Override
    public int getCount() {
        return menu.size();
    }

    @Override
    public MenuBean getItem(int position) {
        return menu.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so nothing can rely on stable item ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuBean mb = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.menu_list_item, null);

            holder.menuImage = (ImageView) convertView
                    .findViewById(R.id.menu_list_item_image);
            holder.menuName = (TextView) convertView
                    .findViewById(R.id.menu_list_item_content);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An image id of 0 means the row has no icon. Both branches set visibility explicitly
        // because a recycled row may have been hidden or shown for an earlier bean.
        if (mb.getImageId() == 0) {
            holder.menuImage.setVisibility(View.GONE);
        } else {
            holder.menuImage.setVisibility(View.VISIBLE);
            holder.menuImage.setImageResource(mb.getImageId());
        }
        // getTextId goes to setText(int), so it must be a string resource id.
        holder.menuName.setText(mb.getTextId());
        return convertView;
    }

}
