/*
 * Lets a teacher write an invitation message for a class, then save it as a draft or send it. The
 * draft is kept in shared preferences under "content": it fills the box when the screen opens, the
 * save button overwrites it, and a successful send clears it. Sending needs non-empty text and a
 * connection; it then queues a ThreadTask with "class_id" from the intent and the text. The
 * handler receives one of three codes; on success it shows the server's info, returns result code
 * 200 and closes.
 */
package us.zenmelia.ketiteacher.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.PublicInfoObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.SPUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;

/**
 * 学生邀请界面
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout back;
	private RelativeLayout rl_send;
	private EditText et_content;
	private Button bt_conserve;

	/**
	 * Codes handed to ThreadTask and switched on in the handler; distinct values route each
	 * outcome to its own case.
	 */
	private final int Ok = 1;
	private final int Fail = -1;
	private final int EMPTY = -2;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_invite;
	}

	@Override
	protected void findViews() {
		back = (RelativeLayout) findViewById(R.id.back);
		rl_send = (RelativeLayout) findViewById(R.id.rl_send);
		bt_conserve = (Button) findViewById(R.id.bt_conserve);
		et_content = (EditText) findViewById(R.id.et_content);
		et_content.setText(SPUtil.getStringPreference(this, "content", ""));
		// Puts the cursor after the restored draft.
		et_content.setSelection(et_content.length());
	}

	@Override
	protected void init() {
		back.setOnClickListener(this);
		rl_send.setOnClickListener(this);
		bt_conserve.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read once for every click, but only the send and save cases use it.
		String content = et_content.getText().toString().trim();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rl_send:
			// The class id comes from the launching intent and is read only when sending.
			String class_id = getIntent().getStringExtra("class_id");
			loadData(class_id, content);
			break;
		case R.id.bt_conserve:
			if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
				ToastUtil.ShortToast(this, "邀请学生信息不能为空");
				return;
			}
			SPUtil.setStringPreference(this, "content", content);
			ToastUtil.ShortToast(this, "保存成功");
			break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			BaseModel res = (BaseModel) msg.obj;
			switch (msg.what) {

			case EMPTY:// 服务器异常
				if (InviteActivity.this != null) {
					ToastUtil.ShortToast(InviteActivity.this, "服务器异常,请稍后再试");
				}
				break;

			case Ok:
				// The response type set in loadData makes getData() a PublicInfoObj here.
				PublicInfoObj info = (PublicInfoObj) res.getData();
				ToastUtil.ShortToast(InviteActivity.this, info.getInfo());
				// The draft is cleared only after the server accepts, so a failed send keeps the
				// text.
				SPUtil.setStringPreference(InviteActivity.this, "content", "");
				Intent intent = new Intent();
				// The result code is 200, not RESULT_OK (-1), so the caller has to check for 200.
				setResult(200, intent);
				finish();
				break;

			case Fail:
				// A Fail message may carry no model, so the server's message is shown only when
				// one was parsed.
				if (res != null) {
					ToastUtil.ShortToast(InviteActivity.this, res.getMessage());
				}
				break;
			}
		};
	};

	private void loadData(String class_id, String content) {
		// The text is already trimmed, so a whitespace-only message stops here, before the network
		// check.
		if (TextUtils.isEmpty(content)) {
			ToastUtil.ShortToast(this, "内容不能为空");
		} else if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
		} else {
			String url = "https://www.app-host.example:81/tike/api/invite/invite";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			params.put("class_id", class_id);
			params.put("content", content);
			// The TypeToken keeps the generic type, so the response parses into
			// BaseModel<PublicInfoObj>.
			java.lang.reflect.Type type = new TypeToken<BaseModel<PublicInfoObj>>() {
			}.getType();
			ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok,
					Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}
}
