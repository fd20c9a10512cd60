/*
 * Keeps one shared instance holding the last fetched Operation and a fetched flag. loadOperation
 * answers from memory once a fetch has succeeded; until then each call goes to the config server
 * again. The config and ad-free requests both run on the io scheduler and deliver on the main
 * thread, where the fields are written and listeners are called.
 */
package daltedex.sevenmins.sport.operation;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.network.bean.AdFreeResponse;
import daltedex.sevenmins.sport.network.service.AbsService;
import daltedex.sevenmins.sport.network.service.AbsServiceFactory;
import daltedex.sevenmins.sport.refactoring.data.local.preference.PreferenceStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Fetches the running operation from the config server and keeps it for the home header. A user
 * who took part in the operation also gets its ad-free time checked.
 */
public class OperationManager {

    private static final String TAG = "OperationManager";

    public interface OperationListener {
        void onOperationReady(Operation operation);

        void onOperationEmpty();
    }

    private Operation operation;
    private boolean fetched;

    private OperationManager() {
    }

    public static OperationManager getInstance() {
        return Holder.INSTANCE;
    }

    public Operation getOperation() {
        return operation;
    }

    /**
     * Answers from the fetched config, fetching it first if that has not happened yet.
     */
    public void loadOperation(OperationListener listener) {
        // fetched turns true only on a successful response, so after a failed request the next
        // call fetches again.
        if (fetched) {
            notifyListener(listener);
        } else {
            fetchConfig(listener);
        }
    }

    public void fetchConfig(final OperationListener listener) {
        AbsService service = AbsServiceFactory.create();
        service.getOperationConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> {
                    // A null operation in a successful answer is stored as well, so the listener
                    // then gets onOperationEmpty.
                    fetched = true;
                    operation = config.getOperation();
                    notifyListener(listener);
                }, error -> {
                    bbase.log(TAG, "operation config failed: " + error);
                    // After an error the listener still hears back: it gets the operation kept
                    // from an earlier success, or onOperationEmpty if there is none.
                    notifyListener(listener);
                });
        if (PreferenceStore.getInstance().getBoolean("has_participate_in_operation", false)) {
            service.getAdFree()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onAdFreeFetched, error -> bbase.log(TAG, "ad free failed: " + error));
        }
    }

    private void onAdFreeFetched(AdFreeResponse response) {
        // Any positive remaining duration marks the user ad-free; zero or a negative value writes
        // false.
        PreferenceStore.getInstance().putBoolean("ad_free_in_operation", response.getDuration() > 0);
    }

    private void notifyListener(OperationListener listener) {
        if (listener == null) {
            return;
        }
        if (operation != null) {
            listener.onOperationReady(operation);
        } else {
            listener.onOperationEmpty();
        }
    }

    private static class Holder {
        private static final OperationManager INSTANCE = new OperationManager();
    }
}
