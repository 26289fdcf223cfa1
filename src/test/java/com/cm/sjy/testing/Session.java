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
     * The current device (as {@link #device}) with a serial, reached remotely through the cloud's
     * relay: the connection logic aimed at it (as choosing it does) and the cloud answering its
     * isOnline check, so device commands go out once the app has checked it.
     */
    public static DeviceModel remoteDevice(FakeServer cloud, String deviceId, String deviceSN) {
        DeviceModel device = device(deviceId);
        device.deviceSN = deviceSN;
        WorkApp.getShare().saveDao("WXJ_DEVICE", device);
        com.cm.sjy.p2p.InfoTransLogic.getInstance().setTarget(deviceId);
        cloud.answer("device/isOnline", "{\"code\":1,\"info\":\"\",\"data\":{}}");
        return device;
    }

    /**
     * The current device online through the cloud relay: the cloud answers isOnline, and the
     * app's own connection check (InfoTransLogic) runs to its end; true once the app sees it online.
     */
    public static boolean online(com.cm.sjy.testing.FakeServer cloud) {
        cloud.answer("device/isOnline", "{\"code\":1,\"info\":\"\",\"data\":{}}");
        com.cm.sjy.p2p.InfoTransLogic.getInstance().setTarget(WorkApp.getDeviceModel().getDeviceId());
        com.cm.sjy.p2p.InfoTransLogic.getInstance().checkDeviceIsNear();
        return waitFor(com.cm.sjy.utils.CMDeviceUtils::isOnline);
    }

    /**
     * The current device reached on the LAN: the phone on Wi-Fi, the device answering the app's
     * connection probe at its own address, and the app's connection check (InfoTransLogic) run to
     * its end; true once the app sees the device near. The check releases any P2P peer, so the
     * test class needs {@link ShadowWebRtcFactory}.
     */
    public static boolean near(FakeServer device) {
        wifi();
        device.command("connection", "{\"code\":1,\"info\":\"\",\"data\":{}}");
        com.cm.sjy.p2p.InfoTransLogic.getInstance().setTarget(WorkApp.getDeviceModel().getDeviceId());
        com.cm.sjy.p2p.InfoTransLogic.getInstance().checkDeviceIsNear();
        return waitFor(() -> com.cm.sjy.p2p.InfoTransLogic.getInstance().isNearNoUPnp()
                && !com.cm.sjy.p2p.InfoTransLogic.getInstance().isChecking());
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

    /**
     * Creates and binds the app's service as the system does when the app binds it (Robolectric
     * only records a bindService call), e.g. CoreService, which takes the login events.
     */
    public static <T extends android.app.Service> T service(Class<T> type) {
        return org.robolectric.Robolectric.buildService(type).create().bind().get();
    }

    /** The phone is on Wi-Fi (Robolectric's default network is mobile data), as a LAN job needs. */
    @SuppressWarnings("deprecation")
    public static void wifi() {
        android.net.ConnectivityManager cm = org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /**
     * The intent of the next activity of that class the activity starts (passing over others it
     * started), once the app has started it (within {@link #waitFor}'s bound), or null.
     */
    public static android.content.Intent started(android.app.Activity from, Class<? extends android.app.Activity> type) {
        android.content.Intent[] found = new android.content.Intent[1];
        waitFor(() -> {
            for (android.content.Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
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
