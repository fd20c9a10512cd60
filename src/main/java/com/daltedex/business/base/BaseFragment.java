/*
 * Base fragment whose lifecycle overrides only delegate to the framework Fragment.
 */
package com.daltedex.business.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The framework default returns null here, so a subclass must override this method to show
        // any layout.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        return root;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
