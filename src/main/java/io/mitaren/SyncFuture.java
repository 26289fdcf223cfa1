package io.mitaren;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Hand-over of one reply to a thread that waits for it.
 */
public class SyncFuture<T> {

    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T response;

    public void setResponse(T response) {
        this.response = response;
        latch.countDown();
    }

    /**
     * Waits up to timeout for the reply; null when none came in time.
     */
    public T get(long timeout, TimeUnit unit) throws InterruptedException {
        if (latch.await(timeout, unit)) {
            return response;
        }
        return null;
    }
}
