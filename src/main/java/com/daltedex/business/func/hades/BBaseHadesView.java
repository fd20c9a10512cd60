/*
 * A MaterialViewCompat with the two standard view constructors, so it can be built in code or
 * inflated from XML.
 */
package com.daltedex.business.func.hades;

import android.content.Context;
import android.util.AttributeSet;

import com.mobutils.android.mediation.compat.MaterialViewCompat;

/**
 * Layout container that a material is drawn into.
 */
public class BBaseHadesView extends MaterialViewCompat {
    public BBaseHadesView(Context context) {
        super(context);
    }

    public BBaseHadesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
