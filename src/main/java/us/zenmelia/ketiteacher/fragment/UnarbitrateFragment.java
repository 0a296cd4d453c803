/*
 * Shows a paged list of questions requested with status "failed" and the filter values passed in
 * the fragment's arguments, ten per page, and opens a detail screen when a row is tapped. init
 * reads the arguments and loads page 1. A header pull reloads page 1 and a footer pull asks for
 * the next page. Each request runs as a ThreadTask on the shared pool, and its result comes back
 * to the handler on the main thread. The handler ends both pull indicators, hides the loading
 * dialog, then replaces or extends the list shared with the adapter and tells the adapter to
 * redraw. The dialog, list and adapter made in findViews are used by every load, so they must
 * exist before init runs.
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
import us.zenmelia.ketiteacher.activity.BanerActivity;
import us.zenmelia.ketiteacher.activity.UnarbitrateActivity;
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
 * Acts as its own header and footer refresh listener and as the adapter's row-click listener.
 */
public class UnarbitrateFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, OnCustomListener {
    private PullToRefreshView unarbitrate_pullList;
    private CustomMeasureHeightListView unarbitrate_lv;
    /**
     * The same instance is handed to the adapter, so the handler edits it in place and then calls
     * notifyDataSetChanged instead of giving the adapter a new list.
     */
    private ArrayList<UnpublishListObj> list;
    private UnpublishListAdapter adapter;
    private CustomProgressDialog dialog;

    /**
     * Fixed value sent as the status parameter on every request from this screen.
     */
    private String status = "failed";
    /**
     * Filter values copied from the arguments in init. Each becomes an empty string when its key
     * is missing, and all are resent unchanged on every refresh.
     */
    private String question_sn;
    private String keyword;
    private String time1;
    private String time2;
    private String assignee;
    private String grade_id;
    private String course_id;
    /**
     * The 1-based page that was last requested. A footer pull raises it before the request, and an
     * empty or failed reply, or no network, rolls it back.
     */
    private int page;
    private ImageView unarbitrate_pb;

    /**
     * 刷新完成
     */
    private final int Ok = 1;
    /**
     * 刷新失败
     */
    private final int Fail = -1;
    /**
     * 空数据或异常
     */
    private final int EMPTY = -2;
    /**
     * 图片点击进行图片浏览
     */
    private final int Pic_Ok = 10;
    /**
     * 处理子线程消息
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Skips everything once the fragment is detached, because the toasts and the Intent
            // below need a live activity.
            if (getActivity() == null) {
                return;
            }
            // Both indicators are ended whichever pull started the load, since the message does
            // not say which one it was.
            unarbitrate_pullList.onHeaderRefreshComplete();
            unarbitrate_pullList.onFooterRefreshComplete();
            // Null for EMPTY, which ThreadTask sends without an object, so only the Ok and Fail
            // branches read it.
            BaseModel res = (BaseModel) msg.obj;
            switch (msg.what) {
                case Ok:
                    dialog.dismiss();
                    // The unchecked cast relies on the TypeToken built in getDataFromServer, which
                    // makes Gson put a list of UnpublishListObj into data.
                    ArrayList<UnpublishListObj> ulo = (ArrayList<UnpublishListObj>) res.getData();
                    if (ulo == null || ulo.size() == 0) {
                        ToastUtil.ShortToast(getActivity(), "没有更多的信息");
                    }
                    // A first-page reply replaces the content. For example, a header pull that
                    // returns 10 rows clears the list and then adds those 10.
                    if (page == 1) {
                        list.clear();
                    }
                    // If a footer pull raised page to 3 and the reply is empty, the list stays as
                    // it is and page goes back to 2, so the next pull asks for 3 again.
                    if (ulo != null && ulo.size() != 0) {
                        list.addAll(ulo);
                    } else if (page != 1) {
                        page--;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // Sent when the reply parsed but its status was not "success". The server's
                // message is shown.
                case Fail:
                    dialog.dismiss();
                    if (page != 1) {
                        page--;
                    }
                    if (res != null)
                        ToastUtil.ShortToast(getActivity(), res.getMessage());
                    break;
                // Sent when the reply was blank or the request or parsing threw.
                case EMPTY:
                    dialog.dismiss();
                    if (page != 1) {
                        page--;
                    }
                    if (getActivity() != null)
                        ToastUtil.ShortToast(getActivity(), "服务器异常,请稍后再试");
                    break;
                // Does not touch the dialog, page or list. It only opens BanerActivity at the
                // given position with the image list from the message's Bundle.
                case Pic_Ok:
                    Bundle bd = msg.getData();
                    Intent intent = new Intent(getActivity(), BanerActivity.class);
                    intent.putExtra("position", bd.getInt("position"));
                    intent.putParcelableArrayListExtra("list", bd.getParcelableArrayList("list"));
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected View getViews() {
        // Stored in the inherited view_Parent so findViews can look up the child views in it.
        view_Parent = View.inflate(getActivity(), R.layout.fragment_unarbitrate, null);
        return view_Parent;
    }

    @Override
    protected void findViews() {
        dialog = CustomProgressDialog.createDialog(getActivity(), "正在加载...");
        unarbitrate_pullList = (PullToRefreshView) view_Parent.findViewById(R.id.unarbitrate_pullList);
        unarbitrate_lv = (CustomMeasureHeightListView) view_Parent.findViewById(R.id.unarbitrate_lv);

        list = new ArrayList<>();
        // The adapter gets the handler so it can post Pic_Ok messages to it.
        adapter = new UnpublishListAdapter(getActivity(), list, handler);
        unarbitrate_lv.setAdapter(adapter);
        // Row clicks come back through onCustomerListener.
        adapter.setOnCustomListener(this);
    }

    @Override
    protected void widgetListener() {
        unarbitrate_pullList.setOnHeaderRefreshListener(this);
        unarbitrate_pullList.setOnFooterRefreshListener(this);
    }

    @Override
    protected void init() {
        // Arguments must be set. A missing key becomes an empty string, so the request sends an
        // empty value for it.
        Bundle bundle = getArguments();
        if (bundle.getString("question_sn") == null) {
            question_sn = "";
        } else {
            question_sn = bundle.getString("question_sn");
        }
        if (bundle.getString("keyword") == null) {
            keyword = "";
        } else {
            keyword = bundle.getString("keyword");
        }
        if (bundle.getString("time1") == null) {
            time1 = "";
        } else {
            time1 = bundle.getString("time1");
        }
        if (bundle.getString("time2") == null) {
            time2 = "";
        } else {
            time2 = bundle.getString("time2");
        }
        if (bundle.getString("assignee") == null) {
            assignee = "";
        } else {
            assignee = bundle.getString("assignee");
        }
        if (bundle.getString("grade_id") == null) {
            grade_id = "";
        } else {
            grade_id = bundle.getString("grade_id");
        }
        if (bundle.getString("course_id") == null) {
            course_id = "";
        } else {
            course_id = bundle.getString("course_id");
        }
        // Every first load starts at page 1, so the handler clears the list before filling it.
        page = 1;
        getDataFromServer(status, question_sn, keyword, time1, time2, assignee, grade_id, course_id);
    }

    /**
     * 从服务器获取和加载数据
     */
    private void getDataFromServer(String status, String question_sn, String keyword, String time1, String time2, String assignee, String grade_id, String course_id) {
        // When there is no network, no request is sent, and both indicators are stopped here,
        // because the handler will never receive a message for them; a later page goes back by one.
        if (!NetUtil.isNetConnected(getActivity())) {
            unarbitrate_pullList.onHeaderRefreshComplete();
            unarbitrate_pullList.onFooterRefreshComplete();
            ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
            if (page != 1) {
                page--;
            }
        } else {
            // The dialog stays up until the handler gets an Ok, Fail or EMPTY message.
            dialog.show();
            String url = "https://www.server.example:81/tike/api/question/mylist";
            HashMap<String, String> params = new HashMap<>();
            HashMap<String, String> fileParams = new HashMap<>();
            params.put("status", status);
            // The page is sent as a string such as "2". With pagesize 10, that page holds rows 11
            // to 20.
            params.put("page", page + "");
            params.put("pagesize", "10");
            params.put("question_sn", question_sn);
            params.put("keyword", keyword);
            params.put("time1", time1);
            params.put("time2", time2);
            params.put("assignee", assignee);
            params.put("grade_id", grade_id);
            params.put("course_id", course_id);
            // Tells Gson to build a BaseModel whose data is a list of UnpublishListObj, which is
            // the type the handler casts to.
            Type type = new TypeToken<BaseModel<ArrayList<UnpublishListObj>>>() {
            }.getType();
            // The three codes become msg.what values, so they must match the cases in the handler.
            ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
            // Runs off the main thread, and the reply reaches the UI only through the handler.
            ThreadPoolManager.getInstance().addTask(task);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Going back to page 1 makes the handler clear the list instead of appending to it.
        page = 1;
        getDataFromServer(status, question_sn, keyword, time1, time2, assignee, grade_id, course_id);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page is raised before the request. If the reply is empty or fails, or there is no
        // network, it is lowered again.
        page++;
        getDataFromServer(status, question_sn, keyword, time1, time2, assignee, grade_id, course_id);
    }

    @Override
    public void onCustomerListener(View v, int position) {
        // Only the row view id is handled. Because the adapter shares the list, position indexes
        // the same item that was drawn.
        switch (v.getId()) {
            case R.id.fr_timu_item:
                Intent intent = new Intent(getActivity(), UnarbitrateActivity.class);
                intent.putExtra("question_id", list.get(position).getQuestion_id());
                startActivity(intent);
                break;
        }
    }

}
