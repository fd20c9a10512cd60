/*
 * Shows whether the user is signed in. When tapped while signed out, it starts the login screen
 * from the owning fragment's activity with MeFragment's login request code.
 */
package daltedex.sevenmins.sport.login.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.fragment.MeFragment;
import daltedex.sevenmins.sport.login.manager.LoginManager;
import daltedex.sevenmins.sport.refactoring.presentation.ui.ActivityStackManager;

/**
 * The account row of the Me page: the sign-in state, and a tap to sign in while signed out.
 */
public class MeUserView extends AppCompatTextView implements View.OnClickListener {

    private Fragment fragment;

    public MeUserView(Context context) {
        this(context, null);
    }

    public MeUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        // The text is set at construction and again in setFragment; it does not follow a later
        // sign-in by itself, so callers must call refresh.
        refresh();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
        refresh();
    }

    public void refresh() {
        setText(LoginManager.getInstance().isLoggedIn() ? R.string.me_user_signed_in : R.string.me_user_sign_in);
    }

    @Override
    public void onClick(View v) {
        // Does nothing until a fragment with an activity is set, or once the user is signed in.
        if (fragment != null && fragment.getActivity() != null && !LoginManager.getInstance().isLoggedIn()) {
            ActivityStackManager.getInstance().startLogin(fragment.getActivity(), MeFragment.REQUEST_LOGIN, false, "me");
        }
    }
}
