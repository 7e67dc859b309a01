/*
 * Shows the place search results as rows with name, distance and address, reading from a list
 * owned by the caller. Each row view is tagged with its adapter position when it is bound. A click
 * forwards that position, as a string, to the item click listener held by BaseAdapter. Because the
 * list is held by reference, the caller changes its contents and then calls notifyDataSetChanged.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.map.ParkingInfo;

import java.text.DecimalFormat;
import java.util.List;

public class MapSearchAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * The same list object the caller passed in, so the rows reflect the caller's additions and
     * removals after a notify.
     */
    private List<ParkingInfo> myPoiInfoList;

    public MapSearchAdapter(Context context, List<ParkingInfo> recentSearchInfoList){
        this.mContext = context;
        this.myPoiInfoList = recentSearchInfoList;
        this.mLayoutInflater = LayoutInflater.from(context);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_mapsearch_list,parent,false);
        // The click listener is attached once, when the view is created. The position is read from
        // the tag at click time, so a recycled view reports the row it currently shows.
        view.setOnClickListener(this);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder)holder;
        viewHolder.mNameText.setText(myPoiInfoList.get(position).getmPoiInfo().name);
        int distance = myPoiInfoList.get(position).getDistance();
        // Distances of 1000 metres or more are shown in kilometres with one decimal, e.g. 2567 →
        // 2.567 → "2.6千米". Smaller distances are shown as whole metres, e.g. 850 → "850米".
        if(distance >= 1000) {
            viewHolder.mDistanceText.setText(doubleFormat((double)distance/1000)+"千米");
        }else {
            viewHolder.mDistanceText.setText(myPoiInfoList.get(position).getDistance()+"米");
        }
        viewHolder.mAddrText.setText(myPoiInfoList.get(position).getmPoiInfo().address);

        // The tag is refreshed on every bind, so the click handler always has a non-null position
        // to send.
        viewHolder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return myPoiInfoList.size();
    }


    @Override
    public void onClick(View v) {
        if(mOnItemClickListener != null){
            mOnItemClickListener.OnItemClick(v,v.getTag().toString());
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView mNameText,mDistanceText,mAddrText;
        public RelativeLayout mItemLayout;
        public MyViewHolder(View view){
            super(view);
            mNameText = (TextView)view.findViewById(R.id.tv_item_name_poisearchlist);
            mDistanceText = (TextView)view.findViewById(R.id.tv_item_distance_poisearchlist);
            mAddrText = (TextView)view.findViewById(R.id.tv_item_address_poisearchlist);
            mItemLayout = (RelativeLayout) view.findViewById(R.id.rlv_item_poisearch_layout);
        }
    }

    private String doubleFormat(double distance){
        // The "#.0" pattern always prints exactly one decimal digit, e.g. 12.0 → "12.0". Inputs
        // here are always at least 1.0, so there is always a leading digit.
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        return  decimalFormat.format(distance);
    }
}
