/*
 * Runs the same onCreate template as BaseActivity, but on a FragmentActivity, so subclasses get
 * support fragment managers.
 */
package us.zenmelia.ketiteacher.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Same template as BaseActivity for screens that swap support fragments.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews needs this layout inflated first, and init runs last so it can use the found
        // views.
        setContentView(getContentViewId());
        findViews();
        init();
    }

    protected abstract int getContentViewId();

    protected abstract void findViews();

    protected abstract void init();
}
