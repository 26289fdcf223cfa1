/*
 * Wraps the XXPermissions library to request groups of runtime permissions and all-files access.
 * Each permissionsX method passes its permission list and an OnPermission adapter to
 * basePermissions. basePermissions starts the request, shows an explanatory XXPermissionTips
 * dialog 500 ms later if the result has not yet arrived, and dismisses that dialog before
 * forwarding the result. The adapters log the outcome, can send the user to app settings after a
 * permanent denial, and hand the result to the caller's callback through x.task().post.
 * xxPermissionTips and hasPermissions are static, so concurrent requests share them.
 */
package com.cm.sjy.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.XXPermissionTips;
import com.cm.weixiangji.R;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.List;
import java.util.Random;

import org.xutils.x;

/**
 * Description: 权限处理
 */
public class XXPermissionsHelper {

    public static boolean hasPermission(Context context, String... permissions) {
        return XXPermissions.hasPermission(context, permissions);
    }


    /**
     * Storage permissions in the list switch the message to the read/write storage text.
     * Confirming opens the app's system settings page.
     */
    public static void showConfirmDialog(Activity activity, List<String> permissions) {
        if (activity == null || activity.isFinishing()) return;
        String text = MethodUtils.getString(R.string.please_sure_permisssion);
        if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                || permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            text = MethodUtils.getString(R.string.please_sure_read_write_extra_permisssion);
        }

        new ConfirmDialog(activity, MethodUtils.getString(R.string.string_hint), text, new UpdateData() {
            @Override
            public void update() {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    // The request code is random in [0, 65536), since 2^16 = 65536. If starting
                    // the settings activity throws, the code falls back to
                    // XXPermissions.startPermissionActivity.
                    activity.startActivityForResult(intent, new Random().nextInt((int) Math.pow(2, 16)));
                } catch (Throwable e) {
                    XXPermissions.startPermissionActivity(activity, permissions);
                }
            }

            @Override
            public void cancel() {

            }
        }, false).show();
    }

    /**
     * These fields are shared across requests, so a new request overwrites the previous tips
     * dialog and flag.
     */
    static XXPermissionTips xxPermissionTips;
    static boolean hasPermissions;

    static void basePermissions(Activity activity, OnPermission onPermission, String... permissions) {
        //调试模式
        XXPermissions.setDebugMode(false);
        // This is a snapshot taken before the request; the delayed runnable shows tips only if the
        // flag is still false after 500 ms.
        hasPermissions = XXPermissions.hasPermission(activity, permissions);
        WorkApp.workApp.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasPermissions) {
                    xxPermissionTips = new XXPermissionTips(activity, permissions);
                    xxPermissionTips.show();
                }
            }
        }, 500);

        XXPermissions.with(activity)
                .permission(permissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // A grant arriving within 500 ms sets the flag, so the tips dialog is
                        // never shown. The tips are dismissed before the caller's callback runs.
                        hasPermissions = true;
                        if (xxPermissionTips != null) {
                            xxPermissionTips.dismiss();
                        }
                        onPermission.hasPermission(granted, isAll);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // A denial with quick set also suppresses a not-yet-shown tips dialog;
                        // other denials leave the flag unchanged.
                        if (quick) hasPermissions = true;
                        if (xxPermissionTips != null) {
                            xxPermissionTips.dismiss();
                        }
                        onPermission.noPermission(denied, quick);
                    }
                });
    }

    public interface OnPermissionBack {
        /**
         * 授权回调
         */
        void hasPermission();

        /**
         * 拒绝授权回调
         */
        void noPermission(boolean doNotAskAgain);
    }

    /**
     * Only the first element of isGiveUpNoAgain is read. When it is true, a permanent denial also
     * opens showConfirmDialog; when the array is empty, no dialog is shown.
     */
    public static void permissionsCamera(final Activity activity, OnPermissionBack onPermissionBack, boolean... isGiveUpNoAgain) {
        //调试模式
        XXPermissions.setDebugMode(false);
        basePermissions(activity, new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                // A partial grant posts nothing to onPermissionBack; only the noPermission path
                // reports denials.
                if (isAll) {
                    LogUtils.i("获取拍照权限成功");
                    x.task().post(() -> onPermissionBack.hasPermission());

                }
            }

            @Override
            public void noPermission(List<String> denied, boolean never) {
                if (never) {
                    LogUtils.i("被永久拒绝授权，请手动授予拍照权限");
                    if (isGiveUpNoAgain.length != 0 && isGiveUpNoAgain[0]) {
                        showConfirmDialog(activity, denied);
                    }
                } else {
                    LogUtils.i("获取拍照权限失败");
                    // The toast is shown only for an ordinary denial; a permanent denial gets the
                    // optional settings dialog instead.
                    MethodUtils.showToast(activity, R.string.open_camera_failure);
                }
                // The denial is always forwarded, with never telling the caller whether the denial
                // is permanent.
                x.task().post(() -> onPermissionBack.noPermission(never));
            }
        }, Manifest.permission.CAMERA);

    }

    /**
     * 申请存储权限
     */
    public static void permissionsStorage(final Activity activity, OnPermissionBack onPermissionBack, boolean... isGiveUpNoAgain) {
        //调试模式
        XXPermissions.setDebugMode(false);
        basePermissions(activity, new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                if (isAll) {
                    LogUtils.i("获取存储权限成功");
                    x.task().post(() -> onPermissionBack.hasPermission());
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean never) {
                if (never) {
                    LogUtils.i("被永久拒绝授权，请手动授予存储权限");
                    if (isGiveUpNoAgain.length != 0 && isGiveUpNoAgain[0]) {
                        showConfirmDialog(activity, denied);
                    }
                } else {
                    LogUtils.i("获取存储权限失败");
                    // Same flow as the camera request, but it covers both storage permissions and
                    // uses the storage message in the toast.
                    MethodUtils.showToast(activity, MethodUtils.getString(R.string.please_sure_read_write_extra_permisssion));
                }
                x.task().post(() -> onPermissionBack.noPermission(never));
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    public interface OnPermission2Back {
        /**
         * 授权回调 true 授权 false 拒绝授权
         */
        public void permission(boolean permission);
    }

    /**
     * 申请存储权限【所有文件读写权限】
     */
    public static void permissionsStorageAll(Activity activity, OnPermission2Back onPermissionBack) {
        // Already granted: true is posted immediately and no dialog appears.
        if (XXPermissions.hasPermission(activity, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            x.task().post(() -> onPermissionBack.permission(true));
            return;
        }

        // The explanation text is hard-coded rather than a string resource. Confirming starts the
        // request, and cancelling posts false.
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, MethodUtils.getString(R.string.string_hint),
                "私家云需要使用所有文件访问权限，用于上传、下载所有文件。请到应用设置中给本应用访问所有文件的权限！", new UpdateData() {
            @Override
            public void update() {
                XXPermissions.setDebugMode(false);
                XXPermissions.with(activity)
                        .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                // A partial grant posts nothing; any denial posts false.
                                if (isAll) {
                                    LogUtils.i("获取存储权限成功");
                                    x.task().post(() -> onPermissionBack.permission(true));
                                }
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean never) {
                                x.task().post(() -> onPermissionBack.permission(false));
                            }
                        });
            }


            @Override
            public void cancel() {
                x.task().post(() -> onPermissionBack.permission(false));
            }
        }, true);
        confirmDialog.show();


    }

    public static void permissionsLocation(final Activity activity, OnPermissionBack onPermissionBack, boolean... isGiveUpNoAgain) {
        //调试模式
        XXPermissions.setDebugMode(false);
        // Fine location and both Bluetooth permissions are requested together, so isAll requires
        // all three. Neither denial path shows a toast.
        basePermissions(activity, new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                if (isAll) {
                    LogUtils.i("获取定位权限成功");
                    x.task().post(() -> onPermissionBack.hasPermission());
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean never) {
                if (never) {
                    LogUtils.i("被永久拒绝授权，请手动授予定位权限");
                    if (isGiveUpNoAgain.length != 0 && isGiveUpNoAgain[0]) {
                        showConfirmDialog(activity, denied);
                    }
                } else {
                    LogUtils.i("获取定位权限失败");
                }
                x.task().post(() -> onPermissionBack.noPermission(never));
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);

    }

    public static void permissionsContact(final Activity activity, OnPermissionBack onPermissionBack, boolean... isGiveUpNoAgain) {
        //调试模式
        XXPermissions.setDebugMode(false);
        // Read and write contacts are requested together; no toast is shown on denial.
        basePermissions(activity, new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                if (isAll) {
                    LogUtils.i("获取通讯录权限成功");
                    x.task().post(() -> onPermissionBack.hasPermission());
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean never) {
                if (never) {
                    LogUtils.i("被永久拒绝授权，请手动授予通讯录权限");
                    if (isGiveUpNoAgain.length != 0 && isGiveUpNoAgain[0]) {
                        showConfirmDialog(activity, denied);
                    }
                } else {
                    LogUtils.i("获取通讯录权限失败");
                }
                x.task().post(() -> onPermissionBack.noPermission(never));
            }
        }, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    public static void permissionsLocationWifi(final Activity activity, OnPermissionBack onPermissionBack, boolean... isGiveUpNoAgain) {
        //调试模式
        XXPermissions.setDebugMode(false);
        // Requests Wi-Fi state together with fine location; the log text refers to screen casting.
        basePermissions(activity, new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                if (isAll) {
                    LogUtils.i("获取投屏权限成功");
                    x.task().post(() -> onPermissionBack.hasPermission());
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean never) {
                if (never) {
                    LogUtils.i("被永久拒绝授权，请手动授予投屏权限");
                    if (isGiveUpNoAgain.length != 0 && isGiveUpNoAgain[0]) {
                        showConfirmDialog(activity, denied);
                    }
                } else {
                    LogUtils.i("获取投屏权限失败");
                }
                x.task().post(() -> onPermissionBack.noPermission(never));
            }
        }, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION);

    }

    /**
     * 判断应用之前有没有存储权限
     */
    public static boolean hasPermissionStorage() {
        // Uses the top activity and returns false when there is none.
        Activity activity = AllActivity.getTopActivity();
        if (activity == null) {
            return false;
        }
        return hasPermissionStorage(activity);
    }

    public static boolean hasPermissionStorage(Context context) {
        // Any Throwable from the check is printed and reported as not granted.
        try {
            return XXPermissions.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }
}
