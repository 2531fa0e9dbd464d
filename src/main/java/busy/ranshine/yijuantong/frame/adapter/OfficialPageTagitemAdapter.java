/*
 * Supplies images to the home-page ad gallery from shared static lists that other code fills. The
 * count is effectively unbounded, and each position is mapped into the current list modulo its
 * size, so the gallery can scroll endlessly. Server bitmaps are used only once every expected one
 * has arrived; until then the three bundled drawables are shown.
 */
package busy.ranshine.yijuantong.frame.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.jallarex.yijuantong.R;

/**
 * 首页广告画廊的适配器。服务器的广告图片全部到齐时（newAdsImageList 共 adsLength 张）显示它们，
 * 否则显示内置的默认广告。列表可循环滚动。
 */
public class OfficialPageTagitemAdapter extends BaseAdapter {

	/** 服务器广告数 */
	public static int adsLength = 0;
	/**
	 * Filled outside this class as downloads finish; getView compares its size with adsLength to
	 * decide which set to show.
	 */
	public static List<Bitmap> newAdsImageList = new ArrayList<Bitmap>();
	public static List<String> newAdsUrlList = new ArrayList<String>();
	/** 内置默认广告，图片与链接一一对应 */
	public static List<Integer> oldAdsImageList = new ArrayList<Integer>();
	public static List<String> oldAdsUrlList = new ArrayList<String>();

	static {
		oldAdsImageList.add(R.drawable.life_ad);
		oldAdsImageList.add(R.drawable.desk_ad);
		oldAdsImageList.add(R.drawable.dou_ad);
		// Gives each bundled image an empty link so the image and link lists stay the same length.
		for (int i = 0; i < oldAdsImageList.size(); i++) {
			oldAdsUrlList.add("");
		}
	}

	private Context mContext;

	public OfficialPageTagitemAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE lets the gallery behave as a loop; getItem and getItemId simply echo
		// the position.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		// Example: adsLength 4 with only 3 bitmaps loaded falls back to the bundled images, and
		// position 10 then shows 10 % 3 = 1, the second drawable.
		if (adsLength > 0 && adsLength == newAdsImageList.size()) {
			image.setImageBitmap(newAdsImageList.get(position % newAdsImageList.size()));
		} else {
			image.setImageResource(oldAdsImageList.get(position % oldAdsImageList.size()));
		}
		return image;
	}
}
