/*
 * Builds a RecyclerView list whose row 0 is a header with weather data and shortcut tiles,
 * followed by one row per TRTour item, so adapter position p maps to list index p - 1. Tour rows
 * show a section band when their type differs from the previous item's type, and both that band
 * and the header tiles start TRTourListActivity with an int "type" extra. Weather data arrives
 * later through setWeatherInfo, which rebinds every row; until then the header binds without
 * weather text. Taps on tour rows go through onClick, which reads the list index stored in the
 * row's tag and forwards it to the listener inherited from BaseAdapter.
 */
package com.gardelio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bw.acrophone.R;
import com.fenvero.acrophone.http.response.WeatherInfo;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.fenvero.acrophone.zunyi.WeatherActivity;
import com.fenvero.acrophone.zunyi.ZunyiIntroduceActivity;
import com.squareup.picasso.Picasso;
import com.gardelio.TRTourListActivity;
import com.gardelio.response.TRTour;

import java.util.List;

public class TRTourAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    Context mContext;
    List<TRTour> list;
    /**
     * Null until setWeatherInfo is called; while it is null, onBindViewHolder skips every weather
     * text and icon update on the header.
     */
    private WeatherInfo weatherInfo;

    public TRTourAdapter(Context context, List<TRTour> list) {
        mContext = context;
        this.list = list;
    }

    /**
     * getItemViewType returns HEADER only for position 0, so there is exactly one header row for
     * any list size, including an empty list, where getItemCount is 1.
     */
    private final int HEADER = 0;
    private final int ITEM = 1;

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER;
        } else {
            return ITEM;
        }
    }

    /**
     * notifyDataSetChanged rebinds the header so the new weather shows, and it also rebinds every
     * tour row because the whole data set is invalidated.
     */
    public void setWeatherInfo(WeatherInfo weatherInfo) {
        this.weatherInfo = weatherInfo;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder myViewHolder = null;
        if (viewType == HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_tr_tour, parent, false);
            myViewHolder = new HeaderView(v);
        }// 普通数据模板  需要绑定点击事件
        else if (viewType == ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tr_tour_list, parent, false);
            // Only tour rows get this adapter as their click listener. onClick relies on the tag
            // set in onBindViewHolder, and header rows never receive that tag.
            v.setOnClickListener(this);
            myViewHolder = new ViewHolder(v);
        }
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolder) {
            // Shift by one because row 0 is the header; with three tours, adapter position 2 binds
            // list index 1.
            final int listIndex = position - 1;
            int errorholder = R.drawable.gardelio;
            // Index 0 has no predecessor, so it always shows the section band. Later rows compare
            // their type with the previous item, so types [1, 1, 2] show a band at indexes 0 and 2
            // and hide it at index 1.
            if (listIndex < 1) {
                ((ViewHolder) holder).type.setVisibility(View.VISIBLE);
                setTitleView(((ViewHolder) holder).titleContent, listIndex);
            } else {
                if (list.get(listIndex).getType() == list.get(listIndex - 1).getType()) {
                    ((ViewHolder) holder).type.setVisibility(View.GONE);
                } else {
                    ((ViewHolder) holder).type.setVisibility(View.VISIBLE);
                    setTitleView(((ViewHolder) holder).titleContent, listIndex);
                }
            }
            // The same drawable serves as the placeholder while loading and as the fallback if the
            // load fails.
            Picasso.with(mContext).load(list.get(listIndex).getCover()).placeholder(errorholder).error(errorholder).into(((ViewHolder) holder).cover);
            ((ViewHolder) holder).title.setText(list.get(listIndex).getTitle());
            ((ViewHolder) holder).tour_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the section title opens the list for this item's type. listIndex is
                    // captured when the row is bound, so it reflects the row's position as of that
                    // bind.
                    Intent intent = new Intent(mContext, TRTourListActivity.class);
                    intent.putExtra("type", list.get(listIndex).getType());
                    mContext.startActivity(intent);
                }
            });
            ((ViewHolder) holder).itemView.setTag(listIndex);
        } else if (holder instanceof HeaderView) {
                ((HeaderView) holder).tourHeader.setImageResource(R.drawable.gardelio);
            // Without weather data, the header keeps whatever text and images its layout or an
            // earlier bind left in place.
            if (weatherInfo != null) {
                ((HeaderView) holder).tvWeather.setText(weatherInfo.getWeather());
                ((HeaderView) holder).tvWind.setText(weatherInfo.getWind());
                ((HeaderView) holder).tvHumidity.setText(weatherInfo.getHumidity());
                ((HeaderView) holder).tvTemperature.setText(weatherInfo.getTemperature());
                ((HeaderView) holder).tvDress.setText("穿衣 " + weatherInfo.getDressingIndex());
                ((HeaderView) holder).tvExercise.setText("运动 " + weatherInfo.getExerciseIndex());
                ((HeaderView) holder).tvWash.setText("洗车 " + weatherInfo.getWashIndex());
                ((HeaderView) holder).tvAir.setText("空气 " + weatherInfo.getAirCondition());
                // Picks the icon and the weather panel background by matching substrings of the
                // weather description.
                setWeatherImg((HeaderView) holder, weatherInfo.getWeather());
            }
            ((HeaderView) holder).llWeather.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, WeatherActivity.class));
                }
            });
            ((HeaderView) holder).fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, ZunyiIntroduceActivity.class));
                }
            });
            ((HeaderView) holder).llWine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wine and tea tiles send the fixed types 3 and 4 under the same "type"
                    // key that the section band uses.
                    Intent intent = new Intent(mContext, TRTourListActivity.class);
                    intent.putExtra("type", 3);
                    mContext.startActivity(intent);
                }
            });
            ((HeaderView) holder).llTea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TRTourListActivity.class);
                    intent.putExtra("type", 4);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Takes a list index, not an adapter position. Type 1 gets the first label; every other type,
     * including 3 and 4, gets the second.
     */
    private void setTitleView(TextView titleView, int position) {
        if (list.get(position).getType() == 1) {
            titleView.setText("景点推荐");
        } else {
            titleView.setText("路线推荐");
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header.
        return list.size() + 1;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag holds the list index as an Integer, so the listener receives it as a decimal
            // string, e.g. "1" for adapter position 2.
            mOnItemClickListener.OnItemClick(v, v.getTag().toString());
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout tour_title;
        private ImageView cover;
        private TextView title;
        private TextView content;
        private LinearLayout type;
        private TextView titleContent;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.tour_img);
            title = (TextView) itemView.findViewById(R.id.tour_name);
            content = (TextView) itemView.findViewById(R.id.tour_content);
            // type and tour_title both look up R.id.tour_title, so they refer to the same view.
            // One field has its visibility toggled and the other receives the click handler.
            type = (LinearLayout) itemView.findViewById(R.id.tour_title);
            titleContent = (TextView) itemView.findViewById(R.id.tour_title_content);
            tour_title = (LinearLayout) itemView.findViewById(R.id.tour_title);
        }
    }

    /**
     * Holds the header's views. The weather, wind, humidity, temperature and index text views are
     * filled only when weatherInfo is set.
     */
    public class HeaderView extends RecyclerView.ViewHolder {
        private ImageView tourHeader;
        private TextView tvWeather;
        private TextView tvWind;
        private TextView tvHumidity;
        private TextView tvTemperature;
        private TextView tvDress;
        private TextView tvAir;
        private TextView tvExercise;
        private TextView tvWash;
        private LinearLayout llWeather;
        private FrameLayout fl;
        private ImageView ivWeather;
        private LinearLayout llWine;
        private LinearLayout llTea;

        public HeaderView(View view) {
            super(view);
            tourHeader = (ImageView) view.findViewById(R.id.tour_header);
            ivWeather = (ImageView) view.findViewById(R.id.iv_weather);
            tvWeather = (TextView) view.findViewById(R.id.tv_weather);
            tvWind = (TextView) view.findViewById(R.id.tv_wind);
            tvTemperature = (TextView) view.findViewById(R.id.tv_temperature);
            tvHumidity = (TextView) view.findViewById(R.id.tv_humidity);
            llWeather = (LinearLayout) view.findViewById(R.id.ll_weather);
            tvAir = (TextView) view.findViewById(R.id.tv_air);
            tvWash = (TextView) view.findViewById(R.id.tv_washIndex);
            tvExercise = (TextView) view.findViewById(R.id.tv_exerciseindex);
            tvDress = (TextView) view.findViewById(R.id.tv_dress);
            fl = (FrameLayout) view.findViewById(R.id.fl);
            llWine = (LinearLayout) view.findViewById(R.id.ll_wine);
            llTea = (LinearLayout) view.findViewById(R.id.ll_tea);
        }

    }

    /**
     * Checks run in order and the first match wins, so the compound descriptions "雨夹雪" and "雷阵雨"
     * come before the single characters they contain. A null or empty description, or one that
     * matches none of the checks, leaves the icon and background unchanged.
     */
    private void setWeatherImg(HeaderView holder, String weather) {
        if (!TextUtils.isEmpty(weather)) {
            if (weather.contains("雨夹雪")) {
                holder.ivWeather.setImageResource(R.drawable.rainsnow);
                holder.llWeather.setBackgroundResource(R.drawable.bg_rain);
            } else if (weather.contains("雷阵雨")) {
                holder.ivWeather.setImageResource(R.drawable.leirain);
                holder.llWeather.setBackgroundResource(R.drawable.bg_leirain);
            } else if (weather.contains("雨")) {
                holder.ivWeather.setImageResource(R.drawable.rain);
                holder.llWeather.setBackgroundResource(R.drawable.bg_rain);
            } else if (weather.contains("雪")) {
                holder.ivWeather.setImageResource(R.drawable.snow);
                holder.llWeather.setBackgroundResource(R.drawable.bg_snow);
            } else if (weather.contains("晴")) {
                holder.ivWeather.setImageResource(R.drawable.sunny);
                holder.llWeather.setBackgroundResource(R.drawable.bg_sunny);
            } else if (weather.contains("霾")) {
                holder.ivWeather.setImageResource(R.drawable.mai);
                holder.llWeather.setBackgroundResource(R.drawable.bg_mai);
            } else if (weather.contains("云")) {
                holder.ivWeather.setImageResource(R.drawable.cloudy);
                holder.llWeather.setBackgroundResource(R.drawable.bg_cloudy);
            } else if (weather.contains("阴")) {
                holder.ivWeather.setImageResource(R.drawable.yin);
                holder.llWeather.setBackgroundResource(R.drawable.bg_cloudy);
            }
        }
    }


}
