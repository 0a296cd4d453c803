/*
 * Lets a teacher post either a file or a homework item to a class, with optional pictures, an
 * optional due time and an SMS flag. Picked or captured pictures arrive in onActivityResult and
 * are listed in picList. On submit they are resized on a background thread into cameraList, and
 * the handler then calls uploadPic, which queues a multipart request on ThreadPoolManager. The
 * same handler receives the request outcome, dismisses the shared progress dialog, and then either
 * finishes with result code 690 or clears the picked pictures. The two radio buttons switch
 * classType between "file" and "homework" and reset the form each time.
 */
package us.zenmelia.ketiteacher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.adapter.NumericWheelAdapter;
import us.zenmelia.ketiteacher.adapter.OnCustomListener;
import us.zenmelia.ketiteacher.adapter.OnWheelChangedListener;
import us.zenmelia.ketiteacher.adapter.UploadPicAdapter;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.PictureUtils;
import us.zenmelia.ketiteacher.utils.ResizeImage;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;
import us.zenmelia.ketiteacher.view.DateWheelView;
import us.zenmelia.ketiteacher.view.MyListView;
import us.zenmelia.ketiteacher.view.SwitchButtonView;

/**
 * The activity is its own click listener for every clickable view and the toggle listener for the
 * SMS switch.
 */
public class UploadDataActivity extends BaseActivity implements View.OnClickListener, SwitchButtonView.OnToggleStateChangeListener {

    private MyListView upload_pic;

    private TextView pic_name;
    private Button pic_submit, class_submit;
    private ImageButton iv_zuoye_time;
    private RadioButton rb_data, rb_task;
    private RelativeLayout back, rl_zuoye_time;
    private LinearLayout rl_demand, rl_task_refer_time, rl_content;
    private ImageView del_pic;
    private SwitchButtonView bt_switch;
    private TextView et_demand, et_centent,  class_title, zuoye_time;
    /**
     * Rebuilt in setAdapter each time onActivityResult returns pictures, and null until the first
     * picture result arrives.
     */
    UploadPicAdapter mainAdapter;

    ArrayList<String> idList;
    ArrayList<String> pathList;
    private ArrayList<String> picList = new ArrayList<String>();
    /**
     * Paths returned by ResizeImage, one per picList entry, which uploadPic sends as the
     * accessery[i] files.
     */
    private ArrayList<String> cameraList = new ArrayList<String>();
    private String class_id;
    private String classType;
    /**
     * Message codes for the handler: Resize is posted by the resize thread, and the other three
     * are passed to ThreadTask as the codes for success, failure and empty results.
     */
    private final int Resize = 2;
    private final int Upload_Ok = 3;
    private final int Fail = -1;
    private final int EMPTY = -2;
    /**
     * Created once in findViews and shown either before resizing or before a picture-less upload;
     * every handler outcome except Resize dismisses it.
     */
    private CustomProgressDialog dialog;

    /**
     * Mirrors the switch state through onToggleStateChange; uploadPic turns it into sms as "y" or
     * "n".
     */
    boolean flag = false;//短信提醒默认关闭
    String sms = "";

    private DateWheelView wv_day, wv_hour, wv_minute, wv_month, wv_year;
    /**
     * Offset between year-wheel item indexes and years: index = year - START_YEAR, and year =
     * index + START_YEAR.
     */
    private int START_YEAR;
    private TextView tv_cancel, tv_sure;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_upload_data;
    }

    @Override
    protected void findViews() {
        // The launching intent must carry extras containing "class_id"; the value is sent with
        // every upload.
        class_id = getIntent().getExtras().getString("class_id");
        dialog = CustomProgressDialog.createDialog(this, "正在加载...");

        back = (RelativeLayout) findViewById(R.id.back);
        rb_data = (RadioButton) findViewById(R.id.rb_data);
        rb_task = (RadioButton) findViewById(R.id.rb_task);
        rl_demand = (LinearLayout) findViewById(R.id.rl_demand);
        rl_task_refer_time = (LinearLayout) findViewById(R.id.rl_task_refer_time);
        rl_content = (LinearLayout) findViewById(R.id.rl_content);
        bt_switch = (SwitchButtonView) findViewById(R.id.bt_switch);

        upload_pic = (MyListView) findViewById(R.id.upload_pic);

        pic_submit = (Button) findViewById(R.id.pic_submit);
        class_title = (TextView) findViewById(R.id.class_title);
        class_submit = (Button) findViewById(R.id.class_submit);
        zuoye_time = (TextView) findViewById(R.id.zuoye_time);
        et_demand = (TextView) findViewById(R.id.et_demand);
        et_centent = (TextView) findViewById(R.id.et_centent);
        iv_zuoye_time = (ImageButton) findViewById(R.id.iv_zuoye_time);
        rl_zuoye_time = (RelativeLayout) findViewById(R.id.rl_zuoye_time);

        back.setOnClickListener(this);
        rb_data.setOnClickListener(this);
        rb_task.setOnClickListener(this);
        iv_zuoye_time.setOnClickListener(this);
        pic_submit.setOnClickListener(this);
        class_submit.setOnClickListener(this);
        rl_zuoye_time.setOnClickListener(this);
        bt_switch.setOnToggleStateChangeListener(this);

        // Starts in file mode, which matches rb_data being checked in init.
        classType = "file";
    }

    /**
     * Replaces the list adapter with a new one over picList and wires the per-row delete button to
     * remove that picture.
     */
    public void setAdapter(){
        mainAdapter = new UploadPicAdapter(this, picList);
        upload_pic.setAdapter(mainAdapter);
        mainAdapter.setOnCustomListener(new OnCustomListener() {
            @Override
            public void onCustomerListener(final View v, int position) {
                switch (v.getId()){
                    case R.id.del_pic:
                        // The position comes from the adapter row, so removing an entry shifts
                        // every later picture up by one.
                        picList.remove(position);
                        mainAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    @Override
    protected void init() {
        rb_data.setChecked(true);
    }

    /**
     * Only notifies mainAdapter when picList is non-empty; that is safe because picList only gains
     * entries in onActivityResult, which calls setAdapter immediately afterward.
     */
    public void clearData(){
        if(cameraList.size()>0){
            cameraList.clear();
        }
        if(picList.size()>0){
            picList.clear();
            mainAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.rb_data:
                // Each tab switch hides the soft keyboard first, so it does not cover the sections
                // that appear or disappear.
                InputMethodManager inputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                rb_data.setChecked(true);
                rb_task.setChecked(false);
                classType = "file";
                // File mode hides the three homework-only sections and empties the title and any
                // picked pictures.
                rl_demand.setVisibility(View.GONE);
                rl_task_refer_time.setVisibility(View.GONE);
                rl_content.setVisibility(View.GONE);
                class_title.setText("");
                clearData();
                break;
            case R.id.rb_task:
                InputMethodManager inputMethodManager2 = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                inputMethodManager2.hideSoftInputFromWindow(v.getWindowToken(), 0);
                rb_data.setChecked(false);
                rb_task.setChecked(true);
                classType = "homework";
                rl_demand.setVisibility(View.VISIBLE);
                rl_task_refer_time.setVisibility(View.VISIBLE);
                rl_content.setVisibility(View.VISIBLE);
                // Homework mode empties every text field as well as the pictures, so nothing
                // carries over from the previous mode.
                class_title.setText("");
                zuoye_time.setText("");
                et_demand.setText("");
                et_centent.setText("");
                clearData();
                break;
            case R.id.iv_zuoye_time:
                InputMethodManager inputMethodManager3 = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                inputMethodManager3.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showStartDateTimePicker();
                break;
            case R.id.pic_submit:
                InputMethodManager inputMethodManager4 = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                inputMethodManager4.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The picker's result comes back to onActivityResult as request code 2; the
                // current picture count is passed along with it.
                PictureUtils.doPickPhotoAction(UploadDataActivity.this, 2, picList.size(),9);
                break;
            case R.id.class_submit:
                // A title is required. With pictures, the upload starts only after the handler
                // receives Resize; without pictures, it starts immediately.
                if(class_title.getText().toString()==null || class_title.getText().toString().equals("")){
                    ToastUtil.ShortToast(UploadDataActivity.this,"标题不能为空");
                }else{
                    if(picList.size()>0){
                        ResizePicture();
                    }else{
                        uploadPic();
                    }
                }
                break;
        }
    }

    //开始时间选择
    private void showStartDateTimePicker() {
        // The dialog is pinned to the bottom of the screen at full width and cannot be dismissed
        // by an outside touch. Its layout is set on the window after show(), which replaces the
        // default dialog content.
        AlertDialog alertDialog = new AlertDialog.Builder(UploadDataActivity.this).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.time_layout_teacher);

        View contentView = window.getDecorView();
        // 时间选择器
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // Every wheel starts at the current date and time.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        DecimalFormat decimal = new DecimalFormat("00");

        // Month numbers are kept as strings and checked with String.valueOf(month + 1); a month
        // that is in neither list is February.
        final String months_big[] = {"1","3","5","7","8","10","12"};
        final String months_little[] = {"4","6","9","11",};
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        TextView view = (TextView) contentView.findViewById(R.id.tv_date);
        wv_year = (DateWheelView) contentView.findViewById(R.id.year);
        // The year wheel runs from START_YEAR to 2099, so item year - START_YEAR shows the current
        // year.
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, 2099));// 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        wv_year.setLabel("年");// 添加文字
        wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

        wv_month = (DateWheelView) contentView.findViewById(R.id.month);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setLabel("月");
        // Calendar.MONTH is 0-based, which matches the month wheel, where item 0 shows 1.
        wv_month.setCurrentItem(month);

        wv_day = (DateWheelView) contentView.findViewById(R.id.day);
        wv_day.setCyclic(true);

        //判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month + 1))) {
            // For example, index 1 gives "2", which is in neither list, so February gets 29 days
            // when the year is divisible by 4 but not by 100 (2024), or divisible by 400 (2000),
            // and 28 days otherwise (1900, 2023).
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
        }
        wv_day.setLabel("日");
        // The day wheel shows 1 at item 0, so day 15 is item 14.
        wv_day.setCurrentItem(day - 1);

        wv_hour = (DateWheelView) contentView.findViewById(R.id.hour);
        wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
        wv_hour.setCyclic(true);
        wv_hour.setLabel("时");
        wv_hour.setCurrentItem(hour);

        wv_minute = (DateWheelView) contentView.findViewById(R.id.minute);
        wv_minute.setAdapter(new NumericWheelAdapter(0, 59));
        wv_minute.setCyclic(true);
        wv_minute.setLabel("分");
        wv_minute.setCurrentItem(minute + 1);

        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            public void onChanged(DateWheelView wheel, int oldValue, int newValue) {
                // Recomputes the day count for the newly chosen year and the current month, which
                // matters only for February; the selected day item is left as it is.
                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };

        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            public void onChanged(DateWheelView wheel, int oldValue, int newValue) {
                // Recomputes the day count for the new month using the current year, then moves
                // the day wheel back to its first item so the selection stays inside the new
                // range.
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }

                wv_day.setCurrentItem(0);
            }
        };

        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            public void onChanged(DateWheelView wheel, int oldValue, int newValue) {

            }
        };

        OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
            public void onChanged(DateWheelView wheel, int oldValue, int newValue) {

            }
        };

        OnWheelChangedListener wheelListener_minute = new OnWheelChangedListener() {
            public void onChanged(DateWheelView wheel, int oldValue, int newValue) {
            }
        };

        // Only the year and month listeners act; the day, hour and minute listeners are empty.
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        wv_day.addChangingListener(wheelListener_day);
        wv_hour.addChangingListener(wheelListener_hour);
        wv_minute.addChangingListener(wheelListener_minute);

        // 根据屏幕密度来指定选择器字体的大小(不同屏幕可能不同)
        int textSize = (int) getResources().getDimension(R.dimen.txt36);
        // The font size is set directly on each wheel from a dimension resource, so it scales with
        // screen density.
        wv_year.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_day.TEXT_SIZE = textSize;
        wv_hour.TEXT_SIZE = textSize;
        wv_minute.TEXT_SIZE = textSize;

        // tv_sure gets the handler that writes the chosen time; tv_cancel only dismisses.
        tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tv_sure = (TextView) contentView.findViewById(R.id.tv_sure);

        tv_sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Wheel indexes are turned back into values (year plus START_YEAR, month and day
                // plus one, hour and minute as they are), and setStartDate then checks them.
                alertDialog.dismiss();
                // 设置时间选择器数值到控件中
                setStartDate(wv_year.getCurrentItem() + START_YEAR,
                        wv_month.getCurrentItem() + 1,
                        wv_day.getCurrentItem() + 1,
                        wv_hour.getCurrentItem(),
                        wv_minute.getCurrentItem());
            }
        });

        // 取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Writes the chosen time into zuoye_time only if it is strictly later than the current minute;
     * otherwise it shows a toast and empties the field.
     */
    private void setStartDate(int year, int month, int day, int hour, int minute) {
        try {
            DecimalFormat decimal = new DecimalFormat("00");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Formatting and re-parsing the current time truncates it to the minute, for example
            // 14:05:30 becomes 14:05.
            String str = sdf.format(new Date());
            Date nowDate = sdf.parse(str);
            // The parts arrive without padding, for example "2024-3-5 9:7"; the separators let
            // each numeric field parse with fewer digits, and the display below pads it to
            // 2024-03-05 09:07.
            Date date = sdf.parse(year + "-" + month + "-" + day + " " + hour + ":" + minute);
            // Choosing 14:05 while nowDate is 14:05 is rejected; 14:06 is accepted.
            if (date.getTime() > nowDate.getTime()) {
                zuoye_time.setText(
                        year + "-" + decimal.format(month)
                                + "-" + decimal.format(day)
                                + " " + decimal.format(hour) + ":" + decimal.format(minute));
            } else {
                ToastUtil.ShortToast(UploadDataActivity.this, "请选择合理的时间");
                zuoye_time.setText("");
            }
        } catch (ParseException e) {
            // A parse failure only prints the stack trace and leaves the field unchanged.
            e.printStackTrace();
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. After either request code, the adapter is rebuilt so the
        // list shows the new pictures.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: // 相机拍摄
                    try {
                        // The capture file name is built from PictureUtils.picTime, which is reset
                        // after use, so each capture is looked up under the name it was saved
                        // with.
                        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PictureUtils.picTime+"temp_pic.png"));
                        //发广播通知系统相册刷新
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        String path="file://" + uri.getPath();
                        picList.add(path);
                        PictureUtils.picTime="";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:// 照片选择
                    if (data != null) {
                        // Picked paths are appended after the existing pictures rather than
                        // replacing them.
                        pathList = data.getStringArrayListExtra("pathList");
                        for(int i =0; i<pathList.size();i++){
                            String path="file://" + pathList.get(i);
                            picList.add(path);
                        }
                    }
                    break;
            }

            setAdapter();
        }
    }

    @Override
    public void onToggleStateChange(boolean state) {
        flag = state;
    }

    private void uploadPic() {
        // Reached either directly, for a picture-less submit, or from the handler after resizing.
        if (!NetUtil.isNetConnected(this)) {
            // The network can drop while pictures are resized: the dialog and resized files go.
            dialog.dismiss();
            cameraList.clear();
            ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
        } else {
            String url = "https://www.lessonapp.example:81/tike/api/file/submit";
            HashMap<String, String> params = new HashMap<>();
            HashMap<String, String> fileParams = new HashMap<>();

            params.put("class_id", class_id);
            // The request always sends class_id, type, title, is_sms, deliver_at, requirement and
            // content; the last three are read from their fields whether or not they are visible.
            params.put("type", classType);// 文件或作业
            params.put("title", class_title.getText().toString());// 名称
            if(flag){
                sms = "y";
            }else{
                sms = "n";
            }

            // With pictures, ResizePicture has already shown the dialog, so it is shown here only
            // for a picture-less submit.
            if(picList.size()==0){
                dialog.show();
            }

            params.put("is_sms", sms);
            params.put("deliver_at", zuoye_time.getText().toString());
            params.put("requirement",et_demand.getText().toString());
            params.put("content",et_centent.getText().toString());

            // Resized files are keyed accessery[0], accessery[1] and so on, in the order of
            // picList.
            if(cameraList.size()>0){
                for(int i = 0; i<cameraList.size();i++){
                    fileParams.put("accessery[" + i + "]",cameraList.get(i));
                }
            }
            // The Gson type for the response is handed to ThreadTask together with the handler and
            // the three result codes that the handler switches on.
            Type type = new TypeToken<BaseModel<Object>>() {
            }.getType();
            ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Upload_Ok, Fail, EMPTY);
            ThreadPoolManager.getInstance().addTask(task);
        }
    }

    //图片压缩
    private void ResizePicture() {
        // Network is checked before resizing, so no files are produced while offline, and the
        // dialog is not shown in that case.
        if (!NetUtil.isNetConnected(this)) {
            ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
        } else {

            dialog.show();
            new Thread() {

                @Override
                public void run() {

                    for (int i = 0; i < picList.size(); i++) {
                        String path = ResizeImage.convertBitmap(picList.get(i).replace("file://",""));
                        cameraList.add(path);
                    }

                    // Resize is sent only when cameraList holds exactly one entry per picture in
                    // picList.
                    if (cameraList.size() == picList.size()) {
                        handler.sendEmptyMessage(Resize);
                    }
                }
            }.start();
        }
    }

    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there
     * and can touch views and the dialog.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For Resize the message carries no object, so res is null; only the Fail branch reads
            // it.
            BaseModel res = (BaseModel) msg.obj;
            switch (msg.what) {
                // An empty result and a failure both close the dialog and clear picList and the
                // resized files, so the user has to pick the pictures again before retrying.
                case EMPTY:
                    dialog.dismiss();
                    clearData();
                    ToastUtil.ShortToast(UploadDataActivity.this, "服务器异常,请稍后再试");
                    break;
                case Fail:
                    dialog.dismiss();
                    clearData();
                    if (res != null) {
                        // A failure shows the server's message only when a response object came
                        // back.
                        ToastUtil.ShortToast(UploadDataActivity.this, res.getMessage());
                    }
                    break;
                case Resize:
                    uploadPic();
                    break;
                case Upload_Ok:
                    // On success the caller receives result code 690 and this screen closes.
                    dialog.dismiss();
                    ToastUtil.ShortToast(UploadDataActivity.this, "提交成功");
                    picList.clear();
                    setResult(690);
                    finish();
                    break;
            }
        }

    };


}
