/*
 * Adapter that binds report rows from the list it shares with the activity. When there are more
 * than PAGENUMBER rows, it adds a footer row after the data, whose text follows mHasMoreData as
 * set by the activity. Each item view is tagged with its position, and the adapter handles item
 * clicks itself, passing the tag string to the listener it inherits from BaseAdapter.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.JBData;
import com.fenvero.acrophone.util.DefenceUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class JBRecyclerAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
       /**
        * Defaults to true; the activity sets it after each successful page.
        */
       private boolean mHasMoreData = true;
       /**
        * View type ids, plus the row count above which a footer is added.
        */
       private final int ITEM = 1, FOOTER = 2, PAGENUMBER = 10;
        Context mContext;
        List<JBData> list;

        public void setmHasMoreData(boolean mHasMoreData) {
            this.mHasMoreData = mHasMoreData;
        }

        public JBRecyclerAdapter(Context context, List<JBData> list) {
            mContext = context;
            this.list=list;
        }

        /**
         * The footer exists only when there are more than 10 rows, so the last position is then at
         * least 11 and is typed FOOTER. For example, 15 rows give a count of 16, and position 15
         * is the footer. With 10 or fewer rows the last position is below 10, so every position is
         * ITEM.
         */
        @Override
        public int getItemViewType(int position) {
            //最后一项且位置不小于PAGENUMBER时为底部布局
            //否则为普通数据项
            return (position + 1 == getItemCount() && position >= PAGENUMBER) ? FOOTER : ITEM;
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         * 根据上面的ViewType创建holder返回
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null for any other view type; getItemViewType produces only ITEM and FOOTER.
            RecyclerView.ViewHolder myViewHolder = null;
            View v;
            if (viewType == ITEM) {
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_jb_list, parent, false);
                // Only data rows get the click listener; the footer is not clickable.
                v.setOnClickListener(this);
                myViewHolder = new ViewHolder(v);
            } else if (viewType == FOOTER) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_news, parent, false);
                myViewHolder = new FooterView(v);
            }
            return myViewHolder;
        }

        /**
         * 绑定数据
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The image field may hold several entries separated by semicolons. If the first entry
            // ends in .mp4 and a second exists, the second is used. For example, "a.mp4;b.jpg"
            // gives b.jpg and "a.jpg;b.jpg" gives a.jpg. An empty field leaves url empty, so the
            // request is for BASE_URL alone.
            if (holder instanceof ViewHolder) {
                int errorholder = R.drawable.defaout_no_pic;
                String url="";
                if(!TextUtils.isEmpty(list.get(position).getImage())){
                    String[] s = list.get(position).getImage().split(";");
                    if (s.length > 1&&s[0].endsWith(".mp4")) {
                        url=s[1];
                    }else{
                        url=s[0];
                    }
                }
                // Picasso shows the gray shape while loading and the default picture if the load
                // fails.
                Picasso.with(mContext).load(RetrofitBuild.BASE_URL+url).placeholder(R.drawable.shape_gray).error(errorholder).into(((ViewHolder) holder).imageView);
                ((ViewHolder) holder).tvRemark.setText(list.get(position).getTitle());
                ((ViewHolder) holder).tvAddr.setText(list.get(position).getPosition());
                ((ViewHolder) holder).tvTime.setText(DefenceUtil.getStringTime(list.get(position).getDate()));
                ((ViewHolder) holder).tvType.setText(DefenceUtil.getReportType(list.get(position).getType()));
                ((ViewHolder) holder).itemView.setTag(position);
            } else if (holder instanceof FooterView) {
                // The footer switches between two string resources depending on mHasMoreData.
                if (mHasMoreData) {//有更多数据
                    ((FooterView) holder).mTextView.setText(mContext.getResources().getString(R.string.footer_loading));
                } else {
                    ((FooterView) holder).mTextView.setText(mContext.getResources().getString(R.string.footer_more));
                }
            }
        }

        @Override
        public int getItemCount() {
            // Example: 10 rows give a count of 10, and 11 rows give 12 because of the footer.
            int total = 0;
            //数据多于PAGENUMBER时显示footer
            if (list.size() <= PAGENUMBER){
                total = list.size();
            }else {
                total = list.size() + 1;
            }
            return total;
        }

        @Override
        public void onClick(View view) {
            // The tag is the Integer position set during binding, so toString gives the digits the
            // activity parses. With no listener set, clicks are ignored.
            if (mOnItemClickListener != null){
                mOnItemClickListener.OnItemClick(view, view.getTag().toString());
            }
        }

        /**
         * Caches the row's child views so binding does not search for them again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvRemark,tvAddr,tvTime,tvType;
            private ImageView imageView;
            public ViewHolder(View itemView) {
                super(itemView);
                tvType=(TextView)itemView.findViewById(R.id.tv_type);
                tvAddr=(TextView)itemView.findViewById(R.id.tv_addr);
                tvRemark=(TextView)itemView.findViewById(R.id.tv_remark);
                imageView=(ImageView)itemView.findViewById(R.id.iv_image);
                tvTime=(TextView)itemView.findViewById(R.id.tv_time);
            }
        }

       /**
        * Holds the footer's single text view.
        */
       public class FooterView extends RecyclerView.ViewHolder {
            private TextView mTextView;
            public FooterView(View view) {
                super(view);
                mTextView = (TextView)view.findViewById(R.id.tv_fragment_change);
            }
        }

}
