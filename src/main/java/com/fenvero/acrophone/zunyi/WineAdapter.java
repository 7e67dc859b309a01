/*
 * List adapter that inflates item_screens_wine only when no recycled view is given and caches its
 * name TextView in a ViewHolder tag, so a recycled view is only rebound to the name of
 * data.get(position).
 */
package com.fenvero.acrophone.zunyi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.response.Wine;
import com.fenvero.acrophone.ui.defence.BaseListAdapter;

import java.util.List;

/**
 * Grid cells of the wine or tea features, one name per cell. WineActivity opens the feature page
 * of the tapped cell.
 */
public class WineAdapter extends BaseListAdapter<Wine> {

    public WineAdapter(Context context, List<Wine> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Wine wine = data.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_screens_wine, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_wine_name);
            convertView.setTag(viewHolder);
        }
        // Both branches reach this line, so new and recycled views are bound the same way; it
        // relies on every convertView having been inflated here with its ViewHolder tag.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.tvName.setText(wine.getName());
        return convertView;
    }

    private final class ViewHolder {
        TextView tvName;
    }
}
