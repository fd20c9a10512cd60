package daltedex.sevenmins.sport.network.bean;

/**
 * The config server's answer to the ad-free question: how many seconds of ad-free time are left.
 */
public class AdFreeResponse {

    private int code;
    private long duration;

    public int getCode() {
        return code;
    }

    public long getDuration() {
        return duration;
    }
}
