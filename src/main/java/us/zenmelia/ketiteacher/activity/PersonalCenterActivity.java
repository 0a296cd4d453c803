/*
 * Holds four tabs of a personal center in one fragment container, opening on the mine tab. The
 * teacher and mine tabs switch at once. The subject and grade tabs first ask the server whether
 * the profile is complete: a ThreadTask posts the reply to handler with a success code for each
 * tab, and handler shows the tab only when the returned complete value is the string "true".
 * Otherwise it asks the user to finish the profile on the home page. The back key opens
 * MainActivity instead of returning to the previous screen.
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

public class PersonalCenterActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener{
	public RadioGroup rg_tab;
	private SubjectFragment fragment_Subject;
	/**
	 * Each index constant is a position in list_Fragments, matching the order in which
	 * initFragment adds the fragments.
	 */
	public static final int FRAGMENT_SUBJECT = 0;
	private TeacherFragment fragment_Teacher;
	public static final int FRAGMENT_TEACHER = 1;
	private GradeFragment fragment_Grade;
	public static final int FRAGMENT_GRADE = 2;
	private MineFragment fragment_Mine;
	public static final int FRAGMENT_MINE = 3;
private List<Fragment> list_Fragments = new ArrayList<Fragment>();
	@Override
	protected int getContentViewId() {
		return R.layout.activity_personal_center;
	}

	@Override
	protected void findViews() {
		rg_tab = (RadioGroup)findViewById(R.id.rg_tab);
	}

	@Override
	protected void init() {
		rg_tab.setOnCheckedChangeListener(this);
		initFragment();
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // super.onKeyDown is skipped for the back key, so the default back handling does not run.
	    // MainActivity is started and this screen is finished.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	Intent intent=new Intent();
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
		switchView(FRAGMENT_MINE);
	}
/**
 * Replaces the container's content with the fragment at this position, unless that fragment is
 * already added. An index out of range is caught and only printed.
 */
private void switchView(int position) {
		
		try {
			Fragment fragment = list_Fragments.get(position);
			if (!fragment.isAdded()) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fl, list_Fragments.get(position));
				transaction.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

@Override
public void onCheckedChanged(RadioGroup group, int checkedId) {
	switch (checkedId) {
	// The subject and grade tabs do not switch here. The switch waits for the profile check's
	// reply in handler, and until then, or if the check fails, the earlier fragment stays visible.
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

/**
 * Latest complete value from the server. It is compared to "true" with equals, so null or any
 * other text counts as incomplete.
 */
private String complete;
/**
 * Message codes given to ThreadTask. The two success codes differ so that one handler can tell
 * which tab made the request.
 */
private final int Fail = -1;
private final int EMPTY = -2;
private final int Chenck_Subject_Ok = 4;
private final int Chenck_Grade_Ok = 8;
@SuppressLint("HandlerLeak")
Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// msg.obj is cast to BaseModel for every code. The Fail branch checks it for null before
		// reading the message.
		BaseModel res = (BaseModel) msg.obj;
		switch (msg.what) {
			case Chenck_Grade_Ok:
				CheckProfileInfo cpfi2 = (CheckProfileInfo) res.getData();
				complete = cpfi2.getComplete();
				if ("true".equals(complete)) {
					switchView(FRAGMENT_GRADE);
				} else {
					ToastUtil.ShortToast(PersonalCenterActivity.this, "请先回到首页完善个人信息");
				}
				break;
			case Chenck_Subject_Ok:
				CheckProfileInfo cpfi1 = (CheckProfileInfo) res.getData();
				complete = cpfi1.getComplete();
				if ("true".equals(complete)) {
					switchView(FRAGMENT_SUBJECT);
				} else {
					ToastUtil.ShortToast(PersonalCenterActivity.this, "请先回到首页完善个人信息");
				}
				break;
			case Fail:
				if (res != null)
					ToastUtil.ShortToast(PersonalCenterActivity.this, res.getMessage());
				break;
			case EMPTY:
				ToastUtil.ShortToast(PersonalCenterActivity.this, "服务器异常,请稍后再试");
				break;
		}
	}
};
private void checkInfoSubject() {
	// With no network, no request is sent and the tab does not switch.
	if (!NetUtil.isNetConnected(this)) {
		ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
		return;
	}
	String url = "https://www.server.example:81/tike/api/user/checkProfile";
	HashMap<String, String> params = new HashMap<String, String>();
	HashMap<String, String> fileParams = new HashMap<String, String>();
	// The reply is parsed as a BaseModel wrapping CheckProfileInfo, which handler reads through
	// getData. The request itself sends empty parameter maps.
	Type type = new TypeToken<BaseModel<CheckProfileInfo>>() {
	}.getType();
	ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Chenck_Subject_Ok, Fail, EMPTY);
	ThreadPoolManager.getInstance().addTask(task);
}

private void checkInfoGrade() {
	if (!NetUtil.isNetConnected(this)) {
		ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
		return;
	}
	String url = "https://www.server.example:81/tike/api/user/checkProfile";
	HashMap<String, String> params = new HashMap<String, String>();
	HashMap<String, String> fileParams = new HashMap<String, String>();
	Type type = new TypeToken<BaseModel<CheckProfileInfo>>() {
	}.getType();
	ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Chenck_Grade_Ok, Fail, EMPTY);
	ThreadPoolManager.getInstance().addTask(task);
}
}
