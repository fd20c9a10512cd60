// Stand-in for the unavailable mobutils ad-mediation SDK: a fetched ad material.
package com.mobutils.android.mediation.api;

public interface IEmbeddedMaterial {
    boolean isExpired();

    void destroy();
}
