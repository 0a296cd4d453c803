/*
 * Loads one student's profile for a teacher and lets the teacher open that student's album.
 * findViews reads the student id from the launching intent, binds the views and starts the fetch
 * at once. The request is queued on ThreadPoolManager along with the handler and the Ok, Fail and
 * EMPTY codes. The handler stores the parsed StudentObj in sobj and fills the views through
 * showStudentData. init wires clicks on views, so findViews must have bound them first.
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
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.StudentObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;

public class StudentInfoActivity extends BaseActivity implements View.OnClickListener{

	
	private RelativeLayout rl_back;
	private ImageView iv_ls_pic;
	private TextView tv_id;
	private TextView tv_nick;
	private TextView tv_realname;
	private TextView tv_gender;
	private TextView tv_area;
	private TextView tv_school;
	private TextView tv_grade;
	private TextView tv_banji;
	private LinearLayout ll_teacher_album;
	private CustomProgressDialog dialog;
	private String studentid;
	private StudentObj sobj;
	/**
	 * These are the message codes given to ThreadTask; the handler's switch tells success, failure
	 * and an empty reply apart by them, so they must stay distinct.
	 */
	private final int Ok = 1;
	private final int Fail = -1;
	private final int EMPTY = -2;
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_studentinfo_techer;
	}

	@Override
	protected void findViews() {
		// The dialog must exist before getStudentData runs at the end of this method, because that
		// call shows it.
		dialog = CustomProgressDialog.createDialog(this,"正在加载...");
		// This is null if the intent has no "studentid" extra; the value becomes the member_id
		// query parameter and is passed on to the album screen.
		studentid = getIntent().getStringExtra("studentid");
		rl_back = (RelativeLayout) this.findViewById(R.id.back);
		iv_ls_pic = (ImageView) this.findViewById(R.id.st_tx);
		tv_id = (TextView) this.findViewById(R.id.stuinfo_id);
		tv_nick = (TextView) this.findViewById(R.id.nickname);
		tv_realname = (TextView) this.findViewById(R.id.real_name);
		tv_gender = (TextView) this.findViewById(R.id.gender);
		tv_area = (TextView) this.findViewById(R.id.area);
		tv_school = (TextView) this.findViewById(R.id.school);
		tv_grade = (TextView) this.findViewById(R.id.grade);
		tv_banji = (TextView) this.findViewById(R.id.banji);
		ll_teacher_album = (LinearLayout) this.findViewById(R.id.stu_album);
		getStudentData();
	}
	
    /**
     * 数据接口
     */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before the switch, so any delivered reply, even one with an
			// unknown code, closes it.
			dialog.dismiss();
			BaseModel res = (BaseModel)msg.obj;
			switch (msg.what) {
			case Ok:
				// A null payload is ignored, and the views keep what the layout gave them.
				sobj =  (StudentObj) res.getData();
				if(sobj != null){
					showStudentData();
				}
				break;

			case Fail:
				if (res != null) {
					ToastUtil.ShortToast(StudentInfoActivity.this, res.getMessage());
				}
				dialog.dismiss();
				break;
			case EMPTY:
				ToastUtil.ShortToast(StudentInfoActivity.this, "服务器异常,请稍后再试");
				break;

			default:
				break;
			}
		}

	};

	private void getStudentData() {
		// With no connection nothing is queued and the dialog is never shown, so the handler
		// receives nothing.
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
		} else {
			dialog.show();
			getIntent().getStringExtra("studentid");
			// studentid is concatenated unencoded; a null id becomes the text "null" in the query.
			String url = "https://www.school-api.example:81/tike/api/member/info?member_id=" + studentid;
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			// The anonymous TypeToken subclass keeps BaseModel<StudentObj> available at runtime,
			// so the reply's data parses as a StudentObj.
			Type type = new TypeToken<BaseModel<StudentObj>>() {
			}.getType();
			ThreadTask task = new ThreadTask(url, params, fileParams, type,
					handler, Ok, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}

	private void showStudentData() {
		if (TextUtils.isEmpty(sobj.getPhoto())) {
			iv_ls_pic.setImageResource(R.drawable.user_pic_default);
		} else {
			displayImage(iv_ls_pic, sobj.getPhoto());
		}
		if (TextUtils.isEmpty(sobj.getUser_sn())) {
			tv_id.setText("");
		} else {
			tv_id.setText(sobj.getUser_sn());
		}
		if (TextUtils.isEmpty(sobj.getNickname())) {
			tv_nick.setText("");
		} else {
			tv_nick.setText(sobj.getNickname());
		}
		// The real name shows only when is_open is "y"; empty or "n" clears it, and any other
		// value leaves the text unchanged.
		if (TextUtils.isEmpty(sobj.getIs_open())) {
			tv_realname.setText("");
		}else if(sobj.getIs_open().equals("y")){
			tv_realname.setText(sobj.getTruename());
		}else if(sobj.getIs_open().equals("n")){
			tv_realname.setText("");
		}

		// Only "female" and "male" map to a label; any other non-empty value leaves the previous
		// text.
		if (TextUtils.isEmpty(sobj.getGender())) {
			tv_gender.setText("");
		} else {
			if(sobj.getGender().equals("female")){
				tv_gender.setText("女");
			}else if(sobj.getGender().equals("male")){
				tv_gender.setText("男");
			}
		}
		if (TextUtils.isEmpty(sobj.getArea())) {
			tv_area.setText("");
		} else {
			tv_area.setText(sobj.getArea());
		}
		if (TextUtils.isEmpty(sobj.getSchool_name())) {
			tv_school.setText("");
		} else {
			tv_school.setText(sobj.getSchool_name());
		}
		if (TextUtils.isEmpty(sobj.getGrade())) {
			tv_grade.setText("");
		} else {
			tv_grade.setText(sobj.getGrade());
		}
		if (TextUtils.isEmpty(sobj.getSchoolclass())) {
			tv_banji.setText("");
		} else {
			tv_banji.setText(sobj.getSchoolclass());
		}
	}
	
	private void displayImage(ImageView imageView, String uri) {
		// Images are cached in memory and on disk, and the view is cleared before loading so an
		// old picture doesn't linger. Decoding uses RGB_565 at 2 bytes per pixel, half of
		// ARGB_8888, with no alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).resetViewBeforeLoading(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(uri, imageView, options);

	}

	@Override
	protected void init() {
		rl_back.setOnClickListener(this);
		ll_teacher_album.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference, so only the two views registered in init react.
		if (v == ll_teacher_album) {
			Intent intent = new Intent(this, XSAlbumActivity.class);
			intent.putExtra("studentid", studentid);
			startActivity(intent);
		} else if (v == rl_back) {
			this.finish();
		}
	}
}
