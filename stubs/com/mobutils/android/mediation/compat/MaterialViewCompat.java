// Stand-in for the unavailable mobutils ad-mediation SDK: the container a material is drawn into (a mediation AdView here).
package com.mobutils.android.mediation.compat;

import android.content.Context;
import android.util.AttributeSet;
import com.mobutils.android.mediation.core.AdView;

public class MaterialViewCompat extends AdView {
    public MaterialViewCompat(Context context) {
        super(context);
    }

    public MaterialViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
