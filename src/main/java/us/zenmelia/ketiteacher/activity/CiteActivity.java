/*
 * Lists answers that can be quoted for the question whose id comes in the launching Intent, ten
 * per page, with optional keyword search. The first load, pull-down and search reset page to 1,
 * pull-up raises it, and getDataFromServer requests the current page. deleteFromServer removes one
 * answer. Both requests run as ThreadTasks and report to handler, which merges results into list
 * and steps page back when a later page fails or comes back empty. Choosing an answer returns its
 * id, text and pictures to the caller with RESULT_OK.
 */
package us.zenmelia.ketiteacher.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.adapter.CiteAdapter;
import us.zenmelia.ketiteacher.adapter.OnCustomListener;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.Cite;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomMeasureHeightListView;
import us.zenmelia.ketiteacher.view.PullToRefreshView;

public class CiteActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private RelativeLayout back;
	private EditText content;
	private PullToRefreshView prf;
	private CustomMeasureHeightListView lv;
	private ImageView search;
	private ArrayList<Cite> list;
	private CiteAdapter adapter;
	/**
	 * page is the last page requested, starting at 1. index is the row whose delete is waiting for
	 * a reply.
	 */
	private int page,index;
	private String question_id;
	private ImageView pb;

	private final int Ok = 1;
	private final int Del_Ok = 2;
	private final int Fail = -1;
	private final int EMPTY = -2;
	// The delete's failures, shown as the list's are but leaving page alone.
	private final int Del_Fail = -3;
	private final int Del_EMPTY = -4;
	/**
	 * Every reply first hides the spinner and ends both refresh animations. Fail and EMPTY step
	 * page back, then fall through into the delete branches, so both kinds of error share one
	 * toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pb.setVisibility(View.GONE);
			prf.onHeaderRefreshComplete();
			prf.onFooterRefreshComplete();

			BaseModel res = (BaseModel) msg.obj;
			switch (msg.what) {
			case Ok:
				ArrayList<Cite> cites = (ArrayList<Cite>) res.getData();
				if (cites == null || cites.size() == 0) {
					ToastUtil.ShortToast(CiteActivity.this, "没有更多的信息");
				}
				// A first-page reply replaces the list even when empty, so a search with no
				// matches clears the old rows.
				if (page == 1) {
					list.clear();
				}
				// An empty later page undoes the increment. At page 3 with no rows, page drops to
				// 2, so the next pull-up asks for page 3 again.
				if (cites == null || cites.size() == 0) {
					if (page != 1)
						page--;
				} else {
					list.addAll(cites);
				}
				adapter.notifyDataSetChanged();
				break;
			case Del_Ok:
				ToastUtil.ShortToast(CiteActivity.this, "删除成功!");
				// Removes the row recorded in index when its delete was tapped.
				list.remove(index);
				adapter.notifyDataSetChanged();
				break;
			case Fail:
				if (page != 1)
					page--;
			case Del_Fail:
				if (res != null) {
					ToastUtil.ShortToast(CiteActivity.this, res.getMessage());
				}
				break;
			case EMPTY:
				if (page != 1)
					page--;
			case Del_EMPTY:
				ToastUtil.ShortToast(CiteActivity.this, "服务器异常,请稍后再试");
				break;

			}

		};
	};

	@Override
	protected int getContentViewId() {
		return R.layout.activity_cite;
	}

	@Override
	protected void findViews() {
		back = (RelativeLayout) findViewById(R.id.back);
		content = (EditText) findViewById(R.id.act_cite_keywords);
		prf = (PullToRefreshView) findViewById(R.id.act_cite_pullList);
		lv = (CustomMeasureHeightListView) findViewById(R.id.act_cite_lv);
		search = (ImageView) findViewById(R.id.act_cite_iv_search);
		pb = (ImageView) findViewById(R.id.act_cite_pb);
		// The spinner's background must be an AnimationDrawable. It is started once here, and
		// later code only changes its visibility.
		AnimationDrawable anim = (AnimationDrawable) pb.getBackground();
		anim.start();
		question_id = getIntent().getStringExtra("question_id");
		back.setOnClickListener(this);
		search.setOnClickListener(this);

		prf.setOnHeaderRefreshListener(this);
		prf.setOnFooterRefreshListener(this);
		list = new ArrayList<Cite>();
		adapter = new CiteAdapter(this, list);
		lv.setAdapter(adapter);
		adapter.setOnCustomListener(new OnCustomListener() {

			@Override
			public void onCustomerListener(View v, int position) {
				switch (v.getId()) {
				case R.id.cite_item_delete:
					index = position;
					deleteFromServer(list.get(position).getAnswer_id());
					break;
				case R.id.cite_item_cite:
					Intent intent=new Intent();
					intent.putExtra("answer_id", list.get(position).getAnswer_id());
					intent.putExtra("content",list.get(position).getContent());
					// The picture list is added only when it has entries, so a missing list extra
					// means the answer has no pictures.
					if (list.get(position).getPicture().size()>0) {
						intent.putParcelableArrayListExtra("list",list.get(position).getPicture());
					}
					CiteActivity.this.setResult(RESULT_OK, intent);
					finish();
					break;

				}
			}
		});
	}

	@Override
	protected void init() {
		page = 1;
		getDataFromServer();

	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == search) {
			// Search requires a keyword. The list is emptied before the request so old results
			// disappear at once.
			if (TextUtils.isEmpty(content.getText().toString().trim())) {
				ToastUtil.ShortToast(CiteActivity.this, "请输入关键字");
				return;
			}

			list.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			getDataFromServer();

		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Incremented before the request. handler or getDataFromServer steps it back if that page
		// fails or is empty.
		page = page + 1;
		getDataFromServer();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		 page = 1;
		 getDataFromServer();
	}

	// 获取列表信息

	private void getDataFromServer() {

		// Without a network, the animations are ended and a raised page is undone, just as a
		// failed reply would do.
		if (!NetUtil.isNetConnected(CiteActivity.this)) {
			prf.onHeaderRefreshComplete();
			prf.onFooterRefreshComplete();
			if (page != 1)
				page--;
			ToastUtil.ShortToast(CiteActivity.this, "网络异常，请检查网络设置");
			return;
		} else {
			// The spinner appears only while the list is empty, such as on the first load or right
			// after a search.
			if (list.size() == 0) {
				pb.setVisibility(View.VISIBLE);
			}
		}

		String url = "https://www.server.example:81/tike/api/question/quote";
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> fileParams = new HashMap<String, String>();

		params.put("page", page + "");
		params.put("pagesize", "10");
		params.put("question_id", question_id);
		// The keyword is sent only when the trimmed text is non-empty. Whatever is in the box also
		// filters refreshes and paging.
		if (!TextUtils.isEmpty(content.getText().toString().trim())) {
			params.put("keyword", content.getText().toString().trim());
		}

		Type type = new TypeToken<BaseModel<ArrayList<Cite>>>() {
		}.getType();
		ThreadTask task = new ThreadTask(url, params, fileParams, type,
				handler, Ok, Fail, EMPTY);

		ThreadPoolManager.getInstance().addTask(task);
	}

	// 删除引用的回答
	private void deleteFromServer(String answer_id) {
		// Here a missing network changes no state, and the spinner is shown for each delete that
		// is sent.
		if (!NetUtil.isNetConnected(CiteActivity.this)) {
			ToastUtil.ShortToast(CiteActivity.this, "网络异常，请检查网络设置");
			return;
		} else {
			pb.setVisibility(View.VISIBLE);
		}

		String url = "https://www.server.example:81/tike/api/question/delquote";
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> fileParams = new HashMap<String, String>();

		params.put("answer_id", answer_id);
		Type type = new TypeToken<BaseModel<Object>>() {
		}.getType();
		// The Del_ codes keep delete replies apart from list replies, so a failed delete never
		// touches page.
		ThreadTask task = new ThreadTask(url, params, fileParams, type,
				handler, Del_Ok, Del_Fail, Del_EMPTY);

		ThreadPoolManager.getInstance().addTask(task);
	}
}
