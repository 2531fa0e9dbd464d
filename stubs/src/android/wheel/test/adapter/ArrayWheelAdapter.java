// Stand-in for the wheel widget's array adapter (the Android Wheel widget copied into android.wheel.test),
// which is not in this checkout. Called members only: one text item per array element.
package android.wheel.test.adapter;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		// NO_RESOURCE yields a plain TextView in this stub; the library's yields none.
		super(context, NO_RESOURCE, NO_RESOURCE);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return items[index].toString();
	}
}
