/*
 * The empty-state panel of the device list, with buttons for Bluetooth add, QR scan add, user info
 * (through the head image) and a web entry. When inflated, it shows the user's avatar and asks
 * UserService for a download entry; the entry's name replaces the web button's text and its url
 * replaces mUrl. bleToAddDevice, scanToAddDevice and toUserInfo are public and take an Activity,
 * so the menus in DeviceListContentView and DeviceListAndExLinkMainFragment reuse them. Each one
 * logs an analytics event before it starts its screen. The click handler goes through mFragment,
 * so setFragment must be called first.
 */
package com.cm.sjy.ui.home.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.net.UserService;
import com.cm.sjy.ui.device.CaptureActivity;
import com.cm.sjy.ui.device.add.DeviceAddActivity;
import com.cm.sjy.ui.more.MoreActivity;
import com.cm.sjy.utils.CMIntentUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.XXPermissionsHelper;
import com.cm.weixiangji.R;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeviceListEmptyView extends FrameLayout {

    V3DeviceListContentFragment mFragment;
    @ViewInject(R.id.user_head_img)
    ImageView user_head_img;

    @ViewInject(R.id.change_pc_to_cumebox)
    TextView change_pc_to_cumebox;

    /**
     * The default web entry address. A successful response replaces it; if that response has no
     * url field, optString sets it to an empty string.
     */
    String mUrl = com.cm.sjy.http.WXJDeviceHttpConfigs.server("https://download.example");

    public DeviceListEmptyView(@NonNull Context context) {
        super(context);
    }

    public DeviceListEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceListEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_device_list_empty, this);
        x.view().inject(this);

        String head_img = WorkApp.getUserMe().getHeadImg();
        WorkApp.finalBitmap.displayCircle(user_head_img, head_img);
        new UserService().getCmpDownLoadUrl(new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int errcode, String msg, String data) {
                if (isSuccess()) {
                    try {
                        JSONObject object = new JSONObject(data);
                        String name = object.optString("name");
                        mUrl = object.optString("url");
                        // When the name matches this fixed text, the localized string resource is
                        // shown; any other name is shown as the server sent it.
                        if (name.equals("将电脑变为云盘")) {
                            change_pc_to_cumebox.setText(R.string.device_list_empty_btn_cmp);
                        } else {
                            change_pc_to_cumebox.setText(name);
                        }

                    } catch (Throwable e) {
                        // If the data string is not valid JSON, the JSONObject constructor throws
                        // before anything is assigned, so the default text and mUrl stay.
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    public void setFragment(V3DeviceListContentFragment mFragment) {
        this.mFragment = mFragment;
    }

    public void initImmersionBar() {

    }

    /**
     * A boolean overload that maps true to VISIBLE and false to GONE.
     */
    public void setVisibility(boolean visiblity) {
        setVisibility(visiblity ? View.VISIBLE : View.GONE);
    }

    @Event({R.id.device_list_empty_btn_ble, R.id.device_list_empty_btn_scan, R.id.user_head_img, R.id.change_pc_to_cumebox})
    private void onClick(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        if (view.getId() == R.id.device_list_empty_btn_ble) {
            bleToAddDevice(mFragment.getActivity());
        } else if (view.getId() == R.id.device_list_empty_btn_scan) {
            scanToAddDevice(mFragment.getActivity());
        } else if (view.getId() == R.id.user_head_img) {
            toUserInfo(mFragment.getActivity());
        } else if (view.getId() == R.id.change_pc_to_cumebox) {
            // Opens mUrl, which is either the default or the url from the server, with request
            // code 2009.
            CMIntentUtils.openWeb(mFragment.getActivity(), 2009, mUrl);
        }
    }

    public void bleToAddDevice(Activity activity) {
        MethodUtils.onUMengEvent(activity, "EVENT_377");
        Intent intent = new Intent(activity, DeviceAddActivity.class);
        activity.startActivity(intent);
    }

    public void scanToAddDevice(Activity activity) {
        MethodUtils.onUMengEvent(activity, "EVENT_379");
        // The scanner starts only after camera permission is granted; if it is denied, nothing
        // happens.
        XXPermissionsHelper.permissionsCamera(activity, new XXPermissionsHelper.OnPermissionBack() {
            @Override
            public void hasPermission() {
                Intent intent = new Intent(activity, CaptureActivity.class);
                activity.startActivity(intent);
            }

            @Override
            public void noPermission(boolean neverAsk) {

            }
        }, true);

    }

    public void toUserInfo(Activity activity) {
        MethodUtils.onUMengEvent(activity, "EVENT_378");
        Intent intent = new Intent(activity, MoreActivity.class);
        activity.startActivity(intent);
    }
}
