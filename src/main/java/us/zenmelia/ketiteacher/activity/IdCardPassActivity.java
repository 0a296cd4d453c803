/*
 * Edits an ID card or passport number and returns it to the calling screen. findViews reads a
 * serializable map from the "data" extra; when its "tag" is "sfzhz", any existing "sfzhz" value is
 * filled in and input is capped at 18 characters. Input is limited to ASCII letters and digits.
 * Saving hides the keyboard and returns the trimmed text under "v_sfzhz" with RESULT_OK; back only
 * hides the keyboard and closes, so the caller gets no data.
 */
package us.zenmelia.ketiteacher.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import us.zenmelia.ketiteacher.R;

/**
 * 教师个人信息 --》 身份证护照号界面
 */
public class IdCardPassActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_back;
	private TextView tv_save_number;
	private EditText et_sfzhz;
	private HashMap<String, String> map;
	private String tag;
	/**
	 * Characters accepted by the key listener; anything else that is typed is ignored.
	 */
	private String digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save_number:
			hideWindow(tv_save_number);
			getEditData();
			break;
		}
	}

	private void getEditData() {
		Intent data = new Intent();
		data.putExtra("v_sfzhz", et_sfzhz.getText().toString().trim());
		// The caller receives this in onActivityResult; if the field was cleared, the value is an
		// empty string.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		hideWindow(tv_save_number);
		super.onBackPressed();
	}

	// 隐藏键盘的方法
	private void hideWindow(TextView view) {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method reports that it is active.
		if (manager.isActive()) {
			manager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_alter_idcard_huzhao;
	}

	@Override
	protected void findViews() {
		map = (HashMap<String, String>) getIntent().getSerializableExtra("data");
		tag = map.get("tag");
		rl_back = (RelativeLayout) findViewById(R.id.back);
		tv_save_number = (TextView) findViewById(R.id.save_number);
		et_sfzhz = (EditText) findViewById(R.id.sfzhz);
		// Set before the tag check, so the character limit applies whatever the tag is.
		et_sfzhz.setKeyListener(DigitsKeyListener.getInstance(digits));

		if ("sfzhz".equals(tag)) {
			if (!TextUtils.isEmpty(map.get("sfzhz"))) {
				et_sfzhz.setText(map.get("sfzhz"));
			}
			// LengthFilter(18) truncates typed and pasted input at 18 characters; setText above
			// runs before the filter is set, so a longer prefilled value is not cut.
			et_sfzhz
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							18) });

			et_sfzhz.setKeyListener(DigitsKeyListener.getInstance(digits));
		}
	}

	@Override
	protected void init() {
		rl_back.setOnClickListener(this);
		tv_save_number.setOnClickListener(this);
	}
}
