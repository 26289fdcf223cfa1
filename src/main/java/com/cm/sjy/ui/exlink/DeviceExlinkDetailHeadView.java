/*
 * Header for a link's detail page that shows the link's name, creation date, device name,
 * extraction code and a no-access notice, and copies the code when it is tapped. The (Context,
 * CMExLink) constructor stores the model first; init then inflates the layout, injects the
 * annotated views and fills them from the model.
 */
package com.cm.sjy.ui.exlink;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.sjy.ui.exlink.model.CMExLink;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.SystemUtils;
import com.cm.sjy.utils.TimeHelper;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeviceExlinkDetailHeadView extends FrameLayout {


    @ViewInject(R.id.info_name)
    TextView infoName;
    @ViewInject(R.id.info_time)
    TextView infoTime;
    @ViewInject(R.id.info_device)
    TextView infoDevice;
    @ViewInject(R.id.exlink_access)
    TextView exlink_access;
    @ViewInject(R.id.info_code_layout)
    LinearLayout info_code_layout;
    @ViewInject(R.id.info_code)
    TextView infoCode;

    /**
     * The model has to be assigned before init, because initView reads it.
     */
    public DeviceExlinkDetailHeadView(Context context, CMExLink info) {
        super(context);

        model = info;
        init(context, null);
    }


    public DeviceExlinkDetailHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceExlinkDetailHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    CMExLink model;


    public void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.views_exlink_detali_info_head, this);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // The code row is shown only when an extraction code exists; otherwise it keeps the
        // visibility the layout gives it.
        if (!StringUtils.isEmptyOrNull(model.extracode)) {
            info_code_layout.setVisibility(VISIBLE);
            infoCode.setText(model.extracode);
        }

        infoName.setText(model.name);
        infoTime.setText(TimeHelper.millis2StringYMD(model.createTime));
        infoDevice.setText(CMDeviceUtils.getDeviceName());
        // The notice is visible only when the link is not accessible.
        MethodUtils.setVisible(exlink_access, !model.exLink_access);
    }


    @Event(R.id.info_code)
    private void onMemberClick(View view) {
        // Taps less than 500 ms apart are ignored; otherwise the extraction code is copied through
        // SystemUtils.
        if (ViewClickUtil.isFastDoubleClick(view.getId(), 500)) {
            return;
        }

        new SystemUtils().copy(getContext(), model.extracode);
    }

}
