/*
 * Shows one teacher's profile fetched from the server. findViews binds the views, reads the
 * "teacherid" extra and calls getTeacherData, which queues a ThreadTask on ThreadPoolManager after
 * showing a progress dialog. The task answers through handler with the codes TOk, Fail or EMPTY;
 * handler dismisses the dialog and, on TOk, stores the parsed TeacherDataObj in tdobj before
 * showTeacherData copies its fields into the views. onClick either closes the screen or opens
 * MSAlbumActivity with the same teacher id.
 */
package us.zenmelia.ketiteacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.TeacherDataObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;

public class TeacherInfoActivity extends BaseActivity implements View.OnClickListener
{
	private RelativeLayout rl_back;
	private LinearLayout ll_teacher_album;
	private ImageView iv_teacher_touxaing;//头像
	private TextView tv_teacherinfo_id;//id
	private TextView tv_nickname;//昵称
	private TextView tv_real_name;//真实姓名
	private TextView tv_gender;//性别
	private TextView tv_area;//地区
	private TextView tv_jianjie;//简介
	private TextView tv_gradecourse;//年级学科
	private CustomProgressDialog dialog;
	/**
	 * Message codes read by handler's switch, so each must stay distinct; getTeacherData hands
	 * TOk, Fail and EMPTY to the task.
	 */
	private final int TOk=1;
	private final int Ok=2;	
	private final int Fail=-1;
	private final int EMPTY=-2;
	public ArrayList<String> teacherList = new ArrayList<String>();
	/**
	 * Filled from the intent extra in findViews and forwarded to the album screen on click.
	 */
	private String teacherid="";
	/**
	 * Teacher record from the last successful response; showTeacherData reads every field from it.
	 */
	private TeacherDataObj tdobj;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Runs before the switch, so the dialog closes for every code.
			dialog.dismiss();
			BaseModel res = (BaseModel) msg.obj;
			switch (msg.what)
			{
				case Ok:
					if(res.getData()!=null){
						
					}
					break;
				case TOk:
					// The cast matches the TypeToken BaseModel<TeacherDataObj> given to the task
					// in getTeacherData.
					tdobj=(TeacherDataObj) res.getData();
					if(tdobj!=null){
						
					}					
					showTeacherData();								
					break;
				case Fail:
					if (res != null)
					{
						ToastUtil.ShortToast(TeacherInfoActivity.this, res.getMessage());
					}
					dialog.dismiss();
					break;
				case EMPTY:					
					ToastUtil.ShortToast(TeacherInfoActivity.this, "服务器异常,请稍后再试");		
					break;
			}
         
	     
		}

	};
	@Override
	protected int getContentViewId() {
		return R.layout.activity_teacherinfo;
	}

	@Override
	protected void findViews() {
		dialog = CustomProgressDialog.createDialog(this, "正在加载...");
		// getStringExtra returns null when the extra was not supplied.
		teacherid = getIntent().getStringExtra("teacherid");
		rl_back=(RelativeLayout) findViewById(R.id.back);
		ll_teacher_album=(LinearLayout) findViewById(R.id.teacher_album);
		iv_teacher_touxaing=(ImageView) findViewById(R.id.teacher_touxaing);
		tv_teacherinfo_id=(TextView) findViewById(R.id.teacherinfo_id);
		tv_nickname=(TextView) findViewById(R.id.nickname);
		tv_real_name=(TextView) findViewById(R.id.real_name);
		tv_gender=(TextView) findViewById(R.id.gender);
		tv_area=(TextView) findViewById(R.id.area);
		tv_jianjie=(TextView) findViewById(R.id.jianjie);
		tv_gradecourse=(TextView) findViewById(R.id.gradecourse);
		// The request starts only after the dialog and all views exist, because handler uses them.
		getTeacherData();
		
	}

	private void getTeacherData() {
		// Offline, only a toast appears: no dialog, no request, and handler is never called.
		if (!NetUtil.isNetConnected(this))
		{
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
			return;
		}
		dialog.show();
		String teacherid=getIntent().getStringExtra("teacherid");
		// The id is appended to the query string as is; params stays empty, so the id travels only
		// in the URL.
		String url = "https://api.teacher-host.example:81/tike/api/member/info?member_id="+teacherid;
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> fileParams = new HashMap<String, String>();
		
		// The anonymous subclass keeps the generic type so the response data can be parsed into
		// TeacherDataObj.
		Type type = new TypeToken<BaseModel<TeacherDataObj>>()
		{
		}.getType();
		ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, TOk, Fail, EMPTY);
		ThreadPoolManager.getInstance().addTask(task);		
	}
	/**
	 * 显示老师网络数据
	 */
	private void showTeacherData() {
		// TextUtils.isEmpty is true for null or "", so a missing photo falls back to the default
		// avatar.
		if(TextUtils.isEmpty(tdobj.getPhoto())){
			iv_teacher_touxaing.setImageResource(R.drawable.user_pic_default);
		}else{
			displayImage(iv_teacher_touxaing, tdobj.getPhoto());
		}
		if(TextUtils.isEmpty(tdobj.getUser_sn())){
			tv_teacherinfo_id.setText("");
		}else{
			tv_teacherinfo_id.setText(tdobj.getUser_sn());
		}
		
		if(TextUtils.isEmpty(tdobj.getNickname())){
			tv_nickname.setText("");
		}else{
			tv_nickname.setText(tdobj.getNickname());
		}
		
		// The real name shows only when is_open is "y"; "n" blanks it, and any other value leaves
		// the view unchanged.
		if(TextUtils.isEmpty(tdobj.getIs_open())){
			tv_real_name.setText("");
		}else if(tdobj.getIs_open().equals("y") ){
			tv_real_name.setText(tdobj.getTruename());
		}else if(tdobj.getIs_open().equals("n")){
			tv_real_name.setText("");
			
		}
		// Maps "female" and "male" to Chinese labels; any other value leaves the text unchanged.
		if(TextUtils.isEmpty(tdobj.getGender())){
			tv_gender.setText("");
		}else if(tdobj.getGender().equals("female")){
			tv_gender.setText("女");
		}else if(tdobj.getGender().equals("male")){
			tv_gender.setText("男");
		}
		
		if(TextUtils.isEmpty(tdobj.getArea())){
			tv_area.setText("");
		}else {
			tv_area.setText(tdobj.getArea());
		}
		if(TextUtils.isEmpty(tdobj.getIntroduction())){
			tv_jianjie.setText("");
		}else{
			tv_jianjie.setText(tdobj.getIntroduction());
		}
		
		if(TextUtils.isEmpty(tdobj.getCourse_name())){
			tv_gradecourse.setText("");
		}else{
			tv_gradecourse.setText(tdobj.getCourse_name());
		}
	}
	/**
	 * 网络加载图片的方法
	 * @param imageView
	 * @param url 网络地址
	 */
	private void displayImage(ImageView imageView,String url){
		// Caches in memory and on disk, clears the view before loading, and decodes as RGB_565,
		// two bytes per pixel instead of four.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
       	.cacheInMemory(true)
         .resetViewBeforeLoading(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	@Override
	protected void init() {
		rl_back.setOnClickListener(this);
		ll_teacher_album.setOnClickListener(this);
	    
	}

	@Override
	public void onClick(View v) {
		// Matches by view reference, not by id.
		if (v == rl_back) {
			finish();
		}else if(v==ll_teacher_album){
			Intent intent =new Intent(TeacherInfoActivity.this,MSAlbumActivity.class);
			intent.putExtra("teacherid", teacherid);
			startActivity(intent);
		}
	}

}
