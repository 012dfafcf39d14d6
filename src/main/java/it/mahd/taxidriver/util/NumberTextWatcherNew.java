package it.mahd.taxidriver.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats the number in an EditText as it changes, with ',' between thousands and '.' before the
 * decimals (US symbols, the form the money dialogs parse back), and reports its value. The flag
 * tells a typed change from a setText by code, which replaces the whole text at once.
 */
public class NumberTextWatcherNew implements TextWatcher {

    public interface EditTextListener {
        void onTextChanged(double value, boolean isTyping);
    }

    private final DecimalFormat integerFormat = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US));
    private final EditText editText;
    private final EditTextListener listener;
    private int lengthBefore;
    private boolean typing;

    public NumberTextWatcherNew(EditText editText, EditTextListener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lengthBefore = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        typing = !(start == 0 && before > 0 && before == lengthBefore && count > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int dot = text.indexOf('.');
        String digits = (dot < 0 ? text : text.substring(0, dot)).replaceAll("[^0-9]", "");
        String decimals = dot < 0 ? "" : "." + text.substring(dot + 1).replaceAll("[^0-9]", "");
        if (digits.isEmpty() && !decimals.isEmpty()) {
            digits = "0";
        }
        String formatted = digits.isEmpty() ? "" : integerFormat.format(new BigInteger(digits)) + decimals;
        double value = digits.isEmpty() ? 0 : Double.parseDouble(digits + decimals);

        if (!formatted.equals(text)) {
            // The cursor keeps its distance from the end, which grouping commas do not change.
            int fromEnd = text.length() - Math.max(0, editText.getSelectionEnd());
            editText.removeTextChangedListener(this);
            editText.setText(formatted);
            editText.setSelection(Math.max(0, formatted.length() - Math.max(0, fromEnd)));
            editText.addTextChangedListener(this);
        }
        listener.onTextChanged(value, typing);
    }
}
