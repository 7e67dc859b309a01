/*
 * Builds the rows of a news list with no header: one row per item in the caller's list, plus a
 * loading footer once more than PAGENUMBER items are held. The caller owns and fills the list and
 * then notifies; the row types and the count come from its size alone. Item rows report their list
 * index as a string to the listener from BaseAdapter.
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
import com.fenvero.acrophone.http.response.News;
import com.fenvero.acrophone.util.DefenceUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NoticeAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    List<News> list;
    Context mContext;
    private final int HEADER = 0;
    private final int ITEM = 1;
    private final int FOOTER = 2;
    private final int PAGENUMBER = 10;
    /**
     * Chooses between the loading text and the no-more text for the footer; the setter refreshes
     * no row itself.
     */
    private boolean mHasMoreData = true;

    public NoticeAdapter(List<News> list, Context context) {
        super();
        this.list = list;
        mContext = context;
    }

    public void setmHasMoreData(boolean mHasMoreData) {
        this.mHasMoreData = mHasMoreData;
    }

    /**
     * With no header, the footer test uses position >= PAGENUMBER. With 11 items the count is 12
     * and position 11 is the footer, while with 10 items the count is 10 and the last position, 9,
     * is an item.
     */
    @Override
    public int getItemViewType(int position) {
        int item = ITEM;
        if (position + 1 == getItemCount() && position >= PAGENUMBER) {
            item = FOOTER;
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder myViewHolder = null;
        if (viewType == ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
            // Only item rows get the click listener, so onClick only sees views tagged in
            // onBindViewHolder.
            v.setOnClickListener(this);
            myViewHolder = new ViewHolder(v);
        } else if (viewType == FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_news, parent, false);
            myViewHolder = new FooterView(v);
        }
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
			// Positions map directly to list indexes here. A default cover of 0 means none was
			// assigned, so the generic no-picture drawable is used.
			int errorholder = list.get(position).getDefaultcover();
			if (errorholder == 0)
				errorholder = R.drawable.defaout_no_pic;
            Picasso.with(mContext).load(list.get(position).getCover()).placeholder(errorholder).error(errorholder).resize(255, 180).into(((ViewHolder) holder).cover);
            ((ViewHolder) holder).title.setText(list.get(position).getTitle());
            ((ViewHolder) holder).author.setText(list.get(position).getAuthor());
            ((ViewHolder) holder).time.setText(DefenceUtil.getStringTime(list.get(position).getDate(), "yyyy-MM-dd"));
            ((ViewHolder) holder).comment.setText(list.get(position).getCommentcount() + "");
            ((ViewHolder) holder).kind.setVisibility(TextUtils.isEmpty(list.get(position).getKind()) ? View.GONE : View.VISIBLE);
            ((ViewHolder) holder).kind.setText(list.get(position).getKind());
            ((ViewHolder) holder).count.setText(list.get(position).getReadcount() + "");
            ((ViewHolder) holder).itemView.setTag(position);
        }else if(holder instanceof FooterView) {
            if (mHasMoreData) {
                ((FooterView) holder).mTextView.setText(mContext.getResources().getString(R.string.footer_loading));
            } else {
                ((FooterView) holder).mTextView.setText(mContext.getResources().getString(R.string.footer_more));
            }
        }
    }

    /**
     * With no header row, the count is the list size plus one footer when the size exceeds
     * PAGENUMBER; an empty list gives 0 rows.
     */
    @Override
    public int getItemCount() {
        int total;
        if (list.size() <= PAGENUMBER) {
            total = list.size();
        } else {
            total = list.size() + 1;
        }
        return total;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.OnItemClick(v, v.getTag().toString());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView title;
        private TextView author;
        private TextView time;
        private TextView comment;
        private TextView kind;
        private TextView count;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            title = (TextView) itemView.findViewById(R.id.title);
            author = (TextView) itemView.findViewById(R.id.author);
            time = (TextView) itemView.findViewById(R.id.time);
            comment = (TextView) itemView.findViewById(R.id.comment);
            kind = (TextView) itemView.findViewById(R.id.kind);
            count = (TextView) itemView.findViewById(R.id.read_count);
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
