/*
 * Lays out a news detail page as one RecyclerView list. Position 0 is a header that loads url in a
 * web view and carries the share buttons and the view-original link. Positions 1 to list.size()
 * are related news rows. The remaining positions are comment rows, and there is one placeholder
 * comment row when there are no comments. Header buttons call the OnWeChatClickListener and
 * OnOldUrlClockListener callbacks. A news row click sends the row's index in list to BaseAdapter's
 * item listener. setUrl and setOldUrl take effect only when the header is next bound.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import com.fenvero.acrophone.ui.view.ProgressWebView;
import com.fenvero.acrophone.util.DefenceUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * desc:   实现新闻详情页的布局分为3种
 */
public class NewsDetailRecyclerAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * These three view type values are returned by getItemViewType and switched on in
     * onCreateViewHolder and onBindViewHolder.
     */
    private final int HEADER = 0;
    private final int ITEM = 1;
    private final int COMMENT = 2;
    /*存放news列表的数据源*/
    List<News> list;
    Context mContext;
    /**
     * Loaded into the header's web view each time the header is bound.
     */
    String url;
    /**
     * Comment rows come after the news rows. When this list is empty, a single placeholder row
     * still appears (see getItemCount).
     */
    List<CommentData> commentDataList;
    /**
     * Checked when each comment row is bound. One specific city name hides every comment row's
     * contents.
     */
    String city;
    /**
     * When this is null or empty, the "view original" link in the header is hidden.
     */
    String oldUrl;
    /*
    * 微信点击监听
    * */
    public OnWeChatClickListener onWeChatClickListener;
    /**
     * 查看原网页监听
     */
    public OnOldUrlClockListener onOldUrlClockListenerl;

    /*
                * 微信点击监听
                * */
    public void setOnWeChatClickListener(OnWeChatClickListener onWeChatClickListener) {
        this.onWeChatClickListener = onWeChatClickListener;
    }

    /**
     * 查看原网页监听
     */
    public void setOnOldUrlClockListener(OnOldUrlClockListener onOldUrlClockListenerl) {
        this.onOldUrlClockListenerl = onOldUrlClockListenerl;
    }

    /**
     * Visibility of the link is applied only during header binding, so a later call needs a rebind
     * of position 0 to show.
     */
    public void setOldUrl(String oldUrl) {
        this.oldUrl = oldUrl;
    }

    /**
     * 微信操作监听接口
     */
    public interface OnWeChatClickListener {
        /**
         * 微信好友点击
         */
        void onWeChatClick();

        /**
         * 朋友圈点击
         */
        void onWeChatFriendClick();

        /**
         * 微信复制点击
         */
        void onWeChatCopyClick();
    }

    /**
     * 1.查看原网页监听接口
     */
    public interface OnOldUrlClockListener {
        /**
         * 1.查看原网页监听
         */
        void onOldClick();
    }

    /**
     * The header reloads its web view from this value the next time it is bound.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public NewsDetailRecyclerAdapter(List<News> list, Context mContext, String url, List<CommentData> commentDataList, String city) {
        this.list = list;
        this.mContext = mContext;
        this.url = url;
        this.commentDataList = commentDataList;
        this.city = city;
    }

    @Override
    public int getItemViewType(int position) {

        // Maps positions onto the three row types. For example, with 3 news items: 0 is the
        // header, 1 to 3 are news rows, and 4 onward are comment rows. With no news, every
        // position after 0 is a comment row.
        if (position==0) return HEADER;
        else  if(list.size()==0) return COMMENT;
        else if (position <=list.size()) return  ITEM;
        else  return  COMMENT;


    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == HEADER) {           //自定义的header view
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_webview, parent, false);
            viewHolder = new HeaderView(header);
        } else if (viewType == ITEM) {      //正常数据的view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend, parent, false);
            // News rows get this adapter as their click listener, and the index set as their tag
            // is forwarded on click.
            v.setOnClickListener(this);
            viewHolder = new ViewHolder(v);
        } else if (viewType == COMMENT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
            // Comment rows also get the listener but are never given a tag, so onClick ignores
            // them.
            v.setOnClickListener(this);
            viewHolder = new CommentView(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {

            //加载网络图片
            int mp = position - 1;
            Log.e("cover", "onBindViewHolder: " + mp);

            // A default cover of 0 means none was set, so the generic no-picture drawable is used
            // for both the placeholder and the error image.
            int errorholder = list.get(mp).getDefaultcover();
            if (errorholder == 0) {
                errorholder = R.drawable.defaout_no_pic;
            }

            Picasso.with(mContext)
                    .load(list.get(mp).getCover())
                    .placeholder(errorholder)
                    .error(errorholder)
                    .resize(255, 180)
                    .into(((ViewHolder) holder).cover);

            ((ViewHolder) holder).title.setText(list.get(mp).getTitle());
            ((ViewHolder) holder).author.setText(list.get(mp).getAuthor());
            ((ViewHolder) holder).time.setText(DefenceUtil.getStringTime(list.get(mp).getDate(), "yyyy-MM-dd"));

            ((ViewHolder) holder).itemView.setTag(mp);
        } else if (holder instanceof HeaderView) {
            ((HeaderView) holder).progressWebView.loadUrl(url);
            ((HeaderView) holder).tv_news_tip.setText("原网页由"+mContext.getResources().getString(R.string.client_name)+"转码以便移动设备阅读");
            ((HeaderView) holder).tv_old.setVisibility(TextUtils.isEmpty(oldUrl) ? View.GONE : View.VISIBLE);
            ((HeaderView) holder).iv_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onWeChatClickListener != null) {
                        onWeChatClickListener.onWeChatClick();
                    }
                }
            });

            ((HeaderView) holder).iv_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onWeChatClickListener != null) {
                        onWeChatClickListener.onWeChatFriendClick();
                    }
                }
            });

            ((HeaderView) holder).iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onWeChatClickListener != null) {
                        onWeChatClickListener.onWeChatCopyClick();
                    }
                }
            });
//1.查看原网页
            ((HeaderView) holder).tv_old.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOldUrlClockListenerl != null) {
                        onOldUrlClockListenerl.onOldClick();
                    }
                }
            });

        } else if (holder instanceof CommentView) {

            // For that city, every comment row is bound with both its header and its body hidden,
            // so nothing from the comments is shown.
            if (city.contains("毕节")){
                ((CommentView) holder).comment_header.setVisibility(View.GONE);
                ((CommentView) holder).ll_item_comment.setVisibility(View.GONE);
            }else {

                // Only the first comment row, at position list.size()+1, shows the comments
                // section header. For example, with 3 news items that is position 4.
                if (position == list.size() + 1) {
                    ((CommentView) holder).comment_header.setVisibility(View.VISIBLE);
                } else {
                    ((CommentView) holder).comment_header.setVisibility(View.GONE);
                }

                // With no comments, the single placeholder row keeps only the section header and
                // hides the comment body.
                if (commentDataList.size()==0){
                    ((CommentView) holder).ll_item_comment.setVisibility(View.GONE);
                }else {
                    ((CommentView) holder).ll_item_comment.setVisibility(View.VISIBLE);
                    // Converts the adapter position into an index in commentDataList. For example,
                    // with 3 news items, position 5 gives 5 - 3 - 1 = 1.
                    int mp = position - list.size() - 1;
                    int errorholder = R.drawable.default_useravatar;

                    String head = commentDataList.get(mp).getHeadpicture();
                    if (TextUtils.isEmpty(head)) {
                        Picasso.with(mContext)
                                .load(errorholder)
                                .placeholder(errorholder)
                                .error(errorholder)
                                .into(((CommentView) holder).avatar);
                    } else if (head.startsWith("ftp://")) {
                        BitmapHelp.getInstance(mContext)
                                .display(((CommentView) holder).avatar, head);
                    } else {
                        Picasso.with(mContext)
                                .load(head)
                                .placeholder(errorholder)
                                .error(errorholder)
                                .into(((CommentView) holder).avatar);
                    }
                    ((CommentView) holder).name.setText(commentDataList.get(mp).getUsername());
                    // Shown as relative time through Util.friendly_time_ago, not as the raw date
                    // string.
                    String sdate = commentDataList.get(mp).getDate();
                    ((CommentView) holder).time.setText(Util.friendly_time_ago(sdate));
                    ((CommentView) holder).comment.setText(commentDataList.get(mp).getComment());
                }
            }

        }

    }

    @Override
    public int getItemCount() {
        // The count is header + news + comments, or header + news + one placeholder when there are
        // no comments. For example, 3 news items and 2 comments give 6 rows, while 3 news items
        // and 0 comments give 5.
        if (commentDataList.size()>0){
            return  list.size()+1+commentDataList.size();
        }else {
            return  list.size()+2;
        }

    }

    @Override
    public void onClick(View view) {
        // Only views carrying a tag are reported. In practice these are the news rows, and the tag
        // is their index in list.
        if (mOnItemClickListener != null && view.getTag() != null) {
            mOnItemClickListener.OnItemClick(view, view.getTag().toString());
        }
    }

    /*实现item的view*/
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the cover, title, author and date views of one related news row.
         */
        private ImageView cover;
        private TextView title;
        private TextView author;
        private TextView time;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            title = (TextView) itemView.findViewById(R.id.title);
            author = (TextView) itemView.findViewById(R.id.author);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }

    /*实现Commentitem的view*/
    public class CommentView extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView name;
        private TextView comment;
        private TextView time;
        private LinearLayout comment_header;
        private LinearLayout ll_item_comment;


        public CommentView(View view) {
            super(view);
            // The avatar view is cast to CircleImageView but stored as a plain ImageView, which is
            // all the loaders need.
            avatar = (CircleImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            time = (TextView) view.findViewById(R.id.time);
            comment = (TextView) view.findViewById(R.id.comment);
            ll_item_comment = (LinearLayout) view.findViewById(R.id.ll_item_comment);
            comment_header = (LinearLayout) view.findViewById(R.id.comment_header);
        }
    }

    /*实现headitem的view*/
    public class HeaderView extends RecyclerView.ViewHolder {
        private ProgressWebView progressWebView;
        private TextView tv_news_tip;
        /**
         * iv_like forwards to onWeChatCopyClick, iv_friend to onWeChatFriendClick and iv_wechat to
         * onWeChatClick.
         */
        private ImageView iv_like, iv_friend, iv_wechat;
        //查看原网页
        private TextView tv_old;

        public HeaderView(View view) {
            super(view);
            progressWebView = (ProgressWebView) view.findViewById(R.id.webview);
            tv_news_tip = (TextView) view.findViewById(R.id.tv_news_tip);
            iv_like = (ImageView) view.findViewById(R.id.iv_like);
            iv_friend = (ImageView) view.findViewById(R.id.iv_friend);
            iv_wechat = (ImageView) view.findViewById(R.id.iv_wechat);
            //查看原网页
            tv_old = (TextView) view.findViewById(R.id.tv_old);


        }
    }

}
