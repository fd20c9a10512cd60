package daltedex.sevenmins.sport.database;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The thread that database reads for screens run on.
 */
public class DatabaseExecutors {

    public static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
}
