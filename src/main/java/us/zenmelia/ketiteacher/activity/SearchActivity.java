/*
 * Lets the user build a search filter (keyword, province, city, county, grade and subject) and
 * hands it back to the calling screen as Intent extras. Region and grade data come from an Address
 * cached in preferences under "address", or from the server through a ThreadTask that reports back
 * to handler when nothing is cached. setData fills the province and grade lists once, while the
 * city, county and subject lists are rebuilt on each tap from that Address, filtered by the parent
 * id chosen. The shared tag field tells showPopWindow and its confirm button which list and which
 * id and label to update, so tag must be set before each showPopWindow call.
 */
package us.zenmelia.ketiteacher.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.adapter.ListWheelAdapter;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.Address;
import us.zenmelia.ketiteacher.obj.Area;
import us.zenmelia.ketiteacher.obj.AreaList;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.CityList;
import us.zenmelia.ketiteacher.obj.Course;
import us.zenmelia.ketiteacher.obj.GradeList;
import us.zenmelia.ketiteacher.obj.SubjectObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.PreferencesUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.DateWheelView;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Which picker is open: 10 province, 20 city, 30 county, 40 grade, 50 subject. showPopWindow
	 * reads it for the title, and its confirm button reads it to decide which id and label to
	 * write.
	 */
	private int tag;

	/**
	 * Option lists fed to the wheel, each starting with a "不限" entry whose id is "". setData fills
	 * the province and grade lists, and the other three are cleared and refilled on each tap from
	 * address.
	 */
	private ArrayList<SubjectObj> provinceList;// 省
	private ArrayList<SubjectObj> cityList;// 城市
	private ArrayList<SubjectObj> xianList;// 区县(或地区)
	private ArrayList<SubjectObj> gradeList;// 年级
	private ArrayList<SubjectObj> subjectList;// 科目
	/**
	 * Selected ids that setResultData returns. They start null, become "" after a reset or a "不限"
	 * pick, and otherwise hold the id of the chosen entry.
	 */
	private String provinceId;
	private String cityId;
	private String quId;
	private String gradeId;
	private String subjectId;

	private RelativeLayout back;
	private LinearLayout ll_all;
	private EditText keyword;
	private TextView tv_province;
	private TextView tv_city;
	private TextView tv_xian;
	private TextView tv_grade;
	private TextView tv_subject;
	private TextView tv_search;
	private TextView tv_reset;
	private ImageView pb;
	
	/**地址信息*/
	private Address address;
	/**
	 * Message codes given to ThreadTask for a successful, failed and empty reply; handler switches
	 * on them.
	 */
	private final int Ok = 1;
	private final int Fail = -1;
	private final int EMPTY = -2;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_search;
	}

	@Override
	protected void findViews() {
		back = (RelativeLayout) findViewById(R.id.act_search_back);
		ll_all = (LinearLayout) findViewById(R.id.act_search_ll_all);
		keyword = (EditText) findViewById(R.id.act_search_et_keyword);
		tv_province = (TextView) findViewById(R.id.act_search_choose_province);
		tv_city = (TextView) findViewById(R.id.act_search_choose_city);
		tv_xian = (TextView) findViewById(R.id.act_search_choose_county_area);
		tv_grade = (TextView) findViewById(R.id.act_search_choose_grade);
		tv_subject = (TextView) findViewById(R.id.act_search_choose_course);
		tv_search = (TextView) findViewById(R.id.act_search_tv_search);
		tv_reset = (TextView) findViewById(R.id.act_search_tv_reset);

		// The image's background is an animation drawable, started here so it is already spinning
		// whenever the image is shown.
		pb=(ImageView) findViewById(R.id.act_search_pb);
		((AnimationDrawable)pb.getBackground()).start();
		
		provinceList = new ArrayList<SubjectObj>();
		cityList = new ArrayList<SubjectObj>();
		xianList = new ArrayList<SubjectObj>();
		gradeList = new ArrayList<SubjectObj>();
		subjectList = new ArrayList<SubjectObj>();
	}

	@Override
	protected void init() {

		back.setOnClickListener(this);
		tv_province.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_xian.setOnClickListener(this);
		tv_grade.setOnClickListener(this);
		tv_subject.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		tv_reset.setOnClickListener(this);
		
		// Region and grade data cached by an earlier fetch. With it the form is usable at once;
		// without it the form is hidden until the server reply arrives.
		address = (Address) PreferencesUtil.getPreferences(
				SearchActivity.this, "address");
		if(address==null){
			ll_all.setVisibility(View.GONE);
			getDataFromServer();
		}else{
			setData(address);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_search_back:// 返回
			finish();
			break;
		case R.id.act_search_choose_province:// 选择省
			// Only setData fills this list, so it stays empty until address data exists.
			if (provinceList.size() > 0) {
				tag = 10;
				showPopWindow(provinceList);
			} else {
				ToastUtil.ShortToast(SearchActivity.this, "暂无相关数据");
			}
			break;
		case R.id.act_search_choose_city:// 选择城市
			if (TextUtils.isEmpty(provinceId)) {
				ToastUtil.ShortToast(SearchActivity.this, "请选择省份");
			} else {
				// Rebuilt on every tap so it matches the current provinceId. For example, with
				// provinceId "11", only the cities of the Area whose id is "11" follow the "不限"
				// entry.
				cityList.clear();
				if (address != null) {
					SubjectObj objs = new SubjectObj();
					objs.setId("");
					objs.setName("不限");
					objs.setCode("");
					cityList.add(objs);

					ArrayList<Area> proList = address.getDist();
					for (int i = 0; i < proList.size(); i++) {
						if (provinceId.equals(proList.get(i).getId())) {
							for (int j = 0; j < proList.get(i).getCity().size(); j++) {
								SubjectObj obj = new SubjectObj();
								obj.setId(proList.get(i).getCity().get(j)
										.getId());
								obj.setName(proList.get(i).getCity().get(j)
										.getName());
								obj.setCode(proList.get(i).getCity().get(j)
										.getCode());
								cityList.add(obj);
							}
						}
					}

					if (cityList.size() > 0) {
						tag = 20;
						showPopWindow(cityList);
					} else {
						ToastUtil.ShortToast(SearchActivity.this, "暂无相关数据");
					}
				} else {
					ToastUtil.ShortToast(SearchActivity.this, "暂无相关数据");
				}
			}
			break;
		case R.id.act_search_choose_county_area:// 选择区县或地区
			if (TextUtils.isEmpty(cityId)) {
				ToastUtil.ShortToast(SearchActivity.this, "请选择城市");
			} else {
				xianList.clear();
				if (address != null) {

					SubjectObj objs = new SubjectObj();
					objs.setId("");
					objs.setName("不限");
					objs.setCode("");
					xianList.add(objs);

					// Searches the cities of every province for cityId, not only those of the
					// chosen province, and lists the districts of the city that matches.
					ArrayList<Area> proList = address.getDist();
					for (int i = 0; i < proList.size(); i++) {
						for (int j = 0; j < proList.get(i).getCity().size(); j++) {
							if (cityId.equals(proList.get(i).getCity().get(j)
									.getId())) {
								for (int k = 0; k < proList.get(i).getCity()
										.get(j).getDistrict().size(); k++) {
									SubjectObj obj = new SubjectObj();
									obj.setId(proList.get(i).getCity().get(j)
											.getDistrict().get(k).getId());
									obj.setName(proList.get(i).getCity().get(j)
											.getDistrict().get(k).getName());
									obj.setCode(proList.get(i).getCity().get(j)
											.getDistrict().get(k).getCode());
									xianList.add(obj);
								}
							}
						}
					}

					if (xianList.size() > 0) {
						tag = 30;
						showPopWindow(xianList);
					} else {
						ToastUtil.ShortToast(SearchActivity.this, "暂无相关数据");
					}
				} else {
					ToastUtil.ShortToast(SearchActivity.this, "暂无相关数据");
				}
			}
			break;
		case R.id.act_search_choose_grade:// 选择年级
			if (gradeList.size() > 0) {
				tag = 40;
				showPopWindow(gradeList);
			} else {
				ToastUtil.ShortToast(SearchActivity.this, "暂无相关数据");
			}
			break;
		case R.id.act_search_choose_course:// 选择科目
			if (TextUtils.isEmpty(gradeId)) {
				ToastUtil.ShortToast(SearchActivity.this, "请选择年级");
			} else {
				// Subjects come from the GradeList whose grade_id equals gradeId. Course entries
				// get an id and a name but no code.
				subjectList.clear();
				if (address != null) {
					SubjectObj objs = new SubjectObj();
					objs.setId("");
					objs.setName("不限");
					objs.setCode("");
					subjectList.add(objs);

					ArrayList<GradeList> graList = address.getGrade();
					for (int i = 0; i < graList.size(); i++) {
						if (gradeId.equals(graList.get(i).getGrade_id())) {
							for (int j = 0; j < graList.get(i).getCourse()
									.size(); j++) {
								SubjectObj obj = new SubjectObj();
								obj.setId(graList.get(i).getCourse().get(j)
										.getCourse_id());
								obj.setName(graList.get(i).getCourse().get(j)
										.getName());
								subjectList.add(obj);
							}
						}
					}

					if (subjectList.size() > 0) {
						tag = 50;
						showPopWindow(subjectList);
					} else {
						ToastUtil.ShortToast(SearchActivity.this, "该地区暂无相关课程");
					}
				} else {
					ToastUtil.ShortToast(SearchActivity.this, "该地区暂无相关课程");
				}
			}
			break;
		case R.id.act_search_tv_search:// 搜索
			setResultData();
			break;
		case R.id.act_search_tv_reset:// 清空
			// Clears every choice and id. provinceList and gradeList are kept because they come
			// from address and are not rebuilt on tap.
			keyword.setText("");
			tv_province.setText("");
			provinceId = "";

			tv_city.setText("");
			cityId = "";
			cityList.clear();

			tv_xian.setText("");
			quId = "";
			xianList.clear();

			tv_grade.setText("");
			gradeId = "";

			tv_subject.setText("");
			subjectId = "";
			subjectList.clear();
			break;
		default:
			break;
		}
	}

	/** 设置返回数据 */
	private void setResultData() {
		Intent intent = new Intent();
		// The keyword is trimmed, so "  math " is sent as "math". Ids are null for fields never
		// touched and "" after a reset or a "不限" pick.
		intent.putExtra("keyword", keyword.getText().toString().trim());
		intent.putExtra("provinceId", provinceId);
		intent.putExtra("cityId", cityId);
		intent.putExtra("quId", quId);
		intent.putExtra("gradeId", gradeId);
		intent.putExtra("subjectId", subjectId);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 从服务器获取数据
	 */
	private void getDataFromServer() {
		// With no connection only a toast is shown and no request is queued, so the form that init
		// hid stays hidden.
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
		} else {
			// The spinner is shown only when there is no cached data on screen.
			if(address==null){
				pb.setVisibility(View.VISIBLE);
			}
			String url = "https://www.tutor-search.example:81/tike/api/question/search";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			// The TypeToken keeps the generic type BaseModel<Address> so the reply can be parsed
			// into it despite type erasure.
			Type type = new TypeToken<BaseModel<Address>>() {
			}.getType();
			ThreadTask task = new ThreadTask(url, params, fileParams, type,
					handler, Ok, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}

	/**
	 * Handles ThreadTask's result, using msg.what for the outcome and msg.obj for the parsed
	 * reply. Created with no Looper argument, it runs on the thread that builds the activity.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The spinner is hidden for every outcome.
			pb.setVisibility(View.GONE);
			@SuppressWarnings("unchecked")
			BaseModel<Address> res = (BaseModel<Address>) msg.obj;
			switch (msg.what) {
			case Ok:
				// On success the data is kept, the form is shown, the province and grade lists are
				// filled, and the Address is cached so that later visits skip the request.
				address = res.getData();
				if(address!=null){
					ll_all.setVisibility(View.VISIBLE);
					setData(res.getData());
					PreferencesUtil.setPreferences(SearchActivity.this, "address", address);
				}
				break;
			case Fail:
				// A failure toast needs the message from the reply; when there is no reply object
				// nothing is shown.
				if (res != null) {
					ToastUtil.ShortToast(SearchActivity.this, res.getMessage());
				}
				break;
			case EMPTY:
				ToastUtil.ShortToast(SearchActivity.this, "服务器异常,请稍后再试");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows a dialog anchored at the bottom with a non-cyclic wheel over list. The wheel layout
	 * replaces the dialog's own content, so its views are looked up through the decor view.
	 */
	private void showPopWindow(final ArrayList<SubjectObj> list) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();

		// 显示在底部
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.wheel_layout);
		View contentView = window.getDecorView();

		final DateWheelView wheelView = (DateWheelView) contentView
				.findViewById(R.id.wheel_data);
		TextView tv_sure = (TextView) contentView
				.findViewById(R.id.wheel_tv_sure);
		TextView tv_cancel = (TextView) contentView
				.findViewById(R.id.wheel_tv_cancel);
		final TextView tv_title = (TextView) contentView
				.findViewById(R.id.wheel_tv_title);

		// getDimension returns pixels, which are cast to int and set straight on the wheel's
		// TEXT_SIZE field.
		wheelView.TEXT_SIZE = (int) getResources().getDimension(
				R.dimen.dim38);
		if (10 == tag) {
			tv_title.setText("省份");
		} else if (20 == tag) {
			tv_title.setText("城市");
		} else if (30 == tag) {
			tv_title.setText("县(区)");
		} else if (40 == tag) {
			tv_title.setText("年级");
		} else if (50 == tag) {
			tv_title.setText("科目");
		}
		wheelView.setCyclic(false);
		wheelView.setAdapter(new ListWheelAdapter(list));
		tv_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The wheel's current item indexes into the same list the adapter shows. Index 0
				// is always the "不限" entry, which clears the filter. A new province, city or grade
				// also clears the choices below it, which belonged to the old one.
				alertDialog.dismiss();
				// For example, with provinceId "11" and the wheel on an entry whose id is "12",
				// the city and county are cleared and provinceId becomes "12". Picking "11" again
				// keeps them.
				if (10 == tag) {
					if (!list.get(wheelView.getCurrentItem()).getId().equals(provinceId)) {
						cityId = "";
						tv_city.setText("");
						quId = "";
						tv_xian.setText("");
					}
					if (!"不限".equals(list.get(wheelView.getCurrentItem())
							.getName())) {
						provinceId = list.get(wheelView.getCurrentItem())
								.getId();
						tv_province.setText(list.get(wheelView
								.getCurrentItem()).getName());
					} else {
						provinceId = "";
						tv_province.setText("");
					}
				} else if (20 == tag) {
					if (!list.get(wheelView.getCurrentItem()).getId().equals(cityId)) {
						quId = "";
						tv_xian.setText("");
					}
					if (!"不限".equals(list.get(wheelView.getCurrentItem())
							.getName())) {
						cityId = list.get(wheelView.getCurrentItem()).getId();
						tv_city.setText(list.get(wheelView.getCurrentItem())
								.getName());
					} else {
						cityId = "";
						tv_city.setText("");
					}
				} else if (30 == tag) {
					// The county has no level below it, so nothing else is cleared here.
					if (!"不限".equals(list.get(wheelView.getCurrentItem())
							.getName())) {
						quId = list.get(wheelView.getCurrentItem()).getId();
						tv_xian.setText(list.get(wheelView.getCurrentItem())
								.getName());
					} else {
						quId = "";
						tv_xian.setText("");
					}
				} else if (40 == tag) {
					// Subjects are listed per grade, so a different grade clears the subject.
					if (!list.get(wheelView.getCurrentItem()).getId().equals(gradeId)) {
						subjectId = "";
						tv_subject.setText("");
					}
					if (!"不限".equals(list.get(wheelView.getCurrentItem())
							.getName())) {
						gradeId = list.get(wheelView.getCurrentItem()).getId();
						tv_grade.setText(list.get(wheelView.getCurrentItem())
								.getName());
					} else {
						gradeId = "";
						tv_grade.setText("");
					}
				} else if (50 == tag) {
					// Subject is the last level, so it is only set or cleared.
					if (!"不限".equals(list.get(wheelView.getCurrentItem())
							.getName())) {
						subjectId = list.get(wheelView.getCurrentItem())
								.getId();
						tv_subject.setText(list
								.get(wheelView.getCurrentItem()).getName());
					} else {
						subjectId = "";
						tv_subject.setText("");
					}
				}
			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/** 设置数据 */
	private void setData(Address address) {
		// 加载省
		SubjectObj objs = new SubjectObj();
		// Appends to provinceList and gradeList after a leading "不限" entry. It is called from init
		// with cached data or from handler after a successful fetch.
		objs.setId("");
		objs.setName("不限");
		objs.setCode("");
		provinceList.add(objs);

		// Each Area in dist becomes one province entry with its id, name and code.
		ArrayList<Area> proList = address.getDist();
		for (int i = 0; i < proList.size(); i++) {
			SubjectObj obj = new SubjectObj();
			obj.setId(proList.get(i).getId());
			obj.setName(proList.get(i).getName());
			obj.setCode(proList.get(i).getCode());
			provinceList.add(obj);
		}
		// 年级
		SubjectObj objss = new SubjectObj();
		objss.setId("");
		objss.setName("不限");
		objss.setCode("");
		gradeList.add(objss);

		// Grade entries keep only the id and name; the code is left unset.
		ArrayList<GradeList> graList = address.getGrade();
		for (int i = 0; i < graList.size(); i++) {
			SubjectObj obj = new SubjectObj();
			obj.setId(graList.get(i).getGrade_id());
			obj.setName(graList.get(i).getName());
			gradeList.add(obj);
		}
	}
}
