/*
 * Runs the app's account screens under Robolectric against the in-process Backend classes. Their
 * static data (members, sessions, pages, files, and SMS codes in UserApi.codes) serves the app and
 * is read back by the asserts. Each test opens screens with start or launch, fills fields with
 * type, clicks, then waits with toast or started before checking stored data. Backend data carries
 * over between tests, so newPhone seeks an unused number, feedback text is made unique, and the
 * broken version record is put back in finally. toast clears seen toasts and started drains the
 * started-activity queue, so each check only sees newer events.
 */
package us.zenmelia.ketiteacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import backend.Backend;
import backend.UserApi;
import us.zenmelia.ketiteacher.activity.AlterPswActivity;
import us.zenmelia.ketiteacher.activity.FeedBackActivity;
import us.zenmelia.ketiteacher.activity.LandingActivity;
import us.zenmelia.ketiteacher.activity.MainActivity;
import us.zenmelia.ketiteacher.activity.MoreActivity;
import us.zenmelia.ketiteacher.activity.RegisteredActivity;
import us.zenmelia.ketiteacher.activity.ResettingPasswordActivity;
import us.zenmelia.ketiteacher.constant.FinalConstant;
import us.zenmelia.ketiteacher.obj.UserObj;
import us.zenmelia.ketiteacher.service.DownloadNewVersionService;
import us.zenmelia.ketiteacher.utils.PreferencesUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.zenmelia.ketiteacher.AppTestRunner.launch;
import static us.zenmelia.ketiteacher.AppTestRunner.signIn;
import static us.zenmelia.ketiteacher.AppTestRunner.text;
import static us.zenmelia.ketiteacher.AppTestRunner.waitFor;

/**
 * Sign-in and account jobs against the stand-in: log in, register and reset with an SMS code,
 * session restore, the main screen, change password, static pages, feedback, version, log out.
 */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    @Test
    public void logInCachesTheUserAndOpensMain() throws Exception {
        Activity a = start(LandingActivity.class);
        type(a, R.id.landing_phone, "13800000001");
        type(a, R.id.landing_psw, "123456");
        a.findViewById(R.id.bt_landing).performClick();
        started(MainActivity.class.getName());
        assertTrue(a.isFinishing());
        // The sid saved in preferences must be a live Backend session for member id 1, and the
        // cached profile must be marked complete.
        assertEquals("1", Backend.sessions.get(cached().getSid()));
        assertEquals("true", cached().getComplete());
    }

    @Test
    public void logInRefusals() throws Exception {
        Activity a = start(LandingActivity.class);
        // The refusals come in order: empty phone, then empty password, then a wrong password,
        // each awaited and cleared by toast before the next click.
        a.findViewById(R.id.bt_landing).performClick();
        toast("请输入手机号");
        type(a, R.id.landing_phone, "13800000001");
        a.findViewById(R.id.bt_landing).performClick();
        toast("请输入密码");
        type(a, R.id.landing_psw, "654321");
        a.findViewById(R.id.bt_landing).performClick();
        toast("用户名或密码错误");
        // a stopped account: the dialog with the server's text, whose button dials its phone
        type(a, R.id.landing_phone, "13800000002");
        type(a, R.id.landing_psw, "123456");
        a.findViewById(R.id.bt_landing).performClick();
        // The dialog appears after the server answers, so the wait looks for its message view, not
        // just any dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_message) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已被停用，请联系客服", text(d.findViewById(R.id.customdialog_message)));
        d.findViewById(R.id.customdialog_positive).performClick();
        // The dialog's positive button must start a dial intent, while no user is cached and the
        // landing screen stays open.
        assertEquals("tel:4008001234", started(Intent.ACTION_DIAL).getDataString());
        assertFalse(a.isFinishing());
        assertNull(cached());
    }

    @Test
    public void registerWithSmsCodeThenLogIn() throws Exception {
        Activity landing = start(LandingActivity.class);
        landing.findViewById(R.id.bt_registered).performClick();
        // started waits for the intent the landing button sent, and launch opens that screen for
        // register to fill in.
        String phone = register(launch(started(RegisteredActivity.class.getName())), "secret1");
        assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
        JsonObject m = member(phone);
        assertEquals("teacher", m.get("role").getAsString());
        // A new member is stored as a teacher with an incomplete profile.
        assertEquals("false", m.get("complete").getAsString());
        signIn(phone, "secret1");
        // Signing in with the new password gives a session tied to the new member's id.
        assertEquals(m.get("id").getAsString(), Backend.sessions.get(cached().getSid()));
    }

    @Test
    public void smsCodeRefusals() throws Exception {
        Activity a = start(RegisteredActivity.class);
        a.findViewById(R.id.bt_gain_yzm).performClick();
        toast("手机号码不能为空");
        type(a, R.id.registered_phone, "13800000001");
        a.findViewById(R.id.bt_gain_yzm).performClick();
        toast("该手机号已注册");
        String phone = newPhone();
        type(a, R.id.registered_phone, phone);
        a.findViewById(R.id.bt_gain_yzm).performClick();
        // The code button turns disabled once a code is sent, which is the signal that
        // UserApi.codes now holds it.
        waitFor(() -> !a.findViewById(R.id.bt_gain_yzm).isEnabled());
        String code = UserApi.codes.get(phone + "/register");
        assertTrue(code.matches("\\d{4}"));
        // A three-digit code is refused on the client before any check against the server's code.
        type(a, R.id.registered_yzm, "123");
        type(a, R.id.registered_psw, "secret1");
        a.findViewById(R.id.bt_registered).performClick();
        toast("请输入正确的四位数验证码");
        // A wrong but well-formed code: one more than the real one, wrapped and zero-padded, so
        // 0417 becomes 0418 and 9999 becomes 0000, always four digits and never equal.
        type(a, R.id.registered_yzm, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        a.findViewById(R.id.bt_registered).performClick();
        toast("验证码错误");
        // A refused code must leave no member stored.
        assertNull(member(phone));
    }

    @Test
    public void spacesPastTheLengthLimitAreTrimmedAwayNotCut() throws Exception {
        // over the limit as typed, under it once trimmed, as the form sends it
        Activity r = start(RegisteredActivity.class);
        type(r, R.id.registered_phone, "1380000000  ");
        type(r, R.id.registered_psw, "secret12345  ");
        Activity p = start(ResettingPasswordActivity.class);
        type(p, R.id.resetting_password_phone, "1380000000  ");
        type(p, R.id.resetting_password_psw, "secret12345  ");
        // Read back, the fields still hold the full typed text with its trailing spaces, so
        // nothing was cut while typing.
        assertEquals("secret12345  ", text(r.findViewById(R.id.registered_psw)));
        assertEquals("1380000000  ", text(p.findViewById(R.id.resetting_password_phone)));
    }

    @Test
    public void resetPasswordWithSmsCode() throws Exception {
        String phone = register(start(RegisteredActivity.class), "oldpass1");
        Activity landing = start(LandingActivity.class);
        landing.findViewById(R.id.resetting_password).performClick();
        Activity a = launch(started("us.zenmelia.ketiteacher.activity.ResettingPasswordActivity"));
        type(a, R.id.resetting_password_phone, phone);
        a.findViewById(R.id.gain_yzm).performClick();
        waitFor(() -> !a.findViewById(R.id.gain_yzm).isEnabled());
        // The reset flow keeps its code under the phone plus "/reset".
        type(a, R.id.resetting_password_yzm, UserApi.codes.get(phone + "/reset"));
        type(a, R.id.resetting_password_psw, "newpass1");
        a.findViewById(R.id.bt_resetting_password).performClick();
        toast("重置密码成功");
        assertTrue(a.isFinishing());
        assertEquals("newpass1", member(phone).get("password").getAsString());
        // only the new password logs in
        type(landing, R.id.landing_phone, phone);
        type(landing, R.id.landing_psw, "oldpass1");
        landing.findViewById(R.id.bt_landing).performClick();
        toast("用户名或密码错误");
        signIn(phone, "newpass1");
    }

    @Test
    public void mainRestoresAKnownSessionAndDropsAnUnknownOne() throws Exception {
        signIn();
        UserObj user = cached();
        String old = user.getSid();
        start(MainActivity.class);
        // Opening main with a valid session replaces the cached sid with a fresh one, still tied
        // to member 1.
        waitFor(() -> cached() != null && !old.equals(cached().getSid()));
        assertEquals("1", Backend.sessions.get(cached().getSid()));

        // A sid Backend does not know, saved back to preferences so main reads it on start.
        user.setSid("no-such-session");
        PreferencesUtil.setPreferences(RuntimeEnvironment.getApplication(), FinalConstant.KEY_USER, user);
        start(MainActivity.class);
        // An unknown session makes main clear the cached user.
        waitFor(() -> cached() == null);
        // the main screen opened again (as from another screen) has no session to restore
        start(MainActivity.class);
        assertNull(cached());
    }

    @Test
    public void mainScreenBannersAndEntries() throws Exception {
        signIn();
        Activity main = start(MainActivity.class);
        ViewGroup vp = main.findViewById(R.id.vp);
        ViewGroup dots = main.findViewById(R.id.ll_point);
        // Banners load after the server answers; two dots and at least one page mean they are in.
        waitFor(() -> dots.getChildCount() == 2 && vp.getChildCount() > 0);
        vp.getChildAt(0).performClick();
        Intent detail = started("us.zenmelia.ketiteacher.activity.LunboDetailsActivity");
        // The banner page's URL travels in the "carid" extra and is what the detail WebView loads.
        assertEquals(Backend.HOST + "/files/notice1.html", detail.getStringExtra("carid"));
        WebView web = launch(detail).findViewById(R.id.web_lb_xq);
        assertEquals(detail.getStringExtra("carid"), shadowOf(web).getLastLoadedUrl());

        main.findViewById(R.id.subject_reward).performClick();
        started("us.zenmelia.ketiteacher.activity.SubjectRewardActivity");
        // Each entry finishes main, so a fresh main is started before every next click.
        assertTrue(main.isFinishing());
        start(MainActivity.class).findViewById(R.id.mine_grade).performClick();
        started("us.zenmelia.ketiteacher.activity.MineGradeActivity");
        start(MainActivity.class).findViewById(R.id.personal_center).performClick();
        started("us.zenmelia.ketiteacher.activity.PersonalCenterActivity");
        start(MainActivity.class).findViewById(R.id.teacher_column).performClick();
        started("us.zenmelia.ketiteacher.activity.TeacherColumnActivity");
        // the first Back only warns (the second would end the process)
        Activity last = start(MainActivity.class);
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        toast("再按一次退出程序");
        assertFalse(last.isFinishing());
    }

    @Test
    public void incompleteProfileGatesLeadToMineInfo() throws Exception {
        // This account's profile is incomplete, so gated entries show a dialog instead of opening.
        signIn("13800000003", "123456");
        Activity main = start(MainActivity.class);
        main.findViewById(R.id.subject_reward).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("我的资料不完善，请完善后再进入题目抢答页面!", text(d.findViewById(R.id.wheel_tv_title)));
        d.findViewById(R.id.wheel_bt_sure).performClick();
        started("us.zenmelia.ketiteacher.activity.MineInfoActivity");
        assertFalse(main.isFinishing());
        main.findViewById(R.id.mine_grade).performClick();
        // The second gate must bring a new dialog, not the one already checked.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
        assertEquals("我的资料不完善，请完善后再进入我的班级页面!",
                text(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wheel_tv_title)));
    }

    @Test
    public void changePasswordAfterItsChecks() throws Exception {
        String phone = register(start(RegisteredActivity.class), "oldpass1");
        signIn(phone, "oldpass1");
        Activity a = start(AlterPswActivity.class);
        View save = a.findViewById(R.id.validation_alter_btn_teacher);
        save.performClick();
        // Checks run in order: old password empty, old too short (5), new empty, new too long
        // (13); only then does the server reject the wrong old password.
        toast("请输入6-12位原密码！");
        type(a, R.id.input_yuan_psw, "12345");
        save.performClick();
        toast("请输入正确的6-12位原密码");
        type(a, R.id.input_yuan_psw, "wrongpw1");
        save.performClick();
        toast("请输入6-12位新密码！");
        type(a, R.id.input_new_psw, "1234567890123");
        save.performClick();
        toast("请输入正确的6-12位新密码");
        type(a, R.id.input_new_psw, "newpass1");
        save.performClick();
        toast("密码修改不成功,原密码错误");
        type(a, R.id.input_yuan_psw, "oldpass1");
        save.performClick();
        waitFor(a::isFinishing);
        // The success toast uses a custom view, so its text is read from prompt_text rather than
        // with getTextOfLatestToast.
        assertEquals("密码修改成功", text(ShadowToast.getLatestToast().getView().findViewById(R.id.prompt_text)));
        assertEquals("newpass1", member(phone).get("password").getAsString());
    }

    @Test
    public void staticPagesLoadTheServedUrl() throws Exception {
        Activity more = start(MoreActivity.class);
        // Each row pairs a More entry with the WebView id of the page it opens, matched by index
        // to the page code below.
        int[][] rows = {{R.id.more_about_us, R.id.web_about_us}, {R.id.more_law_notice, R.id.web_law_notice},
                {R.id.more_agent, R.id.web_agent}, {R.id.more_call_us, R.id.web_call_us}};
        String[] codes = {"aboutus", "legal", "agency", "contactus"};
        for (int i = 0; i < rows.length; i++) {
            more.findViewById(rows[i][0]).performClick();
            // null accepts any started activity, since these pages are not named here.
            Activity page = launch(started(null));
            WebView web = page.findViewById(rows[i][1]);
            waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals(Backend.HOST + "/files/" + codes[i] + ".html", url);
            // Fetching the loaded URL must return the page text stored in Backend; the "\A"
            // delimiter makes Scanner read the whole stream as one token.
            assertEquals(Backend.db.getAsJsonObject("pages").get(codes[i]).getAsString(),
                    new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Test
    public void feedbackIsKept() throws Exception {
        signIn();
        Activity more = start(MoreActivity.class);
        more.findViewById(R.id.more_feedback).performClick();
        Activity a = launch(started(FeedBackActivity.class.getName()));
        a.findViewById(R.id.idea_submit).performClick();
        toast("请提出您的宝贵意见！");
        // nanoTime makes the text unique, so find returns this run's record and not one left by an
        // earlier run.
        String idea = "希望增加夜间模式 " + System.nanoTime();
        type(a, R.id.idea_edit, idea);
        a.findViewById(R.id.idea_submit).performClick();
        toast("提交成功!");
        assertTrue(a.isFinishing());
        assertEquals("1", Backend.find("advises", "content", idea).get("member_id").getAsString());
    }

    @Test
    public void newVersionIsOfferedAndDownloaded() throws Exception {
        signIn();
        Activity more = start(MoreActivity.class);
        // The newver badge shows once the server reports a version to offer.
        waitFor(() -> more.findViewById(R.id.newver).getVisibility() == View.VISIBLE);
        more.findViewById(R.id.more_current_version).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        JsonObject version = Backend.db.getAsJsonObject("version");
        assertEquals("更新当前版本至V" + version.get("number").getAsString(), text(d.findViewById(R.id.customdialog_message)));
        d.findViewById(R.id.customdialog_positive).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(version.get("files").getAsString(), service.getStringExtra("downloadUrl"));
        File apk = new File(FinalConstant.DIR_APK, "KeTiTeacher.apk");
        // Deleting first means the byte check below can only pass on a file written in this run.
        apk.delete();
        Robolectric.buildService(DownloadNewVersionService.class, service).create().startCommand(0, 1);
        String file = version.get("files").getAsString();
        // Backend.files is keyed by the file name, the part of the URL after the last slash.
        byte[] served = Backend.files.get(file.substring(file.lastIndexOf('/') + 1));
        // After the download, the app must open the saved APK file with a view intent.
        assertEquals(Uri.fromFile(apk), started(Intent.ACTION_VIEW).getData());
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        signIn();
        String sid = cached().getSid();
        Activity more = start(MoreActivity.class);
        more.findViewById(R.id.exit_login).performClick();
        started(LandingActivity.class.getName());
        assertTrue(more.isFinishing());
        assertNull(cached());
        // Log out must also end the session on Backend, not only clear the cached user.
        assertFalse(Backend.sessions.containsKey(sid));
        // later calls fail until the next login
        Activity a = start(FeedBackActivity.class);
        type(a, R.id.idea_edit, "还在吗");
        a.findViewById(R.id.idea_submit).performClick();
        toast("提交不成功,请先登录");
    }

    @Test
    public void brokenAnswerShowsTheServerErrorToast() throws Exception {
        signIn();
        // the stand-in's version record turns into a plain string: data of the wrong shape
        JsonElement version = Backend.db.get("version");
        // A string where an object is expected, which makes the More screen's version call fail.
        Backend.db.addProperty("version", "not a version");
        try {
            start(MoreActivity.class);
            toast("服务器异常，请稍后再试!");
        } finally {
            // Restored in finally so later tests get the real version record even if the wait
            // fails.
            Backend.db.add("version", version);
        }
    }

    /** Registers a new phone on the registration screen a, reading the SMS code the stand-in sent. */
    private static String register(Activity a, String password) {
        String phone = newPhone();
        type(a, R.id.registered_phone, phone);
        a.findViewById(R.id.bt_gain_yzm).performClick();
        waitFor(() -> !a.findViewById(R.id.bt_gain_yzm).isEnabled());
        type(a, R.id.registered_yzm, UserApi.codes.get(phone + "/register"));
        type(a, R.id.registered_psw, password);
        a.findViewById(R.id.bt_registered).performClick();
        // Finishing the screen is the sign that registration went through.
        waitFor(a::isFinishing);
        return phone;
    }

    private static String newPhone() {
        // Tries numbers ending 0001, 0002 and so on until no member has the phone; registered
        // numbers stay in Backend, so each call may go further.
        for (int n = 1; ; n++) {
            String phone = String.format("1370000%04d", n);
            if (member(phone) == null) {
                return phone;
            }
        }
    }

    private static JsonObject member(String phone) {
        return Backend.find("members", "phone", phone);
    }

    private static Activity start(Class<? extends Activity> c) throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /**
     * null when no user is saved, e.g. after a refused login or a log out.
     */
    private static UserObj cached() {
        return (UserObj) PreferencesUtil.getPreferences(RuntimeEnvironment.getApplication(), FinalConstant.KEY_USER);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for a toast with this text, then forgets the toasts shown so far. */
    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing keeps a later toast call from matching this same toast again.
        ShadowToast.reset();
    }

    /** Waits until an activity of this class name (or this action; null: any) is started; returns its intent. */
    private static Intent started(String what) {
        // A one-slot array because the lambda can only capture effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains every started intent on each poll; with several matches the last one wins,
            // and intents that do not match are dropped for good.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (what == null || what.equals(i.getAction())
                        || (i.getComponent() != null && what.equals(i.getComponent().getClassName()))) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
