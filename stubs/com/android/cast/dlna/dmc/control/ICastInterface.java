/*
 * Stand-in for android-cast-dlna's control callbacks (com.android.cast.dlna.dmc, not served here).
 */
package com.android.cast.dlna.dmc.control;

public interface ICastInterface {

    interface ActionListener<T> {
        void onSuccess(T result);

        void onFailed(String errMsg);
    }

    interface CastEventListener extends ActionListener<String> {
    }

    interface PlayEventListener extends ActionListener<Void> {
    }

    interface PauseEventListener extends ActionListener<Void> {
    }

    interface StopEventListener extends ActionListener<Void> {
    }

    interface SeekToEventListener extends ActionListener<Long> {
    }

    interface GetInfoListener<T> {
        void onGetInfoResult(T info, String errMsg);
    }
}
