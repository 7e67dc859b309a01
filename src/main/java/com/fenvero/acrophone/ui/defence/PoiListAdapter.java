/*
 * Binds a list of MyPoiInfo entries into numbered rows that show name, distance and address, and
 * forwards taps on four parts of each row to one OnPoiItemCilckListener. The list comes from the
 * constructor or from resetList and is read by index during binding; getItemCount reports zero
 * while it is null. Each bind builds a new click listener that captures that row's position and
 * PoiInfo and attaches it to all four tappable views of the holder, so a recycled holder reports
 * the item last bound to it.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.map.MyPoiInfo;
import com.fenvero.acrophone.util.DefenceUtil;

import java.util.List;

public class PoiListAdapter extends RecyclerView.Adapter<PoiListAdapter.PoiViewHolder> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * May be null, which getItemCount treats as an empty list; binding reads it by position, so
     * its size must match what the adapter was last told.
     */
    private List<MyPoiInfo> mList;
    private OnPoiItemCilckListener mOnPoiItemCilckListener;

    public PoiListAdapter(Context mContext) {
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public PoiListAdapter(Context mContext, List<MyPoiInfo> myPoiInfos) {
        this(mContext);
        mList = myPoiInfos;
    }

    public void setOnPoiItemCilckListener(OnPoiItemCilckListener onPoiItemCilckListener) {
        this.mOnPoiItemCilckListener = onPoiItemCilckListener;
    }

    /**
     * Only swaps the reference; nothing redraws until the caller invokes one of the adapter's
     * notify methods.
     */
    public void resetList(List<MyPoiInfo> list) {
        mList = list;
    }

    public List<MyPoiInfo> getList() {
        return mList;
    }

    @Override
    public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_poi_list, parent, false);
        return new PoiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PoiViewHolder holder, final int position) {
        // Rows are numbered from 1, so position 0 shows "1. " before the name.
        holder.mNameText.setText((position + 1) + ". " + mList.get(position).getmPoiInfo().name);
        int distance = mList.get(position).getDistance();
        // Distances of 1000 metres or more are divided by 1000 and passed through
        // DefenceUtil.doubleFormat with a kilometre suffix, so 2500 becomes 2.5 before formatting;
        // shorter distances show the raw metre count.
        if (distance >= 1000) {
            holder.mDistanceText.setText(DefenceUtil.doubleFormat((double) distance / 1000) + "公里");
        } else {
            holder.mDistanceText.setText(mList.get(position).getDistance() + "米");
        }
        holder.mAddrText.setText(mList.get(position).getmPoiInfo().address);

        // Captured as finals so the anonymous listener can use them; they reflect the row as it
        // was bound, not later list changes.
        final int pos = position;
        final PoiInfo poiInfo = mList.get(position).getmPoiInfo();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener has been set.
                if (mOnPoiItemCilckListener == null) return;
                // One listener serves four views, so the view id picks the callback: route and nav
                // pass only the location, the content area passes the whole PoiInfo, and the row
                // body passes the position.
                switch (v.getId()) {
                    case R.id.ll_map_source_route:
                        mOnPoiItemCilckListener.onRouteClick(poiInfo.location);
                        break;
                    case R.id.ll_map_source_content:
                        mOnPoiItemCilckListener.onDetailClick(poiInfo);
                        break;
                    case R.id.ll_map_source_nav:
                        mOnPoiItemCilckListener.onNavClick(poiInfo.location);
                        break;
                    case R.id.rlv_item_dialog_map:
                        mOnPoiItemCilckListener.onItemClick(pos);
                        break;
                }
            }
        };

        holder.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }


    /**
     * Looks up the text fields and the four tappable layouts once per inflated item_poi_list view,
     * so binding does no view searches.
     */
    public class PoiViewHolder extends RecyclerView.ViewHolder {
        public TextView mNameText;
        public TextView mDistanceText;
        public TextView mAddrText;

        public LinearLayout mRouteLayout;
        public LinearLayout mContentLayout;
        public RelativeLayout mItemLayout;
        public LinearLayout mNavLayout;

        public PoiViewHolder(View itemView) {
            super(itemView);
            mNameText = (TextView) itemView.findViewById(R.id.tv_dialog_name);
            mDistanceText = (TextView) itemView.findViewById(R.id.tv_dialog_distance);
            mAddrText = (TextView) itemView.findViewById(R.id.tv_dialog_address);

            mRouteLayout = (LinearLayout) itemView.findViewById(R.id.ll_map_source_route);
            mContentLayout = (LinearLayout) itemView.findViewById(R.id.ll_map_source_content);
            mItemLayout = (RelativeLayout) itemView.findViewById(R.id.rlv_item_dialog_map);
            mNavLayout = (LinearLayout) itemView.findViewById(R.id.ll_map_source_nav);

        }

        /**
         * Gives all four tappable areas the same listener; each call replaces the listener from an
         * earlier bind.
         */
        public void setOnClickListener(View.OnClickListener onClickListener) {


            mItemLayout.setOnClickListener(onClickListener);
            mRouteLayout.setOnClickListener(onClickListener);
            mContentLayout.setOnClickListener(onClickListener);
            mNavLayout.setOnClickListener(onClickListener);

        }
    }


    /**
     * item的点击事件
     */
    public interface OnPoiItemCilckListener {
        void onRouteClick(LatLng latLng);

        void onDetailClick(PoiInfo poiInfo);

        void onNavClick(LatLng latLng);

        void onItemClick(int position);
    }
}
