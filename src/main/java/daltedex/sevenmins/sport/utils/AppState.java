package daltedex.sevenmins.sport.utils;

import daltedex.sevenmins.sport.database.SMDataHelper;

/** Whether the app's data is usable: the database is open and not being upgraded. */
public class AppState {

    public static boolean isReady() {
        return SMDataHelper.getInstance().isReady();
    }

    /** Opens the database (running any upgrade) so a later run finds it ready. */
    public static void prepare() {
        SMDataHelper.getInstance().getLiteOrm();
    }
}
