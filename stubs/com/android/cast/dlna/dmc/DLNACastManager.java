/*
 * Stand-in for android-cast-dlna's DLNACastManager (com.android.cast.dlna.dmc over Cling, not
 * served here). A DLNA renderer network is a device, so this is a plain stand-in: binding and
 * searching run but find no renderer (no device callbacks ever fire), and every control action
 * (cast, play, pause, stop, seek, position query) answers onFailed("no renderer") on the main
 * thread. Left out: the UPnP control point, SSDP discovery and AVTransport/RenderingControl calls.
 */
package com.android.cast.dlna.dmc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.cast.dlna.dmc.control.ICastInterface;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.PositionInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DLNACastManager {

    private static final String TAG = "DLNACastManager";
    private static final String NO_RENDERER = "no renderer";

    private static final DLNACastManager INSTANCE = new DLNACastManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnDeviceRegistryListener> deviceListeners = new CopyOnWriteArrayList<>();

    private ICastInterface.CastEventListener castListener;
    private ICastInterface.PlayEventListener playListener;
    private ICastInterface.PauseEventListener pauseListener;
    private ICastInterface.StopEventListener stopListener;
    private ICastInterface.SeekToEventListener seekToListener;

    private DLNACastManager() {
    }

    public static DLNACastManager getInstance() {
        return INSTANCE;
    }

    public void bindCastService(Context context) {
        Log.d(TAG, "bindCastService: no DLNA control point in this build");
    }

    public void unbindCastService(Context context) {
    }

    public void registerDeviceListener(OnDeviceRegistryListener listener) {
        if (listener != null && !deviceListeners.contains(listener)) {
            deviceListeners.add(listener);
        }
    }

    public void unregisterListener(OnDeviceRegistryListener listener) {
        deviceListeners.remove(listener);
    }

    /** Searches for renderers of the given type (null: any) for up to maxSeconds; none is found. */
    public void search(Object deviceType, int maxSeconds) {
        Log.d(TAG, "search: no renderer found");
    }

    public void registerActionCallbacks(ICastInterface.CastEventListener castListener,
                                        ICastInterface.PlayEventListener playListener,
                                        ICastInterface.PauseEventListener pauseListener,
                                        ICastInterface.StopEventListener stopListener,
                                        ICastInterface.SeekToEventListener seekToListener) {
        this.castListener = castListener;
        this.playListener = playListener;
        this.pauseListener = pauseListener;
        this.stopListener = stopListener;
        this.seekToListener = seekToListener;
    }

    public void cast(Device<?, ?, ?> device, Object castObject) {
        fail(castListener);
    }

    public void play() {
        fail(playListener);
    }

    public void pause() {
        fail(pauseListener);
    }

    public void stop() {
        fail(stopListener);
    }

    public void seekTo(long position) {
        fail(seekToListener);
    }

    public void setVolume(int volume) {
        Log.d(TAG, "setVolume: " + NO_RENDERER);
    }

    public void getPositionInfo(Device<?, ?, ?> device, final ICastInterface.GetInfoListener<PositionInfo> listener) {
        if (listener != null) {
            mainHandler.post(() -> listener.onGetInfoResult(null, NO_RENDERER));
        }
    }

    private void fail(final ICastInterface.ActionListener<?> listener) {
        if (listener != null) {
            mainHandler.post(() -> listener.onFailed(NO_RENDERER));
        }
    }
}
