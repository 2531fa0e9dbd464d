// Stand-in for the wheel widget's change listener (the Android Wheel widget copied into android.wheel.test),
// which is not in this checkout. Called members only.
package android.wheel.test;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
