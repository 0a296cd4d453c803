/*
 * Drives the teacher app's question screens under Robolectric against the in-process Backend
 * records: browsing and searching the feed, refusing and answering questions, drafts, citing and
 * archiving answers, the per-state answer lists, countdowns and paging. Each test seeds its own
 * records through addQuestion, addTeacher, addAnswer or put, then clicks real views. Each activity
 * those clicks start is picked up from its intent by started and opened with launch, and a
 * screen's result is handed back with receiveResult. Loading is awaited by polling adapter counts,
 * views or the latest toast with waitFor. Outcomes are checked both on screen and in Backend's
 * records through find.
 */
package us.zenmelia.ketiteacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import backend.Backend;
import us.zenmelia.ketiteacher.activity.AnsweredActivity;
import us.zenmelia.ketiteacher.activity.AnsweringActivity;
import us.zenmelia.ketiteacher.activity.ArbitrateingActivity;
import us.zenmelia.ketiteacher.activity.BanerActivity;
import us.zenmelia.ketiteacher.activity.CiteActivity;
import us.zenmelia.ketiteacher.activity.CoinedActivity;
import us.zenmelia.ketiteacher.activity.MainActivity;
import us.zenmelia.ketiteacher.activity.MyQiangDaActivity;
import us.zenmelia.ketiteacher.activity.MyQiangDaActivitySearchActivity;
import us.zenmelia.ketiteacher.activity.PhotoGrallyActivity;
import us.zenmelia.ketiteacher.activity.PigeonholeActivity;
import us.zenmelia.ketiteacher.activity.SearchActivity;
import us.zenmelia.ketiteacher.activity.SubjectAnswersQuestionsActivity;
import us.zenmelia.ketiteacher.activity.SubjectRewardActivity;
import us.zenmelia.ketiteacher.activity.UnarbitrateActivity;
import us.zenmelia.ketiteacher.fragment.SubjectFragment;
import us.zenmelia.ketiteacher.obj.Picture;
import us.zenmelia.ketiteacher.obj.TiMuListObj;
import us.zenmelia.ketiteacher.obj.UnpublishListObj;
import us.zenmelia.ketiteacher.utils.PreferencesUtil;
import us.zenmelia.ketiteacher.view.DateWheelView;
import us.zenmelia.ketiteacher.view.PullToRefreshView;

import static backend.Backend.find;
import static backend.Backend.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.zenmelia.ketiteacher.AppTestRunner.launch;
import static us.zenmelia.ketiteacher.AppTestRunner.waitFor;

/** The question jobs through the real screens against the stand-in, then the rules they rest on. */
@RunWith(AppTestRunner.class)
public class QuestionJobsTest {
    /** 我的抢答's tabs after 正在解答 (radio, list) and the seed question each shows. */
    static final int[][] TABS = {{R.id.rb_answered, R.id.answered_lv}, {R.id.rb_arbitrateing, R.id.arbitrateing_lv},
            {R.id.rb_coined, R.id.coined_lv}, {R.id.rb_unarbitrate, R.id.unarbitrate_lv}};
    /**
     * Keywords paired by index with TABS and with the detail screens in
     * myAnswersByStateWithDetailsAndSearch, so SHOWN[i] is looked for in the list of TABS[i].
     */
    static final String[] SHOWN = {"计算：3/4 + 5/6", "证明：等腰三角形两底角相等", "求函数 f(x)=x²-4x+3 的最小值",
            "凸透镜成像：物距20cm，焦距10cm，像在哪里？"};
    /**
     * Keywords of seed questions 101 and 103; browseFeed expects Q101 only under the opening tab
     * and Q103 only after rb_questions_answers is clicked.
     */
    static final String Q101 = "解方程：2x+3=7，求x的值", Q103 = "配平化学方程式：Fe + O2 → Fe3O4";
    /**
     * Unix seconds taken once when the class loads, so every record created with NOW in a run
     * shares this one timestamp.
     */
    static final long NOW = System.currentTimeMillis() / 1000;
    /**
     * Bumped by every helper or test that creates a record and built into its ids and phone
     * numbers, so ids made in one run do not repeat even across tests.
     */
    static int made;

    @Test
    public void browseFeed() throws Exception {
        Activity host = openFeed();
        AbsListView lv = list(host, R.id.timu_lv);
        // The opening tab lists the seed question Q101 but not Q103.
        waitFor(() -> row(lv, Q101) >= 0);
        assertEquals(-1, row(lv, Q103));
        View seed = rowView(lv, row(lv, Q101));
        assertEquals("初一数学", text(seed, R.id.act_timu_listitem_course));
        GridView pics = seed.findViewById(R.id.act_timu_listitem_gv);
        // Clicking the first picture cell starts the picture viewer; its title "1/1" means picture
        // one of one.
        pics.performItemClick(pics, 0, 0);
        assertEquals("1/1", text(launch(started(BanerActivity.class)), R.id.act_banner_title));
        // Switching tabs reloads the same list view with the other set, where Q103 appears and
        // Q101 is gone.
        host.findViewById(R.id.rb_questions_answers).performClick();
        waitFor(() -> row(lv, Q103) >= 0);
        assertEquals(-1, row(lv, Q101));
    }

    @Test
    public void searchFeed() throws Exception {
        Activity host = openFeed();
        AbsListView lv = list(host, R.id.timu_lv);
        waitFor(() -> row(lv, Q101) >= 0);
        host.findViewById(R.id.search).performClick();
        Intent open = started(SearchActivity.class);
        Activity s = launch(open);
        // The search screen hides its content until its choices have loaded.
        waitFor(() -> s.findViewById(R.id.act_search_ll_all).getVisibility() == View.VISIBLE);
        assertNotNull(PreferencesUtil.getPreferences(s, "address"));
        // Choosing a city before a province, or a course before a grade, opens no wheel and only
        // toasts a prompt.
        s.findViewById(R.id.act_search_choose_city).performClick();
        assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.act_search_choose_course).performClick();
        assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
        // a new city, grade or province drops the choices that belonged to the old one
        pick(s, R.id.act_search_choose_province, 2);
        pick(s, R.id.act_search_choose_city, 2);
        pick(s, R.id.act_search_choose_county_area, 1);
        // Picking a different city clears the county area picked under the old city.
        pick(s, R.id.act_search_choose_city, 1);
        assertEquals("", text(s, R.id.act_search_choose_county_area));
        pick(s, R.id.act_search_choose_county_area, 1);
        pick(s, R.id.act_search_choose_grade, 3);
        pick(s, R.id.act_search_choose_course, 2);
        // Picking a different grade clears the course.
        pick(s, R.id.act_search_choose_grade, 1);
        assertEquals("", text(s, R.id.act_search_choose_course));
        // A new province clears the city, so the county area asks for a city again.
        pick(s, R.id.act_search_choose_province, 1);
        s.findViewById(R.id.act_search_choose_county_area).performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        pick(s, R.id.act_search_choose_city, 1);
        pick(s, R.id.act_search_choose_county_area, 2);
        pick(s, R.id.act_search_choose_grade, 1);
        pick(s, R.id.act_search_choose_course, 2);
        ((EditText) s.findViewById(R.id.act_search_et_keyword)).setText("方程");
        s.findViewById(R.id.act_search_tv_search).performClick();
        // The search screen's result intent carries the filters back to the feed, which reloads
        // with them.
        shadowOf(host).receiveResult(open, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        // Province, city, area, grade, course and the keyword together match just one question,
        // Q101.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals(0, row(lv, Q101));
    }

    @Test
    public void refuseAssignedQuestion() throws Exception {
        // Assigned to teacher "1", the one openFeed signs in as by default.
        JsonObject q = addQuestion("1", NOW);
        Activity host = openFeed();
        AbsListView lv = list(host, R.id.timu_lv);
        waitFor(() -> row(lv, Q101) >= 0);
        // Assigned questions are listed under the rb_questions_answers tab.
        host.findViewById(R.id.rb_questions_answers).performClick();
        waitFor(() -> row(lv, s(q, "keyword")) >= 0);
        rowView(lv, row(lv, s(q, "keyword"))).findViewById(R.id.act_timu_listitem_btn_answers).performClick();
        // The answer button on an assigned question opens a dialog; its refuse button declines the
        // question.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_resuse).performClick();
        waitFor(() -> row(lv, s(q, "keyword")) < 0);
        // Refusing drops the row from the list and marks the record "refused".
        assertEquals("refused", s(find("questions", "question_id", s(q, "question_id")), "status"));
    }

    @Test
    public void answerGrabQuestionWithPicture() throws Exception {
        // An empty teacher_id leaves the question open to grab, so it appears under the opening
        // tab.
        JsonObject q = addQuestion("", NOW);
        Activity host = openFeed();
        AbsListView lv = list(host, R.id.timu_lv);
        waitFor(() -> row(lv, s(q, "keyword")) >= 0);
        rowView(lv, row(lv, s(q, "keyword"))).findViewById(R.id.act_timu_listitem_btn_answers).performClick();
        // On a grab question the answer button starts the answer screen directly, with no dialog.
        Activity a = loaded(launch(started(SubjectAnswersQuestionsActivity.class)));
        // A second answer screen opens on the same question before the first submits, to race it.
        Activity later = answerScreen(q, "2");
        assertEquals("题目抢答", text(a, R.id.act_dati_title));
        assertEquals(s(q, "keyword"), text(a, R.id.act_dati_centent));
        type(a, "x = 2");
        pickPictures(a, 1);
        a.findViewById(R.id.act_dati_tv_submit).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        type(later, "x = 3");
        later.findViewById(R.id.act_dati_tv_submit).performClick();
        waitFor(() -> "该题目已被抢答".equals(ShadowToast.getTextOfLatestToast()));
        // The later submit is rejected with the "already grabbed" toast and its screen stays open.
        assertFalse("for a grab question the first submit wins", later.isFinishing());
        assertEquals("answered", s(find("questions", "question_id", s(q, "question_id")), "status"));
        // After the winning submit the question is "answered" with reply "1".
        assertEquals("1", s(find("questions", "question_id", s(q, "question_id")), "reply"));
        assertEquals("x = 2", s(myAnswer(q), "content"));
        String url = s(myAnswer(q).getAsJsonArray("picture").get(0).getAsJsonObject(), "url");
        // Cuts the URL after "/files/" (7 characters) to get the key into Backend.files, e.g. HOST
        // + "/files/x.png" gives "x.png"; the uploaded picture must hold bytes.
        assertTrue(Backend.files.get(url.substring(url.indexOf("/files/") + 7)).length > 0);
    }

    @Test
    public void saveDraftAndDeleteItsPicture() throws Exception {
        JsonObject q = addQuestion("1", NOW);
        // A draft ("save") answer by member 1 with two pictures, put straight into Backend.
        put("answers", "{answer_id: 'd" + ++made + "', question_id: '" + s(q, "question_id")
                + "', member_id: '1', status: 'save', create_at: " + NOW + ", content: '先设未知数', picture: ["
                + "{pic_id: 'p" + made + "a', url: '" + Backend.HOST + "/files/seed-d1.png'},"
                + "{pic_id: 'p" + made + "b', url: '" + Backend.HOST + "/files/seed-d2.png'}]}");
        Activity my = openMyAnswers();
        AbsListView lv = list(my, R.id.answering_lv);
        waitFor(() -> row(lv, s(q, "keyword")) >= 0);
        rowView(lv, row(lv, s(q, "keyword"))).findViewById(R.id.fr_timu_item).performClick();
        Activity a = loaded(launch(started(AnsweringActivity.class)));
        assertEquals("先设未知数", text(a, R.id.act_dati_et_content));
        // Two pictures plus the trailing add cell make three cells.
        assertEquals(3, grid(a).getCount());
        // Deleting a picture on screen also removes it from the stored answer, leaving only the
        // second URL.
        cell(a, 0).findViewById(R.id.gridview_delete).performClick();
        waitFor(() -> grid(a).getCount() == 2);
        JsonArray left = myAnswer(q).getAsJsonArray("picture");
        assertEquals(1, left.size());
        assertEquals(Backend.HOST + "/files/seed-d2.png", s(left.get(0).getAsJsonObject(), "url"));
        type(a, "设x为所求");
        a.findViewById(R.id.act_dati_tv_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("save", s(myAnswer(q), "status"));
        assertEquals("设x为所求", s(myAnswer(q), "content"));
        // Reopening the same question shows the saved text and one picture plus the add cell.
        Activity again = loaded(launch(new Intent(my, AnsweringActivity.class).putExtra("question_id", s(q, "question_id"))));
        assertEquals("设x为所求", text(again, R.id.act_dati_et_content));
        assertEquals(2, grid(again).getCount());
    }

    @Test
    public void citeArchivedAnswer() throws Exception {
        JsonObject q = addQuestion("", NOW);
        String doomed = "待删除的归档" + ++made;
        // An archive of member 1 with a keyword unique to this run, so a search finds only it.
        put("archives", "{answer_id: 'c" + made + "', member_id: '1', keyword: '" + doomed + "', content: '这条归档会被删除', picture: []}");
        AppTestRunner.signIn();
        Activity a = answerScreen(q, "2");
        a.findViewById(R.id.act_dati_bt_cite).performClick();
        Intent open = started(CiteActivity.class);
        Activity c = launch(open);
        AbsListView lv = c.findViewById(R.id.act_cite_lv);
        // Waits for the archive list to fill with at least three rows before searching.
        waitFor(() -> lv.getAdapter().getCount() >= 3);
        // Searching with an empty keyword only toasts a prompt.
        c.findViewById(R.id.act_cite_iv_search).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        search(c, lv, doomed);
        // Deleting from the cite list removes the row and the Backend record.
        rowView(lv, 0).findViewById(R.id.cite_item_delete).performClick();
        waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, lv.getAdapter().getCount());
        assertNull(find("archives", "answer_id", "c" + made));
        // The keyword matches exactly one seed archive, which is then cited.
        search(c, lv, "二次函数");
        rowView(lv, 0).findViewById(R.id.cite_item_cite).performClick();
        // The cite result fills the answer screen with the archive's text and its two pictures
        // plus the add cell.
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        assertEquals("把二次函数配方成顶点式，顶点的纵坐标就是最值。", text(a, R.id.act_dati_et_content));
        assertEquals(3, grid(a).getCount());
        a.findViewById(R.id.act_dati_tv_submit).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject answer = myAnswer(q);
        // The submitted answer records the cited archive in isfile and keeps the archive's own
        // picture URLs.
        assertEquals("702", s(answer, "isfile"));
        assertEquals("把二次函数配方成顶点式，顶点的纵坐标就是最值。", s(answer, "content"));
        assertEquals(2, answer.getAsJsonArray("picture").size());
        assertEquals(Backend.HOST + "/files/seed-arch702a.png", s(answer.getAsJsonArray("picture").get(0).getAsJsonObject(), "url"));
    }

    @Test
    public void archiveAnswerUnderKeyword() throws Exception {
        JsonObject q = addQuestion("1", NOW);
        AppTestRunner.signIn();
        // Type "1" opens the screen as 题目问答, the assigned-question title; type "2" gives 题目抢答.
        Activity a = answerScreen(q, "1");
        assertEquals("题目问答", text(a, R.id.act_dati_title));
        type(a, "勾股定理：a²+b²=c²");
        pickPictures(a, 1);
        a.findViewById(R.id.act_dati_bt_pigeonhole).performClick();
        Intent open = started(PigeonholeActivity.class);
        Activity p = launch(open);
        // Opening the archive screen has already stored the answer as a draft.
        assertEquals("save", s(myAnswer(q), "status"));
        p.findViewById(R.id.act_guidang_tv_pigeonhole).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        // The question id makes the keyword unique to this run, so the later search finds one
        // archive.
        String keyword = "直角三角形" + s(q, "question_id");
        ((EditText) p.findViewById(R.id.act_guidang_et_content)).setText(keyword);
        p.findViewById(R.id.act_guidang_tv_pigeonhole).performClick();
        // Archiving closes the archive screen; its toast uses a custom view, read through
        // prompt_text.
        waitFor(p::isFinishing);
        assertEquals("归档成功", text(ShadowToast.getLatestToast().getView(), R.id.prompt_text));
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, null);
        waitFor(() -> grid(a).getCount() == 2 && ((String) grid(a).getItem(0)).startsWith(Backend.HOST));
        a.findViewById(R.id.act_dati_bt_cite).performClick();
        Activity c = launch(started(CiteActivity.class));
        AbsListView lv = c.findViewById(R.id.act_cite_lv);
        search(c, lv, keyword);
        assertEquals("勾股定理：a²+b²=c²", text(rowView(lv, 0), R.id.cite_item_centent));
        // The archive stored under the keyword holds the one picture.
        assertEquals(1, find("archives", "keyword", keyword).getAsJsonArray("picture").size());
    }

    @Test
    public void myAnswersByStateWithDetailsAndSearch() throws Exception {
        Activity my = openMyAnswers();
        AbsListView answering = list(my, R.id.answering_lv);
        waitFor(() -> row(answering, "《春》的作者是谁？") >= 0 && row(answering, "翻译句子：我每天早上七点起床。") >= 0);
        // A question past its time shows 已过期 (expired) in its countdown field.
        assertEquals("已过期", text(rowView(answering, row(answering, "《春》的作者是谁？")), R.id.fr_timu_item_qiangdatime));
        // Detail screens in the same order as TABS and SHOWN.
        Class<?>[] screens = {AnsweredActivity.class, ArbitrateingActivity.class, CoinedActivity.class, UnarbitrateActivity.class};
        Activity[] details = new Activity[4];
        for (int i = 0; i < TABS.length; i++) {
            my.findViewById(TABS[i][0]).performClick();
            AbsListView lv = list(my, TABS[i][1]);
            // The expected text is read from the answer record before the detail screen loads.
            String k = SHOWN[i], answer = s(myAnswer(find("questions", "keyword", k)), "content");
            waitFor(() -> row(lv, k) >= 0);
            rowView(lv, row(lv, k)).findViewById(R.id.fr_timu_item).performClick();
            Activity d = details[i] = launch(started(screens[i]));
            // Each detail screen shows the answer's text once loaded.
            waitFor(() -> answer.equals(text(d, R.id.qiang_input)));
        }
        assertEquals("证明步骤不完整", text(details[1], R.id.arbitrate_type));
        // The coined detail hides the arbitration-type row.
        assertEquals(View.GONE, details[2].findViewById(R.id.ll_arbitrate_type).getVisibility());
        assertEquals("30", text(details[2], R.id.arbitrate_debishu));
        assertEquals("未得币", text(details[3], R.id.arbitrate_jieguo));
        assertEquals("经核实，像距应为20cm，答案有误", text(details[3], R.id.arbitrate_beizhu));
        GridView pics = details[0].findViewById(R.id.fr_timu_da_gv);
        pics.performItemClick(pics, 0, 0);
        Intent viewer = started(BanerActivity.class);
        // The picture viewer gets the answer's pictures as Picture parcelables under "list".
        assertEquals(Backend.HOST + "/files/seed-a503.png", viewer.<Picture>getParcelableArrayListExtra("list").get(0).getUrl());
        assertEquals("1/1", text(launch(viewer), R.id.act_banner_title));
        my.findViewById(R.id.rb_answering).performClick();
        my.findViewById(R.id.search).performClick();
        Intent open = started(MyQiangDaActivitySearchActivity.class);
        // The search carries the tab it was opened from as its status.
        assertEquals("answering", open.getStringExtra("status"));
        Activity s = launch(open);
        ((EditText) s.findViewById(R.id.et_keyword)).setText("翻译");
        s.findViewById(R.id.search).performClick();
        // The search returns result code 123 rather than RESULT_OK.
        assertEquals(123, shadowOf(s).getResultCode());
        shadowOf(my).receiveResult(open, 123, shadowOf(s).getResultIntent());
        // The search result brings a new list view; waits for it to replace the old one and hold
        // the single match.
        waitFor(() -> list(my, R.id.answering_lv) != answering && list(my, R.id.answering_lv).getAdapter().getCount() == 1);
        assertEquals(0, row(list(my, R.id.answering_lv), "翻译句子：我每天早上七点起床。"));
        // away to another tab and back: the search still holds
        AbsListView searched = list(my, R.id.answering_lv);
        // Cleared so the next wait sees only a toast raised after the tab switch.
        ShadowToast.reset();
        my.findViewById(R.id.rb_answered).performClick();
        // The kept keyword matches nothing under the answered tab, so it reports no more rows.
        waitFor(() -> "没有更多的信息".equals(ShadowToast.getTextOfLatestToast()));
        my.findViewById(R.id.rb_answering).performClick();
        // Back on answering, a new list shows rows but still without the unmatched 春 question.
        waitFor(() -> list(my, R.id.answering_lv) != searched && list(my, R.id.answering_lv).getAdapter().getCount() > 0);
        assertEquals(-1, row(list(my, R.id.answering_lv), "《春》的作者是谁？"));
    }

    @Test
    public void answerScreenChecks() throws Exception {
        AppTestRunner.signIn();
        // Seed question 105 is past its time.
        Activity expired = loaded(launch(new Intent(RuntimeEnvironment.getApplication(), AnsweringActivity.class).putExtra("question_id", "105")));
        waitFor(() -> "已过期".equals(text(expired, R.id.act_dati_shengyutime)));
        expired.findViewById(R.id.act_dati_tv_save).performClick();
        assertEquals("已过期，无法保存!", ShadowToast.getTextOfLatestToast());
        expired.findViewById(R.id.act_dati_tv_submit).performClick();
        assertEquals("已过期，无法提交!", ShadowToast.getTextOfLatestToast());
        JsonObject q = find("questions", "question_id", "103");
        Activity open = answerScreen(q, "1");
        // An open question's countdown is spelled with days (天).
        assertTrue(text(open, R.id.act_dati_shengyutime).contains("天"));
        // Text of spaces only counts as empty for both save and submit.
        type(open, "   ");
        open.findViewById(R.id.act_dati_tv_save).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        open.findViewById(R.id.act_dati_tv_submit).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt stores an answer.
        assertNull(myAnswer(q));
        // The picker's limit is four minus the pictures already in the grid: 4 with none, then 1
        // after three.
        assertEquals(4, pickPictures(open, 3));
        assertEquals(1, pickPictures(open, 1));
        // With four pictures the add cell is dropped, so the grid holds exactly four cells.
        assertEquals("four pictures, no add cell", 4, grid(open).getCount());
        cell(open, 0).findViewById(R.id.gridview_delete).performClick();
        // Deleting one of four brings the add cell back, so the count stays four with the add cell
        // last.
        assertEquals(4, grid(open).getCount());
        // The add cell has no delete button.
        assertEquals(View.GONE, cell(open, 3).findViewById(R.id.gridview_delete).getVisibility());
    }

    @Test
    public void countdownRunsThroughTheLastMinuteAndStopsWithTheScreen() throws Exception {
        JsonObject q = addQuestion("1", NOW);
        // Holds the same lock as put while changing the stored record, so the record is not
        // changed while another thread reads it.
        synchronized (Backend.class) {
            // The question expires 90 seconds from now.
            find("questions", "question_id", s(q, "question_id")).addProperty("expire_at", System.currentTimeMillis() / 1000 + 90);
        }
        AppTestRunner.signIn();
        // Built through a controller so the test can later pause, stop and destroy the screen.
        ActivityController<SubjectAnswersQuestionsActivity> screen = Robolectric.buildActivity(SubjectAnswersQuestionsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubjectAnswersQuestionsActivity.class)
                        .putExtra("type", "1").putExtra("question_id", s(q, "question_id"))).setup();
        Activity a = loaded(screen.get());
        // Advancing 31 seconds leaves under a minute of the 90, so the countdown reads 0 days, 0
        // hours, 0 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(text(a, R.id.act_dati_shengyutime), text(a, R.id.act_dati_shengyutime).startsWith("0天00小时00分"));
        type(a, "x = 2");
        a.findViewById(R.id.act_dati_tv_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Closes the screen, then checks that two more seconds leave the countdown text unchanged.
        screen.pause().stop().destroy();
        String left = text(a, R.id.act_dati_shengyutime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("a closed screen's countdown stops", left, text(a, R.id.act_dati_shengyutime));
    }

    @Test
    public void feedPagesToTheEnd() throws Exception {
        for (int i = 0; i < 11; i++) {
            // Eleven old questions (created at Unix second 1500000000) on top of the seeds make
            // more than one page of 10.
            addQuestion("", 1500000000L);
        }
        Activity host = openFeed();
        AbsListView lv = list(host, R.id.timu_lv);
        // The first page holds 10 rows.
        waitFor(() -> lv.getAdapter().getCount() == 10);
        SubjectFragment f = (SubjectFragment) ((FragmentActivity) host).getSupportFragmentManager().findFragmentById(R.id.fl);
        PullToRefreshView prf = host.findViewById(R.id.timu_pullList);
        int all = 10;
        // Each footer pull either adds rows or toasts the end; the loop stops at the end toast.
        do {
            int before = all;
            f.onFooterRefresh(prf);
            waitFor(() -> lv.getAdapter().getCount() > before || "没有更多的信息".equals(ShadowToast.getTextOfLatestToast()));
            all = lv.getAdapter().getCount();
        } while (!"没有更多的信息".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(all > 10);
        // Cleared so a further pull past the end must raise the end toast again without adding
        // rows.
        ShadowToast.reset();
        f.onFooterRefresh(prf);
        waitFor(() -> "没有更多的信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("no page skipped after the end", all, lv.getAdapter().getCount());
        // A header pull starts over from the first page of 10.
        f.onHeaderRefresh(prf);
        waitFor(() -> lv.getAdapter().getCount() == 10);
    }

    @Test
    public void feedRetriesAFailedPageAndStartsOverAfterAnAnswer() throws Exception {
        // A fresh teacher, so the assigned tab lists only the 11 questions made here.
        JsonObject me = addTeacher();
        for (int i = 0; i < 11; i++) {
            addQuestion(s(me, "id"), NOW);
        }
        Activity host = openFeed(s(me, "phone"));
        AbsListView lv = list(host, R.id.timu_lv);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        host.findViewById(R.id.rb_questions_answers).performClick();
        // Needs 11 rows after the failed pulls, one more than the first page.
        nextPageAfterFailures(shown(host), lv, "question/list", 11);
        // Agreeing on the eleventh row and returning RESULT_OK reloads the list from its first
        // page of 10.
        rowView(lv, 10).findViewById(R.id.act_timu_listitem_btn_answers).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agree).performClick();
        shadowOf(host).receiveResult(started(SubjectAnswersQuestionsActivity.class), Activity.RESULT_OK, null);
        waitFor(() -> lv.getAdapter().getCount() == 10);
        // Keeps the handler Backend.on returns and puts a null-returning one in its place, then
        // puts the kept one back after the check.
        Backend.Api all = Backend.on("question/list", r -> null);
        // With the replaced handler the other tab reports no more rows.
        host.findViewById(R.id.rb_rob_answers).performClick();
        waitFor(() -> "没有更多的信息".equals(ShadowToast.getTextOfLatestToast()));
        Backend.on("question/list", all);
    }

    @Test
    public void myAnswersRetryAFailedPageAndStartOverAfterAnAnswer() throws Exception {
        JsonObject me = addTeacher();
        // Eleven answers in each of five states give every tab of 我的抢答 one more row than its first
        // page.
        for (String state : new String[]{"save", "answered", "arbitrate", "reward", "failed"}) {
            for (int i = 0; i < 11; i++) {
                addAnswer(s(me, "id"), state);
            }
        }
        Activity my = openMyAnswers(s(me, "phone"));
        AbsListView answering = list(my, R.id.answering_lv);
        nextPageAfterFailures(shown(my), answering, "question/mylist", 11);
        // Opening a draft and returning RESULT_OK reloads the answering list from its first page.
        rowView(answering, 10).findViewById(R.id.fr_timu_item).performClick();
        shadowOf(my).receiveResult(started(AnsweringActivity.class), Activity.RESULT_OK, null);
        waitFor(() -> answering.getAdapter().getCount() == 10);
        // Each of the other tabs recovers from the same failures.
        for (int[] tab : TABS) {
            my.findViewById(tab[0]).performClick();
            AbsListView lv = list(my, tab[1]);
            nextPageAfterFailures(shown(my), lv, "question/mylist", 11);
        }
    }

    /** Logs the ready teacher in and opens 题目抢答 from the main screen. */
    static Activity openFeed() throws Exception {
        // The phone of the ready teacher, with the password openFeed(String) uses.
        return openFeed("13800000001");
    }

    static Activity openFeed(String phone) throws Exception {
        AppTestRunner.signIn(phone, "123456");
        // The main screen's subject_reward button starts the feed screen.
        launch(started(MainActivity.class)).findViewById(R.id.subject_reward).performClick();
        return launch(started(SubjectRewardActivity.class));
    }

    static Activity openMyAnswers() throws Exception {
        return openMyAnswers("13800000001");
    }

    static Activity openMyAnswers(String phone) throws Exception {
        Activity host = openFeed(phone);
        // The rg_mine tab swaps in a fragment, whose mine_qiang_da entry appears only after the
        // swap.
        host.findViewById(R.id.rg_mine).performClick();
        waitFor(() -> host.findViewById(R.id.mine_qiang_da) != null);
        host.findViewById(R.id.mine_qiang_da).performClick();
        return launch(started(MyQiangDaActivity.class));
    }

    /**
     * Opens the answer screen directly for question q with the given type extra and waits until it
     * has loaded.
     */
    static Activity answerScreen(JsonObject q, String type) throws Exception {
        return loaded(launch(new Intent(RuntimeEnvironment.getApplication(), SubjectAnswersQuestionsActivity.class)
                .putExtra("type", type).putExtra("question_id", s(q, "question_id"))));
    }

    static Activity loaded(Activity a) {
        // The screen keeps act_dati_ll_all hidden until its question has loaded.
        waitFor(() -> a.findViewById(R.id.act_dati_ll_all).getVisibility() == View.VISIBLE);
        return a;
    }

    /** Taps the add cell, chooses the gallery and returns n new pictures as the picker does; gives the picker's limit. */
    static int pickPictures(Activity a, int n) throws Exception {
        // The grid's last cell is the add cell while fewer than four pictures are shown.
        cell(a, grid(a).getCount() - 1).findViewById(R.id.gridview_iv).performClick();
        // Item 1 of the chooser is the gallery, which starts the picture picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = started(PhotoGrallyActivity.class);
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = File.createTempFile("pick", ".png");
            // Each picked file is an 8 by 8 PNG in a temp file, so uploads carry real image bytes.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
            paths.add(f.getPath());
        }
        // The count before the result locates where the first new picture lands: the old add
        // cell's slot.
        int cells = grid(a).getCount();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pathList", paths));
        assertEquals("the picked pictures join the grid", "file://" + paths.get(0), grid(a).getItem(cells - 1));
        // Reads the limit the picker was started with, 0 if the extra is absent.
        return picker.getIntExtra(PhotoGrallyActivity.EXTRA_MAX, 0);
    }

    /** A question of this test's own, like seed question 101, open to grab ("") or assigned; created at (Unix seconds). */
    static JsonObject addQuestion(String teacherId, long createAt) {
        // Copies seed 101 so the seed record itself is left unchanged.
        JsonObject q = find("questions", "question_id", "101").deepCopy();
        // The counter plus nanoTime makes the id unique; the keyword includes it, so row finds
        // just this question.
        String id = "t" + ++made + "-" + System.nanoTime();
        q.addProperty("question_id", id);
        q.addProperty("keyword", "测试题 " + id);
        q.addProperty("teacher_id", teacherId);
        q.addProperty("create_at", createAt);
        put("questions", q.toString());
        return q;
    }

    /** A teacher of this test's own, like the ready one, with no questions or answers yet. */
    static JsonObject addTeacher() {
        JsonObject m = find("members", "id", "1").deepCopy();
        m.addProperty("id", "m" + ++made);
        // Eleven digits: "1360000" plus made padded to four, e.g. made 7 gives "13600000007".
        m.addProperty("phone", String.format("1360000%04d", made));
        put("members", m.toString());
        return m;
    }

    /** A teacher's answer to a question of its own: a draft ("save") or the winning answer of a question in that state. */
    static void addAnswer(String teacherId, String state) {
        // put stores a parsed copy, so the stored record is looked up again to change it rather
        // than the returned object.
        JsonObject q = find("questions", "question_id", s(addQuestion(teacherId, NOW), "question_id"));
        String id = "a" + ++made;
        // A draft leaves the question as created; other states set the question's status and point
        // its answer_id at this answer.
        if (!"save".equals(state)) {
            q.addProperty("status", state);
            q.addProperty("answer_id", id);
        }
        // The answer's own status is "save" for a draft and "submit" otherwise.
        put("answers", "{answer_id: '" + id + "', question_id: '" + s(q, "question_id") + "', member_id: '" + teacherId
                + "', status: '" + ("save".equals(state) ? "save" : "submit") + "', create_at: " + NOW + ", picture: []}");
    }

    /**
     * With a list fragment's first 10 rows shown, pulls for more offline, then as the stand-in answers its
     * path with a failure and with an error; the pull after them still brings the rows up to all.
     */
    static void nextPageAfterFailures(Fragment list, AbsListView lv, String path, int all) {
        // Precondition: the first page of 10 is already shown.
        waitFor(() -> lv.getAdapter().getCount() == 10);
        PullToRefreshView.OnFooterRefreshListener f = (PullToRefreshView.OnFooterRefreshListener) list;
        ConnectivityManager cm = (ConnectivityManager) list.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network the pull toasts at once, before any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        f.onFooterRefresh(null);
        assertEquals("网络异常，请检查网络设置", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(net);
        // A handler that throws Fail shows its message as the toast.
        Backend.Api api = Backend.on(path, r -> {
            throw new Backend.Fail("请先登录");
        });
        f.onFooterRefresh(null);
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // With no handler for the path the list shows the server-error toast.
        Backend.on(path, null);
        f.onFooterRefresh(null);
        waitFor(() -> "服务器异常,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // With the handler restored the pull loads the remaining rows up to all.
        Backend.on(path, api);
        f.onFooterRefresh(null);
        waitFor(() -> lv.getAdapter().getCount() == all);
    }

    /** The fragment a tab host shows. */
    static Fragment shown(Activity host) {
        return ((FragmentActivity) host).getSupportFragmentManager().findFragmentById(R.id.fl);
    }

    /** Adds a record, written in JSON, to the stand-in's records under key. */
    static void put(String key, String json) {
        // Synchronized on Backend.class, the lock the countdown test also takes while changing a
        // record.
        synchronized (Backend.class) {
            Backend.list(key).add(JsonParser.parseString(json));
        }
    }

    static JsonObject myAnswer(JsonObject q) {
        // The answer record for q's question id, or null when there is none, as answerScreenChecks
        // asserts.
        return find("answers", "question_id", s(q, "question_id"));
    }

    /** Waits until an activity of this class is started; returns its intent (others started meanwhile are passed over). */
    static Intent started(Class<?> cls) {
        // A one-slot array lets the polled lambda hand back the intent.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains every started intent each poll; when several match, the last one drained is
            // kept.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static AbsListView list(Activity host, int id) {
        // Waits for the view, which may belong to a fragment not yet attached.
        waitFor(() -> host.findViewById(id) != null);
        return host.findViewById(id);
    }

    static int row(AbsListView lv, String keyword) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            // Rows hold TiMuListObj or UnpublishListObj; any other item type would fail the cast.
            // Returns -1 when no row has the keyword.
            if (keyword.equals(o instanceof TiMuListObj ? ((TiMuListObj) o).getKeyword() : ((UnpublishListObj) o).getKeyword())) {
                return i;
            }
        }
        return -1;
    }

    static View rowView(AbsListView lv, int i) {
        // Builds a fresh row view from the adapter instead of reading one off the screen.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** The answer screen's picture grid's adapter (AdapterView.getCount lags until the next notify). */
    static ListAdapter grid(Activity a) {
        return ((GridView) a.findViewById(R.id.act_dati_answer_gv)).getAdapter();
    }

    static View cell(Activity a, int i) {
        // Builds cell i from the adapter, like rowView.
        return grid(a).getView(i, null, a.findViewById(R.id.act_dati_answer_gv));
    }

    static String text(Activity a, int id) {
        // Searches from the window's decor view, so views inside fragments are found too.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.act_dati_et_content)).setText(text);
    }

    static void search(Activity cite, AbsListView lv, String keyword) {
        ((EditText) cite.findViewById(R.id.act_cite_keywords)).setText(keyword);
        cite.findViewById(R.id.act_cite_iv_search).performClick();
        // Waits until the search narrows the list to one row.
        waitFor(() -> lv.getAdapter().getCount() == 1);
    }

    static void pick(Activity a, int field, int item) {
        // Opens the field's wheel dialog, moves the wheel to item and confirms.
        a.findViewById(field).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((DateWheelView) d.findViewById(R.id.wheel_data)).setCurrentItem(item);
        d.findViewById(R.id.wheel_tv_sure).performClick();
    }
}
