// Stands in for Google Play services' fused location client (which needs the Play services app):
// answers from android.location.LocationManager instead.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * The newer of the GPS and network last known locations, as a successful Task; its result is
     * null when neither provider has one.
     */
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location newest = gps;
        if (newest == null || (network != null && network.getTime() > newest.getTime())) {
            newest = network;
        }
        return Tasks.forResult(newest);
    }
}
