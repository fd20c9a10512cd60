// Stand-in for the unavailable mobutils ad-mediation SDK: the container a material is drawn into (a plain FrameLayout here).
package com.mobutils.android.mediation.compat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialViewCompat extends FrameLayout {
    public MaterialViewCompat(Context context) {
        super(context);
    }

    public MaterialViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
