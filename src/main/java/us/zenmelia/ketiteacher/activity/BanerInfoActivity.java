/*
 * Full-screen pager for a list of AccesseryInfo items from the intent, using the same act_banner
 * layout and flow as BanerActivity but with BannerInfoAdapter. findViews reads the "list" and
 * "position" extras; init fills the adapter's list, sets the dots and the start page, and keeps
 * the "n/total" title in step with page changes.
 */
package us.zenmelia.ketiteacher.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.adapter.BannerInfoAdapter;
import us.zenmelia.ketiteacher.obj.AccesseryInfo;
import us.zenmelia.ketiteacher.view.BannerPager;

public class BanerInfoActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout back;
	private TextView tv_title;
	private BannerPager banner;
	private ArrayList<AccesseryInfo> list;
	private BannerInfoAdapter bannerAdapter;
	private int posit;
	private ArrayList<AccesseryInfo> bannerList;

	@Override
	protected int getContentViewId() {
		return R.layout.act_banner;
	}

	@Override
	protected void findViews() {
		list = getIntent().getParcelableArrayListExtra("list");
		// A missing position extra opens the first item.
		posit = getIntent().getIntExtra("position", 0);
		back = (RelativeLayout) findViewById(R.id.act_banner_back);
		tv_title = (TextView) findViewById(R.id.act_banner_title);
		banner = (BannerPager) findViewById(R.id.act_banner_bp);
		back.setOnClickListener(this);
	}

	@Override
	protected void init() {
		initAd();
	}

	/**
	 * The adapter wraps bannerList while it is still empty. The items are copied in afterwards,
	 * and notifyDataSetChanged at the end makes the pager pick them up.
	 */
	private void initAd() {
		bannerList = new ArrayList<AccesseryInfo>();
		bannerAdapter = new BannerInfoAdapter(bannerList, this);
		banner.setAdapter(bannerAdapter);// 设置适配器
		banner.setCanScroll(false);
		banner.setFocusable(true);
		banner.setFocusableInTouchMode(true);
		banner.requestFocus();
		bannerList.clear();
		bannerList.addAll(list);
		// 设置小圆点
		banner.setOvalLayout(this, null, bannerList.size(), 0);
		banner.setCurrentItem(posit);// 设置初始显示页
		// The title shows a 1-based index: a start position of 0 with 3 items reads "1/3".
		tv_title.setText((posit + 1) + "/" + bannerList.size());
		banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tv_title.setText((position + 1) + "/" + bannerList.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		bannerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			this.finish();
		}
	}
}
