/*
 * Fills a grid with square thumbnails of Picture URLs, one fr_timu_item_pic_item cell per picture,
 * with each cell sized from the screen width on every bind.
 */
package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.obj.Picture;
import us.zenmelia.ketiteacher.utils.ScreenUtils;

public class TiMuPicAdapter extends BaseListAdapter<Picture> {
    private Context context;

    public TiMuPicAdapter(Context context, ArrayList<Picture> data) {
        super(context, data, -1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fr_timu_item_pic_item, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.fr_timu_item_gv_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast assumes the image's layout params are LinearLayout params in this layout. Each
        // side is (screen width - 80) / 4 with integer division, so a width of 1080 gives
        // 250-pixel squares. Left and right margins of 5 are added outside that size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.iv.getLayoutParams();
        int width = ScreenUtils.getScreenWidth(context);
        params.width = (width - 80) / 4;
        params.height = (width - 80) / 4;
        params.setMargins(5, 0, 5, 0);
        holder.iv.setLayoutParams(params);

        // An empty or null URL shows the bundled placeholder; otherwise the inherited displayImage
        // loads the URL. Either branch replaces the recycled cell's previous image.
        if (TextUtils.isEmpty(mList.get(position).getUrl())) {
            holder.iv.setImageResource(R.drawable.tuxiang);
        } else {
            displayImage(holder.iv, mList.get(position).getUrl());
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView iv;
    }
}
