package sa.talrolor.base.utils;

import android.location.LocationManager;

/**
 * Holds the system LocationManager for one-off location requests.
 */
public class SingleShotLocationProvider {

    private final LocationManager mLocationManager;

    public SingleShotLocationProvider(LocationManager locationManager) {
        mLocationManager = locationManager;
    }
}
