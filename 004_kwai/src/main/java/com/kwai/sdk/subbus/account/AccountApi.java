/*
 * Retrofit interface whose methods each return an RxJava Observable that makes the HTTP call on
 * subscribe and emits the parsed body. OAuth, refresh and tourist logins yield LoginResponse,
 * while phone token and multi-user calls yield MobileTokenBean. Each of those two calls comes in
 * two forms that post to the same path. The WithVerify form adds the verify_data and
 * verify_signature fields.
 */
package com.kwai.sdk.subbus.account;

import com.kwai.sdk.subbus.account.login.bean.LoginRequestInfo;
import com.kwai.sdk.subbus.account.login.bean.LoginResponse;
import com.kwai.sdk.subbus.account.login.bean.MobileTokenBean;
import com.kwai.sdk.subbus.account.login.bean.UserFriendsBean;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The login server's account calls, relative to NetConfig's base URL.
 */
public interface AccountApi {

    /**
     * The platform fills the path, so "p" posts to account/oauth/p/login. The request info is sent
     * as the body through the configured converter.
     */
    @POST("account/oauth/{platform}/login")
    Observable<LoginResponse> oauthLogin(@Path("platform") String platform, @Body LoginRequestInfo info);

    /**
     * Sent as form fields; Retrofit leaves out a field whose argument is null.
     */
    @FormUrlEncoded
    @POST("account/token/refresh")
    Observable<LoginResponse> refreshTokenLogin(@Field("refresh_token") String refreshToken,
                                                @Field("user_id") String userId);

    /**
     * Takes no arguments and sends a POST with an empty body.
     */
    @POST("account/tourist/login")
    Observable<LoginResponse> touristLogin();

    /**
     * Six string form fields that are matched only by position, so swapping country code and phone
     * would still compile.
     */
    @FormUrlEncoded
    @POST("account/phone/token/login")
    Observable<MobileTokenBean> phoneTokenLogin(@Field("app_id") String appId, @Field("sid") String sid,
                                                @Field("country_code") String countryCode, @Field("phone") String phone,
                                                @Field("token") String token, @Field("multi_user") String multiUser);

    /**
     * Same path and fields as phoneTokenLogin, plus verify_data and verify_signature.
     */
    @FormUrlEncoded
    @POST("account/phone/token/login")
    Observable<MobileTokenBean> phoneTokenLoginWithVerify(@Field("app_id") String appId, @Field("sid") String sid,
                                                          @Field("country_code") String countryCode, @Field("phone") String phone,
                                                          @Field("token") String token, @Field("multi_user") String multiUser,
                                                          @Field("verify_data") String data, @Field("verify_signature") String signature);

    /**
     * Same app id, sid, country code and phone as the login call, plus multi_user_token and
     * user_id.
     */
    @FormUrlEncoded
    @POST("account/phone/multi_user/select")
    Observable<MobileTokenBean> selectMultiUser(@Field("app_id") String appId, @Field("sid") String sid,
                                                @Field("country_code") String countryCode, @Field("phone") String phone,
                                                @Field("multi_user_token") String multiUserToken, @Field("user_id") String userId);

    @FormUrlEncoded
    @POST("account/phone/multi_user/select")
    Observable<MobileTokenBean> selectMultiUserWithVerify(@Field("app_id") String appId, @Field("sid") String sid,
                                                          @Field("country_code") String countryCode, @Field("phone") String phone,
                                                          @Field("multi_user_token") String multiUserToken, @Field("user_id") String userId,
                                                          @Field("verify_data") String data, @Field("verify_signature") String signature);

    /**
     * A GET with game_id in the query, such as account/friends?game_id=g1; a null gameId drops the
     * parameter.
     */
    @GET("account/friends")
    Observable<UserFriendsBean> getUserFriends(@Query("game_id") String gameId);
}
