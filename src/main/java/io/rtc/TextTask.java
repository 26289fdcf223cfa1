package io.rtc;

/**
 * The text (request/reply) channel of one client towards one target. initMain registers it with
 * MainTaskManager, which hands it every text reply and error of that pair; after a release
 * (setInit(false)) it registers again on its next use.
 */
public abstract class TextTask {

    private volatile boolean isInit = false;

    /**
     * A text reply from target.
     */
    abstract void onMessage(String message, String target);

    /**
     * The text channel to target failed.
     */
    abstract void onError(int code, String msg, String target);

    public void initMain(String commId, String target) {
        MainTaskManager.getInstance().initTask(commId, target, this);
        isInit = true;
    }

    public void setInit(boolean init) {
        this.isInit = init;
    }

    /**
     * Whether the TEXT peer to target is up and usable.
     */
    public boolean isConnected(String commId, String target) {
        ensureInit(commId, target);
        return MainTaskManager.getInstance().checkNowConnectCanUsed(commId, target);
    }

    public boolean sendData(byte[] data, String commId, String target) {
        ensureInit(commId, target);
        return MainTaskManager.getInstance().sendDataByText(data, commId, target);
    }

    private void ensureInit(String commId, String target) {
        if (!isInit) {
            initMain(commId, target);
        }
    }
}
