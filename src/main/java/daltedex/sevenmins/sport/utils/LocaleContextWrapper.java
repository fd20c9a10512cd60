/*
 * Builds the wrapped context before the superclass constructor runs, using a copy of the base
 * configuration with the default locale applied.
 */
package daltedex.sevenmins.sport.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Wraps a base context so its resources follow the current default locale. */
public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(wrap(base));
    }

    /**
     * This has to be static because it runs before super(); the locale is read only once, so a
     * later change to the default needs a new wrapper.
     */
    private static Context wrap(Context base) {
        Resources res = base.getResources();
        // The copy leaves the base context's own configuration unchanged.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(Locale.getDefault());
        return base.createConfigurationContext(config);
    }
}
