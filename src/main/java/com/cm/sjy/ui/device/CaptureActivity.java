/*
 * Camera QR scanner screen that also decodes QR images picked from the album; both paths deliver
 * their result to onScannerCompletion. checkCode sorts the decoded text by content in a fixed
 * order: face-to-face bind codes, external share links, package links, web-login codes, a second
 * login address requested by GET, and finally device serial numbers for binding or switching
 * device. Most branches hand off to another screen and close this one. When the needed login is
 * missing, or parsing throws, reTryScan keeps the scanner running instead. The flash button's
 * selected state records whether the flash is on.
 */
package com.cm.sjy.ui.device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.base.V3AppBackActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.HttpBaseInter;
import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.net.UserService;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.exlink.ExLinkHelper;
import com.cm.sjy.ui.exlink.base.ExLinkInfoTransLogic;
import com.cm.sjy.ui.newuser.autologin.AutoDeviceConnectActivity;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.newuser.scan.ScanLoginAcvtivity;
import com.cm.sjy.ui.openedition.service.OpenEditionService;
import com.cm.sjy.ui.qrcode.QRCodeResultActiviy;
import com.cm.sjy.ui.upload.files.FilesActivity;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.imagepicker.ImagePicker;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerOptions;
import com.mylhyl.zxing.scanner.ScannerView;
import com.mylhyl.zxing.scanner.common.Scanner;
import com.mylhyl.zxing.scanner.decode.QRDecode;

import me.yokeyword.fragmentation.SupportActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 扫码页面
 */

public class CaptureActivity extends V3AppBackActivity implements OnScannerCompletionListener {
    /**
     * The text after this prefix is the login code that scanLoginToast sends.
     */
    public final static String LOGIN_CODE_PROTOCOL = "http://www.vendor-cloud.example?qtCode=";
    /**
     * Scans starting with this address are sent as a GET request, and the screen stays open.
     */
    public final static String LOGIN_CODE_PROTOCOL_2 = com.cm.sjy.http.WXJDeviceHttpConfigs.server("http://auth-portal.example:7500/") + "login/oauth/authorize";
    /**
     * Request code checked in onActivityResult, where a RESULT_OK return closes this screen.
     */
    public static final int SCAN_LOGIN = 20212;
    /**
     * Request code for picking an album image to decode.
     */
    public final static int SELECT_IMAGE = 20213;
    /**
     * Substring that marks a scanned text as an external share link.
     */
    public final static String SCAN_EXLINK_PROTOCOL = ".vendor-cloud.example/share?";
    @ViewInject(R.id.scanner_view)
    protected ScannerView mScannerView;

    @ViewInject(R.id.img_right2)
    private TextView img_right2;

    @Override
    protected int getContentView() {
        return R.layout.camera;
    }

    @Override
    protected void initToolbar(View mToolbarContainer) {
        super.initToolbar(mToolbarContainer);
        // The toolbar is made transparent so the full-screen camera preview shows through it.
        if (mToolbar != null) mToolbar.setBackgroundColor(getColor(R.color.transparent));
        setNavigationIcon(R.drawable.common_arrows_left_whtie);
    }

    @Override
    protected void initView() {
        mScannerView.setOnScannerCompletionListener(this);
        ImmersionBar.with(this).navigationBarColor(R.color.transparent).statusBarView(R.id.top_view).init();
    }

    @Override
    protected void initData() {
        ScannerOptions.Builder mbuilder = new ScannerOptions.Builder();
        // Scanner options: a beep on success, an empty tip, no thumbnail, full-screen scanning,
        // and a laser image whose speed of 6 dp is converted to pixels.
        mbuilder.setMediaResId(R.raw.beep)
                .setTipText("")//识别内容下方的提示语
                .setTipTextToFrameTop(false)//提示语是否放到扫描框顶部
                .setTipTextColor(Color.RED)//提示语颜色
        ;
        mbuilder.setCreateQrThumbnail(false);
        mbuilder.setScanFullScreen(true);
        mbuilder.setLaserMoveSpeed(Scanner.dp2px(this, 6));
        mbuilder.setLaserLine(ScannerOptions.LaserStyle.RES_LINE, R.drawable.codescan_light);
        mScannerView.setScannerOptions(mbuilder.build());
    }

    @Override
    protected void onResume() {
        // The scanner preview follows the activity lifecycle: it is resumed here and paused in
        // onPause.
        mScannerView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mScannerView.onPause();
        super.onPause();
    }

    @Override
    public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
        // Closes the decoding dialog that onActivityResult opens for album images. A null result
        // means nothing could be decoded, so the screen closes with a toast.
        PDialogUtil.stopProgress();
        if (rawResult == null) {
            MethodUtils.showToast(context, MethodUtils.getString(R.string.parse_qr_code_fail));
            finish();
            return;
        }
        checkCode(rawResult.getText());
    }

    @Override
    public void isDrak(boolean isDrak) {
        // Shows the flash button only while the scanner reports a dark scene. Once the flash is on
        // (button selected), the button stays visible so the flash can be turned off.
        if (isFinishing() || img_right2.isSelected()) {
            return;
        }
        if (isDrak) {
            img_right2.setVisibility(View.VISIBLE);
        } else {
            img_right2.setVisibility(View.GONE);
        }
    }

    private void checkCode(String result) {
        try {
            LogUtils.i("==result: " + result);

            //私有云的绑定面对面授权
            if (!TextUtils.isEmpty(result) && result.startsWith("FaceToFaceBind://")) {
                if (LocalLoginHelper.getInstance().checkActionCanDotoWeb(context, R.string.local_login_to_scan_add_devices)) {
                    int startIndex = 17;
                    String data = result.substring(startIndex);
                    LogUtils.d("data->" + data);
                    QRCodeResultActiviy.startBindDeviceUI(context, null, data);
                } else {
                    LogUtils.d("data->" + " 未登录私家云账号无法使用面对面授权");
                    reTryScan();
                }
                return;
            }

            if (!TextUtils.isEmpty(result) && result.contains(SCAN_EXLINK_PROTOCOL)) {
                // checkUrl gives the link at index 0 and an optional access code at index 1; a
                // missing code is looked up in the cache by share id. The screen then closes only
                // from getShareInfo's callback, while links without a share id go to the error
                // screen.
                String[] shareInfo = ExLinkHelper.instance().checkUrl(result);
                String url = shareInfo[0];
                String code = shareInfo[1];
                if (!StringUtils.isEmptyOrNull(url)) {
                    String shareId = ExLinkHelper.instance().checkExLinkShareId(url);
                    if (!StringUtils.isEmptyOrNull(shareId)) {
                        if (StringUtils.isEmptyOrNull(code)) {
                            code = ExLinkInfoTransLogic.instance().getCodeByShareIdInCache(shareId);
                        }
                        ExLinkHelper.instance().getShareInfo((SupportActivity) this.context, shareId, shareInfo1 -> {
                            this.finish();
                        }, code);
                        return;
                    }
                }

                QRCodeResultActiviy.startScanErrorUI(context, result);
                finish();
                return;
            }

            if (!TextUtils.isEmpty(result) && result.contains("?openPackageUrl=")) {
                if (LocalLoginHelper.getInstance().checkActionCanDotoWeb(context)) {
                    PDialogUtil.startProgress(this);
                    String start = "deviceId";
                    // The serial number is the text after deviceId plus one separator character,
                    // up to the end; a text ending in deviceId=CM01 gives CM01.
                    int startIndex = result.indexOf(start) + start.length() + 1;
                    final String deviceSN = result.substring(startIndex);
                    new OpenEditionService().isEnterPackage(deviceSN, new ActionWithCodeCallBack() {
                        @Override
                        protected void onFinish(int responseCode, String msg, String content) {
                            PDialogUtil.stopProgress();

                            // A response that cannot be parsed is handled like flag false: both
                            // show the same dialog, and each of its buttons closes the screen.
                            boolean flag;
                            try {
                                JSONObject object = new JSONObject(content);
                                flag = object.optBoolean("flag", false);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                new ConfirmDialog(context, MethodUtils.getString(R.string.package_dialog_open_scan), new UpdateData() {
                                    @Override
                                    public void update() {
                                        finish();
                                    }

                                    @Override
                                    public void cancel() {
                                        finish();
                                    }
                                }, true, MethodUtils.getString(R.string.string_close), true).setCanceViewColor(R.color.base_blue).show();
                                return;
                            }

                            if (flag) {
                                String start = "?openPackageUrl=";
                                // The page address passed on is everything after ?openPackageUrl=.
                                int startIndex = result.indexOf(start) + start.length();
                                String data = result.substring(startIndex);
                                LogUtils.d("data->" + data);
                                OpenEditionService.getInstance().toWebPage(context, data);
                                finish();
                            } else {
                                new ConfirmDialog(context, MethodUtils.getString(R.string.package_dialog_open_scan), new UpdateData() {
                                    @Override
                                    public void update() {
                                        finish();
                                    }

                                    @Override
                                    public void cancel() {
                                        finish();
                                    }
                                }, true, MethodUtils.getString(R.string.string_close), true).setCanceViewColor(R.color.base_blue).show();
                            }
                        }
                    });
                } else {
                    LogUtils.d("data->" + " 未登录私家云账号无法跳转套餐业务");
                    reTryScan();
                }
                return;
            }

            String wxShare = "shareDevice";
            // The two login prefixes are checked only for http and https texts; other texts go
            // straight to serial number parsing.
            boolean isStart = result.startsWith("http://") || result.startsWith("https://");
            String deviceSN;
            if (isStart) {
                if (result.startsWith(LOGIN_CODE_PROTOCOL)) {
                    if (LocalLoginHelper.getInstance().checkActionCanDotoWeb(context)) {
                        // 扫码登陆到网页
                        scanLoginToast(result.replace(LOGIN_CODE_PROTOCOL, ""));
                    } else {
                        reTryScan();
                    }
                    return;
                }
                if (result.startsWith(LOGIN_CODE_PROTOCOL_2)) {
                    HttpBus.getInstance().startHttpByGet(result, new WXJBaseReqProtocol(), new HttpBaseInter() {
                        @Override
                        public void onHttpBaseSuccess(int requestCode, String message, String body) throws JSONException {
                            LogUtils.d("成功： " + message);
                        }

                        @Override
                        public void onHttpBaseFinished(int requestCode, String message, String body) {

                        }

                        @Override
                        public void onHttpBaseInfo(int requestCode, String message, RequestParams params) {

                        }

                        @Override
                        public void onFailure(StateException stateException, String result) {
                            LogUtils.d("失败： " + result);
                        }
                    });
                    return;
                }
                Uri uri = Uri.parse(result);
                // For web links the serial number is the shareDevice query parameter, or null when
                // it is absent.
                deviceSN = uri.getQueryParameter(wxShare);
            } else if (result.startsWith("CM")) {
                // Texts starting with CM are used as the serial number unchanged.
                deviceSN = result;
            } else if (result.contains(wxShare)) {
                // Otherwise the serial is whatever follows shareDevice and one separator
                // character. For abc?shareDevice=CM01, startIndex is 4 + 11 + 1 = 16, which gives
                // CM01.
                int i = "shareDevice".length();
                int startIndex = result.indexOf(wxShare) + i + 1;
                deviceSN = result.substring(startIndex, result.length());
            } else {
                deviceSN = null;
            }
            LogUtils.i("isStart", deviceSN != null ? deviceSN : "");
            // Empty or null serials fall through to the scan-error screen.
            if (!TextUtils.isEmpty(deviceSN) ) {
                // 在本地账号的界面
                if (LocalLoginHelper.getInstance().isLocalLoginNoWebLogin()) {
                    if (deviceSN.equals(WorkApp.getDeviceModel().deviceSN)) {
                        MethodUtils.showToast(context, R.string.current_device);
                    } else {
                        AutoDeviceConnectActivity.startActivityLoginOtherDevice(context, deviceSN);
                    }
                    finish();
                    return;
                }
                QRCodeResultActiviy.startBindDeviceUI(context, deviceSN, null);
                finish();
                return;
            }
            QRCodeResultActiviy.startScanErrorUI(context, result);
            finish();
        } catch (Exception e) {
            LogUtils.e(e.toString());
            reTryScan();
        }
    }

    @Event(value = {R.id.img_right2, R.id.img_by_album, R.id.left_button})
    private void onNewClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.img_by_album:
                    // Once storage permission is granted, loads the album data and opens the file
                    // list in picture mode. The chosen image comes back in onActivityResult under
                    // SELECT_IMAGE; without permission nothing happens.
                    SplashActivity.checkStoragePermission(this, new SplashActivity.StoragePermissionBack() {
                        @Override
                        public void hasPermission() {
                            MainActivity.initAlbumData();
                            ClassficationBean classficationBean = new ClassficationBean(Constants.CFileType.PICTURE, R.drawable.type_image_big,
                                    Constants.ClassficationShowName.photo, 301, 3, Constants.ClassName.PHOTO,
                                    R.drawable.circle_pic);
                            classficationBean.type = 1;
                            classficationBean.isChooseUserHeadImage = true;
                            Intent intent = new Intent(context, FilesActivity.class);
                            intent.putExtra("getFileListFromClassType", classficationBean);
                            startActivityForResult(intent, SELECT_IMAGE);
                        }

                        @Override
                        public void hasNoPermission() {

                        }
                    });
                    break;
                case R.id.img_right2:
                    // The selected state tracks whether the flash is on, and the label names the
                    // next action.
                    if (img_right2.isSelected()) {
                        // 关闭闪光灯
                        mScannerView.toggleLight(false);
                        img_right2.setSelected(false);
                        img_right2.setText(MethodUtils.getString(R.string._scan_flash_on));
                    } else {
                        // 开启闪光灯
                        mScannerView.toggleLight(true);
                        img_right2.setSelected(true);
                        img_right2.setText(MethodUtils.getString(R.string._scan_flash_off));
                    }
                    break;
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_LOGIN) {
            if (resultCode == RESULT_OK) {
                finish();
                return;
            }
        }

        if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK) {
            try {
                // 获取选择的文件和路径
                String path = "";
                // The path normally comes from the picker's path extra. With no data Intent,
                // ImagePicker's capture file is added to the gallery and its path is used instead.
                if (data != null) {
                    path = data.getStringExtra("path");
                } else {
                    ImagePicker.galleryAddPic(this, ImagePicker.getInstance().getTakeImageFile());
                    path = ImagePicker.getInstance().getTakeImageFile().getAbsolutePath();
                }
                // An empty path shows a toast and the screen stays open.
                if (StringUtils.isEmptyOrNull(path)) {
                    MethodUtils.showToast(context, "参数错误");
                    return;
                }

                // 执行解码
                PDialogUtil.startProgress(this, getStr(R.string.decoding_scan));
                final String finalPath = path;
                // Decoding runs 100 ms after the progress dialog appears, with this activity as
                // listener, so the result arrives in onScannerCompletion, which closes the dialog.
                x.task().postDelayed(() -> QRDecode.decodeQR(finalPath, this), 100);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pausing and then resuming the scanner view restarts scanning on the same screen; if that
     * throws, the screen closes.
     */
    private void reTryScan() {
        try {
            if (this.mScannerView != null) {
                this.mScannerView.onPause();
                this.mScannerView.onResume();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }

    private void scanLoginToast(String qtCode) {
        // Shows a progress dialog and sends the login code. The success callback sets isSuccess,
        // and onFinish restarts scanning only while it is still false. On success the login
        // confirmation screen is opened through x.task().post.
        PDialogUtil.startProgress(context);
        new UserService().scanLoginToast(qtCode, new WXJHttpBaseInter() {
            private boolean isSuccess = false;

            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
                if (!isSuccess) {
                    reTryScan();
                }
            }

            @Override
            public void onHttpBaseSuccess(int requestCode, String message, String result) throws JSONException {
                isSuccess = true;
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        // 去登陆网页
                        ScanLoginAcvtivity.startActivity(CaptureActivity.this.context, qtCode);
                    }
                });
            }

            @Override
            public void onHttpBaseFinished(int requestCode, String message, String result) {
                super.onHttpBaseFinished(requestCode, message, result);
                // Server messages from the finished and failure callbacks are shown as toasts.
                showToast(message);
            }

            @Override
            public void onFailure(StateException stateException, String result) {
                showToast(result);
            }
        });
    }

    public void reStartActivity() {
        try {
            // Relaunches this screen with its own Intent. overridePendingTransition(0, 0) around
            // finish, together with the NO_ANIMATION flag, suppresses the exit and enter
            // animations.
            Intent intent = getIntent();
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
