/*
 * Holds a WeChat login result (platform 2) with the wx code and the access and refresh tokens.
 * applyLoginResult copies a WxLoginResponse into these fields and turns relative token lifetimes
 * into absolute expiry times in seconds.
 */
package com.tencent.ysdk.shell.module.user.wx;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.wx.login.WxLoginResponse;

/**
 * 微信登录成功返回结果
 */
public class WxUserLoginRet extends UserLoginRet {

	public String wxCode = "";

	public String accessToken = "";

	public long accessTokenExpire = 0;

	public String refreshToken = "";

	public long refreshTokenExpire = 0;


	public WxUserLoginRet(){
		platform = 2;
	}

	protected void applyLoginResult(WxLoginResponse rsp)
	{
		ret = rsp.ret;
		flag = 0;
		msg = "wx first login succ, get login info!";
		platform = 2;

		accessToken = rsp.accessToken;

		// Expiries are in seconds. For example, with now=1000 and atkExpire=600 the expiry is
		// 1600; a zero or negative atkExpire falls back to 7200, giving 8200.
		long now = System.currentTimeMillis()/1000;
		if(rsp.atkExpire > 0){
			accessTokenExpire = now + rsp.atkExpire;
		} else {
			accessTokenExpire = now + 7200;
		}
		openId = rsp.openId;
		pf = rsp.pf;
		pfKey = rsp.pfKey;
		nickName = rsp.nickName;
		refreshToken = rsp.refreshToken;
		// The refresh expiry is set only while it is still 0, so repeated calls on the same object
		// keep the first value. 30 days equals 2,592,000 seconds.
		if(refreshTokenExpire == 0){
			refreshTokenExpire = now + 30*24*3600;
		}
		setRegChannel(rsp.regChannel);
		setFirstLogin(rsp.isFirst);
	}

	@Override
	public String toString() {
		String ret = "WXUserLoginRet : \n"+super.toString();
		ret += "wx_code : " + wxCode+"\n";
		ret += "access_token : " + accessToken+"\n";
		ret += "access_token_expire : " + accessTokenExpire+"\n";
		ret += "nick_name :"+ nickName+"\n";
		ret += "refresh_token :"+ refreshToken+"\n";
		ret += "refresh_token_expire" + refreshTokenExpire+"\n";
		return ret;
	}
}
