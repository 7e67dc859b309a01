/*
 * Fills one list row per FamousFarm with a cover image, a name, a trimmed introduction and a
 * thumb-up count, using the data and mContext held by BaseListAdapter. getView inflates a row only
 * when no view is recycled, caching its child views in a ViewHolder stored as the tag.
 * setContentView reads that holder back on every bind.
 */
package com.alravik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravik.response.FamousFarm;
import com.bw.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.ui.defence.BaseListAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FamousFarmListAdapter extends BaseListAdapter<FamousFarm> {

    public FamousFarmListAdapter(Context context, List<FamousFarm> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent. The holder is attached as the tag only here, so
            // recycled views keep the lookups from their first inflation.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bjzh_home, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.disc = (TextView) convertView.findViewById(R.id.tv_disc);
            viewHolder.tvZan = (TextView) convertView.findViewById(R.id.tv_zan_count);
            convertView.setTag(viewHolder);
        }
        setContentView(convertView, position);
        return convertView;
    }

    private void setContentView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (TextUtils.isEmpty(data.get(position).getCover())) {
            Picasso.with(mContext).load(R.drawable.alravik).placeholder(R.drawable.shape_gray).
                    error(R.drawable.shape_gray).into(viewHolder.ivPic);
        } else {
            if (data.get(position).getCover().startsWith("http://")
                    || data.get(position).getCover().startsWith("https://")) {
                Picasso.with(mContext).load(data.get(position).getCover()).placeholder(R.drawable.shape_gray).
                        error(R.drawable.shape_gray).into(viewHolder.ivPic);
            } else {
                Picasso.with(mContext).load(RetrofitBuild.BASE_URL + data.get(position).getCover()).placeholder(R.drawable.shape_gray).
                        error(R.drawable.shape_gray).into(viewHolder.ivPic);
            }
        }
        viewHolder.tvName.setText(data.get(position).getName());
        viewHolder.disc.setText(data.get(position).getIntroduction().trim());
        // Appending "" passes text; an int here would be taken as a string resource id.
        viewHolder.tvZan.setText(data.get(position).getThumbup() + "");
    }

    private final class ViewHolder {
        ImageView ivPic;
        TextView tvName;
        TextView disc;
        TextView tvZan;
    }
}
