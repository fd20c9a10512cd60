package daltedex.sevenmins.sport.database;

/**
 * The owner id written into user records. The app has no sign-in, so every record belongs to the
 * one local user "0".
 */
public class UserIdProvider {

    public static final String LOCAL_USER_ID = "0";

    public static String currentUserId() {
        return LOCAL_USER_ID;
    }
}
