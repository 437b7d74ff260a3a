// Stand-in for Amap's location client options (not served by any registry); the stand-in has one way to locate.
package com.amap.api.location;

public class AMapLocationClientOption {
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public enum AMapLocationMode {
        Battery_Saving
    }
}
