/*
 * Lets the user choose a pickup address on a map and returns it to the caller. The address comes
 * from the constructor, from the device location, or from a map tap. A device fix goes through
 * LocationFinder and then a DatabaseLoadTask ADDRESS_FROM_LOCATION lookup; a tap goes through a
 * reverse geocode request, then a match in AddressDatabase, else the nearest stored address. All
 * results land in onSuccess, which updates pickupAddress and the label and calls refreshMap, which
 * redraws the marker and camera from pickupAddress or, failing that, from the raw location. The
 * Done label hands pickupAddress to bookingCallback with callbackCode and leaves the screen.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import sg.com.fendador.taxibooking.CustomView.LocationFinder;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.DatabaseLoadTask;
import sg.com.fendador.taxibooking.async.ServerRequestTask;
import sg.com.fendador.taxibooking.async.TaskCallback;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.database.AddressDatabase;
import sg.com.fendador.taxibooking.dialog.FavouriteDialog;
import sg.com.fendador.taxibooking.dialog.OkCancelDialog;
import sg.com.fendador.taxibooking.parser.Address;
import sg.com.fendador.taxibooking.util.BookingUtils;

/**
 * Map picker fragment whose constructors take the caller's callback and result code; the no-arg
 * constructor leaves bookingCallback null.
 */
@SuppressLint("ValidFragment")
@TargetApi(9)
public class PickupMapFragment extends BaseFragment {
    private View rootView;
    /**
     * The address currently chosen; null means none has been chosen yet, which is what lets a
     * device-location lookup fill it in.
     */
    private Address pickupAddress;
    private GoogleMap map;
    private SupportMapFragment mapFragment;
    private FavouriteDialog favouriteDialog;
    private TextView searchText;
    private DatabaseLoadTask addressTask;
    /**
     * The first address resolved from the device location. The center button restores it, and once
     * it is set onResume skips a new location request.
     */
    private Address lastAddress;
    private TaskCallback responseListener;
    private LocationManager locationManager;
    private Context context;
    private TextView okLabel;
    /**
     * The last map tap, read by geocodeRunnable and by the nearest-address fallbacks in onSuccess.
     */
    private LatLng latLng;
    Typeface typeface = null;

    private ServerRequestTask geocodeTask;
    /**
     * Passed through to the device-location DatabaseLoadTask; the map-tap fallbacks always pass 1
     * instead.
     */
    private int retryCount = 0;
    /**
     * Echoed back to bookingCallback when Done is tapped.
     */
    private int callbackCode;
    public PickupMapFragment() {
    }

    public PickupMapFragment(Address address, ViewResultCallback callback, int code, int retryCount) {
        this.pickupAddress = address;
        this.retryCount = retryCount;
        this.callbackCode = code;
        this.bookingCallback = callback;
    }

    private ViewResultCallback bookingCallback;

    /**
     * Same as the other constructor, plus a dialog that is dismissed shortly after the view is
     * created and shown again with the picked address in onStop.
     */
    public PickupMapFragment(Address address, FavouriteDialog dialog, ViewResultCallback callback, int code, int retryCount) {
        this.pickupAddress = address;
        this.retryCount = retryCount;
        this.callbackCode = code;
        this.bookingCallback = callback;
        this.favouriteDialog = dialog;
    }

    private Handler handler = null;
    /**
     * getMap can return null before the map is ready, and any exception is ignored, leaving map
     * null. refreshMap calls this every time, so a later call retries.
     */
    private void initMap() {
        if (map == null) {
            try {
                map = mapFragment.getMap();
            } catch (Exception e) {
                e.toString();
            }
        }
    }
    @Override
    public void onResume() {
        setDayNightBackground(false);
        setHeaderBackground(true);
        setMenuVisible(true);
        setDayNightTop(false);

        openPage(2, 0, "Find Locations", false);

        // A set lastAddress means a location lookup has already succeeded, so the map is only
        // redrawn. Otherwise a fix is requested when location is on, or the preset address is just
        // redrawn.
        if (lastAddress != null) {
            refreshMap();
        } else {
            if (BookingUtils.isLocationEnabled(context)) {
                requestLocation();
            } else {
                refreshMap();
            }
        }
        super.onResume();
    }
    @Override
    public void onStop() {
        // Shows the dialog again with the address picked on the map
        if (favouriteDialog != null) {
            favouriteDialog.show();
            favouriteDialog.setAddress(pickupAddress);
        }
        super.onStop();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        responseListener = this;
        // On API levels above 9 this allows all operations on the calling thread under StrictMode,
        // so disk or network work done there is not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
        setActivity(getActivity());

        // rootView and handler are created once and reused when the view is recreated; the cached
        // view is detached from its previous parent before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.location_map, null);
            handler = new Handler();
            setupViews();

            trackScreen("Find Locations");
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // The GPS prompt appears only when no address was passed in and location is off;
        // confirming it reaches onResult as ENABLE_GPS.
        if (pickupAddress == null) {
            if (!BookingUtils.isLocationEnabled(context)) {
                new OkCancelDialog(context, "Please turn on  GPS to get your current location", this, ActionCodes.ENABLE_GPS).show();
            }
        }


        // Dismisses the favourite dialog 500 ms after the view is created; onStop shows it again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(favouriteDialog!=null)
                    favouriteDialog.dismiss();
            }
        }, 500);
        return rootView;
    }

    @Override
    public void onSuccess(Object result, int responseCode, int status) {
        // A device-location result is taken only when no pickup has been chosen yet, so it never
        // overwrites a preset or tapped address. The first result accepted is also kept as
        // lastAddress, and refreshMap runs either way.
        if (responseCode == RequestCodes.ADDRESS_FROM_LOCATION) {
            if (result != null) {
                if (pickupAddress == null) {
                    pickupAddress = (Address) result;
                    lastAddress = (Address) result;
                    if (pickupAddress != null) {
                        updateAddressLabel();
                    }
                }

                refreshMap();
            }

        } else if (responseCode == RequestCodes.GEOCODE_LATLNG) {

            if (result != null) {
                pickupAddress = (Address) result;

                // Removes every "St" and "Rd" from the geocoded text before matching, so "10
                // Orchard Rd" becomes "10 Orchard ".
                String addressText = pickupAddress.getAddress().replaceAll("St", "").replaceAll("Rd", "");

                AddressDatabase database = new AddressDatabase(context);

                // On a match, the stored address text and postal code replace the geocoded ones,
                // while the geocoded coordinates are kept.
                Address address = database.findAddress(addressText, context, 1);

                if (address != null) {
                    pickupAddress.setAddress(address.getAddress());
                    pickupAddress.setPostalCode(address.getPostalCode());

                    updateAddressLabel();
                    refreshMap();
                } else {
                    // Clearing the pickup here is what lets the ADDRESS_FROM_LOCATION result below
                    // be accepted: the nearest stored address to the tapped point.
                    pickupAddress = null;
                    new DatabaseLoadTask(context, "" + latLng.latitude, "" + latLng.longitude, RequestCodes.ADDRESS_FROM_LOCATION, responseListener, false, 1);
                }

            } else {
                // With no geocode result, this goes straight to the nearest stored address for the
                // tap. pickupAddress is left as it is here, so that result is accepted only if
                // pickupAddress was already null.
                new DatabaseLoadTask(context, "" + latLng.latitude, "" + latLng.longitude, RequestCodes.ADDRESS_FROM_LOCATION, responseListener, false, 1);

            }

        } else if (responseCode == RequestCodes.ADDRESS_RESULT) {
            // Replaces the pickup unconditionally, unlike the device-location result.
            if (result != null) {
                pickupAddress = (Address) result;
                updateAddressLabel();

                refreshMap();
            }

        } else
            super.onSuccess(result, responseCode, status);
    }




    @Override
    public void onResult(Object result, int requestCode, int status, View view) {

        if (requestCode == ActionCodes.ENABLE_GPS) {
            // Opens the system location settings; when the user returns, onResume requests a fix
            // if location is now on.
            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else
            super.onResult(result, requestCode, status, view);
    }

    public void setupViews() {

        TextView pickupText = (TextView) rootView.findViewById(R.id.txt1);

        okLabel = (TextView) rootView.findViewById(R.id.lblDone);

        searchText = (TextView) rootView.findViewById(R.id.lblAddress);
        searchText.setOnClickListener(this);

        mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
        ImageView centerReference = (ImageView) rootView.findViewById(R.id.centerImg);
        centerReference.setBackgroundResource(R.drawable.icon_center);
        // Restores the address found from the device location, discarding any tapped or searched
        // pickup; it does nothing before that first lookup completes.
        centerReference.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lastAddress != null) {
                    pickupAddress = lastAddress;
                    updateAddressLabel();
                    refreshMap();
                }
            }
        });

        pickupText.setTypeface(typeface);
        okLabel.setTypeface(typeface);
        searchText.setTypeface(typeface);

        okLabel.setOnClickListener(this);

        // A preset address is shown at once, without waiting for a location fix.
        if (pickupAddress != null) {
            updateAddressLabel();
            refreshMap();
        }
    }

    private Location location;
    /**
     * Each listener takes the first fix, redraws the map, and removes both itself and the other
     * listener. Whichever provider reports first wins, and no later updates arrive. A null fix
     * keeps the previous location.
     */
    LocationListener networkLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location cur_location) {
            if (cur_location != null) {
                location = cur_location;
            }

            refreshMap();

            locationManager.removeUpdates(this);
            locationManager.removeUpdates(gpsLocationListener);

        }
    };

    LocationListener gpsLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location cur_location) {
            if (cur_location != null) {
                location = cur_location;
            }

            refreshMap();

            locationManager.removeUpdates(this);
            locationManager.removeUpdates(networkLocationListener);

        }
    };

    /**
     * Asks LocationFinder for a fix. The callback may arrive off the main thread, so its work is
     * moved there with runOnUiThread. Returns the location field as it stands when
     * finder.requestLocation returns.
     */
    public Location requestLocation() {

        LocationFinder.LocationCallback callback = new LocationFinder.LocationCallback() {

            @Override
            public void onLocationFound(final Location foundLocation) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        location = foundLocation;
                        // The raw fix is marked only if the map is ready.
                        if (location != null && map != null) {


                            MarkerOptions option = new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude()))
                                    .title(" Pickup up Point");
                            option.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point_a));
                            map.addMarker(option);
                        }


                        // The address lookup for the fix runs only while no pickup has been
                        // chosen. It is kept in addressTask so that a map tap can cancel it.
                        if (pickupAddress == null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (location != null) {

                                        addressTask = new DatabaseLoadTask(context, "" + location.getLatitude(), "" + location.getLongitude(),
                                                RequestCodes.ADDRESS_FROM_LOCATION, responseListener, true, retryCount);

                                    }
                                }
                            });

                        }

                        refreshMap();
                    }
                });

            }

        };

        LocationFinder finder = new LocationFinder();
        finder.requestLocation(context, callback);

        return location;

    }

    /**
     * Redraws from scratch on the main thread. It clears all markers, then marks pickupAddress and
     * centres on it at zoom 15; with no pickup, it only centres on the raw location. It does
     * nothing until the map is available.
     */
    public void refreshMap() {

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                initMap();

                if (map != null) {
                    map.clear();
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    map.setMyLocationEnabled(false);
                    map.getUiSettings().setZoomControlsEnabled(false);
                    map.getUiSettings().setCompassEnabled(true);
                    map.getUiSettings().setRotateGesturesEnabled(true);
                    map.getUiSettings().setMyLocationButtonEnabled(true);

                    if (pickupAddress != null) {
                        // The pickupAddress latitude and longitude are strings, and they must
                        // parse as doubles or this line throws.
                        MarkerOptions option = new MarkerOptions().position(new LatLng(Double.parseDouble(pickupAddress.getLatitude()), Double.parseDouble(pickupAddress.getLongitude())))
                                .title(" Pickup up Point");
                        option.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point_a));
                        map.addMarker(option);

                        LatLng latLng = new LatLng(Double.parseDouble(pickupAddress.getLatitude().trim()),
                                Double.parseDouble(pickupAddress.getLongitude().trim()));

                        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15).build();
                        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    } else if (location != null) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15).build();
                        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }

                    // The tap listener is reinstalled on every redraw. A tap records the point,
                    // drops any queued geocode, and cancels the device-location lookup so its late
                    // result cannot replace the tapped address; it then schedules a new geocode.
                    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                        @Override
                        public void onMapClick(LatLng point) {
                            latLng = point;
                            handler.removeCallbacks(geocodeRunnable);
                            if (addressTask != null) {
                                addressTask.cancel(true);
                                addressTask = null;
                            }

                            scheduleGeocode();
                        }
                    });

                }
            }
        });

    }

    /**
     * Posts the geocode for the last tap; with no tap recorded it does nothing.
     */
    public void scheduleGeocode() {
        if (latLng != null) {

            handler.post(geocodeRunnable);

        }
    }

    public void updateAddressLabel() {
        if (pickupAddress != null) {
            // A block number, when present, is put in front with a space, so block "123" and
            // address "Main Street" give "123 Main Street"; an empty block shows the address
            // alone.
            String address = pickupAddress.getBlockNumber().equals("") ? pickupAddress.getAddress() : pickupAddress.getBlockNumber() + " " + pickupAddress.getAddress();
            searchText.setText(address);
        }
    }

    Runnable geocodeRunnable = new Runnable() {

        @Override
        public void run() {
            // Only the newest tap's geocode stays active; an earlier one is cancelled before the
            // new request is built.
            if (geocodeTask != null) {
                geocodeTask.cancel(true);
                geocodeTask = null;
            }
            // Builds a Google reverse-geocoding URL, so a tap at 1.3, 103.8 gives
            // ".../maps/api/geocode/json?latlng=1.3,103.8", and then signs it; the response
            // arrives in onSuccess as GEOCODE_LATLNG.
            String latlngUrl = RequestCodes.GOOGLE_API + "/maps/api/geocode/json?latlng=" + latLng.latitude + "," + latLng.longitude;
            latlngUrl = BookingUtils.signUrl(latlngUrl);

            geocodeTask = new ServerRequestTask(context, latlngUrl, RequestCodes.GEOCODE_LATLNG, responseListener, true);
        }
    };

    @Override
    public void onDestroyView() {
        // Removes the nested map fragment, found through the activity's fragment manager, when the
        // view goes away; commitAllowingStateLoss lets this run even after state has been saved.
        Fragment fragment = (getActivity()).getSupportFragmentManager().findFragmentById(R.id.map);
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

        if (okLabel.getId() == v.getId()) {

            // Sends pickupAddress, which may still be null, to the caller with callbackCode and
            // status 3, then leaves this screen.
            bookingCallback.onResult(pickupAddress, callbackCode, 3, null);
            goBack();

        }

    }

}
