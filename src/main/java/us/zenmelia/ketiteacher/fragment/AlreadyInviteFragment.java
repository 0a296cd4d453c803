/*
 * Lists the students already invited to a class as a paged, pull-to-refresh list, and lets the
 * teacher resend an invitation from a row. The BaseFragment hooks build the views and attach the
 * refresh listeners, and init reads class_id from the arguments and fetches page 1. The list fetch
 * and the resend are queued as ThreadTask jobs on the shared pool. They report back through one
 * handler, which tells them apart by the what codes given to each task. The page field is shared
 * by the refresh callbacks, the fetch and the handler, which undoes a footer's page bump when that
 * page fails or is empty.
 */
package us.zenmelia.ketiteacher.fragment;

import android.graphics.drawable.AnimationDrawable;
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
import us.zenmelia.ketiteacher.adapter.AlreadInviteListAdapter;
import us.zenmelia.ketiteacher.adapter.OnCustomListener;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.AlreadInviteObj;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.PublicInfoObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomMeasureHeightListView;
import us.zenmelia.ketiteacher.view.PullToRefreshView;

/**
 * 类说明：已经邀请的学生
 */
public class AlreadyInviteFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, OnCustomListener {
    private PullToRefreshView alread_invite_pullList;
    private CustomMeasureHeightListView alread_invite_lv;
    private ArrayList<AlreadInviteObj> list;
    private ImageView alread_invite_pb;
    private AlreadInviteListAdapter adapter;
    /**
     * 1-based page sent to the server. It is raised before a footer request and lowered again if
     * that request finds nothing or fails.
     */
    private int page;
    private String class_id;
    /**
     * Ok, Fail and EMPTY tag list-fetch results, and the INVITE_ codes tag resend results; the
     * handler switches on these values.
     */
    private final int Ok = 1;
    private final int Fail = -1;
    private final int EMPTY = -2;
    private final int INVITE_Ok = -3;
    // The INVITE_Ok request's failures, shown as the list's are but leaving page alone.
    private final int INVITE_Fail = -4;
    private final int INVITE_EMPTY = -5;

    /**
     * Bound to the looper of the thread that constructs the fragment. Every result from both kinds
     * of task arrives here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the fragment has left its activity is dropped before any
            // view or toast is touched.
            if (getActivity() == null) {
                return;
            }
            alread_invite_pb.setVisibility(View.GONE);
            alread_invite_pullList.onHeaderRefreshComplete();
            alread_invite_pullList.onFooterRefreshComplete();
            BaseModel res = (BaseModel) msg.obj;
            switch (msg.what) {
                case Ok:
                    ArrayList<AlreadInviteObj> students = (ArrayList<AlreadInviteObj>) res.getData();
                    if (students == null || students.size() == 0) {
                        ToastUtil.ShortToast(getActivity(), "没有更多的信息");
                    }
                    // A page-1 result, from the initial load or a header pull, replaces the list's
                    // contents; later pages are appended.
                    if (page == 1) {
                        list.clear();
                    }
                    if (students != null && students.size() != 0) {
                        list.addAll(students);
                    } else {
                        // Example: page 3 is requested after a footer pull and returns no rows, so
                        // page goes back to 2 and the next pull asks for 3 again.
                        if (page != 1) {
                            page--;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // Falls through to INVITE_Fail, so the server message is shown after the page
                // rollback.
                case Fail:
                    if (page != 1) {
                        page--;
                    }
                case INVITE_Fail:
                    if (res != null) {
                        ToastUtil.ShortToast(getActivity(), res.getMessage());
                    }
                    break;
                // Also falls through, sharing the server-error toast with INVITE_EMPTY.
                case EMPTY:
                    if (page != 1) {
                        page--;
                    }
                case INVITE_EMPTY:
                    if (getActivity() != null) {
                        ToastUtil.ShortToast(getActivity(), "服务器异常,请稍后再试");
                    }
                    break;
                // A resend only shows the server's info text; the list is left as it is and is not
                // reloaded.
                case INVITE_Ok:
                    PublicInfoObj info = (PublicInfoObj) res.getData();
                    ToastUtil.ShortToast(getActivity(), info.getInfo());
                    break;
            }
        }
    };

    public AlreadyInviteFragment() {
    }

    /**
     * The id also goes into the arguments, because init reads it from there.
     */
    public AlreadyInviteFragment(String class_id) {
        this.class_id = class_id;
        Bundle bundle = new Bundle();
        bundle.putString("class_id", class_id);
        setArguments(bundle);
    }

    @Override
    protected View getViews() {
        return view_Parent = View.inflate(getActivity(), R.layout.fragment_alread_invite, null);
    }

    @Override
    protected void findViews() {
        alread_invite_pullList = (PullToRefreshView) view_Parent.findViewById(R.id.alread_invite_pullList);
        alread_invite_lv = (CustomMeasureHeightListView) view_Parent.findViewById(R.id.alread_invite_lv);
        alread_invite_pb = (ImageView) view_Parent.findViewById(R.id.alread_invite_pb);
        ((AnimationDrawable) alread_invite_pb.getBackground()).start();
        list = new ArrayList<>();
        adapter = new AlreadInviteListAdapter(getActivity(), list);
        alread_invite_lv.setAdapter(adapter);
        adapter.setOnCustomListener(this);
    }

    @Override
    protected void widgetListener() {
        alread_invite_pullList.setOnHeaderRefreshListener(this);
        alread_invite_pullList.setOnFooterRefreshListener(this);
    }

    @Override
    protected void init() {
        class_id = getArguments().getString("class_id");
        page = 1;
        getDataFromServer(class_id);
    }

    private void getDataFromServer(String class_id) {
        // Offline, no message will reach the handler, so the indicators are closed and the
        // footer's page bump is undone here.
        if (!NetUtil.isNetConnected(getActivity())) {
            alread_invite_pullList.onHeaderRefreshComplete();
            alread_invite_pullList.onFooterRefreshComplete();
            if (page != 1) {
                page--;
            }
            ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
        } else {
            String url = "https://www.school-app.example:81/tike/api/invite/invited";
            HashMap<String, String> params = new HashMap<String, String>();
            HashMap<String, String> fileParams = new HashMap<String, String>();
            params.put("class_id", class_id);
            params.put("page", page + "");
            params.put("pagesize", "10");
            // TypeToken keeps the generic type, so Gson yields a BaseModel holding a list of
            // AlreadInviteObj, which the Ok case casts back.
            Type type = new TypeToken<BaseModel<ArrayList<AlreadInviteObj>>>() {
            }.getType();
            ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
            ThreadPoolManager.getInstance().addTask(task);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull restarts at page 1, so the Ok case clears the list before refilling it.
        page = 1;
        getDataFromServer(class_id);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Page is raised before the fetch and rolled back on failure or an empty result.
        page++;
        getDataFromServer(class_id);
    }

    @Override
    public void onCustomerListener(View v, int position) {
        switch (v.getId()) {
            case R.id.bt_lnvite:
                // 邀请
                String invite_id = list.get(position).getInvite_id();
                // The invitation is resent at once, with no confirm step, using the tapped row's
                // invite_id.
                loadInvitedata(invite_id);
                break;
            default:
                break;
        }
    }

    private void loadInvitedata(String invite_id) {
        if (!NetUtil.isNetConnected(getActivity())) {
            // Offline, only a toast is shown; nothing else changes.
            ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
        } else {
            String url = "https://www.school-app.example:81/tike/api/invite/inviteAgain";
            HashMap<String, String> params = new HashMap<>();
            HashMap<String, String> fileParams = new HashMap<>();
            params.put("invite_id", invite_id);
            Type type = new TypeToken<BaseModel<PublicInfoObj>>() {
            }.getType();
            // Separate codes keep a failed resend from touching page.
            ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, INVITE_Ok, INVITE_Fail, INVITE_EMPTY);
            ThreadPoolManager.getInstance().addTask(task);
        }
    }

}
