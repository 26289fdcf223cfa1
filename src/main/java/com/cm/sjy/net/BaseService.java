/*
 * Requests an image verification code token from the server. If the request carries a codeParam,
 * four fields are copied into a GetImageCodeTokenReq2, and codeParam is turned into JSON and
 * encoded with the NetParams key. Otherwise the original request goes out unchanged. Both paths
 * use the command getAuthCodeToken and the same URL through the HttpBus singleton.
 */
package com.cm.sjy.net;

import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.http.NetParams;
import com.cm.sjy.http.WXJDeviceHttpConfigs;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.newuser.GetImageCodeTokenReq;
import com.cm.sjy.protocol.request.newuser.GetImageCodeTokenReq2;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.utils.MethodUtils;
import com.google.gson.Gson;

public class BaseService {

	/**
	 * 获取图形验证码
	 */
	public void getImageCodeToken(GetImageCodeTokenReq baseNewUserReq, WXJHttpBaseInter wxjHttpBaseInter){
		try {
			// A null codeParam skips the encoding step and sends the incoming request object
			// itself.
			if (baseNewUserReq.getCodeParam() != null) {
				Gson gson = new Gson();
				String key = NetParams.getImageCodeTokenKey();
				GetImageCodeTokenReq2 encodedReq = new GetImageCodeTokenReq2();
				encodedReq.setPhoneUUID(baseNewUserReq.getPhoneUUID());
				encodedReq.setCodeType(baseNewUserReq.getCodeType());
				encodedReq.setCaptchaType(baseNewUserReq.getCaptchaType());
				encodedReq.setAccount(baseNewUserReq.getAccount());

				encodedReq.setCodeParam(MethodUtils.encode(key, gson.toJson(baseNewUserReq.getCodeParam())));
				WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol("getAuthCodeToken",
						encodedReq);
				HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.get_image_code_token, base, wxjHttpBaseInter);
			}else {
				WXJBaseReqProtocol base = HttpJsonData.getWXJBaseReqProtocol("getAuthCodeToken",
						baseNewUserReq);
				HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.get_image_code_token, base, wxjHttpBaseInter);
			}
		}catch (Exception e){
			// Any exception while building or starting the request, including a null request, is
			// printed and dropped, so the caller sees no exception and this method makes no call
			// on wxjHttpBaseInter.
			e.printStackTrace();
		}
	}
	
}
