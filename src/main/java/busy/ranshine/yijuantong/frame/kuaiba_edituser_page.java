/*
 * A passenger entry screen that collects name, sex, passenger type, document type, document number
 * and mobile, checks them, and sends them as a JSON GET request through the async loader inherited
 * from asynload_general_activity. On a successful reply it returns the new record to the calling
 * activity. onCreate inflates the layout and then postCreateWnd finds the views and wires the
 * pickers. The submit listener runs validate and then loadData, and the reply comes back in
 * asynload_event_update_json, which closes the progress dialog the listener opened. The
 * passenger-type and document-type pickers check each other, so they refuse any choice that would
 * pair 儿童 with 二代身份证.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
 * Relies on the base class for progressDialog and add_task_to_asynload, and overrides its JSON
 * reply callback to handle the add result.
 */
public class kuaiba_edituser_page extends asynload_general_activity {
	/**
	 * Application object cast to KeeperSundrySetting; only its uid is read, when the request
	 * string is built.
	 */
	private KeeperSundrySetting app;
	private EditText editName;// 姓名
	/**
	 * tvSex, tvPeoCls and tvCardCls get text only from the picker dialogs below, and validate and
	 * loadData read that text as the chosen value.
	 */
	private TextView tvSex;// 性别
	private TextView tvPeoCls;// 旅客类型
	private TextView tvCardCls;// 证件类型
	private EditText editCardNum;// 证件号码
	private EditText editPhone;// 电话
	private EditText editTel;// 固定电话
	private Button ivSubmit;
	private String sex;
	private String cardClass;
	private String peopleClass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Registered again in onResume, so the setting follows the activity each time it
			// returns to the front.
			KeeperApplicationActivity.SetMainActivity(this);
			app = (KeeperSundrySetting) this.getApplication();
			View m_vwThe = getLayoutInflater().inflate(R.layout.kuaiba_edit_user, null);
			this.setContentView(m_vwThe);
			// Must run after setContentView, because findViewById searches the content view that
			// was just set.
			postCreateWnd();
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}

	private void postCreateWnd() {
		try {

			editName = (EditText) findViewById(R.id.editname);
			// 性别
			tvSex = (TextView) findViewById(R.id.editsex);
			// Sex picker: it opens a two-option dialog whose views reuse the people and children
			// ids, and the choice writes 男 or 女 into tvSex.
			tvSex.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Dialog uDialog = new general_buy_dialog(kuaiba_edituser_page.this,
							R.style.kuaiba_item_Dialog);
					uDialog.setContentView(R.layout.kuaiba_selsexcls_dialog);
					final TextView people = (TextView) uDialog.findViewById(R.id.people);
					final TextView children = (TextView) uDialog.findViewById(R.id.children);
					// Touching outside does not close the dialog; choosing an option dismisses it.
					uDialog.setCanceledOnTouchOutside(false); // disable outside touch cancel
					uDialog.show();
					people.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							tvSex.setText("男");
							uDialog.dismiss();

						}
					});

					children.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							tvSex.setText("女");
							uDialog.dismiss();
						}
					});

				}
			});

			// 旅客类型
			tvPeoCls = (TextView) findViewById(R.id.editpeoCls);
			// 证件类型
			tvCardCls = (TextView) findViewById(R.id.editCardClass);
			// Document-type picker with four options: 二代身份证, 港澳通行证, 台湾通行证 and 护照.
			tvCardCls.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Dialog uDialog = new general_buy_dialog(kuaiba_edituser_page.this,
							R.style.kuaiba_item_Dialog);
					uDialog.setContentView(R.layout.kuaiba_selcardcls_dialog);
					final TextView people = (TextView) uDialog.findViewById(R.id.people);
					final TextView children = (TextView) uDialog.findViewById(R.id.children);
					final TextView student = (TextView) uDialog.findViewById(R.id.student);
					final TextView canjun = (TextView) uDialog.findViewById(R.id.canjun);
					uDialog.setCanceledOnTouchOutside(false); // disable outside touch cancel
					uDialog.show();
					people.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// If the passenger type already reads 儿童, the ID-card choice is
							// refused with a toast. The dialog stays open so another type can be
							// picked.
							if(tvPeoCls.getText().toString().equals("儿童")){
								Toast.makeText(kuaiba_edituser_page.this.getApplicationContext(), "请选择正确的乘车人证件类型或重新选择乘车人类型，儿童不支持二代身份证类型！",
										Toast.LENGTH_LONG).show();
							}else{
							
							tvCardCls.setText("二代身份证");
							uDialog.dismiss();
							}
						}
					});

					children.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							tvCardCls.setText("港澳通行证");
							uDialog.dismiss();
						}
					});

					student.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							tvCardCls.setText("台湾通行证");
							uDialog.dismiss();
						}
					});

					canjun.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							tvCardCls.setText("护照");
							uDialog.dismiss();
						}
					});
				}
			});

			

			//证件号码
			editCardNum = (EditText) findViewById(R.id.editCardNumber);
			// Passenger-type picker. Its listener is attached after editCardNum is looked up, but
			// it only runs on a later click, so that order has no effect.
			tvPeoCls.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Dialog uDialog = new general_buy_dialog(kuaiba_edituser_page.this,
							R.style.kuaiba_item_Dialog);
					uDialog.setContentView(R.layout.kuaiba_selprocls_dialog);
					final TextView people = (TextView) uDialog.findViewById(R.id.people);
					final TextView children = (TextView) uDialog.findViewById(R.id.children);
					final TextView student = (TextView) uDialog.findViewById(R.id.student);
					final TextView canjun = (TextView) uDialog.findViewById(R.id.canjun);
					uDialog.setCanceledOnTouchOutside(false); // disable outside touch cancel
					uDialog.show();
					people.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							tvPeoCls.setText("成人");
							uDialog.dismiss();
						}
					});

					children.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Mirror of the document-picker guard: 儿童 is refused while the
							// document type reads 二代身份证.
							if(tvCardCls.getText().toString().equals("二代身份证")){
								Toast.makeText(kuaiba_edituser_page.this.getApplicationContext(), "请选择正确的乘车人类型或重新选择乘车人的证件类型，儿童不支持二代身份证类型！",
										Toast.LENGTH_LONG).show();
							}else{
							tvPeoCls.setText("儿童");
							uDialog.dismiss();
							}
						}
					});

					student.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							tvPeoCls.setText("学生");
							uDialog.dismiss();
						}
					});

					canjun.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tvPeoCls.setText("残军");
							uDialog.dismiss();
						}
					});
				}
			});

			editPhone = (EditText) findViewById(R.id.editphone);
			editTel = (EditText) findViewById(R.id.edittel);

			// 按钮
			ivSubmit = (Button) findViewById(R.id.ivSubmit);
			// Submitting runs validate first; a request is sent only when every check passes.
			ivSubmit.setOnClickListener(new SubmitClickListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only name, card number, the child flag and mobile go into the request, the typed values
	 * URL-encoded. AdultOrChild is "yes" only when the passenger type reads 儿童.
	 */
	private void loadData() throws IOException {
		String name = editName.getText().toString().trim();
		String cardNumber = editCardNum.getText().toString().trim();
		String isChidle = "no";
		if ((tvPeoCls.getText().toString()).equals("儿童")) {
			isChidle = "yes";
		} else {

			isChidle = "no";
		}
		String mobile = editPhone.getText().toString().trim();
		String req = "uid=" + app.uid + "&title=" + URLEncoder.encode(name, "UTF-8") + "&idcard=" + URLEncoder.encode(cardNumber, "UTF-8") + "&AdultOrChild=" + isChidle
				+ "&mobile=" + URLEncoder.encode(mobile, "UTF-8");
		// Sends the request as a JSON GET with task id -1 to the idcardadd CGI address followed by
		// the query string. For example, the name 张三 is sent as title=%E5%BC%A0%E4%B8%89. Sex,
		// document type and the landline field are not included. The reply arrives in
		// asynload_event_update_json.
		add_task_to_asynload(-1L, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET,
				CHelperMisc.getHostCgi("idcardadd") + req, "", false);
	}

	/**
	 * Checks the fields in screen order: name, sex, document type, document number, passenger
	 * type, mobile. The first empty or malformed field sets message and returns false at once.
	 */
	private boolean validate() {
		String message = "";
		boolean result = true;
		try {
			String name = editName.getText().toString().trim();
			if (name.length() == 0) {
				message = "请填写旅客姓名!";
				result = false;
				return result;
			}
			String tvSexName = tvSex.getText().toString().trim();
			if (tvSexName.length() == 0) {
				message = "请选择旅客性别!";
				result = false;
				return result;
			}
			String propleCard = tvCardCls.getText().toString().trim();
			if (propleCard.length() == 0) {
				message = "请选择旅客的证件类型!";
				result = false;
				return result;
			}
			String cardNumber = editCardNum.getText().toString().trim();
			if (cardNumber.length() == 0) {
				message = "请填写旅客证件号码!";
				result = false;
				return result;
			} else if (propleCard.equals("二代身份证")) {
				if (!Util.isIdcard(cardNumber)) {
				
					message = "请填写正确的身份证号码!";
					result = false;
					return result;
				}
				if (!Util.verify(cardNumber)) {
					message = "请填写正确的身份证号码!";
					result = false;
					return result;
				}
			}
			String peopleCls = tvPeoCls.getText().toString().trim();
			if (peopleCls.length() == 0) {
				message = "请选择旅客类型!";
				result = false;
				return result;
			}
			String mobiles = editPhone.getText().toString().trim();
			if (mobiles.length() == 0) {
				message = "请填写旅客手机号码!";
				result = false;
				return result;
			} else {
				// A mobile that is present must also pass Util.isMobileNO.
				if (!Util.isMobileNO(mobiles)) {
					message = "请填写正确的手机号码";
					result = false;
					return result;
				}
			}

		} catch (Exception e) {
			Log.e(this.getClass().getName(), "validate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "validate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "validate ==>" + e1.getMessage());
			}
			return result;
		} finally {
			// finally runs after each early return inside try, so this one place shows the toast
			// for whichever check failed.
			if (!result) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Back button handler; finish without setResult leaves the caller with Android's default
	 * RESULT_CANCELED.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			KeeperApplicationActivity.SetMainActivity(this);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "  " + "onResume ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "onResume ==>" + e1.getMessage());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class SubmitClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if (validate()) {
					// Indeterminate and cancelable progress dialog, opened before the request and
					// dismissed first thing in the reply handler. The IOException that loadData
					// declares is caught below.
					progressDialog = ProgressDialog.show(kuaiba_edituser_page.this, "添加旅客", "正在添加旅客...", true, true);
					loadData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles only replies whose response is idcard_add. A missing key falls back to the string
	 * null_json, which matches neither expected value, so such replies return false with no toast.
	 */
	@Override
	protected boolean asynload_event_update_json(CNetTaskItem task) {
		try {
			progressDialog.dismiss();
			JSONObject json_base = task.m_json_the;
			String response = "null_json";
			if (null != json_base && json_base.has("response")) {
				response = json_base.getString("response");
			}
			if (response.equals("idcard_add")) {
				String result = "null_json";
				if (null != json_base && json_base.has("result")) {
					result = json_base.getString("result");
				}
				if (result.equals("success")) {
					// Success needs an arr object holding id; if it is missing, getJSONObject
					// throws and the catch below logs it.
					String id = json_base.getJSONObject("arr").getString("id");
					Toast.makeText(getApplicationContext(), "添加联系人成功！", Toast.LENGTH_SHORT).show();
					String name = editName.getText().toString().trim();
					String cardNumber = editCardNum.getText().toString().trim();
					String phone = editPhone.getText().toString().trim();
					// Child flag recomputed by the same rule as loadData, so the caller receives
					// the value that was sent.
					String ischild = "no";
					if ((tvPeoCls.getText().toString()).equals("儿童")) {
						ischild = "yes";
					} else {
						ischild = "no";
					}
					// For example, the reply
					// {"response":"idcard_add","result":"success","arr":{"id":"12"}} returns
					// extras id=12 with the name, idcard, isChild and phone taken from the views,
					// under RESULT_OK.
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					intent.putExtra("idcard", cardNumber);
					intent.putExtra("isChild", ischild);
					intent.putExtra("phone", phone);
					setResult(RESULT_OK, intent);
					finish();
					return true;
				} else {
					// Any result other than success shows a failure toast and keeps the screen
					// open for another try.
					Toast.makeText(getApplicationContext(), "添加联系人失败!", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "run_in_back_thread_copy_data_to_ui_item ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>" + e1.getMessage());
			}
		}
		return false;
	}

}
