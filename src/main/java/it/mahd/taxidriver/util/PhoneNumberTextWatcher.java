package it.mahd.taxidriver.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps only the digits of a phone number and puts a dot after the 4th and the 7th, as in
 * 0912.345.678. Readers strip the dots again.
 */
public class PhoneNumberTextWatcher implements TextWatcher {

    private final EditText editText;

    public PhoneNumberTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String digits = text.replaceAll("[^0-9]", "");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 4 || i == 7) {
                builder.append('.');
            }
            builder.append(digits.charAt(i));
        }
        String formatted = builder.toString();
        if (formatted.equals(text)) {
            return;
        }
        // The cursor stays after the same number of digits as before.
        int cursor = editText.getSelectionEnd() < 0 ? text.length() : editText.getSelectionEnd();
        int digitsBefore = text.substring(0, cursor).replaceAll("[^0-9]", "").length();
        int position = 0;
        for (int seen = 0; position < formatted.length() && seen < digitsBefore; position++) {
            if (Character.isDigit(formatted.charAt(position))) {
                seen++;
            }
        }
        editText.removeTextChangedListener(this);
        editText.setText(formatted);
        editText.setSelection(position);
        editText.addTextChangedListener(this);
    }
}
