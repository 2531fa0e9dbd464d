// Stand-in for WXMediaMessage of the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi), which can't be had.
package com.tencent.mm.sdk.openapi;

/**
 * Only mediaObject here, while the WeChat SDK's WXMediaMessage also carries title, description and
 * thumbData.
 */
public class WXMediaMessage {
	public IMediaObject mediaObject;

	public interface IMediaObject {
	}
}
