/*
 * Shows one class's uploaded materials as a paged list and lets the upload screen open only when
 * the class's status allows it. getDataFromServer queues a request for the current page on the
 * thread pool, and the reply comes back as a message to handler. There, Ok replaces the rows in
 * list on page 1 or appends them on later pages; list is the same list the adapter draws. A header
 * pull resets page to 1 and a footer pull advances it, while an offline check, a failure or an
 * empty page steps it back, so the next footer pull asks for the same page again. The upload
 * button first asks for the class status through the same handler, and only a status of "true"
 * opens the upload screen.
 */
package us.zenmelia.ketiteacher.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.activity.DataTaskInfoActivity;
import us.zenmelia.ketiteacher.activity.UploadDataActivity;
import us.zenmelia.ketiteacher.adapter.GradeDataListAdapter;
import us.zenmelia.ketiteacher.adapter.OnCustomListener;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.GradeDataListObj;
import us.zenmelia.ketiteacher.obj.GradeDataObj;
import us.zenmelia.ketiteacher.obj.PublicInfoObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomMeasureHeightListView;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;
import us.zenmelia.ketiteacher.view.PullToRefreshView;

public class GradeDataFragment extends BaseFragment implements View.OnClickListener, OnCustomListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

	/**
	 * Shown only before list requests, but dismissed by the handler on the list and status
	 * outcomes.
	 */
	private CustomProgressDialog dialog;
	private RelativeLayout back;
	private TextView tv_title;
	private RelativeLayout upload_data;
	private PullToRefreshView grade_data_pullList;
	private CustomMeasureHeightListView grade_data_lv;
	private ImageView data_pb;

	/**
	 * Backs the adapter directly, so item clicks look rows up here by position; it is changed only
	 * right before notifyDataSetChanged.
	 */
	private ArrayList<GradeDataListObj> list;
	private GradeDataListAdapter adapter;
	private String class_id;
	/**
	 * Starts at 1 and is sent as the "page" parameter with a fixed pagesize of 10.
	 */
	private int page;
	private String classStatus;

	/**
	 * Each request hands ThreadTask its own three codes, and handleMessage tells both the request
	 * and its outcome apart by them, so all six must differ.
	 */
	private final int Ok = 1;
	private final int Fail = -1;
	private final int EMPTY = -2;
	private final int Status_Ok = 3;
	// The Status_Ok request's failures, shown as the list's are but leaving page alone.
	private final int Status_Fail = -3;
	private final int Status_EMPTY = -4;

	public GradeDataFragment() {
	}

	/**
	 * The id also goes into the arguments bundle because a fragment re-created by the system uses
	 * the empty constructor, which leaves class_id null; init reads it back from the arguments for
	 * that reason.
	 */
	public GradeDataFragment(String class_id) {
		this.class_id = class_id;
		Bundle bundle = new Bundle();
		bundle.putString("class_id", class_id);
		setArguments(bundle);
	}

	@Override
	protected View getViews() {
		return view_Parent = View.inflate(getActivity(), R.layout.fragment_grade_data, null);
	}

	@Override
	protected void findViews() {
		dialog = CustomProgressDialog.createDialog(getActivity(), "正在加载...");
		back = (RelativeLayout)view_Parent.findViewById(R.id.back);
		tv_title = (TextView)view_Parent.findViewById(R.id.tv_title);
		upload_data = (RelativeLayout)view_Parent.findViewById(R.id.upload_data);
		grade_data_pullList = (PullToRefreshView)view_Parent.findViewById(R.id.grade_data_pullList);
		grade_data_lv = (CustomMeasureHeightListView)view_Parent.findViewById(R.id.grade_data_lv);
		data_pb = (ImageView)view_Parent.findViewById(R.id.data_pb);
		AnimationDrawable anim = (AnimationDrawable)data_pb.getBackground();
		anim.start();

		list = new ArrayList<GradeDataListObj>();
		adapter = new GradeDataListAdapter(getActivity(), list);
		grade_data_lv.setAdapter(adapter);
		adapter.setOnCustomListener(this);
	}

	@Override
	protected void widgetListener() {
		back.setOnClickListener(this);
		upload_data.setOnClickListener(this);
		grade_data_pullList.setOnHeaderRefreshListener(this);
		grade_data_pullList.setOnFooterRefreshListener(this);
	}

	@Override
	protected void init() {
		class_id = getArguments().getString("class_id");
		// The first load always starts from page 1, so the handler clears list before adding rows.
		page = 1;
		getDataFromServer(class_id);
	}

	// 发送请求
	@SuppressWarnings("unchecked")
	private void getDataFromServer(String class_id){
		// No reply will arrive here, so both refresh indicators are stopped directly and the
		// footer's page++ is undone: a pull at page 2 makes 3, and going offline brings it back to
		// 2.
		if(!NetUtil.isNetConnected(getActivity())){
			grade_data_pullList.onHeaderRefreshComplete();
			grade_data_pullList.onFooterRefreshComplete();
			if (page != 1)
				page--;
			ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
		}else{
			dialog.show();
			String url = "https://school.example:81/tike/api/file/list";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			params.put("class_id", class_id);
			params.put("page", page + "");
			params.put("pagesize", "10");
			// The parsed reply is built as BaseModel<GradeDataObj>, which is the type the Ok case
			// casts getData() to.
			Type type = new TypeToken<BaseModel<GradeDataObj>>(){}.getType();
			ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().finish();
			break;	
		case R.id.upload_data:	
			// The upload screen is not opened here; it opens only from the Status_Ok case once the
			// status reply arrives.
			getclassStatus(class_id);
			break;
		default:	
			break;
		}
	}

	// 获取班级状态
	@SuppressWarnings("unchecked")
	private void getclassStatus(String class_id) {
		if(!NetUtil.isNetConnected(getActivity())){
			ToastUtil.ShortToast(getActivity(),"网络异常，请检查网络设置");		
		}else{
			String url = "https://school.example:81/tike/api/classes/classStatus";
			HashMap<String,String> params = new HashMap<String,String>();
			HashMap<String,String> fileParams = new HashMap<String,String>();
			params.put("class_id", class_id);
			Type type =new TypeToken<BaseModel<PublicInfoObj>>(){}.getType();
			ThreadTask task=new ThreadTask(url, params, fileParams, type, handler, Status_Ok, Status_Fail, Status_EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}


	@Override
	public void onCustomerListener(View v, int position) {
		switch (v.getId()) {
		case R.id.rl_data_item:
			Intent mIntent = new Intent(getActivity(), DataTaskInfoActivity.class);
			// The position comes from the adapter built over list, so it indexes the same rows.
			mIntent.putExtra("file_id", list.get(position).file_id);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		getDataFromServer(class_id);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Advanced before the request; the offline branch and the handler's Fail, EMPTY and
		// empty-page cases step it back.
		page++;
		getDataFromServer(class_id);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Result code 690 reloads from page 1, so the list is replaced rather than extended.
		case 690:
			page =1;
			getDataFromServer(class_id);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A detached fragment has no activity for toasts or startActivity, so the reply is
			// dropped before any view is touched.
			if (getActivity() == null)
				return;
			// This runs for every code, including status replies, so those also end any running
			// pull animation and hide the loading image.
			data_pb.setVisibility(View.GONE);
			grade_data_pullList.onHeaderRefreshComplete();
			grade_data_pullList.onFooterRefreshComplete();
			BaseModel res = (BaseModel) msg.obj;
			switch (msg.what) {
			case Ok:				
				GradeDataObj gradeData =(GradeDataObj) res.getData();
				dialog.dismiss();
				if (gradeData != null) {
					tv_title.setText(gradeData.name);
					ArrayList<GradeDataListObj> materials = gradeData.info;
					if (materials == null || materials.size() ==0) {
						ToastUtil.ShortToast(getActivity(), "没有更多的信息");
					}
					// Clearing only on page 1 makes a header refresh replace the rows; an empty
					// page 1 leaves the list empty.
					if (page == 1) {
						list.clear();
					}				
					if (materials != null && materials.size() != 0) {				
						list.addAll(materials);
					} else { 		
						// Example: a footer pull moves page from 3 to 4, page 4 comes back empty,
						// and page returns to 3.
						if (page != 1)
							page--;
					}			
					adapter.notifyDataSetChanged();						
				}
				break;
			// Falls through into Status_Fail on purpose so both share the dismiss and the
			// server-message toast.
			case Fail: 
				if (page != 1)
					page--;
			case Status_Fail:
				dialog.dismiss();
				if (res != null) {
					ToastUtil.ShortToast(getActivity(),res.getMessage());
				}
				break;
			// Falls through into Status_EMPTY in the same way to share the generic server-error
			// toast.
			case EMPTY:
				if (page != 1)
					page--;
			case Status_EMPTY:
				dialog.dismiss();
				if (getActivity() != null) {
					ToastUtil.ShortToast(getActivity(),"服务器异常,请稍后再试");
				}
				break;
			case Status_Ok:
				PublicInfoObj  pio = (PublicInfoObj) res.getData();
				if (pio !=null) {
					dialog.dismiss();
					classStatus = pio.getInfo();	
					// Comparing from the literal also covers a null info, which takes the toast
					// branch.
					if ("true".equals(classStatus)) {
						Intent intent = new Intent(getActivity(),UploadDataActivity.class);
						Bundle bundle =new Bundle();
						bundle.putString("class_id", class_id);
						intent.putExtras(bundle);
						// Request code 443; onActivityResult acts on result codes only and reloads
						// solely for 690.
						startActivityForResult(intent, 443);
					}else {
						ToastUtil.ShortToast(getActivity(), "审核未通过班级不能上传资料");
					}
				}			
				break;
			default:
				break;
			}
		};
	};

}
