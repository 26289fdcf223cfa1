package cc.cume.usb.device.manager;

import cc.cume.usb.data.UsbInfo;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton that spreads received chunks across worker threads, and each worker
 * writes them at their own offset into one file.
 */
public class WriteManager {
    private static WriteManager writeManager;
    private ConcurrentLinkedQueue<WriteThread> threadQueue = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<UsbInfo> queue=new ConcurrentLinkedQueue<>();
    /**
     * Lets isFinished tell "nothing received yet" apart from "everything received has been taken
     * off the queue".
     */
    private boolean havedAddData=false;//是否已经添加过data标识
    private int threadCount = 5;
    private ExecutorService fixedThreadPool;
    private long recvLength;

    private WriteManager() {

    }

    public static WriteManager getInstance() {
        if (null == writeManager) {
            synchronized (WriteManager.class) {
                if (null == writeManager) {
                    writeManager = new WriteManager();
                }
            }
        }
        return writeManager;
    }

    public void initNewTasks(int threadCount,String path,String startName) {
        havedAddData=false;
        queue.clear();
        // Workers of an earlier set that was not cleared (a pullInit answered twice) are stopped,
        // or they would keep the pool's threads and take the new file's chunks into the old file.
        clearNewTasks();
        this.threadCount = threadCount;
        // The pool is created once with the first threadCount; later calls with a larger count
        // queue workers that wait for a free pool thread.
        if(null==fixedThreadPool) {
            fixedThreadPool = Executors.newFixedThreadPool(threadCount);
        }
        for (int i = 0; i < threadCount; i++) {
            // Each worker opens its own RandomAccessFile on the same path and seeks before each
            // write, so chunks can be written in any order.
            WriteThread writeThread = new WriteThread(queue,path,startName);
            threadQueue.offer(writeThread);
            fixedThreadPool.submit(writeThread);
        }
    }

    public void clearNewTasks() {
       // Stops and closes only the workers of the current task set; the pool itself stays alive
       // for the next initNewTasks.
       while (!threadQueue.isEmpty()){
           WriteThread writeThread=threadQueue.poll();
           writeThread.realse();
       }
    }

    public synchronized void addData(UsbInfo data) {
        havedAddData=true;
        // Running total of payload bytes; it is not cleared by initNewTasks, so callers reset it
        // through setRecvLength.
        recvLength += data.b.length;

        queue.offer(data);
    }
    public boolean isFinished(){
        // True once the queue is empty and no worker is still writing a chunk it has taken off
        // it; the queue is read first, since a worker marks itself writing before it polls.
        if(havedAddData&&queue.isEmpty()){
            for (WriteThread writeThread : threadQueue) {
                if (writeThread.isWriting()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    public void release(){
        if(null!=fixedThreadPool){
            fixedThreadPool.shutdown();
        }
    }

    public long getRecvLength() {
        return recvLength;
    }

    public void setRecvLength(long recvLength) {
        this.recvLength = recvLength;
    }
}
