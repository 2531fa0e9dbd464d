// Stand-in for WechatHandlerActivity of ShareSDK's Wechat module (cn.sharesdk.wechat.utils), which can't be had.
// There is no WeChat here, so nothing ever calls the two handlers; the subclass's own screen works as usual.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WechatHandlerActivity extends Activity {
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
