/*
 * Builds a settings screen that shows how much space the app's external storage folder takes and
 * offers two clean-up actions, each behind a confirmation dialog. onCreateView inflates and binds
 * the layout, looks up the rows and labels, then calls dataCleanSetting. dataCleanSetting fills
 * the labels through updataDataClean and attaches the two dialog listeners. After a confirmed
 * clean, updataDataClean runs again so the labels are measured afresh. The deep action passes the
 * whole Acrophone root to DataClean.deleteFolderFile, while the safe action passes only the cache,
 * crash and groupFile subfolders.
 */
package com.fenvero.acrophone.ui.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvero.acrophone.R;

import java.io.File;

/**
 * 功能：设置里的清除缓存功能
 */
public class SettingDatacleanFragment extends Fragment{
    private RelativeLayout cleanPeace,deepClean,sdOperation;
    private TextView app,stillhave,inall;
    /**
     * Every path is built from the external storage root when the fragment is created. ALL_FILE
     * feeds the deep clean, and the cache, crash and groupFile paths feed the safe clean.
     */
    private String AUDIO_FILE = Environment.getExternalStorageDirectory()+"/Acrophone"+"/voice";
    private String FILE_FILE = Environment.getExternalStorageDirectory()+"/Acrophone"+"/file";
    private String PICTURE_FILE = Environment.getExternalStorageDirectory()+"/Acrophone"+"/picture"+"/";
    private String AVATAR_FILE = Environment.getExternalStorageDirectory()+"/Acrophone"+"/cache"+"/";
    private String CRASH_FILE = Environment.getExternalStorageDirectory()+"/Acrophone"+"/crash"+"/";
    private String GROUP_FILE = Environment.getExternalStorageDirectory()+"/Acrophone"+"/groupFile"+"/";
    private String LOGS_FILE = Environment.getExternalStorageDirectory()+"/Acrophone"+"/logs"+"/";
    private String ALL_FILE = Environment.getExternalStorageDirectory()+"/Acrophone"+"/";



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.setting_dataclean,container,false);
        // bind must run before the next two lines, because they dereference the bound mBackIv and
        // mTitle.
        ButterKnife.bind(this, view);
        mBackIv.setVisibility(View.VISIBLE);
        mTitle.setText(getActivity().getString(R.string.clean_data));

        // These lookups must finish before dataCleanSetting, which attaches listeners to
        // cleanPeace and deepClean and writes into the three labels.
        cleanPeace = (RelativeLayout)view.findViewById(R.id.clean_peace);
        deepClean = (RelativeLayout)view.findViewById(R.id.clean_deep);
        sdOperation  = (RelativeLayout)view.findViewById(R.id.sd_inall);
        app = (TextView)view.findViewById(R.id.app_occupy_num);
        stillhave = (TextView)view.findViewById(R.id.sd_still_have_number);
        inall = (TextView)view.findViewById(R.id.sd_inall_number);

        dataCleanSetting();
        return view;
    }

    @Bind(R.id.btn_title_back)
    ImageButton mBackIv;
    @Bind(R.id.tv_title)
    TextView mTitle;
    @OnClick(R.id.btn_title_back)
    public void back(View view) {
        // The binder wires only the back button's id to this method, so every call finishes the
        // host activity.
        switch(view.getId()){
            case R.id.btn_title_back:
                getActivity().finish();
                break;
        }
    }

    /**
     * 点击效果
     */
    private void dataCleanSetting() {
        // Filling the labels here means sizes show as soon as the screen opens, before any clean
        // is run.
        updataDataClean();//计算缓存大小

        //清理安全文件
        cleanPeace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dataClean = new AlertDialog.Builder(getActivity(),
                        R.style.CommonDialog);
                dataClean.setTitle(R.string.safe_clean_title);
                dataClean.setMessage(R.string.safe_clean_result);
                dataClean.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CleanPeace();
                        // Refreshing right after the clean call makes the labels recompute from
                        // whatever the folder holds once that call returns.
                        updataDataClean();
                        dialog.dismiss();
                    }
                });
                // A null listener lets the negative button just close the dialog, with nothing
                // deleted.
                dataClean.setNegativeButton("取消", null);
                dataClean.show();
            }
        });
        //清理所有文件
        deepClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dataClean = new AlertDialog.Builder(getActivity(),
                        R.style.CommonDialog);
                dataClean.setTitle(R.string.deep_clean_title);
                dataClean.setMessage(R.string.deep_clean_result);
                dataClean.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeepClean();
                        updataDataClean();
                        dialog.dismiss();
                    }
                });
                dataClean.setNegativeButton("取消", null);
                dataClean.show();
            }
        });

    }

    /**
     * 更新缓存和sd卡
     */
    void updataDataClean(){
        // The size is measured over the whole Acrophone folder, which is the same root that
        // DeepClean passes on.
        File cleanFile = new File(Environment.getExternalStorageDirectory()+"/Acrophone"+"/");
        try {
            app.setText(DataClean.getCacheSize(cleanFile));
        } catch (Exception e) {
            // If getCacheSize throws, the stack trace is printed and the app-size label keeps its
            // previous text.
            e.printStackTrace();
        }
        // readSystem is called once per label: element 1 goes to the remaining-space label and
        // element 0 to the total label.
        stillhave.setText(DataClean.readSystem()[1].toString());
        inall.setText(DataClean.readSystem()[0].toString());

    }
    /**
     * 清除所有文件
     */
    private void DeepClean() {
        // The path is the Acrophone root itself, so the voice, file, picture and logs folders
        // under it are covered as well.
        DataClean.deleteFolderFile(ALL_FILE,true);
    }

    /**
     * 清理安全文件
     */
    private void CleanPeace(){
        File cleanFile = new File(PICTURE_FILE);
        // Only the cache, crash and groupFile folders are passed on, so voice, file, picture and
        // logs content is left for the deep clean.
        DataClean.deleteFolderFile(AVATAR_FILE,true);
        DataClean.deleteFolderFile(CRASH_FILE,true);
        DataClean.deleteFolderFile(GROUP_FILE,true);
    }

}
