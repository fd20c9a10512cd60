package daltedex.sevenmins.sport;

import android.view.View;
import android.view.ViewGroup;

/** Looks up views that have no id of their own, by class. */
public final class ViewTrees {

    private ViewTrees() {
    }

    /** The first view of this type in the tree, depth first, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
