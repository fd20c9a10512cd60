/*
 * Retrofit endpoints for the ad-free duration, the localized notification config and the operation
 * config. Each returns an RxJava Single that emits one parsed response or an error.
 */
package daltedex.sevenmins.sport.network.service;

import daltedex.sevenmins.sport.network.bean.AdFreeResponse;
import daltedex.sevenmins.sport.notification.config.ConfigResponse;
import daltedex.sevenmins.sport.notification.config.NotiConfig;
import daltedex.sevenmins.sport.operation.OperationConfig;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface AbsService {
    @Headers("Content-type:application/json")
    @GET("/matrix/abs/ads_moved/duration")
    Single<AdFreeResponse> getAdFree();

    @GET("/matrix/notification_config/config")
    Single<ConfigResponse<NotiConfig>> getNotiConfig(@Query("locale") String locale);

    /**
     * This path has no leading slash, so Retrofit resolves it relative to the base URL's path,
     * unlike the other two.
     */
    @GET("muse/app/config")
    Single<OperationConfig> getOperationConfig();
}
