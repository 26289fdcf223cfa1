/*
 * Turns media volume changes into a percentage for a listener. registerReceiver subscribes to the
 * system volume-changed broadcast, each broadcast for the music stream is converted through
 * getCurrentMusicVolume, and unregisterReceiver stops this. Both calls use the same stored
 * context, and calling either one twice has no further effect.
 */
package com.cm.sjy.ui.projection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.cm.sjy.utils.LogUtils;

/**
 * 监听手机媒体音量的变化(音量键),投屏时同步到投屏设备
 */
public class VolumeChangeObserver {
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    private final Context context;
    private final AudioManager audioManager;
    private VolumeChangeListener volumeChangeListener;
    private VolumeBroadcastReceiver volumeBroadcastReceiver;

    public interface VolumeChangeListener {
        /**
         * @param volume 媒体音量,0-100
         */
        void onVolumeChanged(int volume);
    }

    public VolumeChangeObserver(Context context) {
        this.context = context;
        // The AudioManager is taken from the application context, while the given context is kept
        // for registering and unregistering the receiver.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void setVolumeChangeListener(VolumeChangeListener volumeChangeListener) {
        this.volumeChangeListener = volumeChangeListener;
    }

    /**
     * 当前媒体音量占最大音量的百分比
     */
    private int getCurrentMusicVolume() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Avoids dividing by zero. Integer division rounds down: with max 15 and volume 7 the
        // result is 700 / 15 = 46.
        if (max <= 0) {
            return 0;
        }
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
    }

    public void registerReceiver() {
        // A second call while registered does nothing, so the receiver is never registered twice.
        if (volumeBroadcastReceiver != null) {
            return;
        }
        volumeBroadcastReceiver = new VolumeBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(VOLUME_CHANGED_ACTION);
        context.registerReceiver(volumeBroadcastReceiver, filter);
    }

    public void unregisterReceiver() {
        if (volumeBroadcastReceiver == null) {
            return;
        }
        // A failing unregister is only logged and the field is still cleared, so registerReceiver
        // can run again afterwards.
        try {
            context.unregisterReceiver(volumeBroadcastReceiver);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        volumeBroadcastReceiver = null;
    }

    private class VolumeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 只关心媒体音量
            if (VOLUME_CHANGED_ACTION.equals(intent.getAction())
                    && intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) {
                if (volumeChangeListener != null) {
                    volumeChangeListener.onVolumeChanged(getCurrentMusicVolume());
                }
            }
        }
    }
}
