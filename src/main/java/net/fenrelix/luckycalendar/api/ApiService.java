package net.fenrelix.luckycalendar.api;

import b.b.o;

import com.e.a.e;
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

@e(
        a = "https://api.example",
        b = "https://admin.example"
        , c = "https://qa.example"
)
public interface ApiService {

    @o(a = "/api/v1/user/status")
    b.b_2<JsonObjectHolder<Configs>> getUserStatus();

    @o(a = "/api/file/upload")
    b.b_2<JsonObjectHolder<Photo>> uploadFile(@b.b.a_2 RequestBody args);

    @o(a = "/api/v1/user/profile")
    b.b_2<JsonObjectHolder<User>> getProfile();

    @o(a = "/api/v1/user/login")
    b.b_2<JsonObjectHolder<User>> login(@b.b.a_2 RequestBody data);

    @o(a = "/api/v3/invite/myinfo")
    b.b_2<JsonObjectHolder<User>> getInviteInfo();

    @o(a = "/api/wechat/appauth")
    b.b_2<JsonObjectHolder<User>> wechatAppAuth(@b.b.a_2 RequestBody data);

    @o(a = "/api/pkg/version/check")
    b.b_2<JsonObjectHolder<CheckVersionResp>> checkVersion();

    @o(a = "/api/v3/invite/bind")
    b.b_2<JsonObjectHolder<Object>> bindInvite(@b.b.a_2 RequestBody data);

    @o(a = "/api/v3/user/chk")
    b.b_2<JsonObjectHolder<JsonObject>> checkUser();

    @o(a = "/api/v1/track/report")
    b.b_2<JsonObjectHolder<BaseJsonHolder>> trackReport(@b.b.a_2 RequestBody data);

    @o(a = "/api/config/get")
    b.b_2<JsonObjectHolder<JsonObject>> getConfig(@b.b.a_2 RequestBody data);

    @o(a = "/api/v1/ad/done")
    b.b_2<JsonObjectHolder<JsonObject>> adDone(@b.b.a_2 RequestBody data);

    @o(a = "/api/v1/track/ad")
    b.b_2<JsonObjectHolder<Object>> trackAd(@b.b.a_2 RequestBody data);

    @o(a = "/api/v3/device/sync/blackbox")
    b.b_2<JsonObjectHolder<Object>> syncBlackbox(@b.b.a_2 RequestBody data);

    /**
     * 同步验证码token
     */
    @o(a = "/api/v5/device/sync/token")
    b.b_2<JsonObjectHolder<Object>> syncToken(@b.b.a_2 RequestBody data);

    /**
     *校验验证码
     */
    @o(a = "/api/v3/td/captcha/verify")
    b.b_2<JsonObjectHolder<Object>> verifyCaptcha(@b.b.a_2 RequestBody args);


    /**
     *查询推荐应用
     */
    @o(a = "/api/v3/recommend/ownapp/app")
    b.b_2<JsonObjectHolder<RecommendApp>> getOwnApp(@b.b.a_2 RequestBody args);

    /**
     * 推荐应用事件跟踪
     */
    @o(a = "/api/v3/recommend/ownapp/track")
    b.b_2<JsonObjectHolder<Object>> trackOwnApp(@b.b.a_2 RequestBody data);

    /**
     * 查询推荐应用奖励
     */
    @o(a = "/api/v3/recommend/ownapp/reward")
    b.b_2<JsonObjectHolder<RecommendReward>> getOwnAppReward(@b.b.a_2 RequestBody data);
    /**
     * 实名校验
     */
    @o(a = "/api/v3/user/checkrealname")
    b.b_2<JsonObjectHolder<Object>> checkRealName(@b.b.a_2 RequestBody data);
}
