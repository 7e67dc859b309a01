/*
 * Covers quality supervision against stub servers. setUp seeds project p1 with one task and one
 * assist document. openProject logs in a user added as a member of a unit and walks the OA list
 * down to that project. The tests view a task's detail and add tasks with a picture and a
 * document. They also check that error answers close progress dialogs, that passing a stage moves
 * the project on, and that a title is required. Results are read back from the stub's stored
 * tasks, project and request log.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.OaTab;
import com.fenvero.acrophone.ui.defence.AddTaskActivity;
import com.fenvero.acrophone.ui.defence.QualityActivity;
import com.fenvero.acrophone.ui.defence.QualityCheckDetailActivity;
import com.fenvero.acrophone.ui.defence.QualityWordActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServers;
import stubserver.http.HttpStubServer;

/** Quality supervision: projects, a project's tasks, a task's detail, a new task with pictures and documents. */
@RunWith(RobolectricTestRunner.class)
public class OaQualityJobTest {

    private StubServers servers;
    /**
     * The stub XMPP domain, used in the JIDs of the seeded inspector and of each supervisor
     * member.
     */
    private String domain;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        domain = servers.xmpp.getDomain();
        servers.http.quality().addProject("p1", "人防工程A", "贵阳市观山湖区", "2024-03-01 09:00");
        // This is the only task seeded for p1, at index 0 of getTasks("p1"), so tasks the tests
        // create are read at index 1.
        servers.http.quality().addTask("p1", 1, null, "整改通知", "请补交图纸", "Inspector Li", "li@" + domain);
        // The assist document the picker lists; its path files/register.doc must appear in a new
        // task's attachments.
        servers.http.quality().addAssistFile(null, 1, "质监登记表.doc", "files/register.doc");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Logs in as a supervisor of the enterprise tree and opens the project from the OA tab. */
    private QualityActivity openProject(String user) {
        // The member added here under unit 10 carries the name "Supervisor " + user, which the
        // server later records as a new task's sender.
        servers.addAccount(user, "pw", "engineerEvaluation");
        servers.app.addUnit("10", "0", "质监站");
        servers.app.addMember("m-" + user, "10", "Supervisor " + user, user + "@" + domain);
        MainTab main = AppDriver.login(servers, user, "pw");
        Activity projects = OaTab.open(main, R.string.oa_func_quality);
        ListView groups = (ListView) projects.findViewById(R.id.lv_list);
        // Two taps: first the group row, then the project row inside it, which opens
        // QualityActivity.
        ContactScreens.tap(groups, ContactScreens.awaitRow(groups, "报监项目"));
        ContactScreens.tap(groups, ContactScreens.awaitRow(groups, "人防工程A"));
        return AppDriver.waitForActivity(projects, QualityActivity.class);
    }

    @Test
    public void taskDetailAndANewTaskWithPictureAndDocument() throws Exception {
        QualityActivity project = openProject("quinn");
        assertEquals("贵阳市观山湖区", ((TextView) project.findViewById(R.id.tv_addr)).getText().toString());
        ListView tasks = (ListView) project.findViewById(R.id.lv_listview);
        int row = ContactScreens.awaitRow(tasks, "整改通知");
        // A task not yet opened shows the unread mark in its row.
        assertTrue(ContactScreens.row(tasks, row).contains("未读"));

        ContactScreens.tap(tasks, row);
        QualityCheckDetailActivity detail = AppDriver.waitForActivity(project, QualityCheckDetailActivity.class);
        CityTabs.waitForText(detail.findViewById(R.id.tv_remark), "请补交图纸");
        assertEquals("Inspector Li", ((TextView) detail.findViewById(R.id.tv_reply_person)).getText().toString());
        // Checked while the detail is still on top, so the project list has already updated the
        // row to the read mark.
        assertTrue(ContactScreens.row(tasks, row).contains("已读"));

        project.findViewById(R.id.btn_add).performClick();
        final AddTaskActivity add = AppDriver.waitForActivity(project, AddTaskActivity.class);
        ((EditText) add.findViewById(R.id.et_title)).setText("图纸已补交");
        ((EditText) add.findViewById(R.id.et_remark)).setText("见附件");
        // A real image file is written from the stub so that the picture chooser's result points
        // at an existing path.
        File picture = new File(add.getExternalFilesDir(null), "drawing.png");
        Files.write(picture.toPath(), servers.http.getFile(HttpStubServer.TEA_IMAGE));
        GridView pictures = (GridView) add.findViewById(R.id.gv_pic);
        // Clicking the first grid cell starts the picture chooser; its result is faked with the
        // path under select_result.
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        Intent chooser = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(picture.getPath()))));

        add.findViewById(R.id.iv_add_attach).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        QualityWordActivity documents = (QualityWordActivity) AppDriver.open(pick);
        ListView files = (ListView) documents.findViewById(R.id.lv_listview);
        ContactScreens.tap(files, ContactScreens.awaitRow(files, "质监登记表.doc"));
        documents.findViewById(R.id.select_all).performClick();
        // Robolectric does not route results between activities, so the document picker's result
        // is handed back by hand.
        shadowOf(add).receiveResult(pick, shadowOf(documents).getResultCode(), shadowOf(documents).getResultIntent());

        add.findViewById(R.id.btn_apply).performClick();
        // Submission is asynchronous, and AddTaskActivity finishing marks success.
        AppDriver.waitUntil("the new task", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = servers.http.quality().getTasks("p1").get(1);
        assertEquals("图纸已补交", sent.get("title").getAsString());
        // The sender is the member name set in openProject, not the login name.
        assertEquals("Supervisor quinn", sent.get("sender").getAsString());
        String[] attachments = sent.get("attachment").getAsString().split(",");
        // Two attachments are the uploaded picture and the picked document; only the document's
        // path is known in advance, so only it is checked by value.
        assertEquals(2, attachments.length);
        assertTrue(Arrays.asList(attachments).contains("files/register.doc"));
        ContactScreens.awaitRow(tasks, "图纸已补交");
    }

    @Test
    public void aNewTaskAnsweredWithAnErrorStatusEndsItsProgress() {
        QualityActivity project = openProject("tess");
        ContactScreens.awaitRow((ListView) project.findViewById(R.id.lv_listview), "整改通知");
        project.findViewById(R.id.btn_add).performClick();
        AddTaskActivity add = AppDriver.waitForActivity(project, AddTaskActivity.class);
        ((EditText) add.findViewById(R.id.et_title)).setText("图纸已补交");
        // the web backend answers "not found" to every call
        OaTab.loseWebBackend(servers);
        // After the failure toast appears, the progress dialog must be dismissed and the screen
        // must stay open.
        add.findViewById(R.id.btn_apply).performClick();
        AppDriver.waitUntil("the failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "操作失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aNewTaskAnsweredNoSendsTheAnswer() {
        QualityActivity project = openProject("vera");
        ContactScreens.awaitRow((ListView) project.findViewById(R.id.lv_listview), "整改通知");
        project.findViewById(R.id.btn_add).performClick();
        final AddTaskActivity add = AppDriver.waitForActivity(project, AddTaskActivity.class);
        ((EditText) add.findViewById(R.id.et_title)).setText("图纸未补交");
        // Clicking maleGroupID picks the "no" answer, which must reach the server as isOk=0 in the
        // addQualityTask request.
        add.findViewById(R.id.maleGroupID).performClick();
        add.findViewById(R.id.btn_apply).performClick();
        AppDriver.waitUntil("the new task", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals("0", servers.http.getRequests("addQualityTask").get(0).get("isOk"));
    }

    @Test
    public void documentsAnsweredWithAnErrorStatusEndTheirProgress() {
        QualityActivity project = openProject("uma");
        ContactScreens.awaitRow((ListView) project.findViewById(R.id.lv_listview), "整改通知");
        project.findViewById(R.id.btn_add).performClick();
        AddTaskActivity add = AppDriver.waitForActivity(project, AddTaskActivity.class);
        // The backend is lost before the document picker opens, so the picker's list load fails.
        OaTab.loseWebBackend(servers);
        add.findViewById(R.id.iv_add_attach).performClick();
        // The picker is opened from the intent AddTaskActivity started, and its progress dialog
        // must be dismissed after the failure.
        AppDriver.open(shadowOf(add).getNextStartedActivityForResult().intent);
        AppDriver.waitUntil("the progress ends", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void passingAStageMovesTheProjectOn() {
        QualityActivity project = openProject("rita");
        ListView tasks = (ListView) project.findViewById(R.id.lv_listview);
        ContactScreens.awaitRow(tasks, "整改通知");
        // The result button asks for confirmation; pressing the positive button passes the current
        // stage.
        project.findViewById(R.id.btn_result).performClick();
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitUntil("stage 2", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the stub project until currentStep becomes 2.
                return servers.http.quality().getProject("p1").get("currentStep").getAsInt() == 2;
            }
        });
        // The page reloads at stage 2, which has no tasks yet; stage 1 keeps the pass record.
        AppDriver.waitUntil("stage 2's tasks", ContactScreens.noRow(tasks, "整改通知"));
        // The pass is stored in stage 1 as a new task at index 1, with a fixed title.
        assertEquals("该阶段已通过", servers.http.quality().getTasks("p1").get(1).get("title").getAsString());
    }

    @Test
    public void aTaskNeedsATitle() {
        QualityActivity project = openProject("sara");
        ContactScreens.awaitRow((ListView) project.findViewById(R.id.lv_listview), "整改通知");
        project.findViewById(R.id.btn_add).performClick();
        AddTaskActivity add = AppDriver.waitForActivity(project, AddTaskActivity.class);
        ((EditText) add.findViewById(R.id.et_title)).setText("   ");
        add.findViewById(R.id.btn_apply).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        AppDriver.settle(300);
        assertEquals(1, servers.http.quality().getTasks("p1").size());
    }
}
