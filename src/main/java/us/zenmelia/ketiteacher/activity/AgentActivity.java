/*
 * Shows the agency article in a WebView. It follows the same request flow as the about-us screen,
 * but uses the code agency and a more permissive WebView setup. findViews binds the views, sets
 * the cache mode and settings, then queues a ThreadTask whose reply returns through handler on the
 * main thread. Any reply dismisses the progress dialog and makes the ll_xk_agent container
 * visible. Success loads the article's content as a URL, while failures are shown as toasts.
 */
package us.zenmelia.ketiteacher.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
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

public class AgentActivity extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout rl_back;
	private WebView content;
	private CustomProgressDialog dialog;
	private WebSettings settings;
	private LinearLayout ll_xk_agent;
	
	private final int Ok = 1;
	private final int Content_Ok = 2;
	private final int Fail = -1;
	private final int EMPTY = -2;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.dismiss();
			// The container is made visible for failure and empty replies as well, not only on
			// success.
			ll_xk_agent.setVisibility(View.VISIBLE);
			BaseModel<SystemArticleObj> res;
			BaseModel failure;
			CharSequence text;
			switch (msg.what) {
			case Ok:
				res = (BaseModel<SystemArticleObj>) msg.obj;
				SystemArticleObj article = res.getData();
				// An empty content string skips loading, but the WebViewClient below is still
				// installed.
				if (!TextUtils.isEmpty(article.getContent())) {
					content.loadUrl(article.getContent());
				}
					
					content.setWebViewClient(new WebViewClient() {  
                        
                        @Override  
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                            // Returning true after loading the URL in this view keeps link clicks
                            // inside the WebView.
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
				ToastUtil.ShortToast(AgentActivity.this, text+"**Content_Ok**");
				break;
			case Fail:
				failure = (BaseModel) msg.obj;
				if (failure != null) {
					ToastUtil.ShortToast(AgentActivity.this, failure.getMessage());
				}
				dialog.dismiss();
				break;
			case EMPTY:
				ToastUtil.ShortToast(AgentActivity.this, "服务器异常，请稍后再试!");		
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
		return R.layout.activity_agent;
	}

	@Override
	protected void findViews() {
		rl_back = (RelativeLayout)findViewById(R.id.back);
		dialog = CustomProgressDialog.createDialog(this, "正在加载...");
		ll_xk_agent = (LinearLayout)findViewById(R.id.xk_agent);
		rl_back = (RelativeLayout)findViewById(R.id.back);
		content = (WebView) findViewById(R.id.web_agent);
		settings = content.getSettings();
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even a stale one, and
		// goes to the network only otherwise.
		content.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settingSet();
		getDataFromServer();
	}
	
	private void getDataFromServer(){
		// When offline, only a toast is shown. The request and the progress dialog are skipped,
		// and ll_xk_agent keeps whatever visibility the layout gives it.
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
		}else{
			dialog.show();
			String url = "https://www.app.example:81/tike/api/article/item";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			params.put("code", "agency");
			// The TypeToken captures BaseModel<SystemArticleObj>, which handleMessage depends on
			// when it casts msg.obj in the Ok case.
			Type type = new TypeToken<BaseModel<SystemArticleObj>>(){}.getType();
			// The Ok, Fail and EMPTY codes passed here are the cases handleMessage switches on.
			ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void settingSet(){
		// JavaScript, DOM storage, file access, plugins and multiple windows are all enabled for
		// the loaded page. Several wide-viewport, overview and zoom calls are repeated with the
		// same values, so each of those settings ends at its last assignment.
		settings.setJavaScriptEnabled(true);  
	     settings.setJavaScriptCanOpenWindowsAutomatically(true);   
	     settings.setPluginState(WebSettings.PluginState.ON);  
	     settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  
	     settings.setSupportMultipleWindows(true);  
	     settings.setDomStorageEnabled(true);  
	     settings.setUseWideViewPort(true);  
	     settings.setLoadWithOverviewMode(true);  
	     settings.setAllowFileAccess(true);  

	      settings.setSupportZoom(true); 
	      settings.setBuiltInZoomControls(true);   
	      settings.setUseWideViewPort(true);  
	      settings.setLoadWithOverviewMode(true);  
	      settings.setUseWideViewPort(true);  
	      settings.setSupportZoom(true);   
	      settings.setAppCacheEnabled(true); 
	}

	@Override
	protected void init() {
		// Depends on rl_back having been found in findViews.
		rl_back.setOnClickListener(this);
	}
}
