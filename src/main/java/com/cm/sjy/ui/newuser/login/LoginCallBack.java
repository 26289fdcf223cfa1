/*
 * Turns the server's reply to a login request into a LoginEvent posted on the EventBus. On
 * success, praseUserInfoData stores the user id in WorkApp.accessId, saves a LoginModel and sets
 * the current UserInfoModel. The logged-out flag and local login data are then cleared and
 * LOGIN_SUCCESS_SJY is posted. onHttpBaseFinished maps the known server state codes to their own
 * event types, and onFailure posts LOGIN_FAILURE_SJY with the failure message. The constructor's
 * values travel on only in DEVICE_NOT_BIND events, and loginType also picks the platform that gets
 * stored.
 */
package com.cm.sjy.ui.newuser.login;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.event.LoginEvent;
import com.cm.sjy.http.ExceptionCom.ServerResponseCode;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.LoginModel;
import com.cm.sjy.model.UserInfoModel;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCallBack extends WXJHttpBaseInter{
    /**
     * Passed on, together with accountType and loginType, only in the DEVICE_NOT_BIND event.
     */
    public String account;
    public int accountType;
    public int loginType;//登陆方式，账号密码(0)   手机号验证码(1)

    public LoginCallBack(String account, int accountType, int loginType) {
        this.account = account;
        this.accountType = accountType;
        this.loginType = loginType;
    }

    @Override
    public void onHttpBaseSuccess(int state, String result, String data) throws JSONException {
        // Any exception while parsing or saving turns the success into LOGIN_FAILURE_SJY carrying
        // result. This includes a reply with no user object, where optJSONObject yields null.
        try {
            LoginCallBack.praseUserInfoData(data,loginType);
            // Session flags are written only after parsing succeeds: isLoginOut is cleared,
            // locally stored login data is dropped, and is_NoLogin=false and the login time in ms
            // are saved.
            WorkApp.isLoginOut = false;
            LocalLoginHelper.getInstance().clearLocalLoginDatas();

            LogUtils.i("setLoginStatus  WorkApp.accessId = " + WorkApp.accessId);
            WorkApp.getShare().put("is_NoLogin", false);
            WorkApp.getShare().put("is_Login_Action_Time", System.currentTimeMillis());
            EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.LOGIN_SUCCESS_SJY));
        }catch (Throwable tr){
            LogUtils.e(tr.toString());
            EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.LOGIN_FAILURE_SJY,result));
        }
    }

    @Override
    public void onHttpBaseFinished(int state, String result, String data) {

        LogUtils.i(""+result);

        // Both no-bind-phone states need a unionid in data; without one the reply becomes a plain
        // LOGIN_FAILURE_SJY. If data is not valid JSON, this branch only prints the stack trace
        // and posts no event.
        if(state == ServerResponseCode.NEW_USER_NO_BIND_PHONE){
            try{
                JSONObject dataJson = new JSONObject(data);
                String unionStr = dataJson.optString("unionid");
                if(StringUtils.isEmptyOrNull(unionStr)){
                    EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.LOGIN_FAILURE_SJY,result));
                }else{
                    EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.LOGIN_NO_BIND_PHONE,result,unionStr));
                }
            }catch (JSONException ex){
                ex.printStackTrace();
            }

        }
        else if(state == ServerResponseCode.OLD_WXUSER_NO_BIND_PHONE){
            // Same as the branch above, but it posts LOGIN_NO_BIND_PHONE_OLD_USER and catches any
            // Throwable instead of only JSONException.
            try{
                JSONObject dataJson = new JSONObject(data);
                String unionStr = dataJson.optString("unionid");
                if(StringUtils.isEmptyOrNull(unionStr)){
                    EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.LOGIN_FAILURE_SJY,result));
                }else{
                    EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.LOGIN_NO_BIND_PHONE_OLD_USER,result,unionStr));
                }
            }catch (Throwable tr){
                tr.printStackTrace();
            }

        }
        else if(state == ServerResponseCode.ERROR_PWD){
            // Each of these known codes posts its own event type carrying the server message.
            EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.ERROR_PWD,result));
        }else if(state == ServerResponseCode.ACCOUNT_NO_EXIST){
            EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.ACCOUNT_NO_EXISTS,result));
        }else if(state == ServerResponseCode.USER_FORBIDDEN){
            EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.USER_FORBIDDEN,result));
        }else if(state == ServerResponseCode.DEVICE_NOT_BIND){// 需要绑定设备
            EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.DEVICE_NOT_BIND,result,account,accountType,loginType));
        }else if(state == ServerResponseCode.CODE_IS_ERROR){

            //登录失败：验证码错误
            EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.LOGIN_FAILURE_SJY, MethodUtils.getString(R.string.code_fail)));

        }else{
            // Any other state, including codes not listed above, becomes LOGIN_FAILURE_SJY with
            // the server message.
            EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.LOGIN_FAILURE_SJY,result));
        }
    }

    @Override
    public void onFailure(StateException ex, String msg) {
        LogUtils.i(""+msg);
        // Transport failures post the same failure type as unknown states, but carry the failure
        // message instead of a server result.
        EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.LOGIN_FAILURE_SJY,msg));
    }



    @Override
    public void onFinish() {

    }

    /**
     * Throws if data is not JSON or has no user object, and the caller catches it. Missing string
     * fields become empty strings through optString, and isSetPass defaults to false.
     */
    public static void praseUserInfoData(String data,int loginType) throws Throwable{
        JSONObject dataJson = new JSONObject(data);

        dataJson = dataJson.optJSONObject("user");

        WorkApp.accessId = dataJson.optString("userId");

        String openId = dataJson.optString("openid");
        String unId = dataJson.optString("unionid");
        String nickName = dataJson.optString("nickName");
        String headImg = dataJson.optString("headImg");
        String userName = dataJson.optString("phone");
        String usCode = dataJson.optString("userCode");
        String wxUserName = dataJson.optString("wxUserName");
        String email = dataJson.optString("email");
        boolean isSetPass = dataJson.optBoolean("isSetPass",false);

        // commId is saved directly to shared storage and is not put on either model.
        WorkApp.getShare().put("login_commId",dataJson.optString("commId"));

        LoginModel model = new LoginModel();
        model.setPlatformKey(WorkApp.accessId);
        // loginType 0 (account and password) stores platform 2 with phone false. Any other value,
        // such as the 1 used by one-key login, stores platform 4 with phone true.
        if(loginType == 0){
            model.setPlatform("2");
            model.setPhone(false);
        }else{
            model.setPlatform("4");
            model.setPhone(true);
        }
        model.setEmail(email);
        WorkApp.getShare().saveDao("login_alldata", model);

        UserInfoModel userInfoModel = new UserInfoModel();
        userInfoModel.setUnionid(unId);
        userInfoModel.setHeadImg(headImg);
        userInfoModel.setNickName(nickName);
        // The user name is filled from the nickname, while the phone field takes the phone value
        // read into userName.
        userInfoModel.setUserName(nickName);
        userInfoModel.setOpenid(openId);

        userInfoModel.setAccessId(WorkApp.accessId);

        userInfoModel.setUserCode(usCode);
        userInfoModel.setPhone(userName);
        userInfoModel.setWxUserName(wxUserName);//微信名字
        userInfoModel.setEmail(email);

        userInfoModel.setSetPass(isSetPass);

        // Becomes the current user; LoginActivity.onResume clears it again with setUserMe(null).
        WorkApp.setUserMe(userInfoModel);

    }

}
