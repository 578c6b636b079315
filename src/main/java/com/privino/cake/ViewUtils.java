/*
 * Static helpers for dp-to-pixel conversion, for showing and hiding the soft keyboard, and for a
 * horizontal shake animation.
 */
package com.privino.cake;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ViewUtils {

    /**
     * Adds 0.5 and then truncates, which rounds positive values to the nearest pixel: 3 dp at
     * scale 1.5 gives 4.5 + 0.5 = 5 px.
     */
    public static int dpToPxWithScale(float dp, float scale) {
        return (int) (dp * scale + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float scale = metrics.density;
        return dpToPxWithScale(dp, scale);
    }

    public static void showSoftKeyboard(Activity activity,
                                        EditText targetView) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Focus is requested first so the input method attaches to this view.
        targetView.requestFocus();
        imm.showSoftInput(targetView, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus or the focused view has no window token.
        if (activity.getCurrentFocus() != null
                && activity.getCurrentFocus().getWindowToken() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
    }

    public static void shakeView(View view) {
        shakeView(view, 3, 600);
    }

    /**
     * The interpolator maps time t to sin(2π·cycles·t), so the view swings between -10 and +10 px.
     * With times 3 it makes 7 cycles over 600 ms, and because the count of cycles is whole, the
     * view ends where it started.
     */
    public static void shakeView(View view, int times, long duration) {
        /** cycles times */
        CycleInterpolator cycleInterpolator = new CycleInterpolator(times * 2 + 1);
        /** x轴方向左右摇晃10个像素 */
        TranslateAnimation translate = new TranslateAnimation(0.0f, 10.0f, 0.0f, 0.0f);
        translate.setDuration(duration);
        translate.setInterpolator(cycleInterpolator);
        view.startAnimation(translate);
    }
}
