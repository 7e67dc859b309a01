/*
 * Renders WordData rows as a name plus a checkbox, styled by a mode fixed at construction.
 * TYPE_CHOOSE shows the checkbox with a gray name. TYPE_DOWNLOAD hides the checkbox and underlines
 * the name. Any other value shows a plain name. The checkbox state is set from isChoosed on every
 * bind, so a reused row always reflects its current entry.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.response.WordData;

import java.util.List;

public class QualityWordAdapter extends BaseListAdapter<WordData> {

    private int type = 0;//0 list  1 choose  2 download


    public static final int TYPE_CHOOSE = 1;

    public static final int TYPE_DOWNLOAD = 2;


    /**
     * Inflates and caches the two views only for new rows, then binds through setContentView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WordData entity = data.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_word, null);
            final QualityWordAdapter.ViewHolder viewHolder = new QualityWordAdapter.ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
            convertView.setTag(viewHolder);
        }
        setContentView(convertView, entity);
        return convertView;
    }

    /**
     * The type passed here decides the styling of every row for the adapter's lifetime.
     */
    public QualityWordAdapter(Context context, List<WordData> data, int type) {
        super(context, data);
        this.type = type;
    }


    private void setContentView(View view, WordData entity) {
        QualityWordAdapter.ViewHolder holder = (QualityWordAdapter.ViewHolder) view.getTag();
        holder.tv_name.setText(entity.getName());
        // In choose mode, selection is shown only through the checkbox; taps are handled by the
        // list's item click listener, which toggles the data.
        if (type == TYPE_CHOOSE) {
            holder.cb_select.setVisibility(View.VISIBLE);
            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.tab_bottom_gray));

        } else if (type == TYPE_DOWNLOAD) {

            holder.cb_select.setVisibility(View.GONE);
            // setFlags replaces every paint flag at once, so anti-aliasing must be switched back
            // on afterwards.
            holder.tv_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            holder.tv_name.getPaint().setAntiAlias(true);//抗锯齿
        } else {

            holder.cb_select.setVisibility(View.GONE);
        }
        // The checkbox is set even when hidden, so switching a reused row to an entry with a
        // different choice never leaves a stale check.
        holder.cb_select.setChecked(entity.isChoosed() ? true : false);

    }


    private final class ViewHolder {

        CheckBox cb_select;
        TextView tv_name;
    }
}
