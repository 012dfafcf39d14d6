package it.mahd.taxidriver.util;

import android.location.Location;

/**
 * The car marker's move: where it was and the newest fix. The newest fix gets the bearing of the
 * move, so the marker can turn toward it.
 */
public class LocationMarker {

    private Location oldLocation;
    private Location currentLocation;

    public Location getOldLocation() {
        return oldLocation;
    }

    public void setOldLocation(Location oldLocation) {
        this.oldLocation = oldLocation;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Stores the fix with the bearing from the old location; a fix that did not move keeps the
     * old bearing.
     */
    public void setCurrentLocation(Location currentLocation) {
        if (oldLocation != null && currentLocation != null) {
            currentLocation.setBearing(oldLocation.distanceTo(currentLocation) > 0
                    ? oldLocation.bearingTo(currentLocation) : oldLocation.getBearing());
        }
        this.currentLocation = currentLocation;
    }

    /**
     * Metres from the old location to the current one, 0 while either is missing.
     */
    public float getDistance() {
        if (oldLocation == null || currentLocation == null) {
            return 0;
        }
        return oldLocation.distanceTo(currentLocation);
    }

    /**
     * True when the marker has somewhere to move to.
     */
    public boolean isAnimate() {
        return getDistance() > 0;
    }
}
