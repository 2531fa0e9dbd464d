/*
 * Runs a screen that submits a payout request: an amount checked against the balance held in the
 * application object is sent with two account fields and a six-digit password to the "tixian" CGI
 * endpoint. onResume fills in the balance and account fields. The submit click validates the
 * amount, then either offers setting_mibao_page when no password is set or opens a password
 * dialog. In that dialog each typed digit is collected into password and replaced by a space in
 * the EditText, through a text watcher, a one-second Timer and several Handlers that share the
 * length counters; on success the shown balance and the application's paid total are updated.
 */
package busy.ranshine.yijuantong.frame.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.frame.general_buy_dialog;
import busy.ranshine.yijuantong.frame.setting_mibao_page;
import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import net.jallarex.yijuantong.R;

import org.json.JSONObject;

public class ui_user_tixian_page extends Activity{
	
	private ImageButton ibReback;
	private Button btnSubmit;
	private ServicePreferences preferenceService;
	/**
	 * Template whose {%...%} placeholders are replaced one by one with URL-encoded values at
	 * submit time; the session id is appended after all replacements.
	 */
	private String url_tixian = CHelperMisc.getHostCgi("tixian") + 
			"uid={%UID%}&pwd={%PWD%}&tixianvalue={%TIXIAN-VALUE-WANTTED%}&tixianto=zfb,{%ZFBUSER%},{%ZFBNAME%}";
	private View progressBar;
	/**
	 * All setup runs inside one try, so any failure is logged and also saved to a file via
	 * FileUtil instead of escaping onCreate.
	 */
	public void onCreate(Bundle savedInstanceState) {

		try { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_tixian_page);
		preferenceService = new ServicePreferences(this);
		ibReback = (ImageButton)findViewById(R.id.ibReback);
		// Alpha 0 makes the back button's background transparent.
		ibReback.getBackground().setAlpha(0);
		ibReback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Opens setting_mibao_page directly, the same screen the no-password dialog leads to.
		nextBtn = (TextView)findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ui_user_tixian_page.this,setting_mibao_page.class);
				startActivity(intent);
				
			}
		});
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		
		btnSubmit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each input stays an empty string when its view is absent from the layout; an
				// empty amount then fails to parse below.
				String tixian_value_wantted = "";
				String zfbName = "";
				String zfbAccount = "";
				if(findViewById(R.id.tvWantValue) != null){
					tixian_value_wantted = ((EditText)findViewById(R.id.tvWantValue)).getText().toString();
				}
				if(findViewById(R.id.tvZfbNameValue) != null){
					zfbName =((EditText)findViewById(R.id.tvZfbNameValue)).getText().toString();
				}
				if(findViewById(R.id.tvZfbAccountValue) != null){
					zfbAccount = ((EditText)findViewById(R.id.tvZfbAccountValue)).getText().toString();
				}
				double fPaied = 0.0;
				try {
					// Non-numeric or empty text throws here; the alert is shown and the click
					// ends.
					fPaied = Double.parseDouble(tixian_value_wantted);
				}catch (Exception e3){
					new AlertDialog.Builder(ui_user_tixian_page.this)
						.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dlg, int sel) {
								dlg.dismiss();
							}
						}	
					)
					.setTitle("提示：")
					.setMessage("提现金额填写错误")
					.show();
					return ;
				}
				// Amounts below 10 are refused; exactly 10 passes.
				if(fPaied < 10.0){
					new AlertDialog.Builder(ui_user_tixian_page.this)
					.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dlg, int sel) {
							dlg.dismiss();
						}
					}	
					)
					.setTitle("提示：")
					.setMessage("提现金额必须大于等于10元")
					.show();
				}else{
					KeeperSundrySetting app = (KeeperSundrySetting)getApplication();
					// Available balance is the total minus pending and already paid amounts, all
					// parsed from strings on the application object; e.g. 56.8 − 0 − 10 gives
					// 46.8, so a request of 50 gets the insufficient-balance alert and 20 goes on.
					double fMax = Double.parseDouble(app.mFanliSumAll) - Double.parseDouble(app.mTixianWait) -
							Double.parseDouble(app.mTixianPaid);
					if(app == null || fPaied > fMax){
						new AlertDialog.Builder(ui_user_tixian_page.this)
							.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dlg, int sel) {
								dlg.dismiss();
							}
						}	
						)
						.setTitle("提示：")
						.setMessage("余额不足")
						.show();
					}else{
						
						// With no password set, the user is offered the setting screen instead of
						// the password dialog.
						if(app.tixian_pwd_isset.equals("no")){
							
							// This dialog ignores touches outside it; its confirm button opens
							// setting_mibao_page and closes the dialog.
							final Dialog uDialog = new general_buy_dialog(ui_user_tixian_page.this,R.style.update_Dialog);
							uDialog.setContentView(R.layout.no_setmibao_dialog);
							Button vipButton = (Button)uDialog.findViewById(R.id.dialog_down_load);
							Button cancleButton = (Button)uDialog.findViewById(R.id.dialog_cancel);
							TextView view = (TextView)uDialog.findViewById(R.id.ver_message);
							uDialog.setCanceledOnTouchOutside(false);
							uDialog.show();
							vipButton.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(), setting_mibao_page.class);
									startActivity(intent);
									uDialog.dismiss();

								}
							});
							cancleButton.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									uDialog.dismiss();
								}
							});
						}else{
							// Cleared so digits collected in an earlier dialog are not carried
							// into this one.
							password = "";
							final Dialog uDialog = new general_buy_dialog(ui_user_tixian_page.this,R.style.mobile_Dialog);
							uDialog.setContentView(R.layout.mibao_mima_dialog);
							final Button vipButton = (Button)uDialog.findViewById(R.id.dialog_down_load);
							Button button = (Button)uDialog.findViewById(R.id.dialog_cancel);
							
							TextView view = (TextView)uDialog.findViewById(R.id.pro_cvs);
							ImageView closeMiMaDialog = (ImageView)uDialog.findViewById(R.id.closeMiMaDialog);
							closeMiMaDialog.setOnClickListener(new OnClickListener(){

								@Override
								public void onClick(View v) {
									uDialog.dismiss();
								}

								
							});
							// tv and mibaoBackground are kept in fields because the handlers and
							// the timer task reach them outside this click.
							tv = (EditText)uDialog.findViewById(R.id.ver_message);
							tv.requestFocus();
							tv.setFocusable(true);
							// Asks for the soft keyboard to be shown so the password can be typed
							// at once.
							getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					        mibaoBackground = (ImageView)uDialog.findViewById(R.id.mibao_background);
					       
							uDialog.setCanceledOnTouchOutside(false);
							
							// HideReturnsTransformationMethod displays characters as typed, so
							// hiding the digits depends entirely on the space replacement below.
							tv.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
							// the field is refilled with spaces; the typed digits are collected in password
							tv.addTextChangedListener(new TextWatcher(){
								@Override
								public void onTextChanged(CharSequence s, int start, int before,
										int count) {
									try {
										// Up to six characters are processed; a seventh clears
										// everything in the else branch.
										if (s.toString().length() < 7) {
											// Reset on every change so a pending timer task still
											// masks a digit unless this change handles it.
											inputHandled = false;
											String str = s.toString();
											
											int slen = s.toString().length();
											inputPwdLength = slen;
											String ss ="";
											// ss is the last character, or empty when the field
											// was cleared, in which case all counters restart at
											// zero.
											if(slen > 0){
												ss = str.substring(slen - 1);
											}else{
												ss = "";
												nowPwdLength = 0;
												inputPwdLength = 0;
												pwdLength = 0;
												strLen = 0;
											}
											
											// An empty field clears the collected password and
											// resets the background via textHandler.
											if(ss.equals("")){
												Message mess = Message.obtain();
												mess.what = 1;
												mess.arg1 = 0;
												mess.obj = "";
												textHandler.sendMessage(mess);
											}else{
												// Two unmasked characters at the end mean a new
												// digit arrived before the timer masked the previous
												// one. Example: "1" typed with pwdLength 0, then "2"
												// gives "12" of length 2 = 0 + 2, so s5 "1" and s6
												// "2" go to alterPwd1, which appends "1" to password
												// and sets the text to " 2".
												if(slen == pwdLength + 2){
													String s5 = str.substring(slen - 2, slen - 1);
													String s6 = str.substring(slen - 1,slen);
													pwdLength = slen - 1;
													nowPwdLength = slen - 1;
													inputHandled = true;
													Message mess = Message.obtain();
													mess.obj = s5 + ","+ s6;
													mess.arg1 = slen;
													alterPwd1.sendMessage(mess);

										        }else if(slen > pwdLength + 2){
										        	// Several characters at once, such as a paste, are
										        	// only flagged as handled; they are neither
										        	// collected nor masked here.
										        	inputHandled = true;
										        	
										        	
										        }else{
										        	// A single unmasked digit with no follow-up: the
										        	// timer masks it later unless inputHandled has been set by
										        	// then.
										        	startTimer(1,slen);
													
										        }
											}	
											
										} else{
											// Seven or more characters: the field is emptied,
											// counters are zeroed and textHandler case 0 clears
											// the password and shows the too-long toast. Setting
											// the empty text also retriggers this watcher with
											// length 0.
											Drawable draw = getResources().getDrawable(R.drawable.mibaomimabg);
											mibaoBackground.setBackgroundDrawable(draw);
											tv.setText("");
											textHandler.sendEmptyMessage(0);
											nowPwdLength = 0;
											inputPwdLength = 0;
											pwdLength = 0;
											strLen = 0;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
		
								}
								@Override
								public void beforeTextChanged(CharSequence s, int start,
										int count, int after) {}
								
								@Override
								public void afterTextChanged(Editable s) {}});
							
							vipButton.setText("确定");
							uDialog.show();
							// Final copies so the inner click listener can read the values checked
							// above.
							final String tixianMoney = tixian_value_wantted;
							final String zfbnames = zfbName;
							final String zfbAccounts = zfbAccount;
							final double fPaieds = fPaied;
							vipButton.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									
									// Exactly six collected digits are required; the count comes
									// from password, not from the spaces in the field.
									if(password.length() == 0 || password.length() != 6){
										Toast.makeText(getApplicationContext(),"输入的密码错误！",Toast.LENGTH_SHORT).show();
										return;
									}
									try{
										// The confirm button is disabled and the dialog closed
										// before the request, so a second tap cannot send it
										// again.
										vipButton.setClickable(false);
										vipButton.setEnabled(false);
										uDialog.dismiss();
										// The progress dialog is indeterminate and cancelable;
										// each reply branch dismisses it.
										final ProgressDialog progressDialog = ProgressDialog.show(
												ui_user_tixian_page.this, "提现", "正在申请提现...",
												true, true);
										// Each value is URL-encoded before substitution; the name
										// field fills ZFBUSER and the account field fills ZFBNAME,
										// matching how onResume puts app.zfbuser and app.zfbname
										// back into those fields.
										String uri_load_tixian_infor = url_tixian.replace("{%UID%}", URLEncoder.encode(app.uid, "UTF-8"));
										uri_load_tixian_infor = uri_load_tixian_infor.replace("{%TIXIAN-VALUE-WANTTED%}", URLEncoder.encode(tixianMoney, "UTF-8"));
										uri_load_tixian_infor = uri_load_tixian_infor.replace("{%ZFBUSER%}", URLEncoder.encode(zfbnames, "UTF-8"));
										uri_load_tixian_infor = uri_load_tixian_infor.replace("{%PWD%}", URLEncoder.encode(password, "UTF-8"));
										uri_load_tixian_infor = uri_load_tixian_infor.replace("{%ZFBNAME%}", URLEncoder.encode(zfbAccounts, "UTF-8"));
										
										final CHelperJson httper = new CHelperJson();
										uri_load_tixian_infor +="&session="+URLEncoder.encode(CNetTaskDaemonSvc.sessionid_get(), "UTF-8");
										// The request runs off the UI thread; its reply is read
										// back on the UI thread. A failed request leaves it empty.
										httper.getRequestInBackground(ui_user_tixian_page.this, uri_load_tixian_infor, new CHelperJson.Reply() {
											@Override
											public void onReply(String text) {
												try{
													// The reply must be JSON with a "result" key; any
													// other value, or a parse failure, dismisses the
													// progress dialog and shows the failure toast.
													JSONObject json = new JSONObject(text);
													String result =json.getString("result");
													if(result.equals("success")){
														progressDialog.dismiss();
														// The new balance is derived locally from fMax; e.g.
														// 46.8 − 20 is shown as 26.80元.
														double yuer = fMax - fPaieds;
														if(findViewById(R.id.tvMaxValue) != null){
															TextView tvMaxValue = (TextView)findViewById(R.id.tvMaxValue);
															tvMaxValue.setText(
																	format_price_value(yuer));
														}
														new AlertDialog.Builder(ui_user_tixian_page.this)
														.setTitle("提示：")
														.setMessage("申请已提交")
														.setPositiveButton("确定", new DialogInterface.OnClickListener() {
															
															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
																finish();
															}
														})
														.show();
														// The paid total grows by the amount so the next
														// onResume computes the lower balance; the account
														// values are kept for refilling the fields. These
														// run right after the dialog is shown, before the
														// user taps it.
														app.mTixianPaid =  "" + (Double.parseDouble(app.mTixianPaid) + Double.parseDouble(tixianMoney));
														app.zfbuser = zfbnames;
														app.zfbname = zfbAccounts;
													}else{
														progressDialog.dismiss();
														Toast.makeText(getApplicationContext(),"提现失败！",Toast.LENGTH_SHORT).show();
													}
												}catch(Exception e){
													Log.e(getClass().getName(), "onClick ==>" + e.toString());
													progressDialog.dismiss();
													Toast.makeText(getApplicationContext(),"提现失败！",Toast.LENGTH_SHORT).show();
												}
											}
										});

									}catch(Exception e){
										// Errors while encoding or starting the request are only
										// logged.
										Log.e(getClass().getName(), "onClick ==>" + e.toString());
									}
									
									
								}
							});
							
						}
									
						
					}
					
				}
			}	
		});
		
		}catch(Exception e){
			// The error is logged and saved through FileUtil.saveToFile; an IOException from
			// saving is only logged.
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			} catch (IOException ex) {
				Log.e(getClass().getName(), "onCreate ==>" + ex.getMessage());
			}
		}
	}
	
	/**
	 * Digits collected so far; once masked, the EditText only holds spaces for them.
	 */
	String password = "";
	private TextView nextBtn;
	private EditText tv;
	private ImageView mibaoBackground;
	/**
	 * pwdLength and nowPwdLength count the leading characters already masked and collected;
	 * inputPwdLength is the field length at the last text change. A difference between
	 * nowPwdLength and inputPwdLength tells the handlers the field changed since the last masking
	 * step.
	 */
	int pwdLength = 0;
	int nowPwdLength = 0;
	int inputPwdLength = 0;
	/**
	 * Every change to password goes through this handler on the main thread: what 1 appends obj
	 * or, for arg1 0, clears it; what 2 cuts it to arg1 characters; what 0 clears it after an
	 * over-long entry. Each case redraws the background for the new length.
	 */
	private Handler textHandler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				int len = 0;
				switch (msg.what) {
				case 1:
					len = msg.arg1;
					if (len == 0) {
						password = "";
					} else {
						String s = (String) msg.obj;
						if (s.equals(" ")) {
							// A lone space cuts password to len instead of appending.
							password = password.substring(0, len);
						} else {
							password = password + s;
						}
					}
					setBackground(len);
					break;
				case 2:
					len = msg.arg1;
					// An already empty password is left as it is; only the background is redrawn.
					if (password == null || password.length() == 0) {

					} else {
						password = password.substring(0, len);
					}
					setBackground(len);
					break;
				case 0:
					password = "";
					nowPwdLength = 0;
					inputPwdLength = 0;
					pwdLength = 0;
					strLen = 0;
					setBackground(0);
					Toast.makeText(getApplicationContext(), "提现密码为6为数，密码输入过长，请重新输入",
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	    
		}
	};
	/**
	 * Replaces the field text, then restores focus and puts the cursor at the end so typing
	 * continues after the masked characters; setText retriggers the text watcher.
	 */
	Handler pwdHandler = new Handler(){
		public void handleMessage(Message msg) {
			String str = (String)msg.obj;
			tv.setText(str);
			setBackground(str.length());
			tv.setFocusable(true);
			tv.setFocusableInTouchMode(true);
			tv.requestFocus();
			tv.setSelection(str.length());	    
		}
	};
	/**
	 * Handles the two-digit case from the watcher: obj holds the earlier and the new digit, split
	 * on the comma. The earlier digit is appended to password and the field becomes len − 1 spaces
	 * followed by the new digit, which the watcher then schedules for masking.
	 */
	Handler alterPwd1 = new Handler(){
		public void handleMessage(Message msg) {
			String[] str = msg.obj.toString().split(",");
			String s1 = str[0];
			String s2 = str[1];
			int len = msg.arg1;
			
			if(s1.equals("")){
				Message mess = Message.obtain();
				mess.what = 1;
				mess.arg1 = 0;
				mess.obj = "";
				textHandler.sendMessage(mess); 
			}else if(nowPwdLength != inputPwdLength && !s1.equals(" ")){
				
				Message mess = Message.obtain();
				mess.what = 1;
				mess.arg1 = len;
				mess.obj = s1;
				textHandler.sendMessage(mess);
				
				String s4 = "";
				
				for(int i = 0; i <len-1; i++){
					s4 = s4 + " ";
				}
				s4 = s4 + s2;
				
				pwdLength = len -1;
				nowPwdLength = len - 1;
				Message ms = new Message();
				ms.obj = s4;
				pwdHandler.sendMessage(ms);
				
				
			}
		}
	};
	/**
	 * Used by the timer task: a digit is appended and the field becomes len spaces; a space means
	 * a deletion, so password is cut to len via textHandler case 2; an empty obj clears it.
	 * Example: field "1" becomes " " after a second and password becomes "1".
	 */
	Handler alterPwd = new Handler(){
		public void handleMessage(Message msg) {
			String s1 = msg.obj.toString();
			int len = msg.arg1;
			if (s1.equals("")) {
				Message mess = Message.obtain();
				mess.what = 1;
				mess.arg1 = 0;
				mess.obj = "";
				textHandler.sendMessage(mess);
			} else if (s1.equals(" ")) {
				if (s1.equals(" ")) {
					Message mess = Message.obtain();
					mess.what = 2;
					mess.arg1 = len;

					pwdLength = len;
					nowPwdLength = len;
					mess.obj = "";
					textHandler.sendMessage(mess);
				}
			} else {
				Message mess = Message.obtain();
				mess.what = 1;
				mess.arg1 = len;
				mess.obj = s1;
				textHandler.sendMessage(mess);

				String str = "";
				for (int i = 0; i < (len); i++) {
					str = str + " ";
				}
				pwdLength = len;
				nowPwdLength = len;

				Message ms = new Message();
				ms.obj = str;
				pwdHandler.sendMessage(ms);

			}
		}
	};
	/**
	 * Picks the background showing i filled positions for 0 to 6; any other value leaves draw
	 * null, which removes the background.
	 */
	private void setBackground(int i){
		Drawable draw =null;
		switch(i){
			case 1:
				draw = getResources().getDrawable(R.drawable.mibaomimaone);
				break;
			case 2:
				draw = getResources().getDrawable(R.drawable.mibaomimatwo);
				break;
			case 3:
				draw = getResources().getDrawable(R.drawable.mibaomimathree);
				break;
			case 4:
				draw = getResources().getDrawable(R.drawable.mibaomimafour);
				break;
			case 5:
				draw = getResources().getDrawable(R.drawable.mibaomimafive);
				break;
			case 6:
				draw = getResources().getDrawable(R.drawable.mibaomimasix);
				break;
			case 0:
				draw = getResources().getDrawable(R.drawable.mibaomimabg);
				break;
		}
		mibaoBackground.setBackgroundDrawable(draw);
	}
	/**
	 * Timer from the most recent startTimer call; the task cancels it when the input was already
	 * handled.
	 */
	Timer timer = null;
	boolean inputHandled = false;
	/**
	 * Field length for which a task was last scheduled, so repeated notices at the same length do
	 * not schedule another.
	 */
	int strLen = 0;
	Handler clearFoucesHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					
					
					break;
			}
			
		}
	};
	/**
	 * Schedules one TimerTestTask after the given seconds, only when sLen differs from strLen.
	 * Example: masking "1" sets the field to one space, the watcher calls startTimer(1,1) again,
	 * but strLen is already 1 so nothing is scheduled.
	 */
	private void startTimer(int second, int sLen) {
		if(strLen != sLen){
			timer = new Timer();
			timer.schedule(new TimerTestTask(), second * 1000);
			strLen = sLen;
		}
	}

	/**
	 * Runs on the Timer thread. Changes reach the views only through the handlers, which were
	 * created with the activity on the main thread. inputHandled true means the digit was already masked
	 * by the typing path.
	 */
	class TimerTestTask extends TimerTask{
		public void run() {
			// The watcher already dealt with this change, so the timer stops without masking.
			if(inputHandled){
				timer.cancel();
			}else{	
				try{
					// The field is read on the Timer thread; every change is passed on through a
					// handler.
					String pwd = tv.getText().toString();
					int len = pwd.length();
					if(len > 0){
						pwd = pwd.substring(pwd.length()-1);
						// A trailing digit not yet masked: the counters move to len and alterPwd
						// masks it.
						if(!pwd.equals(" ")){
							Message mess = Message.obtain();
							mess.arg1 = len;
							mess.obj = pwd;
							pwdLength = len;
							nowPwdLength = len;
							strLen = len;
							alterPwd.sendMessage(mess);
						}
						
						// A trailing space with differing lengths means characters were deleted;
						// e.g. password "123" and the field shortened to two spaces gives what 2
						// with arg1 2, leaving "12".
						if(nowPwdLength!=inputPwdLength && pwd.equals(" ")){
							Message mess = Message.obtain();
							mess.what = 2;
							mess.arg1 = len;
							pwdLength = len;
							nowPwdLength = len;
							strLen = len;
							mess.obj = " ";
							textHandler.sendMessage(mess);
						}
					}else{
						nowPwdLength = 0;
						inputPwdLength = 0;
						pwdLength = 0;
						strLen = 0;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Both post the visibility change with runOnUiThread, so they may be called from any thread.
	 */
	private void showProgress(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}
	private void hideProgress(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				progressBar.setVisibility(View.INVISIBLE);				
			}
		});
	}

	/**
	 * Recomputes the available balance each time the screen comes to the front, e.g. after
	 * setting_mibao_page, and refills the account fields from the application object.
	 */
	protected void onResume() {
		try {
			super.onResume();
			KeeperSundrySetting app = (KeeperSundrySetting)getApplication();
			if(app != null){
				double fVol = Double.parseDouble(app.mFanliSumAll) - Double.parseDouble(app.mTixianPaid) -
					Double.parseDouble(app.mTixianWait);
					
				if (findViewById(R.id.tvMaxValue) != null) {
					TextView tvMaxValue = (TextView) findViewById(R.id.tvMaxValue);
					tvMaxValue.setText(this.format_price_value(fVol));
				}	
				if (findViewById(R.id.tvZfbNameValue) != null) {
					EditText tvZfbNameValue = (EditText) findViewById(R.id.tvZfbNameValue);
					tvZfbNameValue.setText(app.zfbuser);
				}	
				if (findViewById(R.id.tvZfbAccountValue) != null) {
					EditText tvZfbAccountValue = (EditText) findViewById(R.id.tvZfbAccountValue);
					tvZfbAccountValue.setText(app.zfbname);
				}	
			}
			
		} catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" + e.toString());
		}
	}
	protected void onPause() {
		try {
			super.onPause();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" + e.toString());
		}
	}
	
	/**
	 * Formats a yuan value as whole part, two-digit fraction and 元, truncating rather than
	 * rounding. Example: 26.8 becomes 26.800001, part_a 26 and part_b 80, giving "26.80元"; 12.05
	 * gives part_b 5 and the ".0" branch, "12.05元".
	 */
	protected String format_price_value(double fValue){
		// a difference such as 56.80 - 10.00 is held as 46.7999...; truncating it must not drop a fen
		fValue += 0.000001;
		String str_return;
		long part_a;
		long part_b;
		// Below 1 only the fen part follows "0."; e.g. 0.5 gives part_b 50 and "0.50元".
		if(fValue < 1){
			part_b = (long)(fValue * 100.0 % 100.0);
			if(part_b > 9){
				str_return = "0." + part_b + "元";
			}else{
				str_return = "0.0" + part_b + "元";
			}
			
		}else{
			part_a = (long)fValue;
			part_b = (long)((fValue - (long)fValue) * 100.0 % 100.0);
			if(part_b > 9){
				str_return = "" + part_a + "." + part_b + "元";
			}else{
				str_return = "" + part_a + ".0" + part_b + "元";
			}
		}
		return str_return;
	}
	
}
