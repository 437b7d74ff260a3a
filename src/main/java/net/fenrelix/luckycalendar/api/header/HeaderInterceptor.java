/*
 * Decorates every outgoing OkHttp request with a JSON content type and with device and app
 * identity headers taken from DataHelper. Requests whose body is neither form nor multipart also
 * get an MD5 signature and the timestamp it covers. intercept copies the request into a builder,
 * adds the common headers first, then signs the sorted top-level primitive fields of the JSON
 * body, while addHeader drops empty values. Errors while building headers are logged, and the
 * request is still sent.
 */
package net.fenrelix.luckycalendar.api.header;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import net.fenrelix.answer.BaseApplication;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.data.DataHelper;
import net.fenrelix.luckycalendar.support.Md5Utils;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Response response;

        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();

        requestBuilder.header("Content-Type", "application/json");

        try {

            // This is a substring test on the encoded path, so "/user/login" and "/login/sms" both
            // count and both receive x-ua.
            boolean isLogin = request.url().encodedPath().contains("login");

            // 设置公共header部分，login接口额外添加ua
            addCommonHeaders(requestBuilder, isLogin);

            StringBuilder sbSign = new StringBuilder();

            // 表单和Multipart请求体不签名; 没有请求体时只签时间戳
            RequestBody requestBody = request.body();
            if (!(requestBody instanceof FormBody)
                    && !(requestBody instanceof MultipartBody)) {
                // 请求体为Json

                Buffer buffer = new Buffer();
                if (requestBody != null) requestBody.writeTo(buffer);
                // readUtf8 consumes only the buffered copy; the original body object stays on the
                // builder and is sent unchanged.
                String jsonStr = buffer.readUtf8();

                if (!TextUtils.isEmpty(jsonStr)) {

                    // If parsing throws, control jumps to the catch, so x-sign and x-timestamp are
                    // omitted while the common headers already added stay.
                    JsonObject jsonObject = GsonUtils.fromJson(jsonStr, JsonObject.class);
                    // json对象
                    if (jsonObject != null) {
                        // 请求体为JsonObject对象

                        // 按key排序
                        SortedMap<String, String> sortedObj = new TreeMap<>();

                        // TreeMap orders keys by case-sensitive String order, so "B" comes before
                        // "a".
                        Iterator<String> keys = jsonObject.keySet().iterator();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JsonElement jsonElement = jsonObject.get(key);
                            // Nested objects, arrays and JSON null are skipped, and numbers and
                            // booleans are signed in string form, e.g. 2 as "2".
                            if (!jsonElement.isJsonPrimitive()) {
                                continue;
                            }
                            JsonPrimitive jsonValue = jsonElement.getAsJsonPrimitive();
                            String value = jsonValue.getAsString();
                            sortedObj.put(key, value);
                        }

                        Iterator<String> sortedKeys = sortedObj.keySet().iterator();
                        while (sortedKeys.hasNext()) {
                            String nextKey = sortedKeys.next();

                            String nextVal = sortedObj.get(nextKey);
                            // An empty value drops the whole pair, so
                            // {"b":2,"a":"x","c":"","d":{}} yields "a=x&b=2&".
                            if (TextUtils.isEmpty(nextVal)) {
                                continue;
                            }

                            sbSign.append(nextKey);
                            sbSign.append("=");
                            sbSign.append(nextVal);
                            sbSign.append("&");
                        }

                    }

                }

                // The timestamp is local epoch seconds plus the DataHelper.xTime offset. This one
                // value is both signed and sent as x-timestamp, so the two always match.
                long timestamp = System.currentTimeMillis() / 1000 + DataHelper.xTime;

                // For the body above and timestamp T, this hashes "a=x&b=2&T&" followed by
                // DataHelper.sKey, and an empty body hashes "T&" plus the key.
                String localSign = Md5Utils.md5(sbSign.append(timestamp).append("&")
                        .append(DataHelper.sKey).toString());

                addHeader(requestBuilder, "x-sign", localSign);
                // 加入请求时间戳
                addHeader(requestBuilder, "x-timestamp", String.valueOf(timestamp));

            }


        } catch (Exception e) {
            LogUtils.d("HeaderInterceptor.RequestBody error", e.getMessage());
        }


        Request newRequest = requestBuilder.build();
        // This call sits outside the try, so I/O errors from the rest of the chain reach the
        // caller.
        response = chain.proceed(newRequest);

        return response;

    }

    /**
     * x-token is always present because "Bearer %s" is never empty; a null token is formatted as
     * "Bearer null".
     */
    void addCommonHeaders(Request.Builder requestBuilder, boolean isLogin) {
        // login接口添加ua
        if (isLogin) {
            addHeader(requestBuilder, "x-ua", DataHelper.userAgent);
        }

        addHeader(requestBuilder, "x-uid", DataHelper.getUid());
        addHeader(requestBuilder, "x-token", String.format("Bearer %s", DataHelper.getToken()));

        addHeader(requestBuilder, "x-android-id", DataHelper.androidId);
        addHeader(requestBuilder, "x-open-udid", DataHelper.openUdid);
        addHeader(requestBuilder, "x-oaid", DataHelper.oaid);
        addHeader(requestBuilder, "x-imei", DataHelper.imei);
        addHeader(requestBuilder, "x-imei-sub", DataHelper.imsi);
        addHeader(requestBuilder, "x-device-id", DataHelper.deviceId);
        addHeader(requestBuilder, "x-device-name", DataHelper.deviceName);
        addHeader(requestBuilder, "x-device-model", DataHelper.deviceModel);
        addHeader(requestBuilder, "x-os-version", DataHelper.osVersion);
        addHeader(requestBuilder, "x-rom-version", DataHelper.romVersion);
        addHeader(requestBuilder, "x-rom-name", DataHelper.romName);
        addHeader(requestBuilder, "x-screen-size", DataHelper.screenSize);
        addHeader(requestBuilder, "x-network", DataHelper.networkState);
        addHeader(requestBuilder, "x-city-code", DataHelper.cityCode);
        addHeader(requestBuilder, "x-lng", DataHelper.lon);
        addHeader(requestBuilder, "x-lat", DataHelper.lat);

        addHeader(requestBuilder, "x-app-id", DataHelper.appId);
        addHeader(requestBuilder, "x-app-version", DataHelper.appVersion);

        addHeader(requestBuilder, "x-pkg", DataHelper.packageName);
        addHeader(requestBuilder, "x-sc", DataHelper.channelCode);
        addHeader(requestBuilder, "x-sc2", DataHelper.installChannel);

        if (BaseApplication.instance != null) {
            addHeader(requestBuilder, "x-app-sub", BaseApplication.instance.getResources().getString(R.string.app_sub));
        }
    }

    /**
     * Null or empty values add no header. addHeader appends rather than replaces, so a name
     * already on the request gets a second value.
     */
    void addHeader(Request.Builder requestBuilder, String name, String val) {
        if (!TextUtils.isEmpty(val)) {
            requestBuilder.addHeader(name, val);
        }
    }
}
