/*
 * Runs a fixed setup sequence in onCreate so that each subclass builds its view once, then returns
 * that same view from onCreateView every time a view is requested.
 */
package us.zenmelia.ketiteacher.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import us.zenmelia.ketiteacher.R;

public abstract class BaseFragment extends Fragment {

    protected View view_Parent;
    protected RadioGroup rg_tab;

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getViews must run first because findViews reads view_Parent. init comes last because it
        // can use the views and listeners set up before it.
        getViews();
        initGetData();
        findViews();
        widgetListener();
        init();
        super.onCreate(savedInstanceState);
    }

    protected abstract View getViews();

    public void initGetData() {
    }

    protected abstract void findViews();

    protected abstract void widgetListener();

    protected abstract void init();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A View can have only one parent. Returning the kept view while it is still attached
        // would make adding it again fail, so it is detached first.
        if (view_Parent.getParent() != null) {
            ((ViewGroup) view_Parent.getParent()).removeView(view_Parent);
        }
        // Looked up in the host activity, so this is null if the activity has no view with that
        // id.
        rg_tab = (RadioGroup) getActivity().findViewById(R.id.rg_tab);
        return view_Parent;
    }

    public boolean isCreated() {
        return view_Parent != null;
    }
}
