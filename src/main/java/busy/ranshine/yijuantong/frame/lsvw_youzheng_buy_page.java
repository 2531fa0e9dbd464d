/*
 * Shows the detail screen for one item passed in the "orderinfo" extra and starts the purchase
 * from it. onCreate unpacks that extra into map. initView then binds the widgets, and initData
 * copies map's values into them, queues an asynchronous fetch of the picture at pic_url and wires
 * the back and submit buttons. The fetched bitmap arrives later through
 * asynload_event_update_icon. Submitting opens a login prompt when app.uid is empty; otherwise it
 * passes price, name, id and the two period prices to lsvw_youzheng_confirom_order_page and closes
 * this screen.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import busy.ranshine.yijuantong.entity.SerializableMap;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;
import java.util.Map;

import net.jallarex.yijuantong.R;

public class lsvw_youzheng_buy_page extends  asynload_general_activity  {

	private KeeperSundrySetting app;
	/**
	 * Order data from the "orderinfo" extra. It stays null when that extra is absent or cannot be
	 * read; initData then throws on its first lookup, and the screen is left unfilled.
	 */
	private Map map;
	private TextView name,txtIntro,yztime,qkpriceinfo,halfyearprice,oneyearprice,newsinfo;
	private TextView ykid,yzpress,txtPrice;//id,邮政发布,总面值,
	private Button submit;
	private ImageView ivIcon;
	private ImageView backBtn;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			// Must run before setContentView, because Android rejects window features requested
			// after the content has been set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
            KeeperSundrySetting.Init(this);
            KeeperApplicationActivity.SetMainActivity(this);

			setContentView(R.layout.youzheng_list_info);
			app = (KeeperSundrySetting) getApplication();

			Intent intent = getIntent();

			// Without this extra, map is never assigned.
			if(intent != null && intent.hasExtra("orderinfo"))
			{
				try {
					SerializableMap ik = (SerializableMap) getIntent()
							.getExtras().get("orderinfo");
					map = ik.getMap();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// initView has to run first, since initData uses every widget it looks up.
			initView();
			initData();
		}
		catch (Exception e)
		{
			Log.e(this.getClass().getName(),"onCreate ==>" + e.getMessage());
			try {
                FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(),"onCreate ==>" + e1.getMessage());
			}
		}



	}
	//重写图片异步下载更新消息
	@Override
	protected boolean asynload_event_update_icon(CNetTaskItem p_task)
	{
		// Called with the finished icon task. A null bitmap leaves the placeholder set by initData
		// in place, and the update still returns true. Only an exception, which is logged and
		// saved through FileUtil, gives false.
		try {
			if ( p_task.m_icon_the != null ) {
				ivIcon.setImageBitmap(p_task.m_icon_the);
			}
			return true;
		}
		catch (Exception ee)
		{
			Log.e(this.getClass().getName(),"sync_task_update_copy_data_to_ui_item_icon===> " + ee.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "sync_task_update_copy_data_to_ui_item_icon ==>" + ee.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(),"sync_task_update_copy_data_to_ui_item_icon ==>" + e1.getMessage());
			}
			return false;
		}
	}

	private void initView() {
		backBtn=(ImageView) findViewById(R.id.backBtn);
		ivIcon=(ImageView) findViewById(R.id.ivIcon);
		name=(TextView)findViewById(R.id.txtName);
		txtIntro=(TextView)findViewById(R.id.txtIntro);
		ykid=(TextView)findViewById(R.id.ykid);//id
		yzpress=(TextView)findViewById(R.id.yzpress);//邮政出版
		yztime=(TextView)findViewById(R.id.yztime);//出版时间
		txtPrice=(TextView)findViewById(R.id.txtPrice);//总面值
		qkpriceinfo=(TextView)findViewById(R.id.qkpriceinfo);//全款价
		halfyearprice=(TextView)findViewById(R.id.halfyearprice);
		oneyearprice=(TextView)findViewById(R.id.oneyearprice);
		newsinfo=(TextView)findViewById(R.id.newsinfo);
		submit=(Button)findViewById(R.id.submit);




	}

	private void initData() {
try {
	// Wired before any map lookups, so the back button still works when a lookup below throws and
	// skips the rest of this method.
	backBtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	});

	// toString() throws for a missing key, which skips all remaining setup, including the submit
	// listener. The (String) casts below give null for a missing key instead of throwing.
	String priceunit = map.get("priceunit").toString();
			String price_half_year = map.get("price_half_year").toString();
			String price_one_year = map.get("price_one_year").toString();
			map.get("oldprice").toString();
			String id = map.get("id").toString();
	final String category = (String) map.get("category");
	final String title = (String) map.get("name");
	final String click_url = (String) map.get("click_url");
	final String pic_url = (String) map.get("pic_url");
	final String price = (String) map.get("price");
	final String notes = (String) map.get("notes");
	String publisher = (String) map.get("publisher");
	String publish_code = (String) map.get("publish_code");
	final String category_title = (String) map.get("category_title");
	String publish_desc = (String) map.get("publish_desc");

	String bmFromNet = (String)map.get("bmFromNet");

	String strImageName = "";
	if ( map.containsKey("imageName")) {
		strImageName = (String)map.get("imageName");
	}


	// The placeholder s_bmp_waitting stays visible until the asynchronous load of pic_url
	// completes and asynload_event_update_icon replaces it.
	Bitmap bmp_logo = null;

	if (bmp_logo == null)
		bmp_logo = s_bmp_waitting;
	ivIcon.setImageBitmap(bmp_logo);
	add_task_to_asynload(1,CNetTaskDaemonSvc.RDST_ASYNLOAD__ICON_WITH_CHECK, pic_url, "", true);













			name.setText(title);
			txtIntro.setText(publish_code);
			ykid.setText(id);
			yzpress.setText(publisher);
			yztime.setText(publish_desc);
			txtPrice.setText(price);//市场价
			qkpriceinfo.setText(priceunit);//票规
			halfyearprice.setText(price_half_year);//半年价
			oneyearprice.setText(price_one_year);//全年
			newsinfo.setText(notes);//资讯

			submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// An empty uid means no signed-in user, so a login prompt is shown instead of
					// the order page.
					if (app.uid.length() == 0) {
						//未登录
						final Dialog uDialog = new general_buy_dialog(lsvw_youzheng_buy_page.this,
								R.style.update_Dialog);
						uDialog.setContentView(R.layout.kuaiba_buyticket_login_dialog);
						Button btnGoto = (Button) uDialog
								.findViewById(R.id.dialog_down_load);
						Button btnCancle = (Button) uDialog
								.findViewById(R.id.dialog_cancel);
						TextView text = (TextView) uDialog
								.findViewById(R.id.ver_message);

						// The prompt can then be closed only through its two buttons.
						uDialog.setCanceledOnTouchOutside(false);
						btnGoto.setText("登录");
						btnCancle.setText("关闭");
						text.setText(R.string.kuaiba_noLogin_buy);
						uDialog.show();
						// 登录
						btnGoto.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								// This screen is not finished here, so it stays beneath the login
								// page.
								Intent intent = new Intent();
								intent.putExtra("loginclose", "true");
								intent.setClass(getApplicationContext(),
										sundry_login_page.class);
								startActivity(intent);
								uDialog.dismiss();
							}
						});

						// 取消
						btnCancle.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								uDialog.dismiss();
							}
						});
					}
					else{
						// The one-year price is passed as "totalprice" and the half-year price as
						// "halfprice". The screen then finishes, so back navigation from the order
						// page skips it.
						Intent intent = new Intent(lsvw_youzheng_buy_page.this,lsvw_youzheng_confirom_order_page.class);
						intent.putExtra("price",price);
						intent.putExtra("name",title);
						intent.putExtra("id",id);
						intent.putExtra("halfprice",price_half_year);
						intent.putExtra("totalprice",price_one_year);
						startActivity(intent);
						finish();
					}


				}
			});

		}catch (Exception ee){
	ee.printStackTrace();
}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
