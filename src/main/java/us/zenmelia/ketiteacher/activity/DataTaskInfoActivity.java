/*
 * Shows a file record's details (title, uploader, time, notice text, summary, attachments and send
 * list), fetched from the server by file id. findViews starts the loading animation, queues a
 * ThreadTask that holds this handler and the Ok, Fail and EMPTY codes, and binds two lists to
 * adapters; the handler's Ok case fills the views and appends to those lists. Items of type 作业
 * also show their requirement, content and deliver time. Tapping an attachment posts Pic_Ok, which
 * opens BanerInfoActivity on that attachment.
 */
package us.zenmelia.ketiteacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.adapter.DataImageAdapter;
import us.zenmelia.ketiteacher.adapter.NoticeStudentAdapter;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.AccesseryInfo;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.DataTaskInfoObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.MyListView;

public class DataTaskInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private MyListView lv, notice_lv;
	private RelativeLayout back;
	private TextView tv_title_centent, tv_upload_teacher, tv_time, tv_requirement, tv_centent, tv_task_time,
			tv_notice_info, tv_notice_summary;
	private LinearLayout ll_type, ll_data;
	/**
	 * These initial lists are replaced in findViews before the adapters are built, and the
	 * adapters and the handler then share the replacement lists.
	 */
	private ArrayList<AccesseryInfo> list = new ArrayList<AccesseryInfo>();
	private ArrayList<String> notice_list = new ArrayList<String>();
	private DataImageAdapter adapter;
	private NoticeStudentAdapter noticeadapter;
	private ImageView pb;
	private final int Ok = 1;
	private final int Fail = -1;
	private final int EMPTY = -2;
	private final int Pic_Ok = 10;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pb.setVisibility(View.GONE);
			BaseModel<DataTaskInfoObj> res = (BaseModel<DataTaskInfoObj>) msg.obj;
			switch (msg.what) {
			case Ok:
				DataTaskInfoObj dtio = res.getData();
				// The title reads as the type in brackets followed by the title, e.g. type "A" and
				// title "B" give "[A]B".
				tv_title_centent.setText("[" + dtio.getType() + "]" + dtio.getTitle());
				tv_upload_teacher.setText("上传人：" + dtio.getTeacher());
				tv_time.setText(dtio.getCreate_at());
				tv_notice_info.setText(dtio.getNotification());
				tv_notice_summary.setText(dtio.getSummary());
				//附件
				ArrayList<AccesseryInfo> accesseryList = dtio.getAccessery();
				// The attachment section is shown only when at least one attachment exists.
				if (accesseryList.size()==0){
					ll_data.setVisibility(View.GONE);
				}else{
					ll_data.setVisibility(View.VISIBLE);
				}
				list.addAll(accesseryList);
				//提醒学生
				ArrayList<String> send_list = dtio.getSend_list();
				// send_list entries are appended to the list NoticeStudentAdapter holds.
				notice_list.addAll(send_list);
				
				// Only the type "作业" fills the homework rows, and any other type hides ll_type.
				if ("作业".equals(dtio.getType())) {
					tv_requirement.setText(dtio.requirement);
					tv_centent.setText(dtio.getContent());
					tv_task_time.setText(dtio.getDeliver_at());
				} else {
					ll_type.setVisibility(View.GONE);
				}
				// Neither list shows its new entries until these notifications are sent.
				adapter.notifyDataSetChanged();
				noticeadapter.notifyDataSetChanged();
				break;
			case Fail:
				ToastUtil.ShortToast(DataTaskInfoActivity.this, res.getMessage());
				break;
			case EMPTY:
				ToastUtil.ShortToast(DataTaskInfoActivity.this, "服务器异常，请稍后再试");
				break;
				// Pic_Ok carries the position and attachment list in the data bundle and hands
				// both to BanerInfoActivity.
				case Pic_Ok:
					Bundle bd=msg.getData();
					Intent intent = new Intent(DataTaskInfoActivity.this,BanerInfoActivity.class);
					intent.putExtra("position", bd.getInt("position"));
					intent.putParcelableArrayListExtra("list", bd.getParcelableArrayList("list"));
					startActivity(intent);
					break;
			}
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.activity_data_task_info;
	}

	@Override
	protected void findViews() {
		back = (RelativeLayout) findViewById(R.id.back);
		tv_title_centent = (TextView) findViewById(R.id.tv_title_centent);
		tv_upload_teacher = (TextView) findViewById(R.id.tv_upload_teacher);
		tv_time = (TextView) findViewById(R.id.tv_time);
		//作业
		tv_requirement = (TextView) findViewById(R.id.tv_requirement);
		tv_centent = (TextView) findViewById(R.id.tv_centent);
		tv_task_time = (TextView) findViewById(R.id.tv_task_time);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		//通知
		tv_notice_info = (TextView) findViewById(R.id.tv_notice_info);
		tv_notice_summary = (TextView) findViewById(R.id.tv_notice_summary);
		//资料
		ll_data=(LinearLayout) findViewById(R.id.ll_data);
		lv = (MyListView) findViewById(R.id.lv);
		notice_lv=(MyListView) findViewById(R.id.notice_lv);
		pb=(ImageView) findViewById(R.id.pb);
		AnimationDrawable ad = (AnimationDrawable) pb.getBackground();
		ad.start();
		Intent intent = getIntent();
		// A missing file_id extra gives null, which is still put into the request parameters.
		String file_id = intent.getStringExtra("file_id");
		// The request is queued before the lists and adapters below exist; the reply is handled on
		// the main thread only after findViews returns, so the handler sees the new lists.
		getDataFromServer(file_id);
		list = new ArrayList<AccesseryInfo>();
		notice_list=new ArrayList<String>();
		adapter = new DataImageAdapter(this, list);
		noticeadapter=new NoticeStudentAdapter(this, notice_list);
		lv.setAdapter(adapter);
		notice_lv.setAdapter(noticeadapter);
	}

	private void getDataFromServer(String file_id) {
		// With no connection only a toast is shown and no task is queued, so nothing is filled in.
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
		} else {
			String url = "https://www.service.example:81/tike/api/file/info";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			params.put("file_id", file_id);
			// The Gson TypeToken captures BaseModel<DataTaskInfoObj> so the reply parses into the
			// type that handleMessage casts to.
			Type type = new TypeToken<BaseModel<DataTaskInfoObj>>() {
			}.getType();
			ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}

	@Override
	protected void init() {
		// Only the attachment list gets item clicks; the notice list has no listener.
		lv.setOnItemClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any attachment tap posts Pic_Ok with the position and the whole attachment list, and
		// nothing happens while there are no attachments.
		if (list.size()>0) {
			Message msg = Message.obtain();
			msg.what = Pic_Ok;
			Bundle bd=new Bundle();
			bd.putInt("position", position);
			bd.putParcelableArrayList("list", list);
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}
}
