/*
 * Base for tasks that exchange data over one bridge stream, which is either handed in already
 * created or opened on a channel by connect. A single inner stream observer turns stream callbacks
 * into abstract onTcp hooks that subclasses implement, decoding text frames as UTF-8 and copying
 * binary frames into byte arrays. sendDatas throttles by polling the stream's pending amount,
 * counts the bytes it passes to send, and returns false instead of throwing. close clears the
 * stream reference, and an error callback also calls it.
 */
package org.dorvavex.task;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;

import org.dorvavex.bridge.BridgeChannel;
import org.dorvavex.bridge.BridgeStream;

public abstract class BaseTask{

    protected BridgeStream.Option option;

    protected BridgeStream bridgeStream;

    protected BridgeChannel mChannel;

    public static final long TIME_OUT = 30*1000;

    protected String extraInfo;

    private long sendDataSize;

    /**
     * Used for a stream that already exists; registerObserver must then be called before its
     * callbacks reach this task.
     */
    public BaseTask(BridgeStream bridgeStream, String extraInfo){
        this.bridgeStream = bridgeStream;
        this.extraInfo = extraInfo;
    }

    /**
     * Used when the task opens its own stream; connect must be called before anything can be sent.
     */
    public BaseTask(BridgeChannel channel){
        this.mChannel = channel;
    }

    public void registerObserver(){
        // Extra info that came with the stream is delivered as a text message before the observer
        // is attached, so a subclass sees it ahead of any received data.
        if (extraInfo != null && !extraInfo.equals("")){
            onTcpMessage(extraInfo);
        }
        bridgeStream.registerObserver(observer);
    }

    public boolean isBridgeStringStateOpen(){
        if (bridgeStream == null){
            return false;
        }
        return bridgeStream.state() == BridgeStream.State.Open;
    }

    public boolean canFinish(){
        if (bridgeStream == null){
            return true;
        }
        long pendingBuffer = bridgeStream.pendingBuffer();
        // A task counts as finished when no stream remains or nothing is pending; any value of
        // zero or less counts as empty.
        return pendingBuffer <= 0;
    }

    /**
     * Sets the highest pending amount sendDatas tolerates before it waits; with the default of 1,
     * sending waits while more than one unit is pending.
     */
    public int maxPendingBuffer = 1;
    public void setMaxPendingBuffer(int maxPendingBuffer){
        this.maxPendingBuffer = maxPendingBuffer;
    }

    long count = 0;
    public boolean sendDatas(byte[] bytes, boolean binary){
        boolean succeed = false;
        try {
            if (isBridgeStringStateOpen()){
                // Sleeps in 50 ms steps until the pending amount drops to maxPendingBuffer or
                // below; no timeout bounds this wait.
                while ((count = bridgeStream.pendingBuffer()) > maxPendingBuffer){
                    System.out.println("ChannelManager:"+count);
                    mSleep(50);
                }
                //解决数据发送流量统计
                sendDataSize += bytes.length;
                // The size was already counted above, so realSendDataSize also includes bytes
                // whose send returned false.
                succeed = bridgeStream.send(bytes,binary);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            succeed = false;
        }
        return succeed;
    }

    public long realSendDataSize(){
        return sendDataSize;
    }

    void mSleep(long mm){
        try {
            Thread.sleep(mm);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    protected abstract void onTcpReady();

    protected abstract void onTcpData(byte[] data);

    protected abstract void onTcpMessage(String message);

    protected abstract void onTcpError(int errcode, String errMsg);

    protected abstract void onTcpState(BridgeStream.State state);

    protected abstract void onTcpClosing();

    public void connect(){
        if (option==null){
            option=new BridgeStream.Option();
        }
        // Callbacks for the new stream go to the shared observer field, and the stream is kept
        // only through this return value.
        this.bridgeStream = mChannel.createStream(option,observer);
    }

    public void close(){
        if (bridgeStream!=null){
            bridgeStream.close();
            bridgeStream = null;
        }
    }

    BridgeStream.Observer observer = new BridgeStream.Observer() {

        @Override
        public void onSuccess() {
            onTcpReady();
        }

        @Override
        public void onError(int code, String message) {
            onTcpError(code,message);
            // After an error the stream is closed and the reference cleared, so later sends see no
            // open stream and return false.
            close();
        }

        @Override
        public void onState(BridgeStream.State state) {
        }

        @Override
        public void onClosing() {
            onTcpClosing();
        }

        @Override
        public void onData(BridgeStream.Buffer buffer) {
            if (buffer.binary){
                onTcpData(byteBuffer2ByteArray(buffer.data));
            }else {
                Charset charset = Charset.forName("utf-8");
                // Decoding consumes the buffer from its position to its limit.
                CharBuffer decode = charset.decode(buffer.data);
                onTcpMessage(new String(decode.toString()));
            }
        }
    };

    //ByteBuffer转为byte[]
    protected byte[] byteBuffer2ByteArray(ByteBuffer buffer) {
        byte[] array = new byte[buffer.limit() - buffer.position()];
        buffer.get(array);
        return array;
    }

    //计算已发送/总数=百分百
    public static String calculatePercentage(double obtained, double total) {
        DecimalFormat df = new DecimalFormat("0.00%");
        // Formats the ratio as a percentage with two decimals; for example 1 of 3 gives 33.33%. A
        // zero total gives infinity or NaN rather than an exception, because both values are
        // doubles.
        return df.format(obtained / total);
    }


    public boolean hasBufferedAmount(){
        return false;
    }
}
