package com.app.http;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 热更新 {@link HostRegistry#urls} 时持有写锁, 读取时持有读锁
 */
class HotRefreshHelper {
    static final ReentrantReadWriteLock lockHolder = new ReentrantReadWriteLock();
}
