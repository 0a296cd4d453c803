/*
 * Binds TiMuListObj entries to rows from act_timu_listitem. Each row shows grade and course, a
 * formatted expiry time, bounty and reply counts, a keyword, author details and a grid of attached
 * pictures. A tap on a grid picture sends a message to the Handler given to the constructor, while
 * a tap on the answer button goes to the listener field with the row position. Rows are recycled
 * through a ViewHolder in the view tag, so every bind resets each view and listener.
 */
package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.obj.Picture;
import us.zenmelia.ketiteacher.obj.TiMuListObj;
import us.zenmelia.ketiteacher.utils.DateUtil;
import us.zenmelia.ketiteacher.view.MyGridView;

public class TiMuAdapter extends BaseListAdapter<TiMuListObj> {
    private Context context;
    private Handler handler;

    public TiMuAdapter(Context context, ArrayList<TiMuListObj> data, Handler handler) {
        super(context, data, -1);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.act_timu_listitem, null);
            holder.qiangdaTime = (TextView) convertView.findViewById(R.id.act_timu_listitem_restrict_time);
            holder.timuName = (TextView) convertView.findViewById(R.id.act_timu_listitem_course);
            holder.shang_count = (TextView) convertView.findViewById(R.id.act_timu_listitem_shang_count);
            holder.da_count = (TextView) convertView.findViewById(R.id.act_timu_listitem_da_count);
            holder.centent = (TextView) convertView.findViewById(R.id.act_timu_listitem_centent);
            holder.authorName = (TextView) convertView.findViewById(R.id.act_timu_listitem_author_name);
            holder.publishTime = (TextView) convertView.findViewById(R.id.act_timu_listitem_publish_time);
            holder.type_qiang = (ImageView) convertView.findViewById(R.id.act_timu_listitem_type_qiang);
            holder.iv_author = (ImageView) convertView.findViewById(R.id.act_timu_listitem_author_image);
            holder.iv_authorSex = (ImageView) convertView.findViewById(R.id.act_timu_listitem_author_sex);
            holder.answer = (TextView) convertView.findViewById(R.id.act_timu_listitem_btn_answers);
            holder.gv = (MyGridView) convertView.findViewById(R.id.act_timu_listitem_gv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Grade and course are joined with no separator.
        holder.timuName.setText(mList.get(position).getGrade() + mList.get(position).getCourse());

        // getExpire_at must hold a decimal number string, since Long.parseLong throws
        // NumberFormatException for null, empty or non-numeric text and that would end this bind.
        // The parsed value is formatted with the pattern yyyy-MM-dd HH:mm.
        String time = DateUtil.dateFormat(Long.parseLong(mList.get(position).getExpire_at()), "yyyy-MM-dd HH:mm");
        holder.qiangdaTime.setText(time);
        holder.shang_count.setText(mList.get(position).getBounty());
        holder.da_count.setText(mList.get(position).getReply());
        holder.centent.setText(mList.get(position).getKeyword());
        holder.authorName.setText(mList.get(position).getTruename());
        holder.publishTime.setText(mList.get(position).getTimestr());
        if (TextUtils.isEmpty(mList.get(position).getPhoto())) {
            holder.iv_author.setImageResource(R.drawable.user_pic_default);
        } else {
            displayImage(holder.iv_author, mList.get(position).getPhoto());
        }
        // Only the exact string "female" selects nv; every other value, null included, shows nan.
        if ("female".equals(mList.get(position).getGender())) {
            holder.iv_authorSex.setImageResource(R.drawable.nv);
        } else {
            holder.iv_authorSex.setImageResource(R.drawable.nan);
        }
        // An empty or null teacher id selects qiang and qiangda, and a non-empty one selects da
        // and dati. Both branches set both images, so a recycled row is fully reset.
        if (TextUtils.isEmpty(mList.get(position).getTeacher_id())) {
            holder.type_qiang.setImageResource(R.drawable.qiang);
            holder.answer.setBackgroundResource(R.drawable.qiangda);
        } else {
            holder.type_qiang.setImageResource(R.drawable.da);
            holder.answer.setBackgroundResource(R.drawable.dati);
        }
        // A new TiMuPicAdapter is built on every bind from this entry's picture list, so the
        // nested grid always matches the current row.
        TiMuPicAdapter adapter = new TiMuPicAdapter(context, mList.get(position).getPicture());
        holder.gv.setAdapter(adapter);
        // The outer row position is captured here, while picPosition is the tapped cell within the
        // nested grid.
        holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int picPosition,  long id) {
                if(mList.size() > 0){
                    ArrayList<Picture> picture = mList.get(position).getPicture();
                    if(picture.size() >0){
                        // The message uses what = 10 and stores the tapped index under "position"
                        // and the whole picture list under "list", so the receiving handler must
                        // use the same code and keys. putParcelableArrayList requires Picture to
                        // be Parcelable.
                        Message msg = Message.obtain();
                        msg.what = 10;
                        Bundle bd = new Bundle();
                        bd.putInt("position", picPosition);
                        bd.putParcelableArrayList("list", picture);
                        msg.setData(bd);
                        handler.sendMessage(msg);
                    }
                }
            }
        });

        // Set again on every bind so a click reports the row now shown, not the row this view was
        // first inflated for.
        holder.answer.setOnClickListener(new View.OnClickListener() {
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
        public TextView qiangdaTime;
        public TextView timuName;
        public TextView shang_count;
        public TextView da_count;
        public TextView centent;
        public TextView authorName;
        public TextView publishTime;
        public ImageView type_qiang;
        public ImageView iv_author;
        public ImageView iv_authorSex;
        private TextView answer;
        private TextView refuse;
        private MyGridView gv;
    }
}
