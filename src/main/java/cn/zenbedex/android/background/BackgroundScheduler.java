package cn.zenbedex.android.background;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the SDK's background work one task after another, off the main thread. */
public class BackgroundScheduler {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void schedule(Runnable task) {
        executor.execute(task);
    }
}
