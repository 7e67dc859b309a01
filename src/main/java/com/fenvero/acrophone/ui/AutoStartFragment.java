/*
 * Shows keep-alive instructions tailored to the device manufacturer, plus a button that opens that
 * manufacturer's auto-start settings screen. onCreateView wires the views, then showViewByBrand
 * picks the notice text from Build.MANUFACTURER. The button calls toAutoStartByBrand, which
 * repeats the same manufacturer checks to choose a vendor intent action. Both methods must list
 * the same manufacturers so that the notice matches the screen that opens. The back button
 * finishes the host activity.
 */
package com.fenvero.acrophone.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.util.ConfigConstant;
import com.fenvero.acrophone.util.FecUtil;

public class AutoStartFragment extends Fragment {
    private TextView tv_notice;
    private TextView tv_title;
    private Button btn_auto_start;
    private ImageButton backButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent view, so the container argument is not used.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_auto_start, null);
        tv_notice = (TextView) v.findViewById(R.id.tv_notice);
        btn_auto_start = (Button) v.findViewById(R.id.btn_auto_start);
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_title.setText("保活设置");
        backButton = (ImageButton) v.findViewById(R.id.btn_title_back);
        backButton.setVisibility(View.VISIBLE);
        // Runs after the notice and button are looked up, since it writes to both and may hide the
        // button.
        showViewByBrand();
        btn_auto_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAutoStartByBrand();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return v;
    }

    /**
     * Matches Build.MANUFACTURER case-insensitively against four names; any other manufacturer
     * gets a generic notice and the button is hidden, so there is nothing to tap.
     */
    private void showViewByBrand() {
        String brand = Build.MANUFACTURER;
        Log.i("lllll", "brand=" + brand);
        if ("huawei".equalsIgnoreCase(brand)) {
            // Each matched notice inserts the app name from R.string.client_name into the
            // step-by-step text.
            tv_notice.setText("保活设置：点击下面按钮，进入自启动管理页面，找到" + getString(R.string.client_name) + "，打开开关，允许自启动。");
        } else if ("xiaomi".equalsIgnoreCase(brand)) {
            tv_notice.setText("保活设置：点击下面按钮，进入自启动设置页面，找到" + getString(R.string.client_name) + "，打开开关，允许自启动。");
        } else if ("meizu".equalsIgnoreCase(brand)) {
            tv_notice.setText("保活设置：点击下面按钮，进入权限管理页面，点击自启动管理，找到" + getString(R.string.client_name) + "，打开开关，允许自启动。");
        } else if ("Letv".equalsIgnoreCase(brand)) {
            tv_notice.setText("保活设置：点击下面按钮，进入自启动管理页面，找到" + getString(R.string.client_name) + "，打开开关，允许自启动。");
        } else {
            tv_notice.setText("保活设置：该机型暂时不支持应用内设置自启动，如果需要，请联系管理员。");
            btn_auto_start.setVisibility(View.GONE);
        }
    }

    /**
     * The vendor branches set only an implicit action; if the device has no activity for it,
     * startActivity throws and the catch below just prints the trace, so the tap has no visible
     * effect.
     */
    private void toAutoStartByBrand() {
        Intent intent = new Intent();
        try {
            if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                intent.setAction("huawei.intent.action.HSM_BOOTAPP_MANAGER");
            } else if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                intent.setAction("miui.intent.action.OP_AUTO_START");
            } else if ("meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
                intent.setAction("com.meizu.safe.PERMISSION_SETTING");
            } else if ("Letv".equalsIgnoreCase(Build.MANUFACTURER)) {
                intent.setAction("com.letv.android.permissionautoboot");
            } else {
                // For unmatched manufacturers the intent instead opens a one-to-one chat with the
                // secretary number, passing its JID as "to" and a display name as "person".
                Bundle bundle = new Bundle();
                bundle.putString("to", FecUtil.getJidOfUc(ConfigConstant.SECRETARY_NUM));
                bundle.putString("person", "小秘书");
                intent.setClass(getActivity(), SingleChatActivity.class);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
