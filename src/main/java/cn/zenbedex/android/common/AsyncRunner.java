package cn.zenbedex.android.common;

public class AsyncRunner {
    public static void run(Runnable task) {
        new Thread(task, "zb-async").start();
    }
}
