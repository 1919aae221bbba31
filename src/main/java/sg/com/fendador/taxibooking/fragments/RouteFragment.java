/*
 * Shows a map with pickup and drop-off markers for two Address objects and draws the driving route
 * between them. setupMap runs on the UI thread, takes the GoogleMap from the SupportMapFragment
 * found by findMapFragment, places the markers and starts RouteTask. In the background the task
 * fetches directions XML and parseRouteSteps turns it into points using decodePolyline;
 * onPostExecute then hands those points to drawRoute. findMapFragment has to run before setupMap,
 * because ensureMap reads mapFragment. A failure while fetching or parsing is stored in the task,
 * and the route is then not drawn.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.dialog.LoadingDialog;
import sg.com.fendador.taxibooking.parser.Address;

@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.FROYO)
public class RouteFragment extends BaseFragment {
	private View view;
    private Context context;
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    /**
     * Coordinates are held as strings; an empty latitude or longitude means no marker is placed.
     */
    private Address origin = null;
    private Address destination = null;
	/**
	 * Line width passed to the polyline; it replaces the 3.0 set first in drawRoute.
	 */
	private int routeWidth = 10;

    /**
     * Leaves origin and destination null, so setupMap places no markers and requests no route.
     */
    public RouteFragment() {

    }
    public RouteFragment(Address origin, Address destination) {
		super();
		this.origin = origin;
		this.destination = destination;
	}
    /**
     * Linear search of the direct children by node name, returning the first match. When nothing
     * matches it returns -1, and item(-1) on a DOM NodeList returns null, so the caller's next
     * call throws.
     */
    private int indexOfNode(NodeList nodeList, String elementName) {
		for (int i = 0; i < nodeList.getLength(); i++) {

			Node node = nodeList.item(i);

			if (node.getNodeName().equals(elementName))
				return i;
		}
		return -1;
	}
    /**
     * The map is fetched only while none is cached; an exception is swallowed and leaves googleMap
     * null, which setupMap checks.
     */
    private void ensureMap() {
    	if (googleMap == null)

    	  try {
    		  googleMap = mapFragment.getMap();
    	  }
    	    catch (Exception e) {
    	      e.toString();
    	    }

    	}
    /**
     * Each value is a run of characters, each minus 63: the low 5 bits are data, bit 0x20 means
     * another chunk follows, and chunks fill the result 5 bits at a time from the lowest. Bit 0 of
     * the result is the sign, the values are deltas from the previous point, and they are scaled
     * by 1e5. Example: "AA" gives b=2 twice, so each delta is 1 and the point is (0.00001,
     * 0.00001).
     */
    private List<LatLng> decodePolyline(String encoded) {

		List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			LatLng p = new LatLng((double) lat / 1E5, (double) lng / 1E5);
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
		openPage(2, 0, "Suggested Route", false);
		super.onResume();
	}
    @Override
	public void onStop() {
		super.onStop();
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	context = getActivity();
    	setActivity(getActivity());
    	// Same view cache as other fragments; findMapFragment precedes setupMap because ensureMap
    	// needs mapFragment.
    	if (view == null) {
    		view = inflater.inflate(R.layout.suggested_route, null);
    		findMapFragment();
    		setupMap();
    		trackScreen("Find Locations");
    	} else {
    		if (view.getParent() != null)
    			((ViewGroup) view.getParent()).removeView(view);
    	}
    	return view;
    }
    /**
     * For each step element, in document order and at any depth, it appends the start location,
     * the decoded polyline points and then the end location. A document with no steps gives an
     * empty list, and a null document throws here, which RouteTask catches.
     */
    public List<LatLng> parseRouteSteps(Document doc) {

		List<LatLng> routePoints = new ArrayList<LatLng>();

		NodeList stepNodes = doc.getElementsByTagName("step");

		NodeList stepNode;

		if (stepNodes.getLength() > 0) {

			for (int i = 0; i < stepNodes.getLength(); i++) {

				stepNode = stepNodes.item(i).getChildNodes();

				NodeList locationNodes = stepNode.item(
						indexOfNode(stepNode, "start_location"))
						.getChildNodes();

				double startLat = Double.parseDouble(locationNodes
						.item(indexOfNode(locationNodes, "lat"))
						.getTextContent());

				double startLng = Double.parseDouble(locationNodes
						.item(indexOfNode(locationNodes, "lng"))
						.getTextContent());

				routePoints.add(new LatLng(startLat, startLng));

				NodeList pointsNodes = stepNode.item(
						indexOfNode(stepNode, "polyline")).getChildNodes();

				String encodedPoints = pointsNodes.item(
						indexOfNode(pointsNodes, "points")).getTextContent();

				List<LatLng> routeStepPoints = decodePolyline(encodedPoints);

				for (int j = 0; j < routeStepPoints.size(); j++)
					routePoints.add(new LatLng(routeStepPoints.get(j).latitude, routeStepPoints.get(j).longitude));

				locationNodes = stepNode.item(indexOfNode(stepNode, "end_location")).getChildNodes();

				double endLat = Double.parseDouble(locationNodes.item(
						indexOfNode(locationNodes, "lat")).getTextContent());

				double endLng = Double.parseDouble(locationNodes.item(
						indexOfNode(locationNodes, "lng")).getTextContent());

				routePoints.add(new LatLng(endLat, endLng));
			}
		}

		return routePoints;
	}
    /**
     * Sends origin and destination as "lat,lng" in a POST and parses the body into a DOM. Any
     * exception is printed and null is returned; the client's connections are shut down in every
     * case, so each call uses its own client.
     */
    public Document fetchDirections(LatLng src, LatLng dest, String mode) {

		Document doc = null;

		String url = RequestCodes.GOOGLE_API + "/maps/api/directions/xml?"

				+ "origin=" + src.latitude + "," + src.longitude + "&destination=" + dest.latitude + "," + dest.longitude

				+ "&sensor=false&units=metric&mode=" + mode;
		

		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(url);

			HttpResponse response = httpClient.execute(httpPost, localContext);
			InputStream in = response.getEntity().getContent();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Refuse DTDs and entity expansion in the downloaded XML
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Feature not supported by this parser
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(in);

		} 
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return doc;
	}
    /**
     * Touches the map and so must run on the main thread; it is reached from onPostExecute.
     */
    public void drawRoute(List<LatLng> routePoints) {
		PolylineOptions lineOptions = new PolylineOptions().width(3.0F).color(Color.BLUE);
		lineOptions.width((float) routeWidth);
		for (int j = 0; j < routePoints.size(); j++) {
			lineOptions.add(routePoints.get(j));
		}
		googleMap.addPolyline(lineOptions);
	}
    public void setupMap() {
    	((Activity)context).runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			if (googleMap != null) {
    				
    			}
    			ensureMap();
    			if (googleMap != null) {
    				googleMap.clear();
    				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    				googleMap.getUiSettings().setCompassEnabled(true);
    				googleMap.getUiSettings().setRotateGesturesEnabled(true);
    				googleMap.getUiSettings().setMyLocationButtonEnabled(true);
    				if (origin != null
    						&& !origin.getLatitude().equals("")
    						&& !origin.getLongitude().equals(""))
    				{
    					MarkerOptions markerOptions = new MarkerOptions();
    					markerOptions
    							.position(new LatLng(Double.parseDouble(origin.getLatitude()), Double.parseDouble(origin.getLongitude())));
    					markerOptions.title(" Pickup up Point");
    					markerOptions.icon(BitmapDescriptorFactory
    							.fromResource(R.drawable.map_point_a));
    					googleMap.addMarker(markerOptions);

    					// Only the origin centres the camera, at zoom 15; the drop-off marker may
    					// lie off-screen.
    					CameraPosition cameraPosition = new CameraPosition.Builder()
    					.target(
    							new LatLng(Double.parseDouble(origin.getLatitude()), Double
    									.parseDouble(origin.getLongitude()))).zoom(15).build();

    					googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    				}
    				if (destination != null
    						&& !destination.getLatitude().equals("")
    						&& !destination.getLongitude().equals("")) {
    					MarkerOptions markerOptions = new MarkerOptions();
    					markerOptions
    							.position(new LatLng(Double.parseDouble(destination
    									.getLatitude()), Double.parseDouble(destination.getLongitude())));
    					markerOptions.title("Drop off Point");
    					markerOptions.icon(BitmapDescriptorFactory
    							.fromResource(R.drawable.map_location_b));
    					googleMap.addMarker(markerOptions);
    				}

    				googleMap.getUiSettings().setZoomControlsEnabled(true);
    			}
    			// The route is requested only when there is a map to draw it on and both
    			// addresses exist.
    			if (googleMap != null && origin != null && destination != null) {
    				requestRoute();
    			}

    		}
    	});
    }
    /**
     * Coordinates travel as strings and are parsed by RouteTask, so an empty one throws
     * NumberFormatException there and no route is drawn; the mode is always driving.
     */
    public void requestRoute() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_current_lat", String.valueOf(origin.getLatitude()));
		params.put("user_current_long", String.valueOf(origin.getLongitude()));
		params.put("destination_lat", String.valueOf(destination.getLatitude()));
		params.put("destination_long", String.valueOf(destination.getLongitude()));

		params.put("directions_mode", "driving");

		new RouteTask(context).execute(new Map[] { params });

	}
    public void findMapFragment() {
    	mapFragment = (SupportMapFragment) getChildFragmentManager()
    			.findFragmentById(R.id.map);
    }
    @Override
    public void onDestroyView() {
    	// Removes the map fragment if found; commitAllowingStateLoss lets the removal go through
    	// even after the activity's state is saved.
    	android.support.v4.app.Fragment mapFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
    	if(mapFragment!=null)
    		getFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
    	super.onDestroyView();
    }
    
    /**
     * doInBackground runs off the main thread and onPostExecute on it; error is written in the
     * first and read in the second.
     */
    public class RouteTask extends AsyncTask {

	    private Context context;
	    private Exception error;
	    private LoadingDialog loadingDialog;

	    public RouteTask(Context context) {
	        this.context = context;
	    }

	    private void handleError() {
	    }

	    /**
	     * Any exception, whether from parsing coordinates, fetching or parsing XML, is stored in
	     * error and a null list is returned.
	     */
	    protected List<LatLng> doRouteRequest(Map<String, String>... params) {
	    	Map<String, String> args = params[0];
	    	List<LatLng> routePoints = null;
	        try {

	            LatLng src = new LatLng(Double.valueOf(args.get("user_current_lat")), Double.valueOf(args.get("user_current_long")));
				LatLng dest = new LatLng(Double.valueOf(args.get("destination_lat")), Double.valueOf(args.get("destination_long")));

	            Document doc = fetchDirections(src, dest, args.get("directions_mode"));

				routePoints = parseRouteSteps(doc);

	        } catch (Exception e) {
	            error = e;
	        }

	        return routePoints;
	    }

	    public void onRouteLoaded(List<LatLng> routePoints) {

	        // A route is drawn only when no error was stored; handleError does nothing, so a
	        // failure leaves the map without a route.
	        if (error == null) {
	        	drawRoute(routePoints);
	        } else {
	            handleError();
	        }
	    }

	    @Override
	    protected Object doInBackground(Object[] params) {
	        return doRouteRequest((Map<String, String>[]) params);
	    }

	    @Override
	    public void onPostExecute(Object result) {
	        onRouteLoaded((List<LatLng>) result);
	    }

	    @Override
	    public void onPreExecute() {
	        loadingDialog = new LoadingDialog(context);
	    }

	}
}
