/*
 * Lets the user pick a point on a Google map and returns it to the calling activity as a result.
 * The map arrives asynchronously in onMapReady. If a location permission is held, it starts the
 * device-location flow; otherwise it shows a dialog that leads to a permission request, and
 * onRequestPermissionsResult resumes the same flow once permission is granted. Map taps, the
 * last-known-location lookup and onLocationChanged all write the static selecetedLatLng, and the
 * select button returns whatever it holds at that moment. Each placed marker gets its title and
 * snippet from getAddressName, which reverse-geocodes the point and falls back to the raw
 * coordinates.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.custom.MessageToast;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, LocationSource.OnLocationChangedListener {
    /**
     * Cleared after the first onLocationChanged, so later location updates neither re-zoom the
     * camera nor add more markers.
     */
    boolean firstFindLocation = true;
    /**
     * True only after the my-location button is pressed; it decides whether a missing last
     * location reopens the permission dialog.
     */
    boolean selectMyLocationClick = false;
    public static final String GreenTheme = "greenTheme";
    private GoogleMap mMap;
    private static final double IRAN_CENTER_LAT = 32.990236;
    private static final double IRAN_CENTER_LONG = 53.349609;
    /**
     * Static, so it outlives this activity instance and keeps the last chosen point while the
     * process lives. It starts at the default centre constants, which is also where the camera
     * goes when no device location is known.
     */
    public static LatLng selecetedLatLng = new LatLng(IRAN_CENTER_LAT, IRAN_CENTER_LONG);
    private FusedLocationProviderClient mFusedLocationProviderClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_location);

        ((TextView) findViewById(R.id.textView)).setText(getString(R.string.house_location));
        ((TextView) findViewById(R.id.textView)).setTypeface(Static.Fonts.getFont1(), Typeface.NORMAL);

        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Returns the current selection as a Parcelable under "selectedLatLng", inside a Bundle
        // stored as the intent extra "bundle"; callers must unpack both keys.
        findViewById(R.id.selectLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                Bundle extras = new Bundle();
                extras.putParcelable("selectedLatLng", selecetedLatLng);
                returnIntent.putExtra("bundle", extras);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        // If the map fragment is absent, the cast yields null and getMapAsync throws. The catch
        // only logs it, so the screen stays without a map and onMapReady never runs.
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The client must exist before getDeviceLocation runs, which happens from onMapReady or
        // from the permission callback.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        selectMyLocationClick = false;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A null map only shows a toast: no listeners are attached and mMap stays null.
        if (googleMap == null)
            new MessageToast(this, getString(R.string.not_load_map)).show(Toast.LENGTH_SHORT);
        else {
            mMap = googleMap;

            // The dialog appears only when neither fine nor coarse permission is granted. Holding
            // either one enables the blue dot, the my-location button and the last-location
            // lookup.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showLocationDialog();
            } else {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                getDeviceLocation();
            }

            // A tap clears every marker, including one placed by the location lookup, leaves a
            // single pin at the tapped point and makes that point the selection.
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    MarkerOptions marker = new MarkerOptions();
                    marker.position(latLng);
                    // getAddressName always returns two entries, used here as title and snippet;
                    // the geocoding runs on the main thread.
                    ArrayList<String> items = getAddressName(MapsActivity.this, latLng);
                    marker.title(items.get(0));
                    marker.snippet(items.get(1));
                    marker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_pin_icon));
                    mMap.clear();
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                    mMap.addMarker(marker).showInfoWindow();
                    selecetedLatLng = latLng;
                }
            });
            // Returning true suppresses the map's built-in recentering, so only getDeviceLocation
            // moves the camera. The flag makes a missing location reopen the permission dialog.
            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    selectMyLocationClick = true;
                    getDeviceLocation();
                    return true;
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix is handled. The camera zooms to level 16 on it, a pin is added
        // without clearing older markers, and the point becomes the selection.
        if (firstFindLocation) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

            CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(
                    latLng, 16);
            mMap.animateCamera(zoom);
            MarkerOptions marker = new MarkerOptions();
            marker.position(latLng);

            ArrayList<String> items = getAddressName(MapsActivity.this, latLng);
            marker.title(items.get(0));
            marker.snippet(items.get(1));
            marker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_pin_icon));

            mMap.addMarker(marker).showInfoWindow();
            selecetedLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            firstFindLocation = false;
        }
    }


    /**
     * Reverse-geocodes latLng and returns exactly two strings: the first address line and the
     * feature name of the first of up to 5 matches. Any exception yields "lat : long" text plus a
     * fixed fallback label instead; this includes get(0) on an empty result and a geocoder I/O
     * error. For example, latitude 35.7 and longitude 51.4 give "35.7 : 51.4".
     */
    public static ArrayList<String> getAddressName(Context context, LatLng latLng) {
        ArrayList<String> items = new ArrayList<>();
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 5);

            String addresse = addresses.get(0).getAddressLine(0);
            String area = addresses.get(0).getFeatureName();
            items.add(addresse);
            items.add(area);
        } catch (Exception e) {
            e.printStackTrace();
            items.add(latLng.latitude + " : " + latLng.longitude);
            items.add("نامشخص");
        }

        return items;
    }

    /**
     * Asks the fused provider for its cached last location. The listener is bound to this
     * activity, so it is removed when the activity stops instead of firing afterwards.
     */
    private void getDeviceLocation() {
        try
        {
            mFusedLocationProviderClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener() {
                @Override
                public void onComplete(@NonNull Task task) {
                    // With a known location, it pins and selects it, jumps the camera there and
                    // animates to zoom 10. Without one, it shows the current selection at zoom 5
                    // and reopens the permission dialog only if the user pressed the my-location
                    // button.
                    if (task.isSuccessful()) {
                        Location location = (Location) task.getResult();

                        if (location != null) {
                            selecetedLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                            MarkerOptions marker = new MarkerOptions();
                            marker.position(selecetedLatLng);
                            ArrayList<String> items = getAddressName(MapsActivity.this, selecetedLatLng);
                            marker.title(items.get(0));
                            marker.snippet(items.get(1));
                            marker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_pin_icon));

                            mMap.addMarker(marker);
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(selecetedLatLng));
                            CameraUpdate zoom=CameraUpdateFactory.zoomTo(10);
                            mMap.animateCamera(zoom);
                        } else {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selecetedLatLng, 5.0f));

                            if (selectMyLocationClick)
                                showLocationDialog();
                        }
                    } else {
                        // A failed task only shows the current selection at zoom 5, with no
                        // dialog.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selecetedLatLng, 5.0f));
                    }
                }
            });
        } catch (SecurityException e) {
            // Thrown when getLastLocation runs without location permission; it is only logged, so
            // the camera stays where it was.
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Explains why location is needed. OK dismisses the dialog and, if either permission is
     * missing, requests coarse location under request code 2, which onRequestPermissionsResult
     * matches.
     */
    private void showLocationDialog() {
        final MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(this,
                getResources().getString(R.string.location),
                getResources().getString(R.string.set_on_location),
                true);
        materialMessageDialog.show();
        materialMessageDialog.okBtn.setText(getResources().getString(R.string.ok));
        materialMessageDialog.okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialMessageDialog.dismiss();
                if (ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MapsActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            2);
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 2 with its first permission granted continues into the location flow.
        // On a denial the map is still usable by tapping.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            getDeviceLocation();
        }
    }

}
