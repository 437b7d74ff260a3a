/*
 * Runs one device data collection pass and turns it into a profile string. collect loads the
 * native helper, registers sensors and a broadcast receiver, and waits up to ten seconds on a
 * latch handed to a CollectWaitTask. It then builds the collected data and posts it through
 * requestProfile, and its finally block unregisters everything and counts down the caller's latch.
 * requestProfile sets profileReceived, refused, failedResult and cachedProfile from the server
 * reply. getProfile reads those fields to return a stored refusal, a locally saved profile, a
 * fresh request result or the cached profile. FMAgent.mStatus is shared state that each step
 * updates.
 */
package cn.zenbedex.android.profile;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.zenbedex.android.background.BackgroundScheduler;
import cn.zenbedex.android.common.AsyncRunner;
import cn.zenbedex.android.common.util.StorageUtil;
import cn.zenbedex.android.common.util.Tracer;
import cn.zenbedex.android.options.CollectOptions;
import cn.zenbedex.android.options.SensorConfig;
import cn.zenbedex.android.collect.DataCollector;
import cn.zenbedex.android.profile.collect.ProfileSync;
import cn.zenbedex.android.profile.collect.SensorDataListener;
import cn.zenbedex.android.profile.config.Constants;
import cn.zenbedex.android.profile.config.PayloadKeys;
import cn.zenbedex.android.profile.config.RuntimeConfig;
import cn.zenbedex.android.profile.net.HttpHelper;
import cn.zenbedex.android.profile.receiver.StateReceiver;
import cn.zenbedex.android.profile.util.DebugUtil;
import cn.zenbedex.android.profile.util.ProfileCodec;
import cn.zenbedex.android.shell.FMAgent;
import cn.zenbedex.android.shell.common.ErrorCode;
import cn.zenbedex.android.shell.common.ErrorCollector;
import cn.zenbedex.android.shell.common.HelperJNI;
import cn.zenbedex.android.shell.util.LocalStore;
import cn.zenbedex.android.shell.util.PayloadEncoder;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【数据采集的启动入口】
 */
public class ProfileCollector {

    /**
     * Static, so every instance shares the context from the latest collect call; requestProfile
     * uses it for the debug check and for local storage.
     */
    private static Context appContext;
    DataCollector collector; // 采集器
    /**
     * Profile field taken from the last accepted reply; getProfile returns it once profileReceived
     * is set or when requests are demoted.
     */
    private String cachedProfile;
    /**
     * Set just before the built data is sent, so elapsedMs measures request time rather than
     * collection time; if collect fails earlier, the previous value is kept.
     */
    private long timerStart = 0L;
    private long elapsedMs = 0L;
    /**
     * Set only by an accepted reply and reset at the start of each collect, so getProfile requests
     * again until a pass succeeds.
     */
    private boolean profileReceived = false;
    /**
     * Together with failedResult, marks a reply whose status matched the refusal value; getProfile
     * then returns that raw reply unchanged.
     */
    private boolean refused = false;
    private String failedResult = "";
    /**
     * Replaced on each requestProfile call, so it always holds the id of the most recent request.
     */
    public static String requestId = "";
    public static long startTime;

    // 包内访问 requestProfile 的入口
    static String callRequestProfile(ProfileCollector profileCollector, byte[] data) throws Exception {
        // Lets other code in this package trigger the private request with data it already holds.
        return profileCollector.requestProfile(data);
    }

    /**
     *
     * @param context
     * @param extra 未使用
     * @param countDownLatch 采集结束后计数减一
     * @param options 采集配置，包含传感器开关
     */
    public void collect(Context context, String extra, CountDownLatch countDownLatch, CollectOptions options) {
        // Cleared first so that a success from an earlier pass is not reported for this one.
        profileReceived = false;
        appContext = context;
        FMAgent.mStatus = FMAgent.STATUS_COLLECTING; // 采集中
        ErrorCollector.clear(ErrorCode.ERROR_SHORT_INTERVAL);

        if(appContext != null) {
            // If the first native call throws, the library is loaded and the call is retried once;
            // a second failure is swallowed so collection still goes ahead.
            try {
                HelperJNI.exprot(21, new Object[]{appContext});
            } catch(Throwable e) {
                // 调用失败时加载本地库后重试
                try {
                    System.loadLibrary(ProfileCollector.unscramble("4a0d750476156d", 44));
                    HelperJNI.exprot(21, new Object[]{appContext});
                } catch(Throwable ex) {
                }
            }
        }

        Tracer.mark(unscramble("6a15551c560d4d431e54111f5d1c5319174a115c115a075a", 20));
        // These stay null until registration succeeds, so the finally block only unregisters what
        // was actually registered.
        StateReceiver registeredReceiver = null;
        SensorDataListener sensorListener = null;
        SensorManager sensorManager = null;

        try {
            collector = DataCollector.getInstance(context);
            // The listener's shared state is reset before new listeners are registered, so
            // readings from an earlier pass are not mixed in.
            if(RuntimeConfig.sensorEnabled) {
                SensorDataListener.reset();
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                sensorListener = new SensorDataListener();

                // 注册传感器监听
                registerSensors(sensorManager, sensorListener, options);
            }

            IntentFilter deviceStateFilter = new IntentFilter();
            deviceStateFilter.addAction(unscramble("5f726b6476627b283d212e373d212e36656d637c2f332d24302231624a645b79577e426b53", 71));
            StateReceiver receiver = new StateReceiver();
            context.registerReceiver(receiver, deviceStateFilter, null, null);
            registeredReceiver = receiver; // 注册成功后才需要注销

            startTime = System.currentTimeMillis();
            // CollectWaitTask counts this latch down; shutting the executor down right after
            // submitting lets its thread end when the task finishes, without blocking here.
            CountDownLatch collectDone = new CountDownLatch(1);

            ExecutorService executorService = Executors.newSingleThreadExecutor(); // 单线程的线程池
            executorService.execute(new CollectWaitTask(this, options, collectDone));
            executorService.shutdown();
            try {
                // The await result is ignored, so after a timeout the data is built from whatever
                // has been collected by then.
                collectDone.await(10000L, TimeUnit.MILLISECONDS); // 最多等待10秒
            } catch(Throwable ignored) {

            }

            collector.finishCollect();
            byte[] data = collector.buildData();
            // A null build becomes an exception that the generic handler below records as
            // ERROR_PROFILE_FAILED with status FAILED.
            if(data == null) {
                throw new Exception(unscramble("5a7d7168302d3b202a2b232f3e293f677960716578643c653c65", 66));
            }
            // Recorded before sending and cleared at the end of requestProfile, so it stays in the
            // error list only when the request throws.
            ErrorCollector.record(ErrorCode.ERROR_PROFILE_DELAY, unscramble("6e5a4d5342564b130f12061f1e", 66));
            timerStart = System.currentTimeMillis();

            // When demoted, no request is made and mStatus keeps the collecting value set above.
            if(RuntimeConfig.demoted){ // 已降级时不请求
                ErrorCollector.record(ErrorCode.ERROR_ALWAYS_DEMOTION, unscramble("7f7c5a6a42601124102c12370f310e", 107));
            }else{
                requestProfile(data);
            }
        }
        catch(JSONException jsonException) {
            // A JSONException here comes from parsing the server reply inside requestProfile.
            refused = false;
            FMAgent.mStatus = FMAgent.STATUS_FAILED;
            ErrorCollector.record(ErrorCode.ERROR_JSONERROR, "");
        } catch(Throwable throwable) {
            refused = false;
            FMAgent.mStatus = FMAgent.STATUS_FAILED;
            JSONObject errorInfo = ErrorCollector.describe(throwable);
            ErrorCollector.recordJson(ErrorCode.ERROR_PROFILE_FAILED, errorInfo);
        } finally {
            elapsedMs = System.currentTimeMillis() - timerStart;
            if(registeredReceiver != null) {
                context.unregisterReceiver(registeredReceiver);
            }
            if(RuntimeConfig.sensorEnabled &&
                    sensorManager != null && sensorListener != null) { // 停止传感器
                sensorManager.unregisterListener(sensorListener);
            }

            // Counted down in finally, so a waiting caller is released on success, failure and
            // demotion alike.
            if(countDownLatch != null) {
                countDownLatch.countDown();
            }

            // 回调 mfmCallBack
            if(FMAgent.mfmCallBack != null) {
                // The callback receives getProfile's result, which can trigger another request if
                // this pass received no profile.
                FMAgent.mfmCallBack.onEvent(getProfile(context));
            }
        }
    }

    /**
     * 生成唯一采集ID 规则：时间戳+随机数
     * @return 采集ID
     */
    private String createRequestId() {

        // nextInt(999999) gives 0 to 999998; values under 100000 are lifted by 100000, so the
        // suffix always has six digits, for example 42 becomes 100042, appended directly after the
        // millisecond timestamp.
        int rand = new Random().nextInt(999999);
        if(rand < 100000) {
            rand += 100000;
        }
        return (System.currentTimeMillis() + "") +"" +rand;
    }

    /**
     * 注册传感器监听器
     * 参数一：安卓系统的传感器管理器 ， 参数二 传感器变化接收器 ，参数三 采集配置
     * @param sensorManager
     * @param sensorListener
     * @param options
     */
    private void registerSensors(SensorManager sensorManager, SensorDataListener sensorListener, CollectOptions options) {
        SensorConfig config = options.getSensorConfig();
        // Missing manager or listener means no sensors are registered and collect continues
        // without sensor data.
        if (sensorManager == null || sensorListener == null) {
            return;
        }

        // 高于 API 30 时使用普通采样频率
        int collectInterval = SensorManager.SENSOR_DELAY_FASTEST;
        // SDK_INT above R (API 30), that is API 31 or later, registers at the normal rate instead
        // of the fastest.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R){
            collectInterval = SensorManager.SENSOR_DELAY_NORMAL;
        }
        // Accelerometer, gravity and orientation are always registered; light, magnetic field and
        // gyroscope only when there is no config or the config enables them. Sensors the device
        // lacks are skipped, and an exception stops registration while keeping listeners already
        // added.
        try{
            Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if(accelerometerSensor != null) {
                sensorManager.registerListener(sensorListener, accelerometerSensor, collectInterval);
            }
            Sensor gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            if(gravitySensor != null) {
                sensorManager.registerListener(sensorListener, gravitySensor, collectInterval);
            }
            // 没有配置时默认注册
            if(config == null || config.isLightEnabled()) {
                Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT); // 光线传感器
                if(lightSensor != null) {
                    sensorManager.registerListener(sensorListener, lightSensor, collectInterval);
                }
            }

            if(config == null || config.isMagneticEnabled()) {
                Sensor magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD); // 磁场传感器
                if(magneticFieldSensor != null) {
                    sensorManager.registerListener(sensorListener, magneticFieldSensor, collectInterval);
                }
            }
            if(config == null || config.isGyroscopeEnabled()) {
                Sensor gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE); // 陀螺仪传感器
                if(gyroscopeSensor != null) {
                    sensorManager.registerListener(sensorListener, gyroscopeSensor, collectInterval);
                }
            }
            Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION); // 方向传感器
            if(orientationSensor != null) {
                sensorManager.registerListener(sensorListener, orientationSensor, collectInterval);
            }
        } catch(Exception exception) {

        }
    }

    /**
     * 请求特征值
     * @param data
     * @return
     * @throws Exception
     */
    private String requestProfile(byte[] data) throws Exception {
        // Used only for the duration printed in the debug log.
        long startMillis = System.currentTimeMillis();
        FMAgent.mStatus = FMAgent.STATUS_PROFILING;
        String dfpEnvironment = FMAgent.CURRENT_ENV;
        Map<String, String> header = new HashMap<>();
        // Both header names come from unscramble; the values are the client key and the SDK
        // version.
        header.put(unscramble("4e3a633c79376e", 17), RuntimeConfig.clientKey);
        header.put(unscramble("486661677b617a", 79), Constants.VERSION);

        // A custom host plus PROFILE_PATH takes priority; otherwise the sandbox environment
        // selects SANDBOX_URL and any other value keeps PRODUCTION_URL.
        String url = Constants.PRODUCTION_URL;
        if(!TextUtils.isEmpty(RuntimeConfig.customHost)) {
            url = RuntimeConfig.customHost + Constants.PROFILE_PATH;
        }else {
            if(FMAgent.ENV_SANDBOX.equals(dfpEnvironment)) {
                url = Constants.SANDBOX_URL;
            } else if(FMAgent.ENV_PRODUCTION.equals(dfpEnvironment)) {
                url = Constants.PRODUCTION_URL;
            }
        }

        requestId = createRequestId();
        String result;
        // Target precedence: customUrl, then overrideUrl with mirrorUrl, overrideUrl alone, the
        // computed url with mirrorUrl, and finally the computed url. Only the first post's reply
        // is used; mirror replies are discarded.
        if(!TextUtils.isEmpty(RuntimeConfig.customUrl)){
            if (RuntimeConfig.customUrlSandbox) {
                result = HttpHelper.post(RuntimeConfig.customUrl, header, data, 1);
            } else {
                result = HttpHelper.post(RuntimeConfig.customUrl, header, data, 0);
            }
            long endMillis = System.currentTimeMillis(); // 在请求完成后获取结束时间
            if (DebugUtil.isDebugEnabled(appContext)) {
                Log.i(unscramble("6a55", 127), unscramble("6a18597d2c7a320b", 62) + HttpHelper.describeRequest(RuntimeConfig.customUrl, header) + unscramble("1ec573f5df", 48) + unscramble("7670487438073f122c14586045644d1c", 86) + timerStart + unscramble("126b306b341b51105b742f692b6153", 53) + endMillis + unscramble("122f302f345f57534b543f2022242a5c", 113) + (endMillis - startMillis));
            }
        } else if (!TextUtils.isEmpty(RuntimeConfig.overrideUrl) && !TextUtils.isEmpty(RuntimeConfig.mirrorUrl)) {
            result = HttpHelper.post(RuntimeConfig.overrideUrl, header, data, 2);
            HttpHelper.post(RuntimeConfig.mirrorUrl, header, data, 0);
        }else if (!TextUtils.isEmpty(RuntimeConfig.overrideUrl)) {
            result = HttpHelper.post(RuntimeConfig.overrideUrl, header, data, 0);
        }else if(!TextUtils.isEmpty(RuntimeConfig.mirrorUrl)){

            result = HttpHelper.post(url, header, data, 2);
            HttpHelper.post(RuntimeConfig.mirrorUrl, header, data, 0);
        }else {
            result = HttpHelper.post(url, header, data, 2);
        }
        // A reply that is not JSON throws JSONException to the caller.
        JSONObject response = new JSONObject(result); // 解析json
        // Compares the reply's status field with the accepted value; only this branch sets
        // profileReceived and fills cachedProfile.
        if (unscramble("0e4d30", 119).equals(response.optString(unscramble("5d386839", 14)))) {
            profileReceived = true;
            refused = false;
            FMAgent.mStatus = FMAgent.STATUS_SUCCESSFUL;
            JSONObject json = response.optJSONObject(unscramble("4c3a643c7d24", 23));

            if(json != null) {
                cachedProfile = json.optString(unscramble("4a53705d7b7a56", 114));
                // The converted form is saved under PROFILE_STORAGE_KEY only while local caching
                // is enabled.
                if(!RuntimeConfig.cacheDisabled) { // 开启本地缓存时转换后保存
                    String prof = ProfileCodec.convert(cachedProfile);
                    StorageUtil.save(appContext, Constants.PROFILE_STORAGE_KEY, prof);
                }
            }

            ProfileSync.getInstance().onProfileSuccess(appContext);
        } else if (unscramble("0f6b35", 80).equals(response.optString(unscramble("5d046805", 50)))) {
            FMAgent.mStatus = FMAgent.STATUS_FAILED;
            refused = true;
            failedResult = result;
        } else {
            // Any other status is recorded together with the full reply text.
            refused = false;
            FMAgent.mStatus = FMAgent.STATUS_FAILED;
            ErrorCollector.record(ErrorCode.ERROR_PROFILE_FAILED, result);
        }

        // Reached only when post and parse succeed, so a thrown request leaves the delay error
        // set.
        ErrorCollector.clear(ErrorCode.ERROR_PROFILE_DELAY);
        return result;
    }

    /**
     * 构建加密的请求体
     * @param data 原始数据
     * @return
     * @throws JSONException
     */
    private String buildPayload(String data) throws JSONException {
        // Wraps the data with mode 1, the version and every recorded error under "e", then encodes
        // the whole object with the configured key.
        JSONObject wrapper = new JSONObject();
        wrapper.put(PayloadKeys.KEY_MODE, 1);
        wrapper.put(PayloadKeys.KEY_VERSION, Constants.VERSION);
        wrapper.put("e", ErrorCollector.collectAll());
        wrapper.put(PayloadKeys.KEY_DATA, data);
        return PayloadEncoder.encode(wrapper, RuntimeConfig.encryptKey);
    }

    /**
     * 异步执行 ProfileSaveTask
     */
    private void startProfileSave() {
        try {
            // Scheduling errors are swallowed so that profile retrieval is never interrupted by
            // the save task.
            AsyncRunner.run(new ProfileSaveTask(this));
        } catch(Throwable throwable) {
            // 忽略错误
        }
    }

    /**
     * getProfile ~ 获取特征值
     * @param context
     * @return
     */
    public String getProfile(Context context) {
        try {
            // Integer division truncates, so 1.9 days since init gives delta 1.
            int delta = (int) ((System.currentTimeMillis() - FMAgent.mStartInitTime) / 86400000L); // 毫秒转换天数
            // After more than 15 days the agent re-initialises in production and sleeps 2.5
            // seconds before continuing.
            if(delta > 15 && context != null) { // 超过15天时重新初始化
                FMAgent.init(context, FMAgent.ENV_PRODUCTION);
                Thread.sleep(2500L);
            }

            // A stored refusal wins over every other path, including the cached profile.
            if(refused && !TextUtils.isEmpty(failedResult)) { // 返回服务端的失败结果
                return failedResult;
            }
            if(!profileReceived && !RuntimeConfig.demoted) { // 已降级时不请求
                String result;
                if(!RuntimeConfig.cacheDisabled) {
                    // A non-empty local profile is converted and returned at once, and a
                    // background save is started.
                    String localProfile = LocalStore.read(context); // 从本地读取
                    if(!TextUtils.isEmpty(localProfile)) {
                        String converted = ProfileCodec.convert(localProfile);
                        startProfileSave();
                        return converted; // 直接返回
                    }

                    byte[] data = collector.getData();
                    result = requestProfile(data);
                    // On the cache path the save task runs only after a failed request; with
                    // caching disabled it runs after every request.
                    if(FMAgent.mStatus.equals(FMAgent.STATUS_FAILED)) {
                        startProfileSave();
                    }
                } else {
                    byte[] data = collector.getData();
                    result = requestProfile(data);
                    startProfileSave();
                }
                // The raw reply, including failure replies, is returned as the prefix followed by
                // URL-safe Base64 without line wraps or padding.
                String encoded = Constants.PROFILE_PREFIX
                        + Base64.encodeToString(result.getBytes(Constants.CHARSET), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

                // 1 至 14 天内重新初始化生产环境
                if(delta >= 1 && delta < 15 && context != null) {
                    FMAgent.init(context, FMAgent.ENV_PRODUCTION);
                }

                Tracer.mark(unscramble("793e566a1464196611522c5f3b0768017e01781778", 38));
                return encoded;
            } else {
                // Reached after success or when demoted; it can be null if demoted before any
                // profile arrived.
                return cachedProfile;
            }

        }
        catch(Throwable throwable) {
            // Any failure sets status FAILED and returns the error description text in place of a
            // profile.
            FMAgent.mStatus = FMAgent.STATUS_FAILED;
            return ErrorCollector.describe(throwable).toString();
        }
    }

    /**
     * 在后台调度 BackgroundTask
     */
    public static void startBackground() {
        // Hands a new BackgroundTask to the scheduler; the timing is left to BackgroundScheduler.
        BackgroundScheduler.schedule(new BackgroundTask());
    }

    /**
     * 解码混淆的字符串
     * @param text
     * @param key
     * @return
     */
    public static String unscramble(String text, int key) {
        // Turns hex pairs into bytes, XORs the first byte with 0x3e and each later byte with the
        // previous input byte and a key-derived mask. Any exception, such as an empty input
        // failing at bytes[0], leaves "" as the result.
        String ret = "";
        try {
            // An odd trailing hex character is ignored.
            int length = text.length() / 2;
            char[] chars = text.toCharArray();
            byte[] bytes = new byte[length];

            for(int n = 0; n < length; ++n) {
                bytes[n] = (byte)("0123456789abcdef".indexOf(chars[n * 2]) << 4 |
                        "0123456789abcdef".indexOf(chars[n * 2 + 1]));
            }

            // For example, key 20 (0x14) gives mask 0x14 ^ 0x3a = 0x2e.
            byte mask = (byte)(key ^ 0x3a);
            bytes[0] = (byte)(bytes[0] ^ 0x3e);
            byte previous = bytes[0];

            for(int n = 1; n < bytes.length; ++n) {
                // The previous byte is saved before it is overwritten, so each step chains on the
                // input byte, not on the decoded one.
                byte current = bytes[n];
                bytes[n] = (byte)((previous ^ bytes[n]) ^ mask);
                previous = current;
            }
            ret = new String(bytes, "utf-8");
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }
}
