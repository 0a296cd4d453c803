/*
 * Shows a teacher's photo album in a grid. The album is fetched for the "teacherid" Intent extra
 * while an animated spinner runs. The handler adds the returned AlbumObj items to the adapter's
 * list and builds a matching list of Picture URLs. A grid tap passes that list and the tapped
 * position to BanerActivity.
 */
package us.zenmelia.ketiteacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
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

/**
 * 老师相册
 */
public class MSAlbumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private RelativeLayout rl_back;
	private ImageView iv_album_pb;
	private MyGridView mgv;
	private AlbumGridAdapter adapter;
	private CustomProgressDialog dialog;
	/**
	 * Holds one Picture per album item, in the same order as list, so a grid position also indexes
	 * this list.
	 */
	ArrayList<Picture> bannerList;
	private ArrayList<AlbumObj> list;

	@Override
	protected int getContentViewId() {
		return R.layout.ms_album_edit;
	}

	@Override
	protected void findViews() {
		dialog = CustomProgressDialog.createDialog(this, "正在加载...");
		iv_album_pb = (ImageView) findViewById(R.id.album_pb);
		AnimationDrawable ad = (AnimationDrawable) iv_album_pb.getBackground();
		ad.start();
		// The request starts before list, bannerList and adapter are created. This is safe only
		// because the reply arrives through the handler, and the handler cannot run until
		// findViews returns on the same thread.
		getAlbumList();
		rl_back = (RelativeLayout) findViewById(R.id.back);
		mgv = (MyGridView) findViewById(R.id.album_grid);
		rl_back.setOnClickListener(this);
		list = new ArrayList<AlbumObj>();
		bannerList = new ArrayList<Picture>();
		// The adapter shares list, so adding to list and calling notifyDataSetChanged updates the
		// grid.
		adapter = new AlbumGridAdapter(this, list);
		mgv.setAdapter(adapter);
		mgv.setOnItemClickListener(this);
	}

	private final int Ok = 1;// 网络请求成功
	private final int Fail = -1;// 网络请求失败
	private final int EMPTY = -2;// 网络请求异常

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The spinner is hidden for every result code.
			iv_album_pb.setVisibility(View.GONE);
			BaseModel res = (BaseModel) msg.obj;
			switch (msg.what) {
			case Ok:
				if (res.getData() != null) {
					ArrayList<AlbumObj> albums = (ArrayList<AlbumObj>) res.getData();
					// An empty album shows a toast and returns, so the grid stays empty and taps
					// do nothing.
					if (albums.size() == 0) {
						ToastUtil.ShortToast(MSAlbumActivity.this, "ta的相册里没有资源哦~");
						return;
					}
					list.addAll(albums);
					// Builds bannerList from list's URLs, so a Picture exists for every grid cell.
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
				if (res != null) {
					ToastUtil.ShortToast(MSAlbumActivity.this, res.getMessage());
				}
				break;
			case EMPTY:
				dialog.dismiss();
				ToastUtil.ShortToast(MSAlbumActivity.this, "服务器异常，请稍后再试!");
				break;

			}
		}
	};

	@Override
	protected void init() {

	}

	@Override
	public void onClick(View v) {
		if (v == rl_back) {
			finish();
		}
	}

	/**
	 * 用于获取老师的相册
	 */
	private void getAlbumList() {
		if (!NetUtil.isNetConnected(this)) {
			ToastUtil.ShortToast(this, "网络异常，请检查网络设置");
		} else {
			iv_album_pb.setVisibility(View.VISIBLE);
			// The member id goes into the URL query string; params stays empty.
			String mbid = getIntent().getStringExtra("teacherid");
			String url = "https://www.service.example:81/tike/api/member/album?member_id=" + mbid;

			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> fileParams = new HashMap<String, String>();
			Type type = new TypeToken<BaseModel<ArrayList<AlbumObj>>>() {
			}.getType();

			ThreadTask task = new ThreadTask(url, params, fileParams, type, handler, Ok, Fail, EMPTY);
			ThreadPoolManager.getInstance().addTask(task);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored until albums have loaded; the tapped position becomes BanerActivity's
		// start index into bannerList.
		if (list.size() > 0) {
			Intent intent = new Intent(this, BanerActivity.class);
			intent.putExtra("position", position);
			intent.putParcelableArrayListExtra("list", bannerList);
			startActivity(intent);
		}
	}
}
