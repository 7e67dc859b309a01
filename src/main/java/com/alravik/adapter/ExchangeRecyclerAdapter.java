/*
 * Lists ExchangeInfo entries as rows showing a project name and a publish date, and adds a footer
 * row after them once more than ten entries are loaded. getItemCount adds the footer slot, and
 * getItemViewType assigns FOOTER to that last slot. Rows carry their position as the tag, which
 * onClick passes as a string to the listener inherited from BaseAdapter. The footer shows loading
 * or no-more text according to mHasMoreData, which is read only when the footer binds.
 */
package com.alravik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravik.response.ExchangeInfo;
import com.bw.acrophone.R;
import com.fenvero.acrophone.ui.defence.BaseAdapter;

import java.util.List;

public class ExchangeRecyclerAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    Context mContext;
    List<ExchangeInfo> list;
    private final int ITEM = 1;
    private final int FOOTER = 2;
    private boolean mHasMoreData = true;
    /**
     * Threshold for the footer: the footer appears only when the list holds more entries than
     * this.
     */
    private final int PAGENUMBER = 10;

    public ExchangeRecyclerAdapter(Context context, List<ExchangeInfo> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Does not notify, so the footer picks up the new value only when it is next bound.
     */
    public void setmHasMoreData(boolean mHasMoreData) {
        this.mHasMoreData = mHasMoreData;
    }

    @Override
    public int getItemViewType(int position) {
        // The last slot is FOOTER only when its position is at least PAGENUMBER, which holds
        // exactly when getItemCount added that slot. For example, 12 entries give a count of 13
        // and position 12 is the footer, while 10 entries give a count of 10 and position 9 stays
        // an item.
        return (position + 1 ==getItemCount()? (position >= PAGENUMBER?FOOTER:ITEM):ITEM);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder myViewHolder = null;
        if (viewType == ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_exchange_list, parent, false);
            v.setOnClickListener(this);
            myViewHolder = new ViewHolder(v);
        } else if (viewType == FOOTER) {
            // Uses the same footer layout and text view id as the news list.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_news, parent, false);
            myViewHolder = new FooterView(v);
        }

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // publish time comes as yyyyMMdd..., shown as yyyy-MM-dd
            String time = list.get(position).getPublishTime();
            StringBuilder newTime = new StringBuilder();
            // Times shorter than eight characters, empty or null leave the text blank. Otherwise
            // only the first eight characters are used: "12345678xx" shows "1234-56-78".
            if (!TextUtils.isEmpty(time)) {
                if (time.length() >= 8) {
                    newTime.append(time.substring(0,4)).
                            append("-").append(time.substring(4,6)).
                            append("-").append(time.substring(6,8));
                }
            }
            ((ViewHolder) holder).tvTime.setText(newTime.toString());
            ((ViewHolder) holder).tvTitle.setText(list.get(position).getProjectName());
            ((ViewHolder) holder).itemView.setTag(position);
        } else if (holder instanceof FooterView) {
            if (mHasMoreData) {
                ((FooterView)holder).mTextView.setText(mContext.getResources().getString(R.string.footer_loading));
            } else {
                ((FooterView)holder).mTextView.setText(mContext.getResources().getString(R.string.footer_more));
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size() <= PAGENUMBER ? list.size() : (list.size() + 1);
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.OnItemClick(view, view.getTag().toString());
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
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
