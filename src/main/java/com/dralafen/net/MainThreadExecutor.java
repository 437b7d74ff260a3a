/*
 * Posts each runnable to a Handler on the main looper, so callbacks run on the main thread in
 * posting order.
 */
package com.dralafen.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 执行主线程回调
 */
public class MainThreadExecutor implements Executor {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable r) {
        handler.post(r);
    }
}
