// Stand-in for the android-wheel OnWheelChangedListener: told when the wheel's current item changes.
package com.fenvatix.ui.wheel;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
