/*
 * Declares the contract between the login screen and its presenter. The View exposes the controls
 * and context the presenter reads input from. The Presenter offers one entry point for each login
 * route, taking the values read from those inputs.
 */
package com.cm.sjy.ui.newuser.login;

import android.content.Context;
import android.widget.Button;

import com.cm.sjy.base.BasePresenter;
import com.cm.sjy.base.BaseView;
import com.cm.sjy.protocol.wxj.LoginReq;
import com.cm.sjy.widget.NorEditText;

import views.PrivacyTextView;

/**
 * @描述 将view层和Presenter 关联起来
 */
public interface NewLoginCon {

    interface View extends BaseView<Presenter> {

        Button clickBtn();  //获取点击控件

        PrivacyTextView getPrivacy();   //返回用户协议的控件

        NorEditText getPhone(); //返回手机view

        NorEditText getPwd(); //返回密码view

        Context getContext();   //返回上下文

        void checkPrivacyPolicy();  //检测用户协议

        int getAccountType();
    }



    interface Presenter extends BasePresenter {


        void login(String phone, String s, int accountType); //点击登录

        void loginInCode(String phone,String code, int accountType);//点击验证码登录

        void phoneLogin(String account, String code);

        void forgetPwd();   //忘记密码

        void weixinLogin(); //微信登陆

        /**
         * Takes a captcha along with the account and its type, the same account data that
         * LoginCallBack sends in a DEVICE_NOT_BIND event.
         */
        void bindDeviceLogin(String account, int accountType, String captcha);

        void loginInCodeToRegister(String phone,String code, int accountType);
        /**
         * Takes a ready-built LoginReq, like the one LoginActivity fills in for each operator
         * type.
         */
        void onKeyLogin(LoginReq req);

    }
}
