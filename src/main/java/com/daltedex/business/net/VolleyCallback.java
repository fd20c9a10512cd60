/*
 * Receives a request's outcome: a DaltedexResult on success, otherwise a VolleyError.
 */
package com.daltedex.business.net;

import com.android.volley.VolleyError;

public interface VolleyCallback {
    void onSuccess(DaltedexResult result);

    void onError(VolleyError error);
}
