/*
 * Lists attachment rows labelled "附件" plus a 1-based number, with the text after the last slash of
 * each URL as the name. Rows are reused through a ViewHolder kept in the view tag.
 */
package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.obj.AccesseryInfo;

/**
 * Numbered rows of attachments, each showing the file name from its URL.
 */
public class DataImageAdapter extends BaseListAdapter<AccesseryInfo> {

    public DataImageAdapter(Context context, ArrayList<AccesseryInfo> list) {
        super(context, list, -1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fr_data_image_item, null);
            holder.tv_paixu = (TextView) convertView.findViewById(R.id.tv_paixu);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String url = mList.get(position).getUrl();
        // Position 0 shows "附件1".
        holder.tv_paixu.setText("附件" + (position + 1));
        // lastIndexOf gives -1 when there is no slash, so + 1 keeps the whole URL.
        // ".../docs/plan.pdf" shows "plan.pdf".
        holder.tv_name.setText(url.substring(url.lastIndexOf('/') + 1));
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_paixu;
        private TextView tv_name;
    }
}
