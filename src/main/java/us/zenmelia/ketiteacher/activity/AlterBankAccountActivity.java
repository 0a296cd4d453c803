/*
 * Lets the user edit a bank card number passed in through the "data" extra map. Saving returns the
 * trimmed text as "v_bankhao" with RESULT_OK and then finishes. findViews fills in the field, caps
 * it at 19 characters and uses a phone keypad only when the map's tag is "bankhao", and init wires
 * up the back and save buttons. Both saving and the back key hide the soft keyboard first.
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
 * 更改银行卡信息页面
 * 1.点击back--关闭页面
 * 2.点击save_bank-account--更新该字段,并关闭页面
 */
public class AlterBankAccountActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout rl_back;// 返回页面
	private TextView tv_save_bank_account;// 保存数据
	private EditText et_bankhao;// 银行卡号
	private HashMap<String, String> map;// 存储昵称，银行帐号，简介中的一个
	private String tag;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save_bank_account:
			hideWindow(tv_save_bank_account);
			getEditData();
			break;
		}
	}

	/**
	 * The result always carries the trimmed text under "v_bankhao", whatever the tag.
	 */
	private void getEditData() {
		Intent data = new Intent();
		if ("bankhao".equals(tag)) {
		}
		data.putExtra("v_bankhao", et_bankhao.getText().toString().trim());	
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		hideWindow(tv_save_bank_account);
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
		return R.layout.activity_alter_bank_account;
	}

	@Override
	protected void findViews() {
		// The caller must pass a HashMap under "data"; without one map is null and the next line
		// throws.
		map = (HashMap<String, String>) getIntent().getSerializableExtra("data");// 获取页面传过来的参数  
		tag = map.get("tag");
		rl_back = (RelativeLayout) findViewById(R.id.back);
		tv_save_bank_account = (TextView) findViewById(R.id.save_bank_account);
		et_bankhao = (EditText) findViewById(R.id.bankhao);
		if ("bankhao".equals(tag)) {
				if(!TextUtils.isEmpty(map.get("bankhao"))){
				et_bankhao.setText(map.get("bankhao"));
			}
			// Input is capped at 19 characters, and the phone input type brings up a numeric
			// keypad for card digits.
			et_bankhao.setFilters(new InputFilter[] { new InputFilter.LengthFilter(19) });
			et_bankhao.setInputType(InputType.TYPE_CLASS_PHONE);
		}
	}

	@Override
	protected void init() {
		rl_back.setOnClickListener(this);
		tv_save_bank_account.setOnClickListener(this);
	}

}
