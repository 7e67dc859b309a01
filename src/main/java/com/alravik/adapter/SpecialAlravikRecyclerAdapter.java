/*
 * Binds Special entries to item_special_alravik_list rows that show a cover, a name, a summary, a
 * price and a thumb-up count. onCreateViewHolder makes this adapter the click listener for each
 * row, and onBindViewHolder fills the row and tags it with its position. onClick passes that tag
 * as a string to the listener from BaseAdapter. The list is read directly by index, so its current
 * size decides the row count.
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
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SpecialAlravikRecyclerAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    Context mContext;
    List<Special> list;

    public SpecialAlravikRecyclerAdapter(Context mContext, List<Special> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it gives the row the RecyclerView's
        // layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special_alravik_list, parent, false);
        //actually, you are setting the callbacks in viewHolder here
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty or null cover falls back to the bundled drawable, and the gray shape covers
        // loading and failure in every branch.
        if (TextUtils.isEmpty(list.get(position).getCover())) {
            Picasso.with(mContext)
                    .load(R.drawable.alravik)
                    .placeholder(R.drawable.shape_gray)
                    .error(R.drawable.shape_gray)
                    .into(((ViewHolder) holder).cover);
        } else if (list.get(position).getCover().startsWith("http://") || list.get(position).getCover().startsWith("https://")) {
            Picasso.with(mContext)
                    .load(list.get(position).getCover())
                    .placeholder(R.drawable.shape_gray)
                    .error(R.drawable.shape_gray)
                    .into(((ViewHolder) holder).cover);
        } else {
            // Other covers are relative paths appended to RetrofitBuild.BASE_URL, so "c/9.jpg"
            // loads BASE_URL + "c/9.jpg".
            Picasso.with(mContext)
                    .load(RetrofitBuild.BASE_URL + list.get(position).getCover())
                    .placeholder(R.drawable.shape_gray)
                    .error(R.drawable.shape_gray)
                    .into(((ViewHolder) holder).cover);
        }
        ((ViewHolder) holder).title.setText(list.get(position).getName());
        ((ViewHolder) holder).content.setText(list.get(position).getSummary() == null ? "" : list.get(position).getSummary() + "...");
        ((ViewHolder) holder).price.setText(list.get(position).getPrice());
        // The summary above shows "" for null and otherwise adds "...", so even an empty summary
        // shows "...". The count label is capped: 1500 shows "999+", 999 shows "999". The price is
        // hidden when empty or null, and it is reset on every bind.
        int zan = list.get(position).getThumbup();
        ((ViewHolder) holder).zan.setText(zan > 999 ? "999+" : ("" + zan));

        ((ViewHolder) holder).price.setVisibility(TextUtils.isEmpty(list.get(position).getPrice()) ? View.GONE : View.VISIBLE);

        ((ViewHolder) holder).itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // Each Special is exactly one row.
        return list.size();
    }

    /**
     * The position tag comes from the latest bind, so the row at position 1 arrives as "1". The
     * call is skipped when no listener is registered.
     */
    @Override
    public void onClick(View view) {
        //The getTag method returns the more generic type Object.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.OnItemClick(view, view.getTag().toString());
        }
    }

    /**
     * Finds the row's image and text views once per inflated row for reuse on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView title;
        private TextView content;
        private TextView price;
        private TextView zan;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_tour);
            title = (TextView) itemView.findViewById(R.id.tv_tour_name);
            content = (TextView) itemView.findViewById(R.id.tv_disc);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            zan = (TextView) itemView.findViewById(R.id.tv_zan_count);
        }


    }

}
