// Stand-in for Amap's location result (not served by any registry), under the obfuscated names the code calls.
// Built from Android's last fix; the address fields stay empty: there is no geocoding service here.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation {
    private final int errorCode;
    private final String provider;
    private final double latitude;
    private final double longitude;

    AMapLocation(Location location, int errorCode) {
        this.errorCode = errorCode;
        this.provider = location == null ? null : location.getProvider();
        this.latitude = location == null ? 0 : location.getLatitude();
        this.longitude = location == null ? 0 : location.getLongitude();
    }

    /** location type: the system provider of the fix */
    public String a() {
        return provider;
    }

    /** error code, 0 when located */
    public int c() {
        return errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** address */
    public String g() {
        return null;
    }

    /** province */
    public String h() {
        return null;
    }

    /** city */
    public String i() {
        return null;
    }

    /** district */
    public String j() {
        return null;
    }

    /** city code */
    public String k() {
        return null;
    }

    /** area code */
    public String l() {
        return null;
    }

    /** poi name */
    public String m() {
        return null;
    }

    /** street */
    public String n() {
        return null;
    }
}
