/*
 * Lists picked file paths by their file name. Taps on a row's delete icon go to the
 * OnCustomListener with that row's position; the row itself gets no click handler here.
 */
package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.R;

/**
 * Rows of picked files showing the file name, each with a delete button.
 */
public class UploadPicAdapter extends BaseListAdapter<String> {

    public UploadPicAdapter(Context context, ArrayList<String> picPaths) {
        super(context, picPaths, -1);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.upload_pic_layout, null);
            holder.pic_name = (TextView) convertView.findViewById(R.id.pic_name);
            holder.del_pic = (ImageView) convertView.findViewById(R.id.del_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // "file:///sdcard/DCIM/a.jpg" shows as "a.jpg".
        String path = mList.get(position);
        // With no slash, lastIndexOf is -1 and the whole path shows.
        holder.pic_name.setText(path.substring(path.lastIndexOf('/') + 1));
        // A new listener is made on each bind, so a recycled row reports its current position.
        holder.del_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCustomerListener(v, position);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private TextView pic_name;
        private ImageView del_pic;
    }
}
