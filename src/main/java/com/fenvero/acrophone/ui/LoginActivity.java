/*
 * Hosts the login fragment, passing it an optional tip string from the launching intent, and tints
 * the status bar once created. Back must be pressed twice within two seconds to exit, and the exit
 * itself runs on a background task.
 */
package com.fenvero.acrophone.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.bw.acrophone.IMSDroid;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.UiUtils;

public class LoginActivity extends SingleFragmentActivity {
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    long exitTime;
    @Override
    protected  void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        UiUtils.compat(this, getResources().getColor(R.color.blue_grey_600));
    }

    @Override
    public Fragment createFragment() {
        String tip = getIntent().getStringExtra("other_login_tip");
        return LoginFragment.newInstance(tip);
    }

    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            runExitTask();
        }
    }

    private void runExitTask(){
        // exitApp is called from doInBackground, off the main thread.
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                IMSDroid
                        .getInstance().exitApp();
                return null;
            }
        };
        task.execute();
    }
}
