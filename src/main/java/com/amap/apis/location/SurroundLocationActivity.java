/*
 * Lists nearby businesses passed in the launching Intent and opens the page of the one chosen.
 * onCreate unpacks a SerializableMarker under "key" and a user id under "id". It then shows the
 * list through ListViewAdapter, puts its size in a counter, and wires up a back row and item
 * clicks. Item clicks read the same list the adapter shows, so click positions line up with rows.
 */
package com.amap.apis.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.wheel.test.adapter.ListViewAdapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import busy.ranshine.yijuantong.entity.SerializableMarker;
import busy.ranshine.yijuantong.frame.goods_detail_tuangou;
import busy.ranshine.yijuantong.tool.FileUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jallarex.yijuantong.R;

public class SurroundLocationActivity extends Activity{
	private ListView list;

	private Double lati = null;
	private Double longi = null;

	private ListViewAdapter listViewAdapter;

	private List<Map<String, Object>> surround_source_m_sheet = null;

	private TextView txtyhqnumber;

	private ImageView ibReback;
	private LinearLayout testback;

	private TextView txtVersionName;
	
	/**
	 * Stays empty unless the extras supply "id", and the value "-1" means no user id is appended
	 * to URLs.
	 */
	private String uid="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.screen_surround_list);
			list = (ListView) findViewById(R.id.surround_list);
			txtyhqnumber = (TextView) findViewById(R.id.txtyhqnumber);
			testback = (LinearLayout) findViewById(R.id.testback);
			// Everything below depends on the extras; any exception here is handled by the catch
			// at the end, which may leave the list unpopulated.
			Bundle bundle = getIntent().getExtras();
			SerializableMarker sm = (SerializableMarker) bundle
					.getSerializable("key");
			surround_source_m_sheet = sm.getSource_m_sheet();
			uid=bundle
					.getString("id");

			Log.e(this.getClass().getName(), "ontestmyintent44 ==>"
					+ surround_source_m_sheet.size());
			listViewAdapter = new ListViewAdapter(this, surround_source_m_sheet);
			list.setAdapter(listViewAdapter);
			// The count is concatenated with "" because setText(int) would treat the number as a
			// string resource id.
			txtyhqnumber.setText(surround_source_m_sheet.size()+"");
			testback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				/**
				 * Opens the clicked business page, appending the user id unless it is "-1".
				 */
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					HashMap<String, Object> goods = new HashMap<String, Object>();
					// arg2 is the row position, and each row map must carry a "business_url"
					// string.
					Map<String, Object> clickMap = surround_source_m_sheet
							.get(arg2);
					String click_url = (String) clickMap.get("business_url");
					Intent intent = new Intent(SurroundLocationActivity.this,goods_detail_tuangou.class);
					// For example, a url u with uid "42" becomes u?uid=42, while uid "-1" passes u
					// unchanged.
					if(uid.equals("-1"))
					{
						intent.putExtra("url",click_url);
					}else
					{
						intent.putExtra("url",click_url+"?uid="+uid);
					}
					
					startActivity(intent);

				}
			});

		} catch (Exception err) {
			Log.e(getClass().getName(), "onCreate ==>" + err.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()
						+ "."
						+ "onCreate ==>" + err.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			}
		}
	}

	/**
	 * Umeng analytics session tracking, paired with the call in onResume.
	 */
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
