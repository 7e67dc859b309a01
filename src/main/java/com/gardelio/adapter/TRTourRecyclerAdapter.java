/*
 * Backs a paged RecyclerView list of TRTour items that adds a footer row once more than PAGENUMBER
 * items are present. getItemCount adds the footer row only above that size, and getItemViewType
 * marks the last position as FOOTER only when it is at or past index PAGENUMBER, so the two
 * methods agree. The footer text follows mHasMoreData, which setmHasMoreData changes without
 * refreshing the list. Taps on item rows reach the BaseAdapter listener with the item's position
 * as a string.
 */
package com.gardelio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.acrophone.R;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.squareup.picasso.Picasso;
import com.gardelio.response.TRTour;

import java.util.List;

public class TRTourRecyclerAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    Context mContext;
    List<TRTour> list;
    /**
     * Defaults to true, so the footer shows the loading text until a caller sets this to false and
     * the footer is rebound.
     */
    private boolean mHasMoreData = true;

    public TRTourRecyclerAdapter(Context context, List<TRTour> list) {
        mContext = context;
        this.list = list;
    }

    public void setmHasMoreData(boolean mHasMoreData) {
        this.mHasMoreData = mHasMoreData;
    }

    private final int ITEM = 1;
    private final int FOOTER = 2;
    private final int PAGENUMBER = 10;

    @Override
    public int getItemViewType(int position) {
        // With 10 items the count is 10, and the last position, 9, fails position >= 10, so it
        // stays an ITEM. With 11 items the count is 12, and position 11 is the footer.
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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder myViewHolder = null;
        // 普通数据模板  需要绑定点击事件
        if (viewType == ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tr_tour_all_list, parent, false);
            // Only item rows get this listener, and each bound item row carries its position as
            // its tag.
            v.setOnClickListener(this);
            myViewHolder = new ViewHolder(v);
        }
        // 底部加载模板
        else if (viewType == FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_news, parent, false);
            myViewHolder = new FooterView(v);
        }
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            int errorholder = R.drawable.gardelio;
            // A null or empty cover skips the URL and loads the local drawable directly, so the
            // row still shows an image.
            if (!TextUtils.isEmpty(list.get(position).getCover())) {
                Picasso.with(mContext).load(list.get(position).getCover()).placeholder(errorholder).error(errorholder).into(((ViewHolder) holder).imageView);
            } else {
                Picasso.with(mContext).load(errorholder).placeholder(errorholder).error(errorholder).into(((ViewHolder) holder).imageView);
            }
            ((ViewHolder) holder).tv_title.setText(list.get(position).getTitle());
            ((ViewHolder) holder).itemView.setTag(position);
        } else if (holder instanceof FooterView) {
            // 当底部有加载不刷新数据的时候显示样式
            if (mHasMoreData) {
                ((FooterView) holder).mTextView.setText(mContext.getResources().getString(R.string.footer_loading));
            }
            // 当底部没有更多数据的时候 footer
            else {
                ((FooterView) holder).mTextView.setText(mContext.getResources().getString(R.string.footer_more));
            }
        }
    }

    @Override
    public int getItemCount() {
        int total;
        // Lists of PAGENUMBER items or fewer get no footer row; larger lists get one extra row
        // after the last item.
        if(list.size()<= PAGENUMBER){
            total = list.size();
        }else {
            total = list.size() + 1;
        }
        return total;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is the row's list position as an Integer, so position 4 reaches the listener
            // as "4".
            mOnItemClickListener.OnItemClick(v, v.getTag().toString());
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView tv_title;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            imageView = (ImageView) itemView.findViewById(R.id.iv_cover);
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
