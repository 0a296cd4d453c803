/*
 * Shows Come records (title, creation time, amount) in rows from act_myaccount_listitem. Rows are
 * reused through a ViewHolder in the view tag, and backgrounds are striped by position.
 */
package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.obj.Come;

public class MyAccountAdapter extends BaseListAdapter<Come> {
    private Context context;

    public MyAccountAdapter(Context context, ArrayList<Come> data) {
        super(context, data, -1);
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.act_myaccount_listitem, null);
            holder.type = (TextView) convertView.findViewById(R.id.act_myaccount_listitem_type);
            holder.time = (TextView) convertView.findViewById(R.id.act_myaccount_listitem_time);
            holder.money = (TextView) convertView.findViewById(R.id.act_myaccount_listitem_money);
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.act_myaccount_listitem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The three getter values are passed straight to setText with no formatting, so the amount
        // appears exactly as stored.
        holder.type.setText(mList.get(position).getTitle());
        holder.time.setText(mList.get(position).getCreate_at());
        holder.money.setText(mList.get(position).getAmount());

        // The stripe depends on the position, not on the recycled view, so every bind must set the
        // color. Even positions (0, 2, 4…) get #EBEBEB and odd ones #ffffff. Setting a color in
        // both branches stops a reused row from keeping the previous row's stripe.
        if (position % 2 == 0) {
            holder.ll_item.setBackgroundColor(Color.parseColor("#EBEBEB"));
        } else {
            holder.ll_item.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        return convertView;
    }

    private class ViewHolder {
        private LinearLayout ll_item;
        public TextView type;
        public TextView time;
        public TextView money;
    }
}
