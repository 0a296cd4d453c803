/*
 * Shows a three-page swipeable intro, with a row of grey dots and a red dot that slides to follow
 * the scroll. The pages and the dots are both built from imgs, so adding an image adds one page
 * and one dot. On the last page the dots hide and the start button appears. Tapping that button
 * while online stores LAND_STATUS as true, opens LandingActivity and closes this screen.
 */
package us.zenmelia.ketiteacher.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.adapter.GuidePagerAdapter;
import us.zenmelia.ketiteacher.constant.StatusConstant;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.SPUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;

public class GuideActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager vp;

	private GuidePagerAdapter guidePagerAdapter;
	/**
	 * Filled in findViews with one ImageView per drawable in imgs, then handed to the pager
	 * adapter in init.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private int[] imgs = { R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3 };

	private ImageView bt_guide;
	private View point_red;
	private LinearLayout ll_point;
	private RelativeLayout rl_point;

	// 两个圆点之间的距离
	private int width = 0;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_guide;
	}

	@Override
	protected void findViews() {
		vp = (ViewPager) findViewById(R.id.vp);
		bt_guide = (ImageView) findViewById(R.id.bt_guide);
		ll_point = (LinearLayout) findViewById(R.id.ll_point);
		rl_point = (RelativeLayout) findViewById(R.id.rl_point);
		point_red = findViewById(R.id.point_red);

		for (int i : imgs) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(i);
			views.add(iv);
		}
	}

	@Override
	protected void init() {
		guidePagerAdapter = new GuidePagerAdapter(views, vp);
		vp.setAdapter(guidePagerAdapter);
		vp.setOnPageChangeListener(this);

		bt_guide.setOnClickListener(this);

		for (int i : imgs) {
			View view = new View(this);
			view.setBackgroundResource(R.drawable.point_normal);
			// Each dot is 10x10 px with a 20 px right margin, so neighbouring dots start 30 px
			// apart.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					10, 10);
			params.rightMargin = 20;
			ll_point.addView(view, params);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		// Measured on the first scroll callback, after layout has placed the dots; zero means not
		// yet measured. This needs at least two dots, and the three images supply three.
		if (width == 0) {
			width = (ll_point.getChildAt(1).getLeft() - ll_point.getChildAt(0)
					.getLeft());
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10, 10);
		// Example: with width 30 px, page 1 and positionOffset 0.5 give 30*1 + 30*0.5 = 45 px,
		// halfway between the second and third dots.
		params.leftMargin = (int) (width * position + width * positionOffset);
		point_red.setLayoutParams(params);
	}

	@Override
	public void onPageSelected(int position) {
		// getCount() - 1 is the index of the last page, which is 2 for three images.
		if (position == guidePagerAdapter.getCount() - 1) {
			bt_guide.setVisibility(View.VISIBLE);
			rl_point.setVisibility(View.GONE);
		} else {
			bt_guide.setVisibility(View.GONE);
			rl_point.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_guide:
			// Without a connection the flag is not saved and the guide stays open.
			if (!NetUtil.isNetConnected(this)) {
				ToastUtil.ShortToast(this, "网络异常,请检测网络连接");
				return;
			}
			// The flag is stored before LandingActivity starts, and finish() then removes the
			// guide from the back stack.
			SPUtil.saveBoolean(this, StatusConstant.LAND_STATUS, true);
			Intent intent = new Intent(this, LandingActivity.class);
			startActivity(intent);
			finish();
			break;

		}
	}

}
