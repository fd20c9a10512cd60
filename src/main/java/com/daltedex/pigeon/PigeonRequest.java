package com.daltedex.pigeon;

/**
 * One request for PigeonClient: a JSON body posted to a URL, and the outcome.
 */
public interface PigeonRequest {
    String getBody();

    String getUrl();

    void onResult(boolean success);
}
