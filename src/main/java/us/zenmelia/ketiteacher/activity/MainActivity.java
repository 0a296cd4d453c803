/*
 * Home screen of the teacher app. init() wires the four buttons and queues two requests on
 * ThreadPoolManager: user init and the carousel list. Each ThreadTask carries a message code, and
 * every reply lands in the one handler, which switches on msg.what to update the stored user, fill
 * the banner, or act on a profile check. Subject reward and my grade first ask the server whether
 * the profile is complete; personal center and teacher column open at once and finish this screen.
 * Back needs two presses within 2 seconds to exit.
 */
package us.zenmelia.ketiteacher.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import us.zenmelia.ketiteacher.constant.FinalConstant;
import us.zenmelia.ketiteacher.KeTiTeacherApplication;
import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.adapter.HomeLBAdpter;
import us.zenmelia.ketiteacher.adapter.OnCustomListener;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.CheckProfileInfo;
import us.zenmelia.ketiteacher.obj.HomeLunBoObj;
import us.zenmelia.ketiteacher.obj.UserInit;
import us.zenmelia.ketiteacher.obj.UserObj;
import us.zenmelia.ketiteacher.utils.IntentUtil;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.PreferencesUtil;
import us.zenmelia.ketiteacher.utils.ScreenUtils;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.BannerPager;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;

/**
 * 
 *         Description 整个APP的主页，父类：BaseActivity
 */
public class MainActivity extends BaseActivity implements OnClickListener {

	/**
	 * true 退出 false 不退出
	 */
	private static Boolean isExit = false;
	/**
	 * 轮播图片
	 */
	private BannerPager banner;
	/**
	 * 轮播图片对象集合
	 */
	private ArrayList<HomeLunBoObj> bannerobj;
	/**
	 * 轮播图片下标
	 */
	private LinearLayout ll_point;
	/**
	 * 自定义轮播图片Adapter
	 */
	public HomeLBAdpter homeAdapter;
	/**
	 * 等待框
	 */
	private CustomProgressDialog dialog;
	/**
	 * 请求成功
	 */
	private final int Ok = 1;
	/**
	 * 请求失败
	 */
	private final int Fail = -1;
	/**
	 * 服务器异常
	 */
	private final int EMPTY = -2;
	/**
	 * 轮播数据请求
	 */
	private final int LBOk = 2;
	/**
	 * 检测资料请求状态（题目抢答）
	 */
	private final int Chenck_Subject_Ok = 4;
	/**
	 * 检测资料请求状态（我的班级）
	 */
	private final int Chenck_Grade_Ok = 8;
	
	/**
	 * 题目抢答
	 */
	private Button subject_reward;
	/**
	 * 个人中心
	 */
	private Button personal_center;
	/**
	 * 教师专栏
	 */
	private Button teacher_column;
	/**
	 * 我的班级
	 */
	private Button mine_grade;
	
	private boolean isZX=false;
	
	/**
	 * 判断资料完成状态
	 */
	private String complete;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_main;
	}

	@Override
	protected void findViews() {
		// 实例化等待框对象
		dialog = CustomProgressDialog.createDialog(this, "正在加载...");
		// 把此Activity加入到集合中，以便到时统一进行关闭
		KeTiTeacherApplication.activities.add(MainActivity.this);
		// 根据资源实例化对象
		banner = (BannerPager) findViewById(R.id.vp);
		ll_point = (LinearLayout) findViewById(R.id.ll_point);
		int screenWidth = ScreenUtils.getScreenWidth(MainActivity.this);
        RelativeLayout.LayoutParams xparams = (RelativeLayout.LayoutParams) banner
                .getLayoutParams();
        xparams.width = screenWidth;
        // Keeps the banner at a 430:720 height-to-width ratio scaled to the screen width;
        // multiplying before dividing keeps integer precision. If the dimens resolve to 430 and
        // 720 px, a 1080 px wide screen gives 430*1080/720 = 645 px.
        xparams.height = (int)getResources().getDimension(R.dimen.dim430) * screenWidth /(int)getResources().getDimension(R.dimen.dim720);
        banner.setLayoutParams(xparams);
		subject_reward = (Button) findViewById(R.id.subject_reward);
		personal_center = (Button) findViewById(R.id.personal_center);
		teacher_column = (Button) findViewById(R.id.teacher_column);
		mine_grade = (Button) findViewById(R.id.mine_grade);

	}

	@Override
	protected void init() {
		// 设置按钮监听
		subject_reward.setOnClickListener(this);
		personal_center.setOnClickListener(this);
		teacher_column.setOnClickListener(this);
		mine_grade.setOnClickListener(this);
		// Both requests run at once and only getLBInit shows the dialog, but the handler dismisses
		// it on whichever reply comes first.
		userInit();
		getLBInit();

	}
	/**
	 * 对主页按钮进行点击事件监听处理
	 *   v 被监听的组件
	 * 
	 */
	@Override
	public void onClick(View v) {
		// The two profile-gated buttons only queue a request here; navigation happens later in the
		// handler. The other two finish this activity right after starting the next one.
		switch (v.getId()) {
		case R.id.subject_reward:
			checkInfoSubject();
			break;
		case R.id.personal_center:
			Intent centerIntent = new Intent();
			centerIntent.setClass(MainActivity.this, PersonalCenterActivity.class);
			startActivity(centerIntent);
			MainActivity.this.finish();
			break;
		case R.id.teacher_column:
			Intent columnIntent = new Intent();
			columnIntent.setClass(MainActivity.this, TeacherColumnActivity.class);
	
			startActivity(columnIntent);
			MainActivity.this.finish();
			break;
		case R.id.mine_grade:
			checkInfoGrade();
			break;
		default:
			break;
		}
	}
	/**
	 * 添加检查资料是否完善，通过和不通过的处理 （题目抢答）
	 */
	private void checkInfoSubject() {
		// 检测网络是否打开
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
			return;
		}
		String path = "https://api.example:81/tike/api/user/checkProfile";
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> fileparams = new HashMap<String, String>();
		// 把请求的回调对象进行gson的解析
		Type type = new TypeToken<BaseModel<CheckProfileInfo>>() {
		}.getType();
		// The check methods differ only in the success code, Chenck_Subject_Ok or Chenck_Grade_Ok,
		// which tells the handler which screen to open. No dialog is shown for these requests.
		ThreadTask task = new ThreadTask(path, params, fileparams, type, handler,
				Chenck_Subject_Ok, Fail, EMPTY);
		// 对listTask添加任务并执行
		ThreadPoolManager.getInstance().addTask(task);
	}
	/**
	 * 添加检查资料是否完善，通过和不通过的处理 （我的班级）
	 */
	private void checkInfoGrade() {
		// 检测网络是否打开
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
			return;
		}
		String path = "https://api.example:81/tike/api/user/checkProfile";
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> fileparams = new HashMap<String, String>();
		// 把请求的回调对象进行gson的解析
		Type type = new TypeToken<BaseModel<CheckProfileInfo>>() {
		}.getType();
		ThreadTask task = new ThreadTask(path, params, fileparams, type, handler,
				Chenck_Grade_Ok, Fail, EMPTY);
		// 对listTask添加任务并执行
		ThreadPoolManager.getInstance().addTask(task);
	}
	/**
	 * 重写onKeyDown监听,关闭此程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// Every key returns false here, back or not, and super.onKeyDown is never called.
		boolean isDisposed=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2click();
		}
		return isDisposed;
	}

	/**
	 * 双击退出函数
	 * 
	 */
	private void exitBy2click() {
		Timer tExit = null;
		// isExit is static, so it is shared across instances. The first press sets it and
		// schedules a Timer that clears it after 2000 ms. A second press inside that window
		// finishes the activity and ends the process with System.exit(0).
		if (isExit == false) {
			isExit = true; // 准备退出
			ToastUtil.ShortToast(this,"再按一次退出程序");
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			// 调用退出程序的函数
			finish();
			System.exit(0);
		}

	}

	/**
	 * Created on the UI thread without an explicit Looper, so handleMessage runs on the main
	 * thread even though ThreadTask works on pool threads.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed for every reply code, including replies from requests that never showed
			// the dialog.
			dialog.dismiss();
			@SuppressWarnings("unchecked")
			BaseModel<Object> res = (BaseModel<Object>) msg.obj;

			switch (msg.what) {
			case EMPTY:
				ToastUtil.ShortToast(MainActivity.this, "服务器异常,请稍后再试");
				break;
			case Fail:
				if (res != null) {
					ToastUtil.ShortToast(MainActivity.this, res.getMessage());
				}
				dialog.dismiss();
				break;
			case Ok:
				if (res.getData()!=null) {
					UserInit init=(UserInit) res.getData();
					// "clear" removes the stored user. "save" copies only the new sid onto the
					// stored UserObj and writes it back. Any other operation leaves preferences
					// unchanged.
					if("clear".equals(init.getOperation())){
						PreferencesUtil.setPreferences(MainActivity.this,
								FinalConstant.KEY_USER, null);
					}
					else if("save".equals(init.getOperation())){
						UserObj user=(UserObj) PreferencesUtil.getPreferences(MainActivity.this, FinalConstant.KEY_USER);
						user.setSid(init.getSid());
						PreferencesUtil.setPreferences(MainActivity.this,
								FinalConstant.KEY_USER, user);
					}
				}
				
				break;
			case LBOk:

				bannerobj = (ArrayList<HomeLunBoObj>) res.getData();
				// A null or empty list shows the default drawable and turns off touch focus;
				// otherwise initAd builds the carousel from bannerobj.
				if (bannerobj == null || bannerobj.size() == 0) {
					banner.setBackgroundResource(R.drawable.jsd_home_moren);
					banner.setFocusableInTouchMode(false);
				} else {
									
					initAd();
				}
			
				break;
				case Chenck_Subject_Ok:
					
					CheckProfileInfo cpfi1 = (CheckProfileInfo) res.getData();
					complete  = cpfi1.getComplete();
					//通过
				if("true".equals(complete)){
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,SubjectRewardActivity.class);
					startActivity(intent);
					MainActivity.this.finish();
					//不通过
				}else{
					showPopWindow("我的资料不完善，请完善后再进入题目抢答页面!");
				}
					
					break;
				case Chenck_Grade_Ok:
					
					CheckProfileInfo cpfi2 = (CheckProfileInfo) res.getData();
					complete  = cpfi2.getComplete();
					//通过
				if("true".equals(complete)){
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,MineGradeActivity.class);
					startActivity(intent);
					MainActivity.this.finish();
					//不通过
				}else{
					showPopWindow("我的资料不完善，请完善后再进入我的班级页面!");
				}
					
					break;
			default:
				break;
			}
		}
	};
	/**
	 * Refreshes the stored user's session by sending its sid. With no stored user it returns
	 * before queuing anything, so no Ok reply arrives.
	 */
	private void userInit(){
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
			return;
		}
		String path = "https://api.example:81/tike/api/user/init";
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> fileparams = new HashMap<String, String>();
		UserObj userObj = (UserObj) PreferencesUtil.getPreferences(this,
				FinalConstant.KEY_USER);
		if (userObj == null) {
			return;
		}
		params.put("sid", userObj.getSid());
		// 把请求的回调对象进行gson的解析
		Type type = new TypeToken<BaseModel<UserInit>>() {
		}.getType();
		ThreadTask task = new ThreadTask(path, params, fileparams, type,
				handler, Ok, Fail, EMPTY);
		// 对listTask添加任务并执行
		ThreadPoolManager.getInstance().addTask(task);
		
	}
	/**
	 * 轮播图片
	 * 
	 */
	private void getLBInit() {
		// 检测网络是否打开
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
			return;
		}
		// Shown only after the connectivity check passes; the handler dismisses it on any reply
		// code.
		dialog.show();

		String path = "https://api.example:81/tike/api/carrousel/indexlist";
		HashMap<String, String> params = new HashMap<String, String>();

		HashMap<String, String> fileparams = new HashMap<String, String>();
		params.put("type", "t-home");

		Type type = new TypeToken<BaseModel<ArrayList<HomeLunBoObj>>>() {
		}.getType();
		ThreadTask task = new ThreadTask(path, params, fileparams, type,
				handler, LBOk, Fail, EMPTY);
		// 对listTask添加任务并执行
		ThreadPoolManager.getInstance().addTask(task);

	}

	/**
	 * 资料未完善点击跳转个人中心PopWindow
	 * @param text 显示的文字
	 * 
	 * 
	 */
	private void showPopWindow(String text) {

		// show() comes before setContentView on the window, and the custom layout replaces the
		// dialog's default content. Its buttons are then looked up through the decor view.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.wheel_layout_info);

		View contentView = window.getDecorView();
		// 获取确定按钮
		Button tv_sure = (Button) contentView.findViewById(R.id.wheel_bt_sure);
		Button tv_cancel = (Button) contentView
				.findViewById(R.id.wheel_bt_cancel);
		// 提示文字
		TextView wheel_tv_title = (TextView) contentView
				.findViewById(R.id.wheel_tv_title);
		wheel_tv_title.setText(text);
		tv_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Opens the profile editor on top of this screen without finishing it.
				IntentUtil
						.gotoActivity(MainActivity.this, MineInfoActivity.class);
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Builds the carousel from bannerobj, so it must be called only after bannerobj is set with at
	 * least one item. setOvalLayout gets one dot per item in ll_point, and the banner auto-scrolls
	 * every 3000 ms.
	 */
	private void initAd() {
		homeAdapter = new HomeLBAdpter(bannerobj, this);
		banner.setAdapter(homeAdapter);
		banner.setCanScroll(true);
		banner.startScroll(MainActivity.this);
		banner.setFocusable(true);
		banner.setFocusableInTouchMode(true);
		banner.requestFocus();
		banner.setOvalLayout(MainActivity.this, ll_point, bannerobj.size(),
				R.drawable.sl_dot_homebanner);
		homeAdapter.notifyDataSetChanged();
		banner.setmScrollTime(3000);
		homeAdapter.setOnCustomListener(new OnCustomListener() {

			@Override
			public void onCustomerListener(View v, int position) {
				Intent intent = new Intent(MainActivity.this,
						LunboDetailsActivity.class);
				// The position is taken modulo the list size, so positions past the end still map
				// to an item: position 7 with 3 banners selects index 1.
				intent.putExtra("carid", bannerobj.get(position
						% bannerobj.size()).getContent());
				startActivity(intent);
			}

		});

	}

}
