/*
 * Declares the backend endpoints as a Retrofit interface. Every method is a POST that returns a
 * Call whose payload is wrapped in JsonObjectHolder of the expected type, and ApiClient builds the
 * bodies and enqueues these calls. Methods without a @Body parameter post no arguments.
 */
package net.fenrelix.luckycalendar.api;

import com.app.http.BaseUrl;
import com.google.gson.JsonObject;

import net.fenrelix.answer.model.Configs;
import net.fenrelix.answer.model.RecommendApp;
import net.fenrelix.answer.model.RecommendReward;
import net.fenrelix.luckycalendar.api.model.BaseJsonHolder;
import net.fenrelix.luckycalendar.api.model.JsonObjectHolder;
import net.fenrelix.luckycalendar.model.CheckVersionResp;
import net.fenrelix.luckycalendar.model.Photo;
import net.fenrelix.luckycalendar.model.User;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Three base hosts are given, keyed release, preview and test. Which one a request uses is decided
 * outside this interface.
 */
@BaseUrl(
        release = "https://api.example",
        preview = "https://admin.example"
        , test = "https://qa.example"
)
public interface ApiService {

    @POST("/api/v1/user/status")
    Call<JsonObjectHolder<Configs>> getUserStatus();

    /**
     * Takes the multipart form built by ApiClient.uploadFile.
     */
    @POST("/api/file/upload")
    Call<JsonObjectHolder<Photo>> uploadFile(@Body RequestBody args);

    @POST("/api/v1/user/profile")
    Call<JsonObjectHolder<User>> getProfile();

    /**
     * The returned User carries the timestamp and skey that ApiClient.login stores.
     */
    @POST("/api/v1/user/login")
    Call<JsonObjectHolder<User>> login(@Body RequestBody data);

    @POST("/api/v3/invite/myinfo")
    Call<JsonObjectHolder<User>> getInviteInfo();

    @POST("/api/wechat/appauth")
    Call<JsonObjectHolder<User>> wechatAppAuth(@Body RequestBody data);

    @POST("/api/pkg/version/check")
    Call<JsonObjectHolder<CheckVersionResp>> checkVersion();

    @POST("/api/v3/invite/bind")
    Call<JsonObjectHolder<Object>> bindInvite(@Body RequestBody data);

    /**
     * The response data is raw JSON, and ApiClient.checkUser reads an optional numeric timestamp
     * field from it.
     */
    @POST("/api/v3/user/chk")
    Call<JsonObjectHolder<JsonObject>> checkUser();

    @POST("/api/v1/track/report")
    Call<JsonObjectHolder<BaseJsonHolder>> trackReport(@Body RequestBody data);

    /**
     * The body holds the requested config key under "code", and the result comes back as untyped
     * JSON.
     */
    @POST("/api/config/get")
    Call<JsonObjectHolder<JsonObject>> getConfig(@Body RequestBody data);

    /**
     * The body carries ad_type, ad_scene, ad_platform and ad_info, with defaults filled in by
     * ApiClient.adDone.
     */
    @POST("/api/v1/ad/done")
    Call<JsonObjectHolder<JsonObject>> adDone(@Body RequestBody data);

    @POST("/api/v1/track/ad")
    Call<JsonObjectHolder<Object>> trackAd(@Body RequestBody data);

    /**
     * The body carries black_box, apps, event_type, token_type "1", timestamp, version and the MD5
     * sign built by ApiClient.syncBlackbox.
     */
    @POST("/api/v3/device/sync/blackbox")
    Call<JsonObjectHolder<Object>> syncBlackbox(@Body RequestBody data);

    /**
     * 同步验证码token
     */
    @POST("/api/v5/device/sync/token")
    Call<JsonObjectHolder<Object>> syncToken(@Body RequestBody data);

    /**
     *校验验证码
     */
    @POST("/api/v3/td/captcha/verify")
    Call<JsonObjectHolder<Object>> verifyCaptcha(@Body RequestBody args);


    /**
     *查询推荐应用
     */
    @POST("/api/v3/recommend/ownapp/app")
    Call<JsonObjectHolder<RecommendApp>> getOwnApp(@Body RequestBody args);

    /**
     * 推荐应用事件跟踪
     */
    @POST("/api/v3/recommend/ownapp/track")
    Call<JsonObjectHolder<Object>> trackOwnApp(@Body RequestBody data);

    /**
     * 查询推荐应用奖励
     */
    @POST("/api/v3/recommend/ownapp/reward")
    Call<JsonObjectHolder<RecommendReward>> getOwnAppReward(@Body RequestBody data);
    /**
     * 实名校验
     */
    @POST("/api/v3/user/checkrealname")
    Call<JsonObjectHolder<Object>> checkRealName(@Body RequestBody data);
}
