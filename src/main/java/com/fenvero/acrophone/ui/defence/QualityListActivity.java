package com.fenvero.acrophone.ui.defence;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.CommenResponse;
import com.fenvero.acrophone.http.response.Quality;
import com.fenvero.acrophone.http.response.QualityGroup;
import com.fenvero.acrophone.http.response.QualityList;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.yixia.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the user's projects in four fixed groups by phase, each with its unread total. Tapping a
 * project opens QualityActivity; long-pressing one offers to mark all of it read.
 */
public class QualityListActivity extends AppCompatActivity {


    private ImageButton ibtnBack;
    private ProgressDialog mProgressDialog;
    private TextView mTvTitle;
    private ExpandableListView lv_list;
    private TextView tvNone, select_all;
    /**
     * Flat project list from the last successful response; qualityGroups is built from it and both
     * are cleared on every response.
     */
    private List<Quality> list = new ArrayList<>();
    /**
     * Group order is fixed at phases 1 to 4 (positions 0 to 3); the click handlers and
     * expandGroup(1) index into this list by that order.
     */
    List<QualityGroup> qualityGroups = new ArrayList<>();

    QualityExpandableListAdapter qualityExpandableListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_list);
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("工程列表");
        select_all = (TextView) findViewById(R.id.select_all);
        select_all.setText(getResources().getString(R.string.filelist));
        select_all.setVisibility(View.VISIBLE);
        mProgressDialog = new ProgressDialog(QualityListActivity.this);
        lv_list = (ExpandableListView) findViewById(R.id.lv_list);
        tvNone = (TextView) findViewById(R.id.tv_none);

        select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(QualityListActivity.this, QualityWordActivity.class);
                // No intent flags are set, so QualityWordActivity opens in view mode (isChoose 0),
                // and type 0 makes it request files with an empty type.
                i.putExtra("type", 0);
                startActivity(i);
            }
        });
        qualityExpandableListAdapter = new QualityExpandableListAdapter(this);
        // Null removes the default expand arrow from group rows.
        lv_list.setGroupIndicator(null);
        lv_list.setAdapter(qualityExpandableListAdapter);
        lv_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {//item点击事件
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(QualityListActivity.this, QualityActivity.class);
                // Positions reported by the list are used directly on qualityGroups, so the groups
                // shown must be this same list in the same order.
                intent.putExtra("pid", qualityGroups.get(groupPosition).getList().get(childPosition).getPid());
                intent.putExtra("readerFlag", qualityGroups.get(groupPosition).getList().get(childPosition).getReaderFlag());
                startActivity(intent);
                return true;
            }
        });

        lv_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions come from view tags, not from the flat position argument; every row
                // view must carry both tags as Integer, or unboxing a missing tag throws.
                int groupPos = (int) view.getTag(R.id.group_text);
                int childPos = (int) view.getTag(R.id.tv_name);
                // A child tag of -1 marks a group header, which gets no dialog.
                if (childPos != -1) {
                    Log.i("http", "=childPos==" + childPos + "=groupPos=" + groupPos);
                    showReadedDialog(qualityGroups.get(groupPos).getList().get(childPos));

                }
                // Returns true even for headers, so a long press never falls through to a click.
                return true;
            }
        });
    }


    /**
     * With no login name, no request is made and the screen keeps whatever it showed before.
     */
    private void getProListByOwnerApp() {
        if (TextUtils.isEmpty(ConnectionUtils.loginName)) {
            Toast.makeText(QualityListActivity.this, "登录账号为空", Toast.LENGTH_LONG).show();
            return;
        }

        mProgressDialog.setMessage("正在请求数据");

        mProgressDialog.show();
        HttpApi httpApi = RetrofitBuild.getQualityApi();
        Call<QualityList> call = httpApi.getProListByOwnerApp(FecUtil.getMyJid());
        call.enqueue(new Callback<QualityList>() {
            @Override
            public void onResponse(Call<QualityList> call, Response<QualityList> response) {

                // Both lists are cleared on any response, before the tag is checked.
                list.clear();
                qualityGroups.clear();

                // Tag 1 means success; null data still produces four groups, all with size 0 and
                // unread 0.
                if (response.body() != null && 1 == response.body().getTag()) {
                    if (response.body().getData() != null) {

                        list.addAll(response.body().getData());

                    }

                    int unReadCount1 = 0, unReadCount2 = 0, unReadCount3 = 0, unReadCount4 = 0;
                    List<Quality> list1 = new ArrayList<>();
                    List<Quality> list2 = new ArrayList<>();
                    List<Quality> list3 = new ArrayList<>();
                    List<Quality> list4 = new ArrayList<>();

                    // Only phases 1 to 4 are kept; a project with any other phase is neither shown
                    // nor counted. Example: notReadCount 2 and 5 in phase 2 give group 1 an unread
                    // total of 7.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getPhase() == 1) {
                            unReadCount1 += list.get(i).getNotReadCount();
                            list1.add(list.get(i));
                        } else if (list.get(i).getPhase() == 2) {
                            unReadCount2 += list.get(i).getNotReadCount();
                            list2.add(list.get(i));
                        } else if (list.get(i).getPhase() == 3) {
                            unReadCount3 += list.get(i).getNotReadCount();
                            list3.add(list.get(i));
                        } else if (list.get(i).getPhase() == 4) {
                            unReadCount4 += list.get(i).getNotReadCount();
                            list4.add(list.get(i));
                        }
                    }

                    QualityGroup qualityGroup = new QualityGroup();
                    qualityGroup.setTitle("报监项目");
                    qualityGroup.setSize(list1.size());
                    qualityGroup.setList(list1);
                    qualityGroup.setUnReadCount(unReadCount1);
                    qualityGroups.add(qualityGroup);

                    QualityGroup qualityGroup1 = new QualityGroup();
                    qualityGroup1.setTitle("施工中项目");
                    qualityGroup1.setSize(list2.size());
                    qualityGroup1.setList(list2);
                    qualityGroup1.setUnReadCount(unReadCount2);
                    qualityGroups.add(qualityGroup1);

                    QualityGroup qualityGroup2 = new QualityGroup();
                    qualityGroup2.setTitle("主体完工项目");
                    qualityGroup2.setSize(list3.size());
                    qualityGroup2.setUnReadCount(unReadCount3);
                    qualityGroup2.setList(list3);
                    qualityGroups.add(qualityGroup2);

                    QualityGroup qualityGroup3 = new QualityGroup();
                    qualityGroup3.setTitle("竣工验收项目");
                    qualityGroup3.setSize(list4.size());
                    qualityGroup3.setList(list4);
                    qualityGroup3.setUnReadCount(unReadCount4);
                    qualityGroups.add(qualityGroup3);

                    qualityExpandableListAdapter.setList(qualityGroups);
                    qualityExpandableListAdapter.notifyDataSetChanged();

                    // Four groups are always added here, so this always holds and group 1 (phase
                    // 2) opens expanded.
                    if (qualityExpandableListAdapter.getGroupCount() > 2) {
                        lv_list.expandGroup(1);
                    }


                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                }


            }

            // A failed request only closes the dialog; the list keeps its previous content.
            @Override
            public void onFailure(Call<QualityList> call, Throwable t) {

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

            }
        });


    }



    /**
     * One listener serves both buttons; only the positive button sends the request, and cancel
     * just closes the dialog.
     */
    private void showReadedDialog(final Quality quality) {
        AlertDialog.Builder builder = new AlertDialog.Builder(QualityListActivity.this, R.style.CommonDialog);
        builder.setTitle("提示");
        builder.setMessage("是否将该工程全部标记为已读？");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        markAllTaskInfoReadApp(quality.getPid());
                        break;
                    default:
                        break;
                }
            }
        };


        builder.setPositiveButton("确定", listener);
        builder.setNegativeButton("取消", listener);
        builder.show();


    }


    //全部标记为已读
    private void markAllTaskInfoReadApp(String pid) {

        // This request shows no progress dialog, though its failure path still dismisses the
        // shared one.
        HttpApi httpApi = RetrofitBuild.getQualityApi();
        Call<CommenResponse> call = httpApi.markAllTaskInfoReadApp(pid, FecUtil.getMyJid());
        call.enqueue(new Callback<CommenResponse>() {
            @Override
            public void onResponse(Call<CommenResponse> call, Response<CommenResponse> response) {
                if (response.body() != null) {
                    if (response.body().getTag() == 1) {
                        // Reloading refreshes the unread totals after the server marks the project
                        // read; the task count is refreshed under "zljd" too.
                        getProListByOwnerApp();
                        XmppEngine.getInstance().getMessageManager().notifyTaskNum("zljd");
                        Toast.makeText(QualityListActivity.this, "操作成功", Toast.LENGTH_LONG).show();
                    }

                }

            }

            @Override
            public void onFailure(Call<CommenResponse> call, Throwable t) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate does not fetch, so this is both the first load and the refresh after returning
        // from a project.
        getProListByOwnerApp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-showing dialog from outliving the activity's window.
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }


}
