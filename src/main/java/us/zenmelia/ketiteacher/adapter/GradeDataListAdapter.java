/*
 * Lists class materials, with each row showing a type icon, title and creation time. Row taps are
 * reported with their position to the registered listener. The adapter keeps no state beyond the
 * list held by the base class.
 */
package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.obj.GradeDataListObj;

public class GradeDataListAdapter extends BaseListAdapter<GradeDataListObj> {

	private Context context;

	public GradeDataListAdapter(Context context,
			ArrayList<GradeDataListObj> list) {
		super(context, list, -1);
		this.context = context;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_grade_data_list, null);
			holder.iv_data_type = (ImageView) convertView
					.findViewById(R.id.iv_data_type);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_data_time = (TextView) convertView
					.findViewById(R.id.tv_data_time);
			holder.view = convertView.findViewById(R.id.view);
			holder.rl_data_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_data_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only a type equal to "作业" gets the zuoyebiaoshi icon; any other value gets
		// ziliaobiaoshi. Calling equals on the literal means a null type picks the second icon
		// instead of throwing.
		if ("作业".equals(mList.get(position).getType())) {
			holder.iv_data_type.setImageResource(R.drawable.zuoyebiaoshi);
		} else {
			holder.iv_data_type.setImageResource(R.drawable.ziliaobiaoshi);
		}	
		holder.tv_title.setText(mList.get(position).getTitle());
		holder.tv_data_time.setText(mList.get(position).getCreate_at());
		
		// The listener is replaced on every bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		holder.rl_data_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Nothing happens when no listener is registered.
					listener.onCustomerListener(v, position);
				}				
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_data_type;
		private TextView tv_title;
		private TextView tv_data_time;
		private View view;
		private RelativeLayout rl_data_item;
	}
}
