/*
 * A transparent popup that explains why a permission is being requested, shown with an alpha fade
 * in and out. The constructor compares only the first permission passed against five Manifest
 * permissions, fills the title and hint for a match and sets isSuccess. show() opens the popup
 * only when that match happened. The constructor uses tvText and tvHint right after
 * super(context), so they must already be injected by onCreateContentView by then.
 */
package com.cm.sjy.dialog;

import android.Manifest;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.cm.weixiangji.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

public class XXPermissionTips extends BasePopupWindow {

    @ViewInject(wspeer.R.id.title)
    TextView tvText;
    @ViewInject(R.id.hint)
    TextView tvHint;
    boolean  isSuccess = false;
    Context  context;

    public XXPermissionTips(Context context, String... permissions) {
        super(context);
        this.context = context;
        setAlignBackground(false);
        setBackground(R.color.transparent);

        // With no permissions, isSuccess stays false and show() does nothing.
        if (permissions.length == 0) {
            return;
        }
        // Only permissions[0] is checked; for (CAMERA, READ_CONTACTS) the camera text is shown.
        if (Manifest.permission.CAMERA.equals(permissions[0])) {
            tvText.setText("相机权限使用说明");
            tvHint.setText("允许拍摄照片和录制视频,用于拍照、修改用户头像、录制视频、扫码登录、扫码添加设备等场景");
            isSuccess = true;
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0])) {
            tvText.setText("存储空间/照片权限说明");
            tvHint.setText("允许访问照片、媒体内容或文件,用于上传、下载、搜索、修改用户头像等场景中读取和写入相册和文件内容");
            isSuccess = true;
        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
            tvText.setText("位置权限使用说明");
            tvHint.setText("允许获取位置信息,用于蓝牙搜索周围设备等场景");
            isSuccess = true;
        } else if (Manifest.permission.READ_CONTACTS.equals(permissions[0])) {
            tvText.setText("通讯录权限使用说明");
            tvHint.setText("允许获取和修改用户通讯录数据,用户备份、恢复用户通讯录数据");
            isSuccess = true;
        } else if (Manifest.permission.ACCESS_WIFI_STATE.equals(permissions[0])) {
            tvText.setText("Wifi权限使用说明");
            tvHint.setText("允许获取Wifi获取当前WiFi接入的状态以及WLAN热点的信息,用户投屏、设备Wifi配网");
            isSuccess = true;
        }

    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.view_xxpermission_tips);
        // Binds the @ViewInject fields of this popup to views in the inflated layout.
        x.view().inject(this, view);
        return view;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.IN).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        // Uses the alpha OUT config so the popup fades away on dismiss.
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT).toShow();
    }

    /**
     * A permission not in the five known ones leaves isSuccess false, so nothing is shown.
     */
    public void show() {
        if (isSuccess)
            showPopupWindow();
    }

}
