/*
 * Starts a location request through a single shared AMapLocationClient, saves a usable result into
 * DataHelper and then passes it on. startLocation creates the client and its battery-saving option
 * on the first call only, and reuses them on later calls. onLocationResult saves the fields and
 * posts a MessageEvent with code 301 on the default EventBus. It then forwards the raw result to
 * the optional listener and calls b() on the client.
 */
package net.fenrelix.luckycalendar.support;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;

import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.luckycalendar.data.DataHelper;

import org.greenrobot.eventbus.EventBus;

public class AmapLocationUtils {

    /**
     * Shared across calls and created lazily; onLocationResult uses it without a null check, which
     * works because it only runs after startLocation has set it.
     */
    static AMapLocationClient locationClient;
    static AMapLocationClientOption clientOption;

    public static void startLocation(Context context, AMapLocationListener listener) {
        LogUtils.d(("LocationUtils"), "startLocation...");
        if (null == locationClient) {
            locationClient = new AMapLocationClient(context);
            clientOption = new AMapLocationClientOption();
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            locationClient.setLocationOption(clientOption);
        }

        // Each call hands a(...) a new lambda that captures this call's listener and routes
        // whatever arrives to onLocationResult.
        locationClient.a(aMapLocation -> {
            onLocationResult(listener, aMapLocation);
        });
        locationClient.a();
    }

    private static void onLocationResult(AMapLocationListener listener, AMapLocation aMapLocation) {
        LogUtils.d(("LocationUtils"), GsonUtils.toJson(aMapLocation));
        if (aMapLocation != null) {
            // Fields are saved and the event is posted only when c() returns 0; the listener still
            // gets the result in every case, so it must handle the other values itself.
            if (aMapLocation.c() == 0) {
                DataHelper.setProvince(aMapLocation.h());
                DataHelper.setDistrict(aMapLocation.j());
                DataHelper.setAddress(aMapLocation.g());
                DataHelper.setStreet(aMapLocation.n());
                DataHelper.setCityCode(aMapLocation.k());
                DataHelper.setAdCode(aMapLocation.l());
                DataHelper.setPoiName(aMapLocation.m());
                DataHelper.setCity(aMapLocation.i());
                // Latitude, longitude and the value of a() are stored as strings built by
                // concatenation, so a latitude of 31.2 is saved as "31.2".
                DataHelper.setLatitude("" + aMapLocation.getLatitude());
                DataHelper.setLongitude("" + aMapLocation.getLongitude());
                DataHelper.setLocationType("" + aMapLocation.a());
                EventBus.getDefault().post(new MessageEvent(301, aMapLocation));
            }
        }

        if (null != listener) {
            listener.onLocationChanged(aMapLocation);
        }

        locationClient.b();

    }
}
