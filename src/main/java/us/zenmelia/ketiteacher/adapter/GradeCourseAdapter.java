package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.obj.Grade;

/**
 * Grid of grade names; the grade whose courses are shown is in the selected state.
 */
public class GradeCourseAdapter extends BaseListAdapter<Grade> {

    public GradeCourseAdapter(Context context, ArrayList<Grade> list) {
        // -1: cells hold text only.
        super(context, list, -1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_grade_course, null);
            holder.txt = (TextView) convertView.findViewById(R.id.grade_course_item_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text and selected state are both set on every bind, since a recycled cell keeps the
        // state of the grade it showed before.
        holder.txt.setText(mList.get(position).getName());
        // The layout's colour and background selectors draw the chosen look.
        holder.txt.setSelected(mList.get(position).isSelected());
        return convertView;
    }

    private class ViewHolder {
        private TextView txt;
    }
}
