/*
 * Shows and edits a teacher's profile, saves it and submits it for audit. Each request runs as a
 * background ThreadTask that reports back to one main-thread Handler. findViews binds the views,
 * creates the lists and starts the profile load. The Ok reply fills pcobj, the province, grade and
 * bank lists, and calls setPersonData; until it arrives onClick ignores every view except back.
 * Edits live only in the views and in fields such as area_id, school_id, bankid, alGrade, alCourse
 * and the three picture paths until saveUserInfo posts them together. Only the avatar is uploaded
 * as soon as it is picked, and a successful save stores the completeness flag that gates
 * submitAudit.
 */
package us.zenmelia.ketiteacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.adapter.CourseAdapter;
import us.zenmelia.ketiteacher.adapter.GradeCourseAdapter;
import us.zenmelia.ketiteacher.adapter.ListWheelAdapter;
import us.zenmelia.ketiteacher.adapter.OnWheelChangedListener;
import us.zenmelia.ketiteacher.constant.FinalConstant;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.Bank;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.Course;
import us.zenmelia.ketiteacher.obj.Dist;
import us.zenmelia.ketiteacher.obj.Grade;
import us.zenmelia.ketiteacher.obj.IcObj;
import us.zenmelia.ketiteacher.obj.PersonalCenterObj;
import us.zenmelia.ketiteacher.obj.PublicInfoObj;
import us.zenmelia.ketiteacher.obj.School;
import us.zenmelia.ketiteacher.obj.SchoolObj;
import us.zenmelia.ketiteacher.obj.SubjectObj;
import us.zenmelia.ketiteacher.obj.UserObj;
import us.zenmelia.ketiteacher.utils.IntentUtil;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.PreferencesUtil;
import us.zenmelia.ketiteacher.utils.ResizeImage;
import us.zenmelia.ketiteacher.utils.ScreenUtils;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;
import us.zenmelia.ketiteacher.view.DateWheelView;
import us.zenmelia.ketiteacher.view.MyGridView;
import us.zenmelia.ketiteacher.view.WheelView;

/**
 * Acts as the click listener for every editable row and picture, and as the item listener of the
 * grade grid inside the grade/course popup.
 */
public class MineInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView tv_uid, tv_audit_state_teacher, tv_nickname, tv_realname, tv_gender_fix, tv_area, tv_intro,
			tv_grade_course, tv_bank_what, tv_sf_hz_id_num, tv_school, tv_bank_card_number, tv_myinfo_save,
			tv_shili;
	private LinearLayout ll_nickname_fix, ll_realname_fix, ll_gender_fix, ll_area_fix, ll_intro_fix, ll_school_fix,
			ll_grade_course_fix, ll_album_fix, ll_bank_fix, ll_bank_account_fix, ll_id_passport_card_fix, ll_pic_layout,
			ll_pic_zg_layout;
	private RelativeLayout rl_back, rl_submit_audit;
	private ImageView iv_userpic, iv_show_sf_hz_picture, iv_add_sfz_hz_pic, iv_add_teacher_zg_picture,
			iv_show_teacher_zg_picture;
	/**
	 * Progress dialog that each network request shows and the handler dismisses on every reply,
	 * whatever its code.
	 */
	private CustomProgressDialog dialog;
	/**
	 * Request codes for startActivityForResult, each matched by one case in onActivityResult;
	 * together with NIKE..SFHZNUMBER they must stay distinct from one another.
	 */
	public final static int REQUEST_CODE_CROP_ICON = 90;
	public static final int REQUEST_SFZ_HZ_ICON = 120;
	public static final int REQUEST_ZG_ICON = 145;
	public static final int CAMERA_WITH_DATA = 1000;
	public static final int GALLARY_WITH_DATA = 2000;
	public static final int CAMERA_SFZ_HZ_DATA = 100;
	public static final int PHOTO_PICKED_SFZ_DATA = 110;
	public static final int CAMERA_ZG_DATA = 130;
	public static final int PHOTO_PICKED_ZG_DATA = 140;
	/**
	 * path is the avatar file, sfzhzpath the ID or passport picture and zgzpath the certificate
	 * picture; the picTime fields hold the timestamp that names a pending camera file, so
	 * onActivityResult can rebuild the same name.
	 */
	private String path, picTime_tx, picTime_Hz, picTime_Zg, sfzhzpath, zgzpath;// 拍照上传的图片路径
	/**
	 * Wheel items for the gender dialog; saveUserInfo maps these two labels back to male and
	 * female.
	 */
	private String[] Sex = { "男", "女" };
	private PersonalCenterObj pcobj;
	/**
	 * Request codes for the single-field editor screens; onActivityResult reads each screen's
	 * returned extra under its code.
	 */
	private final int NIKE = 10, REALNAME = 20, INTRO = 30, BANKNUMBER = 40, SFHZNUMBER = 50;
	/**
	 * Message codes handed to ThreadTask and switched on in handler. Ok, SCHOK, TJOK, BCOK and
	 * Image_OK mark success of the profile load, the school list, the audit submit, the save and
	 * the avatar upload; Fail and EMPTY are shared by every request.
	 */
	private final int Ok = 1, SCHOK = 2, TJOK = 3, BCOK = -3, Fail = -1, EMPTY = -2, Image_OK = 4;
	/**
	 * Wheel data for the area dialog: provinceList is filled from the loaded profile, while
	 * cityList and areaList are rebuilt from pcobj whenever the province or city wheel moves.
	 */
	private ArrayList<SubjectObj> provinceList, cityList, areaList;
	private ArrayList<Dist> proviceobj;
	/**
	 * IDs chosen in the dialogs. province_id and city_id are set only by showAreaDialog, area_id
	 * also by the profile load, and saveUserInfo sends an empty string for any of the area IDs
	 * that is empty.
	 */
	private String province_id, city_id, area_id, school_id;
	private SchoolObj schoolObj;
	private ArrayList<School> schoolList;
	/**
	 * Banks from the profile; allbank holds their display names in the same order, so a wheel
	 * index into allbank also indexes bolist.
	 */
	private ArrayList<Bank> bolist;
	private ArrayList<Grade> allgrade = new ArrayList<Grade>();
	/**
	 * Grade objects shown in the popup; their Course objects carry the selected flags that the
	 * popup toggles.
	 */
	private ArrayList<Grade> gradelist;
	private ArrayList<Course> courselist;
	private String[] coursearry, gradearry;
	private View contentView;
	/**
	 * The popup and its content view are built on the first grade/course click and reused on later
	 * clicks.
	 */
	private PopupWindow pw_popuWindow;
	private MyGridView gv_grade, gv_course;
	private GradeCourseAdapter gradeadapter;
	private CourseAdapter courceadapter;
	/**
	 * Course and grade IDs that saveUserInfo sends; setPersonData loads them from the server and
	 * the popup's confirm button rebuilds them from the selected courses.
	 */
	private ArrayList<String> alCourse = new ArrayList<String>();
	private ArrayList<String> alGrade = new ArrayList<String>();
	private ArrayList<String> allbank = new ArrayList<String>();
	private String bankid;
	/**
	 * Whether the real name is public, "y" or "n"; set from the profile and from the real-name
	 * editor's result, and sent as is_open.
	 */
	private String isopenflag = "";

	/**
	 * Created as a field while the activity is built on the main thread, so its messages run on
	 * that thread where the views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed first for every message, so no reply leaves the progress dialog up.
			dialog.dismiss();
			BaseModel res = null;
			// Each request's ThreadTask posts its parsed BaseModel in msg.obj; the Fail case
			// checks it for null before reading its message.
			res = (BaseModel) msg.obj;
			switch (msg.what) {
			case Fail:
				if (res != null) {
					ToastUtil.ShortToast(MineInfoActivity.this, res.getMessage());
				}
				dialog.dismiss();
				break;
			case EMPTY:
				ToastUtil.ShortToast(MineInfoActivity.this, "服务器异常，请稍后再试!");
				break;
			case Ok:
				// Profile load succeeded. The lists filled here are appended to rather than
				// replaced, so findViews must have created provinceList and gradelist first.
				pcobj = (PersonalCenterObj) res.getData();
				if (pcobj != null) {
					bolist = pcobj.getBank();
					for (Bank bi : bolist) {
						allbank.add(bi.getValue());
					}
					// When no district has been chosen yet, the stored district is adopted and its
					// schools are fetched so the school dialog has data.
					if (area_id == null) {
						area_id = pcobj.getUserinfo().getDistrict_id();
						getSchoolData(area_id);
					}
					proviceobj = pcobj.getDist();
					// Copies each province into a SubjectObj, the type the area wheel adapter
					// takes.
					for (int i = 0; i < proviceobj.size(); i++) {
						SubjectObj obj = new SubjectObj();
						obj.setId(proviceobj.get(i).getId());
						obj.setName(proviceobj.get(i).getName());
						obj.setCode(proviceobj.get(i).getCode());
						provinceList.add(obj);
					}
					allgrade = pcobj.getGrade();
					gradelist.addAll(allgrade);
					// Runs last, so the bank, province and grade lists are ready before the views
					// and the grade/course IDs are set.
					setPersonData();
				}
				break;
			case SCHOK:
				// School names are appended in server order, which keeps allschool's indices in
				// step with schoolObj.getSchool() for showSchoolDialog.
				schoolObj = (SchoolObj) res.getData();
				if (schoolObj.getSchool() != null) {
					for (School si : schoolObj.getSchool()) {
						allschool.add(si.getName());
					}
				}
				break;
			case Image_OK:
				dialog.dismiss();
				break;
			case BCOK:
				// Save reply. The completeness flag stored in the cached user is what onClick
				// checks before letting the teacher submit for audit; when ic is null the cached
				// user is written back unchanged.
				IcObj ic = (IcObj) res.getData();
				if (ic != null) {
					ToastUtil.ShortToast(MineInfoActivity.this, ic.getInfo());
				}
				UserObj user = (UserObj) PreferencesUtil.getPreferences(MineInfoActivity.this, FinalConstant.KEY_USER);
				if (ic != null && ic.getComplete()) {
					user.setComplete("true");
				} else if (ic != null) {
					user.setComplete("false");
				}
				PreferencesUtil.setPreferences(MineInfoActivity.this, FinalConstant.KEY_USER, user);
				// The screen closes after any successful save reply, whether or not the profile is
				// complete.
				finish();
				break;
			case TJOK:
				// Closes only when the submit reply carries data; otherwise the screen stays open
				// with no message.
				if (res.getData() != null) {
					ToastUtil.ShortToast(MineInfoActivity.this, "提交成功");
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * School names for the school wheel; cleared when a new district is confirmed and refilled by
	 * the SCHOK reply.
	 */
	private ArrayList<String> allschool = new ArrayList<String>();
	/**
	 * Index into gradelist of the grade whose courses the popup shows; reset to 0 on each opening.
	 */
	private int currentgrade = 0;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_mine_information_teacher;
	}

	@Override
	protected void findViews() {
		// Created here because getPersonalData, called at the end of this method, shows it.
		dialog = CustomProgressDialog.createDialog(this, "正在加载...");
		tv_uid = (TextView) findViewById(R.id.myinfo_id_teacher);
		tv_audit_state_teacher = (TextView) findViewById(R.id.audit_state_teacher);
		tv_nickname = (TextView) findViewById(R.id.nickname);
		tv_realname = (TextView) findViewById(R.id.realname);
		tv_gender_fix = (TextView) findViewById(R.id.gender);
		tv_area = (TextView) findViewById(R.id.area);
		tv_school = (TextView) findViewById(R.id.school);
		tv_grade_course = (TextView) findViewById(R.id.grade_course);
		tv_bank_what = (TextView) findViewById(R.id.bank_what);
		ll_nickname_fix = (LinearLayout) findViewById(R.id.nickname_fix);
		ll_realname_fix = (LinearLayout) findViewById(R.id.realname_fix);
		ll_gender_fix = (LinearLayout) findViewById(R.id.gender_fix);
		ll_area_fix = (LinearLayout) findViewById(R.id.area_fix);
		ll_intro_fix = (LinearLayout) findViewById(R.id.intro_fix);
		tv_intro = (TextView) findViewById(R.id.intro);
		ll_school_fix = (LinearLayout) findViewById(R.id.school_fix);
		ll_grade_course_fix = (LinearLayout) findViewById(R.id.grade_course_fix);
		ll_album_fix = (LinearLayout) findViewById(R.id.album_fix);
		ll_bank_fix = (LinearLayout) findViewById(R.id.bank_fix);
		ll_bank_account_fix = (LinearLayout) findViewById(R.id.bank_account_fix);
		tv_bank_card_number = (TextView) findViewById(R.id.bank_card_number);

		ll_id_passport_card_fix = (LinearLayout) findViewById(R.id.id_passport_card_fix);

		tv_sf_hz_id_num = (TextView) findViewById(R.id.sf_hz_id_num);
		iv_show_sf_hz_picture = (ImageView) findViewById(R.id.show_sf_hz_picture);
		// Both preview pictures get the same box: the screen width minus twice dim76, and a height
		// of width * 264 / 564 in integer math. For a width of 1000 px the height is 264000 / 564
		// = 468 px.
		int screenWidth = ScreenUtils.getScreenWidth(this);
		int width = screenWidth - (int) getResources().getDimension(R.dimen.dim76) * 2;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_show_sf_hz_picture.getLayoutParams();
		params.width = width;
		params.height = width * 264 / 564;
		iv_show_sf_hz_picture.setLayoutParams(params);
		iv_show_sf_hz_picture.setMaxWidth(params.width);
		iv_show_sf_hz_picture.setMaxHeight(params.height);

		iv_show_teacher_zg_picture = (ImageView) findViewById(R.id.show_teacher_zg_picture);
		int screenWidth_zg = ScreenUtils.getScreenWidth(this);
		int width_zg = screenWidth_zg - (int) getResources().getDimension(R.dimen.dim76) * 2;
		LinearLayout.LayoutParams params_zg = (LinearLayout.LayoutParams) iv_show_teacher_zg_picture.getLayoutParams();
		params_zg.width = width_zg;
		params_zg.height = width_zg * 264 / 564;
		iv_show_teacher_zg_picture.setLayoutParams(params_zg);
		iv_show_teacher_zg_picture.setMaxWidth(params_zg.width);
		iv_show_teacher_zg_picture.setMaxHeight(params_zg.height);
		tv_shili = (TextView) findViewById(R.id.shili);

		tv_myinfo_save = (TextView) findViewById(R.id.myinfo_save);
		rl_back = (RelativeLayout) findViewById(R.id.back);
		rl_submit_audit = (RelativeLayout) findViewById(R.id.submit_audit);
		iv_userpic = (ImageView) findViewById(R.id.mine_picture);
		iv_add_sfz_hz_pic = (ImageView) findViewById(R.id.add_sfz_hz_pic);
		ll_pic_layout = (LinearLayout) findViewById(R.id.pic_layout);
		iv_add_teacher_zg_picture = (ImageView) findViewById(R.id.add_teacher_zg_picture);
		ll_pic_zg_layout = (LinearLayout) findViewById(R.id.pic_zg_layout);
		// These lists must exist before getPersonalData runs, because the Ok reply appends to
		// provinceList and gradelist.
		provinceList = new ArrayList<SubjectObj>();
		cityList = new ArrayList<SubjectObj>();
		areaList = new ArrayList<SubjectObj>();
		gradelist = new ArrayList<Grade>();
		courselist = new ArrayList<Course>();
		getPersonalData();
	}

	/**
	 * Loads the profile together with the district tree, grades and banks. With no network it only
	 * shows a toast, pcobj stays null and onClick then ignores every view except back.
	 */
	private void getPersonalData() {
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
			return;
		}
		dialog.show();
		String url = "https://www.tutorhub.example:81/app/api/member/info";
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> fileParams = new HashMap<String, String>();
		Type type = new TypeToken<BaseModel<PersonalCenterObj>>() {
		}.getType();
		// The three codes tell the worker which message to post for success, failure and an empty
		// reply.
		ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
		ThreadPoolManager.getInstance().addTask(task);
	}

	/**
	 * Copies the loaded profile into the views; empty server values become empty text, which the
	 * save checks treat as missing.
	 */
	private void setPersonData() {
		if (TextUtils.isEmpty(pcobj.getUserinfo().getPhoto())) {
			// 显示默认头像
			iv_userpic.setImageResource(R.drawable.user_pic_default);
		} else {
			displayImage(iv_userpic, pcobj.getUserinfo().getPhoto());
		}
		if (TextUtils.isEmpty(pcobj.getUserinfo().getUser_sn())) {
			tv_uid.setText("");
		} else {
			tv_uid.setText(pcobj.getUserinfo().getUser_sn());
		}
		if (TextUtils.isEmpty(pcobj.getUserinfo().getState())) {
			tv_audit_state_teacher.setText("");
		} else {
			if (pcobj.getUserinfo().getState().equals("未提交") || TextUtils.isEmpty(pcobj.getUserinfo().getState())) {
				tv_audit_state_teacher.setText(pcobj.getUserinfo().getState());
			} else {
				tv_audit_state_teacher.setText(pcobj.getUserinfo().getState());
			}
		}
		if (TextUtils.isEmpty(pcobj.getUserinfo().getNickname())) {
			tv_nickname.setText("");
		} else {
			tv_nickname.setText(pcobj.getUserinfo().getNickname());
		}
		if (TextUtils.isEmpty(pcobj.getUserinfo().getTruename())) {
			tv_realname.setText("");
		} else {
			tv_realname.setText(pcobj.getUserinfo().getTruename());
		}
		if (TextUtils.isEmpty(pcobj.getUserinfo().getGender())) {
			tv_gender_fix.setText("");
		} else {
			// "male" and "female" become the two Sex labels; any other value leaves the gender
			// view as it was.
			if (pcobj.getUserinfo().getGender().equals("male")) {
				tv_gender_fix.setText("男");
			} else if (pcobj.getUserinfo().getGender().equals("female")) {
				tv_gender_fix.setText("女");
			}
		}
		if (TextUtils.isEmpty(pcobj.getUserinfo().getArea())) {
			tv_area.setText("");
		} else {
			tv_area.setText(pcobj.getUserinfo().getArea());
		}
		if (TextUtils.isEmpty(pcobj.getUserinfo().getIntroduction())) {
			tv_intro.setText("");
		} else {
			tv_intro.setText(pcobj.getUserinfo().getIntroduction());
		}
		if (TextUtils.isEmpty(pcobj.getUserinfo().getSchool_name())) {
			tv_school.setText("");
		} else {
			tv_school.setText(pcobj.getUserinfo().getSchool_name());
		}
		if (TextUtils.isEmpty(pcobj.getUserinfo().getCourse_name())) {
			tv_grade_course.setText("");
		} else {
			tv_grade_course.setText(pcobj.getUserinfo().getCourse_name());
		}
		if (TextUtils.isEmpty(pcobj.getUserinfo().getBank_name())) {
			tv_bank_what.setText("");
		} else {
			tv_bank_what.setText(pcobj.getUserinfo().getBank_name());
		}

		if (TextUtils.isEmpty(pcobj.getUserinfo().getBank_account())) {
			tv_bank_card_number.setText("");
		} else {
			tv_bank_card_number.setText(pcobj.getUserinfo().getBank_account());
		}
		if (TextUtils.isEmpty(pcobj.getUserinfo().getId_no())) {
			tv_sf_hz_id_num.setText("");
		} else {
			tv_sf_hz_id_num.setText(pcobj.getUserinfo().getId_no());
		}
		// With no stored ID picture the add placeholder shows instead of the preview; the
		// certificate below gets the same swap.
		if (TextUtils.isEmpty(pcobj.getUserinfo().getId_photo())) {
			iv_show_sf_hz_picture.setVisibility(View.GONE);
			iv_add_sfz_hz_pic.setVisibility(View.VISIBLE);
		} else {
			iv_show_sf_hz_picture.setVisibility(View.VISIBLE);
			iv_add_sfz_hz_pic.setVisibility(View.GONE);
			displayImage(iv_show_sf_hz_picture, pcobj.getUserinfo().getId_photo());
		}
		if (TextUtils.isEmpty(pcobj.getUserinfo().getCertificate())) {
			iv_show_teacher_zg_picture.setVisibility(View.GONE);
			iv_add_teacher_zg_picture.setVisibility(View.VISIBLE);
		} else {
			iv_show_teacher_zg_picture.setVisibility(View.VISIBLE);
			iv_add_teacher_zg_picture.setVisibility(View.GONE);
			displayImage(iv_show_teacher_zg_picture, pcobj.getUserinfo().getCertificate());
		}
		// Submit button: shown for "save" and "rejected", hidden but still laid out for "standby",
		// and for any other audit value shown only when isnormal is 1, otherwise left as the
		// layout has it.
		if (pcobj.getUserinfo().getAudit().equals("save") || pcobj.getUserinfo().getAudit().equals("rejected")) {// 是否能提交
			rl_submit_audit.setVisibility(View.VISIBLE);
		} else {
			if (pcobj.getUserinfo().getAudit().equals("standby")) {
				rl_submit_audit.setVisibility(View.INVISIBLE);
			} else {
				if (pcobj.getUserinfo().getIsnormal() == 1) {
					rl_submit_audit.setVisibility(View.VISIBLE);
				}
			}
		}

		// isnormal 0 shows the state text and 1 hides the label; other values leave it as set
		// above.
		if (pcobj.getUserinfo().getIsnormal() == 0) {
			tv_audit_state_teacher.setText(pcobj.getUserinfo().getState());
		} else if (pcobj.getUserinfo().getIsnormal() == 1) {
			tv_audit_state_teacher.setVisibility(View.INVISIBLE);
		}

		// Any value other than "y" is stored as "n".
		if (pcobj.getUserinfo().getIs_open().equals("y")) {
			isopenflag = "y";
		} else {
			isopenflag = "n";
		}

		// Reset from the stored IDs so the popup and the save start from the server's selection; a
		// null array leaves its list empty.
		alGrade.clear();
		alCourse.clear();
		if (pcobj.getUserinfo().getGrade_ids() != null) {
			for (int i = 0; i < pcobj.getUserinfo().getGrade_ids().length; i++) {
				alGrade.add(pcobj.getUserinfo().getGrade_ids()[i]);
			}
		}
		if (pcobj.getUserinfo().getCourse_ids() != null) {
			for (int i = 0; i < pcobj.getUserinfo().getCourse_ids().length; i++) {
				alCourse.add(pcobj.getUserinfo().getCourse_ids()[i]);
			}
		}
	}

	/**
	 * Loads a remote image into the view with memory and disk caching. RGB_565 uses two bytes per
	 * pixel, and the view is cleared before loading so a reused view does not show its old picture
	 * meanwhile.
	 */
	private void displayImage(ImageView imageView, String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	@Override
	protected void init() {
		// Registers this activity as the click listener, so from here on
		// ll_area_fix.hasOnClickListeners() in onClick is true.
		ll_nickname_fix.setOnClickListener(this);
		ll_realname_fix.setOnClickListener(this);
		ll_gender_fix.setOnClickListener(this);
		ll_area_fix.setOnClickListener(this);
		ll_intro_fix.setOnClickListener(this);
		ll_school_fix.setOnClickListener(this);
		ll_grade_course_fix.setOnClickListener(this);
		ll_album_fix.setOnClickListener(this);
		ll_bank_fix.setOnClickListener(this);
		ll_bank_account_fix.setOnClickListener(this);
		ll_id_passport_card_fix.setOnClickListener(this);
		iv_show_sf_hz_picture.setOnClickListener(this);
		iv_show_teacher_zg_picture.setOnClickListener(this);
		tv_shili.setOnClickListener(this);
		tv_myinfo_save.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		rl_submit_audit.setOnClickListener(this);
		iv_userpic.setOnClickListener(this);
		iv_add_sfz_hz_pic.setOnClickListener(this);
		ll_pic_layout.setOnClickListener(this);
		iv_add_teacher_zg_picture.setOnClickListener(this);
		ll_pic_zg_layout.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Filled with extras for whichever editor screen this click opens.
		HashMap<String, String> map = new HashMap<String, String>();
		// Until the profile has loaded, every tap except back is ignored, so the branches below
		// can read pcobj.
		if (pcobj == null && v != rl_back) {
			return;
		}
		// Matched by reference before the switch. Editing is allowed only while the state is "未提交"
		// or isnormal is 1; otherwise the tap does nothing.
		if (v == ll_grade_course_fix) {
			// Pattern repeated below: while the audit is "standby" a tap shows a toast and
			// disables the view, so later taps on it no longer reach onClick.
			if (pcobj.getUserinfo().getAudit().equals("standby")) {
				ToastUtil.ShortToast(this, "资料审核中，年级科目不可编辑");
				ll_grade_course_fix.setEnabled(false);
				return;
			}
			if (pcobj.getUserinfo().getState().equals("未提交") || pcobj.getUserinfo().getIsnormal() == 1) {
				showGrade_CourseDialog(v);
			}
		} else {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.submit_audit:
				// An approved teacher never submits. Otherwise submitting needs the cached user's
				// complete flag to read "true", which only a save reply in the BCOK case sets.
				if (pcobj.getUserinfo().getIsnormal() == 1) {
					rl_submit_audit.setVisibility(View.VISIBLE);
					ToastUtil.ShortToast(this, "教师状态为已通过，不需要提交审核");
					rl_submit_audit.setEnabled(false);
					return;
				} else {
					UserObj user = (UserObj) PreferencesUtil.getPreferences(this, FinalConstant.KEY_USER);
					if (user.getComplete().equals("true")) {
						submitAudit();
					} else {
						ToastUtil.LongToast(this, "请您完善资料并保存后提交审核!");
					}
				}
				break;
			case R.id.mine_picture:
				if (pcobj.getUserinfo().getAudit().equals("standby")) {
					ToastUtil.ShortToast(this, "资料审核中，用户头像不可编辑");
					iv_userpic.setEnabled(false);
					return;
				}
				showSelectImageDg();
				break;
			case R.id.nickname_fix:
				if (pcobj.getUserinfo().getAudit().equals("standby")) {
					ToastUtil.ShortToast(this, "资料审核中，昵称不可编辑");
					ll_nickname_fix.setEnabled(false);
					return;
				}
				map.put("tag", "nickname");
				if (!TextUtils.isEmpty(tv_nickname.getText().toString())) {
					map.put("nickname", tv_nickname.getText().toString());
				}
				startActivityForResult(AlternicknameActivity.class, map, NIKE);
				break;
			case R.id.realname_fix:
				if (pcobj.getUserinfo().getAudit().equals("standby")) {
					ToastUtil.ShortToast(this, "资料审核中，真实姓名不可编辑");
					ll_realname_fix.setEnabled(false);
					return;
				}
				// The editor gets one of three no_fix_realname values: "nofix" when isnormal is 1,
				// "nox" while the state is "未提交", and "noxx" otherwise; the other extras are the
				// same in all three.
				if (pcobj.getUserinfo().getIsnormal() == 1) {
					map.put("tag", "realname");
					if (!TextUtils.isEmpty(tv_realname.getText().toString())) {
						map.put("realname", tv_realname.getText().toString());
					}
					if (!TextUtils.isEmpty(isopenflag)) {
						map.put("realnameisopen", isopenflag);
					}
					map.put("no_fix_realname", "nofix");
					startActivityForResult(AlterRealNameActivity.class, map, REALNAME);
				} else {
					if (pcobj.getUserinfo().getState().equals("未提交")) {
						map.put("tag", "realname");
						if (!TextUtils.isEmpty(tv_realname.getText().toString())) {
							map.put("realname", tv_realname.getText().toString());
						}
						if (!TextUtils.isEmpty(isopenflag)) {
							map.put("realnameisopen", isopenflag);
						}
						map.put("no_fix_realname", "nox");
						startActivityForResult(AlterRealNameActivity.class, map, REALNAME);
					} else {
						map.put("tag", "realname");
						if (!TextUtils.isEmpty(tv_realname.getText().toString())) {
							map.put("realname", tv_realname.getText().toString());
						}
						if (!TextUtils.isEmpty(isopenflag)) {
							map.put("realnameisopen", isopenflag);
						}
						map.put("no_fix_realname", "noxx");
						startActivityForResult(AlterRealNameActivity.class, map, REALNAME);
					}
				}
				break;
			case R.id.gender_fix:
				if (pcobj.getUserinfo().getAudit().equals("standby")) {
					ToastUtil.ShortToast(this, "资料审核中，性别不可编辑");
					ll_gender_fix.setEnabled(false);
					return;
				}
				// Rows tied to identity or payout (gender, area, school, bank, account, ID number
				// and pictures) are locked once isnormal is 1; nickname, intro and album stay
				// editable.
				if (pcobj.getUserinfo().getIsnormal() == 1) {
					ToastUtil.ShortToast(this, "状态正常，性别不可编辑");
					ll_gender_fix.setEnabled(false);
					return;
				}
				showSexDialog();
				break;
			case R.id.area_fix:
				if (pcobj.getUserinfo().getAudit().equals("standby")) {
					ToastUtil.ShortToast(this, "资料审核中，地区不可编辑");
					ll_area_fix.setEnabled(false);
					return;
				}
				if (pcobj.getUserinfo().getIsnormal() == 1) {
					ToastUtil.ShortToast(this, "状态正常，地区不可编辑");
					ll_area_fix.setEnabled(false);
					return;
				}
				showAreaDialog();
				break;
			case R.id.intro_fix:
				if (pcobj.getUserinfo().getAudit().equals("standby")) {
					ToastUtil.ShortToast(this, "资料审核中，简介不可编辑");
					ll_intro_fix.setEnabled(false);
					return;
				}
				map.put("tag", "intro");
				if (!TextUtils.isEmpty(tv_intro.getText().toString())) {
					map.put("intro", tv_intro.getText().toString());
				}
				startActivityForResult(AlterIntroActivity.class, map, INTRO);
				break;
			case R.id.school_fix:
				if (pcobj.getUserinfo().getAudit().equals("standby")) {
					ToastUtil.ShortToast(this, "资料审核中，学校不可编辑");
					ll_school_fix.setEnabled(false);
					return;
				}
				if (pcobj.getUserinfo().getIsnormal() == 1) {
					ToastUtil.ShortToast(this, "状态正常，学校不可编辑");
					ll_school_fix.setEnabled(false);
					return;
				}
				// init always registers a listener on ll_area_fix, so this comes down to whether a
				// district is known, either from the profile or from the area dialog; without one
				// the area row is disabled and a toast asks for a district.
				if (ll_area_fix.hasOnClickListeners() && !TextUtils.isEmpty(area_id)) {
					ll_area_fix.setEnabled(true);
					showSchoolDialog();
				} else {
					ll_area_fix.setEnabled(false);
					ToastUtil.ShortToast(this, "请选择地区信息");
				}
				break;
			case R.id.album_fix:
				if (pcobj.getUserinfo().getAudit().equals("standby")) {
					ToastUtil.ShortToast(this, "资料审核中，相册不可编辑");
					ll_album_fix.setEnabled(false);
					return;
				}
				IntentUtil.gotoActivity(this, AlbumActivity.class);
				break;
			case R.id.bank_fix:
				if (pcobj.getUserinfo().getAudit().equals("standby")) {
					ToastUtil.ShortToast(this, "资料审核中，收款银行不可编辑");
					ll_bank_fix.setEnabled(false);
					return;
				}
				if (pcobj.getUserinfo().getIsnormal() == 1) {
					ToastUtil.ShortToast(this, "状态正常，收款银行不可编辑");
					ll_bank_fix.setEnabled(false);
					return;
				}
				showBankNameDialog();
				break;
			case R.id.bank_account_fix:
				if (pcobj.getUserinfo().getAudit().equals("standby")) {
					ToastUtil.ShortToast(this, "资料审核中，银行账号不可编辑");
					ll_bank_account_fix.setEnabled(false);
					return;
				}
				if (pcobj.getUserinfo().getIsnormal() == 1) {
					ToastUtil.ShortToast(this, "状态正常，银行账号不可编辑");
					ll_bank_account_fix.setEnabled(false);
					return;
				}
				map.put("tag", "bankhao");
				if (!TextUtils.isEmpty(tv_bank_card_number.getText().toString())) {
					map.put("bankhao", tv_bank_card_number.getText().toString());
				}
				startActivityForResult(AlterBankAccountActivity.class, map, BANKNUMBER);
				break;
			case R.id.id_passport_card_fix:
				if (pcobj.getUserinfo().getAudit().equals("standby")) {
					ToastUtil.ShortToast(this, "资料审核中，身份证/护照号码不可编辑");
					ll_id_passport_card_fix.setEnabled(false);
					return;
				}
				if (pcobj.getUserinfo().getIsnormal() == 1) {
					ToastUtil.ShortToast(this, "状态正常，身份证/护照号码不可编辑");
					ll_id_passport_card_fix.setEnabled(false);
					return;
				}
				map.put("tag", "sfzhz");
				if (!TextUtils.isEmpty(tv_sf_hz_id_num.getText().toString())) {
					map.put("sfzhz", tv_sf_hz_id_num.getText().toString());
				}
				startActivityForResult(IdCardPassActivity.class, map, SFHZNUMBER);
				break;
			case R.id.shili:
				if (pcobj.getUserinfo().getAudit().equals("standby")) {
					ToastUtil.ShortToast(this, "资料审核中，示例不可操作");
					tv_shili.setEnabled(false);
					return;
				}
				IntentUtil.gotoActivity(this, CardExampleActivity.class);
				break;
			case R.id.show_sf_hz_picture:
				if (pcobj.getUserinfo().getAudit().equals("standby")) {
					ToastUtil.ShortToast(this, "资料审核中，身份证护照照片不可编辑");
					iv_show_sf_hz_picture.setEnabled(false);
					return;
				}
				if (pcobj.getUserinfo().getIsnormal() == 1) {
					ToastUtil.ShortToast(this, "状态正常，身份证护照照片不可编辑");
					iv_show_sf_hz_picture.setEnabled(false);
					return;
				}
				showSfHzImage();
				break;
			case R.id.add_sfz_hz_pic:
				// This only opens the picker; its result arrives later in onActivityResult, so the
				// sfzhzpath test below sees a picture chosen on an earlier visit, not on this one.
				showSfHzImage();
				if (sfzhzpath != null) {
					ll_pic_layout.setSelected(true);
					ll_pic_layout.setVisibility(View.GONE);
					iv_add_sfz_hz_pic.setVisibility(View.GONE);
					iv_show_sf_hz_picture.setVisibility(View.VISIBLE);
				} else {
					iv_add_sfz_hz_pic.setVisibility(View.VISIBLE);
					iv_show_sf_hz_picture.setVisibility(View.GONE);
				}
				break;
			case R.id.show_teacher_zg_picture:
				if (pcobj.getUserinfo().getAudit().equals("standby")) {
					ToastUtil.ShortToast(this, "资料审核中，教师资格证照片不可编辑");
					iv_show_teacher_zg_picture.setEnabled(false);
					return;
				}
				if (pcobj.getUserinfo().getIsnormal() == 1) {
					ToastUtil.ShortToast(this, "状态正常，教师资格证照片不可编辑");
					iv_show_teacher_zg_picture.setEnabled(false);
					return;
				}
				showJsImage();
				break;
			case R.id.add_teacher_zg_picture:
				// Unlike the ID placeholder case, this one checks isnormal but not the standby
				// state.
				if (pcobj.getUserinfo().getIsnormal() == 1) {
					ToastUtil.ShortToast(this, "状态正常，教师资格证照片不可编辑");
					iv_add_teacher_zg_picture.setEnabled(false);
					return;
				}
				showJsImage();
				if (zgzpath != null) {
					ll_pic_zg_layout.setSelected(true);
					ll_pic_zg_layout.setVisibility(View.GONE);
					iv_add_teacher_zg_picture.setVisibility(View.GONE);
					iv_show_teacher_zg_picture.setVisibility(View.VISIBLE);
				} else {
					iv_add_teacher_zg_picture.setVisibility(View.VISIBLE);
					iv_show_teacher_zg_picture.setVisibility(View.GONE);
				}
				break;
			case R.id.myinfo_save:
				if (pcobj.getUserinfo().getAudit().equals("standby")) {
					ToastUtil.ShortToast(this, "资料审核中，保存按钮不可编辑");
					tv_myinfo_save.setEnabled(false);
					return;
				}
				// Two nearly identical validations, split on whether the state is "未提交"; only the
				// second also lets stored course IDs satisfy its course check.
				if (pcobj.getUserinfo().getState().equals("未提交")) {
					// && binds tighter than ||, so this is true when the ID picture is missing
					// both locally and on the server, or the avatar likewise, or any text field is
					// empty, or the school is still the placeholder, or no grade or no course is
					// chosen. Save runs only when all of these are satisfied; when the test is
					// true, the checks below run in order and each returns after its toast.
					if (TextUtils.isEmpty(sfzhzpath) && TextUtils.isEmpty(pcobj.getUserinfo().getId_photo())
							|| TextUtils.isEmpty(path) && TextUtils.isEmpty(pcobj.getUserinfo().getPhoto())
							|| TextUtils.isEmpty(tv_nickname.getText()) || TextUtils.isEmpty(tv_realname.getText()) || TextUtils.isEmpty(tv_gender_fix.getText())
							|| TextUtils.isEmpty(tv_area.getText()) || TextUtils.isEmpty(tv_intro.getText()) || TextUtils.isEmpty(tv_school.getText())
							|| tv_school.getText().equals("请选择学校") || alGrade.size() == 0 || alCourse.size() == 0 || TextUtils.isEmpty(tv_bank_what.getText())
							|| TextUtils.isEmpty(tv_bank_card_number.getText()) || TextUtils.isEmpty(tv_sf_hz_id_num.getText())) {
						if (TextUtils.isEmpty(tv_nickname.getText())) {
							ToastUtil.ShortToast(this, "资料不完善，请输入您的昵称!");
							return;
						}
						if (TextUtils.isEmpty(tv_realname.getText())) {
							ToastUtil.ShortToast(this, "资料不完善，请输入您的真实姓名!");
							return;
						}
						if (TextUtils.isEmpty(tv_gender_fix.getText())) {
							ToastUtil.ShortToast(this, "资料不完善，请选择您的性别信息!");
							return;
						}
						if (TextUtils.isEmpty(tv_area.getText())) {
							ToastUtil.ShortToast(this, "资料不完善，请选择您的地区信息!");
							return;
						}
						if (TextUtils.isEmpty(tv_intro.getText())) {
							ToastUtil.ShortToast(this, "资料不完善，请输入您的个人简介!");
							return;
						}

						if (TextUtils.isEmpty(tv_school.getText()) || tv_school.getText().equals("请选择学校")) {
							ToastUtil.ShortToast(this, "资料不完善，请输入您的学校信息!");
							return;
						}

						if (alCourse.size() == 0) {
							ToastUtil.ShortToast(this, "资料不完善，请选择您的年级科目信息!");
							return;
						}
						if (pcobj.getUserinfo().getIsnormal() == 1) {
							if (alCourse.size() == 0) {
								ToastUtil.ShortToast(this, "资料不完善，请选择您的年级科目信息!");
								return;
							}
						}
						if (TextUtils.isEmpty(tv_bank_what.getText())) {
							ToastUtil.ShortToast(this, "资料不完善，请选择您的支付银行信息!");
							return;
						}

						if (TextUtils.isEmpty(tv_bank_card_number.getText())) {
							ToastUtil.ShortToast(this, "资料不完善，请输入您的支付银行账号信息!");
							return;
						}
						if (TextUtils.isEmpty(pcobj.getUserinfo().getPhoto()) && path == null) {
							ToastUtil.ShortToast(this, "资料不完善，请上传您的头像!");
							return;
						}
						if (TextUtils.isEmpty(tv_sf_hz_id_num.getText())) {
							ToastUtil.ShortToast(this, "资料不完善，请输入您的身份证或者护照号码!");
							return;
						}
						if (sfzhzpath == null && !TextUtils.isEmpty(pcobj.getUserinfo().getId_photo())) {
							ToastUtil.ShortToast(this, "资料不完善，nimabi!");
							return;
						}
						if (TextUtils.isEmpty(pcobj.getUserinfo().getId_photo()) && sfzhzpath == null) {
							ToastUtil.ShortToast(this, "资料不完善，请上传您身份证或者护照图片!");
							return;
						}
					} else {
						saveUserInfo();
					}

				} else {
					if (TextUtils.isEmpty(sfzhzpath) && TextUtils.isEmpty(pcobj.getUserinfo().getId_photo())
							|| TextUtils.isEmpty(path) && TextUtils.isEmpty(pcobj.getUserinfo().getPhoto())
							|| TextUtils.isEmpty(tv_nickname.getText()) || TextUtils.isEmpty(tv_realname.getText()) || TextUtils.isEmpty(tv_gender_fix.getText())
							|| TextUtils.isEmpty(tv_area.getText()) || TextUtils.isEmpty(tv_intro.getText()) || TextUtils.isEmpty(tv_school.getText())
							|| tv_school.getText().equals("请选择学校") || alGrade.size() == 0 || alCourse.size() == 0 || TextUtils.isEmpty(tv_bank_what.getText())
							|| TextUtils.isEmpty(tv_bank_card_number.getText()) || TextUtils.isEmpty(tv_sf_hz_id_num.getText())) {
						if (TextUtils.isEmpty(tv_nickname.getText())) {
							ToastUtil.ShortToast(this, "资料不完善，请输入您的昵称!");
							return;
						}
						if (TextUtils.isEmpty(tv_realname.getText())) {
							ToastUtil.ShortToast(this, "资料不完善，请输入您的真实姓名!");
							return;
						}
						if (TextUtils.isEmpty(tv_gender_fix.getText())) {
							ToastUtil.ShortToast(this, "资料不完善，请选择您的性别信息!");
							return;
						}
						if (TextUtils.isEmpty(tv_area.getText())) {
							ToastUtil.ShortToast(this, "资料不完善，请选择您的地区信息!");
							return;
						}
						if (TextUtils.isEmpty(tv_intro.getText())) {
							ToastUtil.ShortToast(this, "资料不完善，请输入您的个人简介!");
							return;
						}

						if (TextUtils.isEmpty(tv_school.getText()) || tv_school.getText().equals("请选择学校")) {
							ToastUtil.ShortToast(this, "资料不完善，请输入您的学校信息!");
							return;
						}

						// Here stored course IDs also pass the course check, except that the
						// nested test below still requires alCourse when isnormal is 1.
						if (alCourse.size() == 0 && pcobj.getUserinfo().getCourse_ids() == null) {
							ToastUtil.ShortToast(this, "资料不完善，请选择您的年级科目信息!");
							return;
						}
						if (pcobj.getUserinfo().getIsnormal() == 1) {
							if (alCourse.size() == 0) {
								ToastUtil.ShortToast(this, "资料不完善，请选择您的年级科目信息!");
								return;
							}
						}
						if (TextUtils.isEmpty(tv_bank_what.getText())) {
							ToastUtil.ShortToast(this, "资料不完善，请选择您的支付银行信息!");
							return;
						}

						if (TextUtils.isEmpty(tv_bank_card_number.getText())) {
							ToastUtil.ShortToast(this, "资料不完善，请输入您的支付银行账号信息!");
							return;
						}
						if (TextUtils.isEmpty(pcobj.getUserinfo().getPhoto()) && path == null) {
							ToastUtil.ShortToast(this, "资料不完善，请上传您的头像!");
							return;
						}
						if (TextUtils.isEmpty(tv_sf_hz_id_num.getText())) {
							ToastUtil.ShortToast(this, "资料不完善，请输入您的身份证或者护照号码!");
							return;
						}
						if (sfzhzpath == null && !TextUtils.isEmpty(pcobj.getUserinfo().getId_photo())) {
							ToastUtil.ShortToast(this, "资料不完善，请上传您身份证或者护照图片!");
							return;
						}
						if (TextUtils.isEmpty(pcobj.getUserinfo().getId_photo()) && sfzhzpath == null) {
							ToastUtil.ShortToast(this, "资料不完善，请上传您身份证或者护照图片!");
							return;
						}
					} else {
						saveUserInfo();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Bottom sheet for taking or picking the certificate picture. showSfHzImage and
	 * showSelectImageDg build the same sheet for the ID picture and the avatar, differing only in
	 * file suffix, timestamp field and request codes.
	 */
	private void showJsImage() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView because AlertDialog installs its own content when
		// first shown, which would replace a layout set earlier.
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.takephotodialog);
		View view = window.getDecorView();
		view.findViewById(R.id.perfectinfo_dialog_takefhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				/** 用当前时间作为照片的名字 */
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(MineInfoActivity.this, "没有找到SD卡或者正在使用请关闭usb连接模式", Toast.LENGTH_SHORT).show();
				} else {
					try {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full-size picture to this timestamp-named file in
						// the external storage root; the timestamp is kept in picTime_Zg so
						// onActivityResult can rebuild the same path.
						picTime_Zg = String.valueOf(System.currentTimeMillis());
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), picTime_Zg + "temp_pic_zg.png")));
						startActivityForResult(intent, CAMERA_ZG_DATA);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		view.findViewById(R.id.perfectinfo_dialog_selectfromphotograph).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(MineInfoActivity.this, "没有找到SD卡或者正在使用请关闭usb连接模式", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// ACTION_PICK over MediaStore images returns a content URI, which
						// onActivityResult resolves to a file path.
						Intent getImage = new Intent(Intent.ACTION_PICK);
						getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(getImage, PHOTO_PICKED_ZG_DATA);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		view.findViewById(R.id.perfectinfo_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	private void showSfHzImage() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.takephotodialog);
		View view = window.getDecorView();
		view.findViewById(R.id.perfectinfo_dialog_takefhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				/** 用当前时间作为照片的名字 */
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(MineInfoActivity.this, "没有找到SD卡或者正在使用请关闭usb连接模式", Toast.LENGTH_SHORT).show();
				} else {
					try {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						picTime_Hz = String.valueOf(System.currentTimeMillis());
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), picTime_Hz + "temp_pic_hz.png")));
						startActivityForResult(intent, CAMERA_SFZ_HZ_DATA);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		view.findViewById(R.id.perfectinfo_dialog_selectfromphotograph).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(MineInfoActivity.this, "没有找到SD卡或者正在使用请关闭usb连接模式", Toast.LENGTH_SHORT).show();
				} else {
					try {
						Intent getImage = new Intent(Intent.ACTION_PICK);
						getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(getImage, PHOTO_PICKED_SFZ_DATA);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		view.findViewById(R.id.perfectinfo_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	private void showSelectImageDg() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.takephotodialog);
		View view = window.getDecorView();
		view.findViewById(R.id.perfectinfo_dialog_takefhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				/** 用当前时间作为照片的名字 */
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(MineInfoActivity.this, "没有找到SD卡或者正在使用请关闭usb连接模式", Toast.LENGTH_SHORT).show();
				} else {
					try {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						picTime_tx = String.valueOf(System.currentTimeMillis());
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), picTime_tx + "temp_pic_tx.png")));
						startActivityForResult(intent, CAMERA_WITH_DATA);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		view.findViewById(R.id.perfectinfo_dialog_selectfromphotograph).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(MineInfoActivity.this, "没有找到SD卡或者正在使用请关闭usb连接模式", Toast.LENGTH_SHORT).show();
				} else {
					try {
						Intent getImage = new Intent(Intent.ACTION_PICK);
						getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(getImage, GALLARY_WITH_DATA);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		view.findViewById(R.id.perfectinfo_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Posts the edited profile as form fields plus picture files, and the reply arrives as BCOK.
	 * Empty fields fall back to stored values for school, ID number, bank and introduction, while
	 * the area IDs are sent as empty strings.
	 */
	private void saveUserInfo() {
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
			return;
		}
		dialog.show();
		String url = "https://www.tutorhub.example:81/app/api/member/saveTeacher";
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> fileParams = new HashMap<String, String>();
		if (!TextUtils.isEmpty(tv_nickname.getText().toString().trim())) {
			params.put("nickname", tv_nickname.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(tv_realname.getText().toString().trim())) {
			params.put("truename", tv_realname.getText().toString().trim());
		}

		// Gender is sent only when the view holds one of the two labels.
		if (!TextUtils.isEmpty(tv_gender_fix.getText().toString())) {
			if ("男".equals(tv_gender_fix.getText().toString())) {
				params.put("gender", "male");
			} else if ("女".equals(tv_gender_fix.getText().toString())) {
				params.put("gender", "female");
			}
		}
		// province_id and city_id are set only by the area dialog, so a save made without opening
		// it sends both empty while district_id still carries the stored district.
		if (!TextUtils.isEmpty(province_id)) {
			params.put("province_id", province_id);
		} else {
			params.put("province_id", "");
		}
		if (!TextUtils.isEmpty(city_id)) {
			params.put("city_id", city_id);
		} else {
			params.put("city_id", "");
		}
		if (!TextUtils.isEmpty(area_id)) {
			params.put("district_id", area_id);
		} else {
			params.put("district_id", "");
		}
		if (!TextUtils.isEmpty(school_id)) {
			params.put("school_id", school_id);
		} else {
			params.put("school_id", pcobj.getUserinfo().getSchool_id());
		}
		if (!TextUtils.isEmpty(tv_sf_hz_id_num.getText().toString().trim())) {
			params.put("id_no", tv_sf_hz_id_num.getText().toString().trim());
		} else {
			params.put("id_no", pcobj.getUserinfo().getId_no());
		}
		// bankid is set only by the bank dialog; otherwise the stored bank code is sent again.
		if (!TextUtils.isEmpty(bankid)) {
			params.put("bank", bankid);
		} else {
			params.put("bank", pcobj.getUserinfo().getBank());
		}
		if (!TextUtils.isEmpty(tv_bank_card_number.getText().toString().trim())) {
			params.put("bank_account", tv_bank_card_number.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(tv_intro.getText().toString().trim())) {
			params.put("introduction", tv_intro.getText().toString().trim());
		} else {
			params.put("introduction", pcobj.getUserinfo().getIntroduction());
		}

		// The ID picture is uploaded only when a new one was chosen; otherwise nothing is sent for
		// it.
		if (!TextUtils.isEmpty(sfzhzpath)) {
			fileParams.put("id_photo", sfzhzpath);
		} else {
			if (pcobj.getUserinfo().getId_photo() != null) {
			}
		}
		// Certificate: a new picture goes as a file. With none chosen and none stored, an empty
		// certificate field is sent; with one stored, nothing is sent.
		if (!TextUtils.isEmpty(zgzpath)) {
			fileParams.put("certificate", zgzpath);
		} else {
			if (pcobj.getUserinfo().getCertificate() == null) {
				params.put("certificate", "");
			}
		}

		StringBuffer stringBuffer_c = new StringBuffer();
		// Removes duplicates in place before indexing, since the popup adds a grade once per
		// selected course. For example, alGrade [G1, G1, G2] becomes two entries sent as
		// grade_ids[0] and grade_ids[1], in the set's iteration order rather than the original
		// order.
		HashSet<String> set_c = new HashSet<String>(alCourse);
		alCourse.clear();
		alCourse.addAll(set_c);

		for (int i = 0; i < alCourse.size(); i++) {
			params.put("course_ids[" + i + "]", alCourse.get(i));
		}

		StringBuffer stringBuffer_g = new StringBuffer();
		HashSet<String> set_g = new HashSet<String>(alGrade);
		alGrade.clear();
		alGrade.addAll(set_g);

		for (int i = 0; i < alGrade.size(); i++) {
			params.put("grade_ids[" + i + "]", alGrade.get(i));
		}

		// Falls back to "n" when the real-name editor left the flag empty or null.
		if (!TextUtils.isEmpty(isopenflag)) {
			params.put("is_open", isopenflag);
		} else {
			params.put("is_open", "n");
		}
		Type type = new TypeToken<BaseModel<IcObj>>() {
		}.getType();
		// The reply type IcObj carries the info text and the completeness flag that the BCOK case
		// reads.
		ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, BCOK, Fail, EMPTY);
		ThreadPoolManager.getInstance().addTask(task);
	}

	/**
	 * Asks the server to audit the saved profile. It sends no fields, and a reply with data ends
	 * in TJOK closing the screen.
	 */
	private void submitAudit() {
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
			return;
		}
		dialog.show();
		String url = "https://www.tutorhub.example:81/app/api/member/submit";
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> fileParams = new HashMap<String, String>();
		Type type = new TypeToken<BaseModel<Object>>() {
		}.getType();
		ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, TJOK, Fail, EMPTY);
		ThreadPoolManager.getInstance().addTask(task);
	}

	/**
	 * Bank wheel over allbank; the confirmed index picks both the label and bolist's dict_id, so
	 * the two lists must keep the same order.
	 */
	private void showBankNameDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.whellview_dialog);
		View view = window.getDecorView();
		final WheelView wva = (WheelView) view.findViewById(R.id.whellview);
		TextView cancel = (TextView) view.findViewById(R.id.whellview_cancel);
		TextView title = (TextView) view.findViewById(R.id.whellview_title);
		TextView positive = (TextView) view.findViewById(R.id.whellview_sure);
		wva.setOffset(1);
		title.setText("收款银行");
		wva.setItems(allbank);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The label comes from the wheel text and the ID from bolist at the same index.
				tv_bank_what.setText(wva.getCurrentString());
				bankid = bolist.get(wva.getCurrentIndex()).getDict_id();
			}
		});
	}

	/**
	 * Grade/course popup. It needs at least one grade, because each opening resets the selection
	 * to the first grade; course selections persist in the Grade objects between openings.
	 */
	private void showGrade_CourseDialog(View v) {
		if (pw_popuWindow == null) {
			contentView = LayoutInflater.from(this).inflate(R.layout.grade_course_dialog, null);
			pw_popuWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		TextView tv_grade_course_cancel_btn = (TextView) contentView.findViewById(R.id.grade_course_cancel_btn);
		TextView tv_grade_course_sure_btn = (TextView) contentView.findViewById(R.id.grade_course_sure_btn);
		for (int i = 0; i < gradelist.size(); i++) {
			gradelist.get(i).setSelected(false);
		}
		// Every opening starts on grade 0, so currentgrade is reset with it; onItemClick changes
		// both.
		gradelist.get(0).setSelected(true);
		currentgrade = 0;
		gradeadapter = new GradeCourseAdapter(this, gradelist);
		gv_grade = (MyGridView) contentView.findViewById(R.id.grade_grid);
		gv_grade.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_course = (MyGridView) contentView.findViewById(R.id.course_grid);
		gv_grade.setAdapter(gradeadapter);
		gv_grade.setOnItemClickListener(this);
		courselist.clear();
		// courselist holds the same Course objects as the grade, so toggling them through
		// gradelist is exactly what the course adapter shows.
		courselist.addAll(gradelist.get(0).getCourse());
		// Only on the first opening are grade 0's courses marked from alCourse and the course
		// adapter created. onItemClick marks the other grades when they are tapped, and later
		// openings keep the existing adapter and flags.
		if (!isInit) {
			for (int i = 0; i < gradelist.get(0).getCourse().size(); i++) {
				for (int j = 0; j < alCourse.size(); j++) {
					if (gradelist.get(0).getCourse().get(i).getCourse_id().equals(alCourse.get(j))) {
						gradelist.get(0).getCourse().get(i).setSelected(true);
					}
				}
			}
			courceadapter = new CourseAdapter(this, courselist);
			gv_course.setAdapter(courceadapter);
		}
		isInit = true;
		gv_course.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
				// Toggles a course of the grade on show; currentgrade picks which grade's course
				// list the clicked position refers to.
				if (gradelist.get(currentgrade).getCourse().get(position).isSelected()) {
					gradelist.get(currentgrade).getCourse().get(position).setSelected(false);
				} else {
					gradelist.get(currentgrade).getCourse().get(position).setSelected(true);
				}
				courceadapter.notifyDataSetChanged();
			}
		});
		tv_grade_course_cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw_popuWindow.dismiss();
			}
		});
		tv_grade_course_sure_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds both ID lists from every selected course in every grade, not just the
				// grade on show. A grade ID is added once per selected course, so two courses
				// chosen in G1 give alGrade [G1, G1] and alCourse [C1, C2]; saveUserInfo removes
				// the duplicates.
				pw_popuWindow.dismiss();
				alCourse.clear();
				alGrade.clear();
				for (int i = 0; i < gradelist.size(); i++) {
					for (int j = 0; j < gradelist.get(i).getCourse().size(); j++) {
						if (gradelist.get(i).getCourse().get(j).isSelected()) {
							if (!gradelist.get(i).getCourse().isEmpty() && gradelist.get(i).getGrade_id() != null) {
								alGrade.add(gradelist.get(i).getGrade_id());
								if (gradelist.get(i).getCourse().get(j).getCourse_id() != null) {
									alCourse.add(gradelist.get(i).getCourse().get(j).getCourse_id());
								}
							}
						}
					}
				}
				Log.v("-========================>", alCourse.toString()+alGrade.toString());
			}
		});
		// Fully transparent background (the literal is zero); with the popup focusable and
		// outside-touchable, a tap outside dismisses it.
		ColorDrawable cd = new ColorDrawable(0000000000);
		pw_popuWindow.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity window while the popup is up; the dismiss listener below restores
		// alpha to 1.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		pw_popuWindow.setOutsideTouchable(true);
		pw_popuWindow.setFocusable(true);
		pw_popuWindow.showAtLocation((View) v.getParent(), Gravity.BOTTOM, 0, 0);
		pw_popuWindow.update();
		// Registered on every opening; each new listener replaces the previous one.
		pw_popuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Set after the first popup opening; guards the one-time course marking and adapter creation.
	 */
	private boolean isInit;

	/**
	 * School wheel over allschool, which the SCHOK reply fills for the current district.
	 */
	private void showSchoolDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.whellview_dialog);
		View view = window.getDecorView();
		final WheelView wva = (WheelView) view.findViewById(R.id.whellview);
		TextView cancel = (TextView) view.findViewById(R.id.whellview_cancel);
		TextView title = (TextView) view.findViewById(R.id.whellview_title);
		TextView positive = (TextView) view.findViewById(R.id.whellview_sure);
		wva.setOffset(1);
		title.setText("学校");
		wva.setItems(allschool);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// An empty current string is taken to mean the district has no schools. The school
				// text is cleared, which the save checks treat as missing.
				if (wva.getCurrentString().length() == 0) {
					tv_school.setText("");
					ToastUtil.ShortToast(MineInfoActivity.this, "暂无数据");
				} else {
					tv_school.setText(wva.getCurrentString());
					if (tv_area.hasSelection() && !TextUtils.isEmpty(area_id)) {
						// The wheel index is also an index into schoolObj.getSchool(), since
						// allschool was filled from it in the same order.
						school_id = schoolObj.getSchool().get(wva.getCurrentIndex()).getSchool_id();
					} else {
						school_id = schoolObj.getSchool().get(wva.getCurrentIndex()).getSchool_id();
					}
				}

			}
		});
	}

	/**
	 * Three linked wheels built from the district tree in pcobj: a province change rebuilds the
	 * cities and a city change rebuilds the districts. Besides the chosen district, the dialog
	 * leaves province_id and city_id in the fields that saveUserInfo sends.
	 */
	private void showAreaDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.whellview_dialog_area);
		View view = window.getDecorView();
		final DateWheelView dwv_pr = (DateWheelView) view.findViewById(R.id.whellview_pr);
		final DateWheelView dwv_ci = (DateWheelView) view.findViewById(R.id.whellview_ci);
		final DateWheelView dwv_di = (DateWheelView) view.findViewById(R.id.whellview_di);
		int screenWidth = ScreenUtils.getScreenWidth(this);
		LinearLayout.LayoutParams xparams = (LinearLayout.LayoutParams) dwv_pr.getLayoutParams();
		// Each wheel takes a third of the screen in integer pixels; a 1080 px screen gives 360
		// each.
		xparams.width = screenWidth / 3;
		dwv_pr.setLayoutParams(xparams);

		LinearLayout.LayoutParams yparams = (LinearLayout.LayoutParams) dwv_ci.getLayoutParams();
		yparams.width = screenWidth / 3;
		dwv_ci.setLayoutParams(yparams);

		LinearLayout.LayoutParams tparams = (LinearLayout.LayoutParams) dwv_di.getLayoutParams();
		tparams.width = screenWidth / 3;
		dwv_di.setLayoutParams(tparams);
		TextView cancel = (TextView) view.findViewById(R.id.whellview_cancel);
		TextView title = (TextView) view.findViewById(R.id.whellview_title);
		TextView positive = (TextView) view.findViewById(R.id.whellview_sure);
		title.setText("地区");
		dwv_pr.TEXT_SIZE = (int) getResources().getDimension(R.dimen.dim19);
		dwv_ci.TEXT_SIZE = (int) getResources().getDimension(R.dimen.dim19);
		dwv_di.TEXT_SIZE = (int) getResources().getDimension(R.dimen.dim19);
		// Wheels loop and show five rows only when there are enough items: three or more provinces
		// here, more than three cities when the dialog opens, and three or more after a province
		// change.
		if (provinceList.size() >= 3) {
			dwv_pr.setCyclic(true);
			dwv_pr.setVisibleItems(5);
		}
		dwv_pr.setAdapter(new ListWheelAdapter(provinceList));

		if (cityList.size() > 3) {
			dwv_ci.setCyclic(true);
			dwv_ci.setVisibleItems(5);
		} else {
			dwv_ci.setCyclic(false);
		}
		// Cities of the province on the wheel; that province needs at least one city, because
		// city_id is read from the rebuilt list below.
		province_id = provinceList.get(dwv_pr.getCurrentItem()).getId();

		if (pcobj != null) {
			cityList.clear();
			for (int i = 0; i < pcobj.getDist().size(); i++) {
				if (province_id.equals(pcobj.getDist().get(i).getId())) {
					for (int j = 0; j < pcobj.getDist().get(i).getCity().size(); j++) {
						SubjectObj obj = new SubjectObj();
						obj.setId(pcobj.getDist().get(i).getCity().get(j).getId());
						obj.setName(pcobj.getDist().get(i).getCity().get(j).getName());
						obj.setCode(pcobj.getDist().get(i).getCity().get(j).getCode());
						cityList.add(obj);
					}
				}
			}
		}
		dwv_ci.setAdapter(new ListWheelAdapter(cityList));

		if (areaList.size() >= 3) {
			dwv_di.setCyclic(true);
			dwv_di.setVisibleItems(5);
		} else {
			dwv_di.setCyclic(false);
		}
		city_id = cityList.get(dwv_ci.getCurrentItem()).getId();

		if (pcobj != null) {
			areaList.clear();
			for (int i = 0; i < pcobj.getDist().size(); i++) {
				for (int j = 0; j < pcobj.getDist().get(i).getCity().size(); j++) {
					if (city_id.equals(pcobj.getDist().get(i).getCity().get(j).getId())) {
						for (int k = 0; k < pcobj.getDist().get(i).getCity().get(j).getDistrict().size(); k++) {
							SubjectObj obj = new SubjectObj();
							obj.setId(pcobj.getDist().get(i).getCity().get(j).getDistrict().get(k).getId());
							obj.setName(pcobj.getDist().get(i).getCity().get(j).getDistrict().get(k).getName());
							obj.setCode(pcobj.getDist().get(i).getCity().get(j).getDistrict().get(k).getCode());
							areaList.add(obj);
						}
					}
				}
			}
		}
		dwv_di.setAdapter(new ListWheelAdapter(areaList));
		dwv_pr.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(DateWheelView wheel, int oldValue, int newValue) {
				// A province change resets the city to the first one in the new list and rebuilds
				// the districts for it; cityList.get(0) needs the province to have a city.
				province_id = provinceList.get(dwv_pr.getCurrentItem()).getId();
				if (pcobj != null) {
					cityList.clear();
					for (int i = 0; i < pcobj.getDist().size(); i++) {
						if (province_id.equals(pcobj.getDist().get(i).getId())) {
							for (int j = 0; j < pcobj.getDist().get(i).getCity().size(); j++) {
								SubjectObj obj = new SubjectObj();
								obj.setId(pcobj.getDist().get(i).getCity().get(j).getId());
								obj.setName(pcobj.getDist().get(i).getCity().get(j).getName());
								obj.setCode(pcobj.getDist().get(i).getCity().get(j).getCode());
								cityList.add(obj);
							}
						}
					}

					if (cityList.size() >= 3) {
						dwv_ci.setCyclic(true);
						dwv_ci.setVisibleItems(5);
					} else {
						dwv_ci.setCyclic(false);
					}
					dwv_ci.setAdapter(new ListWheelAdapter(cityList));

					city_id = cityList.get(0).getId();
					areaList.clear();

					for (int i = 0; i < pcobj.getDist().size(); i++) {
						for (int j = 0; j < pcobj.getDist().get(i).getCity().size(); j++) {
							if (city_id.equals(pcobj.getDist().get(i).getCity().get(j).getId())) {
								for (int k = 0; k < pcobj.getDist().get(i).getCity().get(j).getDistrict().size(); k++) {
									SubjectObj obj = new SubjectObj();
									obj.setId(pcobj.getDist().get(i).getCity().get(j).getDistrict().get(k).getId());
									obj.setName(pcobj.getDist().get(i).getCity().get(j).getDistrict().get(k).getName());
									obj.setCode(pcobj.getDist().get(i).getCity().get(j).getDistrict().get(k).getCode());
									areaList.add(obj);
								}
							}
						}
					}

					if (areaList.size() >= 3) {
						dwv_di.setCyclic(true);
						dwv_di.setVisibleItems(5);
					} else {
						dwv_di.setCyclic(false);
					}
					dwv_di.setAdapter(new ListWheelAdapter(areaList));
				}
			}
		});
		dwv_ci.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(DateWheelView wheel, int oldValue, int newValue) {
				// A city change only rebuilds the districts; the province is left as it is.
				city_id = cityList.get(dwv_ci.getCurrentItem()).getId();
				if (pcobj != null) {
					areaList.clear();
					for (int i = 0; i < pcobj.getDist().size(); i++) {
						for (int j = 0; j < pcobj.getDist().get(i).getCity().size(); j++) {
							if (city_id.equals(pcobj.getDist().get(i).getCity().get(j).getId())) {
								for (int k = 0; k < pcobj.getDist().get(i).getCity().get(j).getDistrict().size(); k++) {
									SubjectObj obj = new SubjectObj();
									obj.setId(pcobj.getDist().get(i).getCity().get(j).getDistrict().get(k).getId());
									obj.setName(pcobj.getDist().get(i).getCity().get(j).getDistrict().get(k).getName());
									obj.setCode(pcobj.getDist().get(i).getCity().get(j).getDistrict().get(k).getCode());
									areaList.add(obj);
								}
							}
						}
					}
					if (areaList.size() >= 3) {
						dwv_di.setCyclic(true);
						dwv_di.setVisibleItems(5);
					} else {
						dwv_di.setCyclic(false);
					}
					dwv_di.setAdapter(new ListWheelAdapter(areaList));
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The shown area is the three names joined with no separator. area_id becomes the
				// chosen district, the old school list is dropped, the school text is reset to the
				// placeholder and schools for the new district are requested.
				tv_area.setText(provinceList.get(dwv_pr.getCurrentItem()).getName() + cityList.get(dwv_ci.getCurrentItem()).getName()
						+ areaList.get(dwv_di.getCurrentItem()).getName());
				area_id = areaList.get(dwv_di.getCurrentItem()).getId();
				allschool.clear();
				tv_school.setText("请选择学校");
				getSchoolData(area_id);
			}
		});
	}

	/**
	 * Fetches the schools of a district. The ID goes in the URL query, the form maps are empty,
	 * and the reply arrives as SCHOK.
	 */
	private void getSchoolData(String areaid) {
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
			return;
		}
		dialog.show();
		String url = "https://www.tutorhub.example:81/app/api/member/ajax?district_id=" + areaid;
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> fileParams = new HashMap<String, String>();
		Type type = new TypeToken<BaseModel<SchoolObj>>() {
		}.getType();
		ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, SCHOK, Fail, EMPTY);
		ThreadPoolManager.getInstance().addTask(task);
	};

	/**
	 * Gender wheel over Sex; the confirmed label goes straight into the view, and saveUserInfo
	 * later maps it back to male or female.
	 */
	private void showSexDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.whellview_dialog);
		View view = window.getDecorView();
		final WheelView wva = (WheelView) view.findViewById(R.id.whellview);
		TextView cancel = (TextView) view.findViewById(R.id.whellview_cancel);
		TextView title = (TextView) view.findViewById(R.id.whellview_title);
		TextView positive = (TextView) view.findViewById(R.id.whellview_sure);
		wva.setOffset(1);
		title.setText("性别");
		wva.setItems(Arrays.asList(Sex));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				tv_gender_fix.setText(wva.getCurrentString());
			}
		});
	}

	/**
	 * Only RESULT_OK results are handled, so a cancelled editor, camera or picker leaves every
	 * field as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Each editor returns its value under a v_ key; a missing extra gives empty text.
			case NIKE:
				tv_nickname.setText(data.getStringExtra("v_nick"));
				break;
			case REALNAME:
				tv_realname.setText(data.getStringExtra("v_realname"));
				// Becomes null if the editor returns no v_isopen; saveUserInfo then sends "n".
				isopenflag = data.getStringExtra("v_isopen");
				break;
			case INTRO:
				tv_intro.setText(data.getStringExtra("v_intro"));
				break;
			case BANKNUMBER:
				tv_bank_card_number.setText(data.getStringExtra("v_bankhao"));
				break;
			case SFHZNUMBER:
				tv_sf_hz_id_num.setText(data.getStringExtra("v_sfzhz"));
				break;
			// Crop results are read from a fixed temp file rather than from the intent, since the
			// crop request set return-data to false and gave an EXTRA_OUTPUT file.
			case REQUEST_CODE_CROP_ICON:
				if (new File(FinalConstant.PATH_IMAGE_TEMP_T).exists()) {

				}
				Uri imageUri = Uri.fromFile(new File(FinalConstant.PATH_IMAGE_TEMP_T));
				if (imageUri != null) {
					Bitmap bitmap = decodeUriAsBitmap(imageUri);
					iv_userpic.setImageBitmap(bitmap);
					path = FinalConstant.PATH_IMAGE_TEMP_T;
				}
				break;
			case CAMERA_WITH_DATA:
				// 拍照上传
				try {
					// Rebuilds the camera file name from the saved timestamp and asks the media
					// scanner to index it. It then shows a 60x60 thumbnail and uploads the avatar
					// at once; the timestamp is cleared once used.
					Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), picTime_tx + "temp_pic_tx.png"));
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					path = uri.getPath();
					Drawable drawable = ResizeImage.createBitmap(path, 60, 60);
					iv_userpic.setImageDrawable(drawable);
					picTime_tx = "";
					uploadPhoto();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GALLARY_WITH_DATA:
				// 相册上传
				if (data != null) {
					try {
						// Resolves the picked content URI to a file path through the MediaStore
						// DATA column, because the uploads take file paths.
						Uri uri = data.getData();
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(uri, proj, null, null, null);
						int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(index);
						Drawable drawable = ResizeImage.createBitmap(path, 60, 60);
						iv_userpic.setImageDrawable(drawable);
						uploadPhoto();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// The ID picture is only previewed here at 534x270; it goes up with the next save
			// through sfzhzpath.
			case PHOTO_PICKED_SFZ_DATA: {
				if (data != null) {
					try {
						Uri uri = data.getData();
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(uri, proj, null, null, null);
						int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						sfzhzpath = cursor.getString(index);
						Drawable drawable = ResizeImage.createBitmap(sfzhzpath, 534, 270);
						iv_show_sf_hz_picture.setImageDrawable(drawable);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// These view swaps run after the try, so the placeholder is hidden even if
					// reading the picture failed.
					ll_pic_layout.setSelected(true);
					ll_pic_layout.setVisibility(View.GONE);
					iv_add_sfz_hz_pic.setVisibility(View.GONE);
					iv_show_sf_hz_picture.setVisibility(View.VISIBLE);
				}
				break;
			}
			// Reads the cropped ID picture from PATH_IMAGE_TEMP_S and points sfzhzpath at that
			// file.
			case REQUEST_SFZ_HZ_ICON: {
				if (new File(FinalConstant.PATH_IMAGE_TEMP_S).exists()) {

				}
				Uri imageUri_hz = Uri.fromFile(new File(FinalConstant.PATH_IMAGE_TEMP_S));
				if (imageUri_hz != null) {
					Bitmap bitmap = decodeUriAsBitmap(imageUri_hz);
					iv_show_sf_hz_picture.setImageBitmap(bitmap);
					sfzhzpath = FinalConstant.PATH_IMAGE_TEMP_S;
				}
				break;
			}
			// Same steps as the avatar camera case, but with picTime_Hz, a 534x270 preview and no
			// upload.
			case CAMERA_SFZ_HZ_DATA: {
				try {
					Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), picTime_Hz + "temp_pic_hz.png"));
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					sfzhzpath = uri.getPath();
					Drawable drawable = ResizeImage.createBitmap(sfzhzpath, 534, 270);
					iv_show_sf_hz_picture.setImageDrawable(drawable);
					picTime_Hz = "";
				} catch (Exception e) {
					e.printStackTrace();
				}
				ll_pic_layout.setSelected(true);
				ll_pic_layout.setVisibility(View.GONE);
				iv_add_sfz_hz_pic.setVisibility(View.GONE);
				iv_show_sf_hz_picture.setVisibility(View.VISIBLE);
				break;
			}
			// Certificate camera result, handled like the ID case but through picTime_Zg and
			// zgzpath.
			case CAMERA_ZG_DATA:
				try {
					Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), picTime_Zg + "temp_pic_zg.png"));
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					zgzpath = uri.getPath();
					Drawable drawable = ResizeImage.createBitmap(zgzpath, 534, 270);
					iv_show_teacher_zg_picture.setImageDrawable(drawable);
					picTime_Zg = "";
				} catch (Exception e) {
					e.printStackTrace();
				}
				ll_pic_zg_layout.setSelected(true);
				ll_pic_zg_layout.setVisibility(View.GONE);
				iv_add_teacher_zg_picture.setVisibility(View.GONE);
				iv_show_teacher_zg_picture.setVisibility(View.VISIBLE);
				break;
			// Certificate gallery result, handled like PHOTO_PICKED_SFZ_DATA but with zgzpath.
			case PHOTO_PICKED_ZG_DATA:
				if (data != null) {
					try {
						Uri uri = data.getData();
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(uri, proj, null, null, null);
						int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						zgzpath = cursor.getString(index);
						Drawable drawable = ResizeImage.createBitmap(zgzpath, 534, 270);
						iv_show_teacher_zg_picture.setImageDrawable(drawable);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ll_pic_zg_layout.setSelected(true);
					ll_pic_zg_layout.setVisibility(View.GONE);
					iv_add_teacher_zg_picture.setVisibility(View.GONE);
					iv_show_teacher_zg_picture.setVisibility(View.VISIBLE);
				}
				break;
			// Reads the cropped certificate picture from PATH_IMAGE_TEMP_Z and points zgzpath at
			// that file.
			case REQUEST_ZG_ICON:
				if (new File(FinalConstant.PATH_IMAGE_TEMP_Z).exists()) {

				}
				Uri imageUri_zg = Uri.fromFile(new File(FinalConstant.PATH_IMAGE_TEMP_Z));
				if (imageUri_zg != null) {
					Bitmap bitmap = decodeUriAsBitmap(imageUri_zg);
					iv_show_teacher_zg_picture.setImageBitmap(bitmap);
					zgzpath = FinalConstant.PATH_IMAGE_TEMP_Z;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Uploads the avatar on its own, right after a pick. The reply only closes the progress
	 * dialog, and path stays set, so the save checks count the avatar as present.
	 */
	private void uploadPhoto() {
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
			return;
		}
		dialog.show();
		String url = "https://www.tutorhub.example:81/app/api/member/savePhoto";
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> fileParams = new HashMap<String, String>();
		fileParams.put("photo", path);
		Type type = new TypeToken<BaseModel<PublicInfoObj>>() {
		}.getType();
		ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Image_OK, Fail, EMPTY);
		ThreadPoolManager.getInstance().addTask(task);
	}

	/**
	 * Returns null when the file cannot be opened, and BitmapFactory also gives null for data it
	 * cannot decode; callers pass the result straight to setImageBitmap.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Starts the system crop activity with a square aspect. With return-data false, it writes a
	 * JPEG to PATH_IMAGE_TEMP_T, the file the REQUEST_CODE_CROP_ICON case reads.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FinalConstant.PATH_IMAGE_TEMP_T)));
		startActivityForResult(intent, requestCode);
	}

	/**
	 * The same crop request with a wide aspect ratio, writing to PATH_IMAGE_TEMP_S, which the
	 * REQUEST_SFZ_HZ_ICON case reads.
	 */
	private void cropImageUriHZ(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1.97777777778);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FinalConstant.PATH_IMAGE_TEMP_S)));
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Same as cropImageUriHZ but writing to PATH_IMAGE_TEMP_Z, which the REQUEST_ZG_ICON case
	 * reads.
	 */
	private void cropImageUriZG(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1.97777777778);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FinalConstant.PATH_IMAGE_TEMP_Z)));
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Grade tap in the popup: makes the tapped grade the current one, shows its courses and marks
	 * the courses whose IDs are in alCourse.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		currentgrade = position;

		for (int i = 0; i < gradelist.size(); i++) {
			if (i == position) {
				gradelist.get(i).setSelected(true);
			} else {
				gradelist.get(i).setSelected(false);
			}
		}
		courselist.clear();
		courselist.addAll(gradelist.get(position).getCourse());
		// Starts at 1 because grade 0's courses were marked when the popup first opened; the
		// matching only sets flags and never clears them.
		for (int kk = 1; kk < gradelist.size(); kk++) {
			for (int i = 0; i < gradelist.get(kk).getCourse().size(); i++) {
				for (int j = 0; j < alCourse.size(); j++) {
					if (gradelist.get(kk).getCourse().get(i).getCourse_id().equals(alCourse.get(j))) {
						gradelist.get(kk).getCourse().get(i).setSelected(true);
					}
				}
			}
		}
		// A new adapter is built on the refreshed courselist on each tap.
		courceadapter = new CourseAdapter(this, courselist);
		gv_course.setAdapter(courceadapter);
		courceadapter.notifyDataSetChanged();
		gradeadapter.notifyDataSetChanged();
	}

}
