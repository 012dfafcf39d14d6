/*
 * Converts between coordinates and street addresses through the map service named in the app
 * configuration. Each public method builds a request, starts it through RequestServer and parses
 * the raw response string inside the result listener. Callers get no return value and must wait
 * for the callback. Reverse lookups support the "VietBanDo" and "Google" configurations, and
 * forward lookups support only "VietBanDo". A separate method queries the Adsun endpoint whatever
 * the configuration says. No state is shared between calls, because every request carries its own
 * callback.
 */
package it.mahd.taxidriver.util;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.binmobile.network.util.HttpParamsList;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import it.mahd.taxidriver.model.AdsunGeocode;
import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.CustomeAddress;
import it.mahd.taxidriver.model.VietBanDo.GeoCodingReponse;
import it.mahd.taxidriver.model.VietBanDo.GeoCodingRequest;
import it.mahd.taxidriver.model.VietBanDo.GeoCodingValue;
import it.mahd.taxidriver.model.VietBanDo.PointVBD;
import it.mahd.taxidriver.model.VietBanDo.SingleVietBandoPOI;
import it.mahd.taxidriver.model.VietBanDo.ValuePOI;
import it.mahd.taxidriver.network.RequestServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Geocode {

    /**
     * A reverse lookup only calls onCompleteAddress and a forward lookup only calls
     * onCompleteLocation, so an implementer used for one direction may leave the other method
     * empty.
     */
    public interface IGeocodeCallback {
        void onCompleteAddress(CustomeAddress address);

        void onCompleteLocation(LatLng latLng);
    }

    /**
     * Used only by getAddressAdsun, which passes on the plain address string from the response.
     */
    public interface IAdsunGeocodeCallback {
        void onCompleteAddress(String address);
    }

    private IGeocodeCallback iGeocodeCallback;

    /**
     * Reverse-geocodes a coordinate and delivers the result on the callback once the request
     * completes. Nothing happens, and no callback fires, when the config or its map API config is
     * null or the name matches neither case.
     */
    public void getAddressFromLocation(AppConfig mAppConfig, double latitude, double longitude, IGeocodeCallback iGeocodeCallback) {
        if (mAppConfig != null && mAppConfig.getMapAPIConfig() != null) {
            switch (mAppConfig.getMapAPIConfig().getName()) {
                case "VietBanDo": {
                    // The VietBanDo request sends the configured API key in a RegisterKey header
                    // and carries a JSON body, hence the explicit content type.
                    HttpParamsList headers = new HttpParamsList().put("RegisterKey", mAppConfig.getMapAPIConfig().getApiKey());
                    headers.put("Content-Type", "application/json");
                    // The point is serialized with Gson, so its field names become the JSON keys
                    // the service receives.
                    PointVBD vbd = new PointVBD(latitude, longitude);
                    new RequestServer(0, headers, new Gson().toJson(vbd), null, 20000, new RequestServer.ResultServerInterface() {
                        @Override
                        public void OnResultListener(String response) {
                            // A null response, a body that Gson maps to null, or a value with no
                            // usable parts all fall through to the null callback below.
                            if (response != null) {
                                SingleVietBandoPOI poiResponse = new Gson().fromJson(response, SingleVietBandoPOI.class);
                                if (poiResponse != null) {
                                    // Non-empty parts are collected from most to least specific:
                                    // number, street, ward, district, province. Null or empty
                                    // parts are skipped, so number "12", an empty street and
                                    // province "P" give "12, P".
                                    List<String> listAddress = new ArrayList<>();
                                    ValuePOI valuePOI = poiResponse.getValue();
                                    if (valuePOI != null) {
                                        if (valuePOI.getNumber() != null && !valuePOI.getNumber().isEmpty()) {
                                            listAddress.add(valuePOI.getNumber());
                                        }
                                        if (valuePOI.getStreet() != null && !valuePOI.getStreet().isEmpty()) {
                                            listAddress.add(valuePOI.getStreet());
                                        }
                                        if (valuePOI.getWard() != null && !valuePOI.getWard().isEmpty()) {
                                            listAddress.add(valuePOI.getWard());
                                        }
                                        if (valuePOI.getDistrict() != null && !valuePOI.getDistrict().isEmpty()) {
                                            listAddress.add(valuePOI.getDistrict());
                                        }
                                        if (valuePOI.getProvince() != null && !valuePOI.getProvince().isEmpty()) {
                                            listAddress.add(valuePOI.getProvince());
                                        }
                                    }
                                    if (listAddress.size() > 0) {
                                        String stAddress = TextUtils.join(", ", listAddress);
                                        // Only the formatted address is set for this service. The
                                        // return keeps the null callback below from also firing.
                                        if (iGeocodeCallback != null) {
                                            CustomeAddress newAddress = new CustomeAddress(Locale.getDefault());
                                            newAddress.setFormattedAddress(stAddress);
                                            iGeocodeCallback.onCompleteAddress(newAddress);
                                            return;
                                        }
                                    }
                                }
                            }
                            // Reached on every failure path; when the callback itself is null,
                            // nothing is delivered at all.
                            if (iGeocodeCallback != null) {
                                iGeocodeCallback.onCompleteAddress(null);
                            }
                        }
                    }).execute("http://developers.vietbando.com/V2/service/PartnerPortalService.svc/rest/WhatHere");
                    break;
                }
                case "Google": {
                    // The URL carries the coordinates in latitude,longitude order plus the
                    // configured key. This request runs on AsyncTask's thread pool executor
                    // instead of through plain execute.
                    String Url = "https://maps.google.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=true&key=" + mAppConfig.getMapAPIConfig().getApiKey();
                        new RequestServer(1, null, null, null, new RequestServer.ResultServerInterface() {
                            @Override
                            public void OnResultListener(String response) {
                                if (response != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // The address object is created before the status check,
                                        // so a response whose status is not "OK" is still
                                        // delivered as an empty CustomeAddress rather than null.
                                        CustomeAddress newAddress = new CustomeAddress(Locale.getDefault());
                                        // The formatted address comes from the first result, while
                                        // the component fields below come from later results.
                                        if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                                            newAddress.setFormattedAddress(jsonObject.getJSONArray("results").getJSONObject(0).getString("formatted_address"));
                                            Log.d("status", jsonObject.getString("status"));
                                            // Scans results from index 1 up to, but not including,
                                            // length minus 2. With 5 results only indices 1 and 2
                                            // are read, and with 3 or fewer results the loop body
                                            // never runs.
                                            for (int i = 1; i < jsonObject.getJSONArray("results").length() - 2; i++) {
                                                JSONArray jsonArray = jsonObject.getJSONArray("results").getJSONObject(i).getJSONArray("address_components");
                                                for (int k = 0; k < jsonArray.length(); k++) {
                                                    // A component is matched only by the first entry of
                                                    // its types array. Later matches overwrite earlier
                                                    // ones, so the last match scanned wins for each
                                                    // field.
                                                    if (((JSONArray) ((JSONObject) jsonArray.get(k)).get("types")).getString(0).equals("street_number")) {
                                                        newAddress.setStreetNumber(((JSONObject) jsonArray.get(k)).getString("long_name"));
                                                    }
                                                    if (((JSONArray) ((JSONObject) jsonArray.get(k)).get("types")).getString(0).equals("route")) {
                                                        newAddress.setRoute(((JSONObject) jsonArray.get(k)).getString("long_name"));
                                                    }
                                                    if (((JSONArray) ((JSONObject) jsonArray.get(k)).get("types")).getString(0).equals("political")) {
                                                        newAddress.setPolitical(((JSONObject) jsonArray.get(k)).getString("long_name"));
                                                    }
                                                    if (((JSONArray) ((JSONObject) jsonArray.get(k)).get("types")).getString(0).equals("administrative_area_level_2")) {
                                                        newAddress.setSubAdminArea(((JSONObject) jsonArray.get(k)).getString("long_name"));
                                                    }
                                                    if (((JSONArray) ((JSONObject) jsonArray.get(k)).get("types")).getString(0).compareTo("administrative_area_level_1") == 0) {
                                                        newAddress.setAdminArea(((JSONObject) jsonArray.get(k)).getString("long_name"));

                                                    }
                                                    if (((JSONArray) ((JSONObject) jsonArray.get(k)).get("types")).getString(0).equals("postal_code")) {
                                                        newAddress.setPostalCode(((JSONObject) jsonArray.get(k)).getString("long_name"));

                                                    }
                                                    if (((JSONArray) ((JSONObject) jsonArray.get(k)).get("types")).getString(0).equals("sublocality")) {
                                                        newAddress.setSubLocality(((JSONObject) jsonArray.get(k)).getString("long_name"));
                                                    }
                                                    if (((JSONArray) ((JSONObject) jsonArray.get(k)).get("types")).getString(0).equals("country")) {
                                                        newAddress.setCountryName(((JSONObject) jsonArray.get(k)).getString("long_name"));
                                                    }
                                                }
                                            }
                                        }
                                        // Returning here skips the null callback. A JSON error
                                        // above, such as a missing status or an empty results
                                        // array, lands in the catch and ends with the null
                                        // callback instead.
                                        if (iGeocodeCallback != null) {
                                            iGeocodeCallback.onCompleteAddress(newAddress);
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (iGeocodeCallback != null) {
                                    iGeocodeCallback.onCompleteAddress(null);
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url);
                    break;
                }
            }
        }
    }

    /**
     * Forward-geocodes free-text address text, and only the "VietBanDo" configuration is handled.
     * onCompleteLocation fires only for a successful response that contains a result. Every other
     * outcome returns without calling back, so callers cannot count on a reply arriving.
     */
    public void getLocationFromAddress(AppConfig mAppConfig, String address, IGeocodeCallback iGeocodeCallback) {
        if (mAppConfig != null && mAppConfig.getMapAPIConfig() != null) {
            switch (mAppConfig.getMapAPIConfig().getName()) {
                case "VietBanDo": {
                    HttpParamsList headers = new HttpParamsList().put("RegisterKey", mAppConfig.getMapAPIConfig().getApiKey());
                    headers.put("Content-Type", "application/json");
                    // The address text is wrapped in a request object and sent as JSON, with the
                    // same headers as the reverse lookup.
                    GeoCodingRequest geoCodingRequest = new GeoCodingRequest(address);

                    new RequestServer(0, headers, new Gson().toJson(geoCodingRequest), null, 20000, new RequestServer.ResultServerInterface() {
                        @Override
                        public void OnResultListener(String response) {
                            if (response != null) {
                                GeoCodingReponse geoCodingReponse = new Gson().fromJson(response, GeoCodingReponse.class);
                                // The coordinates are read into a LatLng only when the success
                                // flag is set and both value and result are non-null.
                                if (geoCodingReponse != null && geoCodingReponse.getIsSuccess()) {
                                    GeoCodingValue geoCodingValue = geoCodingReponse.getValue();
                                    if (geoCodingValue != null && geoCodingValue.getResult() != null) {
                                        if (iGeocodeCallback != null) {
                                            iGeocodeCallback.onCompleteLocation(new LatLng(geoCodingValue.getResult().getLatitude(), geoCodingValue.getResult().getLongitude()));
                                        }
                                    }
                                }
                            }
                        }
                    }).execute("http://developers.vietbando.com/V2/service/PartnerPortalService.svc/rest/GeoCoding");
                    break;
                }
            }
        }

    }

    /**
     * Reverse-geocodes without consulting the app configuration. The address string is passed on
     * only when the response status equals 1; otherwise no callback fires.
     */
    public void getAddressAdsun(double Lat, double lng, IAdsunGeocodeCallback iAdsunGeocodeCallback) {
        HttpParamsList headers = new HttpParamsList();
        headers.put("Content-Type", "application/json");
        String url = "http://geocode.adsun.vn/Geocode/GetAddress?lat=%s&lng=%s";
        // The coordinates are turned into strings by concatenation, so they appear in
        // Double.toString form. For example, 10.5 and 106.7 give lat=10.5&lng=106.7, while a value
        // below 0.001 would appear in exponent form such as 1.0E-4.
        url = String.format(url, Lat + "", lng + "");

        new RequestServer(1, headers, null, null, 20000, new RequestServer.ResultServerInterface() {
            @Override
            public void OnResultListener(String response) {
                if (response != null) {
                    AdsunGeocode adsunGeocode = new Gson().fromJson(response, AdsunGeocode.class);
                    if (adsunGeocode != null && adsunGeocode.getStatus() == 1) {
                        if (iAdsunGeocodeCallback != null) {
                            iAdsunGeocodeCallback.onCompleteAddress(adsunGeocode.getAddress());
                        }
                    }
                }
            }
        }).execute(url);
    }
}
