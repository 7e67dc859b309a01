/*
 * Binds a list of Event records into list rows that show each event's name, type, address,
 * distance from a fixed reference point, affected range, time and detail. getView inflates
 * item_event only when no recycled row is supplied, caches that row's TextViews in a ViewHolder
 * stored as the view's tag, and then setContentView fills them from the event at that position.
 * The reference coordinates are fixed at construction and read on every bind.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.response.Event;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.MapDistance;

import java.util.List;

public class EventAdapter extends BaseListAdapter<Event> {

    /**
     * Reference latitude and longitude for the distance text; setContentView passes them to
     * MapDistance with longitude first.
     */
    private double lat;
    private double lng;

    public EventAdapter(Context context, List<Event> list, double lat, double lng) {
        super(context, list);
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Event accident = data.get(position);
        // Rows are reused by the list, so the layout and holder are built once per row view; a
        // recycled row must already carry its ViewHolder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_event, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tv_accident_name = (TextView) convertView.findViewById(R.id.tv_accident_name);
            viewHolder.tv_accident_type = (TextView) convertView.findViewById(R.id.tv_accident_type);
            viewHolder.tv_accident_position = (TextView) convertView.findViewById(R.id.tv_accident_position);
            viewHolder.tv_accident_distance = (TextView) convertView.findViewById(R.id.tv_accident_distance);
            viewHolder.tv_accident_time = (TextView) convertView.findViewById(R.id.tv_accident_time);
            viewHolder.tv_accident_affect = (TextView) convertView.findViewById(R.id.tv_accident_affect);
            viewHolder.tv_accident_detail = (TextView) convertView.findViewById(R.id.tv_accident_detail);
            convertView.setTag(viewHolder);
        }
        setContentView(convertView, accident);
        return convertView;
    }

    private void setContentView(View convertView, Event accident) {
        // Depends on getView having set the tag, so this must not be called on a view that came
        // from anywhere else.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.tv_accident_name.setText(accident.getEventsName());
        // TextUtils.isEmpty treats null and empty alike, so either one shows the fixed placeholder
        // text instead of an address.
        viewHolder.tv_accident_position.setText(TextUtils.isEmpty(accident.getEventsPos()) ? "未填写地址" : accident.getEventsPos());
        viewHolder.tv_accident_type.setText("类型: " + Event.getAccidentType(accident.getEventsType()));
        // The event's coordinates are stored as strings and converted with FecUtil.strToDouble;
        // the argument order is reference longitude, reference latitude, event longitude, event
        // latitude.
        viewHolder.tv_accident_distance.setText("距您: " + MapDistance.getInstance().getLongDistance(lng, lat, FecUtil.strToDouble(accident.getEventsLongitude()), FecUtil.strToDouble(accident.getEventsLatitude())));
        viewHolder.tv_accident_affect.setText("影响范围: " + MapDistance.getInstance().formatMetersText(accident.getEventsAffect()));
        viewHolder.tv_accident_time.setText(accident.getEventsTime());
        // The detail always gets the same prefix, and a null or empty detail falls back to a fixed
        // "none" placeholder.
        viewHolder.tv_accident_detail.setText(TextUtils.isEmpty(accident.getEventsDetail()) ? "详情: 暂无" : "详情: " + accident.getEventsDetail());
    }

    private final class ViewHolder {
        TextView tv_accident_name;
        TextView tv_accident_position;
        TextView tv_accident_type;
        TextView tv_accident_affect;
        TextView tv_accident_distance;
        TextView tv_accident_time;
        TextView tv_accident_detail;
    }
}
