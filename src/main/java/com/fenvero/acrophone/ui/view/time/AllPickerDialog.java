/*
 * Builds the whole picker in code. create works out a starting year, month and day from the
 * builder's values or from today, clamps them into range, lays out a button bar over five
 * non-wrapping wheels and wires the buttons. The year and month wheels share one listener that
 * rebuilds the month and day lists, so the day range follows the chosen month and the maximum
 * date. The wheels live in Builder fields, and the helpers that read them work only after create
 * has run.
 */
package com.fenvero.acrophone.ui.view.time;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A dialog to pick a date and a time on five wheels (year, month, day, hour, minute). Days follow
 * the chosen month; a maximum year, month and day keep the choice from passing that date. OK
 * hands {year, month (1-12), day, hour, minute} to the listener, cancel tells it so.
 */
public class AllPickerDialog extends Dialog {
    /**
     * Year wheel index 0 stands for this year, so a year and its index differ by 1970.
     */
    private static final int MIN_YEAR = 1970;

    public interface OnDateSelectedListener {
        void onDateSelected(int[] dates);

        void onCancel();
    }

    public AllPickerDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private OnDateSelectedListener mListener;
        /**
         * -1, or any value below 1, means nothing was chosen, and create uses today's year, month
         * or day.
         */
        private int mSelectYear = -1;
        private int mSelectMonth = -1;
        private int mSelectDay = -1;
        /**
         * Integer.MAX_VALUE means no maximum: the year wheel then ends ten years after the current
         * one, and months and days are not cut.
         */
        private int mMaxYear = Integer.MAX_VALUE;
        private int mMaxMonth = 12;
        private int mMaxDay = 31;

        private LoopView mYearView;
        private LoopView mMonthView;
        private LoopView mDayView;
        private LoopView mHourView;
        private LoopView mMinuteView;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The year to show selected, minus one (as for month and day).
         */
        public Builder setSelectYear(int yearMinusOne) {
            mSelectYear = yearMinusOne + 1;
            return this;
        }

        /**
         * The month to show selected, 0-11.
         */
        public Builder setSelectMonth(int monthIndex) {
            mSelectMonth = monthIndex + 1;
            return this;
        }

        /**
         * The day to show selected, 0 for the 1st.
         */
        public Builder setSelectDay(int dayIndex) {
            mSelectDay = dayIndex + 1;
            return this;
        }

        public Builder setMaxYear(int year) {
            mMaxYear = year;
            return this;
        }

        /**
         * The last month (1-12) of the maximum year that can be chosen.
         */
        public Builder setMaxMonth(int month) {
            mMaxMonth = month;
            return this;
        }

        /**
         * The last day of the maximum month that can be chosen.
         */
        public Builder setMaxDay(int day) {
            mMaxDay = day;
            return this;
        }

        private static List<String> numbers(int from, int to, String suffix) {
            List<String> list = new ArrayList<String>();
            // Numbers below 10 get a leading zero: numbers(8, 10, suffix) gives 08, 09 and 10,
            // each followed by the suffix.
            for (int i = from; i <= to; i++) {
                list.add((i < 10 ? "0" + i : String.valueOf(i)) + suffix);
            }
            return list;
        }

        private int lastYear() {
            return mMaxYear == Integer.MAX_VALUE ? Calendar.getInstance().get(Calendar.YEAR) + 10 : mMaxYear;
        }

        private int selectedYear() {
            return MIN_YEAR + mYearView.getSelectedItem();
        }

        private int selectedMonth() {
            return mMonthView.getSelectedItem() + 1;
        }

        private int lastMonth(int year) {
            // Any year at or after the maximum offers months only up to mMaxMonth, capped at 12.
            return year >= mMaxYear ? Math.min(12, mMaxMonth) : 12;
        }

        private int lastDay(int year, int month) {
            Calendar calendar = Calendar.getInstance();
            // clear, then the 1st of the month, makes getActualMaximum count that month's days,
            // e.g. 29 for February 2024 and 28 for February 2023. Calendar months are 0-based,
            // hence month - 1.
            calendar.clear();
            calendar.set(year, month - 1, 1);
            int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // The mMaxDay cap applies only from the maximum month of the maximum year on.
            if (year >= mMaxYear && month >= mMaxMonth) {
                days = Math.min(days, mMaxDay);
            }
            return days;
        }

        /**
         * Keeps the month and day wheels within the chosen year and month.
         */
        private void refreshMonthsAndDays() {
            int year = selectedYear();
            // The month and day are read before their lists are rebuilt and then cut to the new
            // range, so 31 January moved to a non-leap February becomes the 28th.
            int month = Math.min(selectedMonth(), lastMonth(year));
            // Each list is replaced before its position is set, because setPosition clamps against
            // the wheel's current list.
            mMonthView.setArrayList(numbers(1, lastMonth(year), "月"));
            mMonthView.setPosition(month - 1);
            int day = Math.min(mDayView.getSelectedItem() + 1, lastDay(year, month));
            mDayView.setArrayList(numbers(1, lastDay(year, month), "日"));
            mDayView.setPosition(day - 1);
        }

        private LoopView addWheel(LinearLayout row, List<String> items, int position) {
            LoopView wheel = new LoopView(mContext);
            // Wheels do not wrap, so a wheel stops at the first and last value of its range.
            wheel.setNotLoop();
            wheel.setArrayList(items);
            wheel.setPosition(position);
            // Width 0 with weight 1 gives each of the five wheels an equal share of the row.
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return wheel;
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    mContext.getResources().getDisplayMetrics());
        }

        public AllPickerDialog create() {
            final AllPickerDialog dialog = new AllPickerDialog(mContext);
            // This must come before setContentView, since Android accepts window features only
            // before the content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Calendar now = Calendar.getInstance();
            int year = mSelectYear > 0 ? mSelectYear : now.get(Calendar.YEAR);
            // The year is kept between 1970 and the last year; e.g. a wanted year of 1960 shows
            // 1970.
            year = Math.max(MIN_YEAR, Math.min(lastYear(), year));
            int month = mSelectMonth > 0 ? mSelectMonth : now.get(Calendar.MONTH) + 1;
            month = Math.min(month, lastMonth(year));
            int day = mSelectDay > 0 ? mSelectDay : now.get(Calendar.DAY_OF_MONTH);
            // Month and day are cut the same way, so today's 31st with April chosen shows the
            // 30th.
            day = Math.min(day, lastDay(year, month));

            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);

            LinearLayout bar = new LinearLayout(mContext);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            Button cancel = new Button(mContext);
            cancel.setText(android.R.string.cancel);
            Button ok = new Button(mContext);
            ok.setText(android.R.string.ok);
            TextView title = new TextView(mContext);
            title.setText("选择时间");
            title.setGravity(Gravity.CENTER);
            bar.addView(cancel);
            bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bar.addView(ok);
            root.addView(bar);

            LinearLayout row = new LinearLayout(mContext);
            row.setPadding(dp(8), dp(8), dp(8), dp(8));
            mYearView = addWheel(row, numbers(MIN_YEAR, lastYear(), "年"), year - MIN_YEAR);
            mMonthView = addWheel(row, numbers(1, lastMonth(year), "月"), month - 1);
            mDayView = addWheel(row, numbers(1, lastDay(year, month), "日"), day - 1);
            // Hour and minute always start at the current time; their lists start at 0, so each
            // index equals its value.
            mHourView = addWheel(row, numbers(0, 23, "时"), now.get(Calendar.HOUR_OF_DAY));
            mMinuteView = addWheel(row, numbers(0, 59, "分"), now.get(Calendar.MINUTE));
            root.addView(row);

            LoopListener dateChanged = new LoopListener() {
                @Override
                public void onItemSelect(int index) {
                    refreshMonthsAndDays();
                }
            };
            // Only year and month change the range of days, so the other wheels get no listener.
            mYearView.setListener(dateChanged);
            mMonthView.setListener(dateChanged);

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The year index is turned back into a year, and the month and day indices
                    // into 1-based values; hour and minute indices are already their values.
                    int[] dates = new int[]{selectedYear(), selectedMonth(), mDayView.getSelectedItem() + 1,
                            mHourView.getSelectedItem(), mMinuteView.getSelectedItem()};
                    // The dialog is dismissed, not cancelled, so a pick reports onDateSelected and
                    // not onCancel.
                    dialog.dismiss();
                    if (mListener != null) {
                        mListener.onDateSelected(dates);
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel runs the cancel listener below, which also handles a back press or
                    // any other cancel of the dialog.
                    dialog.cancel();
                }
            });
            dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(android.content.DialogInterface d) {
                    if (mListener != null) {
                        mListener.onCancel();
                    }
                }
            });

            dialog.setContentView(root);
            // Set after the content, so the window sits at the bottom across the full width and is
            // only as tall as the wheels need.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
