/*
 * Shows the teacher's classes as a paged list and lets a new class be created only after the
 * teacher's audit check passes. getDataFromServer queues a page request, and handler receives
 * every reply, replacing rows on page 1 and appending them after that. page moves the same way as
 * a pager: header pull resets it, footer pull advances it, and an offline check, failure or empty
 * page steps it back. The create button sends checkAudit through the same handler; "true" opens
 * FoundGradeActivity, and anything else opens a dialog whose confirm button leads to
 * MineInfoActivity. Several activity result codes trigger a reload from page 1.
 */
package us.zenmelia.ketiteacher.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.activity.FoundGradeActivity;
import us.zenmelia.ketiteacher.activity.GradeInfoActivity;
import us.zenmelia.ketiteacher.activity.MainActivity;
import us.zenmelia.ketiteacher.activity.MineInfoActivity;
import us.zenmelia.ketiteacher.adapter.GradeListAdapter;
import us.zenmelia.ketiteacher.adapter.OnCustomListener;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.ClassListObj;
import us.zenmelia.ketiteacher.obj.PublicInfoObj;
import us.zenmelia.ketiteacher.utils.IntentUtil;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomMeasureHeightListView;
import us.zenmelia.ketiteacher.view.PullToRefreshView;

public class GradeFragment extends BaseFragment implements View.OnClickListener,OnCustomListener,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	// 控件
	private RelativeLayout back,found_grade;	
	private PullToRefreshView rfv_pullList;	
	/**
	 * The adapter draws list, and item clicks index list by the adapter's position.
	 */
	public CustomMeasureHeightListView cmh_lv;
	private ImageView iv_pb; 

	private ArrayList<ClassListObj> list;
	private GradeListAdapter adapter;
	private int page;

	/**
	 * Each request passes its own three codes to ThreadTask, and handleMessage switches on them,
	 * so the values must stay distinct.
	 */
	private final int Ok = 1;
	private final int Fail = -1;
	private final int EMPTY = -2;
	private final int FOUND_Ok =2;
	// The FOUND_Ok request's failures, shown as the list's are but leaving page alone.
	private final int FOUND_Fail = -3;
	private final int FOUND_EMPTY = -4;
	
	@Override
	protected View getViews() {
		return view_Parent = View.inflate(getActivity(), R.layout.fragment_grade, null);
	}

	@Override
	protected void findViews() {	
		back =(RelativeLayout) view_Parent.findViewById(R.id.back);
		found_grade =(RelativeLayout) view_Parent.findViewById(R.id.found_grade);
		iv_pb = (ImageView)view_Parent.findViewById(R.id.iv_pb);
		rfv_pullList =(PullToRefreshView) view_Parent.findViewById(R.id.rfv_pullList);
		cmh_lv = (CustomMeasureHeightListView)view_Parent.findViewById(R.id.cmh_lv);
		AnimationDrawable anim = (AnimationDrawable)iv_pb.getBackground();
		anim.start();
		list = new ArrayList<ClassListObj>();
		adapter = new GradeListAdapter(getActivity(), list);
		cmh_lv.setAdapter(adapter);
		adapter.setOnCustomListener(this); 		
	}

	@Override
	protected void widgetListener() {
		back.setOnClickListener(this);
		found_grade.setOnClickListener(this);
		rfv_pullList.setOnHeaderRefreshListener(this);
		rfv_pullList.setOnFooterRefreshListener(this);
	}
	
	@Override
	protected void init() {
		// Page 1 makes the first reply clear the list before filling it.
		page = 1;
		getDataFromServer();	
	}
	// 发送请求
	@SuppressWarnings("unchecked")
	private void getDataFromServer(){
		// No reply comes in this case, so the refresh indicators are stopped here and a footer's
		// page++ is undone, e.g. 2 becomes 3 on the pull and returns to 2.
		if(!NetUtil.isNetConnected(getActivity())){
			rfv_pullList.onHeaderRefreshComplete();
			rfv_pullList.onFooterRefreshComplete();
			if (page != 1)
				page--;
			ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
		}else{
			String url = "https://school.example:81/tike/api/classes/list";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			params.put("page", page + "");
			params.put("pagesize", "10");
			// The reply is parsed as BaseModel<ArrayList<ClassListObj>>, matching the cast in the
			// Ok case.
			Type type = new TypeToken<BaseModel<ArrayList<ClassListObj>>>(){}.getType();
			ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}
	
	/**
	 * Builds a two-button confirm dialog over an AlertDialog's window, with the given text as its
	 * title.
	 */
	private void showPopWindow(String text)
	{
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		// The custom layout is set only after show() because the dialog installs its own content
		// while it is first shown, which would otherwise replace this one.
		alertDialog.show();
		// A touch outside the dialog does not close it.
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.wheel_layout_info);
		View contentView=window.getDecorView();
		Button tv_sure = (Button) contentView.findViewById(R.id.wheel_bt_sure);
		Button tv_cancel = (Button) contentView.findViewById(R.id.wheel_bt_cancel);
		TextView wheel_tv_title = (TextView)contentView.findViewById(R.id.wheel_tv_title);
		wheel_tv_title.setText(text);
		tv_sure.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				IntentUtil.gotoActivity(getActivity(), MineInfoActivity.class);
			}
		});	
		tv_cancel.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Starts MainActivity and finishes the host activity instead of simply finishing it.
			Intent intent = new Intent();
			intent.setClass(getActivity(), MainActivity.class);
			getActivity().startActivity(intent);
			getActivity().finish();	
			break;	
		case R.id.found_grade:		
			inspectTeacherinState();
			break;
		default:	
			break;
		}
	}

	// 查看老师认证状态
	@SuppressWarnings("unchecked")
	private void inspectTeacherinState() {
		if(!NetUtil.isNetConnected(getActivity())){
			ToastUtil.ShortToast(getActivity(),"网络异常，请检查网络设置");		
		}else{
			// The request carries no parameters; only the reply's info string decides whether a
			// class may be created.
			String url = "https://school.example:81/tike/api/classes/checkAudit";
			HashMap<String,String> params = new HashMap<String,String>();
			HashMap<String,String> fileParams = new HashMap<String,String>();
			Type type =new TypeToken<BaseModel<PublicInfoObj>>(){}.getType();
			ThreadTask task=new ThreadTask(url, params, fileParams, type, handler, FOUND_Ok, FOUND_Fail, FOUND_EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All five result codes take the same path: reset to page 1 and reload.
		switch (resultCode) {
		case 267:
			page =1;
			getDataFromServer();		
			// This redraws the list as it stands; the reloaded rows arrive later through handler,
			// which notifies the adapter again.
			adapter.notifyDataSetChanged();
			break;
		case 721:
			page =1;
			getDataFromServer();		
			adapter.notifyDataSetChanged();
			break;
		case 140:
			page =1;
			getDataFromServer();	
			adapter.notifyDataSetChanged();
			break;
		case 120:
			page =1;
			getDataFromServer();	
			adapter.notifyDataSetChanged();
			break;
		case 130:
			page =1;
			getDataFromServer();	
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onCustomerListener(View v, int position) {
		switch (v.getId()) {
		case R.id.rl_class_item:
			Intent intent = new Intent(getActivity(), GradeInfoActivity.class);
			intent.putExtra("class_id", list.get(position).getClass_id());
			// Request code 903; on return, onActivityResult looks only at the result code.
			startActivityForResult(intent, 903);
			break;
		default:	
			break;
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;	
		getDataFromServer();	
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		page++;
		getDataFromServer();	
	}

	@SuppressLint("HandlerLeak") @SuppressWarnings("unchecked")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the fragment is detached there is no activity for toasts or intents, so the
			// message is ignored.
			if (getActivity() == null)
				return;
			// This runs for every code, so an audit reply also stops any pull animation.
			iv_pb.setVisibility(View.GONE);
			rfv_pullList.onHeaderRefreshComplete();
			rfv_pullList.onFooterRefreshComplete();
			BaseModel res = (BaseModel) msg.obj;
			switch (msg.what) {
			case Ok:
				ArrayList<ClassListObj> clo =(ArrayList<ClassListObj>) res.getData();
				if (clo == null || clo.size() ==0) {
					ToastUtil.ShortToast(getActivity(), "没有更多的信息");
				}			
				// Clearing only on page 1 lets a header refresh replace the rows and a footer load
				// append to them.
				if (page == 1) {
					list.clear();
				}		
				if (clo != null && clo.size() != 0) {				
					list.addAll(clo);
				} else { 		
					// An empty later page undoes the footer's increment so the same page is asked
					// for again.
					if (page != 1)
						page--;
				}		
				adapter.notifyDataSetChanged();					
				break;
				
			case FOUND_Ok:
				PublicInfoObj pub =(PublicInfoObj)res.getData();
				String info = pub.getInfo();
				// Only the exact string "true" allows creation; any other info shows the audit
				// dialog.
				if ("true".equals(info)) {
					Intent intent = new Intent(getActivity(),FoundGradeActivity.class);
					// Request code 100; the created class shows up when one of the handled result
					// codes triggers a reload.
					startActivityForResult(intent, 100);	
				} else {
					showPopWindow("您的资料审核未通过，请完善并提交审核通过后再创建班级!");
				}			
			
				break;
				
			// Falls through into FOUND_Fail on purpose so both show the server's message.
			case Fail: 	
				if (page != 1)
					page--;
			case FOUND_Fail:
				if (res != null) {
					ToastUtil.ShortToast(getActivity(),res.getMessage());
				}
				break;
			// Falls through into FOUND_EMPTY to share the generic server-error toast.
			case EMPTY:
				if (page != 1)
					page--;
			case FOUND_EMPTY:
				if (getActivity() != null) {
					ToastUtil.ShortToast(getActivity(),"服务器异常,请稍后再试");
				}	
				break;
			default:
				break;
			}
		};
	};

}
