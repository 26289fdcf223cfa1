package com.cm.sjy.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cm.sjy.base.AppConfigUmInit;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dialog.PrivacyPolicyDialog;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.ui.newuser.login.LoginCallBack;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The state a user is in before a job, set through the app's own code: the privacy policy
 * accepted, an account logged in (the way a login answer is taken), a device chosen. And a way to
 * wait for the app's background requests while the main looper runs.
 */
public final class Session {

    private Session() {
    }

    /** The privacy policy accepted, and the start-up work that waits for it done, as the dialog's OK button leaves it. */
    public static void agreed() {
        PrivacyPolicyDialog.setAgress(true);
        AppConfigUmInit.PolicyGrantResultInit(WorkApp.workApp);
    }

    /** Logged in as the user with that id, through LoginCallBack as after a login request. */
    public static void loggedIn(String userId) throws Throwable {
        new LoginCallBack("13800000000", 0, 0).onHttpBaseSuccess(0, "",
                "{\"user\":{\"userId\":\"" + userId + "\",\"nickName\":\"Tester\",\"phone\":\"13800000000\",\"userCode\":\"U1\",\"isSetPass\":true}}");
    }

    /** The current device, owned by the logged-in user. */
    public static DeviceModel device(String deviceId) {
        DeviceModel device = new DeviceModel();
        device.setDeviceId(deviceId);
        device.setAccessId(WorkApp.accessId);
        device.setType(1);
        WorkApp.setDeviceModel(device);
        WorkApp.getShare().saveDao("WXJ_DEVICE", device);
        return device;
    }

    /**
     * Forgets what an earlier test of the same class left in the app's static state (each test
     * class runs in a JVM of its own): the open activities, the event bus subscribers and the
     * preferences object of the earlier application.
     */
    public static void reset() throws Exception {
        clear(com.cm.sjy.utils.CMPersistentUtils.class, "instance");
        java.lang.reflect.Field activities = com.cm.sjy.base.AllActivity.class.getDeclaredField("allActivity");
        activities.setAccessible(true);
        ((java.util.List<?>) activities.get(null)).clear();
        clear(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
    }

    private static void clear(Class<?> type, String staticField) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper (and lets background requests finish) until the condition holds, at most ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
