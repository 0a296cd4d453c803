/*
 * Collects search filters from two text fields, two date pickers and three list dialogs into
 * string fields, then packs them all as extras into the result intent and finishes. The grades
 * come from a cached Address in preferences. Picking a grade loads that grade's courses and clears
 * any chosen course, so chooseCourse only offers courses of the current grade. Each list dialog
 * puts "不限" at index 0, so dialog index which maps to list index which - 1.
 */
package us.zenmelia.ketiteacher.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.obj.Address;
import us.zenmelia.ketiteacher.obj.Course;
import us.zenmelia.ketiteacher.obj.GradeList;
import us.zenmelia.ketiteacher.utils.PreferencesUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;

/**
 * Filter form for the "my answers" lists: it hands the filters back to MyQiangDaActivity with
 * result code 123, together with the tab's status it was opened with. Unset filters are "".
 */
public class MyQiangDaActivitySearchActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout back;
    private EditText et_TiMuId, et_keyword;
    private TextView choose_starttime, choose_endtime, choose_grade, choose_course, choose_onevsone;
    private Button search;

    /**
     * Read from the "status" extra in init and echoed back as is; it is null if the opener passed
     * none.
     */
    private String status;
    /** Dates as "yyyy-MM-dd". */
    private String time1 = "", time2 = "";
    /**
     * Chosen ids, where "" means no filter. course_id is reset to "" whenever a grade is picked.
     */
    private String grade_id = "", course_id = "", assignee = "";
    /**
     * Replaced by the cached grades in init. It stays empty if nothing is cached, and may become
     * null if the cached Address holds none.
     */
    private ArrayList<GradeList> grades = new ArrayList<GradeList>();
    /**
     * Courses of the chosen grade. The list is empty until a grade is picked and is emptied again
     * when "不限" is picked.
     */
    private ArrayList<Course> courses = new ArrayList<Course>();

    /** The assignee choices: question/list and question/mylist use "2" for grab, "1" for assigned. */
    private static final String[] ASSIGNEE_NAMES = {"不限", "抢答", "问答"};
    /**
     * Parallel to ASSIGNEE_NAMES by index: index 0 maps to "" (no filter), index 1 to "2" and
     * index 2 to "1".
     */
    private static final String[] ASSIGNEE_IDS = {"", "2", "1"};

    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_qiang_da_search;
    }

    @Override
    protected void findViews() {
        back = (RelativeLayout) findViewById(R.id.back);
        et_TiMuId = (EditText) findViewById(R.id.et_TiMuId);
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        choose_starttime = (TextView) findViewById(R.id.choose_starttime);
        choose_endtime = (TextView) findViewById(R.id.choose_endtime);
        choose_grade = (TextView) findViewById(R.id.choose_grade);
        choose_course = (TextView) findViewById(R.id.choose_course);
        choose_onevsone = (TextView) findViewById(R.id.choose_onevsone);
        search = (Button) findViewById(R.id.search);
        back.setOnClickListener(this);
        choose_starttime.setOnClickListener(this);
        choose_endtime.setOnClickListener(this);
        choose_grade.setOnClickListener(this);
        choose_course.setOnClickListener(this);
        choose_onevsone.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // Kept only to be returned with the filters.
        status = getIntent().getStringExtra("status");
        // Grades and their courses come from the filters SearchActivity cached under "address".
        Address address = (Address) PreferencesUtil.getPreferences(this, "address");
        // With nothing cached, chooseGrade finds no grades and only shows a toast.
        if (address != null) {
            grades = address.getGrade();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.choose_starttime:
                // chooseDate picks time1 or time2 from which TextView it is handed.
                chooseDate(choose_starttime);
                break;
            case R.id.choose_endtime:
                chooseDate(choose_endtime);
                break;
            case R.id.choose_grade:
                chooseGrade();
                break;
            case R.id.choose_course:
                chooseCourse();
                break;
            case R.id.choose_onevsone:
                // The dialog index selects both the id sent to the server and the label shown.
                choose(ASSIGNEE_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        assignee = ASSIGNEE_IDS[which];
                        choose_onevsone.setText(ASSIGNEE_NAMES[which]);
                    }
                });
                break;
            case R.id.search:
                // Every filter goes back whether it is set or not. Trimming turns whitespace-only
                // input into "".
                Intent intent = new Intent();
                intent.putExtra("status", status);
                intent.putExtra("question_sn", et_TiMuId.getText().toString().trim());
                intent.putExtra("keyword", et_keyword.getText().toString().trim());
                intent.putExtra("time1", time1);
                intent.putExtra("time2", time2);
                intent.putExtra("grade_id", grade_id);
                intent.putExtra("course_id", course_id);
                intent.putExtra("assignee", assignee);
                // Code 123, not RESULT_OK, marks a search. Leaving through back sets no result,
                // which Activity reports as RESULT_CANCELED.
                setResult(123, intent);
                finish();
                break;
        }
    }

    /**
     * Opens a picker at today's date and stores the picked day in the field that matches tv.
     */
    private void chooseDate(final TextView tv) {
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker's month is 0-based, so month 0 prints as "01". %02d pads day 5 to
                // "05", and Locale.US keeps the digits ASCII.
                String date = String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day);
                if (tv == choose_starttime) {
                    time1 = date;
                } else {
                    time2 = date;
                }
                tv.setText(date);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void chooseGrade() {
        if (grades == null || grades.isEmpty()) {
            ToastUtil.ShortToast(this, "暂无相关数据");
            return;
        }
        // One extra slot holds "不限" at index 0, so grade i sits at i + 1.
        String[] names = new String[grades.size() + 1];
        names[0] = "不限";
        for (int i = 0; i < grades.size(); i++) {
            names[i + 1] = grades.get(i).getName();
        }
        choose(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new grade drops the course picked for the old one.
                if (which == 0) {
                    grade_id = "";
                    courses = new ArrayList<Course>();
                    choose_grade.setText("不限");
                } else {
                    grade_id = grades.get(which - 1).getGrade_id();
                    courses = grades.get(which - 1).getCourse();
                    choose_grade.setText(grades.get(which - 1).getName());
                }
                // This runs in both branches, so any grade pick clears the course, even re-picking
                // the same grade.
                course_id = "";
                choose_course.setText("");
            }
        });
    }

    private void chooseCourse() {
        // The grade must carry an id. A grade with no courses still opens a dialog that holds only
        // "不限".
        if (grade_id.length() == 0) {
            ToastUtil.ShortToast(this, "请选择年级");
            return;
        }
        String[] names = new String[courses.size() + 1];
        names[0] = "不限";
        for (int i = 0; i < courses.size(); i++) {
            names[i + 1] = courses.get(i).getName();
        }
        choose(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which == 0 clears the filter; otherwise which - 1 indexes courses.
                course_id = which == 0 ? "" : courses.get(which - 1).getCourse_id();
                choose_course.setText(which == 0 ? "不限" : courses.get(which - 1).getName());
            }
        });
    }

    private void choose(String[] names, DialogInterface.OnClickListener listener) {
        // setItems calls listener with the tapped index and dismisses the dialog.
        new AlertDialog.Builder(this).setItems(names, listener).show();
    }
}
