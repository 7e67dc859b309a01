package com.fenvero.acrophone.ui.sign;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.response.SignInfo;
import com.fenvero.acrophone.ui.defence.BaseAdapter;

import java.util.List;

/**
 * One row per person in the sign statistics: the name and the number of sign-ins in the chosen
 * period. The whole row is the click target and reports its position as a string.
 */
public class SignRecyclerAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Activity mContext;
    /**
     * The caller's list itself; the caller refills it and then notifies this adapter.
     */
    private List<SignInfo> list;

    public SignRecyclerAdapter(Activity context, List<SignInfo> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_screens_sign_count, parent, false);
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SignInfo signInfo = list.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvName.setText(signInfo.getName());
        viewHolder.tvCount.setText(mContext.getString(R.string.screens_sign_count, signInfo.getCount()));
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
        private TextView tvName, tvCount;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_sign_name);
            tvCount = (TextView) itemView.findViewById(R.id.tv_sign_count);
        }
    }
}
