package com.weibo;

import android.os.Bundle;

import com.weibo.sdk.android.api.WeiboException;

/**
 *
 *
 *为新浪授权操作设置的接口 ,作完授权动作后的消息传递
 */
public interface IWeiboClientListener {

	/**
	 * 正确的情况下，响应这个方法
	 */
	void onComplete(Bundle values);

	/**
	 * 发生异常情况，响应这个方法
	 */
	void onWeiboException(WeiboException e);

	/**
	 * 取消执行的话，响应这个方法
	 */
	void onCancel();
}
