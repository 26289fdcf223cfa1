/*
 * Shows a one-time fade-in hint below a view in the file list. It appears only when
 * CMDeviceUtils.isCMP() holds and the U-disk root path list has an entry whose type is 4. The
 * static show method checks the per-account flag IS_FIRST_USED_FILE_TEMP, which defaults to true,
 * and scans that list. If it finds such an entry, it builds the popup, places it with the instance
 * show method and stores false. The popup's btn view dismisses it.
 */
package com.cm.sjy.ui.guide;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.protocol.response.GetUDiskRootPathResp;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

public class FileTabTempInitPop extends BasePopupWindow {
    public FileTabTempInitPop(Activity context) {
        super(context);
        setBackground(MethodUtils.getColor(R.color.transparent));
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_guide_filetab_temp_init);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.IN).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT).toShow();
    }

    public void show(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Passes screen coordinates for the popup. x is the view's left edge plus the dp16
        // dimension in pixels, and y is the view's bottom edge. For example, a view at (40, 300)
        // with height 120 gives y = 420.
        showPopupWindow(location[0] + MethodUtils.getDimensionPixelSize(R.dimen.dp16), location[1] + view.getHeight());
    }

    public static void show(Activity context, View view) {
        if (CMDeviceUtils.isCMP()) {
            boolean isFristUsed = WorkApp.getShare().getBooleanWithAccessId("IS_FIRST_USED_FILE_TEMP",true);
            if (isFristUsed) {//首次进入文件列表界面
                boolean hasTemp = false;
                GetUDiskRootPathResp getUDiskRootPathResp = CMDeviceUtils.getUDiskRootPathResp();
                // If the response or its list is null, the method returns without writing the
                // flag, so the whole check runs again on the next call.
                if(getUDiskRootPathResp!=null && getUDiskRootPathResp.listPath!=null){
                    for (GetUDiskRootPathResp.UDiskEntity p : getUDiskRootPathResp.listPath) {
                        if (p.type == 4) {
                            hasTemp = true;
                            break;
                        }
                    }
                }else{
                    return;
                }
                // The flag is cleared only when the popup is actually shown. With no type-4 entry
                // it stays true, and the scan repeats on every later call.
                if (hasTemp) {
                    new FileTabTempInitPop(context).show(view);
                    WorkApp.getShare().putWithAccessId("IS_FIRST_USED_FILE_TEMP",false);
                }
            }
        }
    }
}
