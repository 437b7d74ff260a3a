/*
 * A Retrofit callback that unwraps a JsonObjectHolder, hands the data to onSuccess or reports
 * failure through onFailure(Throwable, int, String), then acts on the ext instructions in the
 * body. Bodyless responses and transport errors take the Retrofit onFailure, which reports code
 * 103 with a message from errorMessage. API errors report the body's own code and msg.
 */
package net.fenrelix.luckycalendar.api.model;

import android.os.Process;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.JsonParseException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.luckycalendar.data.DataHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public abstract class IDataBack<T> implements Callback<JsonObjectHolder<T>> {

    @Override
    public void onResponse(Call<JsonObjectHolder<T>> call, Response<JsonObjectHolder<T>> response) {
        if (response.body() == null) { // HTTP 错误时没有响应体
            onFailure(call, new HttpException(response));
            return;
        }

        // Success depends on the code inside the body, not the HTTP status, so any other body
        // code, e.g. 401, goes to onFailure with the body's msg.
        if (response.body().getCode() == 200) {
            onSuccess(response.body().getData());
        } else {
            LogUtils.e("Api Err", "Http Code: " + response.code()
                    + ", Api Code: " + response.body().getCode() + ", " + call.request().url());
            onFailure(new Exception(response.body().getMsg()), response.body().getCode(), response.body().getMsg());
        }

        // 扩展指令
        if (response.body().getExt() != null) {
            ExtInfo extInfo = response.body().getExt();
            LogUtils.d("Api Ext", call.request().url(), GsonUtils.toJson(extInfo));

            if (!TextUtils.isEmpty(extInfo.refresh_td)) {
                EventBus.getDefault().post(new MessageEvent(1000001, extInfo.refresh_td));
            }

            if (!TextUtils.isEmpty(extInfo.refresh_aliyun)) {
                EventBus.getDefault().post(new MessageEvent(1000002, extInfo.refresh_aliyun));
                // The value is also stored in DataHelper.refreshAliyun, beyond the posted event.
                DataHelper.refreshAliyun = extInfo.refresh_aliyun;
            }

            if (!TextUtils.isEmpty(extInfo.get_own_app)) {
                EventBus.getDefault().post(new MessageEvent(1000003, extInfo.get_own_app));
            }

            // A null field compares false here, so a missing flag does nothing.
            if ("1".equalsIgnoreCase(extInfo.user_chk)) {
                EventBus.getDefault().post(new MessageEvent(1000004, 1));
            }

            if ("1".equalsIgnoreCase(extInfo.exit)) {
                Process.killProcess(Process.myPid());
            }
        }
    }

    @Override
    public void onFailure(Call<JsonObjectHolder<T>> call, Throwable t) {
        LogUtils.e("Api Err", t.getMessage() + ", " + call.request().url());
        onFailure(t, 103, errorMessage(t));
    }

    public static String errorMessage(Throwable e) {
        String errormsg = "未知错误";
        // The first matching type wins, and anything else, such as an IOException that is neither
        // host nor timeout, keeps the unknown-error default.
        if (e instanceof HttpException) {
            errormsg = convertStatusCode((HttpException) e);
        } else if (e instanceof UnknownHostException) {
            errormsg = "网络不可用";
        } else if (e instanceof SocketTimeoutException) {
            errormsg = "请求网络超时";
        } else if (e instanceof ParseException || e instanceof JSONException
                || e instanceof JsonParseException) {
            errormsg = "数据解析错误";
        } else if (e instanceof NullPointerException) {
            errormsg = ("请求失败");
        }

        return errormsg;
    }

    private static String convertStatusCode(HttpException httpException) {
        String msg = "";
        // 502 gives the server-error text, 404 the client-error text and 304 the redirect text
        // ending in 304. Other codes, such as 200 with a null body, use the exception's message.
        if (httpException.code() >= 500 && httpException.code() < 600) {
            msg = "服务器处理请求出错";
        } else if (httpException.code() >= 400 && httpException.code() < 500) {
            msg = "服务器无法处理请求";
        } else if (httpException.code() >= 201 && httpException.code() < 400) {
            //除了200，都给错误提示，因为会存在的304,302之类的
            msg = "请求被重定向到其他页面：" + httpException.code();
        } else {
            msg = httpException.message();
        }
        return msg;
    }

    public abstract void onFailure(Throwable t, int code, String msg);

    public abstract void onSuccess(T data);

}
