// Stand-in for the wheel widget's text adapter (the Android Wheel widget copied into android.wheel.test),
// which is not in this checkout. Called members only: an item is the inflated item layout (or a plain
// TextView when there is none) showing getItemText.
package android.wheel.test.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
	/** 没有布局 / 文字控件 */
	protected static final int NO_RESOURCE = 0;

	protected Context context;
	private int itemResource;
	private int textSize = 18;

	/**
	 * itemTextResource is ignored, unlike the library, which finds that TextView in the inflated
	 * layout; here only a TextView root gets the text.
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = cachedView;
		if (view == null) {
			if (itemResource == NO_RESOURCE) {
				view = new TextView(context);
			} else {
				view = LayoutInflater.from(context).inflate(itemResource, parent, false);
			}
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			text.setText(getItemText(index));
			text.setTextSize(textSize);
			text.setGravity(Gravity.CENTER);
		}
		return view;
	}
}
