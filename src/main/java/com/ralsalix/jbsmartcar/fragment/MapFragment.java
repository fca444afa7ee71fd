/*
 * Shows a Google map with a marker for the saved car position and centres it on the device's last
 * known location. It also carries a help button and a notification toggle that flips the shared
 * MainActivity.isNotifyOn flag. onCreateView prepares the scaled marker bitmap and requests the
 * map asynchronously; onMapReady then places the car marker and starts the location lookup.
 * onResume repeats the lookup only after the map is ready and the first lookup has run, and
 * prompts for location settings when neither GPS nor network location is on. The host activity
 * must be a MainActivity, since it supplies the permission check and the stored car position.
 */
package com.ralsalix.jbsmartcar.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.HelpMapActivity;
import com.ralsalix.jbsmartcar.activity.MainActivity;

public class MapFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Zoom level passed to newLatLngZoom for both the car marker and the device position, so each
     * recentre shows the same scale.
     */
    public static int DEFAULT_ZOOM = 15;
    /**
     * Side length in pixels of the square marker bitmap; the icon is scaled to 70 by 70 whatever
     * the source's aspect ratio.
     */
    public static int CAR_ICON_WIDTH = 70;

    /**
     * Set in onMapReady; until then mMap is null, and onResume must not request the location.
     */
    private boolean isMapReady = false;
    /**
     * Cleared by the first showCurrentDeviceLocation call, which onMapReady makes, so onResume
     * does not repeat the lookup that onMapReady already runs on first display.
     */
    private boolean isFirstShow = true;

    /**
     * Marker icon, built once per view in onCreateView and recycled in onDestroyView.
     */
    Bitmap smallMarkerBitmap;
    private MainActivity mActivity;

    private GoogleMap mMap;

    ImageView notifyImg;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_map, container, false);
        mActivity = (MainActivity)getActivity();

        // The full-size drawable is decoded only to be scaled; the source is recycled right after,
        // since only the 70 by 70 copy is kept (filtering off).
        Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.car_icon);
        smallMarkerBitmap = Bitmap.createScaledBitmap(source, CAR_ICON_WIDTH, CAR_ICON_WIDTH, false);
        source.recycle();

        view.findViewById(R.id.map_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, HelpMapActivity.class);
                mActivity.startActivity(intent);
            }
        });


        notifyImg = view.findViewById(R.id.map_notify);
        // The icon is set from the shared flag each time the view is created, so it matches
        // changes made elsewhere.
        if (MainActivity.isNotifyOn) {
            notifyImg.setImageResource(R.drawable.noti_on);
        } else {
            notifyImg.setImageResource(R.drawable.noti_off);
        }
        notifyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message;
                // Toggles the static flag on MainActivity so the change is visible app-wide, then
                // swaps the icon and shows a centred short toast naming the new state.
                if (MainActivity.isNotifyOn) {
                    MainActivity.isNotifyOn = false;
                    notifyImg.setImageResource(R.drawable.noti_off);
                    message = getString(R.string.notify_turn_off);
                } else {
                    MainActivity.isNotifyOn = true;
                    notifyImg.setImageResource(R.drawable.noti_on);
                    message = getString(R.string.notify_turn_on);
                }

                Toast toast = Toast.makeText(mActivity , message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0 ,0);
                toast.show();
            }
        });

        // The map is a child fragment in the layout; getMapAsync calls onMapReady on this fragment
        // once the map is usable.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_fragment);
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        smallMarkerBitmap.recycle();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display the lookup comes from onMapReady, so here it runs only on later resumes
        // once the map exists.
        if (isMapReady && !isFirstShow) {
            showCurrentDeviceLocation();
        }

        // Checked on every resume, so the dialog reappears each time the user returns with
        // location off; its positive button opens the system location settings.
        if (!isGpsEnable()) {
            new MaterialDialog.Builder(mActivity)
                    .content(getString(R.string.help_map_turn_on_gps))
                    .positiveText(getString(R.string.help_settings))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }).negativeText(getString(R.string.cancel_text)).show();
        }
    }

    private final boolean isGpsEnable() {
        // Returns true when either the GPS or the network provider is enabled; only when both are
        // off does onResume show the prompt.
        LocationManager locManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network)
            return true;

        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The car marker is placed and the camera moved to it first; the asynchronous device
        // lookup then moves the camera again if it finds a location, so the device position wins
        // when both exist.
        mMap = googleMap;
        isMapReady = true;
        addCarLocation();
        showCurrentDeviceLocation();
    }

    private void showCurrentDeviceLocation() {

        // Get the current location of the device and set the position of the map.
        if (mActivity.hasLocationPermission()) {
            // Construct a FusedLocationProviderClient.
            FusedLocationProviderClient mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mActivity);

            try {
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                // The listener is tied to the activity, so the Task API drops it when the activity
                // stops.
                locationResult.addOnCompleteListener(mActivity, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // getLastLocation can succeed with a null result when no location is
                        // cached; that case falls to the else branch and only logs, leaving the
                        // camera where it was.
                        if (task.isSuccessful() && task.getResult() != null) {
                            LatLng mCurrentLatLng = new LatLng(task.getResult().getLatitude(), task.getResult().getLongitude());
                            // Turns on the my-location layer and its button only after permission
                            // was checked and a location was found.
                            mMap.setMyLocationEnabled(true);
                            mMap.getUiSettings().setMyLocationButtonEnabled(true);
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLatLng, DEFAULT_ZOOM));
                        } else {
                            Log.d("SmartBC", "Current location is null. Using defaults.");
                            Log.e( "SmartBC", "Exception: %s", task.getException());
                        }
                    }
                });
            } catch(SecurityException exp) {
                Log.e( "SmartBC","Exception: " + exp.getMessage());
            }
        }
        isFirstShow = false;
    }

    private void addCarLocation() {
        // The stored car position is a comma-separated "latitude,longitude[,address]" string; e.g.
        // "37.56,126.97,Main St" gives a marker at (37.56, 126.97) with snippet "Main St".
        String carLocation = mActivity.getCarLocation();
        if (carLocation != null && !carLocation.isEmpty()) {
            String [] locationFields = carLocation.split(",");
            // Fewer than two fields means no usable position, so no marker is added and the camera
            // is not moved.
            if (locationFields.length < 2) {
                return;
            }
            
            // Both fields must parse as doubles, or parseDouble throws NumberFormatException.
            LatLng latLng = new LatLng(Double.parseDouble(locationFields[0]), Double.parseDouble(locationFields[1]));
            String address = "";

            // Only the third field becomes the snippet, so text after a further comma is dropped;
            // with no third field the snippet stays empty.
            if (locationFields.length >= 3) {
                address = locationFields[2];
            }
            
            // Wraps the shared scaled bitmap, so this must run before onDestroyView recycles it.
            BitmapDescriptor smallMarkerIcon = BitmapDescriptorFactory.fromBitmap(smallMarkerBitmap);
            mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(getString(R.string.car_location))
                    .snippet(address)
                    .icon(smallMarkerIcon));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
        }
    }
}
