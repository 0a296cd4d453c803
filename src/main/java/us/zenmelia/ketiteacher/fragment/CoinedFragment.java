/*
 * Lists questions with status "reward" from a paged server endpoint in a pull-to-refresh list, and
 * opens CoinedActivity for a tapped row. In BaseFragment's onCreate sequence the layout is
 * inflated, the dialog and adapter are made, the refresh listeners are set, and init reads the
 * filter arguments and requests page 1. getDataFromServer queues a ThreadTask, and its reply
 * reaches the handler as Ok, Fail or EMPTY. The handler then refills or extends the shared list.
 * The refresh callbacks, the request and the handler all share page, which moves back by one
 * whenever a page after the first brings nothing.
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
import us.zenmelia.ketiteacher.activity.CoinedActivity;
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

public class CoinedFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, OnCustomListener {

    private ImageView coined_pb;
    private PullToRefreshView coined_pullList;
    private CustomMeasureHeightListView coined_lv;
    private ArrayList<UnpublishListObj> list;
    private UnpublishListAdapter adapter;
    /**
     * A 1-based page counter. When a reply arrives, 1 means replace the list and anything higher
     * means append.
     */
    private int page;
    /**
     * Like the filters that follow it, this holds "" instead of null after init.
     */
    private String question_sn;
    private String keyword;
    private String time1;
    private String time2;
    private String assignee;
    private String grade_id;
    private String course_id;
    private CustomProgressDialog dialog;
    /**
     * A fixed status value, sent as the "status" parameter with every request.
     */
    private String status = "reward";
    /**
     * The reply codes given to ThreadTask are Ok, Fail and EMPTY. Pic_Ok is handled separately and
     * starts BanerActivity.
     */
    private final int Ok = 1;
    private final int Fail = -1;
    private final int EMPTY = -2;
    private final int Pic_Ok = 10;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive once the activity is gone are ignored, and no page rollback
            // happens.
            if (getActivity() == null) {
                return;
            }
            // Every message closes both indicators, Pic_Ok included, because the request's origin
            // is not known here.
            coined_pullList.onHeaderRefreshComplete();
            coined_pullList.onFooterRefreshComplete();
            // Cast up front. EMPTY never uses it, and Fail checks it for null.
            BaseModel res = (BaseModel) msg.obj;
            ArrayList<UnpublishListObj> ulo;
            switch (msg.what) {
                case EMPTY:
                    dialog.dismiss();
                    if (page != 1) {
                        page--;
                    }
                    if (getActivity() != null) {
                        ToastUtil.ShortToast(getActivity(), "服务器异常,请稍后再试");
                    }
                    break;
                case Fail:
                    dialog.dismiss();
                    // Reverses the increment from onFooterRefresh. At page 1 there is nothing to
                    // reverse.
                    if (page != 1) {
                        page--;
                    }
                    if (res != null)
                        ToastUtil.ShortToast(getActivity(), res.getMessage());
                    break;
                case Ok: //网络同步成功
                    dialog.dismiss();
                    // Depends on the TypeToken in getDataFromServer, which has the data parsed as
                    // a list of UnpublishListObj.
                    ulo = (ArrayList<UnpublishListObj>) res.getData();
                    if (ulo == null || ulo.size() == 0) {
                        ToastUtil.ShortToast(getActivity(), "没有更多的信息");
                    }
                    // A page-1 reply replaces everything, so a pull-down discards pages loaded
                    // earlier.
                    if (page == 1) {
                        list.clear();
                    }
                    if (ulo != null && ulo.size() != 0) {
                        list.addAll(ulo);
                    } else {
                        // Example: a pull-up from page 2 moves page to 3, and an empty reply moves
                        // it back to 2. The next pull-up then requests page 3 again.
                        if (page != 1) {
                            page--;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case Pic_Ok:
                    // The position and the image list travel in the message's Bundle.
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
        // Sets view_Parent as well as returning it, because BaseFragment and findViews use the
        // field.
        return view_Parent = View.inflate(getActivity(), R.layout.fragment_coined, null);
    }

    @Override
    protected void findViews() {
        // Must exist before init, since getDataFromServer shows it.
        dialog = CustomProgressDialog.createDialog(getActivity(), "正在加载...");
        coined_pullList = (PullToRefreshView) view_Parent.findViewById(R.id.coined_pullList);
        coined_lv = (CustomMeasureHeightListView) view_Parent.findViewById(R.id.coined_lv);
        list = new ArrayList<>();
        // The adapter holds this list object, so the handler's changes appear once
        // notifyDataSetChanged runs. The adapter is also given the handler.
        adapter = new UnpublishListAdapter(getActivity(), list, handler);
        coined_lv.setAdapter(adapter);
        adapter.setOnCustomListener(this);
    }

    @Override
    protected void widgetListener() {
        coined_pullList.setOnHeaderRefreshListener(this);
        coined_pullList.setOnFooterRefreshListener(this);
    }

    @Override
    protected void init() {
        // A null arguments Bundle would throw a NullPointerException on the first getString call.
        Bundle bundle = getArguments();
        if (bundle.getString("question_sn") == null)
            question_sn = "";
        else
            question_sn = bundle.getString("question_sn");
        if (bundle.getString("keyword") == null)
            keyword = "";
        else
            keyword = bundle.getString("keyword");
        if (bundle.getString("time1") == null)
            time1 = "";
        else
            time1 = bundle.getString("time1");
        if (bundle.getString("time2") == null)
            time2 = "";
        else
            time2 = bundle.getString("time2");
        if (bundle.getString("assignee") == null)
            assignee = "";
        else
            assignee = bundle.getString("assignee");
        if (bundle.getString("grade_id") == null)
            grade_id = "";
        else
            grade_id = bundle.getString("grade_id");
        if (bundle.getString("course_id") == null)
            course_id = "";
        else
            course_id = bundle.getString("course_id");
        // Ensures the first successful reply clears the list before filling it.
        page = 1;
        getDataFromServer(status, question_sn, keyword, time1, time2, assignee, grade_id, course_id);
    }

    private void getDataFromServer(String status, String question_sn, String keyword, String time1, String time2,
                                   String assignee, String grade_id, String course_id) {
        // With no connection the indicators are closed here because no handler message will
        // follow; a later page goes back by one, as on a failed or empty reply.
        if (!NetUtil.isNetConnected(getActivity())) {
            coined_pullList.onHeaderRefreshComplete();
            coined_pullList.onFooterRefreshComplete();
            ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
            if (page != 1) {
                page--;
            }
        } else {
            // Shown before the task is queued. Each of the handler's Ok, Fail and EMPTY branches
            // dismisses it.
            dialog.show();
            String url = "https://www.quizapp.example:81/tike/api/question/mylist";
            HashMap<String, String> params = new HashMap<>();
            // Left empty, so no files are sent.
            HashMap<String, String> fileParams = new HashMap<>();
            params.put("status", status);
            params.put("page", "" + page);
            // Each request asks for 10 items.
            params.put("pagesize", "10");
            params.put("question_sn", question_sn);
            params.put("keyword", keyword);
            params.put("time1", time1);
            params.put("time2", time2);
            params.put("assignee", assignee);
            params.put("grade_id", grade_id);
            params.put("course_id", course_id);
            // The anonymous TypeToken subclass preserves the generic type, so Gson can build the
            // list element type at runtime.
            Type type = new TypeToken<BaseModel<ArrayList<UnpublishListObj>>>() {
            }.getType();
            // The result comes back later as a handler message carrying one of the three codes.
            ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
            ThreadPoolManager.getInstance().addTask(task);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting to 1 makes the Ok branch replace the list.
        page = 1;
        getDataFromServer(status, question_sn, keyword, time1, time2, assignee, grade_id, course_id);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Incremented before the request; the handler steps it back if the page is empty or the
        // request fails, and so does getDataFromServer with no connection.
        page++;
        getDataFromServer(status, question_sn, keyword, time1, time2, assignee, grade_id, course_id);
    }

    @Override
    public void onCustomerListener(View v, int position) {
        // Reacts only to views with id fr_timu_item. position indexes list.
        switch (v.getId()) {
            case R.id.fr_timu_item:
                Intent intent = new Intent(getActivity(), CoinedActivity.class);
                // Passes the tapped question's id to CoinedActivity.
                intent.putExtra("question_id", list.get(position).getQuestion_id());
                startActivity(intent);
                break;
        }
    }

}
