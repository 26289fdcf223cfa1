/*
 * Wraps a native stream handle together with the handle of the native observer that delivers its
 * callbacks. A channel creates the stream natively and then attaches the observer handle through
 * setNativeObserver. registerObserver and unRegisterObserver keep at most one registered handle by
 * unregistering the previous one first. Sending routes bytes to the data path or the signal path
 * depending on a binary flag. Most public methods throw IllegalStateException once dispose has
 * zeroed the stream handle.
 */
package org.dorvavex.bridge;

import java.nio.ByteBuffer;

public class BridgeStream {

    private long nativeStream = 0;
    /**
     * Zero means no observer is registered; registerObserver and unRegisterObserver test this
     * before unregistering.
     */
    private long nativeObserver = 0;

    public BridgeStream(long nativeStream) {
        this.nativeStream = nativeStream;
    }

    public void setNativeObserver(long nativeObserver) {
        this.nativeObserver = nativeObserver;
    }

    /**
     * 注册观察者
     * 先把旧的注销掉
     *
     * @param observer [in] 观察者的实例
     */
    public void registerObserver(BridgeStream.Observer observer) {
        checkNativeExists();
        // Unregistering the old handle first leaves only the newest observer attached; the field
        // then holds whatever native registration returns.
        if (nativeObserver != 0) {
            nativeUnRegisterObserver(nativeObserver);
        }
        nativeObserver = nativeRegisterObserver(observer);
    }

    /**
     * 注销观察者
     */
    public void unRegisterObserver() {
        checkNativeExists();
        if (nativeObserver != 0) {
            nativeUnRegisterObserver(nativeObserver);
            // Cleared so that a second call does not unregister the same handle again.
            nativeObserver = 0;
        }
    }

    /**
     * 获得该流ID
     *
     * @return 流ID
     */
    public int id() {
        checkNativeExists();
        return nativeId();
    }

    /**
     * 获得流的状态
     *
     * @return 流的状态
     */
    public BridgeStream.State state() {
        checkNativeExists();
        return nativeState();
    }

    /**
     * 获得服务器给的额外信息
     *
     * @return 服务器给的数据
     */
    public String extraInfo() {
        checkNativeExists();
        return nativeExtraInfo();
    }

    /**
     * 获得pending buffer
     * buffer通过`send`发送，而实际被网络框架读取出来发送会有一定的延迟
     *
     * @return 待发送的buffer
     */
    public long pendingBuffer() {
        // Counts data accepted by send but not yet taken by the network layer; BaseTask polls it
        // to throttle sending and to decide when a task may finish.
        return nativePendingBuffer();
    }


    /**
     * 关闭流
     */
    public void close() {
        checkNativeExists();
        nativeClose();
    }

    /**
     * 发送数据
     *
     * @param buffer [in] 数据帧，包含文本帧和二进制帧,详见Buffer
     * @return 是否发送成功
     */
    public boolean send(Buffer buffer) {
        checkNativeExists();
        // Copies only the bytes between position and limit and moves the position to the limit;
        // for example a 10-byte buffer at position 4 sends 6 bytes, and sending the same Buffer
        // again without rewinding sends an empty array.
        byte[] data = new byte[buffer.data.remaining()];
        buffer.data.get(data);
        // Binary frames go through the data path and text frames through the signal path.
        if (buffer.binary) {
            return nativeSendData(data);
        } else {
            return nativeSendSignal(data);
        }
    }

    public boolean send(byte[] bytes, boolean binary) {
        checkNativeExists();
        if (binary) {
            return nativeSendData(bytes);
        } else {
            return nativeSendSignal(bytes);
        }
    }

    public void dispose() {
        checkNativeExists();
        close();
        // close is called while the handle is still set, because close checks the handle itself.
        nativeStream = 0;
    }

    long getNative() {
        return nativeStream;
    }

    private void checkNativeExists() {
        if (nativeStream == 0) {
            throw new IllegalStateException("Bridge Stream has been disposed.");
        }
    }

    private native long nativeRegisterObserver(Observer observer);

    private native void nativeUnRegisterObserver(long observer);

    private native int nativeId();

    private native State nativeState();

    private native String nativeExtraInfo();

    private native long nativePendingBuffer();

    private native void nativeClose();

    private native boolean nativeSendSignal(byte[] bytes);

    private native boolean nativeSendData(byte[] bytes);

    private native static long nativeCreateStreamObserver(Observer observer);

    public static long createStreamObserver(Observer observer) {
        return nativeCreateStreamObserver(observer);
    }

    // 格式
    public static class Buffer {
        /**
         * True for binary data and false for a text signal; it picks the native send path and, in
         * BaseTask, how received data is decoded.
         */
        public final boolean binary;
        public final ByteBuffer data;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    // 连接选项
    public static class Option {
        public String extra;
    }

    // 流的状态
    public enum State {
        None,       // 未知状态
        Create,     // 已创建
        Open,       // 建立成功
        Failed,     // 连接失败
        Closing,    // 正在关闭
        Closed,     // 流已经关闭
        ;

        static State fromNativeIndex(int nativeIndex) {
            // Index is the declaration position, so 2 gives Open here; this enum has no
            // Connecting, so the same number can mean different states in the stream and channel
            // enums.
            return State.values()[nativeIndex];
        }
    }

    public interface Observer {
        /// 成功确认
        void onSuccess();

        /// 错误
        void onError(int code, String message);

        /// 状态通知
        void onState(State state);

        /// 流正在关闭
        void onClosing();

        /// 收到数据或者信令
        void onData(Buffer buffer);
    }

}
