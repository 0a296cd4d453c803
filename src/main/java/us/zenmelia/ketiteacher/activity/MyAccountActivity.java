/*
 * Shows the teacher's account balance and a paged history of either income or withdrawal records.
 * Two tabs switch between the record types and share one list and adapter. Every load goes through
 * getDataFromServer, which sends the current page to the account endpoint. The handler then sets
 * the balance and fills the list from whichever tab is selected. A footer pull advances page
 * before the request. page is rolled back by one when the request cannot be sent, fails, or
 * returns no rows, so the next pull asks for the same page again.
 */
package us.zenmelia.ketiteacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.adapter.MyAccountAdapter;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.Account;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.Come;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomMeasureHeightListView;
import us.zenmelia.ketiteacher.view.PullToRefreshView;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private RelativeLayout rl_back;
    private RelativeLayout rl_tixian;
    private LinearLayout ll_huobi_model;
    private LinearLayout ll_tixian_model;
    private CustomMeasureHeightListView lv;
    private PullToRefreshView prf;
    private MyAccountAdapter adapter;
    private TextView sum;// 账户余额
    private Account account;
    /**
     * This is the single list the adapter displays. It is filled from either the income or the
     * cash array, depending on the selected tab.
     */
    private ArrayList<Come> list;// 账户变动记录
    private ArrayList<Come> incomeList;// 账户变动记录
    private ArrayList<Come> cashList;// 账户变动记录
    private ImageView pb;
    private final int Ok = 1;
    /**
     * Serves both as the request code for the withdraw screen and as a handler case. The handler's
     * TiXian_Ok branch does nothing.
     */
    private final int TiXian_Ok = 2;
    private final int Fail = -1;
    private final int EMPTY = -2;
    /**
     * One-based index of the last requested page. The page size sent with each request is fixed at
     * 10.
     */
    private int page;
    private int tag;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_myaccount_teacher;
    }

    @Override
    protected void findViews() {
        ll_huobi_model = (LinearLayout) findViewById(R.id.huobi_model);
        ll_huobi_model.setOnClickListener(this);
        ll_huobi_model.setSelected(true);
        ll_tixian_model = (LinearLayout) findViewById(R.id.tixian_model);
        ll_tixian_model.setOnClickListener(this);
        rl_tixian = (RelativeLayout) findViewById(R.id.act_myaccount_tixian);
        rl_tixian.setOnClickListener(this);
        rl_back = (RelativeLayout) findViewById(R.id.act_myaccount_back);
        rl_back.setOnClickListener(this);
        sum = (TextView) findViewById(R.id.act_myaccount_sum);
        prf = (PullToRefreshView) findViewById(R.id.act_myaccount_pullList);
        lv = (CustomMeasureHeightListView) findViewById(R.id.act_myaccount__lv);
        pb = (ImageView) findViewById(R.id.act_myaccount__pb);
        // The spinner is a frame animation set as the image's background. It starts once here and
        // is afterwards only shown or hidden.
        AnimationDrawable animation = (AnimationDrawable) pb.getBackground();
        animation.start();
        prf.setOnHeaderRefreshListener(this);
        prf.setOnFooterRefreshListener(this);
        list = new ArrayList<Come>();
        incomeList = new ArrayList<Come>();
        cashList = new ArrayList<Come>();
        // The adapter holds this same list object, so clear or addAll followed by
        // notifyDataSetChanged updates the view without a new adapter.
        adapter = new MyAccountAdapter(this, list);
        lv.setAdapter(adapter);
    }

    @Override
    protected void init() {
        initNav(ll_huobi_model);
    }

    /**
     * Switching tabs restarts from page 1 with an empty list, so rows from the other tab never mix
     * in. Tapping the already selected tab reloads it as well.
     */
    private void initNav(View v) {
        if (v == ll_huobi_model) {
            ll_huobi_model.setSelected(true);
            ll_tixian_model.setSelected(false);
        } else if (v == ll_tixian_model) {
            ll_huobi_model.setSelected(false);
            ll_tixian_model.setSelected(true);
        }
        list.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        getDataFromServer();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply ends both pull states and hides the spinner, whichever refresh started
            // the request.
            pb.setVisibility(View.GONE);
            prf.onHeaderRefreshComplete();
            prf.onFooterRefreshComplete();
            BaseModel<Account> result = (BaseModel<Account>) msg.obj;
            switch (msg.what) {
                case Ok:
                    account = result.getData();
                    if (account != null) {
                        // The balance is shown as the server's text. onClick later parses this
                        // same text to check the withdrawal minimum.
                        sum.setText(account.getSum());
                        if (ll_huobi_model.isSelected()) {

                            ArrayList<Come> income = account.getIncome(); // 收入日志数组
                            if (income == null || income.size() == 0) {
                                ToastUtil.ShortToast(MyAccountActivity.this, "没有更多的信息");
                            }
                            // Page 1, from a header pull or a tab switch, replaces the list; later
                            // pages append to it.
                            if (page == 1) {
                                list.clear();
                            }
                            if (income == null || income.size() == 0) {
                                // An empty page past the first is undone. For example, a footer
                                // pull moves page from 3 to 4, no rows come back, page returns to
                                // 3, and the earlier rows stay shown.
                                if (page != 1) {
                                    page = page - 1;
                                }
                            } else {
                                list.addAll(income);
                            }
                        } else {
                            ArrayList<Come> cash = account.getCash();// 提现日志数组
                            if (cash == null || cash.size() == 0) {
                                ToastUtil.ShortToast(MyAccountActivity.this, "没有更多的信息");
                            }
                            if (page == 1) {
                                list.clear();
                            }
                            if (cash == null || cash.size() == 0) {
                                if (page != 1) {
                                    page = page - 1;
                                }
                            } else {
                                list.addAll(cash);
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }
                    break;
                case TiXian_Ok:
                    break;
                case EMPTY:
                    // A failed load past page 1 is undone the same way, so retrying requests the
                    // same page.
                    if (page != 1) {
                        page = page - 1;
                    }
                    ToastUtil.ShortToast(MyAccountActivity.this, "服务器异常,请稍后再试");
                    break;
                case Fail:
                    if (page != 1) {
                        page = page - 1;
                    }
                    if (result != null) {
                        ToastUtil.ShortToast(MyAccountActivity.this, result.getMessage());
                    }
                    break;
            }
        }

        ;
    };

    @Override
    public void onClick(View v) {
        if (v == rl_back) {
            finish();

        } else if (v == rl_tixian) {//跳转到提现
            // Withdrawal stays inert until a successful load has set account.
            if (account != null) {
                if (!TextUtils.isEmpty(sum.getText().toString())) {
                    // The shown text is parsed as an integer: "150" opens the withdraw screen,
                    // while "99" shows the under-100 toast.
                    if (Integer.parseInt(sum.getText().toString()) >= 100) {
                        Intent intent = new Intent(this, ApplyforTixianActivity.class);
                        intent.putExtra("sum", account.getSum());
                        // The request code TiXian_Ok comes back in onActivityResult.
                        startActivityForResult(intent, TiXian_Ok);
                    } else {
                        ToastUtil.ShortToast(this, "您的账户少于100学币，无法提现");
                    }
                } else {
                    ToastUtil.ShortToast(this, "暂无可提取的学币");
                }

            }
        } else if (v == ll_huobi_model) {
            initNav(ll_huobi_model);
        } else if (v == ll_tixian_model) {
            initNav(ll_tixian_model);
        }

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Advances the page before the request; getDataFromServer or the handler undo this if
        // nothing loads.
        page++;
        getDataFromServer();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        page = 1;
        getDataFromServer();
    }

    private void getDataFromServer() {
        // When offline, both pull states are ended here, because no reply will reach the handler
        // to end them.
        if (!NetUtil.isNetConnected(this)) {
            prf.onHeaderRefreshComplete();
            prf.onFooterRefreshComplete();
            ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
            if (page != 1) {
                page = page - 1;
            }
            return;
        }
        // The spinner shows only while the list is empty, such as on a first load or after a tab
        // switch. Refreshes with rows already on screen don't show it.
        if (list.size() == 0) {
            pb.setVisibility(View.VISIBLE);
        }
        String url = "https://api.example:81/tike/api/trade/account";
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> fileParams = new HashMap<String, String>();
        // The page is sent as a decimal string, alongside the fixed page size of 10.
        params.put("page", page + "");
        params.put("pagesize", "10");
        Type type = new TypeToken<BaseModel<Account>>() {
        }.getType();
        ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
        ThreadPoolManager.getInstance().addTask(task);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the withdraw screen reloads. It switches to the withdrawal
        // tab at page 1.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TiXian_Ok:
                    /*
                     * 跳转申请提现成功
                     */
                    initNav(ll_tixian_model);
                    break;

                default:
                    break;


            }
        }
    }
}
