/*
 * Base for the app's screens: subclasses supply a layout id and a toolbar type, and onCreate
 * builds the window from them. It applies fullscreen flags before setContentView, then finds the
 * R.id.toolbar view. On API 21 and above it installs that view as the action bar and styles the
 * status bar by toolbar type. Finally it binds the toolbar's right button, title view and a
 * default back handler. setToolbarTitle and setRightButton therefore work only after
 * super.onCreate has run, and only on layouts whose toolbar holds those views.
 */
package daltedex.sevenmins.sport.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.daltedex.business.base.BBaseActivity;

import daltedex.sevenmins.sport.R;

public abstract class BaseActivity extends BBaseActivity
{
    /**
     * Null when the layout has no R.id.toolbar, so subclasses check it before use.
     */
    protected Toolbar toolbar;

    public enum SmToolbarType {NORMAL_BACK, MAIN_PAGE, FULL_PAGE}; //FULL_PAGE for fullscreen content page

    /**
     * Both stay null when there is no toolbar.
     */
    Button rightButton;
    TextView titleView;

    /**
     * Makes the status bar translucent and paints a colorPrimary strip under it. If the first
     * content child is already exactly the status bar's height, it is treated as that strip and
     * only coloured. Otherwise the child is set to fit system windows and a new strip view is
     * inserted at index 0.
     */
    private void applyKitkatStatusBar()
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ViewGroup rootContent = (ViewGroup)this.findViewById(android.R.id.content);
        int statusBarHeight = getStatusBarHeight();
        int color = getResources().getColor(R.color.colorPrimary);
        final View rootView = rootContent.getChildAt(0);

        if (rootView !=null && rootView.getLayoutParams() != null && rootView.getLayoutParams().height == statusBarHeight) {
            rootView.setBackgroundColor(color);
        }
        else {
            if (rootView != null) {
                ViewCompat.setFitsSystemWindows(rootView, true);
            }
            View childView = new View(this);
            ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            childView.setBackgroundColor(color);
            rootContent.addView(childView, 0, lParams);
        }
    }

    /**
     * Lets the window draw the status bar background itself, and makes the first content child fit
     * system windows so it is padded below the bar.
     */
    private void applyLollipopStatusBar()
    {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        ViewGroup rootContent = (ViewGroup)this.findViewById(android.R.id.content);
        final View rootView = rootContent.getChildAt(0);
        if (rootView != null) {
            ViewCompat.setFitsSystemWindows(rootView, true);
        }
    }

    /**
     * Reads the platform "status_bar_height" dimension in pixels, returning 0 if the resource is
     * not found.
     */
    private int getStatusBarHeight()
    {
        int statusHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }

        return statusHeight;
    }

    protected abstract int getLayoutId();

    public void setToolbarTitle(String title){
        titleView.setText(title);
    }

    /**
     * Text wins when both are given; res is used only with a null string, as a background sized by
     * the toolbar_right_img dimension in both directions. The listener is set in either case, and
     * nothing happens when the toolbar has no btnRight.
     */
    protected void setRightButton(String string, Integer res, View.OnClickListener listener){
        if (rightButton != null) {
            if (string != null) {
                rightButton.setText(string);
            } else if (res != null){
                rightButton.setBackgroundResource(res);
                ViewGroup.LayoutParams params = rightButton.getLayoutParams();
                params.height = getResources().getDimensionPixelSize(R.dimen.toolbar_right_img);
                params.width = getResources().getDimensionPixelSize(R.dimen.toolbar_right_img);
                rightButton.setLayoutParams(params);
            }
            rightButton.setOnClickListener(listener);
        }
    }

    protected abstract SmToolbarType getToolbarType();
    /**
     * Returns this, so inner listeners can get a Context without qualifying the outer class.
     */
    public Activity getActivity()
    {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The no-title feature must be requested before setContentView, which is why this step
        // comes first.
        if(getToolbarType() == SmToolbarType.FULL_PAGE)
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(getLayoutId());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                // A toolbar with its own title_tv shows the title there, not in the action bar too.
                getSupportActionBar().setDisplayShowTitleEnabled(toolbar.findViewById(R.id.title_tv) == null);
            }

            View decor = getWindow().getDecorView();
            switch(getToolbarType())
            {
                case MAIN_PAGE:

                    // Content lays out beneath a transparent status bar, and the action bar loses
                    // its up arrow and its shadow.
                    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                    try {
                        if (toolbar != null) {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            getSupportActionBar().setElevation(0); // remove tool bar shadow
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;

                // Styles the status bar through applyLollipopStatusBar, then colours it with
                // R.color.status_bar and shows the up arrow.
                case NORMAL_BACK:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        applyLollipopStatusBar();
                    }
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        applyKitkatStatusBar();
                    }
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
                    try {
                        if (toolbar != null) {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    break;
                // FULL_PAGE keeps only the fullscreen flags set before setContentView.
                case FULL_PAGE:
                    break;
            }
        }


        // Runs at every API level. When the fragment back stack has entries, back pops all of them
        // in one tap (two entries both pop); the activity finishes only when the stack is empty.
        if (toolbar != null) {
            rightButton = (Button) toolbar.findViewById(R.id.btnRight);
            titleView = (TextView) toolbar.findViewById(R.id.title_tv);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager manager = getSupportFragmentManager();
                    if (manager != null && manager.getBackStackEntryCount() > 0) {
                        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        finish();
                    }
                }
            });
        }

    }
}
