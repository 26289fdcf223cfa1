/*
 * Keeps a static, insertion-ordered list of activities, which serves as an app-wide back stack
 * where the last entry is treated as the top. addActivity and removeActivity maintain the list.
 * Every other method walks it to count, find or finish activities of given types. Most finishing
 * methods only call finish and leave the entries in the list; removeActivityWithou and
 * removeActivityWithouLogin also drop the finished entries themselves. Several methods rely on
 * list order: once a marker page is found, every later entry is finished as well.
 */
package com.cm.sjy.base;

import android.app.Activity;

import cn.com.chinatelecom.account.sdk.ui.AuthActivity;

import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.device.CaptureActivity;
import com.cm.sjy.ui.extrashare.ExtraShareMainActivity;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeAcitivty;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.sjy.ui.safetybox.SafetyBoxActivity;
import com.cm.sjy.ui.upload.albums.AlbumsActivity;
import com.cm.sjy.ui.upload.files.FilesActivity;
import com.cm.sjy.utils.LogUtils;
import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.vellaria.ui.FileManagerActivity;
import com.sdk.mobile.manager.login.cucc.OauthActivity;

import java.util.ArrayList;
import java.util.List;

public class AllActivity {

    /**
     * Order matches the order of addActivity calls, and duplicates are never stored.
     */
    private static List<Activity> allActivity = new ArrayList<>();

    public static boolean isEmptyActivity() {
        return allActivity.isEmpty();
    }

    /**
     * 获取未关闭的activity的个数
     */
    public static int sizeNoFinish() {
        // Counts only non-null entries that are not finishing, so an activity already told to
        // finish but not yet removed is excluded.
        int result = 0;
        if (allActivity != null && allActivity.size() > 0) {
            for (Activity activity : allActivity) {

                if (activity != null && !activity.isFinishing()) {
                    result++;
                }
            }
        }
        return result;
    }

    public static void addActivity(Activity activity) {
        // The contains check keeps each activity once, so re-adding does not move it to the top.
        if (!allActivity.contains(activity)) {
            allActivity.add(activity);
        }
    }

    /**
     * 移除activity
     */
    public static void removeActivity(Activity activity) {
        if (allActivity.contains(activity)) {
            allActivity.remove(activity);
        }
    }

    /**
     * 退出应用
     */
    public static void finishApp() {
        if (allActivity != null && allActivity.size() > 0) {
            for (Activity activity : allActivity) {
                if (null != activity) {
                    // Entries stay in the list after finish, so they still count for
                    // isEmptyActivity until removeActivity drops them.
                    activity.finish();
                }
            }
        }
    }

    /**
     * 除了首页其他activity全部关闭
     */
    public static void removeActivityWithouMain() {
        if (allActivity != null && allActivity.size() > 0) {
            for (Activity activity : allActivity) {
                // The empty branch skips MainActivity instances, and every other entry is
                // finished.
                if (activity instanceof MainActivity) {

                } else {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 除了arg不关闭 其他关闭
     */
    public static void removeActivityWithou(Activity arg) {
        if (allActivity != null && allActivity.size() > 0) {
            // Finished activities are gathered into a separate list and removed after the loop,
            // because removing from allActivity inside a for-each over it would throw
            // ConcurrentModificationException.
            List<Activity> list = new ArrayList<>();
            for (Activity activity : allActivity) {
                if (!activity.equals(arg)) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                        list.add(activity);
                    }
                }
            }
            for (Activity activity : list) {
                // Only entries that report isFinishing after finish() are dropped from the
                // registry.
                if (activity.isFinishing()) {
                    allActivity.remove(activity);
                }
            }
            // The survivors, such as arg itself, are printed for tracing.
            for (Activity activity : allActivity) {
                if (false == activity.isFinishing()) {
                    System.out.println("=============" + activity.getLocalClassName());
                }
            }
        }
    }

    /**
     * 除了login不关闭其他关闭
     */
    public static void removeActivityWithouLogin() {
        if (allActivity != null && allActivity.size() > 0) {
            List<Activity> list = new ArrayList<>();
            for (Activity activity : allActivity) {
                // The three SDK authorization screens and the app's LoginActivity are kept, and
                // every other entry is finished and then removed if it reports finishing.
                if (activity instanceof AuthActivity
                        || activity instanceof LoginAuthActivity
                        || activity instanceof OauthActivity
                        || activity instanceof LoginActivity) {
                    continue;
                } else {
                    activity.finish();
                    list.add(activity);
                }
            }
            for (Activity activity : list) {
                if (activity.isFinishing()) {
                    allActivity.remove(activity);
                }
            }
            for (Activity activity : allActivity) {
                if (!activity.isFinishing()) {
                    System.out.println("=============" + activity.getLocalClassName());
                }
            }
        }
    }

    /**
     * 移除旧的登录界面
     */
    public static void removeOldLoginActivity(LoginActivity arg) {
        if (allActivity != null && allActivity.size() > 0) {
            for (Activity activity : allActivity) {
                // Another LoginActivity is finished only when it and arg are both phone-login
                // pages, and arg itself is never finished.
                if (!activity.equals(arg)
                        && activity instanceof LoginActivity
                        && ((LoginActivity) activity).isPhoneLogin
                        && arg.isPhoneLogin) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 登录页面是否在栈顶
     */
    public static boolean topIsLogin() {
        // An empty list reports true, and otherwise only the last entry is checked, even if it is
        // finishing.
        boolean isLogin = true;
        if (allActivity != null && allActivity.size() != 0) {
            Activity activity = allActivity.get(allActivity.size() - 1);
            if (activity instanceof LoginActivity) {
                isLogin = true;
            } else {
                isLogin = false;
            }
        }
        return isLogin;
    }

    /**
     * 获取在栈顶的那个Activity
     */
    public static Activity getTopActivity() {
        if (allActivity != null && allActivity.size() != 0) {
            // Scans from the end and skips finishing entries; for [Main, Detail(finishing)] this
            // returns Main, and null comes back when the list is empty or all entries are
            // finishing.
            for (int i = allActivity.size() - 1; i >= 0; i--) {
                if (!allActivity.get(i).isFinishing()) {
                    return allActivity.get(i);
                }
            }
        }
        return null;
    }

    public static void finishCaptrueActivity() {
        if (allActivity != null && allActivity.size() > 0) {
            for (Activity activity : allActivity) {
                if (activity instanceof CaptureActivity && !activity.isFinishing()) {
                    activity.finish();
                    // Stops after the first live capture screen, so at most one is finished per
                    // call.
                    break;
                }
            }
        }
    }

    public static void finishSafetyActivity() {
        if (allActivity != null && allActivity.size() > 0) {
            for (Activity activity : allActivity) {
                if (activity instanceof SafetyBoxActivity) {
                    activity.finish();
                }
            }
        }
    }

    public static boolean toFirstSafetyBoxPage() {
        boolean first = false;
        if (allActivity != null && allActivity.size() > 0) {
            // Keeps the earliest live safety-box main page, finishes any later main pages and
            // every add page, and returns whether a main page was found. For [Main, SBMain1,
            // SBAdd, SBMain2], SBAdd and SBMain2 are finished and true is returned.
            for (Activity activity : allActivity) {
                if (activity instanceof BaseSupportActivity && !activity.isFinishing()) {
                    BaseSupportActivity supportActivity = (BaseSupportActivity) activity;
                    if (supportActivity.isSafetyBoxMain()) {
                        if (first) {
                            supportActivity.finish();
                        }
                        first = true;
                    } else if (supportActivity.isSafetyBoxAdd()) {
                        supportActivity.finish();
                    }
                }
            }
        }
        return first;
    }

    public static void closeAllSatetyBoxPageToInputPwd() {
        boolean isTop = false;
        if (allActivity != null && allActivity.size() > 0) {
            for (Activity activity : allActivity) {
                if (activity instanceof BaseSupportActivity && !activity.isFinishing()) {
                    BaseSupportActivity activity1 = (BaseSupportActivity) activity;
                    if (activity1.isSafetyBoxMain() || activity1.isSafetyBoxAdd()) {
                        isTop = true;
                        break;
                    }
                }
            }
        }
        // Runs only if a live safety-box main or add page exists, and then starts the password
        // check from the current top activity.
        if (isTop) {
            Activity activity = getTopActivity();
            if (activity != null) {
                // If the top is already a SafetyBoxActivity in check-open state, the check screen
                // is not started again.
                if (activity instanceof SafetyBoxActivity
                        && ((SafetyBoxActivity) activity).isCheckOpen()) {
                    LogUtils.d("closeAllSatetyBoxPageToInputPwd:isCheckOpen");
                    return;
                }
                LogUtils.d("closeAllSatetyBoxPageToInputPwd");
                SafetyBoxActivity.startActivityToCheck(getTopActivity());
            }
        }
    }

    public static void closeAllSatetyBoxPage() {
        boolean isTop = false;
        if (allActivity != null && allActivity.size() > 0) {
            for (Activity activity : allActivity) {
                if (activity instanceof BaseSupportActivity && !activity.isFinishing()) {
                    BaseSupportActivity activity1 = (BaseSupportActivity) activity;
                    if (activity1.isSafetyBoxMain() || activity1.isSafetyBoxAdd()) {
                        isTop = true;
                    }
                }
                // isTop never resets, so the first live safety-box page and every activity after
                // it are finished, whatever their type. For [Main, SBMain, Detail], SBMain and
                // Detail are finished.
                if (isTop) {
                    activity.finish();
                }
            }
        }
    }

    public static void closeAllCheckCodeActivity() {
        if (allActivity != null && allActivity.size() > 0) {
            for (Activity activity : allActivity) {
                if (activity instanceof CheckCodeAcitivty && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    public static void closeExtraSharePage() {
        boolean isTop = false;
        if (allActivity != null && allActivity.size() > 0) {
            for (Activity activity : allActivity) {
                // The first live ExtraShareMainActivity and every entry after it are finished, and
                // earlier entries stay open.
                if (activity instanceof ExtraShareMainActivity && !activity.isFinishing()) {
                    isTop = true;
                }
                if (isTop) {
                    activity.finish();
                }
            }
        }
    }

    public static void reloadExtraSharePage() {
        boolean first = false;
        if (allActivity != null && allActivity.size() > 0) {
            for (Activity activity : allActivity) {
                // Live ExtraShareMainActivity entries are kept, and every other entry after the
                // first one is finished, which returns the user to that page. For [Main,
                // ExtraShare, Detail], only Detail is finished.
                if (activity instanceof ExtraShareMainActivity && !activity.isFinishing()) {
                    first = true;
                } else if (first) {
                    activity.finish();
                }
            }
        }
    }

    public static boolean HasMainPage() {
        if (allActivity != null && allActivity.size() > 0) {
            for (Activity activity : allActivity) {
                // Entries that are finishing do not count as a main page.
                if (activity instanceof MainActivity && !activity.isFinishing()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void closeChooseFileActivity() {
        if (allActivity != null && allActivity.size() > 0) {
            for (Activity activity : allActivity) {
                // The three checks are separate, so each live album, file or file-manager picker
                // is finished in one pass.
                if (activity instanceof AlbumsActivity && !activity.isFinishing()) {
                    activity.finish();
                }
                if (activity instanceof FilesActivity && !activity.isFinishing()) {
                    activity.finish();
                }
                if (activity instanceof FileManagerActivity && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }
}
