/*
 * Lets the user send their current position into a chat. The view registers a listener with the
 * shared LocationHelper; on a fix, showLocation places a marker, centers the map, shows the
 * address and enables send. Sending snapshots the map, writes it as a PNG under
 * FecUtil.LOCATIONPATH and finishes the activity with the file path and place data as its result.
 * The header back button finishes it as canceled. The map view receives the fragment's resume,
 * pause and destroy calls.
 */
package com.fenvero.acrophone.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LocationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sends my location into a chat: finds where I am, shows it on the map with its address, and on
 * send returns (RESULT_OK) a picture of the map ("picture_url"), "address", "latitude",
 * "longtitude" and "name" to the chat.
 */
public class LocationFragment extends Fragment {
    private static final float ZOOM = 17f;

    private TextureMapView mMapView;
    private BaiduMap mMap;
    private TextView mAddressTv;
    private Button mSendBtn;
    private BDLocation mLocation;
    private LocationHelper.OnceLocationListener mLocationListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_send, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.loc_send_title);
        view.findViewById(R.id.btn_header_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        mSendBtn = (Button) view.findViewById(R.id.btn_header_send);
        // Stays off until showLocation has a fix, so sendLocation finds mLocation set.
        mSendBtn.setEnabled(false);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLocation();
            }
        });
        mAddressTv = (TextView) view.findViewById(R.id.loc_address_tv);
        mAddressTv.setText(R.string.loc_locating);
        mMapView = (TextureMapView) view.findViewById(R.id.loc_map_view);
        mMap = mMapView.getMap();

        // Kept in a field so onDestroyView can remove the same instance it registered.
        mLocationListener = new LocationHelper.OnceLocationListener() {
            @Override
            public void onLocationSuccess(BDLocation location) {
                showLocation(location);
            }

            @Override
            public void onLicationFail(BDLocation location, String errMsg) {
                // On failure the error text replaces the address line, and the send button stays
                // off.
                if (isAdded()) {
                    mAddressTv.setText(errMsg);
                }
            }
        };
        LocationHelper.getInstance().addLocationListener(mLocationListener);
        return view;
    }

    private void showLocation(BDLocation location) {
        // A fix can arrive after the fragment has left its activity; in that case the views are
        // not touched.
        if (!isAdded()) {
            return;
        }
        mLocation = location;
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        // Removes any earlier marker, so a later fix leaves only one marker on the map.
        mMap.clear();
        mMap.addOverlay(new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selected)));
        mMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(ZOOM).build()));
        // With no address string, the coordinates are shown as "latitude, longitude".
        mAddressTv.setText(TextUtils.isEmpty(location.getAddrStr()) ? point.latitude + ", " + point.longitude
                : location.getAddrStr());
        mSendBtn.setEnabled(true);
    }

    /**
     * Builds a short place name from city and district: city "A" with district "B" gives "AB". A
     * missing city counts as empty, and without a district the full address string is used.
     */
    private static String nameOf(BDLocation location) {
        String district = location.getDistrict();
        if (!TextUtils.isEmpty(district)) {
            return (location.getCity() == null ? "" : location.getCity()) + district;
        }
        return location.getAddrStr();
    }

    /**
     * Saves a picture of the map and returns it with the place to the chat.
     */
    private void sendLocation() {
        if (mLocation == null) {
            return;
        }
        // Disabled so a second tap cannot start another snapshot while one is pending.
        mSendBtn.setEnabled(false);
        // Copied into a final local so the callback uses the place that was on screen when send
        // was tapped.
        final BDLocation location = mLocation;
        mMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                // The snapshot arrives later; if the fragment has been removed by then, nothing is
                // written or returned.
                if (!isAdded()) {
                    return;
                }
                File dir = new File(FecUtil.LOCATIONPATH);
                if (!dir.exists()) {
                    // If the folder cannot be made, opening the file below throws
                    // FileNotFoundException and the save-failed branch runs.
                    dir.mkdirs();
                }
                // The current time in the name gives each snapshot its own file.
                File file = new File(dir, "location_" + System.currentTimeMillis() + ".png");
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    // On a failed write the user is told and the button comes back on. No result
                    // is set, so the screen stays open for another try.
                    Toast.makeText(getActivity(), R.string.loc_save_failed, Toast.LENGTH_SHORT).show();
                    mSendBtn.setEnabled(true);
                    return;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Intent data = new Intent();
                // These keys, including the spelling "longtitude", are the names any reader of
                // this result must use.
                data.putExtra("picture_url", file.getAbsolutePath());
                data.putExtra("address", location.getAddrStr());
                data.putExtra("latitude", location.getLatitude());
                data.putExtra("longtitude", location.getLongitude());
                data.putExtra("name", nameOf(location));
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view is handed the fragment's resume and pause so it follows the fragment's
        // lifecycle.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the map is destroyed, so the helper stops calling into
        // this fragment's views.
        LocationHelper.getInstance().removeLocationListener(mLocationListener);
        mMapView.onDestroy();
        super.onDestroyView();
    }
}
