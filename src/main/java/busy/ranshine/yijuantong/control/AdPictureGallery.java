package busy.ranshine.yijuantong.control;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页的广告画廊；setImageActivity 记下所在的页面。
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
	}
}
