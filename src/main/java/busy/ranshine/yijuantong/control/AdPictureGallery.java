/*
 * A Gallery that, once setImageActivity is called, listens for item selection and tells the
 * hosting page which navigation point to light. The position is reduced modulo the number of ads.
 * That count comes from the server bitmap list when it holds any, otherwise from the built-in
 * list. Nothing happens unless the host is a main_new_official_page.
 */
package busy.ranshine.yijuantong.control;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import busy.ranshine.yijuantong.frame.adapter.OfficialPageTagitemAdapter;
import busy.ranshine.yijuantong.frame.main_new_official_page;

/**
 * 首页的广告画廊；setImageActivity 记下所在的页面，换到哪张广告就点亮页面上对应的导航点。
 */
public class AdPictureGallery extends Gallery {

	private Activity imageActivity;

	public AdPictureGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdPictureGallery(Context context) {
		super(context);
	}

	public void setImageActivity(Activity activity) {
		imageActivity = activity;
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 画廊循环显示, 导航点与 initHuaCeNavigate 一样按广告张数计
				int size = OfficialPageTagitemAdapter.newAdsImageList.size() > 0 ? OfficialPageTagitemAdapter.newAdsImageList.size() : OfficialPageTagitemAdapter.oldAdsImageList.size();
				// Example: with 3 ads, position 7 lights point 1. A size of zero is skipped, so
				// the modulo never divides by zero.
				if (size > 0 && imageActivity instanceof main_new_official_page)
					((main_new_official_page) imageActivity).changePointView(position % size);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
