/*
 * Wraps a native channel handle and the handle of its native observer, and forwards stream
 * creation and channel queries to native methods. Every public instance method first checks that
 * the channel handle is non-zero, so once dispose has cleared it any later call throws
 * IllegalStateException. createStream registers a stream observer natively first, passes that
 * handle into native stream creation, and stores it on the stream that comes back. The nested
 * Option, State, Observer and CredentialURL types carry the settings, states, callbacks and
 * credentials exchanged with the native side.
 */
package org.dorvavex.bridge;

import android.util.Log;

public class BridgeChannel {

    /**
     * Zero means there is no channel; dispose sets it to zero and checkNativeExists rejects every
     * call while it is zero.
     */
    private long nativeChannel = 0;
    private long nativeObserver = 0;

    /**
     * Package-private: BridgeManager.createChannel builds channels from a non-zero native handle
     * and the observer handle it registered for them.
     */
    BridgeChannel(long channel, long observer) {
        this.nativeChannel = channel;
        this.nativeObserver = observer;
    }

    /**
     * 创建流
     * @param option   [in] 创建的时候所需要的选项
     * @param observer [in] 流的通知
     * @return 创建成功返回流，失败返回null
     */
    public BridgeStream createStream(BridgeStream.Option option, BridgeStream.Observer observer) {
        checkNativeExists();
        // The observer handle must exist before the stream, because native creation takes it; a
        // zero handle means registration failed, and no stream is created.
        long sbo = BridgeStream.createStreamObserver(observer);
        if (sbo == 0) {
            return null;
        }
        BridgeStream res = nativeStreamCreate(option, sbo);
        // Storing the handle lets BridgeStream.registerObserver and unRegisterObserver unregister
        // it later.
        if (res != null) {
            // 记录到流对象
            res.setNativeObserver(sbo);
        }

        return res;
    }

    /**
     * 获得该通道的ID
     *
     * @return 通道ID
     */
    public int Id() {
        checkNativeExists();
        return nativeId();
    }

    /**
     * 获得当前的会话ID
     *
     * @return 会话ID
     */
    public String sessionId() {
        checkNativeExists();
        return nativeSessionId();
    }

    /**
     * 获得通道的状态
     *
     * @return 通道的状态
     */
    public State state() {
        checkNativeExists();
        return nativeState();
    }

    public void close() {
        checkNativeExists();
        nativeClose();
    }

    /**
     * 销毁通道
     */
    public void dispose() {
        checkNativeExists();
        // close runs before the handle is cleared, because close checks the handle itself and
        // would throw once it is zero.
        close();
        nativeChannel = 0;
    }

    private void checkNativeExists() {
        if (nativeChannel == 0) {
            throw new IllegalStateException("Bridge Channel has been disposed.");
        }
    }

    long getNative() {
        return nativeChannel;
    }

    /**
     * 创建通道的观察者
     *
     * @param observer [in] 通道的观察者
     * @return 观察者的句柄，失败时为0
     */
    public static long createChannelObserver(Observer observer) {
        return nativeCreateChannelObserver(observer);
    }

    private native static long nativeCreateChannelObserver(Observer observer);

    private native void nativeClose();

    private native BridgeStream nativeStreamCreate(BridgeStream.Option option, long observer);

    private native int nativeId();

    private native String nativeSessionId();

    private native State nativeState();

    /**
     * 判断是否在线
     *
     * @return 是否在线
     */
    private native boolean nativeOnline();

    // 连接选项
    public static class Option {
        // 会话ID
        public String sessionId = "";

        // 是否异步等待
        public boolean asyncWait = true;

        // 最大连接超时的等待时间
        public int timeoutMs = 20000;
    }

    // 通道的状态
    public enum State {
        None,       // 未知状态
        Connecting, // 正在连接
        Create,     // 已创建
        Open,       // 建立成功
        Failed,     // 连接失败
        Closing,    // 正在关闭
        Closed,     // 通道已经关闭
        ;

        static State fromNativeIndex(int nativeIndex) {
            Log.i("ChannelManager", "nativeIndex:" + nativeIndex);
            // Maps a native number to a constant by declaration position, so the constant order
            // must match the native numbering; for example 3 gives Open, and any index outside 0
            // to 6 throws ArrayIndexOutOfBoundsException.
            return State.values()[nativeIndex];
        }
    }

    // 通道回调接口
    public interface Observer {

        void onSuccess();

        void onError(int code, String message);

        void onState(State state);

        String onStream(BridgeStream stream, String operator);

        /**
         * Supplies credentials when the native side asks for them; ChannelManager returns the
         * array it was given.
         */
        CredentialURL[] onCredential();
    }

    public static class CredentialURL {
        public String Scheme = "";
        public String IP = "";
        public String Port = "";

        public String User = "";
        public String Pass = "";
        public long ExpiredMs = 0;
    }
}
