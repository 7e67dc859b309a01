/*
 * Feeds a RecyclerView with one header row followed by one row per Tour in the list given to the
 * constructor. The header shows a fixed image, weather details from the WeatherInfo handed to
 * setWeatherInfo, and tiles that start other activities. Tour rows show an image loaded from a
 * built URL, the tour's name, text and click count. Rows are grouped by each tour's getActp()
 * value: a section title appears on the first row of every run of equal values, so the list is
 * expected to arrive sorted by that value. Row taps reach the inherited mOnItemClickListener with
 * the tour's list index as a string.
 */
package com.fenvero.acrophone.zunyi;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.response.Tour;
import com.fenvero.acrophone.http.response.WeatherInfo;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TourAdapter extends BaseAdapter
        <RecyclerView.ViewHolder>
        implements View.OnClickListener{

    List<Tour> list;
    Context mContext;

    private final int HEADER = 0;
    private final int ITEM = 1;
    /**
     * Null until setWeatherInfo is called; while it is null, the header's weather texts and icon
     * stay as the layout defines them.
     */
    private WeatherInfo weatherInfo;

    public TourAdapter(Context context, List<Tour> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {

        // first row is the header, the rest are tour items
        return position == 0 ? HEADER : ITEM;
    }

    /**
     * Stores the info and calls notifyDataSetChanged, which rebinds every row; the header then
     * reads the new values.
     */
    public void setWeatherInfo(WeatherInfo weatherInfo){
        this.weatherInfo = weatherInfo;
        notifyDataSetChanged();
    }

     @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    /**
     * getItemViewType yields only HEADER or ITEM, so the null fallback at the end is reached only
     * for any other type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder
            (ViewGroup parent, int viewType) {

        ViewHolder viewHolder = null;
        HeaderView headerView = null;
        if (viewType == HEADER) {
            View header =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tour_header, parent, false);
            headerView = new HeaderView(header);
            return headerView;
        } else if (viewType == ITEM) {
            View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_tour, parent, false);
            // Every tour row routes taps to onClick, which reads the list index that binding
            // stores as the row's tag.
            v.setOnClickListener(this);
            viewHolder = new ViewHolder(v);
        }
        return viewHolder;

    }




    @Override

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolder) {
            // Position 0 is the header, so position p binds list item p-1; for example, position 4
            // binds tour 3.
            int mp = position - 1;
            int errorholder = R.drawable.zunyi;
            // The first tour always shows a section title. Later tours show one only when their
            // actp differs from the previous tour's, so actp values 0005, 0005, 0021 put titles on
            // rows 1 and 3 only. Both branches set visibility because recycled holders keep their
            // old state.
            if (mp<1){
                ((ViewHolder) holder).type.setVisibility(View.VISIBLE);
                setTitleView(((ViewHolder) holder).titleContent,mp);
            }else {
                if (list.get(mp).getActp().equals(list.get(mp-1).getActp())){
                    ((ViewHolder) holder).type.setVisibility(View.GONE);
                }else {
                    ((ViewHolder) holder).type.setVisibility(View.VISIBLE);
                    setTitleView(((ViewHolder) holder).titleContent,mp);
                }
            }
            // The hot badge marks the first three tours, indices 0 to 2, whatever section they
            // fall in.
            if (mp<3){
                ((ViewHolder) holder).hot.setVisibility(View.VISIBLE);
            }else {
                ((ViewHolder) holder).hot.setVisibility(View.GONE);
            }
            // The URL is the fixed host followed directly by the tour's picture path and file
            // name, with no separator added, so the path value has to supply its own slashes.
            String url = "http://app.scenic-guide.example"+list.get(mp).getAcpicadder()+list.get(mp).getAcpicupfilename();
            Log.e("DTYWFragment", "onBindViewHolder: "+url );
            // Picasso shows R.drawable.zunyi while loading and again if the load fails.
            Picasso.with(mContext).load(url)
                    .placeholder(errorholder)
                    .error(errorholder)
                    .into(((ViewHolder) holder).cover);
            ((ViewHolder) holder).title.setText(list.get(mp).getAcname());
            ((ViewHolder) holder).content.setText(list.get(mp).getAcecontent());
            ((ViewHolder) holder).read.setText(""+list.get(mp).getClicknum());

            ((ViewHolder) holder).itemView.setTag(mp);

        } else if (holder instanceof HeaderView) {
            ((HeaderView) holder).tourHeader.setImageResource(R.drawable.zunyi);
            // Weather texts are filled only once info has arrived. The dressing, exercise,
            // car-wash and air lines each get a Chinese label placed before the value.
            if (weatherInfo!=null){
                ((HeaderView) holder).tvWeather.setText(weatherInfo.getWeather());
                ((HeaderView) holder).tvWind.setText(weatherInfo.getWind());
                ((HeaderView) holder).tvHumidity.setText(weatherInfo.getHumidity());
                ((HeaderView) holder).tvTemperature.setText(weatherInfo.getTemperature());
                ((HeaderView) holder).tvDress.setText("穿衣 "+weatherInfo.getDressingIndex());
                ((HeaderView) holder).tvExercise.setText("运动 "+weatherInfo.getExerciseIndex());
                ((HeaderView) holder).tvWash.setText("洗车 "+weatherInfo.getWashIndex());
                ((HeaderView) holder).tvAir.setText("空气 "+weatherInfo.getAirCondition());
                // Chooses the weather icon and the tile background from the weather description;
                // see setWeatherImg.
                setWeatherImg((HeaderView) holder,weatherInfo.getWeather());

            }
            ((HeaderView) holder).llWeather.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The weather tile opens WeatherActivity and the fl frame opens
                    // ZunyiIntroduceActivity, both started from mContext.
                    mContext.startActivity(new Intent(mContext,WeatherActivity.class));
                }
            });
            ((HeaderView) holder).fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext,ZunyiIntroduceActivity.class));
                }
            });
            ((HeaderView) holder).llWine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The llWine and llTea tiles open the same WineActivity and differ only by the
                    // "type" extra: 1 for llWine, 2 for llTea.
                    Intent serviceIntent = new Intent(mContext,WineActivity.class);
                    serviceIntent.putExtra("type", 1);
                    mContext.startActivity(serviceIntent);
                }
            });
            ((HeaderView) holder).llTea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent serviceIntent = new Intent(mContext,WineActivity.class);
                    serviceIntent.putExtra("type", 2);
                    mContext.startActivity(serviceIntent);
                }
            });
        }
    }

    /**
     * Maps a tour's actp code to its section heading: 0005 gives the route recommendation title,
     * 0021 the latest travel notes title, and any other code the scenic spot recommendation title.
     * getActp() must be non-null, because equals is called on it here and in the grouping check.
     */
    private void setTitleView(TextView titleView,int position) {
        if (list.get(position).getActp().equals("0005")) {
            titleView.setText("路线推荐");
        } else if(list.get(position).getActp().equals("0021")){
            titleView.setText("最新游记");
        }else {
            titleView.setText("景点推荐");
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, so an empty tour list still shows the header alone.
        return list.size()+1;
    }

    @Override
    public void onClick(View view) {
        // The tag is the index mp stored during binding, so the listener receives, for example,
        // "3" for the fourth tour.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.OnItemClick(view, view.getTag().toString());
        }
    }


    /**
     * Holds a tour row's views; type is the section title container that binding shows or hides,
     * and titleContent holds its text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView cover;
        private TextView title;
        private TextView content;
        private TextView read;
        private LinearLayout type;
        private TextView titleContent;
        private ImageView hot;


        public ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.tour_img);
            title = itemView.findViewById(R.id.tour_name);
            content = itemView.findViewById(R.id.tour_content);
            read = itemView.findViewById(R.id.tour_read);
            type = itemView.findViewById(R.id.tour_title);
            titleContent = itemView.findViewById(R.id.tour_title_content);
            hot = itemView.findViewById(R.id.tour_hot);
        }
    }

    /**
     * Holds the header's image, weather texts and icon, and the clickable weather, fl, wine and
     * tea areas.
     */
    public class HeaderView extends RecyclerView.ViewHolder {

        private ImageView tourHeader;
        private TextView tvWeather;
        private TextView tvHumidity;
        private TextView tvWash;
        private TextView tvExercise;
        private TextView tvDress;
        private TextView tvWind;
        private TextView tvAir;
        private TextView tvTemperature;
        private FrameLayout fl;
        private LinearLayout llWeather;
        private ImageView ivWeather;
        private LinearLayout llWine;
        private LinearLayout llTea;

        public HeaderView(View view) {
            super(view);
            tourHeader = view.findViewById(R.id.tour_header);
            ivWeather = view.findViewById(R.id.iv_weather);
            tvWeather = view.findViewById(R.id.tv_weather);
            tvWind = view.findViewById(R.id.tv_wind);
            tvTemperature = view.findViewById(R.id.tv_temperature);
            tvHumidity = view.findViewById(R.id.tv_humidity);
            llWeather = view.findViewById(R.id.ll_weather);
            tvAir = view.findViewById(R.id.tv_air);
            tvWash = view.findViewById(R.id.tv_washIndex);
            tvExercise = view.findViewById(R.id.tv_exerciseindex);
            tvDress = view.findViewById(R.id.tv_dress);
            fl = view.findViewById(R.id.fl);
            llWine = view.findViewById(R.id.ll_wine);
            llTea = view.findViewById(R.id.ll_tea);
        }
    }

    /**
     * Keywords are tested in order so that compound descriptions beat their parts: sleet (雨夹雪) is
     * checked before rain and snow, and thunderstorm (雷阵雨) before plain rain, so 雷阵雨 gets the
     * leirain images rather than rain. Rain and sleet share bg_rain, and cloud and overcast share
     * bg_cloudy. Empty text or no match changes nothing, so the header keeps its previous icon and
     * background.
     */
    private void setWeatherImg(HeaderView view,String weather){
        if (!TextUtils.isEmpty(weather)){
            if (weather.contains("雨夹雪")){
                view.ivWeather.setImageResource(R.drawable.rainsnow);
                view.llWeather.setBackgroundResource(R.drawable.bg_rain);
            }else if (weather.contains("雷阵雨")){
                view.ivWeather.setImageResource(R.drawable.leirain);
                view.llWeather.setBackgroundResource(R.drawable.bg_leirain);
            }else if (weather.contains("雨")){
                view.ivWeather.setImageResource(R.drawable.rain);
                view.llWeather.setBackgroundResource(R.drawable.bg_rain);
            }else if (weather.contains("雪")){
                view.ivWeather.setImageResource(R.drawable.snow);
                view.llWeather.setBackgroundResource(R.drawable.bg_snow);
            }else if (weather.contains("晴")){
                view.ivWeather.setImageResource(R.drawable.sunny);
                view.llWeather.setBackgroundResource(R.drawable.bg_sunny);
            }else if (weather.contains("霾")){
                view.ivWeather.setImageResource(R.drawable.mai);
                view.llWeather.setBackgroundResource(R.drawable.bg_mai);
            }else if (weather.contains("云")){
                view.ivWeather.setImageResource(R.drawable.cloudy);
                view.llWeather.setBackgroundResource(R.drawable.bg_cloudy);
            }else if (weather.contains("阴")){
                view.ivWeather.setImageResource(R.drawable.yin);
                view.llWeather.setBackgroundResource(R.drawable.bg_cloudy);
            }
        }
    }
}
