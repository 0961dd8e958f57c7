/*
 * Shows a time picker dialog and reports the chosen time to the fragment set as its target. The
 * start time comes from the LocalTime in the arguments, or from the current clock time when none
 * was given. The chosen hour and minute go back as a LocalTime extra through the target's
 * onActivityResult.
 */
package com.velderia.donotcall.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

import org.joda.time.LocalTime;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public final static String EXTRA_TIME = "com.velderia.donotcall.complaint.time";

    private static final String ARG_TIME = "time";

    public static TimePickerFragment newInstance(LocalTime time) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_TIME, time);

        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LocalTime time = (LocalTime)getArguments().getSerializable(ARG_TIME);

        // This is null when newInstance was given null, and the picker then opens on the current
        // hour and minute.
        if (time == null) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // The clock style follows the device's 24-hour setting.
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        } else {
            return new TimePickerDialog(getActivity(), this, time.getHourOfDay(), time.getMinuteOfHour(), DateFormat.is24HourFormat(getActivity()));
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // Seconds are zero in the result, so picking 14:05 yields LocalTime 14:05:00.000.
        sendResult(Activity.RESULT_OK, new LocalTime(hour, minute));
    }

    private void sendResult(int resultCode, LocalTime time) {
        // Without a target fragment the picked time is dropped.
        if (getTargetFragment() == null) {
            return;
        } else {
            Intent i = new Intent();
            i.putExtra(EXTRA_TIME, time);
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        }
    }
}
