package com.cm.sjy.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.cm.sjy.base.WorkApp;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app as the tests run it (robolectric.properties): WorkApp, ended with its test. Robolectric
 * terminates the application at each test's end; then the pages the test left open are closed
 * (destroyed and their windows removed, as ActivityController.destroy does) and the app's
 * background work (its xUtils pools: tasks, requests, images) runs to its end, its answers taken on
 * the main looper. Else a request answered late posts to the main looper after Robolectric has
 * cleared it for the next test, and lays out the earlier test's page while the next application is
 * not yet made.
 */
public class TestWorkApp extends WorkApp {

    @Override
    public void onTerminate() {
        for (Stage stage : Stage.values()) {
            if (stage == Stage.DESTROYED) continue;
            for (Activity page : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                shadowOf(Looper.getMainLooper()).runPaused(() -> InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(page));
                View window = page.getWindow().peekDecorView();
                if (window != null && window.isAttachedToWindow()) page.getWindowManager().removeViewImmediate(window);
            }
        }
        Session.waitFor(() -> !busy());
        super.onTerminate();
    }

    /** Whether one of the app's xUtils pools runs or holds a task. */
    private static boolean busy() {
        try {
            for (String pool : new String[] {"common.task.TaskProxy.sDefaultExecutor", "http.HttpTask.HTTP_EXECUTOR",
                    "http.HttpTask.CACHE_EXECUTOR", "image.ImageLoader.EXECUTOR"}) {
                int dot = pool.lastIndexOf('.');
                java.lang.reflect.Field field = Class.forName("org.xutils." + pool.substring(0, dot)).getDeclaredField(pool.substring(dot + 1));
                field.setAccessible(true);
                ThreadPoolExecutor executor = ((org.xutils.common.task.PriorityExecutor) field.get(null)).getThreadPoolExecutor();
                if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) return true;
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
