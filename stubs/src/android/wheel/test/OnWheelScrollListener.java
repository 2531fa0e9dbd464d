// Stand-in for the wheel widget's scroll listener (the Android Wheel widget copied into android.wheel.test),
// which is not in this checkout. Called members only.
package android.wheel.test;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
