/*
 * Shows a question fetched from the server by the id passed in the Intent, with its pictures and a
 * live countdown to its expiry, and lets the teacher write an answer with pictures, then save it,
 * submit it or archive it. Server calls run as ThreadTask jobs that report back to one handler
 * through the message codes below, and the handler updates the screen or moves to the next step.
 * Sending goes checkData, then ResizePicture on a background thread if there are local pictures,
 * then the Resize message, then uploadPic, and finally Upload_Ok. The picture lists and idList are
 * shared between these steps and cleared when an outcome arrives. The countdown is a chain of
 * runnables on the same handler that share the days, hour, minute and second fields.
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
 * 类描述：题目抢答/问答的答题页面
 */
public class SubjectAnswersQuestionsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RelativeLayout back;
    private LinearLayout ll_all;
    private TextView title, course, shangCount, daCount, restricTime, content, authorName, publishTime, shengyuTime, jianjie;
    private ImageView qiangType, authorPic, authorSex, pb;
    private MyGridView timuGv, danGv;
    private EditText et_content;
    private Button btn_cite, btn_pigeonhole, btn_save, btn_submit;
    private CustomProgressDialog dialog;
    private SubjectInfo subjectInfo;
    private ArrayList<String> list, cameralist, uploadlist, idList;
    private SendMsgAdapter answerAdapter;
    private TiMuPicAdapter timuPicAdapter;
    /**
     * questionlPicList holds the question's own pictures. citedPicList holds the pictures returned
     * by CiteActivity and stays null until a cite result arrives.
     */
    private ArrayList<Picture> questionlPicList, citedPicList;
    //status submit 直接提交 status save 保存
    private String tag;
    /**
     * answer_id comes back from CiteActivity and is sent to the server as "isfile" when it is not
     * empty.
     */
    private String question_id, answer_id;
    /**
     * Cite_Ok and GUIDANG_Ok are request codes for startActivityForResult. The others are handler
     * message codes. Resize shares the value 2 with the gallery request code, but the two are
     * handled in separate places.
     */
    private final int Ok = 1, Resize = 2, Upload_Ok = 3, Cite_Ok = 5, GUIDANG_Ok = 8, Del_Ok = 6, Fail = -1, EMPTY = -2;
    /**
     * Position in list of the picture whose server delete is pending, read when Del_Ok arrives.
     */
    private int index;
    /**
     * Pictures of an answer already saved on the server, set from the Ok result.
     */
    private ArrayList<Picture> answerPicList;
    /**
     * Becomes 1000 after a cite result, so deleting a non-local picture then removes it from
     * citedPicList instead of calling the server.
     */
    private int cite;
    private ArrayList<String> pathList;
    // 分别为天、时、分、秒
    private int days, hour, minute, second;
    //100 归档中 200 已归档
    private int type;
    //20 表示归档后返回，不再重新开始倒计时
    private int count;
    /**
     * Pads countdown fields to two digits, so 5 is shown as "05".
     */
    private DecimalFormat decmal;

    @Override
    protected int getContentViewId() {

        return R.layout.activity_subject_answers_questions;
    }

    @Override
    protected void findViews() {
        dialog = CustomProgressDialog.createDialog(this, "正在加载...");
        back = (RelativeLayout) findViewById(R.id.back);
        ll_all = (LinearLayout) findViewById(R.id.act_dati_ll_all);
        title = (TextView) findViewById(R.id.act_dati_title);
        course = (TextView) findViewById(R.id.act_dati_course);
        shangCount = (TextView) findViewById(R.id.act_dati_shang_count);
        daCount = (TextView) findViewById(R.id.act_dati_dati_count);
        restricTime = (TextView) findViewById(R.id.act_dati_restrict_time);
        content = (TextView) findViewById(R.id.act_dati_centent);
        authorName = (TextView) findViewById(R.id.act_dati_author_name);
        publishTime = (TextView) findViewById(R.id.act_dati_publish_time);
        shengyuTime = (TextView) findViewById(R.id.act_dati_shengyutime);
        jianjie = (TextView) findViewById(R.id.act_dati_tv_tishi);
        et_content = (EditText) findViewById(R.id.act_dati_et_content);
        qiangType = (ImageView) findViewById(R.id.act_dati_type_qiang);
        authorPic = (ImageView) findViewById(R.id.act_dati_author_image);
        authorSex = (ImageView) findViewById(R.id.act_dati_author_sex);
        pb = (ImageView) findViewById(R.id.act_dati_pb);
        // The progress view's background must be an AnimationDrawable, or this cast fails while
        // the views are being set up.
        AnimationDrawable anim = (AnimationDrawable) pb.getBackground();
        anim.start();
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
        idList = new ArrayList<>();
        decmal=new DecimalFormat("00");
        back.setOnClickListener(this);
        btn_cite.setOnClickListener(this);
        btn_pigeonhole.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // The content stays hidden until the first Ok result fills it in.
        ll_all.setVisibility(View.GONE);
        timuPicAdapter = new TiMuPicAdapter(this, questionlPicList);
        timuGv.setAdapter(timuPicAdapter);
        timuGv.setOnItemClickListener(this);
        // The adapter is backed by list itself, so every change to list is followed by a refresh
        // of the grid.
        answerAdapter = new SendMsgAdapter(this, list);
        // A "2" type extra selects grab mode. Any other value, including a missing extra, selects
        // timed question-and-answer mode. question_id is read the same way in both cases.
        if ("2".equals(getIntent().getStringExtra("type"))) {
            title.setText("题目抢答");
            jianjie.setText("由于多人抢答，只有最先提交答案才能抢到该题，请尽快提交答案。");
            qiangType.setImageResource(R.drawable.qiang);
            question_id = getIntent().getStringExtra("question_id");
        } else {
            title.setText("题目问答");
            jianjie.setText("由于时间限制，请尽快提交答案。");
            qiangType.setImageResource(R.drawable.da);
            question_id = getIntent().getStringExtra("question_id");
        }
    }

    @Override
    protected void init() {
        // The grid adapter and its listener are attached before the first fetch, whose result may
        // add saved answer pictures to list.
        setAdapter();
        getDataFromServer();
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            // Leaving always reports RESULT_OK, whether or not anything was saved.
            setResult(RESULT_OK);
            finish();
        } else if (v == btn_cite) {
            Intent intent = new Intent(SubjectAnswersQuestionsActivity.this, CiteActivity.class);
            intent.putExtra("question_id", question_id);
            startActivityForResult(intent, Cite_Ok);
        } else if (v == btn_pigeonhole) {
            // Archiving sends a save with type 100. When Upload_Ok arrives it opens the archive
            // screen instead of finishing. Unlike save and submit, it skips the empty-text and
            // expiry checks.
            tag = "save";
            type = 100;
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
        } else if (v == btn_save) {
            // Expiry is detected from the countdown label text that the countdown runnables set.
            if ("已过期".equals(shengyuTime.getText().toString())) {
                ToastUtil.ShortToast(SubjectAnswersQuestionsActivity.this, "已过期，无法保存!");
            } else {
                tag = "save";
                checkData();
            }
        } else if (v == btn_submit) {
            if ("已过期".equals(shengyuTime.getText().toString())) {
                ToastUtil.ShortToast(SubjectAnswersQuestionsActivity.this, "已过期，无法提交!");
            } else {
                tag = "submit";
                checkData();
            }
        }
    }

    /**
     * Needs non-blank text. Then it collects cited picture ids and uploads, resizing first if
     * there are local pictures. idList is cleared only by a handler result or an offline return, so
     * a check that fails early does not add duplicates.
     */
    private void checkData() {
        if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            ToastUtil.ShortToast(SubjectAnswersQuestionsActivity.this, "请输入内容");
            return;
        }
        if (citedPicList != null && citedPicList.size() > 0) {
            for (int i = 0; i < citedPicList.size(); i++) {
                idList.add(citedPicList.get(i).getPic_id());
            }
        }
        // With local pictures the upload waits for the resize thread's Resize message. Otherwise
        // it is sent at once.
        if (cameralist.size() > 0) {
            ResizePicture();
        } else {
            uploadPic();
        }
    }

    /**
     * Reattaches the adapter and listener on every call. Callers use it after changing list to
     * redraw the grid.
     */
    private void setAdapter() {
        danGv.setAdapter(answerAdapter);
        answerAdapter.setOnCustomListener(new OnCustomListener() {

            @Override
            public void onCustomerListener(View v, int position) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                switch (v.getId()) {
                    case R.id.gridview_iv: {
                        // 添加按钮加图片
                        if (position > list.size() - 1) {
                            // 添加照片
                            PictureUtils.doPickPhotoAction(SubjectAnswersQuestionsActivity.this, 2, list.size(), 4);
                        }
                    }
                    break;
                    case R.id.gridview_delete: {
                        // Local pictures are only dropped from the lists. Cited ones are removed
                        // from citedPicList so their ids are not sent. Pictures already on the server are
                        // deleted remotely, and list is updated only when Del_Ok arrives.
                        if (cameralist.contains(list.get(position))) {
                            cameralist.remove(list.get(position));
                            list.remove(list.get(position));
                        } else {
                            if (1000 == cite) {
                                if (citedPicList != null && citedPicList.size() > 0) {
                                    for (int i = 0; i < citedPicList.size(); i++) {
                                        if (citedPicList.get(i).getUrl().equals(list.get(position))) {
                                            citedPicList.remove(i);
                                            list.remove(list.get(position));
                                        }
                                    }
                                }
                            } else {
                                if (answerPicList.size() > 0) {
                                    for (int i = 0; i < answerPicList.size(); i++) {
                                        if (answerPicList.get(i).getUrl().equals(list.get(position))) {
                                            index = position;
                                            delPicFromServer(answerPicList.get(i).getPic_id());
                                        }
                                    }
                                }
                            }
                        }
                        answerAdapter.notifyDataSetChanged();
                    }
                    break;

                    default:
                        break;
                }
            }
        });

        answerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    try {
                        // The camera result is found again from the shared picTime prefix plus a
                        // fixed file name in external storage. The media scan broadcast makes the
                        // new photo visible to other apps.
                        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PictureUtils.picTime + "temp_pic.png"));
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        String path = "file://" + uri.getPath();
                        cameralist.add(path);
                        list.add(path);
                        // picTime is cleared so the next photo gets a new name.
                        PictureUtils.picTime = "";
                        setAdapter();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    if (data != null) {
                        // The gallery result replaces pathList, and each path is added to both
                        // lists with the same prefix as camera photos.
                        pathList = data.getStringArrayListExtra("pathList");
                        for (int i = 0; i < pathList.size(); i++) {
                            String path = "file://" + pathList.get(i);
                            cameralist.add(path);
                            list.add(path);
                        }
                        setAdapter();
                    }
                    break;
                case Cite_Ok:
                    if (data != null) {
                        // Citing replaces every picture picked so far with the cited ones. The
                        // answer text is only overwritten when the cited content is not empty.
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
                case GUIDANG_Ok:
                    // Setting count to 20 stops the reload from starting a second countdown, since
                    // the first one is still running. The lists are cleared because the Ok result
                    // appends the saved answer's pictures again.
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

    private void getDataFromServer() {
        if (!NetUtil.isNetConnected(SubjectAnswersQuestionsActivity.this)) {
            ToastUtil.ShortToast(SubjectAnswersQuestionsActivity.this, "网络异常，请检查网络设置");
            return;
        }

        // The first load shows the inline spinner. Later reloads, when subjectInfo is already set, use
        // the modal dialog.
        if (subjectInfo == null) {
            pb.setVisibility(View.VISIBLE);
        } else {
            dialog.show();
        }

        String url = "https://www.server.example:81/tike/api/question/answerindex";
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> fileParams = new HashMap<String, String>();
        params.put("question_id", question_id);
        // The TypeToken keeps the generic type, so the response is parsed as
        // BaseModel<SubjectInfo>, and the Ok branch relies on this when it casts getData().
        Type type = new TypeToken<BaseModel<SubjectInfo>>() {
        }.getType();
        // The task gets the handler and the three codes for success, failure and an empty
        // response.
        ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
        ThreadPoolManager.getInstance().addTask(task);
    }


    private void delPicFromServer(String id) {

        if (!NetUtil.isNetConnected(SubjectAnswersQuestionsActivity.this)) {
            ToastUtil.ShortToast(SubjectAnswersQuestionsActivity.this, "网络异常，请检查网络设置");
            return;
        }

        // The modal dialog stays up until Del_Ok, Fail or EMPTY dismisses it.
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

    /**
     * Handles both server results and the resize thread's message. The inline spinner is hidden on
     * every message.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pb.setVisibility(View.GONE);

            // msg.obj is null for messages sent with sendEmptyMessage, such as Resize, so res is
            // used only in branches that come from a ThreadTask.
            BaseModel res = (BaseModel) msg.obj;

            switch (msg.what) {
                // Pending upload paths and ids are dropped on failure, because checkData adds the
                // cited ids again on the next try and they would otherwise be sent twice.
                case EMPTY:
                    dialog.dismiss();
                    uploadlist.clear();
                    idList.clear();
                    ToastUtil.ShortToast(SubjectAnswersQuestionsActivity.this, "服务器异常,请稍后再试");
                    break;
                case Fail:
                    dialog.dismiss();
                    uploadlist.clear();
                    idList.clear();
                    if (res != null) {
                        ToastUtil.ShortToast(SubjectAnswersQuestionsActivity.this, res.getMessage());
                    }
                    break;
                case Ok:
                    subjectInfo = (SubjectInfo) res.getData();
                    if (subjectInfo != null) {
                        dialog.dismiss();
                        ll_all.setVisibility(View.VISIBLE);
                        // Grade and course are joined with no separator.
                        course.setText(subjectInfo.getGrade_id() + subjectInfo.getCourse_id());
                        shangCount.setText(subjectInfo.getBounty());
                        daCount.setText(subjectInfo.getReply());
                        content.setText(subjectInfo.getKeyword());
                        authorName.setText(subjectInfo.getTruename());
                        publishTime.setText(subjectInfo.getTimestr());
                        // expire_at is a numeric string parsed as a long, and a value that isn't a
                        // number throws here.
                        String str = DateUtil.dateFormat(Long.parseLong(subjectInfo.getExpire_at()), "yyyy-MM-dd HH:mm");
                        restricTime.setText(str);
                        // Only the first load starts the countdown. After an archive, count is 20
                        // and the countdown already running goes on.
                        if (20 != count) {
                            startCountDown(subjectInfo.getExpire_at());
                        }
                        if (!TextUtils.isEmpty(subjectInfo.getPhoto())) {
                            ImageLoader.getInstance().displayImage(subjectInfo.getPhoto(), authorPic);
                        } else {
                            authorPic.setImageResource(R.drawable.user_pic_default);
                        }
                        if ("female".equals(subjectInfo.getGender())) {
                            authorSex.setImageResource(R.drawable.nv);
                        } else {
                            authorSex.setImageResource(R.drawable.nan);
                        }
                        // Cleared before adding, so a reload does not duplicate the question's
                        // pictures.
                        questionlPicList.clear();
                        ArrayList<Picture> picList = subjectInfo.getPicture();
                        questionlPicList.addAll(picList);
                        timuPicAdapter.notifyDataSetChanged();
                        Answer answered = subjectInfo.getAnswer();
                        subjectInfo.getTruename();
                        // A saved answer fills the text box and appends its pictures to the grid,
                        // so list must be empty before a reload.
                        if (answered != null) {
                            et_content.setText(answered.getContent());
                            answerPicList = answered.getPicture();
                            if (answerPicList.size() > 0) {
                                for (int i = 0; i < answerPicList.size(); i++) {
                                    list.add(answerPicList.get(i).getUrl());
                                }
                                setAdapter();
                            }
                        }
                    }
                    break;
                case Resize:
                    // Runs the upload on the handler's thread once the background resize has
                    // finished.
                    uploadPic();
                    break;
                case Upload_Ok:
                    dialog.dismiss();
                    // All pending send state is cleared before choosing the next screen, so a
                    // later save starts from nothing.
                    cameralist.clear();
                    uploadlist.clear();
                    idList.clear();
                    if ("save".equals(tag)) {
                        // type moves from 100 to 200 before the archive screen opens, so a save
                        // made after returning from it shows the toast and finishes.
                        if (100 == type) {
                            type = 200;
                            Intent intent = new Intent(SubjectAnswersQuestionsActivity.this, PigeonholeActivity.class);
                            intent.putExtra("question_id", question_id);
                            startActivityForResult(intent, GUIDANG_Ok);
                        } else {
                            ToastUtil.ShortToast(SubjectAnswersQuestionsActivity.this, "保存成功");
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else if ("submit".equals(tag)) {
                        ToastUtil.ShortToast(SubjectAnswersQuestionsActivity.this, "提交成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case Del_Ok:
                    dialog.dismiss();
                    // Removes the entry at the index saved when the delete was requested, then
                    // redraws the grid.
                    list.remove(index);
                    setAdapter();
                    break;
            }
        }
    };

    private void ResizePicture() {
        if (!NetUtil.isNetConnected(SubjectAnswersQuestionsActivity.this)) {
            // checkData has already added the cited ids, so going offline must drop them to avoid
            // duplicates on the next try.
            idList.clear();
            ToastUtil.ShortToast(SubjectAnswersQuestionsActivity.this, "网络异常，请检查网络设置");
            return;
        }

        dialog.show();

        // Resizing runs off the handler's thread, and each converted path is appended to
        // uploadlist.
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < cameralist.size(); i++) {
                    String path = ResizeImage.convertBitmap(cameralist.get(i).replace("file://", ""));
                    uploadlist.add(path);
                }
                // Resize is sent only when every local picture has a resized path, with one path
                // per entry in cameralist.
                if (uploadlist.size() == cameralist.size()) {
                    handler.sendEmptyMessage(Resize);
                }
                super.run();
            }
        }.start();
    }

    private void uploadPic() {

        if (!NetUtil.isNetConnected(SubjectAnswersQuestionsActivity.this)) {
            // Offline, as on Fail: the resize dialog closes and the pending paths and ids go.
            dialog.dismiss();
            uploadlist.clear();
            idList.clear();
            ToastUtil.ShortToast(SubjectAnswersQuestionsActivity.this, "网络异常，请检查网络设置");
            return;
        }

        // With local pictures, ResizePicture has already shown the dialog, so it is shown here
        // only for uploads that have no resize step.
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
                // Files are keyed by index, giving "pictures[0]", "pictures[1]" and so on.
                fileParams.put("pictures[" + i + "]", uploadlist.get(i));
            }
        }
        if (idList.size() > 0) {
            // The id list is sent without brackets. For example, ids 12 and 15 give "[12, 15]" and
            // are sent as "12, 15".
            params.put("pic_id", idList.toString().replace("[", "").replace("]", ""));
        }
        if (!TextUtils.isEmpty(answer_id)) {
            params.put("isfile", answer_id);
        }

        // The response body is not read, so it is parsed into a BaseModel<Object>.
        Type type = new TypeToken<BaseModel<Object>>() {
        }.getType();
        ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Upload_Ok, Fail, EMPTY);
        ThreadPoolManager.getInstance().addTask(task);
    }

    /**
     * Runs once a second. When second reaches 0, it resets to 60 and borrows a minute through
     * minuteRunable. It reschedules while any second, minute, hour or day remains, and otherwise
     * shows expiry.
     */
    Runnable secondRunable = new Runnable() {
        @Override
        public void run() {
            // Decrements first and then tests for zero. With second at 1, this tick makes it 0,
            // resets it to 60 and posts minuteRunable, so the label shows 59 seconds on the next
            // tick.
            second--;
            if (0 == second || 0 == second) {
                second = 60;
                handler.post(minuteRunable);
            } else {
                shengyuTime.setText(days + "天" + decmal.format(hour) + "小时" + decmal.format(minute) + "分" + decmal.format(second)+"秒");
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

    Runnable minuteRunable = new Runnable() {
        @Override
        public void run() {
            // At minute 0 a minute is borrowed from the hour, and minute becomes 59. For example,
            // with days 1, hour 0 and minute 0, hourRunable then borrows from the day, and the
            // display becomes 0天23小时59分.
            if (0 == minute || 0 == minute) {
                if (days > 0) {
                    minute = 60;
                    minute--;
                    handler.post(hourRunable);
                } else if (hour > 0) {
                    minute = 60;
                    minute--;
                    handler.post(hourRunable);
                } else {
                    // With no hours or days to borrow from, the time has run out.
                    shengyuTime.setText("已过期");
                }
            } else {
                minute--;
                shengyuTime.setText(days + "天" + decmal.format(hour) + "小时" + decmal.format(minute) + "分" + decmal.format(second)+"秒");
            }
        }
    };

    Runnable hourRunable = new Runnable() {
        @Override
        public void run() {
            // Takes one hour when there is one. With no hours but days left, hour becomes 23 and
            // dayRunable takes one day.
            if (hour > 0) {
                hour--;
                shengyuTime.setText(days + "天" + decmal.format(hour) + "小时" + decmal.format(minute) + "分" + decmal.format(second)+"秒");
            } else if (days > 0) {
                hour = 23;
                handler.post(dayRunable);
            } else {
                shengyuTime.setText(days + "天" + decmal.format(hour) + "小时" + decmal.format(minute) + "分" + decmal.format(second)+"秒");
            }
        }
    };

    Runnable dayRunable = new Runnable() {
        @Override
        public void run() {
            // Only reached through hourRunable when days is above 0, so normally only the else
            // branch runs.
            if (0 == days || 0 == days) {
                if (hour > 0) {
                    shengyuTime.setText(days + "天" + decmal.format(hour) + "小时" + decmal.format(minute) + "分" + decmal.format(second)+"秒");
                } else if (minute > 0) {
                    shengyuTime.setText(days + "天" + decmal.format(hour) + "小时" + decmal.format(minute) + "分" + decmal.format(second)+"秒");
                } else {
                    shengyuTime.setText("已过期");
                }
            } else {
                days--;
                shengyuTime.setText(days + "天" + decmal.format(hour) + "小时" + decmal.format(minute) + "分" + decmal.format(second)+"秒");
            }
        }
    };

    /**
     * 计算距离截止时间的剩余时长并开始倒计时
     *
     * @param expire_at
     */
    private void startCountDown(String expire_at) {
        try {
            // The expiry and the current time are both formatted to whole seconds and parsed back,
            // so milliseconds are dropped and the difference is a whole number of seconds.
            String time = DateUtil.dateFormat(Long.parseLong(expire_at), "yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long expireMillis = (sdf.parse(time)).getTime();
            long now = (sdf.parse(sdf.format(new Date(System.currentTimeMillis())))).getTime();
            if (now >= expireMillis) {
                shengyuTime.setText("已过期");
            } else {
                long sy = expireMillis - now;
                if (sy < 0) {
                    shengyuTime.setText("已过期");
                } else {
                    // The remaining time is split into fields. For example, sy of 90,061,000 ms
                    // gives 1 day, with 3,661,000 ms left, then 1 hour, with 61,000 ms left, then
                    // 1 minute and 1 second.
                    days = (int) (sy / (24 * 3600 * 1000));
                    hour = (int) ((sy % (24 * 3600 * 1000)) / (3600 * 1000));
                    minute = (int) (((sy % (24 * 3600 * 1000)) % (3600 * 1000)) / (60 * 1000));
                    second = (int) ((((sy % (24 * 3600 * 1000)) % (3600 * 1000)) % (60 * 1000)) / 1000);
                    // An exact whole minute is shown as 60 seconds of the minute before, borrowed
                    // through minuteRunable, so the first tick gives 59 and the borrow logic still
                    // works.
                    if (0 == second || 0 == second) {
                        second = 60;
                        handler.post(minuteRunable);
                        handler.post(secondRunable);
                    } else {
                        // The else branch means second is 1 to 59, so the tick starts directly
                        // with no borrow.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the question's pictures in a viewer, starting at the picture that was tapped.
        Intent intent = new Intent(SubjectAnswersQuestionsActivity.this, BanerActivity.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("list", questionlPicList);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Stops the second tick so it no longer reposts itself once the screen is destroyed.
        handler.removeCallbacks(secondRunable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK, the same as the back button on screen.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }
}
