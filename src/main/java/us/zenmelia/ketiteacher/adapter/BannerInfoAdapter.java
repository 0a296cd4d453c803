/*
 * Pages through AccesseryInfo entries as zoomable images, each as wide as the screen and a third
 * as tall, using only each entry's URL.
 */
package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.obj.AccesseryInfo;
import us.zenmelia.ketiteacher.utils.ScreenUtils;
import us.zenmelia.ketiteacher.utils.moveimage.GestureImageView;

public class BannerInfoAdapter extends BaseVPAdapter<AccesseryInfo> {

	private Context ctx;
	private ArrayList<AccesseryInfo> list;

	public BannerInfoAdapter(ArrayList<AccesseryInfo> list, Context ctx) {
		super(list, ctx, 0);
		this.list = list;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		// Returns 0 for a null or empty list and the list size otherwise, so a single entry gives
		// exactly one page.
		if (mList == null || mList.size() == 0) {
			return 0;
		} else {
			return mList.size() == 1 ? 1 : mList.size();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int screenWidth = ScreenUtils.getScreenWidth(ctx);
		int screenHight = ScreenUtils.getScreenHeight(ctx);
		GestureImageView iv = new GestureImageView(ctx);
		// Integer division drops the remainder; for example, a 2340-pixel-high screen gives
		// 780-pixel pages.
		iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				screenHight / 3));
		// position stays below the size because getCount returns the size, so the modulo never
		// wraps.
		displayImage(iv, mList.get(position % mList.size()).getUrl());
		// The same view is added to the container and returned as the page's key.
		container.addView(iv);
		return iv;
	}
}
