/*
 * Binds the pages of a swipeable file browser, where each item is put into one layout type by its
 * extension and MIME type and convert sends it to the matching binder. Images load in two stages:
 * loadFirstCacheShow shows whatever cached image it finds, or a blurred small thumbnail with a
 * loading state, and loadNetImg downloads the big thumbnail only for the item that is
 * mCurrentItem. That download reports progress, retries once and then shows a success or error
 * state. cancelMap keeps each item's display callback so cancelLoadImg can stop it, and
 * retriedItems records which items have used their one retry. The base convertImg only resets the
 * views, so a subclass must call loadNetImg, and subclasses fill in the convertTorrent and
 * saveLastAccess hooks.
 */
package com.cm.sjy.adapter.browser;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.item.ExternalFileItem;
import com.cm.sjy.data.http.LoadImgCallback;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.data.source.remote.download.DownloadInfo;
import com.cm.sjy.data.source.remote.download.TaskState;
import com.cm.sjy.event.AutoVideoPlayWithOutPicEvent;
import com.cm.sjy.event.StatusBarEvent;
import com.cm.sjy.ui.remote.browser.utils.OriginaImageLoadUtils;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMExtensionUtils;
import com.cm.sjy.utils.CMScreenUtils;
import com.cm.sjy.utils.FinalBitmap;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 文件浏览页适配器基类
 */
public abstract class AbsFileBrowserAdapter<Item extends AbsFileItem> extends BaseQuickAdapter<Item, CMViewHolder> {
    /**
     * Set from outside the adapter; loadableImg compares it to an item by reference, and
     * convertAudio compares it by uuid.
     */
    public Item mCurrentItem;
    /**
     * Holds the last display callback that loadNetImg passed to displayRect for each item; a later
     * load of the same item replaces the entry.
     */
    private HashMap<Item, Callback.Cancelable> cancelMap = new HashMap<>();
    //已自动重试过一次的项
    private HashSet<Item> retriedItems = new HashSet<>();
    //是否全屏显示
    private boolean isFullScreen = false;

    //保险箱文件
    private boolean isSafetyBoxFile = false;

    /**
     * Written only when an image load succeeds, as the negation of the original-URL check, so it
     * reflects the most recent successful image.
     */
    boolean isShowOriginal = false;

    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public void setSafetyBoxFile(boolean isSafetyBoxFile) {
        this.isSafetyBoxFile = isSafetyBoxFile;
    }

    public boolean isShowOriginal() {
        return isShowOriginal;
    }

    /**
     * Type ids are 1 image, 2 video, 3 other, 4 audio and 5 online-editable document. The
     * extension test runs first, so a file named "scan.tif" goes to the "other" layout even when
     * its MIME type is "image/tiff".
     */
    AbsFileBrowserAdapter() {
        super(null);
        setMultiTypeDelegate(new MultiTypeDelegate<Item>() {
            @Override
            protected int getItemType(Item fileItem) {
                String mimeType = fileItem.getMime_type();

                // A null name becomes an empty string before the extension lookup, so a nameless
                // item skips the tif branch and is classified by its MIME type.
                String extension = MethodUtils.getExtensionLower(fileItem.name == null ? "" : fileItem.name);
                if (extension.endsWith("tif")) {
                    return 3;
                } else if (mimeType.startsWith("image/")) {
                    return 1;
                } else if (mimeType.startsWith("video/")) {
                    return 2;
                } else if (mimeType.startsWith("audio/")) {
                    return 4;
                } else if (CMExtensionUtils.getInstance().canOnlineEdit(fileItem.name))
                    return 5;

                else {
                    return 3;
                }
            }
        });

        // Every id the delegate above can return has a layout; id 6 is only produced and
        // registered by subclass delegates.
        getMultiTypeDelegate().registerItemType(1, R.layout.item_file_browser_img)
                .registerItemType(2, R.layout.item_file_browser_video).registerItemType(4, R.layout.fragment_audio).registerItemType(5, R.layout.item_file_browser_doc)
                .registerItemType(3, R.layout.item_file_browser_other);

    }

    /**
     * Installs no multi-type delegate, so a caller of this form must set one before binding;
     * BaseFileBrowserAdapter's super(null) resolves to this constructor.
     */
    AbsFileBrowserAdapter(List<Item> data) {
        super(data);

    }


    @Override
    protected void convert(CMViewHolder helper, Item fileItem) {
        //设置是否为保险箱文件
        fileItem.isSafetyBoxFile = isSafetyBoxFile;
        // The safety-box flag is stamped onto the item on every bind, and any exception from a
        // binder is logged so one bad item does not break the list.
        try {
            switch (helper.getItemViewType()) {
                case 1:
                    convertImg(helper, fileItem);
                    break;
                case 2:
                    convertVideo(helper, fileItem);
                    break;
                case 3:
                    convertOther(helper, fileItem);

                    break;
                case 4:
                    convertAudio(helper, fileItem);
                    break;
                case 5:
                    convertDoc(helper, fileItem);
                    break;
                case 6:
                    convertTorrent(helper, fileItem);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * When userNewAddLabelLogic is true the tag is always hidden; otherwise it shows only for a
     * BaseFileItem with a nonzero labelId and a non-empty labelName.
     */
    private void showTxtTag(CMViewHolder helper, Item fileItem) {
        if (CMDeviceUtils.userNewAddLabelLogic()) {
            helper.setVisible(R.id.txt_tag, false);
        } else {
            boolean canShow = (fileItem instanceof BaseFileItem && ((BaseFileItem) fileItem).labelId != 0 && !TextUtils.isEmpty(((BaseFileItem) fileItem).labelName));
            helper.setVisible(R.id.txt_tag, canShow)
                    .setText(R.id.txt_tag, fileItem instanceof BaseFileItem ? ((BaseFileItem) fileItem).labelName : "");
        }
    }

    private void convertAudio(CMViewHolder helper, Item fileItem) {
        helper.setText(R.id.txt_name, fileItem.name);
        showTxtTag(helper, fileItem);
        // The disk layout becomes clickable only when no page is current yet or this item's uuid
        // equals the current item's uuid.
        if (mCurrentItem == null || (mCurrentItem.uuid != null && mCurrentItem.uuid.equals(fileItem.uuid))) {
            helper.addOnClickListener(R.id.fragment_audio_disk_layout);
        }
    }

    /**
     * Document pages expose btn_bottom_doc, while convertOther below uses btn_bottom; both also
     * expose layout_progress and txt_other_type.
     */
    private void convertDoc(CMViewHolder helper, Item fileItem) {
        helper.setFileIcon(R.id.img_thumb, fileItem)
                .setText(R.id.txt_name, fileItem.name)
                .setText(R.id.txt_size, fileItem.getSize())
                .addOnClickListener(R.id.btn_bottom_doc)
                .addOnClickListener(R.id.layout_progress)
                .addOnClickListener(R.id.txt_other_type);
        showTxtTag(helper, fileItem);
    }

    /**
     * 子类用来回调更新种子文件
     */
    protected void convertTorrent(CMViewHolder helper, Item fileItem) {

    }

    /**
     * 子类用来保存访问记录
     */
    protected void saveLastAccess(Item item) {

    }

    protected void convertOther(CMViewHolder helper, Item fileItem) {
        helper.setFileIcon(R.id.img_thumb, fileItem)
                .setText(R.id.txt_name, fileItem.name)
                .setText(R.id.txt_size, fileItem.getSize())
                .addOnClickListener(R.id.btn_bottom)
                .addOnClickListener(R.id.layout_progress)
                .addOnClickListener(R.id.txt_other_type);
        showTxtTag(helper, fileItem);
    }


    /**
     * If the thumbnail cannot be loaded, onError posts AutoVideoPlayWithOutPicEvent carrying the
     * item, so a subscriber can start playback without a picture.
     */
    protected void convertVideo(CMViewHolder helper, Item fileItem) {
        helper.addOnClickListener(R.id.img_video_play);
        showTxtTag(helper, fileItem);
        WorkApp.finalBitmap.displayVideoThumbFixCenter((ImageView) helper.getView(R.id.img_video_thumb),
                fileItem.getThumbSmallUrl(), fileItem, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        System.out.println("convertVideo:onSuccess");
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        System.out.println("convertVideo:onError");
                        //无缩略图,自动播放
                        EventBus.getDefault().post(new AutoVideoPlayWithOutPicEvent(fileItem));
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        System.out.println("convertVideo:onCancelled");
                    }

                    @Override
                    public void onFinished() {
                        System.out.println("convertVideo:onFinished");
                    }
                }, true);
    }

    /**
     * Resets an image page to its default state before any load: the original-image prompt text is
     * filled with the file size but hidden, and the retry text and failure text are hidden.
     */
    protected void convertImg(CMViewHolder helper, Item fileItem) {

        String originalLength = fileItem.getSize();
        //设置显示原图占位
        helper.setText(R.id.txt_load_original, String.format(MethodUtils.getString(R.string._tip_load_original_img), originalLength))
                .setVisible(R.id.layout_load_original, false)
                .setVisible(R.id.txt_click_retry, false)
                .setVisible(R.id.photoview, true)
                .setVisible(R.id.txt_load_failure, false)
                .setVisible(R.id.img_close_load_original, false)
                .addOnClickListener(R.id.layout_load_original);
        showTxtTag(helper, fileItem);

        //隐藏photoview2,不然可能切换时会先显示
        helper.setVisible(R.id.photoview2, false);
        ((PhotoView) helper.getView(R.id.photoview)).setAllowVerticalParentInterceptOnEdge(false);
        ((PhotoView) helper.getView(R.id.photoview2)).setAllowVerticalParentInterceptOnEdge(false);
        //在文件浏览页中禁用铺满全屏的功能,需要点击图片，取消全屏
        ((PhotoView) helper.getView(R.id.photoview)).setOnViewTapListener((view, x, y) -> {

            // A tap on either photo view only posts StatusBarEvent.
            EventBus.getDefault().post(new StatusBarEvent());
        });
        ((PhotoView) helper.getView(R.id.photoview2)).setOnViewTapListener((view, x, y) -> {

            EventBus.getDefault().post(new StatusBarEvent());
        });
    }


    /**
     * Queues loadNetImg through xUtils' task controller instead of calling it inline.
     */
    public void reLoadNetImg(CMViewHolder helper, Item fileItem) {
        //重新加载
        x.task().post(new Runnable() {
            @Override
            public void run() {
                loadNetImg(helper, fileItem);
            }
        });

    }

    /**
     * Synchronized on the adapter, so a retry posted by onError and a fresh bind cannot run this
     * body at the same time.
     */
    synchronized void loadNetImg(CMViewHolder helper, Item fileItem) {

        String finalUrl = loadFirstCacheShow(helper, fileItem);
        LogUtils.i("当前显示loadNetImg:" + finalUrl);
        //防止没有取消掉,又来设置别的图片
        if (!fileItem.getThumbBigUrl().equals(finalUrl)) {
            // A URL other than the big thumbnail was already displayed by loadFirstCacheShow, so
            // no network load starts.
            return;
        }

        MultiStateView multiStateView = helper.getView(R.id.stateview);
        PhotoView photoView = helper.getView(R.id.photoview);
        TextView textView = helper.getView(R.id.txt_tag);
        // The progress reset and image clear run before the current-item check, so a page that is
        // not current is left blank at 0% until loadNetImg runs for it again.
        setLoading(0, multiStateView);
        helper.setImageResource(R.id.photoview, 0);

        // Only the page that is mCurrentItem, by reference, downloads from the network.
        if (!loadableImg(fileItem)) {
            LogUtils.i("不是当前显示: CurrentItem = " + (mCurrentItem != null ? mCurrentItem.name : "null") + " item = " + (fileItem != null ? fileItem.name : "null 没有缓存,并且不是当前可见图片,则不可以加载图片"));
            return;
        }

        LogUtils.i("当前显示\n 地址:" + finalUrl + "\n 当前显示:" + fileItem.name);

        //最后显示图片的callback
        LoadImgCallback displayCallback = new LoadImgCallback(helper) {
            // These flags let onFinished detect a load that ended without reporting success or
            // error.
            boolean isSuccess = false;
            boolean isError = false;

            @Override
            public void onSuccess(Drawable drawable) {
                super.onSuccess(drawable);
                isSuccess = true;
                // Clearing the retry mark on success means a later failure of the same item gets a
                // fresh retry.
                retriedItems.remove(fileItem);
                loadNetImageSuccess(helper, fileItem, multiStateView, drawable, textView, finalUrl);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                isError = true;
                // Allows one retry per item: the first error reloads after 100 ms, and the second
                // shows the error state.
                if (retriedItems.add(fileItem)) {
                    // The retry runs the whole method again, including the cache check and the
                    // current-item check, so it stops early if the user has moved to another page.
                    x.task().postDelayed(() -> loadNetImg(helper, fileItem), 100);
                } else {
                    retriedItems.remove(fileItem);
                    loadNetImageError(helper, fileItem, multiStateView);
                }

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // For example, total 2,000,000 and current 500,000 give 25; a total of 0 or less
                // gives 0, and any value above 100 is clamped to 100.
                int progress = total <= 0 ? 0 : (int) (current * 100 / total);
                if (progress >= 100) {
                    progress = 100;
                }
                if (multiStateView != null) {
                    if (helper.getView(R.id.stateview).getVisibility() != View.VISIBLE) {
                        helper.setVisible(R.id.stateview, true);
                    }
                }
                setLoading(progress, multiStateView);
                LogUtils.i("item = " + fileItem.name + " progress = " + progress + " total:" + total + " current:" + current);
            }


            @Override
            public void onFinished() {
                super.onFinished();
                //如果加载失败,并且没有回调
                if (!isError && !isSuccess) {
                    // Treats a load that ended silently as a failure.
                    loadNetImageError(helper, fileItem, multiStateView);
                }
            }
        };

        LogUtils.i("WorkApp.finalBitmap.displayRect===" + finalUrl);
        //显示图片下载进度
        WorkApp.finalBitmap.displayRect(photoView, finalUrl, fileItem, displayCallback, true);
        // Stores the callback so cancelLoadImg can later cancel this item's download.
        cancelMap.put(fileItem, displayCallback);
    }


    //加载时,若有缓存,立即显示的缓存图片
    private String loadFirstCacheShow(CMViewHolder helper, Item fileItem) {
        // Items whose HEIC display is unsupported use the thumbnail-big cache check; all others
        // use the general cache check.
        String finalUrl = !FinalBitmap.isSupportToShowHeicImage(fileItem) ?//是否允许显示heic格式图片
                OriginaImageLoadUtils.checkXutilThumbBigCache(fileItem) :
                OriginaImageLoadUtils.checkXutilCache(fileItem);
        if (!fileItem.getThumbBigUrl().equals(finalUrl)) {//没有原图缓存
            helper.setVisible(R.id.photoview, true);
            helper.setVisible(R.id.photoview2, false);
            // returnThumb is true when the cached URL is not the original's path; its negation is
            // passed as the last display flag.
            boolean returnThumb = !OriginaImageLoadUtils.isOriginalPath(finalUrl, fileItem);
            LogUtils.i("当前显示 " + finalUrl + "   isMedium:" + returnThumb);

            // On success this shares loadNetImageSuccess with the network path, so the tag, the
            // original-image prompt and the access record are updated in the same way.
            WorkApp.finalBitmap.displayForPhotoBrowserCacheBig((ImageView) helper.getView(R.id.photoview), finalUrl, fileItem, new LoadImgCallback(helper) {
                @Override
                public void onSuccess(Drawable drawable) {
                    super.onSuccess(drawable);
                    loadNetImageSuccess(helper, fileItem, (MultiStateView) helper.getView(R.id.stateview), drawable, (TextView) helper.getView(R.id.txt_tag), finalUrl);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {//不用划分进度
                }
            }, !returnThumb);
        } else {
            //小图显示模糊效果
            if (fileItem instanceof BaseFileItem) {
                // Only BaseFileItem pages get the small preview; other item types show only the
                // loading state.
                PhotoView photoView = helper.getView(R.id.photoview2);
                helper.setVisible(R.id.photoview2, true);
                WorkApp.finalBitmap.displayForPhotoBrowserCache(photoView, fileItem.getThumbSmallUrl(), fileItem, true, new LoadImgCallback(helper) {
                    @Override
                    public void onSuccess(Drawable drawable) {
                        super.onSuccess(drawable);
                        //加载框隐藏后，使用缓存或从网络加载小图可能比较快，在小图添加标签
                        TextView textView = helper.getView(R.id.txt_tag);
                        addImageTag(fileItem, textView, drawable);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {

                    }

                });
            }
            ((MultiStateView) helper.getView(R.id.stateview)).setViewState(MultiStateView.ViewState.LOADING);
            // The state view stays visible until loadNetImageSuccess or loadNetImageError hides
            // it.
            helper.setVisible(R.id.stateview, true);
        }
        // loadNetImg compares this URL with getThumbBigUrl to decide whether a network load is
        // still needed.
        return finalUrl;
    }

    /**
     * 加载图片成功
     */
    private void loadNetImageSuccess(CMViewHolder helper, Item fileItem, MultiStateView multiStateView, Drawable drawable, TextView textView, String finalUrl) {
        // Hides the loading overlay and the blurred preview, switches the state view to content,
        // updates the original-image prompt, records the access and repositions the tag.
        helper.setVisible(R.id.stateview, false);
        helper.setVisible(R.id.photoview2, false);//加载成功后,隐藏模糊预显图
        if (multiStateView != null) {
            if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }
        }
        //设置是否加载原图占位显示隐藏
        isShowOriginal(helper, fileItem, finalUrl);
        saveLastAccess(fileItem);
        addImageTag(fileItem, textView, drawable);
    }

    /**
     * 添加图片标签
     */
    private void addImageTag(Item fileItem, TextView textView, Drawable drawable) {
        // Runs only when showTxtTag made the tag visible, and repositions it only when the
        // drawable is a BitmapDrawable.
        if (textView.getVisibility() == View.VISIBLE) {
            try {
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    int padding = 0;
                    // The bottom margin is half the empty space below an image fitted to screen
                    // width plus 10dp, at least 60dp. For example, a 1080x1920 screen and a
                    // 4000x3000 bitmap give 1080*3000/4000=810, (1920-810)/2=555, plus 30px at
                    // density 3, so 585 px beats 180 px. A zero bitmap width throws, and the catch
                    // below logs it.
                    layoutParams.setMargins(CMScreenUtils.dip2px(WorkApp.getContext(), 16), padding,
                            CMScreenUtils.dip2px(WorkApp.getContext(), 30),
                            Math.max(padding + (WorkApp.mScreenHeight - (WorkApp.mScreenWidth * bitmap.getHeight() / bitmap.getWidth())) / 2 +
                                    CMScreenUtils.dip2px(WorkApp.getContext(), 10), CMScreenUtils.dip2px(WorkApp.getContext(), 60)));
                    textView.setText(fileItem instanceof BaseFileItem ? ((BaseFileItem) fileItem).labelName : "");
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    textView.setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.i(e.getMessage());
            }
        }

    }

    /**
     * Hides the loading overlay and both photo views, shows the failure text with the small
     * thumbnail in img_thumb, and exposes the retry click.
     */
    private void loadNetImageError(CMViewHolder helper, Item fileItem, MultiStateView multiStateView) {
        helper.setVisible(R.id.stateview, false);
        if (multiStateView != null) {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
        //只有出错,才有重新加载机制
        try {
            // The retry click target is registered only here, so retrying is possible only after
            // an error.
            helper.setVisible(R.id.txt_load_failure, true)
                    .setVisible(R.id.img_thumb, true)
                    .setVisible(R.id.txt_click_retry, true)
                    .addOnClickListener(R.id.txt_click_retry)
                    .setVisible(R.id.photoview, false)
                    .setVisible(R.id.photoview2, false);
            WorkApp.finalBitmap.displayForPhotoBrowserCacheError((ImageView) helper.getView(R.id.img_thumb), fileItem.getThumbSmallUrl(), fileItem, true, null);
            // For an item whose HEIC display is unsupported, the message is replaced and retry is
            // hidden, since reloading would fail the same way.
            if (!FinalBitmap.isSupportToShowHeicImage(fileItem)) {//是否允许显示heic格式图片
                helper.setText(R.id.txt_load_failure, R.string.api_no_support_show_heic); //不支持heic格式查看
                helper.setVisible(R.id.txt_click_retry, false);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            LogUtils.e(t.toString());
        }
    }


    /**
     * 显示原图
     */
    private void isShowOriginal(CMViewHolder helper, Item item, String url) {
        //url地址为原图或网络异常无缓存时，隐藏原图占位推荐
        boolean showTip = OriginaImageLoadUtils.checkRequestUrlIsOriginalImage(item, url);
        // showTip is true when the URL is already the original, and then the prompt is hidden.
        helper.setVisible(R.id.layout_load_original, !showTip)
                .setVisible(R.id.img_thumb, false)
                .setVisible(R.id.photoview, true)
                .setVisible(R.id.txt_load_failure, false);
        //若是系统文件，加载原图占位隐藏，不显示
        if (item instanceof ExternalFileItem) {
            // External files and full-screen mode hide the prompt visually, but the field below is
            // still set from showTip alone.
            helper.setVisible(R.id.layout_load_original, false);
        }
        isShowOriginal = !showTip;
        if (isFullScreen) {
            helper.setVisible(R.id.layout_load_original, false);
        }
    }


    /**
     * 设置进度
     */
    private void setLoading(int progress, MultiStateView multiStateView) {
        // Dereferences multiStateView unconditionally, so callers must pass a non-null view.
        multiStateView.setLoadingProgressBar(progress);
        multiStateView.setLoadingViewContent(String.format(MethodUtils.getString(R.string.activity_loading_txt_tip_percent), progress));
    }

    /**
     * 取消当前项图片加载
     */
    public void cancelLoadImg(Item fileItem) {
        // Cancels only the most recent callback stored for this item and leaves the entry in the
        // map.
        try {
            if (cancelMap == null) {
                return;
            }
            Callback.Cancelable cancelable = cancelMap.get(fileItem);
            if (cancelable != null) {
                cancelable.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * 取消所有图片加载
     */
    public void cancelLoadImg() {
        try {
            // Iterates over a copy of the values, so the loop does not depend on the map staying
            // unchanged while cancel calls run.
            List<Callback.Cancelable> list = new ArrayList<Callback.Cancelable>(cancelMap.values());
            for (Callback.Cancelable cancelable : list) {
                System.out.println("============cancelLoadImg:" + cancelable.toString());
                cancelable.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * 判断是否可以加载网络图片
     *
     * @return true可以加载
     */
    private boolean loadableImg(Item fileItem) {
        // Reference identity, not equals, so an equal but different item instance is not loadable.
        return mCurrentItem == fileItem;
    }

    /**
     * 更新下载进度
     *
     * @param helper helper
     * @param item   item
     */
    public void refreshDownloadStatus(CMViewHolder helper, Item item) {
        // Maps the download state for the item's URL onto btn_bottom: no record shows download,
        // STARTED shows a percentage, FINISHED shows open file, STOPPED and ERROR show their
        // texts, and any other state shows waiting.
        try {
            // The lookup runs before the view-type check, but its result is used only for "other"
            // pages (type 3), the only layout bound with btn_bottom here.
            DownloadInfo downloadInfo = DownLoadNewManager.getInstance().getDownloadInfo(item.getFileUrl$Wan());
            if (helper.getItemViewType() != 3) {
                LogUtils.i("不是其他类型文件");
                return;
            }
            if (downloadInfo == null) {
                LogUtils.i("没有查到下载信息,显示下载");
                helper.setText(R.id.btn_bottom, //等待下载
                        MethodUtils.getString(R.string.download));
            } else {
                String statunInfo = "";
                TaskState downloadState = downloadInfo.state;
                long fileLength = downloadInfo.fileLength;
                switch (downloadState) {
                    case STARTED:
                        int progress = DownLoadNewManager.getInstance().getProgress(downloadInfo);
                        statunInfo = String.format(MethodUtils.getString(R.string._progress), progress);
                        break;
                    case FINISHED:
                        statunInfo = MethodUtils.getString(R.string.open_file);
                        break;
                    case STOPPED:
                        statunInfo = MethodUtils.getString(R.string.stopped);
                        break;
                    case ERROR:
                        statunInfo = MethodUtils.getString(R.string._status_failure);
                        break;
                    default:
                        statunInfo = MethodUtils.getString(R.string.waiting);
                }
                helper.setText(R.id.btn_bottom, statunInfo);

            }
        } catch (Exception e) {
            LogUtils.i(e.getMessage());
        }
    }
}
