/*
 * Shows one parking lot passed as a Parcelable ParkingInfo and can hand navigation to it over to
 * the Baidu Map app. onCreate reads the lot and the user's position from the intent, then calls
 * initViews, which fills in the name, the address and a remaining/total space line. The go button
 * starts navigation from the stored position to the lot's POI location. Tapping the charge text
 * opens a dialog with its own close icon.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.map.ParkingInfo;
import com.fenvero.acrophone.util.DefenceUtil;

public class ParkingDetailActivity extends AppCompatActivity {

    private ParkingInfo mParkingInfo;
    /**
     * May be null when the caller had no location; the go button checks for this before
     * navigating.
     */
    private LatLng mMyPosition;
    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private TextView mParkingName;
    private TextView mParkingAddress;
    private Button mGoBtn;
    private AlertDialog dialog;
    private TextView mParkingChargRule;
    private TextView mSpaceNumber;

    private LinearLayout mBackLayout;
    private TextView mTextTitle;
    private TextView mTextReg;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_detail);
        // Both extras are read before initViews because it dereferences mParkingInfo at once, so a
        // missing "parkingdetail" extra fails there.
        mParkingInfo = getIntent().getParcelableExtra("parkingdetail");
        mMyPosition = getIntent().getParcelableExtra("myPosition");
        initViews();
    }

    private void initViews() {

        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("停车场详情");

        mParkingName = (TextView) findViewById(R.id.tv_name_parking_detail);
        mParkingAddress = (TextView) findViewById(R.id.tv_address_parking_detail);
        mSpaceNumber = (TextView) findViewById(R.id.tv_spacenumber_parking_detail);
        mParkingChargRule = (TextView) findViewById(R.id.tv_charge_parking_detail);
        mParkingChargRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupForChargeRule();
            }
        });

        mParkingName.setText(mParkingInfo.getmPoiInfo().name);
        mParkingAddress.setText(mParkingInfo.getmPoiInfo().address);
        String totalNumber;
        // A value of -1 marks an unknown count, which is shown as the unknown text instead of a
        // number.
        if (mParkingInfo.getSpacenumber() == -1){
            totalNumber = "未知";
        }else {
            totalNumber = "" + mParkingInfo.getSpacenumber();
        }

        String remainNum;
        if (mParkingInfo.getLeftnumber() == -1){
            remainNum = "未知";
        }else {
            // The remaining count comes from DefenceUtil.getRemainNum, using both the left and
            // total counts, and the helper is skipped when left is -1. For example, a total of 120
            // with left at -1 shows the unknown text, a slash, then 120.
            remainNum = DefenceUtil.getRemainNum(mParkingInfo.getLeftnumber(),mParkingInfo.getSpacenumber()) + "";
        }
        mSpaceNumber.setText(remainNum+"/"+totalNumber);
        mGoBtn = (Button) findViewById(R.id.btn_go_parking_detail);

        mGoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a position, navigation is refused with a toast instead of starting from
                // null.
                if (mMyPosition == null) {
                    Toast.makeText(ParkingDetailActivity.this,"暂未获取到您的位置",Toast.LENGTH_LONG).show();
                    return;
                }
                startNavi(mMyPosition,mParkingInfo.getmPoiInfo().location);
            }
        });
    }

    /**
     * Builds a navigation request with fixed start and end labels. openBaiduMapNavi can throw
     * BaiduMapAppNotSupportNaviException, which is caught here and turned into a toast asking the
     * user to install or update Baidu Map.
     */
    public void startNavi(LatLng sLoc,LatLng eLoc) {
        // 构建 导航参数
        NaviParaOption para = new NaviParaOption()
                .startPoint(sLoc).startName("我的位置").endPoint(eLoc)
                .endName("目的地");
        try {
            BaiduMapNavigation.openBaiduMapNavi(para, this);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            Toast.makeText(this,"您尚未安装百度地图或地图版本过低",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a new dialog on every tap, from popup_for_parking_charge with the MarginPopupDialog
     * style. The dialog is stored in the dialog field, and the close icon's listener reads that
     * field when clicked and cancels the dialog it holds.
     */
    public void popupForChargeRule(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.popup_for_parking_charge, null);
        ImageView closeIv = (ImageView) popupView.findViewById(R.id.parking_alert_close);
        AlertDialog.Builder popupForConfirmBuilder = new AlertDialog.Builder(this,R.style.MarginPopupDialog);
        popupForConfirmBuilder.setView(popupView);
        dialog = popupForConfirmBuilder.create();
        View.OnClickListener mListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        };
        closeIv.setOnClickListener(mListener);
        dialog.show();
    }
}
