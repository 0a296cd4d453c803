/*
 * Feeds a pager-style carousel of HomeLunBoObj pictures. For each page it builds a full-size
 * ImageView, loads the picture through the ImageLoader singleton with the inherited options, and
 * reports taps to the listener field.
 */
package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.obj.HomeLunBoObj;

public class HomeLBAdpter extends BaseVPAdapter<HomeLunBoObj> {
    private Context ctx;
    public HomeLBAdpter(ArrayList<HomeLunBoObj> list,Context ctx) {
        super(list,ctx,-1);
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        // With two or more items the count is raised to 10000 so paging can go on far in either
        // direction. Real indices come from position modulo size, so page 7 of 3 items shows item
        // 1. A null or empty list yields no pages.
        return mList == null || mList.size() == 0 ? 0 : mList.size() == 1 ? 1 : 10000;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView iv = new ImageView(mContext);
        iv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    listener.onCustomerListener(iv, position % mList.size());
                }
            }
        });
        ImageLoader.getInstance().displayImage(mList.get(position % mList.size()).getPicture(),iv,options);
        // The view is added to the container and returned as the page's key object, as the pager
        // contract expects.
        container.addView(iv);
        return iv;
    }
}
