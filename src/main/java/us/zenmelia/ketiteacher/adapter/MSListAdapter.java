/*
 * Binds MSListObj entries to rows inflated from item_teachecr_column and reuses recycled rows
 * through a ViewHolder kept in the view tag. Each bind sets the photo, name, introduction and a
 * gender icon; no click handling is attached here.
 */
package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.obj.MSListObj;

public class MSListAdapter extends BaseListAdapter<MSListObj> {
    private Context context;

    public MSListAdapter(Context context, ArrayList<MSListObj> data) {
        super(context, data, -1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row is inflated and its child lookups cached only when no recycled row is supplied.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_teachecr_column, null);
            holder.ll_ms_item = (LinearLayout) convertView.findViewById(R.id.mslist_item);
            holder.iv_ms_touxiang = (ImageView) convertView.findViewById(R.id.ms_touxiang);
            holder.iv_ms_gender = (ImageView) convertView.findViewById(R.id.ms_gender);
            holder.tv_ms_name = (TextView) convertView.findViewById(R.id.ms_name);
            holder.tv_ms_intro = (TextView) convertView.findViewById(R.id.ms_intro);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An empty or null photo URL shows the bundled placeholder instead of calling the image
        // loader. Setting it explicitly also replaces any image left over from the recycled row's
        // previous entry.
        if (TextUtils.isEmpty(mList.get(position).getPhoto())) {
            holder.iv_ms_touxiang.setImageResource(R.drawable.mingshituxiang);
        } else {
            ImageLoader.getInstance().displayImage(mList.get(position).getPhoto(), holder.iv_ms_touxiang, options);
        }
        holder.tv_ms_name.setText(mList.get(position).getTruename());
        holder.tv_ms_intro.setText(mList.get(position).getIntroduction());
        // Gender is matched exactly against "male" and "female". Any other value, including null,
        // clears the icon so a recycled row does not keep the previous entry's image.
        if("male".equals(mList.get(position).getGender())){
            holder.iv_ms_gender.setImageResource(R.drawable.nan);
        }else if("female".equals(mList.get(position).getGender())){
            holder.iv_ms_gender.setImageResource(R.drawable.nv);
        }else{
            holder.iv_ms_gender.setImageDrawable(null);
        }
        return convertView;
    }

    private class ViewHolder {
        private LinearLayout ll_ms_item;
        private ImageView iv_ms_gender;
        private ImageView iv_ms_touxiang;
        private TextView tv_ms_name;
        private TextView tv_ms_intro;
    }
}
