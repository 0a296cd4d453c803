/*
 * Lists students who can be invited; each row has a photo, an optional gender icon, a name and an
 * invite button. When a listener is registered, tapping the button reports the position and
 * records the row's invite_id in invited. The button then turns into a disabled done state.
 * getView checks the same set on every bind, so that state survives scrolling and view recycling,
 * while row taps only report the position.
 */
package us.zenmelia.ketiteacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.obj.AlreadInviteObj;

public class AlreadInviteListAdapter extends BaseListAdapter<AlreadInviteObj> {

	private Context context;
	// invite_ids of the students invited from this list, so their rows stay shown as invited.
	private HashSet<String> invited = new HashSet<String>();

	public AlreadInviteListAdapter(Context context,
			ArrayList<AlreadInviteObj> list) {
		super(context, list, -1);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_alread_lnvite, null);

			holder.iv_student = (ImageView) convertView
					.findViewById(R.id.iv_student);
			holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			holder.bt_lnvite = (Button) convertView.findViewById(R.id.bt_lnvite);
			// The button's original background is captured once per inflated view, so rebinding a
			// recycled row to a student not yet invited can restore it.
			holder.bt_lnvite_bg = holder.bt_lnvite.getBackground();

            holder.view = convertView.findViewById(R.id.view);
            holder.item_already_invite = (LinearLayout) convertView
					.findViewById(R.id.item_already_invite);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (TextUtils.isEmpty(mList.get(position).getPhoto())) {
			holder.iv_student.setImageResource(R.drawable.student_image);

		} else {
			displayImage(holder.iv_student, mList.get(position).getPhoto());
		}
		// An empty gender hides the icon; any value other than female shows the male icon.
		if (TextUtils.isEmpty(mList.get(position).getGender())) {
			holder.iv_sex.setVisibility(View.GONE);
		} else {
			holder.iv_sex.setVisibility(View.VISIBLE);
			if ("female".equals(mList.get(position).getGender())) {
				holder.iv_sex.setImageResource(R.drawable.sex_girl);
			} else {
				holder.iv_sex.setImageResource(R.drawable.sex_man);
			}
		}

		holder.tv_name.setText(mList.get(position).getTruename());
		final ViewHolder holderRef=holder;
		// Both branches set text, enabled state and background, so a recycled button never carries
		// another student's invited state.
		if (invited.contains(mList.get(position).getInvite_id())) {
			holder.bt_lnvite.setText("完成邀请");
			holder.bt_lnvite.setEnabled(false);
			holder.bt_lnvite.setBackgroundResource(R.drawable.wanchengyanqing_bg);
		} else {
			holder.bt_lnvite.setText("邀请");
			holder.bt_lnvite.setEnabled(true);
			holder.bt_lnvite.setBackgroundDrawable(holder.bt_lnvite_bg);
		}
		holder.bt_lnvite.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(final View v) {
				// Without a listener the tap does nothing, and nothing is recorded as invited. The
				// set is keyed by invite_id rather than position, so the done state follows the
				// student even if rows move.
				if (listener != null) {
					listener.onCustomerListener(v, position);
					invited.add(mList.get(position).getInvite_id());
					holderRef.bt_lnvite.setText("完成邀请");
					holderRef.bt_lnvite.setEnabled(false);
					holderRef.bt_lnvite.setBackgroundResource(R.drawable.wanchengyanqing_bg);
				}
			}
		});

		holder.item_already_invite.setOnClickListener(new View.OnClickListener() {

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
		private ImageView iv_student;
		private ImageView iv_sex;
		private TextView tv_name;
		private Button bt_lnvite;
		private Drawable bt_lnvite_bg;
		private View view;
		private LinearLayout item_already_invite;
	}

}
