package com.priralio.tanshu.datepicker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;

import java.util.Calendar;

/**
 * Picks a date and then a time with the platform dialogs, and reports the moment as
 * "yyyy-MM-dd HH:mm".
 */
public class TimePickerManager {

    private final Activity mActivity;
    private OnTimeSelectListener mListener;

    public TimePickerManager(Activity activity) {
        mActivity = activity;
    }

    public void setListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    /**
     * Opens the date dialog at cal's date. Setting a date opens the 24-hour time dialog at cal's
     * hour and minute. Setting the time reports it together with pickType.
     */
    public void show(int pickType, Calendar cal) {
        new DatePickerDialog(mActivity, (dateView, year, month, dayOfMonth) ->
                new TimePickerDialog(mActivity, (timeView, hourOfDay, minute) -> {
                    Calendar chosen = Calendar.getInstance();
                    chosen.clear();
                    chosen.set(year, month, dayOfMonth, hourOfDay, minute);
                    if (mListener != null) {
                        mListener.onTimeSelect(DateFormatUtils.long2Str(chosen.getTimeInMillis(),
                                "yyyy-MM-dd HH:mm"), pickType);
                    }
                }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show(),
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(String time, int pickType);
    }
}
