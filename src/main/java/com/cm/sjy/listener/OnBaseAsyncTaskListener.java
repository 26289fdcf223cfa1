/*
 * Callbacks for the stages of a background task: start, progress, result text, cancellation and
 * error.
 */
package com.cm.sjy.listener;

public interface OnBaseAsyncTaskListener {

    public void onCancelled();

    public void onPostExecute(String content);

    public void onPreExecute();

    public void onProgressUpdate(int value);

    public void onError();
}
