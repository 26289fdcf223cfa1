package io;

import io.mitaren.common.Config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide settings of the signalling and P2P stack: the app key used to sign requests, the
 * log switch, and the two thread pools the stack runs its work on. Work that waits (a request
 * waiting for its reply, a peer connecting) goes to blockingThreadPool; short hand-offs go to
 * nonBlockingThreadPool, so neither kind holds up the other.
 */
public class WsPeerManager {

    private static volatile WsPeerManager instance;

    public final ExecutorService nonBlockingThreadPool = Executors.newCachedThreadPool(new NamedThreadFactory("WsPeer-nonblocking"));
    public final ExecutorService blockingThreadPool = Executors.newCachedThreadPool(new NamedThreadFactory("WsPeer-blocking"));

    /**
     * Key appended to every signed query; the placeholder until a login supplies the real key.
     */
    private volatile String appKey = "YOUR_APP_KEY";

    private WsPeerManager() {
    }

    public static WsPeerManager getInstance() {
        if (instance == null) {
            synchronized (WsPeerManager.class) {
                if (instance == null) {
                    instance = new WsPeerManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param logEnable whether the stack writes its log
     */
    public void init(boolean logEnable) {
        Config.setLogEnable(logEnable);
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger(1);

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, prefix + "-" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    }
}
