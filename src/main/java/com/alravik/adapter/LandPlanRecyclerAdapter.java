/*
 * Shows LandPlan entries as RecyclerView rows with a date, a title and a location. Once the list
 * holds more than PAGENUMBER entries, a footer row is added. getItemCount and getItemViewType
 * together decide where the footer goes, and onCreateViewHolder inflates the layout that matches.
 * onBindViewHolder fills item rows or sets the footer text from mHasMoreData. Item rows carry
 * their position as a tag, which onClick passes as a string to the listener from BaseAdapter; the
 * footer has no click listener.
 */
package com.alravik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravik.response.LandPlan;
import com.bw.acrophone.R;
import com.fenvero.acrophone.ui.defence.BaseAdapter;

import java.util.List;

public class LandPlanRecyclerAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    Context mContext;
    List<LandPlan> list;
    private final int ITEM = 1;
    private final int FOOTER = 2;
    /**
     * This is also the threshold for the footer: a list of this size or smaller shows no footer
     * row.
     */
    private final int PAGENUMBER = 10;  //分页的大小，默认设为10。
    /**
     * This is read only while the footer is bound, so after setmHasMoreData the footer row must be
     * bound again before its text changes.
     */
    private boolean mHasMoreData = true;//设置上拉加载布尔值

    public void setmHasMoreData(boolean mHasMoreData) {
        this.mHasMoreData = mHasMoreData;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer only when it is at least PAGENUMBER. With 11 items the
        // count is 12, so position 11 is the footer. With 10 items the count is 10, and the last
        // position, 9, stays an item. So the footer, when present, is always at index list.size().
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

    public LandPlanRecyclerAdapter(Context mContext, List<LandPlan> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder myViewHolder = null;
        // getItemViewType returns only ITEM or FOOTER, so one of these branches always builds the
        // holder.
        if (viewType == ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_land_plan_list, parent, false);
            //actually, you are setting the callbacks in viewHolder here
            v.setOnClickListener(this);
            myViewHolder = new ViewHolder(v);
        } else if (viewType == FOOTER) {  // 上拉加载
            // The footer gets no click listener, so taps on it never reach onClick.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_news, parent, false);
            myViewHolder = new FooterView(v);
        }
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).tvTime.setText(list.get(position).getDate());
            String title = list.get(position).getTitle();
            // A null or empty title is passed to setText unchanged. Any other title has its line
            // breaks and tabs deleted and its ends trimmed.
            if (!TextUtils.isEmpty(title)) {
                title = title.replaceAll("\r|\n|\t", "").trim();
            }
            ((ViewHolder) holder).tvTitle.setText(title);
            ((ViewHolder) holder).tvAddr.setText(list.get(position).getLocation());
            ((ViewHolder) holder).itemView.setTag(position);
        } else if (holder instanceof FooterView) {
            // When mHasMoreData is true the footer shows the footer_loading string; when it is
            // false it shows footer_more.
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
        // One extra slot for the footer is added only beyond PAGENUMBER entries: 10 items give 10
        // rows, 11 items give 12.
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
            // Only item rows have this listener and a position tag, so the tag is always present
            // here; position 4 arrives as "4".
            mOnItemClickListener.OnItemClick(view, view.getTag().toString());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvAddr;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvAddr = (TextView) itemView.findViewById(R.id.tv_addr);
        }

    }

    public class FooterView extends RecyclerView.ViewHolder {
        private TextView mTextView;

        public FooterView(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.tv_fragment_change);
        }


    }
}
