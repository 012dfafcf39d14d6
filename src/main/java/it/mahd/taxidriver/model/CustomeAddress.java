/*
 * Extends android.location.Address with four text parts from a geocoder answer. They are set one
 * at a time after construction and sit beside the Address fields without changing them.
 */
package it.mahd.taxidriver.model;

import android.location.Address;

import java.util.Locale;

/**
 * An Address with the parts a geocoder answer gives that Address has no field for.
 */
public class CustomeAddress extends Address {

    private String formattedAddress;
    private String streetNumber;
    private String route;
    private String political;

    /**
     * The locale goes straight to Address; the four extra parts stay null until their setters are
     * called.
     */
    public CustomeAddress(Locale locale) {
        super(locale);
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setPolitical(String political) {
        this.political = political;
    }
}
