/*
 * Holds a map provider name and two keys. Gson fills them from the JSON keys Name, apiKey and
 * mapKey, or the constructors set them directly. The two constants give provider names to compare
 * name against. The no-argument constructor picks the Google name, with a placeholder api key and
 * an empty map key.
 */
package it.mahd.taxidriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MapAPIConfig {

    public static final String GOOGLE = "Google";
    public static final String VIET_BAN_DO = "VietBanDo";

    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("apiKey")
    private String apiKey;
    @Expose
    @SerializedName("mapKey")
    private String mapKey;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getMapKey() {
        return mapKey;
    }

    public void setMapKey(String mapKey) {
        this.mapKey = mapKey;
    }

    public MapAPIConfig(String name, String apiKey, String mapKey) {
        this.name = name;
        this.apiKey = apiKey;
        this.mapKey = mapKey;
    }

    public MapAPIConfig() {
        // Same text as GOOGLE but written as a literal, so changing the constant will not change
        // this default.
        this.name = "Google";
        this.apiKey = "YOUR_GOOGLE_MAPS_API_KEY";
        this.mapKey = "";
    }
}
