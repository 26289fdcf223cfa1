/*
 * Stand-in for FBReader's application object (org.geometerplus, a local library module, not served
 * here). The reader engine is not rebuilt, so there are no reader actions to run (runAction does
 * nothing); statusBarDarkFont switches the status bar icons between dark and light.
 */
package org.geometerplus.fbreader.fbreader;

import android.app.Activity;
import android.view.View;

public class FBReaderApp {

    public void runAction(String actionId, Object... params) {
    }

    public void statusBarDarkFont(Activity activity, boolean darkFont) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (darkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
