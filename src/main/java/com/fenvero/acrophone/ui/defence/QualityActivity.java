/*
 * Shows one project's quality-supervision screen: it loads the project's stage progress and task
 * list from the quality API, draws a row of stage cells for each construction section, and lets
 * the user switch stage and section, add a task or approve the current stage. getQualityList is
 * the main load: it refills the shared task list and the state fields (step, currentStep, section,
 * currentStepListInSection, flagFinsh), rebuilds the cell grid with creatTopMenu, collapses it,
 * and posts LOAD_DATA. That message makes the handler dismiss the progress dialog and refresh the
 * adapter and the buttons. Clicking a reachable cell moves the highlight and calls
 * getTaskListInfoApp, which reuses the same list and the same LOAD_DATA path. Approving goes
 * through showOKDialog and assignResultApp, which reloads everything on success. An XMPP
 * refreshTaskList notification, observed from onResume until onDestroy, also triggers a full
 * reload through REFRESH_DATA.
 */
package com.fenvero.acrophone.ui.defence;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.AddTask;
import com.fenvero.acrophone.http.response.PStepResponse;
import com.fenvero.acrophone.http.response.ProInfo;
import com.fenvero.acrophone.http.response.QualityData;
import com.fenvero.acrophone.http.response.SectionResponse;
import com.fenvero.acrophone.http.response.TaskInfo;
import com.fenvero.acrophone.http.response.TaskListData;
import com.fenvero.acrophone.ui.view.XListView;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QualityActivity extends AppCompatActivity implements XListView.IXListViewListener, Observer {
    private final String TAG = QualityActivity.class.getSimpleName();
    /**
     * Used only as MAX_NUM - 2 = 5: a project step above 5 means stages are no longer told apart
     * per construction section, in both the grid drawing and the click rules.
     */
    private final int MAX_NUM = 7;
    /**
     * Handler message codes: LOAD_DATA ends a request on the UI (dialog, refresh spinner, adapter,
     * buttons), while REFRESH_DATA starts a full reload.
     */
    private final int LOAD_DATA = 51;
    private final int REFRESH_DATA = 52;
    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private XListView lv_listview;
    private Button btn_add;
    private Button btn_result;
    private TextView select_all;
    private TextView tvAddr;
    private TextView tvName;
    private TextView tvTime;
    private String title;
    private ProgressDialog mProgressDialog;
    private String addr;
    private String time;
    /**
     * Backing list shared by reference with the adapter. Both loaders clear and refill it in
     * place, so every change is followed by updateListView.
     */
    private List<TaskInfo> list = new ArrayList<>();
    private QualityAdapter adapter;
    private LinearLayout ll_step_container;
    /**
     * Project's real stage (1-based) from the last getQualityList. Cell clicks do not change it,
     * and it decides which cells are drawn as reached and which are clickable.
     */
    private int step = 0;//当前阶段
    private int replyStep = 0;//返回更新后的当前阶段
    /**
     * Overwritten in initView from the launching intent; every request and the approval form carry
     * it.
     */
    public String pid = " ";//工程项目选择工程项目的id
    private int readerFlag;//1为只读，隐藏操作按钮
    /**
     * Updated by both loaders; the value 1 makes setButtonView hide the action buttons.
     */
    private int flagFinsh; //0：未结束 1：已结束
    private LinearLayout llUp;
    private ImageView ivUp;
    private TextView tvUp;
    /**
     * Whether the middle section rows are expanded; toggled by the ll_up click handler.
     */
    private boolean flag = false;
    private ProInfo pinfo;
    private LinearLayout ll_button;
    /**
     * Number of construction sections as a string; creatTopMenu parses it with
     * DefenceUtil.stringToInt to get the row count.
     */
    private String section;//施工段数
    /**
     * Stage whose tasks are listed (1-based). It starts as the server's stage and becomes
     * clickedTag + 1 on a cell click; add, approve, word-list and refresh requests all send it.
     */
    private int currentStep;//后台返回当前阶段
    /**
     * 0-based cell index of the highlighted stage within row selectedSection, kept so the old
     * highlight can be repainted when another cell is clicked.
     */
    private int seletedStep;//选择阶段
    /**
     * Static hook that reloads the task list for the current stage and section. It holds a
     * reference to this activity until onDestroy sets it to null.
     */
    public static OnRefreshListener onRefreshListener;
    private String sectionPassFlag;
    /**
     * 0-based row index; requests and intents send it as selectedSection + 1.
     */
    private int selectedSection = 0;//当前选中的施工段下标
    private HorizontalScrollView horizonMenu;
    /**
     * Per-section count of reached stages as strings, where entry j belongs to row j. It is
     * consulted only for rows other than the last, and only while step is 5 or less.
     */
    private List<String> currentStepListInSection = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and removed only in onDestroy, so refresh notifications keep
        // arriving while the screen is in the background.
        XmppEngine.getInstance().getMessageManager().addObserver(this);
    }

    private void initView() {
        pid = getIntent().getStringExtra("pid");//接收项目id
        // The value 1 means read-only: setButtonView then hides the add/approve buttons whatever
        // else holds.
        readerFlag = getIntent().getIntExtra("readerFlag", 0);
        // One dialog is reused for every request and is dismissed by LOAD_DATA, by the failure
        // callbacks or in onDestroy.
        mProgressDialog = new ProgressDialog(this);
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("质量监督");
        select_all = (TextView) findViewById(R.id.select_all);
        select_all.setText(getResources().getString(R.string.filelist));
        select_all.setVisibility(View.VISIBLE);
        tvAddr = (TextView) findViewById(R.id.tv_addr);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTime = (TextView) findViewById(R.id.tv_time);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_result = (Button) findViewById(R.id.btn_result);
        ll_button = (LinearLayout) findViewById(R.id.ll_button);
        ll_step_container = (LinearLayout) findViewById(R.id.ll_step_container);
        horizonMenu = (HorizontalScrollView) findViewById(R.id.horizonMenu);
        lv_listview = (XListView) findViewById(R.id.lv_listview);
        adapter = new QualityAdapter(this, list);
        lv_listview.setAdapter(adapter);
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(QualityActivity.this, QualityCheckDetailActivity.class);
                // List positions are offset by one from indexes in list, so the task at index k is
                // clicked as position k + 1.
                intent.putExtra("taskid", list.get(position - 1).getId());//任务id
                intent.putExtra("pid", list.get(position - 1).getPid());//pid(项目Id)
                intent.putExtra("pstep", currentStep);//pstep(后台返回当前阶段)
                // Marks the task as read locally and redraws, so the unread state clears without
                // waiting for a reload.
                if (!"1".equals(list.get(position - 1).getIsRead())) {
                    list.get(position - 1).setIsRead("1");
                    adapter.updateListView(list);
                }
                startActivity(intent);
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QualityActivity.this, AddTaskActivity.class);
                // The stage passed is the one being viewed, not the project's step; the section is
                // passed 1-based.
                intent.putExtra("step", currentStep);//后台返回当前阶段
                intent.putExtra("type", "do");
                intent.putExtra("pid", getIntent().getStringExtra("pid"));
                intent.putExtra("section", (selectedSection + 1) + "");
                startActivity(intent);
            }
        });
        btn_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOKDialog();
            }
        });

        // Pull-to-refresh calls onRefresh, which reloads only the current stage and section, not
        // the whole project.
        lv_listview.setPullRefreshEnable(true);
        lv_listview.setPullLoadEnable(true);
        lv_listview.setAutoLoadEnable(true);
        lv_listview.setXListViewListener(this);
        onRefreshListener = new OnRefreshListener() {
            @Override
            public void OnRefresh() {
                // Reads currentStep and selectedSection at call time, so it follows the latest
                // cell click.
                getTaskListInfoApp(currentStep, selectedSection + 1);
            }
        };
        // Initial load; the grid, the header texts and the buttons are all filled from its
        // response.
        getQualityList();


        select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(QualityActivity.this, QualityWordActivity.class);
                // The word list is keyed by the stage being viewed, sent under the extra name
                // "type".
                i.putExtra("type", currentStep);
                startActivity(i);
            }
        });


        llUp = (LinearLayout) findViewById(R.id.ll_up);
        tvUp = (TextView) findViewById(R.id.tv_up);
        ivUp = (ImageView) findViewById(R.id.iv_up);
        llUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between collapsed and expanded and keeps flag in step with what
                // setUpAndDownView last drew.
                if (ll_step_container != null) {
                    if (flag) {
                        setUpAndDownView(false);
                        flag = false;
                    } else {
                        setUpAndDownView(true);
                        flag = true;
                    }
                }
            }
        });

        findViewById(R.id.tv_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QualityActivity.this, ProJectDetailsActivity.class);
                intent.putExtra("pro", pinfo);
                intent.putExtra("pid", pid);
                startActivity(intent);
            }
        });
    }

    /**
     * Collapsing hides every section row between the first and the last, and expanding shows them
     * again. With 4 rows, collapsing leaves rows 0 and 3, and expanding restores rows 1 and 2.
     * Only LinearLayout children are touched, and those are the only kind creatTopMenu adds.
     */
    private void setUpAndDownView(boolean isOpen) {
        if (!isOpen) {
            tvUp.setText("展开");
            ivUp.setBackgroundResource(R.drawable.ic_down);
            for (int i = 1; i < ll_step_container.getChildCount(); i++) {
                View child = ll_step_container.getChildAt(i);
                if (i == 0 || i == ll_step_container.getChildCount() - 1) {
                    if (child instanceof LinearLayout) {
                        ((LinearLayout) child).setVisibility(View.VISIBLE);
                    }
                } else {
                    if (child instanceof LinearLayout) {
                        ((LinearLayout) child).setVisibility(View.GONE);
                    }
                }
            }
            ll_step_container.requestLayout();
        } else {
            tvUp.setText("收起");
            ivUp.setBackgroundResource(R.drawable.ic_up);
            for (int i = 0; i < ll_step_container.getChildCount(); i++) {
                View child = ll_step_container.getChildAt(i);
                if (i == 0 || i == ll_step_container.getChildCount() - 1) {

                } else {
                    if (child instanceof LinearLayout) {
                        ((LinearLayout) child).setVisibility(View.VISIBLE);
                    }
                }
            }
            ll_step_container.requestLayout();
        }
    }

    /**
     * Builds one horizontal row per construction section, each holding a cell for every stage name
     * in R.array.quality_jiandu, with extra views between the cells. Icons mark each cell as
     * current (ic_step_1), reached (ic_step_3) or not reached (ic_step_2). It also sets
     * selectedSection and seletedStep to the project's current cell, and wires click handlers only
     * on reachable cells. It reads step, section and currentStepListInSection, so those must be
     * set before it runs.
     */
    private void creatTopMenu() {
        List<String> list = new ArrayList<>();//所有阶段
        String[] quality = getResources().getStringArray(R.array.quality_jiandu);
        Collections.addAll(list, quality);
        WindowManager wm = this.getWindowManager();
        // Screen width in pixels, used to size each stage cell to one seventh of it.
        final int width = wm.getDefaultDisplay().getWidth();
        Log.i("lll", "==w=" + width);
        // Clears the old rows so that rebuilding after each reload does not append a second grid.
        ll_step_container.removeAllViews();
        int cout = DefenceUtil.stringToInt(section);//施工段数
        for (int j = 0; j < cout; j++) {
            final LinearLayout linearLayout = new LinearLayout(this);
            // Each section row has a fixed height of 180 px and fills the parent's width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 180);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.requestLayout();

            for (int i = 0; i < list.size(); i++) {
                // Before stage index 1, a section label is inserted whose click asks getSectionApp
                // for that section's info. The row tag it reads is set once the row is finished,
                // before any click can happen.
                if (i == 1) {
                    View v = LayoutInflater.from(this).inflate(R.layout.item_section, null);
                    TextView tv = (TextView) v.findViewById(R.id.tv_section);
                    ImageView iv = (ImageView) v.findViewById(R.id.iv_line);
                    tv.setText("施工段" + (j + 1));
                    // The last row hides its connector line, because no section follows it.
                    if (j == cout - 1) {
                        iv.setVisibility(View.GONE);
                    }
                    linearLayout.addView(v);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int section = (int) linearLayout.getTag() + 1;
                            Log.i("http", "===section==" + section);
                            getSectionApp(section);
                        }
                    });
                }
                // Before stage index 5, a separator line view is inserted, again without its
                // connector on the last row.
                if (i == 5) {
                    View v = LayoutInflater.from(this).inflate(R.layout.item_line, null);
                    ImageView iv = (ImageView) v.findViewById(R.id.iv_line);
                    if (j == cout - 1) {
                        iv.setVisibility(View.GONE);
                    }
                    linearLayout.addView(v);
                }
                // Because of the two inserted views, stage i is child i of the row for i = 0,
                // child i + 1 for i = 1..4, and child i + 2 for i >= 5; the click handlers rely on
                // this mapping.
                View v = LayoutInflater.from(this).inflate(R.layout.item_step, null);
                final LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll_step);
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) ll.getLayoutParams();
                // Example: a 1080 px wide screen gives cells 154 px wide.
                layoutParams1.width = width / 7;
                ll.setLayoutParams(layoutParams1);
                ll.requestLayout();

                TextView tv = (TextView) v.findViewById(R.id.tv_step);
                ImageView iv = (ImageView) v.findViewById(R.id.iv_step);
                // Past stage 5, every row is drawn against the same step, and the current cell
                // counts as being in row 0.
                if (step > MAX_NUM - 2) {//阶段大于5时不区分施工段
                    if (i < step) {
                        if (i == step - 1) {//当前阶段
                            iv.setBackgroundResource(R.drawable.ic_step_1);
                            seletedStep = i;
                            selectedSection = 0;
                        } else {
                            iv.setBackgroundResource(R.drawable.ic_step_3);
                        }
                    } else {
                        iv.setBackgroundResource(R.drawable.ic_step_2);
                    }
                } else {
                    // While step is 5 or less, only the last row follows step and holds the
                    // current cell, so the selection moves to that row. Earlier rows count as
                    // reached up to their own entry in currentStepListInSection, and a missing
                    // entry leaves the whole row unreached.
                    if (j == cout - 1) {//最后一个施工段
                        if (i < step) {//步骤图标只显示到当前阶段
                            if (i == step - 1) {//当前阶段
                                iv.setBackgroundResource(R.drawable.ic_step_1);
                                selectedSection = j;
                                seletedStep = i;
                            } else {
                                iv.setBackgroundResource(R.drawable.ic_step_3);
                            }
                        } else {
                            iv.setBackgroundResource(R.drawable.ic_step_2);
                        }
                    } else if (j < cout - 1) {
                        //其他施工段按后台返回的该段当前阶段显示
                        if (currentStepListInSection.size() > j && i < DefenceUtil.stringToInt(currentStepListInSection.get(j))) {
                            iv.setBackgroundResource(R.drawable.ic_step_3);
                        } else {
                            iv.setBackgroundResource(R.drawable.ic_step_2);
                        }
                    }
                }

                // This one stage name is split over two lines to fit the narrow cell.
                if ("主体验收".equals(list.get(i))) {
                    tv.setText("主体\n验收");
                } else {
                    tv.setText(list.get(i));
                }

                // Rows after the first show only stage indexes 1–4, the per-section stages. The
                // other cells are INVISIBLE rather than GONE, so they keep their width and the
                // columns line up with row 0.
                if (j != 0) {
                    if (i == 1 || i == 2 || i == 3 || i == 4) {//非首行施工段只显示1,2,3,4阶段
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.INVISIBLE);
                    }
                }

                // The tag holds the 0-based stage index, which the click handlers read back.
                v.setTag(i);
                linearLayout.addView(v);

                // Past stage 5, any cell below step is clickable regardless of its row.
                if (step > MAX_NUM - 2) {//点击事件不进行判断分段，步骤
                    if (i < step) {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int clickedStep = (int) v.getTag();
                                int clickedSection = (int) linearLayout.getTag();
                                // Clicking the cell that is already highlighted does nothing, so
                                // no request is repeated.
                                if (selectedSection == clickedSection && seletedStep == clickedStep) {
                                    return;
                                }

                                // Paints the clicked cell as current, turning its stage index into
                                // a child index. Example: clickedStep 3 → child 4; clickedStep 6 →
                                // child 8.
                                if (ll_step_container.getChildAt(clickedSection) instanceof LinearLayout) {
                                    LinearLayout layout = (LinearLayout) ll_step_container.getChildAt(clickedSection);
                                    if (clickedStep == 0) {
                                        layout.getChildAt(clickedStep).findViewById(R.id.iv_step).setBackgroundResource(R.drawable.ic_step_1);
                                    } else if (clickedStep < 5) {
                                        layout.getChildAt(clickedStep + 1).findViewById(R.id.iv_step).setBackgroundResource(R.drawable.ic_step_1);
                                    } else {
                                        layout.getChildAt(clickedStep + 2).findViewById(R.id.iv_step).setBackgroundResource(R.drawable.ic_step_1);
                                    }
                                    Log.i("http", "===(Integer) v.getTag()==" + (Integer) v.getTag());
                                    Log.i("http", "===(Integer) linearLayout.getTag()==" + (Integer) linearLayout.getTag());
                                }

                                // Repaints the previously highlighted cell as reached, using the
                                // same index mapping.
                                if (ll_step_container.getChildAt(selectedSection) instanceof LinearLayout) {
                                    Log.i("http", "===selectedSection==" + selectedSection);
                                    Log.i("http", "===seletedStep==" + seletedStep);
                                    LinearLayout layout = (LinearLayout) ll_step_container.getChildAt(selectedSection);
                                    if (seletedStep == 0) {
                                        layout.getChildAt(seletedStep).findViewById(R.id.iv_step).setBackgroundResource(R.drawable.ic_step_3);
                                    } else if (seletedStep < 5) {
                                        layout.getChildAt(seletedStep + 1).findViewById(R.id.iv_step).setBackgroundResource(R.drawable.ic_step_3);
                                    } else {
                                        layout.getChildAt(seletedStep + 2).findViewById(R.id.iv_step).setBackgroundResource(R.drawable.ic_step_3);
                                    }
                                }
                                selectedSection = clickedSection;
                                seletedStep = clickedStep;
                                // The stage number is the tag plus one, e.g. tag 3 loads stage 4
                                // for section selectedSection + 1.
                                currentStep = (Integer) v.getTag() + 1;
                                getTaskListInfoApp(currentStep, selectedSection + 1);
                                Log.i("http", "===step==" + currentStep);
                                Log.i("http", "===section==" + selectedSection + 1 + "");
                            }
                        });
                    }
                } else {
                    // While step is 5 or less, a cell is clickable in the last row when it is
                    // below step, and in any other row when it is below that row's entry in
                    // currentStepListInSection. This matches how the icons were chosen above.
                    if (j == cout - 1 && i < step ||
                            (j < cout - 1 && currentStepListInSection.size() > j && i < DefenceUtil.stringToInt(currentStepListInSection.get(j)))) {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same repaint-and-load sequence as the handler for stages past 5.
                                int clickedStep = (int) v.getTag();
                                int clickedSection = (int) linearLayout.getTag();
                                if (selectedSection == clickedSection && seletedStep == clickedStep) {
                                    return;
                                }

                                if (ll_step_container.getChildAt(clickedSection) instanceof LinearLayout) {
                                    LinearLayout layout = (LinearLayout) ll_step_container.getChildAt(clickedSection);
                                    if (clickedStep == 0) {
                                        layout.getChildAt(clickedStep).findViewById(R.id.iv_step).setBackgroundResource(R.drawable.ic_step_1);
                                    } else if (clickedStep < 5) {
                                        layout.getChildAt(clickedStep + 1).findViewById(R.id.iv_step).setBackgroundResource(R.drawable.ic_step_1);
                                    } else {
                                        layout.getChildAt(clickedStep + 2).findViewById(R.id.iv_step).setBackgroundResource(R.drawable.ic_step_1);
                                    }
                                    Log.i("http", "===(Integer) v.getTag()==" + (Integer) v.getTag());
                                    Log.i("http", "===(Integer) linearLayout.getTag()==" + (Integer) linearLayout.getTag());
                                }

                                if (ll_step_container.getChildAt(selectedSection) instanceof LinearLayout) {
                                    Log.i("http", "===selectedSection==" + selectedSection);
                                    Log.i("http", "===seletedStep==" + seletedStep);
                                    LinearLayout layout = (LinearLayout) ll_step_container.getChildAt(selectedSection);
                                    if (seletedStep == 0) {
                                        layout.getChildAt(seletedStep).findViewById(R.id.iv_step).setBackgroundResource(R.drawable.ic_step_3);
                                    } else if (seletedStep < 5) {
                                        layout.getChildAt(seletedStep + 1).findViewById(R.id.iv_step).setBackgroundResource(R.drawable.ic_step_3);
                                    } else {
                                        layout.getChildAt(seletedStep + 2).findViewById(R.id.iv_step).setBackgroundResource(R.drawable.ic_step_3);
                                    }
                                }
                                selectedSection = clickedSection;
                                seletedStep = clickedStep;
                                currentStep = (Integer) v.getTag() + 1;
                                getTaskListInfoApp(currentStep, selectedSection + 1);
                                Log.i("http", "===step==" + currentStep);
                                Log.i("http", "===section==" + selectedSection + 1 + "");
                            }
                        });
                    }
                }
            }
            // The row tag is the 0-based section index, which the cell and section-label handlers
            // read.
            linearLayout.setTag(j);
            ll_step_container.addView(linearLayout);
        }
    }

    /**
     * With tasks present, the list is shown and the buttons appear with approve enabled, unless
     * the project is finished. With no tasks, both the list and the buttons are hidden. Read-only
     * mode hides the buttons in every case.
     */
    private void setButtonView() {
        if (list.size() > 0) {
            lv_listview.setVisibility(View.VISIBLE);
            if (flagFinsh == 1) {
                ll_button.setVisibility(View.GONE);
            } else {
                ll_button.setVisibility(View.VISIBLE);
                btn_result.setEnabled(true);
            }
        } else {
            lv_listview.setVisibility(View.GONE);
            ll_button.setVisibility(View.GONE);
        }
        if (readerFlag == 1) {
            ll_button.setVisibility(View.GONE);
        }
    }

    /**
     * 质量监督-首页程序，输入项目id，返回列表
     */
    private void getQualityList() {
        mProgressDialog.setMessage("正在请求数据");
        mProgressDialog.show();

        HttpApi httpApi = RetrofitBuild.getQualityApi();
        Call<QualityData> call = httpApi.getQualityList(pid, FecUtil.getMyJid());
        call.enqueue(new Callback<QualityData>() {
            public void onResponse(Call<QualityData> call, Response<QualityData> response) {
                // The list is cleared before the body is checked, so old tasks vanish even when
                // the server reports an error.
                list.clear();
                adapter.updateListView(list);
                if (response.body() != null) {
                    // An error tag shows the server message or a default; LOAD_DATA is still
                    // posted below, so the dialog closes.
                    if (response.body().getTag() != 1) {
                        Toast.makeText(QualityActivity.this, TextUtils.isEmpty(response.body().getMsg()) ? "查询失败" : response.body().getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        if (response.body().getData() != null) {
                            currentStep = response.body().getData().getCurrentStep();
                            flagFinsh = response.body().getData().getFlagFinsh();//0-未结束  1-已结束
                            section = response.body().getData().getSection();
                            // Both the viewed stage and the project stage are reset to the
                            // server's value, discarding any earlier cell click.
                            step = currentStep;
                            list.addAll(response.body().getData().getTaskInfoList());
                            adapter.updateListView(list);

                            // The expand toggle is shown only with three or more rows, because
                            // collapsing two rows would hide nothing.
                            if (DefenceUtil.stringToInt(section) >= 3) {
                                llUp.setVisibility(View.VISIBLE);
                            } else {
                                llUp.setVisibility(View.GONE);
                            }
                        }

                        if (response.body().getData() != null) {
                            sectionPassFlag = response.body().getData().getSectionPassFlag();
                        }
                        // Cleared on every successful response, so counts from an earlier load
                        // never reach a rebuilt grid.
                        currentStepListInSection.clear();
                        if (response.body().getData() != null && response.body().getData().getCurrentStepListInSection() != null) {
                            currentStepListInSection.addAll(response.body().getData().getCurrentStepListInSection());
                        }

                        if (response.body().getData() != null && response.body().getData().getProInfo() != null) {
                            pinfo = response.body().getData().getProInfo();
                            title = response.body().getData().getProInfo().getPname();
                            addr = response.body().getData().getProInfo().getLocation();
                            time = response.body().getData().getProInfo().getTime();

                            // Runs only when project info is present. The grid is rebuilt with the
                            // fields set above and then collapsed, and loadData can rely on time
                            // having just been assigned.
                            creatTopMenu();
                            setUpAndDownView(false);
                            loadData();
                        }

                        // From stage 6 onward the later cells lie to the right. The scroll is
                        // delayed 300 ms so the newly added rows are laid out before fullScroll
                        // measures them.
                        if (step >= 6) {
                            horizonMenu.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    horizonMenu.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                                }
                            }, 300);
                        }
                    }
                }
                // Posted for every response, including a null body or an error tag, so the dialog
                // and the refresh state always end.
                handler.obtainMessage(LOAD_DATA).sendToTarget();
            }

            @Override
            public void onFailure(Call<QualityData> call, Throwable t) {
                // No LOAD_DATA is posted here: the list, adapter and buttons keep their earlier
                // state, and only the dialog is closed.
                Toast.makeText(QualityActivity.this, "查询失败", Toast.LENGTH_LONG).show();
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reloads the task list for one stage and a 1-based section into the shared list. Every
     * response path ends with LOAD_DATA to refresh the adapter and the buttons.
     */
    private void getTaskListInfoApp(int step, int tsection) {
        mProgressDialog.setMessage("正在请求数据");
        mProgressDialog.show();
        // Cleared before the request, so the old stage's tasks are not shown while waiting.
        list.clear();
        adapter.updateListView(list);

        HttpApi httpApi = RetrofitBuild.getQualityApi();
        Call<TaskListData> call;
        // Only stages 2–5 are requested per section; other stages omit it. Example: stage 3 in row
        // 1 sends section "2", while stage 6 sends none.
        if (step >= 2 && step <= 5) {
            call = httpApi.getTaskListInfoApp(pid, step, FecUtil.getMyJid(), tsection + "");
        } else {
            call = httpApi.getTaskListInfoApp(pid, step, FecUtil.getMyJid());
        }
        call.enqueue(new Callback<TaskListData>() {
            public void onResponse(Call<TaskListData> call, Response<TaskListData> response) {
                if (response.body() != null) {
                    // The tag is compared as the string "1" here, whereas the other responses
                    // compare it as an int.
                    if (!"1".equals(response.body().getTag())) {
                        Toast.makeText(QualityActivity.this, TextUtils.isEmpty(response.body().getMsg()) ? "查询失败" : response.body().getMsg(), Toast.LENGTH_LONG).show();
                        handler.obtainMessage(LOAD_DATA).sendToTarget();
                        return;
                    }
                    if (response.body().getData() != null) {
                        list.addAll(response.body().getData());
                        // flagFinsh changes only when data is present, so an empty response keeps
                        // the earlier finish state.
                        flagFinsh = response.body().getFlagFinsh();
                    }
                }
                handler.obtainMessage(LOAD_DATA).sendToTarget();
            }

            @Override
            public void onFailure(Call<TaskListData> call, Throwable t) {
                Toast.makeText(QualityActivity.this, "查询失败", Toast.LENGTH_LONG).show();
                // The refresh spinner is stopped here because LOAD_DATA is not posted on failure.
                lv_listview.stopRefresh();
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 构建一个请求体
     */
    private MultipartBody buildRequest() {
        // Multipart form for the approval request, built from the project id, the viewed stage and
        // the current user's JID and name.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("pid", pid);
        builder.addFormDataPart("pstep", "" + currentStep);
        builder.addFormDataPart("title", "该阶段已通过");
        builder.addFormDataPart("senderId", FecUtil.getMyJid());
        builder.addFormDataPart("sender", XmppEngine.getInstance().getContactManager().getMemberNameByJid(FecUtil.getMyJid()));
        // The receiver field carries the project id, not a user.
        builder.addFormDataPart("receiver", pid);
        // Same stage 2–5 range as getTaskListInfoApp, so an approval names a section exactly when
        // the task list was loaded per section.
        if (currentStep >= 2 && currentStep <= 5) {
            builder.addFormDataPart("section", (selectedSection + 1) + "");
        }
        return builder.build();
    }

    /**
     * Submits the approval. On success it reloads the whole project, because the stage grid may
     * have advanced.
     */
    private void assignResultApp() {
        mProgressDialog.setMessage("正在提交");
        mProgressDialog.show();

        HttpApi httpApi = RetrofitBuild.getQualityApi();
        Call<AddTask> call = httpApi.assignResultApp(buildRequest());
        call.enqueue(new Callback<AddTask>() {
            public void onResponse(Call<AddTask> call, Response<AddTask> response) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                if (response.body() != null) {
                    // Tags 1 and 2 both trigger a full reload; -1 only shows a permission message.
                    if (1 == response.body().getTag()) {//tag 1、2刷新列表 -1为无权限 其他为失败

                        getQualityList();
                    } else if (2 == response.body().getTag()) {
                        getQualityList();
                    } else if (-1 == response.body().getTag()) {
                        Toast.makeText(QualityActivity.this, "您没有权限进行此操作", Toast.LENGTH_LONG).show();
                    } else {
                        // setButtonView re-enables the approve button that showOKDialog disabled,
                        // as long as tasks exist and the project is not finished. On tag -1 it is
                        // not called, so the button stays disabled until the next load.
                        setButtonView();
                        Toast.makeText(QualityActivity.this, TextUtils.isEmpty(response.body().getMag()) ? "操作失败" : response.body().getMag(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    setButtonView();
                    Toast.makeText(QualityActivity.this, "操作失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<AddTask> call, Throwable t) {
                setButtonView();
                Toast.makeText(QualityActivity.this, "操作失败", Toast.LENGTH_LONG).show();
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    private void loadData() {
        tvName.setText(title);//项目名称
        // Shows only the text before the first space. A value that is empty or begins with a space
        // gives an empty first part, which is shown as "暂无".
        String[] s = time.split(" ");//开工日期
        if (s.length > 0) {
            tvTime.setText(TextUtils.isEmpty(s[0]) ? "暂无" : s[0]);
        }
        tvAddr.setText(addr);//工程地址
    }

    @Override
    public void onRefresh() {
        // Reloads only the stage and section being viewed; the grid is not rebuilt.
        getTaskListInfoApp(currentStep, selectedSection + 1);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Asks for confirmation before approving the current stage; only the positive button submits.
     */
    private void showOKDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialog);
        builder.setTitle("提示");
        builder.setMessage("是否确定该阶段已通过，同意进入下一阶段？");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The button is disabled first so a second tap cannot submit twice while
                        // the request runs.
                        btn_result.setEnabled(false);//提交时，按钮置灰，不可操作
                        assignResultApp();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        builder.setPositiveButton("同意", listener);
        builder.setNegativeButton("取消", listener);
        builder.show();
    }

    /**
     * Shows the info text for a 1-based section number; its only button just closes the dialog.
     */
    private void showSectionDialog(int section, String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialog);
        builder.setTitle("施工阶段" + section);
        builder.setMessage(info);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        builder.setPositiveButton("确定", listener);
        builder.show();
    }

    /**
     * 根据项目id，获取当前阶段
     */
    private void getPstep() {
        HttpApi httpApi = RetrofitBuild.getQualityApi();
        Call<PStepResponse> call = httpApi.getProCurrentPstep(pid);
        call.enqueue(new Callback<PStepResponse>() {
            public void onResponse(Call<PStepResponse> call, Response<PStepResponse> response) {
                if (response != null && response.body() != null) {
                    if (1 == response.body().getTag()) {
                        replyStep = response.body().getData().getCurrentStep();
                        if (replyStep == currentStep) {
                            assignResultApp();
                        } else {
                            getQualityList();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PStepResponse> call, Throwable t) {

            }
        });
    }

    /**
     * 获取施工段信息
     */
    private void getSectionApp(final int section) {
        HttpApi httpApi = RetrofitBuild.getQualityApi();
        Call<SectionResponse> call = httpApi.getSectionApp(pid, "" + section);
        call.enqueue(new Callback<SectionResponse>() {
            public void onResponse(Call<SectionResponse> call, Response<SectionResponse> response) {
                if (response != null && response.body() != null) {
                    if (1 == response.body().getTag()) {
                        if (response.body().getData() != null) {
                            showSectionDialog(section, response.body().getData().getInfo());
                        }
                    } else {
                        Toast.makeText(QualityActivity.this, TextUtils.isEmpty(response.body().getMsg()) ? "操作失败" : response.body().getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<SectionResponse> call, Throwable t) {
                Toast.makeText(QualityActivity.this, "操作失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops XMPP refresh notifications and clears the static hook, so nothing keeps calling
        // into this finished activity.
        XmppEngine.getInstance().getMessageManager().removeObserver(this);
        onRefreshListener = null;
        // The dialog is dismissed so its window does not outlive the activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof XmppObservable.UpdateType) {
            if (data == XmppObservable.UpdateType.refreshTaskList) {
                Message msg = new Message();
                msg.what = REFRESH_DATA;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Callback type for onRefreshListener; OnRefresh reloads the current stage's task list.
     */
    public interface OnRefreshListener {
        public void OnRefresh();
    }

    /**
     * Created with no looper argument while the activity is constructed, so it handles messages on
     * the main thread, where views may be touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_DATA:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    lv_listview.stopRefresh();
                    // The adapter gets both the viewed stage and the project stage, in that order,
                    // before the list is redrawn.
                    adapter.setStepView(currentStep, step);
                    adapter.updateListView(list);
                    setButtonView();
                    break;
                case REFRESH_DATA:
                    getQualityList();
                    break;
            }
        }
    };
}
