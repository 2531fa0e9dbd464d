package net.jallarex.yijuantong.wxapi;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.ServicePreferences;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.mobile.tencent.weibo.sdk.proxy.TencentAccountFactory;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.weibo.SinaWeiboManager;

/**
 * Handles requests WeChat sends back to this app; WechatHandlerActivity dispatches them to the two
 * overrides below.
 */
public class WXEntryActivity extends WechatHandlerActivity {
	/** 微信接口 */
	private IWXAPI weiXinApi;
	/** 缩略图的宽高均不能超过 150 实际可调整作为参数 */
	private static final int THUMB_SIZE = 150;
	/**
	 * 微信朋友圈"timelineSupported"标识
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/** 页面操作组开始 */
	private CheckBox cbxXinLang, cbxQQ;
	private LinearLayout llyOtherShare;
	private ImageView ivLogo, ivXinLang, ivQQ;
	private ImageButton ibReback;
	private TextView txtName;
	private Button btnPublish;
	private EditText edtMessage;
	/** 页面操作组结束 */

	/** QQ/新浪微博操作组开始 */
	private SinaWeiboManager mWeiboManager;
	private TencentAccountFactory mQqWeiboProxy;
	/** QQ/新浪微博操作组结束 */


	private ServicePreferences preference;
	private Intent intent;
	private String tencentToken;
	private String xinLangToken;
	private final int REQUEST_AUTH_SINA_CODE = 2,
			REQUEST_AUTH_QQ_CODE = 3, REQUEST_AUTH_SHARE_CODE = 4;

	/** 点赞分享信息开始 */
	private String softContent = "刚刚在一券通上买了个东东还真实惠啊，确认收货后还有返利可以拿哦，挺不错的应用，推荐大家去试试啊！";
	private String baoBeiContent = "用一券通客户端买了个便宜东西，还能拿返利，推荐看看。";
	private String baoBeiName = null;
	private String apkUrl = "现在下载还有惊喜！http://a.app.qq.com/o/simple.jsp?pkgname=net.jallarex.yijuantong";
	/** 点赞分享信息结束 */
	private String click_url = null, pic_url = null;

	/** 手动更正时间差记录 */
	private long diff = 0;

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// Ignores the message content and just opens this app's launcher activity.
		// getLaunchIntentForPackage returns null when the package has no launcher entry.
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(final WXMediaMessage msg) {
		// Only app-extend messages are handled; a null message, a null payload or any other media
		// type shows nothing.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

}
