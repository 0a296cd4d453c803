/*
 * Shows a question whose answer went through arbitration: the question, the first answer, and the
 * arbitration result. findViews reads "question_id", binds the views, starts the loading
 * animation, creates the two picture lists, queues the request, then attaches grid adapters to
 * those lists. The response reaches handler as Ok, Fail or EMPTY. On Ok it fills the views,
 * appends pictures to list and listDa in place, and notifies both adapters. A picture tap posts a
 * Pic_Ok message with the position and that grid's list, and handler opens BanerActivity. The
 * lists are shared with the adapters, so they are changed in place and never reassigned.
 */
package us.zenmelia.ketiteacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.adapter.TiMuPicAdapter;
import us.zenmelia.ketiteacher.adapter.TiMuPicDaAdapter;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.Answer;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.Picture;
import us.zenmelia.ketiteacher.obj.SubjectInfo;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.MyGridView;

public class UnarbitrateActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	private RelativeLayout back;
	private ImageView show_qiang;
	private TextView course_name;
	private TextView da_number;
	private TextView shang_number;
	private TextView day_time;
	private TextView tv_centent;
	private MyGridView fr_timu_da_gv;
	private MyGridView timu_item_gv;
	private TiMuPicAdapter adapter;
	private TiMuPicDaAdapter daadapter;
	/**
	 * Backing list of TiMuPicAdapter (question pictures), filled once on Ok and passed whole to
	 * BanerActivity on tap.
	 */
	public ArrayList<Picture> list;
	/**
	 * Backing list of TiMuPicDaAdapter (answer pictures), handled the same way as list.
	 */
	public ArrayList<Picture> listDa;
	private TextView time;
	private TextView qiang_input;
	private ImageView iv_da;
	private ImageView gender_qiang;
	private TextView tv_da_name;
	private TextView time_ago_qiang;
	private TextView arbitrate_debishu;
	private TextView arbitrate_tijiao_time;
	private TextView arbitrate_type;
	private TextView arbitrate_time;
	private TextView arbitrate_jieguo;
	private TextView arbitrate_beizhu;
	/**
	 * Loading indicator whose background AnimationDrawable is started in findViews; hidden on
	 * every handled message.
	 */
	private ImageView pb;
	private final int Ok = 1;
	private final int Fail = -1;
	private final int EMPTY = -2;

	/**
	 * Internal code posted only by onItemClick, never given to ThreadTask, so it must differ from
	 * Ok, Fail and EMPTY.
	 */
	private final int Pic_Ok = 10; // 显示放大图片

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Also runs for Pic_Ok, which is harmless once loading is done.
			pb.setVisibility(View.GONE);
			BaseModel res = (BaseModel) msg.obj;
			switch (msg.what)
			{
				case Ok:
				{
					SubjectInfo si = ((SubjectInfo) res.getData());
					// A null teacher id selects logo_qiang; any other value selects logo_da.
					if (si.getTeacher_id() == null)
					{
						show_qiang.setImageResource(R.drawable.logo_qiang);
					}
					else
					{
						show_qiang.setImageResource(R.drawable.logo_da);
					}
					course_name.setText(si.getGrade_id() + si.getCourse_id());
					shang_number.setText(si.getBounty());
					da_number.setText(si.getReply());
					// expire_at holds epoch seconds as text; times 1000 gives milliseconds, e.g.
					// "1700000000" becomes 1700000000000. A non-numeric value makes parseLong
					// throw.
					long expireTime = Long.parseLong(si.getExpire_at()) * 1000;
					// This Date is java.sql.Date from the imports; as a subclass of java.util.Date
					// it formats with hours and minutes like the later ones.
					Date date = new Date(expireTime);
					// Formats in the device's default time zone and locale.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					day_time.setText(formatter.format(date));
					ArrayList<Picture> picture = si.getPicture();
					// addAll appends to the adapter's list; the grid shows the pictures after
					// notifyDataSetChanged below.
					list.addAll(picture);
					tv_centent.setText(si.getKeyword());
					time.setText(si.getTimestr());
					// 第一次回答数据
					Answer ar = ((SubjectInfo) res.getData()).getAnswer();
					qiang_input.setText(ar.getContent());
					displayImage(iv_da, si.getPhoto());
					if ("female".equals(si.getGender()))
					{
						gender_qiang.setImageResource(R.drawable.sex_girl);
					}
					else
					{
						gender_qiang.setImageResource(R.drawable.sex_man);
					}	
					// Names of up to four characters appear whole; longer ones keep the first
					// three plus "...", so a five-character name shows three characters and the
					// ellipsis.
					if (si.getTruename().length() <= 4)
					{
						tv_da_name.setText(si.getTruename());
					}
					else
					{
						tv_da_name.setText(si.getTruename().substring(0, 3) + "...");
					}
					// Same seconds-to-milliseconds conversion as expire_at, applied to the
					// answer's creation time.
					long answerTime = Long.parseLong(ar.getCreate_at()) * 1000;
					time_ago_qiang.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(answerTime)));
					ArrayList<Picture> pictureDa = si.getAnswer().getPicture();
					listDa.addAll(pictureDa);
					// Both adapters are notified only after both lists are filled.
					adapter.notifyDataSetChanged();
					daadapter.notifyDataSetChanged();
					arbitrate_debishu.setText(si.getBounty());
					// Arbitration submit and decision times use the same epoch-seconds conversion.
					long arbSubmitTime = Long.parseLong(si.getArb_submit()) * 1000;
					arbitrate_tijiao_time
							.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(arbSubmitTime)));
					arbitrate_type.setText(si.getArb_reason());
					long arbTime = Long.parseLong(si.getArb_at()) * 1000;
					arbitrate_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(arbTime)));
					// 判断是否得币
					if (si.getStatus().equals("reward"))
					{
						arbitrate_jieguo.setText("得币");
					}
					else
					{
						arbitrate_jieguo.setText("未得币");
					}
					arbitrate_beizhu.setText(si.getArb_remark());
					break;
				}
				case Fail:
					ToastUtil.ShortToast(UnarbitrateActivity.this, res.getMessage());
					break;
				case EMPTY:
					ToastUtil.ShortToast(UnarbitrateActivity.this, "服务器异常,请稍后再试");
					break;
				case Pic_Ok:
					// The bundle carries the tapped position and the tapped grid's list;
					// putParcelableArrayList requires Picture to be Parcelable.
					Bundle bd = msg.getData();
					Intent intent = new Intent(UnarbitrateActivity.this, BanerActivity.class);
					intent.putExtra("position", bd.getInt("position"));
					intent.putParcelableArrayListExtra("list", bd.getParcelableArrayList("list"));
					startActivity(intent);
					break;
			}

		}
	};
	private String question_id;

	@Override
	protected int getContentViewId()
	{
		return R.layout.activity_subject_details_unarbitrate;
	}

	@Override
	protected void findViews()
	{

		question_id = getIntent().getExtras().getString("question_id");
		back = (RelativeLayout) findViewById(R.id.back);
		show_qiang = (ImageView) this.findViewById(R.id.show_qiang);
		course_name = (TextView) this.findViewById(R.id.course_name);
		shang_number = (TextView) findViewById(R.id.shang_number);
		da_number = (TextView) findViewById(R.id.da_number);
		day_time = (TextView) findViewById(R.id.day_time);
		tv_centent = (TextView) findViewById(R.id.tv_centent);
		time = (TextView) findViewById(R.id.myreward_time_ago);
		qiang_input = (TextView) findViewById(R.id.qiang_input);
		iv_da = (ImageView) findViewById(R.id.iv_da);
		gender_qiang = (ImageView) findViewById(R.id.gender_qiang);
		tv_da_name = (TextView) findViewById(R.id.tv_da_name);
		time_ago_qiang = (TextView) findViewById(R.id.time_ago_qiang);
		arbitrate_debishu = (TextView) findViewById(R.id.arbitrate_debishu);
		arbitrate_tijiao_time = (TextView) findViewById(R.id.arbitrate_tijiao_time);
		arbitrate_type = (TextView) findViewById(R.id.arbitrate_type);
		arbitrate_time = (TextView) findViewById(R.id.arbitrate_time);
		arbitrate_jieguo = (TextView) findViewById(R.id.arbitrate_jieguo);
		arbitrate_beizhu = (TextView) findViewById(R.id.arbitrate_beizhu);
		pb = (ImageView) findViewById(R.id.pb);
		((AnimationDrawable) pb.getBackground()).start();// 加载动画
		// The lists exist before the request is queued. handler runs on this thread, so no reply
		// is handled before findViews returns and the adapters below are attached.
		list = new ArrayList<Picture>();
		listDa = new ArrayList<Picture>();
		getDataFromServer(question_id);
		timu_item_gv = (MyGridView) findViewById(R.id.fr_timu_item_gv);
		adapter = new TiMuPicAdapter(this, list);
		timu_item_gv.setAdapter(adapter);
		fr_timu_da_gv = (MyGridView) findViewById(R.id.fr_timu_da_gv);
		daadapter = new TiMuPicDaAdapter(this, listDa);
		fr_timu_da_gv.setAdapter(daadapter);
		timu_item_gv.setOnItemClickListener(this);
		fr_timu_da_gv.setOnItemClickListener(this);
	}

	@Override
	protected void init()
	{
		back.setOnClickListener(this);
	}

	private void getDataFromServer(String question_Id)
	{
		// Offline, no request is sent and handler never runs.
		if (!NetUtil.isNetConnected(this))
		{
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
			return;
		}
		pb.setVisibility(View.VISIBLE);
		String url = "https://api.teacher-host.example:81/tike/api/question/info";
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> fileParams = new HashMap<String, String>();
		// Unlike the teacher screen, the id goes in the params map, not the URL.
		params.put("question_id", question_Id);
		// Keeps the generic type so the response data is parsed as SubjectInfo.
		Type type = new TypeToken<BaseModel<SubjectInfo>>()
		{
		}.getType();
		ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
		ThreadPoolManager.getInstance().addTask(task);
	}

	protected void displayImage(ImageView imageView, String url)
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Grids are told apart by parent id; the size check skips taps before the pictures have
		// loaded.
		if (parent.getId() == R.id.fr_timu_item_gv && list.size() > 0)
		{
			Message msg = Message.obtain();
			msg.what = Pic_Ok;
			Bundle bd = new Bundle();
			bd.putInt("position", position);
			bd.putParcelableArrayList("list", list);
			msg.setData(bd);
			// The screen opens through handler's Pic_Ok branch instead of here.
			handler.sendMessage(msg);
		}
		if (parent.getId() == R.id.fr_timu_da_gv && listDa.size() > 0)
		{
			Message msg = Message.obtain();
			msg.what = Pic_Ok;
			Bundle bd = new Bundle();
			bd.putInt("position", position);
			bd.putParcelableArrayList("list", listDa);
			msg.setData(bd);
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onClick(View v)
	{
		// Only the back view gets this listener, in init.
		switch (v.getId())
		{
			case R.id.back:
				this.finish();
				break;
		}
	}

}
