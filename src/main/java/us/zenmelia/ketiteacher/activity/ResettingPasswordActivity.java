/*
 * Drives a password-reset screen for the teacher role: the user enters a phone number, asks the
 * server to send a verification code, then submits that code with a new password. Click handling
 * checks the input in a fixed order before either network request starts, and three text watchers
 * cut over-long input as it is typed. Both requests are queued on a shared thread pool and report
 * back through one Handler. Its message codes decide whether to finish the screen, start a
 * 60-second countdown on the code button, or show an error. The progress dialog is shown before
 * each request and dismissed for every message the handler gets.
 */
package us.zenmelia.ketiteacher.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.UserObj;
import us.zenmelia.ketiteacher.utils.CountUtil;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;

/**
 * 重置密码界面
 */
public class ResettingPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Layout acting as the back button; a click closes the screen.
     */
    private RelativeLayout back;

    // 手机号输入框
    private EditText resetting_password_phone;
    // 验证码输入框
    private EditText resetting_password_yzm;
    // 获取验证码按钮
    private Button gain_yzm;
    // 密码可见和不可见的切换
    private ImageButton psw_isshow;
    // 密码输入框
    private EditText resetting_password_psw;
    // 重置密码按钮
    private Button bt_resetting_password;

    // 密码是否可见的状态
    private boolean isShow = true;

    /**
     * Created in findViews, shown before each request and dismissed at the start of handleMessage,
     * so findViews must run before any click can send a request.
     */
    private CustomProgressDialog dialog;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_resetting_password;
    }

    @Override
    protected void findViews() {
        dialog = CustomProgressDialog.createDialog(ResettingPasswordActivity.this, "正在加载...");

        back = (RelativeLayout) findViewById(R.id.back);
        resetting_password_phone = (EditText) findViewById(R.id.resetting_password_phone);
        resetting_password_yzm = (EditText) findViewById(R.id.resetting_password_yzm);
        gain_yzm = (Button) findViewById(R.id.gain_yzm);
        psw_isshow = (ImageButton) findViewById(R.id.psw_isshow);
        resetting_password_psw = (EditText) findViewById(R.id.resetting_password_psw);
        bt_resetting_password = (Button) findViewById(R.id.bt_resetting_password);

        // Every clickable view routes to onClick, which dispatches on the view id.
        back.setOnClickListener(this);
        gain_yzm.setOnClickListener(this);
        psw_isshow.setOnClickListener(this);
        bt_resetting_password.setOnClickListener(this);
        // Each watcher caps its field's length: 11 for the phone, 4 for the code, 12 for the
        // password.
        resetting_password_phone.addTextChangedListener(new PhoneTextWatcher());
        resetting_password_yzm.addTextChangedListener(new YzmTextWatcher());
        resetting_password_psw.addTextChangedListener(new PswTextWatcher());
    }

    @Override
    protected void init() {

    }

    /**
     * 手机号效验
     */
    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits that start with 1 and whose second digit is 3, 5, 7 or 8; for
        // example 13000000000 passes and 12000000000 fails. A null argument would throw, but
        // callers pass trimmed EditText text.
        String telRegex = "^[1][3578][0-9]{9}$";
        return mobiles.matches(telRegex);
    }

    private void hideWindow(View v) {
        InputMethodManager manager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window holding v, and only when the input method manager
        // reports itself active.
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:

                finish();

                break;

            case R.id.psw_isshow:

                // When isShow is true the next tap reveals the text: the plain-text transformation
                // is applied, the icon switches, and the flag flips to false; the else branch does
                // the reverse.
                if (isShow == true) {
                    resetting_password_psw.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    psw_isshow.setBackgroundResource(R.drawable.landing_mimakejian);
                    isShow = false;
                } else {
                    resetting_password_psw.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    psw_isshow.setBackgroundResource(R.drawable.landing_mimabukejian);
                    isShow = true;
                }

                resetting_password_psw.postInvalidate();
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = resetting_password_psw.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }

                break;

            case R.id.gain_yzm:

                // The keyboard is hidden on every path through this case, including the two early
                // returns.
                String phone = resetting_password_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.ShortToast(ResettingPasswordActivity.this, "手机号码不能为空");
                    hideWindow(gain_yzm);
                    return;
                }

                if (!isMobileNO(phone)) {
                    ToastUtil.ShortToast(ResettingPasswordActivity.this, "请输入正确手机号");
                    hideWindow(gain_yzm);
                    return;
                }

                hideWindow(gain_yzm);

                // Only a non-empty, well-formed number reaches the request.
                getCodeFromServer();

                break;

            case R.id.bt_resetting_password:

                // Checks stop at the first failure, so only one toast appears, in this order:
                // phone empty, phone format, code empty, code length, password empty, password
                // length.
                if (TextUtils.isEmpty(resetting_password_phone.getText().toString().trim())) {
                    ToastUtil.ShortToast(ResettingPasswordActivity.this, "号码不能为空");
                    return;
                }

                if (!isMobileNO(resetting_password_phone.getText().toString().trim())) {
                    ToastUtil.ShortToast(ResettingPasswordActivity.this, "请输入正确的手机号");
                    return;
                }

                if (TextUtils.isEmpty(resetting_password_yzm.getText().toString().trim())) {
                    ToastUtil.ShortToast(ResettingPasswordActivity.this, "验证码不能为空");
                    return;
                }

                // The trimmed code must be exactly 4 characters, so for example 123 is rejected
                // here.
                if (resetting_password_yzm.getText().toString().trim().length() != 4) {
                    ToastUtil.ShortToast(ResettingPasswordActivity.this, "请输入正确的四位数验证码");
                    return;
                }

                if (TextUtils.isEmpty(resetting_password_psw.getText().toString().trim())) {
                    ToastUtil.ShortToast(ResettingPasswordActivity.this, "密码不能为空");
                    return;
                }

                // Length is measured after trimming, so a 7-character entry with one trailing
                // space counts as 6 and passes, while abc12 (5) fails.
                if (resetting_password_psw.getText().toString().trim().length() > 12
                        || resetting_password_psw.getText().toString().trim().length() < 6) {
                    ToastUtil.ShortToast(ResettingPasswordActivity.this, "请输入6-12位密码");
                    return;
                }

                // 联网重置密码
                submitDataToServer();

                break;

            default:
                break;
        }
    }

    /**
     * Cuts the phone text when it grows past 11 characters. temp holds the sequence passed to
     * onTextChanged, which runs before afterTextChanged, so it is set by the time it is read.
     */
    private class PhoneTextWatcher implements TextWatcher {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed text longer than 11 can never match the 11-digit pattern, so the inner check
            // always passes for it; a pasted 12-digit number is cut to its first 11.
            if (temp.toString().trim().length() > 11) {
                if (isMobileNO(resetting_password_phone.getText().toString().trim()) == false) {
                    String str = resetting_password_phone.getText().toString().trim()
                            .substring(0, 11);
                    // setText re-enters this watcher, but the new text is at most 11 characters,
                    // so the nested call changes nothing; the cursor is then moved to the end.
                    resetting_password_phone.setText(str);
                    resetting_password_phone.setSelection(resetting_password_phone.getText()
                            .toString().trim().length());
                    ToastUtil.ShortToast(ResettingPasswordActivity.this, "请输入正确的手机号");
                }
            }

        }
    }

    /**
     * Same scheme as the phone watcher: when the raw text exceeds 4 characters it is replaced by
     * its first 4 trimmed characters, so typing a fifth digit after 1234 leaves 1234.
     */
    private class YzmTextWatcher implements TextWatcher {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (temp.length() > 4) {
                String str = resetting_password_yzm.getText().toString().trim().substring(0, 4);
                resetting_password_yzm.setText(str);
                resetting_password_yzm.setSelection(resetting_password_yzm.getText().toString()
                        .trim().length());
                ToastUtil.ShortToast(ResettingPasswordActivity.this, "请输入正确的四位数验证码");
            }
        }
    }

    /**
     * Same scheme with a limit of 12, matching the upper bound checked on submit; the lower bound
     * of 6 is only checked on submit.
     */
    private class PswTextWatcher implements TextWatcher {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (temp.toString().trim().length() > 12) {
                String str = resetting_password_psw.getText().toString().trim().substring(0, 12);
                resetting_password_psw.setText(str);
                resetting_password_psw.setSelection(resetting_password_psw.getText().toString()
                        .trim().length());
                ToastUtil.ShortToast(ResettingPasswordActivity.this, "请输入6-12位密码");
            }
        }
    }

    /**
     * Message what codes handed to each ThreadTask and matched in handleMessage: Code_Ok and Ok
     * for the code and reset requests, Fail for a failed reply, EMPTY for the case shown as a
     * server problem.
     */
    private final int Ok = 1;
    private final int Code_Ok = 2;
    private final int Fail = -1;
    private final int EMPTY = -2;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * and handleMessage runs there, where views may be touched.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed before the switch, so the dialog closes for every code, including unknown
            // ones.
            dialog.dismiss();

            // msg.obj is cast before the switch and may be null; only the Fail branch reads from
            // it, and it checks for null first.
            BaseModel res = (BaseModel) msg.obj;

            switch (msg.what) {

                case Ok:

                    ToastUtil.ShortToast(ResettingPasswordActivity.this, "重置密码成功");

                    finish();

                    break;

                case Code_Ok:

                    // 60000 ms in total with 1000 ms steps on the code button, that is 60
                    // one-second ticks.
                    CountUtil countUtil = new CountUtil(ResettingPasswordActivity.this, 60000L, 1000L,
                            gain_yzm);

                    countUtil.start();

                    break;

                case Fail:

                    // With no reply model, Fail shows nothing.
                    if (res != null) {
                        ToastUtil.ShortToast(ResettingPasswordActivity.this, res.getMessage());
                    }

                    break;

                case EMPTY:

                    ToastUtil.ShortToast(ResettingPasswordActivity.this, "服务器异常,请稍后再试");

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 联网获取验证码
     */

    private void getCodeFromServer() {
        // Checked before the dialog is shown, so an offline tap leaves no dialog open.
        if (!NetUtil.isNetConnected(ResettingPasswordActivity.this)) {
            ToastUtil.ShortToast(ResettingPasswordActivity.this, "网络异常，请检查网络设置");
            return;
        }

        dialog.show();

        String url = "https://server.example:81/app/api/sms/send";
        HashMap<String, String> params = new HashMap<>();
        // No files are sent, but an empty map is still passed.
        HashMap<String, String> fileParams = new HashMap<>();

        params.put("role", "teacher");
        params.put("sms_cellphone", resetting_password_phone.getText().toString().trim());
        // role and sms_type are fixed values; only the phone number comes from input.
        params.put("sms_type", "reset");

        // The anonymous TypeToken subclass keeps the generic type BaseModel<Object> at runtime so
        // Gson can parse the reply; the Code_Ok branch reads nothing from it.
        Type type = new TypeToken<BaseModel<Object>>() {
        }.getType();

        // Passes Code_Ok, Fail and EMPTY as the codes the handler switches on, so the countdown is
        // tied to the Code_Ok message.
        ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Code_Ok, Fail,
                EMPTY);
        ThreadPoolManager.getInstance().addTask(task);
    }

    /**
     * 联网重置密码
     */
    private void submitDataToServer() {
        if (!NetUtil.isNetConnected(ResettingPasswordActivity.this)) {
            ToastUtil.ShortToast(ResettingPasswordActivity.this, "网络异常，请检查网络设置");
            return;
        }

        dialog.show();

        String url = "https://server.example:81/app/api/user/reset";
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> fileParams = new HashMap<>();

        params.put("role", "teacher");
        // The phone number is sent as the username; code and password are sent trimmed, just as
        // onClick checked them.
        params.put("username", resetting_password_phone.getText().toString().trim());
        params.put("sms_code", resetting_password_yzm.getText().toString().trim());
        params.put("password", resetting_password_psw.getText().toString().trim());

        // Parsed as BaseModel<UserObj>, though the Ok branch uses no field of it and only toasts
        // and finishes.
        Type type = new TypeToken<BaseModel<UserObj>>() {
        }.getType();

        // Ok is the success code here, so the handler toasts success and closes the screen.
        ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
        ThreadPoolManager.getInstance().addTask(task);
    }
}
