/*
 * Full-screen music player that mirrors and drives the AudioPlayerManager singleton. onCreate
 * fills a ViewPager2 from the manager's music list and turns page swipes into switchMusic calls.
 * onBtnClick sends play, skip, mode, list, collect, detail and download or share requests to the
 * manager and helpers. The manager reports back through mediaPlayListener, whose callbacks move
 * the seek bar, time labels, loading line and page. refreshData and ensureCollect repaint the
 * title, length and buttons for whichever item is current, and a static map keeps each file's
 * prepared length.
 */
package cc.cume.music.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import cc.cume.music.adapter.MusicAdapter;
import cc.cume.music.dialog.CurrentPlayerListFragmentDialog;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.v3.FileDetailDialog;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.data.http.ComplexActionCallback;
import com.cm.sjy.data.source.remote.ActionRemoteDS;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.protocol.wxj.GetFileListFromClassProtocolResponse;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.sjy.ui.ikj.AudioServiceNew;
import com.cm.sjy.ui.ikj.PlayModel;
import com.cm.sjy.ui.musicplaylist.lrc.LyricsUtil;
import com.cm.sjy.ui.remote.event.DataSourceChangeEvent;
import com.cm.sjy.utils.ActivityTranslucentAndroid8;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.LineLoadingView;
import com.cm.weixiangji.R;
import com.gyf.immersionbar.ImmersionBar;
import com.zlm.hp.lyrics.widget.ManyLyricsView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import me.yokeyword.fragmentation.SupportActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 音乐播放器页面
 */
public class MusicPlayerActivity extends SupportActivity {

    @ViewInject(R.id.lyrics)
    ManyLyricsView mManyLineLyricsView;

    @ViewInject(R.id.lyrics_btn)
    TextView lyrics_btn;


    @ViewInject(R.id.vp_music)
    private ViewPager2 viewPager;

    @ViewInject(R.id.tv_music_curr_second)
    private TextView tvCurrTime;
    @ViewInject(R.id.tv_music_total_second)
    private TextView tvTotalTime;

    @ViewInject(R.id.tv_music_title)
    private TextView musicTitle;
    @ViewInject(R.id.music_size)
    private TextView music_size;
    @ViewInject(R.id.music_progress_bar)
    private SeekBar mSeekBar;
    @ViewInject(R.id.line_loading)
    private LineLoadingView lineLoadingView;


    @ViewInject(R.id.iv_music_collect_space)
    private View ivCollect_space;
    @ViewInject(R.id.iv_music_collect)
    private ImageView ivCollect;
    @ViewInject(R.id.iv_music_last)
    private ImageView ivLast;
    @ViewInject(R.id.iv_music_control)
    private ImageView ivControl;
    @ViewInject(R.id.iv_music_next)
    private ImageView ivNext;
    @ViewInject(R.id.iv_music_cycle_mode)
    private ImageView ivPlayModel;
    @ViewInject(R.id.iv_music_list)
    private ImageView ivPlayerList;
    @ViewInject(R.id.iv_music_close)
    private ImageButton ivCloseMusic;
    @ViewInject(R.id.iv_music_download)
    private ImageView ivDownload;

    private MusicAdapter musicAdapter;
    private CurrentPlayerListFragmentDialog playerListDialog;

    //用来记录歌曲总时长
    private static ConcurrentHashMap<Integer, Integer> fileIdToTotaltimeMap = new ConcurrentHashMap<Integer, Integer>();


    /**
     * Order matters here: the translucency check runs before super.onCreate, and xUtils injection
     * must follow setContentView so the annotated fields find their views. The listener is added
     * only after the pager and seek bar are set up, because its callbacks touch both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityTranslucentAndroid8.check(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        x.view().inject(this);
        ImmersionBar.with(this).init();
        AllActivity.addActivity(this);
        initViews();
        bindSeekBarEvent();
        refreshData();
        // The adapter gets the manager's list before it is attached. The jump to currentIndex
        // skips the scroll animation, so the page opens directly on the current item.
        getMusicAdapter().setMusicList(AudioPlayerManager.getInstance().getMusicItems());
        viewPager.setAdapter(getMusicAdapter());
        viewPager.setCurrentItem(AudioPlayerManager.getInstance().currentIndex(), false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Each page the user lands on becomes the playing item. The page position is
                // passed as the manager's list index, which matches the order the adapter was
                // filled in from getMusicItems.
                AudioPlayerManager.getInstance().switchMusic(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                Log.e("firstblh", "onPageScrollStateChanged:state=" + state);
            }
        });
        AudioPlayerManager.getInstance().addMediaPlayListener(mediaPlayListener);
        // Until onPrepared supplies a length, the bar's maximum is the manager's current total
        // time, in the same unit that onProgress positions and seekTo use.
        mSeekBar.setMax(AudioPlayerManager.getInstance().getTotalTime());
        ensurePlayModel();

        // The lyrics button starts hidden, and onShow is requested only when
        // LyricsUtil.showLyricsInPlay is set.
        lyrics_btn.setVisibility(View.GONE);
        if (LyricsUtil.showLyricsInPlay) {
            LyricsAction(onShow);
        }
    }

    /**
     * Shows title, size, play state and length for the current item; with no current item
     * the views keep their old text.
     */
    private void refreshData() {
        AbsFileItem currentItem = AudioPlayerManager.getInstance().getCurrentItem();
        if (currentItem != null) {
            setViewText(musicTitle, currentItem.name);
            setViewText(music_size, currentItem.getSize());
            // The play/pause icon follows the manager's started state rather than assuming that a
            // fresh item is playing.
            changeControlIcon(AudioPlayerManager.getInstance().isStart());

            // A length cached by onPrepared, else the manager's length of the playing file (0
            // until it is prepared).
            if (fileIdToTotaltimeMap.containsKey(currentItem.getFileId())) {
                int totalTime = fileIdToTotaltimeMap.get(currentItem.getFileId());
                setViewText(tvTotalTime, StringUtils.ssToString(totalTime));
            } else {
                setViewText(tvTotalTime, StringUtils.ssToString(AudioPlayerManager.getInstance().getTotalTime()));
            }

            // A newly shown item always starts its elapsed label at 0:00, and ensureCollect
            // re-evaluates the collect and download buttons for that item's type.
            resetTime();
            ensureCollect();
        }

    }

    private void setViewText(TextView view, String text) {
        view.setText(text);
    }

    private void initViews() {
        mSeekBar.getPaddingStart();
        // The loading line takes the seek bar's left and right padding as margins, so it spans the
        // same track as the bar it temporarily replaces. The bar stays hidden until hideLoading or
        // a moving progress reveals it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineLoadingView.getLayoutParams();
        layoutParams.leftMargin = mSeekBar.getPaddingLeft();
        layoutParams.rightMargin = mSeekBar.getPaddingRight();
        lineLoadingView.setVisibility(View.VISIBLE);
        mSeekBar.setVisibility(View.GONE);
    }

    private void bindSeekBarEvent() {

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Set only by a drag or a user-made change, so setProgress calls made from onProgress
            // never trigger a seek.
            boolean isTouch = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (fromUser) {
                    isTouch = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // On release the player seeks only to a position above 0, and dragging to 0 only
                // updates the label. For example, releasing at 95 seeks to 95 and shows 95
                // formatted. The flag is cleared either way.
                if (isTouch) {
                    int progress = seekBar.getProgress();
                    if (isTouch && progress > 0) {
                        AudioPlayerManager.getInstance().seekTo(progress);
                        LyricsAction(onSeekTo, progress);
                    }
                    setViewText(tvCurrTime, StringUtils.ssToString(progress));
                }
                isTouch = false;
            }
        });
    }

    /**
     * Created lazily, so onCreate and the listener callbacks share one adapter instance.
     */
    public MusicAdapter getMusicAdapter() {
        if (null == musicAdapter) {
            musicAdapter = new MusicAdapter(this, null);
        }
        return musicAdapter;
    }

    /**
     * Set by ensureCollect: true for a LocalFileItem, in which case the download button shares the
     * local file instead of downloading it.
     */
    private boolean downloadBtnIsShareFile = false;

    /**
     * xUtils binds every listed id to this handler. The last, control and next cases only call the
     * manager and leave repainting to mediaPlayListener, while the mode case repaints its own
     * icon.
     */
    @Event({R.id.iv_music_last, R.id.iv_music_next, R.id.iv_music_control, R.id.iv_music_close,
            R.id.iv_music_cycle_mode, R.id.iv_music_list, R.id.iv_music_collect, R.id.lyrics_btn,
            R.id.iv_music_message, R.id.iv_music_download})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_music_cycle_mode:
                // Advances to the next PlayModel by ordinal and wraps after the last one. For
                // example, ordinal 1 becomes 2, and the highest ordinal becomes 0.
                int curr = AudioPlayerManager.getInstance().getPlayModel().ordinal() + 1;
                if (curr >= PlayModel.values().length) {
                    curr = 0;
                }
                PlayModel model = PlayModel.valueOf(curr);
                AudioPlayerManager.getInstance().setPlayModel(model);
                MethodUtils.showToast(MusicPlayerActivity.this, model.getRemark());
                ensurePlayModel();
                break;
            case R.id.iv_music_list:
                showPlayerList();
                break;
            case R.id.iv_music_close:
                finish();
                // When the player closes, the bottom push animation is used instead of the default
                // transition.
                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                break;
            case R.id.iv_music_last:
                AudioPlayerManager.getInstance().playLast();
                break;
            case R.id.iv_music_control:
                AudioPlayerManager.getInstance().toggleControl();
                break;
            case R.id.iv_music_next:
                AudioPlayerManager.getInstance().playNext();
                break;
            case R.id.iv_music_collect:
                AbsFileItem currItem = AudioPlayerManager.getInstance().getCurrentItem();
                if (currItem != null && currItem instanceof BaseFileItem) {
                    BaseFileItem currBaseItem = (BaseFileItem) currItem;
                    List<BaseFileItem> list = new ArrayList<>();
                    list.add(currBaseItem);
                    // The request asks for the opposite of the item's current collect state,
                    // wrapped in a one-item list because myLove2 takes a list.
                    boolean collect = !currBaseItem.isCollect;
                    ActionRemoteDS.getInstance().myLove2(collect, list, new ComplexActionCallback() {
                        @Override
                        public void onFinish(boolean isSuc, String msg) {
                            if (!isSuc) {
                                currBaseItem.isCollect = collect;
                                ClassficationBean classficationbean = AudioPlayerManager.getInstance().getmClassficationbean();
                                if (classficationbean != null) {
                                    List<BaseFileItem> baseFileItems = new ArrayList<>();
                                    baseFileItems.add(currBaseItem);
                                    DataSourceChangeEvent.postStickyChangeEvent(baseFileItems, classficationbean);
                                }
                                ensureCollect();
                            }
                        }

                        @Override
                        public void onError(int statusCode, String Msg) {
                        }
                    });
                }
                break;
            case R.id.lyrics_btn:
                if (mManyLineLyricsView.getVisibility() == View.VISIBLE) {
                    LyricsAction(onHide);
                } else {
                    LyricsAction(onShow);
                }
                break;
            case R.id.iv_music_message:
                toPhotoInfoActivity();
                break;
            case R.id.iv_music_download:
                // For local files the button shares the file once storage permission is confirmed,
                // then returns so that no download is queued.
                if (downloadBtnIsShareFile) {
                    final AbsFileItem currentItem = AudioPlayerManager.getInstance().getCurrentItem();
                    SplashActivity.checkStoragePermission(this, new SplashActivity.StoragePermissionBack() {
                        @Override
                        public void hasPermission() {
                            MethodUtils.shareSingleFile(MusicPlayerActivity.this, currentItem.fileUrl$Local);
                        }

                        @Override
                        public void hasNoPermission() {
                        }

                    });
                    return;
                }

                // Both outcomes of the network check queue the current item. onNext uses the
                // strategy picked in the dialog, and cancelling still downloads but limits the
                // transfer to Wi-Fi.
                CMDeviceUtils.isCanUploadFileCheckTransferOnlyWifiInDialog(this, 2, 0, new CMDeviceUtils.OnCheckClickListener() {
                    @Override
                    public void onNext(boolean isCanUplpad, NetworkStrategy networkstratege) {
                        List<AbsFileItem> files = getBaseFileItems();
                        DownLoadNewManager.getInstance().download(files, networkstratege);
                    }

                    @Override
                    public void onCancle() {
                        List<AbsFileItem> files = getBaseFileItems();
                        DownLoadNewManager.getInstance().download(files, NetworkStrategy.ONLY_WIFI);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 进入文件详情页面
     */
    public void toPhotoInfoActivity() {
        // Copies the current item's name, size, times and owner into a list entity for
        // FileDetailDialog. Nothing opens without a current item, and any exception is printed
        // instead of ending the activity.
        try {
            final AbsFileItem currentItem = AudioPlayerManager.getInstance().getCurrentItem();
            if (currentItem == null) {
                return;
            }
            GetFileListFromClassProtocolResponse.ListPathEntity entity = new GetFileListFromClassProtocolResponse.ListPathEntity();
            entity.setName(currentItem.name);
            entity.setSize(currentItem.getSize());
            entity.setLastModified(currentItem.lastModified);
            entity.setUploadTime(currentItem.createTime);
            entity.setOwer(currentItem.getOwnerId());
            // Server items get their cached image path. A downloaded LocalFileItem uses its own
            // file URL in place of any earlier path.
            String imgPath = null;
            if (currentItem instanceof BaseFileItem) {
                BaseFileItem baseFileItem = (BaseFileItem) currentItem;
                imgPath = CMDeviceUtils.getImgCachePath(baseFileItem);
            }

            if (currentItem instanceof LocalFileItem) {
                entity.setFormDownLoad(((LocalFileItem) currentItem).isDownloadFile);
                if (entity.isFormDownLoad()) {
                    imgPath = ((LocalFileItem) currentItem).getFileUrl();
                }
            } else {
                entity.setFormDownLoad(false);
            }
            FileDetailDialog dialog = new FileDetailDialog(this, entity, imgPath, currentItem);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the current item alone in a list, the form that DownLoadNewManager.download takes.
     */
    private List<AbsFileItem> getBaseFileItems() {
        List<AbsFileItem> files = new ArrayList<>();
        AbsFileItem currentItem = AudioPlayerManager.getInstance().getCurrentItem();
        files.add(currentItem);
        return files;
    }


    /**
     * The stop drawable marks the playing state, because pressing the button then pauses.
     */
    private void changeControlIcon(boolean isPlay) {
        if (isPlay)
            ivControl.setImageDrawable(getResources().getDrawable(R.drawable.music_stop));
        else
            ivControl.setImageDrawable(getResources().getDrawable(R.drawable.nusic_play));
    }

    /**
     * Maps the manager's mode to its icon; a mode without a case leaves the icon unchanged.
     */
    public void ensurePlayModel() {
        PlayModel playModel = AudioPlayerManager.getInstance().getPlayModel();
        switch (playModel) {
            case CYCLE:
                ivPlayModel.setImageResource(R.drawable.music_cycle);
                break;
            case SINGLE_CYCLE:
                ivPlayModel.setImageResource(R.drawable.music_only);
                break;
            case RANDOM:
                ivPlayModel.setImageResource(R.drawable.music_random);
                break;
            default:
                break;
        }
    }

    /**
     * Sets up collect and download by item type. A BaseFileItem keeps download and can be
     * collected unless the manager forbids collecting or groupId is above 0. A LocalFileItem hides
     * collect and turns download into share. Any other item, including null, hides collect and
     * keeps download.
     */
    public void ensureCollect() {
        AbsFileItem currentItem = AudioPlayerManager.getInstance().getCurrentItem();
        if (currentItem instanceof BaseFileItem) {
            ivDownload.setClickable(true);
            ivDownload.setImageResource(R.drawable.icon_download);
            downloadBtnIsShareFile = false;
            BaseFileItem item = (BaseFileItem) currentItem;
            if (!AudioPlayerManager.getInstance().isCanCollect() || item.groupId > 0) {
                setCollectVisable(false);
                return;
            }

            ivCollect.setClickable(true);
            if (item.isCollect) {
                ivCollect.setImageResource(R.drawable.icon_collected);
            } else {
                ivCollect.setImageResource(R.drawable.icon_collect);
            }
        } else if (currentItem instanceof LocalFileItem) {
            setCollectVisable(false);
            ivDownload.setClickable(true);
            ivDownload.setImageResource(R.drawable.file_share_while);
            downloadBtnIsShareFile = true;
            ivCollect.setImageResource(R.drawable.icon_collect_disable);
        } else {
            setCollectVisable(false);
            ivCollect.setImageResource(R.drawable.icon_collect_disable);
            ivDownload.setClickable(true);
            ivDownload.setImageResource(R.drawable.icon_download);
            downloadBtnIsShareFile = false;
        }

    }

    /**
     * Hiding also hides the spacer, blocks clicks and swaps in the disabled icon; showing reverses
     * all three.
     */
    private void setCollectVisable(boolean visible) {
        MethodUtils.setVisible(ivCollect, visible);
        MethodUtils.setVisible(ivCollect_space, visible);
        ivCollect.setClickable(visible);
        ivCollect.setImageResource(visible ? R.drawable.icon_collect : R.drawable.icon_collect_disable);
    }

    private void resetTime() {
        setViewText(tvCurrTime, "0:00");
    }


    private void LyricsAction(int action, int... others) {
    }


    @Override
    protected void onDestroy() {
        // The listener is removed first, so no later callback reaches this activity's views.
        // Leaving while not started stops the player, while leaving during playback lets it
        // continue.
        AudioPlayerManager.getInstance().removeMediaPlayListener(mediaPlayListener);
        if (!AudioPlayerManager.getInstance().isStart()) {
            AudioPlayerManager.getInstance().stopPlayer();
        }
        // The player-list dialog is dismissed and dropped so that it is not kept past this
        // activity.
        if (playerListDialog != null) {
            playerListDialog.dismiss();
            playerListDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Action codes passed to LyricsAction. The optional varargs carry a position, for example the
     * released progress for onSeekTo or lastCurPlayTime for onPause.
     */
    private final static int onShow = 0;
    private final static int onHide = 1;
    private final static int onPrepared = 2;
    private final static int onProgress = 3;
    private final static int onPause = 4;
    private final static int onRelease = 5;
    private final static int onSeekTo = 6;

    private void showPlayerList() {
        // One dialog instance is reused across openings. showNow commits the fragment transaction
        // immediately rather than posting it.
        if (playerListDialog == null) {
            playerListDialog = new CurrentPlayerListFragmentDialog();
        }
        playerListDialog.showNow(getSupportFragmentManager(), "playerList");
    }


    /**
     * Receives the player's callbacks. lastCurPlayTime holds the latest reported position, and
     * showLoadingCurPlayTime snapshots it when loading begins, so onProgress can tell real
     * movement from a repeat of the stalled position.
     */
    private final AudioServiceNew.MediaPlayListener mediaPlayListener = new AudioServiceNew.MediaPlayListener() {
        int lastCurPlayTime = 0;
        int showLoadingCurPlayTime = 0;

        @Override
        public void showLoading() {
            showLoadingCurPlayTime = lastCurPlayTime;
            lineLoadingView.setVisibility(View.VISIBLE);
            mSeekBar.setVisibility(View.GONE);
            LyricsAction(onPause, lastCurPlayTime);
        }

        @Override
        public void hideLoading() {
            lineLoadingView.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.VISIBLE);
        }


        @Override
        public void onStart() {
            changeControlIcon(AudioPlayerManager.getInstance().isStart());
            // Both start and pause refresh the adapter's index marker as well as the play icon.
            getMusicAdapter().updateIndex();
        }

        @Override
        public void onPause() {
            changeControlIcon(AudioPlayerManager.getInstance().isStart());
            getMusicAdapter().updateIndex();
            LyricsAction(onPause, lastCurPlayTime);
        }

        @Override
        public void onSwitch() {
            // A new item starts in the loading state at position 0. refreshData repaints its
            // details, then the pager scrolls with animation to the manager's index, and an
            // existing player list is refreshed to the same index.
            lineLoadingView.setVisibility(View.VISIBLE);
            mSeekBar.setVisibility(View.GONE);
            lastCurPlayTime = 0;
            refreshData();

            int index = AudioPlayerManager.getInstance().currentIndex();
            viewPager.setCurrentItem(index, true);
            if (playerListDialog != null) {
                playerListDialog.refresh(index);
            }
            LyricsAction(onRelease, 0);
        }

        @Override
        public void onError(String msg) {
            Log.e("MusicPlayerActivity", "音乐播放发生错误：" + msg);
        }

        @Override
        public void onLoading(SeekBar seekBar, int progress) {
            // -1 is the only progress value handled here; it sends onRelease with the last known
            // position.
            if (progress == -1) {
                LyricsAction(onRelease, lastCurPlayTime);
            }
        }

        @Override
        public void onComplete() {
            // Completion rewinds both the label and the bar to 0 and clears the remembered
            // position.
            lastCurPlayTime = 0;
            setViewText(tvCurrTime, "0:00");
            mSeekBar.setProgress(0);
        }

        @Override
        public void onProgress(int pos, String curTime) {
            lastCurPlayTime = pos;
            setViewText(tvCurrTime, StringUtils.ssToString(pos));
            mSeekBar.setProgress(pos);

            // Example: if loading began at position 42, a repeated 42 keeps the loading line, and
            // the first 43 hides it and shows the bar.
            if (lineLoadingView.getVisibility() == View.VISIBLE) {
                if (showLoadingCurPlayTime != pos) { //进度已变化,隐藏loading并显示进度条
                    lineLoadingView.setVisibility(View.GONE);
                    mSeekBar.setVisibility(View.VISIBLE);
                }
            }
            LyricsAction(onProgress, pos);
        }

        @Override
        public void onPrepared(int totalTime, String curTime) {
            // The reported length becomes the bar's maximum and is cached in the static map by
            // file id. refreshData can then show it when the same file is current again, even in a
            // later instance of this activity.
            mSeekBar.setMax(totalTime);
            setViewText(tvCurrTime, "0:00");
            lastCurPlayTime = 0;
            setViewText(tvTotalTime, StringUtils.ssToString(totalTime));
            mSeekBar.setProgress(0);
            AbsFileItem item = AudioPlayerManager.getInstance().getCurrentItem();
            if (item != null) {
                fileIdToTotaltimeMap.put(item.getFileId(), totalTime);
                LyricsAction(onPrepared, 0);
            }
        }
    };
}
