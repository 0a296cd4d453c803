/*
 * Tab screen that shows one of four fragments in the container fl, chosen by the RadioGroup. It
 * opens on the grade fragment, and back returns to a new MainActivity instead of the previous
 * screen.
 */
package us.zenmelia.ketiteacher.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import java.util.ArrayList;
import java.util.List;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.fragment.GradeFragment;
import us.zenmelia.ketiteacher.fragment.MineFragment;
import us.zenmelia.ketiteacher.fragment.SubjectFragment;
import us.zenmelia.ketiteacher.fragment.TeacherFragment;

/**
 * 
 *         Description 我的班级主页面，父类：BaseFragmentActivity
 * 
 * 
 */
public class MineGradeActivity extends BaseFragmentActivity implements
		OnCheckedChangeListener {

	public RadioGroup rg_tab;
	/**
	 * 题目抢答
	 */
	private SubjectFragment fragment_Subject;
	
	/**
	 * 教师专栏
	 */
	private TeacherFragment fragment_Teacher;
	
	/**
	 * 我的班级
	 */
	private GradeFragment fragment_Grade;
	
	/**
	 * 个人中心
	 */
	private MineFragment fragment_Mine;
	

	
	/** 板块Fragment集合 */
	private List<Fragment> list_Fragments = new ArrayList<Fragment>();
	/** 题目抢答Fragment索引 */
	public static final int FRAGMENT_SUBJECT = 0;
	/** 教师专栏Fragment索引 */
	public static final int FRAGMENT_TEACHER = 1;
	/**我的班级Fragment索引 */
	public static final int FRAGMENT_GRADE = 2;
	/** 个人中心Fragment索引 */
	public static final int FRAGMENT_MINE = 3;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_mine_grade;
	}

	@Override
	protected void findViews() {
		rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
	}

	@Override
	protected void init() {
		rg_tab.setOnCheckedChangeListener(this);
		initFragment();
	}
	
	/**
	 * 重写onKeyDown函数
	 * 语法：
	 *   keyCode 按键码，event 按键传递的对象 
	 *   返回结果
	 * 
	 */
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts MainActivity and finishes this one, returning false. Other keys go to the
		// superclass.
		boolean isKeyDown=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent();
			intent.setClass(MineGradeActivity.this, MainActivity.class);
			startActivity(intent);
			this.finish();
			isKeyDown=false;
		}else {
			isKeyDown=super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}
	// 题目抢答，教师专栏，我的班级，个人中心四个Fragment初始化
	private void initFragment() {
		fragment_Subject = new SubjectFragment();
		fragment_Teacher = new TeacherFragment();
		fragment_Grade = new GradeFragment();
		fragment_Mine = new MineFragment();


		// The order of these adds must match the FRAGMENT_* index constants, because switchView
		// looks fragments up by those indexes.
		list_Fragments.add(fragment_Subject);
		list_Fragments.add(fragment_Teacher);
		list_Fragments.add(fragment_Grade);
		list_Fragments.add(fragment_Mine);
     
		switchView(FRAGMENT_GRADE);
	}

	/**
	 * Uses replace, so the fragment currently in fl is removed and the chosen one is added. It
	 * skips the transaction if the chosen fragment is already added. The four instances are kept
	 * in the list and reused on each switch. Any exception is printed and ignored.
	 */
	private void switchView(int position) {
		try {
			// 判断是否已经添加过fragment
			if (!list_Fragments.get(position).isAdded()) {
				// 如果没有添加过则添加Fragment
				FragmentTransaction transaction = this
						.getSupportFragmentManager().beginTransaction();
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
		// 题目抢答Fragment
		case R.id.rg_subject:
			switchView(FRAGMENT_SUBJECT);
			break;
		// 教师专栏Fragment
		case R.id.rg_teacher:
			switchView(FRAGMENT_TEACHER);
			break;
		// 我的班级Fragment
		case R.id.rg_grade:
			switchView(FRAGMENT_GRADE);
			break;
		// 个人中心Fragment
		case R.id.rg_mine:
			switchView(FRAGMENT_MINE);
			break;
		default:
			break;
		}
	}

}
