package com.tencent.ysdk.net;

/**
 * HTTP连接状态监听
 * 
 * 
 */
public abstract class ConnectionListener{
	
	//执行成功的回调
	public abstract void onSuccess(int statusCode, String responseBody);
	
	//出错的回调
	public abstract void onFailure(int statusCode, String errorMsg);
}
