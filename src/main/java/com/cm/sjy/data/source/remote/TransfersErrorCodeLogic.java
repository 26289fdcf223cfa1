/*
 * Maps transfer error codes to a user-facing message and a retry flag. A static table is filled
 * once at class load with strings resolved through MethodUtils.getString. loadCodeErrorMessage
 * looks codes up there and falls back to a generic retryable message, while the two is- helpers
 * test for the local-file-missing and storage-full codes. TransfersException carries such a code
 * alongside its message.
 */
package com.cm.sjy.data.source.remote;

import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.concurrent.ConcurrentHashMap;

public class TransfersErrorCodeLogic {
    /**
     * Values are shared Model instances, so calling a setter on a returned Model changes what
     * every later lookup of that code sees.
     */
    public static ConcurrentHashMap<Integer, Model> errorMsgInCode = new ConcurrentHashMap<>();

    static {
        // Messages are resolved once here during class initialization; the table keeps these
        // strings for the life of the class.
        errorMsgInCode.put(ExceptionCom.DeviceStatusCode.FILE_SIZE_EXCEEDED_LIMIT, new Model(MethodUtils.getString(R.string.error_2008), false));
        errorMsgInCode.put(2100, new Model(MethodUtils.getString(R.string.error_2100), false));
        errorMsgInCode.put(2011, new Model(MethodUtils.getString(R.string.error_2011), false));
        errorMsgInCode.put(ExceptionCom.DeviceStatusCode.STORAGE_FULL, new Model(MethodUtils.getString(R.string.error_2014), false));
        errorMsgInCode.put(ExceptionCom.PHONE_STORAGE_FULL, new Model(MethodUtils.getString(R.string.error_9000002), false));

        errorMsgInCode.put(ExceptionCom.DeviceStatusCode.STORAGE_NOT_IN, new Model(MethodUtils.getString(R.string.error_20203), false));

        // The second argument is the retry flag that isReTry later returns for this code.
        errorMsgInCode.put(ExceptionCom.DeviceStatusCode.DISK_IS_FORMATING, new Model(MethodUtils.getString(R.string.error_2113), true));

        errorMsgInCode.put(2114, new Model(MethodUtils.getString(R.string.error_2114), true));

        errorMsgInCode.put(2116, new Model(MethodUtils.getString(R.string.error_2116), true));
        errorMsgInCode.put(ExceptionCom.DeviceStatusCode.FIRST_DISK_MOUNT_FAILED, new Model(MethodUtils.getString(R.string.error_2017), true));
        errorMsgInCode.put(ExceptionCom.DeviceStatusCode.INSUFFICIENT_BACKUP_SPACE, new Model(MethodUtils.getString(R.string.error_2006), false));
        errorMsgInCode.put(2010, new Model(MethodUtils.getString(R.string.error_2010), true));
        errorMsgInCode.put(2107, new Model(MethodUtils.getString(R.string.error_2107), false));
        errorMsgInCode.put(ExceptionCom.DeviceStatusCode.DISK_MOUNT_FAILED, new Model(MethodUtils.getString(R.string.error_2108), true));

        errorMsgInCode.put(ExceptionCom.DeviceStatusCode.NO_ACCESS_DEVICE, new Model(MethodUtils.getString(R.string.error_2001), false));
        errorMsgInCode.put(ExceptionCom.DeviceStatusCode.NO_ACCESS_OPERATION, new Model(MethodUtils.getString(R.string.error_2002), false));

        errorMsgInCode.put(2099, new Model(MethodUtils.getString(R.string.error_2099), true));
        errorMsgInCode.put(ExceptionCom.NO_FILE_IN_LOCAL, new Model(MethodUtils.getString(R.string.error_9000001), false));
        errorMsgInCode.put(404, new Model(MethodUtils.getString(R.string.error_404), false));
        errorMsgInCode.put(2201, new Model(MethodUtils.getString(R.string.error_2201), false));
        errorMsgInCode.put(2012, new Model(MethodUtils.getString(R.string.error_2012), false));

        errorMsgInCode.put( 6004, new Model(MethodUtils.getString(R.string.error_6004), false));
    }

    /**
     * Known codes return their table entry. Any other code, for example 9999, gets a new Model
     * with the error_2099 text and retry true, the same content as the stored 2099 entry but a
     * separate object.
     */
    public static Model loadCodeErrorMessage(int errorCode) {
        if (errorMsgInCode.containsKey(errorCode)) {
            return errorMsgInCode.get(errorCode);
        }
        return new Model(MethodUtils.getString(R.string.error_2099), true);

    }

    /**
     * 文件删除，需要本地删除自己
     */
    public static boolean isLocalFileDelete(int errorCode) {
        return errorCode == ExceptionCom.NO_FILE_IN_LOCAL;
    }

    public static boolean isStorageFull(int errorCode) {
        return errorCode == ExceptionCom.DeviceStatusCode.STORAGE_FULL;
    }

    /**
     * Field initializers run before the constructor body, so the only constructor always replaces
     * both defaults with its arguments.
     */
    public static class Model {

        public Model(String errorMsg, boolean reTry) {
            this.errorMsg = errorMsg;
            this.reTry = reTry;
        }

        String errorMsg = MethodUtils.getString(R.string.error_2099);
        boolean reTry = false;

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public boolean isReTry() {
            return reTry;
        }

        public void setReTry(boolean reTry) {
            this.reTry = reTry;
        }
    }

    /**
     * Extends Throwable directly rather than Exception, so catch (Exception e) blocks do not
     * intercept it; it has to be caught as Throwable or as this type.
     */
    public static class TransfersException extends Throwable {
        /**
         * The initializer -1 is always overwritten by the only constructor.
         */
        int errorCode = -1;

        public TransfersException(int errorCode, String msg) {
            super(msg);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }


}
