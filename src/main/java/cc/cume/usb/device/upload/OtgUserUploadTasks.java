/*
 * Gives OtgUploadTasks a single lazily created shared instance, which OtgUploadManager uses to add
 * photos and to cancel the queue.
 */
package cc.cume.usb.device.upload;

import com.cm.sjy.data.source.remote.upload.UserUploadTasks;

public class OtgUserUploadTasks extends OtgUploadTasks{

    private static OtgUserUploadTasks instance;
    private OtgUserUploadTasks() {

    }

    public static OtgUserUploadTasks getInstance() {
        if (instance == null) {
            synchronized (UserUploadTasks.class) {
                if (instance == null) {
                    instance = new OtgUserUploadTasks();
                }
            }
        }
        return instance;
    }
}
