/*
 * Picks the ad to show from a JSON list cached in shared preferences, then times how long it stays
 * on screen. start() loads the best ad. If there is none, the view goes to the main UI at once;
 * otherwise the image is shown and a 5-second CountDownTimer updates the countdown and ends the
 * splash. clickAd and skipCountDown cancel that timer before leaving, and a click also reports the
 * event to the server. mAdModel and mCountDownTimer are assigned only in loadAd, so the other
 * methods depend on start() having run.
 */
package com.cm.sjy.ui.ad;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.HttpConfig;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.model.LoadImgModel;
import com.cm.sjy.model.UserInfoModel;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdPresenter implements AdContract.Presenter {
    private AdContract.View mAdView;
    private static final int COUNT_DOWN_INTERVAL = 1000;
    /**
     * This default is overwritten with 5000 by loadAd when an ad is shown.
     */
    private int mDisplayTime = 2500;
    private CountDownTimer mCountDownTimer;
    private LoadImgModel mAdModel;

    public AdPresenter(AdContract.View splashContract) {
        mAdView = CheckUtils.checkNotNull(splashContract, "adView cannot be null");
        mAdView.setPresenter(this);
    }


    public void start() {
        loadAd();
    }

    public void stopTimer() {
        mCountDownTimer.cancel();
    }

    public String getAdUrl() {
        return mAdModel != null ? mAdModel.getAd_url() : null;
    }

    /**
     * 从本地缓存读取广告数据
     *
     * @return
     */
    public static LoadImgModel getAd() {
        String imgshf = WorkApp.getShare().getString("load_imgs");
        Gson gson = new Gson();
        // Parses the cached list of ads stored under the load_imgs key; a null or empty result
        // means there is no ad to show.
        List<LoadImgModel> loadImgModels = gson.fromJson(imgshf, new TypeToken<List<LoadImgModel>>() {
        }.getType());
        if (loadImgModels == null || loadImgModels.size() == 0) {
            LogUtils.i("本地缓存的广告数据为null");
            return null;
        }
        LoadImgModel curLoadImgModel = null;
        for (LoadImgModel loadImgModel : loadImgModels) {
            // An ad qualifies when the current time lies within start_at..end_at, with both bounds
            // inclusive, and its image file already exists in the ad directory.
            boolean timeLiving = loadImgModel.getEnd_at() >= new Date().getTime() && loadImgModel.getStart_at() <= new Date().getTime();
            File file = new File(CMFileUtils.SDPATH_AD, loadImgModel.getFileName());
            if (timeLiving && file.exists()) {
                LogUtils.i("存在广告");
                // Among qualifying ads the highest level wins. The strict comparison keeps the
                // earlier entry on a tie, so levels 3, 5, 5 select the first level-5 ad.
                if (curLoadImgModel == null) {
                    curLoadImgModel = loadImgModel;
                } else {
                    //保留优先级高的
                    if (curLoadImgModel.getLevel() < loadImgModel.getLevel()) {
                        curLoadImgModel = loadImgModel;
                    }
                }
            }
        }
        return curLoadImgModel;

    }

    /**
     * 本地加载广告数据并显示
     */
    private void loadAd() {
        mAdModel = getAd();
        if (mAdModel == null) {
            //进入主界面
            mAdView.showMainUi();
        } else {
            //显示本地广告图片 开始计时
            mAdView.showAd(CMFileUtils.SDPATH_AD + File.separator + mAdModel.getFileName());
            mDisplayTime = 5000;
            mCountDownTimer = new CountDownTimer(mDisplayTime, COUNT_DOWN_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    LogUtils.d("millisUntilFinished=" + millisUntilFinished);
                    // Whole seconds left, by integer division; for example, 3999 ms gives 3.
                    long countDownTime = millisUntilFinished / COUNT_DOWN_INTERVAL;
                    if (!mAdView.isActive()) {
                        return;
                    }
                    mAdView.setCountDownTime(countDownTime);
                    // The splash ends here rather than in onFinish: once 1000–1999 ms remain, the
                    // timer is cancelled, so onFinish does not fire and showMainUi is called only
                    // once.
                    if (countDownTime == 1) {
                        cancel();
                        mAdView.showMainUi();
                    }
                }

                @Override
                public void onFinish() {
                    // Fallback for the case where the timer runs out without the tick for second 1
                    // having cancelled it.
                    if (!mAdView.isActive()) {
                        return;
                    }
                    mAdView.showMainUi();
                }
            }.start();
        }
    }


    @Override
    public void clickAd() {
        // Without an ad URL the tap is ignored and the countdown keeps running.
        if (TextUtils.isEmpty(mAdModel.getAd_url())) {
            return;
        }
        if (!mAdView.isActive()) {
            return;
        }
        // The timer is cancelled before reporting and navigating so it cannot also send the user
        // to the main UI.
        mCountDownTimer.cancel();
        //上传广告点击
        uploadAdTrack();
        //跳转web界面
        mAdView.showWebUi(mAdModel.getAd_url());

    }

    @Override
    public void skipCountDown() {
        // The timer is null when no ad was found, because loadAd creates it only in the ad branch.
        if (mCountDownTimer != null){
            mCountDownTimer.cancel();
        }
        mAdView.showMainUi();
    }

    /**
     * 上传广告的点击情况
     */
    private void uploadAdTrack() {
        // The request body is the base JSON plus a data object. User and ad fields are added only
        // when they are non-null, and type 1 marks a click.
        JSONObject jsons = HttpJsonData.getJsonBase();

        JSONObject json = new JSONObject();
        try {
            UserInfoModel userMe = WorkApp.getUserMe();
            if (userMe != null) {
                if (userMe.getMobile() != null) {
                    json.put("mobile", userMe.getMobile());//手机号
                }
                if (userMe.getNickName() != null) {
                    json.put("name", userMe.getNickName());//用户名
                }
            }
            if (mAdModel != null) {
                if (mAdModel.getPosition() != null) {
                    json.put("position", mAdModel.getPosition());//广告位置描述
                }
                if (mAdModel.getId() != null) {
                    json.put("adNo", mAdModel.getId());//广告id
                }
            }
            json.put("type", 1);//点击
            jsons.put("data", json);

        } catch (JSONException e) {
            // A JSONException is only printed; the request is still sent with whatever was built.
            e.printStackTrace();
        }
        // A null callback is passed, so the outcome of the request is not observed.
        HttpBus.getInstance().startHttpNormalReq(HttpConfig.AdTrack, jsons, null);
    }

}
