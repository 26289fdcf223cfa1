/*
 * Single shared UploadTasks subclass, built lazily with double-checked locking; its constructor
 * passes 6 to setMAX_UPLOAD. It keeps an isStartUpload flag with a getter and a setter, and
 * declares three small event classes. Only FileErrorEvent carries data, the uuid given to it.
 */
package com.cm.sjy.data.source.remote.upload;

public class UserUploadTasks extends UploadTasks {
    private static UserUploadTasks instance;

    private UserUploadTasks() {
        // Runs once, when getInstance builds the shared instance.
        setMAX_UPLOAD(6);
    }

    public static UserUploadTasks getInstance() {
        if (instance == null) {
            synchronized (UserUploadTasks.class) {
                if (instance == null) {
                    instance = new UserUploadTasks();
                }
            }
        }
        return instance;
    }

    protected boolean isStartUpload = false;


    public boolean isStartUpload() {
        return isStartUpload;
    }

    public void setStartUpload(boolean startUpload) {
        isStartUpload = startUpload;
    }

    public static class FileErrorEvent {
        String uuId;

        public FileErrorEvent(String uuId) {
            this.uuId = uuId;
        }
    }

    public static class EndUploadTaskEvent {

    }

    public static class DeviceConnectActionEvent {
    }
}
