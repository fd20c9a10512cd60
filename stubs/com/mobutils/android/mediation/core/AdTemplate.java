// Stand-in for the unavailable mobutils ad-mediation SDK: the layouts a native ad is drawn in.
package com.mobutils.android.mediation.core;

public enum AdTemplate {
    full_v2, full_v5
}
