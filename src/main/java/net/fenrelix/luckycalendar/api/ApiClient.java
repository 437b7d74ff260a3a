/*
 * Wraps the backend API as static helpers. Each method packs its arguments into a JSON map (or a
 * multipart form for uploads), turns it into a request body and enqueues the matching ApiService
 * call with the caller's IDataBack. All calls share one lazily created ApiService instance. login
 * and checkUser also save the gap between the server and device clocks in DataHelper, and login
 * stores the returned skey. syncBlackbox and syncToken sign their payload with the uid read from
 * DataHelper.
 */
package net.fenrelix.luckycalendar.api;

import android.text.TextUtils;

import com.app.http.ServiceFactory;
import com.app.http.common.util.StringUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.fenrelix.answer.model.Configs;
import net.fenrelix.answer.model.RecommendApp;
import net.fenrelix.answer.model.RecommendReward;
import net.fenrelix.luckycalendar.api.model.BaseJsonHolder;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.data.DataHelper;
import net.fenrelix.luckycalendar.support.Md5Utils;
import net.fenrelix.luckycalendar.model.CheckVersionResp;
import net.fenrelix.luckycalendar.model.Photo;
import net.fenrelix.luckycalendar.model.User;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ApiClient {
    /**
     * Cached service proxy. It stays null until the first getService call creates it, and every
     * later request reuses it.
     */
    private static ApiService service;

    public static ApiService getService() {
        if (service == null) {
            service = ServiceFactory.create(ApiService.class);
        }
        return service;
    }



    public static void login(final IDataBack<User> callback) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("mode", 0);

        // Sends mode 0. On success the session state is saved before the caller is told, so code
        // in callback.onSuccess already sees the new clock offset and skey.
        getService().login(toRequestBody(args)).enqueue(new IDataBack<User>() {
            @Override
            public void onSuccess(User user) {
                handleUser(user);
            }

            public void handleUser(User user) {
                // The offset is server seconds minus device seconds. For example, a server
                // timestamp of 1000 with the device clock at 990 stores 10. A zero or negative
                // timestamp keeps the previous offset.
                if (user.getTimestamp() > 0) {
                    DataHelper.setXTime(user.getTimestamp() - System.currentTimeMillis() / 1000);
                }
                DataHelper.setSKey(user.getSkey());

                // callback may be null. The request is still sent and the session state is still
                // saved.
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFailure(Throwable tr, int code, String msg) {
                if (callback != null) {
                    callback.onFailure(tr, code, msg);
                }
            }
        });
    }

    public static void getUserStatus(IDataBack<Configs> callback) {
        getService().getUserStatus().enqueue(callback);
    }

    public static void getUserInfo(IDataBack<User> callback) {
        getService().getProfile().enqueue(callback);
    }

    public static void checkVersion(IDataBack<CheckVersionResp> callback) {
        getService().checkVersion().enqueue(callback);
    }

    public static void wechatLogin(String code, IDataBack<User> callback) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("code", code);
        args.put("wx_app_id", DataHelper.getWxAppId());
        getService().wechatAppAuth(toRequestBody(args)).enqueue(callback);
    }

    public static void getConfig(String confKey, IDataBack<JsonObject> callback) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("code", confKey);
        // Uses the same JSON encoding as toRequestBody, built inline, and puts the requested key
        // under "code".
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.getGson().toJson(args));
        getService().getConfig(body).enqueue(callback);
    }

    public static void adDone(String adScene, String adType, String adPlatform, Object adInfo, IDataBack<JsonObject> callback) {
        HashMap<String, Object> args = new HashMap<>();
        // An empty ad type or platform falls back to "video" and an empty scene to "default", so
        // the server always receives all four fields.
        if (StringUtils.isEmpty(adType)) adType = "video";
        args.put("ad_type", adType);
        if (StringUtils.isEmpty(adScene)) adScene = "default";
        args.put("ad_scene", adScene);
        if (StringUtils.isEmpty(adPlatform)) adPlatform = "video";
        args.put("ad_platform", adPlatform);
        // ad_info is always sent as a string. A Map becomes its JSON text (a map {k=1} becomes the
        // string {"k":1}), any other object becomes its toString(), and null becomes an empty
        // string.
        adInfo = adInfo != null ? (adInfo instanceof Map ? GsonUtils.toJson(adInfo) : adInfo.toString()) : "";
        args.put("ad_info", adInfo);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.getGson().toJson(args));
        LogUtils.d("TGClient.adDone", GsonUtils.getGson().toJson(args));
        getService().adDone(body).enqueue(callback);
    }

    public static void checkUser(final IDataBack<JsonObject> callback) {
        getService().checkUser().enqueue(new IDataBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                handleObject(data);
            }

            public void handleObject(JsonObject data) {
                // The caller is told first and the clock offset is updated afterwards, so the
                // callback still sees the previous offset.
                if (callback != null) {
                    callback.onSuccess(data);
                }
                // A missing or non-numeric timestamp is ignored. The exception is swallowed so it
                // does not reach the callback that already ran.
                try {
                    if (data != null && data.has("timestamp")) {
                        long timestamp = data.get("timestamp").getAsLong();
                        if (timestamp > 0) {
                            DataHelper.setXTime(timestamp - System.currentTimeMillis() / 1000);
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFailure(Throwable tr, int code, String msg) {
                if (callback != null) {
                    callback.onFailure(tr, code, msg);
                }
            }
        });
    }

    public static void trackAd(String adPlacementId, String adType, String adSlot, String adAction, String adPlatform, Object adInfo, IDataBack<Object> callback) {
        try {
            HashMap<String, Object> args = new HashMap<>();
            args.put("ad_placement_id", adPlacementId);
            args.put("ad_type", adType);
            // Unlike adDone, only the slot gets a "default" fallback. An empty action or platform
            // becomes an empty string, and the placement id and type are passed through unchanged.
            if (StringUtils.isEmpty(adSlot)) {
                adSlot = "default";
            }
            args.put("ad_slot", adSlot);
            if (StringUtils.isEmpty(adAction)) {
                adAction = "";
            }
            args.put("ad_action", adAction);
            if (StringUtils.isEmpty(adPlatform)) {
                adPlatform = "";
            }
            args.put("ad_platform", adPlatform);
            adInfo = adInfo != null ? (adInfo instanceof Map ? GsonUtils.toJson(adInfo) : adInfo.toString()) : "";
            args.put("ad_info", adInfo);
            // A null callback is swapped for a no-op one so the request is still enqueued.
            if (callback == null) {
                callback = new IDataBack<Object>() {
                    @Override
                    public void onSuccess(Object data) {

                    }

                    @Override
                    public void onFailure(Throwable tr, int code, String msg) {

                    }
                };
            }
            LogUtils.d("TGClient.trackAd", GsonUtils.toJson(args));
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(args));
            getService().trackAd(body).enqueue(callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public static void trackReport(String event, Map<String, Object> map, IDataBack<BaseJsonHolder> callback) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("event", event);
        // params is sent as the JSON text of the map and is left out of the body when map is null.
        if (map != null) {
            args.put("params", GsonUtils.toJson(map));
        }
        // A null callback is replaced by a no-op one so the report is still enqueued.
        if (callback == null) {
            callback = new IDataBack<BaseJsonHolder>() {
                @Override
                public void onSuccess(BaseJsonHolder data) {
                    handleHolder(data);
                }

                public void handleHolder(BaseJsonHolder data) {

                }

                @Override
                public void onFailure(Throwable tr, int code, String msg) {

                }
            };
        }
        getService().trackReport(toRequestBody(args)).enqueue(callback);
    }

    public static void getInviteInfo(IDataBack<User> callback) {
        getService().getInviteInfo().enqueue(callback);
    }

    public static void bindInvite(String inviteCode, IDataBack<Object> callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("invite_code", inviteCode);
        getService().bindInvite(toRequestBody(args)).enqueue(callback);
    }

    public static void syncBlackbox(String blackBox, String eventType, Map<String, Object> appList, IDataBack<Object> callback) {
        Map<String, Object> args = new HashMap<>();

        long timestamp = System.currentTimeMillis() / 1000;
        String version = "v2";
        // The sign is the MD5 of the plain string concatenation blackBox + timestamp in seconds +
        // uid + version. For example, "ab", 100, uid "7" and "v2" give md5("ab1007v2"). The same
        // timestamp and version go into the body, so they must stay the values that were hashed.
        String sign = Md5Utils.md5(blackBox + timestamp + DataHelper.getUid() + version);

        args.put("black_box", blackBox);
        // apps is nested as a JSON object, not turned into a string the way ad_info is.
        args.put("apps", appList);
        args.put("event_type", TextUtils.isEmpty(eventType) ? "" : eventType);
        // This call sends token_type "1", while syncToken sends "2" to its own endpoint with the
        // same signing scheme.
        args.put("token_type", "1");
        args.put("timestamp", timestamp);
        args.put("version", version);
        args.put("sign", sign);

        getService().syncBlackbox(toRequestBody(args)).enqueue(callback);
    }

    /**
     * Signed the same way as syncBlackbox, but it sends no app list and uses token_type "2".
     */
    public static void syncToken(String blackBox, String eventType, IDataBack<Object> callback) {
        Map<String, Object> args = new HashMap<>();
        long timestamp = System.currentTimeMillis() / 1000;
        String version = "v2";
        String signStr = blackBox + timestamp + DataHelper.getUid() + version;
        String sign = Md5Utils.md5(signStr);

        args.put("black_box", blackBox);
        args.put("event_type", TextUtils.isEmpty(eventType) ? "" : eventType);
        args.put("token_type", "2");
        args.put("timestamp", timestamp);
        args.put("version", version);
        args.put("sign", sign);

        LogUtils.d("TGClient.Aliyun v5DeviceSyncToken", GsonUtils.toJson(args));
        getService().syncToken(toRequestBody(args)).enqueue(callback);
    }

    public static void verifyCaptcha(String scene, String validate_token, IDataBack<Object> callback){
        Map<String, Object> args = new HashMap<>();
        // An empty scene is sent as an empty string, and validate_token is passed through as
        // given.
        args.put("scene", TextUtils.isEmpty(scene) ? "" : scene);
        args.put("validate_token", validate_token);
        getService().verifyCaptcha(toRequestBody(args)).enqueue(callback);
    }


    public static void checkRealName(String realName, String idNo, IDataBack<Object> callback){
        Map<String, Object> args = new HashMap<>();
        // An empty name or id number is sent as an empty string rather than being left out.
        args.put("real_name", TextUtils.isEmpty(realName) ? "" : realName);
        args.put("id_no", TextUtils.isEmpty(idNo) ? "" : idNo);
        getService().checkRealName(toRequestBody(args)).enqueue(callback);
    }


    public static void getOwnApp(IDataBack<RecommendApp> back) {
        HashMap<String, Object> args = new HashMap<>();
        // Posts an empty JSON object {} as the body, and getOwnAppReward does the same.
        getService().getOwnApp(toRequestBody(args)).enqueue(back);
    }

    public static void trackOwnApp(String aid, String action, IDataBack<Object> back) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("aid", TextUtils.isEmpty(aid) ? "" : aid);
        // An empty aid or action is sent as an empty string.
        args.put("action", TextUtils.isEmpty(action) ? "" : action);
        getService().trackOwnApp(toRequestBody(args)).enqueue(back);
    }

    public static void getOwnAppReward(IDataBack<RecommendReward> back) {
        HashMap<String, Object> args = new HashMap<>();
        getService().getOwnAppReward(toRequestBody(args)).enqueue(back);
    }

    public static void uploadFile(File file, IDataBack<Photo> callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), file);
        builder.addFormDataPart("file", file.getName(), imageBody);
        MultipartBody multipartBody = builder.build();
        getService().uploadFile(multipartBody).enqueue(callback);
    }

    /**
     * Serializes the map with the shared Gson instance into a UTF-8 JSON body. A null map yields
     * {}.
     */
    public static RequestBody toRequestBody(Map<String, Object> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.getGson().toJson(map));
    }
}
