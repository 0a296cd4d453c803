/*
 * Shows one question with its answer and, when present, its arbitration outcome, fetched from the
 * server by question id. findViews reads the id from the launching intent, starts the loading
 * animation, queues a ThreadTask that carries this handler and the Ok, Fail and EMPTY codes, and
 * binds two picture grids to lists that the handler later fills. The handler switches on the
 * message code: Ok fills every view from the SubjectInfo payload, Fail and EMPTY show toasts, and
 * Pic_Ok, posted by grid taps, opens BanerActivity on the tapped picture.
 */
package us.zenmelia.ketiteacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class CoinedActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private RelativeLayout back;
	private ImageView show_qiang,gender_qiang;
	private String question_id;
	private TextView course_name, shang_number, da_number, day_time, tv_centent, time, qiang_input, tv_da_name, time_ago_qiang;
	private ImageView iv_da,pb;
	/**
	 * list holds the question's pictures and listDa holds the answer's pictures; both are created
	 * in findViews and handed to the adapters, so new pictures appear only through the handler's
	 * addAll followed by notifyDataSetChanged.
	 */
	public ArrayList<Picture> list,listDa;
	private MyGridView timu_item_gv,fr_timu_da_gv;
	private TiMuPicAdapter adapter;
	private TiMuPicDaAdapter daadapter;
	private LinearLayout ll_arbitrate_tijiao_time,ll_arbitrate_type,ll_arbitrate_time,ll_arbitrate_jieguo,ll_arbitrate_beizhu;
	private TextView arbitrate_debishu,arbitrate_tijiao_time,arbitrate_type,arbitrate_time,arbitrate_jieguo,arbitrate_beizhu;
	/**
	 * Message codes. Ok, Fail and EMPTY are handed to ThreadTask for the request outcome, while
	 * only onItemClick sends Pic_Ok; the four values must stay distinct because handleMessage
	 * switches on them.
	 */
	private final int Ok = 1;
	private final int Fail = -1;
	private final int EMPTY = -2;
	private final int Pic_Ok = 10;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress image is hidden on every message, including Pic_Ok; for Pic_Ok msg.obj
			// is null and the cast result goes unused.
			pb.setVisibility(View.GONE);
			BaseModel<SubjectInfo> res = (BaseModel<SubjectInfo>) msg.obj;
			switch (msg.what) {
			case Ok:
				SubjectInfo si=res.getData();
				// A null teacher id picks the logo_qiang badge, and any other value picks logo_da.
				if (si.getTeacher_id()==null){
					show_qiang.setImageResource(R.drawable.logo_qiang);
				}else {
					show_qiang.setImageResource(R.drawable.logo_da);
				}
				// The grade and course ids are joined with no separator.
				course_name.setText(si.getGrade_id()+si.getCourse_id());
				shang_number.setText( si.getBounty());
				da_number.setText(si.getReply());
				// expire_at is in seconds, and multiplying by 1000 gives the milliseconds Date
				// expects, e.g. 1500000000 becomes 1500000000000; Long.parseLong throws on a null
				// or non-numeric value.
				long expireTime = Long.parseLong(si.getExpire_at())*1000;
                // java.sql.Date is a java.util.Date subclass, so the formatter below still prints
                // both date and time from these milliseconds.
                Date date = new Date(expireTime);//注意这里带的是long
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				day_time.setText(formatter.format(date));
				ArrayList<Picture> picture = si.getPicture();
				// Pictures are appended to the list the adapter already holds rather than
				// replacing it, and the grid refreshes only after notifyDataSetChanged below.
				list.addAll(picture);
				tv_centent.setText(si.getKeyword());
				time.setText(si.getTimestr());
				Answer ar = si.getAnswer();
				qiang_input.setText(ar.getContent());
				displayImage(iv_da, si.getPhoto());
				if ("female".equals(si.getGender())){
					gender_qiang.setImageResource(R.drawable.sex_girl);
				}else {
					gender_qiang.setImageResource(R.drawable.sex_man);
				}
				// Names of up to four characters are shown whole; longer ones keep three
				// characters plus "...", e.g. "ABCDE" becomes "ABC...".
				if (si.getTruename().length() <= 4) {
					tv_da_name.setText(si.getTruename());
				} else {
					tv_da_name.setText(si.getTruename().substring(0, 3) + "...");
				}
			         // The answer's creation time follows the same seconds-to-milliseconds rule as
			         // the expiry time.
			         long answerTime = Long.parseLong(ar.getCreate_at())*1000;
			         time_ago_qiang.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(answerTime)));
				ArrayList<Picture> pictureDa = si.getAnswer().getPicture();
				listDa.addAll(pictureDa);
				
				adapter.notifyDataSetChanged();
				daadapter.notifyDataSetChanged();
				
				// The bounty is shown in the arbitration section whether or not an arbitration
				// exists.
				arbitrate_debishu.setText(si.getBounty());
				// A non-empty arb_submit marks an arbitrated question, and arb_at must then also
				// be a numeric seconds value; the result reads 得币 only when status equals
				// "reward". Without arb_submit the five arbitration rows are hidden instead.
				if (!TextUtils.isEmpty(si.getArb_submit())){
					//仲裁
					long arbSubmitTime = Long.parseLong(si.getArb_submit())*1000;
					arbitrate_tijiao_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(arbSubmitTime)));
					arbitrate_type.setText(si.getArb_reason());
	                long arbTime = Long.parseLong(si.getArb_at())*1000;
	                arbitrate_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(arbTime)));
	                if (si.getStatus().equals("reward")){
	                	arbitrate_jieguo.setText("得币");
	                }else{
	                	arbitrate_jieguo.setText("不得币");
	                }
	                arbitrate_beizhu.setText(si.getArb_remark());
				}else{
					//没有仲裁
					ll_arbitrate_tijiao_time.setVisibility(View.GONE);
					ll_arbitrate_type.setVisibility(View.GONE);
					ll_arbitrate_time.setVisibility(View.GONE);
					ll_arbitrate_jieguo.setVisibility(View.GONE);
					ll_arbitrate_beizhu.setVisibility(View.GONE);
				}
				break;
			case Fail:
				// Fail shows the server's own message from the reply, and EMPTY below shows a
				// fixed server-error text.
				ToastUtil.ShortToast(CoinedActivity.this, res.getMessage());
				break;
			case EMPTY:
				ToastUtil.ShortToast(CoinedActivity.this, "服务器异常,请稍后再试");
				break;
			case Pic_Ok:
				// Pic_Ok carries its position and picture list in the message's data bundle rather
				// than in msg.obj, and forwards both to BanerActivity.
				Bundle bd = msg.getData();
				Intent intent = new Intent(CoinedActivity.this, BanerActivity.class);
				intent.putExtra("position", bd.getInt("position"));
				intent.putParcelableArrayListExtra("list", bd.getParcelableArrayList("list"));
				startActivity(intent);
				break;
			}
		}
	};

	public CoinedActivity() {
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_subject_details_coined;
	}

	@Override
	protected void findViews() {
		// The launching intent must carry extras with question_id, because a null getExtras()
		// would throw here.
		question_id = getIntent().getExtras().getString("question_id");
		back = (RelativeLayout) findViewById(R.id.back);
		show_qiang = (ImageView) findViewById(R.id.show_qiang);
		course_name = (TextView) findViewById(R.id.course_name);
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
		//仲裁赏题
		arbitrate_debishu = (TextView) findViewById(R.id.arbitrate_debishu);
		arbitrate_tijiao_time = (TextView) findViewById(R.id.arbitrate_tijiao_time);
		arbitrate_type = (TextView) findViewById(R.id.arbitrate_type);
		arbitrate_time = (TextView) findViewById(R.id.arbitrate_time);
		arbitrate_jieguo = (TextView) findViewById(R.id.arbitrate_jieguo);
		arbitrate_beizhu = (TextView) findViewById(R.id.arbitrate_beizhu);
		ll_arbitrate_tijiao_time = (LinearLayout) findViewById(R.id.ll_arbitrate_tijiao_time);
		ll_arbitrate_type = (LinearLayout) findViewById(R.id.ll_arbitrate_type);
		ll_arbitrate_time = (LinearLayout) findViewById(R.id.ll_arbitrate_time);
		ll_arbitrate_jieguo = (LinearLayout) findViewById(R.id.ll_arbitrate_jieguo);
		ll_arbitrate_beizhu = (LinearLayout) findViewById(R.id.ll_arbitrate_beizhu);
		pb = (ImageView) findViewById(R.id.pb);
		// The pb background must be an AnimationDrawable; once started it keeps running, and the
		// handler only hides pb.
		AnimationDrawable ad = (AnimationDrawable) pb.getBackground();
		ad.start();
		list = new ArrayList<Picture>();
		listDa = new ArrayList<Picture>();
		// The request is queued before the adapters below are created; this works because the
		// reply is handled on the main thread only after findViews returns.
		getDataFromServer(question_id);
		timu_item_gv=(MyGridView) findViewById(R.id.fr_timu_item_gv);
		adapter = new TiMuPicAdapter(this, list);
		timu_item_gv.setAdapter(adapter);
		fr_timu_da_gv=(MyGridView) findViewById(R.id.fr_timu_da_gv);
		daadapter = new TiMuPicDaAdapter(this, listDa);
		fr_timu_da_gv.setAdapter(daadapter);
		// Both grids share this activity as their item listener, and onItemClick tells them apart
		// by the parent's view id.
		timu_item_gv.setOnItemClickListener(this);
		fr_timu_da_gv.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		back.setOnClickListener(this);
	}

	private void getDataFromServer(String question_Id) {
		// With no connection only a toast is shown and no task is queued, so the handler never
		// fills the screen.
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
		} else {
			pb.setVisibility(View.VISIBLE);
			String url = "https://www.service.example:81/tike/api/question/info";
			HashMap<String, String> params = new HashMap<String, String>();
			// No files are sent, so fileParams goes in empty, and question_id is the only request
			// parameter.
			HashMap<String, String> fileParams = new HashMap<String, String>();
			params.put("question_id", question_Id);
			// The Gson TypeToken captures the generic BaseModel<SubjectInfo> type for parsing the
			// reply, which matches the cast in handleMessage.
			Type type = new TypeToken<BaseModel<SubjectInfo>>() {
			}.getType();
			ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}

	/**
	 * Caches in memory and on disk, clears the view before loading so a previous image is not left
	 * showing, and decodes as RGB_565, which uses two bytes per pixel and has no alpha.
	 */
	protected void displayImage(ImageView imageView, String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(
				true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.fr_timu_item_gv) {
			if (list.size() > 0) {
				Message msg = Message.obtain();
				msg.what = Pic_Ok;
				Bundle bd = new Bundle();
				bd.putInt("position", position);
				bd.putParcelableArrayList("list", list);
				msg.setData(bd);
				handler.sendMessage(msg);
			}
		}
		if (parent.getId() == R.id.fr_timu_da_gv) {
			if (listDa.size() > 0) {
				Message msg = Message.obtain();
				msg.what = Pic_Ok;
				Bundle bd = new Bundle();
				bd.putInt("position", position);
				bd.putParcelableArrayList("list", listDa);
				msg.setData(bd);
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back area is registered in init, so any other id falls through.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
