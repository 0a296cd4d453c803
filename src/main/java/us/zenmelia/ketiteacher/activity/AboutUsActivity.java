/*
 * Shows the about-us page. On creation it configures a WebView, checks connectivity and, if
 * online, shows a progress dialog and queues a background request for the article with code
 * aboutus. The reply comes back on the main thread through handler, whose cases match the codes
 * given to the ThreadTask. On success the article's content field is loaded into the WebView as a
 * URL; otherwise a toast shows the server's message or a generic server error. The back button
 * finishes the activity.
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

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_back;
	private WebView content;
	private CustomProgressDialog dialog;
	private WebSettings settings;

	/**
	 * Ok, Fail and EMPTY are the codes handed to the ThreadTask in getDataFromServer, and they
	 * must stay in step with the cases in handleMessage.
	 */
	private final int Ok = 1;
	private final int Content_Ok = 2;
	private final int Fail = -1;
	private final int EMPTY = -2;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissing here first means the dialog closes for every reply, whichever branch
			// follows.
			dialog.dismiss();
			BaseModel failure;
			BaseModel res;
			CharSequence text;
			switch (msg.what) {
			case Ok:
				res = (BaseModel) msg.obj;
				SystemArticleObj article = (SystemArticleObj) res.getData();
				// The content field is loaded as a URL, not as HTML. A null article or empty
				// content leaves the WebView blank.
				if (article != null && !TextUtils.isEmpty(article.getContent())) {
					content.loadUrl(article.getContent());
				}

				content.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Loading the link in the same view and returning true keeps navigation
						// inside this WebView instead of handing it to another app.
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
					}
				});
				break;
			case Content_Ok:
				text = (CharSequence) msg.obj;
				ToastUtil.ShortToast(AboutUsActivity.this, text
						+ "**Content_Ok**");
				break;
			case Fail:
				failure = (BaseModel) msg.obj;
				if (failure != null) {
					ToastUtil.ShortToast(AboutUsActivity.this,
							failure.getMessage());
				}
				dialog.dismiss();
				break;
			case EMPTY:
				ToastUtil.ShortToast(AboutUsActivity.this, "服务器异常，请稍后再试!");
				break;
			}

		}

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
		return R.layout.activity_about_us_teacher;
	}

	@Override
	protected void findViews() {

		rl_back = (RelativeLayout) findViewById(R.id.back);
		dialog = CustomProgressDialog.createDialog(this, "正在加载...");
		rl_back = (RelativeLayout) findViewById(R.id.back);
		content = (WebView) findViewById(R.id.web_about_us);
		settings = content.getSettings();
		settingSet();
		getDataFromServer();
	}

	private void getDataFromServer() {

		// When offline, no request is made and the dialog is never shown, so nothing waits on the
		// handler.
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
		} else {
			dialog.show();
			String url = "https://www.app.example:81/tike/api/article/item";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			params.put("code", "aboutus");
			// The anonymous TypeToken subclass captures the full generic type
			// BaseModel<SystemArticleObj>, which is passed to the task along with the URL and the
			// code parameter.
			Type type = new TypeToken<BaseModel<SystemArticleObj>>() {
			}.getType();
			ThreadTask task = new ThreadTask(url, params, fileParams, type,
					handler, Ok, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void settingSet() {
		content.getSettings().setJavaScriptEnabled(true);
		content.getSettings().setUseWideViewPort(true);
		content.getSettings().setSupportZoom(false);
		content.getSettings().setBuiltInZoomControls(false);
		content.getSettings().setLoadWithOverviewMode(true);
		content.getSettings().setDefaultTextEncodingName("UTF-8");
		content.setWebChromeClient(new WebChromeClient());
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;

		// Only the three classic densities pick a default zoom. For example, a 320 dpi screen
		// matches none of them and keeps the WebView's default.
		if (mDensity == DisplayMetrics.DENSITY_LOW) {
			content.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			content.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			content.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		content.requestFocus();

	}

	@Override
	protected void init() {
		// rl_back is assigned in findViews, so findViews must have run before this.
		rl_back.setOnClickListener(this);
	}
}
