/*
 * Binds each name string directly into a row's text view and reuses rows through a ViewHolder kept
 * in the view tag.
 */
package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.R;

/**
 * Plain rows with the names of the students who were notified.
 */
public class NoticeStudentAdapter extends BaseListAdapter<String> {

    public NoticeStudentAdapter(Context context, ArrayList<String> names) {
        // -1: the rows carry no images, so there is no placeholder.
        super(context, names, -1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fr_data_notice_student_item, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The list is held by reference, so the owner must call notifyDataSetChanged after
        // changing it.
        holder.tv_name.setText(mList.get(position));
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_name;
    }
}
