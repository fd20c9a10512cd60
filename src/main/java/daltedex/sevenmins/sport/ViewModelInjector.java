package daltedex.sevenmins.sport;

import android.arch.lifecycle.ViewModelProvider;

/**
 * Hands screens the app's view model factory.
 */
public class ViewModelInjector {

    public static ViewModelProvider.Factory provideViewModelFactory() {
        return AppViewModels.viewModelFactory();
    }
}
