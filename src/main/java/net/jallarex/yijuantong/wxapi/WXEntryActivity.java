/*
 * Shows a share screen that posts a user-edited message to Sina Weibo, Tencent Weibo or both, and
 * also handles requests coming from WeChat. onCreate reads the product extras and the stored
 * tokens, prefills the message, and pre-checks each service that already has a token. The publish
 * button calls publish, which posts to each checked service in turn, records "ok" or "fail" per
 * service in a result Intent and finishes with RESULT_OK. WeChat messages either relaunch the app
 * or show their extra info as a toast.
 */
package net.jallarex.yijuantong.wxapi;

import java.io.IOException;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.FileUtil;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.mobile.tencent.weibo.datastore.TencentAuthoSharePreference;
import com.mobile.tencent.weibo.sdk.proxy.TencentAccountFactory;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.weibo.AuthoSharePreference;
import com.weibo.SinaWeiboManager;

import net.jallarex.yijuantong.R;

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

	/**
	 * 分享页：商品详情页分享宝贝（baobeiState 为 true，带 click_url / pic_url / title），设置页分享本软件。
	 * 发布后以 RESULT_OK 返回，"xinLang" / "qq" 为 "ok" 表示该微博发布成功，其它值表示失败。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.lsvw_share_weibo);
			// Any of the three extras may be absent and stay null; in the product text a null
			// title or link then shows up as the word "null" through string concatenation.
			intent = getIntent();
			click_url = intent.getStringExtra("click_url");
			pic_url = intent.getStringExtra("pic_url");
			baoBeiName = intent.getStringExtra("title");

			mWeiboManager = SinaWeiboManager.getInstance();
			mQqWeiboProxy = TencentAccountFactory.getInstance();
			// A null or empty stored token means that service is not authorised, and this decides
			// the default check state set below.
			xinLangToken = AuthoSharePreference.getToken(this);
			tencentToken = TencentAuthoSharePreference.getToken(this);

			ibReback = (ImageButton) findViewById(R.id.ibReback);
			edtMessage = (EditText) findViewById(R.id.edtMessage);
			cbxXinLang = (CheckBox) findViewById(R.id.cbxXinLang);
			cbxQQ = (CheckBox) findViewById(R.id.cbxQQ);
			btnPublish = (Button) findViewById(R.id.btnPublish);

			// The application object is cast to KeeperSundrySetting; baobeiState picks the product
			// text (intro, title, a space, then the link) over the app text followed by its
			// download line.
			if (((KeeperSundrySetting) getApplication()).baobeiState) {
				edtMessage.setText(baoBeiContent + baoBeiName + " " + click_url);
			} else {
				edtMessage.setText(softContent + apkUrl);
			}
			// 已授权的微博默认选中
			cbxXinLang.setChecked(xinLangToken != null && xinLangToken.length() > 0);
			cbxQQ.setChecked(tencentToken != null && tencentToken.length() > 0);

			ibReback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			btnPublish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					publish();
				}
			});
		} catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}

	/**
	 * 发布到选中的微博，结果交回调用页
	 */
	private void publish() {
		// The text is read at click time, so any edits the user made to the prefilled message are
		// what get posted.
		String message = edtMessage.getText().toString();
		Intent result = new Intent();
		if (cbxXinLang.isChecked()) {
			// The post runs on the UI thread that handled the click, and its boolean result
			// becomes "ok" or "fail"; an unchecked service adds no extra at all.
			result.putExtra("xinLang", mWeiboManager.update(message) ? "ok" : "fail");
		}
		if (cbxQQ.isChecked()) {
			result.putExtra("qq", mQqWeiboProxy.add(message) ? "ok" : "fail");
		}
		// RESULT_OK is set even when every post failed or nothing was checked, so the caller has
		// to inspect the extras.
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// When WeChat sends a get-message request, the app's own launch activity is started.
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(final WXMediaMessage msg) {
		// Only an app-extend payload is handled, by toasting its extInfo string; a missing message
		// or any other payload type is ignored.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

}
