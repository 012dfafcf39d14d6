/*
 * Stand-in for the old Google Places API (com.google.android.gms.location.places): the place
 * search screen that PlaceAutocomplete.IntentBuilder starts. Written from the app's callers only.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * A search box. The typed text is looked up with {@link Geocoder#getFromLocationName}; the first
 * place found is returned with {@link PlaceAutocomplete#putPlace} and RESULT_OK. A failed lookup
 * returns {@link PlaceAutocomplete#RESULT_ERROR} with a {@link Status}; no match leaves the box
 * open for another try, and Back cancels.
 */
public class PlaceAutocompleteActivity extends Activity {

    private EditText edtSearch;
    private Button btnSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        edtSearch = new EditText(this);
        edtSearch.setHint("Nhập địa chỉ cần tìm");
        edtSearch.setSingleLine(true);
        edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        layout.addView(edtSearch, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        btnSearch = new Button(this);
        btnSearch.setText("Tìm");
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        layout.addView(btnSearch);
        setContentView(layout);
    }

    private void search() {
        final String name = edtSearch.getText().toString().trim();
        if (name.isEmpty() || !btnSearch.isEnabled()) {
            return;
        }
        btnSearch.setEnabled(false);
        // The lookup goes to the network, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> found = null;
                Status error = null;
                try {
                    // This asks Geocoder for a single match to the whole typed text, unlike the
                    // Places autocomplete screen, which shows predictions while the user types and
                    // returns the one they tap.
                    found = new Geocoder(PlaceAutocompleteActivity.this).getFromLocationName(name, 1);
                } catch (IOException e) {
                    error = new Status(CommonStatusCodes.NETWORK_ERROR, String.valueOf(e.getMessage()));
                }
                final List<Address> addresses = found;
                final Status status = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSearchResult(name, addresses, status);
                    }
                });
            }
        }).start();
    }

    private void onSearchResult(String name, List<Address> addresses, Status status) {
        btnSearch.setEnabled(true);
        if (status != null) {
            setResult(PlaceAutocomplete.RESULT_ERROR, new Intent().putExtra(PlaceAutocomplete.EXTRA_STATUS, status));
            finish();
        } else if (addresses == null || addresses.isEmpty()) {
            Toast.makeText(this, "Không tìm thấy địa chỉ: " + name, Toast.LENGTH_LONG).show();
        } else {
            Address address = addresses.get(0);
            String text = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : name;
            setResult(RESULT_OK, PlaceAutocomplete.putPlace(new Intent(),
                    new LatLng(address.getLatitude(), address.getLongitude()), text));
            finish();
        }
    }
}
