/*
 * Binds each unpublished question in mList to a reused row view, holding the row's child views in
 * a ViewHolder stored as the view's tag. The icon depends on whether a teacher id is set. The
 * expiry line depends on the status: it shows either server text or a formatted expire_at. Each
 * row also gets its own picture grid. Picture taps go to the Handler passed to the constructor as
 * a Message with what 10, carrying the tapped index and the picture list in a Bundle. Row taps go
 * to the listener inherited from the base adapter.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.obj.Picture;
import us.zenmelia.ketiteacher.obj.UnpublishListObj;
import us.zenmelia.ketiteacher.utils.DateUtil;
import us.zenmelia.ketiteacher.view.MyGridView;

/**
 * Name： 未发布 adapter
 */
public class UnpublishListAdapter extends BaseListAdapter<UnpublishListObj> {
	/**
	 * 上下文
	 */
	private Context context;

	private Handler handler;

	/**
	 * 构造方法
	 * @param context
	 * @param mList
	 * @param handler
	 */
	public UnpublishListAdapter (Context context, ArrayList<UnpublishListObj> mList, Handler handler) {
		super (context, mList, -1);

		this.context=context;
		// The handler must not be null, because picture taps call sendMessage on it without a
		// check.
		this.handler=handler;

	}

	@Override
	public View getView (final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Views are only inflated when no recycled view is offered; the holder keeps the
		// findViewById results so later binds of a recycled view skip the lookups.
		if (convertView == null) {
			holder=new ViewHolder ();

			convertView=mInflater.inflate (R.layout.fr_timu_unpublish_list_item, null);
			holder.type_qiang=(ImageView) convertView.findViewById (R.id.type_qiang);
			holder.qiangdaTime=(TextView) convertView.findViewById (R.id.fr_timu_item_qiangdatime);
			holder.timuName=(TextView) convertView.findViewById (R.id.fr_timu_item_qiangdaname);
			holder.iv_xian = (ImageView) convertView.findViewById(R.id.iv_xian);
			holder.shang_count = (TextView) convertView.findViewById(R.id.fr_timu_item_qiangdashang_count);
			holder.da_count = (TextView) convertView.findViewById(R.id.fr_timu_item_qiangdahuidai_count);
			holder.centent=(TextView) convertView.findViewById (R.id.fr_timu_item_centent);
			holder.publishTime = (TextView) convertView.findViewById(R.id.fr_timu_item_time);
			holder.timuId = (TextView)convertView.findViewById(R.id.fr_timu_item_publish_id);
			holder.gv = (MyGridView)convertView.findViewById(R.id.fr_timu_item_gv);

			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.fr_timu_item);


			convertView.setTag (holder);

		} else {

			holder=(ViewHolder) convertView.getTag ();

		}

		// TextUtils.isEmpty is true for both null and "", so any question without a teacher id
		// gets the qiang icon and all others get the da icon.
		if (TextUtils.isEmpty(mList.get(position).getTeacher_id())) {
			//抢答
			holder.type_qiang.setImageResource(R.drawable.qiang);
		} else {
			//1对1
			holder.type_qiang.setImageResource(R.drawable.da);
		}

		// Grade and course are joined with no separator, so grade "G7" and course "Math" show as
		// "G7Math".
		holder.timuName.setText(mList.get(position).getGrade()+mList.get(position).getCourse());
		// For "save" or "answering", the server's expiry text is shown as is, and iv_xian is
		// hidden only when that text is the expired or returned marker; INVISIBLE keeps its layout
		// space.
		if("save".equals(mList.get(position).getStatus()) || "answering".equals(mList.get(position).getStatus())){
			if("已过期".equals(mList.get(position).getExpire_at_str()) || "已退回".equals(mList.get(position).getExpire_at_str())) {
				holder.iv_xian.setVisibility(View.INVISIBLE);

			}else {
				holder.iv_xian.setVisibility(View.VISIBLE);
			}
			holder.qiangdaTime.setText(mList.get(position).getExpire_at_str());
		} else {
			holder.iv_xian.setVisibility(View.VISIBLE);
			// Every other status parses expire_at as a long, so a null or non-numeric value throws
			// NumberFormatException here.
			String time = DateUtil.dateFormats(Long.parseLong(mList.get(position).getExpire_at()),"");
			holder.qiangdaTime.setText(time);
		}

		holder.shang_count.setText(mList.get(position).getBounty());
		holder.da_count.setText(mList.get(position).getReply());
		holder.centent.setText(mList.get(position).getKeyword());
		holder.publishTime.setText(mList.get(position).getTimestr());
		// Shows the serial with a fixed prefix, e.g. question_sn "1024" becomes "ID 1024".
		holder.timuId.setText("ID "+mList.get(position).getQuestion_sn());

		// A new picture adapter is set on every bind, so a recycled grid never keeps the previous
		// row's pictures.
		TiMuPicAdapter adapter = new TiMuPicAdapter(context, mList.get(position).getPicture());
		holder.gv.setAdapter(adapter);
		// The listener is replaced on every bind and captures this bind's final position, so a
		// recycled row reports its current question, not the one it showed before.
		holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int picPosition, long id) {
				// Nothing is sent when the list or that question's picture list is empty; the
				// receiving handler must treat what value 10 as a picture tap.
				if (mList.size()>0){
					ArrayList<Picture> picture = mList.get(position).getPicture();
					if(picture.size()>0){
						Message msg = Message.obtain();
						msg.what = 10;
						Bundle bd = new Bundle();
						bd.putInt("position",picPosition);
						bd.putParcelableArrayList("list",picture);
						msg.setData(bd);
						handler.sendMessage(msg);
					}
				}

			}
		});

		//item点击事件
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, row taps are simply ignored.
				if (listener != null)
					listener.onCustomerListener(v, position);
			}
		});

		return convertView;
	}



	/**
	 * 封装了View的对象
	 */
	private class ViewHolder {
		public ImageView iv_author,iv_authorSex,iv_xian,type_qiang;
		public TextView authorName,qiangdaTime,shang_count,da_count,centent,publishTime,timuId,timuName;
		private MyGridView gv;
		private LinearLayout ll_item;
	}


}
