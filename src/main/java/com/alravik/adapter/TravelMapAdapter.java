/*
 * Binds a list of TravelPoi entries into item_travel_map rows for a RecyclerView. Each row shows
 * the name, address, price, like count, a Picasso-loaded picture and a distance from the user's
 * position. setPosition stores that position. onBindViewHolder reads it for the distance text, and
 * the go view's tap handler reads it to start navigation through FecUtil.startNavi. Until a
 * position is set, the distance shows only its label and tapping go does nothing. Row taps go
 * through the adapter's own onClick, which reads the position stored as the row's tag and hands it
 * as a string to the mOnItemClickListener inherited from BaseAdapter.
 */
package com.alravik.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.bw.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.map.TravelPoi;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.MapDistance;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TravelMapAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * The caller's list reference is kept, not copied, so changes to it show up in getItemCount
     * and later binds.
     */
    ArrayList<TravelPoi> list;
    Activity activity;
    /**
     * Stays null until setPosition is called; every use in this class checks for null first.
     */
    private LatLng mMyPosition;

    public TravelMapAdapter(ArrayList<TravelPoi> list, Activity activity) {
        this.list = list;
        this.activity=activity;
    }

    /**
     * This only stores the value and triggers no rebind, so rows that are already bound keep their
     * old distance text until they are bound again.
     */
    public void setPosition(LatLng position) {
        this.mMyPosition = position;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the click listener
        // is set once here per created view instead of on every bind.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_travel_map, parent, false);
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ViewHolder) holder).tvName.setText(list.get(position).getName());
        ((ViewHolder) holder).tvAddr.setText(list.get(position).getPoiInfo().address);
        ((ViewHolder) holder).tvPrice.setText(list.get(position).getPrice());
        ((ViewHolder) holder).tvZan.setText(list.get(position).getZan() + "");

        // There are three image sources. An empty or null url uses the bundled drawable. A url
        // starting with "http" (which also covers "https") is loaded as is. Anything else is
        // treated as a path under RetrofitBuild.BASE_URL, so "img/a.jpg" becomes BASE_URL +
        // "img/a.jpg"; shape_gray shows while loading and on failure.
        if (TextUtils.isEmpty(list.get(position).getUrl())) {
            Picasso.with(activity).load(R.drawable.alravik)
                    .placeholder(R.drawable.shape_gray).error(R.drawable.shape_gray).into(((ViewHolder) holder).ivUrl);
        }else if(list.get(position).getUrl().startsWith("http")){
            Picasso.with(activity).load(list.get(position).getUrl())
                    .placeholder(R.drawable.shape_gray).error(R.drawable.shape_gray).into(((ViewHolder) holder).ivUrl);
        }else {
            Picasso.with(activity).load(RetrofitBuild.BASE_URL + list.get(position).getUrl())
                    .placeholder(R.drawable.shape_gray).error(R.drawable.shape_gray).into(((ViewHolder) holder).ivUrl);
        }
        if (mMyPosition != null) {
            // getShortDistance is given longitude before latitude for both points, and its
            // returned string is shown after the label.
            String distance = MapDistance.getInstance()
                    .getShortDistance(mMyPosition.longitude, mMyPosition.latitude,
                            list.get(position).getPoiInfo().location.longitude,
                            list.get(position).getPoiInfo().location.latitude);
            ((ViewHolder) holder).tvDistance.setText("距离：" + distance);
        } else {
            ((ViewHolder) holder).tvDistance.setText("距离：  ");
        }
        ((ViewHolder) holder).tvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyPosition != null) {

                    // LatLng takes latitude first, unlike the longitude-first order of the
                    // distance call above.
                    LatLng start = new LatLng(mMyPosition.latitude, mMyPosition.longitude);
                    LatLng end = new LatLng(list.get(position).getPoiInfo().location.latitude, list.get(position).getPoiInfo().location.longitude);
                    FecUtil.startNavi(activity, start, end);
                }
            }
        });
        ((ViewHolder) holder).itemView.setTag(position);
    }

    /**
     * Looks up the row's child views once so that binds reuse them instead of searching the view
     * tree each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvAddr, tvPrice, tvZan, tvDistance;
        private TextView tvGo;
        private ImageView ivUrl;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvName = (TextView) itemView.findViewById(R.id.tv_name);
            this.tvAddr = (TextView) itemView.findViewById(R.id.tv_addr);
            this.ivUrl = (ImageView) itemView.findViewById(R.id.iv_url);
            this.tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            this.tvZan = (TextView) itemView.findViewById(R.id.tv_zan_count);
            this.tvDistance = (TextView) itemView.findViewById(R.id.tv_distance);
            this.tvGo = (TextView) itemView.findViewById(R.id.tv_go);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // The tag is the Integer position set in onBindViewHolder, so the listener receives it
            // as text, for example "3".
            mOnItemClickListener.OnItemClick(view, view.getTag().toString());
        }
    }

    /**
     * The pattern keeps one decimal and an optional integer digit, so 2.345 gives "2.3" and 0.5
     * gives ".5".
     */
    private String doubleFormat(double distance){
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        return decimalFormat.format(distance);
    }

}
