/*
 * Holds one call's type and sequence, fixed at construction, plus package-visible mutable fields
 * for the HTTP code, result code, time cost, error, server address and network status.
 */
package com.daltedex.ezalter;

/**
 * Outcome of one HTTP procedure call, as usage records it.
 */
class HTTPServiceResult {
    int httpResponseCode;
    int resultCode;
    long timeCost;
    String errorMessage;
    String serverAddress;
    String networkStatus;
    private final String type;
    private final int sequence;

    HTTPServiceResult(String type, int sequence) {
        this.type = type;
        this.sequence = sequence;
    }

    String getType() {
        return type;
    }

    int getSequence() {
        return sequence;
    }
}
