/*
 * Shows a back control and two buttons that open CiteActivity and PigeonholeActivity. init makes
 * this activity the click listener for all three views bound in findViews.
 */
package us.zenmelia.ketiteacher.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.utils.IntentUtil;

public class SubjectRobQuestionsActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout back;
	private Button bt_cite;
	private Button bt_pigeonhole;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_subject_rob_questions;
	}

	@Override
	protected void findViews() {
		back = (RelativeLayout) this.findViewById(R.id.back);
		bt_cite = (Button) this.findViewById(R.id.bt_cite);
		bt_pigeonhole = (Button) this.findViewById(R.id.bt_pigeonhole);
	}

	@Override
	protected void init() {
		back.setOnClickListener(this);
		bt_cite.setOnClickListener(this);
		bt_pigeonhole.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Clicks are dispatched by view id, so these ids must match the ones looked up in
		// findViews.
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.bt_cite:
			IntentUtil.gotoActivity(this, CiteActivity.class);
			break;
		case R.id.bt_pigeonhole:
			IntentUtil.gotoActivity(this, PigeonholeActivity.class);
			break;
		}

	}

}
