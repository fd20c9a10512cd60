// Stand-in for the unavailable mobutils ad-mediation SDK: the parts of an ad view that take clicks.
package com.mobutils.android.mediation.core;

public enum AdViewElement {
    TITLE, ICON, IMAGE, DESCRIPTION, CTA
}
