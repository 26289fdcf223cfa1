/*
 * Cycles a copied list of file items in an ImageSwitcher with fade animations, changing every five
 * seconds. setBaseFileItem stores the list and shows the first item. startSwitching starts a
 * background thread that, while isSwitching is true and the host has called onSupportVisible,
 * moves index forward and posts to handler. handler then loads that item through displayImg, and
 * loaded drawables come back through loadImgCallback. stopSwitching and setImageResource empty the
 * list. index, fileItems, isSwitching and isVisible are shared between the loop thread and the
 * handler.
 */
package com.cm.sjy.ui.photoalbum.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.data.http.LoadImgCallback;
import com.cm.sjy.ui.remote.browser.utils.OriginaImageLoadUtils;
import com.cm.sjy.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:轮播的照片view
 */
public class AutoImageSwitch extends ImageSwitcher {

    // 记录自动轮播时的位置
    private int index;
    // 需要轮播图片的集合
    private List<BaseFileItem> fileItems;

    // 显示图片的ImageView
    private ImageView cacheImage;
    /**
     * Kept because init runs from the constructors and needs it to load animations and build
     * cacheImage.
     */
    private Context context;
    //标记是否开始轮播
    public boolean hasStarted = false;
    // 标记是否正在轮播
    private boolean isSwitching = false;

    public AutoImageSwitch(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AutoImageSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        // 为ImageSwitcher设置载入和载出时的动画
        setInAnimation(fadeIn);
        setOutAnimation(fadeOut);

        // Not added to the switcher in the shown code. It is only the image loader's target, and
        // each loaded drawable is passed to setImageDrawable through the callback.
        cacheImage = new ImageView(context);

        // 创建ImageSwitcher的ViewFactory工厂
        MyFactory factory = new MyFactory();
        // The factory builds the child views that ImageSwitcher switches between.
        setFactory(factory);

    }

    /**
     * Copies the list so later clears do not touch the caller's list, and shows the first item at
     * once; fileData must not be null.
     */
    public AutoImageSwitch setBaseFileItem(List<BaseFileItem> fileData) {
        // Always a new list, so an empty input gives an empty non-null list, and startSwitching
        // then returns without switching.
        this.fileItems = new ArrayList<>();
        if (!fileData.isEmpty()) {
            fileItems.addAll(fileData);
        }

        if (fileItems != null && fileItems.size() >= 1) {
            BaseFileItem fileItem = (fileItems.get(0));
            displayImg(fileItem);
        }
        return this;
    }

    @Override
    public void setImageResource(int resID) {
        super.setImageResource(resID);
        if (fileItems != null) {
            // Emptying the list means a running loop thread finds nothing to show. With size 0,
            // index resets to 0 and the handler's size check skips display.
            fileItems.clear();
        }
    }

    /**
     * 展示图片
     */
    private void displayImg(BaseFileItem fileItem) {
        // The returned path is compared with the big thumbnail URL to choose between the branches
        // below.
        String cachePath = OriginaImageLoadUtils.checkXutilCache(fileItem);
        // When the cache lookup returns the big thumbnail URL no original is cached, so the small
        // thumbnail is asked first and the big one shown (its bind on the same view cancels a small
        // one still loading).
        if (fileItem.getThumbBigUrl().equals(cachePath)) {
            //无原图
            WorkApp.finalBitmap.displayForPhotoBrowserCache(cacheImage, fileItem.getThumbSmallUrl(), fileItem, true, loadImgCallback);
            WorkApp.finalBitmap.displayRect(cacheImage, cachePath, fileItem, loadImgCallback, true);
        } else {
            // The cached path may be the original or some other cached copy, and this flag tells
            // the loader which one it is.
            boolean isOriginal = OriginaImageLoadUtils.isOriginalPath(cachePath, fileItem);
            WorkApp.finalBitmap.displayForPhotoBrowserCacheBig(cacheImage, cachePath,
                    fileItem, loadImgCallback, isOriginal);

        }
    }

    LoadImgCallback loadImgCallback = new LoadImgCallback(this) {
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onSuccess(Drawable drawable) {
            // The drawable goes through the switcher, so the fade animations set in init play on
            // each change.
            setImageDrawable(drawable);
        }

        @Override
        public void onFinished() {
            super.onFinished();
        }
    };

    // 创建一个ViewFactory的内部类
    class MyFactory implements ViewSwitcher.ViewFactory {
        /**
         * 重写makeView方法，该方法应该返回一个View对象
         */
        @Override
        public View makeView() {
            // 创建一个ImageView对象
            ImageView imageView = new ImageView(getContext());
            // 设置ImageView对象的背景色
            imageView.setBackgroundColor(Color.BLACK);
            // 设置显示图片的方式为按比例缩放填满，截取居中的部分显示
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 设置该ImageView的布局参数为填充父窗口
            imageView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            // 返回该ImageView对象
            return imageView;
        }

    }

    /**
     * The loop thread leaves its loop only after it finishes its current sleep and check. The list
     * is emptied, not nulled, so setBaseFileItem must be called again before startSwitching will
     * run.
     */
    public void stopSwitching() {
        if (fileItems != null) {
            fileItems.clear();
        }
        isSwitching = false;
    }

    private Thread switchThread;
    /**
     * Starts false, so nothing advances until onSupportVisible is called.
     */
    boolean isVisible = false;

    public void startSwitching() {
        // Needs at least two items to switch.
        if (fileItems == null || fileItems.size() <= 1) {
            //只有1张图或没图不轮播
            return;
        }
        //一个线程轮播一个页面
        if (isSwitching) {
            return;
        }
        isSwitching = true;
        // If stop and start happen while the old thread is still sleeping, isSwitching is true
        // again and the old thread keeps looping, so no second thread is made.
        if (switchThread == null || !switchThread.isAlive()) {
            switchThread = new Thread() {
                @Override
                public void run() {
                    while (isSwitching) {// 只有允许轮播时，才执行
                        //轮播时间间隔
                        try {
                            // An interrupt is only printed, and the loop carries on.
                            Thread.sleep(5 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (isVisible) {
                            hasStarted = true;
                            // Wraps around the list: with 3 items, index goes 1, 2, 0, 1 and so
                            // on.
                            index++;
                            if (index > fileItems.size() - 1) {
                                index = 0;
                            }
                            if (index < 0) {
                                index = fileItems.size() - 1;
                            }
                            // Posts to handler so displayImg and the view changes run on the
                            // thread that created this view, not on the loop thread.
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else {
                            LogUtils.i("startSwitching：isSwitching：" + isSwitching + "isVisible：" + isVisible);
                        }

                    }
                }
            };
            //开始一个线程轮播
            switchThread.start();
        }


    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                // Checks the size again because the list may have been emptied between posting the
                // message and handling it.
                if (fileItems.size() > index) {
                    BaseFileItem fileItem = fileItems.get(index);
                    displayImg(fileItem);
                }
            }
            // Returning false passes the message on to Handler's own handleMessage, which does
            // nothing here.
            return false;
        }
    });

    /**
     * The host calls these two methods to pause and resume advancing without stopping the thread.
     */
    public void onSupportVisible() {
        isVisible = true;
    }

    public void onSupportInvisible() {
        isVisible = false;
    }
}
