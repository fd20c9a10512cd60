// Stand-in for the account sign-in service (not available here): nobody is ever signed in and a
// sign-in request opens nothing.
package daltedex.sevenmins.sport.login.manager;

import android.app.Activity;
import android.util.Log;

public class LoginManager {

    private static final String TAG = "LoginManager";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return false;
    }

    public void login(Activity activity, int requestCode, String from) {
        Log.i(TAG, "sign-in is not available, from " + from);
    }
}
