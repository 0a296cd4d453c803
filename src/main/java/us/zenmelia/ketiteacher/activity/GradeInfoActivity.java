/*
 * Shows one class's information as three tabbed fragments inside the R.id.fl container. init wires
 * up the radio group and builds all three fragments from the "class_id" intent extra, then shows
 * the data tab. Each later tab change maps the checked button to a list index and swaps that
 * fragment in. The index constants must match the order in which the fragments are added to the
 * list.
 */
package us.zenmelia.ketiteacher.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.fragment.GradeBasicMessagefFragment;
import us.zenmelia.ketiteacher.fragment.GradeDataFragment;
import us.zenmelia.ketiteacher.fragment.GradeStudentFragment;

public class GradeInfoActivity extends BaseFragmentActivity implements
		RadioGroup.OnCheckedChangeListener {
	public static final int FRAGMENT_GRADE_DATA = 0;
	public static final int FRAGMENT_GRADE_BASIC_MESSAGE = 1;
	public static final int FRAGMENT_GRADE_STUDENT = 2;

	/** 班级信息 */
	public RadioGroup rg_tab;

	/**
	 * Indexed by the FRAGMENT_ constants: 0 is data, 1 is basic message, 2 is student.
	 */
	private List<Fragment> list_Fragments = new ArrayList<Fragment>();

	private GradeDataFragment fragment_Grade_Data;
	private GradeBasicMessagefFragment fragment_Grade_Basic_Message;
	private GradeStudentFragment fragment_Grade_Student;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_grade_info;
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

	private void initFragment() {
		String class_id = getIntent().getStringExtra("class_id");
		fragment_Grade_Data = new GradeDataFragment(class_id);
		fragment_Grade_Basic_Message = new GradeBasicMessagefFragment(class_id);
		fragment_Grade_Student = new GradeStudentFragment(class_id);
		list_Fragments.add(fragment_Grade_Data);
		list_Fragments.add(fragment_Grade_Basic_Message);
		list_Fragments.add(fragment_Grade_Student);
		switchView(FRAGMENT_GRADE_DATA);
	}

	private void switchView(int position) {
		try {
			Fragment fragment = list_Fragments.get(position);
			// A fragment that is already attached is skipped, so reselecting the current tab
			// starts no transaction.
			if (!fragment.isAdded()) {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				// replace removes whatever fragment is in the container first, so only one tab's
				// fragment is attached at a time.
				transaction.replace(R.id.fl, list_Fragments.get(position));
				transaction.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids not listed here leave the shown fragment unchanged.
		switch (checkedId) {
		case R.id.rg_grade_data:
			switchView(FRAGMENT_GRADE_DATA);
			break;
		case R.id.rg_grade_basic_message:
			switchView(FRAGMENT_GRADE_BASIC_MESSAGE);
			break;
		case R.id.rg_grade_student:
			switchView(FRAGMENT_GRADE_STUDENT);
			break;
		}

	}
}
