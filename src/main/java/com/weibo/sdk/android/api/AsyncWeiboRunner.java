/*
 * Runs a Weibo HTTP request on a new background thread and reports the result to a
 * RequestListener. The Weibo instance given at construction supplies both the request call and the
 * access token sent with it.
 */
package com.weibo.sdk.android.api;

import android.content.Context;

import java.io.IOException;

/**
 * 异步请求的实体类，在新的线程中发送URL的请求。
 * 处理返回或抛出对应的异常。
 *
 */
public class AsyncWeiboRunner {

	/**
	 * Shared by every request made through this runner; its access token is read when each thread
	 * runs, not when request is called.
	 */
	private Weibo mWeibo;

	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}

	public void request(final Context context, final String url,
			final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		// A fresh thread per call, so request returns at once and listener callbacks run on that
		// thread, never on the UI thread.
		new Thread() {
			@Override
			public void run() {
				try {
					String resp = mWeibo.request(context, url, params, httpMethod, mWeibo.getAccessToken());
					listener.onComplete(resp);
				} catch (WeiboException e) {
					// A WeiboException from the request goes to onError in place of onComplete, on
					// the same background thread.
					listener.onError(e);
				}
			}

		}.start();
	}

	/**
	 * 异步请求接口，主要用于在listener中实现请求结果的不同响应。
	 *
	 *
	 */
	public interface RequestListener {
		/**
		 * 在newwork线程中返回的响应信息，注意不能做UI操作。
		 *
		 * @param response
		 */
		public void onComplete(String response);

		/**
		 * 在newwork线程中返回微博Server异常。
		 *
		 * @param e
		 */
		public void onError(WeiboException e);

		/**
		 * 在newwork线程中返回IO异常。
		 *
		 * @param e
		 */
		public void onIOException(IOException e);
	}
}
