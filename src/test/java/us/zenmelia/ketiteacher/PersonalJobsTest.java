/*
 * Exercises the teacher column, personal centre, profile editor, album and account screens end to
 * end against the Backend. Tests sign in as a chosen member, open a screen, drive it by clicks,
 * and poll with waitFor until the asynchronous answers land. Outcomes are checked three ways: on
 * the views, in the toasts, and in the Backend's member and album lists. Where a screen starts
 * another, next() takes the recorded intent, launch() runs it, and receiveResult hands the child's
 * result back by hand, because each activity is launched on its own. Tests that swap a Backend
 * handler or add a member restore it in a finally block, so the shared data stays as the other
 * tests expect.
 */
package us.zenmelia.ketiteacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;
import us.zenmelia.ketiteacher.activity.AlbumActivity;
import us.zenmelia.ketiteacher.activity.ApplyforTixianActivity;
import us.zenmelia.ketiteacher.activity.MainActivity;
import us.zenmelia.ketiteacher.activity.MineInfoActivity;
import us.zenmelia.ketiteacher.activity.MyAccountActivity;
import us.zenmelia.ketiteacher.activity.PersonalCenterActivity;
import us.zenmelia.ketiteacher.activity.SubjectRewardActivity;
import us.zenmelia.ketiteacher.activity.TeacherColumnActivity;
import us.zenmelia.ketiteacher.activity.CardExampleActivity;
import us.zenmelia.ketiteacher.constant.FinalConstant;
import us.zenmelia.ketiteacher.obj.Course;
import us.zenmelia.ketiteacher.obj.UserObj;
import us.zenmelia.ketiteacher.utils.PreferencesUtil;

import static backend.Backend.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.zenmelia.ketiteacher.AppTestRunner.launch;
import static us.zenmelia.ketiteacher.AppTestRunner.signIn;
import static us.zenmelia.ketiteacher.AppTestRunner.waitFor;

/** The teacher column, the personal centre, the profile, the album and money. */
@RunWith(AppTestRunner.class)
public class PersonalJobsTest {

    @Before
    public void mounted() {
        // Runs before every test, because the camera and album steps below write pictures to files
        // on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void teacherColumnShowsFeaturedTeachersTheirProfileAndAlbum() throws Exception {
        // signIn() without arguments signs in the runner's default member. Its data is what the
        // counts in this test rely on: two featured teachers, one banner and sixteen album
        // pictures.
        signIn();
        Activity column = open(TeacherColumnActivity.class);
        ListView rows = (ListView) column.findViewById(R.id.starteacher_listview);
        // The adapter is set only after the teacher list arrives, so the null check keeps the
        // count call from failing during the first polls.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        waitFor(() -> ((ViewGroup) column.findViewById(R.id.ll_point)).getChildCount() == 1);
        // getView with a null convertView builds a fresh row, independent of which rows the
        // ListView has laid out so far.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("周芳", text(row, R.id.ms_name));
        assertEquals("高中化学竞赛教练", text(row, R.id.ms_intro));
        // performItemClick runs the list's item listener, which starts the teacher's info screen;
        // next() then picks up that start.
        rows.performItemClick(row, 0, 0);
        Activity info = launch(next(column));
        waitFor(() -> text(info, R.id.nickname).equals("周老师"));
        assertEquals("周芳", text(info, R.id.real_name));
        assertEquals("广东省深圳市南山区", text(info, R.id.area));
        assertEquals("高一 化学", text(info, R.id.gradecourse));
        info.findViewById(R.id.teacher_album).performClick();
        Activity album = launch(next(info));
        AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.album_grid);
        waitFor(() -> grid.getAdapter().getCount() == 16);
    }

    @Test
    public void aRecycledTeacherRowShowsNoGenderForATeacherWithoutOne() throws Exception {
        // A third featured member with a name but no gender field is added to the Backend's member
        // list; the finally block removes it again so other tests still see two featured teachers.
        Backend.list("members").add(JsonParser.parseString("{id:'t9', featured:'y', truename:'郑华'}"));
        try {
            signIn();
            Activity column = open(TeacherColumnActivity.class);
            ListView rows = (ListView) column.findViewById(R.id.starteacher_listview);
            waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
            View row = rows.getAdapter().getView(0, null, rows);
            assertNotNull(((ImageView) row.findViewById(R.id.ms_gender)).getDrawable());
            // Passing the row for position 0 as convertView recycles it for position 2. The checks
            // then prove that the adapter clears the gender icon left from the first teacher,
            // instead of keeping the old drawable.
            rows.getAdapter().getView(2, row, rows);
            assertEquals("郑华", text(row, R.id.ms_name));
            assertNull(((ImageView) row.findViewById(R.id.ms_gender)).getDrawable());
        } finally {
            Backend.list("members").remove(member("t9"));
        }
    }

    @Test
    public void teacherColumnWithNoBannersOrTeachersShowsTheDefaultBanner() throws Exception {
        signIn();
        // Backend.on returns the handler it replaces, so both originals are kept and restored in
        // the finally block. While this test runs, both endpoints answer null.
        Backend.Api banners = Backend.on("carrousel/indexlist", r -> null), teachers = Backend.on("carrousel/teachers", r -> null);
        try {
            Activity column = open(TeacherColumnActivity.class);
            // The default banner shows up as the pager's background once the empty banner answer
            // has been handled.
            waitFor(() -> column.findViewById(R.id.ms_vp).getBackground() != null);
            long settled = System.currentTimeMillis() + 1000;
            // A full second of real time is let pass, so any late teacher answer would have had
            // time to install an adapter before the null check.
            waitFor(() -> System.currentTimeMillis() > settled);
            assertNull(((ListView) column.findViewById(R.id.starteacher_listview)).getAdapter());
        } finally {
            Backend.on("carrousel/indexlist", banners);
            Backend.on("carrousel/teachers", teachers);
        }
    }

    @Test
    public void summaryShowsMeAndTheSwitchKeepsItsState() throws Exception {
        // Member t5 starts with is_available not equal to y, so the first click has to turn it to
        // y.
        signIn("13900000005", "123456");
        Activity centre = open(PersonalCenterActivity.class);
        waitFor(() -> text(centre, R.id.nickname).equals("孙老师"));
        centre.findViewById(R.id.isshow_switchbtn).performClick();
        waitFor(() -> "y".equals(member("t5").get("is_available").getAsString()));
        // A reopened centre must read the saved y from the Backend, so that one more click flips
        // it back to n rather than to y again.
        Activity again = open(PersonalCenterActivity.class);
        waitFor(() -> text(again, R.id.nickname).equals("孙老师"));
        again.findViewById(R.id.isshow_switchbtn).performClick();
        waitFor(() -> "n".equals(member("t5").get("is_available").getAsString()));
    }

    @Test
    public void editedProfileIsSavedShownBackAndCompletesIt() throws Exception {
        signIn("13900000002", "123456");
        Activity centre = open(PersonalCenterActivity.class);
        centre.findViewById(R.id.teacher_person_info).performClick();
        Activity info = launch(next(centre));
        loaded(info, "李明");
        // Each edit() round trip fills in one text row: first the nickname, then the introduction,
        // the bank account and the ID number, all checked in the Backend below.
        edit(info, R.id.nickname_fix, R.id.nickname, R.id.save_nickname, "李老师");
        edit(info, R.id.intro_fix, R.id.intro, R.id.save_intro, "初一数学");
        edit(info, R.id.bank_account_fix, R.id.bankhao, R.id.save_bank_account, "6222020200999900001");
        edit(info, R.id.id_passport_card_fix, R.id.sfzhz, R.id.save_number, "110101198502023456");
        info.findViewById(R.id.realname_fix).performClick();
        Intent realname = next(info);
        Activity editor = launch(realname);
        // The editor's switch is clicked once before saving. The is_open check below expects y
        // afterwards.
        editor.findViewById(R.id.isshow_switchbtn).performClick();
        editor.findViewById(R.id.save_realname).performClick();
        // The editor was launched on its own, so its answer reaches the profile screen only
        // through receiveResult.
        shadowOf(info).receiveResult(realname, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        info.findViewById(R.id.area_fix).performClick();
        // Confirming the wheel with its first entry gives district 110101, which shows later as
        // the first area string.
        ShadowDialog.getLatestDialog().findViewById(R.id.whellview_sure).performClick();
        // The area wheel must close before the school wheel opens, because loaded() shows that the
        // school choices depend on the district.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        info.findViewById(R.id.school_fix).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.whellview_sure).performClick();
        info.findViewById(R.id.bank_fix).performClick();
        // The bank wheel's first entry is saved as bank 31 and shown back as the bank name below.
        ShadowDialog.getLatestDialog().findViewById(R.id.whellview_sure).performClick();
        info.findViewById(R.id.grade_course_fix).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AdapterView<?> courses = (AdapterView<?>) popup.getContentView().findViewById(R.id.course_grid);
        // A tap on position 2 of the course grid, then the popup's sure button. The saved
        // course_ids are then expected to hold exactly 2 and 3.
        courses.performItemClick(null, 2, 2);
        popup.getContentView().findViewById(R.id.grade_course_sure_btn).performClick();
        info.findViewById(R.id.show_sf_hz_picture).performClick();
        // The ID-card photo row opens the same camera-or-gallery dialog that shoot() answers, and
        // the picture is uploaded as id_photo.
        shoot(info);
        info.findViewById(R.id.shili).performClick();
        assertTrue(launch(next(info)) instanceof CardExampleActivity);
        // The save succeeds only because every required field was filled above; its toast comes
        // before the screen finishes.
        info.findViewById(R.id.myinfo_save).performClick();
        toast("保存成功");
        assertTrue(info.isFinishing());

        JsonObject t2 = member("t2");
        // All saved fields are compared in one joined string, so a failure shows every value at
        // once; complete turns true once the save goes through.
        assertEquals("李老师|初一数学|31|6222020200999900001|110101198502023456|110101|502|y|true",
                String.join("|", s(t2, "nickname"), s(t2, "introduction"), s(t2, "bank"), s(t2, "bank_account"),
                        s(t2, "id_no"), s(t2, "district_id"), s(t2, "school_id"), s(t2, "is_open"), s(t2, "complete")));
        ArrayList<String> courseIds = new ArrayList<>();
        for (JsonElement e : t2.getAsJsonArray("course_ids")) {
            courseIds.add(e.getAsString());
        }
        // containsAll together with the size check means exactly ids 2 and 3, in any order.
        assertTrue(courseIds.containsAll(Arrays.asList("2", "3")) && courseIds.size() == 2);
        assertTrue(s(t2, "id_photo").startsWith(Backend.HOST + "/files/"));

        // A new profile screen reads everything back from member/info, which shows that the save
        // reached the Backend and was not only held in the first screen.
        Activity back = open(MineInfoActivity.class);
        waitFor(() -> text(back, R.id.nickname).equals("李老师"));
        assertEquals("北京市北京市东城区|东城第一中学|中国工商银行|初一数学", text(back, R.id.area) + "|" + text(back, R.id.school)
                + "|" + text(back, R.id.bank_what) + "|" + text(back, R.id.intro));
        // as member/info builds course_name: the saved grades' names, then the courses'
        assertEquals("初一 数学、英语", text(back, R.id.grade_course));
        Activity main = open(MainActivity.class);
        // The main screen's subject-reward entry only has to start SubjectRewardActivity; that
        // screen itself is not launched.
        main.findViewById(R.id.subject_reward).performClick();
        assertEquals(SubjectRewardActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void newAvatarIsKeptAndShownInTheSummary() throws Exception {
        signIn("13900000005", "123456");
        Activity centre = open(PersonalCenterActivity.class);
        centre.findViewById(R.id.teacher_person_info).performClick();
        Intent profile = next(centre);
        Activity info = launch(profile);
        loaded(info, "孙强");
        info.findViewById(R.id.mine_picture).performClick();
        // shoot() returns the bytes it wrote for the camera, so they can be compared with what the
        // Backend stored.
        byte[] sent = shoot(info);
        // Seeded photos carry seed- in their URL, so a URL without it means the new upload has
        // been saved.
        waitFor(() -> !member("t5").get("photo").getAsString().contains("seed-"));
        String photo = member("t5").get("photo").getAsString();
        // The Backend keys its files by the name after the last slash; for a URL ending in
        // /files/x.png the key is x.png.
        assertTrue(Arrays.equals(sent, Backend.files.get(photo.substring(photo.lastIndexOf('/') + 1))));
        info.findViewById(R.id.back).performClick();
        // A cancelled result still makes the centre refresh. Universal Image Loader's memory-cache
        // keys begin with the image URI followed by a size suffix, hence startsWith.
        shadowOf(centre).receiveResult(profile, Activity.RESULT_CANCELED, null);
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(photo)));
    }

    @Test
    public void submittedProfileGoesUnderReviewAndTurnsReadOnly() throws Exception {
        signIn("13900000003", "123456");
        Activity info = open(MineInfoActivity.class);
        loaded(info, "赵敏");
        // Submitting sets the member's audit to standby and finishes the screen with a toast.
        info.findViewById(R.id.submit_audit).performClick();
        toast("提交成功");
        assertTrue(info.isFinishing());
        assertEquals("standby", s(member("t3"), "audit"));
        Activity again = open(MineInfoActivity.class);
        loaded(again, "赵敏");
        // Reopened under review, the screen shows the review state, hides the submit button and
        // refuses edits.
        assertEquals("审核中", text(again, R.id.audit_state_teacher));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.submit_audit).getVisibility());
        again.findViewById(R.id.nickname_fix).performClick();
        toast("资料审核中，昵称不可编辑");
        again.findViewById(R.id.myinfo_save).performClick();
        toast("资料审核中，保存按钮不可编辑");
        // Neither refused click may start an editor; a null next intent proves that.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void albumDeletesTheSelectedAndUploadsNewPhotos() throws Exception {
        signIn("13900000005", "123456");
        Activity album = open(AlbumActivity.class);
        AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.album_grid);
        // Member t5 starts with two pictures.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        album.findViewById(R.id.album_edit_btn).performClick();
        // In edit mode a tap selects the cell instead of opening the viewer, and the delete dialog
        // counts the selection.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        album.findViewById(R.id.delete_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定从相册中删除这1张图片吗", AppTestRunner.text(confirm.findViewById(R.id.customdialog_message)));
        confirm.findViewById(R.id.customdialog_positive).performClick();
        toast("删除成功");
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // Album id 601 is the picture that was selected and deleted.
        assertFalse(album("t5").contains("601"));

        album.findViewById(R.id.uploading_btn).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = next(album);
        File picture = File.createTempFile("album", ".png");
        // A copy of a bundled drawable in a temp file serves as the picked picture, so the upload
        // reads a real file.
        Files.copy(Paths.get("src/main/res/drawable/nan.png"), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pathList", new ArrayList<>(Arrays.asList(picture.getPath()))));
        toast("上传成功");
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(2, album("t5").size());
    }

    @Test
    public void accountShowsTheBalanceAndBothHistories() throws Exception {
        signIn();
        Activity account = open(MyAccountActivity.class);
        ListView rows = (ListView) account.findViewById(R.id.act_myaccount__lv);
        // The default account starts with three income rows and a balance of 250.
        waitFor(() -> rows.getAdapter().getCount() == 3);
        assertEquals("250", text(account, R.id.act_myaccount_sum));
        assertEquals("+150", text(rows.getAdapter().getView(0, null, rows), R.id.act_myaccount_listitem_money));
        account.findViewById(R.id.tixian_model).performClick();
        // The withdrawal tab reloads the list with that account's single withdrawal.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("-100", text(rows.getAdapter().getView(0, null, rows), R.id.act_myaccount_listitem_money));
    }

    @Test
    public void withdrawalLowersTheBalanceAndIsListed() throws Exception {
        signIn("13900000007", "123456");
        Activity account = open(MyAccountActivity.class);
        // Member t7 starts with 300, enough for the form's minimum of 100.
        waitFor(() -> text(account, R.id.act_myaccount_sum).equals("300"));
        account.findViewById(R.id.act_myaccount_tixian).performClick();
        Intent apply = next(account);
        Activity form = launch(apply);
        // The form fills in the member's bank name and account number from the Backend before the
        // amount is typed.
        waitFor(() -> text(form, R.id.txsq_account_type).equals("中国工商银行"));
        assertEquals("可提取学币300学币", text(form, R.id.ketiqu_xuebi_num));
        assertEquals("6222020200777788889", text(form, R.id.txsq_account_number));
        ((EditText) form.findViewById(R.id.can_get_xuebi)).setText("120");
        form.findViewById(R.id.txsq_submit).performClick();
        waitFor(form::isFinishing);
        // An OK result makes the account screen reload. With 300 − 120 = 180, the new balance and
        // a single -120 row are expected.
        shadowOf(account).receiveResult(apply, Activity.RESULT_OK, null);
        ListView rows = (ListView) account.findViewById(R.id.act_myaccount__lv);
        waitFor(() -> text(account, R.id.act_myaccount_sum).equals("180") && rows.getAdapter().getCount() == 1);
        assertEquals("-120", text(rows.getAdapter().getView(0, null, rows), R.id.act_myaccount_listitem_money));
    }

    @Test
    public void saveNamesTheFirstMissingFieldAndSubmitNeedsASavedProfile() throws Exception {
        signIn("13900000004", "123456");
        Activity info = open(MineInfoActivity.class);
        // Member t4 has no real name, so loaded waits for an empty field.
        loaded(info, "");
        info.findViewById(R.id.myinfo_save).performClick();
        // Save stops at the first missing field: the nickname first, then, once that is filled in,
        // the real name.
        toast("资料不完善，请输入您的昵称!");
        edit(info, R.id.nickname_fix, R.id.nickname, R.id.save_nickname, "新老师");
        info.findViewById(R.id.myinfo_save).performClick();
        toast("资料不完善，请输入您的真实姓名!");
        info.findViewById(R.id.submit_audit).performClick();
        // Submitting needs a profile saved as complete, so complete stays false in the Backend.
        toast("请您完善资料并保存后提交审核!");
        assertEquals("false", s(member("t4"), "complete"));
    }

    @Test
    public void reopenedGradeCoursePopupTogglesTheFirstGradesCourses() throws Exception {
        signIn("13900000004", "123456");
        Activity info = open(MineInfoActivity.class);
        loaded(info, "");
        info.findViewById(R.id.grade_course_fix).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((AdapterView<?>) popup.findViewById(R.id.grade_grid)).performItemClick(null, 1, 1);
        popup.findViewById(R.id.grade_course_cancel_btn).performClick();
        // opened again it shows the first grade, 初一, and a tap picks that grade's 英语
        info.findViewById(R.id.grade_course_fix).performClick();
        // course_grid is read from the view captured at the first opening, so this check assumes
        // the popup reuses its content view when it opens again.
        AdapterView<?> courses = (AdapterView<?>) popup.findViewById(R.id.course_grid);
        courses.performItemClick(null, 2, 2);
        Course english = (Course) courses.getAdapter().getItem(2);
        assertEquals("英语", english.getName());
        assertTrue(english.isSelected());
    }

    @Test
    public void answersWithoutDataLeaveTheProfileScreenStanding() throws Exception {
        signIn("13900000007", "123456");
        // member/info answers null while the first screen loads, leaving it with empty fields; the
        // original handler comes back before anything else is done.
        Backend.Api info = Backend.on("member/info", r -> null);
        Activity empty;
        try {
            empty = open(MineInfoActivity.class);
            loaded(empty, "");
        } finally {
            Backend.on("member/info", info);
        }
        empty.findViewById(R.id.myinfo_save).performClick();
        // With no data loaded, save must keep the screen open instead of finishing.
        assertFalse(empty.isFinishing());

        Activity loaded = open(MineInfoActivity.class);
        loaded(loaded, "吴刚");
        // A save answer without data must still count as success: the screen finishes and the
        // cached user is marked complete.
        Backend.Api save = Backend.on("member/saveTeacher", r -> null);
        try {
            loaded.findViewById(R.id.myinfo_save).performClick();
            waitFor(loaded::isFinishing);
        } finally {
            Backend.on("member/saveTeacher", save);
        }
        assertEquals("true", ((UserObj) PreferencesUtil.getPreferences(loaded, FinalConstant.KEY_USER)).getComplete());
    }

    @Test
    public void anApprovedProfileKeepsItsFixedRows() throws Exception {
        signIn();
        Activity info = open(MineInfoActivity.class);
        loaded(info, "王丽");
        // The default member is approved, so gender, bank, submit and the real-name editor are all
        // locked.
        info.findViewById(R.id.gender_fix).performClick();
        toast("状态正常，性别不可编辑");
        info.findViewById(R.id.bank_fix).performClick();
        toast("状态正常，收款银行不可编辑");
        info.findViewById(R.id.submit_audit).performClick();
        toast("教师状态为已通过，不需要提交审核");
        info.findViewById(R.id.realname_fix).performClick();
        Activity editor = launch(next(info));
        assertFalse(editor.findViewById(R.id.edit_realname).isEnabled());
    }

    @Test
    public void withdrawalNeedsAHundredWithinTheBalance() throws Exception {
        signIn("13900000005", "123456");
        Activity poor = open(MyAccountActivity.class);
        // Member t5 has only 50, so the account screen refuses to open the form at all.
        waitFor(() -> text(poor, R.id.act_myaccount_sum).equals("50"));
        poor.findViewById(R.id.act_myaccount_tixian).performClick();
        toast("您的账户少于100学币，无法提现");
        // The form is launched directly with sum 50 to reach its own check below 100, which the
        // account screen would otherwise block.
        Activity form = launch(new Intent(RuntimeEnvironment.getApplication(), ApplyforTixianActivity.class).putExtra("sum", "50"));
        waitFor(() -> text(form, R.id.ketiqu_xuebi_num).equals("可提取学币50学币") && form.findViewById(R.id.ketiqu_ll_all).getVisibility() == View.VISIBLE);
        form.findViewById(R.id.txsq_submit).performClick();
        toast("总学币数小于100学币，暂时无法提取");

        // Signing in again as the default member, whose 250 lets each amount rule be reached in
        // turn: empty, above the sum, below 100.
        signIn();
        Activity rich = launch(new Intent(RuntimeEnvironment.getApplication(), ApplyforTixianActivity.class).putExtra("sum", "250"));
        EditText amount = (EditText) rich.findViewById(R.id.can_get_xuebi);
        rich.findViewById(R.id.txsq_submit).performClick();
        toast("请输入提取学币");
        amount.setText("251");
        rich.findViewById(R.id.txsq_submit).performClick();
        toast("请输入正确的提取学币数目");
        amount.setText("99");
        rich.findViewById(R.id.txsq_submit).performClick();
        toast("提取学币数应不能小于100学币");
        // 25000000000 is beyond int's 2147483647, and it must get the same invalid-amount toast as
        // 251 rather than stop the screen.
        amount.setText("25000000000");
        rich.findViewById(R.id.txsq_submit).performClick();
        toast("请输入正确的提取学币数目");
        assertFalse(rich.isFinishing());
    }

    @Test
    public void albumSelectionTogglesAndTheWallHoldsSixteen() throws Exception {
        signIn("13900000006", "123456");
        Activity album = open(AlbumActivity.class);
        AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.album_grid);
        // Member t6 holds the sixteen pictures that fill the wall, so upload is refused.
        waitFor(() -> grid.getAdapter().getCount() == 16);
        album.findViewById(R.id.uploading_btn).performClick();
        toast("照片墙已满，无法上传");
        album.findViewById(R.id.album_edit_btn).performClick();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // A second tap on the same cell clears its selection, so delete finds nothing selected.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        album.findViewById(R.id.delete_btn).performClick();
        toast("请选择照片");
        // This click leaves edit mode, so the next tap opens the picture viewer instead of
        // selecting.
        album.findViewById(R.id.album_edit_btn).performClick();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("us.zenmelia.ketiteacher.activity.BanerActivity", next(album).getComponent().getClassName());
        assertEquals(16, album("t6").size());
    }

    @Test
    public void albumSelectionPastTheCellsOnScreenAndAnOfflineDeleteKeepsThePictures() throws Exception {
        signIn("13900000006", "123456");
        Activity album = open(AlbumActivity.class);
        AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.album_grid);
        waitFor(() -> grid.getAdapter().getCount() == 16);
        // The grid must have fewer children than pictures, so the taps below reach a cell that is
        // laid out only after scrolling.
        assertTrue("some cells are off screen", grid.getChildCount() < 16);
        album.findViewById(R.id.album_edit_btn).performClick();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Leaving and re-entering edit mode clears the earlier selection; the tap after it selects
        // cell 0 again.
        album.findViewById(R.id.album_edit_btn).performClick();
        album.findViewById(R.id.album_edit_btn).performClick();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        album.findViewById(R.id.uploading_btn).performClick();
        toast("照片墙已满，无法上传");
        grid.setSelection(15);
        // setSelection only schedules the scroll; idling the main looper lays out the cells so the
        // last child is position 15.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View last = grid.getChildAt(grid.getChildCount() - 1);
        grid.performItemClick(last, 15, 15);
        grid.performItemClick(last, 15, 15);
        // Two taps on position 15 select and then clear it, so its check bar is GONE; the third
        // tap selects it again.
        assertEquals(View.GONE, last.findViewById(R.id.pic_bar).getVisibility());
        grid.performItemClick(last, 15, 15);
        album.findViewById(R.id.delete_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定从相册中删除这1张图片吗", AppTestRunner.text(confirm.findViewById(R.id.customdialog_message)));
        // Removing the active network makes the confirmed delete fail with the network toast.
        shadowOf((ConnectivityManager) album.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        confirm.findViewById(R.id.customdialog_positive).performClick();
        toast("网络异常，请检查网络设置");
        // After a failed delete both the grid and the Backend's album still hold all sixteen
        // pictures.
        assertEquals("the pictures stay until the stand-in deletes them", 16, grid.getAdapter().getCount());
        assertEquals(16, album("t6").size());
    }

    /** Launches a screen, first dropping the starts that earlier screens left unread. */
    private static Activity open(Class<? extends Activity> screen) throws Exception {
        // Drains the application's queue of started intents, so that next() sees only starts made
        // by the new screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits until the profile screen has loaded the member with this real name and the schools of its district. */
    private static void loaded(Activity info, String truename) {
        // A dialog still showing means the district's school list is loading; both conditions must
        // hold before the profile can be used.
        waitFor(() -> text(info, R.id.realname).equals(truename) && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens an editor from a profile row, types the value, saves, and hands the result back. */
    private static void edit(Activity info, int row, int field, int save, String value) throws Exception {
        info.findViewById(row).performClick();
        Intent opened = next(info);
        Activity editor = launch(opened);
        ((EditText) editor.findViewById(field)).setText(value);
        editor.findViewById(save).performClick();
        // The result intent the editor set on save is fed back to the profile screen, which then
        // shows the new value.
        shadowOf(info).receiveResult(opened, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    /** Takes a photo from the open camera-or-gallery dialog: the camera writes a picture where asked. */
    private static byte[] shoot(Activity a) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.perfectinfo_dialog_takefhoto).performClick();
        Intent camera = next(a);
        // The camera intent names its output file in EXTRA_OUTPUT; the test writes the picture
        // there itself, since no camera app runs.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The parent folder may not exist yet, and the copy would fail without it.
        new File(out.getPath()).getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/res/drawable/nv.png"), Paths.get(out.getPath()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // With EXTRA_OUTPUT the picture is in the file, so the result carries no data intent.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        return Files.readAllBytes(Paths.get(out.getPath()));
    }

    private static Intent next(Activity a) {
        Intent[] found = new Intent[1];
        // A one-slot array lets the lambda store the intent it polled, since it cannot assign a
        // local variable.
        waitFor(() -> (found[0] = shadowOf(a).getNextStartedActivity()) != null);
        return found[0];
    }

    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting the toasts means a later call cannot be satisfied by an older toast with the
        // same text.
        ShadowToast.reset();
    }

    private static String text(Activity a, int id) {
        return AppTestRunner.text(a.findViewById(id));
    }

    private static String text(View parent, int id) {
        return AppTestRunner.text(parent.findViewById(id));
    }

    private static JsonObject member(String id) {
        // Looks up the member's JsonObject in the Backend by its id, so tests can read saved
        // fields.
        return Backend.find("members", "id", id);
    }

    /** The album ids the stand-in holds for a member. */
    private static ArrayList<String> album(String memberId) {
        ArrayList<String> ids = new ArrayList<>();
        // Keeps only the album rows whose member_id matches, and collects their album_id values.
        for (JsonElement e : Backend.where(Backend.list("albums"), "member_id", memberId)) {
            ids.add(s(e.getAsJsonObject(), "album_id"));
        }
        return ids;
    }
}
