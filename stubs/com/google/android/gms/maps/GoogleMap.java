// Stands in for Google Maps' GoogleMap (no map renderer): holds the camera, the markers and the
// my-location switches, and writes them as plain text into its view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final TextView view;
    private final UiSettings uiSettings = new UiSettings(this);
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraUpdate camera;
    private boolean myLocationEnabled;

    GoogleMap(TextView view) {
        this.view = view;
        render();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        render();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        render();
    }

    /**
     * This stub only records the switch, unlike Google Maps, where enabling it without a granted
     * location permission throws SecurityException.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        render();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    void render() {
        StringBuilder text = new StringBuilder();
        if (camera != null) {
            text.append("camera: ").append(format(camera.target)).append(" zoom ").append(camera.zoom).append('\n');
        }
        if (myLocationEnabled) {
            text.append("my location: on, button ").append(uiSettings.myLocationButtonEnabled ? "on" : "off").append('\n');
        }
        for (MarkerOptions marker : markers) {
            text.append("marker: ").append(marker.getTitle()).append(" | ").append(marker.getSnippet())
                    .append(" | ").append(format(marker.getPosition())).append('\n');
        }
        view.setText(text);
    }

    private static String format(LatLng latLng) {
        return latLng.latitude + "," + latLng.longitude;
    }
}
