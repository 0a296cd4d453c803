/*
 * Archives a question under a keyword. findViews reads question_id from the launching Intent and
 * starts the loading animation. Tapping the archive label checks that the trimmed keyword is not
 * empty, then sends question_id and the keyword to the server through a ThreadTask. The handler
 * dismisses the progress dialog on every reply. On success it shows a centered toast, sets
 * RESULT_OK and closes; on failure the screen stays open with a message.
 */
package us.zenmelia.ketiteacher.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;

/**
 * 添加归档的页面
 */
public class PigeonholeActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout back;
	private ImageView pb;
	private EditText content;
	private TextView tv_guidang;
	private LinearLayout ll_all;
	private String question_id;
	private CustomProgressDialog dialog;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_pigeonhole;
	}

	@Override
	protected void findViews() {
		dialog = CustomProgressDialog.createDialog(this, "正在加载...");
		back = (RelativeLayout) findViewById(R.id.back);
		pb = (ImageView) findViewById(R.id.act_guidang_pb);
		// The ImageView's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable ad = (AnimationDrawable) pb.getBackground();
		ad.start();
		content = (EditText) findViewById(R.id.act_guidang_et_content);
		tv_guidang = (TextView) findViewById(R.id.act_guidang_tv_pigeonhole);
		ll_all = (LinearLayout) findViewById(R.id.act_guidang_ll_all);
		question_id = getIntent().getStringExtra("question_id");
		back.setOnClickListener(this);
		tv_guidang.setOnClickListener(this);
	}

	@Override
	protected void init() {

	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == tv_guidang) {
			// The text is trimmed first, so input made only of spaces counts as empty, and the
			// same trimmed text is sent as the keyword.
			if (TextUtils.isEmpty(content.getText().toString().trim())) {
				ToastUtil.ShortToast(this, "请输入关键字");
			} else {
				getDataFromServer();
			}
		}
	}

	private final int Ok = 1;
	private final int Fail = -1;
	private final int EMPTY = -2;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the switch, so the dialog closes for every message code, including
			// codes not handled below.
			dialog.dismiss();
			BaseModel res = (BaseModel) msg.obj;
			switch (msg.what) {
				case Ok:
					showPromptDialog();
					// The caller receives RESULT_OK only after a successful reply. The Toast is
					// not tied to this window, so it stays visible after finish.
					setResult(RESULT_OK);
					finish();
					break;
				case Fail:
					if (res != null)
						ToastUtil.ShortToast(PigeonholeActivity.this, res.getMessage());
					break;
				case EMPTY:
					ToastUtil.ShortToast(PigeonholeActivity.this, "服务器异常,请稍后再试");
					break;
			}
		}
	};

	private void getDataFromServer() {
		// The network check comes before dialog.show, so an offline tap never leaves the progress
		// dialog open.
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
			return;
		}
		dialog.show();
		String url = "https://www.server.example:81/tike/api/question/file";
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> fileParams = new HashMap<String, String>();
		params.put("question_id",question_id);
		params.put("keyword", content.getText().toString().trim());
		Type type = new TypeToken<BaseModel<Object>>() {
		}.getType();
		ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
		ThreadPoolManager.getInstance().addTask(task);
	}

	/**
	 * 显示自定义通知
	 */
	private void showPromptDialog() {
		View layout = View.inflate(this, R.layout.dialog_prompt, null);
		TextView tv = (TextView) layout.findViewById(R.id.prompt_text);
		tv.setText("归档成功");
		Toast toast = new Toast(this);
		// The toast is centered vertically and then moved 114 pixels up from the center.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, -114);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
