/*
 * Builds a teacher screen with an image carousel at the top and a list of teachers, both requested
 * from the server when findViews runs. getLBInit and getTeacherList each queue a ThreadTask that
 * posts its reply to handler. Each uses its own success code, LBOk or MSOK, and both share Fail
 * and EMPTY. handler either stores the carousel items and starts the carousel through initAd, or
 * appends teachers to mslbobj and attaches a new MSListAdapter. Tapping a carousel page or a list
 * row opens a detail screen with the id of the matching item.
 */
package us.zenmelia.ketiteacher.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.activity.LunboDetailsActivity;
import us.zenmelia.ketiteacher.activity.MainActivity;
import us.zenmelia.ketiteacher.activity.TeacherInfoActivity;
import us.zenmelia.ketiteacher.adapter.HomeLBAdpter;
import us.zenmelia.ketiteacher.adapter.MSListAdapter;
import us.zenmelia.ketiteacher.adapter.OnCustomListener;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.HomeLunBoObj;
import us.zenmelia.ketiteacher.obj.MSListObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ScreenUtils;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.BannerPager;

public class TeacherFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout back;
	private BannerPager banner;
	private LinearLayout ll_point;
	private ArrayList<HomeLunBoObj> bannerobj;
	private ArrayList<MSListObj> mslbobj;
	private ImageView pb;
	/**
	 * Ok is not passed to any request in this class; only LBOk, MSOK, Fail and EMPTY are sent.
	 */
	private final int Ok = 1;
	private final int Fail = -1;
	private final int EMPTY = -2;
	public HomeLBAdpter homeAdapter;
	private final int LBOk = 2;
	private final int MSOK = 3;
	private ListView lv_starteacher_listview;
	public MSListAdapter msAdapter;

	@Override
	protected View getViews() {
		view_Parent = View.inflate(getActivity(), R.layout.fragment_teacher,
				null);
		return view_Parent;
	}

	@Override
	protected void findViews() {
		back = (RelativeLayout) view_Parent.findViewById(R.id.back);
		banner = (BannerPager) view_Parent.findViewById(R.id.ms_vp);
		ll_point = (LinearLayout) view_Parent.findViewById(R.id.ll_point);
		int screenWidth = ScreenUtils.getScreenWidth(getActivity());
		RelativeLayout.LayoutParams xparams = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		// The carousel spans the screen width, with its height scaled by the dim352 : dim720
		// ratio. Multiplying before dividing keeps integer precision: if they resolve to 352 and
		// 720 pixels, a 1080-pixel width gives 1080 * 352 / 720 = 528.
		xparams.width = screenWidth;
		xparams.height = screenWidth
				* (int) getResources().getDimension(R.dimen.dim352)
				/ (int) getResources().getDimension(R.dimen.dim720);
		banner.setLayoutParams(xparams);
		pb = (ImageView) view_Parent.findViewById(R.id.ms_pb);
		AnimationDrawable anim = (AnimationDrawable) pb.getBackground();
		anim.start();
		// Created before any request, so the MSOK reply can append to it and the click listener
		// can read it.
		mslbobj = new ArrayList<MSListObj>();
		lv_starteacher_listview = (ListView) view_Parent
				.findViewById(R.id.starteacher_listview);
		lv_starteacher_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),
								TeacherInfoActivity.class);
						// The modulo maps the row position into mslbobj's range before the
						// teacher's member id is read.
						intent.putExtra("teacherid",
								mslbobj.get(position % mslbobj.size())
										.getMember_id());
						startActivity(intent);
					}
				});
		// Both requests are sent together and share one spinner, which is hidden by whichever
		// reply arrives first.
		getLBInit();
		getTeacherList();
	}

	private void getLBInit() {
		if (!NetUtil.isNetConnected(getActivity())) {
			ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
		} else {
			pb.setVisibility(View.VISIBLE);
			String url = "https://www.question-api.example:81/tike/api/carrousel/indexlist";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			params.put("type", "teacher");
			Type type = new TypeToken<BaseModel<ArrayList<HomeLunBoObj>>>() {
			}.getType();
			ThreadTask task = new ThreadTask(url, params, fileParams, type,
					handler, LBOk, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}

	private void getTeacherList() {
		if (!NetUtil.isNetConnected(getActivity())) {
			ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
		} else {
			pb.setVisibility(View.VISIBLE);
			String url = "https://www.question-api.example:81/tike/api//carrousel/teachers";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			Type type = new TypeToken<BaseModel<ArrayList<MSListObj>>>() {
			}.getType();
			ThreadTask task = new ThreadTask(url, params, fileParams, type,
					handler, MSOK, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}

	@Override
	protected void widgetListener() {
		// Only back gets a click listener; onClick matches it by view id.
		back.setOnClickListener(this);
	}

	@Override
	protected void init() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent();
			intent.setClass(getActivity(), MainActivity.class);
			getActivity().startActivity(intent);
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			pb.setVisibility(View.GONE);
			// Fail checks for a null model before using it; the other cases read getData from it.
			BaseModel res = (BaseModel) msg.obj;
			switch (msg.what) {
			case EMPTY:
				ToastUtil.ShortToast(getActivity(), "服务器异常,请稍后再试");
				break;
			case Fail:
				if (res != null) {
					ToastUtil.ShortToast(getActivity(), res.getMessage());
				}
				break;
			case Ok:
				if (res.getData() != null) {

				}
				break;
			case LBOk:
				bannerobj = (ArrayList<HomeLunBoObj>) res.getData();
				// When the list is null or empty, a fixed background is shown and touch focus is
				// turned off, so the carousel does not scroll.
				if (bannerobj == null || bannerobj.size() == 0) {
					// Set the banner to a default background
					banner.setBackgroundResource(R.drawable.teacher_moren);
					banner.setFocusableInTouchMode(false);
				} else {

					// Logs the first carousel item's picture value under the tag "imge" before the
					// carousel is set up.
					Log.v("imge", bannerobj.get(0).getPicture());

					initAd();
				}
				break;
				
			case MSOK:
				ArrayList<MSListObj> mslobj = (ArrayList<MSListObj>) res.getData();
				if (mslobj != null && mslobj.size() != 0) {
					// Teachers are appended to mslbobj, the list the item click listener reads,
					// and each non-empty reply sets a new adapter over it.
					mslbobj.addAll(mslobj);
					msAdapter = new MSListAdapter(getActivity(), mslbobj);
					lv_starteacher_listview.setAdapter(msAdapter);
					msAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}

		}
	};

	private void initAd() {
		homeAdapter = new HomeLBAdpter(bannerobj, getActivity());
		// The adapter is set before scrolling starts, and the dot row below the carousel is built
		// with one dot per item in bannerobj.
		banner.setAdapter(homeAdapter);
		banner.setCanScroll(true);
		banner.startScroll(getActivity());
		banner.setFocusable(true);
		banner.setFocusableInTouchMode(true);
		banner.requestFocus();
		banner.setOvalLayout(getActivity(), ll_point, bannerobj.size(),
				R.drawable.sl_dot_homebanner);
		homeAdapter.notifyDataSetChanged();
		// The scroll interval is set to 3000 after startScroll has been called.
		banner.setmScrollTime(3000L);
		homeAdapter.setOnCustomListener(new OnCustomListener() {

			@Override
			public void onCustomerListener(View v, int position) {
				Intent intent = new Intent(getActivity(),
						LunboDetailsActivity.class);
				// The modulo keeps any adapter position inside bannerobj; the item's content value
				// is passed as the "carid" extra.
				intent.putExtra(
						"carid",
						bannerobj.get(position % bannerobj.size())
								.getContent());
				startActivity(intent);
			}
		});
	}
}
