/*
 * Shows the teacher login screen: a phone field, a password field with a show/hide toggle, and
 * links to password reset and registration. findViews must run before init, because init attaches
 * listeners to the views it looks up. Two text watchers cap the phone at 11 characters and the
 * password at 12. A login tap checks both fields, then hands a ThreadTask to the shared pool. The
 * task's result codes come back to the handler field, which saves the user and opens MainActivity,
 * or shows a dialog for a stopped account.
 */
package us.zenmelia.ketiteacher.activity;

import android.content.Intent;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.constant.FinalConstant;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.UserObj;
import us.zenmelia.ketiteacher.utils.IntentUtil;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.PreferencesUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;
import us.zenmelia.ketiteacher.widget.CustomDialog;

/**
 * 登陆页面
 *
 */

public class LandingActivity extends BaseActivity implements View.OnClickListener {
    private EditText landing_phone;
    private EditText landing_psw;
    private ImageButton psw_isshow;
    private TextView resetting_password;
    private CustomProgressDialog dialog;
    private Button bt_registered;
    private Button bt_landing;
    /**
     * True while the password is masked, which is the starting state; each tap on psw_isshow flips
     * it.
     */
    private boolean isShow = true;

    /**
     * These three codes go to ThreadTask and are the msg.what values the handler switches on, so
     * they must stay distinct.
     */
    private final int Ok = 1;// 网络请求成功
    private final int Fail = -1;// 网络请求失败
    private final int EMPTY = -2;// 网络请求异常

    @Override
    protected int getContentViewId() {
        return R.layout.activity_landing;
    }

    @Override
    protected void findViews() {
        // The progress dialog is built here, before any request can show it, and is shared by
        // submitDataToServer and the handler.
        dialog = CustomProgressDialog
                .createDialog(this, "正在加载...");
        landing_phone = (EditText) findViewById(R.id.landing_phone);
        landing_psw = (EditText) findViewById(R.id.landing_psw);
        psw_isshow = (ImageButton) findViewById(R.id.psw_isshow);
        resetting_password = (TextView) findViewById(R.id.resetting_password);
        bt_landing = (Button) findViewById(R.id.bt_landing);
        bt_registered = (Button) findViewById(R.id.bt_registered);
    }

    @Override
    protected void init() {
        landing_phone.addTextChangedListener(new PhoneTextWatcher());
        landing_psw.addTextChangedListener(new PswTextWatcher());
        psw_isshow.setOnClickListener(this);
        resetting_password.setOnClickListener(this);
        bt_landing.setOnClickListener(this);
        bt_registered.setOnClickListener(this);

    }

    /**
     * 判断手机格式是否正确
     *
     * @param str
     * @return boolean
     */
    public static boolean isMobileNO(String str) {
        // For example "13812345678" matches, but "12812345678" fails on its second digit and
        // "1381234567" fails for having only ten digits.
        String telRegex = "^[1][3578][0-9]{9}$"; // "[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8，"[0-9]{9}"代表后面是可以是0～9的数字，有9位。
        // String.matches needs the whole string to match, so any extra character, including a
        // space, makes it false.
        return str.matches(telRegex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.psw_isshow:
                // When masked, swap to HideReturnsTransformationMethod to show plain text and the
                // "visible" icon; otherwise go back to PasswordTransformationMethod.
                if (isShow) {
                    landing_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    psw_isshow.setBackgroundResource(R.drawable.landing_mimakejian);
                    isShow = false;
                } else {
                    landing_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    psw_isshow.setBackgroundResource(R.drawable.landing_mimabukejian);
                    isShow = true;
                }
                landing_psw.postInvalidate();
                // Changing the transformation method can move the cursor, so the selection is put
                // back at the end of the text.
                CharSequence charSequence = landing_psw.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            case R.id.resetting_password:
                IntentUtil.gotoActivity(LandingActivity.this, ResettingPasswordActivity.class);
                break;
            case R.id.bt_registered:
                IntentUtil.gotoActivity(LandingActivity.this, RegisteredActivity.class);
                break;
            case R.id.bt_landing:
                // Both fields are trimmed before the empty check, so input of only spaces counts
                // as empty and no request is sent.
                if (TextUtils.isEmpty(landing_phone.getText().toString().trim())) {
                    ToastUtil.ShortToast(this, "请输入手机号");
                    break;
                }
                if (TextUtils.isEmpty(landing_psw.getText().toString().trim())) {
                    ToastUtil.ShortToast(this, "请输入密码");
                    break;
                }
                submitDataToServer();
                break;
        }
    }

    private class PhoneTextWatcher implements TextWatcher {
        /**
         * Holds the text from the latest onTextChanged, so afterTextChanged can check its length.
         */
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
            // Truncation happens only past 11 characters. Calling setText here fires this watcher
            // again, but the new 11-character text fails the length test, so the loop stops after
            // one pass.
            if (temp.length() > 11 && !isMobileNO(landing_phone.getText().toString().trim())) {
                String str = landing_phone.getText().toString().trim().substring(0, 11);
                landing_phone.setText(str);
                // setText puts the cursor at the start, so it is moved to the end of the truncated
                // number.
                landing_phone.setSelection(landing_phone.getText().toString().trim().length());
                ToastUtil.ShortToast(LandingActivity.this, "请输入正确的手机号");
            }
        }
    }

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
            // Only the 12-character upper limit is applied here; a 13th character is cut off and
            // the 6-12 hint is shown.
            if (temp.length() > 12) {
                String str = landing_psw.getText().toString().trim().substring(0, 12);
                landing_psw.setText(str);
                landing_psw.setSelection(landing_psw.getText().toString().trim().length());
                ToastUtil.ShortToast(LandingActivity.this, "请输入6-12位密码");
            }
        }
    }

    /**
     * 提交登陆信息
     */
    private void submitDataToServer() {
        // With no network a toast is shown and nothing is sent, so the dialog is never shown and
        // the handler never runs.
        if (!NetUtil.isNetConnected(this)) {
            ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
        } else {
            dialog.show();
            String url = "https://www.service.example:81/tike/api/user/login";
            HashMap<String, String> params = new HashMap<String, String>();
            HashMap<String, String> fileParams = new HashMap<String, String>();
            // The request always logs in as role "teacher", with the trimmed phone as username.
            params.put("role", "teacher");
            params.put("username", landing_phone.getText().toString().trim());
            params.put("password", landing_psw.getText().toString().trim());
            // The TypeToken keeps the generic type BaseModel<UserObj>, so the response parses into
            // a UserObj payload.
            Type type = new TypeToken<BaseModel<UserObj>>() {
            }.getType();
            ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
            ThreadPoolManager.getInstance().addTask(task);
        }
    }

    /**
     * This Handler is built without a Looper, so it is bound to the thread that creates the
     * activity. Its handleMessage therefore runs on that thread and can touch views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed first, so every result code clears the loading state.
            dialog.dismiss();
            BaseModel res = (BaseModel) msg.obj;
            switch (msg.what) {
                case Ok:
                    UserObj user = (UserObj) res.getData();
                    // A success with null data does nothing beyond hiding the dialog.
                    if (user != null) {
                        // An account whose status is "stop" is not saved; the server's info text
                        // and contact phone go to showDialog instead.
                        if (!TextUtils.isEmpty(user.getStatus()) && "stop".equals(user.getStatus())) {
                            showDialog(user.getInfo(), user.getPhone());
                        } else {
                            // The user object is saved under FinalConstant.KEY_USER before
                            // MainActivity opens, so later screens can read it.
                            PreferencesUtil.setPreferences(LandingActivity.this, FinalConstant.KEY_USER, user);
                            IntentUtil.gotoActivityAndFinish(LandingActivity.this, MainActivity.class);
                        }
                    }
                    break;
                case Fail:// "网络请求错误"
                    // A failure with no parsed body shows no message.
                    if (res != null) {
                        ToastUtil.ShortToast(LandingActivity.this, res.getMessage());
                    }
                    break;
                case EMPTY:// 网络请求失败
                    ToastUtil.ShortToast(LandingActivity.this, "服务器异常,请稍后再试");
                    break;
            }
        }
    };

    private void showDialog(String str, final String phone) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(str);
        dialog.setCancelBtnListener(new CustomDialog.CancelBtnListener() {

            @Override
            public void onCancelBtnClick() {
            }
        });
        dialog.setPositiveListener(new CustomDialog.PositiveListener() {
            @Override
            public void onPositiveBtnClick() {
                // ACTION_DIAL opens the dialer with the number filled in and lets the user place
                // the call.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(phoneIntent);
            }
        });
        dialog.show();
    }

}
