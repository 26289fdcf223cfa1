/*
 * Carries an entered or server-checked code with its scene, account and account type to EventBus
 * subscribers; tag lets them match it to codeTag.
 */
package com.cm.sjy.ui.newuser.checkcode;

/**
 * 验证码事件
 */
public class CheckCodeEvent {

    public int captcha_type;
    public String code;
    public String account;
    public int accountType = 1;
    public long tag = 0L;

    public CheckCodeEvent(int captchType, String code, String account, int accountType) {
        captcha_type = captchType;
        this.code = code;
        this.account = account;
        this.accountType = accountType;
    }
}
