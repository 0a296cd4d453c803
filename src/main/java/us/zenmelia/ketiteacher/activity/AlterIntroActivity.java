/*
 * Lets the user edit a short profile introduction passed in through the "data" extra map. Saving
 * returns the trimmed text as "v_intro" with RESULT_OK and then finishes. findViews fills in the
 * field and caps it at 22 characters of plain text only when the map's tag is "intro", and init
 * wires up the back and save buttons. Both saving and the back key hide the soft keyboard first.
 */
package us.zenmelia.ketiteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import us.zenmelia.ketiteacher.R;

/**
 * 更改简介页面
 * 	1.点击back--关闭页面
 * 	2.点击save_intro--更新该字段,并关闭页面
 */
public class AlterIntroActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_back;// 返回按钮
	private TextView tv_save_intro;// 保存按钮
	private EditText et_intro;// 展示简介的信息
	private HashMap<String, String> map;// 存放昵称，银行帐号，简介中的一个
	private String tag;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save_intro:
			hideWindow(tv_save_intro);

			getEditData();
			break;
		}
	}

	/**
	 * The result always carries the trimmed text under "v_intro", whatever the tag.
	 */
	private void getEditData() {
		Intent data = new Intent();
		if ("intro".equals(tag)) {
		}
		data.putExtra("v_intro", et_intro.getText().toString().trim());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		hideWindow(tv_save_intro);
		super.onBackPressed();

	}

	/**
	 * The keyboard is closed through the window token of the given view, and only while the input
	 * method is active.
	 */
	private void hideWindow(TextView v) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (manager.isActive()) {
			manager.hideSoftInputFromWindow(
					v.getApplicationWindowToken(), 0);
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_alter_intro;
	}

	@Override
	protected void findViews() {
		// The caller must pass a HashMap under "data"; without one map is null and the next line
		// throws.
		map = (HashMap<String, String>) getIntent().getSerializableExtra("data");
		tag = map.get("tag");
		rl_back = (RelativeLayout) findViewById(R.id.back);
		tv_save_intro = (TextView) findViewById(R.id.save_intro);
		et_intro = (EditText) findViewById(R.id.intro);
		if ("intro".equals(tag)) {
			if(!TextUtils.isEmpty(map.get("intro"))){
				et_intro.setText(map.get("intro"));
			}
			// The introduction is capped at 22 characters and typed with a plain text keyboard.
			et_intro.setFilters(new InputFilter[] { new InputFilter.LengthFilter(22) });
			et_intro.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	@Override
	protected void init() {
		rl_back.setOnClickListener(this);
		tv_save_intro.setOnClickListener(this);
	}

}
