/*
 * Builds the rows of the news list: a banner slider header at position 0, one row per news item
 * after it, and a footer row once more than PAGENUMBER items are held. The list is the caller's
 * own object, so the caller adds or clears items and then notifies; getItemCount and
 * getItemViewType derive the row layout from its size alone. Item rows pass their list index as a
 * string to the listener from BaseAdapter, and banner slides open NewsActivity themselves.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.Banner;
import com.fenvero.acrophone.http.response.News;
import com.fenvero.acrophone.ui.view.CustomDescriptionAnimation;
import com.fenvero.acrophone.ui.view.SliderTextView;
import com.fenvero.acrophone.util.DefenceUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsRecyclerAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    List<News> list;
    Context mContext;
    private List<Banner> mBanners;
    private final int HEADER = 0;
    private final int ITEM = 1;
    private final int FOOTER = 2;
    /**
     * Footer threshold: the footer row exists only when the list holds more than this many items.
     */
    private final int PAGENUMBER = 10;
    /**
     * Chooses the footer text. The fragment sets it before notifying, since this setter refreshes
     * no row itself.
     */
    private boolean mHasMoreData = true;

    public NewsRecyclerAdapter(List<News> list, Context context) {
        super();
        this.list = list;
        mContext = context;
    }

    public void addBanners(List<Banner> banners) {
        mBanners = banners;
        notifyDataSetChanged();
    }

    public void setmHasMoreData(boolean mHasMoreData) {
        this.mHasMoreData = mHasMoreData;
    }

    /**
     * Position 0 is always the header. The last position is the footer only when it is greater
     * than PAGENUMBER, which matches getItemCount: with 11 items the count is 13 and position 12
     * is the footer, while with 10 items the count is 11 and position 10 is the tenth item.
     */
    @Override
    public int getItemViewType(int position) {
        int item = ITEM;
        if (position == 0) {
            item = HEADER;
        } else if (position + 1 == getItemCount() && position > PAGENUMBER) {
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
        // Only item rows get the click listener, so onClick only sees views whose tag was set in
        // onBindViewHolder.
        if (viewType == HEADER) {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_news, parent, false);
            myViewHolder = new HeaderView(header);
        } else if (viewType == ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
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
            // Positions are shifted by one for the header, so position 1 binds list index 0, and
            // that index is stored as the tag that onClick reads.
            int i = position - 1;
            Log.d("cover", "onBindViewHolder: " + RetrofitBuild.BASE_URL + list.get(i).getCover());
			// A default cover of 0 means the fragment assigned none, so the generic no-picture
			// drawable is used as both the placeholder and the error image.
			int errorholder = list.get(i).getDefaultcover();
			if (errorholder == 0)
				errorholder = R.drawable.defaout_no_pic;
            Picasso.with(mContext).load(list.get(i).getCover()).placeholder(errorholder).error(errorholder).resize(255, 180).into(((ViewHolder) holder).cover);
            ((ViewHolder) holder).title.setText(list.get(i).getTitle());
            ((ViewHolder) holder).author.setText(list.get(i).getAuthor());
            ((ViewHolder) holder).time.setText(DefenceUtil.getStringTime(list.get(i).getDate(), "yyyy-MM-dd"));
            ((ViewHolder) holder).comment.setText(list.get(i).getCommentcount() + "");
            ((ViewHolder) holder).kind.setVisibility(TextUtils.isEmpty(list.get(i).getKind()) ? View.GONE : View.VISIBLE);
            ((ViewHolder) holder).kind.setText(list.get(i).getKind());
            ((ViewHolder) holder).count.setText(list.get(i).getReadcount() + "");
            ((ViewHolder) holder).itemView.setTag(i);
        } else if (holder instanceof HeaderView) {
            // Until banners arrive the header is bound empty; addBanners calls
            // notifyDataSetChanged, so the header is bound again with slides.
            if (mBanners != null) setupBaners(((HeaderView) holder).mSliderLayout);
        } else if (holder instanceof FooterView) {
            if (mHasMoreData) {
                ((FooterView) holder).mTextView.setText(mContext.getResources().getString(R.string.footer_loading));
            } else {
                ((FooterView) holder).mTextView.setText(mContext.getResources().getString(R.string.footer_more));
            }
        }

    }

    /**
     * One extra row for the header, plus one for the footer when the list exceeds PAGENUMBER; an
     * empty list still yields 1 row, the header alone.
     */
    @Override
    public int getItemCount() {
        int total;
        if (list.size() <= PAGENUMBER) {
            total = list.size() + 1;
        } else {
            total = list.size() + 2;
        }
        return total;
    }

    /**
     * Passes on the list index stored as the tag in onBindViewHolder; the listener parses it back
     * from the string.
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.OnItemClick(v, v.getTag().toString());
        }
    }

    /**
     * Rebuilds the slider from mBanners each time the header is bound; removing the existing
     * slides first keeps repeated binds from stacking duplicates.
     */
    private void setupBaners(SliderLayout mDemoSlider) {
        mDemoSlider.removeAllSliders();
        for (final Banner banner : mBanners) {
            SliderTextView textSliderView = new SliderTextView(mContext);
            textSliderView
                    .description(banner.getTitle())
                    .image(banner.getCover())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            Intent intent = new Intent(mContext, NewsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", RetrofitBuild.BASE_URL + "api/news/" + slider.getBundle().get("extra") + "?type=" + slider.getBundle().get("type"));
                            bundle.putString("title", banner.getTitle());
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    });

            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", banner.getId() + "");
            textSliderView.getBundle().putString("type", banner.getType() + "");

            mDemoSlider.addSlider(textSliderView);
        }
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
        mDemoSlider.setCustomAnimation(new CustomDescriptionAnimation());
        // A single banner does not auto-cycle; with more than one, cycling starts with the 3000 ms
        // timings.
        if (mBanners.size() == 1) {
            mDemoSlider.stopAutoCycle();
        } else {
            mDemoSlider.startAutoCycle(3000, 3000, false);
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

    public class HeaderView extends RecyclerView.ViewHolder {
        private SliderLayout mSliderLayout;

        public HeaderView(View view) {
            super(view);
            mSliderLayout = (SliderLayout) view.findViewById(R.id.slider);
            // Auto-cycling stays off until setupBaners decides from the banner count.
            mSliderLayout.stopAutoCycle();
        }
    }

}
