/*
 * Feeds a RecyclerView whose first row is a web page header and whose remaining rows each show one
 * comment from the list passed to the constructor. getItemViewType and getItemCount together fix
 * that shape: position 0 is the header and position n maps to comment n-1, so the row count is the
 * comment count plus one. onCreateViewHolder inflates a layout per row type and onBindViewHolder
 * fills it. The header's share icons call out through an OnWeChatClickListener set with
 * setOnWeChatClickListener, and comment row taps go to the inherited mOnItemClickListener.
 */
package com.fenvero.acrophone.zunyi;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.view.CircleImageView;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.response.CommentData;
import com.fenvero.acrophone.http.response.News;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.fenvero.acrophone.ui.view.ProgressWebView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OuterWebAdapter extends BaseAdapter
        <RecyclerView.ViewHolder>
        implements View.OnClickListener {

    List<News> list;
    Context mContext;
    /**
     * Replaced by the constructor argument; getItemCount and binding call size() on it, so the
     * list passed in must be non-null.
     */
    List<CommentData> commentDataList = new ArrayList<>();
    private final int HEADER = 0;
    private final int ITEM = 1;
    private final int COMMENT = 2;
    /**
     * Stays null until setOnWeChatClickListener runs; every header click handler checks for null
     * first, so taps before then do nothing.
     */
    public OnWeChatClickListener onWeChatClickListener;

    /**
     * Page address that the header's web view loads each time position 0 is bound.
     */
    String url;

    public OuterWebAdapter(Context context, String url, List<CommentData> commentDataList) {
        mContext = context;
        this.url = url;
        this.commentDataList = commentDataList;
    }

    public void setOnWeChatClickListener(OnWeChatClickListener onWeChatClickListener) {
        this.onWeChatClickListener = onWeChatClickListener;
    }

    /**
     * onCreateViewHolder has branches only for HEADER and COMMENT, so a new row type returned here
     * also needs a branch there, or it gets a null holder.
     */
    @Override
    public int getItemViewType(int position) {

        // first row shows the web page, the rest are comments
        return position == 0 ? HEADER : COMMENT;
    }


    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder myViewHolder = null;
        if (viewType == HEADER) {
            View header =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_webview, parent, false);
            myViewHolder = new HeaderView(header);
        } else if (viewType == COMMENT) {
            View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
            // The adapter itself handles comment row taps; onClick forwards one only when the
            // tapped view carries a tag.
            v.setOnClickListener(this);
            myViewHolder = new CommentView(v);
        }
        return myViewHolder;

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Each rebind of the header reloads the url, rebuilds the tip text from the client_name
        // string and installs fresh click listeners on all three icons.
        if (holder instanceof HeaderView) {
            ((HeaderView) holder).progressWebView.loadUrl(url);
            ((HeaderView) holder).tv_news_tip.setText("原网页由" + mContext.getResources().getString(R.string.client_name) + "转码以便移动设备阅读");
            ((HeaderView) holder).iv_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onWeChatClickListener!=null){
                       onWeChatClickListener.onWeChatClick();
                    }
                }
            });
            ((HeaderView) holder).iv_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onWeChatClickListener!=null){
                       onWeChatClickListener.onWeChatFriendClick();
                    }
                }
            });
            ((HeaderView) holder).iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onWeChatClickListener!=null){
                       onWeChatClickListener.onWeChatCopyClick();
                    }
                }
            });
            ((HeaderView) holder).ll_recomment.setVisibility(View.GONE);
        } else if (holder instanceof CommentView) {

            // Only the first comment row, position 1, shows the comment section heading. The else
            // branch is needed because recycled holders keep whatever visibility they had before.
            if(position==1){
                ((CommentView) holder).comment_header.setVisibility(View.VISIBLE);
            }else {
                ((CommentView) holder).comment_header.setVisibility(View.GONE);
            }

            if (commentDataList.size() == 0) {
                ((CommentView) holder).ll_item_comment.setVisibility(View.GONE);
            } else {
                ((CommentView) holder).ll_item_comment.setVisibility(View.VISIBLE);
                // Shifts past the header row; for example, position 3 binds
                // commentDataList.get(2).
                int mp = position - 1;
                int errorholder = R.drawable.default_useravatar;
                String head = commentDataList.get(mp).getHeadpicture();
                if (TextUtils.isEmpty(head)){
                    Picasso.with(mContext).load(errorholder).placeholder(errorholder)
                            .error(errorholder).into(((CommentView) holder).avatar);
                } else if (head.startsWith("ftp://")) {
                    BitmapHelp.getInstance(mContext).display(((CommentView) holder).avatar, head);
                } else {
                    Picasso.with(mContext).load(head).placeholder(errorholder)
                            .error(errorholder).into(((CommentView) holder).avatar);
                }
                ((CommentView) holder).name.setText(commentDataList.get(mp).getUsername());
                // The raw date string is turned into relative time text by Util.friendly_time_ago
                // before display.
                String sdate = commentDataList.get(mp).getDate();
                ((CommentView) holder).time.setText(Util.friendly_time_ago(sdate));
                ((CommentView) holder).comment.setText(commentDataList.get(mp).getComment());
            }

        }

    }

    @Override
    public int getItemCount() {
        return commentDataList.size() + 1;
    }

    @Override
    public void onClick(View view) {

        // Needs both a registered listener and a tag on the tapped view; the tag's toString()
        // becomes the key passed to OnItemClick.
        if (mOnItemClickListener != null && view.getTag() != null) {
            mOnItemClickListener.OnItemClick(view, view.getTag().toString());
        }
    }


    /**
     * Callbacks for the header's three icons: iv_wechat calls onWeChatClick, iv_friend calls
     * onWeChatFriendClick and iv_like calls onWeChatCopyClick.
     */
    public interface OnWeChatClickListener {
        void onWeChatClick();
        void onWeChatFriendClick();
        void onWeChatCopyClick();
    }

    /**
     * Looks up the cover, title, author and time views by id in the row it wraps.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView cover;
        private TextView title;
        private TextView author;
        private TextView time;


        public ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
            author = itemView.findViewById(R.id.author);
            time = itemView.findViewById(R.id.time);
        }
    }

    /**
     * Holds the header layout's web view, tip text, three share icons and the ll_recomment block,
     * which binding always hides.
     */
    public class HeaderView extends RecyclerView.ViewHolder {

        private ProgressWebView progressWebView;
        private TextView tv_news_tip;
        private ImageView iv_like;
        private ImageView iv_friend;
        private ImageView iv_wechat;
        private LinearLayout ll_recomment;

        public HeaderView(View view) {
            super(view);
            progressWebView = view.findViewById(R.id.webview);
            tv_news_tip = itemView.findViewById(R.id.tv_news_tip);
            iv_like = view.findViewById(R.id.iv_like);
            iv_friend = view.findViewById(R.id.iv_friend);
            iv_wechat = view.findViewById(R.id.iv_wechat);
            ll_recomment = view.findViewById(R.id.ll_recomment);
        }


    }

    /**
     * Holds one comment row's views. avatar is cast to CircleImageView, so the layout's avatar
     * view must be of that type or construction throws.
     */
    public class CommentView extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView name;
        private TextView time;
        private TextView comment;
        private LinearLayout ll_item_comment;
        private LinearLayout comment_header;

        public CommentView(View view) {
            super(view);
            avatar = (CircleImageView) view
                    .findViewById(R.id.avatar);
            name = view
                    .findViewById(R.id.name);
            time = view
                    .findViewById(R.id.time);
            comment = view
                    .findViewById(R.id.comment);
            ll_item_comment = view
                    .findViewById(R.id.ll_item_comment);
            comment_header = view
                    .findViewById(R.id.comment_header);
        }
    }

}
