/*
 * Shows the booking home screen: a time-of-day greeting, a recent drop-off tile, tiles for
 * booking, status and payment, and a row of favourite journeys and locations. onCreateView
 * inflates and binds the layout only while rootView is still null, and reuses it afterwards.
 * onResume restyles the host header, starts two favourite queries and refreshes the greeting and
 * recent address. The query results come back through onSuccess, which stores each list and, after
 * two callbacks, rebuilds the row via refreshFavourites. Every tile tap builds the next fragment
 * and hands it to navigateTo, which BaseFragment passes to MainActivity.
 */
package sg.com.fendador.taxibooking.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.DatabaseOperationTask;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.parser.Address;
import sg.com.fendador.taxibooking.parser.Journey;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

public class BookingFragment extends BaseFragment {
	View rootView;
	HorizontalScrollView scrollView;
	TextView paymentLabel;
	/**
	 * journeys and locations hold the last non-null results of the two favourite queries.
	 */
	private List<Journey> journeys;
	private List<Address> locations;
	/**
	 * The first entry of FavouriteStore's favourite locations; it is read in bindViews and again
	 * in onResume.
	 */
	private Address recentAddress;
	private Typeface typeface;
	private RelativeLayout bookingStatusLayout, payoutLayout, titleLayout;
	private LinearLayout favouriteLayout;
	private TextView bookingStatusLabel;
	private LinearLayout favouriteList;
	Context context;
	RelativeLayout bookNowLayout, advanceBookingLayout, recentAddressLayout;
	TextView nameLabel, userLabel, dropOffLabel;
	/**
	 * Counts favourite-query callbacks in the current round; onSuccess rebuilds the row when the
	 * count reaches 2.
	 */
	private int loadCount = 0;

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The header state is set first, then both favourite queries start with this fragment as
	 * callback. super.onResume() runs last.
	 */
	@Override
	public void onResume() {
		setDayNightBackground(true);
		setHeaderBackground(false);
        setMenuVisible(true);
		setDayNightTop(true);
		openPage(1, 4,
				"", false);
		// Both queries report back to onSuccess with FAV_JOURNEYS or FAV_LOCATIONS as the type,
		// which is how the two results are told apart and counted.
		new DatabaseOperationTask(context, "tableFavJourney", 1, null,
				null, RequestCodes.FAV_JOURNEYS, this);
		new DatabaseOperationTask(context, "tableFavLocation", 1, null,
				null, RequestCodes.FAV_LOCATIONS, this);
		//create recent address
        List<Address> lists = new FavouriteStore(context).getFavouriteLocations();

		// Re-read on every resume as well as in bindViews, so the label follows the store's
		// current first entry. With no favourites the tile is made unclickable, and onClick also
		// skips a null recentAddress.
		if (lists != null && lists.size() > 0) {
            recentAddress = lists.get(0);
			dropOffLabel.setText(recentAddress.getPostalCode());
		} else {
			recentAddressLayout.setClickable(false);
		}
		
		//greeting by time of day
		Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date date = cal1.getTime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// HH:mm:ss is zero-padded 24-hour time, so string order matches clock order. For example,
		// 13:05:00 lies between 12:00:00 and 17:59:59 and gives Good Afternoon, while 18:00:00
		// fails both ranges and gives Good Evening.
		String time = simpleDateFormat.format(date);
        if (time.compareTo("00:00:00") >= 0
                && time.compareTo("11:59:59") <= 0) {
			nameLabel.setText("Good Morning");
        } else if (time.compareTo("12:00:00") >= 0 && time.compareTo("17:59:59") <= 0) {
			nameLabel.setText("Good Afternoon");
		} else {
			nameLabel.setText("Good Evening");
		}
		userLabel.setText(AppPrefs.getTitle(context) + " " + AppPrefs.getUserName(context));
		super.onResume();
	}

	public View createFavouriteView(int i, View view, final Address address) {
		LayoutInflater layoutInflater;
		// refreshFavourites passes null, so a fresh favourite_icon view is inflated for each tile.
		// A non-null view would only be rebound.
		if (view == null) {
			layoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.favourite_icon, null);
		}
		ImageView imgFavIcon = (ImageView) view.findViewById(R.id.imgFavIcon);
		TextView txtFavourite = (TextView) view.findViewById(R.id.lblFavourite);
		txtFavourite.setTypeface(typeface);
		// Icon indexes "1" to "10" select l_l_1 to l_l_10. A null or any other value sets no
		// background and leaves whatever the view already had.
		if (address.getIconIndex() != null) {
			if (address.getIconIndex().equals("1")) {
				imgFavIcon.setBackgroundResource(R.drawable.l_l_1);
			} else if (address.getIconIndex().equals("2")) {
				imgFavIcon.setBackgroundResource(R.drawable.l_l_2);
			} else if (address.getIconIndex().equals("3")) {
				imgFavIcon.setBackgroundResource(R.drawable.l_l_3);
			} else if (address.getIconIndex().equals("4")) {
				imgFavIcon.setBackgroundResource(R.drawable.l_l_4);
			} else if (address.getIconIndex().equals("5")) {
				imgFavIcon.setBackgroundResource(R.drawable.l_l_5);
			} else if (address.getIconIndex().equals("6")) {
				imgFavIcon.setBackgroundResource(R.drawable.l_l_6);
			} else if (address.getIconIndex().equals("7")) {
				imgFavIcon.setBackgroundResource(R.drawable.l_l_7);
			} else if (address.getIconIndex().equals("8")) {
				imgFavIcon.setBackgroundResource(R.drawable.l_l_8);
			} else if (address.getIconIndex().equals("9")) {
				imgFavIcon.setBackgroundResource(R.drawable.l_l_9);
			} else if (address.getIconIndex().equals("10")) {
				imgFavIcon.setBackgroundResource(R.drawable.l_l_10);
			}
		}
		txtFavourite.setText(address.getName());
		imgFavIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The tapped favourite becomes the pickup, and the booking opens with a null
				// drop-off. Its type is resolved with 1 as the last argument; journey pickups
				// below also use 1, and drop-offs use 2.
				Address pickup = new Address(BookingUtils.resolveAddressType(context, null, address.getBlockNumber(), address.getAddress(),
						1), address.getBlockNumber(),
						address.getUnitNumber(), address.getAddress(),
						address.getLatitude(), address.getLongitude(), address.getPostalCode(), "", address.getPickupPoint());

				NewBookingFragment favLocationFragment = new NewBookingFragment("Booking", pickup, null);
				navigateTo("Booking", favLocationFragment, false,
						true);
			}
		});
		return view;
	}

	public View createShortcutView(int i, View view, final Journey journey) {
		LayoutInflater layoutInflater;

		if (view == null) {
			layoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.favourite_icon, null);
		}
		ImageView imgFavIcon = (ImageView) view.findViewById(R.id.imgFavIcon);
		// Index 0 gives the location1 tile, which opens AddFavouriteFragment with false. Any other
		// index gives the journey1 tile, which passes true.
		if (i == 0) {
			imgFavIcon.setBackgroundResource(R.drawable.location1);
			imgFavIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AddFavouriteFragment addFavouriteFragment = new AddFavouriteFragment(false, "Booking");
					navigateTo("Booking", addFavouriteFragment, false, true);
				}
			});
		} else {
			imgFavIcon.setBackgroundResource(R.drawable.journey1);
			imgFavIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AddFavouriteFragment addFavouriteFragment = new AddFavouriteFragment(true, "Booking");
					navigateTo("Booking", addFavouriteFragment, false, true);
				}
			});
		}
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();

		// The font is reloaded on every call, including calls that reuse rootView.
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		// Gives BaseFragment its host; until this call the inherited forwarders do nothing.
		setActivity(getActivity());
		// rootView is kept across calls, so views are bound and the screen is tracked only on
		// first inflation. A reused view is first detached from its old parent, because a View can
		// have only one parent and adding it again would throw.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.booking, null);
			bindViews();
			trackScreen("Booking");
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		// Unlike trackScreen, this event is sent on every onCreateView call.
		sendTrackingEvent("Book a taxi will appear.");
		return rootView;
	}

    @Override
    public void onSuccess(Object result, int type, int code) {
		// A null result still counts toward the pair, so the refresh still runs and the previously
		// stored list is kept.
		if (type == RequestCodes.FAV_JOURNEYS) {
			loadCount++;
			if (result != null) {
				journeys = (List<Journey>) result;
			}
		} else if (type == RequestCodes.FAV_LOCATIONS) {
			loadCount++;
			if (result != null) {
				locations = (List<Address>) result;
			}
		} else {
			// Other request types go to BaseFragment, which passes them to MainActivity; they
			// leave loadCount unchanged.
			super.onSuccess(result, type, code);
		}

		// both favourite lists loaded
		if (loadCount == 2) {
			// Reset so the next pair of queries, started again from onResume(), triggers one more
			// refresh.
			loadCount = 0;
			refreshFavourites();
		}
    }

	public void refreshFavourites() {
		// The row is cleared first, so each refresh replaces the tiles instead of appending to
		// them. Journey tiles are added before location tiles.
		favouriteList.removeAllViews();
		if (journeys != null && journeys.size() > 0) {
			for (int i = 0; i < journeys.size(); i++) {
				favouriteList.addView(createFavouriteJourneyView(i, null,
						journeys.get(i)));
			}
		}
		if (locations != null && locations.size() > 0) {
			for (int i = 0; i < locations.size(); i++) {
				favouriteList.addView(createFavouriteView(i, null, locations.get(i)));
			}
		}
		favouriteList.setVisibility(View.VISIBLE);
		// When both lists are empty or not loaded, two shortcut tiles are offered instead.
		if ((journeys == null || journeys.size() == 0) && (locations == null || locations.size() == 0)) {
			favouriteList.addView(createShortcutView(0, null, null));
			favouriteList.addView(createShortcutView(1, null, null));
		}
	}

	/**
	 * Builds a favourite-journey tile, labelled with its title. Icons use the j_l_* set,
	 * not the l_l_* set used for locations.
	 */
	public View createFavouriteJourneyView(int i, View view,
			final Journey journey) {
		LayoutInflater layoutInflater;
		if (view == null) {
			layoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.favourite_icon, null);
		}
		ImageView imgFavIcon = (ImageView) view.findViewById(R.id.imgFavIcon);
		TextView txtFavourite = (TextView) view.findViewById(R.id.lblFavourite);

		txtFavourite.setTypeface(typeface);
		// Icon ids "1" to "10" select j_l_1 to j_l_10; null or any other value leaves the
		// background unset.
		if (journey.getIconId() != null) {
			if (journey.getIconId().equals("1")) {
				imgFavIcon.setBackgroundResource(R.drawable.j_l_1);
			} else if (journey.getIconId().equals("2")) {
				imgFavIcon.setBackgroundResource(R.drawable.j_l_2);
			} else if (journey.getIconId().equals("3")) {
				imgFavIcon.setBackgroundResource(R.drawable.j_l_3);
			} else if (journey.getIconId().equals("4")) {
				imgFavIcon.setBackgroundResource(R.drawable.j_l_4);
			} else if (journey.getIconId().equals("5")) {
				imgFavIcon.setBackgroundResource(R.drawable.j_l_5);
			} else if (journey.getIconId().equals("6")) {
				imgFavIcon.setBackgroundResource(R.drawable.j_l_6);
			} else if (journey.getIconId().equals("7")) {
				imgFavIcon.setBackgroundResource(R.drawable.j_l_7);
			} else if (journey.getIconId().equals("8")) {
				imgFavIcon.setBackgroundResource(R.drawable.j_l_8);
			} else if (journey.getIconId().equals("9")) {
				imgFavIcon.setBackgroundResource(R.drawable.j_l_9);
			} else if (journey.getIconId().equals("10")) {
				imgFavIcon.setBackgroundResource(R.drawable.j_l_10);
			}
		}
		txtFavourite.setText(journey.getTitle());

		imgFavIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pickup and drop-off are built from the journey's matching fields, and both take
				// the journey title and icon id. Their types are resolved with 1 for pickup and 2
				// for drop-off, then both are passed to NewBookingFragment.
				final Address favoritePickup = new Address("", journey.getTitle(),
						BookingUtils.resolveAddressType(context, null, journey.getPickupStreet(),
								journey.getPickupAddress(), 1), journey.getPickupStreet(), journey.getPickupUnitNumber(), journey.getPickupAddress(),
						journey.getPickupLatitude(), journey.getPickupLongitude(), journey.getIconId(), "", "", false, journey.getPickupPoint());

                final Address favoriteDropOff = new Address("", journey.getTitle(),
                        BookingUtils.resolveAddressType(context, null, journey.getDropOffStreet(), journey.getDropOffAddress(),
                                2), journey.getDropOffStreet(), journey.getDropOffUnitNumber(), journey.getDropOffAddress(),
                        journey.getDropOffLatitude(), journey.getDropOffLongitude(), journey.getIconId(), "", "", false, journey.getDropOffPoint());

                NewBookingFragment favLocationFragment = new NewBookingFragment("Booking", favoritePickup, favoriteDropOff);
				navigateTo("Booking", favLocationFragment, false,true);
			}
		});
		return view;
	}

	public void bindViews() {
		paymentLabel = (TextView) rootView.findViewById(R.id.lblPayment);
		payoutLayout = (RelativeLayout) rootView.findViewById(R.id.payoutLayout);
		bookingStatusLabel = (TextView) rootView.findViewById(R.id.lblBookingStatus);
		bookNowLayout = (RelativeLayout) rootView.findViewById(R.id.bookNowLayout);
		advanceBookingLayout = (RelativeLayout) rootView.findViewById(R.id.advanceBookingLayout);
		favouriteList = (LinearLayout) rootView.findViewById(R.id.favListLayout);
		nameLabel = (TextView) rootView.findViewById(R.id.lblName);
		bookingStatusLayout = (RelativeLayout) rootView.findViewById(R.id.bookingStatusLayout);
		recentAddressLayout = (RelativeLayout) rootView.findViewById(R.id.recentAddressBookingLayout);
		titleLayout = (RelativeLayout) rootView.findViewById(R.id.titleLayout);
        // The title block spans the full display width and takes a third of it as height, using
        // integer division. A width of 1080 gives a height of 360, and 1000 gives 333.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        LinearLayout.LayoutParams displayParams = new LinearLayout.LayoutParams(width, width / 3 * 1);
		displayParams.gravity = Gravity.CENTER;
        titleLayout.setLayoutParams(displayParams);

		favouriteLayout = (LinearLayout) rootView.findViewById(R.id.favouriteLayout);
		Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		int hour = cal1.get(Calendar.HOUR);
		int amPm = cal1.get(Calendar.AM_PM);
		// Calendar.HOUR runs 0 to 11 alongside AM_PM. Night therefore covers PM hours 6 to 11
		// (18:00 to 23:59) and AM hours 0 to 4 (00:00 to 04:59). For example, 19:30 is hour 7 PM
		// and gets night_btm, while 05:10 and 17:45 are both hour 5 and get day_btm. This is
		// computed only when the views are bound.
		if ((hour > 5 && amPm != Calendar.AM)
				|| (hour < 5 && amPm != Calendar.PM)) {
			favouriteLayout.setBackgroundResource(R.drawable.night_btm);
		} else {
			favouriteLayout.setBackgroundResource(R.drawable.day_btm);
		}
		userLabel = (TextView) rootView.findViewById(R.id.txt1);
		dropOffLabel = (TextView) rootView.findViewById(R.id.lblDropOffAddress);
		scrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView);
		// This fragment is the click listener for all five tiles, and onClick tells them apart by
		// view ID.
		bookNowLayout.setOnClickListener(this);
		advanceBookingLayout.setOnClickListener(this);
		recentAddressLayout.setOnClickListener(this);
		bookingStatusLayout.setOnClickListener(this);
		payoutLayout.setOnClickListener(this);
        //create recent address
        List<Address> lists = new FavouriteStore(context).getFavouriteLocations();

        // The same lookup as in onResume, so the label is filled on first display too.
        // setOnClickListener above has already made the layout clickable, and setClickable(false)
        // overrides that when there are no favourites.
        if (lists != null && lists.size() > 0) {
            recentAddress = lists.get(0);
            dropOffLabel.setText(recentAddress.getPostalCode());
        } else {
            recentAddressLayout.setClickable(false);
        }
		// These locals reuse the names paymentLabel and dropOffLabel. Below, this. reaches the
		// fields, while the unqualified names mean the lblText3 and lblText4 labels.
		TextView whereToLabel = (TextView) rootView.findViewById(R.id.lblText1);
		TextView bookNowLabel = (TextView) rootView.findViewById(R.id.lblText2);
		TextView paymentLabel = (TextView) rootView.findViewById(R.id.lblText3);
		TextView dropOffLabel = (TextView) rootView.findViewById(R.id.lblText4);
		
		this.dropOffLabel.setTypeface(typeface);
		bookingStatusLabel.setTypeface(typeface);
		this.paymentLabel.setTypeface(typeface);
		this.dropOffLabel.setTypeface(typeface);
		nameLabel.setTypeface(typeface);
		// Only the user name gets the heavy font; every other label here gets the regular
		// typeface.
		Typeface heavyTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir_Heavy.ttf");
		userLabel.setTypeface(heavyTypeface);
		whereToLabel.setTypeface(typeface);
		bookNowLabel.setTypeface(typeface);
		paymentLabel.setTypeface(typeface);
		dropOffLabel.setTypeface(typeface);

		// Each block is hidden, started on its animation and then made visible again: the
		// favourites use ani_middle_to_bottom and the title uses ani_middle_to_top.
		favouriteLayout.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.ani_middle_to_bottom);
		favouriteLayout.startAnimation(animation);
		favouriteLayout.setVisibility(View.VISIBLE);

		titleLayout.setVisibility(View.GONE);
		animation = AnimationUtils.loadAnimation(context, R.anim.ani_middle_to_top);
		titleLayout.startAnimation(animation);
		titleLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// Tiles are matched by comparing IDs. A view that matches none of them is ignored, because
		// BaseFragment's onClick is not called.
		if (bookNowLayout.getId() == v.getId()) { // BOOKING FRAGMENT
			// The book-now and advance-booking tiles open the same fragment and differ only in the
			// boolean passed.
			NewBookingFragment booking = new NewBookingFragment(false, "Booking");
			navigateTo("Booking", booking, false, true);
		} else if (advanceBookingLayout.getId() == v.getId()) {
			NewBookingFragment booking = new NewBookingFragment(true, "Booking");
			navigateTo("Booking", booking, false, true);
		} else if (recentAddressLayout.getId() == v.getId()) {
            // Covers the case where no favourite existed when the address was last read.
            if (recentAddress != null) {
                NewBookingFragment recentAddressBooking = new NewBookingFragment("Booking", recentAddress);
                navigateTo("Booking", recentAddressBooking, false, true);
            }
		} else if (bookingStatusLayout.getId() == v.getId()) {
			// MainActivity is asked to pop to its root fragment before StatusFragment is pushed
			// under the title Status.
			popToRootFragment();
			StatusFragment statusFragment = new StatusFragment();

			navigateTo("Status", statusFragment, false, true);
		} else if (payoutLayout.getId() == v.getId()) {
            // A null getDeleteCard value opens CreditCardWebFragment; any stored value opens
            // PaymentFragment instead.
            if (AppPrefs.getDeleteCard(context) == null) {
                navigateTo("Booking", new CreditCardWebFragment("Booking"), false, true);
			} else {
				PaymentFragment paymentFragment = new PaymentFragment("Booking");

				navigateTo("Booking", paymentFragment, false, true);
			}
		}
	}
}
