// Stand-in for Amap's location client (not served by any registry; location is a device service), under the
// obfuscated names the code calls. a() reports Android's LocationManager last fix (gps, else network) to the
// listener; the error code is 12 when there is none or no permission.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    /** sets the listener */
    public void a(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** starts locating */
    public void a() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
        }
        if (listener != null) {
            listener.onLocationChanged(new AMapLocation(location, location == null ? 12 : 0));
        }
    }

    /** stops locating */
    public void b() {
    }
}
