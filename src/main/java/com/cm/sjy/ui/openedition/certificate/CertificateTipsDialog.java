/*
 * Pops up one certificate's license text for a device, with buttons to copy it, refresh it from
 * the server, or close the popup. Outside taps and the back key are disabled, so the close button
 * is the only way out. Refresh first asks for confirmation, then refreshCertificateList spins the
 * refresh icon, calls OpenEditionService, and writes the new license into both the bean and the
 * text view. isLoading keeps a second refresh from starting until the first one finishes.
 */
package com.cm.sjy.ui.openedition.certificate;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.ui.openedition.service.OpenEditionService;
import com.cm.sjy.utils.AnimHelper;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.SystemUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

public class CertificateTipsDialog extends BasePopupWindow {

    private Context context;
    private CertificateListResponse.CertificateBean bean;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.txt_content)
    private TextView txt_content;

    @ViewInject(R.id.image_refresh)
    private ImageView imageView;
    /**
     * True from a confirmed refresh until its onFinish runs; while true, refresh taps are ignored.
     */
    private boolean isLoading = false;

    public CertificateTipsDialog(Context context, CertificateListResponse.CertificateBean bean) {
        super(context);
        this.context = context;
        this.bean = bean;
        setAlignBackground(false);
        setOutSideDismiss(false);
        setBackPressEnable(false);
        // These views are filled only by the injection in onCreateContentView, so that must
        // already have run inside super(context) for these lines to work.
        txt_title.setText(MethodUtils.getString(R.string.more_certificate_dialog_title,
                bean.getDeviceName()));
        // The bean is the adapter's item object, so a later refresh that sets its license changes
        // the same object the list holds.
        txt_content.setText(bean.getLicense());
        MethodUtils.onUMengEvent(context, "EVENT_388_1");
    }

    @Event(value = {R.id.btn_copy, R.id.btn_shuaxin, R.id.close})
    private void onClick(View view) {
        // Clicks repeated too fast on the same button are dropped before any branch runs.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) return;
        if (view.getId() == R.id.btn_copy) {
            new SystemUtils().copy(context, bean.getLicense());
            MethodUtils.onUMengEvent(context, "EVENT_388_2");
        } else if (view.getId() == R.id.btn_shuaxin) {
            // While a refresh is in progress this tap does nothing, not even show the confirm
            // dialog.
            if (!isLoading) {
                MethodUtils.onUMengEvent(context, "EVENT_388_3");
                new ConfirmDialog(context,
                        MethodUtils.getString(R.string.more_certificate_dialog_tips),
                        new UpdateData() {
                            @Override
                            public void update() {
                                // Setting the flag before the request keeps further taps out until
                                // onFinish clears it.
                                isLoading = true;
                                refreshCertificateList();
                            }

                            @Override
                            public void cancel() {
                            }
                        },
                        MethodUtils.getString(R.string.ok_string2),
                        MethodUtils.getString(R.string.cancel), true)
                        .setCanceViewColor(R.color.base_blue)
                        .show();
            }
        } else if (view.getId() == R.id.close) {
            dismiss();
        }
    }

    @Override
    public View onCreateContentView() {
        View v = createPopupById(R.layout.dialog_certificate_look);
        // Binds the @ViewInject fields and the @Event click handler to the inflated layout;
        // without this the fields stay null and no button responds.
        x.view().inject(this, v);
        return v;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.IN).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT).toShow();
    }

    private void refreshCertificateList() {
        // The icon spins until onFinish clears the animation, whether the request succeeded or
        // not.
        imageView.startAnimation(AnimHelper.createRotateAnimation(1000));
        OpenEditionService.getInstance().refreshCertificateList(bean.getDeviceId(), new ActionCallback() {
            @Override
            protected void onFinish(boolean isSuccess, String info) {
                imageView.clearAnimation();
                isLoading = false;
            }

            @Override
            public void onHttpBaseSuccess(int code, String info, final String data) throws JSONException {
                super.onHttpBaseSuccess(code, info, data);
                // The view update is posted through x.task() rather than run here; the parsed
                // license replaces both the bean's value and the shown text, and a parse failure
                // is only printed, so the old license stays.
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String l = new JSONObject(data).optString("license");
                            bean.setLicense(l);
                            txt_content.setText(l);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

}
