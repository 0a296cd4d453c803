/*
 * Registration screen for a teacher account, built from a phone number, a four-digit SMS code and
 * a password. Three text watchers cap each field's length as the user types. Clicks either toggle
 * password visibility, request an SMS code, or check every field and submit the registration. Both
 * requests go to a shared thread pool together with the Handler field and a set of integer result
 * codes, and that Handler dismisses the shared progress dialog and acts on whichever code comes
 * back. findViews must run before init, since init attaches listeners to the views that findViews
 * looks up.
 */
package us.zenmelia.ketiteacher.activity;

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
import android.widget.TextView;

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

public class RegisteredActivity extends BaseActivity implements View.OnClickListener {

    private TextView cancel;
    private EditText registered_phone, registered_yzm, registered_psw;
    private Button bt_gain_yzm, bt_registered;
    private CustomProgressDialog dialog;
    /**
     * True while the password is masked. The first tap on the eye button shows plain text and sets
     * this to false.
     */
    private boolean isShow = true;
    private ImageButton psw_isshow;

    /**
     * Result codes handed to each ThreadTask. The Handler below switches on these same values, so
     * a new request kind needs its own distinct value here and a matching case there.
     */
    private final int Ok = 1;
    private final int Code_Ok = 2;
    private final int Fail = -1;
    private final int EMPTY = -2;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_registered;
    }

    @Override
    protected void findViews() {
        // One dialog instance is shared by both requests: each request shows it and every message
        // reaching the Handler dismisses it.
        dialog = CustomProgressDialog.createDialog(this, "正在加载...");
        cancel = (TextView) findViewById(R.id.cancel);
        registered_phone = (EditText) findViewById(R.id.registered_phone);
        registered_yzm = (EditText) findViewById(R.id.registered_yzm);
        bt_gain_yzm = (Button) findViewById(R.id.bt_gain_yzm);
        psw_isshow = (ImageButton) findViewById(R.id.psw_isshow);
        registered_psw = (EditText) findViewById(R.id.registered_psw);
        bt_registered = (Button) findViewById(R.id.bt_registered);
    }

    @Override
    protected void init() {
        registered_phone.addTextChangedListener(new PhoneTextWatcher());
        registered_yzm.addTextChangedListener(new YzmTextWatcher());
        registered_psw.addTextChangedListener(new PswTextWatcher());
        cancel.setOnClickListener(this);
        psw_isshow.setOnClickListener(this);
        bt_gain_yzm.setOnClickListener(this);
        bt_registered.setOnClickListener(this);
    }

    /**
     * Keeps the phone field from growing past 11 characters and tells the user when it is cut
     * back.
     */
    private class PhoneTextWatcher implements TextWatcher {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A trimmed value longer than 11 characters can never match the exact 11-character
            // pattern in isMobileNO, so every such value is cut to its first 11 characters. For
            // example, typing a twelfth digit after "13812345678" restores "13812345678".
            if (temp.toString().trim().length() > 11) {
                if (!isMobileNO(registered_phone.getText().toString().trim())) {
                    String str = registered_phone.getText().toString().trim().substring(0, 11);
                    // setText fires this watcher again, but the new text is 11 characters long, so
                    // the second pass does nothing and the calls stop.
                    registered_phone.setText(str);
                    // Moves the cursor to the end of the shortened text so typing continues from
                    // there.
                    registered_phone.setSelection(registered_phone.getText().toString().trim().length());
                    ToastUtil.ShortToast(RegisteredActivity.this, "请输入正确的手机号");
                }
            }
        }
    }

    private class YzmTextWatcher implements TextWatcher {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Unlike the other two watchers, this compares the untrimmed length against 4 and then
            // keeps the first four characters of the trimmed text.
            if (temp.length() > 4) {
                String str = registered_yzm.getText().toString().trim().substring(0, 4);
                registered_yzm.setText(str);
                registered_yzm.setSelection(registered_yzm.getText().toString().trim().length());
                ToastUtil.ShortToast(RegisteredActivity.this, "请输入正确的四位数验证码");
            }
        }
    }

    private class PswTextWatcher implements TextWatcher {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the 12-character maximum is enforced while typing. The 6-character minimum is
            // checked in onClick at submit time, which is why the toast names both bounds.
            if (temp.toString().trim().length() > 12) {
                String str = registered_psw.getText().toString().trim().substring(0, 12);
                registered_psw.setText(str);
                registered_psw.setSelection(registered_psw.getText().toString().trim().length());
                ToastUtil.ShortToast(RegisteredActivity.this, "请输入6-12位密码");
            }
        }
    }

    public static boolean isMobileNO(String mobiles) {

        // Exactly 11 digits: a leading 1, a second digit of 3, 5, 7 or 8, then nine more digits.
        // "13812345678" matches, while "12812345678" fails on its second digit.
        String telRegex = "^[1][3578][0-9]{9}$";
        return mobiles.matches(telRegex);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.psw_isshow://显示或隐藏密码
                if (isShow) {
                    //选择状态 显示明文--设置为可见的密码
                    registered_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    psw_isshow.setBackgroundResource(R.drawable.landing_mimakejian);
                    isShow = false;
                } else {
                    //默认状态 隐藏密码
                    registered_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    psw_isshow.setBackgroundResource(R.drawable.landing_mimabukejian);
                    isShow = true;
                }
                // EditText text is Editable and therefore Spannable, so in practice the cast below
                // always applies.
                registered_psw.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = registered_psw.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            case R.id.cancel://返回
                finish();
                break;
            case R.id.bt_gain_yzm://获取验证码
                // Every branch hides the keyboard, but only a non-empty phone number that matches
                // the pattern leads to a server request.
                String phone = registered_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {//判断所输入的手机号是否为空，为空时弹出Toast提示
                    ToastUtil.ShortToast(this, "手机号码不能为空");
                    hideWindow(bt_gain_yzm);//隐藏键盘
                } else if (!isMobileNO(phone)) {//判断输入的手机号是否符合规则
                    ToastUtil.ShortToast(this, "请输入正确手机号");
                    hideWindow(bt_gain_yzm);
                } else {
                    //请求验证码
                    hideWindow(bt_gain_yzm);
                    getCodeFromServer();
                }
                break;
            case R.id.bt_registered://注册
                // Checks run in a fixed order and only the first failure is reported: phone empty,
                // phone pattern, code empty, code not exactly four characters, password empty,
                // password length outside 6 to 12. For example, a valid phone, code "1234" and
                // password "abc12" stop at the last check because the length is 5.
                if (TextUtils.isEmpty(registered_phone.getText().toString().trim())) {
                    ToastUtil.ShortToast(this, "号码不能为空");
                } else if (!isMobileNO(registered_phone.getText().toString().trim())) {
                    ToastUtil.ShortToast(this, "请输入正确的手机号");
                } else if (TextUtils.isEmpty(registered_yzm.getText().toString().trim())) {
                    ToastUtil.ShortToast(this, "验证码不能为空");
                } else if (registered_yzm.getText().toString().trim().length() != 4) {
                    ToastUtil.ShortToast(this, "请输入正确的四位数验证码");
                } else if (TextUtils.isEmpty(registered_psw.getText().toString().trim())) {
                    ToastUtil.ShortToast(this, "密码不能为空");
                } else if (registered_psw.getText().toString().trim().length() > 12 || registered_psw.getText().toString().trim().length() < 6) {
                    ToastUtil.ShortToast(this, "请输入6-12位密码");
                } else {
                    submitDataToServer();
                }
                break;

        }
    }

    private void getCodeFromServer() {
        if (!NetUtil.isNetConnected(this)) {
            ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
        } else {
            // The dialog is only shown once the connectivity check passes, so an offline tap never
            // leaves it open.
            dialog.show();
            String url = "https://www.school-service.example:81/tike/api/sms/send";
            HashMap<String, String> params = new HashMap<>();
            HashMap<String, String> fileParams = new HashMap<>();
            // Asks for a code sent to the trimmed phone number for registering a teacher. Code_Ok
            // as the success code makes the Handler start the resend countdown instead of closing
            // the screen.
            params.put("role", "teacher");
            params.put("sms_cellphone", registered_phone.getText().toString().trim());
            params.put("sms_type", "register");
            // The anonymous TypeToken subclass keeps the generic argument, so the reply is
            // described as BaseModel with an untyped payload.
            Type type = new TypeToken<BaseModel<Object>>() {
            }.getType();
            ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Code_Ok, Fail, EMPTY);
            ThreadPoolManager.getInstance().addTask(task);
        }
    }

    /**
     * 注册
     */
    private void submitDataToServer() {
        if (!NetUtil.isNetConnected(this)) {
            ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
        } else {
            dialog.show();
            String url = "https://www.school-service.example:81/tike/api/user/register";
            HashMap<String, String> params = new HashMap<>();
            HashMap<String, String> fileParams = new HashMap<>();
            params.put("role", "teacher");
            // The phone number doubles as the username. The SMS code and password are sent
            // trimmed, just as onClick validated them.
            params.put("username", registered_phone.getText().toString().trim());
            params.put("sms_code", registered_yzm.getText().toString().trim());
            params.put("password", registered_psw.getText().toString().trim());
            // The registration reply is described as BaseModel carrying a UserObj. Ok as the
            // success code makes the Handler finish the activity.
            Type type = new TypeToken<BaseModel<UserObj>>() {
            }.getType();
            ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
            ThreadPoolManager.getInstance().addTask(task);
        }
    }

    /**
     * Built while the activity is constructed, so this Handler uses the Looper of that thread, the
     * main thread, and its handleMessage runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed before the switch, so every result code, including unknown ones, closes
            // the progress dialog.
            dialog.dismiss();
            // Cast before the switch, so whatever is sent as obj must be a BaseModel or null. Only
            // the Fail branch reads it.
            BaseModel res = (BaseModel) msg.obj;
            switch (msg.what) {
                case Ok:
                    ToastUtil.ShortToast(RegisteredActivity.this, "注册成功!");
                    finish();
                    break;
                case Code_Ok:
                    // 60000 ms total with 1000 ms steps gives a 60-step, one-second countdown tied
                    // to the get-code button.
                    CountUtil countUtil = new CountUtil(RegisteredActivity.this, 60000, 1000, bt_gain_yzm);
                    countUtil.start();
                    break;
                case EMPTY:
                    ToastUtil.ShortToast(RegisteredActivity.this, "服务器异常,请稍后再试");
                    break;
                case Fail:
                    // The server's own message is shown only when a reply object came back. A null
                    // reply gives Fail no visible feedback.
                    if (res != null) {
                        ToastUtil.ShortToast(RegisteredActivity.this, res.getMessage());
                    }
                    break;

                default:
                    break;
            }

        }
    };

    private void hideWindow(View view) {//隐藏键盘的方法
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The window token comes from the view passed in, and hiding is skipped when the input
        // method is not active.
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }
}
