/*
 * Presents nine category entries and returns the tapped one to the caller. init makes this
 * activity the click listener for every entry. onClick maps the view id to a Chinese category
 * label, puts it under "type" in a result Intent with code 1001, and finishes. Setup failures in
 * onCreate are caught, logged and appended through FileUtil rather than crashing the screen, and
 * the Umeng calls in onPause and onResume bracket each visible period.
 */
package com.amap.apis.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.wheel.test.adapter.ListViewAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import busy.ranshine.yijuantong.tool.FileUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.jallarex.yijuantong.R;

/**
 * 商品分类选择页面
 */
public class SurroundGoodsTypeActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Each layout is one tappable category row, and the ids looked up in init are the ones onClick
	 * switches on.
	 */
	private LinearLayout llyAllType;
	private LinearLayout llyFoodType;
	private LinearLayout llyFreashType;
	private LinearLayout llyCoffeeType;
	private LinearLayout llyKTVType;
	private LinearLayout llyGameType;
	private LinearLayout llyBeautyType;
	private LinearLayout llyHotelType;
	private LinearLayout llyMovieType;

	private ListView list;
	private TextView txtyhqnumber;

	private Double lati = null;
	private Double longi = null;

	private ListViewAdapter listViewAdapter;

	private List<Map<String, Object>> surround_source_m_sheet = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception from inflating the layout or from init, such as a missing view causing a
		// NullPointerException, leaves the activity open with whatever listeners were already
		// attached.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.screen_surround_menu);
			init();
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
	 * Looks up the type entries and registers this activity as their click listener.
	 */
	public void init() {
		// Must run after setContentView, because findViewById searches the inflated layout and
		// returns null before it exists.
		llyAllType = (LinearLayout) findViewById(R.id.llyAllType);
		llyFoodType = (LinearLayout) findViewById(R.id.llyFoodType);
		llyFreashType = (LinearLayout) findViewById(R.id.llyFreashType);
		llyCoffeeType = (LinearLayout) findViewById(R.id.llyCoffeeType);
		llyKTVType = (LinearLayout) findViewById(R.id.llyKTVType);
		llyGameType = (LinearLayout) findViewById(R.id.llyGameType);
		llyBeautyType = (LinearLayout) findViewById(R.id.llyBeautyType);
		llyHotelType = (LinearLayout) findViewById(R.id.llyHotelType);
		llyMovieType = (LinearLayout) findViewById(R.id.llyMovieType);

		llyAllType.setOnClickListener(this);
		llyFoodType.setOnClickListener(this);
		llyFreashType.setOnClickListener(this);
		llyCoffeeType.setOnClickListener(this);
		llyKTVType.setOnClickListener(this);
		llyGameType.setOnClickListener(this);
		llyBeautyType.setOnClickListener(this);
		llyHotelType.setOnClickListener(this);
		llyMovieType.setOnClickListener(this);
	}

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

	/**
	 * Returns the chosen type to the caller (result code 1001) and closes.
	 */
	@Override
	public void onClick(View v) {
		// The caller receives the label in the "type" extra along with result code 1001, and
		// setResult comes before finish so the result is in place when the activity closes.
		Intent i = new Intent();
		String type = "";
		// A click on any other view matches no case, so no result is set and the activity stays
		// open; the all-types entry returns the generic label "分类".
		switch (v.getId()) {
		case R.id.llyAllType:
			type = "分类";
			i.putExtra("type", type);
			setResult(1001, i);
			finish();
			break;
		case R.id.llyFoodType:
			type = "美食";
			i.putExtra("type", type);
			setResult(1001, i);
			finish();
			break;
		case R.id.llyCoffeeType:
			type = "咖啡厅";
			i.putExtra("type", type);
			setResult(1001, i);
			finish();
			break;
		case R.id.llyKTVType:
			type = "KTV";
			i.putExtra("type", type);
			setResult(1001, i);
			finish();
			break;
		case R.id.llyGameType:
			type = "游乐游艺";
			i.putExtra("type", type);
			setResult(1001, i);
			finish();
			break;
		case R.id.llyFreashType:
			type = "水果生鲜";
			i.putExtra("type", type);
			setResult(1001, i);
			finish();
			break;
		case R.id.llyBeautyType:
			type = "丽人";
			i.putExtra("type", type);
			setResult(1001, i);
			finish();
			break;
		case R.id.llyHotelType:
			type = "酒店";
			i.putExtra("type", type);
			setResult(1001, i);
			finish();
			break;
		case R.id.llyMovieType:
			type = "电影院";
			i.putExtra("type", type);
			setResult(1001, i);
			finish();
			break;

		}

	}

}
