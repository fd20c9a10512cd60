package daltedex.sevenmins.sport.event;

/**
 * Posted when the premium state changes after a purchase query.
 */
public class PremiumChangedEvent {

    private final boolean premium;

    public PremiumChangedEvent(boolean premium) {
        this.premium = premium;
    }

    public boolean isPremium() {
        return premium;
    }
}
