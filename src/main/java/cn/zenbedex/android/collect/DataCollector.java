package cn.zenbedex.android.collect;

import android.content.Context;

import cn.zenbedex.android.collect.collector.Collector;
import cn.zenbedex.android.collect.collector.impl.DeviceInfoCollector;
import cn.zenbedex.android.collect.collector.impl.IdentityCollector;
import cn.zenbedex.android.collect.collector.impl.SensorListCollector;
import cn.zenbedex.android.collect.collector.impl.NetworkCollector;
import cn.zenbedex.android.collect.collector.impl.ScreenCollector;
import cn.zenbedex.android.collect.collector.impl.AppInfoCollector;
import cn.zenbedex.android.collect.collector.impl.LocaleCollector;
import cn.zenbedex.android.collect.collector.impl.BatteryCollector;
import cn.zenbedex.android.collect.collector.impl.StorageCollector;
import cn.zenbedex.android.profile.collect.SensorDataListener;
import cn.zenbedex.android.profile.config.RuntimeConfig;
import cn.zenbedex.android.profile.receiver.StateReceiver;
import cn.zenbedex.android.shell.util.PayloadEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DataCollector {
    private static final String TAG = decode("4f0e500b5a18", 89);
    private static DataCollector instance = null;
    private static ScheduledThreadPoolExecutor executor = null;
    private CollectState state;
    private long startTime;
    CountDownLatch pending; // collectors not yet done
    private byte[] data;

    private DataCollector(){}

    public static DataCollector getInstance(){
        if (instance == null){
            synchronized(DataCollector.class) {
                if (instance == null) {
                    instance = new DataCollector();
                }
            }
        }

        return instance;
    }

    /** The collector, with a new collection started. */
    public static DataCollector getInstance(Context context) {
        DataCollector collector = getInstance();
        collector.start(context);
        return collector;
    }

    private static void submit(Runnable runnable){
        if (executor==null) executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors());
        executor.submit(runnable);
    }

    private String stackTraceOf(Exception e){
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

    void onEvent(Collector event) {
        long collectTime = System.currentTimeMillis();
        synchronized (DataCollector.class){
            try{
                if ((event.isValid()) || (event.getData() != null)){
                    CollectRecord record = CollectRecord.create(event, collectTime - startTime);
                    state.add(record);
                }
            }catch(Exception e){
                CollectRecord record = CollectRecord.createError(stackTraceOf(e), collectTime - startTime);
                state.add(record);
            }
        }
    }

    private void init(Context context){
        state = new CollectState();

        DataCollectorListener listener = new DataCollectorListener(this);
        Collector collectors[];
        collectors = new Collector[9];
        collectors[0] = new DeviceInfoCollector(context, listener);
        collectors[1] = new IdentityCollector(context, listener);
        collectors[2] = new SensorListCollector(context, listener);
        collectors[3] = new NetworkCollector(context, listener);
        collectors[4] = new ScreenCollector(context, listener);
        collectors[5] = new AppInfoCollector(context, listener);
        collectors[6] = new LocaleCollector(context, listener);
        collectors[7] = new BatteryCollector(context, listener);
        collectors[8] = new StorageCollector(context, listener);
        pending = new CountDownLatch(collectors.length);


        try {
            for (Collector collector : collectors)
            {
                submit(new CollectTask(this, collector));
            }
        }catch (Exception localException){
        }
    }

    public void start(Context context){
        try{
            startTime = System.currentTimeMillis();
            init(context);
        }catch (Exception e){
        }
    }

    public CollectState getState() {
        return state;
    }

    /** Waits (5 s at most) for the collectors still running. */
    public void finishCollect() {
        try {
            pending.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    /** The payload (every record, the sensor readings, the USB state) encrypted with RuntimeConfig.encryptKey; null on failure. */
    public byte[] buildData() {
        try {
            JSONArray records = new JSONArray();
            synchronized (DataCollector.class) {
                for (CollectRecord record : state.getRecords()) records.put(record.toJson());
            }
            JSONObject json = new JSONObject().put("records", records)
                    .put("sensorData", SensorDataListener.getData()).put("usb", StateReceiver.usbConnected);
            String payload = PayloadEncoder.encode(json, RuntimeConfig.encryptKey);
            data = payload == null ? null : payload.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            data = null;
        }
        return data;
    }

    /** The payload last built. */
    public byte[] getData() {
        return data;
    }

    // Decodes a hex string; each byte after the first is xored with the previous encoded byte and the key
    public static String decode(String src, int iKey)
    {
        String ret = "";
        try
        {
            int iLen = src.length() / 2;

            char[] cSrc = src.toCharArray();
            byte[] bRet = new byte[iLen];

            String shexTable = "0123456789abcdef";

            for (int i = 0; i < iLen; i++)
            {
                bRet[i] = (byte)((shexTable.indexOf(cSrc[i * 2]) << 4) | shexTable.indexOf(cSrc[i * 2 + 1]));
            }

            byte cKey = (byte) (iKey ^ 'I');
            int iDataLen = bRet.length;

            bRet[0] = (byte) (bRet[0] ^ 0x18);
            byte cLastByte = bRet[0];

            for (int i = 1; i < iDataLen; i++)
            {
                byte c = bRet[i];
                bRet[i] = (byte) (c ^ cLastByte ^ cKey);
                cLastByte = c;
            }

            ret = new String(bRet,"utf-8");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return ret;
    }
}
