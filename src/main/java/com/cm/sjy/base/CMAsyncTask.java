package com.cm.sjy.base;

import android.app.Activity;
import android.os.AsyncTask;

import com.cm.sjy.utils.PDialogUtil;

/**
 * 后台任务 of a page: with showDialog the loading popup covers the page from the start of the task
 * to its end.
 */
public abstract class CMAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected Activity activity;
    private final boolean showDialog;

    public CMAsyncTask(Activity activity, boolean showDialog) {
        this.activity = activity;
        this.showDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog && activity != null && !activity.isFinishing()) {
            PDialogUtil.startProgress(activity);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (showDialog) {
            PDialogUtil.stopProgress();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (showDialog) {
            PDialogUtil.stopProgress();
        }
    }
}
