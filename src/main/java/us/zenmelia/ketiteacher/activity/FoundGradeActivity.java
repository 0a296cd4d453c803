/*
 * Builds the screen where a teacher creates a class: it loads the teacher's name, a period text
 * and the selectable schools and grades from the server, lets the user pick school, grade, subject
 * and an expiry date from bottom wheel dialogs, and posts the filled form back to the server. Both
 * network calls run as ThreadTask jobs on ThreadPoolManager and report back through the single
 * handler field, which tells the initial load and the create request apart by their success codes.
 * The parallel lists school, gradecourse and course hold the server objects, while all_school,
 * all_gradecourse and all_kemu hold their names in the same order, so a wheel index picked from a
 * name list maps straight back to the object that supplies school_id, grade_id or course_id.
 * Submission goes through isAllChoice, which checks every required field before loadFoundGrade
 * gathers the form and loadData sends it.
 */
package us.zenmelia.ketiteacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.adapter.NumericWheelAdapter;
import us.zenmelia.ketiteacher.adapter.OnWheelChangedListener;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.ChoiceGradeObj;
import us.zenmelia.ketiteacher.obj.ChoiceKeMuObj;
import us.zenmelia.ketiteacher.obj.ChoiceSchool;
import us.zenmelia.ketiteacher.obj.FoundGradeObj;
import us.zenmelia.ketiteacher.obj.PreservationClassObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;
import us.zenmelia.ketiteacher.view.DateWheelView;
import us.zenmelia.ketiteacher.view.WheelView;

/**
 * 创建班级
 * 
 */
public class FoundGradeActivity extends BaseActivity implements OnClickListener {

	protected static final String TAG = "FoundGradeActivity";

	private RelativeLayout back;
	
	private RelativeLayout rl_found_school;
	
	private RelativeLayout rl_found_grade;
	
	private RelativeLayout rl_found_kemu;
	
	private RelativeLayout rl_expiry_date;
	
	private Button bt_submit;
	
	private TextView tv_found_school;
	
	private TextView tv_found_grade;
	
	private TextView tv_found_kemu;
	
	private TextView tv_teacher_name;
	
	private EditText et_class_introduction;
	
	private EditText et_xuebishuliang;
	
	private LinearLayout ll_class_period;
	
	private LinearLayout ll_period_time;
	
	private LinearLayout ll_period_xuebi;
	
	private TextView tv_nainjikemu;
	
	/**
	 * Fourteen edit fields per weekday, numbered 1 to 14; loadFoundGrade reads each day's fields
	 * in that numeric order and joins them into one comma-separated string per day.
	 */
	private EditText tv_mon1;
	private EditText tv_mon2;
	private EditText tv_mon3;
	private EditText tv_mon4;
	private EditText tv_mon5;
	private EditText tv_mon6;
	private EditText tv_mon7;
	private EditText tv_mon8;
	private EditText tv_mon9;
	private EditText tv_mon10;
	private EditText tv_mon11;
	private EditText tv_mon12;
	private EditText tv_mon13;
	private EditText tv_mon14;
	
	private EditText tv_tue1;
	private EditText tv_tue2;
	private EditText tv_tue3;
	private EditText tv_tue4;
	private EditText tv_tue5;
	private EditText tv_tue6;
	private EditText tv_tue7;
	private EditText tv_tue8;
	private EditText tv_tue9;
	private EditText tv_tue10;
	private EditText tv_tue11;
	private EditText tv_tue12;
	private EditText tv_tue13;
	private EditText tv_tue14;
	
	private EditText tv_wed1;
	private EditText tv_wed2;
	private EditText tv_wed3;
	private EditText tv_wed4;
	private EditText tv_wed5;
	private EditText tv_wed6;
	private EditText tv_wed7;
	private EditText tv_wed8;
	private EditText tv_wed9;
	private EditText tv_wed10;
	private EditText tv_wed11;
	private EditText tv_wed12;
	private EditText tv_wed13;
	private EditText tv_wed14;
	
	private EditText tv_thu1;
	private EditText tv_thu2;
	private EditText tv_thu3;
	private EditText tv_thu4;
	private EditText tv_thu5;
	private EditText tv_thu6;
	private EditText tv_thu7;
	private EditText tv_thu8;
	private EditText tv_thu9;
	private EditText tv_thu10;
	private EditText tv_thu11;
	private EditText tv_thu12;
	private EditText tv_thu13;
	private EditText tv_thu14;
	
	private EditText tv_fri1;
	private EditText tv_fri2;
	private EditText tv_fri3;
	private EditText tv_fri4;
	private EditText tv_fri5;
	private EditText tv_fri6;
	private EditText tv_fri7;
	private EditText tv_fri8;
	private EditText tv_fri9;
	private EditText tv_fri10;
	private EditText tv_fri11;
	private EditText tv_fri12;
	private EditText tv_fri13;
	private EditText tv_fri14;
	
	private EditText tv_sat1;
	private EditText tv_sat2;
	private EditText tv_sat3;
	private EditText tv_sat4;
	private EditText tv_sat5;
	private EditText tv_sat6;
	private EditText tv_sat7;
	private EditText tv_sat8;
	private EditText tv_sat9;
	private EditText tv_sat10;
	private EditText tv_sat11;
	private EditText tv_sat12;
	private EditText tv_sat13;
	private EditText tv_sat14;
	
	private EditText tv_sun1;
	private EditText tv_sun2;
	private EditText tv_sun3;
	private EditText tv_sun4;
	private EditText tv_sun5;
	private EditText tv_sun6;
	private EditText tv_sun7;
	private EditText tv_sun8;
	private EditText tv_sun9;
	private EditText tv_sun10;
	private EditText tv_sun11;
	private EditText tv_sun12;
	private EditText tv_sun13;
	private EditText tv_sun14;
	
	private TextView tv_expiry_date;
	
	private TextView tv_class_time;
	
	/**
	 * Its trimmed text is sent as the name parameter, and isAllChoice refuses to submit while it
	 * is empty.
	 */
	private EditText et_houzhuo;
	
	
	//初始化滚动界面的数据
	private TextView tv_sure;
	private TextView tv_cancel;
	/** 年 */
	private DateWheelView wv_year;
	/** 月 */
	private DateWheelView wv_month;
	/** 日 */
	private DateWheelView wv_day;
	/** 起始年份 */
	private int START_YEAR;

	/**
	 * Progress dialog shown before each request and dismissed by the handler when the result
	 * message arrives.
	 */
	private CustomProgressDialog dialog;
	
	/**
	 * Schools returned by the initial load; index i here matches index i of all_school, which is
	 * what showSchoolDialog relies on to find school_id.
	 */
	private ArrayList<ChoiceSchool> school;
	
	/**
	 * Grade entries from the initial load, each carrying its own course list; kept index-aligned
	 * with all_gradecourse.
	 */
	private ArrayList<ChoiceGradeObj> gradecourse;
	
	/**
	 * Courses of the grade last confirmed in showGradeDialog, replaced on every confirmation;
	 * indexes line up with all_kemu.
	 */
	private ArrayList<ChoiceKeMuObj> course;
	
	/**
	 * Display names for the wheel dialogs, filled in the same order as the matching object lists
	 * so that a wheel index can be used on both.
	 */
	private ArrayList<String> all_school = new ArrayList<String>();
	
	private ArrayList<String> all_gradecourse = new ArrayList<String>();
	
	private ArrayList<String> all_kemu = new ArrayList<String>();
	
	/**
	 * These ids stay null until the matching wheel dialog is confirmed; isAllChoice guards on the
	 * placeholder texts of the three labels rather than on these fields.
	 */
	private String school_id;
	
	private String grade_id;
	
	private String course_id;

	/**
	 * Message codes passed to each ThreadTask; the create request uses FoundOk instead of Ok as
	 * its success code, so one handler can tell the two replies apart, while Fail and EMPTY are
	 * shared by both requests.
	 */
	private final int Ok = 1;
	private final int Fail = -1;
	private final int EMPTY = -2;
	private final int FoundOk = 2;
	
	
	/**
	 * Created with the no-argument constructor on the activity's thread, so every branch below
	 * runs on the UI thread and may touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings({ "rawtypes" })
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The payload is cast before the switch; the Fail branch checks it for null before
			// reading its message, and the EMPTY branch does not read it at all.
			BaseModel res = (BaseModel) msg.obj;
			switch (msg.what) {
			case Ok:
				// Initial load result: fills the teacher name and period text and appends every
				// school and grade name to the wheel lists in server order.
				FoundGradeObj clss = (FoundGradeObj) res.getData();
				if (clss != null) {
					dialog.dismiss();
					school = clss.getSchool();
					gradecourse = clss.getGradecourse();
					tv_teacher_name.setText(clss.getTeacher());
					tv_class_time.setText(clss.getExpire());
					for(ChoiceSchool cs:school){
						all_school.add(cs.getName());;
					}
					for(ChoiceGradeObj cg:gradecourse){
						all_gradecourse.add(cg.getName());
					}
				}
				break;
			case Fail:
				dialog.dismiss();
				if (res != null) {
					ToastUtil.ShortToast(FoundGradeActivity.this, res.getMessage());
				}
				break;
			// Used when the request produced nothing usable; shows a generic server-error toast.
			case EMPTY:
				dialog.dismiss();
				if (FoundGradeActivity.this != null) {
					ToastUtil.ShortToast(FoundGradeActivity.this, "服务器异常,请稍后再试");
				}
				break;
			// Create result: the toast shows the server's info text, then the activity closes with
			// result code 120 so the caller can tell a class was created.
			case FoundOk:
				dialog.dismiss();
				PreservationClassObj cls = (PreservationClassObj) res.getData();
				ToastUtil.ShortToast(FoundGradeActivity.this, cls.getInfo());
				Intent intent = new Intent();
				setResult(120, intent);
				finish();
				break;
			}
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.activity_found_grade;
	}
	
	@Override
	protected void findViews() {
		// The progress dialog is created here because init calls getDataFromServer, which shows
		// it; findViews therefore has to run before init.
		dialog = CustomProgressDialog.createDialog(this, "正在加载...");
		back = (RelativeLayout) findViewById(R.id.back);
		rl_found_school = (RelativeLayout) findViewById(R.id.rl_found_school);
		rl_found_grade = (RelativeLayout) findViewById(R.id.rl_found_grade);
		rl_found_kemu = (RelativeLayout) findViewById(R.id.rl_found_kemu);
		tv_found_school = (TextView) findViewById(R.id.tv_found_school);
		tv_found_grade = (TextView) findViewById(R.id.tv_found_grade);
		tv_found_kemu = (TextView) findViewById(R.id.tv_found_kemu);
		tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
		ll_class_period = (LinearLayout) findViewById(R.id.ll_class_period);
		ll_period_time = (LinearLayout) findViewById(R.id.ll_period_time);
		ll_period_xuebi = (LinearLayout) findViewById(R.id.ll_period_xuebi);
		tv_nainjikemu = (TextView) findViewById(R.id.tv_nainjikemu);
		tv_class_time = (TextView) findViewById(R.id.tv_class_time);
		rl_expiry_date = (RelativeLayout) findViewById(R.id.rl_expiry_date);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		tv_expiry_date = (TextView) findViewById(R.id.tv_expiry_date);
		et_houzhuo = (EditText) findViewById(R.id.et_houzhuo);
		et_class_introduction = (EditText) findViewById(R.id.et_class_introduction);
		et_xuebishuliang = (EditText) findViewById(R.id.et_xuebishuliang);
		
		tv_mon1 = (EditText) findViewById(R.id.tv_mon1);
		tv_mon2 = (EditText) findViewById(R.id.tv_mon2);
		tv_mon3 = (EditText) findViewById(R.id.tv_mon3);
		tv_mon4 = (EditText) findViewById(R.id.tv_mon4);
		tv_mon5 = (EditText) findViewById(R.id.tv_mon5);
		tv_mon6 = (EditText) findViewById(R.id.tv_mon6);
		tv_mon7 = (EditText) findViewById(R.id.tv_mon7);
		tv_mon8 = (EditText) findViewById(R.id.tv_mon8);
		tv_mon9 = (EditText) findViewById(R.id.tv_mon9);
		tv_mon10 = (EditText) findViewById(R.id.tv_mon10);
		tv_mon11 = (EditText) findViewById(R.id.tv_mon11);
		tv_mon12 = (EditText) findViewById(R.id.tv_mon12);
		tv_mon13 = (EditText) findViewById(R.id.tv_mon13);
		tv_mon14 = (EditText) findViewById(R.id.tv_mon14);
		
		tv_tue1 = (EditText) findViewById(R.id.tv_tue1);
		tv_tue2 = (EditText) findViewById(R.id.tv_tue2);
		tv_tue3 = (EditText) findViewById(R.id.tv_tue3);
		tv_tue4 = (EditText) findViewById(R.id.tv_tue4);
		tv_tue5 = (EditText) findViewById(R.id.tv_tue5);
		tv_tue6 = (EditText) findViewById(R.id.tv_tue6);
		tv_tue7 = (EditText) findViewById(R.id.tv_tue7);
		tv_tue8 = (EditText) findViewById(R.id.tv_tue8);
		tv_tue9 = (EditText) findViewById(R.id.tv_tue9);
		tv_tue10 = (EditText) findViewById(R.id.tv_tue10);
		tv_tue11 = (EditText) findViewById(R.id.tv_tue11);
		tv_tue12 = (EditText) findViewById(R.id.tv_tue12);
		tv_tue13 = (EditText) findViewById(R.id.tv_tue13);
		tv_tue14 = (EditText) findViewById(R.id.tv_tue14);
		
		tv_wed1 = (EditText) findViewById(R.id.tv_wed1);
		tv_wed2 = (EditText) findViewById(R.id.tv_wed2);
		tv_wed3 = (EditText) findViewById(R.id.tv_wed3);
		tv_wed4 = (EditText) findViewById(R.id.tv_wed4);
		tv_wed5 = (EditText) findViewById(R.id.tv_wed5);
		tv_wed6 = (EditText) findViewById(R.id.tv_wed6);
		tv_wed7 = (EditText) findViewById(R.id.tv_wed7);
		tv_wed8 = (EditText) findViewById(R.id.tv_wed8);
		tv_wed9 = (EditText) findViewById(R.id.tv_wed9);
		tv_wed10 = (EditText) findViewById(R.id.tv_wed10);
		tv_wed11 = (EditText) findViewById(R.id.tv_wed11);
		tv_wed12 = (EditText) findViewById(R.id.tv_wed12);
		tv_wed13 = (EditText) findViewById(R.id.tv_wed13);
		tv_wed14 = (EditText) findViewById(R.id.tv_wed14);
		
		tv_thu1 = (EditText) findViewById(R.id.tv_thu1);
		tv_thu2 = (EditText) findViewById(R.id.tv_thu2);
		tv_thu3 = (EditText) findViewById(R.id.tv_thu3);
		tv_thu4 = (EditText) findViewById(R.id.tv_thu4);
		tv_thu5 = (EditText) findViewById(R.id.tv_thu5);
		tv_thu6 = (EditText) findViewById(R.id.tv_thu6);
		tv_thu7 = (EditText) findViewById(R.id.tv_thu7);
		tv_thu8 = (EditText) findViewById(R.id.tv_thu8);
		tv_thu9 = (EditText) findViewById(R.id.tv_thu9);
		tv_thu10 = (EditText) findViewById(R.id.tv_thu10);
		tv_thu11 = (EditText) findViewById(R.id.tv_thu11);
		tv_thu12 = (EditText) findViewById(R.id.tv_thu12);
		tv_thu13 = (EditText) findViewById(R.id.tv_thu13);
		tv_thu14 = (EditText) findViewById(R.id.tv_thu14);
		
		tv_fri1 = (EditText) findViewById(R.id.tv_fri1);
		tv_fri2 = (EditText) findViewById(R.id.tv_fri2);
		tv_fri3 = (EditText) findViewById(R.id.tv_fri3);
		tv_fri4 = (EditText) findViewById(R.id.tv_fri4);
		tv_fri5 = (EditText) findViewById(R.id.tv_fri5);
		tv_fri6 = (EditText) findViewById(R.id.tv_fri6);
		tv_fri7 = (EditText) findViewById(R.id.tv_fri7);
		tv_fri8 = (EditText) findViewById(R.id.tv_fri8);
		tv_fri9 = (EditText) findViewById(R.id.tv_fri9);
		tv_fri10 = (EditText) findViewById(R.id.tv_fri10);
		tv_fri11 = (EditText) findViewById(R.id.tv_fri11);
		tv_fri12 = (EditText) findViewById(R.id.tv_fri12);
		tv_fri13 = (EditText) findViewById(R.id.tv_fri13);
		tv_fri14 = (EditText) findViewById(R.id.tv_fri14);
		
		tv_sat1 = (EditText) findViewById(R.id.tv_sat1);
		tv_sat2 = (EditText) findViewById(R.id.tv_sat2);
		tv_sat3 = (EditText) findViewById(R.id.tv_sat3);
		tv_sat4 = (EditText) findViewById(R.id.tv_sat4);
		tv_sat5 = (EditText) findViewById(R.id.tv_sat5);
		tv_sat6 = (EditText) findViewById(R.id.tv_sat6);
		tv_sat7 = (EditText) findViewById(R.id.tv_sat7);
		tv_sat8 = (EditText) findViewById(R.id.tv_sat8);
		tv_sat9 = (EditText) findViewById(R.id.tv_sat9);
		tv_sat10 = (EditText) findViewById(R.id.tv_sat10);
		tv_sat11 = (EditText) findViewById(R.id.tv_sat11);
		tv_sat12 = (EditText) findViewById(R.id.tv_sat12);
		tv_sat13 = (EditText) findViewById(R.id.tv_sat13);
		tv_sat14 = (EditText) findViewById(R.id.tv_sat14);
		
		tv_sun1 = (EditText) findViewById(R.id.tv_sun1);
		tv_sun2 = (EditText) findViewById(R.id.tv_sun2);
		tv_sun3 = (EditText) findViewById(R.id.tv_sun3);
		tv_sun4 = (EditText) findViewById(R.id.tv_sun4);
		tv_sun5 = (EditText) findViewById(R.id.tv_sun5);
		tv_sun6 = (EditText) findViewById(R.id.tv_sun6);
		tv_sun7 = (EditText) findViewById(R.id.tv_sun7);
		tv_sun8 = (EditText) findViewById(R.id.tv_sun8);
		tv_sun9 = (EditText) findViewById(R.id.tv_sun9);
		tv_sun10 = (EditText) findViewById(R.id.tv_sun10);
		tv_sun11 = (EditText) findViewById(R.id.tv_sun11);
		tv_sun12 = (EditText) findViewById(R.id.tv_sun12);
		tv_sun13 = (EditText) findViewById(R.id.tv_sun13);
		tv_sun14 = (EditText) findViewById(R.id.tv_sun14);
		
		// Every tappable row and the submit button share this activity as their listener and are
		// dispatched by view id in onClick.
		back.setOnClickListener(this);
		rl_found_school.setOnClickListener(this);
		rl_found_grade.setOnClickListener(this);
		rl_found_kemu.setOnClickListener(this);
		rl_expiry_date.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
	}
	
	@Override
	protected void init() {
		// Starts the initial load as soon as the base class calls init.
		getDataFromServer();
	}
	
	/**
	 * Sends a parameter-less request for the new-class form data; without a network connection it
	 * only shows a toast and nothing is loaded, so the school and grade wheels stay empty.
	 */
	private void getDataFromServer() {
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
		} else {
			dialog.show();
			// 网络请求部分
			// 1、url
			String url = String.format("https://www.teacher-app.example:81/tike/api/classes/new");

			// 2、params
			HashMap<String, String> params = new HashMap<String, String>();

			// 3、fileParams
			HashMap<String, String> fileParams = new HashMap<String, String>();
			
			// The anonymous TypeToken subclass keeps the full generic type
			// BaseModel<FoundGradeObj>, which plain class literals lose to erasure, so the
			// response can be parsed into the right payload class.
			Type type = new TypeToken<BaseModel<FoundGradeObj>>() {}.getType();

			ThreadTask task = new ThreadTask(url, params, fileParams, type,handler, Ok, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}

	@Override
	public void onClick(View v) {
		// Each picker branch first hides the soft keyboard using the tapped view's window token,
		// so a keyboard opened by one of the edit fields does not stay over the bottom dialog.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rl_found_school:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
			showSchoolDialog();
			break;
		case R.id.rl_found_grade:
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// The subject names are cleared before the grade dialog opens, so confirming a new
			// grade rebuilds all_kemu from that grade's courses instead of appending to the
			// previous grade's names.
			all_kemu.clear();
			showGradeDialog();
			break;
		case R.id.rl_found_kemu:
			InputMethodManager imm3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm3.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// The subject wheel is filled only after a grade has been confirmed, so while the
			// grade label still shows its placeholder text the user is told to pick a grade first.
			if("请选择年级".equals(tv_found_grade.getText().toString())){
				ToastUtil.ShortToast(getApplication(), "请先选择年级");
			}else{
				showKemuDialog();
			}
			break;
		case R.id.rl_expiry_date:
			InputMethodManager imm4 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm4.hideSoftInputFromWindow(v.getWindowToken(), 0);
			showDateTimePicker();
			break;
		case R.id.bt_submit:
			// Submission always goes through validation; loadFoundGrade runs only if every check
			// passes.
			isAllChoice();
			break;
		}
	}
	
	/**
	 * Reads the form into request values: each day's fourteen fields are trimmed and joined with
	 * commas, and empty fields keep their place. For example, if only the first Monday field holds
	 * "A", schedule_mon is "A" followed by thirteen commas, so position k in the string always
	 * means slot k+1.
	 */
	private void loadFoundGrade(){
		String name = et_houzhuo.getText().toString().trim();
		String schedule_mon = tv_mon1.getText().toString().trim()+","+tv_mon2.getText().toString().trim()+","+tv_mon3.getText().toString().trim()+","+tv_mon4.getText().toString().trim()+","+
		tv_mon5.getText().toString().trim()+","+tv_mon6.getText().toString().trim()+","+tv_mon7.getText().toString().trim()+","+tv_mon8.getText().toString().trim()+","+
		tv_mon9.getText().toString().trim()+","+tv_mon10.getText().toString().trim()+","+tv_mon11.getText().toString().trim()+","+tv_mon12.getText().toString().trim()+","+
		tv_mon13.getText().toString().trim()+","+tv_mon14.getText().toString().trim();
		String schedule_tue = tv_tue1.getText().toString().trim()+","+tv_tue2.getText().toString().trim()+","+tv_tue3.getText().toString().trim()+","+tv_tue4.getText().toString().trim()+","+
		tv_tue5.getText().toString().trim()+","+tv_tue6.getText().toString().trim()+","+tv_tue7.getText().toString().trim()+","+tv_tue8.getText().toString().trim()+","+
		tv_tue9.getText().toString().trim()+","+tv_tue10.getText().toString().trim()+","+tv_tue11.getText().toString().trim()+","+tv_tue12.getText().toString().trim()+","+
		tv_tue13.getText().toString().trim()+","+tv_tue14.getText().toString().trim();
		String schedule_wed = tv_wed1.getText().toString().trim()+","+tv_wed2.getText().toString().trim()+","+tv_wed3.getText().toString().trim()+","+tv_wed4.getText().toString().trim()+","+
		tv_wed5.getText().toString().trim()+","+tv_wed6.getText().toString().trim()+","+tv_wed7.getText().toString().trim()+","+tv_wed8.getText().toString().trim()+","+
		tv_wed9.getText().toString().trim()+","+tv_wed10.getText().toString().trim()+","+tv_wed11.getText().toString().trim()+","+tv_wed12.getText().toString().trim()+","+
		tv_wed13.getText().toString().trim()+","+tv_wed14.getText().toString().trim();
		String schedule_thu = tv_thu1.getText().toString().trim()+","+tv_thu2.getText().toString().trim()+","+tv_thu3.getText().toString().trim()+","+tv_thu4.getText().toString().trim()+","+
		tv_thu5.getText().toString().trim()+","+tv_thu6.getText().toString().trim()+","+tv_thu7.getText().toString().trim()+","+tv_thu8.getText().toString().trim()+","+
		tv_thu9.getText().toString().trim()+","+tv_thu10.getText().toString().trim()+","+tv_thu11.getText().toString().trim()+","+tv_thu12.getText().toString().trim()+","+
		tv_thu13.getText().toString().trim()+","+tv_thu14.getText().toString().trim();
		String schedule_fri = tv_fri1.getText().toString().trim()+","+tv_fri2.getText().toString().trim()+","+tv_fri3.getText().toString().trim()+","+tv_fri4.getText().toString().trim()+","+
		tv_fri5.getText().toString().trim()+","+tv_fri6.getText().toString().trim()+","+tv_fri7.getText().toString().trim()+","+tv_fri8.getText().toString().trim()+","+
		tv_fri9.getText().toString().trim()+","+tv_fri10.getText().toString().trim()+","+tv_fri11.getText().toString().trim()+","+tv_fri12.getText().toString().trim()+","+
		tv_fri13.getText().toString().trim()+","+tv_fri14.getText().toString().trim();
		String schedule_sat = tv_sat1.getText().toString().trim()+","+tv_sat2.getText().toString().trim()+","+tv_sat3.getText().toString().trim()+","+tv_sat4.getText().toString().trim()+","+
		tv_sat5.getText().toString().trim()+","+tv_sat6.getText().toString().trim()+","+tv_sat7.getText().toString().trim()+","+tv_sat8.getText().toString().trim()+","+
		tv_sat9.getText().toString().trim()+","+tv_sat10.getText().toString().trim()+","+tv_sat11.getText().toString().trim()+","+tv_sat12.getText().toString().trim()+","+
		tv_sat13.getText().toString().trim()+","+tv_sat14.getText().toString().trim();
		String schedule_sun = tv_sun1.getText().toString().trim()+","+tv_sun2.getText().toString().trim()+","+tv_sun3.getText().toString().trim()+","+tv_sun4.getText().toString().trim()+","+
		tv_sun5.getText().toString().trim()+","+tv_sun6.getText().toString().trim()+","+tv_sun7.getText().toString().trim()+","+tv_sun8.getText().toString().trim()+","+
		tv_sun9.getText().toString().trim()+","+tv_sun10.getText().toString().trim()+","+tv_sun11.getText().toString().trim()+","+tv_sun12.getText().toString().trim()+","+
		tv_sun13.getText().toString().trim()+","+tv_sun14.getText().toString().trim();
		String introduction = et_class_introduction.getText().toString().trim();
		String charge = et_xuebishuliang.getText().toString().trim();
		// The expiry text is only ever set by setDate, which writes it in yyyy-MM-dd form with
		// zero-padded month and day.
		String expire_at = tv_expiry_date.getText().toString().trim();
		loadData(school_id,grade_id,course_id,charge,expire_at,introduction,name,schedule_mon,
				schedule_tue,schedule_wed,schedule_thu,schedule_fri,schedule_sat,schedule_sun);
	}
	
	/**
	 * Posts the create request with the form values under fixed parameter names; like the initial
	 * load, it only shows a toast when offline and sends nothing.
	 */
	private void loadData(String school_id,String grade_id,String course_id,String charge,String expire_at,
			String introduction,String name,String schedule_mon,String schedule_tue,String schedule_wed,
			String schedule_thu,String schedule_fri,String schedule_sat,String schedule_sun){
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
		} else {
			dialog.show();

			// 网络请求部分
			// 1、url
			String url = String.format("https://www.teacher-app.example:81/tike/api/classes/create");

			// 2、params
			HashMap<String, String> params = new HashMap<String, String>();

			// 3、fileParams
			HashMap<String, String> fileParams = new HashMap<String, String>();
			params.put("school_id", school_id);
			params.put("grade_id", grade_id);
			params.put("course_id", course_id);
			params.put("charge", charge);
			params.put("expire_at", expire_at);
			params.put("introduction", introduction);
			params.put("name", name);
			params.put("schedule_mon", schedule_mon);
			params.put("schedule_tue", schedule_tue);
			params.put("schedule_wed", schedule_wed);
			params.put("schedule_thu", schedule_thu);
			params.put("schedule_fri", schedule_fri);
			params.put("schedule_sat", schedule_sat);
			params.put("schedule_sun", schedule_sun);
			// Parses the create reply as BaseModel<PreservationClassObj>, the type the FoundOk
			// branch of the handler casts to.
			Type type = new TypeToken<BaseModel<PreservationClassObj>>() {
			}.getType();

			// FoundOk as the success code routes this reply to the branch that closes the screen
			// instead of the one that fills the wheel lists.
			ThreadTask task = new ThreadTask(url, params, fileParams, type,handler, FoundOk, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure with a matching toast. The
	 * three picker labels count as unset while they still show their placeholder texts. The charge
	 * field is required only when the chosen school label is "非学校班级"; for any other school an
	 * empty charge is sent as an empty string.
	 */
	private void isAllChoice() {
		if( "请选择学校".equals(tv_found_school.getText().toString())){
			ToastUtil.ShortToast(this, "请选择学校");
		}else if( "请选择年级".equals(tv_found_grade.getText().toString())){
			ToastUtil.ShortToast(this, "请选择年级");
		}else if( "请选择科目".equals(tv_found_kemu.getText().toString())){
			ToastUtil.ShortToast(this, "请选择科目");
		}else if(TextUtils.isEmpty(et_houzhuo.getText().toString().trim())){
			ToastUtil.ShortToast(this, "班级后缀不能为空");
		}else if(TextUtils.isEmpty(et_class_introduction.getText().toString().trim())){
			ToastUtil.ShortToast(this, "班级介绍不能为空");
		}else if(TextUtils.isEmpty(tv_expiry_date.getText().toString().trim())){
			ToastUtil.ShortToast(this, "日期不能为空");
		}else if("非学校班级".equals(tv_found_school.getText().toString().trim()) &&
				TextUtils.isEmpty(et_xuebishuliang.getText().toString().trim())){
			ToastUtil.ShortToast(this, "学币不能为空");
		}else{
			loadFoundGrade();
		}
	}
	
	/**
	 * 弹出日期时间选择器
	 */
	private void showDateTimePicker() {
		// The dialog is shown before its window is configured, and setContentView is called
		// afterwards so the custom time layout replaces the content the dialog installs when it is
		// shown; the window is pinned to the bottom at full width.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);// 显示在底部
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.time_layout);
		View contentView = window.getDecorView();
		// Calendar.MONTH is zero-based, so March yields 2; that value is used directly as the
		// month wheel index, because the month adapter starts at 1 and item 2 shows 3.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		// Month numbers are kept as strings because they are matched against String.valueOf of the
		// one-based month; any month in neither list is February.
		final String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		final String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		// 时间选择器
		final TextView view = (TextView) contentView.findViewById(R.id.tv_date);

		wv_year = (DateWheelView) contentView.findViewById(R.id.year);
		// Wheel items run from START_YEAR to 2050, so item index = year - START_YEAR, and the same
		// offset is added back when reading a selection.
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, 2050));// 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

		wv_month = (DateWheelView) contentView.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		wv_day = (DateWheelView) contentView.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		// Item 0 of the day wheel shows day 1, so today's day of the month is shifted down by one.
		wv_day.setCurrentItem(day - 1);

		// A year change only matters when February is selected (28 versus 29 days); the day
		// adapter is rebuilt but the current day item is not reset, unlike in the month listener.
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(DateWheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0) || (year_num % 400 == 0))
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// Rebuilds the day range for the new month and moves the day wheel back to day 1, so a day
		// such as 31 is not kept for a 30-day month.
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(DateWheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
							|| ((wv_year.getCurrentItem() + START_YEAR) % 400 == 0))
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
				wv_day.setCurrentItem(0);
			}
		};
		// No-op: a day change needs no other wheel to update.
		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			public void onChanged(DateWheelView wheel, int oldValue, int newValue) {
			}
		};
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		wv_day.addChangingListener(wheelListener_day);

		// 选择器字体的大小取自尺寸资源
		int textSize = (int) getResources().getDimension(R.dimen.dim36);
		// The pixel size from the dimension resource is written to each wheel's public TEXT_SIZE
		// field, giving all three wheels the same text size.
		wv_year.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_day.TEXT_SIZE = textSize;

		tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
		tv_sure = (TextView) contentView.findViewById(R.id.tv_sure);
		
		// On confirm, wheel indexes are turned back into calendar values: year index plus
		// START_YEAR, and month and day indexes plus one.
		tv_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				setDate(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem() + 1,
						wv_day.getCurrentItem() + 1);
			}
		});
		
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * 日期格式化
	 */
	protected void setDate(int year, int month, int day) {
		// Accepts only a date strictly after today. Today is formatted and parsed again with the
		// same pattern, which drops the time of day, so the comparison is by calendar day: picking
		// today or any earlier day shows the same toast and leaves the label unchanged.
		Date nowDate;
		try {
			DecimalFormat decimal = new DecimalFormat("00");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String str = sdf.format(new Date());
			nowDate = sdf.parse(str);
			// The picked values are joined without padding, for example month 3 and day 5 as
			// "-3-5"; the pattern still parses this in its default lenient mode.
			Date date = sdf.parse(year + "-" + month + "-" + day);
			if (date.getTime() > nowDate.getTime()) {
				// DecimalFormat("00") pads month and day to two digits, so month 3 and day 5 are
				// written as 03 and 05 in the label and later sent as expire_at.
				tv_expiry_date.setText(year + "-" + decimal.format(month) + "-" + decimal.format(day));
			} else if (date.getTime() == nowDate.getTime()) {
				ToastUtil.ShortToast(this, "请选择合理的时间");
			} else {
				ToastUtil.ShortToast(this, "请选择合理的时间");
			}
		} catch (ParseException e) {
			// A parse failure only prints the stack trace; the expiry label keeps its previous
			// text.
			e.printStackTrace();
		}
	}
	
	/**
	 * Subject picker over all_kemu, which showGradeDialog filled from the chosen grade's course
	 * list; title and items are set on the shared wheel dialog layout.
	 */
	private void showKemuDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);// 显示在底部
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.whellview_dialog);
		View view = window.getDecorView();
		final WheelView wva = (WheelView) view.findViewById(R.id.whellview);
		TextView cancel = (TextView) view.findViewById(R.id.whellview_cancel);
		TextView title = (TextView) view.findViewById(R.id.whellview_title);
		TextView positive = (TextView) view.findViewById(R.id.whellview_sure);
		wva.setOffset(1);
		title.setText("科目");
		wva.setItems(all_kemu);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		positive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The combined label shows the grade name followed by the subject name.
				tv_found_kemu.setText(wva.getCurrentString());
				tv_nainjikemu.setText(tv_found_grade.getText().toString()+tv_found_kemu.getText().toString());
				// The wheel index is used on course, which lines up with all_kemu because both
				// were built from the same grade entry.
				course_id = course.get(wva.getCurrentIndex()).getCourse_id();
			}
		});
	}

	/**
	 * Grade picker over all_gradecourse; confirming it sets grade_id, replaces course and refills
	 * all_kemu, the list the subject picker reads.
	 */
	private void showGradeDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);// 显示在底部
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.whellview_dialog);
		View view = window.getDecorView();
		final WheelView wva = (WheelView) view.findViewById(R.id.whellview);
		TextView cancel = (TextView) view.findViewById(R.id.whellview_cancel);
		TextView title = (TextView) view.findViewById(R.id.whellview_title);
		TextView positive = (TextView) view.findViewById(R.id.whellview_sure);
		wva.setOffset(1);
		title.setText("班级");
		wva.setItems(all_gradecourse);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		positive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// With no grades loaded, confirming only closes the dialog and changes no
				// selection.
				if (all_gradecourse.isEmpty()) {
					return;
				}
				tv_found_grade.setText(wva.getCurrentString());
				tv_nainjikemu.setText(tv_found_grade.getText().toString());
				// The subject label goes back to its placeholder, so isAllChoice rejects
				// submission until a subject of the new grade is picked.
				tv_found_kemu.setText("请选择科目");
				grade_id = gradecourse.get(wva.getCurrentIndex()).getGrade_id();
				course = gradecourse.get(wva.getCurrentIndex()).getCourse();
				// Appends in course order; all_kemu was cleared in onClick before this dialog
				// opened, so it ends up holding only this grade's subjects.
				for(ChoiceKeMuObj ckm:course){
					all_kemu.add(ckm.getName());
				}
			}
		});
	}

	/**
	 * School picker over all_school; confirming it sets school_id from the index-aligned school
	 * list and switches which form sections are visible.
	 */
	private void showSchoolDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);// 显示在底部
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.whellview_dialog);
		View view = window.getDecorView();
		final WheelView wva = (WheelView) view.findViewById(R.id.whellview);
		TextView cancel = (TextView) view.findViewById(R.id.whellview_cancel);
		TextView title = (TextView) view.findViewById(R.id.whellview_title);
		TextView positive = (TextView) view.findViewById(R.id.whellview_sure);
		wva.setOffset(1);
		title.setText("学校");
		wva.setItems(all_school);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		positive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// With no schools loaded, confirming only closes the dialog and changes no
				// selection.
				if (all_school.isEmpty()) {
					return;
				}
				tv_found_school.setText(wva.getCurrentString());
				school_id = school.get(wva.getCurrentIndex()).getSchool_id();
				// The "非学校班级" choice hides the weekly period grid and shows the time and charge
				// sections; any other school shows the grid and hides those two, matching the
				// charge check in isAllChoice.
				if("非学校班级".equals(tv_found_school.getText().toString())){
					ll_class_period.setVisibility(View.GONE);
					ll_period_time.setVisibility(View.VISIBLE);
					ll_period_xuebi.setVisibility(View.VISIBLE);
				}else{
					ll_class_period.setVisibility(View.VISIBLE);
					ll_period_time.setVisibility(View.GONE);
					ll_period_xuebi.setVisibility(View.GONE);
				}
			}
		});
	}
}
