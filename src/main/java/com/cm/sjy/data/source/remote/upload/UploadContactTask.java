/*
 * Extends UploadTasks for uploading the contact list. It holds a private BaseUploadTaskCallback
 * whose handlers do nothing, and its uploadFile method takes a file path and length and returns
 * without acting on either.
 */
package com.cm.sjy.data.source.remote.upload;

import com.cm.sjy.bean.XPhoto;

/**
 * 通讯录上传
 */

public class UploadContactTask extends UploadTasks{

    /**
     * Private listener; each of its handlers returns without acting on the photo or the message it
     * receives.
     */
    private BaseUploadTaskCallback mBaseUploadTaskCallback = new BaseUploadTaskCallback() {
        @Override
        public void onSuccess(XPhoto uploadPhoto, String errUuid) {

        }

        @Override
        public void onFinished(XPhoto uploadPhoto) {

        }

        @Override
        public void onWaiting(XPhoto uploadPhoto) {

        }

        @Override
        public void onStarted(XPhoto uploadPhoto) {

        }

        @Override
        public void onLoading(XPhoto uploadPhoto, int p, long current, long speed, String percent) {

        }

        @Override
        public void onError(XPhoto uploadPhoto, Throwable ex) {

        }

        @Override
        public void onCancelled(XPhoto uploadPhoto, String cancelledMessage) {

        }


    };

    /**
     * 上传联系人文件
     * @param filePath
     * @param fileLength
     */
    public void uploadFile(String filePath, int fileLength){

    }

}
