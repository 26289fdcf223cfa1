/*
 * Client-side entry points for account operations: profile updates, WeChat binding and scan login,
 * verification codes, registration, password reset, phone and email binding, login, and banner or
 * download config. Most methods wrap their request under a server command name with
 * HttpJsonData.getWXJBaseReqProtocol and start it through the HttpBus singleton; the last two use
 * startHttpByGetWan. A few instead go through NormalCmdAgent, passing URL, body and command name
 * separately. None returns a value, so results reach the caller only through the wxjHttpBaseInter
 * passed in, and the class holds no state.
 */
package com.cm.sjy.net;

import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.http.NormalCmdAgent;
import com.cm.sjy.http.WXJDeviceHttpConfigs;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.newuser.BaseNewUserReq2;
import com.cm.sjy.protocol.request.newuser.BindInfoReq;
import com.cm.sjy.protocol.request.newuser.BindWxReq;
import com.cm.sjy.protocol.request.newuser.CheckBindCodeReq;
import com.cm.sjy.protocol.request.newuser.CheckRegCodeReq;
import com.cm.sjy.protocol.request.newuser.GetImageCodeTokenReq;
import com.cm.sjy.protocol.request.newuser.NewRegisterUserReq;
import com.cm.sjy.protocol.request.newuser.OldUserBindReq;
import com.cm.sjy.protocol.request.newuser.ResetPwdReq;
import com.cm.sjy.protocol.request.newuser.SendRegCodeReq;
import com.cm.sjy.protocol.request.newuser.UserInfoReq;
import com.cm.sjy.protocol.wxj.BindDeviceLoginReq;
import com.cm.sjy.protocol.wxj.LoginReq;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.service.CoreService;

public class UserService {
	// 更新用户信息
	public void updateInfo(UserInfoReq pr, WXJHttpBaseInter wxjHttpBaseInter) {
		// Uses NormalCmdAgent.post rather than the HttpJsonData wrapper, passing the request, its
		// URL and the command name hc_updateUser separately.
		NormalCmdAgent.post(WXJDeviceHttpConfigs.URL.hc_updateUser, pr,
				"hc_updateUser", wxjHttpBaseInter);
	}

	// 解绑微信
	public void unbindWx(WXJHttpBaseInter wxjHttpBaseInter) {
		// Sends a null body; the command name and URL alone identify the request.
		NormalCmdAgent.post(WXJDeviceHttpConfigs.URL.unbindWeixin, null,
				"unbindWeixin", wxjHttpBaseInter);
	}

	// 绑定微信信息
	public void bindWx(BindWxReq pr, WXJHttpBaseInter wxjHttpBaseInter) {
		NormalCmdAgent.post(WXJDeviceHttpConfigs.URL.bindWeixin, pr,
				"bindWeixin", wxjHttpBaseInter);
	}

	// 微信扫码后登录
	public void scanLogin(String tokenCode, WXJHttpBaseInter wxjHttpBaseInter) {
		// tokenCode is appended to the query string as given, with no encoding here; a null token
		// becomes the text null in the URL.
		NormalCmdAgent.getWan(WXJDeviceHttpConfigs.URL.scanLogin + "?code="
				+ tokenCode, null, "scanLogin", wxjHttpBaseInter);
	}

	public void scanLoginToast(String tokenCode,
			WXJHttpBaseInter wxjHttpBaseInter) {
		// Same shape as scanLogin, but with its own URL and the command name scanLoginToast.
		NormalCmdAgent.getWan(WXJDeviceHttpConfigs.URL.scanLoginToast
				+ "?code=" + tokenCode, null, "scanLoginToast", wxjHttpBaseInter);
	}

	// 取消扫码登录
	public void cancelScan(String tokenCode, WXJHttpBaseInter wxjHttpBaseInter) {
		// Built the same way as scanLogin: the code goes in the query string and the body is null.
		NormalCmdAgent.getWan(WXJDeviceHttpConfigs.URL.cancelScan + "?code="
				+ tokenCode, null, "cancelScan", wxjHttpBaseInter);
	}

	public void getImageCodeToken(GetImageCodeTokenReq baseNewUserReq, WXJHttpBaseInter wxjHttpBaseInter){
		// A new BaseService is made on each call; BaseService keeps no fields, so nothing carries
		// over between calls.
		BaseService baseService = new BaseService();
		baseService.getImageCodeToken(baseNewUserReq, wxjHttpBaseInter);
	}
	public void verifyPhoneAndEmailExists(BaseNewUserReq2 wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		// The answer is not returned here; it arrives only through wxjHttpBaseInter.
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"verifyPhoneAndEmailExists", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.verify_phone_and_email_exists, base,
				wxjHttpBaseInter);
	}

	/**
	 * Paired by command name with checkRegCode below; each has its own URL constant.
	 */
	public void sendRegCode(SendRegCodeReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"sendRegCode", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.send_reg_code, base, wxjHttpBaseInter);
	}

	public void checkRegCode(CheckRegCodeReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"checkRegCode", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.check_reg_code, base,
				wxjHttpBaseInter);
	}

	/**
	 * The bind commands are sendBindPhoneAndEmailCode, checkBindPhoneAndEmailCode and
	 * bindPhoneAndEmail, each with its own URL constant.
	 */
	public void sendBindPhoneAndEmailCode(SendRegCodeReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"sendBindPhoneAndEmailCode", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.send_bind_phone_andr_email_code, base,
				wxjHttpBaseInter);
	}

	public void checkBindPhoneAndEmailCode(CheckRegCodeReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"checkBindPhoneAndEmailCode", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.check_bind_phone_andr_email_code,
				base, wxjHttpBaseInter);
	}

	/**
	 * Shares its command name and URL with bindPhoneAndEmailNew; only the body type differs,
	 * CheckRegCodeReq here and BindInfoReq there.
	 */
	public void bindPhoneAndEmail(CheckRegCodeReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"bindPhoneAndEmail", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.bind_phone_and_email, base,
				wxjHttpBaseInter);
	}

	public void unBindPhoneAndEmail(BaseNewUserReq2 wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"unBindPhoneAndEmail", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.un_bind_phone_and_email, base,
				wxjHttpBaseInter);
	}

	/**
	 * register and registerBind send the same request type to different URLs under different
	 * command names; LoginWithRegist also uses the command name register, but with the registerV3
	 * URL.
	 */
	public void register(NewRegisterUserReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"register", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.register,
				base, wxjHttpBaseInter);
	}

	/**
	 * 新用户注册并绑定设备
	 */
	public void registerBind(NewRegisterUserReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"registerBind", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.register_bind, base, wxjHttpBaseInter);
	}

	/**
	 * sendCode below sends this same command, URL and request type.
	 */
	public void sendResetPwdCode(SendRegCodeReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"sendResetPwdCode", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.send_rest_pwd_code, base,
				wxjHttpBaseInter);
	}

	public void resetPhoneAndEmailPwd(ResetPwdReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"resetPhoneAndEmailPwd", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.reset_phone_and_email_pwd, base,
				wxjHttpBaseInter);
	}

	/**
	 * Takes the shared code-check type, while resetPhoneAndEmailPwd takes a ResetPwdReq.
	 */
	public void checkResetPwdCode(CheckRegCodeReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"checkResetPwdCode", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.check_rest_pwd_code, base,
				wxjHttpBaseInter);
	}

	public void checkWeChatAssCode(CheckRegCodeReq wxjBaseReqProtocol,
								   WXJHttpBaseInter wxjHttpBaseInter) {
		// Reuses CheckRegCodeReq like the other check methods; only the command checkWeChatAssCode
		// and its URL differ.
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"checkWeChatAssCode", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.checkWeChatAssCode, base,
				wxjHttpBaseInter);
	}

	public void oldUserBind(OldUserBindReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		// The command name sent is olduser_bind, matching the URL constant rather than the method
		// name.
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"olduser_bind", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.olduser_bind, 
				base, wxjHttpBaseInter);
	}

	public void getUserInfo(WXJHttpBaseInter wxjHttpBaseInter) {
		// Sends a bare new Object() as the body because this call takes no request fields.
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"getUserInfo", new Object());
		HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.getUserInfo, base,
				wxjHttpBaseInter);
	}

	/**
	 * 登录后修改绑定邮箱，绑定手机，第一步 发送验证码
	 */
	public void beforeBindPhoneAndEmailSendCode(
			SendRegCodeReq wxjBaseReqProtocol, WXJHttpBaseInter wxjHttpBaseInter) {

		// First of three steps; the second sends a CheckBindCodeReq, and the third reuses the
		// bind_phone_and_email URL.
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"beforeBindPhoneAndEmailSendCode", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.beforeBindPhoneAndEmailSendCode, base,
				wxjHttpBaseInter);
	}

	/**
	 * 登录后修改绑定邮箱，绑定手机，第二步 校验验证码
	 */
	public void beforeBindPhoneAndEmailCheckCode(
			CheckBindCodeReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {

		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"beforeBindPhoneAndEmailCheckCode", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.beforeBindPhoneAndEmailCheckCode,
				base, wxjHttpBaseInter);

	}

	/**
	 * 登录后修改绑定邮箱，绑定手机，第三步 修改完成
	 */
	public void bindPhoneAndEmailNew(BindInfoReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"bindPhoneAndEmail", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.bind_phone_and_email, base,
				wxjHttpBaseInter);

	}
	public void sendBindDeviceCode(SendRegCodeReq wxjBaseReqProtocol,
								   WXJHttpBaseInter wxjHttpBaseInter) {
		// Carries a SendRegCodeReq like the other send methods, under its own command and URL.
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"sendBindDeviceCode", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.sendBindDeviceCode, base,
				wxjHttpBaseInter);
	}

	public void sendCode(SendRegCodeReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		// Identical to sendResetPwdCode: same command name, URL and request type.
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"sendResetPwdCode", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.send_rest_pwd_code, base,
				wxjHttpBaseInter);
	}

	public void sendWeChatAssCode(SendRegCodeReq wxjBaseReqProtocol,
								  WXJHttpBaseInter wxjHttpBaseInter) {
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"sendWeChatAssCode", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.sendWeChatAssCode, base,
				wxjHttpBaseInter);
	}

	public void sendNormalCode(SendRegCodeReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		// The command name sent is sendNormalCheckCode, not the method name, so renaming this
		// method does not change what is sent.
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"sendNormalCheckCode", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.sendNormalCheckCode, base,
				wxjHttpBaseInter);
	}

	public void checkNormalCode(CheckRegCodeReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		// Sends checkCommonVerifyCode as the command, matching the URL constant name rather than
		// the method name.
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"checkCommonVerifyCode", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(
				WXJDeviceHttpConfigs.URL.checkCommonVerifyCode, base,
				wxjHttpBaseInter);
	}

	public void sendAppLoginCode(SendRegCodeReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		// The command name sent is appLogin and the URL is app_login_code, though the body is a
		// code request.
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"appLogin", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.app_login_code,
				base, wxjHttpBaseInter);
	}
	// 新版登录V2
	public void loginV2New(LoginReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		// checkCoreService runs before the request is built, as in loginV3New and LoginWithRegist.
		CoreService.checkCoreService();
		// loginV2New and loginV3New send the same command name login; they differ only in request
		// type and URL.
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol("login",
				wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.login_v2_new,
				base, wxjHttpBaseInter);
	}

	// 新版登录V3
	public void loginV3New(BindDeviceLoginReq wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		CoreService.checkCoreService();
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol("login",
				wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.login_v3_new,
				base, wxjHttpBaseInter);
	}

	// V3快速登录并注册
	public void LoginWithRegist(Object wxjBaseReqProtocol,
			WXJHttpBaseInter wxjHttpBaseInter) {
		CoreService.checkCoreService();
		// Takes any Object as the body, so the fields of whatever is passed decide what the server
		// receives.
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol("register",
				wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.registerV3,
				base, wxjHttpBaseInter);
	}

	// V3微信关联手机号
	public void LoginWeChatAssociate(Object wxjBaseReqProtocol, WXJHttpBaseInter wxjHttpBaseInter) {
		// Unlike the login and register methods above, this does not call checkCoreService first.
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol("weChatAssociate", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.weChatAssociate, base, wxjHttpBaseInter);
	}

	// V3微信扫描带手机号登录并注册
	public void LoginWechatLoginBindPhone(Object wxjBaseReqProtocol, WXJHttpBaseInter wxjHttpBaseInter) {
		// Like LoginWeChatAssociate, takes any Object as the body and does not call
		// checkCoreService.
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol("wechatLoginBindPhone", wxjBaseReqProtocol);
		HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.wechatLoginBindPhone, base, wxjHttpBaseInter);
	}

	public void getCmpDownLoadUrl(WXJHttpBaseInter wxjHttpBaseInter) {
		// The command name is empty, and the request goes out through startHttpByGetWan instead of
		// startHttpWAN.
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"", new Object());
		HttpBus.getInstance().startHttpByGetWan(
				WXJDeviceHttpConfigs.URL.cmpDownLoadConfig, base,
				wxjHttpBaseInter);
	}
	public void getAdBanner(WXJHttpBaseInter wxjHttpBaseInter) {
		// Same empty command and startHttpByGetWan path as getCmpDownLoadUrl, differing only in
		// URL.
		WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol(
				"", new Object());
		HttpBus.getInstance().startHttpByGetWan(
				WXJDeviceHttpConfigs.URL.getAdBanners, base,
				wxjHttpBaseInter);
	}
}
