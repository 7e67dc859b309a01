/*
 * Binds sign-in records to item_sign_info rows in a timeline style: the first row is drawn blue
 * with white text and every later row gray. Each row view stores its adapter position as a tag.
 * The adapter itself is the click listener for every row and forwards that position as a string to
 * the listener held by BaseAdapter. The list is the caller's instance and is read directly on each
 * bind.
 */
package com.fenvero.acrophone.ui.sign;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.response.SignInfoUser;
import com.fenvero.acrophone.ui.defence.BaseAdapter;

import java.util.List;

public class SignInfoRecyclerAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * This is the same instance the activity mutates, and getItemCount and binding read it live,
     * so callers must notify the adapter after each change.
     */
    List<SignInfoUser> list;
    Activity mContext;

    public SignInfoRecyclerAdapter(Activity context, List<SignInfoUser> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sign_info, parent, false);
        // One listener, this adapter, serves every row. The row is identified by the tag set in
        // onBindViewHolder.
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A non-empty time shows only its second space-separated part. For example, "D 08:30:00"
        // splits into ["D", "08:30:00"] and shows "08:30:00", while a value without a space is
        // shown whole.
        if (!TextUtils.isEmpty(list.get(position).getTime())) {
            ((ViewHolder) holder).tv_time.setVisibility(View.VISIBLE);
            String[] s = list.get(position).getTime().split(" ");
            if (s.length>1) {
                ((ViewHolder) holder).tv_time.setText(s[1]);
            }else{
                ((ViewHolder) holder).tv_time.setText(s[0]);
            }
        }else{
            ((ViewHolder) holder).tv_time.setVisibility(View.GONE);
            ((ViewHolder) holder).tv_time.setText(list.get(position).getTime());
        }

        ((ViewHolder) holder).tv_addr.setText(list.get(position).getLocation());
        ((ViewHolder) holder).tv_status.setText(list.get(position).getState());
        ((ViewHolder) holder).tv_status.setVisibility(TextUtils.isEmpty(list.get(position).getState())?View.GONE:View.VISIBLE);

        // Both branches set every background and color because holders are recycled. Without that,
        // a holder last bound at position 0 would keep its blue style when reused at another
        // position.
        if (position==0){
            ((ViewHolder) holder).tv_point.setBackgroundResource(R.drawable.shape_circle_blue);
            ((ViewHolder) holder).ll_sign.setBackgroundResource(R.drawable.shape_blue_corner);
            ((ViewHolder) holder).tv_time.setTextColor(mContext.getResources().getColor(R.color.white));
            ((ViewHolder) holder).tv_addr.setTextColor(mContext.getResources().getColor(R.color.white));
            ((ViewHolder) holder).tv_status.setTextColor(mContext.getResources().getColor(R.color.white));
        }else {
            ((ViewHolder) holder).tv_point.setBackgroundResource(R.drawable.shape_circle_gray);
            ((ViewHolder) holder).ll_sign.setBackgroundResource(R.drawable.shape_gray_in_corner);
            ((ViewHolder) holder).tv_time.setTextColor(mContext.getResources().getColor(R.color.tab_bottom_gray));
            ((ViewHolder) holder).tv_addr.setTextColor(mContext.getResources().getColor(R.color.tab_bottom_gray));
            ((ViewHolder) holder).tv_status.setTextColor(mContext.getResources().getColor(R.color.tab_bottom_gray));
        }


        ((ViewHolder) holder).itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's child views once per holder so that binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_time,tv_addr,tv_status,tv_point;
        private LinearLayout ll_sign;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_addr = (TextView) itemView.findViewById(R.id.tv_addr);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_point = (TextView) itemView.findViewById(R.id.tv_point);
            ll_sign = (LinearLayout) itemView.findViewById(R.id.ll_sign);

        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener is set through BaseAdapter. The listener receives
        // the position as a decimal string, for example "3".
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.OnItemClick(v, v.getTag().toString());
        }
    }
}
