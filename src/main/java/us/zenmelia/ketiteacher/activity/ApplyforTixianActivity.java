/*
 * Shows the user's withdrawable coin balance and payout account, checks a requested withdrawal
 * amount, and submits it. findViews reads the passed-in balance and starts the spinner animation,
 * init fetches the current cash info, and both network calls post their results to handler on the
 * main thread. The sum field is shared: it is first filled from the intent, then replaced by the
 * server value, and onClick validates against whichever is current. A successful submit shows a
 * custom toast, sets RESULT_OK and finishes the activity.
 */
package us.zenmelia.ketiteacher.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import us.zenmelia.ketiteacher.obj.TiXianObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;

public class ApplyforTixianActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText et_can_get_xuebi;
	private RelativeLayout rl_back;
	private TextView tv_txsq_submit, accountType, accountNumber, tiqu_num;

	/**
	 * Balance as a string. It starts as the "sum" intent extra and is overwritten by the server's
	 * value on an Ok reply; onClick parses it with Integer.parseInt.
	 */
	private String sum;
	private LinearLayout ll_all;
	private ImageView pb;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_applyfor_tixian;
	}

	@Override
	protected void findViews() {
		// The same dialog is shown by submitDataToServer and dismissed by handler for every reply.
		dialog = CustomProgressDialog.createDialog(this, "正在加载...");
		tv_txsq_submit = (TextView) findViewById(R.id.txsq_submit);
		accountType = (TextView) findViewById(R.id.txsq_account_type);
		accountNumber = (TextView) findViewById(R.id.txsq_account_number);
		tiqu_num = (TextView) findViewById(R.id.ketiqu_xuebi_num);

		tv_txsq_submit.setOnClickListener(this);

		rl_back = (RelativeLayout) findViewById(R.id.back);
		rl_back.setOnClickListener(this);

		et_can_get_xuebi = (EditText) findViewById(R.id.can_get_xuebi);
		et_can_get_xuebi.setOnClickListener(this);
		pb = (ImageView) findViewById(R.id.act_txsq_pb);
		ll_all = (LinearLayout) findViewById(R.id.ketiqu_ll_all);
		((AnimationDrawable) pb.getBackground()).start();
		sum = getIntent().getStringExtra("sum");
		// The details block stays hidden until an Ok reply with non-null data makes it visible.
		ll_all.setVisibility(View.GONE);
		// A null or empty extra shows a balance of zero.
		if (!TextUtils.isEmpty(sum)) {
			tiqu_num.setText("可提取学币" + sum + "学币");
		} else {
			tiqu_num.setText("可提取学币0学币");
		}

	}

	@Override
	protected void init() {
		getDataFromServer();
	}

	@Override
	public void onClick(View v) {
		if (v == rl_back) {
			this.finish();
		} else if (v == tv_txsq_submit) {
			// If sum is empty the tap does nothing. Otherwise the checks run in order: no balance,
			// balance under 100, empty input, non-numeric input, more than the balance, under 100,
			// and only then submit. Example: with sum "250", input "300" fails the balance check,
			// "80" fails the minimum, and "150" is submitted.
			if (!TextUtils.isEmpty(sum)) {
				final int sums = Integer.parseInt(sum);
				if (sums == 0) {
					ToastUtil.ShortToast(this, "暂无可提取的学币");
				} else if (sums < 100) {
					ToastUtil.ShortToast(this, "总学币数小于100学币，暂时无法提取");
				} else if (TextUtils.isEmpty(et_can_get_xuebi.getText()
						.toString().trim())) {
					ToastUtil.ShortToast(this, "请输入提取学币");
				} else {
					int num;
					try {
						num = Integer.parseInt(et_can_get_xuebi.getText()
								.toString().trim());
					} catch (NumberFormatException e) {
						ToastUtil.ShortToast(this, "请输入正确的提取学币数目");
						return;
					}
					if (num > sums) {
						ToastUtil.ShortToast(this, "请输入正确的提取学币数目");
					} else if (num < 100) {
						ToastUtil.ShortToast(this, "提取学币数应不能小于100学币");
					} else {
						submitDataToServer();
					}
				}
			}
		}

	}

	/**
	 * Inflates the prompt layout and uses it as the view of a long-duration Toast, centred
	 * vertically and shifted 114 px upward. The toast is not tied to the activity window, so it
	 * stays visible after finish() in the TiXian_Ok branch.
	 */
	private void showPromptDialog() {

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_prompt,
				(ViewGroup) findViewById(R.id.dialog_prompt));
		TextView pr = (TextView) layout.findViewById(R.id.prompt_text);
		pr.setText("提交成功");

		Toast toast = new Toast(this);

		toast.setGravity(Gravity.CENTER_VERTICAL, 0, -114);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * These message codes are passed to ThreadTask. Ok marks an info reply and TiXian_Ok a submit
	 * reply, while Fail and EMPTY are shared by both requests.
	 */
	private final int Ok = 1;
	private final int TiXian_Ok = 2;
	private final int Fail = -1;
	private final int EMPTY = -2;

	/**
	 * The Handler is created on the thread constructing the activity, so replies are handled
	 * there. Every reply, of any kind, hides pb and dismisses dialog first.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pb.setVisibility(View.GONE);
			dialog.dismiss();
			BaseModel res = (BaseModel) msg.obj;
			switch (msg.what) {
			case EMPTY:
				ToastUtil.ShortToast(ApplyforTixianActivity.this,
						"服务器异常,请稍后再试");
				break;
			case Fail:
				if (res != null) {
					ToastUtil.ShortToast(ApplyforTixianActivity.this,
							res.getMessage());
				}
				break;
			case Ok:
				// The data is a TiXianObj because getDataFromServer asks for BaseModel<TiXianObj>.
				TiXianObj obj = (TiXianObj) res.getData();
				if (obj != null) {
					ll_all.setVisibility(View.VISIBLE);
					tiqu_num.setText("可提取学币" + obj.getSum() + "学币");
					// Later validation in onClick uses the server's balance instead of the intent
					// extra.
					sum = obj.getSum();
					accountType.setText(obj.getBank());
					accountNumber.setText(obj.getAccount());
				}
				break;
			case TiXian_Ok:
				showPromptDialog();
				// RESULT_OK tells the calling activity that a withdrawal was submitted.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}

		}
	};

	private CustomProgressDialog dialog;

	/**
	 * Sends a request with no parameters for the balance and account details. The reply arrives in
	 * handler as Ok, Fail or EMPTY. Without a network connection it only shows a toast, and pb
	 * keeps whatever visibility it has.
	 */
	private void getDataFromServer() {
		if (NetUtil.isNetConnected(this)) {
			pb.setVisibility(View.VISIBLE);
			String url = "https://www.server.example:81/tike/api/trade/cash";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			Type type = new TypeToken<BaseModel<TiXianObj>>() {
			}.getType();
			// 开启线程请求服务器
			ThreadTask task = new ThreadTask(url, params, fileParams, type,
					handler, Ok, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		} else {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
		}

	}

	/**
	 * Posts the trimmed amount text, which onClick has already checked. The reply's data is never
	 * read, so it is typed as BaseModel<Object>, and success comes back as TiXian_Ok.
	 */
	private void submitDataToServer() {
		if (NetUtil.isNetConnected(this)) {
			dialog.show();
			String url = "https://www.server.example:81/tike/api/trade/cashSubmit";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			params.put("amount", et_can_get_xuebi.getText().toString().trim());
			Type type = new TypeToken<BaseModel<Object>>() {
			}.getType();
			// 开启线程请求服务器
			ThreadTask task = new ThreadTask(url, params, fileParams, type,
					handler, TiXian_Ok, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		} else {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
		}
	}

}
