/*
 * Bottom popup with year, month and day wheels for picking a birthday, which is reported to a
 * listener on submit. The constructor parses a year-month-day string into wheel positions and
 * sizes the day wheel from the chosen month. It also dims the activity window, which is restored
 * on dismissal. Any wheel change calls refreshDays. That method rebuilds the day wheel when the
 * month or year position has changed, clamps the day to the month's length, and turns the
 * positions into the year, month and day that submit reports. The calendar-type toggles stay
 * hidden, and the reported type is 0, or 1 when showChooseGongli is true and currGongli is false.
 */
package com.c.a.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.privino.cake.R;
import com.fenvatix.util.CommonUtils;
import com.fenvatix.ui.wheel.NumericWheelAdapter;
import com.fenvatix.ui.wheel.OnWheelChangedListener;
import com.fenvatix.ui.wheel.WheelView;

import java.util.Calendar;

public class SelectBirthdayPopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private String birthday;
    private int calendarType;
    private View contentView;
    private BirthdayWheelAdapter dayAdapter;
    private WheelView dayWheel;
    /**
     * The defaults for dayIndex, monthIndex and yearIndex are always replaced in the constructor,
     * because an empty birthday falls back to a built-in dash-separated value that is then parsed.
     */
    private int dayIndex = 14;
    private String[] dateLabels;
    private ViewFlipper flipper;
    /**
     * lastMonth and lastYear hold the wheel positions the day adapter was last built for;
     * refreshDays compares against them to decide whether to rebuild it.
     */
    private int lastMonth = -1;
    private int lastYear = -1;
    private OnBirthdaySelectListener listener;
    private WheelView monthWheel;
    private BirthdayWheelAdapter monthAdapter;
    private int monthIndex = 5;
    private View submitButton;
    private View cancelButton;
    public final String tag = "com.cn.tools.popwindow.SelectBirthday";
    private int yearIndex = 80;
    private BirthdayWheelAdapter yearAdapter;
    private WheelView yearWheel;

    public interface OnBirthdaySelectListener {
        void onBirthdaySelected(int year, int month, int day, int calendarType, int reserved);
    }

    private SelectBirthdayPopup(final Activity activity, String birthdy, boolean showChooseGongli, boolean currGongli) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        this.contentView = inflater.inflate(R.layout.birthday, null);
        View choose_birthday_group = this.contentView.findViewById(R.id.choose_birthday_group);
        final TextView choose_gongli = (TextView) choose_birthday_group.findViewById(R.id.choose_gongli);
        final TextView choose_nongli = (TextView) choose_birthday_group.findViewById(R.id.choose_nongli);
        LinearLayout choose_has_year = (LinearLayout) this.contentView.findViewById(R.id.choose_has_year);
        choose_gongli.setSelected(true);
        choose_gongli.setTextColor(Color.WHITE);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == choose_gongli) {
                    SelectBirthdayPopup.this.selectCalendarType(true);
                } else {
                    SelectBirthdayPopup.this.selectCalendarType(false);
                }
            }
        };
        choose_gongli.setOnClickListener(click);
        choose_nongli.setOnClickListener(click);
        // These stay hidden whatever showChooseGongli says.
        choose_gongli.setVisibility(View.GONE);
        choose_nongli.setVisibility(View.GONE);
        choose_has_year.setVisibility(View.GONE);
        this.flipper = new ViewFlipper(activity);
        this.flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.yearWheel = (WheelView) this.contentView.findViewById(R.id.year);
        this.monthWheel = (WheelView) this.contentView.findViewById(R.id.month);
        this.dayWheel = (WheelView) this.contentView.findViewById(R.id.day);
        this.submitButton = this.contentView.findViewById(R.id.submit);
        this.cancelButton = this.contentView.findViewById(R.id.cancel);
        this.submitButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                SelectBirthdayPopup.this.refreshDays(SelectBirthdayPopup.this.yearWheel, SelectBirthdayPopup.this.monthWheel, SelectBirthdayPopup.this.dayWheel);
            }
        };
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        if (TextUtils.isEmpty(birthdy)) {
            this.birthday = "2012-9-25";
        } else {
            this.birthday = birthdy;
        }
        if (this.birthday != null && this.birthday.contains("-")) {
            String[] birthday = this.birthday.split("-");
            // The year position is 100 minus the years between now and the birth year, which
            // matches an adapter starting 100 years back: a birth year 12 years back gives 100 -
            // 12 = 88. Month and day become zero-based, so month 3 and day 15 give 2 and 14. A
            // value with fewer than three dash-separated parts or a non-numeric part throws from
            // the constructor.
            this.yearIndex = 100 - (curYear - Integer.parseInt(birthday[0]));
            this.monthIndex = Integer.parseInt(birthday[1]) - 1;
            this.dayIndex = Integer.parseInt(birthday[2]) - 1;
        }
        // The date labels array must have at least three entries: index 0 labels years, 1 months
        // and 2 days.
        this.dateLabels = this.activity.getResources().getStringArray(R.array.date);
        this.monthAdapter = new BirthdayWheelAdapter(activity, 1, 12, this.monthIndex);
        this.monthAdapter.setTextType(this.dateLabels[1]);
        this.monthWheel.setViewAdapter(this.monthAdapter);
        this.monthWheel.setCurrentItem(this.monthIndex);
        // Recording the starting positions keeps the first refreshDays call from rebuilding the
        // day adapter that is built just below.
        this.lastMonth = this.monthIndex;
        this.monthWheel.addChangingListener(listener);
        // The year wheel runs from curYear - 100 to curYear + 100, so position p shows curYear -
        // 100 + p.
        this.yearAdapter = new BirthdayWheelAdapter(activity, curYear - 100, 100 + curYear, this.yearIndex);
        this.yearAdapter.setTextType(this.dateLabels[0]);
        this.yearWheel.setViewAdapter(this.yearAdapter);
        this.yearWheel.setCurrentItem(this.yearIndex);
        this.lastYear = this.yearIndex;
        this.yearWheel.addChangingListener(listener);
        // The day of month is set to 1 before the year and month change, so a current day such as
        // the 31st cannot roll a shorter month into the next one before its length is read.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, this.yearWheel.getCurrentItem() + calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, this.monthWheel.getCurrentItem());
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The adapter's current argument is always 0 here because the day was set to 1.
        this.dayAdapter = new BirthdayWheelAdapter(this.activity, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        this.dayAdapter.setTextType(this.dateLabels[2]);
        this.dayWheel.setViewAdapter(this.dayAdapter);
        this.dayWheel.setCurrentItem(this.dayIndex);
        // The initial refresh clamps the parsed day to the month's length and fills the year,
        // month and day fields with the values that submit reports.
        refreshDays(this.yearWheel, this.monthWheel, this.dayWheel);
        this.dayWheel.addChangingListener(listener);
        this.flipper.addView(this.contentView);
        this.flipper.setFlipInterval(6000000);
        setContentView(this.flipper);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // This transparent background is later replaced by the empty BitmapDrawable set below.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.PopupAnimation);
        update();
        // Hiding the whole group leaves calendarType at its default 0; otherwise currGongli
        // chooses 0 or 1.
        if (!showChooseGongli) {
            choose_birthday_group.setVisibility(View.GONE);
        } else {
            selectCalendarType(currGongli);
        }
        // The activity window is dimmed to alpha 0.6 while the popup shows.
        // The dismiss listener restores alpha 1.0.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.6f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * The listener must be non-null before submit is tapped, since onClick calls it without a
     * check.
     */
    public static void show(Activity activity, OnBirthdaySelectListener listener, String birthdy, boolean showChooseGongli, boolean currGongli) {
        SelectBirthdayPopup birthday = new SelectBirthdayPopup(activity, birthdy, showChooseGongli, currGongli);
        birthday.listener = listener;
        CommonUtils.hideSoftInput(activity);
        // The soft keyboard is hidden first, then the popup is anchored to the activity's content
        // view at the bottom, centred horizontally.
        birthday.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Both toggles are first reset to unselected red, then the chosen one is selected in white and
     * calendarType is set to 0 for true or 1 for false.
     */
    private void selectCalendarType(boolean type) {
        View choose_birthday_group = this.contentView.findViewById(R.id.choose_birthday_group);
        TextView choose_gongli = (TextView) choose_birthday_group.findViewById(R.id.choose_gongli);
        TextView choose_nongli = (TextView) choose_birthday_group.findViewById(R.id.choose_nongli);
        choose_nongli.setSelected(false);
        choose_nongli.setTextColor(this.activity.getResources().getColor(R.color.ui_common_red_f65858));
        choose_gongli.setSelected(false);
        choose_gongli.setTextColor(this.activity.getResources().getColor(R.color.ui_common_red_f65858));
        if (type) {
            choose_gongli.setSelected(true);
            choose_gongli.setTextColor(Color.WHITE);
            this.calendarType = 0;
            return;
        }
        choose_nongli.setSelected(true);
        choose_nongli.setTextColor(Color.WHITE);
        this.calendarType = 1;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        this.flipper.startFlipping();
    }

    private void refreshDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        // The same day-1 reset as in the constructor, so getActualMaximum reads the length of the
        // selected month rather than a rolled-over one.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The day adapter is rebuilt with 1..maxDays when the month or year position has moved
        // since the last build; if both moved, it is built twice.
        if (this.lastMonth != month.getCurrentItem()) {
            this.lastMonth = month.getCurrentItem();
            this.dayAdapter = new BirthdayWheelAdapter(this.activity, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
            this.dayAdapter.setTextType(this.dateLabels[2]);
            day.setViewAdapter(this.dayAdapter);
        }
        if (this.lastYear != year.getCurrentItem()) {
            this.lastYear = year.getCurrentItem();
            this.dayAdapter = new BirthdayWheelAdapter(this.activity, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
            this.dayAdapter.setTextType(this.dateLabels[2]);
            day.setViewAdapter(this.dayAdapter);
        }
        // The day position is clamped to the new month's length: moving from the 31st to a 28-day
        // month gives min(28, 31) = 28, which is position 27.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
        // From here the index fields hold real values, not positions. The calendar year minus 100
        // gives curYear - 100 + p, and month and day become one-based. For example, a birth year
        // 12 years back with month position 2 and day position 14 gives that year, 3 and 15.
        this.yearIndex = calendar.get(Calendar.YEAR) - 100;
        this.monthIndex = month.getCurrentItem() + 1;
        this.dayIndex = day.getCurrentItem() + 1;
        // The birthday string is rebuilt as year-month-day without zero padding.
        this.birthday = new StringBuilder(String.valueOf(this.yearIndex)).append("-").append(this.monthIndex).append("-").append(this.dayIndex).toString();
        year.updateViewColor(String.valueOf(this.yearIndex));
        month.updateViewColor(String.valueOf(this.monthIndex));
        day.updateViewColor(String.valueOf(this.dayIndex));
    }

    @Override
    public void onClick(View v) {
        // Both submit and cancel dismiss; only submit reports the values computed by the last
        // refreshDays.
        if (v == this.submitButton) {
            this.listener.onBirthdaySelected(this.yearIndex, this.monthIndex, this.dayIndex, this.calendarType, 0);
        }
        if (isShowing()) {
            dismiss();
        }
    }

    private class BirthdayWheelAdapter extends NumericWheelAdapter {
        /**
         * currentIndex keeps the constructor's current value, and index records the last position
         * whose text was requested.
         */
        int currentIndex;
        int index;

        public BirthdayWheelAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentIndex = current;
            setTextSize(14);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public CharSequence getItemText(int index) {
            this.index = index;
            return super.getItemText(index);
        }
    }
}
