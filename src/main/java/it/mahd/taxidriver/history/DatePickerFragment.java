/*
 * Shows a DatePickerDialog preset to the current date and hands the chosen date to the listener
 * given at construction.
 */
package it.mahd.taxidriver.history;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog opening on today; the chosen date goes to the listener (month from 0).
 */
public class DatePickerFragment extends DialogFragment {

    public interface OnDateSetListener {
        void OnDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final OnDateSetListener listener;

    public DatePickerFragment(OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once when the dialog is built, in the default time zone; its month is 0-based, like
        // the picker's own.
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(requireActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Month passes through unchanged, so 5 March arrives as month 2, day 5; add 1
                // before showing it.
                listener.OnDateSet(view, year, month, dayOfMonth);
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }
}
