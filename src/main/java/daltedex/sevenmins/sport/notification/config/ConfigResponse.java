package daltedex.sevenmins.sport.notification.config;

/**
 * The config server's envelope: a result code and the config itself.
 */
public class ConfigResponse<T> {

    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
