/*
 * Shows the category list and opens one screen per row. Row titles come from a string array
 * resource, and a row's position indexes both that array and the pages table, so tapping position
 * p starts pages[p]. Two targets get a "name" extra before they start. Any failure during setup is
 * logged and written to file, so the screen may be left only partly built.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;

import net.jallarex.yijuantong.R;

/**
 * 分类页（第二个标签）：栏目列表，标题来自 R.array.categories，每行打开一个栏目页面。
 */
public class main_account_homepage extends Activity {
	// 与 R.array.categories 的顺序一一对应
	private static final Class<?>[] pages = {
		main_shangou_page.class, main_huodonghui_page.class, main_new_huodong_page.class, lsvw_youhuiquan_page.class,
		lsvw_youzheng_page.class, lsvw_youzheng_other_page.class, kuaiba_selsite_page.class, sundry_bidu_page.class,
		sundry_haoping.class, sundry_active_hot_detail.class, vip_register1.class, main_other_page.class };

	private ListView lvChannel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.lsvw_account_homepage);

			// Declared final so the click listener can read it. Its length must match
			// pages.length, because a row past the end of pages would throw when tapped.
			final String[] titles = getResources().getStringArray(R.array.categories);
			lvChannel = (ListView) findViewById(R.id.lvChannel);
			lvChannel.setAdapter(new ArrayAdapter<String>(this, R.layout.lsvw_account_homepage_item, titles));
			lvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(main_account_homepage.this, pages[position]);
					// Targets are compared by class identity. Tapping position 5 opens the
					// other-page target with that row's own title as "name", while the site
					// selector always receives the fixed value "startname".
					if (pages[position] == lsvw_youzheng_other_page.class) {
						intent.putExtra("name", titles[position]);
					} else if (pages[position] == kuaiba_selsite_page.class) {
						intent.putExtra("name", "startname");
					}
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}
}
