/*
 * Edits the teacher's nickname and returns it under "v_nick" with RESULT_OK when saved. The
 * starting text comes from the "data" HashMap extra when its tag is "nickname", and that tag also
 * applies a 12-character limit. Save and the back key both hide the keyboard first; the back arrow
 * just finishes.
 */
package us.zenmelia.ketiteacher.activity;

import android.content.Context;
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

public class AlternicknameActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;// 返回
    private TextView tv_save_nickname;// 保存
    private EditText et_nickname;// 昵称
    private HashMap<String, String> map;
    private String tag;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save_nickname:// 保存
                hideWindow(tv_save_nickname);
                getEditData();
                break;
        }
    }

    /**
     * 获取编辑内容
     */
    private void getEditData() {
        Intent data = new Intent();
        if ("nickname".equals(tag)) {
        }
        // The text is trimmed, so surrounding spaces are dropped and a blank field returns an
        // empty string.
        data.putExtra("v_nick", et_nickname.getText().toString().trim());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 点击返回键输入法隐藏
     */
    @Override
    public void onBackPressed() {
        hideWindow(tv_save_nickname);
        super.onBackPressed();
    }

    /**
     * 隐藏输入键盘
     *
     * @param v
     */
    private void hideWindow(TextView v) {
        // 隐藏输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method reports an active view. The save
        // view's window token selects this window.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_alter_nickname_teacher;
    }

    @Override
    protected void findViews() {
        // The "data" extra must be present, because the tag is read from it immediately.
        map = (HashMap) getIntent().getSerializableExtra("data");
        tag = map.get("tag");
        et_nickname = (EditText) findViewById(R.id.nickname);
        // For any other tag the field gets neither the prefill nor the 12-character filter.
        if ("nickname".equals(tag)) {
            if (!TextUtils.isEmpty(map.get("nickname"))) {
                et_nickname.setText(map.get("nickname"));
            }
            et_nickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            et_nickname.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        tv_save_nickname = (TextView) findViewById(R.id.save_nickname);
        rl_back = (RelativeLayout) findViewById(R.id.back);
    }

    @Override
    protected void init() {
        // Both views must already have been set by findViews.
        tv_save_nickname.setOnClickListener(this);
        rl_back.setOnClickListener(this);
    }
}
