/*
 * A list adapter that shows one TextView per collected goods row, built from the row's title and,
 * once known, its commission rate. The rows and their goods ids are public lists filled by the
 * caller. set_fanli_infor writes rates into the rows in place and does not notify the list, so the
 * caller must call notifyDataSetChanged to redraw.
 */
package busy.ranshine.yijuantong.frame.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 淘宝收藏页的商品列表：mRows 为从网页解析出的商品行，mGoodslist 为其商品号；
 * set_fanli_infor 把返利查询的结果并入各行。
 */
public class WebviewPageCollectionAdapter extends BaseAdapter {

	public List<Map<String, Object>> mRows = new ArrayList<Map<String, Object>>();
	public List<String> mGoodslist = new ArrayList<String>();
	private Context mContext;

	public WebviewPageCollectionAdapter(Context context) {
		mContext = context;
	}

	/** 返利结果 arr[] 与 mRows 按顺序对应，取其 commission_rate */
	public boolean set_fanli_infor(JSONObject json) throws Exception {
		// A null object or any result other than "success" returns false without touching rows;
		// getString throws if the result key is missing.
		if (json == null || !"success".equals(json.getString("result")))
			return false;
		JSONArray arr = json.getJSONArray("arr");
		// Stops at the shorter of the two lists, so extra entries on either side are ignored; for
		// example, 5 results and 3 rows update 3 rows.
		for (int i = 0; i < arr.length() && i < mRows.size(); i++) {
			mRows.get(i).put("commission_rate", arr.getJSONObject(i).getString("commission_rate"));
		}
		// Returns true whenever the server sent at least one entry, even if no row was updated.
		return arr.length() > 0;
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public Object getItem(int position) {
		return mRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		Map<String, Object> data = mRows.get(position);
		String text = String.valueOf(data.get("title"));
		if (data.get("commission_rate") != null)
			text += "  返利 " + data.get("commission_rate");
		row.setText(text);
		return row;
	}
}
