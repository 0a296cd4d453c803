/*
 * Shows the account's album pictures in a grid, lets the user select pictures and delete them in
 * edit mode, and uploads new pictures taken with the camera or picked from the gallery. Each
 * network call is a ThreadTask queued on ThreadPoolManager. Each task is given the single handler
 * plus a success code and the Fail and EMPTY codes, and the handler's what codes decide the next
 * step. Uploading runs in a fixed order: onActivityResult collects paths into cameralist,
 * ResizePicture compresses them off the main thread into uploadlist, the Resize message calls
 * uploadPic, and Upload_Ok clears state and reloads through getAlbumList. The adapter, the click
 * handlers and the handler share list, bannerList and selectedIds.
 */
package us.zenmelia.ketiteacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.adapter.AlbumGridAdapter;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.AlbumObj;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.Picture;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.PictureUtils;
import us.zenmelia.ketiteacher.utils.ResizeImage;
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;
import us.zenmelia.ketiteacher.widget.CustomDialog;

/**
 * 相册管理
 * <p/>
 * 操作步骤: 1.获取账号下所有照片
 * 2.将照片添加到ArrayList中(加载中)
 * 3.将GridView指定给adapter
 * -----上传照片-----
 * 1.压缩照片
 * 2.上传服务器
 */
public class AlbumActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private RelativeLayout rl_back;
    private TextView tv_album_edit_btn, tv_delete_btn, tv_uploading_btn;// 编辑,删除,上传按钮
    private LinearLayout ll_show_botton_btn;// 展示下面的删除,上传按钮
    /**
     * fix only drives the edit button's toggle; onItemClick picks between selecting and viewing by
     * whether the bottom bar is visible, and that bar is shown whenever fix turns false.
     */
    private boolean fix = true;// 编辑--true , 取消--fasle
    private GridView gv_album_grid;// GV
    private AlbumGridAdapter adapter;// ADapter
    /**
     * Holds one Picture per entry of list, with the same url and in the same order, so a grid
     * position also indexes this list when it is passed to BanerActivity.
     */
    ArrayList<Picture> bannerList;
    /**
     * This same instance is handed to AlbumGridAdapter, so any change here needs
     * notifyDataSetChanged before the grid shows it.
     */
    private ArrayList<AlbumObj> list;// data
    /**
     * Paths of compressed files written by ResizePicture; uploadPic sends each one as a file
     * parameter.
     */
    private ArrayList<String> uploadlist;// 上传图片存取
    /**
     * Raw paths from the camera or gallery that are waiting to be compressed; Upload_Ok, DelOK,
     * Fail and EMPTY all clear it.
     */
    private ArrayList<String> cameralist;// 待压缩的照片
    /**
     * Holds album ids, not grid positions, so a selection still names the same picture after the
     * grid reloads.
     */
    private ArrayList<String> selectedIds;// 记录要删除的照片id
    private ArrayList<String> pathList;// 从相册选取的图片路径

    private CustomDialog cusDialog;

    private CustomProgressDialog dialog;
    private ImageView iv_album_pb;

    /**
     * These are the message what codes; ResizePicture sends Resize itself, and the other codes are
     * passed to ThreadTask.
     */
    private final int Ok = 1;
    private final int Resize = 2;
    private final int Upload_Ok = 3;
    private final int DelOK = 6;
    private final int Fail = -1;
    private final int EMPTY = -2;
    /**
     * Comma-joined album ids sent in the delete URL; it is rebuilt on every delete confirmation.
     */
    private String strid = "";
    /**
     * Ids from selectedIds that still match an entry in list; they are joined into strid before a delete
     * request.
     */
    private ArrayList<String> alidlist = new ArrayList<>();

    StringBuffer sb = new StringBuffer();

    /**
     * The Handler is created along with the Activity on the main thread, so handleMessage runs
     * there and can touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading animation is hidden on every message, including Resize and the upload
            // and delete results.
            iv_album_pb.setVisibility(View.GONE);
            // For Resize, msg.obj is null because the message is sent with sendEmptyMessage; only
            // the Ok and Fail cases read res.
            BaseModel res = (BaseModel) msg.obj;
            switch (msg.what) {
                case Ok:
                    // 获取相册列表成功
                    if (res.getData() != null) {
                        // This unchecked cast depends on the TypeToken built in getAlbumList.
                        ArrayList<AlbumObj> albums = (ArrayList<AlbumObj>) res
                                .getData();
                        // An empty album shows a toast and returns before touching list or the
                        // adapter.
                        if (albums.size() == 0) {
                            ToastUtil.ShortToast(AlbumActivity.this, "你的相册里没有资源哦~");
                            return;
                        }
                        // Appends rather than replaces, which is why Upload_Ok and DelOK clear
                        // list and bannerList before they reload.
                        list.addAll(albums);
                        // The loop walks the whole list, so bannerList matches list one to one
                        // only when both started empty, as they do after the clears that come
                        // before each reload.
                        for (int i = 0; i < list.size(); i++) {
                            Picture pic = new Picture();
                            pic.setUrl(list.get(i).getUrl());
                            bannerList.add(pic);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Sent by ResizePicture once every path in cameralist has been compressed.
                case Resize:
                    // 上传图片
                    uploadPic();
                    break;
                case Upload_Ok:
                    // 上传成功
                    dialog.dismiss();
                    ToastUtil.ShortToast(AlbumActivity.this, "上传成功");
                    uploadlist.clear();
                    cameralist.clear();
                    bannerList.clear();
                    list.clear();
                    // After an upload the screen stays in edit mode: the label reads 取消 and the
                    // bottom bar stays visible.
                    fix = false;
                    tv_album_edit_btn.setText("取消");
                    ll_show_botton_btn.setVisibility(View.VISIBLE);
                    getAlbumList();
                    break;
                case DelOK:
                    // 删除成功
                    dialog.dismiss();
                    ToastUtil.ShortToast(AlbumActivity.this, "删除成功");
                    uploadlist.clear();
                    cameralist.clear();
                    bannerList.clear();
                    list.clear();

                    // The selection is dropped and the delete button is greyed, because the
                    // deleted ids no longer exist on the server.
                    selectedIds.clear();
                    tv_delete_btn.setBackgroundColor(Color
                            .parseColor("#bfc0c0"));
                    // getAlbumList only queues the request and returns; the Ok case refills list
                    // when the reply arrives.
                    getAlbumList();
                    for (int i = 0; i < list.size(); i++) {
                        if (selectedIds.contains(list.get(i).getAlbum_id())) {
                            list.remove(i);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The new adapter wraps the same list instance, so the later Ok reply still
                    // fills this grid.
                    adapter = new AlbumGridAdapter(AlbumActivity.this, list);
                    gv_album_grid.setAdapter(adapter);
                    break;
                // Pending upload paths are dropped so that the next pick starts fresh; selectedIds
                // is kept.
                case Fail:
                    dialog.dismiss();
                    uploadlist.clear();
                    cameralist.clear();
                    if (res != null) {
                        ToastUtil.ShortToast(AlbumActivity.this,
                                res.getMessage());
                    }
                    break;
                case EMPTY:
                    dialog.dismiss();
                    uploadlist.clear();
                    cameralist.clear();
                    ToastUtil.ShortToast(AlbumActivity.this, "服务器异常，请稍后再试!");
                    break;
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_album_edit_teaacher;
    }

    @Override
    protected void findViews() {
        // The progress dialog covers uploads and deletes, while iv_album_pb animates during list
        // loads.
        dialog = CustomProgressDialog.createDialog(this, "正在加载...");
        rl_back = (RelativeLayout) findViewById(R.id.back);
        iv_album_pb = (ImageView) findViewById(R.id.album_pb);
        // The view's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_album_pb
                .getBackground();
        animationDrawable.start();
        cusDialog = new CustomDialog(this);
        tv_album_edit_btn = (TextView) findViewById(R.id.album_edit_btn);// 编辑
        ll_show_botton_btn = (LinearLayout) findViewById(R.id.show_botton_btn);
        tv_delete_btn = (TextView) findViewById(R.id.delete_btn);
        tv_uploading_btn = (TextView) findViewById(R.id.uploading_btn);
        gv_album_grid = (GridView) findViewById(R.id.album_grid);
        // The lists are created before the adapter, which keeps a reference to list, and before
        // init triggers the first load.
        selectedIds = new ArrayList<>();
        list = new ArrayList<AlbumObj>();
        bannerList = new ArrayList<Picture>();
        uploadlist = new ArrayList<String>();
        cameralist = new ArrayList<String>();
        pathList = new ArrayList<String>();
        rl_back.setOnClickListener(this);
        tv_album_edit_btn.setOnClickListener(this);
        ll_show_botton_btn.setOnClickListener(this);
        tv_delete_btn.setOnClickListener(this);
        tv_uploading_btn.setOnClickListener(this);

        adapter = new AlbumGridAdapter(this, list);
        gv_album_grid.setAdapter(adapter);
        gv_album_grid.setOnItemClickListener(this);
    }

    @Override
    protected void init() {
        // The first load of the album when the screen opens.
        getAlbumList();
    }

    @Override
    public void onClick(View v) {
        if (v == rl_back) {
            finish();
        } else if (v == tv_album_edit_btn) {// 编辑事件
            // Entering edit mode works the same whether or not the grid has pictures; leaving it
            // clears the check bars and selected ids only when list is non-empty.
            if (list.size() > 0) {
                if (fix) {
                    fix = false;
                    tv_album_edit_btn.setText("取消");
                    ll_show_botton_btn.setVisibility(View.VISIBLE);
                    // A grey delete button means nothing is selected and a blue one means
                    // something is; the click is handled either way.
                    if (selectedIds.isEmpty()) {
                        tv_delete_btn.setBackgroundColor(Color
                                .parseColor("#bfc0c0"));
                    } else {
                        tv_delete_btn.setBackgroundColor(Color
                                .parseColor("#53baeb"));
                    }
                } else {
                    fix = true;
                    tv_album_edit_btn.setText("编辑");
                    ll_show_botton_btn.setVisibility(View.GONE);
                    if (!selectedIds.isEmpty()) {
                        for (int i = 0; i < list.size(); i++) {
                            // getChildAt indexes only the children that are currently laid out,
                            // from the first visible position on; an item off screen has none.
                            View cell = gv_album_grid.getChildAt(i - gv_album_grid.getFirstVisiblePosition());
                            // 选择方式删除
                            for (int j = 0; j < selectedIds.size(); j++) {
                                if (selectedIds.get(j).equals(list.get(i).getAlbum_id())) {
                                    if (cell != null) {
                                        cell.findViewById(R.id.pic_bar).setVisibility(View.GONE);
                                    }
                                    // Removing from selectedIds while j runs skips the element that slides
                                    // into slot j.
                                    selectedIds.remove(selectedIds.get(j));
                                }
                            }
                        }
                    }
                }
            } else {
                if (fix) {
                    fix = false;
                    tv_album_edit_btn.setText("取消");
                    ll_show_botton_btn.setVisibility(View.VISIBLE);
                    if (selectedIds.isEmpty()) {
                        tv_delete_btn.setBackgroundColor(Color
                                .parseColor("#bfc0c0"));
                    } else {
                        tv_delete_btn.setBackgroundColor(Color
                                .parseColor("#53baeb"));
                    }
                } else {
                    fix = true;
                    tv_album_edit_btn.setText("编辑");
                    ll_show_botton_btn.setVisibility(View.GONE);
                    if (selectedIds.isEmpty()) {

                    }
                }
            }
        } else if (v == tv_delete_btn) {// 执行删除动作

            // With nothing selected the user gets a toast and no dialog opens.
            if (selectedIds.isEmpty()) {
                ToastUtil.ShortToast(this, "请选择照片");
            } else {
                // The count shown is selectedIds.size(), while the request sends only the ids that
                // still match list.
                cusDialog.setMessage("确定从相册中删除这" + selectedIds.size() + "张图片吗");
                cusDialog.setCancelText("取消");
                cusDialog.setPositiveText("确定");
                cusDialog.show();
                cusDialog.setCancelBtnListener(new CustomDialog.CancelBtnListener() {

                    @Override
                    public void onCancelBtnClick() {

                    }
                });
                cusDialog.setPositiveListener(new CustomDialog.PositiveListener() {

                    @Override
                    public void onPositiveBtnClick() {
                        // These are reset on each confirmation so that ids from an earlier delete
                        // never carry over.
                        strid = "";
                        alidlist.clear();
                        // Matches are collected in list order: with list ids 5, 7, 9 and
                        // selectedIds [9, 5], alidlist becomes [5, 9].
                        for (int i = 0; i < list.size(); i++) {
                            for (int j = 0; j < selectedIds.size(); j++) {
                                if (selectedIds.get(j).equals(list.get(i).getAlbum_id())) {
                                    alidlist.add(selectedIds.get(j));
                                }
                            }
                        }
                        // Each id is followed by a comma, so [5, 9] gives "5,9,".
                        for (int i = 0; i < alidlist.size(); i++) {
                            strid = strid + alidlist.get(i) + ",";
                        }
                        // The last comma is cut: for "5,9," indx is 3, which leaves "5,9". With no
                        // matches indx is -1 and strid stays empty.
                        int indx = strid.lastIndexOf(",");
                        if (indx != -1) {
                            strid = strid.subSequence(0, indx)
                                    + strid.substring(indx + 1, strid.length());
                        }

                        // The pictures leave the grid only when DelOK reloads the album, so a
                        // delete that fails or is not sent keeps them and the selection.
                        delPhoto();
                    }
                });
            }

        } else if (v == tv_uploading_btn) {// 上传事件
            // The grid holds at most 16 pictures. Request code 2 is read back in onActivityResult
            // as a list of picked paths.
            if (list.size() < 16) {
                PictureUtils.doPickPhotoAction(this,
                        2, list.size(), 16);
            } else {
                ToastUtil.ShortToast(this, "照片墙已满，无法上传");
            }
            // Opening the picker also clears the selection marks and greys the delete button, but
            // leaves fix and the bottom bar as they are.
            if (!selectedIds.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    View cell = gv_album_grid.getChildAt(i - gv_album_grid.getFirstVisiblePosition());
                    // 选择方式删除
                    for (int j = 0; j < selectedIds.size(); j++) {
                        if (selectedIds.get(j).equals(list.get(i).getAlbum_id())) {
                            if (cell != null) {
                                cell.findViewById(R.id.pic_bar).setVisibility(View.GONE);
                            }
                            selectedIds.remove(selectedIds.get(j));
                        }
                    }
                }
                tv_delete_btn.setBackgroundColor(Color.parseColor("#bfc0c0"));
            }
        }

    }

    /**
     * 删除照片
     */
    private void delPhoto() {
        // Without a network it returns before the dialog shows, and the selection stays.
        if (!NetUtil.isNetConnected(AlbumActivity.this)) {
            ToastUtil.ShortToast(AlbumActivity.this, "网络异常，请检查网络设置");
            return;
        }
        // The dialog may already be up from an earlier step, so it is shown only if it is hidden.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        String url = "https://api.example:81/app/api/album/del?ids=" + strid;
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> fileParams = new HashMap<String, String>();
        // Only success or failure matters here, so the data is parsed as a plain Object.
        Type type = new TypeToken<BaseModel<Object>>() {
        }.getType();
        // On success the handler gets DelOK, which clears state and reloads the album.
        ThreadTask task = new ThreadTask(url, params, fileParams, type,
                handler, DelOK, Fail, EMPTY);
        ThreadPoolManager.getInstance().addTask(task);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so cameralist keeps whatever it already held.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // 拍照获取照片路径
                    try {
                        // The camera photo's path is built from PictureUtils.picTime, and the
                        // prefix is reset afterwards so it is not used twice.
                        Uri uri = Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(),
                                PictureUtils.picTime + "temp_pic.png"));
                        // Asks the media scanner to index the new file so that it shows in the
                        // device gallery.
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                uri));
                        String path = uri.getPath();
                        cameralist.add(path);
                        PictureUtils.picTime = "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // A gallery result carries its paths in the "pathList" extra; a null intent
                    // adds nothing.
                    if (data != null) {
                        pathList = data.getStringArrayListExtra("pathList");
                        for (int i = 0; i < pathList.size(); i++) {
                            String path = pathList.get(i);
                            cameralist.add(path);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Both request codes lead to the same compress-then-upload chain whenever any path is
            // waiting.
            if (cameralist.size() > 0) {
                ResizePicture();
            }
        }
    }

    /**
     * 获取相册列表
     */
    private void getAlbumList() {
        // Without a network the animation is never shown and list keeps its current contents.
        if (!NetUtil.isNetConnected(AlbumActivity.this)) {
            ToastUtil.ShortToast(AlbumActivity.this, "网络异常，请检查网络设置");
            return;
        }
        iv_album_pb.setVisibility(View.VISIBLE);
        String url = "https://api.example:81/app/api/member/album";
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> fileParams = new HashMap<String, String>();
        // This TypeToken yields the ArrayList<AlbumObj> that the Ok case casts to.
        Type type = new TypeToken<BaseModel<ArrayList<AlbumObj>>>() {
        }.getType();
        ThreadTask task = new ThreadTask(url, params, fileParams, type,
                handler, Ok, Fail, EMPTY);
        ThreadPoolManager.getInstance().addTask(task);
    }

    /**
     * 压缩图片
     */
    private void ResizePicture() {
        if (!NetUtil.isNetConnected(AlbumActivity.this)) {
            ToastUtil.ShortToast(AlbumActivity.this, "网络异常，请检查网络设置");
            return;
        }
        // The dialog stays up through compression and upload until Upload_Ok, Fail or EMPTY
        // dismisses it.
        dialog.show();
        // Compression runs on a plain thread so that decoding bitmaps does not block the UI; it
        // reads cameralist and writes uploadlist from that thread.
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < cameralist.size(); i++) {// 压缩添加浏览器路径的图片文件
                    String path = null;
                    path = cameralist.get(i).replace("file://", "");
                    path = ResizeImage.convertBitmap(path);
                    uploadlist.add(path);
                }
                // Resize is sent only when uploadlist has one entry per cameralist path: three
                // picks give three compressed paths, and then the message goes out.
                if (uploadlist.size() == cameralist.size()) {
                    handler.sendEmptyMessage(Resize);
                }
            }
        }.start();
    }

    /**
     * 上传图片
     */
    private void uploadPic() {
        if (!NetUtil.isNetConnected(AlbumActivity.this)) {
            ToastUtil.ShortToast(AlbumActivity.this, "网络异常，请检查网络设置");
            return;
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        String url = "https://api.example:81/app/api/album/saveinfo";
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> fileParams = new HashMap<String, String>();
        // Files are keyed by index, so two files go out as pictures[0] and pictures[1].
        if (uploadlist.size() > 0) {
            for (int i = 0; i < uploadlist.size(); i++) {
                fileParams.put("pictures[" + i + "]", uploadlist.get(i));
            }
        }
        Type type = new TypeToken<BaseModel<Object>>() {
        }.getType();
        // On success the handler gets Upload_Ok, which reloads the album.
        ThreadTask task = new ThreadTask(url, params, fileParams, type,
                handler, Upload_Ok, Fail, EMPTY);
        ThreadPoolManager.getInstance().addTask(task);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A visible bottom bar means edit mode, where a tap toggles selection instead of opening
        // the viewer.
        if (ll_show_botton_btn.getVisibility() == View.VISIBLE) {
            ImageView bar = (ImageView) view.findViewById(R.id.pic_bar);

            // 选择方式删除
            if (selectedIds.contains(list.get(position).getAlbum_id())) {
                bar.setVisibility(View.GONE);
                selectedIds.remove(list.get(position).getAlbum_id());
            } else {
                bar.setVisibility(View.VISIBLE);
                selectedIds.add(list.get(position).getAlbum_id());
            }
            if (selectedIds.isEmpty()) {
                tv_delete_btn.setBackgroundColor(Color.parseColor("#bfc0c0"));
            } else {
                tv_delete_btn.setBackgroundColor(Color.parseColor("#53baeb"));
            }
            Log.v("AAAAAA", selectedIds.size() + "");
        } else {

            // Outside edit mode the tap position is passed with bannerList, whose order matches
            // list, so the viewer opens on the same picture.
            if (list.size() > 0) {
                Intent intent = new Intent(this, BanerActivity.class);
                intent.putExtra("position", position);
                intent.putParcelableArrayListExtra("list", bannerList);
                startActivity(intent);
            }

        }
    }

}
