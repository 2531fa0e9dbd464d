/*
 * Shows one saved coupon from intent extras (name, price, price unit and an image read from local
 * storage) and lets the user delete it. Tapping yixuanzhong shows a cancelable progress dialog and
 * queues a delete request carrying app.uid and the coupon id. dispatch_in_bk__taobao_goods_list
 * handles the reply and reports through handler, which shows a failure or success toast; on
 * success the screen closes.
 */
package busy.ranshine.yijuantong.frame;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;

import net.jallarex.yijuantong.R;

import org.json.JSONObject;

public class goods_detail_koudai extends asynlist_general_activity{
	private ImageView backBtn;
	private  ImageView yixuanzhong,weixuanzhong;
	private TextView txtName,txtPriceUnit,txtPrice;
	private TextView  titleName;	
	private ImageView ivIcon;
	
	/**
	 * Message 0 shows the failure toast and message 1 the success toast; being created with the
	 * activity, this handler shows them on the main thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Toast.makeText(goods_detail_koudai.this,"删除失败", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(goods_detail_koudai.this,"删除成功", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View m_vwThe = getLayoutInflater().inflate(R.layout.lsvw_main_wangluo, null);
		setContentView(m_vwThe);
		
		backBtn = (ImageView) this.findViewById(R.id.backBtn);
		weixuanzhong = (ImageView) this.findViewById(R.id.weixuanzhong);
		yixuanzhong = (ImageView) this.findViewById(R.id.yixuanzhong);
		
		// delindex is an inherited field; its current value is passed to initView and is stored
		// back into delindex when a delete starts.
		this.initView(delindex);
		
	}
	private void initView(final int position){
		txtName = (TextView)findViewById(R.id.txtName);
        titleName = (TextView)findViewById(R.id.titleName);
        txtPriceUnit = (TextView)findViewById(R.id.txtPriceUnit);
        txtPrice = (TextView)findViewById(R.id.txtPrice);
        
        ivIcon = (ImageView)findViewById(R.id.ivIcon);
		Intent intent = getIntent();
		final String id = intent.getStringExtra("id");
		String txtNames = intent.getStringExtra("txtName");
		String txtPrices = intent.getStringExtra("txtPrice");
		String txtPriceUnits = intent.getStringExtra("txtPriceUnit");
	    String image1 = intent.getStringExtra("imageName1");
	    Bitmap bmp1 = null;
	    // image1 names a stored image that FileUtil.getImageLogo loads; an empty name leaves the
	    // icon with a null bitmap.
	    if(image1.length() > 0&&bmp1==null){
	    	bmp1 = FileUtil.getImageLogo(image1);
	    }
	    txtName.setText(txtNames);
	    txtPriceUnit.setText(txtPriceUnits);
	    txtPrice.setText(txtPrices);
	    ivIcon.setImageBitmap(bmp1);
	    		
	    backBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
	    //删除优惠券
	    final int selpos= position;
		yixuanzhong.setOnClickListener(new android.view.View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			try 
				{
					// Stores which entry is being deleted in the shared delindex before the
					// request is queued.
					delindex = selpos;
					// The dialog is indeterminate and can be cancelled with back;
					// dispatch_in_bk__taobao_goods_list dismisses it when it handles the delete
					// reply.
					progressDialog = ProgressDialog.show(goods_detail_koudai.this,
							"删除优惠劵", "正在删除优惠券...",
							true, true);
					String str_uri = CHelperMisc.getHostCgi("deleteouhuiquanaa") +
							"uid="+app.uid+"&coupon="+id;
					net_add_task(-1,CNetTaskDaemonSvc.RDST_YOUHUIQUAN__JSON_GET,str_uri, null, false);
				} 
    			catch (Exception e) 
				{
					e.printStackTrace();
				}
    		}
    	});
	   }
	
/**
 * Handles only replies whose "response" is "delfav", or that carry no JSON; any other reply
 * returns true untouched. A null JSON counts as a failure. Example:
 * {"response":"delfav","result":"success"} dismisses the dialog, posts message 1 and finishes the
 * activity.
 */
@Override
	
	public boolean dispatch_in_bk__taobao_goods_list(CNetTaskItem task) {
	try {
	JSONObject json_base = task.m_json_the;
	String sResult = json_base == null ? "null_json" : json_base
			.getString("result");
	String sResponse = (json_base != null && json_base.has("response")) ? json_base.getString("response") : "null_json";
	if (sResponse.equals("delfav") || json_base == null) 
	{
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
		}
		JSONObject json_base1 = task.m_json_the;
		String sResult1 = json_base1 == null ? "null_json" : json_base1
				.getString("result");
		if (!sResult1.equals("success")) 
		{
			handler.sendEmptyMessage(0);
		}
		else
		{
			handler.sendEmptyMessage(1);
			finish();
		}
	}
	
} catch (NullPointerException e) {
	Log.e(getClass().getName(),
			"run_in_back_thread__copy_data_to_ui__list ==>"
					+ e.getMessage());
	try {
		FileUtil.saveToFile(getClass().getName()
				+ "."
				+ "run_in_back_thread__copy_data_to_ui__list ==>"
				+ e.getMessage());
	} catch (IOException e1) {
		Log.e(getClass().getName(),
				"run_in_back_thread__copy_data_to_ui__list ==>"
						+ e1.getMessage());
	}
	// Exceptions are logged, written to the file log and answered with false. This includes a
	// reply without a "result" key, which fails before the dialog is dismissed and so leaves it
	// open.
	return (false);
} catch (Exception e) {
	Log.e(getClass().getName(),
			"run_in_back_thread__copy_data_to_ui__list ==>"
					+ e.getMessage());
	try {
		FileUtil.saveToFile(getClass().getName()
				+ "."
				+ "run_in_back_thread__copy_data_to_ui__list ==>"
				+ e.getMessage());
	} catch (IOException e1) {
		Log.e(getClass().getName(),
				"run_in_back_thread__copy_data_to_ui__list ==>"
						+ e1.getMessage());
	}
	return (false);
}
return (true);
}

	
}
