/*
 * Binds a list of FamousFarm entries into item_arround_travel_details rows showing a cover image,
 * a name, a distance in km and a like count. Row taps go to the adapter's onClick, which reads the
 * row position stored as the view's tag and passes it as a string to the listener inherited from
 * BaseAdapter.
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

public class VillageRecyclerAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * The caller's list reference is kept, not copied, so the item count follows any later changes
     * to it.
     */
    List<FamousFarm> list;
    Context mContext;

    public VillageRecyclerAdapter(Context mContext, List<FamousFarm> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The listener is attached once per created view; which row was tapped is known only from
        // the tag set during binding.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_arround_travel_details, parent, false);
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(TextUtils.isEmpty(list.get(position).getCover())){
            Picasso.with(mContext).load(R.drawable.alravik)
                    .placeholder(R.drawable.shape_gray)
                    .error(R.drawable.shape_gray)
                    .into(((ViewHolder)holder).cover);
        }else if(list.get(position).getCover().startsWith("http://") || list.get(position).getCover().startsWith("https://")){
            Picasso.with(mContext).load(list.get(position).getCover())
                    .placeholder(R.drawable.shape_gray)
                    .error(R.drawable.shape_gray)
                    .into(((ViewHolder) holder).cover);


        }else{
            Picasso.with(mContext).load(RetrofitBuild.BASE_URL+list.get(position).getCover())
                    .placeholder(R.drawable.shape_gray)
                    .error(R.drawable.shape_gray)
                    .into(((ViewHolder) holder).cover);
        }

        ((ViewHolder) holder).title.setText(list.get(position).getName());
        ((ViewHolder) holder).distance.setText("距离"+list.get(position).getDistance()+"km");
        ((ViewHolder) holder).zan.setText(list.get(position).getThumbup()+"");
        ((ViewHolder) holder).itemView.setTag(position);
    }

    /**
     * Finds the cover, name, distance and like-count views once per inflated row so that binds can
     * reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView title;
        private  TextView distance,zan;

        public ViewHolder(View itemView) {
            super(itemView);
            this.cover = (ImageView) itemView.findViewById(R.id.iv_pic);
            this.title = (TextView) itemView.findViewById(R.id.tv_name);
            this.distance = (TextView) itemView.findViewById(R.id.tv_distance);
            this.zan = (TextView) itemView.findViewById(R.id.tv_zan_count);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View view) {
        // getTag returns the Integer set in onBindViewHolder, so position 2 reaches the listener
        // as "2".
        if (mOnItemClickListener != null) {
            mOnItemClickListener.OnItemClick(view, view.getTag().toString());
        }
    }

}
