package daltedex.sevenmins.sport.utils;

/**
 * Single debug switch, off here; a boxed Boolean, so not a compile-time constant.
 */
public class DebugFlags {

    /**
     * {@code true} to enable debug mode to view debug information, {@code false} otherwise.
     */
    public static final Boolean DEBUG = false;
}
