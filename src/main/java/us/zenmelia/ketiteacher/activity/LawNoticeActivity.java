/*
 * Shows the legal notice in a WebView. On create, findViews sets up the WebView and at once asks
 * the server for the article with code "legal". The handler takes the reply, shows the law
 * section, and loads the article's content field as a URL. Navigation then stays inside the
 * WebView. The only click handled is the back button, which closes the activity.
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

/**
 * 法律声明的页面
 *
 */

public class LawNoticeActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private WebSettings settings;
    private WebView content;
    private CustomProgressDialog dialog;
    private LinearLayout ll_xk_law;

    private final int Ok = 1;// 网络请求成功
    /**
     * Content_Ok is handled in the switch, but getDataFromServer hands ThreadTask only Ok, Fail
     * and EMPTY.
     */
    private final int Content_Ok = 2;
    private final int Fail = -1;// 网络请求失败
    private final int EMPTY = -2;// 网络请求异常

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_law_notice;
    }

    @Override
    protected void findViews() {
        rl_back = (RelativeLayout) findViewById(R.id.back);
        dialog = CustomProgressDialog.createDialog(this, "正在加载...");
        ll_xk_law = (LinearLayout) findViewById(R.id.xk_law);
        rl_back = (RelativeLayout) findViewById(R.id.back);
        content = (WebView) findViewById(R.id.web_law_notice);
        // settings is cached here because settingSet works on this field; it must be set before
        // settingSet is called.
        settings = content.getSettings();
        content.getSettings()
                .setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settingSet();
        // The request starts inside findViews, after the WebView and dialog exist, so the handler
        // always has views to update.
        getDataFromServer();
    }

    /**
     * 从服务器拿到的法律声明的链接
     */
    private void getDataFromServer() {
        if (!NetUtil.isNetConnected(this)) {
            ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
        } else {
            dialog.show();
            String url = "https://www.service.example:81/tike/api/article/item";
            HashMap<String, String> params = new HashMap<String, String>();
            HashMap<String, String> fileParams = new HashMap<String, String>();
            // The article is picked by the code "legal"; the reply parses into
            // BaseModel<SystemArticleObj>.
            params.put("code", "legal");
            Type type = new TypeToken<BaseModel<SystemArticleObj>>() {
            }.getType();
            ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
            ThreadPoolManager.getInstance().addTask(task);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialog.dismiss();
            // The law section is made visible on every result code, including failures.
            ll_xk_law.setVisibility(View.VISIBLE);
            switch (msg.what) {
                case Ok:
                    BaseModel res = (BaseModel) msg.obj;
                    SystemArticleObj article = (SystemArticleObj) res.getData();
                    // The content field is treated as a URL, not HTML; a null article or empty
                    // content leaves the WebView blank.
                    if (article != null && !TextUtils.isEmpty(article.getContent())) {
                        content.loadUrl(article.getContent());
                    }
                    // Returning true after view.loadUrl keeps link clicks inside this WebView
                    // instead of handing them to another app.
                    content.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {

                        }
                    });
                    break;
                case Content_Ok:
                    // For this code msg.obj is read as a CharSequence rather than a BaseModel.
                    CharSequence text = (CharSequence) msg.obj;
                    ToastUtil.ShortToast(LawNoticeActivity.this,
                            text + "**Content_Ok**");
                    break;
                case Fail:// "网络请求错误"
                    BaseModel failure = (BaseModel) msg.obj;
                    if (failure != null) {
                        ToastUtil.ShortToast(LawNoticeActivity.this, failure.getMessage());
                    }
                    dialog.dismiss();
                    break;
                case EMPTY:// 网络请求失败
                    ToastUtil.ShortToast(LawNoticeActivity.this,
                            "服务器异常，请稍后再试!");
                    break;

            }
        }
    };

    /**
     * 对webView设置
     */
    private void settingSet() {
        // JavaScript, DOM storage, file access and zoom controls are turned on for whatever page
        // the article URL points to.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setSupportZoom(true); // 支持缩放
        settings.setBuiltInZoomControls(true); // 设置出现缩放工具
        settings.setUseWideViewPort(true); // 扩大比例的缩放
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setAppCacheEnabled(true);
    }

    /**
     * Runs after findViews, so rl_back has already been looked up.
     */
    @Override
    protected void init() {
        rl_back.setOnClickListener(this);
    }

}
