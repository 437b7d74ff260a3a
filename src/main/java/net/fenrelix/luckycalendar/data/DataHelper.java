/*
 * Process-wide static store for app, device, location and session data, backed by the "lucky_pref"
 * SPUtils file. init fills the app and channel fields and reads the first-open flag and saved
 * keys. Unless the install channel is lc_tt and the privacy flag is still unset, it then reads
 * device identifiers and asks Umeng for the OAID, checking the user with the server once the OAID
 * arrives. The getters for token, user, coordinates, city code and configs reload from preferences
 * when the value in memory is empty. The setters write both memory and preferences, and most of
 * them skip the write when the input is empty.
 */
package net.fenrelix.luckycalendar.data;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.JsonObject;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import net.fenrelix.answer.model.Configs;
import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.luckycalendar.api.ApiClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.model.CheckAppList;
import net.fenrelix.luckycalendar.model.RskInfo;
import net.fenrelix.luckycalendar.model.User;
import net.fenrelix.luckycalendar.support.ChannelUtils;
import net.fenrelix.luckycalendar.support.Handlers;
import net.fenrelix.tgwebview.helper.WebViewHelper;

import org.greenrobot.eventbus.EventBus;

public class DataHelper {
    /**
     * prefs must be initialized before configs, because static initializers run in source order
     * and loadConfigs reads prefs.
     */
    public static SPUtils prefs
            = SPUtils.getInstance("lucky_pref");

    /**
     * token and user are caches that fill lazily from preferences through getToken and getUser.
     */
    static String token;
    static User user;
    public static Context   context;

    /**
     * configs is loaded from saved JSON when the class is first used, so getConfigs has a value
     * even before init runs.
     */
    static Configs configs = loadConfigs();
    public static CheckAppList checkAppList;
    public static RskInfo rskInfo;

    public static boolean firstOpen = true;
    public static long firstInstallTime = 0;

    public static int env = 0;
    public static String refreshAliyun = "";
    public static String deviceId = "";
    public static String userAgent = "";

    public static String openUdid = "";
    public static String oaid = "";
    public static String imei = "";
    public static String imsi = "";
    public static String androidId = "";
    public static String deviceName = "";
    public static String deviceModel = "";
    public static String osVersion = "";
    public static String romName = "";
    public static String romVersion = "";
    public static String screenSize = "";
    public static String networkState = "";
    public static String cityCode = "";
    public static String lon = "";
    public static String lat = "";

    public static String appName = "";
    public static String appVersion = "";
    public static String packageName = "";
    public static String appId = "";
    public static String channelCode = "";
    public static String installChannel = "";
    public static long xTime = 0;
    public static String sKey = "";

    /**
     * All the steps share one try block. An exception at any point leaves the later fields at
     * their defaults and logs nothing.
     */
    public static void init(Context context, String appId, String appName) {
        try {
            DataHelper.context = context;

            DataHelper.appId = appId;
            DataHelper.appName = appName;
            DataHelper.appVersion = AppUtils.getAppVersionName();
            DataHelper.packageName = AppUtils.getAppPackageName();
            DataHelper.cityCode = getCityCode();
            DataHelper.lon = getLongitude();
            DataHelper.lat = getLatitude();

            String channelName = ChannelUtils.getChannel(context);
            // A null or empty channel is stored as "default".
            DataHelper.channelCode = TextUtils.isEmpty(channelName) ? "default" : channelName;

            // The install channel comes from the first lookup, and from the second only when the
            // first returns null or empty. isTtChannel compares against this value.
            channelName = com.bytedance.a.a.a_2.a(context);
            if (TextUtils.isEmpty(channelName)) {
                channelName = com.d.a.b.a_2.a(context);
            }
            DataHelper.installChannel = channelName;

            //检测APP列表
            checkAppList = loadCheckAppList();

            // On the first run l_first_open is written as false and the current time is saved, so
            // firstInstallTime stays the same on later launches.
            DataHelper.firstOpen = DataHelper.prefs.getBoolean("l_first_open", true);
            DataHelper.firstInstallTime = DataHelper.prefs.getLong("l_first_install_time", 0L);
            if (DataHelper.firstOpen) {
                DataHelper.prefs.put("l_first_open", false);
                DataHelper.firstInstallTime = System.currentTimeMillis();
                DataHelper.prefs.put("l_first_install_time", DataHelper.firstInstallTime);
            }

            DataHelper.xTime = DataHelper.prefs.getLong("l_x_time", 0L);
            DataHelper.sKey = DataHelper.prefs.getString("l_s_key", "");

            boolean privacyShowed = DataHelper.prefs.getBoolean("privacy_showed", false);

            // On the lc_tt install channel nothing below runs while privacy_showed is unset, so
            // every identifier field stays an empty string.
            if (DataHelper.isTtChannel() && !privacyShowed) {
                return;
            }

            // IMEI, IMSI and the phone device id are read only when READ_PHONE_STATE has been
            // granted.
            if (ActivityCompat.checkSelfPermission(DataHelper.context,
                    "android.permission.READ_PHONE_STATE")
                    == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                DataHelper.imei = PhoneUtils.getIMEI();
                DataHelper.imsi = PhoneUtils.getIMSI();
                DataHelper.androidId = PhoneUtils.getDeviceId();
            }

            // androidId falls back in this order: the phone device id, then ANDROID_ID, then
            // DeviceUtils' unique id. deviceId on the next lines is always ANDROID_ID, whatever
            // was chosen here.
            if (TextUtils.isEmpty(DataHelper.androidId)) {
                DataHelper.androidId = DeviceUtils.getAndroidID();
            }
            if (TextUtils.isEmpty(DataHelper.androidId)) {
                DataHelper.androidId = DeviceUtils.getUniqueDeviceId();
            }
            DataHelper.deviceId = DeviceUtils.getAndroidID();
            WebViewHelper web = WebViewHelper.getInstance(context);
            if (web != null && web.getUserAgent() != null) {
                DataHelper.userAgent = web.getUserAgent().toString();
            }
            DataHelper.openUdid = com.chelun.support.clutils.c.a_2.a(DataHelper.context);
            DataHelper.oaid = com.chelun.support.clutils.c.a_2.b(DataHelper.context);
            DataHelper.deviceName = DeviceUtils.getManufacturer();
            DataHelper.deviceModel = DeviceUtils.getModel();
            DataHelper.osVersion = DeviceUtils.getSDKVersionName();
            DataHelper.romVersion = RomUtils.getRomInfo().getVersion();
            DataHelper.romName = RomUtils.getRomInfo().getName();
            // A 1080 by 2340 screen gives "1080*2340".
            DataHelper.screenSize = ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight();
            // "1" means Wi-Fi is connected, and "2" covers every other case, including no
            // connection.
            DataHelper.networkState = NetworkUtils.isWifiConnected() ? "1" : "2";

            UMConfigure.getOaid(context, new OnGetOaidListener() {
                @Override
                public void onGetOaid(String oaid) {
                    // An empty OAID from Umeng keeps the value read earlier in init.
                    if (TextUtils.isEmpty(oaid)) {
                        return;
                    }
                    LogUtils.d("DataHelper", "oaid:" + oaid, DataHelper.oaid);
                    DataHelper.oaid = oaid;
                    // The upload is posted to the main handler, so checkUser is always called on
                    // the main thread, whichever thread delivers the OAID.
                    Handlers.mainHandler.post(() -> {
                        uploadOaid();
                    });
                }

                private void uploadOaid() {
                    // A failure is ignored and a success only logs. onSuccess casts the response
                    // to JsonObject.
                    ApiClient.checkUser(new IDataBack() {
                        @Override
                        public void onSuccess(Object data) {
                            onUploaded((JsonObject)data);
                        }

                        public void onUploaded(JsonObject data) {
                            LogUtils.d("DataHelper", "upload success oaid:" + DataHelper.oaid);
                        }

                        @Override
                        public void onFailure(Throwable t, int errCode, String errMessage) {

                        }
                    });
                }
            });
        } catch (Exception e) {
        }
    }

    public static void setToken(String token) {
        DataHelper.token = token;
        // The token is saved on every call, including null or empty values.
        DataHelper.prefs.put("l_token", DataHelper.token);
    }

    public static String getToken() {
        // An empty cache reloads l_token. After clearToken that key is gone, so SPUtils returns an
        // empty string.
        if (TextUtils.isEmpty(DataHelper.token)) {
            DataHelper.token = DataHelper.prefs.getString("l_token");
        }

        return DataHelper.token;
    }

    public static void clearToken() {
        DataHelper.prefs.remove("l_token");
        DataHelper.token = "";
    }

    public static void setUser(User user) {
        DataHelper.user = user;
        // A null user is stored as "", which getUser then skips. MessageEvent code 200 is posted
        // on every call, even when the user is null.
        String json = user != null ? GsonUtils.toJson(user) : "";
        DataHelper.prefs.put("l_user", json);

        EventBus.getDefault().post(new MessageEvent(200, user));
    }

    public static User getUser() {
        // Preferences are parsed only when no user is cached, and a stored "" leaves the result
        // null.
        if (DataHelper.user == null) {
            String json = DataHelper.prefs.getString("l_user");
            if (!TextUtils.isEmpty(json)) {
                DataHelper.user = GsonUtils.fromJson(json, User.class);
            }
        }

        return DataHelper.user;
    }

    public static String getUid() {
        User user = getUser();
        if (user != null) {
            return user.getUid();
        }

        return "";
    }

    // 获取上一次保存的纬度
    public static String getLatitude() {
        // While lat is empty, every call rereads the "lat" key.
        if (TextUtils.isEmpty(DataHelper.lat)) {
            DataHelper.lat = DataHelper.prefs.getString("lat", "");
        }
        return DataHelper.lat;
    }

    public static void setLatitude(String newLat) {
        DataHelper.lat = TextUtils.isEmpty(newLat) ? "" : newLat;

        if (!TextUtils.isEmpty(DataHelper.lat)) {
            DataHelper.prefs.put("lat", DataHelper.lat);
        }
    }

    // 获取上一次保存的经度
    public static String getLongitude() {
        if (TextUtils.isEmpty(DataHelper.lon)) {
            // Longitude is saved under the upper-case key "LON", which differs from "lat" in case.
            // Saved data depends on both spellings staying as they are.
            DataHelper.lon = DataHelper.prefs.getString("LON", "");
        }
        return DataHelper.lon;
    }

    public static void setLongitude(String newLon) {
        // Empty input clears memory but keeps the saved value. After setLongitude(""),
        // getLongitude reloads the old stored longitude.
        DataHelper.lon = TextUtils.isEmpty(newLon) ? "" : newLon;

        if (!TextUtils.isEmpty(DataHelper.lon)) {
            DataHelper.prefs.put("LON", DataHelper.lon);
        }
    }

    /**
     * Static holder for location parts. Only cityCode is read back from preferences (through
     * getCityCode). The other fields start empty in each process, even though their setters save
     * them.
     */
    public static class LocationInfo {
        public static String address = "";
        public static String province = "";
        public static String district = "";
        public static String adCode = "";
        public static String cityCode = "";
        public static String street = "";
        public static String poiName = "";
        public static String city = "";
        public static String locationType = "";

    }

    public static void setCity(String city) {
        LocationInfo.city = TextUtils.isEmpty(city) ? "" : city;
        if (!TextUtils.isEmpty(LocationInfo.city)) {
            DataHelper.prefs.put("city", LocationInfo.city);
        }
    }

    public static void setLocationType(String locationType) {
        LocationInfo.locationType = TextUtils.isEmpty(locationType) ? "" : locationType;
        if (!TextUtils.isEmpty(LocationInfo.locationType)) {
            DataHelper.prefs.put("locationType", LocationInfo.locationType);
        }
    }

    public static void setProvince(String province) {
        LocationInfo.province = TextUtils.isEmpty(province) ? "" : province;
        if (!TextUtils.isEmpty(LocationInfo.province)) {
            DataHelper.prefs.put("province", LocationInfo.province);
        }
    }

    public static void setDistrict(String district) {
        LocationInfo.district = TextUtils.isEmpty(district) ? "" : district;
        if (!TextUtils.isEmpty(LocationInfo.district)) {
            DataHelper.prefs.put("district", LocationInfo.district);
        }
    }

    public static void setAdCode(String adCode) {
        LocationInfo.adCode = TextUtils.isEmpty(adCode) ? "" : adCode;
        if (!TextUtils.isEmpty(LocationInfo.adCode)) {
            DataHelper.prefs.put("ad_code", LocationInfo.adCode);
        }
    }

    public static String getCityCode() {
        if (TextUtils.isEmpty(LocationInfo.cityCode)) {
            LocationInfo.cityCode = DataHelper.prefs.getString("city_code", "");
        }
        return LocationInfo.cityCode;
    }

    public static void setCityCode(String cityCode) {
        LocationInfo.cityCode = TextUtils.isEmpty(cityCode) ? "" : cityCode;
        // DataHelper.cityCode is updated only for non-empty input, so clearing the code leaves
        // that copy unchanged.
        if (!TextUtils.isEmpty(LocationInfo.cityCode)) {
            DataHelper.prefs.put("city_code", LocationInfo.cityCode);
            DataHelper.cityCode = LocationInfo.cityCode;
        }
    }

    public static void setStreet(String street) {
        LocationInfo.street = TextUtils.isEmpty(street) ? "" : street;
        if (!TextUtils.isEmpty(LocationInfo.street)) {
            DataHelper.prefs.put("street", LocationInfo.street);
        }
    }

    public static void setPoiName(String poiName) {
        LocationInfo.poiName = TextUtils.isEmpty(poiName) ? "" : poiName;
        if (!TextUtils.isEmpty(LocationInfo.poiName)) {
            DataHelper.prefs.put("poiName", LocationInfo.poiName);
        }
    }

    public static void setAddress(String address) {
        LocationInfo.address = TextUtils.isEmpty(address) ? "" : address;
        if (!TextUtils.isEmpty(LocationInfo.address)) {
            DataHelper.prefs.put("address", LocationInfo.address);
        }
    }

    /**
     * Reads cur_env, which no setter in this class writes.
     */
    public static int getCurEnv(int defaultEnv) {
        return DataHelper.prefs.getInt("cur_env", defaultEnv);
    }

    public static Configs getConfigs() {
        if (configs == null) {
            configs = loadConfigs();
        }
        return configs;
    }

    public static void setConfigs(Configs newConfigs) {
        // Null does not clear the configs. It restores the last saved configs, while non-null
        // configs are saved as JSON before they are used.
        if (newConfigs == null) {
            newConfigs = loadConfigs();
        } else {
            try {
                String json = GsonUtils.getGson().toJson(newConfigs);
                DataHelper.prefs.put("l_last_config", json);
                LogUtils.d("DataHelper", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        configs = newConfigs;
    }

    /**
     * Returns a fresh Configs when nothing is saved or parsing throws.
     */
    static Configs loadConfigs() {
        Configs aConfigs = new Configs();
        try {
            String json = DataHelper.prefs.getString("l_last_config", "");
            if (!TextUtils.isEmpty(json)) {
                aConfigs = GsonUtils.getGson().fromJson(json, Configs.class);
            }
        } catch (Exception e) {
        }

        return aConfigs;
    }

    /************************App检测****************************/

    public static void setCheckAppList(CheckAppList newCheckAppList) {
        // Null clears the list in memory but keeps the saved one, which loadCheckAppList returns
        // again on the next init.
        checkAppList = newCheckAppList;
        if (newCheckAppList == null) {
            return;
        }
        try {
            String json = GsonUtils.getGson().toJson(newCheckAppList);
            DataHelper.prefs.put("l_last_check_app_list", json);
            LogUtils.d("DataHelper", json);
        } catch (Exception e) {
        }
    }

    static CheckAppList loadCheckAppList() {
        CheckAppList aCheckAppList = new CheckAppList();
        try {
            String json = DataHelper.prefs.getString("l_last_check_app_list", "");
            if (!TextUtils.isEmpty(json)) {
                aCheckAppList = GsonUtils.getGson().fromJson(json, CheckAppList.class);
            }
        } catch (Exception e) {
        }
        return aCheckAppList;
    }

    public static String getUmengAppKey() {
        String appKey = MetaDataUtils.getMetaDataInApp("UMENG_APPKEY");
        // Falls back to the fixed literal when the manifest meta-data is missing or empty. The two
        // WeChat getters below work the same way.
        return TextUtils.isEmpty(appKey) ? "YOUR_UMENG_APPKEY" : appKey;
    }

    public static String getWxAppId() {
        String appId = MetaDataUtils.getMetaDataInApp("WX_APP_ID");
        return TextUtils.isEmpty(appId) ? "YOUR_WX_APP_ID" : appId;
    }

    public static String getWxAppSecret() {
        String appSecret = MetaDataUtils.getMetaDataInApp("WX_APP_SECRET");
        return TextUtils.isEmpty(appSecret) ? "YOUR_WX_APP_SECRET" : appSecret;
    }

    public static void setXTime(long xTime) {
        // Any value is saved as given, including 0.
        DataHelper.xTime = xTime;
        DataHelper.prefs.put("l_x_time", xTime);
    }

    public static void setSKey(String key) {
        // An empty key is ignored, so this setter cannot clear sKey.
        if (!TextUtils.isEmpty(key)) {
            DataHelper.sKey = key;
            DataHelper.prefs.put("l_s_key", key);
        }
    }

    public static boolean isTtChannel() {
        // The match ignores case, so "LC_TT" also counts. Before init sets installChannel, this
        // returns false.
        if ("lc_tt".equalsIgnoreCase(DataHelper.installChannel)) {
            return true;
        }

        return false;
    }

    public static boolean isPrivacyShowed() {
        // This is the same flag init checks before collecting identifiers.
        return prefs.getBoolean("privacy_showed",false);
    }

    public static void setPrivacyShowed() {
        prefs.put("privacy_showed",true);
    }

    public static String getSubApp(){
        return prefs.getString("sp_app_sub","");
    }

    public static void setSubApp(String subApp){
         // Null is stored as an empty string.
         String id = subApp ==null ? "":subApp;
         prefs.put("sp_app_sub",id);
    }
}
