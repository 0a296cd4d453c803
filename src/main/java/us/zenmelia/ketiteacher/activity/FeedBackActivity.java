/*
 * Collects free-text feedback and posts it to the server on a background task. Tapping submit
 * first checks that the trimmed text is non-empty, then checks connectivity, then queues a
 * ThreadTask that carries the text under "content". The task reports back through the handler with
 * one of three message codes; the handler shows a toast and closes the screen on success. init
 * attaches listeners to the views that findViews stored, so it needs findViews to have run first.
 */
package us.zenmelia.ketiteacher.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_back;
	private TextView tv_idea_submit;
	private EditText et_idea_edit;
	
	/**
	 * Message codes handed to ThreadTask and matched in the handler's switch; they must stay
	 * distinct so that each outcome reaches its own case.
	 */
	private final int Ok = 1;
	private final int Fail = -1;
	private final int EMPTY = -2;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.idea_submit:
			// Trimming means input made only of spaces counts as empty, so nothing is sent.
			if (TextUtils.isEmpty(et_idea_edit.getText().toString().trim())) {
				ToastUtil.ShortToast(this, "请提出您的宝贵意见！");
				return;
			}
			submitDataToServer();
			break;

		default:
			break;

		}
	}

	private void submitDataToServer() {
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
			return;
		}
		String url = "https://www.app-host.example:81/tike/api/advise/submit";
		HashMap<String, String> params = new HashMap<String, String>();
		// No files are uploaded, but ThreadTask still takes this empty map.
		HashMap<String, String> fileParams = new HashMap<String, String>();
		params.put("content", et_idea_edit.getText().toString().trim());
		// The anonymous TypeToken subclass keeps the generic type BaseModel<Object>, so the
		// response is parsed with its type argument.
		java.lang.reflect.Type type = new TypeToken<BaseModel<Object>>() {
		}.getType();
		ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok,
				Fail, EMPTY);
		ThreadPoolManager.getInstance().addTask(task);
	}

	/**
	 * Processes messages on the thread whose Looper created it, so the toasts and finish() run
	 * there rather than on the worker thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			BaseModel res = (BaseModel) msg.obj;
			switch (msg.what) {
			case Ok:// 提交成功
				// On success the screen closes either way; the toast appears only when the
				// response carries data.
				if(res.getData() != null){
					ToastUtil.ShortToast(FeedBackActivity.this, "提交成功!");
				}
				finish();
				break;
			case EMPTY:// 服务器异常
				ToastUtil.ShortToast(FeedBackActivity.this, "服务器异常,请稍后再试");
				break;
			case Fail: // 提交失败
				// A Fail message may arrive without a parsed model, so the server's message is
				// shown only when there is one.
				if(res != null){
					ToastUtil.ShortToast(FeedBackActivity.this, "提交不成功," + res.getMessage());
				}
				break;
			}
		};
	};
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_idea_feedback_teacher;
	}

	@Override
	protected void findViews() {
		rl_back = (RelativeLayout) findViewById(R.id.back);
		tv_idea_submit = (TextView) findViewById(R.id.idea_submit);
		et_idea_edit = (EditText) findViewById(R.id.idea_edit);
		// Together with the next line, this lets the feedback box wrap onto several lines instead
		// of scrolling sideways.
		et_idea_edit.setSingleLine(false);
		et_idea_edit.setHorizontallyScrolling(false);
	}

	@Override
	protected void init() {
		rl_back.setOnClickListener(this);
		tv_idea_submit.setOnClickListener(this);
	}

}
