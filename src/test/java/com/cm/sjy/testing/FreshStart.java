package com.cm.sjy.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Each test's application starts as after a fresh install: before Robolectric creates it, what an
 * earlier test of the same JVM left in the app's static state is forgotten ({@link Session#reset},
 * and the connection logic InfoTransLogic, a process-wide singleton). Else the new application's
 * start-up reads the earlier test's preferences (e.g. the privacy policy as accepted) and sends its
 * start-up requests to whichever fake server is up then, and the device connection check starts
 * from the state an earlier test's check left.
 */
public class FreshStart implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Session.reset();
            java.lang.reflect.Field connection = com.cm.sjy.p2p.InfoTransLogic.class.getDeclaredField("instance");
            connection.setAccessible(true);
            connection.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
