package com.fenvero.acrophone.ui.oa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.acrophone.FragmentCallBack;
import com.bw.acrophone.Screens.BaseFragment;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.poc.ui.PocStartActivity;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.ui.defence.AccidentReportActivity;
import com.fenvero.acrophone.ui.defence.InformationCollectionActivity;
import com.fenvero.acrophone.ui.defence.JBActivity;
import com.fenvero.acrophone.ui.defence.QualityListActivity;
import com.fenvero.acrophone.ui.defence.RFDTActivity;
import com.fenvero.acrophone.ui.notify.NotifyActivity;
import com.fenvero.acrophone.ui.sign.SignActivity;
import com.fenvero.acrophone.ui.sign.SignOnDutyActivity;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * The OA tab: a grid of the office functions (approval, notices, sign-in, duty sign-in, duty log,
 * notifications, accident report, information collection, reports, quality supervision,
 * push-to-talk, civil defence news). A function bound to a task type shows how many tasks of
 * that type are unread; the tab shows their total. Opening such a function marks its tasks read.
 */
public class OAFragment extends BaseFragment implements Observer {

    /**
     * Task type of the quality supervision tasks.
     */
    public static final String TASK_TYPE_QUALITY = "zljd";

    /**
     * Index of the OA tab in the main tab bar.
     */
    private static final int TAB_INDEX = 0;

    /**
     * One function of the grid: its name and icon, the screen it opens, the task type it shows
     * unread tasks of (null for none) and that number.
     */
    public static class AddFunc {
        public int mStrId;
        public int mResId;
        public Class<?> mActivity;
        public String mType;
        public int mMsg;

        public AddFunc(int strId, int resId, Class<?> activity, String type) {
            mStrId = strId;
            mResId = resId;
            mActivity = activity;
            mType = type;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AddFunc> mFuncs = new ArrayList<AddFunc>();
    private FuncAdapter mAdapter;

    /**
     * The functions the user may use; signing in, quality supervision and push-to-talk need their
     * rights.
     */
    private List<AddFunc> buildFuncs() {
        List<AddFunc> funcs = new ArrayList<AddFunc>();
        funcs.add(new AddFunc(R.string.oa_func_approve, android.R.drawable.ic_menu_agenda, ApproveOnlineActivity.class, null));
        funcs.add(new AddFunc(R.string.oa_func_notice, android.R.drawable.ic_menu_info_details, NoticeActivity.class, null));
        if (PrivilegeUtil.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_ENGINEERSIGNIN)) {
            funcs.add(new AddFunc(R.string.oa_func_sign, android.R.drawable.ic_menu_mylocation, SignActivity.class, null));
        }
        funcs.add(new AddFunc(R.string.oa_func_duty_sign, android.R.drawable.ic_menu_recent_history, SignOnDutyActivity.class, null));
        funcs.add(new AddFunc(R.string.oa_func_duty_log, android.R.drawable.ic_menu_today, OnDutyActivity.class, null));
        funcs.add(new AddFunc(R.string.oa_func_notify, android.R.drawable.ic_menu_send, NotifyActivity.class, null));
        funcs.add(new AddFunc(R.string.oa_func_accident, android.R.drawable.ic_dialog_alert, AccidentReportActivity.class, null));
        funcs.add(new AddFunc(R.string.oa_func_collection, android.R.drawable.ic_menu_edit, InformationCollectionActivity.class, null));
        funcs.add(new AddFunc(R.string.oa_func_report, android.R.drawable.ic_menu_report_image, JBActivity.class, null));
        if (PrivilegeUtil.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_ENGINEEREVALUATION)) {
            funcs.add(new AddFunc(R.string.oa_func_quality, android.R.drawable.ic_menu_manage, QualityListActivity.class, TASK_TYPE_QUALITY));
        }
        if (PrivilegeUtil.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_POC)) {
            funcs.add(new AddFunc(R.string.oa_func_poc, android.R.drawable.ic_btn_speak_now, PocStartActivity.class, null));
        }
        funcs.add(new AddFunc(R.string.oa_func_news, android.R.drawable.ic_menu_view, RFDTActivity.class, null));
        return funcs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oa_grid, container, false);
        GridView grid = (GridView) view.findViewById(R.id.oa_grid);
        mFuncs.clear();
        mFuncs.addAll(buildFuncs());
        mAdapter = new FuncAdapter(inflater);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openFunc(mFuncs.get(position));
            }
        });
        XmppEngine.getInstance().getMessageManager().addObserver(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        XmppEngine.getInstance().getMessageManager().removeObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        refreshTaskNumbers();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        refreshTaskNumbers();
    }

    @Override
    public Set<String> getPopupMenu() {
        Set<String> popupMenu = new HashSet<String>();
        popupMenu.add("ll_setting");
        return popupMenu;
    }

    private void openFunc(AddFunc func) {
        if (func.mType != null && func.mMsg > 0) {
            XmppEngine.getInstance().getMessageManager().setTaskMessageReaded(func.mType);
            XmppEngine.getInstance().getMessageManager().notifyTaskNum(func.mType);
        }
        Intent intent = new Intent(getActivity(), func.mActivity);
        if (func.mActivity == PocStartActivity.class) {
            intent.putExtra("pocNum", ConnectionUtils.loginName);
            intent.putExtra("host", ConnectionUtils.host);
            intent.putExtra("baseUrl", FecUtil.getBaseUrl());
        }
        startActivity(intent);
    }

    /**
     * Counts the unread tasks per function off the main thread and shows them.
     */
    private void refreshTaskNumbers() {
        final List<AddFunc> funcs = new ArrayList<AddFunc>(mFuncs);
        new Thread() {
            @Override
            public void run() {
                for (AddFunc func : funcs) {
                    func.mMsg = 0;
                }
                final List<AddFunc> counted = XmppEngine.getInstance().getMessageManager()
                        .getUnreadTaskNumByTypeArray(funcs);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showTaskNumbers(counted);
                    }
                });
            }
        }.start();
    }

    private void showTaskNumbers(List<AddFunc> counted) {
        int total = 0;
        for (AddFunc func : counted) {
            total += func.mMsg;
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (getActivity() instanceof FragmentCallBack) {
            ((FragmentCallBack) getActivity()).showTips(TAB_INDEX, total);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        XmppObservable.UpdateType type = null;
        if (data instanceof XmppObservable.UpdateData) {
            type = ((XmppObservable.UpdateData) data).getType();
        } else if (data instanceof XmppObservable.UpdateType) {
            type = (XmppObservable.UpdateType) data;
        }
        if (type == XmppObservable.UpdateType.refreshTaskNumber || type == XmppObservable.UpdateType.refreshTaskList) {
            refreshTaskNumbers();
        }
    }

    private class FuncAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        FuncAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return mFuncs.size();
        }

        @Override
        public AddFunc getItem(int position) {
            return mFuncs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_oa_function, parent, false);
            }
            AddFunc func = getItem(position);
            ((ImageView) convertView.findViewById(R.id.oa_func_icon)).setImageResource(func.mResId);
            ((TextView) convertView.findViewById(R.id.oa_func_name)).setText(func.mStrId);
            TextView badge = (TextView) convertView.findViewById(R.id.oa_func_badge);
            if (func.mMsg > 0) {
                badge.setText(func.mMsg > 99 ? "99+" : String.valueOf(func.mMsg));
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
