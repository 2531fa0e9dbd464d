/*
 * Shows a search page with a keyword box and a grid of search terms fetched from the server, each
 * term drawn in its own text and background colour. onCreate inflates the layout, postCreateWnd
 * wires the views, and loadData queues an asynchronous JSON request whose reply arrives later in
 * asynload_event_update_json. That reply is written to a file, the shared lists are reloaded and
 * the grid is redrawn. The grid adapter keeps no rows of its own: both it and the grid click
 * handler read the static KeeperSundrySetting.itemList, which is the state they share. Typing a
 * keyword or tapping a term opens goodslist_tuangou_search_category with the text under the extra
 * "name".
 */
package busy.ranshine.yijuantong.frame;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.jallarex.yijuantong.R;

import org.json.JSONObject;

public class tuangou_search_page extends asynload_general_activity {

	/**
	 * Application object, cast to the app's own type; it supplies the package name and release
	 * version sent in the request.
	 */
	private KeeperSundrySetting app;
	private GridView searchGridview;
	private HotAdapter adapter;
	private EditText searchTxt;
	private TextView txtBtn;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any failure while building the page is logged and appended through FileUtil.saveToFile
		// instead of crashing, which can leave the page only partly built.
		try {
			super.onCreate(savedInstanceState);

			// Android requires requestWindowFeature to come before setContentView, which is called
			// a few lines below; in the other order it throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			KeeperApplicationActivity.SetMainActivity(this);

			LayoutInflater m_inflater = getLayoutInflater();

			app = (KeeperSundrySetting) getApplicationContext();

			View m_vwThe = m_inflater.inflate(R.layout.kuaiba_search, null);

			setContentView(m_vwThe);

			// Views and the adapter are set up before the request is queued, so the adapter exists
			// before a reply can call notifyDataSetChanged on it.
			postCreateWnd();
			loadData();

		} catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}

	}

	
	private void postCreateWnd(){
		try {
			this.searchTxt = (EditText)findViewById(R.id.searchTxt);
			this.txtBtn = (TextView)findViewById(R.id.searchBtn);
			this.txtBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						// Trimming makes input made only of spaces count as empty, so it shows the
						// toast instead of opening a search.
						String name = searchTxt.getText().toString().trim();
						if(name!=null&&name.length()>0){
							Intent intent =new Intent(tuangou_search_page.this, goodslist_tuangou_search_category.class);
							intent.putExtra("name", name);
							startActivity(intent);
							
						}else{
							Toast.makeText(getApplicationContext(), "请输入搜索的关键字", Toast.LENGTH_SHORT).show();
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
			
			this.searchGridview = (GridView)findViewById(R.id.searchGridview);
			this.adapter = new HotAdapter(getApplicationContext());
			this.searchGridview.setAdapter(this.adapter);
			this.searchGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					try {
						Intent intent =new Intent(tuangou_search_page.this, goodslist_tuangou_search_category.class);
						// The position indexes the same static list the adapter draws, so the
						// tapped cell and the search term match. If that list shrank after
						// drawing, the lookup throws, the exception is printed and nothing opens.
						String name=(String) KeeperSundrySetting.itemList.get(position).get("title");
						intent.putExtra("name", name);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadData() throws Exception {
		try {
			// With package name "x" and version "1" this gives "app=x&ver=1". It is appended to
			// the getHostCgi result with no separator, so that base string has to carry its own.
			String reqs = "app=" + app.s_str_product_package_name + "&ver="
					+ app.s_str_product_release_ver;
			// The request is only queued here; its reply arrives later in
			// asynload_event_update_json.
			add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET,
					CHelperMisc.getHostCgi("buyhotshop") + reqs, "", false);
		} catch (Exception e) {
			Log.e(getClass().getName(), "loadData ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "loadData ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "loadData ==>" + e1.getMessage());
			}
		}
	}

	@Override
	protected boolean asynload_event_update_json(CNetTaskItem task_the) {
		try {
			// A null reply leaves "null_json", which never equals "success", so nothing is cached.
			// A reply without a "result" key throws, and the exception is logged below.
			String result = "null_json";
			JSONObject json_base = task_the.m_json_the;
			if (json_base == null) {
				result = "null_json";
			} else {
				result = json_base.getString("result");
			}
			// Only a successful reply overwrites searchhotshop.txt, and the grid shows it at once.
			if(result.equals("success")){
				FileUtil.saveContentToFile("searchhotshop.txt", json_base.toString());
				KeeperSundrySetting.load_cached_lists();
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.e(getClass().getName(),
					"run_in_back_thread_copy_data_to_ui_item ==>"
							+ e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()
						+ "."
						+ "run_in_back_thread_copy_data_to_ui_item ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),
						"run_in_back_thread_copy_data_to_ui_item ==>"
								+ e1.getMessage());
			}
		}
		// Returns false in every case, whether or not the reply was used.
		return false;
	}


	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	/**
	 * Only the view with id backBtn closes the page; clicks from any other view are ignored.
	 */
	public void click(View target) {
		if (target.getId() == R.id.backBtn) {
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// The call from onCreate is repeated here, so it is made again each time the page
			// comes back to the front.
			KeeperApplicationActivity.SetMainActivity(this);
		} catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "  " + "onResume ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),
						"onResume ==>" + e1.getMessage());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * 服务器端返回的内容封装适配器
	 * */
	class HotAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		Context mContext;
		List<Map<String, Object>> list;

		public HotAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// The count is read from the static list on every call, so the grid follows
			// load_cached_lists without copying any rows.
			return KeeperSundrySetting.itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return KeeperSundrySetting.itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			huodongHolder holder = null;
			try {
				if (convertView == null) {
					holder = new huodongHolder();
					convertView = mInflater.inflate(
							R.layout.lsvw_firstsearch_item, null);
					holder.itemtv = (TextView) convertView.findViewById(R.id.newsearchitem);
					convertView.setTag(holder);
				} else {
					holder = (huodongHolder) convertView.getTag();
				}
				Map<String, Object> map = KeeperSundrySetting.itemList.get(position);

				String txt = (String) map.get("title");
				// "image" holds two parts split on ";", each read after its first "=". For
				// example, "p=FF3300;q=FFFFFF" gives background "#FF3300" and text "#FFFFFF".
				String[] image = map.get("image").toString().split(";");

				holder.itemtv.setText(txt);
				// If a part has no "=", indexOf returns -1 and substring(0) keeps the whole part.
				// A value with only one part throws on image[1], after the title has already been
				// set.
				int a=image[0].indexOf("=");
				image[0]=image[0].substring(a+1);
				a=image[1].indexOf("=");

				image[1]=image[1].substring(a+1);
				String textcolor="#"+ image[1];
				String bkColor="#"+ image[0];

				// parseColor throws on a malformed colour. The exception is caught, so the cell
				// keeps its title but may keep the colours from the row it last showed.
				holder.itemtv.setTextColor(Color.parseColor(textcolor));
				holder.itemtv.setBackgroundColor(Color.parseColor(bkColor));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Holds the cell's TextView in the view tag, so recycled cells skip findViewById.
	 */
	class huodongHolder {
		TextView itemtv;
	}
}
