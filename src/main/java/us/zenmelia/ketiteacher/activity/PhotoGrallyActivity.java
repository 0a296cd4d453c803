/*
 * Queries the media store for image file paths and shows them in a grid. Picked paths are kept in
 * pathList in the order they were tapped. A tap toggles a path in or out, capped at max. The
 * adapter re-reads pathList on every redraw to set each tick, and the finish button label shows
 * picked/max. Only the finish button is wired to onClick.
 */
package us.zenmelia.ketiteacher.activity;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.utils.ToastUtil;

/**
 * Grid of the device's pictures; the user ticks up to EXTRA_MAX of them and the finish button
 * returns their paths as the string list "pathList" with RESULT_OK.
 */
public class PhotoGrallyActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /** How many pictures may be picked. */
    public static final String EXTRA_MAX = "max";

    private GridView gridView;
    private Button finishBtn;
    /**
     * Every image path from the media store, newest first; an index here equals the grid position.
     */
    private ArrayList<String> images = new ArrayList<String>();
    /**
     * Picked paths in tap order. A path is never added twice, because tapping one already in the
     * list removes it.
     */
    private ArrayList<String> pathList = new ArrayList<String>();
    private int max;
    private ImageAdapter adapter = new ImageAdapter();

    @Override
    protected int getContentViewId() {
        return R.layout.photogrally;
    }

    @Override
    protected void findViews() {
        gridView = (GridView) findViewById(R.id.gridView1);
        finishBtn = (Button) findViewById(R.id.finish_btn);
    }

    @Override
    protected void init() {
        // With no EXTRA_MAX extra, only a single picture may be picked.
        max = getIntent().getIntExtra(EXTRA_MAX, 1);
        // Newest first; a missing media provider gives a null cursor and an empty grid.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        finishBtn.setOnClickListener(this);
        // This sets the label to "完成(0/max)" before any tap.
        showCount();
    }

    private void showCount() {
        finishBtn.setText("完成(" + pathList.size() + "/" + max + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = images.get(position);
        // For example, with max 3 and 3 picked, tapping a picked cell frees a slot, while tapping
        // a new cell only shows a toast.
        if (pathList.contains(path)) {
            pathList.remove(path);
        } else if (pathList.size() < max) {
            pathList.add(path);
        } else {
            ToastUtil.ShortToast(this, "最多只能选择" + max + "张图片");
        }
        // Redraws so each visible cell's tick matches pathList.
        adapter.notifyDataSetChanged();
        showCount();
    }

    @Override
    public void onClick(View v) {
        // The list may be empty if nothing was picked.
        Intent data = new Intent();
        data.putStringArrayListExtra("pathList", pathList);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * One imgsitem cell a picture, ticked when it is picked.
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Passing parent with false lets the cell take the grid's layout params without
                // being attached twice.
                convertView = getLayoutInflater().inflate(R.layout.imgsitem, parent, false);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.imageView1);
            CheckBox box = (CheckBox) convertView.findViewById(R.id.checkBox1);
            // The cell takes the click, not the box.
            box.setClickable(false);
            box.setFocusable(false);
            ImageLoader.getInstance().displayImage("file://" + images.get(position), iv);
            // Recycled cells are reset here, so a reused cell never keeps another picture's tick.
            box.setChecked(pathList.contains(images.get(position)));
            return convertView;
        }
    }
}
