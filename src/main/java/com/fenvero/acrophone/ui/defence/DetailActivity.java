/*
 * Shows the name, address and phone of a map point of interest passed in as a PoiInfo parcelable
 * under EXTRA_POI. The phone row is hidden when there is no number. If the extra is missing, the
 * views keep their layout defaults and only the title bar with its back button works.
 */
package com.fenvero.acrophone.ui.defence;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.fenvero.acrophone.R;

public class DetailActivity extends AppCompatActivity {
    private ImageView mPicIv;
    private TextView mNameTv;
    private TextView mAddrTv;
    private TextView mPhoneTv;
    private ImageView mGoHereIv;
    /**
     * Callers must put the PoiInfo under this key for the details to appear.
     */
    public static final String EXTRA_POI = "poi_info";
    private ImageButton ibtnBack;
    private TextView mTvTitle;

    private PoiInfo mPoiInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("详情");
        mPicIv = (ImageView) findViewById(R.id.iv_detail);
        mNameTv = (TextView) findViewById(R.id.tv_detail_name);
        mAddrTv = (TextView) findViewById(R.id.tv_detail_addr);
        mPhoneTv = (TextView) findViewById(R.id.tv_detail_phone);
        mGoHereIv = (ImageView) findViewById(R.id.iv_go_here);
        // getParcelableExtra returns null when the extra is absent, and then none of the fields
        // are filled.
        mPoiInfo = getIntent().getParcelableExtra(EXTRA_POI);
        if (mPoiInfo != null) {
            mNameTv.setText(mPoiInfo.name);
            mAddrTv.setText(mPoiInfo.address);
            // A null or empty phone number hides the phone view entirely rather than showing an
            // empty row.
            if (TextUtils.isEmpty(mPoiInfo.phoneNum)) {
                mPhoneTv.setVisibility(View.GONE);
            } else {
                mPhoneTv.setText(mPoiInfo.phoneNum);
            }
        }
        initViewActions();
    }

    private void initViewActions() {
    }
}
