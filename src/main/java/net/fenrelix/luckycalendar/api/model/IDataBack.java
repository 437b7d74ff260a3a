package net.fenrelix.luckycalendar.api.model;

import android.os.Process;
import android.text.TextUtils;

import b.b_2;
import b.d;
import b.h;
import b.r;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.q;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.luckycalendar.data.DataHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public abstract class IDataBack<T> implements d<JsonObjectHolder<T>> {

    @Override
    public void onResponse(b_2<JsonObjectHolder<T>> call, r<JsonObjectHolder<T>> response) {

        if (response.d().getCode() == 200) {
            onSuccess(response.d().getData());
        } else {
            q.c("Api Err", "Http Code: " + response.a()
                    + ", Api Code: " + response.d().getCode() + ", " + call.d().url());
            onFailure(new Exception(response.d().getMsg()), response.d().getCode(), response.d().getMsg());
        }

        // 扩展指令
        if (response.d().getExt() != null) {
            ExtInfo extInfo = response.d().getExt();
            q.a("Api Ext", call.d().url(), GsonUtils.toJson(extInfo));

            if (!TextUtils.isEmpty(extInfo.refresh_td)) {
                EventBus.a().c(new MessageEvent(1000001, extInfo.refresh_td));
            }

            if (!TextUtils.isEmpty(extInfo.refresh_aliyun)) {
                EventBus.a().c(new MessageEvent(1000002, extInfo.refresh_aliyun));
                DataHelper.placeholder = extInfo.refresh_aliyun;
            }

            if (!TextUtils.isEmpty(extInfo.get_own_app)) {
                EventBus.a().c(new MessageEvent(1000003, extInfo.get_own_app));
            }

            if ("1".equalsIgnoreCase(extInfo.user_chk)) {
                EventBus.a().c(new MessageEvent(1000004, Integer.valueOf(1)));
            }

            if ("1".equalsIgnoreCase(extInfo.exit)) {
                Process.killProcess(Process.myPid());
            }
        }
    }

    @Override
    public void onFailure(b_2<JsonObjectHolder<T>> call, Throwable t) {
        q.c("Api Err", t.getMessage() + ", " + call.d().url());
        onFailure(t, 103, exceptionHandler(t));
    }

    public static String exceptionHandler(Throwable e) {
        String errormsg = "未知错误";
        if (e instanceof h) {
            errormsg = convertStatusCode((h) e);
        } else if (e instanceof UnknownHostException) {
            errormsg = "网络不可用";
        } else if (e instanceof SocketTimeoutException) {
            errormsg = "请求网络超时";
        } else if (e instanceof ParseException || e instanceof JSONException
                || e instanceof JSONException) {
            errormsg = "数据解析错误";
        } else if (e instanceof NullPointerException) {
            errormsg = ("请求失败");
        }

        return errormsg;
    }

    private static String convertStatusCode(h httpException) {
        String msg = "";
        if (httpException.a() >= 500 && httpException.a() < 600) {
            msg = "服务器处理请求出错";
        } else if (httpException.a() >= 400 && httpException.a() < 500) {
            msg = "服务器无法处理请求";
        } else if (httpException.a() >= 201 && httpException.a() < 400) {
            //除了200，都给错误提示，因为会存在的304,302之类的
            msg = "请求被重定向到其他页面：<" + 399;
        } else {
            msg = httpException.b();
        }
        return msg;
    }

    public abstract void onFailure(Throwable t, int code, String msg);

    public abstract void onSuccess(T data);

}
