/*
 * Pages over a fixed list of ImageViews. Each page's key object is the view itself, which is added
 * to the container when shown and removed when the pager drops it.
 */
package us.zenmelia.ketiteacher.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages through the guide images, one view per page.
 */
public class GuidePagerAdapter extends PagerAdapter {
    private List<ImageView> views;

    public GuidePagerAdapter(List<ImageView> views, ViewPager vp) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the view as its page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so destroyItem must remove it before the pager adds it
        // again.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
