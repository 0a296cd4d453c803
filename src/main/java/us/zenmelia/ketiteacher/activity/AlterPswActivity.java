/*
 * Lets a teacher change their password through two password fields, each with its own show/hide
 * toggle, and a save button. Saving checks that both trimmed entries are 6 to 12 characters long,
 * then posts the old and new values to the server on the ThreadPoolManager pool. handler is given
 * to ThreadTask along with three result codes and switches on those codes. On success it shows a
 * centered custom toast and closes the screen; on failure it shows a toast. findViews must run
 * before init, which registers this activity as the click listener on the views found there.
 */
package us.zenmelia.ketiteacher.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.UserObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;

public class AlterPswActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;// 返回
    private TextView tv_validation_alter_btn_teacher;// 保存修改
    private ImageButton ys_psw_isshow, new_psw_isshow;// 密码显示按钮
    private EditText et_input_yuan_psw, et_input_new_psw;// 输入密码

    /**
     * These are the message codes passed to ThreadTask together with handler. handleMessage
     * compares msg.what against these same values, so the three must stay distinct.
     */
    private final int Ok = 1;
    private final int Fail = -1;
    private final int EMPTY = -2;
    /**
     * Each flag starts true, meaning its field is masked. A click flips the flag before applying
     * it, so the first click reveals the text.
     */
    private boolean isShow = true;
    private boolean isShowNew = true;

    /**
     * The Handler is created without a Looper argument in a field initializer, so it is bound to
     * the thread that constructs the activity, the main thread. That lets every branch update
     * views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is cast before the switch, but only the Fail branch reads it, and that
            // branch checks it for null first.
            BaseModel res = (BaseModel) msg.obj;
            switch (msg.what) {
                case Ok:
                    // The confirmation toast is shown before finish(), so it appears as the screen
                    // closes.
                    showPromptDialog("密码修改成功");
                    finish();
                    break;
                case EMPTY:
                    ToastUtil.ShortToast(AlterPswActivity.this, "服务器异常,请稍后再试");
                    break;
                case Fail:
                    if (res != null) {
                        ToastUtil.ShortToast(AlterPswActivity.this, "密码修改不成功," + res.getMessage());
                    }
                    break;
            }
        }

        ;
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.yuan_psw_isshow:// 原密码显示
                // The flag is flipped first and then applied: false shows plain text with the
                // visible-eye icon, true masks the text with the hidden-eye icon. For example, a
                // flag of true becomes false after one click and the text is shown.
                isShow = !isShow;
                if (!isShow) {
                    et_input_yuan_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ys_psw_isshow.setBackgroundResource(R.drawable.landing_mimakejian);
                    isShow = false;
                } else {
                    et_input_yuan_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ys_psw_isshow.setBackgroundResource(R.drawable.landing_mimabukejian);
                    isShow = true;
                }
                et_input_yuan_psw.postInvalidate();
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = et_input_yuan_psw.getText();
                // Only a Spannable can carry a selection. The EditText's text is normally an
                // Editable, which is one, so the caret moves to the end of the current text.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            case R.id.new_psw_isshow:// 密码显示
                // This uses the same toggle logic as the old-password field, applied to the
                // new-password field and its own flag.
                isShowNew = !isShowNew;
                if (!isShowNew) {
                    et_input_new_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    new_psw_isshow.setBackgroundResource(R.drawable.landing_mimakejian);
                    isShowNew = false;
                } else {
                    et_input_new_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    new_psw_isshow.setBackgroundResource(R.drawable.landing_mimabukejian);
                    isShowNew = true;
                }
                et_input_new_psw.postInvalidate();
                // 切换后将EditText光标置于末尾
                CharSequence charSequence1 = et_input_new_psw.getText();
                if (charSequence1 instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence1;
                    Selection.setSelection(spanText, charSequence1.length());
                }
                break;
            // The old and then the new field are checked on their trimmed text. The first failing
            // check shows a toast and breaks out, so only one message appears. Length must be 6 to
            // 12 inclusive: "abcde" (5 characters) or a 13-character entry is rejected, while
            // "abcdef" passes. Spaces at either end are not counted.
            case R.id.validation_alter_btn_teacher:// 修改
                // 验证原密码
                if (TextUtils.isEmpty(et_input_yuan_psw.getText().toString().trim())) {
                    ToastUtil.ShortToast(AlterPswActivity.this, "请输入6-12位原密码！");
                    break;
                } else if (et_input_yuan_psw.getText().toString().trim().length() > 12
                        || et_input_yuan_psw.getText().toString().trim().length() < 6) {
                    ToastUtil.ShortToast(AlterPswActivity.this, "请输入正确的6-12位原密码");
                    break;
                }
                // 验证新密码
                if (TextUtils.isEmpty(et_input_new_psw.getText().toString().trim())) {
                    ToastUtil.ShortToast(AlterPswActivity.this, "请输入6-12位新密码！");
                    break;
                } else if (et_input_new_psw.getText().toString().trim().length() > 12
                        || et_input_new_psw.getText().toString().trim().length() < 6) {
                    ToastUtil.ShortToast(AlterPswActivity.this, "请输入正确的6-12位新密码");
                    break;
                } else {
                    // This is reached only when both fields pass. The request itself runs on the
                    // pool, not on this thread.
                    submitDataToServer();
                }
                break;

        }
    }

    /**
     * 提交数据到服务器
     */
    private void submitDataToServer() {
        // With no connection the request is skipped and only a toast is shown; nothing is retried.
        if (!NetUtil.isNetConnected(AlterPswActivity.this)) {
            ToastUtil.ShortToast(AlterPswActivity.this, "网络异常，请检查网络设置");
        } else {
            String url = "https://www.app-server.example:81/tike/api/user/changePassword";
            HashMap<String, String> params = new HashMap<String, String>();
            // fileParams stays empty, so the request carries only the two text fields.
            HashMap<String, String> fileParams = new HashMap<String, String>();
            // Values are trimmed exactly as in validation, so the server receives the same strings
            // that were length-checked.
            params.put("old_password", et_input_yuan_psw.getText().toString().trim());
            params.put("new_password", et_input_new_psw.getText().toString().trim());
            // The anonymous TypeToken captures the generic type BaseModel<UserObj> at runtime
            // despite erasure, so that full type can be handed to ThreadTask.
            Type type = new TypeToken<BaseModel<UserObj>>() {
            }.getType();
            ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
            ThreadPoolManager.getInstance().addTask(task);
        }
    }

    /**
     * 自定义提示框
     */
    private void showPromptDialog(String message) {
        LayoutInflater inflater = getLayoutInflater();
        // This inflates the prompt layout and writes the message into its text view. The Toast
        // then uses that layout as its whole view in place of the default one.
        View layout = inflater.inflate(R.layout.dialog_prompt, (ViewGroup) findViewById(R.id.dialog_prompt));
        TextView text = (TextView) layout.findViewById(R.id.prompt_text);
        text.setText(message);
        Toast toast = new Toast(AlterPswActivity.this);
        // The toast is centered vertically, shifted by a fixed y offset, and shown with the long
        // duration.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, -114);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_alter_password_teacher;
    }

    @Override
    protected void findViews() {
        rl_back = (RelativeLayout) findViewById(R.id.back);
        tv_validation_alter_btn_teacher = (TextView) findViewById(R.id.validation_alter_btn_teacher);
        ys_psw_isshow = (ImageButton) findViewById(R.id.yuan_psw_isshow);
        new_psw_isshow = (ImageButton) findViewById(R.id.new_psw_isshow);
        et_input_yuan_psw = (EditText) findViewById(R.id.input_yuan_psw);
        et_input_new_psw = (EditText) findViewById(R.id.input_new_psw);
    }

    @Override
    protected void init() {
        // These calls use views set in findViews, so findViews must already have run. All four
        // clicks are handled in onClick.
        rl_back.setOnClickListener(this);
        tv_validation_alter_btn_teacher.setOnClickListener(this);
        ys_psw_isshow.setOnClickListener(this);
        new_psw_isshow.setOnClickListener(this);
    }
}
