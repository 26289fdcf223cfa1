/*
 * Hosts the personal info fragment and replaces the user's avatar with an image returned from the
 * picker or the camera. onActivityResult resolves the image path, makes it the picker's only
 * selected item and passes the selection to updateIcon. updateIcon stores the first item in the
 * imageItem field, shows a progress dialog and starts MyAsyncTask. The task compresses the image,
 * converts the bitmap to a string and sends it through UserService.updateInfo. On success, the
 * returned headImg is saved into WorkApp's user and the fragment redraws.
 */
package com.cm.sjy.ui.more.userInfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.UserInfoModel;
import com.cm.sjy.net.UserService;
import com.cm.sjy.protocol.request.newuser.UserInfoReq;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.ImageUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多 - 个人信息
 *
 */
public class AppUserInfoActivity extends V3AppActivity {


    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // The fragment reference is kept so that a successful upload can call updateView on it.
        loadRootFragment(R.id.contentFrame, appUserInfoFragment = AppUserInfoContentFragment.newInstance());
    }

    public static final int SELECT_IMAGE = 10001;

    AppUserInfoContentFragment appUserInfoFragment;
    /**
     * updateIcon sets this field before the task starts, and doInBackground reads it, so the task
     * depends on that order.
     */
    ImageItem imageItem = null;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for SELECT_IMAGE is handled; all other codes are left to super.
        if (resultCode == RESULT_OK && requestCode == SELECT_IMAGE) {
            String path = "";
            // With data, the path comes from the "path" extra. Without data, the result is treated
            // as a camera capture: the picker's take-image file is added to the gallery and its
            // path is used.
            if (data != null) {
                path = data.getStringExtra("path");
            } else {
                ImagePicker.galleryAddPic(this, ImagePicker.getInstance().getTakeImageFile());
                path = ImagePicker.getInstance().getTakeImageFile().getAbsolutePath();
            }
            // A null or empty path aborts with a toast before any upload starts.
            if (StringUtils.isEmptyOrNull(path)) {
                MethodUtils.showToast(context, "参数错误");
                return;
            }
            ImageItem imageItem = new ImageItem();
            imageItem.path = path;

            // Clearing first leaves the new image as the only selection, so updateIcon's get(0)
            // picks it.
            ImagePicker.getInstance().clearSelectedImages();
            ImagePicker.getInstance().addSelectedImageItem(0, imageItem, true);

            updateIcon(ImagePicker.getInstance().getSelectedImages());
        }
    }

    private void updateIcon(ArrayList<ImageItem> selectedImagePath) {
        // MethodUtils.isCanUpadteIcon can veto the upload, in which case this returns silently.
        if (!MethodUtils.isCanUpadteIcon(context)) {
            return;
        }
        if (selectedImagePath == null || selectedImagePath.size() == 0 || StringUtils.isEmptyOrNull(selectedImagePath.get(0).path)) {
            MethodUtils.showToast(context, getStr(R.string.please_select_picture));
        } else {
            imageItem = selectedImagePath.get(0);

            PDialogUtil.startProgress(context, getStr(R.string.updateing));
            new MyAsyncTask().execute();
        }
    }

    private class MyAsyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // The compressed copy is written under CMFileUtils.SDPATH_DCIM_TEMP using the item's
            // name.
            String path = CMFileUtils.SDPATH_DCIM_TEMP + imageItem.name;
            try {
                Bitmap bm = ImageUtils.compressPic(imageItem.path, path, 100);
                String sImg = MethodUtils.bitmap2String(bm);
                // The bitmap is recycled once converted, since only the string is sent.
                if (bm != null) {
                    bm.recycle();
                }
                new UserService().updateInfo(new UserInfoReq(sImg, null), new WXJHttpBaseInter() {
                    @Override
                    public void onFinish() {
                        // The progress dialog started in updateIcon is closed here, or in the
                        // catch below if the request is never made.
                        PDialogUtil.stopProgress();
                    }

                    @Override
                    public void onHttpBaseSuccess(int statusCode, String msg, String data) throws JSONException {
                        MethodUtils.showToast(context, getStr(R.string.string_success));
                        try {
                            // A missing headImg key gives an empty string from optString. Any
                            // exception while updating the stored user is swallowed, so the
                            // success toast stays the only feedback.
                            String headImg = new JSONObject(data).optString("headImg");
                            UserInfoModel userMe = WorkApp.getUserMe();
                            userMe.setHeadImg(headImg);
                            WorkApp.setUserMe(userMe);
                            appUserInfoFragment.updateView();
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onHttpBaseFinished(int statusCode, String msg, String data) {
                        super.onHttpBaseFinished(statusCode, msg, data);
                        // Calls super, then shows the server's message as a toast.
                        MethodUtils.showToast(context, msg);
                    }

                    @Override
                    public void onFailure(StateException state, String errmsg) {
                        MethodUtils.showToast(context, errmsg);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // A failure while compressing or sending closes the dialog and shows update_fail.
                PDialogUtil.stopProgress();
                MethodUtils.showToast(context, getStr(R.string.update_fail));
            }

            return null;
        }
    }


}
