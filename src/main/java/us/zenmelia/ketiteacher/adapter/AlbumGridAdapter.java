/*
 * Binds album entries into a grid of square thumbnails. Each URL is loaded through the shared
 * image loader, with a placeholder drawable when the URL is empty. The list it holds is the
 * caller's own list, so entries the caller adds appear after notifyDataSetChanged.
 */
package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.obj.AlbumObj;
import us.zenmelia.ketiteacher.utils.ScreenUtils;

public class AlbumGridAdapter extends BaseListAdapter<AlbumObj> {
	private ArrayList<AlbumObj> list;
	private Context context;

	public AlbumGridAdapter(Context context, ArrayList<AlbumObj> list) {
		super(context, list, -1);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.activity_album_gridview_item_teacher, null);
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.album_pic);
			holder.iv_pic_bar = (ImageView) convertView
					.findViewById(R.id.pic_bar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int screenWidth = ScreenUtils.getScreenWidth(context);
		// Four cells share the screen width minus 32 pixels. For example, a 1080-pixel screen
		// gives (1080 - 32) / 4 = 262, and the height is set to the same value so each cell is
		// square.
		int width = (screenWidth - 32) / 4;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iv_image.getLayoutParams();
		params.width = width;
		params.height = width;
		holder.iv_image.setLayoutParams(params);
		// Both branches set the image, so a recycled cell never keeps the previous entry's
		// picture.
		if (TextUtils.isEmpty(list.get(position).getUrl())) {
			holder.iv_image.setImageResource(R.drawable.imgbg);
		} else {
			ImageLoader.getInstance().displayImage(list.get(position).getUrl(),
					holder.iv_image, options);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_image;
		private ImageView iv_pic_bar;
	}

}
