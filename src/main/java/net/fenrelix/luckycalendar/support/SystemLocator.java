/*
 * Fetches the device position through Android's LocationManager and reports latitude and longitude
 * to one registered callback. A single lazily created instance holds the context, callback and
 * listener. setContext must be called before start, because requestLocation gets the location
 * service from that context. requestLocation prefers GPS, then network, and reports a last known
 * fix at once or falls back to a network request; it also subscribes for updates. The first update
 * stores the location, unsubscribes and notifies, and later starts only replay that stored
 * location.
 */
package net.fenrelix.luckycalendar.support;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.blankj.utilcode.util.LogUtils;

import java.util.List;

public class SystemLocator {

    /**
     * volatile makes the double-checked creation in getInstance hand a fully built object to other
     * threads.
     */
    private static volatile SystemLocator instance;
    private LocationManager locationManager;
    private Context context;

    /**
     * Static and shared through the single instance; notifyLocation reads it and does nothing
     * while it is null.
     */
    private static Location lastLocation;
    private LocationCallback callback;

    private SystemLocator() {
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public static SystemLocator getInstance() {
        if (instance == null) {
            synchronized (SystemLocator.class) {
                if (instance == null) {
                    instance = new SystemLocator();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Set only by the listener and never reset, so after the first update start() no longer asks
     * for new fixes.
     */
    private boolean locationReceived = false;

    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            locationReceived = true;
            lastLocation = location;
            // Unsubscribes after the first fix, so each subscription delivers a single update.
            locationManager.removeUpdates(this);
            notifyLocation();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    @SuppressLint("MissingPermission")
    private void requestLocation() {
        // Replays the stored location instead of requesting again once an update has arrived.
        if (locationReceived) {
            notifyLocation();
            return;
        }
        //获取地理位置管理器
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);

        String provider;
        // Only enabled providers are listed; with neither GPS nor network enabled, the method
        // returns without calling the callback.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            LogUtils.d(("LocationSystemUtils"), ("=====GPS_PROVIDER====="));
            provider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            LogUtils.d(("LocationSystemUtils"), ("=====NETWORK_PROVIDER====="));
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            LogUtils.d(("LocationSystemUtils"), ("=====NO_PROVIDER====="));
            return;
        }


        // A cached fix is reported right away and updates are still requested below, so the
        // callback can fire twice: once with the cached fix and once with the first new one.
        lastLocation = locationManager.getLastKnownLocation(provider);
        if (lastLocation != null) {
            LogUtils.d(("LocationSystemUtils"), ("==显示当前设备的位置信息=="));
            notifyLocation();
        } else {
            LogUtils.d(("LocationSystemUtils"), ("==Google服务被墙的解决办法=="));
            requestNetworkLocation();
        }

        //监视地理位置变化
        locationManager.requestLocationUpdates(provider, 5000, 10, locationListener);

    }

    private void notifyLocation() {
        if (lastLocation != null) {
            double latitude = lastLocation.getLatitude();//获取纬度
            double longitude = lastLocation.getLongitude();//获取经度
            if (callback != null) {
                callback.onGetLocation(latitude, longitude);
            }
        }
    }

    /**
     * Returns silently unless fine or coarse location permission is granted. Otherwise it
     * subscribes to network updates and reports the network's last known fix; if that fix is null,
     * notifyLocation skips the callback.
     */
    private void requestNetworkLocation() {
        LocationManager networkLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        networkLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10,
                locationListener);
        lastLocation = networkLocationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        notifyLocation();
    }

    public void start() {
        requestLocation();
        LogUtils.d(("LocationSystemUtils"), "startLocation...");
    }

    public interface LocationCallback {
        public void onGetLocation(double latitude, double longitude);
    }

}
