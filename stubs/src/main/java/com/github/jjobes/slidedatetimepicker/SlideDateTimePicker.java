// Stand-in for SlideDateTimePicker: asks for a date, then a time, through the framework's
// DatePickerDialog and TimePickerDialog, shown from a dialog fragment of the given FragmentManager, and
// hands the picked moment (seconds at 0) or the cancellation to the listener.
package com.github.jjobes.slidedatetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {

    private static final String TAG = "slideDateTimePicker";

    private final FragmentManager fragmentManager;
    private final SlideDateTimeListener listener;
    private final Date initialDate;

    private SlideDateTimePicker(Builder builder) {
        fragmentManager = builder.fragmentManager;
        listener = builder.listener;
        initialDate = builder.initialDate != null ? builder.initialDate : new Date();
    }

    /**
     * In this stub a null listener is accepted and simply never told anything, unlike the library,
     * whose show throws NullPointerException when no listener was set.
     */
    public void show() {
        PickerFragment fragment = new PickerFragment();
        fragment.listener = listener;
        fragment.calendar.setTime(initialDate);
        fragment.show(fragmentManager, TAG);
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        /** The date and time that the pickers open at (now when not given). */
        public Builder a(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    /** Shows the date dialog; a picked date opens the time dialog. */
    public static class PickerFragment extends DialogFragment {

        SlideDateTimeListener listener;
        final Calendar calendar = Calendar.getInstance();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity();
            // Date and time are picked in two framework dialogs, one after the other, unlike the
            // library, which shows a single dialog with sliding date and time tabs.
            return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    calendar.set(year, month, day);
                    showTimeDialog(context);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        private void showTimeDialog(Context context) {
            // The 24-hour clock follows the device's setting here, not a choice made on the
            // builder.
            TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    if (listener != null) {
                        listener.onDateTimeSet(calendar.getTime());
                    }
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (listener != null) {
                        listener.onDateTimeCancel();
                    }
                }
            });
            dialog.show();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (listener != null) {
                listener.onDateTimeCancel();
            }
        }
    }
}
