// Stand-in for Amap's location listener (com.amap.api.location, not served by any registry).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
