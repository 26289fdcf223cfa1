package com.cm.sjy.ui.home.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.LoadImgModel;
import com.cm.sjy.net.UserService;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.webview.WebViewActivity;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * Home banner with the cloud's ad banners. The banners in their time window are shown one after
 * another; a tap opens the banner's link. The view is hidden while there is no banner.
 */
public class ViewHomeBannerLayout extends FrameLayout {
    /**
     * Each banner stays this long before the next one is shown.
     */
    private static final int SHOW_TIME = 5000;
    DeviceV3Fragment mDeviceV3Fragment;
    private ImageView mImageView;
    private final List<LoadImgModel> mBanners = new ArrayList<>();
    private int mIndex = 0;
    private final Runnable mNextRunnable = this::showNext;

    public ViewHomeBannerLayout(@NonNull Context context) {
        this(context, null);
    }

    public ViewHomeBannerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewHomeBannerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mImageView.setOnClickListener(this::onClickBanner);
        setVisibility(GONE);
    }

    public ViewHomeBannerLayout setDeviceV3Fragment(DeviceV3Fragment deviceV3Fragment) {
        this.mDeviceV3Fragment = deviceV3Fragment;
        return this;
    }

    /**
     * Banners come from the cloud, so a local-only login shows none.
     */
    public void initBanner() {
        if (LocalLoginHelper.getInstance().isLocalLoginNoWebLogin()) {
            return;
        }
        new UserService().getAdBanner(new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                setBanners(parseBanners(data));
            }

            @Override
            public void onFailure(StateException e, String errorMsg) {
                LogUtils.i("getAdBanner:" + errorMsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * The answer is the list of banners, either as it is or under "list".
     */
    private List<LoadImgModel> parseBanners(String data) {
        List<LoadImgModel> list = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(data)) {
                return list;
            }
            JSONArray array = data.trim().startsWith("[") ? new JSONArray(data) : new JSONObject(data).optJSONArray("list");
            if (array == null) {
                return list;
            }
            List<LoadImgModel> all = new Gson().fromJson(array.toString(), new TypeToken<List<LoadImgModel>>() {
            }.getType());
            long now = new Date().getTime();
            for (LoadImgModel model : all) {
                // Banners without a time window are always shown.
                boolean inTime = (model.getStart_at() <= 0 || model.getStart_at() <= now)
                        && (model.getEnd_at() <= 0 || model.getEnd_at() >= now);
                if (inTime && !TextUtils.isEmpty(model.getImageUrl())) {
                    list.add(model);
                }
            }
        } catch (Throwable e) {
            LogUtils.e(e.toString());
        }
        return list;
    }

    private void setBanners(List<LoadImgModel> banners) {
        mBanners.clear();
        mBanners.addAll(banners);
        mIndex = 0;
        x.task().removeCallbacks(mNextRunnable);
        if (mBanners.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        showBanner();
    }

    private void showBanner() {
        WorkApp.finalBitmap.displayBanner(mImageView, mBanners.get(mIndex).getImageUrl());
        x.task().removeCallbacks(mNextRunnable);
        if (mBanners.size() > 1) {
            x.task().postDelayed(mNextRunnable, SHOW_TIME);
        }
    }

    private void showNext() {
        if (mBanners.isEmpty()) {
            return;
        }
        mIndex = (mIndex + 1) % mBanners.size();
        showBanner();
    }

    private void onClickBanner(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId()) || mBanners.isEmpty()) return;
        String url = mBanners.get(mIndex).getAd_url();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("WEB_VIEW", 2003);
        intent.putExtra("WEB_VIEW_URL", url);
        getContext().startActivity(intent);
    }

    /**
     * Each return to the home page restarts the turn of the banners.
     */
    public void onSupportVisible() {
        if (!mBanners.isEmpty()) {
            showBanner();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        x.task().removeCallbacks(mNextRunnable);
        super.onDetachedFromWindow();
    }
}
