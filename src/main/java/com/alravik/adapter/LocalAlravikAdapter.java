/*
 * Binds Special entries to item_local_alravik rows that show a cover, a location heading, a name,
 * a flattened introduction and a thumb-up count. Row creation registers this adapter as the click
 * listener, and binding stores the row position as the view tag. onClick passes that tag as a
 * string to the listener from BaseAdapter. A non-empty cover is given to Picasso exactly as
 * stored, with no RetrofitBuild.BASE_URL prefix.
 */
package com.alravik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravik.response.Special;
import com.bw.acrophone.R;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LocalAlravikAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    Context mContext;
    List<Special> list;

    public LocalAlravikAdapter(Context mContext, List<Special> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_alravik, parent, false);
        //actually, you are setting the callbacks in viewHolder here
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty or null cover shows the bundled drawable. The gray shape is used while loading
        // and on failure, so a recycled row does not keep an old image.
        if (TextUtils.isEmpty(list.get(position).getCover())) {
            Picasso.with(mContext)
                    .load(R.drawable.alravik)
                    .placeholder(R.drawable.shape_gray)
                    .error(R.drawable.shape_gray)
                    .into(((ViewHolder) holder).cover);
        } else {
            // The cover string is passed unchanged, so a relative value such as "a.jpg" is not
            // resolved against a base URL here.
            Picasso.with(mContext)
                    .load(list.get(position).getCover())
                    .placeholder(R.drawable.shape_gray)
                    .error(R.drawable.shape_gray)
                    .into(((ViewHolder) holder).cover);
        }
        ((ViewHolder) holder).tvLocal.setText(list.get(position).getLocation());
        // The location label acts as a heading for consecutive rows with the same location:
        // locations X, X, Y show it, hide it, show it. Each branch sets visibility, so recycled
        // rows are always reset.
        if (position == 0) {
            ((ViewHolder) holder).tvLocal.setVisibility(View.VISIBLE);
        } else {
            if (list.get(position).getLocation().equals(list.get(position - 1).getLocation())) {
                ((ViewHolder) holder).tvLocal.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).tvLocal.setVisibility(View.VISIBLE);
            }
        }
        ((ViewHolder) holder).title.setText(list.get(position).getName());

        // Line breaks and tabs are removed without adding spaces, and the result is trimmed:
        // "One\ntwo\t" becomes "Onetwo".
        String content = list.get(position).getIntroduction().replaceAll("\r|\n|\t", "");
        ((ViewHolder) holder).tvContent.setText(content.trim());
        ((ViewHolder) holder).tvZan.setText("" + list.get(position).getThumbup());

        ((ViewHolder) holder).itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // Each list element is one row, with no extra rows.
        return list.size();
    }

    /**
     * The row's tag is the position from its latest bind, so position 2 reaches the listener as
     * "2". Without a listener the tap is ignored.
     */
    @Override
    public void onClick(View view) {
        //The getTag method returns the more generic type Object.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.OnItemClick(view, view.getTag().toString());
        }
    }

    /**
     * Caches the row's child views so they are looked up only when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView title;
        private TextView tvContent;
        private TextView tvLocal;
        private TextView tvZan;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_pic);
            title = (TextView) itemView.findViewById(R.id.tv_name);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvLocal = (TextView) itemView.findViewById(R.id.tv_local);
            tvZan = (TextView) itemView.findViewById(R.id.tv_zan_count);
        }


    }

}
