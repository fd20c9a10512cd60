package com.daltedex.business.net;

/**
 * A finished request: the HTTP code and the body text.
 */
public class DaltedexResult {
    private final int code;
    private final String body;

    public DaltedexResult(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
