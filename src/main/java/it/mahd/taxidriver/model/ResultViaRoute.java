package it.mahd.taxidriver.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A route as a list of points.
 */
public class ResultViaRoute {

    private List<LatLng> points;

    public ResultViaRoute(List<LatLng> points) {
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
