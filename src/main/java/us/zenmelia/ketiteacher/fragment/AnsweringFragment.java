/*
 * Shows a teacher's questions with status "answering", loaded page by page from the server using
 * filters taken from the fragment's arguments. init and pull-down request page 1, and pull-up
 * moves forward one page. Each request is a ThreadPoolManager task that posts Ok, Fail or EMPTY to
 * the shared handler, which stops the pull indicators, replaces or appends rows, and moves page
 * back on empty results. A tapped row opens the answer screen for a result. When a screen started
 * from here returns RESULT_OK, onActivityResult may clear the rows and reset paging, and then
 * always reloads.
 */
package us.zenmelia.ketiteacher.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import us.zenmelia.ketiteacher.activity.AnsweringActivity;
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
 * @描述 正在解答Fragment
 */
public class AnsweringFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,OnCustomListener{
	
	/**
	 * Shown before each network request and dismissed by the handler on Ok, EMPTY or Fail.
	 */
	private CustomProgressDialog dialog;
	private String status="answering";
	/**
	 * One-based page number sent as "page". It goes back one step on an empty, failed or offline
	 * result above page 1.
	 */
	private int page;
	/**
	 * Filter values read once in init; each missing argument becomes "", so every request sends
	 * every key.
	 */
	private String question_sn,keyword,time1,time2,assignee,grade_id,course_id;
	/**
	 * Set only from the extras of a ShaiXun_Ok result in onActivityResult.
	 */
	private String provinceId,cityId,quId,gradeId,subjectId;
	
	private PullToRefreshView answering_pullList;
	private CustomMeasureHeightListView answering_lv;
	private UnpublishListAdapter adapter;
	/**
	 * Shared with the adapter, so each change here is followed by notifyDataSetChanged.
	 */
	private ArrayList<UnpublishListObj> list;
	private ImageView answering_pb;
	
	/**
	 * ShaiXun_Ok and Answer_Ok are request codes checked in onActivityResult. Ok, Pic_Ok and the
	 * codes below are message codes read by the handler.
	 */
	private final int Ok=1,Refuse_Ok=2,Pic_Ok=10,ShaiXun_Ok=20,Answer_Ok=30;
	/**
	 * Passed to ThreadTask together with Ok as the codes of its reply.
	 */
	private final int Fail=-1,EMPTY=-2;
	@Override
	protected View getViews() {
		view_Parent=View.inflate(getActivity(), R.layout.fragment_answering, null);
		return view_Parent;
	}

	@Override
	protected void findViews() {
		//dialog
		dialog=CustomProgressDialog.createDialog(getActivity(), "正在加载...");
		
		//pullTo刷新
		answering_pullList=(PullToRefreshView)view_Parent.findViewById(R.id.answering_pullList);
		//ListView
		answering_lv=(CustomMeasureHeightListView)view_Parent.findViewById(R.id.answering_lv);
		//初始化list
		list=new ArrayList<UnpublishListObj>();
		//设置适配器
		adapter=new UnpublishListAdapter(getActivity(), list,handler);
		answering_lv.setAdapter(adapter);
		adapter.setOnCustomListener(this);
	}

	@Override
	protected void widgetListener() {
		// 下拉刷新、上拉加载监听器
		answering_pullList.setOnHeaderRefreshListener(this);
		answering_pullList.setOnFooterRefreshListener(this);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the fragment is detached, getActivity returns null, so late replies are ignored
			// before any view is touched.
			if (getActivity() == null) {
				return;
			}
			// Ending both indicators on every code stops whichever pull started the request.
			answering_pullList.onHeaderRefreshComplete();// 下拉刷新完成
			answering_pullList.onFooterRefreshComplete();//上拉加载完成
			BaseModel res=(BaseModel)msg.obj;
			
			switch (msg.what) {
				case Ok:
					dialog.dismiss();
					// The TypeToken in getDataFromServer makes this data an ArrayList of
					// UnpublishListObj.
					ArrayList<UnpublishListObj> ulo=(ArrayList<UnpublishListObj>)res.getData();
					if (null==ulo||ulo.size()==0) {
						ToastUtil.ShortToast(getActivity(), "没有更多的信息");
					}
					
					// Page 1 replaces the rows and later pages append. Example: at page 2 an empty
					// reply shows the toast and sets page back to 1 without clearing, so the rows
					// from page 1 stay on screen.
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
					// The position and parcelable list from the Bundle are passed on unchanged as
					// extras to BanerActivity.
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
		// init expects an arguments Bundle; getArguments is used without a null check.
		Bundle bundle=getArguments();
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
		
		// The first load always starts at page 1, so its reply clears the list first.
		page=1;
		getDataFromServer(status, question_sn, keyword, time1, time2, assignee, grade_id, course_id);
	}
	
	/**
	 * 请求数据
	 * @param status
	 */
	private void getDataFromServer(String status,String question_sn,String keyword,String time1,String time2,
			String assignee,String grade_id,String course_id) {
		// Offline, the method returns before the dialog is shown and stops both indicators itself.
		// A later page goes back by one, as on a failed or empty reply.
		if (!NetUtil.isNetConnected(getActivity())) {
			answering_pullList.onHeaderRefreshComplete();// 下拉刷新完成
			answering_pullList.onFooterRefreshComplete();//上拉加载完成
			ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
			if (page!=1) {
				page--;
			}
			return;
		}
		dialog.show();
		String url="https://www.quiz-server.example:81/tike/api/question/mylist";
		HashMap<String, String> params = new HashMap<String, String>();
		// No files are attached; the map goes to the task empty.
		HashMap<String, String> fileParams=new HashMap<String, String>();
		params.put("status", status);
		// Page is sent as a decimal string, and the page size is fixed at 10.
		params.put("page", page+"");
		params.put("pagesize", "10");
		params.put("question_sn", question_sn);
		params.put("keyword", keyword);
		params.put("time1", time1);
		params.put("time2", time2);
		params.put("assignee", assignee);
		params.put("grade_id", grade_id);
		params.put("course_id", course_id);
		// This captures the generic reply type so that Gson can build the nested list.
		Type type=new TypeToken<BaseModel<ArrayList<UnpublishListObj>>>(){}.getType();
		ThreadTask task=new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
		ThreadPoolManager.getInstance().addTask(task);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting to 1 makes the Ok branch replace the rows instead of appending.
		page=1;
		getDataFromServer(status, question_sn, keyword, time1, time2, assignee, grade_id, course_id);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Moves forward one page. An empty or failed reply moves it back.
		page++;
		getDataFromServer(status, question_sn, keyword, time1, time2, assignee, grade_id, course_id);
	}

	@Override
	public void onCustomerListener(View v,int position) {
		switch (v.getId()) {
			case R.id.fr_timu_item:
				Intent intent=new Intent(getActivity(), AnsweringActivity.class);
				// position indexes the list the adapter was built on, so the row and its question
				// id match.
				intent.putExtra("question_id", list.get(position).getQuestion_id());
				// The answer screen is opened with request code Answer_Ok. Any RESULT_OK reply lands
				// in onActivityResult.
				startActivityForResult(intent, Answer_Ok);
				break;

			default:
				break;
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK leave the rows, the page and the filters as they are, and
		// send no request.
		if (resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
				case ShaiXun_Ok:
					// With null data nothing changes here, but the reload below still runs with
					// the current page.
					if (null!=data) {
						provinceId=data.getStringExtra("provinceId");
						cityId=data.getStringExtra("cityId");
						quId=data.getStringExtra("quId");
						gradeId=data.getStringExtra("gradeId");
						subjectId=data.getStringExtra("subjectId");
						list.clear();
						adapter.notifyDataSetChanged();
						// Paging is reset, so the reload starts from the first page.
						page=1;
					}
					break;
				case Answer_Ok:
					// Rows are cleared and the reload starts again from the first page.
					list.clear();
					adapter.notifyDataSetChanged();
					page=1;
					break;
				// Other request codes skip the reset, so the reload asks for the current page and
				// the Ok branch appends to the existing rows.
				default:
					break;
			}
			// Every RESULT_OK reply ends in a reload that sends the filters read in init.
			getDataFromServer(status, question_sn, keyword, time1, time2, assignee, grade_id, course_id);
		}
	}
}
