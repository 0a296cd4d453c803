/*
 * Shows a paged list of questions fetched from the server under two tabs, and lets the user answer
 * or refuse a question. Tab switches, pull-down and pull-up refreshes, and a filter returned by
 * the search screen all set page and tag and then call getDataFromServer. That method queues a
 * ThreadTask whose reply reaches handler as one of the code constants. handler then stops the
 * spinners and either replaces or extends list, removes a refused row, or opens the picture
 * viewer. init relies on findViews having run first, because initNav uses the views, list and
 * adapter created there.
 */
package us.zenmelia.ketiteacher.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.activity.BanerActivity;
import us.zenmelia.ketiteacher.activity.MainActivity;
import us.zenmelia.ketiteacher.activity.SearchActivity;
import us.zenmelia.ketiteacher.activity.SubjectAnswersQuestionsActivity;
import us.zenmelia.ketiteacher.adapter.OnCustomListener;
import us.zenmelia.ketiteacher.adapter.TiMuAdapter;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.TiMuListObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomMeasureHeightListView;
import us.zenmelia.ketiteacher.view.PullToRefreshView;

public class SubjectFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private RelativeLayout back, search;
	private TextView rb_answers, rb_questionsAnswers;
	private PullToRefreshView prf;
	private CustomMeasureHeightListView lv;
	private TiMuAdapter adapter;
	private ArrayList<TiMuListObj> list;
	/**
	 * One-based page number sent to the server; list requests that fail or come back empty move it
	 * back, so a later pull-up asks for the same page again.
	 */
	private int page;

	private String keyword, provinceId, cityId, quId, gradeId, subjectId;
	/**
	 * 200 means a plain listing and is set by initNav; 100 means filtered and is set by a search
	 * result. Only 100 adds the filter parameters to the request.
	 */
	private int tag;
	private ImageView pb;
	/**
	 * Set just before refuseAnswer is called, so that Refuse_Ok removes the row the user refused.
	 */
	private int index;// adapter里选中的题目
	private int tappedPosition;

	/**
	 * The Ok, Refuse_Ok, Fail, EMPTY and Refuse_ failure codes are passed to ThreadTask as message "what" values,
	 * and handler switches on them, so they must stay distinct from each other and from Pic_Ok.
	 */
	private final int Ok = 1;
	private final int Refuse_Ok = 2;
	/**
	 * No request here is sent with Pic_Ok; a message with this code carries a "position" int and a
	 * "list" bundle, and arrives through the handler given to the adapter.
	 */
	private final int Pic_Ok = 10;
	/**
	 * ShaiXun_Ok and Answer_Ok are request codes for startActivityForResult and are matched in
	 * onActivityResult, not in handler.
	 */
	private final int ShaiXun_Ok = 20;
	private final int Answer_Ok = 30;

	private final int Fail = -1;
	private final int EMPTY = -2;
	// A refusal's failures, shown as the list's are but leaving page alone.
	private final int Refuse_Fail = -3;
	private final int Refuse_EMPTY = -4;

	/**
	 * Created on the main thread, so replies from the thread pool run here, on the UI thread; a
	 * reply that arrives after the fragment is detached is dropped by the getActivity check.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			// Every reply, success or failure, hides the centre spinner and ends both refresh
			// animations.
			pb.setVisibility(View.GONE);
			prf.onHeaderRefreshComplete();
			prf.onFooterRefreshComplete();
			BaseModel res;
			switch (msg.what) {
			case EMPTY:
				// Moves page back only when it is above 1, then falls through to the same
				// server-error toast that Refuse_EMPTY shows.
				if (page != 1) {
					page--;
				}
			case Refuse_EMPTY:
				if (getActivity() != null) {
					ToastUtil.ShortToast(getActivity(), "服务器异常,请稍后再试");
				}
				break;
			case Fail:
				if (page != 1) {
					page--;
				}
			case Refuse_Fail:
				// A failure may come with no BaseModel, and in that case no toast is shown.
				res = (BaseModel) msg.obj;
				if (res != null) {
					ToastUtil.ShortToast(getActivity(), res.getMessage());
				}
				break;
			case Ok:// 搜索
				res = (BaseModel) msg.obj;
				ArrayList<TiMuListObj> questions = (ArrayList<TiMuListObj>) res
						.getData();
				// Example: a pull-up moves page from 2 to 3; if page 3 comes back empty, the toast
				// shows, the list keeps its rows, and page returns to 2.
				if (null == questions || questions.size() == 0) {
					ToastUtil.ShortToast(getActivity(), "没有更多的信息");
				}
				// Page 1 replaces the rows (clear, then add); later pages append to them.
				if (page == 1) {
					list.clear();
				}
				if (null != questions && 0 != questions.size()) {
					list.addAll(questions);
				} else {
					if (page != 1) {
						page--;
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case Refuse_Ok:
				list.remove(index);
				adapter.notifyDataSetChanged();
				break;
			case Pic_Ok:
				// The bundle's position and parcelable list are passed on unchanged to
				// BanerActivity.
				Bundle bd = msg.getData();
				Intent intent = new Intent(getActivity(), BanerActivity.class);
				intent.putExtra("position", bd.getInt("position"));
				intent.putParcelableArrayListExtra("list",
						bd.getParcelableArrayList("list"));
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected View getViews() {
		view_Parent = View.inflate(getActivity(), R.layout.fragment_subject,
				null);
		return view_Parent;
	}

	@Override
	protected void findViews() {
		back = (RelativeLayout) view_Parent.findViewById(R.id.back);
		search = (RelativeLayout) view_Parent.findViewById(R.id.search);
		rb_answers = (TextView) view_Parent.findViewById(R.id.rb_rob_answers);
		rb_questionsAnswers = (TextView) view_Parent
				.findViewById(R.id.rb_questions_answers);
		prf = (PullToRefreshView) view_Parent.findViewById(R.id.timu_pullList);
		lv = (CustomMeasureHeightListView) view_Parent
				.findViewById(R.id.timu_lv);
		pb = (ImageView) view_Parent.findViewById(R.id.timu_pb);
		// The spinner's background has to be an AnimationDrawable for this cast; it is started
		// once, and later only its visibility changes.
		AnimationDrawable anim = (AnimationDrawable) pb.getBackground();
		anim.start();

		back.setOnClickListener(this);
		search.setOnClickListener(this);
		rb_answers.setOnClickListener(this);
		rb_questionsAnswers.setOnClickListener(this);
		prf.setOnHeaderRefreshListener(this);
		prf.setOnFooterRefreshListener(this);

		list = new ArrayList<TiMuListObj>();
		// The adapter holds this same list object, so handler's edits appear after
		// notifyDataSetChanged.
		adapter = new TiMuAdapter(getActivity(), list, handler);
		lv.setAdapter(adapter);
		adapter.setOnCustomListener(new OnCustomListener() {
			@Override
			public void onCustomerListener(View v, int position) {
				switch (v.getId()) {
				// tappedPosition is set here, but nothing in this class reads it. On the first
				// tab, answering opens directly with type "2"; on the other tab, a dialog offers
				// to answer (type "1") or to refuse.
				case R.id.act_timu_listitem_btn_answers:// 抢答题
					tappedPosition = position;
					// The tab's selected state decides the flow: on the first tab answering opens
					// at once, on the second a dialog is shown first.
					if (rb_answers.isSelected()) {
						Intent intent = new Intent(getActivity(),
								SubjectAnswersQuestionsActivity.class);
						intent.putExtra("type", "2");
						intent.putExtra("question_id",
								list.get(position).getQuestion_id());
						startActivityForResult(intent, Answer_Ok);
					} else {
						showDialog(position);// 应答题
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void widgetListener() {
	}

	@Override
	protected void init() {
		// Loads the first tab at startup: rb_answers is selected and page 1 is requested.
		initNav(rb_answers);
	}

	@Override
	public void onClick(View v) {
		// Back opens MainActivity and finishes the host activity instead of popping the fragment.
		if (v == back) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), MainActivity.class);
			getActivity().startActivity(intent);
			getActivity().finish();
		} else if (v == search) {
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivityForResult(intent, ShaiXun_Ok);
		} else if (v == rb_answers) {
			initNav(rb_answers);
		} else if (v == rb_questionsAnswers) {
			initNav(rb_questionsAnswers);
		}
	}

	/**
	 * The selected flags set here are read later by getDataFromServer (assignee) and by the item
	 * listener. tag is reset to 200, so stored search filters are no longer sent, although the
	 * filter fields keep their values.
	 */
	private void initNav(View v) {
		if (v == rb_answers) {
			rb_answers.setSelected(true);
			rb_questionsAnswers.setSelected(false);
		} else if (v == rb_questionsAnswers) {
			rb_answers.setSelected(false);
			rb_questionsAnswers.setSelected(true);
		}
		list.clear();
		adapter.notifyDataSetChanged();

		tag = 200;
		page = 1;
		getDataFromServer();
	}

	// 弹出应答题或者放弃题目Dialog
	private void showDialog(final int position) {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		// The content is set after show(), because AlertDialog installs its own layout when first
		// shown and would replace an earlier one; -1 and -2 are MATCH_PARENT width and
		// WRAP_CONTENT height.
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(-1, -2);
		window.setContentView(R.layout.refuse_dialog);

		View view = window.getDecorView();

		view.findViewById(R.id.dialog_agree).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						Intent intent = new Intent(getActivity(),
								SubjectAnswersQuestionsActivity.class);
						intent.putExtra("type", "1");
						intent.putExtra("question_id",
								list.get(position).getQuestion_id());
						startActivityForResult(intent, Answer_Ok);
					}
				});

		view.findViewById(R.id.dialog_resuse).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// Saved before the request, so that handler's Refuse_Ok case knows which
						// row to drop.
						index = position;
						refuseAnswer(list.get(position).getQuestion_id());
					}
				});

		view.findViewById(R.id.dialog_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
	}

	// 获取搜索题目
	private void getDataFromServer() {
		// With no network no reply will come, so the page rollback and the end of the refresh
		// animations happen here instead of in handler.
		if (!NetUtil.isNetConnected(getActivity())) {
			prf.onHeaderRefreshComplete();
			prf.onFooterRefreshComplete();
			ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
			if (page != 1) {
				page--;
			}
		} else {// 判断是搜索还是推荐
			// The centre spinner appears only while the list is empty; otherwise the
			// pull-to-refresh indicator is the feedback.
			if (list.size() == 0) {
				pb.setVisibility(View.VISIBLE);
			}

			String url = "https://www.question-api.example:81/tike/api/question/list";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			params.put("page", page + "");
			// Ten questions per page; assignee is "2" on the first tab and "1" on the second.
			params.put("pagesize", "10");
			if (rb_answers.isSelected()) {
				params.put("assignee", "2");
			} else {
				params.put("assignee", "1");
			}

			// In filtered mode all six filter keys are sent, with an empty value for any unset
			// field, so the request always carries the full set.
			if (100 == tag) {
				if (!TextUtils.isEmpty(keyword)) {
					params.put("keyword", keyword);
				} else {
					params.put("keyword", "");
				}
				if (!TextUtils.isEmpty(provinceId)) {
					params.put("province_id", provinceId);
				} else {
					params.put("province_id", "");
				}

				if (!TextUtils.isEmpty(cityId)) {
					params.put("city_id", cityId);
				} else {
					params.put("city_id", "");
				}

				if (!TextUtils.isEmpty(quId)) {
					params.put("district_id", quId);
				} else {
					params.put("district_id", "");
				}

				if (!TextUtils.isEmpty(gradeId)) {
					params.put("grade_id", gradeId);
				} else {
					params.put("grade_id", "");
				}

				if (!TextUtils.isEmpty(subjectId)) {
					params.put("course_id", subjectId);
				} else {
					params.put("course_id", "");
				}
			}
			// The TypeToken keeps the full generic type, so the data field is parsed as
			// ArrayList<TiMuListObj>, the type the Ok case casts to.
			Type type = new TypeToken<BaseModel<ArrayList<TiMuListObj>>>() {
			}.getType();
			ThreadTask task = new ThreadTask(url, params, fileParams, type,
					handler, Ok, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}

	// 拒绝回答
	private void refuseAnswer(String question_id) {
		// Without a network only a toast is shown; the row stays and no request is made.
		if (!NetUtil.isNetConnected(getActivity())) {
			ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
		} else {
			pb.setVisibility(View.VISIBLE);
			String url = "https://www.question-api.example:81/tike/api/question/refuse";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			params.put("question_id", question_id);
			// The refusal reply's data is never read, so it is parsed as a plain Object.
			Type type = new TypeToken<BaseModel<Object>>() {
			}.getType();
			// The Refuse_ codes let handler report this request's results without touching page.
			ThreadTask task = new ThreadTask(url, params, fileParams, type,
					handler, Refuse_Ok, Refuse_Fail, Refuse_EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// tag and the filter fields are left as they are, so a pull-down on a filtered list
		// reloads with the same filters.
		page = 1;
		getDataFromServer();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Optimistic increment; it is rolled back if the page comes back empty, the request fails
		// or there is no network.
		page++;
		getDataFromServer();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled search leaves the filters and the list unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ShaiXun_Ok:
				if (data != null) {
					// A missing extra gives null, which getDataFromServer sends as an empty value;
					// tag 100 then switches to filtered mode and reloads from page 1.
					keyword = data.getStringExtra("keyword");
					provinceId = data.getStringExtra("provinceId");
					cityId = data.getStringExtra("cityId");
					quId = data.getStringExtra("quId");
					gradeId = data.getStringExtra("gradeId");
					subjectId = data.getStringExtra("subjectId");
					tag = 100;

					list.clear();
					adapter.notifyDataSetChanged();
					page = 1;
					getDataFromServer();
				}
				break;
			// After answering, the list is fetched again from the first page.
			case Answer_Ok:
				page = 1;
				getDataFromServer();
				break;
			default:
				break;
			}
		}
	}
}
