// Stand-in for the unavailable mobutils ad-mediation SDK: the click callback of an ad material.
package com.mobutils.android.mediation.api;

public interface OnMaterialClickListener {
    void onMaterialClick();
}
