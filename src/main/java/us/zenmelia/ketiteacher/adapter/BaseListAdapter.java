package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * List adapter base holding the rows, an inflater, the click listener and the image options.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    /**
     * The caller's list itself, not a copy; changes to it show after notifyDataSetChanged.
     */
    protected ArrayList<T> mList;
    protected LayoutInflater mInflater;
    /**
     * Subclasses call it on row clicks without a null check, so set it before the list is shown.
     */
    protected OnCustomListener listener;
    protected DisplayImageOptions options;

    /**
     * @param defaultImgRes drawable shown while loading, on an empty URL and on failure; -1 for none
     */
    public BaseListAdapter(Context context, ArrayList<T> list, int defaultImgRes) {
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
        // Built once per adapter and reused for every row.
        this.options = options(defaultImgRes);
    }

    /**
     * Image options cached in memory and on disk, with defaultImgRes shown while loading, on an
     * empty URL and on failure (-1 for none); the pager adapters use them too.
     */
    static DisplayImageOptions options(int defaultImgRes) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true);
        // -1 means no placeholder: the view keeps whatever it showed until the image arrives.
        if (defaultImgRes != -1) {
            builder.showImageOnLoading(defaultImgRes).showImageForEmptyUri(defaultImgRes)
                    .showImageOnFail(defaultImgRes);
        }
        return builder.build();
    }

    protected void displayImage(ImageView iv, String url) {
        ImageLoader.getInstance().displayImage(url, iv, options);
    }

    public void setOnCustomListener(OnCustomListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows are added or removed.
        return position;
    }
}
