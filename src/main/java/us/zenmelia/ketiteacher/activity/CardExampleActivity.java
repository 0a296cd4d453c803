/*
 * Shows a sample card image sized from the bitmap's width, with a back button that finishes the
 * screen.
 */
package us.zenmelia.ketiteacher.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import us.zenmelia.ketiteacher.R;

public class CardExampleActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_back;
	private ImageView show_sfz_sl;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_idcard_example;
	}

	@Override
	protected void findViews() {
		rl_back = (RelativeLayout) findViewById(R.id.back);
		rl_back.setOnClickListener(this);
		
		show_sfz_sl = (ImageView) findViewById(R.id.show_sfz_sl);
		
	}

	@Override
	protected void init() {
		// The bitmap is decoded here only to read its pixel width. lp.height becomes lp.width
		// times that width, divided by the pixel size of dim430. Multiplying first means the
		// integer division loses less. For example, width 600, bitmap width 860 and dim430 of 430
		// px give height 1200.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.card_sample);
		ViewGroup.LayoutParams lp = show_sfz_sl.getLayoutParams();
		lp.height = lp.width * bm.getWidth() / (int)getResources().getDimension(R.dimen.dim430);
		show_sfz_sl.setLayoutParams(lp);
	}

}
