/*
 * Fades the splash background in, waits, then picks the next screen. With no network it shows a
 * toast and stays. If the login flag is unset it goes to GuideActivity; otherwise a stored user
 * decides between LandingActivity and MainActivity. The delayed step runs on mHandler, and
 * onDestroy removes it so it cannot fire after the activity is gone.
 */
package us.zenmelia.ketiteacher.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;

import us.zenmelia.ketiteacher.constant.FinalConstant;
import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.constant.StatusConstant;
import us.zenmelia.ketiteacher.obj.UserObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.PreferencesUtil;
import us.zenmelia.ketiteacher.utils.SPUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;

/**
 * 欢迎页
 */
public class SplashActivity extends BaseActivity implements
		Animation.AnimationListener {

	private RelativeLayout rl_bg;
	private Handler mHandler = new Handler();

	@Override
	protected int getContentViewId() {
		return R.layout.activity_splash;
	}

	@Override
	protected void findViews() {
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
	}

	@Override
	protected void init() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, whether gaining or losing, and each run starts the fade
		// again. The listener is set after startAnimation and still gets onAnimationEnd, because
		// the animation plays on later frames.
		AnimationSet animationSet = getAnimationSet();
		rl_bg.startAnimation(animationSet);
		animationSet.setAnimationListener(this);
	}

	/** 背景的变化 */
	public AnimationSet getAnimationSet() {
		AnimationSet animationSet = new AnimationSet(false);
		// 透明度
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		// Fades from transparent to opaque over 1000 ms. Fill-after keeps the background opaque
		// once the fade ends.
		alphaAnimation.setDuration(1000);
		alphaAnimation.setFillAfter(true);
		animationSet.addAnimation(alphaAnimation);

		return animationSet;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// After the fade it waits 3000 ms more, so the splash shows for about 4 seconds in all.
		mHandler.postDelayed(new EnterUITask(), 3000);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending EnterUITask so it cannot start another screen after this one is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	private class EnterUITask implements Runnable {

		@Override
		public void run() {
			if (!NetUtil.isNetConnected(SplashActivity.this)) {
				ToastUtil.ShortToast(SplashActivity.this, "网络异常,请检测网络连接");
			} else {
				// LAND_STATUS defaults to false when unset, which sends the user to the guide.
				// Each branch calls finish so that Back does not return to the splash.
				boolean isLand = SPUtil.getBoolean(SplashActivity.this,
						StatusConstant.LAND_STATUS, false);
				if (!isLand) {
					Intent intent = new Intent(SplashActivity.this,
							GuideActivity.class);
					startActivity(intent);
					finish();
				} else {
					UserObj user = (UserObj) PreferencesUtil.getPreferences(
							SplashActivity.this, FinalConstant.KEY_USER);
					if (user == null) {
						Intent intent = new Intent(SplashActivity.this,
								LandingActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(SplashActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		}
	}
}
