/*
 * Builds a place-search dialog in code and turns the typed address into one point for a listener.
 * Builder only carries the style. showDialog creates a new Dialog on each call and wires up a text
 * field, a status line and a search button. Both the button and the keyboard's search action go to
 * search, which calls Geocode with the app config and reports through the listener set with
 * setAutoCompleteLocationListener. Results reach the listener only if one is set, and dimissDialog
 * closes only the latest dialog.
 */
package it.mahd.taxidriver.PlaceAutocomplete;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.CustomeAddress;
import it.mahd.taxidriver.model.Location;
import it.mahd.taxidriver.util.Geocode;

/**
 * Place-search dialog: the typed address is forward-geocoded with {@link Geocode} and the point
 * found is handed to the listener as a {@link Location} whose addr is the typed text. Forward
 * geocoding only answers when the map API is "VietBanDo"; otherwise the search shows no result.
 */
public class CountryPicker {

    public static class Builder {

        /**
         * 0 unless style() is called; it is passed straight to the Dialog constructor.
         */
        private int style;

        public Builder() {
        }

        /** The activity is given again to showDialog, so nothing is kept here. */
        public Builder with(Activity activity) {
            return this;
        }

        /** Theme of the dialog (a dialog theme style); 0 keeps the activity's dialog theme. */
        public Builder style(int style) {
            this.style = style;
            return this;
        }

        /** Kept for callers; the look comes from style. */
        public Builder theme(int theme) {
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(style);
        }
    }

    private final int style;
    private AutoCompleteLocation.AutoCompleteLocationListener listener;
    /**
     * Replaced on every showDialog call, so dimissDialog and the result check in search only ever
     * see the latest dialog.
     */
    private Dialog dialog;

    private CountryPicker(int style) {
        this.style = style;
    }

    public void setAutoCompleteLocationListener(AutoCompleteLocation.AutoCompleteLocationListener listener) {
        this.listener = listener;
    }

    public void dimissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showDialog(Activity activity) {
        dialog = new Dialog(activity, style);
        dialog.setTitle("Tìm địa chỉ");

        // 16 dp in pixels; density 3.0 gives 48 px of padding on each side.
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        final EditText edtAddress = new EditText(activity);
        edtAddress.setHint("Nhập địa chỉ");
        edtAddress.setSingleLine(true);
        edtAddress.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        root.addView(edtAddress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final TextView txtStatus = new TextView(activity);
        root.addView(txtStatus);

        Button btnSearch = new Button(activity);
        btnSearch.setText("Tìm");
        root.addView(btnSearch);

        edtAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the status, including the searching text while a search is still
                // running.
                txtStatus.setText("");
                // Only an empty field tells the listener; a non-empty edit tells it nothing until
                // a search completes.
                if (s.length() == 0 && listener != null) {
                    listener.onTextClear();
                }
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so spaces alone count as empty and send nothing.
                search(edtAddress.getText().toString().trim(), txtStatus);
            }
        });
        edtAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(edtAddress.getText().toString().trim(), txtStatus);
                    // Returning true consumes the action, so the keyboard does not also run its
                    // default handling.
                    return true;
                }
                // Any other action id is left to the default handling.
                return false;
            }
        });

        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * An empty text sends nothing. A point found after the dialog was closed is dropped.
     */
    private void search(final String address, final TextView txtStatus) {
        if (address.isEmpty()) {
            return;
        }
        // Nothing here changes the status on success or when no point comes back; only a later
        // edit clears it.
        txtStatus.setText("Đang tìm...");
        new Geocode().getLocationFromAddress(DDApplication.getInstance().getAppConfig(), address, new Geocode.IGeocodeCallback() {
            @Override
            public void onCompleteAddress(CustomeAddress customeAddress) {
            }

            @Override
            public void onCompleteLocation(LatLng latLng) {
                if (dialog != null && dialog.isShowing() && listener != null) {
                    // The Location carries the typed text as its address and null as its last
                    // argument.
                    listener.onItemSelected(new Location(latLng.latitude, latLng.longitude, address, null));
                }
            }
        });
    }
}
