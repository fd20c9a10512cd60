package daltedex.sevenmins.sport;

import android.arch.lifecycle.ViewModelProvider;

/**
 * The one factory the app's screens get their view models from (the view models have no-arg
 * constructors).
 */
public class AppViewModels {

    public static ViewModelProvider.Factory viewModelFactory() {
        return ViewModelFactoryHolder.factory();
    }

    public static class ViewModelFactoryHolder {
        private static final ViewModelProvider.Factory FACTORY = new ViewModelProvider.NewInstanceFactory();

        public static ViewModelProvider.Factory factory() {
            return FACTORY;
        }
    }
}
