/*
 * Shows a class's students in two tabs, joined and invited, by swapping child fragments inside
 * R.id.fl as the radio group changes, and it checks the class's status on the server before
 * allowing the invite screen. init reads class_id back from the arguments, builds both child
 * fragments into list_Fragments and shows the joined tab first. Tapping invite posts class_id to
 * the classStatus endpoint through ThreadPoolManager, and the reply reaches the handler as a
 * Status_Ok, Fail or EMPTY message. When InviteActivity returns result code 200, the invited tab
 * is checked and a fresh invited-list fragment replaces the current one. Back finishes the host
 * activity with result 721.
 */
package us.zenmelia.ketiteacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.activity.InviteActivity;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.PublicInfoObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;

public class GradeStudentFragment extends BaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private RelativeLayout back, rl_invite;
    private RadioGroup rg_tab;
    private RadioButton rb_already_add, rb_already_invite;

    /**
     * Holds "add" or "invite" from statuses, kept in step with the selected tab by initFragment
     * and onCheckedChanged.
     */
    private String status;// 状态

    /**
     * These indexes into list_Fragments only hold because initFragment adds the joined fragment
     * first and the invited fragment second.
     */
    private static final int FRAGMENT_ALREADY_ADD = 0;
    private static final int FRAGMENT_ALREADY_INVITE = 1;

    private List<Fragment> list_Fragments = new ArrayList<Fragment>();

    private AlreadyAddFragment fragment_Already_Add;
    private AlreadyInviteFragment fragment_Already_Invite;

    private String[] statuses = {"add", "invite"};

    private String class_id;


    public GradeStudentFragment() {
    }

    /**
     * class_id also goes into the arguments Bundle, because the system rebuilds fragments with the
     * no-argument constructor and only the arguments survive; init reads the id from there.
     */
    public GradeStudentFragment(String class_id) {
        this.class_id = class_id;
        Bundle bundle = new Bundle();
        bundle.putString("class_id", class_id);
        setArguments(bundle);
    }

    @Override
    protected View getViews() {
        return view_Parent = View.inflate(getActivity(), R.layout.fragment_grade_student, null);
    }

    @Override
    protected void findViews() {
        back = (RelativeLayout) view_Parent.findViewById(R.id.back);
        rl_invite = (RelativeLayout) view_Parent.findViewById(R.id.rl_invite);
        rg_tab = (RadioGroup) view_Parent.findViewById(R.id.rg_tab);
        rb_already_add = (RadioButton) view_Parent.findViewById(R.id.rb_already_add);
        rb_already_invite = (RadioButton) view_Parent.findViewById(R.id.rb_already_invite);
    }

    @Override
    protected void widgetListener() {
        back.setOnClickListener(this);
        rl_invite.setOnClickListener(this);

        rg_tab.setOnCheckedChangeListener(this);
    }

    @Override
    protected void init() {
        // Needs arguments holding class_id; with the bare constructor and no setArguments,
        // getArguments() is null and this line throws.
        class_id = getArguments().getString("class_id");
        initFragment();
    }

    private void initFragment() {
        fragment_Already_Add = new AlreadyAddFragment(class_id);
        fragment_Already_Invite = new AlreadyInviteFragment(class_id);

        list_Fragments.add(fragment_Already_Add);
        list_Fragments.add(fragment_Already_Invite);

        // Index 0 shows the joined list by default, and status is set to match it.
        switchView(FRAGMENT_ALREADY_ADD);
        status = statuses[0];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.back:
                // The caller of the host activity receives result code 721.
                getActivity().setResult(721);
                getActivity().finish();
                break;
            // 邀请（新增)
            case R.id.rl_invite:
                getclassStatus(class_id);
                break;
        }
    }


    private final int Fail = -1;
    private final int EMPTY = -2;
    /**
     * The handler returns early once the fragment is detached, so no toast or Intent is built
     * against a null activity. For Status_Ok, only an info string exactly equal to "true" opens
     * InviteActivity. Any other value, including null, shows the refusal toast, since
     * "true".equals(null) is false.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null)
                return;
            BaseModel res = (BaseModel) msg.obj;
            switch (msg.what) {
                case EMPTY:
                    if (getActivity() != null)
                        ToastUtil.ShortToast(getActivity(), "服务器异常,请稍后再试");
                    break;
                case Fail:
                    if (res != null)
                        ToastUtil.ShortToast(getActivity(), res.getMessage());
                    break;
                case Status_Ok:
                    PublicInfoObj pio = (PublicInfoObj) res.getData();
                    classStatus = pio.getInfo();
                    if ("true".equals(classStatus)) {
                        Intent intent = new Intent(getActivity(), InviteActivity.class);
                        intent.putExtra("class_id", class_id);
                        // onActivityResult switches on resultCode, not this request code 200, so
                        // it reacts when InviteActivity finishes with result 200.
                        startActivityForResult(intent, 200);
                    } else {
                        ToastUtil.ShortToast(getActivity(), "审核未通过班级不能邀请学生");
                    }
                    break;

            }
        }

    };
    private final int Status_Ok = 3;
    private String classStatus;

    private void getclassStatus(String class_id) {
        if (!NetUtil.isNetConnected(getActivity())) {
            ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
            return;
        }
        String url = "https://www.classroom.example:81/tike/api/classes/classStatus";
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> fileParams = new HashMap<String, String>();
        params.put("class_id", class_id);
        // The anonymous TypeToken subclass keeps the generic type BaseModel<PublicInfoObj>, so the
        // parsed data can be cast to PublicInfoObj in the handler.
        Type type = new TypeToken<BaseModel<PublicInfoObj>>() {
        }.getType();
        // The three codes tell ThreadTask which msg.what to send to the handler for success,
        // failure and empty replies.
        ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Status_Ok, Fail, EMPTY);
        ThreadPoolManager.getInstance().addTask(task);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 200:
                // Checking the radio button fires onCheckedChanged, which runs switchView(1) with
                // the invited fragment already held in list_Fragments. The new instances below are
                // stored only in the fields, so list_Fragments keeps the ones built in
                // initFragment for later tab switches.
                rb_already_invite.setChecked(true);
                fragment_Already_Add = new AlreadyAddFragment(class_id);
                fragment_Already_Invite = new AlreadyInviteFragment(class_id);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.fl, fragment_Already_Invite);
                // commitAllowingStateLoss does not throw IllegalStateException the way commit does
                // if the fragment's state has already been saved.
                transaction.commitAllowingStateLoss();
                break;

            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            // 已加入(默认)
            case R.id.rb_already_add:
                status = statuses[0];
                switchView(FRAGMENT_ALREADY_ADD);
                break;
            // 已邀请
            case R.id.rb_already_invite:
                status = statuses[1];
                switchView(FRAGMENT_ALREADY_INVITE);
                break;
        }
    }

    /**
     * Fragment切换
     */
    private void switchView(int position) {
        try {
            Fragment fragment = list_Fragments.get(position);
            // Skipping fragments that are already added means that picking the current tab again
            // does not rebuild it; any exception is only printed.
            if (!fragment.isAdded()) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                transaction.replace(R.id.fl, list_Fragments.get(position));

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
