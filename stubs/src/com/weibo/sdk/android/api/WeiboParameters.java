// Stand-in for WeiboParameters of the Sina Weibo Android SDK (com.weibo.sdk.android.api), which can't be had.
// Only used as a parameter type (AsyncWeiboRunner.request).
package com.weibo.sdk.android.api;

/**
 * Empty here, while the Sina SDK's WeiboParameters holds key-value pairs added with add.
 */
public class WeiboParameters {
}
