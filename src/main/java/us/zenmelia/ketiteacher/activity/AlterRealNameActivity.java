/*
 * Edits the teacher's real name and a show/hide switch, and returns both to the caller as an
 * activity result. The starting state comes from a HashMap extra named "data": its tag decides the
 * prefill and a 12-character limit, "realnameisopen" sets the switch, and "no_fix_realname" can
 * lock the field. Saving hides the keyboard, puts v_isopen and v_realname into the result intent
 * with RESULT_OK, and closes the screen. The back key and back arrow close the screen without
 * calling setResult.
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
import us.zenmelia.ketiteacher.widget.CustomSwitch;

public class AlterRealNameActivity extends BaseActivity implements View.OnClickListener,
        CustomSwitch.OnSwitchChangedListener {
    private RelativeLayout rl_back;// 返回
    private TextView tv_save_realname;// 保存
    private HashMap<String, String> map;
    private String tag;
    private CustomSwitch sb_isshow_switchbtn;
    private EditText et_realname;// 真实姓名

    /**
     * Holds "y" or "n" once the switch reports a change. It is seeded from the extra in findViews
     * and sent back unchanged if the switch is never touched.
     */
    private String isopen = "";
    private String isFix = "";

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save_realname:// 保存
                hideWindow(tv_save_realname);
                getEditData();
                break;
        }
    }

    /**
     * 获取编辑内容
     */
    private void getEditData() {
        Intent data = new Intent();
        if ("realname".equals(tag)) {
        }
        data.putExtra("v_isopen", isopen);
        data.putExtra("v_realname", et_realname.getText().toString().trim());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 点击返回键输入法隐藏
     */
    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the default back handling closes the screen.
        hideWindow(tv_save_realname);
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
        // isActive() is true when some view is active for the input method. The passed view's
        // window token selects this window, and flag 0 requests no special hiding behavior.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_alter_realname;
    }

    @Override
    protected void findViews() {
        // The extra must be present and must hold "realnameisopen" and "no_fix_realname", because
        // both are dereferenced below; a missing key throws a NullPointerException.
        map = (HashMap) getIntent().getSerializableExtra("data");
        tag = map.get("tag");

        rl_back = (RelativeLayout) findViewById(R.id.back);
        et_realname = (EditText) findViewById(R.id.edit_realname);

        if ("realname".equals(tag)) {
            if (!TextUtils.isEmpty(map.get("realname"))) {
                et_realname.setText(map.get("realname"));
            }
            // Limits typed or prefilled text to 12 characters. This is applied only when the tag
            // is "realname".
            et_realname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            et_realname.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        sb_isshow_switchbtn = (CustomSwitch) findViewById(R.id.isshow_switchbtn);
        // The listener is registered before setIsOpen applies the initial state.
        sb_isshow_switchbtn.setOnSwitchChangedListener(this);

        tv_save_realname = (TextView) findViewById(R.id.save_realname);

        isopen = map.get("realnameisopen");
        setIsOpen(isopen);
        isFix = map.get("no_fix_realname");

        // Any value other than "nofix" leaves the field editable.
        if (isFix.equals("nofix")) {
            et_realname.setEnabled(false);
        }

    }

    private void setIsOpen(String isopen) {

        // Only the exact string "y" turns the switch on; any other value, including an empty
        // string, shows it off.
        if (isopen.equals("y")) {
            sb_isshow_switchbtn.setStatus(true);
        } else {
            sb_isshow_switchbtn.setStatus(false);
        }
    }

    @Override
    protected void init() {
        rl_back.setOnClickListener(this);
        tv_save_realname.setOnClickListener(this);
    }

    @Override
    public void onSwitchChanged(CustomSwitch view, int status) {
        // 0关 1开
        if (1 == status) {
            isopen = "y";
        } else {
            isopen = "n";
        }
    }
}
