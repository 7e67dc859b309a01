/*
 * Binds a list of FamousFarm entries to RecyclerView rows that show a cover image, a location
 * heading, a name, a flattened introduction and a thumb-up count. onCreateViewHolder inflates each
 * row and registers this adapter as the row's click listener. onBindViewHolder fills the row and
 * stores its position as the view tag. onClick forwards that tag as a string to the item listener
 * held by BaseAdapter. The list is kept by reference, so getItemCount and every bind read its
 * current contents.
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

import com.alravik.response.FamousFarm;
import com.bw.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FamousFarmRecyclerAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    Context mContext;
    List<FamousFarm> list;

    public FamousFarmRecyclerAdapter(Context mContext, List<FamousFarm> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params but leaves attaching it to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_alravik, parent, false);
        //actually, you are setting the callbacks in viewHolder here
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty or null cover shows the bundled drawable. A cover starting with "http" is loaded
        // as is; any other cover is treated as a path relative to RetrofitBuild.BASE_URL, e.g.
        // "a.jpg" loads BASE_URL + "a.jpg".
        if (TextUtils.isEmpty(list.get(position).getCover())) {
            // The placeholder and the error image are both the gray shape, so a slow or failed
            // load never leaves an old picture in a recycled row.
            Picasso.with(mContext)
                    .load(R.drawable.alravik)
                    .placeholder(R.drawable.shape_gray)
                    .error(R.drawable.shape_gray)
                    .into(((ViewHolder) holder).cover);
        } else {
            Picasso.with(mContext)
                    .load(list.get(position).getCover().startsWith("http") ? list.get(position).getCover()
                            : RetrofitBuild.BASE_URL + list.get(position).getCover())
                    .placeholder(R.drawable.shape_gray)
                    .error(R.drawable.shape_gray)
                    .into(((ViewHolder) holder).cover);
        }
        ((ViewHolder) holder).tvLocal.setText(list.get(position).getLocation());
        // The location label works as a group heading: it shows on the first row and on any row
        // whose location differs from the row above, so locations A, A, B give show, hide, show.
        // Every branch sets visibility, so a recycled row never keeps its earlier state. Equal
        // locations form one group only when they sit next to each other in the list.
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

        // Carriage returns, line feeds and tabs are deleted, not replaced with spaces, and then
        // the ends are trimmed, so "Hi\r\nthere " becomes "Hithere". The thumb-up count is joined
        // to an empty string below so that setText receives text.
        String content = list.get(position).getIntroduction().replaceAll("\r|\n|\t", "");
        ((ViewHolder) holder).tvContent.setText(content.trim());
        ((ViewHolder) holder).tvZan.setText("" + list.get(position).getThumbup());

        ((ViewHolder) holder).itemView.setTag(position);
    }

    /**
     * There is one row per list element, with no header or footer.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The tag holds the position written by the latest bind, so the row at position 3 reaches the
     * listener as "3". Because every bind rewrites the tag, a recycled row reports its current
     * position. Nothing happens when no listener is set.
     */
    @Override
    public void onClick(View view) {
        //The getTag method returns the more generic type Object.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.OnItemClick(view, view.getTag().toString());
        }
    }

    /**
     * Looks up the row's child views once, when the row is inflated, so binding does not search
     * the view tree again.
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
