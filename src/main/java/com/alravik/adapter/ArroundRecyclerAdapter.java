/*
 * Feeds a RecyclerView with one row per AroundAttraction, each showing a cover image, a name, a
 * thumb-up count and, depending on type, a distance line. onCreateViewHolder inflates a row and
 * registers the adapter itself as its click listener. onBindViewHolder fills the row and stores
 * the adapter position as the view tag, which onClick hands as a string to the listener inherited
 * from BaseAdapter. The list is held by reference, so the caller's later changes appear once the
 * adapter is notified.
 */
package com.alravik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravik.response.AroundAttraction;
import com.bw.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ArroundRecyclerAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    Context mContext;
    List<AroundAttraction> list;
    int type;  // 1 shows the distance, any other value hides it


    public ArroundRecyclerAdapter(Context mContext, List<AroundAttraction> list, int type) {
        this.mContext = mContext;
        this.list = list;
        this.type = type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder myViewHolder = null;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_arround_travel_details, parent, false);
        // Every row shares this adapter as its click listener, so onClick can only tell rows apart
        // by the tag set during binding.
        v.setOnClickListener(this);
        myViewHolder = new ViewHolder(v);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null or empty cover falls back to the bundled alravik drawable.
        if (TextUtils.isEmpty(list.get(position).getCover())) {
            Picasso.with(mContext).load(R.drawable.alravik).placeholder(R.drawable.shape_gray).
                    error(R.drawable.shape_gray).into(((ViewHolder) holder).cover);
        } else {
            // The test is a plain "http" prefix, so https addresses also load as they are.
            // Anything else is taken as a path and prefixed with RetrofitBuild.BASE_URL: for
            // example "img/a.jpg" becomes BASE_URL + "img/a.jpg".
            if (list.get(position).getCover().startsWith("http")) {
                Picasso.with(mContext).load(list.get(position).getCover()).placeholder(R.drawable.shape_gray).
                        error(R.drawable.shape_gray).into(((ViewHolder) holder).cover);

            } else {
                Picasso.with(mContext).load(RetrofitBuild.BASE_URL + list.get(position).getCover()).placeholder(R.drawable.shape_gray).
                        error(R.drawable.shape_gray).into(((ViewHolder) holder).cover);

            }
        }
        ((ViewHolder) holder).title.setText(list.get(position).getName());
        // The count is set in both branches. The thumb-up value is appended to "" so setText gets
        // text; an int would be read by TextView as a string resource id. GONE hides the distance
        // without leaving space for it.
        if (type == 1) {
            ((ViewHolder) holder).distance.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).count.setText(list.get(position).getThumbup()+"");
            // A null or empty distance shows the fixed unknown-distance text instead of a km
            // value.
            if (!TextUtils.isEmpty(list.get(position).getDistance())) {
                ((ViewHolder) holder).distance.setText("距离" + list.get(position).getDistance() + "km");
            } else {
                ((ViewHolder) holder).distance.setText("距离未知");
            }
        } else {
            ((ViewHolder) holder).count.setText(list.get(position).getThumbup()+"");
            ((ViewHolder) holder).distance.setVisibility(View.GONE);
        }
        ((ViewHolder) holder).itemView.setTag(position);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View view) {
        // With no listener set, taps are ignored. The tag is the adapter position stored during
        // binding, passed on as a string.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.OnItemClick(view, view.getTag().toString());
        }

    }


    /**
     * Holds the row's child views, looked up once per inflated row so that binding does no view
     * searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView title;
        private TextView distance;
        private TextView count;
        private LinearLayout llZan;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_pic);
            title = (TextView) itemView.findViewById(R.id.tv_name);
            distance = (TextView) itemView.findViewById(R.id.tv_distance);
            count = (TextView) itemView.findViewById(R.id.tv_zan_count);
            llZan = (LinearLayout) itemView.findViewById(R.id.ll_zan);
        }
    }
}
