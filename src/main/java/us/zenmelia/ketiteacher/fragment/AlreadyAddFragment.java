/*
 * Shows the students already in a class as a paged, pull-to-refresh list, and lets the teacher
 * remove one after a confirm dialog. BaseFragment drives getViews, findViews, widgetListener and
 * init, and init reads class_id from the arguments and fetches page 1. The list fetch and the
 * delete are both queued as ThreadTask jobs on the shared pool. Their results come back through
 * the one handler, which tells them apart by the what codes given to each task. The page field is
 * shared by the refresh callbacks, the fetch and the handler, which rolls it back when a later
 * page fails or comes back empty.
 */
package us.zenmelia.ketiteacher.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.activity.StudentInfoActivity;
import us.zenmelia.ketiteacher.adapter.AlreadAddListAdapter;
import us.zenmelia.ketiteacher.adapter.OnCustomListener;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.AlreadyAddObj;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.PublicInfoObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomMeasureHeightListView;
import us.zenmelia.ketiteacher.view.PullToRefreshView;

/**
 * 类说明：已经进班的学生
 */
public class AlreadyAddFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, OnCustomListener {
    private PullToRefreshView alread_add_pullList;
    private CustomMeasureHeightListView alread_add_lv;
    private ImageView alread_add_pb;
    /**
     * Filled only by the handler: it is cleared when a page-1 result arrives, and later pages are
     * appended to it.
     */
    private ArrayList<AlreadyAddObj> list;
    private AlreadAddListAdapter adapter;
    /**
     * 1-based page number sent to the server. It is raised before a footer request and lowered
     * again if that request fails or yields nothing, so it tracks the last page actually shown.
     */
    private int page;
    private String class_id;
    /**
     * Set when a row's delete button is tapped and read later by the dialog's confirm button, so
     * it holds the most recently chosen row.
     */
    private String classmember_id;
    /**
     * Ok, Fail and EMPTY are the what codes for the list fetch, and the DELETE_ values are the
     * codes for the delete. Each ThreadTask gets one triple, and the handler switches on these
     * values.
     */
    private final int Ok = 1;
    private final int Fail = -1;
    private final int EMPTY = -2;
    private final int DELETE_Ok = -3;
    // The DELETE_Ok request's failures, shown as the list's are but leaving page alone.
    private final int DELETE_Fail = -4;
    private final int DELETE_EMPTY = -5;

    /**
     * Created during field initialisation, so it binds to the looper of the thread that constructs
     * the fragment. Results from every task sent by this class arrive here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A result can arrive after the fragment has left its activity. Returning early avoids
            // touching views, or showing a toast, with no activity.
            if (getActivity() == null) {
                return;
            }
            // Any result ends loading: the spinner is hidden and both pull indicators are closed,
            // whichever request it was.
            alread_add_pb.setVisibility(View.GONE);
            alread_add_pullList.onHeaderRefreshComplete();
            alread_add_pullList.onFooterRefreshComplete();
            BaseModel res = (BaseModel) msg.obj;
            switch (msg.what) {
                case Ok:
                    ArrayList<AlreadyAddObj> students = (ArrayList<AlreadyAddObj>) res.getData();
                    if (students == null || students.size() == 0) {
                        ToastUtil.ShortToast(getActivity(), "没有更多的信息");
                    }
                    // A page-1 result, as after a header pull or a delete, replaces the list;
                    // later pages are appended.
                    if (page == 1) {
                        list.clear();
                    }
                    if (students != null && students.size() != 0) {
                        list.addAll(students);
                    } else {
                        // Example: page is 2, a footer pull makes it 3, and the server returns no
                        // rows. Page drops back to 2, so the next pull asks for 3 again. Page
                        // never goes below 1.
                        if (page != 1) {
                            page--;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // Falls through into DELETE_Fail, so the server message is shown after the page
                // rollback.
                case Fail:
                    if (page != 1) {
                        page--;
                    }
                case DELETE_Fail:
                    if (res != null) {
                        ToastUtil.ShortToast(getActivity(), res.getMessage());
                    }
                    break;
                // Also falls through, sharing the server-error toast with DELETE_EMPTY.
                case EMPTY:
                    if (page != 1) {
                        page--;
                    }
                case DELETE_EMPTY:
                    if (getActivity() != null) {
                        ToastUtil.ShortToast(getActivity(), "服务器异常,请稍后再试");
                    }
                    break;
                case DELETE_Ok:
                    PublicInfoObj info = (PublicInfoObj) res.getData();
                    ToastUtil.ShortToast(getActivity(), info.getInfo());
                    // After a delete the whole list is reloaded from page 1, so the removed row
                    // drops out and later rows shift up.
                    page = 1;
                    getDataFromServer(class_id);
                    break;
            }
        }
    };

    public AlreadyAddFragment() {
    }

    /**
     * The id is also stored in the arguments, because init reads it from there rather than from
     * the field.
     */
    public AlreadyAddFragment(String class_id) {
        this.class_id = class_id;
        Bundle bundle = new Bundle();
        bundle.putString("class_id", class_id);
        setArguments(bundle);
    }

    @Override
    protected View getViews() {
        return view_Parent = View.inflate(getActivity(), R.layout.fragment_alread_add, null);
    }

    @Override
    protected void findViews() {
        alread_add_pullList = (PullToRefreshView) view_Parent.findViewById(R.id.alread_add_pullList);
        alread_add_lv = (CustomMeasureHeightListView) view_Parent.findViewById(R.id.alread_add_lv);
        alread_add_pb = (ImageView) view_Parent.findViewById(R.id.alread_add_pb);
        ((AnimationDrawable) alread_add_pb.getBackground()).start();
        list = new ArrayList<AlreadyAddObj>();
        adapter = new AlreadAddListAdapter(getActivity(), list);
        alread_add_lv.setAdapter(adapter);
        adapter.setOnCustomListener(this);
    }

    @Override
    protected void widgetListener() {
        alread_add_pullList.setOnHeaderRefreshListener(this);
        alread_add_pullList.setOnFooterRefreshListener(this);
    }

    @Override
    protected void init() {
        // Reading from the arguments lets the id survive when the fragment is recreated through
        // the empty constructor.
        class_id = getArguments().getString("class_id");
        page = 1;
        getDataFromServer(class_id);
    }

    private void getDataFromServer(String class_id) {
        // Offline, no request is sent and so no handler message will come. The indicators are
        // closed here and the footer's page bump is undone here instead.
        if (!NetUtil.isNetConnected(getActivity())) {
            alread_add_pullList.onHeaderRefreshComplete();
            alread_add_pullList.onFooterRefreshComplete();
            if (page != 1) {
                page--;
            }
            ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
        } else {
            String url = "https://www.school-app.example:81/tike/api/classmember/member";
            HashMap<String, String> params = new HashMap<String, String>();
            HashMap<String, String> fileParams = new HashMap<String, String>();
            params.put("class_id", class_id);
            params.put("page", page + "");
            // The page size is fixed at 10 rows; page is sent as its decimal string.
            params.put("pagesize", "10");
            // TypeToken keeps the generic type, so Gson parses the reply into a BaseModel holding
            // a list of AlreadyAddObj, which the Ok case casts back.
            Type type = new TypeToken<BaseModel<ArrayList<AlreadyAddObj>>>() {
            }.getType();
            ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
            ThreadPoolManager.getInstance().addTask(task);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull always restarts at page 1, so the Ok case clears the list before refilling
        // it.
        page = 1;
        getDataFromServer(class_id);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Page is raised before the fetch; the handler or the offline branch lowers it again if
        // nothing comes back.
        page++;
        getDataFromServer(class_id);
    }

    @Override
    public void onCustomerListener(View v, int position) {
        switch (v.getId()) {
            case R.id.bt_delete_preservation:
                // Only the id is saved here; the delete request waits for confirmation in the
                // dialog.
                classmember_id = list.get(position).getClassmember_id();
                showPopWindow("确定删除该学生？");
                break;
            case R.id.item_already_add:
                Intent intent = new Intent(getActivity(), StudentInfoActivity.class);
                intent.putExtra("studentid",
                        list.get(position % list.size()).getMember_id());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void showPopWindow(String text) {
        // The dialog is shown before its window content is replaced, because showing builds the
        // AlertDialog's own layout, which would otherwise overwrite the custom one.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.wheel_layout_delete);
        View contentView = window.getDecorView();
        Button tv_sure = (Button) contentView.findViewById(R.id.wheel_bt_sure);
        Button tv_cancel = (Button) contentView
                .findViewById(R.id.wheel_bt_cancel);
        TextView wheel_tv_title = (TextView) contentView
                .findViewById(R.id.wheel_tv_title);
        wheel_tv_title.setText(text);
        tv_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Uses the classmember_id field as set by the last delete tap.
                loadDeleteStudent(classmember_id);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    private void loadDeleteStudent(String classmember_id) {
        // Offline, only a toast is shown; the list and page stay as they are.
        if (!NetUtil.isNetConnected(getActivity())) {
            ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
        } else {
            String url = "https://www.school-app.example:81/tike/api/classmember/delete";
            HashMap<String, String> params = new HashMap<String, String>();
            HashMap<String, String> fileParams = new HashMap<String, String>();
            params.put("classmember_id", classmember_id);
            Type type = new TypeToken<BaseModel<PublicInfoObj>>() {
            }.getType();
            // Delete results use their own codes, so a failed delete does not roll back page, and
            // a successful one triggers a reload from page 1.
            ThreadTask task = new ThreadTask(url, params, fileParams, type,
                    handler, DELETE_Ok, DELETE_Fail, DELETE_EMPTY);
            ThreadPoolManager.getInstance().addTask(task);
        }
    }


}
