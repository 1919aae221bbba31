/*
 * Shows a booked taxi and the pickup point on a Google map and keeps the taxi's position current
 * by polling the server. On resume, startPolling posts refreshTask to the handler. refreshTask
 * calls pollStatus and then reposts itself. Each DriverInfo reply with status 2 replaces taxi and
 * calls initMap, which gets the map once asynchronously and then redraws it through refreshMap on
 * the UI thread. Any other status stops polling and leaves the screen. The call and SMS buttons
 * start intents with the driver phone from the latest reply.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.parser.Address;
import sg.com.fendador.taxibooking.parser.BookingInfo;
import sg.com.fendador.taxibooking.parser.DriverInfo;
import sg.com.fendador.taxibooking.util.BookingUtils;

@SuppressLint("ValidFragment")
public class TrackTaxiFragment extends BaseFragment {

	private Address pickup;
	private DriverInfo taxi, previousTaxi;
	private View rootView;
	private Context context;
	private GoogleMap map;
	private SupportMapFragment mapFragment;
	private ImageView callButton, smsButton;
	private Handler handler = new Handler();
	private BookingInfo bookingInfo;
	private float lastDistance = -1;
	private boolean firstRun=true;
	private boolean firstDrawPending=false;
	/**
	 * Kept so pollStatus can tell whether its phone-number dialog is still open and avoid stacking
	 * a second one.
	 */
	private MessageDialog phoneDialog;
	public TrackTaxiFragment() {

	}

	/**
	 * Supplies the state every later step reads: initViews and pollStatus use bookingInfo, and
	 * refreshMap and drawTaxiMarker use pickup and taxi.
	 */
	public TrackTaxiFragment(Address pickup, DriverInfo taxi, BookingInfo bookingInfo) {
		this.pickup = pickup;
		this.taxi = taxi;
		this.bookingInfo = bookingInfo;

	}

	/**
	 * @param lat1
	 *            in degrees
	 * @param lon1
	 *            in degrees
	 * @param lat2
	 *            in degrees
	 * @param lon2
	 *            in degrees
	 * @return a location object with the midpoint coordinates
	 */
	public static Location midpoint(double lat1, double lon1, double lat2,
			double lon2) {

		// dLon is taken while both longitudes are still in degrees, before lon1 is reassigned
		// below.
		double dLon = Math.toRadians(lon2 - lon1);

		// convert to radians
		lat1 = Math.toRadians(lat1);
		lat2 = Math.toRadians(lat2);
		lon1 = Math.toRadians(lon1);

		double Bx = Math.cos(lat2) * Math.cos(dLon);
		double By = Math.cos(lat2) * Math.sin(dLon);
		double lat3 = Math.atan2(
				Math.sin(lat1) + Math.sin(lat2),
				Math.sqrt((Math.cos(lat1) + Bx) * (Math.cos(lat1) + Bx)
						+ By * By));
		// For example, midpoint(0, 0, 0, 90) gives dLon = π/2, Bx = 0 and By = 1, so lat3 =
		// atan2(0, √2) = 0 and lon3 = atan2(1, 1) = π/4, returning 0°, 45°.
		double lon3 = lon1 + Math.atan2(By, Math.cos(lat1) + Bx);

		Location returnMidPoint = new Location("center");
		returnMidPoint.setLatitude(Math.toDegrees(lat3));
		returnMidPoint.setLongitude(Math.toDegrees(lon3));

		return returnMidPoint;

	}

	private void initMap() {
		// Before the map is ready, the callback stores it and redraws. After that, each call
		// redraws at once. initMap runs from both onCreateView and onResume, so more than one
		// async request can be made before the first callback.
		if (map == null) {
			try {
				mapFragment.getMapAsync(new OnMapReadyCallback() {
					
					@Override
					public void onMapReady(GoogleMap googleMap) {
						map=googleMap;
						refreshMap();
					}
					
				});

			} catch (Exception p) {
				p.toString();
			}
		} else
			refreshMap();
	}

	@Override
	public void onResume() {
		setDayNightBackground(false);
		setHeaderBackground(true);
		setMenuVisible(true);
		setDayNightTop(false);
		openPage(2, 0, "Track Taxi", false);
		// Polling starts here, and the pending task is removed again in onPause and onStop.
		startPolling();
		super.onResume();
		// The map is redrawn on every resume with whatever pickup and taxi are held at that
		// moment.
		initMap();
	}

	@Override
	public void onPause() {
		// Only the queued next run is cancelled. startPolling queues it again on the next resume.
		handler.removeCallbacks(refreshTask);
		super.onPause();

	}

	@Override
	public void onStop() {
		handler.removeCallbacks(refreshTask);
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		setActivity(getActivity());
		// A fresh handler is made for each view creation, and the startPolling call in the
		// following onResume posts refreshTask to it.
		handler = new Handler();
		// Inflate the layout for this fragment
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.track_taxi, null);
			initViews();
			trackScreen("Track Taxi");
			initMap();
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;

	}

	@Override
	public void onSuccess(Object response, int requestCode, int status) {
		switch (requestCode) {
		case RequestCodes.TRACK_TAXI:

			// Status 2 keeps tracking and redraws the map with the new position. Any other value,
			// say 3, cancels the queued poll and calls goBack twice to leave the screen.
			if (response != null && response instanceof DriverInfo) {
				previousTaxi = taxi;
				taxi = (DriverInfo) response;
				if (taxi.getStatus() == 2) {
					initMap();
				} else {
					handler.removeCallbacks(refreshTask);
					goBack();
					goBack();
				}
			}

			break;

		default:
			// Replies for other request codes are handled by the base fragment.
			super.onSuccess(response, requestCode, status);
		}
	}

	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			pollStatus();
			// The interval is in seconds and comes from the user's status interval via
			// BookingUtils. It is multiplied to milliseconds, so 10 becomes a 10000 ms delay. The
			// next run is scheduled whether or not the request succeeds.
			int pollingInterval = BookingUtils
					.getIntervalSeconds(context, getUserInfo().getStatusInterval());
			handler.postDelayed(refreshTask, pollingInterval * 1000);
		}
	};

	/**
	 * Requests the latest taxi status from the server
	 */

	public void pollStatus() {
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		// bookingInfo must be set, because the booking reference is read here on every poll.
		pairs.add(new BasicNameValuePair("refId", bookingInfo.getRefId()));
		pairs.add(new BasicNameValuePair("deviceUDID", BookingUtils
				.getAndroidId(context)));
		// Only a three-part phone number is accepted, and only its first two parts are sent.
		// Otherwise a dialog is shown instead of a request, and because polling continues, it
		// appears again at the first interval after it is closed.
		if (MainActivity.phoneParts.length == 3) {
			pairs.add(new BasicNameValuePair("countrycode",
					MainActivity.phoneParts[0]));
			pairs.add(new BasicNameValuePair("mobile",
					MainActivity.phoneParts[1]));
			// The fragment is passed as the listener, so the reply comes back to onSuccess under
			// TRACK_TAXI.
			new HttpPostTask(context, pairs,
					RequestCodes.TRACK_TAXI_URL, this, RequestCodes.TRACK_TAXI, false);
		} else if (phoneDialog == null || !phoneDialog.isShowing()) {
			phoneDialog = new MessageDialog(getActivity(), "",
					"No Phone Number is added");
			phoneDialog.show();
		}
	}

	public void initViews() {
		callButton = (ImageView) rootView.findViewById(R.id.imgCallDriver);
		smsButton = (ImageView) rootView.findViewById(R.id.imgSMSDriver);
		// Clicks on both buttons reach onClick, which tells them apart by view id.
		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		// Each button is shown only when its setting is exactly "true" and the booking has a
		// non-empty driver contact.
		if (getUserInfo().getSmsDriverEnabled().equals("true")
				&& !bookingInfo.getDriverPhone().equals("")) {
			smsButton.setVisibility(View.VISIBLE);
		} else {
			smsButton.setVisibility(View.GONE);
		}
		if (getUserInfo().getCallDriverEnabled().equals("true")
				&& !bookingInfo.getDriverPhone().equals("")) {
			callButton.setVisibility(View.VISIBLE);
		} else {
			callButton.setVisibility(View.GONE);
		}

		callButton.setOnClickListener(this);
		smsButton.setOnClickListener(this);
	}

	/**
	 * Each redraw starts from a cleared map, then re-adds the pickup marker, moves the camera and
	 * adds the taxi marker.
	 */
	public void refreshMap() {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (map != null) {
						map.clear();
						map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						map.getUiSettings().setCompassEnabled(true);
						map.getUiSettings().setRotateGesturesEnabled(true);
						map.getUiSettings().setMyLocationButtonEnabled(true);
						// The coordinates are strings, so they are checked for emptiness before
						// they are parsed.
						if (pickup != null && !pickup.getLatitude().equals("")
								&& !pickup.getLongitude().equals("")) {
							MarkerOptions opt = new MarkerOptions()
									.position(new LatLng(Double.parseDouble(pickup
											.getLatitude()), Double.parseDouble(pickup
											.getLongitude())))
									.title("Pick up Point")
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.map_pin_you));
							map.addMarker(opt);
							if (pickup != null && taxi != null) {
								int zoom = 16;
								try {

									Location pickupLoc = new Location("point A");

									pickupLoc.setLatitude(Double.parseDouble(pickup
											.getLatitude()));
									pickupLoc.setLongitude(Double
											.parseDouble(pickup.getLongitude()));

									Location taxiLoc = new Location("point B");

									taxiLoc.setLatitude(Double.parseDouble(taxi.getLatitude()));
									taxiLoc.setLongitude(Double
											.parseDouble(taxi.getLongitude()));
									float fDistance = pickupLoc
											.distanceTo(taxiLoc);
									// For example, 2500 m gives 13, 1500 m gives 14, 1100 m gives
									// 15 and 900 m gives 16. Distances from 500 to 800 m match no
									// branch and keep the initial 16, and anything under 500 m
									// gives 17.
									if (fDistance > 2000)
										zoom = 13;
									else if (fDistance > 1300)
										zoom = 14;
									else if (fDistance > 1000)
										zoom = 15;
									else if (fDistance > 800)
										zoom = 16;
									else if (fDistance < 500)
										zoom = 17;
									// Centring on the great-circle midpoint keeps both the pickup
									// and taxi markers on screen at the chosen zoom.
									Location centerLoc = midpoint(
											pickupLoc.getLatitude(),
											pickupLoc.getLongitude(),
											taxiLoc.getLatitude(),
											taxiLoc.getLongitude());

									CameraPosition cameraPosition = new CameraPosition.Builder()
											.target(new LatLng(
													centerLoc.getLatitude(),
													centerLoc.getLongitude()))
											.zoom(zoom).build();

									map.moveCamera(CameraUpdateFactory
											.newCameraPosition(cameraPosition));
								} catch (Exception p) {
									// When the taxi coordinates fail to parse, the failure comes
									// before the distance table, so this fallback centres on the
									// pickup at zoom 16.
									CameraPosition cameraPosition = new CameraPosition.Builder()
											.target(new LatLng(
													Double.parseDouble(pickup
															.getLatitude()),
													Double.parseDouble(pickup
															.getLongitude()))).zoom(zoom)
											.build();

									map.moveCamera(CameraUpdateFactory
											.newCameraPosition(cameraPosition));

								}

							}

						} else {
							// Without a usable pickup the camera centres on the taxi.
							CameraPosition cameraPosition = new CameraPosition.Builder()
									.target(new LatLng(
											Double.parseDouble(taxi
													.getLatitude()),
											Double.parseDouble(taxi
													.getLongitude()))).zoom(16)
									.build();

							map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
						}

						if (taxi != null && !taxi.getLongitude().equals("")
								&& !taxi.getLatitude().equals("")) {
							// The first taxi marker is drawn 2 seconds after the refresh. firstRun
							// is cleared only when that delayed draw runs; refreshes before then
							// leave the marker to it, and later refreshes draw at once.
							if (firstRun && !firstDrawPending) {
								firstDrawPending = true;
								Handler animationHandler = new Handler();
								animationHandler
										.postDelayed(new Runnable() {
											@Override
											public void run() {
												drawTaxiMarker();
												firstRun=false;
											}
										}, 2000);
							} else if (!firstRun)
								drawTaxiMarker();
						}
						// Zoom controls are switched off again on every redraw, after the markers
						// are placed.
						map.getUiSettings().setZoomControlsEnabled(false);

					}
				} catch (Exception p) {
				}
			}
		});

	}

	/**
	 * Needs map to be set. Any exception, such as an unparsable coordinate, is swallowed and
	 * leaves the map without a taxi marker.
	 */
	public void drawTaxiMarker() {
		try {
			// Both fonts are loaded from assets on each call and captured by the adapter below.
			final Typeface tfRegular = Typeface.createFromAsset(
					context.getAssets(), "fonts/Avenir_Book.ttf");
			final Typeface tfBold = Typeface.createFromAsset(
					context.getAssets(), "fonts/Avenir_Heavy.ttf");
			map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker marker) {
					// Returning null keeps the default info-window frame and fills it with the
					// view from getInfoContents.
					return null;
				}

				@Override
				public View getInfoContents(Marker marker) {
					View view = ((Activity) context).getLayoutInflater()
							.inflate(R.layout.info_window_layout, null);
					TextView taxiNameTextView = (TextView) view
							.findViewById(R.id.tv_taxi_name);
					TextView taxiNumberTextView = (TextView) view
							.findViewById(R.id.tv_taxi_no);

					taxiNameTextView.setTypeface(tfRegular);
					taxiNumberTextView.setTypeface(tfBold);

					// The title and snippet shown here are the ones set on the marker below.
					taxiNameTextView.setText(marker.getTitle());
					taxiNumberTextView.setText(marker.getSnippet());
					return view;
				}
			});
			Bitmap image = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.map_pin_taxi);
			// The marker title joins the booking's taxi label and the taxi name with a space, for
			// example "Cab" and "A1" give "Cab A1". The taxi number is a separate string.
			MarkerOptions optionsNew = new MarkerOptions()
					.position(new LatLng(Double.parseDouble(taxi.getLatitude()),
							Double.parseDouble(taxi.getLongitude())))
					.icon(BitmapDescriptorFactory.fromBitmap(image))
					.title(bookingInfo.getTaxiCompanyName()
							+ " " + taxi.getTaxiType())
					.snippet(taxi.getTaxiNumber());
			// showInfoWindow opens the bubble immediately instead of waiting for a tap.
			map.addMarker(optionsNew).showInfoWindow();
		} catch (Exception p) {
		}
	}

	public void startPolling() {
		// Removing first leaves at most one queued refreshTask, so repeated resumes do not
		// multiply the polling rate.
		handler.removeCallbacks(refreshTask);
		// post rather than postDelayed, so the first poll happens immediately.
		handler.post(refreshTask);
	}

	@Override
	public void onDestroyView() {
		android.support.v4.app.Fragment fragment = (getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.map));
		if (fragment != null) {
			// commitAllowingStateLoss lets the removal go ahead even after the activity has saved
			// its state.
			getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		// Visibility was decided from the booking's driver phone, but the number dialled or texted
		// comes from the latest polled taxi.
		if (callButton.getId() == view.getId()) {
			if (taxi != null) {
				// ACTION_CALL places the call directly, which requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + taxi.getDriverPhone()));
				context.startActivity(intent);
			}
		} else if (smsButton.getId() == view.getId()) {
			if (taxi != null) {
				// An sms: URI opens a messaging app with the driver as the recipient.
				Uri uri = Uri.fromParts("sms", taxi.getDriverPhone(), null);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		} else
			super.onClick(view);
	}
}
