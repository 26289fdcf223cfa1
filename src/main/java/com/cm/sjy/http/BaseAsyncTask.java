/*
 * Base for AsyncTask jobs that take no input, report Integer progress and return a String,
 * relaying each lifecycle callback to an optional OnBaseAsyncTaskListener. Subclasses implement
 * doInBackground and report progress through customPublishProgress, after which AsyncTask calls
 * onProgressUpdate. Each relay is wrapped so that a listener exception is logged instead of
 * thrown, and the superclass method still runs after it.
 */
package com.cm.sjy.http;

import android.os.AsyncTask;

import com.cm.sjy.listener.OnBaseAsyncTaskListener;
import com.cm.sjy.utils.LogUtils;

public abstract class BaseAsyncTask extends AsyncTask<Void, Integer, String> {
    private OnBaseAsyncTaskListener onBaseAsyncTaskListener;

    public BaseAsyncTask(OnBaseAsyncTaskListener onBaseAsyncTaskListener) {
        super();
        this.onBaseAsyncTaskListener = onBaseAsyncTaskListener;
    }

    /**
     * Leaves the listener null, so every callback skips the relay and only the superclass method
     * runs.
     */
    public BaseAsyncTask() {
        super();
    }

    @Override
    protected abstract String doInBackground(Void... params);

    @Override
    protected void onCancelled() {
        try {
            if (onBaseAsyncTaskListener != null)
                onBaseAsyncTaskListener.onCancelled();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        try {
            if (onBaseAsyncTaskListener != null)
                onBaseAsyncTaskListener.onPreExecute();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (onBaseAsyncTaskListener != null)
                onBaseAsyncTaskListener.onPostExecute(result);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        try {
            // Only the first value is relayed; an empty array throws here, is logged, and the
            // listener is not called.
            int progress = values[0];
            if (onBaseAsyncTaskListener != null)
                onBaseAsyncTaskListener.onProgressUpdate(progress);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        super.onProgressUpdate(values);
    }

    public void customPublishProgress(Integer... progress) {
        super.publishProgress(progress);
    }
}
