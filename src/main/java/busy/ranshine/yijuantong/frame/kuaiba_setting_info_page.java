/*
 * Shows an info page with a back button and a row that opens kuaiba_peolist_page. Each time the
 * page resumes and the application's uid is empty, it shows a dialog offering to log in or close.
 * Choosing login starts sundry_login_page and closes the dialog. Choosing close only dismisses the
 * dialog and leaves the page open. Because the check runs in onResume, the dialog appears again
 * after returning from the login page if uid is still empty.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.jallarex.yijuantong.R;

public class kuaiba_setting_info_page extends asynload_general_activity {
	private KeeperSundrySetting app = null;
	private ImageView ibReback;
	
	private TextView refdata;//提示
	private TextView ordercount;
	private TextView myordertime;
	private RelativeLayout peoList;
	
	private Button cancleBtn;
	
	private LayoutInflater m_inflater;
	
	private LinearLayout llyDisConnect;
	private Button btnRetry;
	
	private ListView lgvList;
	private int selindex = -1;
	private List<Map<String, Object>> myorderList = new ArrayList<Map<String,Object>>();//订单列表集合
	
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, which follows below.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			KeeperApplicationActivity.SetMainActivity(this);
			m_inflater=getLayoutInflater();
			app=(KeeperSundrySetting)getApplication();	
			View m_vwThe=m_inflater.inflate(R.layout.lsvw_kuaiba_settinginfo, null);
			setContentView(m_vwThe);
			
			initView();
		} catch (Exception e) {
			Log.e(getClass().getName(),"onCreate ==>"+e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()+"."+"onCreate ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),"onCreate ==>"+e1.getMessage());
			}
		}
	}
	/**
	 * Wires the back button to finish the page and the people row to open the list page;
	 * llyDisConnect is only looked up here.
	 */
	private void initView(){
		ibReback=(ImageView)findViewById(R.id.backBtn);
		ibReback.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {  
                finish();  
            }  
        });
		peoList = (RelativeLayout)findViewById(R.id.peolist);
		peoList.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {  
            	// Started without asking for a result, so nothing comes back to this page from the
            	// list page.
            	Intent intent = new Intent(kuaiba_setting_info_page.this, kuaiba_peolist_page.class);
    			startActivity(intent);
            }  
        });
		llyDisConnect=(LinearLayout)findViewById(R.id.llyDisConnect);
	}
	
	@Override
	protected void onResume() {
		try {
			super.onResume();
			KeeperApplicationActivity.SetMainActivity(this);
			// An empty uid is treated as not logged in; the check repeats on every resume,
			// including after returning from the login page.
			if(app.uid.length() == 0){
				final Dialog uDialog = new general_buy_dialog(this,R.style.update_Dialog);
				uDialog.setContentView(R.layout.kuaiba_buyticket_login_dialog);
				Button vipButton = (Button) uDialog.findViewById(R.id.dialog_down_load);
				Button cancleButton = (Button) uDialog.findViewById(R.id.dialog_cancel);
				TextView tv = (TextView) uDialog.findViewById(R.id.ver_message);
				// Touching outside the dialog does not close it, so one of its two buttons has to
				// be used.
				uDialog.setCanceledOnTouchOutside(false); 
				vipButton.setText("登录");
				cancleButton.setText("关闭");
				tv.setText(R.string.kuaiba_noLogin_buy);
				uDialog.show();
				// The login page is started first and the dialog is dismissed afterwards; this
				// page stays underneath it.
				vipButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {//登录
						Intent it = new Intent();
						it.putExtra("loginclose","true");	//传入标识为true,作为返回登录页面的判断	
						it.setClass(getApplicationContext(), sundry_login_page.class);
					    startActivity(it);//跳转到登录界面
					    uDialog.dismiss();
					}
				});
				cancleButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only dismisses the dialog; the page stays open with no login.
						uDialog.dismiss();
					}
				});
			}
		} catch (Exception e) {
			Log.e(getClass().getName(),"onResume ==>"+e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()+"."+"onResume ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),"onResume ==>"+e1.getMessage());
			}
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
