/*
 * Fixes CMAsyncTask's three type parameters to Void, for tasks with no input, progress or result.
 */
package com.cm.sjy.base;

import android.app.Activity;

public abstract class ComAsyncTask extends CMAsyncTask<Void, Void, Void> {

    public ComAsyncTask(Activity activity, boolean cancelable) {
        super(activity, cancelable);
    }

}
