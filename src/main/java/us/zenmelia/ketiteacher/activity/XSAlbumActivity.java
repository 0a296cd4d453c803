/*
 * Shows a student's album as a grid of thumbnails and opens a picture viewer when one is tapped.
 * findViews starts a spinner animation, sends the album request, and then wires the grid to an
 * adapter over the shared list. The request result comes back as a message to handler, which hides
 * the spinner, fills list and bannerList, and refreshes the grid. bannerList holds one Picture per
 * album entry in list order, so a grid position indexes both lists and is passed straight to the
 * viewer.
 */
package us.zenmelia.ketiteacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;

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
import us.zenmelia.ketiteacher.utils.ToastUtil;
import us.zenmelia.ketiteacher.view.CustomProgressDialog;
import us.zenmelia.ketiteacher.view.MyGridView;

public class XSAlbumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RelativeLayout rl_back;
    private MyGridView mgv;
    private ArrayList<AlbumObj> list;
    private AlbumGridAdapter adapter;
    private CustomProgressDialog dialog;
    /**
     * These three codes are passed to ThreadTask and come back as msg.what, so the switch in
     * handler depends on them staying distinct.
     */
    private final int Ok = 1;// 网络请求成功
    private final int Fail = -1;// 网络请求失败
    private final int EMPTY = -2;
    private ImageView iv_album_pb;
    /**
     * Picture copies of the album URLs, built in handler and passed whole to the viewer activity.
     */
    ArrayList<Picture> bannerList;

    @Override
    protected int getContentViewId() {
        return R.layout.xs_album_edit;
    }

    @Override
    protected void findViews() {
        dialog = CustomProgressDialog.createDialog(this, "正在加载...");
        iv_album_pb = (ImageView) findViewById(R.id.album_pb);
        AnimationDrawable drawable = (AnimationDrawable) iv_album_pb.getBackground();
        drawable.start();
        // The request goes out before list and adapter exist. This works because the reply is
        // handled through handler after findViews has returned. iv_album_pb must already be found
        // here, because getAlbumList sets its visibility.
        getAlbumList();
        rl_back = (RelativeLayout) findViewById(R.id.back);
        mgv = (MyGridView) findViewById(R.id.album_grid);
        rl_back.setOnClickListener(this);
        list = new ArrayList<AlbumObj>();
        bannerList = new ArrayList<Picture>();
        adapter = new AlbumGridAdapter(this, list);
        mgv.setAdapter(adapter);
        mgv.setOnItemClickListener(this);
    }

    private void getAlbumList() {
        // When offline, no request is made, so the grid stays empty for the life of this screen.
        if (!NetUtil.isNetConnected(this)) {
            ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
            return;
        }
        iv_album_pb.setVisibility(View.VISIBLE);
        // The student id comes from the launching Intent and is appended to the query as is; a
        // missing extra makes the query member_id=null.
        String studentid = getIntent().getStringExtra("studentid");
        String url = "https://api.school.example:81/tike/api/member/album?member_id=" + studentid;
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> fileParams = new HashMap<String, String>();
        // The TypeToken describes the expected reply, a BaseModel whose data is an ArrayList of
        // AlbumObj, which matches the cast in handler.
        Type type = new TypeToken<BaseModel<ArrayList<AlbumObj>>>() {
        }.getType();
        ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
        ThreadPoolManager.getInstance().addTask(task);
    }

    @Override
    protected void init() {

    }

    @Override
    public void onClick(View v) {
        if (v == rl_back) {
            finish();
        }

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The spinner is hidden on every outcome, including unknown codes.
            iv_album_pb.setVisibility(View.GONE);
            BaseModel res = (BaseModel) msg.obj;
            switch (msg.what) {
            case EMPTY:
                dialog.dismiss();
                ToastUtil.ShortToast(XSAlbumActivity.this, "服务器异常，请稍后再试!");
                break;
            case Ok:
                // A null data field falls through with no message; an empty array only shows a
                // toast and returns before the adapter is notified.
                if (res.getData() != null) {
                    ArrayList<AlbumObj> albums = (ArrayList<AlbumObj>) res.getData();
                    if (albums.size() == 0) {
                        ToastUtil.ShortToast(XSAlbumActivity.this, "ta的相册里没有资源哦~");
                        return;
                    }
                    list.addAll(albums);
                    // The loop walks the whole list and appends one Picture per entry. For
                    // example, a first load of 3 albums gives bannerList 3 Pictures at indexes 0
                    // to 2, matching grid positions 0 to 2.
                    for (int i = 0; i < list.size(); i++) {
                        Picture pic = new Picture();
                        pic.setUrl(list.get(i).getUrl());
                        bannerList.add(pic);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case Fail:
                dialog.dismiss();
                // A failure may carry no parsed body, so the server message is shown only when res
                // is present.
                if (res != null) {
                    ToastUtil.ShortToast(XSAlbumActivity.this, res.getMessage());
                }
                break;

            default:
                break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against taps before any data has loaded; position is the grid position, which matches
        // the index in bannerList.
        if (list.size() > 0) {
            Intent intent = new Intent(this, BanerActivity.class);
            intent.putExtra("position", position);
            intent.putParcelableArrayListExtra("list", bannerList);
            startActivity(intent);
        }
    }

}
