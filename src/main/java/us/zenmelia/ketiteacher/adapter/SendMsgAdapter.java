/*
 * Shows the picture paths in a grid, each cell with a delete mark. An add cell is appended at the
 * end while the list holds fewer than MAX pictures. Clicks on a picture, the add cell or a delete
 * mark all go to the OnCustomListener with the position, so a position equal to the list size
 * means the add cell.
 */
package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.R;

/**
 * Grid of answer pictures (local "file://" paths or URLs) followed by a "+" cell while there are
 * fewer than MAX pictures; the "+" cell is at position mList.size().
 */
public class SendMsgAdapter extends BaseListAdapter<String> {
    private static final int MAX = 4;

    public SendMsgAdapter(Context context, ArrayList<String> paths) {
        super(context, paths, -1);
    }

    @Override
    public int getCount() {
        // 3 pictures give 4 cells, the last being "+"; 4 pictures give 4 cells and no "+".
        return mList.size() < MAX ? mList.size() + 1 : mList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.act_sendmsg_item, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.gridview_iv);
            holder.delete = (ImageView) convertView.findViewById(R.id.gridview_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions below the list size are pictures; the only other position is the "+" cell.
        if (position < mList.size()) {
            displayImage(holder.iv, mList.get(position));
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            // A recycled picture cell may still be loading; that load must not cover the "+".
            ImageLoader.getInstance().cancelDisplayTask(holder.iv);
            holder.iv.setImageResource(R.drawable.add_image);
            holder.delete.setVisibility(View.GONE);
        }
        // One listener serves both views; the handler sees which view was clicked and at what
        // position.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCustomerListener(v, position);
            }
        };
        holder.iv.setOnClickListener(click);
        holder.delete.setOnClickListener(click);
        return convertView;
    }

    private class ViewHolder {
        private ImageView iv;
        private ImageView delete;
    }
}
