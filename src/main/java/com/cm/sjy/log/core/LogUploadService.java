/*
 * Started service that uploads every file in the log folder one at a time and then stops itself.
 * onCreate starts the background task. doInBackground walks CMFileUtils.LOG_PATH and hands each
 * file's absolute path to a new LogApi, pausing between files. onPostExecute runs on the main
 * thread after the walk and calls stopSelf. The service cannot be bound, only started.
 */
package com.cm.sjy.log.core;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.LogUtils;

import java.io.File;

public class LogUploadService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // THREAD_POOL_EXECUTOR lets the long, sleeping loop run without waiting behind other
        // AsyncTasks on the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * One task instance per service object. An AsyncTask can execute only once, which matches
     * onCreate running once per service instance.
     */
    AsyncTask asyncTask = new AsyncTask() {

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                File file = new File(CMFileUtils. LOG_PATH);
                if (file.exists()) {
                    File[] files = file.listFiles();
                    LogUtils.i("LogApi", "" + files.length);
                    for (int i = 0; i < files.length; i++) {
                        File f = files[i];
                        new LogApi().uploadLog(f.getAbsolutePath());
                        // Waits 15 seconds (15 * 1000 ms) before the next file, so uploading n
                        // files takes at least 15·n seconds.
                        Thread.sleep(15 * 1000);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs whether or not the folder existed, so a started service never lingers.
            LogUploadService.this.stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        //Return the communication channel to the service.
        return null;
    }

}
