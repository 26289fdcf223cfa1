package utils;

import android.app.Activity;
import android.app.Application;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.utils.CMOsUtils;

/**
 * 应用状态检查与调用栈
 */
public class CMOtherUtils {

    /**
     * 启动检查: the start page may go on only when the app has been set up for the start — its own
     * application object is the one running and was created, the start page runs in the app's main
     * process, and the main-process setup (which creates the image loader) has run.
     */
    public static boolean checkAppStatus(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        Application application = activity.getApplication();
        if (!(application instanceof WorkApp) || WorkApp.getInstance() != application) {
            return false;
        }
        String processName = CMOsUtils.getProcessName(activity, android.os.Process.myPid());
        if (processName != null && !processName.equals(activity.getPackageName())) {
            return false;
        }
        return WorkApp.finalBitmap != null;
    }

    /**
     * The place in the code that called the method which calls this one (e.g. the caller of
     * LogUtils.i), for log tags.
     */
    public static StackTraceElement getCallerStackTraceElement() {
        // Unlike Thread.getStackTrace(), which adds a VM frame on ART only, this trace is the same
        // on ART and the JVM: [0] this method, [1] the logging method, [2] its caller
        StackTraceElement[] stack = new Throwable().getStackTrace();
        return stack.length > 2 ? stack[2] : stack[stack.length - 1];
    }
}
