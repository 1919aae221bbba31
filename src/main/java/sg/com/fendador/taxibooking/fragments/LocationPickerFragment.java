/*
 * Lets the user choose a pickup and a drop-off point on a map and hands them back to the caller
 * through a result callback. The pickup can come from the device location or a map tap, and the
 * drop-off from a map tap; each is turned into an address by a reverse-geocode request. Pickup and
 * drop-off geocode results are matched against the local address database, and the nearest stored
 * address is used when there is no match. State is shared through fields: selectionMode picks
 * which address a tap or result fills, and pickupAddress, dropOffAddress, selectedAddress and
 * clickedPoint hold the choices. A tap goes from requestReverseGeocode to mapClickRunnable, then
 * onSuccess, updateAddressText and updateMap, to refreshMap, which starts DirectionsTask to draw
 * the driving route once both addresses exist. While started, the fragment also posts the pickup
 * location to the server every 15 seconds; onCreateView must run first because it creates the
 * handler that onStart and the location callback use.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.DatabaseLoadTask;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.async.ServerRequestTask;
import sg.com.fendador.taxibooking.async.TaskCallback;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.CustomView.LocationFinder;
import sg.com.fendador.taxibooking.database.AddressDatabase;
import sg.com.fendador.taxibooking.dialog.LoadingDialog;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.dialog.OkCancelDialog;
import sg.com.fendador.taxibooking.parser.Address;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

/**
 * The three-argument constructor seeds both addresses and the result listener; an instance made
 * with the empty constructor starts with both addresses null and a null actionListener.
 */
@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class LocationPickerFragment extends BaseFragment {
    /**
     * Shared by showLoading and hideLoading, which open it before a geocode request and close it
     * when onSuccess handles the answer.
     */
    private LoadingDialog loadingDialog;
    SupportMapFragment mapFragment;
    private GoogleMap googleMap;

    private boolean hasPendingSearch = false;
    private boolean addressEdited = false;
    private TextView pickupView;
    private TextView doneView;
    private TextView addressView;
    private TextView dropOffView;

    private View rootView;
    private ImageView centerImage;
    private Context context;

    /**
     * Last fix passed to the LocationFinder callback; refreshMap centers on it only while no
     * pickup address is set.
     */
    private Location currentLocation;
    /**
     * Null until onCreateView, so onStart and requestCurrentLocation depend on onCreateView having
     * run first.
     */
    private Handler handler = null;

    /**
     * The reverse geocode for the latest map tap; mapClickRunnable cancels it before starting the
     * next one.
     */
    private ServerRequestTask geocodeTask = null;
    /**
     * The reverse geocode for the device location, cancelled and replaced on each new fix.
     */
    private ServerRequestTask reverseGeocodeTask;
    /**
     * Kept so postPickupLocation can tell whether its message is still on screen.
     */
    private MessageDialog phoneDialog;

    /**
     * Set to this fragment in onCreateView and passed to each ServerRequestTask, so geocode
     * answers arrive in onSuccess.
     */
    private TaskCallback callback;
    /**
     * Latest current-location geocode result; the center image and the pickup and drop-off tabs
     * copy it into an address that is still unset.
     */
    private Address selectedAddress;
    /**
     * Receives the chosen addresses when Done is tapped.
     */
    private ViewResultCallback actionListener;
    private Address pickupAddress;
    private Address dropOffAddress;

    Typeface typeface = null;

    public LocationPickerFragment() {
    }

    /**
     * Reposts itself every 15000 ms until onStop() removes it from the handler.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            // onStart posts this without a delay, so the first post happens at once;
            // postPickupLocation does nothing while pickupAddress is null, but the loop keeps
            // rescheduling itself.
            postPickupLocation();
            handler.postDelayed(refreshRunnable, 15000);
        }
    };

    /**
     * Either address may be null; a null pickup makes onCreateView prompt for GPS when location is
     * off and lets the device location fill it.
     */
    public LocationPickerFragment(Address pickup, Address dropOff, ViewResultCallback callback) {
        super();
        actionListener = callback;
        this.pickupAddress = pickup;
        this.dropOffAddress = dropOff;
    }

    /**
     * Linear scan over the direct children, text nodes included, returning the first matching
     * index or -1. Callers pass the result straight to NodeList.item, which returns null for -1,
     * so a missing element makes the following call throw, and computeRoute records that as the
     * task's error.
     */
    private int indexOfChild(NodeList nodes, String nodeName) {
        for (int index = 0; index < nodes.getLength(); index++) {
            Node node = nodes.item(index);
            if (node.getNodeName().equals(nodeName)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * The first call fetches the map asynchronously and caches it in googleMap; later calls redraw
     * at once.
     */
    private void updateMap() {
        if (googleMap == null) {
            try {
                // googleMap is assigned before refreshMap runs, because refreshMap does nothing
                // while the field is null.
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        googleMap = map;
                        refreshMap();
                    }
                });
            } catch (Exception e) {
                // Any exception here, for example from a null mapFragment, leaves the map undrawn
                // with no further action.
                e.toString();
            }

        }
        else {

            refreshMap();
        }

    }

    // Decodes a polyline in Google's encoded polyline format
    private List<LatLng> decodePolyline(String encodedPolyline) {

        // Returns an empty list for an empty string; each loop pass consumes one latitude and one
        // longitude value.
        List<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = encodedPolyline.length();
        int lat = 0, lng = 0;

        // Example: "A@" decodes to one point. 'A' is 65, which gives b = 2 and dlat = 1; '@' is
        // 64, which gives b = 1 and dlng = -1. The point is LatLng(0.00001, -0.00001).
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character carries 5 data bits, offset by 63, and the 0x20 bit marks that
                // more characters follow. A string that ends in the middle of a value makes charAt
                // throw.
                b = encodedPolyline.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Zigzag sign decoding: a set low bit means negative, so a result of 1 gives ~0 = -1,
            // and a result of 2 gives 1.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            // Values are deltas from the previous point, so lat and lng accumulate across points
            // and are not reset per point.
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encodedPolyline.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // The integers are counts of 1e-5 degrees, so a lat of 130000 becomes 1.3.
            LatLng p = new LatLng(((double) lat / 1E5),
                    ((double) lng / 1E5));
            poly.add(p);
        }
        return poly;
    }

    @Override
    public void onResume() {
        setDayNightBackground(false);
        setHeaderBackground(true);
        setMenuVisible(true);
        setDayNightTop(false);
        // The header is opened with index 0 and then opened again with index 5 for an active user;
        // getActiveFlag is compared against the string "true".
        openPage(2, 0, "Find Locations", false);
        if(getUserInfo().getActiveFlag().equals("true")) {
            openPage(2, 5, "Find Locations", false);
        } else {
            openPage(2, 0, "Find Locations", false);
        }
        // An address already taken from the device location only needs a redraw; otherwise a
        // location lookup starts when location services are on, and without them the map is drawn
        // without a location.
        if(selectedAddress != null)
            updateMap();
        else
        {
            if (BookingUtils.isLocationEnabled(context)) {
                requestCurrentLocation();
            }
            else {
                updateMap();
            }
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the pickup-post loop immediately; onStop removes it, and the next onStart starts
        // it again.
        handler.post(refreshRunnable);
    }

    @Override
    public void onStop() {
        // Stops the in-flight location post and drops any queued tap geocode or refresh, so
        // nothing posts while stopped. A tap queued but not yet run is lost.
        if(postTask != null) {
            postTask.cancel(true);
            postTask = null;
        }
        handler.removeCallbacks(mapClickRunnable);
        handler.removeCallbacks(refreshRunnable);
        super.onStop();
    }

    /**
     * Runs on the handler after a map tap. It cancels the earlier geocode and route requests so
     * that their late answers cannot overwrite the new choice.
     */
    Runnable mapClickRunnable = new Runnable() {

        @Override
        public void run() {
            // Hidden again in onSuccess when the geocode answer is handled.
            showLoading();
            if (geocodeTask != null) {
                geocodeTask.cancel(true);
                geocodeTask = null;
            }
            if (directionsTask != null) {
                directionsTask.cancel(true);
                directionsTask = null;
            }

            // The request code carries the mode, PICKUP_GEOCODE for 1 and DROP_OFF_GEOCODE for 2,
            // and onSuccess uses it to decide which address to fill. No request is made for any
            // other mode.
            if (selectionMode == 1) {
                String geocodeString = RequestCodes.GOOGLE_API + "/maps/api/geocode/json?latlng=";
                String latLng = clickedPoint.latitude + "," + clickedPoint.longitude;
                String requestUrl = geocodeString + latLng;

                // Passed through BookingUtils.signUrl before use; the latitude and longitude are
                // joined with a comma, as in latlng=1.3,103.8.
                requestUrl = BookingUtils.signUrl(requestUrl);
                // Only the constructor is called here; the answer is expected through callback in
                // onSuccess.
                geocodeTask = new ServerRequestTask(context, requestUrl, RequestCodes.PICKUP_GEOCODE,
                        callback, true);
            } else if (selectionMode == 2) {

                String geocodeString = RequestCodes.GOOGLE_API + "/maps/api/geocode/json?latlng=";
                String latLng = clickedPoint.latitude + "," + clickedPoint.longitude;
                String requestUrl = geocodeString + latLng;

                requestUrl = BookingUtils.signUrl(requestUrl);
                geocodeTask = new ServerRequestTask(context, requestUrl, RequestCodes.DROP_OFF_GEOCODE,
                        callback, true);
            }
        }
    };

    /**
     * Fetches directions between two points off the main thread and draws them when finished. It
     * takes one map with the keys user_current_lat, user_current_long, destination_lat,
     * destination_long and directions_mode, as filled by fetchRoute.
     */
    public class DirectionsTask extends AsyncTask<Map<String, String>, Object, List<LatLng>> {

        private LoadingDialog progressDialog;
        private Context context;
        /**
         * Set when computeRoute throws; onRouteReady reads it to choose between drawing and
         * showError.
         */
        private Exception error;

        public DirectionsTask(Context context) {
            this.context = context;
        }

        private void showError() {

        }

        /**
         * Only args[0] is read. Double.valueOf throws on a missing or non-numeric value, and that
         * exception is stored in error with a null result instead of escaping the background
         * thread.
         */
        protected List<LatLng> computeRoute(Map<String, String>... args) {
            Map<String, String> mapRoute = args[0];
            List<LatLng> route = null;
            try {
                LatLng source = new LatLng(Double.valueOf(mapRoute.get("user_current_lat")),
                        Double.valueOf(mapRoute.get("user_current_long")));

                LatLng destination = new LatLng(Double.valueOf(mapRoute.get("destination_lat")),
                        Double.valueOf(mapRoute.get("destination_long")));
                // fetchDirections returns null on any failure, and parseRouteSteps then throws on
                // the null document, so network errors also end up in error.
                Document doc = fetchDirections(source, destination, mapRoute.get("directions_mode"));
                route = parseRouteSteps(doc);
            } catch (Exception e) {
                error = e;
                return null;
            }
            return route;
        }

        /**
         * Runs on the main thread. result is null exactly when error is set, so drawRoute only
         * ever sees a list.
         */
        public void onRouteReady(List<LatLng> result) {

            progressDialog.dismiss();

            if (error == null) {
                drawRoute(result);
            } else {
                showError();
            }
        }

        @Override
        protected List<LatLng> doInBackground(Map<String, String>... params) {
            return computeRoute(params);
        }

        @Override
        public void onPostExecute(List<LatLng> result) {
            onRouteReady(result);
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel, so a cancelled route is
         * never drawn but its dialog still closes.
         */
        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }

        /**
         * Runs on the main thread before doInBackground, so progressDialog exists by the time
         * onPostExecute or onCancelled dismisses it.
         */
        @Override
        public void onPreExecute() {

            progressDialog = new LoadingDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * The current location post; it is cancelled before each new post and in onStop so that only
     * one is in flight.
     */
    HttpPostTask postTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        // Created before the first inflate and replaced once more inside it; later work uses
        // whichever instance the field holds.
        handler = new Handler();
        callback = this;

        loadingDialog = new LoadingDialog(context, true);

        // On API levels above 9, the thread policy is replaced with one that permits all
        // operations.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Clears the container's existing children before this view is returned.
        container.removeAllViewsInLayout();
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Avenir.ttc");
        setActivity(getActivity());
        // The view is inflated only once per fragment instance and reused when the view is created
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.locations, null);
            handler = new Handler();

            initViews();
            // The GPS prompt appears only when no pickup was supplied and location is off; its
            // answer comes back to onResult with ENABLE_GPS.
            if (pickupAddress == null)
                if (!BookingUtils.isLocationEnabled(context)) {
                    new OkCancelDialog(this.context, "Please turn on  GPS to get your current location", LocationPickerFragment.this, ActionCodes.ENABLE_GPS).show();
                }
            trackScreen("Find Locations");
        } else {
            // A reused view still attached to its old parent is detached first, since Android
            // refuses to add a view that already has a parent.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }

        }
        return rootView;
    }

    /**
     * Builds one point list from every step element of the directions XML: its start_location,
     * then its decoded polyline, then its end_location. A step whose polyline decodes to 4 points
     * adds 6 points, and neighbouring steps repeat their shared point. With no steps, the list is
     * empty.
     */
    public List<LatLng> parseRouteSteps(Document doc) {
        List<LatLng> routePoints = new ArrayList<LatLng>();
        NodeList nl1;

        nl1 = doc.getElementsByTagName("step");

        if (nl1.getLength() > 0) {
            for (int i = 0; i < nl1.getLength(); i++) {
                NodeList nodes = nl1.item(i).getChildNodes();

                // Looks only at direct children of the step element; a missing start_location,
                // polyline or end_location throws.
                NodeList startLocationNodes = nodes.item(indexOfChild(nodes, "start_location")).getChildNodes();
                double startLatitude = Double.parseDouble(startLocationNodes.item(indexOfChild(startLocationNodes, "lat")).getTextContent());
                double startLongitude = Double.parseDouble(startLocationNodes.item(indexOfChild(startLocationNodes, "lng")).getTextContent());
                routePoints.add(new LatLng(startLatitude, startLongitude));

                NodeList polylineNodes = nodes.item(indexOfChild(nodes, "polyline")).getChildNodes();
                String encodedPoints = polylineNodes.item(indexOfChild(polylineNodes, "points")).getTextContent();
                List<LatLng> points = decodePolyline(encodedPoints);
                for (int j = 0; j < points.size(); j++) {
                    routePoints.add(new LatLng(points.get(j).latitude, points.get(j).longitude));
                }

                NodeList endLocationNodes = nodes.item(indexOfChild(nodes, "end_location")).getChildNodes();
                double endLatitude = Double.parseDouble(endLocationNodes.item(indexOfChild(endLocationNodes, "lat")).getTextContent());
                double endLongitude = Double.parseDouble(endLocationNodes.item(indexOfChild(endLocationNodes, "lng")).getTextContent());
                routePoints.add(new LatLng(endLatitude, endLongitude));
            }
        }
        return routePoints;
    }

    /**
     * Requests the directions as XML through an HTTP POST and parses the body into a DOM document,
     * returning null after printing the stack trace if any step fails.
     */
    public Document fetchDirections(LatLng start, LatLng end, String mode) {
        String requestUrl = RequestCodes.GOOGLE_API + "/maps/api/directions/xml?" +
                "origin=" + start.latitude + "," + start.longitude +
                "&destination=" + end.latitude + "," + end.longitude +
                "&sensor=false&units=metric&mode=" + mode;
        Document doc = null;
        final HttpClient httpClient = new DefaultHttpClient();
        try {
            final HttpContext localContext = new BasicHttpContext();
            final HttpPost httpPost = new HttpPost(requestUrl);

            // Get the response
            final HttpResponse response = httpClient.execute(httpPost, localContext);
            InputStream result = response.getEntity().getContent();

            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations so that no external entities are resolved
            try {
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException unsupported) {
                // A parser without that feature falls back to not expanding entity references.
                builderFactory.setExpandEntityReferences(false);
            }
            DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
            doc = docBuilder.parse(result);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after parsing has read the stream, so each call builds and shuts down its own
            // client.
            httpClient.getConnectionManager().shutdown();
        }
        return doc;
    }

    @Override
    public void onSuccess(Object result, int requestType, int requestCode) {

        // A current-location result always becomes selectedAddress, becomes the pickup only if
        // none is set yet, and in drop-off mode also replaces the drop-off.
        if (requestType == RequestCodes.CURRENT_LOCATION_GEOCODE) {
            if (result != null) {
                if (pickupAddress == null)
                    pickupAddress = (Address) result;
                selectedAddress = (Address) result;
                if (selectionMode == 1) {
                    updateAddressText();
                } else if (selectionMode == 2) {
                    this.dropOffAddress = (Address) result;

                    updateAddressText();
                }
            }
            hideLoading();
        } else if (requestType == RequestCodes.PICKUP_GEOCODE) {
            if (result != null) {
                this.pickupAddress = (Address) result;

                // replaceAll removes every occurrence, including inside words, so "Stirling Rd"
                // becomes "irling " before the database lookup.
                String addressText = pickupAddress.getAddress().replaceAll("St", "");
                addressText = addressText.replaceAll("Rd", "");

                AddressDatabase addrDb = new AddressDatabase(context);
                Address find = addrDb.findAddress(addressText, context, 1);
                if (find != null) {
                    pickupAddress.setAddress(find.getAddress());
                    pickupAddress.setDetails(find.getDetails());
                    this.updateAddressText();
                } else {
                    new DatabaseLoadTask(context, "" + pickupAddress.getLatitude(), "" + pickupAddress.getLongitude(), RequestCodes.NEARBY_ADDRESS, this, false, 1);
                    pickupAddress = null;
                }
            } else {
                // A null geocode answer falls back to the nearest stored address around the tapped
                // point; the previous pickup is kept meanwhile.
                new DatabaseLoadTask(context, "" + clickedPoint.latitude, "" + clickedPoint.longitude, RequestCodes.NEARBY_ADDRESS, this, false, 1);
            }
            // The dialog closes here even when a DatabaseLoadTask is still pending.
            hideLoading();
        } else if (requestType == RequestCodes.DROP_OFF_GEOCODE) {
            if (result != null) {
                this.dropOffAddress = (Address) result;

                String addressText = dropOffAddress.getAddress().replaceAll("St", "");
                addressText = addressText.replaceAll("Rd", "");

                AddressDatabase addrDb = new AddressDatabase(context);
                Address find = addrDb.findAddress(addressText, context, 1);
                if (find != null) {
                    dropOffAddress.setAddress(find.getAddress());
                    dropOffAddress.setDetails(find.getDetails());
                    this.updateAddressText();
                } else {
                    new DatabaseLoadTask(context, "" + dropOffAddress.getLatitude(), "" + dropOffAddress.getLongitude(), RequestCodes.NEARBY_ADDRESS, this, false, 1);
                    dropOffAddress = null;

                }
            } else {
                new DatabaseLoadTask(context, "" + clickedPoint.latitude, "" + clickedPoint.longitude, RequestCodes.NEARBY_ADDRESS, this, false, 1);
            }

            hideLoading();
        } else if (requestType == RequestCodes.NEARBY_ADDRESS) {
            // A geocoded place missing from the address database falls back to its nearest entry.
            if (result != null) {
                // The address to fill is chosen by selectionMode when the answer arrives, not when
                // it was requested.
                if (selectionMode == 1)
                    pickupAddress = (Address) result;
                else
                    dropOffAddress = (Address) result;
                updateAddressText();
            }
        } else {
            // Every other request type, including the location post from postPickupLocation, is
            // handled by the base class.
            super.onSuccess(result, requestType, requestCode);
        }

    }

    @Override
    public void onResult(Object result, int requestCode, int actionCode, View v) {

        // The GPS prompt from onCreateView leads to the system location settings; every other code
        // is passed to the base class.
        if (requestCode == ActionCodes.ENABLE_GPS) {
            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(myIntent);
        }
        else {
            super.onResult(result, requestCode, actionCode, v);
        }
    }

    public void drawRoute(List<LatLng> route) {
        // The route is drawn in blue at lineWidth pixels; the next refreshMap call clears it
        // together with the markers.
        PolylineOptions polylineOptons = new PolylineOptions().width((float) lineWidth).color(Color.BLUE);

        polylineOptons.width((float) lineWidth);

        for (int i = 0; i < route.size(); i++) {
            polylineOptons.add(route.get(i));
        }
        googleMap.addPolyline(polylineOptons);
    }

    private int lineWidth = 10;

    /**
     * Posts the tap geocode to the handler instead of running it inline; without a tapped point it
     * does nothing.
     */
    public void requestReverseGeocode() {
        if (clickedPoint != null)
            handler.post(mapClickRunnable);
    }


    /**
     * 1 means the pickup is being edited and 2 the drop-off; only the pickup and drop-off tabs
     * change it, and it starts at 1.
     */
    private int selectionMode = 1;
    /**
     * Last map tap, set by the listener that refreshMap installs, and used for the geocode URL and
     * the nearby fallback.
     */
    private LatLng clickedPoint;

    /**
     * Both addresses must be non-null; refreshMap checks this before calling.
     */
    public void fetchRoute() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_current_lat", String.valueOf(this.pickupAddress.getLatitude()));
        params.put("user_current_long", String.valueOf(this.pickupAddress.getLongitude()));

        params.put("destination_lat", String.valueOf(this.dropOffAddress.getLatitude()));
        params.put("destination_long", String.valueOf(this.dropOffAddress.getLongitude()));

        params.put("directions_mode", "driving");

        // Cancelling the earlier task closes its dialog through onCancelled, so only the newest
        // route gets drawn.
        if (directionsTask != null) {
            directionsTask.cancel(true);
        }
        directionsTask = new DirectionsTask(context);
        directionsTask.execute(params);
    }

    /**
     * Needs rootView inflated and typeface loaded; onCreateView does both before calling.
     */
    public void initViews() {

        doneView = (TextView) rootView.findViewById(R.id.lblDone);
        addressView = (TextView) rootView.findViewById(R.id.lblAddress);
        pickupView = (TextView) rootView.findViewById(R.id.lblPickup);
        dropOffView = (TextView) rootView.findViewById(R.id.lblDropOff);
        addressView.setOnClickListener(this);
        // Looked up among this fragment's child fragments; if it is absent, mapFragment stays null
        // and updateMap cannot draw.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        {

            dropOffView.setTypeface(typeface);
            pickupView.setTypeface(typeface);
            doneView.setTypeface(typeface);
            addressView.setTypeface(typeface);
            dropOffView.setOnClickListener(this);
            pickupView.setOnClickListener(this);
            doneView.setOnClickListener(this);
        }
        centerImage = (ImageView) rootView.findViewById(R.id.centerImg);
        centerImage.setBackgroundResource(R.drawable.icon_center);
        // Tapping the center image copies the last current-location result into the address of the
        // active mode and redraws.
        centerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedAddress != null) {
                    addressEdited = true;
                    if (selectionMode == 1) {
                        pickupAddress = selectedAddress;
                        // The block number is prefixed with a space when it is non-empty: block
                        // "12" and address "Main Road" show as "12 Main Road"; an empty block
                        // shows the address alone.
                        String strAddress = pickupAddress.getBlockNumber().equals("") ? pickupAddress.getAddress() : pickupAddress.getBlockNumber() + " " + pickupAddress.getAddress();
                        addressView.setText(strAddress);
                    } else if (selectionMode == 2) {
                        dropOffAddress = selectedAddress;
                        String strAddress = dropOffAddress.getBlockNumber().equals("") ? dropOffAddress.getAddress() : dropOffAddress.getBlockNumber() + " " + dropOffAddress.getAddress();
                        addressView.setText(strAddress);
                    }
                    updateMap();
                }


            }
        });

        // Shows the address passed to the constructor and triggers the first map draw.
        updateAddressText();
    }

    private DirectionsTask directionsTask;

    /**
     * Shows the active mode's address, or empty text when it is unset, and always ends with a
     * redraw, so every address change also refreshes the markers and route.
     */
    public void updateAddressText() {
        if (selectionMode == 1) {
            if (pickupAddress != null) {
                String strAddress = pickupAddress.getBlockNumber().equals("") ? pickupAddress.getAddress() : pickupAddress.getBlockNumber() + " " + pickupAddress.getAddress();
                addressView.setText(strAddress);
            } else {
                addressView.setText("");
            }
        } else if (selectionMode == 2) {
            if (dropOffAddress != null) {
                String strAddress = dropOffAddress.getBlockNumber().equals("") ? dropOffAddress.getAddress() : dropOffAddress.getBlockNumber() + " " + dropOffAddress.getAddress();
                addressView.setText(strAddress);
            } else {
                addressView.setText("");
            }
        }

        updateMap();
    }

    /**
     * Returns whatever currentLocation held when called; the new fix is delivered through the
     * callback.
     */
    public Location requestCurrentLocation() {
        LocationFinder.LocationCallback locationCallback = new LocationFinder.LocationCallback() {
            @Override
            public void onLocationFound(Location location) {


                currentLocation = location;
                // With a pickup already set, the fix is only stored and no geocode is made.
                if (pickupAddress == null)
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (currentLocation != null) {
                                showLoading();
                                if (reverseGeocodeTask != null) {
                                    reverseGeocodeTask.cancel(true);
                                    reverseGeocodeTask = null;
                                }

                                // Redrawn before the geocode so the camera moves to the fix while
                                // the address is still loading.
                                updateMap();

                                String geocodeString = RequestCodes.GOOGLE_API + "/maps/api/geocode/json?latlng=";

                                String latLng = currentLocation.getLatitude() + "," + currentLocation.getLongitude();

                                String requestUrl = geocodeString + latLng;

                                requestUrl = BookingUtils.signUrl(requestUrl);
                                reverseGeocodeTask = new ServerRequestTask(context, requestUrl, RequestCodes.CURRENT_LOCATION_GEOCODE,
                                        callback, true);
                            } else {
                                updateMap();
                            }
                        }
                    });
            }


        };

        LocationFinder finder = new LocationFinder();
        finder.requestLocation(this.context, locationCallback);
        return currentLocation;
    }

    /**
     * The null and isShowing checks make repeated calls harmless.
     */
    public void showLoading() {
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Markers, camera and click listener are set again on every call. Each call with both
     * addresses set also starts a new route request, which cancels any still pending.
     */
    public void refreshMap() {
        if (googleMap != null) {
            // clear() also removes the previous route, which fetchRoute below requests again when
            // both addresses are set.
            googleMap.clear();
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.setMyLocationEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            // The camera first targets the device location, then a later moveCamera overrides it
            // with the address of the active mode; drop-off mode falls back to the pickup.
            if (pickupAddress == null) {
                if (currentLocation != null) {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())).zoom(15).build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
            if (pickupAddress != null) {
                // Coordinates are kept as strings on Address and parsed into doubles here.
                MarkerOptions options = new MarkerOptions().position(new LatLng(Double.parseDouble(pickupAddress.getLatitude()), Double.parseDouble(pickupAddress.getLongitude()))
                ).title(" Pickup up Point");
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point_a));
                googleMap.addMarker(options);
            }
            if (dropOffAddress != null) {
                MarkerOptions options = new MarkerOptions().position(new LatLng(Double.parseDouble(dropOffAddress.getLatitude()), Double.parseDouble(dropOffAddress.getLongitude()))
                ).title("Drop off Point");
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_b));
                googleMap.addMarker(options);
            }
            if (selectionMode == 1) {
                if (pickupAddress != null) {

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(Double.parseDouble(pickupAddress.getLatitude()), Double.parseDouble(pickupAddress.getLongitude()))).zoom(15).build();

                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            } else if (selectionMode == 2) {
                if (dropOffAddress != null) {

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(Double.parseDouble(dropOffAddress.getLatitude()), Double.parseDouble(dropOffAddress.getLongitude()))).zoom(15).build();

                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else if (pickupAddress != null) {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(Double.parseDouble(pickupAddress.getLatitude()), Double.parseDouble(pickupAddress.getLongitude()))).zoom(15).build();

                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }

            if (pickupAddress != null && dropOffAddress != null) {

                fetchRoute();
            }
            // The tap listener is reinstalled on each refresh; it records the point and starts the
            // geocode for the active mode.
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {


                @Override
                public void onMapClick(LatLng point) {
                    clickedPoint = point;
                    requestReverseGeocode();
                }


            });
            googleMap.getUiSettings().setZoomControlsEnabled(false);
        }
    }


    /**
     * Sends the pickup coordinates, the Android ID and the stored mobile number; it does nothing
     * without a pickup.
     */
    public void postPickupLocation() {
        if (pickupAddress != null) {
            if (postTask != null) {
                postTask.cancel(true);
                postTask = null;
            }
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("lat", pickupAddress.getLatitude()));
            nameValuePairs.add(new BasicNameValuePair("long", pickupAddress.getLongitude()));
            nameValuePairs.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));

            String phoneNo = AppPrefs.getMobileNo(context);
            // The number must have exactly three space-separated parts: "CC NUMBER EXTRA" sends
            // countrycode "CC" and mobile "NUMBER", and the third part is not sent. Any other
            // count shows the message instead of posting.
            String[] parts = phoneNo.split(" ");

            if (parts != null) {
                if (parts.length == 3) {
                    nameValuePairs.add(new BasicNameValuePair("countrycode", parts[0]));
                    nameValuePairs.add(new BasicNameValuePair("mobile", parts[1]));
                    // The answer carries UPDATE_LOCATION_CODE and is handled by the base class
                    // through onSuccess.
                    postTask = new HttpPostTask(this.context, nameValuePairs, RequestCodes.UPDATE_LOCATION, this, RequestCodes.UPDATE_LOCATION_CODE, false);
               } else if (phoneDialog == null || !phoneDialog.isShowing()) {
                    // Posted every 15 s, so a new message opens only once the last one is closed.
                    phoneDialog = new MessageDialog(getActivity(), "", "No Phone Number is added");
                    phoneDialog.show();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {

        // The map fragment is looked up through the activity's fragment manager and removed with
        // commitAllowingStateLoss, which does not throw if the state has already been saved.
        Fragment fragment = (getActivity()
                .getSupportFragmentManager().findFragmentById(R.id.map));
        if (fragment != null)
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        super.onDestroyView();

    }

    @Override
    public void onClick(View v) {
        // Done returns both addresses, only the pickup, or only the drop-off, with 3, 1 or 2 as
        // the third argument; an empty address text counts as unset. The fragment goes back even
        // when nothing is sent.
        if (doneView.getId() == v.getId()) {

            List<Address> addresses = new ArrayList<Address>();
            if (pickupAddress != null && !pickupAddress.getAddress().equals("")
                    && dropOffAddress != null && !dropOffAddress.getAddress().equals("")) {

                addresses.add(this.pickupAddress);
                addresses.add(this.dropOffAddress);

                this.actionListener.onResult(addresses, ActionCodes.LOCATIONS_SELECTED, 3, null);

            } else if (pickupAddress != null && !pickupAddress.getAddress().equals("")) {

                addresses.add(this.pickupAddress);
                this.actionListener.onResult(addresses, ActionCodes.LOCATIONS_SELECTED, 1, null);
            } else if (dropOffAddress != null && !dropOffAddress.getAddress().equals("")) {

                addresses.add(this.dropOffAddress);
                this.actionListener.onResult(addresses, ActionCodes.LOCATIONS_SELECTED, 2, null);
            }
            goBack();
        } else if (pickupView.getId() == v.getId()) {
            // Switching to pickup adopts the last current-location result if the pickup is still
            // unset, highlights the pickup tab, and redraws for the new mode.
            if (pickupAddress == null) {
                pickupAddress = selectedAddress;
            }
            selectionMode = 1;
            hasPendingSearch = false;
            addressEdited = true;
            dropOffView.setBackgroundColor(context.getResources().getColor(R.color.gray9));
            pickupView.setBackgroundColor(context.getResources().getColor(R.color.blue3));
            updateAddressText();
        } else if (dropOffView.getId() == v.getId()) {
            // Same as the pickup tab, but for the drop-off and selectionMode 2.
            if (dropOffAddress == null) {
                dropOffAddress = selectedAddress;
            }
            selectionMode = 2;
            hasPendingSearch = false;
            addressEdited = true;
            pickupView.setBackgroundColor(context.getResources().getColor(R.color.gray9));
            dropOffView.setBackgroundColor(context.getResources().getColor(R.color.blue3));
            updateAddressText();
        }
    }

}
