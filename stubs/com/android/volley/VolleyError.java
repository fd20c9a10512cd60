// Stand-in for Volley's request error (only the class the code names).
package com.android.volley;

public class VolleyError extends Exception {
    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
