/*
 * Renders one forecast day per list row using the view-holder pattern. getView inflates a row only
 * when no recycled view is supplied and caches its child views in a ViewHolder tag. setContentView
 * then fills those views from the WeatherFuture at that position: it shortens the date, splits the
 * wind text across two lines and lets FecUtil pick the day icon from the daytime description.
 */
package com.fenvero.acrophone.zunyi;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.response.WeatherFuture;
import com.fenvero.acrophone.ui.defence.BaseListAdapter;
import com.fenvero.acrophone.util.FecUtil;

import java.util.List;

public class WeatherAdapter extends BaseListAdapter<WeatherFuture> {
    public WeatherAdapter(Context context, List<WeatherFuture> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeatherFuture result = data.get(position);
        // Recycled rows already carry the ViewHolder tag set when they were inflated here, so only
        // new rows need the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_weather, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.iv_day = (ImageView) convertView.findViewById(R.id.iv_day);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
            viewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            viewHolder.tv_temp = (TextView) convertView.findViewById(R.id.tv_temperature);
            viewHolder.tv_wind = (TextView) convertView.findViewById(R.id.tv_wind);
            convertView.setTag(viewHolder);
        }

        setContentView(convertView, result);
        return convertView;
    }

    private void setContentView(View view, WeatherFuture result) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String date = result.getDate();
        // Drops the first five characters of dates longer than five characters, so a YYYY-MM-DD
        // value becomes MM-DD; empty or shorter dates are shown as given.
        if (!TextUtils.isEmpty(date) && date.length() > 5) {
            date = date.substring(5, date.length());
            viewHolder.tv_time.setText(date);
        } else {
            viewHolder.tv_time.setText(result.getDate());
        }

        viewHolder.tv_week.setText(result.getWeek());
        viewHolder.tv_day.setText(result.getDayTime());
        viewHolder.tv_temp.setText(result.getTemperature());
        // Wind text that contains a space is split at spaces and its first two parts are stacked
        // on two lines, so "A B" becomes "A", newline, "B", and any third part is dropped. A value
        // such as "A " splits into a single part and is shown unchanged, as is text with no space.
        if (!TextUtils.isEmpty(result.getWind()) && result.getWind().contains(" ")) {
            String[] s = result.getWind().split(" ");
            if (s.length >= 2) {
                viewHolder.tv_wind.setText(s[0] + "\n" + s[1]);
            } else {
                viewHolder.tv_wind.setText(result.getWind());
            }
        } else {
            viewHolder.tv_wind.setText(result.getWind());
        }
        FecUtil.setWeatherImg(viewHolder.iv_day, result.getDayTime());
    }

    private final class ViewHolder {
        ImageView iv_day;
        TextView tv_time, tv_week, tv_day, tv_wind, tv_temp;
    }
}
