/*
 * Robolectric tests for the own profile screen against stub servers: the vCard comes from the XMPP
 * app stub, contact fields and the password go through the SOAP stub's UUM service, and the avatar
 * is stored on the FTP stub and set on the card. openProfile logs in as alice/secret and opens the
 * profile from the More tab, so callers must add that account first. The helpers poll for texts
 * and toasts, since each change completes in the background. The last test calls the service's XML
 * user parser directly.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.bw.acrophone.notify.bean.ServiceUserParser;
import com.bw.acrophone.notify.bean.User;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.ui.ShowPersonActivity;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServers;
import stubserver.soap.EnterpriseContact;
import stubserver.xmpp.app.AppData;

/** The own profile: the vCard shown, contact fields and the password changed through the UUM service, the avatar uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void profileIsShownAndItsFieldsAndPasswordChanged() {
        servers.addAccount("alice", "secret");
        // The card supplies the profile's name, department, mobile and email.
        servers.app.setCard("alice", new AppData.Card().set("name", "Alice Wang").set("department", "Sales")
                .set("mobile1", "13800000001").set("email", "alice@example.com"));
        // Keeps the enterprise contact so the test can check that the edit reached the UUM
        // service.
        EnterpriseContact entry = servers.soap.addEnterpriseContact("e1", "Alice Wang", "alice")
                .set("mobile1", "13800000001");
        final Activity profile = openProfile(servers);

        // the vCard
        AppDriver.waitUntil("vCard shown", shows(profile, R.id.personal_info_name, "Alice Wang"));
        assertEquals("Sales", text(profile, R.id.personal_info_department));
        assertEquals("alice", text(profile, R.id.personal_info_UC));
        assertEquals("13800000001", text(profile, R.id.personal_info_mobile1));
        assertEquals("alice@example.com", text(profile, R.id.personal_info_email));
        // Lets the profile's remaining background loads settle before any field is edited.
        AppDriver.settle(500);

        // a contact field: the enterprise contact on the UUM service changes
        profile.findViewById(R.id.personal_mobile1).performClick();
        ContactScreens.dialogField().setText("13911112222");
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        awaitToast("操作成功");
        assertEquals("13911112222", text(profile, R.id.personal_info_mobile1));
        // The change is on the SOAP stub's enterprise contact, not only on screen.
        assertEquals("13911112222", entry.get("mobile1"));
        // opened again, the profile shows it
        Activity reopened = AppDriver.open(profile.getIntent());
        AppDriver.waitUntil("the new mobile shown", shows(reopened, R.id.personal_info_mobile1, "13911112222"));

        // the password: a too short one is refused, a wrong old one by the server, then changed
        profile.findViewById(R.id.rl_edit_pwd).performClick();
        // "abc" has 3 characters, fewer than 6; it is refused locally and the dialog stays open
        // for the next try.
        changePassword("secret", "abc");
        assertEquals("新密码不能低于6位", ShadowToast.getTextOfLatestToast());
        // After the server refuses the wrong old password, the dialog is opened again for the last
        // try.
        changePassword("guess1", "newsecret");
        awaitToast("The old password is wrong");
        profile.findViewById(R.id.rl_edit_pwd).performClick();
        changePassword("secret", "newsecret");
        awaitToast("Password changed");
        // The new password is stored for alice's UUM user.
        assertEquals("newsecret", servers.soap.getUser("alice").getPassword());
    }

    @Test
    public void aFieldEditedWhileTheUumServiceIsDownFailsWithAMessage() {
        servers.addAccount("alice", "secret");
        servers.app.setCard("alice", new AppData.Card().set("name", "Alice Wang"));
        MainTab main = AppDriver.login(servers, "alice", "secret");
        // the profile's user and contact lookups find no service
        servers.soap.stop();
        CityTabs.open(main, main.getString(R.string.more)).getView().findViewById(R.id.personal_info).performClick();
        Activity profile = AppDriver.waitForActivity(main, ShowPersonActivity.class);
        AppDriver.waitUntil("vCard shown", shows(profile, R.id.personal_info_name, "Alice Wang"));
        AppDriver.settle(500);

        profile.findViewById(R.id.personal_worknum).performClick();
        ContactScreens.dialogField().setText("85550001");
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        awaitToast("网络异常，更新失败");
    }

    @Test
    public void avatarIsCroppedUploadedAndSetOnTheVcard() throws Exception {
        servers.addAccount("alice", "secret");
        servers.app.setCard("alice", new AppData.Card().set("name", "Alice Wang"));
        Activity profile = openProfile(servers);
        AppDriver.waitUntil("vCard shown", shows(profile, R.id.personal_info_name, "Alice Wang"));

        // a picture picked in the gallery, then cropped by the system's cropper
        profile.findViewById(R.id.personal_pic).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        // A 300×200 PNG in the cache dir stands in for the gallery's choice.
        File picture = picture(new File(AppDriver.app().getCacheDir(), "me.png"));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(picture.getPath()))));
        // After the pick, the app starts the system cropper, with the target Uri under "output";
        // no cropper runs, so the test writes a picture there itself.
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra("output");
        picture(new File(output.getPath()));
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());

        awaitToast("头像更新成功");
        String imageL = servers.app.getCard("alice").get("imageL");
        assertTrue(imageL, imageL.matches("headImg/enterprise/alice@acro.local/\\d{14}_256.png"));
        assertTrue(new File(servers.ftp.getRoot(), imageL).isFile());
    }

    @Test
    public void userOfTheServiceKeepsItsOrganizationBesideItsManager() throws Exception {
        // A reply with state 0, id 3, organizationId 12 and organizationManageId 40; both ids must
        // come out separately.
        User user = ServiceUserParser.parser(new ByteArrayInputStream(("<result><state>0</state><id>3</id>"
                + "<organizationId>12</organizationId><organizationManageId>40</organizationManageId></result>").getBytes("UTF-8")));
        assertEquals("12", user.getOrganizationId());
        assertEquals("40", user.getOrganizationManageId());
    }

    /** A small PNG picture at this path. */
    private static File picture(File file) throws Exception {
        // Creates missing parent folders; the cropper's output path may not exist yet.
        file.getParentFile().mkdirs();
        // A new TYPE_INT_RGB image starts with every pixel zero, so the picture is black.
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", file);
        return file;
    }

    private static void changePassword(String old, String password) {
        fill(R.id.et_old_pwd, old);
        fill(R.id.et_new_pwd, password);
        fill(R.id.et_sure_pwd, password);
        // Resets toasts first, so that later checks see only the toast from this attempt.
        ShadowToast.reset();
        ContactScreens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Polls until the latest toast's text equals the given text exactly.
     */
    private static void awaitToast(final String text) {
        AppDriver.waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Logs in as alice/secret, so the account must already exist; returns the profile activity
     * once it has started.
     */
    static Activity openProfile(StubServers servers) {
        MainTab main = AppDriver.login(servers, "alice", "secret");
        CityTabs.open(main, main.getString(R.string.more)).getView().findViewById(R.id.personal_info).performClick();
        return AppDriver.waitForActivity(main, ShowPersonActivity.class);
    }

    private static void fill(int id, String text) {
        ((EditText) ContactScreens.dialog().findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The returned check reads the view's text again on each poll, so it can be waited on while
     * loads finish.
     */
    private static Callable<Boolean> shows(final Activity activity, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        };
    }
}
