package us.zenmelia.ketiteacher.adapter;

import us.zenmelia.ketiteacher.view.DateWheelView;

/**
 * Wheel scrolled listener interface.
 * 滚动监听接口
 */
public interface OnWheelScrollListener {
	
	/**
	 *  滚动开始
	 * @param wheel
	 */
	void onScrollingStarted(DateWheelView wheel);
	
	/**
	 * 滚动完成
	 * @param wheel 将完成滚动的滚轮视图
	 */
	void onScrollingFinished(DateWheelView wheel);
}
