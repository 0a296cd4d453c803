/*
 * Shows a page fetched from the server inside a WebView, with a back button that closes the
 * screen. findViews creates the loading dialog, configures the WebView through settingSet and then
 * calls getDataFromServer, which queues a background ThreadTask asking for the contactus article.
 * The task reports back through handler. Handler dismisses the dialog and, on success, loads the
 * article's content string as a URL. Failure and empty replies show a toast instead, and init
 * attaches the back listener.
 */
package us.zenmelia.ketiteacher.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.SystemArticleObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;

public class CallUsActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_back;

	private WebView content;

	private WebSettings settings;

	private final int Ok = 1;

	private final int Content_Ok = 2;

	private final int Fail = -1;

	private final int EMPTY = -2;

	private CustomProgressDialog dialog;

	/**
	 * Created on the activity's thread, so each branch can touch views. msg.what is one of the
	 * codes above, and msg.obj carries the parsed BaseModel for Ok and Fail.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);


			// Dismissed before the switch so every outcome, including codes with no branch, hides
			// the loading dialog.
			dialog.dismiss();
			switch (msg.what) {

			case Ok:

				BaseModel res = (BaseModel) msg.obj;
				// The cast matches the TypeToken built in getDataFromServer. The article's content
				// is used as the address to open, and an empty one leaves the WebView blank.
				SystemArticleObj article = (SystemArticleObj) res.getData();

				if (!TextUtils.isEmpty(article.getContent())){
					content.loadUrl(article.getContent());
				}

				// Set after the first loadUrl. From then on, each link the page follows is loaded
				// in this same WebView, and returning true stops the system from handling the URL
				// elsewhere.
				content.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(
							WebView web, String url
					) {
						web.loadUrl(url);
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
					}
				});

				break;

			case Fail:
				BaseModel failure = (BaseModel) msg.obj;
				// A failure may arrive without a model, so the server's message is shown only when
				// one is present.
				if (failure != null) {
					ToastUtil.ShortToast(CallUsActivity.this, failure.getMessage());
				}
				dialog.dismiss();
				break;

			case Content_Ok:
				CharSequence text = (CharSequence) msg.obj;
				ToastUtil.ShortToast(CallUsActivity.this, text + "**Content_Ok**");
				break;

			case EMPTY:
				ToastUtil.ShortToast(CallUsActivity.this, "服务器异常，请稍后再试!");
				break;

			default:
				break;
			}

		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_call_us;
	}

	@Override
	protected void findViews() {

		rl_back = (RelativeLayout) findViewById(R.id.back);

		dialog = CustomProgressDialog.createDialog(
				CallUsActivity.this, "正在加载...");

		rl_back = (RelativeLayout) findViewById(R.id.back);

		content = (WebView) findViewById(R.id.web_call_us);

		settings = content.getSettings();
		
		settingSet();
		
		getDataFromServer();

	}

	/**
	 * Turns on JavaScript, lays the page out at its wide viewport and scales it to fit the screen,
	 * disables zoom, and decodes text as UTF-8 when the page names no encoding.
	 */
	private void settingSet(){
		content.getSettings().setJavaScriptEnabled(true);
		content.getSettings().setUseWideViewPort(true);
		content.getSettings().setSupportZoom(false);
		content.getSettings().setBuiltInZoomControls(false);
		content.getSettings().setLoadWithOverviewMode(true);
		content.getSettings().setDefaultTextEncodingName("UTF-8");

		content.setWebChromeClient(new WebChromeClient());

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Only the low, medium and high densities choose a zoom. For example, densityDpi 240
		// equals DENSITY_HIGH and gives FAR, while 320 matches none and keeps the WebView's
		// default.
		int mDensity = metrics.densityDpi;

		//设置默认放大倍数
		if (mDensity == DisplayMetrics.DENSITY_LOW) {
			content.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			content.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			content.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}

		//初始化页面焦点
		content.requestFocus();
		
	}
	
	/**
	 * With no network a toast is shown and nothing is queued, so the dialog never opens and the
	 * WebView stays empty.
	 */
	private void getDataFromServer() {

		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(CallUsActivity.this, "网络异常，请检查网络设置");
			return;
		}
		dialog.show();

		String url = "https://www.server.example:81/tike/api/article/item";
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> fileParams = new HashMap<String, String>();

		// The code parameter selects which article the server returns.
		params.put("code", "contactus");

		// Passed to ThreadTask as the reply type, which is why the Ok branch can cast getData to
		// SystemArticleObj.
		Type type = new TypeToken<BaseModel<SystemArticleObj>>() {
		}.getType();
		ThreadTask task = new ThreadTask(url, params, fileParams, type,
				handler, Ok, Fail, EMPTY);

		ThreadPoolManager.getInstance().addTask(task);

	}

	@Override
	protected void init() {
		rl_back.setOnClickListener(this);

	}

}
