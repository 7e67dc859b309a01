/*
 * Binds a list of ParkingInfo records to parking rows, showing a 1-based rank with the name, the
 * address, remaining and total spaces, and distance. The caller supplies the user's location
 * through setPosition; navigation and the detail screen read it only when tapped, and navigation
 * does nothing until it is set. Whole-row taps go to the adapter's own onClick, which reads the
 * position stored as the row tag during binding. The name area opens ParkingDetailActivity, and
 * the fee-rule view opens a dialog.
 */
package com.fenvero.acrophone.ui.defence;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.map.ParkingInfo;
import com.fenvero.acrophone.util.DefenceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SmartParkAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements OnClickListener {

    /**
     * Held by reference, so the caller's changes to this list appear after the adapter is
     * notified.
     */
    ArrayList<ParkingInfo> list ;
    Activity activity ;
    private LatLng mMyPosition;

    public SmartParkAdapter(ArrayList<ParkingInfo> list , Activity act){
        this. list = list;
        this.activity = act;

    }
    /**
     * Does not refresh rows; the stored location is read only when a navigation or name tap
     * happens.
     */
    public void setPosition(LatLng position) {
        mMyPosition = position;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The adapter registers itself as the click listener of every row; it finds the row's
        // position through the tag set in onBindViewHolder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_park,parent,false);
        v.setOnClickListener(this);
        return new ViewHolder(v);

    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mParkingName;
        private TextView mParkingAddress;
        private TextView mParkingSpaceNumber;
        private TextView mParkingTotalNumber;
        private TextView mParkingDistance;
        private TextView mParkingChargeRule;
        private LinearLayout mParkingGo;
        private LinearLayout mParkingNameLayout;
        public ViewHolder(View itemView) {
            super(itemView);

            mParkingName = (TextView) itemView.findViewById(R.id.tv_pkinfo_name);
            mParkingAddress = (TextView) itemView.findViewById(R.id.tv_pkinfo_address);

            mParkingSpaceNumber = (TextView) itemView.findViewById(R.id.tv_pkinfo_spacenumber);

            mParkingDistance = (TextView) itemView.findViewById(R.id.tv_pkinfo_distance);
            mParkingChargeRule = (TextView) itemView.findViewById(R.id.tv_pkinfo_chargerule);
            mParkingGo = (LinearLayout) itemView.findViewById(R.id.ll_pkinfo_go);
            mParkingNameLayout = (LinearLayout) itemView.findViewById(R.id.tv_pkinfo_name_ll);
            //剩余车位和总车位分开显示
            mParkingTotalNumber = (TextView) itemView.findViewById(R.id.tv_pkinfo_totalnumber);
        }
    }

    /**
     * Fills one row and attaches the fee-rule, navigation and name listeners, each capturing this
     * position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ViewHolder)holder).mParkingName.setText(position+1 + ". " +list.get(position).getmPoiInfo().name);
        ((ViewHolder)holder).mParkingAddress.setText(list.get(position).getmPoiInfo().address);
        //leftnumber 为 -1 时文本显示“未知”
        if (list.get(position).getLeftnumber() != -1) {
            ((ViewHolder)holder). mParkingSpaceNumber.setText(DefenceUtil.getRemainNum(list.get(position).getLeftnumber(),list.get(position).getSpacenumber())  + "");
            ((ViewHolder)holder).mParkingTotalNumber.setVisibility(View.VISIBLE);
            ((ViewHolder)holder).mParkingTotalNumber.setText("/" + list.get(position).getSpacenumber());
        } else {
            ((ViewHolder)holder).mParkingSpaceNumber.setText("未知");
            ((ViewHolder)holder).mParkingTotalNumber.setVisibility(View.GONE);
        }

        // Distances of 1000 m or more are shown in kilometres with one decimal: 1530 becomes 1.53
        // and prints as 1.5km. Exactly 1000 prints as 1.0km, and 999 prints as 999m.
        int distance = list.get(position).getDistance();
        if (distance >= 1000) {
            ((ViewHolder)holder).mParkingDistance.setText(doubleFormat(distance/1000.0) + "km");
        } else
            ((ViewHolder)holder).mParkingDistance.setText(distance + "m");
        //停车费规则
        ((ViewHolder)holder).mParkingChargeRule.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartParkAdapter.this.popupForChargeRule();
            }
        });
        //导航
        ((ViewHolder)holder).mParkingGo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a location from setPosition there is no start point, so the tap is
                // ignored.
                if (mMyPosition != null) {
                    LatLng desLocation = list.get(position).getmPoiInfo().location;
                    DefenceUtil.startNavi(activity, mMyPosition, desLocation);
                }
            }
        });
        //点击名字跳转到详情页面
        ((ViewHolder)holder).mParkingNameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailIntent = new Intent(SmartParkAdapter.this.activity, ParkingDetailActivity.class);
                // The whole ParkingInfo travels in the intent; the location is added only when
                // known, so the detail screen must handle its absence.
                detailIntent.putExtra("parkingdetail", list.get(position));
                //需要把自己的位置信息传递过去
                if (mMyPosition != null) {
                    detailIntent.putExtra("myPosition", mMyPosition);
                }
                SmartParkAdapter.this.activity.startActivity(detailIntent);
            }
        });

        ((ViewHolder)holder).itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // The tag holds the bound position as an Integer and is passed on as its decimal
            // string, such as "3".
            mOnItemClickListener.OnItemClick(view, view.getTag().toString());
        }
    }

    /**
     * The "#.0" pattern always keeps one fractional digit and omits leading zeros, so callers pass
     * only values of 1 or more.
     */
    private String doubleFormat(double distance) {
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        return decimalFormat.format(distance);
    }
    /**
     * Builds a fresh dialog from the fee-rule layout each time it is called; the close icon
     * cancels it.
     */
    public void popupForChargeRule() {

        LayoutInflater lfi = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = lfi.inflate(R.layout.popup_for_parking_charge, null);

        ImageView closeIv = (ImageView)popupView.findViewById(R.id.parking_alert_close);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MarginPopupDialog);
        builder.setView(popupView);
        // Declared final so the close listener below can capture it.
        final AlertDialog dialog = builder.create();
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        };
        closeIv.setOnClickListener(listener);

        dialog.show();
    }

}
