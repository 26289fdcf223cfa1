/*
 * Adapter over OnBaseAsyncTaskListener that gives every stage an empty body except
 * onProgressUpdate, which stays abstract so subclasses must handle progress.
 */
package com.cm.sjy.listener;

public abstract class OnSimpleBackUpListener implements OnBaseAsyncTaskListener {

    @Override
    public void onCancelled() {

    }

    @Override
    public void onPostExecute(String content) {

    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public abstract void onProgressUpdate(int value);

    @Override
    public void onError() {
    }
}
