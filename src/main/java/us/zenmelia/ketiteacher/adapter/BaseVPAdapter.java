package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Pager adapter base whose pages are views added to the container by subclasses.
 */
public abstract class BaseVPAdapter<T> extends PagerAdapter {
    protected ArrayList<T> mList;
    /**
     * Held for subclasses that inflate or build their pages.
     */
    protected Context mContext;
    protected OnCustomListener listener;
    protected DisplayImageOptions options;

    /**
     * @param defaultImgRes drawable shown while loading, on an empty URL and on failure; -1 for none
     */
    public BaseVPAdapter(ArrayList<T> list, Context ctx, int defaultImgRes) {
        this.mList = list;
        this.mContext = ctx;
        // Same caching and placeholder rules as the list adapters.
        this.options = BaseListAdapter.options(defaultImgRes);
    }

    protected void displayImage(ImageView iv, String url) {
        ImageLoader.getInstance().displayImage(url, iv, options);
    }

    public void setOnCustomListener(OnCustomListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's view is also its key, so instantiateItem in subclasses must return the view
        // it added.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }
}
