/*
 * Supplies the launcher alias, shortcut target, id, icon, label and launch intent that the
 * IconAssist interface asks for.
 */
package daltedex.sevenmins.sport.bbase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.utils.hades.sdk.IconAssist;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.WelcomeActivity;

public class IconAssistImpl implements IconAssist {

    @Override
    public ComponentName getAliasComponent(Context context) {
        // The alias is referenced by class-name string, so it must match an activity-alias
        // declared under that exact name.
        return new ComponentName(context, "daltedex.sevenmins.sport.WelcomeActivityAlias");
    }

    @Override
    public ComponentName getShortcutComponent(Context context) {
        return new ComponentName(context, WelcomeActivity.class);
    }

    @Override
    public boolean isShortcutCreated(Context context) {
        // Always reports that no shortcut exists.
        return false;
    }

    @Override
    public String getShortcutId() {
        return "shortcut_abs";
    }

    @Override
    public int getShortcutIconResId() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public String getShortcutLabel(Context context) {
        return context.getString(R.string.app_name_abs);
    }

    @Override
    public Intent getShortcutActionIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN, Uri.parse("abs://welcome"));
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent may be started from a non-activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
