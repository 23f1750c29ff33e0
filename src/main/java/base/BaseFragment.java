package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bradezo.framework_library.activity.core.BaseActivity;

/**
 * Fragment shown by a BaseActivity. Subclasses give a layout and fill it in after inflation; two
 * hook names are offered for each, so either pair can be overridden.
 */
public class BaseFragment extends Fragment {

    /**
     * Layout inflated in onCreateView. Defaults to getLayoutId().
     */
    protected int getLayoutResId() {
        // Subclasses override either this or getLayoutId, not both.
        return getLayoutId();
    }

    /**
     * Other name for the layout hook; 0 means no layout.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Called right after the layout is inflated.
     */
    protected void initViews(View view, Bundle savedInstanceState) {
    }

    /**
     * Called right after initViews, with the same arguments.
     */
    protected void initView(View view, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutResId();
        if (layoutId == 0) {
            // With no layout the Fragment default view is used, and neither initViews nor initView
            // runs.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(layoutId, container, false);
        initViews(view, savedInstanceState);
        // Runs after initViews, so it sees whatever initViews set up.
        initView(view, savedInstanceState);
        return view;
    }

    public BaseActivity getBaseActivity() {
        // This is null while the fragment is detached. The cast fails if the host is not a
        // BaseActivity.
        return (BaseActivity) getActivity();
    }

    public void showFragment(BaseFragment fragment) {
        // This expects an attached fragment, since the activity is used without a null check.
        getBaseActivity().showFragment(fragment);
    }

    /**
     * Same as pressing Back: returns to the previous fragment, or leaves the activity when there is
     * none.
     */
    public void goBack() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
