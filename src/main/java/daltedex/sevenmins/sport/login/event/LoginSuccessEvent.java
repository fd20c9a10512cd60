package daltedex.sevenmins.sport.login.event;

/**
 * Posted when the account state changes; the type tells which change it was.
 */
public class LoginSuccessEvent {

    private final int type;

    public LoginSuccessEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
