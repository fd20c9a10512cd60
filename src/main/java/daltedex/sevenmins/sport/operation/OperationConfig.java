package daltedex.sevenmins.sport.operation;

/**
 * The config server's operation answer; no operation means none is running.
 */
public class OperationConfig {

    private Operation operation;

    public Operation getOperation() {
        return operation;
    }
}
