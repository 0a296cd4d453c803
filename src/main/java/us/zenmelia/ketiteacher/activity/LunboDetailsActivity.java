/*
 * Shows a web page whose URL arrives in the launching Intent under the "carid" extra. findViews
 * sets up the WebView first and then loads the page, so settings and the zoom level apply before
 * loading. A progress dialog stays up until the first page finishes. The back button closes the
 * activity.
 */
package us.zenmelia.ketiteacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;

/**
 * 查看嵌入的html
 */
public class LunboDetailsActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_back;
	private WebView content;
	private CustomProgressDialog dialog;

	@Override
	public void onClick(View v) {
		if (v == rl_back) {
			finish();
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_lb_detals;
	}

	@Override
	protected void findViews() {
		dialog = CustomProgressDialog.createDialog(this, "正在加载...");
		rl_back = (RelativeLayout) findViewById(R.id.back);
		content = (WebView) findViewById(R.id.web_lb_xq);
		settingSet();
		getDataFromServer();
	}

	/**
	 * 对webView设置
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void settingSet() {
		content.getSettings().setJavaScriptEnabled(true);
		content.getSettings().setUseWideViewPort(true);
		// Zoom is turned off for this page, and the initial scale comes from screen density below.
		content.getSettings().setSupportZoom(false);
		// 设置是否支持变焦
		content.getSettings().setBuiltInZoomControls(false);
		content.getSettings().setLoadWithOverviewMode(true);
		// 设置默认显示的编码
		content.getSettings().setDefaultTextEncodingName("UTF-8");

		// 辅助WebView处理Javascript的对话框,网站图标,网站标题等等
		content.setWebChromeClient(new WebChromeClient());
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Low density maps to CLOSE, medium to MEDIUM and high to FAR; any other density keeps the
		// WebView's default zoom.
		int mDensity = metrics.densityDpi;
		if (mDensity == DisplayMetrics.DENSITY_LOW) {
			content.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			content.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			content.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		content.requestFocus();
	}

	/**
	 * 从服务器得到 html
	 */
	private void getDataFromServer() {
		// When offline only a toast appears; the dialog is not shown and no URL is loaded.
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
		} else {
			dialog.show();
			Intent intent = getIntent();
			// The URL comes from the "carid" extra. The WebViewClient is set right after loadUrl,
			// in the same call, so navigation stays in this WebView.
			String url = intent.getStringExtra("carid");
			content.loadUrl(url);
			content.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// The dialog closes when a page finishes, including pages reached later
					// through links.
					dialog.dismiss();
				}
			});

		}
	}

	@Override
	protected void init() {
		rl_back.setOnClickListener(this);
	}
}
