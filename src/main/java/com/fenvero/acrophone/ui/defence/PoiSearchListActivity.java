/*
 * Shows a list of parking places passed in by the launching Intent, each with name, distance,
 * address and a free/total space count, and opens a detail screen for a tapped place. onCreate
 * reads the list, a title string and the user's position from extras before initViews runs,
 * because the title and adapter use those fields. The inner adapter is non-static and calls back
 * into the activity for the distance formatter, the charge-rule dialog and the stored position.
 * Refresh and load-more are both turned off, so the list keeps what it was given at creation.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.map.ParkingInfo;
import com.fenvero.acrophone.util.DefenceUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.DecimalFormat;
import java.util.List;

public class PoiSearchListActivity extends AppCompatActivity {
    private static final String TAG = "PoiSearchListActivity";

    private XRecyclerView mXRecyclerView;
    /**
     * May be null; it is forwarded to the detail screen only when the launching Intent supplied
     * it.
     */
    private LatLng mMyPosition;
    /**
     * Comes straight from the "MyPoints" extra and is shared with the adapter, which reads its
     * size directly, so the launching Intent needs to supply this extra.
     */
    private List<ParkingInfo> mPoiInfos;
    private PoiSearchListAdapter mAdapter;
    private String mSourceType;

    private ImageButton ibtnBack;
    private TextView mTvTitle;

    /**
     * Holds the most recently built charge-rule dialog; the close icon's listener reads this field
     * when clicked to cancel it.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poisearch_list);
        mPoiInfos = this.getIntent().getParcelableArrayListExtra("MyPoints");
        mSourceType = getIntent().getStringExtra("source_type");
        mMyPosition = getIntent().getParcelableExtra("myPosition");
        initViews();
    }

    private void initViews() {
        Log.d(TAG, "initViews");
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(mSourceType);


        mXRecyclerView = (XRecyclerView) this.findViewById(R.id.rcv_poisearchlist);
        mXRecyclerView.setLoadingMoreEnabled(false);
        mXRecyclerView.setPullRefreshEnabled(false);
        mXRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Both callbacks only log, because refresh and load-more are disabled just above.
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "onRefresh");
            }

            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore");
            }
        });

        mAdapter = new PoiSearchListAdapter(PoiSearchListActivity.this, mPoiInfos);
        mXRecyclerView.setAdapter(mAdapter);
    }


    /**
     * 停车场收费规则
     */
    public void popupForChargeRule() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the AlertDialog becomes its parent through setView.
        final View popupView = inflater.inflate(R.layout.popup_for_parking_charge, null);

        final ImageView closeIv = (ImageView) popupView.findViewById(R.id.parking_alert_close);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MarginPopupDialog);
        builder.setView(popupView);

        dialog = builder.create();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        };
        closeIv.setOnClickListener(listener);
        dialog.show();
    }

    /**
     * The "#.0" pattern keeps one decimal place, so 2.4 gives "2.4" and 12.0 gives "12.0"; its
     * only caller passes values of at least 1, so a fraction with no leading digit is never shown.
     */
    private String doubleFormat(double distance) {
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        return decimalFormat.format(distance);
    }

    class PoiSearchListAdapter extends RecyclerView.Adapter<PoiSearchListAdapter.MyViewHolder> {
        private Context mContext;
        private List<ParkingInfo> myPoiInfoList;
        private LayoutInflater mLayoutInflater;

        public PoiSearchListAdapter(Context context, List<ParkingInfo> myPoiInfos) {
            mContext = context;
            myPoiInfoList = myPoiInfos;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public PoiSearchListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_poisearch_list, parent, false);
            return new PoiSearchListAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PoiSearchListAdapter.MyViewHolder holder, final int position) {

            holder.mNameText.setText(myPoiInfoList.get(position).getmPoiInfo().name);
            int distance = myPoiInfoList.get(position).getDistance();
            // At 1000 metres or more the value is converted to kilometres and formatted, e.g. 2400
            // becomes 2.4 and displays as "2.4" with the kilometre suffix; below that, whole
            // metres are shown.
            if (distance >= 1000) {
                double temp = (double) distance / 1000;
                Log.d(TAG, "Temp: " + temp);
                holder.mDistanceText.setText(doubleFormat(temp) + "千米");
            } else {
                holder.mDistanceText.setText(myPoiInfoList.get(position).getDistance() + "米");
            }
            holder.mAddrText.setText(myPoiInfoList.get(position).getmPoiInfo().address);

            // Every row opens the same charge-rule dialog; nothing from the row is passed to it.
            holder.mParkingChargeRule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupForChargeRule();
                }
            });

            // Uses the position captured at bind time to send the matching ParkingInfo to
            // ParkingDetailActivity as the "parkingdetail" extra, adding the user's position only
            // when it is known.
            holder.mItemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClickItem: " + position);
                    Intent detailIntent = new Intent(PoiSearchListActivity.this,
                            ParkingDetailActivity.class);
                    // The cast holds because the items arrived through
                    // getParcelableArrayListExtra.
                    detailIntent.putExtra("parkingdetail", (Parcelable) myPoiInfoList.get(position));
                    if (mMyPosition != null) {
                        detailIntent.putExtra("myPosition", mMyPosition);
                    }
                    startActivity(detailIntent);

                }
            });

            // A value of -1 in either count means unknown and is shown as the unknown text;
            // otherwise the free count comes from DefenceUtil.getRemainNum. For example, left -1
            // with total 50 gives "车位：未知/50".
            int leftnumber = myPoiInfoList.get(position).getLeftnumber();
            int spacenumber = myPoiInfoList.get(position).getSpacenumber();
            String leftStr;
            String totalStr = "" + spacenumber;
            if (leftnumber == -1) {
                leftStr = "未知";
            } else {
                leftStr = "" + DefenceUtil.getRemainNum(leftnumber, spacenumber);
            }
            if (spacenumber == -1)
                totalStr = "未知";
            String spaceinfo = "车位：" + leftStr + "/" + totalStr;
            holder.mParkingSpaceText.setText(spaceinfo);
        }

        @Override
        public int getItemCount() {
            return myPoiInfoList.size();
        }


        /**
         * Caches the item_poisearch_list child views, including the charge-rule text and the row
         * layout that receive click listeners.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView mNameText;
            public TextView mDistanceText;
            public TextView mAddrText;
            public TextView mParkingSpaceText;

            public TextView mParkingChargeRule;
            public RelativeLayout mItemLayout;

            public MyViewHolder(View view) {
                super(view);
                mNameText = (TextView) view.findViewById(R.id.tv_item_name_poisearchlist);
                mDistanceText = (TextView) view.findViewById(R.id.tv_item_distance_poisearchlist);
                mAddrText = (TextView) view.findViewById(R.id.tv_item_address_poisearchlist);
                mParkingSpaceText = (TextView) view.findViewById(R.id.tv_item_space_poisearchlist);

                mParkingChargeRule = (TextView) view.findViewById(R.id.tv_item_chargerule_poisearchlist);

                mItemLayout = (RelativeLayout) view.findViewById(R.id.rlv_item_poisearch_layout);
            }
        }
    }
}
