/*
 * Shows a list of image path strings as RecyclerView rows, one picture per row, loaded through
 * Picasso. Each row is inflated with this adapter as its click listener and is tagged with its
 * position on bind. onClick forwards that position as a string to the listener held by
 * BaseAdapter. An empty string, a full URL and a relative path each take their own loading branch.
 */
package com.alravik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bw.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PicRecyclerAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    Context mContext;
    List<String> list;

    public PicRecyclerAdapter(Context mContext, List<String> list) {
        this.mContext = mContext;
        this.list = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_travel_details, parent, false);
        //actually, you are setting the callbacks in viewHolder here
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // An empty or null entry shows the bundled drawable. The gray shape serves as both
        // placeholder and error image in every branch.
        if (TextUtils.isEmpty(list.get(position))) {
            Picasso.with(mContext)
                    .load(R.drawable.alravik)
                    .placeholder(R.drawable.shape_gray)
                    .error(R.drawable.shape_gray)
                    .into(((ViewHolder) holder).cover);
        } else if (list.get(position).startsWith("http")) {
            Picasso.with(mContext)
                    .load(list.get(position))
                    .placeholder(R.drawable.shape_gray)
                    .error(R.drawable.shape_gray)
                    .into(((ViewHolder) holder).cover);
        } else {
            // Other strings are joined directly to RetrofitBuild.BASE_URL with no separator added,
            // so "img/1.jpg" loads BASE_URL + "img/1.jpg".
            Picasso.with(mContext)
                    .load(RetrofitBuild.BASE_URL + list.get(position))
                    .placeholder(R.drawable.shape_gray)
                    .error(R.drawable.shape_gray)
                    .into(((ViewHolder) holder).cover);
        }

        ((ViewHolder) holder).itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // There is one picture row per string in the list.
        return list.size();
    }

    /**
     * The tag written in onBindViewHolder identifies the tapped picture, so the fifth image is
     * reported as "4". Nothing is sent without a listener.
     */
    @Override
    public void onClick(View view) {
        //The getTag method returns the more generic type Object.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.OnItemClick(view, view.getTag().toString());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_pic);
        }


    }

}
