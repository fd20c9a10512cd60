/*
 * Builds a new Retrofit-backed AbsService on every call, using Gson for bodies and RxJava 2 call
 * adapters.
 */
package daltedex.sevenmins.sport.network.service;

import com.daltedex.tark.serverlocating.ServerLocator;

import daltedex.sevenmins.sport.refactoring.common.HttpsConfig;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds {@link AbsService} against the config server the server locator names.
 */
public class AbsServiceFactory {

    public static AbsService create() {
        String scheme = HttpsConfig.isEnabled() ? "https://" : "http://";
        return new Retrofit.Builder()
                .baseUrl(scheme + ServerLocator.getServerAddress() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(AbsService.class);
    }
}
