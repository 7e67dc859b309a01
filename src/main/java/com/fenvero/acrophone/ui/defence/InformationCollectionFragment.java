/*
 * Form screen whose place is kept in mAddress, mLat and mLng. A location listener registered from
 * onViewCreated fills them only while they are still empty, and a reply from MapChooseActivity
 * overwrites them at any time. commit checks that a place, a name and a telephone are set, packs
 * the fields into intent extras, clears the stored card and hands over to the result screen,
 * closing this one. The listener is removed in onDestroyView, so its callbacks no longer reach the
 * views after they are gone.
 */
package com.fenvero.acrophone.ui.defence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LocationHelper;
import com.fenvero.acrophone.util.PreferenceUtils;

/**
 * Collects a household's details for the electronic evacuation card: where it lives, the
 * contact's name and telephone, the number of people and of people needing special care, and a
 * remark. The place starts at the located position and can be changed in MapChooseActivity.
 * Committing drops the stored card and opens RfEleCardResultActivity, which sends these details
 * and draws the walking route to the assigned shelter.
 */
public class InformationCollectionFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "InformationCollection";
    /**
     * Request code that onActivityResult matches to recognise the place picker's reply.
     */
    private static final int CHOOSE_MAP = 106;

    private TextView tvAddress;
    private EditText etName, etNum, etPhone, etSpecial, etRemark;

    /**
     * Null or empty means no place yet; the location callbacks and commit both test this.
     */
    private String mAddress;
    /**
     * 0 until the position is known, like the start point of RfEleCardResultActivity.
     */
    private double mLat, mLng;
    private LocationHelper.OnceLocationListener mOnceLocationListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screens_information_collection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageButton ibtnBack = (ImageButton) view.findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.screens_information_collection);

        tvAddress = (TextView) view.findViewById(R.id.tv_card_address);
        tvAddress.setOnClickListener(this);
        etName = (EditText) view.findViewById(R.id.et_card_name);
        etNum = (EditText) view.findViewById(R.id.et_card_num);
        etPhone = (EditText) view.findViewById(R.id.et_card_phone);
        etSpecial = (EditText) view.findViewById(R.id.et_card_special);
        etRemark = (EditText) view.findViewById(R.id.et_card_remark);
        Button btnCommit = (Button) view.findViewById(R.id.btn_card_commit);
        btnCommit.setOnClickListener(this);
        // Started only after every view is found, because the callbacks write to tvAddress.
        locate();
    }

    /**
     * The first fix fills the place; a place chosen on the map later replaces it.
     */
    private void locate() {
        tvAddress.setText(R.string.screens_locating);
        mOnceLocationListener = new LocationHelper.OnceLocationListener() {
            @Override
            public void onLocationSuccess(BDLocation location) {
                // Checking mAddress stops a fix that arrives late from replacing a place already
                // chosen on the map.
                if (location != null && TextUtils.isEmpty(mAddress)) {
                    mLat = location.getLatitude();
                    mLng = location.getLongitude();
                    mAddress = location.getAddrStr();
                    tvAddress.setText(mAddress);
                }
            }

            @Override
            public void onLicationFail(BDLocation location, String errMsg) {
                Log.d(TAG, errMsg);
                // The prompt to choose a place appears only when none is set, so an earlier fix or
                // choice stays visible.
                if (TextUtils.isEmpty(mAddress)) {
                    tvAddress.setText(R.string.screens_choose_place);
                }
            }
        };
        // The listener is kept in a field so that onDestroyView can remove this same instance.
        LocationHelper.getInstance().addLocationListener(mOnceLocationListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                getActivity().finish();
                break;
            case R.id.tv_card_address:
                // The reply comes back through onActivityResult under CHOOSE_MAP.
                startActivityForResult(new Intent(getActivity(), MapChooseActivity.class), CHOOSE_MAP);
                break;
            case R.id.btn_card_commit:
                commit();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or otherwise unmatched result is ignored, and the current place is kept.
        if (requestCode == CHOOSE_MAP && resultCode == Activity.RESULT_OK && data != null) {
            mAddress = data.getStringExtra(MapChooseActivity.LOCATION_PLACE);
            // The picker returns coordinates as decimal strings, for example "39.915", which are
            // converted back to doubles here.
            mLat = FecUtil.strToDouble(data.getStringExtra(MapChooseActivity.LATITUDE));
            mLng = FecUtil.strToDouble(data.getStringExtra(MapChooseActivity.LONGITUDE));
            tvAddress.setText(mAddress);
        }
    }

    private void commit() {
        // A coordinate of exactly 0 counts as unknown, matching the fields' initial value, so a
        // place without coordinates is refused.
        if (TextUtils.isEmpty(mAddress) || mLat == 0 || mLng == 0) {
            Toast.makeText(getActivity(), R.string.screens_choose_place, Toast.LENGTH_SHORT).show();
            return;
        }
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        // Name and telephone are required; the counts and the remark may stay empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
            Toast.makeText(getActivity(), R.string.screens_card_name_phone_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Counts left empty are sent as "0", as the alarm receiver does.
        String num = etNum.getText().toString().trim();
        String special = etSpecial.getText().toString().trim();
        // The result screen draws a new card only while no card is stored.
        PreferenceUtils.setStringValue("electronicCard", "");
        Intent intent = new Intent(getActivity(), RfEleCardResultActivity.class);
        intent.putExtra("address", mAddress);
        intent.putExtra("deviceId", DefenceUtil.getDeviceId(getActivity()));
        intent.putExtra("name", name);
        intent.putExtra("num", TextUtils.isEmpty(num) ? "0" : num);
        intent.putExtra("telephone", phone);
        intent.putExtra("specialPopulationNum", TextUtils.isEmpty(special) ? "0" : special);
        intent.putExtra("remark", etRemark.getText().toString().trim());
        // Sent as double extras, unlike the string coordinates that the picker returns.
        intent.putExtra("lat", mLat);
        intent.putExtra("lng", mLng);
        startActivity(intent);
        // Finishing the host means that going back from the result screen does not return to this
        // form.
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        // Removed before the views are torn down, since the callbacks write to tvAddress.
        LocationHelper.getInstance().removeLocationListener(mOnceLocationListener);
        super.onDestroyView();
    }
}
