package us.zenmelia.ketiteacher.adapter;

import android.view.View;

/**
 * Click callback shared by the adapters; position is the index into the adapter's data list.
 */
public interface OnCustomListener {
    /**
     * Callback method to be invoked when an item's view is clicked
     * @param view the clicked view
     * @param position
     */
    void onCustomerListener(View view, int position);
}
