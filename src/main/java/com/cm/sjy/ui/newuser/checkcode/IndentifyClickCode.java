/*
 * Shows a full-screen dialog in which the user taps points on an image sent by the server, to pass
 * a click captcha. After the image view is first laid out, its width is recorded and the image in
 * codeModelRes is decoded and sized. When SortClickView reports that the taps are done, validCode
 * posts the tapped coordinates and the view size to the token service. Each result is published as
 * a sticky IndentityEvent on EventBus: success carries the server result and closes the dialog. A
 * rejected check calls getImageCodeToken, which loads a new image into the same dialog or closes
 * it.
 */
package com.cm.sjy.ui.newuser.checkcode;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.event.IndentityEvent;
import com.cm.sjy.http.ExceptionCom.ServerResponseCode;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.net.BaseService;
import com.cm.sjy.protocol.request.newuser.GetImageCodeTokenReq;
import com.cm.sjy.protocol.response.newuser.IndentifyRes;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.SortClickView;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import q.rorbin.badgeview.DisplayUtil;

/**
 * 图形验证码
 *
 */
public class IndentifyClickCode extends Dialog {
    /**
     * Used for toasts, the progress dialog and the dp conversion when sizing the image.
     */
    private Context context;
    //可能需要用到
    String value;
    /**
     * Current captcha data. It is set by the constructor and replaced on each refresh in
     * getImageCodeToken, and its code type is sent back with the tapped points.
     */
    IndentifyRes codeModelRes;
    //图片
    SortClickView img_image_code;
    //图片失败
    TextView txt_image_code_state;
    //图片宽度
    int img_image_code_width = 0;
    /**
     * Shows the description text from the captcha model.
     */
    TextView txt_content;
    //验证类型
    String captchaType;

    /**
     * codeModelRes should already hold a captcha to show. value is sent as the account and
     * captchaType as the captcha type on both requests.
     */
    public IndentifyClickCode(Context context, IndentifyRes codeModelRes, String value, String captchaType) {
        super(context, R.style.FullScreenBaseDialog);
        this.context = context;
        this.codeModelRes = codeModelRes;
        this.value = value;
        this.captchaType = captchaType;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_indentify_click_code);
        txt_content = findViewById(R.id.txt_content);
        img_image_code = findViewById(R.id.img_image_code);
        img_image_code.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener is removed first, so the width is read and the image set up only on
                // the first pre-draw. Returning true lets that draw go ahead.
                img_image_code.getViewTreeObserver().removeOnPreDrawListener(this);
                // The width is only known after layout. While it is still 0, initImageCodeeView
                // falls back to a width based on the screen.
                img_image_code_width = img_image_code.getWidth();
                initImageCodeeView();
                return true;
            }
        });
        txt_image_code_state = findViewById(R.id.txt_image_code_state);
        findViewById(R.id.click_code_colse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // With both turned off, the dialog closes only through the close button or a captcha
        // result.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }


    /**
     * 验证图形验证码
     */
    private void validCode(LinkedHashMap<Integer, SortClickView.MyPoint> clickList) {
        System.out.println("===getImageCodeToken==" + "validCode");
        // A null or empty map means nothing was tapped, so the user gets a toast and no request is
        // sent.
        if (clickList == null || clickList.entrySet().size() == 0) {
            MethodUtils.showToast(context, MethodUtils.getString(R.string.please_click_code));
            return;
        }
        PDialogUtil.startProgress(context);
        GetImageCodeTokenReq req = new GetImageCodeTokenReq();
        req.setPhoneUUID(WorkApp.getUuid());
        req.setAccount(value);
        req.setCaptchaType(captchaType);
        req.setCodeType(codeModelRes.getCodeType());

        GetImageCodeTokenReq.CodeParamBean codeParamBean = new GetImageCodeTokenReq.CodeParamBean();
        // The points are in view pixels, and the view's current width and height go with them as
        // pw and ph.
        codeParamBean.setPw(img_image_code.getWidth());
        codeParamBean.setPh(img_image_code.getHeight());
        List<GetImageCodeTokenReq.CodeParamBean.PPointBean> pPointBeans = new ArrayList<>();
        // The points list follows the map's iteration order, which for a LinkedHashMap is
        // insertion order. Float coordinates are truncated to int.
        for (Map.Entry<Integer, SortClickView.MyPoint> item : clickList.entrySet()) {
            pPointBeans.add(new GetImageCodeTokenReq.CodeParamBean.PPointBean((int) item.getValue().x, (int) item.getValue().y));
        }
        codeParamBean.setPPoint(pPointBeans);
        req.setCodeParam(codeParamBean);
        service.getImageCodeToken(req, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onHttpBaseSuccess(int respCd, String msg, String result) throws JSONException {
                PDialogUtil.stopProgress();
                // A sticky post still reaches a subscriber that registers after the event was
                // sent.
                EventBus.getDefault().postSticky(new IndentityEvent(true, result));
                dismiss();
            }

            @Override
            public void onHttpBaseFinished(int respCd, String msg, String result) {
                PDialogUtil.stopProgress();
                // Response code 5005 picks code_is_error and any other code picks code_fail. The
                // dialog stays open and asks for a new image.
                MethodUtils.showToast(context, MethodUtils.getString(respCd == 5005 ? R.string.code_is_error : R.string.code_fail));
                EventBus.getDefault().postSticky(new IndentityEvent(false));
                //重新获取图形验证码
                getImageCodeToken();

            }


            @Override
            public void onFailure(StateException stateExceptio, String msg) {
                // A failed request is handled like a rejected code: failure event, toast, then a
                // new image.
                PDialogUtil.stopProgress();
                MethodUtils.showToast(context, MethodUtils.getString(R.string.vail_code_fail));
                EventBus.getDefault().postSticky(new IndentityEvent(false));
                //重新获取图形验证码
                getImageCodeToken();
            }
        });
    }

    /**
     * Shared by the validation request and the refresh request.
     */
    BaseService service = new BaseService();

    /**
     * 获取图形验证码
     */
    private void getImageCodeToken() {
        System.out.println("===getImageCodeToken==");
        // The refresh request carries no code type and no points, only the device id, the account
        // and the captcha type.
        GetImageCodeTokenReq req = new GetImageCodeTokenReq();
        req.setPhoneUUID(WorkApp.getUuid());
        req.setCaptchaType(captchaType);
        req.setAccount(value);
        service.getImageCodeToken(req, new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int respCd, String msg, String result) throws JSONException {
                {
                    Gson gson = new Gson();
                    // Cleared first so that a parse exception leaves null, which the finally block
                    // then treats as finished.
                    codeModelRes = null;
                    try {
                        codeModelRes = gson.fromJson(result, IndentifyRes.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // A null model or a code type of -1 is reported as success with the raw
                        // result, and the dialog closes. Otherwise the new image is shown in the
                        // same dialog.
                        if (codeModelRes == null || codeModelRes.getCodeType() == -1) {
                            EventBus.getDefault().postSticky(new IndentityEvent(true, result));
                            dismiss();
                        } else
                            initImageCodeeView();
                    }
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onHttpBaseFinished(int respCd, String msg, String result) {
                // 时间超90s
                if (respCd == ServerResponseCode.CAPTCHA_90S_LIMIT) {
                    // The 90-second limit and the too-frequent code both post a failure event. Any
                    // other code only shows the server message. Every branch closes the dialog.
                    MethodUtils.showToast(context, MethodUtils.getString(R.string.get_code_not_in_90s));
                    EventBus.getDefault().postSticky(new IndentityEvent(false));
                } else if (respCd == ServerResponseCode.IMAGE_CODE_OFTEN) {
                    MethodUtils.showToast(context, msg);
                    EventBus.getDefault().postSticky(new IndentityEvent(false));
                } else {
                    MethodUtils.showToast(context, msg);
                }

                dismiss();
            }

            @Override
            public void onFailure(StateException stateExceptio, String msg) {
                // A transport failure only shows a toast. The dialog stays open showing the
                // previous image.
                MethodUtils.showToast(context, msg);
            }
        });
    }


    /**
     * 初始化图形验证码
     */
    private void initImageCodeeView() {
        // Nothing changes unless the model, its code model and its base64 image are all present.
        if (codeModelRes != null) {
            if (codeModelRes.getCodeModel() != null) {
                if (!StringUtils.isEmptyOrNull((codeModelRes.getCodeModel().getBaseImg()))) {
                    img_image_code.setAdjustViewBounds(true);
                    // Registers myListener, so finishing the taps leads to validCode.
                    img_image_code.setListener(myListener, codeModelRes.getCodeModel().getTextLenth());
                    Bitmap bm = null;
                    //获取屏幕宽度，以便控制组件显示大小
                    int screenWidth;
                    WindowManager windowManager = (WindowManager) WorkApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(dm);
                    screenWidth = dm.widthPixels;
                    // Uses the measured width once it is known. Before layout it falls back to the
                    // screen width minus 37dp on each side; for example, on a 1080px screen at
                    // density 3 that is 1080 - 2*111 = 858.
                    int new_screenWidth = img_image_code_width > 0 ?
                            img_image_code_width :
                            (screenWidth - 2 * DisplayUtil.dp2px(context, 37));
                    // The height is half the width, so the view is kept at 2:1; 858 wide gives 429
                    // high.
                    int new_screenHeight = (int) (new_screenWidth / 2.0);
                    ViewGroup.LayoutParams lp = img_image_code.getLayoutParams();
                    lp.width = new_screenWidth;
                    lp.height = new_screenHeight;
                    img_image_code.setLayoutParams(lp);
                    txt_content.setText(codeModelRes.getCodeModel().getDes());
                    try {
                        bm = MethodUtils.base64toBitmap(codeModelRes.getCodeModel().getBaseImg());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // A decode that throws or returns null shows the failure text in place of
                        // the image.
                        if (bm == null) {
                            txt_image_code_state.setVisibility(View.VISIBLE);
                            img_image_code.setVisibility(View.GONE);
                        } else {
                            txt_image_code_state.setVisibility(View.GONE);
                            img_image_code.setVisibility(View.VISIBLE);
                            img_image_code.setImageBitmap(bm);
                        }
                    }
                }
            }
        }
    }

    //点击完成后校验验证码
    SortClickView.ClickLengthListener myListener = new SortClickView.ClickLengthListener() {
        @Override
        public void clickDone(LinkedHashMap<Integer, SortClickView.MyPoint> clickList) {
            // Sends the tapped points straight to validCode.
            super.clickDone(clickList);
            validCode(clickList);
        }
    };
}
