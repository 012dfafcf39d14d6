package it.mahd.taxidriver.PlaceAutocomplete;

/**
 * Holds the listener of a place search (see CountryPicker).
 */
public class AutoCompleteLocation {

    public interface AutoCompleteLocationListener {
        /** The search text was cleared. */
        void onTextClear();

        /** A place was found for the search text. */
        void onItemSelected(it.mahd.taxidriver.model.Location location);
    }
}
