package us.zenmelia.ketiteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Base activity that sets the layout from getContentViewId, then runs findViews and init.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before findViews so the subclass's findViewById calls find inflated
        // views; init runs last, when every view field is filled.
        setContentView(getContentViewId());
        findViews();
        init();
    }

    protected abstract int getContentViewId();

    protected abstract void findViews();

    protected abstract void init();

    /**
     * Starts cls for a result with the map under the extra "data".
     */
    protected void startActivityForResult(Class<?> cls, HashMap<String, String> data, int requestCode) {
        // The map travels as a Serializable extra; the started activity reads it back under
        // "data".
        Intent intent = new Intent(this, cls);
        intent.putExtra("data", data);
        startActivityForResult(intent, requestCode);
    }
}
