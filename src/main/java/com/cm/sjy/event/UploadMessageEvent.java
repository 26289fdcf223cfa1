/*
 * Reports one upload update, typed by msgWhat using the codes in MsgWhat. Each constructor fills a
 * different subset of fields. The four-argument one carries progress in total and current, and the
 * three-argument one carries a server response code. The two-argument one carries only the
 * message. Any number not passed stays 0.
 */
package com.cm.sjy.event;

public class UploadMessageEvent {

    public String message;
    public int msgWhat;
    public int serverResponseCode;
    public long total;
    public long current;

    public UploadMessageEvent(String message, int msgWhat, long total, long current) {
        this.message = message;
        this.msgWhat = msgWhat;
        this.total = total;
        this.current = current;
    }

    public UploadMessageEvent(String message, int msgWhat, int serverResponseCode) {
        this.message = message;
        this.msgWhat = msgWhat;
        this.serverResponseCode = serverResponseCode;
    }

    public UploadMessageEvent(String message, int msgWhat) {
        this.message = message;
        this.msgWhat = msgWhat;
    }


    /**
     * 消息类型
     */
    public interface MsgWhat {

        /**
         * 上传成功
         */
        int uploadSuccess = 2;

        /**
         * 上传失败
         */
        int uploadFailure = 3;

        /**
         * 上传进度
         */
        int uploadProgress = 4;

        /**
         * 取消上传
         */
        int cancel = 5;

        /**
         * 服务端存在文件
         */
        int serverHasFile = 6;
    }

    /**
     * Leaves out message and prints all three numbers even when they were never set.
     */
    @Override
    public String toString() {
        return "UploadMessageEvent " +
                "[msgWhat=" + msgWhat + ", serverResponseCode=" + serverResponseCode + ", total=" + total + ", current=" + current + "]";
    }
}
