package daltedex.sevenmins.sport.database;

/**
 * Posted on EventBus when a database upgrade has finished.
 */
public class UpgradeEvent {
}
