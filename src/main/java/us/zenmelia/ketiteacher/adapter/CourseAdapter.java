package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.obj.Course;

/**
 * Grid of course names; a selected course shows in the selected state of its cell.
 */
public class CourseAdapter extends BaseListAdapter<Course> {

    public CourseAdapter(Context context, ArrayList<Course> list) {
        // -1: cells hold text only.
        super(context, list, -1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_course, null);
            holder.txt = (TextView) convertView.findViewById(R.id.course_item_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text and selected state are both set on every bind, since a recycled cell keeps the
        // state of the course it showed before.
        holder.txt.setText(mList.get(position).getName());
        // The layout's colour and background selectors draw the chosen look.
        holder.txt.setSelected(mList.get(position).isSelected());
        return convertView;
    }

    private class ViewHolder {
        private TextView txt;
    }
}
