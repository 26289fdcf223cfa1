package com.cm.sjy.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Each test's application starts as after a fresh install: before Robolectric creates it, what an
 * earlier test of the same JVM left in the app's static state is forgotten ({@link Session#reset}).
 * Else the new application's start-up reads the earlier test's preferences (e.g. the privacy
 * policy as accepted) and sends its start-up requests to whichever fake server is up then.
 */
public class FreshStart implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Session.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
