package daltedex.sevenmins.sport.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import daltedex.sevenmins.sport.R;

/**
 * Base of the app's support fragments: the attached context, state checks for late callbacks,
 * a one-time lazy load when the fragment is first shown, and short toasts.
 */
public class BaseFragment extends Fragment {

    protected Context context;
    private boolean viewCreated;
    private boolean lazyLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        checkLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    private void checkLazyLoad() {
        if (!lazyLoaded && isResumed() && !isHidden()) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    /** Called once, the first time the fragment is resumed and visible. */
    protected void onLazyLoad() {
    }

    /** Called by a host that pages between fragments when this one becomes the current page. */
    public void onPageSelected() {
    }

    public View getRootView() {
        return getView();
    }

    public boolean isViewCreated() {
        return viewCreated && getView() != null;
    }

    /** Attached to a live activity. */
    public boolean isAlive() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    /** Alive and not being removed or detached. */
    public boolean isActive() {
        return isAlive() && !isRemoving() && !isDetached();
    }

    public void showToast(int resId) {
        if (isAlive()) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void showNetworkErrorToast() {
        showToast(R.string.network_error_try_later);
    }
}
