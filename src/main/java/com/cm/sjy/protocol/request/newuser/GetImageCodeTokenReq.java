/*
 * Holds a phone UUID, an int codeType, an account, a string captchaType and an optional
 * CodeParamBean of two ints plus a list of points. setCaptchaTypeCode turns one of the int
 * CAPTCHA_TYPE constants into the string stored in captchaType, so callers can pick a constant
 * instead of writing the string. The nested beans are plain mutable holders.
 */
package com.cm.sjy.protocol.request.newuser;

import java.util.List;

public class GetImageCodeTokenReq {


    /**
     * register = 1;  注册
     * bind = 2;   绑定
     * bindBTR = 4;  绑定第三方账号
     * unBind = 5;   解绑
     * resetPwd = 3;  重置
     * checkUser = 6;  账号查询
     * bindUUID = 7;  生成UUID
     * applogin = 8;  APP登录
     */

    public static final int CAPTCHA_TYPE_REGISTER = 1;
    public static final int CAPTCHA_TYPE_BIND = 2;
    public static final int CAPTCHA_TYPE_BINDBTR = 4;
    public static final int CAPTCHA_TYPE_UNBIND = 5;
    public static final int CAPTCHA_TYPE_CHECKUSER = 6;
    public static final int CAPTCHA_TYPE_BINDUUID = 7;
    public static final int CAPTCHA_TYPE_APPLOGIN = 8;
    public static final int CAPTCHA_TYPE_WECHAT_BIND_PHONE = 9;
    public static final int CAPTCHA_TYPE_WECHAT_OLD_USER_BIND_PHONE = 10;
    /**
     * Although it is declared last, this is also the fallback: setCaptchaTypeCode maps any code
     * without its own branch, such as 0 or 42, to resetPwd.
     */
    public static final int CAPTCHA_TYPE_RESETPWD = 3;
    /**
     * Code 100 selects the shared scene string below rather than a named action.
     */
    public static final int CAPTCHA_TYPE_NORMAl = 100;

    /**
     * Becomes captchaType for code 100; the next constant is used for code 10.
     */
    public static final String CAPTCHA_TYPE_NORMAl_SCENE = "CommonVerifyCode";
    public static final String CAPTCHA_TYPE_NORMAl_SCENE_wechatLoginBindPhone = "wechatLoginBindPhone";


    private String phoneUUID;
    /**
     * An independent int; setCaptchaTypeCode neither reads nor writes it.
     */
    private int codeType;

    /**
     * Stays null unless setCodeParam is called.
     */
    private CodeParamBean codeParam;

    /**
     * register 注册
     * bind 绑定
     * unBind 解绑
     * applogin App登录
     * bindBTR 绑定第三方账号
     * resetPwd 重置
     * checkUser 账号查询
     */
    private String captchaType;

    public String getPhoneUUID() {
        return phoneUUID;
    }

    public void setPhoneUUID(String phoneUUID) {
        this.phoneUUID = phoneUUID;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public String getCaptchaType() {
        return captchaType;
    }

    public void setCaptchaType(String captchaType) {
        this.captchaType = captchaType;
    }

    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Compares the code against each constant in turn. Codes 1, 2 and 4 to 8 get fixed literals, 9
     * gets weChatAss, and 10 and 100 reuse the two String constants. Any earlier value from
     * setCaptchaType is overwritten.
     */
    public void setCaptchaTypeCode(int captchaTypeCode){

        if (captchaTypeCode == CAPTCHA_TYPE_REGISTER){
            captchaType = "register";
        }else if (captchaTypeCode == CAPTCHA_TYPE_BIND){
            captchaType = "bind";
        }else if (captchaTypeCode == CAPTCHA_TYPE_BINDBTR){
            captchaType = "bindBTR";
        }else if (captchaTypeCode == CAPTCHA_TYPE_UNBIND){
            captchaType = "unBind";
        }else if (captchaTypeCode == CAPTCHA_TYPE_CHECKUSER){
            captchaType = "checkUser";
        }else if (captchaTypeCode == CAPTCHA_TYPE_BINDUUID){
            captchaType = "bindUUID";
        }else if (captchaTypeCode == CAPTCHA_TYPE_APPLOGIN){
            captchaType = "applogin";
        }else if (captchaTypeCode == CAPTCHA_TYPE_WECHAT_BIND_PHONE){
            captchaType = "weChatAss";
        }else if (captchaTypeCode == CAPTCHA_TYPE_WECHAT_OLD_USER_BIND_PHONE){
            captchaType = CAPTCHA_TYPE_NORMAl_SCENE_wechatLoginBindPhone;
        }else if (captchaTypeCode == CAPTCHA_TYPE_NORMAl){
            captchaType = CAPTCHA_TYPE_NORMAl_SCENE;
        }else {
            captchaType = "resetPwd";
        }
    }


    public CodeParamBean getCodeParam() {
        return codeParam;
    }

    public void setCodeParam(CodeParamBean codeParam) {
        this.codeParam = codeParam;
    }

    /**
     * Mutable holder of two ints and a list of points. The list reference is stored as given, so
     * later changes to the caller's list show through here.
     */
    public static class CodeParamBean {

        private int pw;
        private int ph;
        private List<PPointBean> pPoint;

        public int getPw() {
            return pw;
        }

        public void setPw(int pw) {
            this.pw = pw;
        }

        public int getPh() {
            return ph;
        }

        public void setPh(int ph) {
            this.ph = ph;
        }

        public List<PPointBean> getPPoint() {
            return pPoint;
        }

        public void setPPoint(List<PPointBean> pPoint) {
            this.pPoint = pPoint;
        }

        /**
         * One point as two ints, built either with both values or empty, in which case both start
         * at 0 until their setters run.
         */
        public static class PPointBean {

            private int x;
            private int y;

            public PPointBean(int x, int y) {
                this.x = x;
                this.y = y;
            }

            public PPointBean() {
            }

            public int getX() {
                return x;
            }

            public void setX(int x) {
                this.x = x;
            }

            public int getY() {
                return y;
            }

            public void setY(int y) {
                this.y = y;
            }
        }
    }
}
