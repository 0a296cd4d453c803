/*
 * Hosts the same four tab fragments behind a RadioGroup, but opens on the teacher tab and puts the
 * subject and grade tabs behind a profile check. Choosing either of those tabs sends a
 * checkProfile request. Its success code tells the shared handler which tab to show once the reply
 * says the profile is complete. Teacher and mine switch at once, and switchView swaps the
 * fragments, created once and indexed by the FRAGMENT_* constants, into R.id.fl. Back returns to
 * MainActivity.
 */
package us.zenmelia.ketiteacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.fragment.GradeFragment;
import us.zenmelia.ketiteacher.fragment.MineFragment;
import us.zenmelia.ketiteacher.fragment.SubjectFragment;
import us.zenmelia.ketiteacher.fragment.TeacherFragment;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.CheckProfileInfo;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;

public class TeacherColumnActivity extends BaseFragmentActivity implements
		android.widget.RadioGroup.OnCheckedChangeListener {

	public static final int FRAGMENT_SUBJECT = 0;
	public static final int FRAGMENT_TEACHER = 1;
	public static final int FRAGMENT_GRADE = 2;
	public static final int FRAGMENT_MINE = 3;
	public RadioGroup rg_tab;
	private List<Fragment> list_Fragments = new ArrayList<Fragment>();

	private SubjectFragment fragment_Subject;
	private TeacherFragment fragment_Teacher;
	private GradeFragment fragment_Grade;
	private MineFragment fragment_Mine;

	/**
	 * Holds the complete flag from the latest checkProfile reply; each reply overwrites it.
	 */
	private String complete;

	/**
	 * Distinct codes let one handler serve both checks: failure and empty replies are shared,
	 * while 4 and 8 mark whether the subject or the grade tab asked.
	 */
	private final int Fail = -1;
	private final int EMPTY = -2;
	private final int Chenck_Subject_Ok = 4;
	private final int Chenck_Grade_Ok = 8;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_teacher_column;
	}

	@Override
	protected void findViews() {
		rg_tab = (RadioGroup) this.findViewById(R.id.rg_tab);
	}

	@Override
	protected void init() {
		rg_tab.setOnCheckedChangeListener(this);
		initFragment();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainActivity and finishes this screen instead of returning to the previous
		// one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	private void initFragment() {
		fragment_Subject = new SubjectFragment();
		fragment_Teacher = new TeacherFragment();
		fragment_Grade = new GradeFragment();
		fragment_Mine = new MineFragment();
		list_Fragments.add(fragment_Subject);
		list_Fragments.add(fragment_Teacher);
		list_Fragments.add(fragment_Grade);
		list_Fragments.add(fragment_Mine);
		// The first tab shown is the teacher tab, which needs no profile check.
		switchView(FRAGMENT_TEACHER);

	}

	private void switchView(int position) {
		try {

			Fragment fragment = list_Fragments.get(position);
			// Skipping a fragment that is already added makes reselecting the current tab a no-op;
			// exceptions such as a bad index are printed and swallowed.
			if (!fragment.isAdded()) {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.replace(R.id.fl, list_Fragments.get(position));
				ft.commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		// Subject and grade switch only after the asynchronous check replies, so the fragment
		// changes later than the radio button.
		case R.id.rg_subject:
			checkInfoSubject();
			break;
		case R.id.rg_teacher:
			switchView(FRAGMENT_TEACHER);
			break;
		case R.id.rg_grade:
			checkInfoGrade();
			break;
		case R.id.rg_mine:
			switchView(FRAGMENT_MINE);
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseModel res = (BaseModel) msg.obj;
			switch (msg.what) {
			case Fail:
				if (res != null) {
					ToastUtil.ShortToast(TeacherColumnActivity.this,
							res.getMessage());
				}
				break;
			case EMPTY:
				ToastUtil.ShortToast(TeacherColumnActivity.this, "服务器异常,请稍后再试");
				break;
			case Chenck_Subject_Ok:
				// Only the exact string "true" counts as complete; null or any other value shows
				// the prompt to finish the profile on the home page.
				CheckProfileInfo cpfi1 = (CheckProfileInfo) res.getData();
				complete = cpfi1.getComplete();
				if ("true".equals(complete)) {
					switchView(FRAGMENT_SUBJECT);
				} else {
					ToastUtil.ShortToast(TeacherColumnActivity.this, "请先回到首页完善个人信息");
				}
				break;
			case Chenck_Grade_Ok:
				CheckProfileInfo cpfi2 = (CheckProfileInfo) res.getData();
				complete = cpfi2.getComplete();
				if ("true".equals(complete)) {
					switchView(FRAGMENT_GRADE);
				} else {
					ToastUtil.ShortToast(TeacherColumnActivity.this, "请先回到首页完善个人信息");
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * With no connection nothing is sent and no tab switches; the toast is the only feedback, and
	 * no progress dialog is shown while the check runs.
	 */
	private void checkInfoSubject() {
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
		} else {
			String url = "https://www.school-api.example:81/tike/api/user/checkProfile";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			Type type = new TypeToken<BaseModel<CheckProfileInfo>>() {
			}.getType();
			ThreadTask task = new ThreadTask(url, params, fileParams, type,
					handler, Chenck_Subject_Ok, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}

	/**
	 * Same as checkInfoSubject except for the success code, which sends the reply to the grade
	 * branch of the handler.
	 */
	private void checkInfoGrade() {
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
		} else {
			String url = "https://www.school-api.example:81/tike/api/user/checkProfile";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			Type type = new TypeToken<BaseModel<CheckProfileInfo>>() {
			}.getType();
			ThreadTask task = new ThreadTask(url, params, fileParams, type,
					handler, Chenck_Grade_Ok, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}
}
