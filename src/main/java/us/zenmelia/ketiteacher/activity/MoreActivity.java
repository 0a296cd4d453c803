/*
 * Shows the teacher's settings menu. It links to several info screens, shows the installed version
 * name, checks the server for a newer release and logs the user out. findViews builds both dialogs
 * and starts the version request right away, so the "new" marker can appear before any tap. The
 * version request and the logout request go to the shared thread pool with the same handler, which
 * tells them apart by the what code each task was built with (Ok or Logout_Ok). The VersionObj
 * kept from the Ok reply is read later by CheckVersion and onPositiveBtnClick. tag records which
 * dialog was shown, so the positive button knows whether to start a download.
 */
package us.zenmelia.ketiteacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import us.zenmelia.ketiteacher.constant.FinalConstant;
import us.zenmelia.ketiteacher.KeTiTeacherApplication;
import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.UserObj;
import us.zenmelia.ketiteacher.obj.VersionObj;
import us.zenmelia.ketiteacher.service.DownloadNewVersionService;
import us.zenmelia.ketiteacher.utils.IntentUtil;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.PreferencesUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;
import us.zenmelia.ketiteacher.widget.CustomDialog;

/**
 * 更多功能界面
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener, CustomDialog.CancelBtnListener, CustomDialog.PositiveListener {


    private RelativeLayout rl_back;//返回
    private TextView tv_exit_login;//退出登录
    private LinearLayout ll_more_about_us;//关于我们
    private LinearLayout ll_more_law_notice;//法律声明
    private LinearLayout ll_more_agent;//代理
    private LinearLayout ll_more_feedback;//意见反馈
    private LinearLayout ll_more_call_us;//联系我们
    private LinearLayout ll_more_current_version;//当前版本
    private CustomProgressDialog dialog;//自定义进度条
    private TextView tv_version_number;//版本号
    private TextView tv_newVer;
    private VersionObj version;
    private CustomDialog cusDialog;//对话框
    /**
     * These message codes are passed to ThreadTask and matched in the handler's switch. Ok and
     * Logout_Ok must stay distinct, because one handler serves both the version reply and the
     * logout reply.
     */
    private final int Ok = 1;
    private final int Logout_Ok = 0;
    private final int Fail = -1;
    private final int EMPTY = -2;
    /**
     * CheckVersion sets this to 10 for the up-to-date dialog and 20 for the update offer.
     * onPositiveBtnClick acts only on 20.
     */
    private int tag;

    @Override
    protected int getContentViewId() {

        return R.layout.activity_more_teacher;
    }

    @Override
    protected void findViews() {
        tv_exit_login = (TextView) findViewById(R.id.exit_login);
        ll_more_about_us = (LinearLayout) findViewById(R.id.more_about_us);
        ll_more_law_notice = (LinearLayout) findViewById(R.id.more_law_notice);
        ll_more_agent = (LinearLayout) findViewById(R.id.more_agent);
        ll_more_feedback = (LinearLayout) findViewById(R.id.more_feedback);
        ll_more_call_us = (LinearLayout) findViewById(R.id.more_call_us);
        ll_more_current_version = (LinearLayout) findViewById(R.id.more_current_version);
        rl_back = (RelativeLayout) findViewById(R.id.back);
        // The progress dialog has to exist before getNewVersion runs at the end of this method,
        // because that call shows it.
        dialog = CustomProgressDialog.createDialog(this, "正在加载...");
        tv_version_number = (TextView) findViewById(R.id.version_number);
        cusDialog = new CustomDialog(this);
        cusDialog.setCancelBtnListener(this);
        cusDialog.setPositiveListener(this);
        tv_newVer = (TextView) findViewById(R.id.newver);
        // Fills the version label from the installed package before the network check starts, so
        // it shows even when offline.
        String versNumber = getCurrentVersionNumber();
        tv_version_number.setText(versNumber);
        getNewVersion();
    }

    /**
     * Looks up this app's own package info and returns its versionName. If the lookup throws, it
     * falls back to the empty string.
     */
    private String getCurrentVersionNumber() {
        String versNumber = "";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versNumber = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versNumber;
    }

    /**
     * Returns early with a toast when offline, or silently when no user is stored. In both cases
     * version stays null, and tapping the version row later does nothing.
     */
    private void getNewVersion() {
        if (!NetUtil.isNetConnected(this)) {
            ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
            return;
        }
        UserObj user = (UserObj) PreferencesUtil.getPreferences(this, FinalConstant.KEY_USER);// 检测是否有用户
        if (user == null) {
            return;
        }
        // The handler dismisses this dialog at the top of handleMessage, whichever reply code
        // arrives.
        dialog.show();
        String url = "https://api.example:81/tike/api/version/item?type=android&role=teacher";
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> fileParams = new HashMap<String, String>();
        // An anonymous TypeToken subclass keeps the generic argument, so the reply can be parsed
        // as BaseModel<VersionObj> rather than a raw type.
        Type type = new TypeToken<BaseModel<VersionObj>>() {
        }.getType();
        ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
        ThreadPoolManager.getInstance().addTask(task);
    }

    @Override
    protected void init() {
        tv_exit_login.setOnClickListener(this);
        ll_more_about_us.setOnClickListener(this);
        ll_more_law_notice.setOnClickListener(this);
        ll_more_agent.setOnClickListener(this);
        ll_more_feedback.setOnClickListener(this);
        ll_more_call_us.setOnClickListener(this);
        ll_more_current_version.setOnClickListener(this);
        rl_back.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissing first closes the spinner on every outcome, including logout and the empty
            // reply.
            dialog.dismiss();
            // The Logout_Ok branch never reads result, so the cast type only matters for the Ok
            // and Fail branches.
            BaseModel<VersionObj> result = (BaseModel<VersionObj>) msg.obj;

            switch (msg.what) {
                case Ok:
                    version = result.getData();
                    String versNumber = getCurrentVersionNumber();
                    // This is a plain string comparison, not an ordering. Installed "1.2" against
                    // server "1.3" shows the marker, while equal strings leave it hidden.
                    if (version != null && !versNumber.equals(version.getNumber())) {
                        tv_newVer.setVisibility(View.VISIBLE);
                    }

                    break;
                case Logout_Ok:
                    // Finishes every activity in the application's shared list before clearing the
                    // stored user, so no earlier screen stays open beneath the landing page.
                    for (int i = 0; i < KeTiTeacherApplication.activities.size(); i++) {
                        KeTiTeacherApplication.activities.get(i).finish();
                    }
                    // Storing null under the user key makes the null-user check in getNewVersion
                    // treat the app as logged out.
                    PreferencesUtil.setPreferences(MoreActivity.this, FinalConstant.KEY_USER, null);
                    IntentUtil.gotoActivityAndFinish(MoreActivity.this, LandingActivity.class);
                    break;
                case EMPTY:
                    ToastUtil.ShortToast(MoreActivity.this, "服务器异常，请稍后再试!");
                    break;
                case Fail:
                    // A toast appears only when the failure carries a parsed result with a server
                    // message.
                    if (result != null) {
                        ToastUtil.ShortToast(MoreActivity.this, result.getMessage());
                    }
                    dialog.dismiss();
                    break;
            }
        }

        ;
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_login://退出登陆
                exitAll();
                break;
            case R.id.more_about_us://关于我们
                IntentUtil.gotoActivity(this, AboutUsActivity.class);
                break;
            case R.id.more_law_notice://法律声明

                IntentUtil.gotoActivity(this, LawNoticeActivity.class);
                break;
            case R.id.more_agent://代理
                IntentUtil.gotoActivity(this, AgentActivity.class);
                break;
            case R.id.more_feedback://意见反馈
                IntentUtil.gotoActivity(this, FeedBackActivity.class);
                break;
            case R.id.more_call_us://联系我们
                IntentUtil.gotoActivity(this, CallUsActivity.class);
                break;
            case R.id.more_current_version:
                CheckVersion();
                break;
            case R.id.back://返回
                finish();
                break;
        }
    }

    /**
     * Logs out on the server first. The stored user is cleared only in the handler's Logout_Ok
     * branch, so an offline tap or a failed request leaves the user logged in.
     */
    private void exitAll() {
        if (!NetUtil.isNetConnected(this)) {
            ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
            return;
        }
        dialog.show();
        String url = "https://api.example:81/tike/api/user/logout";
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> fileParams = new HashMap<String, String>();
        Type type = new TypeToken<BaseModel<UserObj>>() {
        }.getType();
        ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Logout_Ok, Fail, EMPTY);
        ThreadPoolManager.getInstance().addTask(task);
    }

    /**
     * Does nothing until the startup version request has stored a VersionObj, so an early tap
     * shows no dialog.
     */
    private void CheckVersion() {
        if (version != null) {
            try {
                String versNumber = getCurrentVersionNumber();
                if (version != null) {
                    // An exact match with the installed versionName counts as up to date, for
                    // example both "1.2". Any other value offers the update.
                    if (version.getNumber().equals(versNumber)) {
                        tag = 10;
                        cusDialog.setMessage("已更新至最高版本");
                        // The cancel button is hidden because this dialog only needs confirming.
                        cusDialog.cancelBtn.setVisibility(View.GONE);
                        cusDialog.setPositiveText("确认");
                        cusDialog.show();
                    } else {
                        tag = 20;
                        cusDialog.setMessage("更新当前版本至V" + version.getNumber());
                        cusDialog.setCancelText("否");
                        cusDialog.setPositiveText("是");
                        cusDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Declining the update needs no action, because the download is started only from the positive
     * button.
     */
    @Override
    public void onCancelBtnClick() {

    }

    @Override
    public void onPositiveBtnClick() {
        // Starts the download service only after the update offer (tag 20), and only when the
        // version carries a non-empty file address. That address is passed to the service as the
        // "downloadUrl" extra.
        if (20 == tag && !TextUtils.isEmpty(version.getFiles())) {
            Intent intent = new Intent(MoreActivity.this, DownloadNewVersionService.class);
            intent.putExtra("downloadUrl", version.getFiles());
            startService(intent);
        }
    }

}
