package daltedex.sevenmins.sport.refactoring.common.base.callback;

/**
 * Told how far something has moved (the percent) together with a second value.
 */
public interface PercentChangeListener<A, B> {

    void onChange(A value, B percent);
}
