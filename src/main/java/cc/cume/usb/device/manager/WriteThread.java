package cc.cume.usb.device.manager;

import cc.cume.usb.data.UsbInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Worker that busy-polls the shared queue and writes each chunk at data.startPos until realse()
 * clears the flag.
 */
public class WriteThread implements Runnable {
    private ConcurrentLinkedQueue<UsbInfo> queue;
    private RandomAccessFile raf;
    private AtomicBoolean keepThreadAlive=new AtomicBoolean(true);
    private volatile boolean writing=false;
    public WriteThread(ConcurrentLinkedQueue<UsbInfo> queue,String path,String startName){
        this.queue=queue;
        try {
            File file = new File(path, startName);
            // Mode "rw" creates the file if it is missing; if opening fails, construction fails.
            raf = new RandomAccessFile(file, "rw");
        }catch (Exception e){
            throw new IllegalStateException(e);
        }
    }
    @Override
    public void run() {
        while (keepThreadAlive.get()){
            if(!queue.isEmpty()){
                // The isEmpty check and the poll are separate steps, so another worker can take
                // the item in between; the null check covers that.
                writing=true;
                UsbInfo data=queue.poll();
                if(null!=data){
                    try {
                        // Seek and write hold the file, so realse cannot close it between them.
                        synchronized (raf) {
                            raf.seek(data.startPos);
                            raf.write(data.b);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        // A chunk that did not reach the file is taken off the received length,
                        // so pullFinish reports the slice incomplete and the peer sends it again.
                        WriteManager manager = WriteManager.getInstance();
                        synchronized (manager) {
                            manager.setRecvLength(manager.getRecvLength() - data.b.length);
                        }
                    }
                }
                writing=false;
            }
        }

    }

    /**
     * True from just before a chunk is taken off the queue until it has been written.
     */
    public boolean isWriting(){
        return writing;
    }
    public void realse(){
        // The flag is cleared before the close so the loop exits; a write that is already running
        // finishes before the close, and a chunk taken off the queue after it fails and is taken
        // off the received length.
        keepThreadAlive.set(false);
        if(null!=raf){
            synchronized (raf) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
