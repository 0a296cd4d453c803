/*
 * Shows one question loaded from the server and lets the teacher write an answer with text and
 * pictures, then sends it as a save, a submit or an archive request. findViews wires the views and
 * starts the question request. Every network call runs as a ThreadTask on the shared pool and
 * reports back through the single handler, which switches on the message codes below. The answer
 * grid is driven by several lists: list holds every picture URI shown, cameralist the newly picked
 * local files, uploadlist their resized copies, idList the cited picture ids, and answerPicList
 * the pictures already stored with the answer. A chain of runnables on the same handler counts the
 * remaining time down once per second.
 */
package us.zenmelia.ketiteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.adapter.OnCustomListener;
import us.zenmelia.ketiteacher.adapter.SendMsgAdapter;
import us.zenmelia.ketiteacher.adapter.TiMuPicAdapter;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.Answer;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.Picture;
import us.zenmelia.ketiteacher.obj.SubjectInfo;
import us.zenmelia.ketiteacher.utils.DateUtil;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.PictureUtils;
import us.zenmelia.ketiteacher.utils.ResizeImage;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;
import us.zenmelia.ketiteacher.view.MyGridView;

/**
 * Handles the buttons through onClick and taps on the question picture grid through onItemClick.
 */
public class AnsweringActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RelativeLayout back;
    private SubjectInfo sif;
    private LinearLayout ll_all;
    private TextView title, course, shangCount, daCount, restricTime, content, authorName, publishTime, shengyuTime, jianjie;
    private EditText et_content;
    private ImageView qiangType, authorPic, authorSex, pb;
    private MyGridView timuGv, danGv;
    /**
     * This list is handed to TiMuPicAdapter by reference, so the handler clears and refills it and
     * then calls notifyDataSetChanged instead of building a new adapter.
     */
    private ArrayList<Picture> questionlPicList;
    private Button btn_cite, btn_pigeonhole, btn_save, btn_submit;
    private String question_id;
    private TiMuPicAdapter timuPicAdapter;
    private SendMsgAdapter answerAdapter;
    private String answer_id;
    private ArrayList<String> list, uploadlist, cameralist;
    private ArrayList<String> pathList;
    private ArrayList<String> idList;
    private ArrayList<Picture> answerPicList;
    /**
     * Either "save" or "submit". uploadPic reads it to choose the status parameter, and the
     * Upload_Ok branch reads it to decide whether to finish or open the archive screen.
     */
    private String tag;

    private ArrayList<Picture> citedPicList;
    /**
     * Codes that ThreadTask sends back as msg.what for success, failure and an empty result.
     * Resize is sent by the resize thread. Cite_Ok and GUIDANG_Ok are request codes for
     * startActivityForResult, not handler codes.
     */
    private final int Ok = 1;
    private final int Resize = 2;
    private final int Upload_Ok = 3;
    private final int Cite_Ok = 5;
    private final int GUIDANG_Ok = 8;
    private final int Del_Ok = 6;
    private final int Fail = -1;
    private final int EMPTY = -2;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_subject_answers_questions;
    }

    @Override
    protected void findViews() {
        // The dialog is created before getDataFromServer, because later reloads and every upload
        // show it.
        dialog = CustomProgressDialog.createDialog(this, "正在加载...");
        back = (RelativeLayout) findViewById(R.id.back);
        //中间主体内容
        ll_all = (LinearLayout) findViewById(R.id.act_dati_ll_all);
        title = (TextView) findViewById(R.id.act_dati_title);//标题
        course = (TextView) findViewById(R.id.act_dati_course);//科目
        shangCount = (TextView) findViewById(R.id.act_dati_shang_count);//悬赏
        daCount = (TextView) findViewById(R.id.act_dati_dati_count);//多少人答题
        restricTime = (TextView) findViewById(R.id.act_dati_restrict_time);//限制时间
        content = (TextView) findViewById(R.id.act_dati_centent);//内容
        authorName = (TextView) findViewById(R.id.act_dati_author_name);//作者姓名
        publishTime = (TextView) findViewById(R.id.act_dati_publish_time);//题目发布时间
        shengyuTime = (TextView) findViewById(R.id.act_dati_shengyutime);//剩余时间
        jianjie = (TextView) findViewById(R.id.act_dati_tv_tishi);
        et_content = (EditText) findViewById(R.id.act_dati_et_content);//输入框
        qiangType = (ImageView) findViewById(R.id.act_dati_type_qiang);//抢还是答
        authorPic = (ImageView) findViewById(R.id.act_dati_author_image);//头像
        authorSex = (ImageView) findViewById(R.id.act_dati_author_sex);//性别
        pb = (ImageView) findViewById(R.id.act_dati_pb);
        ((AnimationDrawable) pb.getBackground()).start();
        timuGv = (MyGridView) findViewById(R.id.act_dati_question_gv);
        danGv = (MyGridView) findViewById(R.id.act_dati_answer_gv);


        btn_cite = (Button) findViewById(R.id.act_dati_bt_cite);
        btn_pigeonhole = (Button) findViewById(R.id.act_dati_bt_pigeonhole);
        btn_save = (Button) findViewById(R.id.act_dati_tv_save);
        btn_submit = (Button) findViewById(R.id.act_dati_tv_submit);

        questionlPicList = new ArrayList<Picture>();
        list = new ArrayList<String>();
        uploadlist = new ArrayList<String>();
        cameralist = new ArrayList<String>();
        pathList = new ArrayList<String>();
        idList = new ArrayList<String>();
        // Pads the countdown fields to two digits, for example 5 becomes "05".
        decmal = new DecimalFormat("00");
        back.setOnClickListener(this);
        btn_cite.setOnClickListener(this);
        btn_pigeonhole.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // The body stays hidden until an Ok response carries non-null question data.
        ll_all.setVisibility(View.GONE);
        question_id = getIntent().getStringExtra("question_id");
        // The response reaches the handler on the main thread only after this method returns, so
        // timuPicAdapter exists by the time the Ok branch notifies it.
        getDataFromServer();

        timuPicAdapter = new TiMuPicAdapter(this, questionlPicList);
        timuGv.setAdapter(timuPicAdapter);
        timuGv.setOnItemClickListener(this);
        // Wraps list by reference. It is attached to danGv in setAdapter, which init calls.
        answerAdapter = new SendMsgAdapter(AnsweringActivity.this, list);
    }

    @Override
    protected void init() {
        // Attaches the answer adapter and its click listener once the views exist.
        setAdapter();
    }

    @Override
    public void onClick(View v) {
        // Returns RESULT_OK even when nothing was saved, the same as onBackPressed.
        if (v == back) {//返回
            setResult(RESULT_OK);
            finish();
        } else if (v == btn_cite) {//引用
            Intent intent = new Intent(AnsweringActivity.this, CiteActivity.class);
            intent.putExtra("question_id", question_id);
            startActivityForResult(intent, Cite_Ok);
        } else if (v == btn_pigeonhole) {//归档
            // Archiving sends a "save" request, and type 100 makes the Upload_Ok branch open
            // PigeonholeActivity instead of finishing. Unlike save and submit, this path skips the
            // empty-text check and the expiry check.
            tag = "save";
            type = 100;
            if (citedPicList != null && citedPicList.size() > 0) {
                for (int i = 0; i < citedPicList.size(); i++) {
                    // Cited ids are appended on every click. idList is emptied after a success, a
                    // failure, an empty result or a missing network, so the next attempt builds it
                    // again.
                    idList.add(citedPicList.get(i).getPic_id());
                }
            }
            // Local pictures must be resized first, and the Resize message then triggers
            // uploadPic. Without local pictures the request is sent at once.
            if (cameralist.size() > 0) {
                ResizePicture();
            } else {
                uploadPic();
            }

        } else if (v == btn_save) {//保存
            // Compares against the expired label that startCountDown and the countdown runnables
            // write into shengyuTime.
            if ("已过期".equals(shengyuTime.getText().toString())) {
                ToastUtil.ShortToast(AnsweringActivity.this, "已过期，无法保存!");
            } else {
                tag = "save";
                checkData();
            }
        } else if (v == btn_submit) {//提交
            if ("已过期".equals(shengyuTime.getText().toString())) {
                ToastUtil.ShortToast(AnsweringActivity.this, "已过期，无法提交!");
            } else {
                tag = "submit";
                checkData();
            }
        }

    }

    /**
     * 提交前的检测
     */
    private void checkData() {
        // Text made only of whitespace counts as empty, and then nothing is sent.
        if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            ToastUtil.ShortToast(this, "请输入内容");
        } else {
            if (citedPicList != null && citedPicList.size() > 0) {
                for (int i = 0; i < citedPicList.size(); i++) {
                    idList.add(citedPicList.get(i).getPic_id());
                }
            }
            if (cameralist.size() > 0) {
                ResizePicture();
            } else {
                uploadPic();
            }
        }
    }

    /**
     * Called after every change to list. It reattaches the adapter and listener so the grid
     * redraws.
     */
    private void setAdapter() {
        danGv.setAdapter(answerAdapter);
        answerAdapter.setOnCustomListener(new OnCustomListener() {
            @Override
            public void onCustomerListener(View v, int position) {
                // Hides the soft keyboard before any grid action.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                switch (v.getId()) {
                    case R.id.gridview_iv://如果选中加号
                        //如果列表中没有图片Uri,则是新增
                        if (position > list.size() - 1) {
                            PictureUtils.doPickPhotoAction(AnsweringActivity.this, 2, list.size(), 4);
                        }
                        break;
                    case R.id.gridview_delete:

                        //如果要删除的是本地新选取的图片
                        if (cameralist.contains(list.get(position))) {
                            cameralist.remove(list.get(position));
                            list.remove(list.get(position));
                        } else if (1000 == cite) {
                            //引用的图片，直接从本地移除
                            if (citedPicList != null && citedPicList.size() > 0) {
                                for (int i = 0; i < citedPicList.size(); i++) {
                                    if (citedPicList.get(i).getUrl().equals(list.get(position))) {
                                        citedPicList.remove(i);
                                        list.remove(list.get(position));
                                    }
                                }
                            }
                        } else {
                            //已上传的答案图片，调接口删除
                            if (answerPicList.size() > 0) {
                                for (int i = 0; i < answerPicList.size(); i++) {
                                    if (answerPicList.get(i).getUrl().equals(list.get(position))) {
                                        index = position;
                                        delPicFromServer(answerPicList.get(i).getPic_id());
                                    }
                                }
                            }
                        }
                        answerAdapter.notifyDataSetChanged();
                        break;
                }

            }
        });
        answerAdapter.notifyDataSetChanged();
    }

    /**
     * Only RESULT_OK results are handled. Cancelled picks change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: //拍照
                    try {
                        // Rebuilds the camera file from PictureUtils.picTime, and the broadcast
                        // asks the media scanner to index it.
                        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PictureUtils.picTime + "temp_pic.png"));
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                uri));
                        String path = "file://" + uri.getPath();
                        cameralist.add(path);
                        list.add(path);
                        // picTime is reset so the next photo gets a new name.
                        PictureUtils.picTime = "";
                        setAdapter();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 2: //相册
                    //强制规定,如果data为空那么return
                    if (data == null)
                        return;
                    pathList = data.getStringArrayListExtra("pathList");
                    for(int i = 0; i < pathList.size(); i++){
                        String path = "file://" + pathList.get(i);
                        cameralist.add(path);
                        list.add(path);
                    }
                    setAdapter();
                    break;
                // A citation replaces the whole picture set. Local picks are discarded, the cited
                // URLs fill list, and answer_id is later sent as "isfile".
                case Cite_Ok:
                    if (data != null) {
                        answer_id = data.getStringExtra("answer_id");
                        String content = data.getStringExtra("content");
                        if (!TextUtils.isEmpty(content)) {
                            et_content.setText(content);
                        }
                        list.clear();
                        cameralist.clear();
                        cite = 1000;
                        citedPicList = data.getParcelableArrayListExtra("list");
                        if (citedPicList != null && citedPicList.size() > 0) {
                            for (int i = 0; i < citedPicList.size(); i++) {
                                list.add(citedPicList.get(i).getUrl());
                            }
                        }
                        setAdapter();
                    }
                    break;

                //归档成功后
                case GUIDANG_Ok:
                    // count 20 makes the Ok branch skip startCountDown, so the reload does not
                    // start a second countdown chain. The lists are cleared because the reload
                    // appends the saved answer pictures to list again.
                    count = 20;
                    list.clear();
                    cameralist.clear();
                    uploadlist.clear();
                    getDataFromServer();
                    break;


                default:

                    break;
            }
        }
    }

    /**
     * 获取数据
     */
    private void getDataFromServer() {
        if (!NetUtil.isNetConnected(this)) {
            ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
        } else {
            if (sif == null) {
                pb.setVisibility(View.VISIBLE);
            } else {
                dialog.show();
            }
            String url = "https://www.server.example:81/tike/api/question/info";
            HashMap<String, String> params = new HashMap<String, String>();
            HashMap<String, String> fileParams = new HashMap<String, String>();
            params.put("question_id", question_id);
            // The TypeToken tells ThreadTask how to parse the response, which arrives in msg.obj.
            Type type = new TypeToken<BaseModel<SubjectInfo>>() {
            }.getType();
            // The three codes decide which handler branch receives this response.
            ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
            ThreadPoolManager.getInstance().addTask(task);
        }
    }


    /**
     * 删除图片
     */
    private void delPicFromServer(String id) {
        if (!NetUtil.isNetConnected(this)) {
            ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
        } else {
            dialog.show();
            String url = "https://www.server.example:81/tike/api/pic/del";
            HashMap<String, String> params = new HashMap<String, String>();
            HashMap<String, String> fileParams = new HashMap<String, String>();
            params.put("id", id);
            Type type = new TypeToken<BaseModel<Answer>>() {
            }.getType();
            ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Del_Ok, Fail, EMPTY);
            ThreadPoolManager.getInstance().addTask(task);
        }
    }

    /**
     * 上传图片,压缩图片
     */
    private void ResizePicture() {
        if (!NetUtil.isNetConnected(this)) {
            idList.clear();
            ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
        } else {
            dialog.show();
            // Resizing runs off the main thread. Each resized file path is appended to uploadlist,
            // and Resize is posted only when every local picture has a copy.
            new Thread() {
                public void run() {
                    for (int i = 0; i < cameralist.size(); i++) {
                        String path = cameralist.get(i).replace("file://", "");
                        String upPicPath = ResizeImage.convertBitmap(path);
                        uploadlist.add(upPicPath);
                    }
                    if (uploadlist.size() == cameralist.size()) {
                        handler.sendEmptyMessage(Resize);
                    }
                    super.run();
                }
            }.start();
        }
    }

    /**
     * Builds the answer request from the text, status, resized files and cited ids, and reports to
     * Upload_Ok.
     */
    private void uploadPic() {
        if (!NetUtil.isNetConnected(this)) {
            dialog.dismiss();
            uploadlist.clear();
            idList.clear();
            ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
        } else {
            // When pictures were resized, ResizePicture has already shown the dialog.
            if (cameralist.size() == 0) {
                dialog.show();
            }
            String url = "https://www.server.example:81/tike/api/question/answer";
            HashMap<String, String> params = new HashMap<String, String>();
            HashMap<String, String> fileParams = new HashMap<String, String>();
            params.put("question_id", question_id);
            if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
                params.put("content", et_content.getText().toString().trim());
            }
            if ("save".equals(tag)) {
                params.put("status", "save");
            } else if ("submit".equals(tag)) {
                params.put("status", "submit");
            }
            if (uploadlist.size() > 0) {
                for (int i = 0; i < uploadlist.size(); i++) {
                    // Files are keyed "pictures[0]", "pictures[1]" and so on, in the order of
                    // uploadlist.
                    fileParams.put("pictures[" + i + "]", uploadlist.get(i));
                }
            }
            if (idList.size() > 0) {
                // ArrayList.toString gives "[a, b]". Stripping the brackets sends "a, b".
                params.put("pic_id", idList.toString().replace("[", "").replace("]", ""));
            }
            if (!TextUtils.isEmpty(answer_id)) {
                // answer_id is set only by a citation result.
                params.put("isfile", answer_id);
            }
            Type type = new TypeToken<BaseModel<Object>>() {
            }.getType();
            ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Upload_Ok, Fail, EMPTY);
            ThreadPoolManager.getInstance().addTask(task);
        }
    }

    /**
     * The expiry time is a numeric string. It is formatted to whole seconds and parsed back, and
     * now is truncated the same way, so the remaining time is a whole number of seconds. For
     * example, 90061000 ms left gives days 1, hour 1, minute 1, second 1.
     */
    private void startCountDown(String time) {
        try {
            String expireTime = DateUtil.dateFormat(Long.parseLong(time), "yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long expireMillis = sdf.parse(expireTime).getTime();
            long now = sdf.parse(sdf.format(new Date(System.currentTimeMillis()))).getTime();
            if (now >= expireMillis) {
                shengyuTime.setText("已过期");
            } else {
                long syTime = expireMillis - now;
                if (syTime < 0) {
                    shengyuTime.setText("已过期");
                } else {
                    days = (int) (syTime / (1000 * 60 * 60 * 24));
                    hour = (int) (syTime % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
                    minute = (int) ((syTime % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60) / (1000 * 60));
                    second = (int) (((syTime % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60) / 1000);
                    // A zero second is stored as 60 and both the minute and second runnables are
                    // posted. Otherwise only the second runnable is posted.
                    if (second == 0 || second == 0) {
                        second = 60;
                        handler.post(minuteRunable);
                        handler.post(secondRunable);
                    } else {
                        if (second > 0) {
                            handler.post(secondRunable);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int days;//天
    private int hour;//时
    private int minute;//分
    private int second;//秒
    private DecimalFormat decmal;
    /**
     * Created with the activity on the main thread, so every branch may touch views. Every message
     * hides pb. msg.obj is cast for all codes, but it is read only in Ok and Fail, and it is null
     * for the Resize message.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            pb.setVisibility(View.GONE);
            @SuppressWarnings("unchecked")
            BaseModel<SubjectInfo> res = (BaseModel<SubjectInfo>) msg.obj;
            switch (msg.what) {
                case Ok:
                    sif = res.getData();
                    if (sif != null) {
                        dialog.dismiss();
                        ll_all.setVisibility(View.VISIBLE);
                        // A non-empty teacher id shows the "da" image, otherwise the "qiang"
                        // image.
                        if (!TextUtils.isEmpty(sif.getTeacher_id())) {
                            qiangType.setImageResource(R.drawable.da);
                        } else {
                            qiangType.setImageResource(R.drawable.qiang);
                        }
                        course.setText(sif.getGrade_id() + sif.getCourse_id());
                        shangCount.setText(sif.getBounty());
                        daCount.setText(sif.getReply());
                        content.setText(sif.getKeyword());
                        authorName.setText(sif.getTruename());
                        publishTime.setText(sif.getTimestr());
                        // expire_at must parse as a long. A parse failure here would throw out of
                        // the handler.
                        restricTime.setText(DateUtil.dateFormat(Long.parseLong(sif.getExpire_at()), "yyyy-MM-dd HH:mm"));
                        // Equals 20 only after returning from the archive screen, so the countdown
                        // starts just once.
                        if (20 != count) {
                            startCountDown(sif.getExpire_at());
                        }
                        if (!TextUtils.isEmpty(sif.getPhoto())) {
                            ImageLoader.getInstance().displayImage(sif.getPhoto(), authorPic);
                        } else {
                            authorPic.setImageResource(R.drawable.user_pic_default);
                        }
                        if ("female".equals(sif.getGender())) {
                            authorSex.setImageResource(R.drawable.nv);
                        } else {
                            authorSex.setImageResource(R.drawable.nan);
                        }
                        // Refills the list shared with timuPicAdapter instead of replacing it.
                        questionlPicList.clear();
                        ArrayList<Picture> picList = sif.getPicture();
                        questionlPicList.addAll(picList);
                        timuPicAdapter.notifyDataSetChanged();
                        Answer answer = sif.getAnswer();
                        // An existing answer restores its text, and its stored picture URLs are
                        // appended to list.
                        if (answer != null) {
                            et_content.setText(answer.getContent());
                            answerPicList = answer.getPicture();
                            if (answerPicList.size() > 0) {
                                for (int i = 0; i < answerPicList.size(); i++) {
                                    list.add(answerPicList.get(i).getUrl());
                                }
                                setAdapter();
                            }
                        }
                    }
                    break;
                // Both failure branches clear uploadlist and idList so a retry rebuilds them.
                // cameralist is kept, so the picked pictures stay for the retry.
                case EMPTY:
                    dialog.dismiss();
                    uploadlist.clear();
                    idList.clear();
                    ToastUtil.ShortToast(AnsweringActivity.this, "服务器异常,请稍后再试");
                    break;
                case Fail:
                    dialog.dismiss();
                    uploadlist.clear();
                    idList.clear();
                    if (res != null)
                        ToastUtil.ShortToast(AnsweringActivity.this, res.getMessage());
                    break;
                // Resizing has finished, so the upload can be sent now.
                case Resize:
                    uploadPic();
                    break;
                // The picture lists are reset after a successful send. For an archive (type 100),
                // type changes to 200 and PigeonholeActivity opens with GUIDANG_Ok. Otherwise the
                // screen finishes with RESULT_OK.
                case Upload_Ok:
                    dialog.dismiss();
                    cameralist.clear();
                    uploadlist.clear();
                    idList.clear();
                    if ("save".equals(tag)) {
                        if (100 == type) {
                            type = 200;

                            Intent intent = new Intent(AnsweringActivity.this, PigeonholeActivity.class);
                            intent.putExtra("question_id", question_id);
                            startActivityForResult(intent, GUIDANG_Ok);
                        } else {
                            ToastUtil.ShortToast(AnsweringActivity.this, "保存成功");
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else if ("submit".equals(tag)) {
                        ToastUtil.ShortToast(AnsweringActivity.this, "提交成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                // Removes the entry recorded in index when the delete icon was tapped.
                case Del_Ok:
                    dialog.dismiss();
                    list.remove(index);
                    setAdapter();
                    break;
            }
        }
    };
    /**
     * Ticks once per second. When second reaches 0, it is reset to 60, minuteRunable is posted and
     * the label is not redrawn on that tick. The runnable posts itself again while minute, hour or
     * days is positive or second is below 60. For example, at 0 days 0:00:01, second becomes 0 and
     * then 60, minuteRunable shows the expired label, and since no unit is left and second is 60,
     * this runnable shows it again and stops.
     */
    Runnable secondRunable = new Runnable() {

        @Override
        public void run() {
            second--;
            if (second == 0 || second == 0) {
                second = 60;
                handler.post(minuteRunable);
            } else {
                shengyuTime.setText(days + "天" + decmal.format(hour) + "小时" + decmal.format(minute) + "分" + decmal.format(second) + "秒");
            }

            if (minute > 0) {
                handler.postDelayed(this, 1000);
            } else if (hour > 0) {
                handler.postDelayed(this, 1000);
            } else if (days > 0) {
                handler.postDelayed(this, 1000);
            } else if (second < 60) {
                handler.postDelayed(this, 1000);
            } else {
                shengyuTime.setText("已过期");
            }
        }
    };

    /**
     * When minute is 0 but hours or days remain, minute becomes 59 and hourRunable borrows an
     * hour. With nothing left, the expired label is shown. Otherwise minute is decremented and the
     * label redrawn.
     */
    Runnable minuteRunable = new Runnable() {
        @Override
        public void run() {

            if (minute == 0 || minute == 0) {
                if (days > 0) {
                    minute = 60;
                    minute--;
                    handler.post(hourRunable);
                } else if (hour > 0) {
                    minute = 60;
                    minute--;
                    handler.post(hourRunable);
                } else {
                    shengyuTime.setText("已过期");
                }
            } else {
                minute--;
                shengyuTime.setText(days + "天" + decmal.format(hour) + "小时" + decmal.format(minute) + "分" + decmal.format(second) + "秒");
            }

        }
    };

    /**
     * Decrements hour. When hour is 0 but days remain, hour becomes 23 and dayRunable borrows a
     * day.
     */
    Runnable hourRunable = new Runnable() {

        @Override
        public void run() {
            if (hour > 0) {
                hour--;
                shengyuTime.setText(days + "天" + decmal.format(hour) + "小时" + decmal.format(minute) + "分" + decmal.format(second) + "秒");
            } else {
                if (days > 0) {
                    hour = 23;
                    handler.post(dayRunable);
                } else {
                    shengyuTime.setText(days + "天" + decmal.format(hour) + "小时" + decmal.format(minute) + "分" + decmal.format(second) + "秒");
                }
            }

        }
    };
    /**
     * Decrements days and redraws. With no days left, it redraws while hours or minutes remain,
     * and otherwise shows the expired label.
     */
    Runnable dayRunable = new Runnable() {

        @Override
        public void run() {
            if (days == 0 || days == 0) {
                if (hour > 0) {
                    shengyuTime.setText(days + "天" + decmal.format(hour) + "小时" + decmal.format(minute) + "分" + decmal.format(second) + "秒");
                } else {
                    if (minute > 0) {
                        shengyuTime.setText(days + "天" + decmal.format(hour) + "小时" + decmal.format(minute) + "分" + decmal.format(second) + "秒");
                    } else {
                        shengyuTime.setText("已过期");
                    }
                }
            } else {
                days--;
                shengyuTime.setText(days + "天" + decmal.format(hour) + "小时" + decmal.format(minute) + "分" + decmal.format(second) + "秒");

            }

        }
    };

    /**
     * Set to 20 when the archive screen returns, to keep startCountDown from running again.
     */
    private int count;
    /**
     * Set to 1000 once a citation result arrives, and read by the delete branch.
     */
    private int cite;
    private CustomProgressDialog dialog;
    /**
     * Grid position of the stored picture whose deletion is pending.
     */
    private int index;
    /**
     * 100 while an archive request is pending, and 200 once the archive screen has opened.
     */
    private int type;


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(AnsweringActivity.this, BanerActivity.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("list", questionlPicList);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // secondRunable is the only runnable that re-posts itself with a delay, so removing it
        // ends the countdown chain.
        handler.removeCallbacks(secondRunable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK, the same as the back view.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

}
