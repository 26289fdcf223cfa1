package io.mitaren.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared thread pools.
 */
public final class ThreadUtils {

    private static volatile ExecutorService cachedPool;

    private ThreadUtils() {
    }

    /**
     * One cached pool for the whole app: threads are made as needed and reused while idle.
     */
    public static ExecutorService getCachedPool() {
        if (cachedPool == null) {
            synchronized (ThreadUtils.class) {
                if (cachedPool == null) {
                    cachedPool = Executors.newCachedThreadPool();
                }
            }
        }
        return cachedPool;
    }
}
