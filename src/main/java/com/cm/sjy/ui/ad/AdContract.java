/*
 * Pairs the ad screen's view and presenter. The presenter decides between showing a cached ad with
 * a countdown and going straight to the main UI, and the view carries out each of those decisions
 * on screen.
 */
package com.cm.sjy.ui.ad;

import com.cm.sjy.base.BasePresenter;
import com.cm.sjy.base.BaseView;

/**
 * 广告的Presenter与View
 */
public interface AdContract {

    interface View extends BaseView<Presenter> {

        /**
         * 显示广告
         * @param filePath
         */
        void showAd(String filePath);

        /**
         * 显示默认的图片
         */
        void showDefault();

        /**
         * 设置倒计时文字
         * @param countDownTime
         */
        void setCountDownTime(long countDownTime);

        /**
         * 显示主界面
         */
        void showMainUi();

        /**
         * 显示web界面
         */
        void showWebUi(String adUrl);
    }

    interface Presenter extends BasePresenter {

        /**
         * 广告点击
         */
        void clickAd();

        /**
         * 跳过倒计时
         */
        void skipCountDown();
    }
}
