/*
 * Gson fills these five address parts, each a string, from the capitalised JSON key named in its
 * annotation. Any part the answer omits stays null, so code that joins them into one address line
 * has to allow for gaps.
 */
package it.mahd.taxidriver.model.VietBanDo;

import com.google.gson.annotations.SerializedName;

/**
 * Address parts of a place.
 */
public class ValuePOI {

    @SerializedName("Number")
    private String number;

    @SerializedName("Street")
    private String street;

    @SerializedName("Ward")
    private String ward;

    @SerializedName("District")
    private String district;

    @SerializedName("Province")
    private String province;

    public ValuePOI() {
    }

    public String getNumber() {
        return number;
    }

    public String getStreet() {
        return street;
    }

    public String getWard() {
        return ward;
    }

    public String getDistrict() {
        return district;
    }

    public String getProvince() {
        return province;
    }
}
