/*
 * Shows LandResult entries as RecyclerView rows listing the date, place, style, source, area and
 * location. When the list holds more than PAGENUMBER entries, a trailing footer row is added.
 * getItemCount adds the footer slot, getItemViewType marks it, and onCreateViewHolder inflates
 * either the result row or the footer layout. onBindViewHolder fills item rows and writes their
 * position as the tag, or sets the footer text from mHasMoreData. onClick hands the tag as a
 * string to the listener held by BaseAdapter.
 */
package com.alravik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravik.response.LandResult;
import com.bw.acrophone.R;
import com.fenvero.acrophone.ui.defence.BaseAdapter;

import java.util.List;

public class LandResultRecyclerAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    Context mContext;
    List<LandResult> list;
    private final int ITEM = 1;
    private final int FOOTER = 2;
    /**
     * This also sets when a footer appears: only when the list holds more than this many entries.
     */
    private final int PAGENUMBER = 10;  //分页的大小，默认设为10。
    /**
     * The footer reads this only while it is being bound, so a change made through setmHasMoreData
     * shows after the footer is bound again.
     */
    private boolean mHasMoreData = true;//设置上拉加载布尔值

    public void setmHasMoreData(boolean mHasMoreData) {
        this.mHasMoreData = mHasMoreData;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position can be the footer, and only when it is PAGENUMBER or more. For
        // 12 results the count is 13 and position 12 is the footer. For 10 results the last
        // position is 9, so no footer appears.
        if (position + 1 == getItemCount() && position >= PAGENUMBER) {
            return FOOTER;
        } else {
            return ITEM;
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public LandResultRecyclerAdapter(Context mContext, List<LandResult> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder myViewHolder = null;
        // Every type that getItemViewType returns is handled here, so a holder is always built for
        // the adapter's own types.
        if (viewType == ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_land_result_list, parent, false);
            //actually, you are setting the callbacks in viewHolder here
            v.setOnClickListener(this);
            myViewHolder = new ViewHolder(v);
        } else if (viewType == FOOTER) {  // 上拉加载
            // Footer rows are not given this adapter as a click listener, so they produce no item
            // clicks.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_news, parent, false);
            myViewHolder = new FooterView(v);
        }
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The area is shown with the hectare unit appended, so an area of 12.5 shows "12.5公顷". The
        // position tag is written only for result rows, because onClick reads it.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).tvTime.setText(list.get(position).getDate());
            ((ViewHolder) holder).tvAddr.setText(list.get(position).getPlace());
            ((ViewHolder) holder).tvWay.setText(list.get(position).getStyle());
            ((ViewHolder) holder).tvUse.setText(list.get(position).getSource());
            ((ViewHolder) holder).tvArea.setText(list.get(position).getArea()+"公顷");
            ((ViewHolder) holder).tvCity.setText(list.get(position).getLocation());
            ((ViewHolder) holder).itemView.setTag(position);
        } else if (holder instanceof FooterView) {
            // mHasMoreData true selects the footer_loading string, false selects footer_more.
            if(mHasMoreData){
                ((FooterView) holder).mTextView.setText(mContext.getResources().getString(R.string.footer_loading));
            }else {
                ((FooterView) holder).mTextView.setText(mContext.getResources().getString(R.string.footer_more));
            }
        }
    }

    //获取数据的数量
    @Override
    public int getItemCount() {
        // Returns the data size up to PAGENUMBER, and the data size plus one footer slot above it:
        // 10 results give 10 rows, 11 give 12.
        if (list.size() <= PAGENUMBER) { //只显示10条，不显示加载项。
            return list.size();
        } else {
            return list.size() + 1;
        }
    }

    @Override
    public void onClick(View view) {
        //The getTag method returns the more generic type Object.
        if (mOnItemClickListener != null) {
            // The position tag was set during the most recent bind, so row 7 is reported as "7".
            // The call is skipped when no listener has been set.
            mOnItemClickListener.OnItemClick(view, view.getTag().toString());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;
        private TextView tvAddr;
        private TextView tvWay;
        private TextView tvUse;
        private TextView tvArea;
        private TextView tvCity;

        public ViewHolder(View itemView) {
            super(itemView);
            tvAddr = (TextView) itemView.findViewById(R.id.tv_addr);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvArea = (TextView) itemView.findViewById(R.id.tv_area);
            tvWay = (TextView) itemView.findViewById(R.id.tv_way);
            tvUse = (TextView) itemView.findViewById(R.id.tv_use);
            tvCity = (TextView) itemView.findViewById(R.id.tv_city);
        }

    }

    /**
     * Holds the footer's single text view, whose text switches between the loading and more
     * strings.
     */
    public class FooterView extends RecyclerView.ViewHolder {
        private TextView mTextView;

        public FooterView(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.tv_fragment_change);
        }


    }
}
