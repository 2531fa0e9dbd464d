package com.weibo.sdk.android.api;

import android.os.Bundle;

/**
 * 类说明：新浪授权操作情况后提供的授权消息传递接口 
 *
 */
public interface WeiboDialogListener {
	/**
	 * 正确的情况下，响应这个方法
	 * @param values
	 */
	abstract public void onComplete(Bundle values);
	
	/**
	 * DialogError Error
	 * @param e
	 */
	abstract public void onError(DialogError e);
	
	/**
	 * 如果错误，响应这个方法
	 * @param e
	 */
	abstract public void onWeiboException(WeiboException e);
	
	/**
	 * 取消执行的话，响应这个方法
	 */
	abstract public void onCancel();
}
