/*
 * Collects a feedback message and a contact number and submits them to the server. A click runs
 * validate on the UI thread, shows a progress dialog, then starts a background thread that checks
 * the number's format, builds a GET URL with session, contact, encoded suggestion and uid, sends
 * it with CHelperJson.getRequest and reads the result field of the JSON reply. The thread reports
 * its outcome as a code to handler, which dismisses the dialog, shows a toast and closes the form
 * only on success. The URL base and session id are read once, when the activity object is
 * constructed.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;
import busy.ranshine.yijuantong.tool.Util;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URLEncoder;

import net.jallarex.yijuantong.R;

import org.json.JSONObject;

public class sundry_fankui extends Activity {
	private Button fanKuiSubmit;
	private EditText fanKuiMessage;
	private EditText fanKuiNumber;
	/**
	 * The parameters are appended straight after this string with no separator, starting with
	 * session=.
	 */
	private String fanKuiUrl= CHelperMisc.getHostCgi("fankuimessage");
	private CHelperJson httper;
	private ProgressDialog progressDialog;
	private ImageView ibReback;
	private String txtMessage; 
	private String txtNumber; 
	/**
	 * Read once at construction, so a session id that changes later is not picked up by this
	 * activity instance.
	 */
	private String sessionId = CNetTaskDaemonSvc.sessionid_get();
	private KeeperSundrySetting app;
	@Override
		public void onCreate(Bundle savedInstanceState) {
			try{
				super.onCreate(savedInstanceState);
				//隐藏程序标题
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater factory=LayoutInflater.from(this);
				View m_vwThe=factory.inflate(R.layout.lsvw_soft_fankui,null);
				setContentView(m_vwThe);
				httper = new CHelperJson();
				// The cast requires the application object to be a KeeperSundrySetting; its uid
				// decides the uid parameter of the request.
				app = (KeeperSundrySetting) getApplicationContext();

				fanKuiMessage = (EditText) findViewById(R.id.fanKuiMessage);
				fanKuiNumber = (EditText) findViewById(R.id.fanKuiNumber);

				fanKuiSubmit = (Button) findViewById(R.id.fanKuiSubmit);
				fanKuiSubmit.setClickable(true);
				fanKuiSubmit.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						// When validate fails it has already shown its own toast, so nothing else
						// happens.
						if(validate()){
							// The final true makes the dialog cancelable; cancelling only hides it
							// and the request thread keeps running.
							progressDialog = ProgressDialog.show(sundry_fankui.this, "反馈信息","正在反馈...", true,true);
							try{
								// The network call runs off the UI thread. Results come back
								// through handler as 0 for success, 1 for server or network failure
								// and 2 for a rejected number.
								new Thread(){
									public void run() {
										try{
											txtMessage =  fanKuiMessage.getText().toString();
											txtNumber =  fanKuiNumber.getText().toString();
											// The length picks the check: 11 characters uses
											// Util.isMobileNO, 6 to 10 uses Util.isMobileNOabc,
											// anything else, for example 5 or 12 characters,
											// reports code 2 with no request. The length is taken
											// from the untrimmed text, unlike validate.
											if(fanKuiNumber.getText().length() == 11)
											{
												if(Util.isMobileNO(txtNumber))
												{			String requestUrl = fanKuiUrl;
													requestUrl += "session=" + sessionId;
													requestUrl += "&contact=" + txtNumber;
													// Only the message is URL-encoded; the contact and
													// uid are appended as they are.
													requestUrl += "&suggestion=" + URLEncoder.encode(txtMessage, "UTF-8");
													// An empty uid is sent as uid=0.
													if(app.uid.length()>0)
														requestUrl += "&uid=" + app.uid;
													else 
														requestUrl += "&uid=0";

													// A network failure, a reply that is not JSON or one
													// without a result field throws, and the catch below
													// reports code 1.
													String jsonString=httper.getRequest(requestUrl);		
													JSONObject jsonObject= new JSONObject(jsonString);
													String resultMessage=jsonObject.getString("result");

													if(resultMessage.equals("success")){
														handler.sendEmptyMessage(0);
													}else {
														handler.sendEmptyMessage(1);}


													// Thread.run on a thread created without a Runnable
													// returns without doing anything.
													super.run();
												}else{

													handler.sendEmptyMessage(2);	
												}
											}else if(fanKuiNumber.getText().length() >= 6 && fanKuiNumber.getText().length() <= 10)
											{
												if(Util.isMobileNOabc(txtNumber))
												{		String requestUrl = fanKuiUrl;
													requestUrl += "session=" + sessionId;
													requestUrl += "&contact=" + txtNumber;
													requestUrl += "&suggestion=" + URLEncoder.encode(txtMessage, "UTF-8");
													if(app.uid.length()>0)
														requestUrl += "&uid=" + app.uid;
													else 
														requestUrl += "&uid=0";


													String jsonString=httper.getRequest(requestUrl);		
													JSONObject jsonObject= new JSONObject(jsonString);
													String resultMessage=jsonObject.getString("result");

													if(resultMessage.equals("success")){
														handler.sendEmptyMessage(0);
													}else {
														handler.sendEmptyMessage(1);}


													super.run();
												}else{

													handler.sendEmptyMessage(2);	
												}
											}else{
												handler.sendEmptyMessage(2);	
											}
										}catch(Exception e){
											e.printStackTrace();
											handler.sendEmptyMessage(1);
										}
									}
								}.start();
							}catch(Exception e){
								e.printStackTrace();
							}
						}

					}
				});

				ibReback = (ImageView) findViewById(R.id.ibReback);
				ibReback.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						finish();

					}
				});

			}catch (Exception e) {
				Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());

				try {
					FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
				}

			}
		}
	/**
	 * Returns false and shows a toast when the message or the number is blank after trimming; the
	 * message is checked first, so with both blank only the message is mentioned. If an exception
	 * is caught, result stays true and submission goes ahead.
	 */
	private boolean validate(){
		boolean result = true;
		String message = "";
		try{
			if(fanKuiMessage.getText().toString().trim().length()==0){
				result = false;
				message = "请填写反馈内容!";
			}else if(fanKuiNumber.getText().toString().trim().length()==0){
				result = false;
				message = "请填写反馈信息的号码!";
			}else{
				result = true;
			}
		}catch(Exception e){
			Log.e(getClass().getName(), "validate ==>" + e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() + "." + "validate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "validate ==>" + e1.getMessage());
			}

		}finally{
			// In finally so the toast for a failed check is shown even after a caught exception,
			// which leaves result true and shows nothing.
			if(!result){
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread, where the dialog and toasts must be touched. Codes: 0 success, 1 server or network
	 * failure, 2 rejected number.
	 */
	private Handler handler = new Handler(){
		@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case 0:
						// progressDialog is assigned before the thread starts, so it is set by the
						// time any code arrives.
						progressDialog.dismiss();
						Toast.makeText(sundry_fankui.this, "提交反馈信息成功！", Toast.LENGTH_SHORT).show();
						// Only success closes the form; codes 1 and 2 leave the input in place for
						// another try.
						finish();
						break;
					case 1:
						progressDialog.dismiss();
						Toast.makeText(sundry_fankui.this, "反馈信息提交失败！", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						progressDialog.dismiss();
						Toast.makeText(sundry_fankui.this, "您输入的手机号或QQ号错误", Toast.LENGTH_SHORT).show();
						break;
				}
			}
	};
	@Override
		protected void onPause() {
			MobclickAgent.onPause(this);
			super.onPause();
		}
	@Override
		protected void onResume() {
			MobclickAgent.onResume(this);
			super.onResume();
		}

}
