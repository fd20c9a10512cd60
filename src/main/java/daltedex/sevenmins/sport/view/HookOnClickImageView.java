/*
 * Lets an ImageView run several click listeners. The constructors register one internal listener
 * with the framework, and the overridden setOnClickListener only stores the caller's listener
 * rather than replacing that internal one. On each click the stored listener runs first, then each
 * listener added through addClickListener in insertion order.
 */
package daltedex.sevenmins.sport.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

@SuppressLint("AppCompatCustomView")
public class HookOnClickImageView extends ImageView {

    private View.OnClickListener userClickListener;
    private ArrayList<View.OnClickListener> clickListeners = new ArrayList<>();
    /**
     * Field initializers run before constructor bodies, so this is already set when installHook
     * passes it to super.
     */
    private OnClickListener hookClickListener = v -> dispatchClick(v);

    public HookOnClickImageView(Context context) {
        super(context);
        installHook();
    }

    public HookOnClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        installHook();
    }

    public HookOnClickImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        installHook();
    }

    // The real click listener always dispatches to the user listener and all extra listeners
    private void installHook() {
        super.setOnClickListener(hookClickListener);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Passing null clears only the stored listener; the internal one stays registered, so
        // added listeners still fire.
        userClickListener = l;
    }

    public void addClickListener(@NonNull OnClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeClickListener(@NonNull OnClickListener listener) {
        // Removes only the first equal entry, so a listener added twice still runs once per click
        // after one removal.
        clickListeners.remove(listener);
    }

    private void dispatchClick(View v) {
        if (userClickListener != null) {
            userClickListener.onClick(v);
        }
        // The list is iterated directly, so a listener must not add or remove listeners from
        // inside onClick.
        for (OnClickListener listener : clickListeners) {
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }
}
