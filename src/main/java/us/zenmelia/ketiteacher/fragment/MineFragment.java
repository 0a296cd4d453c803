/*
 * Shows the teacher's own profile screen. It loads the member's info when the views are found,
 * fills the avatar, nickname and an availability switch from it, and opens related screens from
 * its rows. getInfo and IsOneToOne both post through ThreadPoolManager to one shared handler,
 * which tells the replies apart by msg.what: IFOK brings a MineInfo for setInfo, Ok answers the
 * availability update, and Fail and EMPTY show toasts. Flipping the switch stores "y" or "n" in
 * isonevsoneflag and sends it to the assignee endpoint. Returning from MineInfoActivity under
 * request code 1 reloads the info.
 */
package us.zenmelia.ketiteacher.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.HashMap;

import us.zenmelia.ketiteacher.KeTiTeacherApplication;
import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.activity.AlterPswActivity;
import us.zenmelia.ketiteacher.activity.MainActivity;
import us.zenmelia.ketiteacher.activity.MineInfoActivity;
import us.zenmelia.ketiteacher.activity.MoreActivity;
import us.zenmelia.ketiteacher.activity.MyAccountActivity;
import us.zenmelia.ketiteacher.activity.MyQiangDaActivity;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.MineInfo;
import us.zenmelia.ketiteacher.utils.IntentUtil;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;
import us.zenmelia.ketiteacher.widget.CustomSwitch;

public class MineFragment extends BaseFragment implements View.OnClickListener, CustomSwitch.OnSwitchChangedListener {
    private LinearLayout ll_teacher_person_info;
    private LinearLayout ll_mine_qiang_da;
    private LinearLayout ll_mine_account;
    private LinearLayout ll_teacher_alter_code;
    private LinearLayout ll_teacher_more;
    private CustomSwitch sb_isshow_switchbtn;
    private RelativeLayout rl_back;
    private ImageView iv_touxiang_teacher;
    private TextView tv_nickname;
    private MineInfo miobj;

    @Override
    protected View getViews() {
        return view_Parent = View.inflate(getActivity(), R.layout.fragment_mine, null);
    }

    @Override
    protected void findViews() {
        KeTiTeacherApplication.activities.add(getActivity());
        // The dialog has to exist before the getInfo call at the end of this method, because
        // getInfo calls dialog.show().
        dialog = CustomProgressDialog.createDialog(getActivity(), "正在加载...");
        ll_teacher_person_info = (LinearLayout) view_Parent.findViewById(R.id.teacher_person_info);
        ll_mine_qiang_da = (LinearLayout) view_Parent.findViewById(R.id.mine_qiang_da);
        ll_mine_account = (LinearLayout) view_Parent.findViewById(R.id.mine_account);
        ll_teacher_alter_code = (LinearLayout) view_Parent.findViewById(R.id.teacher_alter_code);
        ll_teacher_more = (LinearLayout) view_Parent.findViewById(R.id.teacher_more);
        rl_back = (RelativeLayout) view_Parent.findViewById(R.id.back);
        sb_isshow_switchbtn = (CustomSwitch) view_Parent.findViewById(R.id.isshow_switchbtn);
        iv_touxiang_teacher = (ImageView) view_Parent.findViewById(R.id.touxiang_teacher);
        tv_nickname = (TextView) view_Parent.findViewById(R.id.nickname);
        getInfo();
    }

    /**
     * Needs miobj to be non-null; the handler only calls this when it is. An empty photo path
     * falls back to the default drawable. An is_available of "y" turns the switch on and "n" turns
     * it off, each updating isonevsoneflag. Any other value, empty or not, leaves both the switch
     * and the flag unchanged.
     */
    private void setInfo() {
        if (TextUtils.isEmpty(miobj.getPhoto())) {
            iv_touxiang_teacher.setImageResource(R.drawable.user_pic_default);
        } else {
            displayImage(iv_touxiang_teacher, miobj.getPhoto());
        }
        if (TextUtils.isEmpty(miobj.getNickname())) {
            tv_nickname.setText("");
        } else {
            tv_nickname.setText(miobj.getNickname());
        }
        if (!TextUtils.isEmpty(miobj.getIs_available())) {
            sb_isshow_switchbtn.invalidate();
            if (miobj.getIs_available().equals("y")) {
                isonevsoneflag = "y";
                sb_isshow_switchbtn.setStatus(true);
            } else if (miobj.getIs_available().equals("n")) {
                isonevsoneflag = "n";
                sb_isshow_switchbtn.setStatus(false);

            }
        }

    }

    /**
     * IFOK marks the reply to the info load and Ok marks the reply to the availability update, so
     * the two requests sharing the handler stay apart.
     */
    private final int Ok = 1;
    private final int IFOK = 2;
    private final int Fail = -1;
    private final int EMPTY = -2;
    private CustomProgressDialog dialog;
    private String isonevsoneflag = "";
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }
            // The dialog is dismissed for every message that arrives while attached, so it closes
            // whether the request succeeded, failed or came back empty.
            dialog.dismiss();
            BaseModel res = (BaseModel) msg.obj;
            switch (msg.what) {
                // The server's reply to the availability update is not used; the switch already
                // shows the state the user picked.
                case Ok:
                    if (res.getData() != null) {
                    }
                    break;
                case IFOK:
                    // If the data is null, setInfo is skipped and the previous avatar, nickname
                    // and switch stay on screen.
                    miobj = (MineInfo) res.getData();
                    if (miobj != null) {
                        setInfo();
                    }
                    break;
                case EMPTY:
                    ToastUtil.ShortToast(getActivity(), "服务器异常，请稍后再试!");
                    break;
                case Fail:

                    if (res != null) {
                        ToastUtil.ShortToast(getActivity(), res.getMessage());

                    }
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * With no network, this only shows a toast and returns before dialog.show(), so no spinner is
     * left open. The request sends empty parameter maps.
     */
    private void getInfo() {
        if (!NetUtil.isNetConnected(getActivity())) {
            ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
            return;
        }
        dialog.show();
        String url = "https://www.classroom.example:81/tike/api/member/index";
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> fileParams = new HashMap<String, String>();
        Type type = new TypeToken<BaseModel<MineInfo>>() {
        }.getType();
        ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, IFOK, Fail, EMPTY);
        ThreadPoolManager.getInstance().addTask(task);
    }

    /**
     * 显示图片
     */
    public void displayImage(ImageView imageView, String imgpath) {
        // The image is cached in memory and on disk. resetViewBeforeLoading clears the old picture
        // while the new one loads. RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888,
        // with no alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .resetViewBeforeLoading(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage(imgpath, imageView, options);
    }

    @Override
    protected void widgetListener() {
        ll_teacher_person_info.setOnClickListener(this);
        ll_mine_qiang_da.setOnClickListener(this);
        ll_mine_account.setOnClickListener(this);
        ll_teacher_alter_code.setOnClickListener(this);
        ll_teacher_more.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        sb_isshow_switchbtn.setOnSwitchChangedListener(this);
    }

    @Override
    protected void init() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the personal-info row in onClick, and the info is reloaded
        // whatever result code MineInfoActivity returns.
        switch (requestCode) {
            case 1:
                if (requestCode == 1) {
                    getInfo();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back starts MainActivity and then finishes the host activity, instead of only
                // popping back.
                Intent inten = new Intent();
                inten.setClass(getActivity(), MainActivity.class);
                getActivity().startActivity(inten);
                getActivity().finish();
                break;
            case R.id.teacher_person_info:
                Intent intent = new Intent(getActivity(), MineInfoActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.mine_qiang_da:
                IntentUtil.gotoActivity(getActivity(), MyQiangDaActivity.class);
                break;
            case R.id.mine_account:
                IntentUtil.gotoActivity(getActivity(), MyAccountActivity.class);
                break;
            case R.id.teacher_alter_code:
                IntentUtil.gotoActivity(getActivity(), AlterPswActivity.class);
                break;
            case R.id.teacher_more:
                IntentUtil.gotoActivity(getActivity(), MoreActivity.class);
                break;
        }
    }

    /**
     * Sends the current isonevsoneflag with no progress dialog; the reply comes back to the shared
     * handler as Ok, Fail or EMPTY.
     */
    private void IsOneToOne() {
        if (!NetUtil.isNetConnected(getActivity())) {
            ToastUtil.ShortToast(getActivity(), "网络异常，请检查网络设置");
            return;
        }
        String url = "https://www.classroom.example:81/tike/api/member/assignee";
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> fileParams = new HashMap<String, String>();
        params.put("is_available", isonevsoneflag);
        Type type = new TypeToken<BaseModel<Object>>() {
        }.getType();
        ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
        ThreadPoolManager.getInstance().addTask(task);
    }

    @Override
    public void onSwitchChanged(CustomSwitch customSwitch, int status) {
        if (1 == status) {
            isonevsoneflag = "y";
            IsOneToOne();
        } else {
            isonevsoneflag = "n";
            IsOneToOne();
        }

    }
}
