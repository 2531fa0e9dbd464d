/*
 * Personal center tab that switches between a logged-out panel and a logged-in panel on every
 * resume. Ten entry views share one click listener, which finds the tapped view's id in entryIds
 * and starts the page at the same index in entryPages. For a logged-in user, onResume fills in the
 * nickname, VIP mark, balance and points, zeroes the static paid and unpaid counters, and starts
 * GetDaiJinQuanService. The receiver registered in onCreate copies those counters into two text
 * views when the daiJinQuan broadcast arrives, and onDestroy unregisters it.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import busy.ranshine.yijuantong.frame.user.ui_user_daijinquan_page;
import busy.ranshine.yijuantong.frame.user.ui_user_groupbuyhistory_page;
import busy.ranshine.yijuantong.frame.user.ui_user_tixian_page;
import busy.ranshine.yijuantong.service.GetDaiJinQuanService;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;
import java.text.DecimalFormat;

import net.jallarex.yijuantong.R;

/**
 * 个人中心（第四个标签）：未登录时显示登录入口，以及车票订单查询、乘车人信息两个入口（这两页自己提示登录）；
 * 登录后显示昵称、VIP标志、余额、积分、
 * 团购已付款/未付款数量（由 GetDaiJinQuanService 统计后广播 daiJinQuan）和各个个人页面的入口。
 */
public class main_myCenter_page extends Activity {
	// GetDaiJinQuanService 统计完团购订单后发出的广播
	public static final String daiJinQuan = "net.jallarex.yijuantong.daiJinQuan";

	// 入口视图与其打开的页面一一对应
	private static final int[] entryIds = { R.id.loginBtn, R.id.rlyUserInfo, R.id.tiXianBtn, R.id.jifenMingXi,
		R.id.djbhistorylist, R.id.rlyGroupBuy, R.id.rlyMyQiKan, R.id.rlyMyTicket, R.id.rlyAllOrder, R.id.rlyPassenger };
	/**
	 * Must keep the same length and order as entryIds, because index i of one array pairs with
	 * index i of the other. For example, R.id.rlyGroupBuy sits at index 5 and opens
	 * ui_user_groupbuyhistory_page.
	 */
	private static final Class<?>[] entryPages = { newmycenter_login_page.class, main_alter_userinfo_page.class,
		ui_user_tixian_page.class, user_jifen.class, ui_user_daijinquan_page.class, ui_user_groupbuyhistory_page.class,
		lsvw_myqikan_page.class, kuaiba_search_myorder_page.class, kuaiba_search_allorder_page.class, kuaiba_setting_info_page.class };

	private KeeperSundrySetting app;
	private View noLoginView;
	private View LoginView;
	private TextView userNick;
	private TextView vipIcon;
	private TextView tvVolValue;
	private TextView jifen;
	private TextView txtPaid;
	private TextView txtNoPaid;

	/**
	 * Runs on the main thread for each daiJinQuan broadcast. It reads the shared static counters
	 * rather than intent extras, so it shows whatever totals have been accumulated when the
	 * broadcast arrives.
	 */
	private BroadcastReceiver daiJinQuanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			txtPaid.setText(KeeperSundrySetting.paid + "");
			txtNoPaid.setText(KeeperSundrySetting.nopaid + "");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.lsvw_my_center);
			app = (KeeperSundrySetting) getApplication();

			noLoginView = findViewById(R.id.noLoginView);
			LoginView = findViewById(R.id.LoginView);
			userNick = (TextView) findViewById(R.id.userNick);
			vipIcon = (TextView) findViewById(R.id.vipIcon);
			tvVolValue = (TextView) findViewById(R.id.tvVolValue);
			jifen = (TextView) findViewById(R.id.jifen);
			txtPaid = (TextView) findViewById(R.id.txtPaid);
			txtNoPaid = (TextView) findViewById(R.id.txtNoPaid);

			// Scans all ten ids in order. A view whose id is not in the list starts nothing.
			View.OnClickListener entryListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < entryIds.length; i++) {
						if (v.getId() == entryIds[i]) {
							startActivity(new Intent(main_myCenter_page.this, entryPages[i]));
						}
					}
				}
			};
			// Every id must exist in the inflated layout. A null lookup throws into the catch
			// below, and registerReceiver is then skipped.
			for (int id : entryIds) {
				findViewById(id).setOnClickListener(entryListener);
			}

			// Registered once per activity instance, which matches the single unregisterReceiver
			// call in onDestroy.
			registerReceiver(daiJinQuanReceiver, new IntentFilter(daiJinQuan));
		} catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// An empty uid means no one is logged in. Only the entries inside noLoginView are then
			// visible, and the counters are not refreshed.
			if (app.uid.length() == 0) {
				noLoginView.setVisibility(View.VISIBLE);
				LoginView.setVisibility(View.GONE);
				return;
			}
			noLoginView.setVisibility(View.GONE);
			LoginView.setVisibility(View.VISIBLE);

			userNick.setText(app.get_display());
			// Only the value "F" shows the VIP mark. "G", "Z" and any other value hide it.
			vipIcon.setVisibility(CNetTaskDaemonSvc.fanli_mark.equals("F") ? View.VISIBLE : View.GONE);
			// 余额 = 返利总额 - 已提现 - 提现中
			double volume = Double.parseDouble(app.mFanliSumAll) - Double.parseDouble(app.mTixianPaid) - Double.parseDouble(app.mTixianWait);
			// For example, a sum of 120.5 minus 100 paid and 0 waiting gives 20.5, which is
			// formatted as "20.50元". If any of the three strings fails to parse, for instance an
			// empty one, the catch skips the points and counter refresh that follow.
			tvVolValue.setText(new DecimalFormat("#0.00").format(volume) + "元");
			// An empty remaining-points value is shown as "0".
			jifen.setText(app.prestige_remain.length() == 0 ? "0" : app.prestige_remain);

			// 服务只会累加计数，每次重新统计前先清零
			KeeperSundrySetting.paid = 0;
			KeeperSundrySetting.nopaid = 0;
			// The displayed values are reset as well, so counts from the previous visit are not
			// shown while the new count runs.
			txtPaid.setText("0");
			txtNoPaid.setText("0");
			// Started on every resume, so each return to this tab recounts. The new totals appear
			// only once the daiJinQuan broadcast arrives.
			startService(new Intent(this, GetDaiJinQuanService.class));
		} catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onResume ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onResume ==>" + e1.getMessage());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(daiJinQuanReceiver);
	}
}
