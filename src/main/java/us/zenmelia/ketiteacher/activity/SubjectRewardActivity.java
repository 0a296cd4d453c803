/*
 * Hosts four tab fragments in R.id.fl and swaps them as the RadioGroup selection changes, starting
 * on the subject tab. initFragment builds the fragments once, in an order that matches the
 * FRAGMENT_* constants, which switchView uses as list indexes. The back key goes to MainActivity
 * rather than the previous screen.
 */
package us.zenmelia.ketiteacher.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.fragment.GradeFragment;
import us.zenmelia.ketiteacher.fragment.MineFragment;
import us.zenmelia.ketiteacher.fragment.SubjectFragment;
import us.zenmelia.ketiteacher.fragment.TeacherFragment;

public class SubjectRewardActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener{
	

	public static final int FRAGMENT_SUBJECT = 0;
	public static final int FRAGMENT_TEACHER = 1;
	public static final int FRAGMENT_GRADE = 2;
	public static final int FRAGMENT_MINE = 3;
	public RadioGroup rg_tab;
	/**
	 * List positions must match the FRAGMENT_* constants; initFragment adds the fragments in that
	 * order.
	 */
	private List<Fragment> list_Fragments = new ArrayList<Fragment>();

	private SubjectFragment fragment_Subject;
	private TeacherFragment fragment_Teacher;
	private GradeFragment fragment_Grade;
	private MineFragment fragment_Mine;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_subject_reward;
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts MainActivity and finishes this screen; returning false reports the key as
		// unhandled, but by then the navigation has already happened.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
			return false;
		}
		else {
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
		switchView(FRAGMENT_SUBJECT);
		
		

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rg_subject:
			switchView(FRAGMENT_SUBJECT);
			break;
		case R.id.rg_teacher:
			switchView(FRAGMENT_TEACHER);
			break;
		case R.id.rg_grade:
			switchView(FRAGMENT_GRADE);
			break;
		case R.id.rg_mine:
			switchView(FRAGMENT_MINE);
			break;
		}
	}

	/**
	 * The container is replaced only when the chosen fragment isn't already added, so reselecting
	 * the current tab does nothing. An out-of-range position throws inside the try and is only
	 * printed.
	 */
	private void switchView(int position) {
		try {
			Fragment fragment = list_Fragments.get(position);
			if(!fragment.isAdded()){
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.replace(R.id.fl, list_Fragments.get(position));
				ft.commit();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
