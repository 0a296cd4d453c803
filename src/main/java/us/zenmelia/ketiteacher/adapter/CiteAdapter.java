/*
 * Shows each Cite's content in a row. Clicks on the row's delete and cite buttons both go to the
 * OnCustomListener with the row position, and the clicked view is passed so the handler can tell
 * the two buttons apart.
 */
package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.obj.Cite;

/**
 * Rows of archived answers, each with a delete and a cite button.
 */
public class CiteAdapter extends BaseListAdapter<Cite> {

    public CiteAdapter(Context context, ArrayList<Cite> list) {
        // -1: no placeholder image, since these rows show no pictures.
        super(context, list, -1);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_cite, null);
            holder.centent = (TextView) convertView.findViewById(R.id.cite_item_centent);
            holder.delete = (Button) convertView.findViewById(R.id.cite_item_delete);
            holder.cite = (Button) convertView.findViewById(R.id.cite_item_cite);
            // Row views are looked up once and reused through the tag when the row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.centent.setText(mList.get(position).getContent());
        // A new listener is made on each bind, because a recycled row must report its current
        // position, not the one it was built for.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnCustomListener must be called before any click reaches here.
                listener.onCustomerListener(v, position);
            }
        };
        holder.delete.setOnClickListener(click);
        holder.cite.setOnClickListener(click);
        return convertView;
    }

    private class ViewHolder {
        private TextView centent;
        private Button delete;
        private Button cite;
    }
}
