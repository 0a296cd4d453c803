/*
 * Binds a list of ClassListObj records to rows inflated from item_grade. getView reuses a recycled
 * row when one is passed in and reads its child views from the ViewHolder stored in the view tag;
 * otherwise it inflates a new row and caches those lookups. Each bind fills the name, school,
 * member count and status, picks an icon from is_school, and sends taps on the row container to
 * the listener field with the row position.
 */
package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.obj.ClassListObj;

public class GradeListAdapter extends BaseListAdapter<ClassListObj> {
    private Context context;

    public GradeListAdapter(Context context, ArrayList<ClassListObj> data) {
        super(context, data, -1);
        this.context = context;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no row can be recycled, so the layout is inflated and each
        // child is found once; keeping the holder in the tag lets later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_grade, null);
            holder.tv_grade_school = (TextView) convertView.findViewById(R.id.tv_grade_school);
            holder.tv_school_name = (TextView) convertView.findViewById(R.id.tv_school_name);
            holder.iv_grade_type = (ImageView) convertView.findViewById(R.id.iv_grade_type);
            holder.iv_down = (ImageView) convertView.findViewById(R.id.iv_down);
            holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
            holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.rl_class_item = (RelativeLayout) convertView.findViewById(R.id.rl_class_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Names longer than 9 characters are cut to their first 9 plus "...", so a 12-character
        // name shows 9 characters and the ellipsis, while a name of exactly 9 is shown unchanged.
        if (mList.get(position).getName().length() > 9) {
            holder.tv_grade_school.setText(mList.get(position).getName().substring(0, 9) + "...");
        } else {
            holder.tv_grade_school.setText(mList.get(position).getName());
        }
        holder.tv_school_name.setText(mList.get(position).school);
        // Only the exact string "y" selects the first icon; any other value, null included, takes
        // the else branch.
        if ("y".equals(mList.get(position).is_school)) {
            holder.iv_grade_type.setBackgroundResource(R.drawable.xuexiaobanjibiaoshi);
        } else {
            holder.iv_grade_type.setBackgroundResource(R.drawable.feixuexiaobanjibiaoshi);
        }
        holder.iv_down.setBackgroundResource(R.drawable.xiayibu);
        holder.tv_person.setText("人");
        holder.tv_number.setText(mList.get(position).member);
        // Both branches set visibility because rows are recycled: a row hidden for an empty or
        // null status must be shown again when it is reused for an entry that has one.
        if (TextUtils.isEmpty(mList.get(position).getStatus())) {
            holder.tv_status.setVisibility(View.GONE);
        } else {
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_status.setText(mList.get(position).getStatus());
        }

        // The listener is replaced on every bind, so the captured position matches the row this
        // recycled view currently shows.
        holder.rl_class_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCustomerListener(v, position);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_grade_school;
        private TextView tv_school_name;
        private ImageView iv_grade_type;
        private ImageView iv_down;
        private TextView tv_person;
        private TextView tv_number;
        private TextView tv_status;
        private RelativeLayout rl_class_item;
    }

}
