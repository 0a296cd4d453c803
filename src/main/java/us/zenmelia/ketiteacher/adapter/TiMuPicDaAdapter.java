/*
 * Builds square picture thumbnails for a grid from the same cell layout as TiMuPicAdapter. It
 * subtracts 70 rather than 80 from the screen width, which makes the cells slightly larger.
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

public class TiMuPicDaAdapter extends BaseListAdapter<Picture> {
    private Context context;

    public TiMuPicDaAdapter(Context context, ArrayList<Picture> data) {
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

        // (screen width - 70) / 4 truncates, so a width of 1080 gives 1010 / 4 = 252 pixels per
        // side. The cast requires LinearLayout params on the image, and the 5-pixel left and right
        // margins sit outside that size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.iv.getLayoutParams();
        int width = ScreenUtils.getScreenWidth(context);
        params.width = (width - 70) / 4;
        params.height = (width - 70) / 4;
        params.setMargins(5, 0, 5, 0);
        holder.iv.setLayoutParams(params);

        // An empty or null URL shows the placeholder drawable; otherwise the image is loaded
        // through displayImage. Either branch overwrites the recycled cell's old image.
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
