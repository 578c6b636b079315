/*
 * Shows a bottom popup with year, month and day wheels for picking a date in the solar or the
 * lunar calendar, and reports the pick through OnDateSelectedListener. The static show method
 * builds it through the private constructor, which wires the views, dims the activity window and
 * calls setDate; dismissing restores the window. setDate turns a "year-month-day" string into
 * wheel positions and adapters for the current calendarType, and every wheel change runs
 * updateDayWheel, which resizes the day wheel and stores the chosen date. The two calendar tabs
 * call setCalendarType, which feeds that stored date back into setDate.
 */
package com.ralririo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.privino.cake.R;
import com.fenvatix.util.CommonUtils;
import com.fenvatix.ui.wheel.NumericWheelAdapter;
import com.fenvatix.ui.wheel.OnWheelChangedListener;
import com.fenvatix.ui.wheel.WheelView;

import java.util.Calendar;

/**
 * <table border="1">
 * <tr>
 * <td>@Description:</td>
 * <td>日历选择，默认为阳历，可以切换阳历阴历</td>
 * </tr>
 * <tr>
 * <td>@Tips:</td>
 * <td>Tag:com.cn.tools.popwindow.SelectBirthday</td>
 * </tr>
 * </table>
 */
public class SelectBirthday extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {
    public final String tag = "com.cn.tools.popwindow.SelectBirthday";
    private ViewFlipper flipper;
    private Activity activity;
    private View contentView;


    private WheelView yearWheel;    //年
    private WheelView monthWheel;   //月
    private WheelView dayWheel;     //日

    private OnDateSelectedListener listener;

    private View submitButton;
    private View cancelButton;

    private TextWheelAdapter monthAdapter;
    private TextWheelAdapter dayAdapter;
    private TextWheelAdapter yearAdapter;

    /**
     * Reached only through show; it inflates the wheel layout, wires both calendar tabs and both
     * buttons, builds the wheels, sizes the popup, dims the activity window and arranges for
     * dismissal to undo the dimming.
     */
    private SelectBirthday(final Activity activity, String birthdy, boolean showChooseGongli, boolean currGongli) {
        super(activity);
        this.activity = activity;

        contentView = activity.getLayoutInflater().inflate(R.layout.birthday, null);

        View choose_birthday_group = contentView.findViewById(R.id.choose_birthday_group);

        final TextView choose_gongli = (TextView) choose_birthday_group.findViewById(R.id.choose_gongli);
        TextView choose_nongli = (TextView) choose_birthday_group.findViewById(R.id.choose_nongli);
        // The solar tab starts selected with white text, matching calendarType's initial value of
        // 0.
        choose_gongli.setSelected(true);
        choose_gongli.setTextColor(0xFFFFFFFF);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any click not on the solar tab comes from the lunar tab, the only other view
                // given this listener.
                if (v == choose_gongli) {
                    setCalendarType(true);
                } else {
                    setCalendarType(false);
                }
            }
        };
        choose_gongli.setOnClickListener(click);
        choose_nongli.setOnClickListener(click);

        flipper = new ViewFlipper(activity);
        flipper.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        yearWheel = (WheelView) contentView.findViewById(R.id.year);

        monthWheel = (WheelView) contentView.findViewById(R.id.month);

        dayWheel = (WheelView) contentView.findViewById(R.id.day);

        submitButton = contentView.findViewById(R.id.submit);

        cancelButton = contentView.findViewById(R.id.cancel);

        submitButton.setOnClickListener(this);

        cancelButton.setOnClickListener(this);

        // Loaded before setDate, which hands these unit texts to every adapter: index 0 for year,
        // 1 for month, 2 for day.
        dateUnits = this.activity.getResources().getStringArray(R.array.date);

        // showChooseGongli is passed as setDate's isG flag while calendarType is still 0, so solar
        // wheels are built here whichever tab is chosen below.
        setDate(birthdy, showChooseGongli);

        flipper.addView(contentView);

        // With contentView as its only child the flipper keeps showing the same view; 6000000 ms
        // is an interval of 100 minutes.
        flipper.setFlipInterval(6000000);

        setContentView(flipper);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);

        setBackgroundDrawable(dw);

        setAnimationStyle(R.style.PopupAnimation);

        update();


        // With the tabs hidden the popup stays in solar mode; otherwise setCalendarType selects
        // the requested tab and rebuilds every wheel through setDate again.
        if (!showChooseGongli) {
            choose_birthday_group.setVisibility(View.GONE);
        } else {
            setCalendarType(currGongli);
        }

        // 设置window背景颜色变灰
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Dimming set here is undone by the OnDismissListener below, which puts alpha back to 1
        // and clears FLAG_DIM_BEHIND.
        lp.alpha = 0.6f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);

        this.setFocusable(true);
        // A non-null background together with setOutsideTouchable lets a touch outside the popup
        // dismiss it; this replaces the transparent ColorDrawable set earlier.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // 设置window背景恢复明亮
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * Calls only the superclass constructor, so flipper, the wheels and dateUnits stay null;
     * showAtLocation and the wheel methods need the private constructor's setup.
     */
    public SelectBirthday(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is assigned before showAtLocation, so it is in place before the submit button
     * can be pressed.
     */
    public static void show(Activity activity, OnDateSelectedListener listener, String birthdy, boolean showChooseGongli, boolean currGongli) {
        SelectBirthday birthday = new SelectBirthday(activity, birthdy, showChooseGongli, currGongli);
        birthday.listener = listener;
        CommonUtils.hideSoftInput(activity);
        birthday.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Fallback positions, kept when a non-empty birthday has no '-': year position 80 is curYear -
     * 20, month 5 is the sixth month, day 14 the 15th. After updateDayWheel runs, these fields
     * hold the year value and a 1-based month and day instead.
     */
    private int yearIndex = 80;
    private int monthIndex = 5;
    private int dayIndex = 14;

    //记录上一次月的位置
    private int lastMonthIndex = -1;
    //记录上一次年的位置
    private int lastYearIndex = -1;
    //当前选择的日期
    private String birthday;
    //农历、阳历滑动方式
    private int calendarType;

    /**
     * Parses birthdy as "year-month-day" into wheel positions, rebuilds all three adapters for the
     * current calendarType, then lets updateDayWheel clamp the day and store the date.
     */
    private void setDate(String birthdy, boolean isG) {
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);

        lunar = new LunarCalendar(calendar.getTime());

        // 初始化日历
        if (TextUtils.isEmpty(birthdy)) {
            // Null or empty input falls back to 1995-3-3.
            birthday = "1995-3-3";
        } else {
            birthday = birthdy;
        }

        if (birthday != null && birthday.contains("-")) {
            String[] str = birthday.split("-");
            // The year wheel starts at curYear - 100, so the position is 100 minus the age: with a
            // current year of 2020, 1995 gives 100 - 25 = 75, shown as 1920 + 75 = 1995. A
            // non-numeric part throws NumberFormatException and fewer than three parts throw
            // ArrayIndexOutOfBoundsException.
            yearIndex = (100 - (curYear - Integer.parseInt(str[0])));
            monthIndex = (Integer.parseInt(str[1]) - 1);
            dayIndex = (Integer.parseInt(str[2]) - 1);

        }

        lunar = new LunarCalendar(calendar.getTime());

        // In lunar mode, maps a wheel month number onto the lunar year. When the year has a leap month L,
        // slot L+1 is the leap copy of month L and later slots shift down by one. With L = 4: 5
        // becomes leap month 4, 6 becomes month 5, and 3 stays 3.
        if (!isG) {

            String[] str = birthday.split("-");

            lunar.setYear(Integer.parseInt(str[0]));

            int leapMonth = lunar.getLeapMonth();

            if (leapMonth > 0) {
                int month = Integer.parseInt(str[1]);
                if (month == (leapMonth + 1)) {
                    lunar.setMonth(month - 1);
                    lunar.setLeap(true);
                } else if (month > (leapMonth + 1)) {
                    lunar.setMonth(month - 1);
                    lunar.setLeap(false);
                } else {
                    lunar.setMonth(month);
                    lunar.setLeap(false);
                }
            } else {
                lunar.setMonth(Integer.parseInt(str[1]));
                lunar.setLeap(false);
            }
            lunar.setDay(Integer.parseInt(str[2]));
        }


        // calendarType is 0 for solar and 1 for lunar; setCalendarType sets it before calling this
        // method.
        if (calendarType == 0) {

            monthAdapter = new TextWheelAdapter(activity, 1, 12, 5);

            monthAdapter.setTextType(dateUnits[1]);

            monthWheel.setViewAdapter(monthAdapter);

            monthWheel.setCurrentItem(monthIndex);// monthIndex 为初始化月份的索引

            lastMonthIndex = monthIndex;

            monthWheel.addChangingListener(this);

            // The year wheel spans curYear - 100 through 2049, 1920 to 2049 with a current year of
            // 2020.
            yearAdapter = new TextWheelAdapter(activity, curYear - 100, 2049, 80);

            yearAdapter.setTextType(dateUnits[0]);

            yearWheel.setViewAdapter(yearAdapter);

            yearWheel.setCurrentItem(yearIndex);//yearIndex为初始化年份的索引

            lastYearIndex = yearIndex;

            yearWheel.addChangingListener(this);

            // DAY_OF_MONTH is set to 1 first so changing the month cannot roll over into the next
            // one, as setting February on the 31st would with a lenient Calendar.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + yearWheel.getCurrentItem());
            calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
            //最大天数
            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            dayAdapter = new TextWheelAdapter(activity, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);

            dayAdapter.setTextType(dateUnits[2]);

            dayWheel.setViewAdapter(dayAdapter);

            dayWheel.setCurrentItem(dayIndex);

            // The day position set just above may exceed the month's length; updateDayWheel clamps
            // it and fills in the date fields.
            updateDayWheel(yearWheel,monthWheel,dayWheel);

            dayWheel.addChangingListener(this);

        } else if (calendarType == 1) {
            //农历
            int leap = lunar.getLeapMonth();
            // A lunar year with a leap month gets 13 month slots, the leap copy sitting right
            // after its base month.
            if (leap > 0) {
                monthAdapter = new TextWheelAdapter(activity, 1, 13, 5);
            } else {
                monthAdapter = new TextWheelAdapter(activity, 1, 12, 5);
            }

            monthAdapter.setTextType(dateUnits[1]);

            monthWheel.setViewAdapter(monthAdapter);

            monthWheel.setCurrentItem(monthIndex);// monthIndex 为初始化月份的索引

            lastMonthIndex = monthIndex;

            monthWheel.addChangingListener(this);

            yearAdapter = new TextWheelAdapter(activity, curYear - 100, 2049, 80);

            yearAdapter.setTextType(dateUnits[0]);

            yearWheel.setViewAdapter(yearAdapter);

            yearWheel.setCurrentItem(yearIndex);//yearIndex为初始化年份的索引

            lastYearIndex = yearIndex;

            yearWheel.addChangingListener(this);

            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + yearWheel.getCurrentItem());
            calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
            //最大天数
            int maxDays = lunar.getDaysInMonth();

            // The lunar day wheel is as long as the lunar month set up from the parsed birthday.
            dayAdapter = new TextWheelAdapter(activity, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);

            dayAdapter.setTextType(dateUnits[2]);

            dayWheel.setViewAdapter(dayAdapter);

            dayWheel.setCurrentItem(dayIndex);

            updateDayWheel(yearWheel,monthWheel,dayWheel);

            dayWheel.addChangingListener(this);

        }
    }

    /**
     * Each registered wheel, year, month or day, routes through updateDayWheel, which recomputes
     * the whole selection.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

        updateDayWheel(yearWheel,monthWheel,dayWheel);

    }

    // 切换阳历/阴历并刷新滚轮
    private void setCalendarType(boolean chooseGongli) {
        // Both tabs are reset to the normal color before one is re-selected, so exactly one ends
        // up white.
        View choose_birthday_group = contentView.findViewById(R.id.choose_birthday_group);

        TextView choose_gongli = (TextView) choose_birthday_group.findViewById(R.id.choose_gongli);
        TextView choose_nongli = (TextView) choose_birthday_group.findViewById(R.id.choose_nongli);

        choose_nongli.setSelected(false);
        choose_nongli.setTextColor(activity.getResources().getColor(R.color.m_title_bar_normal));

        choose_gongli.setSelected(false);
        choose_gongli.setTextColor(activity.getResources().getColor(R.color.m_title_bar_normal));

        if (chooseGongli) {
            choose_gongli.setSelected(true);
            choose_gongli.setTextColor(0xFFFFFFFF);

            calendarType = 0;
        } else {
            choose_nongli.setSelected(true);
            choose_nongli.setTextColor(0xFFFFFFFF);

            calendarType = 1;
        }
        // calendarType is set before setDate because setDate branches on it; the date last stored
        // by updateDayWheel is fed back as a "y-m-d" string so the other calendar opens at the
        // same numbers.
        setDate(yearIndex + "-" + monthIndex + "-" + dayIndex, chooseGongli);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        flipper.startFlipping();
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    private void updateDayWheel(WheelView year, WheelView month, WheelView day) {

        if (calendarType == 0) {//阳历
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Year is curYear - 100 plus the wheel position, matching where the year adapter
            // starts; the day is pinned to 1 first so setting the month cannot roll over.
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 100 + year.getCurrentItem());
            calendar.set(Calendar.MONTH, month.getCurrentItem());
            //最大天数
            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            // The day adapter is rebuilt only when the month or year position moved since the last
            // call, since only they change the month's length; lastMonthIndex and lastYearIndex
            // hold the positions last seen.
            if (lastMonthIndex != month.getCurrentItem()) {
                //当改变月时刷新日
                lastMonthIndex = month.getCurrentItem();
                dayAdapter = new TextWheelAdapter(activity, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
                dayAdapter.setTextType(dateUnits[2]);
                day.setViewAdapter(dayAdapter);
            }

            if (lastYearIndex != year.getCurrentItem()) {
                //当改变年时刷新日
                lastYearIndex = year.getCurrentItem();
                dayAdapter = new TextWheelAdapter(activity, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
                dayAdapter.setTextType(dateUnits[2]);
                day.setViewAdapter(dayAdapter);

            }

            // Clamps the day to the month's length: with the 31st chosen and the month moved to
            // February 2023, maxDays is 28, so position 27, the 28th, is selected.
            int curDay = Math.min(maxDays, day.getCurrentItem() + 1);

            day.setCurrentItem(curDay - 1, true);
            //当前年份
            yearIndex = calendar.get(Calendar.YEAR);
            //当前月份
            monthIndex = month.getCurrentItem() + 1;
            //当前天
            dayIndex = day.getCurrentItem() + 1;

            // From here yearIndex holds the calendar year and monthIndex and dayIndex are 1-based,
            // so birthday reads like 1995-3-3 and setCalendarType can hand it back to setDate.
            birthday = yearIndex + "-" + monthIndex + "-" + dayIndex;
            //更新每一个wheel的数据颜色
            year.updateViewColor(yearIndex + "");
            month.updateViewColor(monthIndex + "");
            day.updateViewColor(dayIndex + "");

        } else if (calendarType == 1) {//阴历
            //设置阴历年
            Calendar calendar = Calendar.getInstance();
            // curYear plus the position, minus 100 below, so lunar.setYear gets curYear - 100 +
            // position, the same year the wheel shows.
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());

            // Captured before the check below overwrites lastYearIndex, so the day wheel can still
            // be rebuilt further down for this year change.
            boolean yearChanged = lastYearIndex != year.getCurrentItem();
            if (lastYearIndex != year.getCurrentItem()) {
                lastYearIndex = year.getCurrentItem();
                lunar.setYear(calendar.get(Calendar.YEAR) - 100);
                // A year change can add or remove the leap slot, so the month wheel is rebuilt
                // with 13 or 12 entries.
                monthAdapter = new TextWheelAdapter(activity, 1, lunar.getLeapMonth() > 0 ? 13 : 12, lunar.getLeapMonth() > 0 ? month.getCurrentItem() : month.getCurrentItem() < 12 ? month.getCurrentItem() : 12);
                monthAdapter.setTextType(dateUnits[1]);
                month.setViewAdapter(monthAdapter);

            }
            //设置阴历月
            int item = month.getCurrentItem();
            int leap = lunar.getLeapMonth();

            // Maps the 0-based month position onto a lunar month when the year has leap month L:
            // positions below L become position + 1, position L is the leap copy of month L, and
            // later positions keep their number. With L = 4: 3 gives month 4, 4 gives leap 4, 5
            // gives month 5.
            if (leap > 0) {

                if(item == leap){
                    lunar.setMonth(item);
                    lunar.setLeap(true);
                }else if(item > leap){
                    lunar.setMonth(item);
                    lunar.setLeap(false);
                }else{
                    lunar.setMonth(item+1);
                    lunar.setLeap(false);
                }

            }else{
                // Without a leap month the position is simply the 0-based month.
                lunar.setMonth(item + 1);
                lunar.setLeap(false);
            }

            int days = lunar.getDaysInMonth();

            // The day adapter is rebuilt on a year change or a month change, because both can
            // change the lunar month's length.
            if (yearChanged) {
                lastYearIndex = year.getCurrentItem();
                dayAdapter = new TextWheelAdapter(activity, 1, days, day.getCurrentItem() < days ? day.getCurrentItem() - 1 : days - 1);
                dayAdapter.setTextType(dateUnits[2]);
                day.setViewAdapter(dayAdapter);
            }

            if (lastMonthIndex != month.getCurrentItem()) {
                lastMonthIndex = month.getCurrentItem();
                dayAdapter = new TextWheelAdapter(activity, 1, days, day.getCurrentItem() < days ? day.getCurrentItem() - 1 : days - 1);
                dayAdapter.setTextType(dateUnits[2]);
                day.setViewAdapter(dayAdapter);
            }

            yearIndex = lunar.getYear();
            // monthIndex is the base lunar month even for a leap month; the leap flag travels
            // separately through lunar.isLeap in onClick.
            monthIndex = lunar.getMonth();
            dayIndex = day.getCurrentItem() + 1;
            // lunar gets the chosen day so getDayText below can label the selection.
            lunar.setYear(yearIndex);
            lunar.setDay(dayIndex);
            birthday = yearIndex + "-" + monthIndex + "-" + dayIndex;

            //更新每一个wheel的数据颜色
            year.updateViewColor(yearIndex + "");
            month.updateViewColor(lunar.getMonthText());
            day.updateViewColor(lunar.getDayText());

        }

    }

    @Override
    public void onClick(View v) {
        // Only submit reports a date, and it needs listener set as show does; both submit and
        // cancel then dismiss the popup.
        if (v == submitButton) {
            // The last argument is 1 only for a lunar leap month, and 0 in solar mode or
            // otherwise.
            listener.onDateSelected(yearIndex, monthIndex, dayIndex, calendarType, (calendarType == 0 || lunar == null) ? 0 : (lunar.isLeap() ? 1 : 0));
        }
        dismiss();
    }

    /**
     * Receives the year value and the 1-based month and day stored by updateDayWheel, calendarType
     * 0 or 1, and a 0 or 1 leap flag.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(int yearIndex, int monthIndex, int dayIndex, int calendarType, int isLunHui);
    }

    /**
     * Numeric wheel adapter with a fixed text size of 14 that, in lunar mode, shows lunar month
     * and day names instead of numbers.
     */
    private class TextWheelAdapter extends NumericWheelAdapter {
        /**
         * Last position passed to getItemText; configureTextView reads it to pick the lunar name.
         */
        int index;

        public TextWheelAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            setTextSize(14);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (calendarType == 1) {
                // Month and day adapters are told apart by the unit text given to setTextType,
                // compared against dateUnits.
                if (getTextType().equals(dateUnits[1])) {
                    view.setText(lunar.getMonthNames()[index]);
                }

                if (getTextType().equals(dateUnits[2])) {
                    view.setText(lunar.getDayNames()[index]);
                }
            }

            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public CharSequence getItemText(int index) {
            this.index = index;
            return super.getItemText(index);
        }
    }

    /**
     * Year, month and day unit texts from R.array.date, at indexes 0, 1 and 2.
     */
    private String[] dateUnits;
    /**
     * Created by setDate and shared by updateDayWheel, the adapters' lunar labels and onClick's
     * leap flag.
     */
    LunarCalendar lunar;
}
