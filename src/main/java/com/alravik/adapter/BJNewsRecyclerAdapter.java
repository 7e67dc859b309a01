/*
 * Builds a news feed list. Position 0 is a header holding an image slider of banner articles. One
 * row per article follows, in one of three layouts picked by the article's image type, and once
 * more than ten articles are loaded a footer shows a loading or no-more text. getItemCount and
 * getItemViewType together fix that layout, and each article row binds list.get(position - 1) to
 * skip the header. Article rows store their list index as the tag, so onClick reports that index
 * to the listener inherited from BaseAdapter. Banners arrive through addBanners and are rebuilt
 * into the slider each time the header binds.
 */
package com.alravik.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravik.response.ArticleInfo;
import com.bw.acrophone.R;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.fenvero.acrophone.ui.defence.WebViewOldActivity;
import com.fenvero.acrophone.ui.view.CustomDescriptionAnimation;
import com.fenvero.acrophone.ui.view.SliderTextView;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.zunyi.OuterWebActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BJNewsRecyclerAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    Context mContext;
    List<ArticleInfo> list;
    /**
     * Null until addBanners is called; while it is null, binding the header leaves the slider
     * untouched.
     */
    private List<ArticleInfo> mBanners;
    private final int HEADER = 0;
    private final int ITEM_1 = 1;
    private final int ITEM_2 = 2;
    private final int ITEM_3 = 3;
    private final int FOOTER = 4;
    /**
     * Page size. A footer is added after the articles only once the list holds more than this
     * many.
     */
    private final int PAGENUMBER = 10;
    /**
     * Read only when the footer binds: true shows the loading text, false the no-more text.
     */
    private boolean mHasMoreData = true;

    public BJNewsRecyclerAdapter(List<ArticleInfo> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    /**
     * Notifies the whole set so the header is rebound and setupBaners rebuilds the slider from the
     * new list.
     */
    public void addBanners(List<ArticleInfo> banners) {
        this.mBanners = banners;
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the footer text changes only when the footer is next bound; callers need
     * to refresh the adapter after setting it.
     */
    public void setmHasMoreData(boolean mHasMoreData) {
        this.mHasMoreData = mHasMoreData;
    }

    @Override
    public int getItemViewType(int position) {

        // The last position becomes FOOTER only when it is above PAGENUMBER, as getItemCount adds
        // it. Every other non-zero position is typed by list.get(position - 1).getImageType(). E.g.
        // with 12 articles the count is 14 and position 13 is the footer. With 10 articles,
        // position 10 is an ordinary article row.
        return position == 0 ?
                HEADER :
                (position + 1 == getItemCount() ?
                        (position <= PAGENUMBER ? (list.get(position - 1).getImageType() == 2 ?
                                ITEM_2 : (list.get(position - 1).getImageType() == 3 ? ITEM_3 : ITEM_1)) : FOOTER) :
                        (list.get(position - 1).getImageType() == 2 ? ITEM_2 : (list.get(position - 1).getImageType() == 3 ? ITEM_3 : ITEM_1)));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder myViewHolder = null;
        // Header and footer views get no click listener, so only the three article layouts report
        // taps through onClick.
        if (viewType == HEADER) {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_news, parent, false);
            myViewHolder = new HeaderView(header);
        } else if (viewType == ITEM_1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_news, parent, false);
            v.setOnClickListener(this);
            myViewHolder = new ViewHolder(v);
        } else if (viewType == FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_news, parent, false);
            myViewHolder = new FooterView(v);
        } else if (viewType == ITEM_2) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_news_2, parent, false);
            v.setOnClickListener(this);
            myViewHolder = new ViewHolder2(v);
        } else if (viewType == ITEM_3) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_news_3, parent, false);
            v.setOnClickListener(this);
            myViewHolder = new ViewHolder3(v);
        }
        return myViewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // Shifts past the header so position becomes a list index. That index, not the adapter
            // position, goes into the tag and is what onClick reports.
            position = position - 1;
            // The image path is always prefixed with ALRAVIK_PIC_URL, with no check for a full
            // address. The kind label is always hidden, and the post time is formatted by
            // DefenceUtil.getStringTimeBJ. The counts are appended to "" so setText receives text
            // rather than a resource id.
            Picasso.with(mContext).load(RetrofitBuild.ALRAVIK_PIC_URL + list.get(position).getImgSrc()).placeholder(R.drawable.shape_gray).
                    error(R.drawable.shape_gray).into(((ViewHolder) holder).cover);
            ((ViewHolder) holder).title.setText(list.get(position).getTitle());
            ((ViewHolder) holder).time.setText(DefenceUtil.getStringTimeBJ(list.get(position).getPostDateTime()));
            ((ViewHolder) holder).kind.setVisibility(View.GONE);
            ((ViewHolder) holder).comment.setText(list.get(position).getCommentCount()+"");
            ((ViewHolder) holder).count.setText(list.get(position).getReadCount()+"");
            ((ViewHolder) holder).itemView.setTag(position);
        } else if (holder instanceof HeaderView) {
            // If no banners have arrived yet, the slider keeps its earlier slides, with cycling
            // stopped since HeaderView was built.
            if (mBanners != null) {
                setupBaners(((HeaderView) holder).mSliderLayout);
            }
        } else if (holder instanceof FooterView) {
            if (mHasMoreData) {
                ((FooterView)holder).mTextView.setText(mContext.getResources().getString(R.string.footer_loading));
            } else {
                ((FooterView)holder).mTextView.setText(mContext.getResources().getString(R.string.footer_more));
            }
        } else if (holder instanceof ViewHolder2) {
            position = position - 1;
            Picasso.with(mContext).load(RetrofitBuild.ALRAVIK_PIC_URL + list.get(position).getImgSrc()).placeholder(R.drawable.shape_gray).
                    error(R.drawable.shape_gray).into(((ViewHolder2) holder).cover);
            ((ViewHolder2) holder).title.setText(list.get(position).getTitle());
            ((ViewHolder2) holder).itemView.setTag(position);
        } else if (holder instanceof ViewHolder3) {
            position = position - 1;
            // getImgSrcs holds a comma-separated list, and only exactly three entries fill the
            // three image views. For example "a.jpg,b.jpg,c.jpg" loads each image with
            // ALRAVIK_PIC_URL prefixed, while "a.jpg,b.jpg" falls to the gray branch.
            String[] pics =list.get(position).getImgSrcs().split(",");
            if (pics.length == 3) {
                Picasso.with(mContext).load(RetrofitBuild.ALRAVIK_PIC_URL + pics[0]).placeholder(R.drawable.shape_gray).
                        error(R.drawable.shape_gray).into(((ViewHolder3) holder).ivPic1);
                Picasso.with(mContext).load(RetrofitBuild.ALRAVIK_PIC_URL + pics[1]).placeholder(R.drawable.shape_gray).
                        error(R.drawable.shape_gray).into(((ViewHolder3) holder).ivPic2);
                Picasso.with(mContext).load(RetrofitBuild.ALRAVIK_PIC_URL + pics[2]).placeholder(R.drawable.shape_gray).
                        error(R.drawable.shape_gray).into(((ViewHolder3) holder).ivPic3);
            } else {
                // Cancelling first stops a load started for an earlier article on this recycled
                // holder from landing after the gray placeholder is set.
                Picasso.with(mContext).cancelRequest(((ViewHolder3) holder).ivPic1);
                Picasso.with(mContext).cancelRequest(((ViewHolder3) holder).ivPic2);
                Picasso.with(mContext).cancelRequest(((ViewHolder3) holder).ivPic3);
                ((ViewHolder3) holder).ivPic1.setImageResource(R.drawable.shape_gray);
                ((ViewHolder3) holder).ivPic2.setImageResource(R.drawable.shape_gray);
                ((ViewHolder3) holder).ivPic3.setImageResource(R.drawable.shape_gray);
            }
            ((ViewHolder3) holder).title.setText(list.get(position).getTitle());
            ((ViewHolder3) holder).itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, and above PAGENUMBER one more for the footer: 10 articles
        // give 11, 12 give 14.
        return list.size() <= PAGENUMBER ? (list.size() + 1) : (list.size() + 2);
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.OnItemClick(view, view.getTag().toString());
        }

    }

    /**
     * 动画轮播
     */
    private void setupBaners(SliderLayout sliderLayout) {


        // Clears earlier slides so that rebinding the header, as after addBanners, does not append
        // duplicates.
        sliderLayout.removeAllSliders();
        for (final ArticleInfo banner : mBanners) {
            final SliderTextView textSliderView = new SliderTextView(mContext);
            textSliderView
                    .description(banner.getTitle())
                    .image(RetrofitBuild.ALRAVIK_PIC_URL + banner.getImgSrc())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            try {
                                // Banners whose image type is neither 2 nor 3 open
                                // OuterWebActivity, with url, title and ifcomment false in a
                                // Bundle. Types 2 and 3 open WebViewOldActivity with the url only.
                                // Any exception while building or starting the activity is
                                // printed, and the tap does nothing more.
                                if (banner.getImageType() != 3&&banner.getImageType() != 2) {
                                    Intent intent = new Intent(mContext, OuterWebActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", banner.getUrl() );
                                    bundle.putString("title", banner.getTitle() );
                                    bundle.putBoolean("ifcomment",false);
                                    intent.putExtras(bundle);
                                    mContext.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(mContext, WebViewOldActivity.class);
                                    intent.putExtra("url", banner.getUrl());
                                    mContext.startActivity(intent);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    });

            textSliderView.bundle(new Bundle());

            sliderLayout.addSlider(textSliderView);

        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);


        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
        sliderLayout.setCustomAnimation(new CustomDescriptionAnimation());

        // A single banner is kept still. With more than one, cycling starts using the 3000 ms
        // timings.
        if (mBanners.size() == 1) {
            sliderLayout.stopAutoCycle();
        } else {
            sliderLayout.startAutoCycle(3000, 3000, false);
        }
    }

    public class HeaderView extends RecyclerView.ViewHolder {
        private SliderLayout mSliderLayout;

        public HeaderView(View view) {
            super(view);
            mSliderLayout = (SliderLayout) view.findViewById(R.id.slider);
            // Cycling stays off until setupBaners decides, from the banner count, whether to start
            // it.
            mSliderLayout.stopAutoCycle();
        }
    }

    public class FooterView extends RecyclerView.ViewHolder {
        private TextView mTextView;

        public FooterView(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.tv_fragment_change);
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
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView title;

        public ViewHolder2(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_pic);
            title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
    /**
     * Holds the ITEM_3 row; its three image slots are filled in order from the split image list.
     */
    public class ViewHolder3 extends RecyclerView.ViewHolder {
        private ImageView ivPic1;
        private TextView title;
        private ImageView ivPic2;
        private ImageView ivPic3;

        public ViewHolder3(View itemView) {
            super(itemView);
            ivPic1 = (ImageView) itemView.findViewById(R.id.iv_pic1);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            ivPic2 = (ImageView) itemView.findViewById(R.id.iv_pic2);
            ivPic3 = (ImageView) itemView.findViewById(R.id.iv_pic3);
        }
    }
}
