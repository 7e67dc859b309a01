package com.fenvero.videorecorder;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;
import com.fenvero.acrophone.ui.message.RecordFragment;

/**
 * Video recorder screen used by the chat, the report and the accident screens. Callers pass the
 * target directory as "vedio_path" and the file name as "vedio_name"; the result carries the
 * recorded file under "vedio_path", with its thumbnail at that path plus ".jpeg". The recording
 * itself is RecordFragment's.
 */
public class MainActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        return new RecordFragment();
    }
}
