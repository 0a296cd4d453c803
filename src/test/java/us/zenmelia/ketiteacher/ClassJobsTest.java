/*
 * Drives the teacher's class screens end to end under AppTestRunner: the class list, creating,
 * editing and deleting a class, materials and homework, invitations, members, student profiles,
 * form checks and paging. Each test signs in first, since screens read the cached user, then
 * launches screens, clicks views and waits on the main looper until the asynchronous replies show.
 * Assertions read both the widgets and the Backend records, which every test shares, so tests that
 * change data first make their own class with addClass under a fresh id. The helpers at the end
 * turn widget work into single calls: launching, tabbing, wheel and date picks, and reading texts
 * joined by "/".
 */
package us.zenmelia.ketiteacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import backend.Backend;
import us.zenmelia.ketiteacher.activity.BanerInfoActivity;
import us.zenmelia.ketiteacher.activity.DataTaskInfoActivity;
import us.zenmelia.ketiteacher.activity.FoundGradeActivity;
import us.zenmelia.ketiteacher.activity.GradeInfoActivity;
import us.zenmelia.ketiteacher.activity.InviteActivity;
import us.zenmelia.ketiteacher.activity.MineGradeActivity;
import us.zenmelia.ketiteacher.activity.MineInfoActivity;
import us.zenmelia.ketiteacher.activity.PhotoGrallyActivity;
import us.zenmelia.ketiteacher.activity.StudentInfoActivity;
import us.zenmelia.ketiteacher.activity.UploadDataActivity;
import us.zenmelia.ketiteacher.activity.XSAlbumActivity;
import us.zenmelia.ketiteacher.fragment.GradeDataFragment;
import us.zenmelia.ketiteacher.fragment.GradeFragment;
import us.zenmelia.ketiteacher.obj.ClassListObj;
import us.zenmelia.ketiteacher.utils.SPUtil;
import us.zenmelia.ketiteacher.view.DateWheelView;
import us.zenmelia.ketiteacher.view.WheelView;

import static backend.Backend.find;
import static backend.Backend.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static us.zenmelia.ketiteacher.AppTestRunner.launch;
import static us.zenmelia.ketiteacher.AppTestRunner.signIn;
import static us.zenmelia.ketiteacher.AppTestRunner.waitFor;
import static us.zenmelia.ketiteacher.QuestionJobsTest.nextPageAfterFailures;
import static us.zenmelia.ketiteacher.QuestionJobsTest.put;
import static us.zenmelia.ketiteacher.QuestionJobsTest.shown;

/** The teacher's classes, their materials, invitations and members, against the stand-in. */
@RunWith(AppTestRunner.class)
public class ClassJobsTest {

    @Test
    public void listShowsMyClassesWithTheirReviewStateAndOpensOne() throws Exception {
        signIn();
        GradeFragment list = classList();
        Activity host = list.getActivity();
        // The list fills asynchronously, so row() returns -1 until the reply arrives; waiting for
        // the later class 602 means 601 is there too.
        waitFor(() -> row(list, "602") >= 0);
        // getView with a null convertView builds a fresh row from the adapter, so the check does
        // not depend on which rows the ListView has laid out.
        View approved = list.cmh_lv.getAdapter().getView(row(list, "601"), null, list.cmh_lv);
        View review = list.cmh_lv.getAdapter().getView(row(list, "602"), null, list.cmh_lv);
        assertEquals("初一数学3班/2", texts(approved, R.id.tv_grade_school, R.id.tv_number));
        assertEquals(View.GONE, approved.findViewById(R.id.tv_status).getVisibility());
        assertEquals("高一化学提高班/审核中", texts(review, R.id.tv_grade_school, R.id.tv_status));
        review.findViewById(R.id.rl_class_item).performClick();
        // next() skips any other screens started meanwhile and returns the first start of
        // GradeInfoActivity; its class_id extra must be the tapped row's id.
        assertEquals("602", next(host, GradeInfoActivity.class).intent.getStringExtra("class_id"));
    }

    @Test
    public void createClassThenItIsListedWithItsBasicInfo() throws Exception {
        signIn();
        GradeFragment list = classList();
        Activity host = list.getActivity();
        host.findViewById(R.id.found_grade).performClick();
        // The start is kept so that its result can be handed back to the host later, as the phone
        // would do when the create screen finishes.
        IntentForResult started = next(host, FoundGradeActivity.class);
        Activity a = launch(started.intent);
        // The teacher's name appears only after the form's data has loaded; picking before that
        // confirms nothing.
        waitFor(() -> text(a, R.id.tv_teacher_name).equals("王丽"));
        pick(a, R.id.rl_found_school, "海淀实验中学");
        pick(a, R.id.rl_found_grade, "初一");
        pick(a, R.id.rl_found_kemu, "数学");
        type(a, R.id.et_houzhuo, "(9)班");
        type(a, R.id.et_class_introduction, "周末答疑");
        type(a, R.id.tv_mon1, "数学");
        type(a, R.id.tv_fri14, "自习");
        // pickDate returns today plus one year in the given pattern, computed from the local
        // Calendar, so it matches the saved expiry only if the picker lands on the same day.
        String expire = pickDate(a, R.id.rl_expiry_date, 1, "yyyy-MM-dd");
        // A school class shows the weekly schedule block.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_class_period).getVisibility());
        a.findViewById(R.id.bt_submit).performClick();
        waitFor(a::isFinishing);
        assertEquals("班级创建成功", ShadowToast.getTextOfLatestToast());
        // 120 is the result code the host receives for a created class.
        assertEquals(120, shadowOf(a).getResultCode());
        JsonObject c = find("classes", "name", "初一数学(9)班");
        // Each schedule day is stored as 14 comma-separated slots: the Monday first-slot text
        // followed by 13 commas gives exactly 14 fields, with only the first one filled.
        assertEquals("1/501/7/2/y/pass/" + expire + "/数学" + ",".repeat(13), fields(c, "teacher_id", "school_id",
                "grade_id", "course_id", "is_school", "audit", "expire_at", "schedule_mon"));
        // Feeding the result back to the host makes it reload the list, which must then contain
        // the new class.
        shadowOf(host).receiveResult(started.intent, 120, new Intent());
        waitFor(() -> row(list, s(c, "class_id")) >= 0);
        FragmentActivity info = openClass(s(c, "class_id"));
        // The basic-info tab is chosen before reading its fields, since the data tab is the one
        // shown first.
        tab(info, R.id.rg_grade_basic_message);
        waitFor(() -> text(info, R.id.tv_class_name).equals("初一数学(9)班"));
        assertEquals("周末答疑/数学/自习/" + expire, text(info, R.id.tv_class_introduce,
                R.id.tv_mon1, R.id.tv_fri14, R.id.tv_class_time));
    }

    @Test
    public void editBasicInfoOfASchoolClass() throws Exception {
        // A fresh school class per test, so the edits below touch no record another test reads.
        String id = addClass(true);
        signIn();
        FragmentActivity a = openClass(id);
        tab(a, R.id.rg_grade_basic_message);
        waitFor(() -> text(a, R.id.tv_class_introduce).equals("测试介绍"));
        // class_sn is "BJ" plus the id, as addClass writes it.
        assertEquals("BJ" + id + "/海淀实验中学/初一/数学/王丽", text(a, R.id.tv_class_id,
                R.id.tv_school_name, R.id.tv_nianji, R.id.tv_course, R.id.tv_teacher_name));
        // The coin block stays hidden for a school class; a non-school class shows it instead.
        assertEquals(View.GONE, a.findViewById(R.id.ll_period_xuebi).getVisibility());
        // An empty introduction is refused on the screen, before any request is made.
        type(a, R.id.tv_class_introduce, "");
        a.findViewById(R.id.bt_preservation).performClick();
        assertEquals("班级介绍不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.tv_class_introduce, "改为每周三次课");
        type(a, R.id.tv_tue2, "数学");
        a.findViewById(R.id.bt_preservation).performClick();
        toast("保存成功");
        // The second Tuesday slot lands after one leading comma and is followed by 12 more, again
        // 14 slots in all.
        assertEquals("改为每周三次课/," + "数学" + ",".repeat(12), fields(find("classes", "class_id", id), "introduction", "schedule_tue"));
    }

    @Test
    public void deleteClassAndItLeavesTheList() throws Exception {
        String id = addClass(true);
        signIn();
        GradeFragment list = classList();
        Activity host = list.getActivity();
        waitFor(() -> row(list, id) >= 0);
        // The row is reached through a freshly built view and its item layout is clicked, as a tap
        // on the list would do.
        list.cmh_lv.getAdapter().getView(row(list, id), null, list.cmh_lv).findViewById(R.id.rl_class_item).performClick();
        IntentForResult opened = next(host, GradeInfoActivity.class);
        FragmentActivity a = (FragmentActivity) launch(opened.intent);
        tab(a, R.id.rg_grade_basic_message);
        a.findViewById(R.id.rl_delete).performClick();
        // dialogWith waits until the confirm dialog with a title exists, since it may appear only
        // after a looper pass.
        Dialog d = dialogWith(R.id.wheel_tv_title);
        assertEquals("删除班级基本信息", AppTestRunner.text(d.findViewById(R.id.wheel_tv_title)));
        d.findViewById(R.id.wheel_bt_sure).performClick();
        waitFor(a::isFinishing);
        assertEquals("班级已删除", ShadowToast.getTextOfLatestToast());
        // 130 is the result code for a deleted class; the host reloads its list on receiving it.
        assertEquals(130, shadowOf(a).getResultCode());
        assertNull(find("classes", "class_id", id));
        shadowOf(host).receiveResult(opened.intent, 130, new Intent());
        // Both conditions are needed: an empty or not-yet-loaded list would also lack the deleted
        // id.
        waitFor(() -> row(list, id) < 0 && row(list, "601") >= 0);
    }

    @Test
    public void browseMaterialsAndHomeworkAndOpenTheirDetails() throws Exception {
        signIn();
        FragmentActivity a = openClass("601");
        ListView lv = (ListView) a.findViewById(R.id.grade_data_lv);
        // Class 601 has exactly one homework item and one material item in the seed, and the
        // homework sorts first.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals("初一数学3班", text(a, R.id.tv_title));
        View homework = lv.getAdapter().getView(0, null, lv);
        assertEquals("第一章练习/2026-09-02 18:30", texts(homework, R.id.tv_title, R.id.tv_data_time));
        homework.findViewById(R.id.rl_data_item).performClick();
        Activity d = launch(next(a, DataTaskInfoActivity.class).intent);
        waitFor(() -> text(d, R.id.tv_title_centent).equals("[作业]第一章练习"));
        // Five fields of the detail screen are compared at once through their texts joined by "/".
        assertEquals("上传人：王丽/独立完成，写出过程/2026-09-08 20:00/已短信提醒/已提醒2名学生", text(d,
                R.id.tv_upload_teacher, R.id.tv_requirement, R.id.tv_task_time, R.id.tv_notice_info, R.id.tv_notice_summary));
        assertEquals(2, ((ListView) d.findViewById(R.id.notice_lv)).getAdapter().getCount());
        // The screen is opened directly with a material's file_id; materials hide the
        // homework-only type block.
        Activity m = launch(new Intent(getApplication(), DataTaskInfoActivity.class).putExtra("file_id", "901"));
        ListView files = (ListView) m.findViewById(R.id.lv);
        waitFor(() -> files.getAdapter().getCount() == 2);
        assertEquals(View.GONE, m.findViewById(R.id.ll_type).getVisibility());
        // performItemClick passes the tapped position 1, which the viewer must receive as its
        // start position.
        files.performItemClick(files.getAdapter().getView(1, null, files), 1, 1);
        Intent viewer = next(m, BanerInfoActivity.class).intent;
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(2, viewer.getParcelableArrayListExtra("list").size());
    }

    @Test
    public void uploadHomeworkWithAPictureAndSmsReminder() throws Exception {
        // Student s2 is the only member, so the SMS reminder's send list holds that one student.
        String id = addClass(true, "s2");
        signIn();
        FragmentActivity a = openClass(id);
        // Waiting until the progress bar is gone means the initially empty list has loaded before
        // the upload starts.
        waitFor(() -> a.findViewById(R.id.data_pb).getVisibility() == View.GONE);
        a.findViewById(R.id.upload_data).performClick();
        IntentForResult started = next(a, UploadDataActivity.class);
        Activity u = launch(started.intent);
        // Choosing the homework type shows the deadline row used next.
        u.findViewById(R.id.rb_task).performClick();
        type(u, R.id.class_title, "第二章作业");
        type(u, R.id.et_demand, "写在作业本上");
        String deadline = pickDate(u, R.id.iv_zuoye_time, 1, "yyyy-MM-dd HH:mm");
        // The switch turns the SMS reminder on, which is stored as is_sms y.
        u.findViewById(R.id.bt_switch).performClick();
        u.findViewById(R.id.pic_submit).performClick();
        // Item 1 of the picture dialog is the gallery; its result carries the chosen paths under
        // pathList.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File pic = Files.write(new File(u.getCacheDir(), "board.png").toPath(), new byte[]{1, 2, 3, 4}).toFile();
        shadowOf(u).receiveResult(next(u, PhotoGrallyActivity.class).intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pathList", new ArrayList<>(Arrays.asList(pic.getPath()))));
        u.findViewById(R.id.pic_submit).performClick();
        // Item 0 is the camera; the app passes the file it expects in EXTRA_OUTPUT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult camera = shadowOf(u).getNextStartedActivityForResult();
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writing bytes to that file before the result stands in for the photo the camera app
        // would save there.
        Files.write(shot.toPath(), new byte[]{5, 6});
        // A null data intent is passed, as the camera returns its picture through the output file
        // only.
        shadowOf(u).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ListView picked = (ListView) u.findViewById(R.id.upload_pic);
        // The gallery picture was added first, so the camera shot is row 1.
        assertEquals(shot.getName(), texts(picked.getAdapter().getView(1, null, picked), R.id.pic_name));
        u.findViewById(R.id.class_submit).performClick();
        waitFor(u::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // 690 is the result code the class screen takes as a finished upload.
        assertEquals(690, shadowOf(u).getResultCode());
        JsonObject f = find("files", "title", "第二章作业");
        // send_list is compared as the JSON array text, so both the name and the array form are
        // checked.
        assertEquals(id + "/homework/y/" + deadline + "/写在作业本上/[\"李红\"]",
                fields(f, "class_id", "type", "is_sms", "deliver_at", "requirement") + "/" + f.get("send_list"));
        assertEquals(2, f.getAsJsonArray("accessery").size());
        String url = s(f.getAsJsonArray("accessery").get(1).getAsJsonObject(), "url");
        // The uploaded file is found in Backend.files by the last segment of its URL, which shows
        // its bytes reached the upload endpoint.
        assertNotNull(Backend.files.get(url.substring(url.lastIndexOf('/') + 1)));
        shadowOf(a).receiveResult(started.intent, 690, new Intent());
        ListView lv = (ListView) a.findViewById(R.id.grade_data_lv);
        // Only the new homework exists for this fresh class, so the reloaded list holds one row.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("第二章作业", texts(lv.getAdapter().getView(0, null, lv), R.id.tv_title));
    }

    @Test
    public void aFailedUploadLeavesNoPictureBehindForTheNextOne() throws Exception {
        String id = addClass(true);
        JsonObject c = find("classes", "class_id", id);
        // The shared record is changed while holding the lock on Backend.class, so the change
        // cannot interleave with any code that synchronizes on that class.
        synchronized (Backend.class) {
            c.addProperty("audit", "standby");
        }
        signIn();
        Activity u = launch(new Intent(getApplication(), UploadDataActivity.class).putExtra("class_id", id));
        type(u, R.id.class_title, "第三章资料");
        ListView picked = (ListView) u.findViewById(R.id.upload_pic);
        // Each call writes a new picture file into the cache dir and returns it as a gallery pick.
        pickFromGallery(u, "first.png");
        u.findViewById(R.id.class_submit).performClick();
        toast("审核未通过班级不能上传资料");
        // The failed submit must also empty the picked list, or the first picture would be
        // uploaded again with the second.
        assertEquals("the list shows that the pictures are gone", 0, picked.getCount());
        synchronized (Backend.class) {
            c.addProperty("audit", "pass");
        }
        pickFromGallery(u, "second.png");
        u.findViewById(R.id.class_submit).performClick();
        waitFor(u::isFinishing);
        // With the class approved again, the stored file holds only the second picture.
        assertEquals(1, find("files", "title", "第三章资料").getAsJsonArray("accessery").size());
    }

    @Test
    public void inviteStudentsThenSeeThemInvitedAndInviteAgain() throws Exception {
        String id = addClass(true);
        signIn();
        FragmentActivity a = openClass(id);
        tab(a, R.id.rg_grade_student);
        a.findViewById(R.id.rl_invite).performClick();
        IntentForResult started = next(a, InviteActivity.class);
        Activity draft = launch(started.intent);
        // The draft mixes a phone number and a student number, separated by a comma and space.
        type(draft, R.id.et_content, "15900000004, XS0003");
        // Saving keeps the draft locally without sending anything.
        draft.findViewById(R.id.bt_conserve).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Launching the same intent again must show the saved draft.
        Activity inv = launch(started.intent);
        assertEquals("15900000004, XS0003", text(inv, R.id.et_content));
        inv.findViewById(R.id.rl_send).performClick();
        waitFor(inv::isFinishing);
        assertEquals("已邀请2名学生", ShadowToast.getTextOfLatestToast());
        assertEquals(200, shadowOf(inv).getResultCode());
        // The default x would come back if the key were missing, so an empty string proves the
        // draft was cleared rather than never saved.
        assertEquals("", SPUtil.getStringPreference(inv, "content", "x"));
        // The phone number resolves to member s4, whose invite is stored for this class.
        assertEquals("s4", s(find("invites", "class_id", id), "member_id"));
        shadowOf(a).receiveResult(started.intent, 200, new Intent());
        // The invited list lives in a child fragment created after the result arrives, so the view
        // may still be absent at first.
        waitFor(() -> a.findViewById(R.id.alread_invite_lv) != null
                && ((ListView) a.findViewById(R.id.alread_invite_lv)).getAdapter().getCount() == 2);
        ListView lv = (ListView) a.findViewById(R.id.alread_invite_lv);
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("陈静", texts(first, R.id.tv_name));
        Button button = (Button) first.findViewById(R.id.bt_lnvite);
        button.performClick();
        // After a resend the row's button shows the done text and is disabled, so it cannot be
        // pressed twice.
        assertEquals("完成邀请", button.getText().toString());
        assertFalse(button.isEnabled());
        toast("已再次发送邀请");
        // The invite's sent count goes from 1 to 2.
        assertEquals("2", s(find("invites", "class_id", id), "sent"));
    }

    @Test
    public void manageMembersNumberAndRemove() throws Exception {
        String id = addClass(true, "s3", "s4");
        signIn();
        FragmentActivity a = openClass(id);
        tab(a, R.id.rg_grade_student);
        ListView lv = (ListView) a.findViewById(R.id.alread_add_lv);
        // The test works on the laid-out children through getChildAt, so both the adapter and the
        // layout must hold two rows.
        waitFor(() -> lv.getAdapter().getCount() == 2 && lv.getChildCount() == 2);
        EditText number = (EditText) lv.getChildAt(0).findViewById(R.id.et_xuehao);
        Button button = (Button) lv.getChildAt(0).findViewById(R.id.bt_delete_preservation);
        // The number field must be focusable, or typing into it on the phone would not be
        // possible.
        assertTrue(number.requestFocus());
        assertEquals("保存", button.getText().toString());
        // A number with letters is refused with a toast and nothing is stored.
        number.setText("x1");
        button.performClick();
        toast("学号只能是数字");
        assertTrue(number.requestFocus());
        // Surrounding spaces are trimmed, so " 12 " is saved as 12.
        number.setText(" 12 ");
        button.performClick();
        toast("学号已保存");
        // Member records are keyed as classId-studentId, as addClass writes them.
        assertEquals("12", s(find("classmembers", "classmember_id", id + "-s3"), "sort"));
        // The second row's button deletes its student after a confirm dialog.
        lv.getChildAt(1).findViewById(R.id.bt_delete_preservation).performClick();
        Dialog d = dialogWith(R.id.wheel_tv_title);
        assertEquals("确定删除该学生？", AppTestRunner.text(d.findViewById(R.id.wheel_tv_title)));
        d.findViewById(R.id.wheel_bt_sure).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("已将该学生移出班级", ShadowToast.getTextOfLatestToast());
        assertNull(find("classmembers", "classmember_id", id + "-s4"));
    }

    @Test
    public void aRecycledStudentRowShowsItsOwnNumberGenderAndInvite() throws Exception {
        String id = addClass(true, "s3", "s4");
        // The number is set on the record before the screen loads, so row 0 starts with 12 and row
        // 1 with none.
        find("classmembers", "classmember_id", id + "-s3").addProperty("sort", "12");
        // A member with no gender field; %<s reuses the previous argument, so its id is the class
        // id plus -s.
        put("members", String.format("{id:'%s-s', role:'student', truename:'刘洋'}", id));
        // Two sent invites, one for s4 and one for the new member, so the invited list has two
        // rows.
        put("invites", String.format("{invite_id:'%s-1', class_id:'%<s', member_id:'s4', sent:1}", id));
        put("invites", String.format("{invite_id:'%s-2', class_id:'%<s', member_id:'%<s-s', sent:1}", id));
        signIn();
        FragmentActivity a = openClass(id);
        tab(a, R.id.rg_grade_student);
        ListView added = (ListView) a.findViewById(R.id.alread_add_lv);
        waitFor(() -> added.getAdapter().getCount() == 2);
        // Row 0 is built fresh and then passed back as convertView for row 1.
        View row = added.getAdapter().getView(0, null, added);
        assertEquals("12", texts(row, R.id.et_xuehao));
        // The recycled view must show row 1's empty number, not row 0's 12 left in the field.
        assertEquals("", texts(added.getAdapter().getView(1, row, added), R.id.et_xuehao));
        tab(a, R.id.rb_already_invite);
        waitFor(() -> a.findViewById(R.id.alread_invite_lv) != null
                && ((ListView) a.findViewById(R.id.alread_invite_lv)).getAdapter().getCount() == 2);
        ListView lv = (ListView) a.findViewById(R.id.alread_invite_lv);
        // Row 1's member has no gender, so its icon is hidden.
        View invite = lv.getAdapter().getView(1, null, lv);
        assertEquals(View.GONE, invite.findViewById(R.id.iv_sex).getVisibility());
        // Rebinding the same view to row 0 must show the icon again.
        lv.getAdapter().getView(0, invite, lv);
        assertEquals(View.VISIBLE, invite.findViewById(R.id.iv_sex).getVisibility());
        // The click goes to the recycled view, now bound to row 0, so only row 0's invite is sent
        // again.
        invite.findViewById(R.id.bt_lnvite).performClick();
        toast("已再次发送邀请");
        // Rebinding to row 1 must show an enabled button: the disabled state follows the row's
        // data, not the view.
        assertTrue(lv.getAdapter().getView(1, invite, lv).findViewById(R.id.bt_lnvite).isEnabled());
        assertFalse(lv.getAdapter().getView(0, null, lv).findViewById(R.id.bt_lnvite).isEnabled());
    }

    @Test
    public void studentProfileAndAlbumFromTheMemberList() throws Exception {
        signIn();
        FragmentActivity a = openClass("601");
        tab(a, R.id.rg_grade_student);
        ListView lv = (ListView) a.findViewById(R.id.alread_add_lv);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // Tapping a member row opens the student's profile screen.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_already_add).performClick();
        Activity p = launch(next(a, StudentInfoActivity.class).intent);
        // The nickname appears once the profile reply has arrived; the other fields are read only
        // after that.
        waitFor(() -> text(p, R.id.nickname).equals("小明"));
        assertEquals("XS0001/张明/男/北京市 北京市 海淀区/海淀实验中学/初一/3班", text(p,
                R.id.stuinfo_id, R.id.real_name, R.id.gender, R.id.area, R.id.school, R.id.grade, R.id.banji));
        p.findViewById(R.id.stu_album).performClick();
        Activity album = launch(next(p, XSAlbumActivity.class).intent);
        // The album screen loads the student's two pictures into its grid.
        waitFor(() -> ((GridView) album.findViewById(R.id.album_grid)).getAdapter().getCount() == 2);
    }

    @Test
    public void createChecksRunInOrderAndTheNonSchoolSwitch() throws Exception {
        signIn();
        Activity a = launch(new Intent(getApplication(), FoundGradeActivity.class));
        waitFor(() -> text(a, R.id.tv_teacher_name).equals("王丽"));
        String[] expected = {"请选择学校", "请选择年级", "请选择科目", "班级后缀不能为空", "班级介绍不能为空", "日期不能为空", "学币不能为空"};
        // Each pass submits, expects the next check's toast in order, then fixes just that field,
        // so every check is shown to run only after the ones before it pass.
        for (int step = 0; step < expected.length; step++) {
            // Before a grade is chosen, the subject picker itself refuses to open and asks for the
            // grade first.
            if (step == 1) {
                a.findViewById(R.id.rl_found_kemu).performClick();
                assertEquals("请先选择年级", ShadowToast.getTextOfLatestToast());
            }
            a.findViewById(R.id.bt_submit).performClick();
            assertEquals(expected[step], ShadowToast.getTextOfLatestToast());
            switch (step) {
                case 0: pick(a, R.id.rl_found_school, "非学校班级"); break;
                case 1: pick(a, R.id.rl_found_grade, "初二"); break;
                case 2: pick(a, R.id.rl_found_kemu, "数学"); break;
                case 3: type(a, R.id.et_houzhuo, "冲刺班"); break;
                case 4: type(a, R.id.et_class_introduction, "寒假冲刺"); break;
                case 5:
                    // A date in the current year is refused: the toast asks for a sensible time
                    // and the field stays empty, giving text ending in "/".
                    pickDate(a, R.id.rl_expiry_date, 0, "yyyy-MM-dd");
                    assertEquals("请选择合理的时间/", ShadowToast.getTextOfLatestToast() + "/" + text(a, R.id.tv_expiry_date));
                    pickDate(a, R.id.rl_expiry_date, 1, "yyyy-MM-dd");
                    break;
                default: break;
            }
        }
        // The subject row shows the grade and subject together.
        assertEquals("非学校班级/初二数学", text(a, R.id.tv_found_school, R.id.tv_nainjikemu));
        // A non-school class hides the schedule and shows the coin field, which is why the last
        // check asks for coins.
        assertEquals(View.GONE, a.findViewById(R.id.ll_class_period).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_period_xuebi).getVisibility());
        // another grade takes the subject of the old one away
        pick(a, R.id.rl_found_grade, "初一");
        a.findViewById(R.id.bt_submit).performClick();
        // The new grade cleared the subject, so the subject check fails again.
        assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickersBeforeTheFormLoadedConfirmNothing() throws Exception {
        signIn();
        // With no active network the app reports offline and the form's data never loads.
        shadowOf((ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity a = launch(new Intent(getApplication(), FoundGradeActivity.class));
        assertEquals("网络异常，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // An empty item matches no wheel row, so the wheel is not moved and confirming an empty
        // wheel must not fill the field.
        pick(a, R.id.rl_found_school, "");
        pick(a, R.id.rl_found_grade, "");
        a.findViewById(R.id.bt_submit).performClick();
        // The school check is still the first to fail, so nothing was set by the pickers.
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedDatesMustBeAfterNowAndTheScreenRefusesThePlaceholder() throws Exception {
        // A non-school class, whose expiry starts at 2027-06-30.
        String id = addClass(false);
        signIn();
        FragmentActivity a = openClass(id);
        tab(a, R.id.rg_grade_basic_message);
        waitFor(() -> text(a, R.id.tv_choice_time).equals("2027-06-30"));
        // A date in the current year is refused and the field falls back to its placeholder text.
        pickDate(a, R.id.rl_choice_time, 0, "yyyy-MM-dd");
        assertEquals("请选择合理的时间/请选择有效期", ShadowToast.getTextOfLatestToast() + "/" + text(a, R.id.tv_choice_time));
        a.findViewById(R.id.bt_preservation).performClick();
        // Offline once the review state is asked for: the screen itself must refuse the placeholder.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        toast("请选择有效期");
        // The network is restored so the following steps and tests can reach the Backend.
        shadowOf(cm).setActiveNetworkInfo(net);
        // The stored expiry is unchanged by the refused save.
        assertEquals("2027-06-30", s(find("classes", "class_id", id), "expire_at"));
        Activity u = launch(new Intent(getApplication(), UploadDataActivity.class).putExtra("class_id", "602"));
        u.findViewById(R.id.rb_task).performClick();
        // Moving the deadline back a year is refused; the empty pattern makes pickDate return an
        // empty string, which is not used.
        pickDate(u, R.id.iv_zuoye_time, -1, "");
        assertEquals("请选择合理的时间/", ShadowToast.getTextOfLatestToast() + "/" + text(u, R.id.zuoye_time));
    }

    @Test
    public void confirmSavePutsAPaidClassUnderReviewAndTheGatesClose() throws Exception {
        String id = addClass(false);
        signIn();
        FragmentActivity a = openClass(id);
        tab(a, R.id.rg_grade_basic_message);
        // The charge of 20 comes from addClass for a non-school class.
        waitFor(() -> text(a, R.id.et_xuebi).equals("20"));
        assertEquals(View.GONE, a.findViewById(R.id.ll_class_period).getVisibility());
        type(a, R.id.tv_class_introduce, "只改介绍");
        // Changing only the introduction saves at once, without review.
        a.findViewById(R.id.bt_preservation).performClick();
        toast("保存成功");
        type(a, R.id.et_xuebi, "30");
        // A changed charge asks for confirmation, since it must go through review.
        a.findViewById(R.id.bt_preservation).performClick();
        Dialog d = dialogWith(R.id.wheel_tv_title);
        assertEquals("需要提交后台审核，是否保存", AppTestRunner.text(d.findViewById(R.id.wheel_tv_title)));
        // Until the dialog is confirmed the record keeps the old charge and its approved state.
        assertEquals("20/pass/只改介绍", fields(find("classes", "class_id", id), "charge", "audit", "introduction"));
        d.findViewById(R.id.wheel_bt_sure).performClick();
        waitFor(a::isFinishing);
        assertEquals("已提交审核", ShadowToast.getTextOfLatestToast());
        // 140 is the result code for a save sent to review.
        assertEquals(140, shadowOf(a).getResultCode());
        assertEquals("30/standby/只改介绍", fields(find("classes", "class_id", id), "charge", "audit", "introduction"));
        FragmentActivity again = openClass(id);
        // Drains the screens this launch started, so the null check below sees only starts caused
        // by the refused clicks.
        while (shadowOf(again).getNextStartedActivityForResult() != null) {
            continue;
        }
        // A class under review refuses uploads with a toast instead of opening the upload screen.
        again.findViewById(R.id.upload_data).performClick();
        toast("审核未通过班级不能上传资料");
        tab(again, R.id.rg_grade_student);
        again.findViewById(R.id.rl_invite).performClick();
        toast("审核未通过班级不能邀请学生");
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        tab(again, R.id.rg_grade_basic_message);
        waitFor(() -> text(again, R.id.et_xuebi).equals("30"));
        type(again, R.id.tv_class_introduce, "审核中再改");
        again.findViewById(R.id.bt_preservation).performClick();
        // Edits to a class under review are refused, and the stored introduction stays the same.
        toast("该班级审核中，无法修改");
        assertEquals("只改介绍", s(find("classes", "class_id", id), "introduction"));
    }

    @Test
    public void aTeacherWhoseProfileIsNotApprovedCannotCreateAClass() throws Exception {
        // This seed account's profile is not approved.
        signIn("15800000001", "123456");
        Activity host = classList().getActivity();
        host.findViewById(R.id.found_grade).performClick();
        Dialog d = dialogWith(R.id.wheel_tv_title);
        assertEquals("您的资料审核未通过，请完善并提交审核通过后再创建班级!", AppTestRunner.text(d.findViewById(R.id.wheel_tv_title)));
        d.findViewById(R.id.wheel_bt_sure).performClick();
        // Confirming the dialog opens the profile screen so the teacher can complete it.
        assertNotNull(next(host, MineInfoActivity.class));
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgainAndADeleteReloadsTheFirstPage() throws Exception {
        String id = addClass(true);
        // The class is moved to teacher ct1; with the 11 classes added below, the list expects 12.
        find("classes", "class_id", id).addProperty("teacher_id", "ct1");
        // Each pass also adds a member, an invite and a file to the test class, giving 11 of each.
        for (int i = 0; i < 11; i++) {
            String n = id + "-" + i;
            put("classes", String.format("{class_id:'%s', name:'%<s', teacher_id:'ct1', audit:'pass'}", n));
            put("classmembers", String.format("{classmember_id:'%s', class_id:'%s', member_id:'s1', sort:'0'}", n, id));
            put("invites", String.format("{invite_id:'%s', class_id:'%s', member_id:'s1'}", n, id));
            put("files", String.format("{file_id:'%s', class_id:'%s', type:'file', title:'%<s', create_at:'2026-09-01 10:00'}", n, id));
        }
        signIn("15800000001", "123456");
        GradeFragment classes = classList();
        // nextPageAfterFailures is given the fragment, its list, the request path and the expected
        // row count.
        nextPageAfterFailures(classes, classes.cmh_lv, "classes/list", 12);
        FragmentActivity a = openClass(id);
        nextPageAfterFailures(shown(a), (ListView) a.findViewById(R.id.grade_data_lv), "file/list", 11);
        tab(a, R.id.rg_grade_student);
        // The student tab hosts its own child fragment in a container with the same id, so the
        // lists are reached through the child manager.
        Fragment students = a.getSupportFragmentManager().findFragmentById(R.id.fl);
        ListView added = (ListView) a.findViewById(R.id.alread_add_lv);
        nextPageAfterFailures(students.getChildFragmentManager().findFragmentById(R.id.fl), added, "classmember/member", 11);
        // Row 10 is the last of the 11 members, loaded only after paging.
        added.getAdapter().getView(10, null, added).findViewById(R.id.bt_delete_preservation).performClick();
        dialogWith(R.id.wheel_tv_title).findViewById(R.id.wheel_bt_sure).performClick();
        // After the delete, the list reloads and holds 10 rows.
        waitFor(() -> added.getAdapter().getCount() == 10);
        tab(a, R.id.rb_already_invite);
        nextPageAfterFailures(students.getChildFragmentManager().findFragmentById(R.id.fl), (ListView) a.findViewById(R.id.alread_invite_lv), "invite/invited", 11);
    }

    @Test
    public void theClassScreenIsRecreatedOnEachOfItsTabs() throws Exception {
        signIn();
        ActivityController<GradeInfoActivity> c = Robolectric.buildActivity(GradeInfoActivity.class,
                new Intent(getApplication(), GradeInfoActivity.class).putExtra("class_id", "601")).setup();
        // Each tab is chosen and the screen recreated, so each tab's state must survive
        // recreation.
        for (int radio : new int[]{R.id.rg_grade_data, R.id.rg_grade_basic_message, R.id.rg_grade_student, R.id.rb_already_invite}) {
            tab(c.get(), radio);
            c.recreate();
        }
        // After the last recreate the member list of class 601 must still load its two rows; the
        // view may be absent at first.
        waitFor(() -> c.get().findViewById(R.id.alread_add_lv) != null
                && ((ListView) c.get().findViewById(R.id.alread_add_lv)).getAdapter().getCount() == 2);
    }

    @Test
    public void aReplyThatComesAfterTheClassScreenIsLeftIsDropped() throws Exception {
        String id = addClass(true);
        signIn();
        ActivityController<GradeInfoActivity> c = Robolectric.buildActivity(GradeInfoActivity.class,
                new Intent(getApplication(), GradeInfoActivity.class).putExtra("class_id", id)).setup();
        // The first load must finish before the refresh, so the only pending reply is the
        // refresh's.
        waitFor(() -> c.get().findViewById(R.id.data_pb).getVisibility() == View.GONE);
        // The refresh and the screen's destruction happen while holding the Backend.class lock, so
        // code that synchronizes on that class cannot answer in between.
        synchronized (Backend.class) {
            ((GradeDataFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.fl)).onHeaderRefresh(null);
            c.pause().stop().destroy();
        }
        // The reply reaches the main looper only now, with the screen gone; then it is run.
        for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Running the late reply must not throw, even though its screen is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A class of the ready teacher, approved, for one test only; with those students as members. */
    private static String addClass(boolean school, String... students) {
        // The id comes from the clock, e.g. a nanoTime of 123456789012 gives t789012, so tests in
        // one run use different classes.
        String id = "t" + System.nanoTime() % 1000000;
        // %<s repeats the previous argument; a school class gets school 501, is_school y and no
        // charge, a non-school class school 0, is_school n and charge 20.
        put("classes", String.format("{class_id:'%s', class_sn:'BJ%<s', name:'测试%<s', teacher_id:'1', school_id:'%s', school:'%s',"
                + " is_school:'%s', grade_id:'7', grade:'初一', course_id:'2', course:'数学', introduction:'测试介绍', audit:'pass',"
                + " expire_at:'2027-06-30', charge:'%s', schedule_mon:'数学,,,,,,,,,,,,,'}", id, school ? "501" : "0",
                school ? "海淀实验中学" : "非学校班级", school ? "y" : "n", school ? "" : "20"));
        for (String student : students) {
            // %1$s and %2$s place the class and student ids, giving member ids such as t789012-s3.
            put("classmembers", String.format("{classmember_id:'%1$s-%2$s', class_id:'%1$s', member_id:'%2$s', sort:'0'}", id, student));
        }
        return id;
    }

    /** The record's fields, joined by "/". */
    private static String fields(JsonObject o, String... names) {
        // Values are read with Backend.s and joined in the order the names are given.
        ArrayList<String> out = new ArrayList<>();
        for (String n : names) {
            out.add(s(o, n));
        }
        return String.join("/", out);
    }

    /** The class list, on the tab host that 我的班级 opens. */
    private static GradeFragment classList() throws Exception {
        // MineGradeActivity hosts the class list fragment in its container.
        FragmentActivity host = (FragmentActivity) launch(new Intent(getApplication(), MineGradeActivity.class));
        return (GradeFragment) host.getSupportFragmentManager().findFragmentById(R.id.fl);
    }

    private static FragmentActivity openClass(String id) throws Exception {
        // Opens the class screen for that id, as tapping its row would.
        return (FragmentActivity) launch(new Intent(getApplication(), GradeInfoActivity.class).putExtra("class_id", id));
    }

    /** Picks a tab of the class screen. */
    private static void tab(FragmentActivity a, int radio) {
        a.findViewById(radio).performClick();
        // Running the main looper lets the tab's fragment change take effect before the caller
        // reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start that screen (starts of other screens are passed over). */
    private static IntentForResult next(Activity a, Class<?> screen) {
        // The one-element array lets the lambda store its result.
        IntentForResult[] found = new IntentForResult[1];
        waitFor(() -> {
            // Starts are taken one at a time until one matches; the ones passed over are consumed,
            // so a later next() cannot find them.
            for (IntentForResult i; found[0] == null && (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
                // A non-matching start leaves the slot null, so the loop goes on.
                found[0] = i.intent.getComponent().getClassName().equals(screen.getName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Position of a class in the list fragment's rows, or -1. */
    private static int row(GradeFragment list, String classId) {
        // Compares the class_id of each adapter item, read as ClassListObj.
        for (int i = 0; i < list.cmh_lv.getAdapter().getCount(); i++) {
            if (classId.equals(((ClassListObj) list.cmh_lv.getAdapter().getItem(i)).getClass_id())) {
                return i;
            }
        }
        return -1;
    }

    /** On the upload screen, picks a new picture of that name from the gallery. */
    private static void pickFromGallery(Activity u, String name) throws Exception {
        // Item 1 of the picture dialog is the gallery, as in the upload test.
        u.findViewById(R.id.pic_submit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Each picture is a small file of fixed bytes in the cache dir, named as given.
        File pic = Files.write(new File(u.getCacheDir(), name).toPath(), new byte[]{1, 2, 3, 4}).toFile();
        shadowOf(u).receiveResult(next(u, PhotoGrallyActivity.class).intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pathList", new ArrayList<>(Arrays.asList(pic.getPath()))));
    }

    /** Opens a wheel dialog from a row, turns the wheel to the item with that text and confirms. */
    private static void pick(Activity a, int rowId, String item) {
        a.findViewById(rowId).performClick();
        // The dialog is taken before idling so that its layout pass gives the rows their heights.
        Dialog d = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        WheelView wheel = (WheelView) d.findViewById(R.id.whellview);
        // The wheel's first child holds the rows; scanning starts at row 1 and scrolls by (i - 1)
        // row heights, e.g. a match at row 3 with rows 40 high scrolls to 80.
        ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
        for (int i = 1; i < rows.getChildCount(); i++) {
            if (item.equals(AppTestRunner.text(rows.getChildAt(i)))) {
                wheel.scrollTo(0, (i - 1) * rows.getChildAt(i).getHeight());
            }
        }
        d.findViewById(R.id.whellview_sure).performClick();
    }

    /** Opens a date picker from a row, moves it by that many years (and to the hour's start) and confirms; returns that time. */
    private static String pickDate(Activity a, int rowId, int years, String pattern) {
        a.findViewById(rowId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        DateWheelView year = (DateWheelView) d.findViewById(R.id.year);
        // The year wheel is moved relative to its current item, so 1 means next year and -1 last
        // year.
        year.setCurrentItem(year.getCurrentItem() + years);
        // The expected time is computed alongside from now, moved by the same years.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        // Only date-and-time pickers have a minute wheel; both it and the expected time go to
        // minute 0, e.g. 14:37 becomes 14:00.
        if (d.findViewById(R.id.minute) != null) {
            ((DateWheelView) d.findViewById(R.id.minute)).setCurrentItem(0);
            c.set(Calendar.MINUTE, 0);
        }
        d.findViewById(R.id.tv_sure).performClick();
        // An empty pattern yields an empty string.
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** Waits for the dialog that holds that view. */
    private static Dialog dialogWith(int id) {
        // The dialog may appear only after a looper pass, so the wait also checks that it holds
        // the view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void toast(String text) {
        // Toasts from asynchronous replies appear later, so this waits until the latest toast has
        // that text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The texts of those views of a screen, joined by "/". */
    private static String text(Activity a, int... ids) {
        // Views are searched from the decor view, so any view of the window can be read.
        return texts(a.getWindow().getDecorView(), ids);
    }

    /** The texts of those views under root, joined by "/". */
    private static String texts(View root, int... ids) {
        ArrayList<String> out = new ArrayList<>();
        for (int id : ids) {
            // AppTestRunner.text reads each view as a TextView.
            out.add(AppTestRunner.text(root.findViewById(id)));
        }
        return String.join("/", out);
    }
}
