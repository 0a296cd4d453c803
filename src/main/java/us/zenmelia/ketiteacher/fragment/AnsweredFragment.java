/*
 * Shows a teacher's questions with status "answered", loaded page by page from the server using
 * filters taken from the fragment's arguments. init reads the filters and asks for page 1.
 * Pull-down resets to page 1 and pull-up moves forward one page. Each request runs as a
 * ThreadPoolManager task that posts its result to the shared handler with the code Ok, Fail or
 * EMPTY. The handler stops both pull indicators, replaces or appends the rows the adapter shows,
 * and moves page back when a later page returns nothing. A tapped row opens the answered-question
 * screen with that row's question id.
 */
package us.zenmelia.ketiteacher.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.activity.AnsweredActivity;
import us.zenmelia.ketiteacher.activity.BanerActivity;
import us.zenmelia.ketiteacher.adapter.OnCustomListener;
import us.zenmelia.ketiteacher.adapter.UnpublishListAdapter;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.UnpublishListObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomMeasureHeightListView;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;
import us.zenmelia.ketiteacher.view.PullToRefreshView;

/**
 * 已收题Fragment
 */
public class AnsweredFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,OnCustomListener{
	
	/**
	 * Shown before each network request and dismissed by the handler on Ok, EMPTY or Fail.
	 */
	private CustomProgressDialog dialog;
	private String status="answered";
	/**
	 * One-based page number sent as "page". It goes back one step on an empty, failed or offline
	 * result above page 1, so it stays on the last page that had rows.
	 */
	private int page;
	/**
	 * Filter values read once in init; each missing argument becomes "", so every request sends
	 * all keys.
	 */
	private String question_sn,keyword,time1,time2,assignee,grade_id,course_id;
	
	private PullToRefreshView answered_pullList;
	private CustomMeasureHeightListView answered_lv;
	private UnpublishListAdapter adapter;
	/**
	 * The same list object is given to the adapter, so the handler changes it and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<UnpublishListObj> list;
	private ImageView answered_pb;
	
	/**
	 * Ok, Fail and EMPTY are handed to ThreadTask as the message codes of its reply; Pic_Ok is
	 * handled here but not sent by any request in this file, so all four must stay distinct.
	 */
	private final int Ok=1,Fail=-1,EMPTY=-2,Pic_Ok=10;//请求的标志，Fail代表失败，Empty代表空，Ok代表正确，Pic_Ok代表查看图片成功
	@Override
	protected View getViews() {
		view_Parent=View.inflate(getActivity(), R.layout.fragment_answered, null);
		return view_Parent;
	}

	@Override
	protected void findViews() {
		//dialog
		dialog=CustomProgressDialog.createDialog(getActivity(), "正在加载...");
		
		//pullTo刷新
		answered_pullList=(PullToRefreshView)view_Parent.findViewById(R.id.answered_pullList);
		//ListView
		answered_lv=(CustomMeasureHeightListView)view_Parent.findViewById(R.id.answered_lv);
		
		//初始化list
		list=new ArrayList<UnpublishListObj>();
		//设置适配器
		adapter=new UnpublishListAdapter(getActivity(), list,handler);
		answered_lv.setAdapter(adapter);
		adapter.setOnCustomListener(this);
	}

	@Override
	protected void widgetListener() {
		// 下拉刷新、上拉加载监听器
		answered_pullList.setOnHeaderRefreshListener(this);
		answered_pullList.setOnFooterRefreshListener(this);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the fragment is detached, getActivity returns null, so late replies are dropped
			// before any view or toast is touched.
			if (getActivity() == null) {
				return;
			}
			// Both indicators are ended for every code, so whichever pull started the request
			// stops spinning.
			answered_pullList.onHeaderRefreshComplete();// 下拉刷新完成
			answered_pullList.onFooterRefreshComplete();//上拉加载完成
			BaseModel res=(BaseModel)msg.obj;
			
			switch (msg.what) {
				case Ok:
					dialog.dismiss();
					// The TypeToken built in getDataFromServer makes this data an ArrayList of
					// UnpublishListObj.
					ArrayList<UnpublishListObj> ulo=(ArrayList<UnpublishListObj>)res.getData();
					if (null==ulo||ulo.size()==0) {
						ToastUtil.ShortToast(getActivity(), "没有更多的信息");
					}
					
					// Page 1 replaces the rows and later pages append. Example: pulling up to page
					// 3 with an empty reply shows the toast, sets page back to 2 and leaves the
					// rows unchanged, so the next pull asks for page 3 again.
					if (page==1) {
						list.clear();
					} 
					if (null==ulo||0==ulo.size()) {
						if (page!=1) {
							page--;
						}
					}else {
						list.addAll(ulo);
					}
					adapter.notifyDataSetChanged();
					break;
					
				case EMPTY:
					dialog.dismiss();
					if (page!=1) {
						page--;
					}
					if (null!=getActivity()) {
						// 服务器异常！
						ToastUtil.ShortToast(getActivity(), "服务器异常,请稍后再试");
					}
					break;
					
				case Fail:
					dialog.dismiss();
					if (page!=1) {
						page--;
					}
					// 请求错误！
					if (null!=res) {
						ToastUtil.ShortToast(getActivity(), res.getMessage());
					}
					break;
					
				case Pic_Ok:
					// The Bundle carries a position and a parcelable list, and both are passed on
					// as extras to BanerActivity.
					Bundle bd=msg.getData();
					Intent intent=new Intent(getActivity(), BanerActivity.class);
					intent.putExtra("position", bd.getInt("position"));
					intent.putParcelableArrayListExtra("list", bd.getParcelableArrayList("list"));
					startActivity(intent);
					break;
					
				default:
					break;
			}
		};
	};

	@Override
	protected void init() {
		Bundle bundle=getArguments();
		// init expects an arguments Bundle to have been set; getArguments is used without a null
		// check.
		if (null==bundle.getString("question_sn")) {
			question_sn="";
		} else {
			question_sn = bundle.getString("question_sn");
		}
		
		if (null==bundle.getString("keyword")) {
			keyword="";
		} else {
			keyword = bundle.getString("keyword");
		}
		
		if (null==bundle.getString("time1")) {
			time1="";
		} else {
			time1 = bundle.getString("time1");
		}
		
		if (null==bundle.getString("time2")) {
			time2="";
		} else {
			time2=bundle.getString("time2");
		}
		
		if (null==bundle.getString("assignee")) {
			assignee="";
		} else {
			assignee = bundle.getString("assignee");
		}
		
		if (null==bundle.getString("grade_id")) {
			grade_id="";
		} else {
			grade_id = bundle.getString("grade_id");
		}
		
		if (null==bundle.getString("course_id")) {
			course_id="";
		} else {
			course_id = bundle.getString("course_id");
		}
		
		// The first load always starts at page 1, so its reply clears the list before filling it.
		page=1;
		getDataFromServer(status, question_sn, keyword, time1, time2, assignee, grade_id, course_id);
	}
	
	/**
	 * 请求数据
	 * @param status
	 */
	private void getDataFromServer(String status,String question_sn,String keyword,String time1,String time2,
			String assignee,String grade_id,String course_id) {
		// When offline, the request stops before the dialog is shown, but both pull indicators are
		// still ended so they don't spin forever, and a later page goes back by one.
		if (!NetUtil.isNetConnected(getActivity())) {
			answered_pullList.onHeaderRefreshComplete();// 下拉刷新完成
			answered_pullList.onFooterRefreshComplete();//上拉加载完成
			ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
			if (page!=1) {
				page--;
			}
			return;
		}
		dialog.show();
		String url="https://www.quiz-server.example:81/tike/api/question/mylist";
		HashMap<String, String> params = new HashMap<String, String>();
		// No files are attached; this map goes to the task empty.
		HashMap<String, String> fileParams=new HashMap<String, String>();
		params.put("status", status);
		// Page is sent as a decimal string, and the page size is fixed at 10 rows.
		params.put("page", page+"");
		params.put("pagesize", "10");
		params.put("question_sn", question_sn);
		params.put("keyword", keyword);
		params.put("time1", time1);
		params.put("time2", time2);
		params.put("assignee", assignee);
		params.put("grade_id", grade_id);
		params.put("course_id", course_id);
		Type type=new TypeToken<BaseModel<ArrayList<UnpublishListObj>>>(){}.getType();
		// The task is queued on the shared pool, and its reply reaches the handler on the
		// handler's own thread.
		ThreadTask task=new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
		ThreadPoolManager.getInstance().addTask(task);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Setting page to 1 makes the Ok branch clear old rows before adding the fresh ones.
		page=1;
		getDataFromServer(status, question_sn, keyword, time1, time2, assignee, grade_id, course_id);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Moves forward one page. The Ok branch moves back if that page is empty, as do a failed
		// reply and no network.
		page++;
		getDataFromServer(status, question_sn, keyword, time1, time2, assignee, grade_id, course_id);
	}

	@Override
	public void onCustomerListener(View v,int position) {
		switch (v.getId()) {
			case R.id.fr_timu_item:
				Intent intent=new Intent(getActivity(), AnsweredActivity.class);
				// position indexes the list the adapter was built on, so the row and its question
				// id match.
				intent.putExtra("question_id", list.get(position).getQuestion_id());
				startActivity(intent);
				break;

			default:
				break;
		}
	
	}
}
