// Stand-in for WXAppExtendObject of the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi), which can't be had.
package com.tencent.mm.sdk.openapi;

/**
 * Only extInfo here, while the WeChat SDK's class also has filePath and fileData.
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
}
