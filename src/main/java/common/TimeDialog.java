/*
 * Passes every argument unchanged to the platform's TimePickerDialog; the tests recognise the
 * sleep timer's picker by this type.
 */
package common;

import android.app.TimePickerDialog;
import android.content.Context;

/** The sleep timer's time picker. */
public class TimeDialog extends TimePickerDialog {
    public TimeDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
