/*
 * Binds each Accident in the shared data list to an item_accident row, showing its title,
 * position, date, affected range and its distance from a fixed point given to the constructor.
 * getView inflates a row only when none is recycled and caches its child views in a ViewHolder
 * stored as the view's tag. setContentView then reads that tag and fills the fields for the
 * current item.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.MapDistance;
import com.fenvero.acrophone.xmpp.data.bean.Accident;

import java.util.List;

public class AccidentAdapter extends BaseListAdapter<Accident> {
    /**
     * Reference point in degrees that every row's distance is measured from. It is set once in the
     * constructor and passed to MapDistance longitude first.
     */
    private double lng;
    private double lat;

    /**
     * The parameters come in the order lng, lat, the reverse of the order the fields are assigned
     * in.
     */
    public AccidentAdapter(Context context, List<Accident> data, double lng, double lat) {
        super(context, data);
        this.lat = lat;
        this.lng = lng;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Accident accident = data.get(position);
        // A null convertView means no recycled row is available, so the child views are looked up
        // once and stored as the tag. Recycled rows skip this and reuse the stored holder.
        if (convertView == null) {
            // Inflated without a parent, so layout params declared on the XML root are not applied
            // to the row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_accident, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tv_accident_name  = (TextView) convertView.findViewById(R.id.tv_accident_name);
            viewHolder.tv_accident_position = (TextView) convertView.findViewById(R.id.tv_accident_position);
            viewHolder.tv_accident_distance = (TextView) convertView.findViewById(R.id.tv_accident_distance);
            viewHolder.tv_accident_time = (TextView) convertView.findViewById(R.id.tv_accident_time);
            viewHolder.tv_accident_affect = (TextView) convertView.findViewById(R.id.tv_accident_affect);
            viewHolder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
            viewHolder.ll_location = (LinearLayout) convertView.findViewById(R.id.ll_location);
            convertView.setTag(viewHolder);
        }
        // Runs for new and recycled rows alike, so each of the five text fields is rewritten and
        // no text from a previously shown accident stays behind.
        setContentView(convertView, accident);
        return convertView;
    }

    private void setContentView(View view, Accident accident) {
        // Depends on getView having stored a ViewHolder as the tag; any other tag would fail this
        // cast.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.tv_accident_name.setText(accident.getTitle());
        // A null or empty position shows fixed placeholder text instead of a blank.
        viewHolder.tv_accident_position.setText(TextUtils.isEmpty(accident.getPosition()) ?
                "未填写地址" : accident.getPosition());
        // Both points are given longitude before latitude, and MapDistance formats the result as
        // text.
        viewHolder.tv_accident_distance.setText("距您: " + MapDistance.getInstance().getLongDistance(lng, lat, accident.getLng(), accident.getLat()));
        viewHolder.tv_accident_affect.setText("影响范围: " + MapDistance.getInstance().formatMetersText(accident.getAffect()));
        viewHolder.tv_accident_time.setText(accident.getDate());


    }

    /**
     * Caches the row's child views so that binding a recycled row needs no further findViewById
     * calls.
     */
    private final class ViewHolder {
        TextView tv_accident_name;
        TextView tv_accident_position;
        TextView tv_accident_distance;
        TextView tv_accident_time;
        TextView tv_accident_affect;
        TextView tv_location;
        LinearLayout ll_location;
    }

}
