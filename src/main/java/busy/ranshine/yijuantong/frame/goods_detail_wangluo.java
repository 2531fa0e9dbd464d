/*
 * Shows one coupon's details, all taken from the launching intent's extras, and lets the user add
 * it to or remove it from their saved list. While setting up, initView fetches the user's saved
 * list and compares its ids with this coupon's id to choose which of two toggle images to show:
 * weixuanzhong when the coupon is not saved, yixuanzhong when it is. A click on either opens a
 * progress dialog and queues a request through the inherited net_add_task. The reply is handled in
 * dispatch_in_bk__taobao_goods_list, which closes the dialog and messages one of two handlers that
 * toast the outcome and swap the toggles on success.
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class goods_detail_wangluo extends asynlist_general_activity  {
	private TextView txtName;
	private TextView txtPrice;
	private TextView txtPriceUnit;
	private TextView titleName;
	private ImageView ivIcon;
	private ImageView weixuanzhong;
	private ImageView yixuanzhong;
	private CNetTaskItem			task;
	private ImageView backBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);	
		
			
		View view = this.getLayoutInflater().inflate(R.layout.lsvw_main_wangluo, null);
		setContentView(view);
		backBtn = (ImageView)this.findViewById(R.id.backBtn);
		weixuanzhong = (ImageView)this.findViewById(R.id.weixuanzhong);
		yixuanzhong = (ImageView)this.findViewById(R.id.yixuanzhong);
		
		this.initView();
	}

	private boolean initView(){
		try {
			
			this.txtName = (TextView) this.findViewById(R.id.txtName);
			this.titleName = (TextView) this.findViewById(R.id.titleName);
			this.txtPriceUnit = (TextView) this.findViewById(R.id.txtPriceUnit);
			this.txtPrice = (TextView) this.findViewById(R.id.txtPrice);
			this.ivIcon = (ImageView) this.findViewById(R.id.ivIcon);
			
			Intent intent = this.getIntent();
			// id is final because the click listeners below capture it to build their request
			// URLs; it is also the value matched against the ids in the saved list.
			final String id = intent.getStringExtra("id");
			String titleNames = intent .getStringExtra("idClass");
			String txtNames = intent.getStringExtra("txtName");
	        Log.i("start","aaaa" + txtNames);
			String txtPrices = intent.getStringExtra("txtPrice");
	        Log.i("start","aaaa" + txtPrices);
			String txtPriceUnits = intent .getStringExtra("txtPriceUnit");
	        Log.i("start","aaaa" + txtPrices);
			String image = intent.getStringExtra("imageName1");
	        Log.i("start","aaaa" + image);
 	        
			Bitmap bmp1 = null;
			// An empty image name leaves bmp1 null, so setImageBitmap below clears the icon.
			if (image.length() > 0 && bmp1 == null){
				bmp1 = FileUtil.getImageLogo(image);
			}
			
			this.txtName.setText(txtNames);
			this.titleName.setText(titleNames);
			this.txtPriceUnit.setText(txtPriceUnits);
			this.txtPrice.setText(txtPrices);
			
			this.ivIcon.setImageBitmap(bmp1);
			backBtn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					goods_detail_wangluo.this.finish();
				}
			});
			weixuanzhong.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
						try {
							// The dialog is indeterminate and cancelable, and it is stored in the
							// shared progressDialog field so dispatch_in_bk__taobao_goods_list can
							// dismiss it when the reply arrives.
							progressDialog = ProgressDialog.show(goods_detail_wangluo.this, "收藏优惠券", "正在收藏优惠券...", true, true);
							
							String str_uri = CHelperMisc.getHostCgi("shoucangwangluo")+"uid="+app.uid+"&"+"coupon="+id;
						 
							
							long session = -1;
							// The request is queued rather than run here. Its reply is routed by
							// the "response" field it carries, since the delete request below uses
							// the same task type.
							net_add_task(session, CNetTaskDaemonSvc.RDST_YOUHUIQUAN__JSON_GET, str_uri, null,false);
							
					
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			});
			
			yixuanzhong.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
						try {
							progressDialog = ProgressDialog.show(goods_detail_wangluo.this, "删除优惠劵", "正在删除优惠券...", true, true);
							
							String str_uri = CHelperMisc.getHostCgi("deleteouhuiquanaa")+"uid="+app.uid+"&"+"coupon="+id;
						 
							
							long session = -1;
							net_add_task(session, CNetTaskDaemonSvc.RDST_YOUHUIQUAN__JSON_GET, str_uri, null,false);
							
					
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			});
			
			
	        String qianDaoUrl = CHelperMisc.getHostCgi("myyouhuiWangluo");
			 
	        // Only up to 100 saved entries are requested, so the membership check below sees at
	        // most that many.
	        qianDaoUrl  = qianDaoUrl+"uid="+app.uid+"&pagesize=100";
	 
	        Log.i("start","ddddddddddddddddd"+qianDaoUrl+"sa"+app.uid);
	        CHelperJson httper = new CHelperJson();
	        // The reply string is parsed right away, so this request completes before the toggles
	        // are set; a missing "result" key throws and ends in the catch at the bottom.
	        String check = httper.getRequest(qianDaoUrl);
	         JSONObject jsonObject = new JSONObject(check);
	         Log.i("start","jsonObject++++++++++++++++a"+jsonObject);
        	 String sResult = "null_json";
        	   if(jsonObject != null){
        		   sResult = jsonObject.getString("result");
        	   }
        	   // Any result other than success, including failed, shows weixuanzhong and returns
        	   // false; an empty arr also shows it but returns true.
        	   if (sResult.equals("failed")){
        		   yixuanzhong.setVisibility(View.GONE);
    	           weixuanzhong.setVisibility(View.VISIBLE);

      	       return false;
        	   }
        	   Log.i("start","sResult++++++++++++++++"+sResult);
        	   if(!sResult.equals("success")){
        		   yixuanzhong.setVisibility(View.GONE);
   	               weixuanzhong.setVisibility(View.VISIBLE);
   	          
        		   return false;
        	   }else{
	          	JSONArray aSheet = (JSONArray) jsonObject.get("arr");
	          	if (aSheet == null || aSheet.length() == 0){
	  				
	          		yixuanzhong.setVisibility(View.GONE);
	   	            weixuanzhong.setVisibility(View.VISIBLE);
        		   
	          		return true;
	          	}
         		
         		loadDataSize = aSheet.length();
         		// Each non-matching row shows weixuanzhong, and a match shows yixuanzhong and
         		// stops the loop, so the last state set wins. Example: ids "7","12" with id "12"
         		// give weixuanzhong after row 0, then yixuanzhong at row 1.
         		for (int nIndexRow = 0; nIndexRow < loadDataSize && nIndexRow < aSheet.length(); nIndexRow ++){
         			JSONObject jsonObject1 = aSheet.getJSONObject(nIndexRow);
         			if (jsonObject1!=null){
         				String id1 = jsonObject1.getString("id");
         				  Log.i("start","id+++++++++++++++++++++++"+id);
         				  Log.i("start","id1++++++++++++++++++++++"+id1);
         				  Log.i("start","id--"+id1+"id---"+id+"aaaa"+id1.equals(id));
         				if(id1.equals(id)){
         					   yixuanzhong.setVisibility(View.VISIBLE);
            	               weixuanzhong.setVisibility(View.GONE);
         					break;
         				}
         				else{
         					  yixuanzhong.setVisibility(View.GONE);
            		           weixuanzhong.setVisibility(View.VISIBLE);
         				}
         			}
         		}
        	   }
	        return true;
		
	} catch (Exception e) {
		e.printStackTrace();
	}
		// This is reached only after an exception, and the toggles keep whatever visibility the
		// layout or earlier steps gave them.
		return true;	
	
	}
		/**
		 * The handler is created on the thread constructing the activity, so its messages run on
		 * that thread's looper. what 1 comes from a success result for an add and swaps the
		 * toggles; what 0 only toasts.
		 */
		private Handler handler = new  Handler(){
		   @Override
		   public void handleMessage(Message msg){
		      switch(msg.what){
		      case 0:
		           Toast.makeText(goods_detail_wangluo.this, "收藏失败", Toast.LENGTH_SHORT).show();
		           break;
		      case 1:
			       Toast.makeText(goods_detail_wangluo.this, "收藏成功", Toast.LENGTH_SHORT).show();
			       yixuanzhong.setVisibility(View.VISIBLE);
		           weixuanzhong.setVisibility(View.GONE);
			      break;
		      }
		   }
		};
		
		/**
		 * Deletes use the same scheme: 1 restores weixuanzhong, and 0 leaves the toggles as they
		 * are.
		 */
		private Handler deleteHandler = new  Handler(){
		   @Override
		   public void handleMessage(Message msg){
		      switch(msg.what){
		      case 0:
		           Toast.makeText(goods_detail_wangluo.this, "删除失败", Toast.LENGTH_SHORT).show();
		           break;
		      case 1:
			       Toast.makeText(goods_detail_wangluo.this, "删除成功", Toast.LENGTH_SHORT).show();
			       yixuanzhong.setVisibility(View.GONE);
			       weixuanzhong.setVisibility(View.VISIBLE);
			      break;
		      }
 
		   }
		};
	
		@Override
		public boolean dispatch_in_bk__taobao_goods_list(CNetTaskItem task){
			try {
				JSONObject json_base = task.m_json_the;
				String sResult = "null_json";
				if (json_base != null){
					sResult = json_base.getString("result");
				}
				
				String sRespone = "null_json";
				if (json_base != null && json_base.has("response")){
					sRespone = json_base.getString("response");
				}
				
				if (sRespone.equals("addfav")){
					// The dialog is dismissed before the outcome is reported, whether or not the
					// result is success.
					if (progressDialog != null)
						progressDialog.dismiss();
						
					json_base = task.m_json_the;
					sResult = "null_json";
					if (json_base == null){
						sResult = "null_json";
					}else {
						sResult = json_base.getString("result");
					}
					// Only the exact string success counts; any other result sends 0.
					if (sResult.equals("success")){
			  			handler.sendEmptyMessage(1);
				   }else{
						handler.sendEmptyMessage(0);
				   }
				}
				
				if (sRespone.equals("delfav")){
					if (progressDialog != null)
						progressDialog.dismiss();
						
					json_base = task.m_json_the;
					sResult = "null_json";
					if (json_base == null){
						sResult = "null_json";
					}else {
						sResult = json_base.getString("result");
					}
					if (!sResult.equals("success")){
			  			deleteHandler.sendEmptyMessage(0);
				   }else{
						deleteHandler.sendEmptyMessage(1);
				   }
				}
				
			} catch(NullPointerException e2){
				// Both catch blocks log the error, append it to the file log and report false to
				// the caller.
				Log.e(this.getClass().getName(),
						"run_in_back_thread__copy_data_to_ui__list ==>"
								+ e2.getMessage());
				try {
					FileUtil.saveToFile(this.getClass().getName() + "."
							+ "run_in_back_thread__copy_data_to_ui__list ==>"
							+ e2.getMessage());
				} catch (IOException e1) {
					Log.e(this.getClass().getName(),
							"run_in_back_thread__copy_data_to_ui__list ==>"
									+ e1.getMessage());
				}
				return false;
			} catch (Exception e) {
				Log.e(this.getClass().getName(),
						"run_in_back_thread__copy_data_to_ui__list ==>"
								+ e.getMessage());
				try {
					FileUtil.saveToFile(this.getClass().getName() + "."
							+ "run_in_back_thread__copy_data_to_ui__list ==>"
							+ e.getMessage());
				} catch (IOException e1) {
					Log.e(this.getClass().getName(),
							"run_in_back_thread__copy_data_to_ui__list ==>"
									+ e1.getMessage());
				}
				return false;
			}
			return true;
		}
}
