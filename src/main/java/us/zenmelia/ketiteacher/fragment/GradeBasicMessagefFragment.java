/*
 * Shows one class's details and weekly timetable loaded from the server, lets the teacher edit the
 * introduction, expiry date and charge, and saves or deletes the class. Each request is a
 * ThreadTask queued on ThreadPoolManager, and its reply comes back to the one handler, which
 * switches on the message code that request was given. Saving first asks the server whether the
 * class may be edited. That status reply reads the class info loaded under Ok, and the is_school
 * flag picks between a school save path and a non-school path, which may lead to a second,
 * confirming save. Delete, confirmed save and back each finish the host activity with their own
 * result code.
 */
package us.zenmelia.ketiteacher.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import us.zenmelia.ketiteacher.obj.GradeBasicMessageObj;
import us.zenmelia.ketiteacher.obj.PreservationClassObj;
import us.zenmelia.ketiteacher.obj.PublicInfoObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.DateWheelView;

/**
 * Implements OnClickListener itself, so one onClick serves the back, save, expiry and delete
 * controls wired in widgetListener. The getViews, findViews, widgetListener and init hooks it
 * overrides come from BaseFragment.
 */
public class GradeBasicMessagefFragment extends BaseFragment implements
		OnClickListener {
	/**
	 * Message codes. Each request hands its own success code plus the shared Fail and EMPTY codes
	 * to ThreadTask, and handleMessage switches on them, so all eight values must stay distinct.
	 */
	private final int Ok = 1;
	private final int Fail = -1;
	private final int EMPTY = -2;
	private final int GradeFoundOk = 2;
	/**
	 * Reply code for the non-school save, whose handling may open the review confirmation dialog.
	 */
	private final int GradeFeiFoundOk = 3;
	private final int DeleteOk = 4;
	private final int Status_Ok = 5;
	private final int Inspect_Ok = 6;
	private RelativeLayout back;
	/**
	 * class_id is read back from the arguments in init. choice_time and xuebi only receive the
	 * loaded expiry and charge, in the non-school branch of Ok; the save paths read the views
	 * instead.
	 */
	private String class_id, introduction, choice_time, xuebi;
	private EditText et_xuebi;
	private Button bt_preservation;
	private RelativeLayout rl_delete, rl_choice_time;
	private TextView tv_class_id, tv_class_name, tv_school_name, tv_course,
			tv_teacher_name, tv_class_introduce,tv_nianji;
	/**
	 * Last class info received under Ok. The Status_Ok case reads its is_school value, so a load
	 * must have finished before a save can go ahead.
	 */
	private GradeBasicMessageObj data;
	/**
	 * START_YEAR is the first year on the year wheel, so wheel index i stands for year START_YEAR
	 * + i. is_school is copied from the loaded class, and 1 selects the school save path.
	 */
	private int START_YEAR,is_school;
	/**
	 * The wheels are rebuilt for each date dialog and kept in fields so the change listeners and
	 * the OK button can read their current items.
	 */
	private DateWheelView wv_year, wv_month, wv_day;
	private TextView tv_sure, tv_cancel;
	/**
	 * Per-weekday lists from the loaded class; entries 0 to 13 are shown in order in that day's
	 * cells 1 to 14.
	 */
	private ArrayList<String> schedule_mon, schedule_tue, schedule_wed,
			schedule_thu, schedule_fri, schedule_sat, schedule_sun;
	/**
	 * Timetable grid of 7 days by 14 cells. The same cells are read back and comma-joined when any
	 * save request is built.
	 */
	private TextView tv_mon1, tv_mon2, tv_mon3, tv_mon4, tv_mon5, tv_mon6,
			tv_mon7, tv_mon8, tv_mon9, tv_mon10, tv_mon11, tv_mon12, tv_mon13,
			tv_mon14, tv_tue1, tv_tue2, tv_tue3, tv_tue4, tv_tue5, tv_tue6,
			tv_tue7, tv_tue8, tv_tue9, tv_tue10, tv_tue11, tv_tue12, tv_tue13,
			tv_tue14, tv_wed1, tv_wed2, tv_wed3, tv_wed4, tv_wed5, tv_wed6,
			tv_wed7, tv_wed8, tv_wed9, tv_wed10, tv_wed11, tv_wed12, tv_wed13,
			tv_wed14, tv_thu1, tv_thu2, tv_thu3, tv_thu4, tv_thu5, tv_thu6,
			tv_thu7, tv_thu8, tv_thu9, tv_thu10, tv_thu11, tv_thu12, tv_thu13,
			tv_thu14, tv_fri1, tv_fri2, tv_fri3, tv_fri4, tv_fri5, tv_fri6,
			tv_fri7, tv_fri8, tv_fri9, tv_fri10, tv_fri11, tv_fri12, tv_fri13,
			tv_fri14, tv_sat1, tv_sat2, tv_sat3, tv_sat4, tv_sat5, tv_sat6,
			tv_sat7, tv_sat8, tv_sat9, tv_sat10, tv_sat11, tv_sat12, tv_sat13,
			tv_sat14, tv_sun1, tv_sun2, tv_sun3, tv_sun4, tv_sun5, tv_sun6,
			tv_sun7, tv_sun8, tv_sun9, tv_sun10, tv_sun11, tv_sun12, tv_sun13,
			tv_sun14 ,tv_class_time,tv_class_allxuebi,tv_period_allxuebi,tv_choice_time;
	/**
	 * Two sets of rows. The period rows (expiry picker, editable charge, period total) apply to
	 * non-school classes, the class rows (read-only expiry and total) to school classes, and Ok
	 * hides whichever set does not apply.
	 */
	private LinearLayout ll_period_time, ll_period_xuebi,ll_class_period,ll_period_allxuebi,ll_class_allxuebi;

	/**
	 * Empty constructor the framework uses when it recreates the fragment; class_id then comes
	 * from the saved arguments.
	 */
	public GradeBasicMessagefFragment() {
	}

    /**
     * Stores the id in the field and also in the arguments Bundle. init reads it back from the
     * Bundle, so the id survives recreation through the empty constructor.
     */
    public GradeBasicMessagefFragment(String class_id) {
        this.class_id = class_id;
        Bundle bundle = new Bundle();
        bundle.putString("class_id", class_id);
        setArguments(bundle);
	}

	@Override
	protected View getViews() {
		// Inflated with no parent. view_Parent is the field that findViews searches, so getViews
		// must run first.
		view_Parent = View.inflate(getActivity(),
				R.layout.fragment_grade_basic_message, null);
		return view_Parent;
	}

	@Override
	protected void findViews() {
		// Every lookup below is in view_Parent; a missing id would leave its field null and fail
		// later when it is used.
		back = (RelativeLayout) view_Parent.findViewById(R.id.back);
		ll_period_time = (LinearLayout) view_Parent
				.findViewById(R.id.ll_period_time);
		ll_period_xuebi = (LinearLayout) view_Parent
				.findViewById(R.id.ll_period_xuebi);
		ll_class_period = (LinearLayout) view_Parent
				.findViewById(R.id.ll_class_period);
		ll_period_allxuebi = (LinearLayout) view_Parent
				.findViewById(R.id.ll_period_allxuebi);
		ll_class_allxuebi = (LinearLayout) view_Parent
				.findViewById(R.id.ll_class_allxuebi);
		tv_class_allxuebi = (TextView) view_Parent
				.findViewById(R.id.tv_class_allxuebi);
		tv_class_time = (TextView) view_Parent.findViewById(R.id.tv_class_time);
		tv_choice_time = (TextView) view_Parent
				.findViewById(R.id.tv_choice_time);
		rl_choice_time = (RelativeLayout) view_Parent
				.findViewById(R.id.rl_choice_time);
		et_xuebi = (EditText) view_Parent.findViewById(R.id.et_xuebi);
		tv_period_allxuebi = (TextView) view_Parent
				.findViewById(R.id.tv_period_allxuebi);
		rl_delete = (RelativeLayout) view_Parent.findViewById(R.id.rl_delete);
		bt_preservation = (Button) view_Parent
				.findViewById(R.id.bt_preservation);
		tv_class_id = (TextView) view_Parent.findViewById(R.id.tv_class_id);
		tv_class_name = (TextView) view_Parent.findViewById(R.id.tv_class_name);
		tv_school_name = (TextView) view_Parent
				.findViewById(R.id.tv_school_name);
		tv_nianji = (TextView) view_Parent.findViewById(R.id.tv_nianji);
		tv_course = (TextView) view_Parent.findViewById(R.id.tv_course);
		tv_teacher_name = (TextView) view_Parent
				.findViewById(R.id.tv_teacher_name);
		tv_class_introduce = (TextView) view_Parent
				.findViewById(R.id.tv_class_introduce);
		// 98 timetable cells. The order matters: index n of a day's list from the server goes into
		// cell n + 1, and saving reads cells 1 to 14 in the same order.
		tv_mon1 = (TextView) view_Parent.findViewById(R.id.tv_mon1);
		tv_mon2 = (TextView) view_Parent.findViewById(R.id.tv_mon2);
		tv_mon3 = (TextView) view_Parent.findViewById(R.id.tv_mon3);
		tv_mon4 = (TextView) view_Parent.findViewById(R.id.tv_mon4);
		tv_mon5 = (TextView) view_Parent.findViewById(R.id.tv_mon5);
		tv_mon6 = (TextView) view_Parent.findViewById(R.id.tv_mon6);
		tv_mon7 = (TextView) view_Parent.findViewById(R.id.tv_mon7);
		tv_mon8 = (TextView) view_Parent.findViewById(R.id.tv_mon8);
		tv_mon9 = (TextView) view_Parent.findViewById(R.id.tv_mon9);
		tv_mon10 = (TextView) view_Parent.findViewById(R.id.tv_mon10);
		tv_mon11 = (TextView) view_Parent.findViewById(R.id.tv_mon11);
		tv_mon12 = (TextView) view_Parent.findViewById(R.id.tv_mon12);
		tv_mon13 = (TextView) view_Parent.findViewById(R.id.tv_mon13);
		tv_mon14 = (TextView) view_Parent.findViewById(R.id.tv_mon14);
		tv_tue1 = (TextView) view_Parent.findViewById(R.id.tv_tue1);
		tv_tue2 = (TextView) view_Parent.findViewById(R.id.tv_tue2);
		tv_tue3 = (TextView) view_Parent.findViewById(R.id.tv_tue3);
		tv_tue4 = (TextView) view_Parent.findViewById(R.id.tv_tue4);
		tv_tue5 = (TextView) view_Parent.findViewById(R.id.tv_tue5);
		tv_tue6 = (TextView) view_Parent.findViewById(R.id.tv_tue6);
		tv_tue7 = (TextView) view_Parent.findViewById(R.id.tv_tue7);
		tv_tue8 = (TextView) view_Parent.findViewById(R.id.tv_tue8);
		tv_tue9 = (TextView) view_Parent.findViewById(R.id.tv_tue9);
		tv_tue10 = (TextView) view_Parent.findViewById(R.id.tv_tue10);
		tv_tue11 = (TextView) view_Parent.findViewById(R.id.tv_tue11);
		tv_tue12 = (TextView) view_Parent.findViewById(R.id.tv_tue12);
		tv_tue13 = (TextView) view_Parent.findViewById(R.id.tv_tue13);
		tv_tue14 = (TextView) view_Parent.findViewById(R.id.tv_tue14);
		tv_wed1 = (TextView) view_Parent.findViewById(R.id.tv_wed1);
		tv_wed2 = (TextView) view_Parent.findViewById(R.id.tv_wed2);
		tv_wed3 = (TextView) view_Parent.findViewById(R.id.tv_wed3);
		tv_wed4 = (TextView) view_Parent.findViewById(R.id.tv_wed4);
		tv_wed5 = (TextView) view_Parent.findViewById(R.id.tv_wed5);
		tv_wed6 = (TextView) view_Parent.findViewById(R.id.tv_wed6);
		tv_wed7 = (TextView) view_Parent.findViewById(R.id.tv_wed7);
		tv_wed8 = (TextView) view_Parent.findViewById(R.id.tv_wed8);
		tv_wed9 = (TextView) view_Parent.findViewById(R.id.tv_wed9);
		tv_wed10 = (TextView) view_Parent.findViewById(R.id.tv_wed10);
		tv_wed11 = (TextView) view_Parent.findViewById(R.id.tv_wed11);
		tv_wed12 = (TextView) view_Parent.findViewById(R.id.tv_wed12);
		tv_wed13 = (TextView) view_Parent.findViewById(R.id.tv_wed13);
		tv_wed14 = (TextView) view_Parent.findViewById(R.id.tv_wed14);
		tv_thu1 = (TextView) view_Parent.findViewById(R.id.tv_thu1);
		tv_thu2 = (TextView) view_Parent.findViewById(R.id.tv_thu2);
		tv_thu3 = (TextView) view_Parent.findViewById(R.id.tv_thu3);
		tv_thu4 = (TextView) view_Parent.findViewById(R.id.tv_thu4);
		tv_thu5 = (TextView) view_Parent.findViewById(R.id.tv_thu5);
		tv_thu6 = (TextView) view_Parent.findViewById(R.id.tv_thu6);
		tv_thu7 = (TextView) view_Parent.findViewById(R.id.tv_thu7);
		tv_thu8 = (TextView) view_Parent.findViewById(R.id.tv_thu8);
		tv_thu9 = (TextView) view_Parent.findViewById(R.id.tv_thu9);
		tv_thu10 = (TextView) view_Parent.findViewById(R.id.tv_thu10);
		tv_thu11 = (TextView) view_Parent.findViewById(R.id.tv_thu11);
		tv_thu12 = (TextView) view_Parent.findViewById(R.id.tv_thu12);
		tv_thu13 = (TextView) view_Parent.findViewById(R.id.tv_thu13);
		tv_thu14 = (TextView) view_Parent.findViewById(R.id.tv_thu14);
		tv_fri1 = (TextView) view_Parent.findViewById(R.id.tv_fri1);
		tv_fri2 = (TextView) view_Parent.findViewById(R.id.tv_fri2);
		tv_fri3 = (TextView) view_Parent.findViewById(R.id.tv_fri3);
		tv_fri4 = (TextView) view_Parent.findViewById(R.id.tv_fri4);
		tv_fri5 = (TextView) view_Parent.findViewById(R.id.tv_fri5);
		tv_fri6 = (TextView) view_Parent.findViewById(R.id.tv_fri6);
		tv_fri7 = (TextView) view_Parent.findViewById(R.id.tv_fri7);
		tv_fri8 = (TextView) view_Parent.findViewById(R.id.tv_fri8);
		tv_fri9 = (TextView) view_Parent.findViewById(R.id.tv_fri9);
		tv_fri10 = (TextView) view_Parent.findViewById(R.id.tv_fri10);
		tv_fri11 = (TextView) view_Parent.findViewById(R.id.tv_fri11);
		tv_fri12 = (TextView) view_Parent.findViewById(R.id.tv_fri12);
		tv_fri13 = (TextView) view_Parent.findViewById(R.id.tv_fri13);
		tv_fri14 = (TextView) view_Parent.findViewById(R.id.tv_fri14);
		tv_sat1 = (TextView) view_Parent.findViewById(R.id.tv_sat1);
		tv_sat2 = (TextView) view_Parent.findViewById(R.id.tv_sat2);
		tv_sat3 = (TextView) view_Parent.findViewById(R.id.tv_sat3);
		tv_sat4 = (TextView) view_Parent.findViewById(R.id.tv_sat4);
		tv_sat5 = (TextView) view_Parent.findViewById(R.id.tv_sat5);
		tv_sat6 = (TextView) view_Parent.findViewById(R.id.tv_sat6);
		tv_sat7 = (TextView) view_Parent.findViewById(R.id.tv_sat7);
		tv_sat8 = (TextView) view_Parent.findViewById(R.id.tv_sat8);
		tv_sat9 = (TextView) view_Parent.findViewById(R.id.tv_sat9);
		tv_sat10 = (TextView) view_Parent.findViewById(R.id.tv_sat10);
		tv_sat11 = (TextView) view_Parent.findViewById(R.id.tv_sat11);
		tv_sat12 = (TextView) view_Parent.findViewById(R.id.tv_sat12);
		tv_sat13 = (TextView) view_Parent.findViewById(R.id.tv_sat13);
		tv_sat14 = (TextView) view_Parent.findViewById(R.id.tv_sat14);
		tv_sun1 = (TextView) view_Parent.findViewById(R.id.tv_sun1);
		tv_sun2 = (TextView) view_Parent.findViewById(R.id.tv_sun2);
		tv_sun3 = (TextView) view_Parent.findViewById(R.id.tv_sun3);
		tv_sun4 = (TextView) view_Parent.findViewById(R.id.tv_sun4);
		tv_sun5 = (TextView) view_Parent.findViewById(R.id.tv_sun5);
		tv_sun6 = (TextView) view_Parent.findViewById(R.id.tv_sun6);
		tv_sun7 = (TextView) view_Parent.findViewById(R.id.tv_sun7);
		tv_sun8 = (TextView) view_Parent.findViewById(R.id.tv_sun8);
		tv_sun9 = (TextView) view_Parent.findViewById(R.id.tv_sun9);
		tv_sun10 = (TextView) view_Parent.findViewById(R.id.tv_sun10);
		tv_sun11 = (TextView) view_Parent.findViewById(R.id.tv_sun11);
		tv_sun12 = (TextView) view_Parent.findViewById(R.id.tv_sun12);
		tv_sun13 = (TextView) view_Parent.findViewById(R.id.tv_sun13);
		tv_sun14 = (TextView) view_Parent.findViewById(R.id.tv_sun14);
	}

	@Override
	protected void widgetListener() {
		// Only these four controls react to clicks. The timetable cells get no listener here; they
		// are filled from the server and read back when saving.
		back.setOnClickListener(this);
		bt_preservation.setOnClickListener(this);
		rl_choice_time.setOnClickListener(this);
		rl_delete.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// Reads the id from the arguments rather than the field, because after recreation through
		// the empty constructor only the arguments still hold it.
		class_id = getArguments().getString("class_id");
		// Starts the load; the reply fills every view in the Ok case of the handler.
		getDataFromServer(class_id);
	}

	private void getDataFromServer(String class_id) {
		// Without a connection only a toast is shown and no request is queued, so the views keep
		// their layout defaults.
		if (!NetUtil.isNetConnected(getActivity())) {
			ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");

		} else {
			// Endpoint that returns the class info for class_id.
			String url = "https://www.school-api.example:81/tike/api/classes/info";
			HashMap<String, String> params = new HashMap<String, String>();
			// Nothing is uploaded, so the file map stays empty but is still passed to ThreadTask.
			HashMap<String, String> fileParams = new HashMap<String, String>();
			params.put("class_id", class_id);
			// The anonymous TypeToken subclass keeps the generic type
			// BaseModel<GradeBasicMessageObj> at runtime for Gson, which is why getData can be
			// cast to GradeBasicMessageObj in the Ok case.
			Type type = new TypeToken<BaseModel<GradeBasicMessageObj>>() {
			}.getType();
			// Ok is this request's success code; Fail and EMPTY are shared by every request in the
			// class.
			ThreadTask task = new ThreadTask(url, params, fileParams, type,
					handler, Ok, Fail, EMPTY);
			// 将任务加入任务队列
			ThreadPoolManager.getInstance().addTask(task);
		}
	}

	/**
	 * One handler for every request. A Handler made with the no-argument constructor binds to the
	 * looper of the thread that creates it, so when the fragment is built on the main thread the
	 * view updates below run on the UI thread.
	 */
	@SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies that arrive after the fragment has left its activity are dropped, since the
			// toasts, views and finish calls below need that activity.
			if (getActivity() == null) {
				return;
			}
			// Raw cast of the reply. Only the Fail case checks it for null; every other case uses
			// it as non-null.
			BaseModel res = (BaseModel) msg.obj;
			switch (msg.what) {
			case Ok:
				// Replaces data on each load; the Status_Ok case later reads its is_school value.
				data = (GradeBasicMessageObj) res.getData();
				// 班级ID
				tv_class_id.setText(data.getClass_sn());
				// 班级名称
				tv_class_name.setText(data.getName());
				// 学校
				tv_school_name.setText(data.getSchool());
				// 课程
				tv_course.setText(data.getCourse());
				// 老师姓名
				tv_teacher_name.setText(data.getTeacher());
				// 简介
				tv_class_introduce.setText(data.getIntroduction());
				//年级
				tv_nianji.setText(data.getGrade());
				// Copied so isclassStatus can choose the save path without going back to data.
				is_school=data.getIs_school();
				// 课程表
				schedule_mon = data.getSchedule_mon();
				schedule_tue = data.getSchedule_tue();
				schedule_wed = data.getSchedule_wed();
				schedule_thu = data.getSchedule_thu();
				schedule_fri = data.getSchedule_fri();
				schedule_sat = data.getSchedule_sat();
				schedule_sun = data.getSchedule_sun();
				// 周一
				tv_mon1.setText(schedule_mon.get(0));
				tv_mon2.setText(schedule_mon.get(1));
				tv_mon3.setText(schedule_mon.get(2));
				tv_mon4.setText(schedule_mon.get(3));
				tv_mon5.setText(schedule_mon.get(4));
				tv_mon6.setText(schedule_mon.get(5));
				tv_mon7.setText(schedule_mon.get(6));
				tv_mon8.setText(schedule_mon.get(7));
				tv_mon9.setText(schedule_mon.get(8));
				tv_mon10.setText(schedule_mon.get(9));
				tv_mon11.setText(schedule_mon.get(10));
				tv_mon12.setText(schedule_mon.get(11));
				tv_mon13.setText(schedule_mon.get(12));
				tv_mon14.setText(schedule_mon.get(13));
				// 周二
				tv_tue1.setText(schedule_tue.get(0));
				tv_tue2.setText(schedule_tue.get(1));
				tv_tue3.setText(schedule_tue.get(2));
				tv_tue4.setText(schedule_tue.get(3));
				tv_tue5.setText(schedule_tue.get(4));
				tv_tue6.setText(schedule_tue.get(5));
				tv_tue7.setText(schedule_tue.get(6));
				tv_tue8.setText(schedule_tue.get(7));
				tv_tue9.setText(schedule_tue.get(8));
				tv_tue10.setText(schedule_tue.get(9));
				tv_tue11.setText(schedule_tue.get(10));
				tv_tue12.setText(schedule_tue.get(11));
				tv_tue13.setText(schedule_tue.get(12));
				tv_tue14.setText(schedule_tue.get(13));
				// 周三
				tv_wed1.setText(schedule_wed.get(0));
				tv_wed2.setText(schedule_wed.get(1));
				tv_wed3.setText(schedule_wed.get(2));
				tv_wed4.setText(schedule_wed.get(3));
				tv_wed5.setText(schedule_wed.get(4));
				tv_wed6.setText(schedule_wed.get(5));
				tv_wed7.setText(schedule_wed.get(6));
				tv_wed8.setText(schedule_wed.get(7));
				tv_wed9.setText(schedule_wed.get(8));
				tv_wed10.setText(schedule_wed.get(9));
				tv_wed11.setText(schedule_wed.get(10));
				tv_wed12.setText(schedule_wed.get(11));
				tv_wed13.setText(schedule_wed.get(12));
				tv_wed14.setText(schedule_wed.get(13));
				// 周四
				tv_thu1.setText(schedule_thu.get(0));
				tv_thu2.setText(schedule_thu.get(1));
				tv_thu3.setText(schedule_thu.get(2));
				tv_thu4.setText(schedule_thu.get(3));
				tv_thu5.setText(schedule_thu.get(4));
				tv_thu6.setText(schedule_thu.get(5));
				tv_thu7.setText(schedule_thu.get(6));
				tv_thu8.setText(schedule_thu.get(7));
				tv_thu9.setText(schedule_thu.get(8));
				tv_thu10.setText(schedule_thu.get(9));
				tv_thu11.setText(schedule_thu.get(10));
				tv_thu12.setText(schedule_thu.get(11));
				tv_thu13.setText(schedule_thu.get(12));
				tv_thu14.setText(schedule_thu.get(13));
				// 周五
				tv_fri1.setText(schedule_fri.get(0));
				tv_fri2.setText(schedule_fri.get(1));
				tv_fri3.setText(schedule_fri.get(2));
				tv_fri4.setText(schedule_fri.get(3));
				tv_fri5.setText(schedule_fri.get(4));
				tv_fri6.setText(schedule_fri.get(5));
				tv_fri7.setText(schedule_fri.get(6));
				tv_fri8.setText(schedule_fri.get(7));
				tv_fri9.setText(schedule_fri.get(8));
				tv_fri10.setText(schedule_fri.get(9));
				tv_fri11.setText(schedule_fri.get(10));
				tv_fri12.setText(schedule_fri.get(11));
				tv_fri13.setText(schedule_fri.get(12));
				tv_fri14.setText(schedule_fri.get(13));
				// 周六
				tv_sat1.setText(schedule_sat.get(0));
				tv_sat2.setText(schedule_sat.get(1));
				tv_sat3.setText(schedule_sat.get(2));
				tv_sat4.setText(schedule_sat.get(3));
				tv_sat5.setText(schedule_sat.get(4));
				tv_sat6.setText(schedule_sat.get(5));
				tv_sat7.setText(schedule_sat.get(6));
				tv_sat8.setText(schedule_sat.get(7));
				tv_sat9.setText(schedule_sat.get(8));
				tv_sat10.setText(schedule_sat.get(9));
				tv_sat11.setText(schedule_sat.get(10));
				tv_sat12.setText(schedule_sat.get(11));
				tv_sat13.setText(schedule_sat.get(12));
				tv_sat14.setText(schedule_sat.get(13));
				// 周日
				tv_sun1.setText(schedule_sun.get(0));
				tv_sun2.setText(schedule_sun.get(1));
				tv_sun3.setText(schedule_sun.get(2));
				tv_sun4.setText(schedule_sun.get(3));
				tv_sun5.setText(schedule_sun.get(4));
				tv_sun6.setText(schedule_sun.get(5));
				tv_sun7.setText(schedule_sun.get(6));
				tv_sun8.setText(schedule_sun.get(7));
				tv_sun9.setText(schedule_sun.get(8));
				tv_sun10.setText(schedule_sun.get(9));
				tv_sun11.setText(schedule_sun.get(10));
				tv_sun12.setText(schedule_sun.get(11));
				tv_sun13.setText(schedule_sun.get(12));
				tv_sun14.setText(schedule_sun.get(13));
				// 1 marks a school class: its expiry and total are display-only, so the period
				// rows are hidden. Any other value hides the class rows and fills the editable
				// expiry picker and charge field instead.
				if(1==data.getIs_school()){
					ll_period_time.setVisibility(View.GONE);
					ll_period_xuebi.setVisibility(View.GONE);
					ll_period_allxuebi.setVisibility(View.GONE);
					tv_class_time.setText(data.getExpire_at());
					tv_class_allxuebi.setText(data.getCurrentincome());
				}else{
					ll_class_period.setVisibility(View.GONE);
					ll_class_allxuebi.setVisibility(View.GONE);
					tv_choice_time.setText(data.getExpire_at());
					et_xuebi.setText(data.getCharge());
					tv_period_allxuebi.setText(data.getCurrentincome());
					// Plain copies of the loaded values; the save and confirm paths read the
					// views, not these fields.
					choice_time=data.getExpire_at();
					xuebi=data.getCharge();
				}
				break;
			case Fail:
				// A failure reply may carry no model; the server's message is shown only when
				// there is one.
				if (res != null) {
					ToastUtil.ShortToast(getActivity(), res.getMessage());
				}
				break;
			// No usable reply from the server: a generic server-error toast is shown.
			case EMPTY:
				if (getActivity() != null) {
					ToastUtil.ShortToast(getActivity(),
							"服务器异常,请稍后再试");
				}
				break;
			// School save finished; the server's info is shown and the screen stays open.
			case GradeFoundOk:// 有学校
				PreservationClassObj ptco = (PreservationClassObj) res
						.getData();
				ToastUtil.ShortToast(getActivity(), ptco.getInfo());
				break;
			case GradeFeiFoundOk:// 非学校
				PreservationClassObj pco = (PreservationClassObj) res.getData();
				// An info of exactly "confirm" means the change needs back-office review, so the
				// teacher must accept a dialog that sends the confirming save. Any other info is
				// only shown.
				if("confirm".equals(pco.getInfo())){
					showPopWindowInspect("需要提交后台审核，是否保存");
				}else{
					ToastUtil.ShortToast(getActivity(), pco.getInfo());
				}
				
				break;
			case DeleteOk:
				// Deletion finished: result code 130 is returned to the activity that started this
				// one before it closes.
				PreservationClassObj ptc1 = (PreservationClassObj) res.getData();
				ToastUtil.ShortToast(getActivity(), ptc1.getInfo());
				Intent intent = new Intent();
				getActivity().setResult(130, intent);
				getActivity().finish();
				break;
			case Status_Ok:
				// Reads data from an earlier Ok. School classes go straight to saving. Non-school
				// classes save only when the status info is the exact string "true"; anything else
				// shows that the class is under review and sends nothing.
				PublicInfoObj pio = (PublicInfoObj) res.getData();
				if(1==data.getIs_school()){
					isclassStatus();
				}else{
					if("true".equals(pio.getInfo())){
						isclassStatus();
					}else{
						ToastUtil.ShortToast(getActivity(), "该班级审核中，无法修改");	
					}
				}		
				break;
			case Inspect_Ok:
				// Confirmed save finished: result code 140, then the activity closes.
				PreservationClassObj ptc2 = (PreservationClassObj) res.getData();
				ToastUtil.ShortToast(getActivity(), ptc2.getInfo());
				Intent intent1 = new Intent();
				getActivity().setResult(140, intent1);
				getActivity().finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Dispatch by view id; ids without a case are ignored.
		switch (v.getId()) {
		case R.id.back:
			// Back returns result code 267 with an empty intent.
			Intent intent = new Intent();
			getActivity().setResult(267, intent);
			getActivity().finish();
			break;
		case R.id.rl_delete:// 删除
			// Deletion only happens after the teacher accepts this confirmation dialog.
			showPopWindow("删除班级基本信息");
			break;
		case R.id.rl_choice_time:// 选择时间
			// Hides the keyboard, which et_xuebi may have raised, before opening the date dialog
			// anchored to the bottom of the screen.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				     imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			showDateTimePicker();
			break;
		case R.id.bt_preservation://保存
			// Early check on the introduction only. Saving then waits for the status reply, and
			// the full field checks run in isChoicexuexiao or isChoiceFeixuexiao.
			if (TextUtils.isEmpty(tv_class_introduce.getText().toString().trim())) {
				ToastUtil.ShortToast(getActivity(), "班级介绍不能为空");
			} else {
				getclassStatus(class_id);
			}
			break;
		default:
			break;
		
		}
	}

	/**
	 * Runs once the Status_Ok case allows saving. is_school == 1 selects the school checks and
	 * request, any other value the non-school ones.
	 */
	private void isclassStatus() {
		if(1==is_school){
			//是学校
			isChoicexuexiao();
		}else{
			//非学校
			isChoiceFeixuexiao();
		}
	}

	/**
	 * Asks the server whether the class may be changed. The PublicInfoObj reply arrives as
	 * Status_Ok and decides whether any save request is sent at all.
	 */
	private void getclassStatus(String class_id){
		if (!NetUtil.isNetConnected(getActivity())) {
			ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
			
		} else {
			String url = "https://www.school-api.example:81/tike/api/classes/classStatus";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			params.put("class_id", class_id);
			Type type = new com.google.gson.reflect.TypeToken<BaseModel<PublicInfoObj>>() {
			}.getType();
			ThreadTask task = new ThreadTask(url, params, fileParams, type,
					handler, Status_Ok, Fail, EMPTY);
			// 将任务加入任务队列
			ThreadPoolManager.getInstance().addTask(task);
		}
	}
	/**
	 * Confirmation for a save the server flagged for review. OK closes the dialog and runs
	 * isInspect; cancel only closes it.
	 */
	private void showPopWindowInspect(String text) {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		// Shown before the custom layout is set, so the dialog's own content setup during show has
		// already run and does not replace the layout set below.
		alertDialog.show();
		// Outside taps do not close it; the teacher has to choose one of the two buttons.
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		// Reuses the delete dialog layout; only the title text differs.
		window.setContentView(R.layout.wheel_layout_delete);
		View contentView = window.getDecorView();
		Button tv_sure = (Button) contentView.findViewById(R.id.wheel_bt_sure);
		Button tv_cancel = (Button) contentView
				.findViewById(R.id.wheel_bt_cancel);
		TextView wheel_tv_title = (TextView) contentView
				.findViewById(R.id.wheel_tv_title);
		wheel_tv_title.setText(text);
		tv_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				isInspect();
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
	 * Repeats the non-school field checks before the confirming request, because the views may
	 * have changed while the dialog was open. The placeholder check matters because setDate writes
	 * that exact text after refusing a date.
	 */
	protected void isInspect() {
		if (TextUtils.isEmpty(tv_class_introduce.getText().toString().trim())) {
			ToastUtil.ShortToast(getActivity(), "请完善你的班级介绍");
		}else if (TextUtils.isEmpty(tv_choice_time.getText().toString().trim()) || "请选择有效期".equals(tv_choice_time.getText().toString())) {
			ToastUtil.ShortToast(getActivity(), "请选择有效期");
		} else if (TextUtils.isEmpty(et_xuebi.getText().toString().trim())) {
			ToastUtil.ShortToast(getActivity(),"请填写要交的学币");
		} else {
			// Joins the 14 trimmed cells with commas, so the result always holds 13 commas. For
			// example, cells "Math", "" and "Art" followed by eleven empty cells give
			// "Math,,Art,,,,,,,,,,,".
			String schedule_mon = tv_mon1.getText().toString().trim() + ","
					+ tv_mon2.getText().toString().trim() + ","
					+ tv_mon3.getText().toString().trim() + ","
					+ tv_mon4.getText().toString().trim() + ","
					+ tv_mon5.getText().toString().trim() + ","
					+ tv_mon6.getText().toString().trim() + ","
					+ tv_mon7.getText().toString().trim() + ","
					+ tv_mon8.getText().toString().trim() + ","
					+ tv_mon9.getText().toString().trim() + ","
					+ tv_mon10.getText().toString().trim() + ","
					+ tv_mon11.getText().toString().trim() + ","
					+ tv_mon12.getText().toString().trim() + ","
					+ tv_mon13.getText().toString().trim() + ","
					+ tv_mon14.getText().toString().trim();
			String schedule_tue = tv_tue1.getText().toString().trim() + ","
					+ tv_tue2.getText().toString().trim() + ","
					+ tv_tue3.getText().toString().trim() + ","
					+ tv_tue4.getText().toString().trim() + ","
					+ tv_tue5.getText().toString().trim() + ","
					+ tv_tue6.getText().toString().trim() + ","
					+ tv_tue7.getText().toString().trim() + ","
					+ tv_tue8.getText().toString().trim() + ","
					+ tv_tue9.getText().toString().trim() + ","
					+ tv_tue10.getText().toString().trim() + ","
					+ tv_tue11.getText().toString().trim() + ","
					+ tv_tue12.getText().toString().trim() + ","
					+ tv_tue13.getText().toString().trim() + ","
					+ tv_tue14.getText().toString().trim();
			String schedule_wed = tv_wed1.getText().toString().trim() + ","
					+ tv_wed2.getText().toString().trim() + ","
					+ tv_wed3.getText().toString().trim() + ","
					+ tv_wed4.getText().toString().trim() + ","
					+ tv_wed5.getText().toString().trim() + ","
					+ tv_wed6.getText().toString().trim() + ","
					+ tv_wed7.getText().toString().trim() + ","
					+ tv_wed8.getText().toString().trim() + ","
					+ tv_wed9.getText().toString().trim() + ","
					+ tv_wed10.getText().toString().trim() + ","
					+ tv_wed11.getText().toString().trim() + ","
					+ tv_wed12.getText().toString().trim() + ","
					+ tv_wed13.getText().toString().trim() + ","
					+ tv_wed14.getText().toString().trim();
			String schedule_thu = tv_thu1.getText().toString().trim() + ","
					+ tv_thu2.getText().toString().trim() + ","
					+ tv_thu3.getText().toString().trim() + ","
					+ tv_thu4.getText().toString().trim() + ","
					+ tv_thu5.getText().toString().trim() + ","
					+ tv_thu6.getText().toString().trim() + ","
					+ tv_thu7.getText().toString().trim() + ","
					+ tv_thu8.getText().toString().trim() + ","
					+ tv_thu9.getText().toString().trim() + ","
					+ tv_thu10.getText().toString().trim() + ","
					+ tv_thu11.getText().toString().trim() + ","
					+ tv_thu12.getText().toString().trim() + ","
					+ tv_thu13.getText().toString().trim() + ","
					+ tv_thu14.getText().toString().trim();
			String schedule_fri = tv_fri1.getText().toString().trim() + ","
					+ tv_fri2.getText().toString().trim() + ","
					+ tv_fri3.getText().toString().trim() + ","
					+ tv_fri4.getText().toString().trim() + ","
					+ tv_fri5.getText().toString().trim() + ","
					+ tv_fri6.getText().toString().trim() + ","
					+ tv_fri7.getText().toString().trim() + ","
					+ tv_fri8.getText().toString().trim() + ","
					+ tv_fri9.getText().toString().trim() + ","
					+ tv_fri10.getText().toString().trim() + ","
					+ tv_fri11.getText().toString().trim() + ","
					+ tv_fri12.getText().toString().trim() + ","
					+ tv_fri13.getText().toString().trim() + ","
					+ tv_fri14.getText().toString().trim();
			String schedule_sat = tv_sat1.getText().toString().trim() + ","
					+ tv_sat2.getText().toString().trim() + ","
					+ tv_sat3.getText().toString().trim() + ","
					+ tv_sat4.getText().toString().trim() + ","
					+ tv_sat5.getText().toString().trim() + ","
					+ tv_sat6.getText().toString().trim() + ","
					+ tv_sat7.getText().toString().trim() + ","
					+ tv_sat8.getText().toString().trim() + ","
					+ tv_sat9.getText().toString().trim() + ","
					+ tv_sat10.getText().toString().trim() + ","
					+ tv_sat11.getText().toString().trim() + ","
					+ tv_sat12.getText().toString().trim() + ","
					+ tv_sat13.getText().toString().trim() + ","
					+ tv_sat14.getText().toString().trim();
			String schedule_sun = tv_sun1.getText().toString().trim() + ","
					+ tv_sun2.getText().toString().trim() + ","
					+ tv_sun3.getText().toString().trim() + ","
					+ tv_sun4.getText().toString().trim() + ","
					+ tv_sun5.getText().toString().trim() + ","
					+ tv_sun6.getText().toString().trim() + ","
					+ tv_sun7.getText().toString().trim() + ","
					+ tv_sun8.getText().toString().trim() + ","
					+ tv_sun9.getText().toString().trim() + ","
					+ tv_sun10.getText().toString().trim() + ","
					+ tv_sun11.getText().toString().trim() + ","
					+ tv_sun12.getText().toString().trim() + ","
					+ tv_sun13.getText().toString().trim() + ","
					+ tv_sun14.getText().toString().trim();
			// Values are read from the views at the moment of confirmation, not from the loaded
			// data.
			String introduction = tv_class_introduce.getText().toString().trim();
			String expire_at = tv_choice_time.getText().toString().trim();
			String charge = et_xuebi.getText().toString().trim();
			// In this call expiry and charge come before the seven schedules, unlike the order
			// that loadPreservationFeiXueXiao takes.
			loadInspect(class_id, introduction, expire_at, charge, schedule_mon, schedule_tue, schedule_wed, schedule_thu, schedule_fri, schedule_sat, schedule_sun);
		}
	}

	/**
	 * Sends the full edit to the confirming endpoint. Its Inspect_Ok reply closes the screen with
	 * result code 140.
	 */
	private void loadInspect(String class_id, String introduction,
			String expire_at, String charge, String schedule_mon,
			String schedule_tue, String schedule_wed, String schedule_thu,
			String schedule_fri, String schedule_sat, String schedule_sun) {
		if (!NetUtil.isNetConnected(getActivity())) {
			ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
			
		} else {
			// Endpoint for the confirming save, reached only after the teacher accepts the review
			// dialog.
			String url = "https://www.school-api.example:81/tike/api/classes/confirmSave";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			params.put("class_id", class_id);
			params.put("introduction", introduction);
			params.put("expire_at", expire_at);
			params.put("charge", charge);
			params.put("schedule_mon", schedule_mon);
			params.put("schedule_tue", schedule_tue);
			params.put("schedule_wed", schedule_wed);
			params.put("schedule_thu", schedule_thu);
			params.put("schedule_fri", schedule_fri);
			params.put("schedule_sat", schedule_sat);
			params.put("schedule_sun", schedule_sun);
			// Its reply is read as PreservationClassObj, the same model the other save and delete
			// replies use.
			Type type = new com.google.gson.reflect.TypeToken<BaseModel<PreservationClassObj>>() {
			}.getType();
			ThreadTask task = new ThreadTask(url, params, fileParams, type,
					handler, Inspect_Ok, Fail, EMPTY);
			// 将任务加入任务队列
			ThreadPoolManager.getInstance().addTask(task);
		}
	}

	/**
	 * Confirmation dialog for deleting the class. OK closes it and sends the delete request;
	 * cancel only closes it.
	 */
	private void showPopWindow(String text) {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		alertDialog.show();
		// Outside taps do not close it, so a delete needs an explicit choice.
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.wheel_layout_delete);
		View contentView = window.getDecorView();
		Button tv_sure = (Button) contentView.findViewById(R.id.wheel_bt_sure);
		Button tv_cancel = (Button) contentView
				.findViewById(R.id.wheel_bt_cancel);
		TextView wheel_tv_title = (TextView) contentView
				.findViewById(R.id.wheel_tv_title);
		wheel_tv_title.setText(text);
		tv_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The dialog closes before the request is queued; the reply arrives later as
				// DeleteOk.
				loadDelete();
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
	 * Uses the class_id field rather than a parameter, so it deletes the class this fragment
	 * loaded.
	 */
	private void loadDelete() {
		if (!NetUtil.isNetConnected(getActivity())) {
			ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
			
		} else {
			String url = "https://www.school-api.example:81/tike/api/classes/deleteClass";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			// The id is the only parameter the delete request sends.
			params.put("class_id", class_id);
			Type type = new com.google.gson.reflect.TypeToken<BaseModel<PreservationClassObj>>() {
			}.getType();
			// DeleteOk closes the activity with result code 130.
			ThreadTask task = new ThreadTask(url, params, fileParams, type,
					handler, DeleteOk, Fail, EMPTY);
			// 将任务加入任务队列
			ThreadPoolManager.getInstance().addTask(task);
		}

	}

	/**
	 * Bottom dialog with year, month and day wheels that starts on today's date. The year and
	 * month listeners rebuild the day wheel so its length fits the chosen month, and OK hands the
	 * 1-based date to setDate.
	 */
	private void showDateTimePicker() {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		alertDialog.show();
		// An outside tap closes it without changing the chosen expiry.
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow(); // 得到对话框
		window.setGravity(Gravity.BOTTOM);
		// Full width and wrapped height, set after show so they apply to the shown window.
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.time_layout);
		View contentView = window.getDecorView();
		// Calendar months are 0-based: January is 0. This matches the month wheel, whose index 0
		// shows 1.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Month numbers as strings, tested with contains(String.valueOf(...)). A month in neither
		// list is February.
		String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
		String months_little[] = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		TextView tv_date = (TextView) contentView.findViewById(R.id.tv_date);
		// 年
		wv_year = (DateWheelView) contentView.findViewById(R.id.year);
		// The year wheel covers START_YEAR through 2050, so the item index is year − START_YEAR.
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, 2050)); // 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示当前年份
		// 月
		wv_month = (DateWheelView) contentView.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// month is already 0-based, so it is the index of the current month on the wheel.
		wv_month.setCurrentItem(month);

		// 日
		wv_day = (DateWheelView) contentView.findViewById(R.id.day);
		// The day wheel also wraps from its last day back to 1.
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		// day − 1 because the day adapter starts at 1.
		wv_day.setCurrentItem(day - 1);

		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(DateWheelView wheel, int oldValue,
					int newValue) {
				// Recomputes the day count for the new year; only February's length can change.
				// The day index is kept here, not reset.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month
						.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(DateWheelView wheel, int oldValue,
					int newValue) {
				// Wheel index 0 means January, so the month number is index + 1.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
				// The day returns to 1 after every month change. This also avoids keeping index 30
				// when moving to a month with only 30 days.
				wv_day.setCurrentItem(0);
			}
		};

		// Does nothing; days need no follow-up change.
		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			public void onChanged(DateWheelView wheel, int oldValue,
					int newValue) {

			}
		};

		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		wv_day.addChangingListener(wheelListener_day);

		// The dimension resource is converted to whole pixels and written to each wheel's public
		// TEXT_SIZE field.
		int textSize = (int) getResources().getDimension(R.dimen.dim36);
		wv_year.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_day.TEXT_SIZE = textSize;

		// These fields are rebound to the buttons of each new dialog.
		tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
		tv_sure = (TextView) contentView.findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Turns wheel indexes back into a date: year index + START_YEAR, month and day
				// index + 1.
				setDate(wv_year.getCurrentItem() + START_YEAR,
						wv_month.getCurrentItem() + 1,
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
	 * Accepts only a date strictly after today. Both sides come from yyyy-MM-dd text, so time of
	 * day is dropped and picking today counts as equal and is refused.
	 */
	protected void setDate(int year, int month, int day) {
		try {
			DecimalFormat decimal = new DecimalFormat("00");
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd");
			// Formatting and re-parsing today drops the time, leaving midnight of the current day.
			Date nowDate = sdf.parse(sdf.format(new Date()));
			// Built without zero padding; SimpleDateFormat's lenient parsing still reads a
			// single-digit month or day.
			Date date = sdf.parse(year + "-" + month + "-" + day);
			if (date.getTime() > nowDate.getTime()) {
				// DecimalFormat("00") pads the shown text, so month 3 and day 5 appear as 03 and
				// 05.
				tv_choice_time.setText(year + "-" + decimal.format(month)+ "-" + decimal.format(day));
			} else if (date.getTime() == nowDate.getTime()) {
				ToastUtil.ShortToast(getActivity(),"请选择合理的时间");
				// Placeholder text that both non-school save checks treat as no expiry chosen.
				tv_choice_time.setText("请选择有效期");
			} else {
				ToastUtil.ShortToast(getActivity(), "请选择合理的时间");
				tv_choice_time.setText("请选择有效期");
			}
		} catch (ParseException e) {
			// A parse failure is only logged; the expiry text keeps its previous value.
			e.printStackTrace();
		}
	}

	/**
	 * Non-school save: the introduction, expiry date and charge must all be non-empty, and the
	 * expiry date must not be the placeholder text set by setDate.
	 */
	private void isChoiceFeixuexiao() {
		// Each failed check shows its own toast and stops; nothing is sent until all three pass.
		if(TextUtils.isEmpty(tv_class_introduce.getText().toString().trim())){
			ToastUtil.ShortToast(getActivity(), "请完善你的班级介绍");
		}else if(TextUtils.isEmpty(tv_choice_time.getText().toString().trim()) || "请选择有效期".equals(tv_choice_time.getText().toString())){
			ToastUtil.ShortToast(getActivity(), "请选择有效期");
		}else if(TextUtils.isEmpty(et_xuebi.getText().toString().trim())){
			ToastUtil.ShortToast(getActivity(), "请填写要交的学币");
		}else{
			// Same 14-cell comma join as in isInspect, 13 commas per day.
			String schedule_mon = tv_mon1.getText().toString().trim() + ","
					+ tv_mon2.getText().toString().trim() + ","
					+ tv_mon3.getText().toString().trim() + ","
					+ tv_mon4.getText().toString().trim() + ","
					+ tv_mon5.getText().toString().trim() + ","
					+ tv_mon6.getText().toString().trim() + ","
					+ tv_mon7.getText().toString().trim() + ","
					+ tv_mon8.getText().toString().trim() + ","
					+ tv_mon9.getText().toString().trim() + ","
					+ tv_mon10.getText().toString().trim() + ","
					+ tv_mon11.getText().toString().trim() + ","
					+ tv_mon12.getText().toString().trim() + ","
					+ tv_mon13.getText().toString().trim() + ","
					+ tv_mon14.getText().toString().trim();
			String schedule_tue = tv_tue1.getText().toString().trim() + ","
					+ tv_tue2.getText().toString().trim() + ","
					+ tv_tue3.getText().toString().trim() + ","
					+ tv_tue4.getText().toString().trim() + ","
					+ tv_tue5.getText().toString().trim() + ","
					+ tv_tue6.getText().toString().trim() + ","
					+ tv_tue7.getText().toString().trim() + ","
					+ tv_tue8.getText().toString().trim() + ","
					+ tv_tue9.getText().toString().trim() + ","
					+ tv_tue10.getText().toString().trim() + ","
					+ tv_tue11.getText().toString().trim() + ","
					+ tv_tue12.getText().toString().trim() + ","
					+ tv_tue13.getText().toString().trim() + ","
					+ tv_tue14.getText().toString().trim();
			String schedule_wed = tv_wed1.getText().toString().trim() + ","
					+ tv_wed2.getText().toString().trim() + ","
					+ tv_wed3.getText().toString().trim() + ","
					+ tv_wed4.getText().toString().trim() + ","
					+ tv_wed5.getText().toString().trim() + ","
					+ tv_wed6.getText().toString().trim() + ","
					+ tv_wed7.getText().toString().trim() + ","
					+ tv_wed8.getText().toString().trim() + ","
					+ tv_wed9.getText().toString().trim() + ","
					+ tv_wed10.getText().toString().trim() + ","
					+ tv_wed11.getText().toString().trim() + ","
					+ tv_wed12.getText().toString().trim() + ","
					+ tv_wed13.getText().toString().trim() + ","
					+ tv_wed14.getText().toString().trim();
			String schedule_thu = tv_thu1.getText().toString().trim() + ","
					+ tv_thu2.getText().toString().trim() + ","
					+ tv_thu3.getText().toString().trim() + ","
					+ tv_thu4.getText().toString().trim() + ","
					+ tv_thu5.getText().toString().trim() + ","
					+ tv_thu6.getText().toString().trim() + ","
					+ tv_thu7.getText().toString().trim() + ","
					+ tv_thu8.getText().toString().trim() + ","
					+ tv_thu9.getText().toString().trim() + ","
					+ tv_thu10.getText().toString().trim() + ","
					+ tv_thu11.getText().toString().trim() + ","
					+ tv_thu12.getText().toString().trim() + ","
					+ tv_thu13.getText().toString().trim() + ","
					+ tv_thu14.getText().toString().trim();
			String schedule_fri = tv_fri1.getText().toString().trim() + ","
					+ tv_fri2.getText().toString().trim() + ","
					+ tv_fri3.getText().toString().trim() + ","
					+ tv_fri4.getText().toString().trim() + ","
					+ tv_fri5.getText().toString().trim() + ","
					+ tv_fri6.getText().toString().trim() + ","
					+ tv_fri7.getText().toString().trim() + ","
					+ tv_fri8.getText().toString().trim() + ","
					+ tv_fri9.getText().toString().trim() + ","
					+ tv_fri10.getText().toString().trim() + ","
					+ tv_fri11.getText().toString().trim() + ","
					+ tv_fri12.getText().toString().trim() + ","
					+ tv_fri13.getText().toString().trim() + ","
					+ tv_fri14.getText().toString().trim();
			String schedule_sat = tv_sat1.getText().toString().trim() + ","
					+ tv_sat2.getText().toString().trim() + ","
					+ tv_sat3.getText().toString().trim() + ","
					+ tv_sat4.getText().toString().trim() + ","
					+ tv_sat5.getText().toString().trim() + ","
					+ tv_sat6.getText().toString().trim() + ","
					+ tv_sat7.getText().toString().trim() + ","
					+ tv_sat8.getText().toString().trim() + ","
					+ tv_sat9.getText().toString().trim() + ","
					+ tv_sat10.getText().toString().trim() + ","
					+ tv_sat11.getText().toString().trim() + ","
					+ tv_sat12.getText().toString().trim() + ","
					+ tv_sat13.getText().toString().trim() + ","
					+ tv_sat14.getText().toString().trim();
			String schedule_sun = tv_sun1.getText().toString().trim() + ","
					+ tv_sun2.getText().toString().trim() + ","
					+ tv_sun3.getText().toString().trim() + ","
					+ tv_sun4.getText().toString().trim() + ","
					+ tv_sun5.getText().toString().trim() + ","
					+ tv_sun6.getText().toString().trim() + ","
					+ tv_sun7.getText().toString().trim() + ","
					+ tv_sun8.getText().toString().trim() + ","
					+ tv_sun9.getText().toString().trim() + ","
					+ tv_sun10.getText().toString().trim() + ","
					+ tv_sun11.getText().toString().trim() + ","
					+ tv_sun12.getText().toString().trim() + ","
					+ tv_sun13.getText().toString().trim() + ","
					+ tv_sun14.getText().toString().trim();
			// Values are read from the views when the save is pressed, so unsaved edits are
			// included.
			String introduction = tv_class_introduce.getText().toString().trim();
			String expire_at = tv_choice_time.getText().toString().trim();
			String charge = et_xuebi.getText().toString().trim();
			// Here the seven schedules come before expiry and charge, matching this method's
			// parameter order.
			loadPreservationFeiXueXiao(class_id, introduction,schedule_mon, schedule_tue, schedule_wed, schedule_thu, schedule_fri, schedule_sat, schedule_sun, expire_at, charge);
		}
		
	}

	/**
	 * Sends the non-school edit to the save endpoint. Its GradeFeiFoundOk reply either shows the
	 * server's info or opens the review confirmation.
	 */
	private void loadPreservationFeiXueXiao(String class_id, String introduction,
			String schedule_mon, String schedule_tue, String schedule_wed,
			String schedule_thu, String schedule_fri, String schedule_sat,
			String schedule_sun, String expire_at, String charge) {
		if (!NetUtil.isNetConnected(getActivity())) {
			ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
			
		} else {
			// The same save endpoint the school path uses; only the extra parameters and the reply
			// code differ.
			String url = "https://www.school-api.example:81/tike/api/classes/save";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			// Keys the server reads; expire_at and charge are sent only on this path.
			params.put("class_id", class_id);
			params.put("introduction", introduction);
			params.put("schedule_mon", schedule_mon);
			params.put("schedule_tue", schedule_tue);
			params.put("schedule_wed", schedule_wed);
			params.put("schedule_thu", schedule_thu);
			params.put("schedule_fri", schedule_fri);
			params.put("schedule_sat", schedule_sat);
			params.put("schedule_sun", schedule_sun);
			params.put("expire_at", expire_at);
			params.put("charge", charge);
			Type type = new com.google.gson.reflect.TypeToken<BaseModel<PreservationClassObj>>() {
			}.getType();
			// GradeFeiFoundOk lets the handler tell this reply apart from the school save's.
			ThreadTask task = new ThreadTask(url, params, fileParams, type,
					handler, GradeFeiFoundOk, Fail, EMPTY);
			// 将任务加入任务队列
			ThreadPoolManager.getInstance().addTask(task);
		}
	}

	/**
	 * School variant of the save. It uses the same endpoint and schedule keys but sends no
	 * expire_at or charge, and its GradeFoundOk reply only shows a toast.
	 */
	private void loadPreservationXueXiao(String class_id, String introduction,
			String schedule_mon, String schedule_tue, String schedule_wed,
			String schedule_thu, String schedule_fri, String schedule_sat,
			String schedule_sun) {
		if (!NetUtil.isNetConnected(getActivity())) {
			ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
			
		} else {
			String url = "https://www.school-api.example:81/tike/api/classes/save";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			params.put("class_id", class_id);
			params.put("introduction", introduction);
			params.put("schedule_mon", schedule_mon);
			params.put("schedule_tue", schedule_tue);
			params.put("schedule_wed", schedule_wed);
			params.put("schedule_thu", schedule_thu);
			params.put("schedule_fri", schedule_fri);
			params.put("schedule_sat", schedule_sat);
			params.put("schedule_sun", schedule_sun);
			Type type = new com.google.gson.reflect.TypeToken<BaseModel<PreservationClassObj>>() {
			}.getType();
			// GradeFoundOk marks the school save reply, which never opens the review dialog.
			ThreadTask task = new ThreadTask(url, params, fileParams, type,
					handler, GradeFoundOk, Fail, EMPTY);
			// 将任务加入任务队列
			ThreadPoolManager.getInstance().addTask(task);
		}
	}


	/**
	 * School path: only the introduction is required, since the expiry and charge controls are
	 * hidden for school classes.
	 */
	private void isChoicexuexiao() {
		if(TextUtils.isEmpty(tv_class_introduce.getText().toString().trim())){
			ToastUtil.ShortToast(getActivity(), "请完善你的班级介绍");
		}else{
			// Same 14-cell comma join as the other save paths.
			String schedule_mon = tv_mon1.getText().toString().trim() + ","
					+ tv_mon2.getText().toString().trim() + ","
					+ tv_mon3.getText().toString().trim() + ","
					+ tv_mon4.getText().toString().trim() + ","
					+ tv_mon5.getText().toString().trim() + ","
					+ tv_mon6.getText().toString().trim() + ","
					+ tv_mon7.getText().toString().trim() + ","
					+ tv_mon8.getText().toString().trim() + ","
					+ tv_mon9.getText().toString().trim() + ","
					+ tv_mon10.getText().toString().trim() + ","
					+ tv_mon11.getText().toString().trim() + ","
					+ tv_mon12.getText().toString().trim() + ","
					+ tv_mon13.getText().toString().trim() + ","
					+ tv_mon14.getText().toString().trim();
			String schedule_tue = tv_tue1.getText().toString().trim() + ","
					+ tv_tue2.getText().toString().trim() + ","
					+ tv_tue3.getText().toString().trim() + ","
					+ tv_tue4.getText().toString().trim() + ","
					+ tv_tue5.getText().toString().trim() + ","
					+ tv_tue6.getText().toString().trim() + ","
					+ tv_tue7.getText().toString().trim() + ","
					+ tv_tue8.getText().toString().trim() + ","
					+ tv_tue9.getText().toString().trim() + ","
					+ tv_tue10.getText().toString().trim() + ","
					+ tv_tue11.getText().toString().trim() + ","
					+ tv_tue12.getText().toString().trim() + ","
					+ tv_tue13.getText().toString().trim() + ","
					+ tv_tue14.getText().toString().trim();
			String schedule_wed = tv_wed1.getText().toString().trim() + ","
					+ tv_wed2.getText().toString().trim() + ","
					+ tv_wed3.getText().toString().trim() + ","
					+ tv_wed4.getText().toString().trim() + ","
					+ tv_wed5.getText().toString().trim() + ","
					+ tv_wed6.getText().toString().trim() + ","
					+ tv_wed7.getText().toString().trim() + ","
					+ tv_wed8.getText().toString().trim() + ","
					+ tv_wed9.getText().toString().trim() + ","
					+ tv_wed10.getText().toString().trim() + ","
					+ tv_wed11.getText().toString().trim() + ","
					+ tv_wed12.getText().toString().trim() + ","
					+ tv_wed13.getText().toString().trim() + ","
					+ tv_wed14.getText().toString().trim();
			String schedule_thu = tv_thu1.getText().toString().trim() + ","
					+ tv_thu2.getText().toString().trim() + ","
					+ tv_thu3.getText().toString().trim() + ","
					+ tv_thu4.getText().toString().trim() + ","
					+ tv_thu5.getText().toString().trim() + ","
					+ tv_thu6.getText().toString().trim() + ","
					+ tv_thu7.getText().toString().trim() + ","
					+ tv_thu8.getText().toString().trim() + ","
					+ tv_thu9.getText().toString().trim() + ","
					+ tv_thu10.getText().toString().trim() + ","
					+ tv_thu11.getText().toString().trim() + ","
					+ tv_thu12.getText().toString().trim() + ","
					+ tv_thu13.getText().toString().trim() + ","
					+ tv_thu14.getText().toString().trim();
			String schedule_fri = tv_fri1.getText().toString().trim() + ","
					+ tv_fri2.getText().toString().trim() + ","
					+ tv_fri3.getText().toString().trim() + ","
					+ tv_fri4.getText().toString().trim() + ","
					+ tv_fri5.getText().toString().trim() + ","
					+ tv_fri6.getText().toString().trim() + ","
					+ tv_fri7.getText().toString().trim() + ","
					+ tv_fri8.getText().toString().trim() + ","
					+ tv_fri9.getText().toString().trim() + ","
					+ tv_fri10.getText().toString().trim() + ","
					+ tv_fri11.getText().toString().trim() + ","
					+ tv_fri12.getText().toString().trim() + ","
					+ tv_fri13.getText().toString().trim() + ","
					+ tv_fri14.getText().toString().trim();
			String schedule_sat = tv_sat1.getText().toString().trim() + ","
					+ tv_sat2.getText().toString().trim() + ","
					+ tv_sat3.getText().toString().trim() + ","
					+ tv_sat4.getText().toString().trim() + ","
					+ tv_sat5.getText().toString().trim() + ","
					+ tv_sat6.getText().toString().trim() + ","
					+ tv_sat7.getText().toString().trim() + ","
					+ tv_sat8.getText().toString().trim() + ","
					+ tv_sat9.getText().toString().trim() + ","
					+ tv_sat10.getText().toString().trim() + ","
					+ tv_sat11.getText().toString().trim() + ","
					+ tv_sat12.getText().toString().trim() + ","
					+ tv_sat13.getText().toString().trim() + ","
					+ tv_sat14.getText().toString().trim();
			String schedule_sun = tv_sun1.getText().toString().trim() + ","
					+ tv_sun2.getText().toString().trim() + ","
					+ tv_sun3.getText().toString().trim() + ","
					+ tv_sun4.getText().toString().trim() + ","
					+ tv_sun5.getText().toString().trim() + ","
					+ tv_sun6.getText().toString().trim() + ","
					+ tv_sun7.getText().toString().trim() + ","
					+ tv_sun8.getText().toString().trim() + ","
					+ tv_sun9.getText().toString().trim() + ","
					+ tv_sun10.getText().toString().trim() + ","
					+ tv_sun11.getText().toString().trim() + ","
					+ tv_sun12.getText().toString().trim() + ","
					+ tv_sun13.getText().toString().trim() + ","
					+ tv_sun14.getText().toString().trim();
			String introduction = tv_class_introduce.getText().toString().trim();
			String expire_at = tv_choice_time.getText().toString().trim();
			String charge = et_xuebi.getText().toString().trim();
			// Only the introduction and the seven schedule strings are passed on.
			loadPreservationXueXiao(class_id, introduction,schedule_mon, schedule_tue, schedule_wed, schedule_thu, schedule_fri, schedule_sat, schedule_sun);
		}
		
	}



}
