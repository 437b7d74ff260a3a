package net.fenrelix.luckycalendar.support;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.k;
import com.blankj.utilcode.util.q;

import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.luckycalendar.data.DataHelper;

import org.greenrobot.eventbus.EventBus;

public class AmapLocationUtils {

    static AMapLocationClient locationClient;
    static AMapLocationClientOption clientOption;

    public static void startLocation(Context context, AMapLocationListener listener) {
        q.a(("LocationUtils"), "startLocation...");
        if (null == locationClient) {
            locationClient = new AMapLocationClient(context);
            clientOption = new AMapLocationClientOption();
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            locationClient.setLocationOption(clientOption);
        }

        locationClient.a(aMapLocation -> {
            onLocationResult(listener, aMapLocation);
        });
        locationClient.a();
    }

    private static void onLocationResult(AMapLocationListener listener, AMapLocation aMapLocation) {
        q.a(("LocationUtils"), k.a(aMapLocation));
        if (aMapLocation != null) {
            if (aMapLocation.c() == 0) {
                DataHelper.setProvince(aMapLocation.h());
                DataHelper.setDistrict(aMapLocation.j());
                DataHelper.setAddress(aMapLocation.g());
                DataHelper.setStreet(aMapLocation.n());
                DataHelper.setCityCode(aMapLocation.k());
                DataHelper.setAdCode(aMapLocation.l());
                DataHelper.setPoiName(aMapLocation.m());
                DataHelper.setCity(aMapLocation.i());
                DataHelper.setLatitude("" + aMapLocation.getLatitude());
                DataHelper.setLongitude("" + aMapLocation.getLongitude());
                DataHelper.setLocationType("" + aMapLocation.a());
                EventBus.a().c(new MessageEvent(301, aMapLocation));
            }
        }

        if (null != listener) {
            listener.onLocationChanged(aMapLocation);
        }

        locationClient.b();

    }
}
