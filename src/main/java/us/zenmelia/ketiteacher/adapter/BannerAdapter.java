/*
 * Pages through Pictures as zoomable images, each as wide as the screen and a third as tall.
 */
package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.obj.Picture;
import us.zenmelia.ketiteacher.utils.ScreenUtils;
import us.zenmelia.ketiteacher.utils.moveimage.GestureImageView;

public class BannerAdapter extends BaseVPAdapter<Picture> {

	private Context ctx;
	private ArrayList<Picture> list;

	public BannerAdapter(ArrayList<Picture> list, Context ctx) {
		super(list, ctx, 0);
		this.list = list;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		// A null or empty list gives no pages; otherwise the count is the list size, since both
		// arms of the ternary yield it.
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
		// For example, a 1080 by 1920 screen gives pages 1080 wide and 640 high.
		iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				screenHight / 3));
		// Because getCount equals the size, position is already in range and the modulo leaves it
		// unchanged; for example, position 2 of 3 stays 2.
		displayImage(iv, mList.get(position % mList.size()).getUrl());
		// The view is added to the container and also returned as the page's key object.
		container.addView(iv);
		return iv;
	}
}
