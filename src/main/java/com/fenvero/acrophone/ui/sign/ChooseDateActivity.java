/*
 * Shows a calendar capped at today and returns the first day the user selects to the caller, as a
 * zero-padded year-month-day string in the "date" extra with RESULT_OK. The back button finishes
 * the activity without setting a result.
 */
package com.fenvero.acrophone.ui.sign;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvero.acrophone.R;

public class ChooseDateActivity extends AppCompatActivity {

    private static final String TAG = "ChooseDateActivity";
    CalendarView calendar;
    private ImageButton ibtnBack;
    private TextView mTvTitle;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_date);

        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("选择日期");


        calendar = (CalendarView) findViewById(R.id.calendar);
        // Capping the calendar at the current time keeps future days from being selected.
        calendar.setMaxDate(System.currentTimeMillis());
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month,
                                            int dayOfMonth) {
                // CalendarView months are zero-based, so a month value of 2 becomes 3 here. A
                // single-digit month or day then gets a leading zero, so month 3 becomes "03" and
                // day 7 becomes "07".
                int m = month + 1;

                String mm = "";
                String dd = "";
                if (m < 10) {
                    mm = "0" + m;
                } else {
                    mm = "" + m;
                }

                if (dayOfMonth < 10) {
                    dd = "0" + dayOfMonth;
                } else {
                    dd = "" + dayOfMonth;
                }
                Intent intent = new Intent();
                intent.putExtra("date", year + "-" + mm + "-" + dd);
                // Every selection change finishes the activity at once, so each launch returns a
                // single date.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }
}
