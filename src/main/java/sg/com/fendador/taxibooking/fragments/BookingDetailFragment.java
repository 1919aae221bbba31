/*
 * Shows one taxi booking (addresses, driver and taxi, pickup timing and fare breakdown) and offers
 * actions on it: calling or texting the driver, sharing the trip by SMS, tracking, paying, viewing
 * a route, saving favourites and cancelling. The BookingInfo given to the constructor is the data
 * source. onResume rebuilds the favourite stars and the cancel icon, then starts a Handler loop
 * that posts driver-info requests; each DriverInfo reply in onSuccess updates the booking status
 * and feeds updateDisplay. Banners are fetched once and rotated by a java.util.Timer whose ticks
 * hop to the UI thread. Polling and the timer stop in onPause and onStop and restart on the next
 * onResume, while dialog results return through onResult as action codes.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.CustomView.BlurHelper;
import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.DatabaseOperationTask;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.async.ServerRequestTask;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.dialog.FavouriteDialog;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.dialog.OkCancelDialog;
import sg.com.fendador.taxibooking.parser.Address;
import sg.com.fendador.taxibooking.parser.ApiResponse;
import sg.com.fendador.taxibooking.parser.Banner;
import sg.com.fendador.taxibooking.parser.BookingInfo;
import sg.com.fendador.taxibooking.parser.DriverInfo;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

/**
 * The booking comes in through a constructor argument, which lint flags for fragments. When the
 * framework recreates a fragment it calls the no-argument constructor, so bookingInfo and both
 * Address fields stay null and the screen state built from them is lost.
 */
@SuppressLint("ValidFragment")
public class BookingDetailFragment extends BaseFragment {
    /**
     * Inflated once and kept across onCreateView calls, so the bound view fields below stay valid
     * when the fragment's view is rebuilt.
     */
    private View rootView;
    private ImageView bannerImage;
    private ImageView pointAFavIcon;
    private ImageView pointBFavIcon;
    private TextView driverNameText;
    private TextView taxiNoText;
    private TextView taxiTypeText;
    private View taxiNoDivider;
    private View driverNameDivider;
    private ImageView clockIcon;
    private TextView timerText1;
    private TextView timerText2;
    private LinearLayout shareTripLayout;
    private RelativeLayout flagDownLayout;
    private RelativeLayout distanceFareLayout;
    private RelativeLayout promoAmtLayout;
    private TextView estFareText;
    private TextView bookingFeeText;
    private TextView flagDownRateText;
    private TextView distanceFareText;
    private TextView peakHrChargeText;
    private TextView promoAmtText;
    private RelativeLayout peakHrChargeLayout;
    private RelativeLayout bookingFeeLayout;
    private TextView pickupAddressText;
    private TextView dropOffAddressText;
    private TextView pickupPointText;
    private TextView fareSummaryText;
    TextView labelText1;
    TextView taxiTypeValueText;
    TextView labelText2;
    TextView currentTimeText;
    TextView labelText25;
    TextView labelText4;
    private TextView flatFareFeeText;
    /**
     * Source of nearly everything updateDisplay shows. Each DriverInfo reply overwrites its
     * status, so later checks for status 2 see the latest value.
     */
    private BookingInfo bookingInfo;
    private TextView totalFareLabel;
    private TextView flatFareLabel;
    private RelativeLayout flatFareLayout;
    private ImageView callDriverIcon;
    private ImageView smsDriverIcon;
    private ImageView payCardIcon;
    private ImageView trackTaxiIcon;
    private ImageView suggestedRouteIcon;
    private ImageView fareDetailArrow;
    private LinearLayout fareDetailLayout;
    private ScrollView scrollView;
    private LinearLayout noteLayout;
    /**
     * Created anew in startBannerRotation, then cancelled and cleared in onPause and onStop; a
     * cancelled Timer cannot take new tasks.
     */
    private Timer bannerTimer;
    /**
     * Index of the next banner to show. It survives pauses, so rotation resumes where it stopped.
     */
    private int bannerIndex;
    private Context context;
    /**
     * Latest driver reply. When set, it takes precedence over bookingInfo for cancel visibility in
     * onResume and for the driver name and taxi number in updateDisplay.
     */
    private DriverInfo driverInfo;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private ImageView cancelIcon;
    private DisplayImageOptions imageOptions;
    private Typeface typeface;
    /**
     * Whether each end of the trip is a saved favourite. A star tap uses these to choose between
     * adding and asking to remove; onResume and onResult keep them current.
     */
    private boolean isPointAFavourite;
    private boolean isPointBFavourite;
    TextView noteText;
    private RelativeLayout backgroundLayout;
    /**
     * Kept so that onError and requestDriverInfo open no second message while one is still
     * showing.
     */
    private MessageDialog messageDialog;
    /**
     * Set to this fragment; the cancel confirmation reports back through it to onResult.
     */
    private ViewResultCallback dialogListener;
    private RelativeLayout blurLayout;
    /**
     * Null until the banner request succeeds. Once the list is non-null, onResume restarts
     * rotation without fetching again.
     */
    List<Banner> banners;
    /**
     * The banner currently drawn; the banner click reads it to pick its link.
     */
    private Banner shownBanner;
    /**
     * Starts true to match the fare detail layout being shown on first display; the arrow click
     * flips it.
     */
    private boolean detailsExpanded = true;
    FavouriteDialog favouriteDialog;
    /**
     * Both ends of the trip, built in the constructor: the pickup keeps the booking's pickup point
     * and the drop-off gets an empty one. Used for the favourite checks, the favourite dialogs and
     * the coordinate tests in updateDisplay.
     */
    private Address pickupLocation;
    private Address dropOffLocation;

    /**
     * Used by framework recreation; leaves bookingInfo and both locations null.
     */
    public BookingDetailFragment() {

    }

    /**
     * A null booking leaves both locations null, yet onResume and updateDisplay still read them,
     * so callers pass a booking.
     */
    public BookingDetailFragment(BookingInfo bookingInfo) {
        this.bookingInfo = bookingInfo;
        if (bookingInfo != null) {
            // The first argument is an empty string here, while the track and route screens in
            // onClick build their addresses with "0".
            pickupLocation = new Address("", bookingInfo.getStartStreetNo(), bookingInfo.getStartUnitNo(), bookingInfo.getStartAddress(), bookingInfo.getStartLat(), bookingInfo.getStartLong(), bookingInfo.getStartAddressRef(), bookingInfo.getStartTradeId(), bookingInfo.getPickupPoint());
            dropOffLocation = new Address("", bookingInfo.getEndStreetNo(), bookingInfo.getEndUnitNo(), bookingInfo.getEndAddress(), bookingInfo.getEndLat(), bookingInfo.getEndLong(), bookingInfo.getEndAddressRef(), bookingInfo.getEndTradeId(), "");
        }
    }

    @Override
    public void onResume() {
        // Each resume resets the header, menu and page title through the base class. It then
        // re-derives what can change while paused: the background, favourite stars, banners,
        // cancel icon and polling.
        setDayNightBackground(false);
        setHeaderBackground(true);
        setMenuVisible(true);
        setDayNightTop(false);
        openPage(2, 6, "Booking Details", false);
        firstLoad = true;
        // A fixed UTC+8 zone is used instead of the device zone, so the background follows that
        // clock wherever the phone is.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        int hour = calendar.get(Calendar.HOUR);
        int amPm = calendar.get(Calendar.AM_PM);
        // Calendar.HOUR runs from 0 to 11 and pairs with AM_PM. Night covers hours 6 to 11 PM and
        // 0 to 4 AM, and hour 5 is day in both halves. For example, 7:30 PM gives hour 7 with PM,
        // which is night; 3 AM gives hour 3 with AM, also night; 5:15 PM gives hour 5, which is
        // day.
        if (((hour > 5) && (amPm != Calendar.AM)) || ((hour < 5) && (amPm != Calendar.PM))) {
            backgroundLayout.setBackgroundResource(R.drawable.bg_night);
            clockIcon.setBackgroundResource(R.drawable.clock_day);

        } else {
            clockIcon.setBackgroundResource(R.drawable.clock_night);
            backgroundLayout.setBackgroundResource(R.drawable.bg_day_blackoverlay);
        }

        // These tasks are given the request codes CHECK_PICKUP_FAVOURITE and
        // CHECK_DROPOFF_FAVOURITE, which this class's onSuccess passes on to the base class. The
        // stars below come from the synchronous FavouriteStore check instead.
        if (pickupLocation != null) {
            new DatabaseOperationTask(context, "tableFavLocation", 4, pickupLocation, null, RequestCodes.CHECK_PICKUP_FAVOURITE, this);
        }
        if (dropOffLocation != null) {
            new DatabaseOperationTask(context, "tableFavLocation", 4, dropOffLocation, null, RequestCodes.CHECK_DROPOFF_FAVOURITE, this);
        }
        // Both lookups run on the calling thread at every resume, so a favourite added or removed
        // on another screen shows on return.
        FavouriteStore favouriteStore = new FavouriteStore(context);
        isPointAFavourite = favouriteStore.isFavouriteLocation(pickupLocation);
        isPointBFavourite = favouriteStore.isFavouriteLocation(dropOffLocation);

        if (isPointAFavourite) {
            pointAFavIcon.setBackgroundResource(R.drawable.star_selected);
            isPointAFavourite = true;
        } else {
            pointAFavIcon.setBackgroundResource(R.drawable.star_plus);
            isPointAFavourite = false;
        }

        pointAFavIcon.setVisibility(View.VISIBLE);

        // A drop-off whose latitude is null, empty or "0.0" gets a faded star. isPointBFavourite
        // is still set above, so tapping that star still follows the add or remove path in
        // onClick. This line reads dropOffLocation without a null check, so it relies on the
        // booking constructor.
        if ((((dropOffLocation.getLatitude() == null) || (dropOffLocation.getLatitude().equals("")) || (dropOffLocation.getLatitude().equals("0.0")))))
        {
            pointBFavIcon.setBackgroundResource(R.drawable.star_fade);
        }
        else {
            if (isPointBFavourite) {
                pointBFavIcon.setBackgroundResource(R.drawable.star_selected);

            } else {
                pointBFavIcon.setBackgroundResource(R.drawable.star_plus);

            }
        }
        pointBFavIcon.setVisibility(View.VISIBLE);

        // Banners are fetched once per fragment. After that, each resume only restarts rotation
        // from the stored list, and the BANNERS reply starts rotation if the screen is still
        // resumed.
        if (banners != null) {
            startBannerRotation();
        } else {
            // The stored mobile string is split on spaces and used only when it has exactly three
            // parts. For "p0 p1 p2" the query gets countrycode=p0 and mobile=p1; any other shape
            // sends both parameters empty.
            String[] mobile = AppPrefs.getMobileNo(context).split(" ");
            new ServerRequestTask(context, RequestCodes.BANNER_LIST_URL + "?deviceUDID=" + BookingUtils.getAndroidId(context)
                    + (mobile.length == 3 ? "&countrycode=" + mobile[0] + "&mobile=" + mobile[1] : "&countrycode=&mobile="), RequestCodes.BANNERS, this, false);
        }

        // The cancel icon shows only for status 2, taken from the newest DriverInfo once one has
        // arrived and from the booking before that.
        if (driverInfo != null) {
            if (driverInfo.getStatus() != 2) {
                cancelIcon.setVisibility(View.GONE);
            } else {
                cancelIcon.setVisibility(View.VISIBLE);
            }
        }else{
            if (bookingInfo.getStatus() != 2) {
                cancelIcon.setVisibility(View.GONE);
            } else {
                cancelIcon.setVisibility(View.VISIBLE);
            }
        }

        // Posts the first driver request to run right after this method returns, and then once per
        // interval.
        startDriverInfoPolling();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stopping here as well as in onStop keeps a paused screen from polling or rotating
        // banners. Repeating the teardown does no harm: removing absent callbacks does nothing,
        // and the null check skips a timer that is already cleared.
        handler.removeCallbacks(driverInfoRunnable);
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // The same teardown as onPause, repeated so that it holds whichever of the two runs.
        handler.removeCallbacks(driverInfoRunnable);
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These steps run on every view creation, even when the cached rootView is reused, so the
        // context, typeface, Handler and image options are rebuilt each time.
        context = getActivity();
        setActivity(getActivity());
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
        // Replaces the Handler created at field initialisation. The polling Runnable posts to
        // whichever Handler this field holds when it runs, and removeCallbacks only clears posts
        // on that same Handler.
        handler = new Handler();
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        dialogListener = this;

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .build();

        // Because inflation happens only once, bindViews, its listeners and the screen-tracking
        // call run once per fragment, not once per view creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.booking_detail, null);

            bindViews();

            trackScreen("Booking Details");
        } else {
            // A reused view may still be attached to the previous container. Android refuses to
            // add a view that already has a parent, so it is detached first.
            if ((rootView.getParent()) != null) {
                ((ViewGroup) (rootView.getParent())).removeView(rootView);
            }
        }

        // Unlike trackScreen above, this event is sent on every view creation.
        sendTrackingEvent("Booking Details");

        return rootView;
    }

    private boolean firstLoad = true;
    /**
     * Posts to the looper of the thread that creates the fragment; onCreateView swaps in a new
     * Handler.
     */
    private Handler handler = new Handler();
    // Polls the driver info and reschedules itself at the configured interval
    private Runnable driverInfoRunnable = new Runnable() {

        @Override
        public void run() {
            requestDriverInfo();
            // BookingUtils turns the user's status interval into seconds, and the next line turns
            // those into milliseconds: 15 seconds reposts after 15000 ms. The repost happens even
            // when requestDriverInfo only showed the missing-phone message, so polling ends only
            // through removeCallbacks.
            int intervalSeconds = BookingUtils.getIntervalSeconds(context, getUserInfo().getStatusInterval());
            handler.postDelayed(this, intervalSeconds * 1000);
        }
    };

    @Override
    public void onSuccess(Object data, int requestCode, int requestTag) {
        // Replies are routed by request code. Unmatched codes, including the favourite checks from
        // onResume, go to the base class.
        if (requestCode == RequestCodes.DRIVER_INFO) {
            if ((data != null) && (data instanceof DriverInfo)) {
                driverInfo = (DriverInfo) data;
                // The status is copied into the booking so that onResume and the track-taxi rule
                // in updateDisplay use the driver's latest status. Any status other than 2 hides
                // cancel and track and stops polling; only the next onResume starts it again.
                bookingInfo.setStatus(driverInfo.getStatus());
                if (driverInfo.getStatus() != 2) {
                    cancelIcon.setVisibility(View.GONE);
                    handler.removeCallbacks(driverInfoRunnable);
                    trackTaxiIcon.setVisibility(View.GONE);
                }

                // Re-renders with the new DriverInfo, which overrides the driver name and taxi
                // number taken from the booking.
                updateDisplay();
            }
        } else if (requestCode == RequestCodes.BANNERS) {
            // The cast is unchecked. A null list leaves the banner rotation unstarted, and a list
            // that arrives after the screen has paused is started by the next onResume.
            banners = (List<Banner>) data;
            if ((banners != null) && isResumed()) {
                startBannerRotation();
            }
        } else if (requestCode == RequestCodes.CANCEL_BOOKING) {
            if ((data != null) && (data instanceof ApiResponse)) {
                // Only the exact, case-sensitive status "TRUE" leaves the screen. Any other status
                // keeps the user here with no message.
                if ((((ApiResponse) data).getStatus()).equals("TRUE")) {
                    // Returns to the root fragment and then opens a new StatusFragment.
                    popToRootFragment();
                    navigateTo("Status", new StatusFragment(), false, true);
                }
            }
        } else {
            super.onSuccess(data, requestCode, requestTag);
        }
    }

    @Override
    public void onResult(Object data, int actionCode, int buttonCode, View view) {
        // Dialog results arrive as action codes; codes not handled here go to the base class.
        if (actionCode == ActionCodes.NO_ACTION) {
            // nothing to do
        } else if (actionCode == ActionCodes.REMOVE_PICKUP_FAVOURITE) {
            // Runs only after the user confirms the OkCancelDialog opened from onClick; the star
            // then goes back to the add icon.
            FavouriteStore favouriteStore = new FavouriteStore(context);
            favouriteStore.removeFavourite(pickupLocation);
            pointAFavIcon.setBackgroundResource(R.drawable.star_plus);
            isPointAFavourite = false;

        } else if (actionCode == ActionCodes.REMOVE_DROPOFF_FAVOURITE) {
            FavouriteStore favouriteStore = new FavouriteStore(context);
            favouriteStore.removeFavourite(dropOffLocation);
            pointBFavIcon.setBackgroundResource(R.drawable.star_plus);
            isPointBFavourite = false;

        } else if (actionCode == ActionCodes.ADD_PICKUP_FAVOURITE) {

            // A null result still runs the block below, so closing the dialog without saving also
            // removes the blur and restores the menu. Only a non-null result marks the point as a
            // favourite.
            if (data != null) {
                isPointAFavourite = true;
                pointAFavIcon.setBackgroundResource(R.drawable.star_selected);
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Undoes the setMenuVisible(false) and blur overlay applied in onClick before the
                    // favourite dialog opened. This runs on the UI thread because the callback may
                    // arrive from elsewhere.
                    setMenuVisible(true);
                    blurLayout.setVisibility(View.GONE);
                }
            });

        } else if (actionCode == ActionCodes.ADD_DROPOFF_FAVOURITE) {

            // The same handling as the pickup case, applied to the drop-off star and its flag.
            if (data != null) {
                isPointBFavourite = true;
                pointBFavIcon.setBackgroundResource(R.drawable.star_selected);
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    setMenuVisible(true);
                    blurLayout.setVisibility(View.GONE);
                }
            });

        } else if (actionCode == ActionCodes.CANCEL_BOOKING) {
            // Reached only after the user confirms the dialog opened by the cancel icon.
            cancelBooking(bookingInfo.getRefId());
        } else {
            super.onResult(data, actionCode, buttonCode, view);
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        // Driver-info errors stay silent because the poll retries on its own. Other errors show
        // one message dialog at a time, and errors that arrive while it is open are dropped.
        if ((requestCode != RequestCodes.DRIVER_INFO) && ((messageDialog == null) || (!messageDialog.isShowing()))) {
            messageDialog = new MessageDialog(context, "", error);
            messageDialog.show();
        }
    }

    /**
     * Removing first keeps a single poll loop. Without it, each resume would add another
     * self-reposting Runnable and the requests would multiply.
     */
    public void startDriverInfoPolling() {
        handler.removeCallbacks(driverInfoRunnable);
        handler.post(driverInfoRunnable);
    }

    /**
     * Looks up every view from the cached rootView, applies the asset typeface and routes clicks
     * to this fragment's onClick. It is called once, right after inflation.
     */
    public void bindViews() {
        bannerImage = (ImageView) rootView.findViewById(R.id.imgBanner);
        driverNameText = (TextView) rootView.findViewById(R.id.lblDriverName);
        taxiNoText = (TextView) rootView.findViewById(R.id.lblTaxiNo);
        taxiTypeText = (TextView) rootView.findViewById(R.id.lblTaxiType);
        taxiNoDivider = rootView.findViewById(R.id.view2);
        driverNameDivider = rootView.findViewById(R.id.view1);
        clockIcon = (ImageView) rootView.findViewById(R.id.imgClock);
        timerText1 = (TextView) rootView.findViewById(R.id.lblTimer1);
        timerText2 = (TextView) rootView.findViewById(R.id.lblTimer2);
        estFareText = (TextView) rootView.findViewById(R.id.lblEstFare);
        bookingFeeText = (TextView) rootView.findViewById(R.id.lblbookingFee);
        flagDownRateText = (TextView) rootView.findViewById(R.id.lblFlagDownRate);
        distanceFareText = (TextView) rootView.findViewById(R.id.lblDistanceFare);
        peakHrChargeText = (TextView) rootView.findViewById(R.id.lblPeakHrCharge);
        promoAmtText = (TextView) rootView.findViewById(R.id.lblPromoAmt);
        fareSummaryText = (TextView) rootView.findViewById(R.id.lblTextFareSummery);
        shareTripLayout = (LinearLayout) rootView.findViewById(R.id.shareTripLayout);
        pickupAddressText = (TextView) rootView.findViewById(R.id.lblPickupAddress);
        blurLayout = (RelativeLayout) rootView.findViewById(R.id.bgblurLayout);

        noteLayout = (LinearLayout) rootView.findViewById(R.id.noteLayout);
        pickupPointText = (TextView) rootView.findViewById(R.id.lblPickupPoint);
        totalFareLabel = (TextView) rootView.findViewById(R.id.lblTextTotalFare);
        TextView shareTripText = (TextView) rootView.findViewById(R.id.lblShareMyTrip);
        bookingFeeLayout = (RelativeLayout) rootView.findViewById(R.id.bookingfeeLayout);
        flagDownLayout = (RelativeLayout) rootView.findViewById(R.id.flagDownLayout);
        distanceFareLayout = (RelativeLayout) rootView.findViewById(R.id.distanceFareLayout);
        promoAmtLayout = (RelativeLayout) rootView.findViewById(R.id.promoAmtChargeLayout);
        fareDetailLayout = (LinearLayout) rootView.findViewById(R.id.fareDetailLayout);
        TextView text11View = (TextView) rootView.findViewById(R.id.lblText11);
        TextView text12View = (TextView) rootView.findViewById(R.id.lblText12);
        TextView text14View = (TextView) rootView.findViewById(R.id.lblText14);
        TextView text15View = (TextView) rootView.findViewById(R.id.lblText15);
        dropOffAddressText = (TextView) rootView.findViewById(R.id.lblDropOffAddress);
        fareDetailArrow = (ImageView) rootView.findViewById(R.id.imgFareDetail);
        pointAFavIcon = (ImageView) rootView.findViewById(R.id.imgFavPointA);
        pointBFavIcon = (ImageView) rootView.findViewById(R.id.imgPointBFav);
        peakHrChargeLayout = (RelativeLayout) rootView.findViewById(R.id.peakHrChargeLayout);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        callDriverIcon = (ImageView) rootView.findViewById(R.id.imgCallDriver);
        smsDriverIcon = (ImageView) rootView.findViewById(R.id.imgSMSDriver);
        trackTaxiIcon = (ImageView) rootView.findViewById(R.id.imgTrackTaxi);
        suggestedRouteIcon = (ImageView) rootView.findViewById(R.id.imgSuggestedRoute);
        flatFareFeeText = (TextView) rootView.findViewById(R.id.lblFlatFareFee);
        flatFareLabel = (TextView) rootView.findViewById(R.id.lblTextFlatFare);
        flatFareLayout = (RelativeLayout) rootView.findViewById(R.id.flatFareLayout);
        payCardIcon = (ImageView) rootView.findViewById(R.id.imgPayCard);
        labelText1 = (TextView) rootView.findViewById(R.id.lblText1);
        taxiTypeValueText = (TextView) rootView.findViewById(R.id.lblTaxiType123);
        labelText2 = (TextView) rootView.findViewById(R.id.lblText2);
        currentTimeText = (TextView) rootView.findViewById(R.id.lblCurrentTime1);
        labelText25 = (TextView) rootView.findViewById(R.id.lblText25);
        labelText4 = (TextView) rootView.findViewById(R.id.lblText4);
        noteText = (TextView) rootView.findViewById(R.id.lblNote);
        clockIcon = (ImageView) rootView.findViewById(R.id.imgClock);


        fareSummaryText.setTypeface(typeface);
        labelText1.setTypeface(typeface);
        noteText.setTypeface(typeface);
        labelText4.setTypeface(typeface);
        labelText25.setTypeface(typeface);
        currentTimeText.setTypeface(typeface);
        taxiTypeValueText.setTypeface(typeface);
        labelText2.setTypeface(typeface);
        flatFareFeeText.setTypeface(typeface);
        flatFareLabel.setTypeface(typeface);
        // The cancel button comes from the base class rather than this layout, and gets its own
        // listener below instead of going through onClick.
        cancelIcon = getBtnCancel();

        shareTripText.setTypeface(typeface);
        text11View.setTypeface(typeface);
        text12View.setTypeface(typeface);
        text14View.setTypeface(typeface);
        text15View.setTypeface(typeface);
        totalFareLabel.setTypeface(typeface);
        driverNameText.setTypeface(typeface);
        taxiNoText.setTypeface(typeface);
        taxiTypeText.setTypeface(typeface);
        timerText1.setTypeface(typeface);
        timerText2.setTypeface(typeface);
        estFareText.setTypeface(typeface);
        bookingFeeText.setTypeface(typeface);
        flagDownRateText.setTypeface(typeface);
        distanceFareText.setTypeface(typeface);
        peakHrChargeText.setTypeface(typeface);
        promoAmtText.setTypeface(typeface);
        pickupAddressText.setTypeface(typeface);
        pickupPointText.setTypeface(typeface);
        dropOffAddressText.setTypeface(typeface);

        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.layout1);

        shareTripLayout.setOnClickListener(this);
        callDriverIcon.setOnClickListener(this);
        smsDriverIcon.setOnClickListener(this);
        trackTaxiIcon.setOnClickListener(this);
        suggestedRouteIcon.setOnClickListener(this);
        payCardIcon.setOnClickListener(this);
        fareDetailArrow.setOnClickListener(this);
        pointAFavIcon.setOnClickListener(this);
        pointBFavIcon.setOnClickListener(this);
        bannerImage.setOnClickListener(this);

        // updateDisplay also reads bookingInfo outside its null check, so it throws when there is
        // no booking. Any exception here is discarded and the views keep their inflated state.
        try {
            updateDisplay();
        } catch (Exception e) {

        }

        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation reports ActionCodes.CANCEL_BOOKING to onResult, which sends the
                // cancel request.
                if (bookingInfo != null) {
                    new OkCancelDialog(context, "Are you sure you want to cancel this booking?", dialogListener, ActionCodes.CANCEL_BOOKING).show();
                }
            }
        });
    }

    /**
     * Renders bookingInfo, lets driverInfo override the driver name and taxi details, and then
     * decides track-taxi and fare visibility. Several views are written more than once along the
     * way; the last write in this order is what shows.
     */
    public void updateDisplay() {

        if (bookingInfo != null) {

            // A non-empty pickup point shows the note row. getPickupPoint must not be null here.
            if (!bookingInfo.getPickupPoint().equals("")) {
                pickupPointText.setText(bookingInfo.getPickupPoint());
                noteLayout.setVisibility(View.VISIBLE);
            } else {
                noteLayout.setVisibility(View.GONE);
            }


            // Builds "unit/street address", adding the slash only when both parts exist and the
            // space only when either does. For example, unit "05-12", street "10" and address
            // "Main Road" give "05-12/10 Main Road"; street "10" alone gives "10 Main Road"; with
            // neither the result is "Main Road".
            StringBuffer pickupAddress = new StringBuffer();

            if (!bookingInfo.getStartUnitNo().equals("")) {
                pickupAddress.append(bookingInfo.getStartUnitNo());
            }

            if (!bookingInfo.getStartStreetNo().equals("")) {
                if (!pickupAddress.toString().equals("")) {
                    pickupAddress.append("/");
                }

                pickupAddress.append(bookingInfo.getStartStreetNo());
            }

            if (!pickupAddress.toString().equals("")) {
                pickupAddress.append(" ");
            }

            pickupAddress.append(bookingInfo.getStartAddress());

            // The same layout as the pickup address, built from the drop-off fields.
            StringBuffer dropOffAddress = new StringBuffer();

            if (!bookingInfo.getEndUnitNo().equals("")) {
                dropOffAddress.append(bookingInfo.getEndUnitNo());
            }

            if (!bookingInfo.getEndStreetNo().equals("")) {
                if (!dropOffAddress.toString().equals("")) {
                    dropOffAddress.append("/");
                }

                dropOffAddress.append(bookingInfo.getEndStreetNo());
            }

            if (!dropOffAddress.toString().equals("")) {
                dropOffAddress.append(" ");
            }

            dropOffAddress.append(bookingInfo.getEndAddress());



            pickupAddressText.setText(pickupAddress.toString());
            dropOffAddressText.setText(dropOffAddress.toString());

            // A null or blank driver name hides both the name and its divider.
            if ((bookingInfo.getDriverName() != null) && !bookingInfo.getDriverName().trim().equals("")) {
                driverNameText.setText(bookingInfo.getDriverName());
                driverNameText.setVisibility(View.VISIBLE);
                driverNameDivider.setVisibility(View.VISIBLE);
            } else {
                driverNameText.setVisibility(View.GONE);
                driverNameDivider.setVisibility(View.GONE);
            }

            taxiTypeText.setText(bookingInfo.getTaxiCompanyName() + " " + bookingInfo.getVehicleType());

            // Only an empty taxi number hides the row. A leading "0" is removed once, so "0123"
            // shows "123" and "00123" shows "0123". The rule below and the driverInfo block later
            // replace this result.
            if ((bookingInfo.getTaxiNumber() != null) && bookingInfo.getTaxiNumber().equals("")) {
                taxiNoText.setVisibility(View.GONE);
                taxiNoDivider.setVisibility(View.GONE);
            } else {
                taxiNoText.setVisibility(View.VISIBLE);
                if (bookingInfo.getTaxiNumber().startsWith("0")) {
                    taxiNoText.setText(bookingInfo.getTaxiNumber().substring(1, bookingInfo.getTaxiNumber().length()));
                } else {
                    taxiNoText.setText(bookingInfo.getTaxiNumber());
                }

            }


            // A fare part of "0.0-0.0", "0.0" or an empty string hides its row. Any other value is
            // shown as given after a dollar sign, so the range "3.20-3.90" shows "$3.20-3.90".
            // Peak hour, booking fee and distance fare use the same test.
            if ((bookingInfo.getFlagDownRate().equals("0.0-0.0")) || bookingInfo.getFlagDownRate().equals("0.0") || (bookingInfo.getFlagDownRate().equals(""))) {
                flagDownLayout.setVisibility(View.GONE);
            } else {
                flagDownLayout.setVisibility(View.VISIBLE);
                flagDownRateText.setText("$" + bookingInfo.getFlagDownRate());
            }


            noteText.setText(bookingInfo.getDriverNote());

            // An empty type name shows "-".
            if ((bookingInfo.getTaxiTypeCode() != null) && !bookingInfo.getTaxiTypeName().equals("")) {
                taxiTypeValueText.setText(bookingInfo.getTaxiTypeName());
            } else {
                taxiTypeValueText.setText("-");

            }

            // The peak hour text itself is set further down, whatever this visibility is.
            if ((bookingInfo.getPeakHourCharge().equals("0.0-0.0")) || bookingInfo.getPeakHourCharge().equals("0.0") || (bookingInfo.getPeakHourCharge().equals(""))) {
                peakHrChargeLayout.setVisibility(View.GONE);

            } else {
                peakHrChargeLayout.setVisibility(View.VISIBLE);

            }


            // An empty advance date means an immediate booking, shown as "NOW" with the clock and
            // timers. Otherwise the first timer reads PICK UP TIME and the second shows the pickup
            // time in UTC+8 as "dd MMM yy, hh:mm aa", upper-cased. The ETA block below can still
            // overwrite both timers.
            if (bookingInfo.getAdvanceDate().equals("")) {
                currentTimeText.setText("NOW");

                taxiNoDivider.setVisibility(View.VISIBLE);
                clockIcon.setVisibility(View.VISIBLE);
                timerText1.setVisibility(View.VISIBLE);
                timerText2.setVisibility(View.VISIBLE);
            } else {
                clockIcon.setVisibility(View.GONE);
                taxiNoDivider.setVisibility(View.GONE);

                timerText1.setText("PICK UP TIME");
                try {
                    // ZZ parses a numeric offset such as +0800. On a parse failure the timer keeps
                    // its old text and only a debug log is written.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    Date date = sdf.parse(bookingInfo.getAdvanceDate());
                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yy, hh:mm aa");
                    sdf1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    String d1 = sdf1.format(date);
                    timerText2.setText(d1.toUpperCase());


                } catch (ParseException e) {
                    Log.d("Swan", "ParseException: " + e.toString());
                } catch (Exception e) {
                    Log.d("Swan", "Exception: " + e.toString());
                }

                // formatDateTime returns an empty string on failure, so the header time then shows
                // blank.
                currentTimeText.setText(formatDateTime(bookingInfo.getAdvanceDate()));
            }


            peakHrChargeText.setText("$" + bookingInfo.getPeakHourCharge());

            // Hidden for "", "0" and "0.0". Any other value must parse as a double, or a
            // NumberFormatException leaves updateDisplay. For example, "5" shows "-$5.00" and
            // "2.5" shows "-$2.50".
            if (!(bookingInfo.getPromoAmount().equals("")) && !(bookingInfo.getPromoAmount().equals("0")) && !(bookingInfo.getPromoAmount().contentEquals("0.0"))) {
                promoAmtText.setText(String.format("-$%.2f", Double.parseDouble(bookingInfo.getPromoAmount())));
                promoAmtLayout.setVisibility(View.VISIBLE);

            } else {

                promoAmtLayout.setVisibility(View.GONE);
            }



            // The ETA spans the estimate to two minutes more, so "7" shows "ETA 7 - 9 MIN". The
            // estimate must parse as an int, or the method throws.
            if (!bookingInfo.getEstimateMinutes().equals("")) {
                timerText1.setText("ETA " + (bookingInfo.getEstimateMinutes()) + " - " + (Integer.parseInt(bookingInfo.getEstimateMinutes()) + 2) + " MIN");

                // The dispatch time has its T replaced, is cut at the first "+" (dropping the
                // offset) and is then read as UTC+8. A dispatch time with no "+" makes substring
                // throw before the try is reached.
                String timeDate = bookingInfo.getDispatchTime().replaceAll("T", " ");
                String formattedTime = timeDate.substring(0, timeDate.indexOf("+"));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yy hh:mm aa");
                sdf1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                timerText1.setVisibility(View.VISIBLE);
                timerText2.setVisibility(View.VISIBLE);
                clockIcon.setVisibility(View.VISIBLE);
                try {
                    Date date = sdf.parse(formattedTime);
                    timerText2.setText("From " + sdf1.format(date));

                } catch (ParseException e) {

                    Log.d("Swan", "ParseException: " + e.toString());
                } catch (Exception e) {
                    Log.d("Swan", "Exception: " + e.toString());
                }
            } else {
                // With no estimate the timers go, the clock becomes INVISIBLE so it keeps its
                // space, and the taxi-number divider is hidden.
                timerText1.setVisibility(View.GONE);
                timerText2.setVisibility(View.GONE);
                clockIcon.setVisibility(View.INVISIBLE);

                taxiNoDivider.setVisibility(View.GONE);
            }

            if ((bookingInfo.getBookingFee().equals("0.0-0.0")) || bookingInfo.getBookingFee().equals("0.0") || (bookingInfo.getBookingFee().equals(""))) {
                bookingFeeLayout.setVisibility(View.GONE);
            } else {
                bookingFeeLayout.setVisibility(View.VISIBLE);
                bookingFeeText.setText("$" + bookingInfo.getBookingFee());
            }


            // A flat fare of exactly 0.0 means an estimated trip. Any other value shows the fixed
            // fare to two decimals, so 25.5 shows "$25.50".
            if (bookingInfo.getFlatFare() == 0.0) {
                totalFareLabel.setText("TOTAL EST.FARE");
                fareSummaryText.setText("Surcharges may be applicable");

                flatFareLayout.setVisibility(View.GONE);
            } else {
                fareSummaryText.setText("Excludes Extra Stops");
                totalFareLabel.setText("TOTAL FARE");
                flatFareLayout.setVisibility(View.VISIBLE);
                flatFareFeeText.setText(String.format("$%.2f", bookingInfo.getFlatFare()));
            }

            if ((bookingInfo.getDistanceFare().equals("0.0-0.0")) || bookingInfo.getDistanceFare().equals("0.0") || (bookingInfo.getDistanceFare().equals(""))) {
                distanceFareLayout.setVisibility(View.GONE);
            } else {
                distanceFareLayout.setVisibility(View.VISIBLE);
                distanceFareText.setText("$" + bookingInfo.getDistanceFare());
            }

            // The estimated fare is shown as given, with no dollar sign added, unless it is null,
            // "0.0-0.0", "0.0" or empty.
            if ((bookingInfo.getEstimatedFare() != null) && !(bookingInfo.getEstimatedFare().equals("0.0-0.0")) && !bookingInfo.getEstimatedFare().equals("0.0") && (!bookingInfo.getEstimatedFare().equals(""))) {
                estFareText.setVisibility(View.VISIBLE);
                estFareText.setText(bookingInfo.getEstimatedFare());
            } else {
                estFareText.setVisibility(View.GONE);
            }

            driverNameText.setText(bookingInfo.getDriverName());
            // This is the final taxi-number rule for booking data: a non-empty number also shows
            // the divider. getTaxiNumber must not be null here.
            if (bookingInfo.getTaxiNumber().equals("")) {
                taxiNoText.setVisibility(View.GONE);
                taxiNoDivider.setVisibility(View.GONE);
            } else {
                taxiNoText.setVisibility(View.VISIBLE);
                taxiNoDivider.setVisibility(View.VISIBLE);

                if (bookingInfo.getTaxiNumber().startsWith("0")) {
                    taxiNoText.setText(bookingInfo.getTaxiNumber().substring(1, bookingInfo.getTaxiNumber().length()));
                } else {
                    taxiNoText.setText(bookingInfo.getTaxiNumber());
                }

            }


            // Replaces the company and vehicle type set earlier with the company and taxi type
            // name.
            taxiTypeText.setText(bookingInfo.getTaxiCompanyName() + " " + bookingInfo.getTaxiTypeName());

            // Feature flags are compared to the exact string "true". An empty driver phone hides
            // the icon even when the flag is on, and getDriverPhone must not be null.
            if (getUserInfo().getSmsDriverEnabled().equals("true") && !bookingInfo.getDriverPhone().equals("")) {
                smsDriverIcon.setVisibility(View.VISIBLE);
            } else {
                smsDriverIcon.setVisibility(View.GONE);
            }

            if (getUserInfo().getCallDriverEnabled().equals("true") && !bookingInfo.getDriverPhone().equals("")) {
                callDriverIcon.setVisibility(View.VISIBLE);
            } else {
                callDriverIcon.setVisibility(View.GONE);
            }


            // The route icon needs the flag plus a latitude and longitude at both ends that are
            // neither empty nor "0.0".
            if (getUserInfo().getSuggestedRouteEnabled().equals("true") && (pickupLocation != null) &&
                    !(((pickupLocation.getLatitude().equals("0.0")) || (pickupLocation.getLongitude().equals("0.0")))) &&
                    !((pickupLocation.getLatitude().equals("")) || (pickupLocation.getLongitude().equals(""))) &&
                    (dropOffLocation != null) &&
                    !((dropOffLocation.getLatitude().equals("")) || (dropOffLocation.getLongitude().equals(""))) &&
                    !((dropOffLocation.getLatitude().equals("0.0")) || (dropOffLocation.getLongitude().equals("0.0")))) {
                suggestedRouteIcon.setVisibility(View.VISIBLE);
            } else {
                suggestedRouteIcon.setVisibility(View.GONE);
            }

            // The arrow is hidden when both ends have coordinates and shown otherwise. The
            // show-fare block at the end of this method sets it again in every case, so that final
            // rule wins.
            if ((pickupLocation != null) && !(pickupLocation.getLatitude().equals("")) &&
                    !((pickupLocation.getLatitude().equals("0.0")) || (pickupLocation.getLongitude().equals("0.0"))) &&
                    !((pickupLocation.getLongitude().equals("")))
                    &&
                    (dropOffLocation != null) &&
                    !((dropOffLocation.getLatitude().equals("")) || (dropOffLocation.getLongitude().equals(""))) &&
                    !((dropOffLocation.getLatitude().equals("0.0")) || (dropOffLocation.getLongitude().equals("0.0")))) {
                fareDetailArrow.setVisibility(View.GONE);
            } else {
                fareDetailArrow.setVisibility(View.VISIBLE);

            }

            // The divider next to the taxi number shows only when the clock is visible and a taxi
            // number exists; the driverInfo block below can still change it.
            if ((clockIcon.getVisibility() == View.VISIBLE) && !bookingInfo.getTaxiNumber().equals("")) {
                taxiNoDivider.setVisibility(View.VISIBLE);
            } else {
                taxiNoDivider.setVisibility(View.GONE);
            }

        }
        // Live driver data overrides the booking's driver name and taxi number. The taxi type text
        // changes only when the driver has a taxi number.
        if (driverInfo != null) {
            driverNameText.setText(driverInfo.getDriverName());
            if (driverInfo.getTaxiNumber().equals("")) {
                taxiNoText.setVisibility(View.GONE);
                taxiNoDivider.setVisibility(View.GONE);
            } else {
                taxiNoText.setVisibility(View.VISIBLE);
                taxiNoDivider.setVisibility(View.VISIBLE);

                if (driverInfo.getTaxiNumber().startsWith("0")) {
                    taxiNoText.setText(driverInfo.getTaxiNumber().substring(1, driverInfo.getTaxiNumber().length()));
                } else {
                    taxiNoText.setText(driverInfo.getTaxiNumber());
                }


                taxiTypeText.setText(bookingInfo.getTaxiCompanyName() + " " + driverInfo.getTaxiType());
            }
        }


        // An advance booking shows tracking only for status 2 and only when pickup is less than
        // the configured number of minutes away. With 30 minutes the limit is 1,800,000 ms: a
        // pickup 20 minutes away (1,200,000 ms) shows the icon, and one 45 minutes away hides it.
        // Hiding also stops polling, so a far-off booking stops updating until the next resume.
        if (!bookingInfo.getAdvanceDate().equals("")) {
            long timeInMillis = 0;
            try {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                Date date = sdf.parse(bookingInfo.getAdvanceDate());
                timeInMillis = (date.getTime());

            } catch (Exception e) {
                // an unparsable pickup time counts as 0
            }
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            int timeInterval = Integer.parseInt(getUserInfo().getTrackTaxiMinutes());

            // A pickup time of 0 makes the difference negative, so it counts as inside the window.
            // The limit is computed in int, which stays exact up to 35791 minutes, and
            // getTrackTaxiMinutes must parse as an int.
            if ((((timeInMillis - cal.getTimeInMillis())) < timeInterval * 60 * 1000) && (bookingInfo.getStatus() == 2)) {
                trackTaxiIcon.setVisibility(View.VISIBLE);
            } else {
                handler.removeCallbacks(driverInfoRunnable);
                trackTaxiIcon.setVisibility(View.GONE);
            }
        } else {
            // An immediate booking shows tracking only for status 2; any other status also stops
            // polling.
            if (bookingInfo.getStatus() == 2) {
                trackTaxiIcon.setVisibility(View.VISIBLE);
            } else {
                handler.removeCallbacks(driverInfoRunnable);
                trackTaxiIcon.setVisibility(View.GONE);
            }
        }

        // Fare visibility is decided last, from the row visibilities set above. If every breakdown
        // row is hidden, only the estimate and its labels show, or nothing when the estimate is
        // hidden, and there is no arrow or detail. If any row shows, the detail is expanded with
        // its arrow and the summary line is hidden; with the flag not "true", every fare view
        // goes.
        if (getUserInfo().getShowFareEnabled().equals("true")) {

            if ((flatFareLayout.getVisibility() == View.GONE) && (bookingFeeLayout.getVisibility() == View.GONE)
                    && (flagDownLayout.getVisibility() == View.GONE) && (distanceFareLayout.getVisibility() == View.GONE)
                    && (peakHrChargeLayout.getVisibility() == View.GONE)
                    && (promoAmtLayout.getVisibility() == View.GONE)) {

                if (estFareText.getVisibility() == View.VISIBLE) {
                    estFareText.setVisibility(View.VISIBLE);
                    totalFareLabel.setVisibility(View.VISIBLE);
                    fareSummaryText.setVisibility(View.VISIBLE);
                } else {
                    totalFareLabel.setVisibility(View.GONE);
                    fareSummaryText.setVisibility(View.GONE);
                    estFareText.setVisibility(View.GONE);
                }

                fareDetailArrow.setVisibility(View.GONE);
                fareDetailLayout.setVisibility(View.GONE);


            } else {

                fareDetailArrow.setVisibility(View.VISIBLE);
                fareDetailLayout.setVisibility(View.VISIBLE);
                // The estimate view is forced visible here even when its own test above hid it.
                estFareText.setVisibility(View.VISIBLE);
                totalFareLabel.setVisibility(View.VISIBLE);
                fareSummaryText.setVisibility(View.GONE);

            }
        } else {
            totalFareLabel.setVisibility(View.GONE);
            fareSummaryText.setVisibility(View.GONE);
            estFareText.setVisibility(View.GONE);
            fareDetailArrow.setVisibility(View.GONE);
            fareDetailLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Each call makes a new Timer. Ticks run on the timer thread and hop to the UI thread before
     * touching views. The first tick is immediate and later ones follow the banner interval from
     * user info. An attached activity is needed whenever a tick runs.
     */
    public void startBannerRotation() {
        bannerTimer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The index steps forward and wraps, so three banners show as 0, 1, 2, 0.
                        // An empty list leaves the image unchanged.
                        if ((banners != null) && (banners.size() > 0)) {
                            shownBanner = banners.get(bannerIndex);
                            imageLoader.displayImage(banners.get(bannerIndex).getImageUrl(), bannerImage, imageOptions,
                                    new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                            // The banner view becomes visible only once a bitmap
                                            // has loaded, so a failed load keeps it in its layout
                                            // state.
                                            if (bitmap != null) {
                                                bannerImage.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });

                            if ((bannerIndex + 1) <= (banners.size() - 1)) {
                                bannerIndex = bannerIndex + 1;
                            } else {
                                bannerIndex = 0;
                            }

                        }
                    }
                });
            }
        };
        bannerTimer.schedule(timerTask, 0, BookingUtils.parseSecondsToMillis(getUserInfo().getBannerInterval()));
    }

    /**
     * Posts refId, the device id and the phone taken from MainActivity.phoneParts, which must have
     * exactly three parts; only parts 0 and 1 are sent. The task carries DRIVER_INFO as its
     * request code, which onSuccess and onError match.
     */
    public void requestDriverInfo() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("refId", bookingInfo.getRefId()));
        params.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
        if (MainActivity.phoneParts.length == 3) {
            params.add(new BasicNameValuePair("countrycode", MainActivity.phoneParts[0]));
            params.add(new BasicNameValuePair("mobile", MainActivity.phoneParts[1]));
            new HttpPostTask(context, params, RequestCodes.DRIVER_INFO_API, this, RequestCodes.DRIVER_INFO, false);
            firstLoad = false;
        } else if ((messageDialog == null) || (!messageDialog.isShowing())) {
            // The poll repeats, so a new message opens only once the last one is closed.
            messageDialog = new MessageDialog(getActivity(), "", "No Phone Number is added");
            messageDialog.show();
        }
    }

    /**
     * Unlike requestDriverInfo, this reads and splits the stored mobile at each call. It needs
     * exactly three space-separated parts; otherwise a message is shown and nothing is sent. The
     * task carries CANCEL_BOOKING, which onSuccess matches.
     */
    public void cancelBooking(String refId) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("refId", refId));
        params.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
        params.add(new BasicNameValuePair("deviceType", "ANDROID"));
        String phone = AppPrefs.getMobileNo(context);
        String[] phoneParts = phone.split(" ");
        if ((phoneParts != null) && (phoneParts.length == 3)) {

            params.add(new BasicNameValuePair("countrycode", phoneParts[0]));
            params.add(new BasicNameValuePair("mobile", phoneParts[1]));
            params.add(new BasicNameValuePair("cancelby", "133"));

            new HttpPostTask(context, params, RequestCodes.CANCEL_BOOKING_API, this, RequestCodes.CANCEL_BOOKING, true);
        } else {
            new MessageDialog(getActivity(), "", "No Phone Number is added").show();
        }
    }

    /**
     * Parses the offset timestamp and formats it in UTC+8 as "EEE, d MMM yy, hh:mm aaa",
     * upper-cased. Any failure, including a null input, returns an empty string. The Calendar step
     * keeps the same instant, so the output equals formatting the parsed date directly.
     */
    public String formatDateTime(String unformatDT) {
        String formattedDT = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Date date = sdf.parse(unformatDT);

            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            cal.setTimeInMillis(date.getTime());

            SimpleDateFormat sdf1 = new SimpleDateFormat("EEE, d MMM yy, hh:mm aaa");
            sdf1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            formattedDT = sdf1.format(cal.getTime());
            formattedDT = formattedDT.toUpperCase();
        } catch (Exception e) {
            e.toString();
        }

        return formattedDT;
    }


    /**
     * Parses like formatDateTime but formats as "dd/MM/yyyy hh:mm aaa" without upper-casing, for
     * the shared SMS text. Any failure gives an empty string.
     */
    public String formatSmsDateTime(String unformatDT) {
        String formattedDT = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Date date = sdf.parse(unformatDT);

            SimpleDateFormat rsvpDateSDF = new SimpleDateFormat("dd/MM/yyyy hh:mm aaa");
            rsvpDateSDF.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            formattedDT = rsvpDateSDF.format(date);


        } catch (Exception e) {

        }

        return formattedDT;
    }

    @Override
    public void onClick(View view) {
        // Clicks are matched by view id; ids not handled here go to the base class.
        if (payCardIcon.getId() == view.getId()) {
            // With no stored card value the card setup page opens. Otherwise the payment screen
            // receives the booking as a serializable argument.
            if (AppPrefs.getDeleteCard(context) == null) {
                navigateTo("Status", new CreditCardWebFragment("Status"), false, true);
            } else {
                Bundle args = new Bundle();
                args.putSerializable("bookingInfo", bookingInfo);

                PaymentFragment paymentFragment = new PaymentFragment("Status");
                paymentFragment.setArguments(args);
                navigateTo("Status", paymentFragment, false, true);
            }
        } else if (callDriverIcon.getId() == view.getId()) {
            if (bookingInfo != null) {
                // ACTION_CALL places the call at once, unlike ACTION_DIAL, which only opens the
                // dialer.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + bookingInfo.getDriverPhone()));
                context.startActivity(intent);
            }

        } else if (bannerImage.getId() == view.getId()) {
            // Only links ending in "html" open, inside the app; any other banner link is ignored.
            if (shownBanner != null) {
                if (shownBanner.getLinkUrl().endsWith("html")) {
                    navigateTo("Status", new WebsiteFragment(shownBanner.getLinkUrl()), false, true);
                }
            }
        } else if (trackTaxiIcon.getId() == view.getId()) {
            // Built with type "0", separately from the pickupLocation field.
            Address pickupLocation = new Address("0", bookingInfo.getStartStreetNo(), bookingInfo.getStartUnitNo(), bookingInfo.getStartAddress(), bookingInfo.getStartLat(), bookingInfo.getStartLong());
            try {
                // Passes driverInfo as it stands, which is null until the first driver reply. Any
                // exception from navigation is dropped.
                navigateTo("Status", new TrackTaxiFragment(pickupLocation, driverInfo, bookingInfo), false, true);
            } catch (Exception e) {

            }


        } else if (smsDriverIcon.getId() == view.getId()) {
            try {
                if (bookingInfo != null) {
                    // Opens a messaging app addressed to the driver's phone; any failure is
                    // dropped.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.fromParts("sms", bookingInfo.getDriverPhone(),
                                    null));
                    context.startActivity(smsIntent);
                }
            } catch (Exception e) {

            }

        } else if (suggestedRouteIcon.getId() == view.getId()) {
            // Both ends are rebuilt from the booking with type "0" rather than taken from the
            // fields.
            Address pickupLocation = new Address("0", bookingInfo.getStartStreetNo(), bookingInfo.getStartUnitNo(), bookingInfo.getStartAddress(), bookingInfo.getStartLat(), bookingInfo.getStartLong());

            Address dropOffLocation = new Address("0", bookingInfo.getEndStreetNo(), bookingInfo.getEndUnitNo(), bookingInfo.getEndAddress(), bookingInfo.getEndLat(), bookingInfo.getEndLong());
            navigateTo("Status", new RouteFragment(pickupLocation, dropOffLocation), false, true);
        } else if (fareDetailArrow.getId() == view.getId()) {
            // Flips the detail panel; the expanded state shows the down arrow.
            detailsExpanded = !detailsExpanded;
            if (detailsExpanded) {
                fareDetailArrow.setBackgroundResource(R.drawable.icon_arrow_down);
                fareDetailLayout.setVisibility(View.VISIBLE);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else {
                fareDetailArrow.setBackgroundResource(R.drawable.icon_arrow_up);
                fareDetailLayout.setVisibility(View.GONE);
            }
        } else if (pointAFavIcon.getId() == view.getId()) {
            if (!isPointAFavourite) {

                // A snapshot of the screen is scaled to 70% and blurred as a backdrop for the
                // dialog. For example, 1080x1920 becomes 756x1344 before the radius-6 blur.
                // setMenuVisible(false) here is reversed in onResult.
                View blurView = getContentView();
                if (blurView != null) {
                    blurView.setDrawingCacheEnabled(true);
                    blurView.buildDrawingCache(true);
                    Bitmap bitmap = (blurView.getDrawingCache() == null) ? null : Bitmap.createBitmap(blurView.getDrawingCache());
                    if (bitmap != null) {
                        blurView.setDrawingCacheEnabled(false);

                        Bitmap bitmapScale = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.7), (int) (bitmap.getHeight() * 0.7), true);
                        if (bitmapScale != null) {
                            // Blur the image
                            Bitmap blurBitmap = BlurHelper.blur(context, bitmapScale, 6);
                            if (blurBitmap != null) {
                                blurLayout.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
                                blurLayout.setVisibility(View.VISIBLE);

                                setMenuVisible(false);
                            }
                        }
                    }
                }

                // The guard stops a second dialog from opening on a repeated tap. If the blur
                // failed, the menu stays visible while the dialog is open.
                if (favouriteDialog == null || (!favouriteDialog.isShowing())) {
                    favouriteDialog = new FavouriteDialog("Status", context, pickupLocation, this, ActionCodes.ADD_PICKUP_FAVOURITE);
                    favouriteDialog.show();
                }
            } else {
                // An existing favourite asks for confirmation first; onResult performs the
                // removal.
                new OkCancelDialog(context, "Are you sure you want to remove from favourite list", this, ActionCodes.REMOVE_PICKUP_FAVOURITE, null).show();
            }
        } else if (pointBFavIcon.getId() == view.getId())
        {
            // A drop-off with address type "1" is refused with the message shown, before any blur
            // is drawn.
            if (dropOffLocation.getAddressType().equals("1")) {
                new MessageDialog(context, "", "Suburb cannot be saved as Favourite Location").show();
            } else {
                if (!isPointBFavourite) {

                    // Uses the same blur backdrop and dialog guard as the pickup star.
                    View blurView = getContentView();
                    if (blurView != null) {
                        blurView.setDrawingCacheEnabled(true);
                        blurView.buildDrawingCache(true);
                        Bitmap bitmap = (blurView.getDrawingCache() == null) ? null : Bitmap.createBitmap(blurView.getDrawingCache());
                        if (bitmap != null) {
                            blurView.setDrawingCacheEnabled(false);

                            Bitmap bitmapScale = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.7), (int) (bitmap.getHeight() * 0.7), true);
                            if (bitmapScale != null) {
                                // Blur the image
                                Bitmap blurBitmap = BlurHelper.blur(context, bitmapScale, 6);
                                if (blurBitmap != null) {
                                    blurLayout.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
                                    blurLayout.setVisibility(View.VISIBLE);

                                    setMenuVisible(false);
                                }
                            }
                        }
                    }


                    if (favouriteDialog == null || (!favouriteDialog.isShowing())) {
                        favouriteDialog = new FavouriteDialog("Status", context, dropOffLocation, this, ActionCodes.ADD_DROPOFF_FAVOURITE);
                        favouriteDialog.show();
                    }
                } else {
                    new OkCancelDialog(context, "Are you sure you want to remove from favourite list", this, ActionCodes.REMOVE_DROPOFF_FAVOURITE, null).show();
                }
            }
        } else if (shareTripLayout.getId() == view.getId()) {
            try {
                // The SMS text uses the same address layout as updateDisplay. Any exception while
                // building or sending it is dropped.
                StringBuffer pickupAddress = new StringBuffer();

                if (!bookingInfo.getStartUnitNo().equals("")) {
                    pickupAddress.append(bookingInfo.getStartUnitNo());
                }

                if (!bookingInfo.getStartStreetNo().equals("")) {
                    if (!pickupAddress.toString().equals("")) {
                        pickupAddress.append("/");
                    }

                    pickupAddress.append(bookingInfo.getStartStreetNo());
                }

                if (!pickupAddress.toString().equals("")) {
                    pickupAddress.append(" ");
                }

                pickupAddress.append(bookingInfo.getStartAddress());


                StringBuffer dropOffAddress = new StringBuffer();

                if (!bookingInfo.getEndUnitNo().equals("")) {
                    dropOffAddress.append(bookingInfo.getEndUnitNo());
                }

                if (!bookingInfo.getEndStreetNo().equals("")) {
                    if (!dropOffAddress.toString().equals("")) {
                        dropOffAddress.append("/");
                    }

                    dropOffAddress.append(bookingInfo.getEndStreetNo());
                }

                if (!dropOffAddress.toString().equals("")) {
                    dropOffAddress.append(" ");
                }

                dropOffAddress.append(bookingInfo.getEndAddress());
                // An immediate booking shares the booking time, leaving that line out when the
                // time cannot be formatted. A missing taxi number leaves the Taxi Number line
                // empty.
                if (bookingInfo.getAdvanceDate().equals("")) {
                    String dateTime = "";
                    try {
                        dateTime = formatSmsDateTime(bookingInfo.getBookingTime());
                    } catch (Exception e) {
                        dateTime = "";
                    }
                    String pickupDateTime = "";
                    if (!dateTime.equals("")) {
                        pickupDateTime = "Date/Time  :   " + dateTime + "\n";
                    }
                    String eta = "";
                    if (((bookingInfo.getEstimateMinutes() != null) && !(bookingInfo.getEstimateMinutes().equals("")))) {
                        eta = (bookingInfo.getEstimateMinutes()) + " - " + (Integer.parseInt(bookingInfo.getEstimateMinutes()) + 2) + " MIN\n";
                    }

                    String plateNo = "";
                    if (((bookingInfo.getTaxiNumber() != null) && !(bookingInfo.getTaxiNumber().equals("")))) {
                        plateNo = bookingInfo.getTaxiNumber() + "\n";
                    } else {
                        plateNo = "\n";
                    }

                    StringBuffer message = new StringBuffer();

                    message.append(pickupDateTime);
                    message.append("Taxi Number  :   " + plateNo);
                    message.append("Pick Up Location  :   " + pickupAddress.toString() + "\n");
                    message.append("Destination  :   " + dropOffAddress.toString());

                    // smsto: with no number lets the user choose the recipient; the text goes in
                    // the sms_body extra.
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    intent.putExtra("sms_body", message.toString());
                    startActivity(intent);

                } else {

                    String plateNo = "";
                    if (((bookingInfo.getTaxiNumber() != null) && !(bookingInfo.getTaxiNumber().equals("")))) {
                        plateNo = bookingInfo.getTaxiNumber() + "\n";
                    } else {
                        plateNo = "\n";
                    }

                    // An advance booking always gets a Pick Up Date/Time line, left blank when
                    // formatting fails.
                    String dateTime = formatSmsDateTime(bookingInfo.getAdvanceDate());
                    String pickupDateTime = "Pick Up Date/Time  :   " + dateTime + "\n";
                    String message = pickupDateTime + "Taxi Number  :   " + plateNo
                            +
                            "Pick Up Location  :   " + pickupAddress.toString() + "\n"
                            +
                            "Destination  :   " + dropOffAddress.toString();

                    Uri smsToUri = Uri.parse("smsto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    intent.putExtra("sms_body", message);
                    startActivity(intent);


                }
            } catch (Exception e) {
            }

        } else {
            super.onClick(view);
        }
    }
}
