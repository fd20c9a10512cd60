package daltedex.sevenmins.sport.utils;

import android.content.Context;

import daltedex.sevenmins.sport.R;

/** Resource ids looked up by name in the app's own package. */
public class IDHelper {

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getRaw(Context context, String name) {
        return getIdentifier(context, name, "raw");
    }

    public static int getViewID(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    private static int getIdentifier(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        // The run-time package (application id) may differ from the package the resources are built in.
        return id != 0 ? id : context.getResources().getIdentifier(name, type, R.class.getPackage().getName());
    }
}
