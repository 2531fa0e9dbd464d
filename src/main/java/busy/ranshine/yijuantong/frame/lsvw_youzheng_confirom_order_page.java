/*
 * onCreate reads the intent extras once, then initView binds the views and starts in the half-year
 * period. The two period buttons only switch period and the amount shown. submitOrder validates
 * the address, postcode and mobile, then queues one buyqikan request carrying uid, goodsid, period
 * and the address fields; no price is sent. The reply comes back through
 * asynload_event_update_json, which opens lsvw_myqikan_page on success or shows a toast.
 */
package busy.ranshine.yijuantong.frame;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;
import busy.ranshine.yijuantong.tool.Util;

import java.io.IOException;
import java.net.URLEncoder;

import net.jallarex.yijuantong.R;

import org.json.JSONObject;

/**
 * 期刊订单确认：lsvw_youzheng_buy_page 传入 price、name、id、halfprice（半年价）、totalprice（全年价）。
 * 选择订阅期限并填写收货地址后为 app.uid 提交订单（buyqikan），成功后打开我的期刊并提示订阅成功。
 */
public class lsvw_youzheng_confirom_order_page extends asynload_general_activity {

	private KeeperSundrySetting app;
	private ImageView backBtn;
	private TextView txtName, ykid, txtPrice, youzheng_year, totalPrice;
	private Button time_up, time_down, submit;
	private EditText address_info, youbian, altermobile;
	private String price, name, id, halfprice, totalprice;
	/**
	 * Sent as the period parameter; it is the only state the period buttons change.
	 */
	private String period = "half";//订阅期限：half 半年，year 全年

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Also repeated in onResume, so the page is registered again after returning to it.
			KeeperApplicationActivity.SetMainActivity(this);
			setContentView(R.layout.lsvw_youzheng_conform_order);
			app = (KeeperSundrySetting) getApplication();

			Intent intent = getIntent();
			// A missing extra gives null, which string concatenation shows as "null", for example
			// "邮发代号：null".
			price = intent.getStringExtra("price");
			name = intent.getStringExtra("name");
			id = intent.getStringExtra("id");
			halfprice = intent.getStringExtra("halfprice");
			totalprice = intent.getStringExtra("totalprice");

			// Runs after the extras are read, because it writes name, id and price into the views.
			initView();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtName = (TextView) findViewById(R.id.txtName);
		ykid = (TextView) findViewById(R.id.ykid);
		txtPrice = (TextView) findViewById(R.id.txtPrice);
		youzheng_year = (TextView) findViewById(R.id.youzheng_year);
		totalPrice = (TextView) findViewById(R.id.totalPrice);
		address_info = (EditText) findViewById(R.id.address_info);
		youbian = (EditText) findViewById(R.id.youbian);
		altermobile = (EditText) findViewById(R.id.altermobile);
		txtName.setText(name);
		ykid.setText("邮发代号：" + id);
		txtPrice.setText("总面值：" + price);
		// Must come after youzheng_year and totalPrice are found. The page therefore opens showing
		// halfprice.
		setPeriod("half");

		time_down = (Button) findViewById(R.id.time_down);
		time_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPeriod("half");
			}
		});
		time_up = (Button) findViewById(R.id.time_up);
		time_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPeriod("year");
			}
		});
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitOrder();
			}
		});
	}

	//半年按半年价，全年按全年价
	private void setPeriod(String p) {
		period = p;
		// Any value other than "year" is treated as half.
		if (period.equals("year")) {
			youzheng_year.setText("全年");
			totalPrice.setText("应付：" + totalprice + "元");
		} else {
			youzheng_year.setText("半年");
			totalPrice.setText("应付：" + halfprice + "元");
		}
	}

	private void submitOrder() {
		try {
			String address = address_info.getText().toString().trim();
			String code = youbian.getText().toString().trim();
			String mobile = altermobile.getText().toString().trim();
			// The checks run in order, and only the first failing field gets a toast.
			if (address.length() == 0) {
				Toast.makeText(getApplicationContext(), "请填写收货地址!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (code.length() == 0) {
				Toast.makeText(getApplicationContext(), "请填写邮编!", Toast.LENGTH_SHORT).show();
				return;
			}
			// The mobile must pass Util.isMobileNO; the address and postcode only need to be
			// non-empty.
			if (!Util.isMobileNO(mobile)) {
				Toast.makeText(getApplicationContext(), "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Shown before the request is queued and dismissed in the reply handler.
			progressDialog = ProgressDialog.show(this, "订阅", "正在提交订单...", true, true);
			// Only the address is URL-encoded. For the full-year choice the request carries
			// period=year.
			String req = "uid=" + app.uid + "&goodsid=" + id + "&period=" + period
					+ "&address=" + URLEncoder.encode(address, "UTF-8") + "&youbian=" + code + "&mobile=" + mobile;
			add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, CHelperMisc.getHostCgi("buyqikan") + req, "", false);
		} catch (Exception e) {
			Log.e(getClass().getName(), "submitOrder ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "submitOrder ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "submitOrder ==>" + e1.getMessage());
			}
		}
	}

	@Override
	protected boolean asynload_event_update_json(CNetTaskItem task) {
		try {
			// Replies arrive only for requests made by submitOrder, which sets progressDialog
			// first.
			progressDialog.dismiss();
			JSONObject json_base = task.m_json_the;
			// A null reply or a missing "result" becomes "null_json", which leads to the failure
			// toast.
			String result = (json_base != null && json_base.has("result")) ? json_base.getString("result") : "null_json";
			if (result.equals("success")) {
				//订阅成功，打开我的期刊并提示
				Intent intent = new Intent(this, lsvw_myqikan_page.class);
				// Passes the periodical's name to lsvw_myqikan_page under the isshowdialog key.
				intent.putExtra("isshowdialog", name);
				startActivity(intent);
				finish();
				// True is returned only on success; every other path returns false.
				return true;
			}
			Toast.makeText(getApplicationContext(), "订阅失败，请稍后再试!", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.e(getClass().getName(), "asynload_event_update_json ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "asynload_event_update_json ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "asynload_event_update_json ==>" + e1.getMessage());
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		try {
			// super.onResume runs before the page registers itself.
			super.onResume();
			KeeperApplicationActivity.SetMainActivity(this);
		} catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onResume ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onResume ==>" + e1.getMessage());
			}
		}
	}
}
