/*
 * Hosts five status tabs of the quick-answer list in one fragment container and lets a search
 * screen filter them. findViews wires the back and search buttons, and init then registers the tab
 * listener and builds the fragments, so findViews must run first. The index constants are
 * positions in both list_Fragments and statusNames, and status follows the checked tab so it can
 * be handed to the search screen. When the search screen returns result code 123, its filters are
 * stored, all five fragments are rebuilt with them, and the tab named by the returned status is
 * shown.
 */
package us.zenmelia.ketiteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.fragment.AnsweredFragment;
import us.zenmelia.ketiteacher.fragment.AnsweringFragment;
import us.zenmelia.ketiteacher.fragment.ArbitrateingFragment;
import us.zenmelia.ketiteacher.fragment.CoinedFragment;
import us.zenmelia.ketiteacher.fragment.UnarbitrateFragment;

public class MyQiangDaActivity extends BaseFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	public RadioGroup rg_tab;
	public AnsweringFragment fragemnt_Answering;
	/**
	 * Each index constant selects the same slot in list_Fragments and statusNames: for example,
	 * FRAGEMNT_COINED = 3 gives CoinedFragment and the status "reward".
	 */
	public static final int FRAGEMNT_ANSWERING = 0;
	public AnsweredFragment fragemnt_Answered;
	public static final int FRAGEMNT_ANSWERED = 1;
	public ArbitrateingFragment fragemnt_Arbitrateing;
	public static final int FRAGEMNT_ARBITRATEING = 2;
	public CoinedFragment fragemnt_Coined;
	public static final int FRAGEMNT_COINED = 3;
	public UnarbitrateFragment fragemnt_Unarbitrate;
	public static final int FRAGEMNT_UNARBITRATE = 4;


	/**
	 * Name of the shown tab, always taken from statusNames by the tab handlers; it is sent to the
	 * search screen and replaced by the status that screen returns.
	 */
	private String status;
	/**
	 * Search filters. They are null until the first result with code 123, so the first set of
	 * fragments receives null for every key.
	 */
	private String question_sn, keyword, time1, time2, grade_id, course_id,assignee;


	private List<Fragment> list_Fragments = new ArrayList<Fragment>();
	/**
	 * The order must match the index constants, since each tab handler looks up its name by that
	 * index.
	 */
	private String[] statusNames = {"answering", "answered", "arbitrate", "reward", "failed"};
	private RelativeLayout back;
	private RelativeLayout search;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_my_qiang_da;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.search:
				//抢答列表的查询
				Intent intent = new Intent(this, MyQiangDaActivitySearchActivity.class);
				intent.putExtra("status", status);
				// The request code 200 is never checked on return, because onActivityResult reacts
				// to result code 123 alone.
				startActivityForResult(intent, 200);
				break;
		}
	}


	@Override
	protected void findViews() {
		rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
		back = (RelativeLayout) findViewById(R.id.back);
		search = (RelativeLayout) findViewById(R.id.search);
		back.setOnClickListener(this);
		search.setOnClickListener(this);
	}

	@Override
	protected void init() {
		rg_tab.setOnCheckedChangeListener(this);
		initFragment();
	}

	private void initFragment() {
		// One Bundle is shared as the arguments of all five fragments.
		Bundle bundle = new Bundle();
        bundle.putString("question_sn", question_sn);
        bundle.putString("keyword", keyword);
        bundle.putString("time1", time1);
        bundle.putString("time2", time2);
        bundle.putString("grade_id", grade_id);
        bundle.putString("course_id", course_id);
		bundle.putString("assignee",assignee);

		fragemnt_Answering = new AnsweringFragment();
		fragemnt_Answering.setArguments(bundle);
		fragemnt_Answered = new AnsweredFragment();
		fragemnt_Answered.setArguments(bundle);
		fragemnt_Arbitrateing = new ArbitrateingFragment();
		fragemnt_Arbitrateing.setArguments(bundle);
		fragemnt_Coined = new CoinedFragment();
		fragemnt_Coined.setArguments(bundle);
		fragemnt_Unarbitrate = new UnarbitrateFragment();
		fragemnt_Unarbitrate.setArguments(bundle);

		list_Fragments.add(fragemnt_Answering);
		list_Fragments.add(fragemnt_Answered);
		list_Fragments.add(fragemnt_Arbitrateing);
		list_Fragments.add(fragemnt_Coined);
		list_Fragments.add(fragemnt_Unarbitrate);
		switchView(FRAGEMNT_ANSWERING);
		status = statusNames[FRAGEMNT_ANSWERING];
	}

	/**
	 * Replaces the container's content with the fragment at this position. A fragment that is
	 * already added is skipped, so checking the visible tab again does nothing. An index outside 0
	 * to 4 throws inside the try, and the error is only printed.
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
		// Each branch keeps status in step with the shown tab, so a search started afterwards
		// carries the tab the user is looking at.
		switch (checkedId) {
			case R.id.rb_answering:
				status = statusNames[FRAGEMNT_ANSWERING];
				switchView(FRAGEMNT_ANSWERING);
				break;
			case R.id.rb_answered:
				status = statusNames[FRAGEMNT_ANSWERED];
				switchView(FRAGEMNT_ANSWERED);
				break;
			case R.id.rb_arbitrateing:
				status = statusNames[FRAGEMNT_ARBITRATEING];
				switchView(FRAGEMNT_ARBITRATEING);
				break;
			case R.id.rb_coined:
				switchView(FRAGEMNT_COINED);
				status = statusNames[FRAGEMNT_COINED];
				break;
			case R.id.rb_unarbitrate:
				status = statusNames[FRAGEMNT_UNARBITRATE];
				switchView(FRAGEMNT_UNARBITRATE);
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 123 brings filters. Any other result leaves the fragments and their
		// arguments unchanged.
		switch (resultCode) {
			case 123:
				status = data.getExtras().getString("status");
                question_sn = data.getExtras().getString("question_sn");
                keyword = data.getExtras().getString("keyword");
                time1 = data.getExtras().getString("time1");
                time2 = data.getExtras().getString("time2");
                grade_id = data.getExtras().getString("grade_id");
                course_id = data.getExtras().getString("course_id");
				assignee = data.getExtras().getString("assignee");

				Bundle bundle = new Bundle();
                bundle.putString("question_sn", question_sn);
                bundle.putString("keyword", keyword);
                bundle.putString("time1", time1);
                bundle.putString("time2", time2);
                bundle.putString("grade_id", grade_id);
                bundle.putString("course_id", course_id);
                bundle.putString("question_sn", question_sn);
				bundle.putString("assignee",assignee);

				// Fresh fragment instances are built so the new filter Bundle takes effect; they
				// replace the ones in list_Fragments, so a later tab switch keeps the filters.
				fragemnt_Answering = new AnsweringFragment();
				fragemnt_Answering.setArguments(bundle);
				fragemnt_Answered = new AnsweredFragment();
				fragemnt_Answered.setArguments(bundle);
				fragemnt_Arbitrateing = new ArbitrateingFragment();
				fragemnt_Arbitrateing.setArguments(bundle);
				fragemnt_Coined = new CoinedFragment();
				fragemnt_Coined.setArguments(bundle);
				fragemnt_Unarbitrate = new UnarbitrateFragment();
				fragemnt_Unarbitrate.setArguments(bundle);
				list_Fragments.set(FRAGEMNT_ANSWERING, fragemnt_Answering);
				list_Fragments.set(FRAGEMNT_ANSWERED, fragemnt_Answered);
				list_Fragments.set(FRAGEMNT_ARBITRATEING, fragemnt_Arbitrateing);
				list_Fragments.set(FRAGEMNT_COINED, fragemnt_Coined);
				list_Fragments.set(FRAGEMNT_UNARBITRATE, fragemnt_Unarbitrate);

				// If the returned status matches none of the five names, no replace is queued, and
				// the container keeps the fragment that holds the earlier arguments.
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				if (status.equals("answering")) {
					transaction.replace(R.id.fl, fragemnt_Answering);
				} else if (status.equals("answered")) {
					transaction.replace(R.id.fl, fragemnt_Answered);
				} else if (status.equals("arbitrate")) {
					transaction.replace(R.id.fl, fragemnt_Arbitrateing);
				} else if (status.equals("reward")) {
					transaction.replace(R.id.fl, fragemnt_Coined);
				} else if (status.equals("failed")) {
					transaction.replace(R.id.fl, fragemnt_Unarbitrate);
				}
				transaction.commit();
				break;
		}
	}
}
