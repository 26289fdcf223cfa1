/*
 * Keeps one process-wide music playback state (playlist, current item, play mode and status flags)
 * and drives a bound AudioServiceNew for the actual playback. Callers must run init with a Context
 * first, then load tracks through setAudioData or startMusicPlayer. The first startPlay only binds
 * the service, and onServiceConnected then plays the pending current item. Service callbacks reach
 * the inner mediaPlayListener, which relays them to registered listeners, refreshes the floating
 * view and, on completion, picks the next track by play mode. While music plays, a floating view
 * can be attached to activities; clicking it reopens the player screen and closing it stops
 * everything.
 */
package com.cm.sjy.ui.ikj;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.SeekBar;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import cc.cume.floatingview.FloatViewEventListener;
import cc.cume.floatingview.FloatingMagnetView;
import cc.cume.floatingview.FloatingView;
import cc.cume.floatingview.IFloatingView;
import cc.cume.music.activity.MusicPlayerActivity;

import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.p2p.httpserver.NettyP2PService;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import utils.PreferencesUtils;

public class AudioPlayerManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile AudioPlayerManager instance = null;
    private Context mContext;
    private IFloatingView floatingView;
    private AudioServiceNew audioService;
    private AbsFileItem currentItem;
    private List<AbsFileItem> musicItems = new ArrayList<>();
    /**
     * The play mode is stored under this key as its ordinal, and init reads it back through
     * PlayModel.valueOf, with 0 when nothing is stored.
     */
    private static final String PLAYER_MODEL_PREFERENCE_KEY = "musicPlayModel";
    private PlayModel playModel = PlayModel.CYCLE;

    /**
     * Set by the three-argument startMusicPlayer and read through isCanCollect; the two-argument
     * overload passes true.
     */
    private boolean canCollect = true;


    /**
     * Receivers of every callback that mediaPlayListener relays from the service.
     */
    private List<AudioServiceNew.MediaPlayListener> mediaPlayListeners = new ArrayList<>();
    /**
     * These codes track play, pause and stop, and isStart() compares against START. The isStart
     * field is a separate flag that only tracks whether the service is bound.
     */
    private final static int PLAYER_STATUS_STOP = 4;
    private final static int PLAYER_STATUS_PAUSE = 5;
    private final static int PLAYER_STATUS_START = 6;

    public static AudioPlayerManager getInstance() {
        if (instance == null) {
            synchronized (AudioPlayerManager.class) {
                if (instance == null) {
                    instance = new AudioPlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any playback call, because the stored context is used for binding, starting
     * activities and reading preferences.
     */
    public void init(Context context) {
        this.mContext = context;
        playModel = PlayModel.valueOf(PreferencesUtils.getInt(context, PLAYER_MODEL_PREFERENCE_KEY, 0));
    }

    Random random = new Random();

    public ClassficationBean mClassficationbean;
    /**
     * A null list keeps the previous playlist. The current item is replaced only when its file URL
     * differs, and onSwitch fires only if music was already playing; playback then restarts from
     * position 0 whenever a current item exists.
     */
    public void setAudioData(List<AbsFileItem> items, AbsFileItem currentItem) {
       if(items != null) {
            musicItems = items;
        }
        if (this.currentItem == null) {
           this.currentItem = currentItem;
        } else if (!this.currentItem.getFileUrl().equals(currentItem.getFileUrl())) {
            this.currentItem = currentItem;
            if (isStart()) {
                mediaPlayListener.onSwitch();
            }
        }
        if (this.currentItem != null) {
            startPlay();
        }
    }

    /**
     * Defaults canCollect to true.
     */
    public void startMusicPlayer(List items, AbsFileItem currentItem) {
        startMusicPlayer(items,currentItem,true);
    }

    public void startMusicPlayer(List items, AbsFileItem currentItem, boolean canCollect) {
        // Clears the classification before the new list is loaded.
        mClassficationbean=null;
        setAudioData(items, currentItem);
        Intent intent = new Intent(mContext, MusicPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.canCollect = canCollect;
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeCustomAnimation(mContext, R.anim.push_bottom_in, R.anim.push_bottom_out);
        ActivityCompat.startActivity(mContext, intent, options.toBundle());
    }

    public ClassficationBean getmClassficationbean() {
        return mClassficationbean;
    }

    public boolean isCanCollect() {
        return canCollect;
    }

    /**
     * Reopens the player screen without changing the playlist. When the floating view sits on an
     * activity, it uses a shared-element transition from that view named "musicBg"; otherwise it
     * uses the bottom slide animation from the stored context.
     */
    public void startMusicPlayer() {
        Intent intent = new Intent(mContext, MusicPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (FloatingView.get().getActivity() == null) {
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeCustomAnimation(mContext, R.anim.push_bottom_in, R.anim.push_bottom_out);
            ActivityCompat.startActivity(mContext, intent, options.toBundle());
        } else {
            ActivityCompat.startActivity(FloatingView.get().getActivity(), intent,
                    ActivityOptions.makeSceneTransitionAnimation(FloatingView.get().getActivity(), FloatingView.get().getSharedView(), "musicBg").toBundle());
        }

    }

    public void addMediaPlayListener(AudioServiceNew.MediaPlayListener mediaPlayListener) {
        mediaPlayListeners.add(mediaPlayListener);
    }

    public void removeMediaPlayListener(AudioServiceNew.MediaPlayListener mediaPlayListener) {
        mediaPlayListeners.remove(mediaPlayListener);
    }

    public void clearMediaPlayListener() {
        mediaPlayListeners.clear();
    }

    public void setFloatingView(IFloatingView floatingView) {
        this.floatingView = floatingView;
    }

    /**
     * True once onServiceConnected has run and false again after a disconnect or stop; it means
     * "service bound", not "music playing".
     */
    private volatile boolean isStart = false;

    /**
     * Marks a bindService request still waiting for its connection, so repeated startPlay calls do
     * not bind twice.
     */
    private volatile boolean isStarting = false;

    private volatile int playerStatus = PLAYER_STATUS_STOP;

    /**
     * On connect it keeps the service, installs mediaPlayListener as the service's listener and
     * replays startPlay for any item chosen while the bind was pending.
     */
    private final ServiceConnection musicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = ((AudioServiceNew.MyBinder) service).getService();
            audioService.setListener(mediaPlayListener);
            isStart = true;
            isStarting = false;
            if (currentItem != null) {
                startPlay();
            }
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            isStarting = false;
            isStart = false;
        }
    };

    /**
     * Synchronized together with the two flags, so only one bind request is outstanding. It
     * returns quietly while bound or binding and throws if init was never called.
     */
    private synchronized void initAudioService() {
        if (mContext == null) {
            throw new RuntimeException("Please init AudioPlayerManager first!");
        }

        if (audioService == null) {
            if (isStart || isStarting) {
                return;
            }
            isStarting = true;
            Intent intent = new Intent(mContext, AudioServiceNew.class);
            mContext.bindService(intent, musicServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * When unbound this only binds, and playback actually begins in onServiceConnected. When bound
     * it plays the current item from position 0 with the false flag; seekTo uses the same call
     * with a progress value and true.
     */
    public void startPlay() {
        if (!isStart) {
            initAudioService();
        } else {
            playerStatus = PLAYER_STATUS_START;
            audioService.startPlay(0, false,playUrl(currentItem));
        }
    }

    public void switchMusic(int currentIndex) {
        setCurrentIndex(currentIndex);
        startPlay();
    }

    /**
     * Resumes playback; the guard keeps listeners from getting a second onStart while already
     * playing.
     */
    private void start() {
        if (playerStatus == PLAYER_STATUS_START) {
            return;
        }
        if (audioService != null) {
            audioService.start();
            playerStatus = PLAYER_STATUS_START;
            mediaPlayListener.onStart();
        }
    }

    /**
     * The status is set to PAUSE before the service check, so it changes even when no service is
     * bound.
     */
    private void pause() {
        if (playerStatus == PLAYER_STATUS_PAUSE) {
            return;
        }
        playerStatus = PLAYER_STATUS_PAUSE;
        if (audioService != null) {
            audioService.pause();
            mediaPlayListener.onPause();
        }
    }

    /**
     * Unbinds and stops the service, then empties the playlist and current item. Because isStart
     * becomes false, the next startPlay binds a fresh service.
     */
    private void stop() {
        playerStatus = PLAYER_STATUS_STOP;
        isStart = false;
        if (audioService != null) {
            audioService.stop();
            audioService.stopSelf();
            mContext.unbindService(musicServiceConnection);
            audioService = null;
        }
        musicItems.clear();
        currentItem = null;
    }

    public int getTotalTime() {
        if (audioService != null) {
            return audioService.getTotalTime();
        }
        return 0;
    }

    public double getBufferPercent() {
        if (audioService != null) {
            return audioService.getBufferPrecent();
        }
        return 0;
    }

    public List<AbsFileItem> getMusicItems() {
        return musicItems;
    }


    /**
     * Linear search by file URL, so the first match wins when URLs repeat. It returns -1 for an
     * empty list, a null current item or an item not in the list.
     */
    public int currentIndex() {
        if (musicItems != null && currentItem != null && musicItems.size() > 0) {
            for (int i = 0; i < musicItems.size(); i++) {
                if (musicItems.get(i).getFileUrl().equals(currentItem.getFileUrl())) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * Previous index with wraparound. For a size of 3: index 0 gives 2, index 2 gives 1, and index
     * -1 (not found) gives 0.
     */
    public int getLastIndex() {
        if (musicItems != null && musicItems.size() != 0) {//list为空的情况
            int index = currentIndex();
            if (index == 0) {
                index = musicItems.size();//如果index=0,index=数组长度
            } else if (index <= 0 || index >= musicItems.size()) {
                return 0;
            }
            return index - 1;
        }
        return 0;
    }


    public boolean isStart() {
        return playerStatus == PLAYER_STATUS_START;
    }

    /**
     * 将 FloatingView 依附于 Activity。
     */
    public void attachFloatViewAttach(Activity activity) {
        // Attaches only while playing, and registers floatViewEventListener only the first time
        // after floatingView was cleared.
        if (isStart()) {
            FloatingView.get().attach(activity);
            FloatingView.get().add();
            if (floatingView == null) {
                floatingView = FloatingView.get();
                floatingView.listener(floatViewEventListener);
            }
        }
    }

    /**
     * 将 FloatingView 从 Activity 上移除。
     */
    public void detachFloatView(Activity activity) {
        // Clearing the reference makes the next attach register the event listener again.
        if (floatingView != null) {
            FloatingView.get().detach(activity);
            floatingView = null;
        }
    }

    /**
     * 应退出
     */
    public void stopPlayer() {
        stop();
        if (floatingView != null) {
            FloatingView.get().remove();
            floatingView = null;
        }
    }

    /**
     * If the service is not bound it starts playback; otherwise it pauses when playing and resumes
     * in any other state.
     */
    public void toggleControl() {
        if (!isStart) {
            startPlay();
        } else {
            if (isStart()) {
                pause();
            } else {
                start();
            }
        }
    }

    public void seekTo(int progress) {
        if (audioService != null) {
            audioService.startPlay(progress, true,playUrl(currentItem));
        }
    }

    /**
     * The last index wraps to 0 through switchMusic, which restarts from position 0. A middle
     * index advances through the service's switchMusic when one exists. For a size of 3: index 2
     * goes to 0 and index 1 goes to 2, while index -1 changes nothing.
     */
    public void playNext() {
        if (musicItems == null || musicItems.size() == 0) {
            return;
        }
        int index = currentIndex();
        // A single-item list plays its only track at index 0, even when the current item is not
        // in the list.
        if (musicItems.size() == 1) {
            switchMusic(0);
            return;
        }
        if (index == musicItems.size() - 1) {
            switchMusic(0);
        } else if (index > -1 && index < musicItems.size() - 1) {
            currentItem = musicItems.get(index + 1);
            if (audioService != null) {
                audioService.switchMusic(playUrl(currentItem));
            } else {
                startPlay();
            }
            mediaPlayListener.onSwitch();
        }
    }

    /**
     * Uses the address that NettyP2PService derives for the item only when CMFileUtils.isLocal
     * accepts it, and otherwise falls back to the item's own file URL.
     */
    public String playUrl(AbsFileItem baseFileItem) {
        String s = NettyP2PService.checkVideoAndMusicUrlInBaseFileItem(baseFileItem);
        if (!CMFileUtils.isLocal(s)) {
            s = baseFileItem.getFileUrl();
        }
        return s;
    }
    /**
     * Mirror of playNext: index 0 wraps to the last track and other valid indexes step back by
     * one. An item that is not in a list of two or more does nothing.
     */
    public void playLast() {
        if (musicItems == null || musicItems.size() == 0) {
            return;
        }
        int index = currentIndex();
        if (musicItems.size() == 1) {
            switchMusic(0);
            return;
        }
        if (index == 0) {
            switchMusic(musicItems.size() - 1);
        } else if (index > 0 && index < musicItems.size()) {
            currentItem = musicItems.get(index - 1);
            if (audioService != null) {
                audioService.switchMusic(playUrl(currentItem));
            } else {
                startPlay();
            }
            mediaPlayListener.onSwitch();
        }
    }

    /**
     * Saves the mode's ordinal in preferences, which needs the context from init.
     */
    public void setPlayModel(PlayModel playModel) {
        this.playModel = playModel;
        PreferencesUtils.putInt(mContext, PLAYER_MODEL_PREFERENCE_KEY, playModel.ordinal());
    }

    public PlayModel getPlayModel() {
        return playModel;
    }

    public List<AbsFileItem> getPlayList() {
        return musicItems;
    }

    public AbsFileItem getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(AbsFileItem currentItem) {
        this.currentItem = currentItem;
    }

    /**
     * An index at or beyond the list size leaves currentItem unchanged.
     */
    public void setCurrentIndex(int currentIndex) {
        if (currentIndex < musicItems.size()) {
            this.currentItem = musicItems.get(currentIndex);
        }
    }

    public int getRandomIndex(int listSize, int currentIndex) {
        // With currentIndex 0 and listSize 5, nextInt gives 0 to 4, the modulo by 6 leaves it
        // unchanged and adding 0 keeps the range 0 to 4.
        return random.nextInt(listSize) % (listSize - currentIndex + 1) + currentIndex;
    }

    private AudioServiceNew.MediaPlayListener mediaPlayListener = new AudioServiceNew.MediaPlayListener() {
        @Override
        public void onComplete() {
            for (AudioServiceNew.MediaPlayListener listener : mediaPlayListeners) {
                listener.onComplete();
            }
            // Listeners hear about completion before the next track is chosen. A nextIndex of -1
            // means "pause instead of continuing".
            int nextIndex = -1, index = currentIndex();
            switch (playModel) {
                case SINGLE_CYCLE://单曲循环
                    // Single-cycle replays the same index; only an empty list yields -1 and
                    // falls through to pause.
                    nextIndex = musicItems != null && musicItems.size() > 0 ? index : -1;
                    break;
                case CYCLE://列表循环
                    // For a size of 3: index 2 wraps to 0, and an item that is not found (index
                    // -1) starts at 0.
                    nextIndex = musicItems != null && musicItems.size() > 0 ? (index + 1 < musicItems.size() ? index + 1 : 0) : -1;
                    break;
                case RANDOM://随机播放
                    // With one track random mode repeats it. Otherwise the loop redraws until it
                    // gets an index other than the current one, so with two tracks it alternates.
                    if (musicItems.size() <= 1) {
                        nextIndex = index;
                        break;
                    }
                    int index1 = getRandomIndex(musicItems.size(), 0);
                    while (index1 == index) {
                        index1 = getRandomIndex(musicItems.size(), 0);
                    }
                    nextIndex = index1;
                    break;
                default:
                    break;
            }
            if (nextIndex != -1) {
                // Sets the chosen item before startPlay, because startPlay reads currentItem for
                // its URL.
                currentItem = musicItems.get(nextIndex);
                startPlay();
                mediaPlayListener.onSwitch();
            } else {
                pause();
            }
        }

        @Override
        public void onError(String what) {
            for (AudioServiceNew.MediaPlayListener listener : mediaPlayListeners) {
                listener.onError(what);
            }
        }

        @Override
        public void onLoading(SeekBar seekBar, int duration) {
            for (AudioServiceNew.MediaPlayListener listener : mediaPlayListeners) {
                listener.onLoading(seekBar, duration);
            }
        }

        @Override
        public void showLoading() {
            for (AudioServiceNew.MediaPlayListener listener : mediaPlayListeners) {
                listener.showLoading();
            }
        }

        @Override
        public void hideLoading() {
            for (AudioServiceNew.MediaPlayListener listener : mediaPlayListeners) {
                listener.hideLoading();
            }
        }

        @Override
        public void onStart() {
            // Keeps playerStatus in step when the service itself reports a start.
            playerStatus = PLAYER_STATUS_START;
            for (AudioServiceNew.MediaPlayListener listener : mediaPlayListeners) {
                listener.onStart();
            }
        }

        @Override
        public void onPause() {
            for (AudioServiceNew.MediaPlayListener listener : mediaPlayListeners) {
                listener.onPause();
            }
        }

        @Override
        public void onSwitch() {
            for (AudioServiceNew.MediaPlayListener listener : mediaPlayListeners) {
                listener.onSwitch();
            }
            // A switch resets the floating view to 0, while onProgress passes the integer-divided
            // value, so 65500 becomes 65.
            if (floatingView != null) {
                floatingView.refresh(0);
            }
        }

        @Override
        public void onProgress(int duration, String playTime) {
            for (AudioServiceNew.MediaPlayListener listener : mediaPlayListeners) {
                listener.onProgress(duration, playTime);
            }
            if (floatingView != null) {
                floatingView.refresh(duration / 1000);
            }
        }

        @Override
        public void onPrepared(int total, String time) {
            for (AudioServiceNew.MediaPlayListener listener : mediaPlayListeners) {
                listener.onPrepared(total, time);
            }
        }
    };

    private FloatViewEventListener floatViewEventListener = new FloatViewEventListener() {
        @Override
        public void onClick(FloatingMagnetView floatingMagnetView) {
            // Clicking the floating view reopens the player screen, with the shared-element
            // transition when it is attached to an activity.
            startMusicPlayer();

        }

        @Override
        public void onRemove(FloatingMagnetView floatingMagnetView) {

        }

        @Override
        public void onClose() {
            // Closing the floating view stops playback, unbinds the service and removes the view.
            stopPlayer();
        }
    };
}
