package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.response.OnlineFeedback;
import com.fenvero.acrophone.util.DefenceUtil;

import java.util.List;

/**
 * Rows of the user's own feedback: title, time and whether it has been replied to. A tapped row
 * reports its position as a string.
 */
public class OnLineFeedbackRecycleyAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    /**
     * The caller's list itself; the caller appends to it and then notifies this adapter.
     */
    private List<OnlineFeedback> list;

    public OnLineFeedbackRecycleyAdapter(Context context, List<OnlineFeedback> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_screens_online_feedback, parent, false);
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OnlineFeedback feedback = list.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvTitle.setText(feedback.getTitle());
        // The date is epoch milliseconds as text, shown the same way as on the detail screen.
        viewHolder.tvTime.setText(DefenceUtil.getStringTime(feedback.getDate()));
        // Status 0 means no reply yet, as on the detail screen.
        if (feedback.getStatus() == 0) {
            viewHolder.tvStatus.setText(R.string.screens_feedback_not_replied);
            viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.screens_accent_red));
        } else {
            viewHolder.tvStatus.setText(R.string.screens_feedback_replied);
            viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.screens_accent_green));
        }
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.OnItemClick(v, v.getTag().toString());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvTime, tvStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_feedback_title);
            tvTime = (TextView) itemView.findViewById(R.id.tv_feedback_time);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_feedback_status);
        }
    }
}
