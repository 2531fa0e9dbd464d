/*
 * Adapts a list of string-keyed maps into rows of a list view, one map per row. getView inflates a
 * row layout only when no recycled view is passed in, caches its child views in a ListItemView
 * stored as the view's tag, then fills the icon, name, shortened address and telephone from the
 * map at that position. The adapter keeps the caller's list reference, so changes to that list
 * show on the next redraw.
 */
package android.wheel.test.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.jallarex.yijuantong.R;

public class ListViewAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Map<String, Object>> list;
	private Context context;

	/**
	 * Holds a row's child views so findViewById runs only when a row is first inflated, not on
	 * each reuse.
	 */
	public final class ListItemView { // 自定义控件集合
		public ImageView ivIcon;
		public TextView txtName;
		public TextView txtaddress;
		public TextView txtPrice;
		public TextView txtPricetext;
	}

    public ListViewAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        layoutInflater =LayoutInflater.from(context);
        this.list = list;
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ListItemView lv = null;
		// A null convertView means no recycled row is available; otherwise the tag set below
		// already holds the cached holder.
		if (convertView == null) {
			lv = new ListItemView();
			// 获取列表项布局文件的视图
			convertView = layoutInflater.inflate(R.layout.screen_surround_list_item, null);
			// 获取控件对象
			lv .ivIcon = (ImageView) convertView.findViewById(R.id.ivMarkerIcon);
			lv.txtName = (TextView) convertView.findViewById(R.id.txtName);
			lv.txtaddress = (TextView) convertView.findViewById(R.id.txtaddress);
			lv.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
			lv.txtPricetext = (TextView) convertView.findViewById(R.id.txtPricetext);
			Log.e(this.getClass().getName(), "ontestmyadapter 11111==>");
			// 设置控件集到convertView
			convertView.setTag(lv);
		} else {
			lv = (ListItemView) convertView.getTag();
		}
		// 设置显示的图片，为ImageView设置为图片
		lv.ivIcon.setBackgroundResource((Integer) list.get(position).get("icon_id"));
		Log.e(this.getClass().getName(), "ontestmyadapter 14441==>" + list.get(position).get("name"));
		Log.e(this.getClass().getName(), "ontestmyadapter 14441==>" + list.get(position).get("address"));
		Log.e(this.getClass().getName(), "ontestmyadapter 14441==>" + list.get(position).get("telephone"));
		if(position >= 0 && position < list.size())
		{
			String address = list.get(position).get("address").toString();
			// Addresses over 14 characters are cut and marked; a 20-character address becomes its
			// first 14 characters plus "...", 17 in all.
			if(address.length() > 14)
			{
				address = address.substring(0, 14) + "...";
			}
			// Name and telephone must be Strings or null, since the cast fails on other types.
			lv.txtName.setText((String) list.get(position).get("name"));
			lv.txtaddress.setText(address);
			lv.txtPrice.setText((String) list.get(position).get("telephone"));
		}
		return convertView;
        
    }
}
