/*
 * Adapts Special entries for an AdapterView through BaseListAdapter, whose mContext and data
 * fields supply the context and the list. getView inflates a row only when no recycled view is
 * offered, and it stores the row's child views in a ViewHolder kept as the view's tag. Every call
 * rebinds through setContentView. Each row shows a cover, a name, a thumb-up count and a
 * description, taken from the summary or, if that is empty, from the introduction.
 */
package com.alravik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravik.response.Special;
import com.bw.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.ui.defence.BaseListAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SpecialAlravikListAdapter extends BaseListAdapter<Special> {
    private int type;

    public SpecialAlravikListAdapter(Context context, List<Special> list, int type) {
        super(context, list);
        this.type = type;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView already carries the ViewHolder tag set in this branch, so only a
        // new view needs the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bjzh_home, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.disc = (TextView) convertView.findViewById(R.id.tv_disc);
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.tvZan = (TextView) convertView.findViewById(R.id.tv_zan_count);
            convertView.setTag(viewHolder);
        }
        // Binding runs for both new and recycled views, so every field is overwritten and no
        // earlier row content remains.
        setContentView(convertView, position);


        return convertView;
    }

    private void setContentView(View view, int position) {

        // The tag is always a ViewHolder, because getView sets it before this method can run.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (TextUtils.isEmpty(data.get(position).getCover())) {
            Picasso.with(mContext)
                    .load(R.drawable.alravik)
                    .placeholder(R.drawable.shape_gray)
                    .error(R.drawable.shape_gray)
                    .into(viewHolder.ivPic);
        } else if (data.get(position).getCover().startsWith("http://")
                || data.get(position).getCover().startsWith("https://")) {
            Picasso.with(mContext)
                    .load(data.get(position).getCover())
                    .placeholder(R.drawable.shape_gray)
                    .error(R.drawable.shape_gray)
                    .into(viewHolder.ivPic);
        } else {
            Picasso.with(mContext)
                    .load(RetrofitBuild.BASE_URL + data.get(position).getCover())
                    .placeholder(R.drawable.shape_gray)
                    .error(R.drawable.shape_gray)
                    .into(viewHolder.ivPic);
        }
        viewHolder.tvName.setText(data.get(position).getName());
        viewHolder.tvZan.setText("" + data.get(position).getThumbup());

        // A non-empty summary is preferred. Otherwise the introduction is shown with carriage
        // returns, line feeds and tabs deleted but not trimmed. A null or empty introduction skips
        // the replace call and goes to setText as is.
        if (TextUtils.isEmpty(data.get(position).getSummary())) {
            String introduction = data.get(position).getIntroduction();
            if (!TextUtils.isEmpty(introduction)) {
                introduction = introduction.replaceAll("\r|\n|\t", "");
            }
            viewHolder.disc.setText(introduction);
        } else {
            viewHolder.disc.setText(data.get(position).getSummary());
        }


    }

    /**
     * Holds the row's child views, found once when the row is inflated.
     */
    private final class ViewHolder {
        TextView tvName;
        TextView disc;
        TextView tvZan;
        ImageView ivPic;

    }


}
