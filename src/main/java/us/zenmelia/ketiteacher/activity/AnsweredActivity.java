/*
 * Shows one answered question. It reads question_id from the launching intent, requests that
 * question's details on the thread pool, and fills the screen when handler receives the
 * SubjectInfo. The question images and answer images go into two ArrayLists that are shared by
 * reference with their grid adapters, so adding to a list and calling notifyDataSetChanged
 * refreshes its grid. Tapping an image is routed through handler as Pic_Ok, which opens
 * BanerActivity at the tapped position with that grid's list. A loading animation starts in
 * findViews and is hidden whenever handler handles a message.
 */
package us.zenmelia.ketiteacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.adapter.TiMuPicAdapter;
import us.zenmelia.ketiteacher.adapter.TiMuPicDaAdapter;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.Answer;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.Picture;
import us.zenmelia.ketiteacher.obj.SubjectInfo;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.MyGridView;

public class AnsweredActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RelativeLayout back;
    private TextView course_name, shang_number, da_number, day_time, tv_centent, qiang_input, tv_da_name, time,
            time_ago_qiang;
    private String arb_reason;
    private String question_id;
    private ImageView show_qiang, iv_da, gender_qiang, pb;
    private MyGridView timu_item_gv, fr_timu_da_gv;
    private TiMuPicAdapter adapter;
    private TiMuPicDaAdapter daadapter;
    private ArrayList<String> arbinfo = new ArrayList<String>();

    private final int Ok = 1;
    private final int Fail = -1;
    private final int EMPTY = -2;
    public ArrayList<Picture> list, listDa;
    /**
     * Local code for image taps, kept separate from the three request codes given to ThreadTask.
     */
    private final int Pic_Ok = 10;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading image is hidden for every message, including image taps; a tap after
            // loading leaves it hidden.
            pb.setVisibility(View.GONE);
            BaseModel res = (BaseModel) msg.obj;
            switch (msg.what) {
                case Ok:
                    SubjectInfo si = (SubjectInfo) res.getData();
                    // A null teacher_id selects the first badge; any teacher id selects the other.
                    if (si.getTeacher_id() == null) {
                        show_qiang.setImageResource(R.drawable.logo_qiang);
                    } else {
                        show_qiang.setImageResource(R.drawable.logo_da);
                    }
                    // 课程名称和悬赏
                    course_name.setText(si.getGrade_id() + si.getCourse_id());
                    shang_number.setText(si.getBounty());
                    da_number.setText(si.getReply());
                    // expire_at is in seconds since the epoch, and multiplying by 1000 gives
                    // milliseconds: "1500000000" becomes 1500000000000. A non-numeric string makes
                    // parseLong throw.
                    long expireTime = Long.parseLong(si.getExpire_at()) * 1000;
                    Date date = new Date(expireTime);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    day_time.setText(formatter.format(date));
                    // 题目图片
                    ArrayList<Picture> picture = si.getPicture();
                    // Appends to the same list object the adapter holds; notifying the adapter
                    // redraws the grid.
                    list.addAll(picture);
                    // 通知复合数据
                    adapter.notifyDataSetChanged();
                    // 题目信息
                    tv_centent.setText(si.getKeyword());
                    time.setText(si.getTimestr());
                    // 答疑老师信息头像和名称
                    displayImage(iv_da, si.getPhoto());
                    // Names of up to 4 characters are shown whole. Longer names show their first 3
                    // characters plus "...", so "abcdef" becomes "abc...".
                    if (si.getTruename().length() <= 4) {
                        tv_da_name.setText(si.getTruename());
                    } else {
                        tv_da_name.setText(si.getTruename().substring(0, 3) + "...");
                    }
                    // Only the exact value "female" selects the girl icon; anything else,
                    // including null, gets the other icon.
                    if ("female".equals(si.getGender())) {
                        gender_qiang.setImageResource(R.drawable.sex_girl);
                    } else {
                        gender_qiang.setImageResource(R.drawable.sex_man);
                    }

                    // 回复信息
                    Answer ar = si.getAnswer();
                    qiang_input.setText(ar.getContent());
                    // The reply time uses the same seconds-to-milliseconds step and format as the
                    // expiry time.
                    long answerTime = Long.parseLong(ar.getCreate_at()) * 1000;
                    time_ago_qiang.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(answerTime)));
                    // 回复图片
                    ArrayList<Picture> pictureDa = si.getAnswer().getPicture();
                    listDa.addAll(pictureDa);
                    // 通知复合数据
                    daadapter.notifyDataSetChanged();

                    break;
                case Fail:
                    ToastUtil.ShortToast(AnsweredActivity.this, res.getMessage());
                    break;
                case EMPTY:
                    ToastUtil.ShortToast(AnsweredActivity.this, "服务器异常,请稍后再试");
                    break;
                // The Bundle is built in onItemClick, and its position indexes the list sent with
                // it.
                case Pic_Ok:
                    Bundle bd = msg.getData();
                    Intent intent = new Intent(AnsweredActivity.this, BanerActivity.class);
                    intent.putExtra("position", bd.getInt("position"));
                    // Picture must implement Parcelable for this list to be carried in the intent.
                    intent.putParcelableArrayListExtra("list", bd.getParcelableArrayList("list"));
                    startActivity(intent);
                    break;
            }
        }

        ;
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_subject_details_answered;
    }

    @Override
    protected void findViews() {
        // The launching intent must carry extras containing question_id, because getExtras() is
        // dereferenced directly.
        question_id = this.getIntent().getExtras().getString("question_id");
        back = (RelativeLayout) findViewById(R.id.back);
        show_qiang = (ImageView) findViewById(R.id.show_qiang);
        course_name = (TextView) findViewById(R.id.course_name);
        shang_number = (TextView) findViewById(R.id.shang_number);
        da_number = (TextView) findViewById(R.id.da_number);
        day_time = (TextView) findViewById(R.id.day_time);
        tv_centent = (TextView) findViewById(R.id.tv_centent);
        time = (TextView) findViewById(R.id.myreward_time_ago);
        qiang_input = (TextView) findViewById(R.id.qiang_input);
        iv_da = (ImageView) findViewById(R.id.iv_da);
        gender_qiang = (ImageView) findViewById(R.id.gender_qiang);
        tv_da_name = (TextView) findViewById(R.id.tv_da_name);
        time_ago_qiang = (TextView) findViewById(R.id.time_ago_qiang);

        pb = (ImageView) findViewById(R.id.pb);
        ((AnimationDrawable) pb.getBackground()).start();

        list = new ArrayList<Picture>();
        listDa = new ArrayList<Picture>();
        // The request starts before the adapters below exist. handler handles messages on the main
        // thread only after findViews returns, so the adapters are set by the time a result is
        // processed.
        getDataFromServer(question_id);

        timu_item_gv = (MyGridView) findViewById(R.id.fr_timu_item_gv);
        // The adapter receives the same list object that handler fills later.
        adapter = new TiMuPicAdapter(AnsweredActivity.this, list);
        timu_item_gv.setAdapter(adapter);

        fr_timu_da_gv = (MyGridView) findViewById(R.id.fr_timu_da_gv);
        daadapter = new TiMuPicDaAdapter(AnsweredActivity.this, listDa);
        fr_timu_da_gv.setAdapter(daadapter);

        // Both grids share this activity's onItemClick, which tells them apart by view id.
        timu_item_gv.setOnItemClickListener(this);
        fr_timu_da_gv.setOnItemClickListener(this);
    }

    @Override
    protected void init() {
        back.setOnClickListener(this);
    }

    private void getDataFromServer(String question_Id) {
        // When offline, only a toast is shown and no request is sent.
        if (!NetUtil.isNetConnected(AnsweredActivity.this)) {
            ToastUtil.ShortToast(AnsweredActivity.this, "网络异常，请检查网络设置");
        } else {
            pb.setVisibility(View.VISIBLE);
            String url = "https://www.app-server.example:81/tike/api/question/info";
            HashMap<String, String> params = new HashMap<String, String>();
            HashMap<String, String> fileParams = new HashMap<String, String>();
            params.put("question_id", question_Id);
            // The anonymous TypeToken captures BaseModel<SubjectInfo> despite erasure so it can be
            // handed to ThreadTask. The Ok branch casts getData() to SubjectInfo to match.
            Type type = new TypeToken<BaseModel<SubjectInfo>>() {
            }.getType();
            ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
            ThreadPoolManager.getInstance().addTask(task);
        }
    }

    /**
     * 网络图片在加载之前需要加载的format
     *
     * @param imageView
     * @param url
     */
    protected void displayImage(ImageView imageView, String url) {
        // Images are cached in memory and on disk, and the view is cleared before each load so a
        // previous image is not shown in the meantime. Decoding uses RGB_565, which takes 2 bytes
        // per pixel and has no alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        /**
         * 点击题目图片
         */
        if (adapterView.getId() == R.id.fr_timu_item_gv) {
            // While the list is empty, taps do nothing. Otherwise the tap is posted to handler
            // instead of starting the activity here.
            if (list.size() > 0) {
                Message msg = Message.obtain();
                msg.what = Pic_Ok;
                Bundle bd = new Bundle();
                bd.putInt("position", position);
                bd.putParcelableArrayList("list", list);
                msg.setData(bd);
                handler.sendMessage(msg);
            }
        }
        /**
         * 点击回复图片
         */
        if (adapterView.getId() == R.id.fr_timu_da_gv) {
            // Checked separately from the question grid, but a view has only one id, so at most
            // one branch runs per tap.
            if (listDa.size() > 0) {
                Message msg = Message.obtain();
                msg.what = Pic_Ok;
                Bundle bd = new Bundle();
                bd.putInt("position", position);
                bd.putParcelableArrayList("list", listDa);
                msg.setData(bd);
                handler.sendMessage(msg);
            }
        }
    }
}
