/*
 * Backs a list of past taxi bookings: getView inflates or reuses a row for each
 * BookingHistoryItem, fills in the addresses, car details and date, and attaches handlers for
 * feedback, e-receipt, rating, survey, rebooking and favourites. The adapter is its own
 * TaskCallback for async work and its own ViewResultCallback for confirmation dialogs, so task
 * results arrive in onSuccess and onError, and dialog results arrive in onResult. The feedback and
 * survey clicks store the tapped booking in selectedBooking, and onSuccess reads it later, so it
 * has to be set before the task starts. Whether a booking has been rated or surveyed is read from
 * id strings kept in AppPrefs.
 */
package sg.com.fendador.taxibooking.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.FeedbackFileTask;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.async.TaskCallback;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.dialog.OkCancelDialog;
import sg.com.fendador.taxibooking.fragments.AddFavouriteFragment;
import sg.com.fendador.taxibooking.fragments.EReceiptFragment;
import sg.com.fendador.taxibooking.fragments.NewBookingFragment;
import sg.com.fendador.taxibooking.fragments.RatingFragment;
import sg.com.fendador.taxibooking.fragments.SurveyFragment;
import sg.com.fendador.taxibooking.parser.Address;
import sg.com.fendador.taxibooking.parser.ApiResponse;
import sg.com.fendador.taxibooking.parser.BookingHistoryItem;
import sg.com.fendador.taxibooking.parser.Journey;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

/**
 * Extends ArrayAdapter but overrides getCount and getView to read its own bookings field, so that
 * field decides what is shown, not the list handed to the superclass. The context is cast to
 * MainActivity for navigation and email, so the adapter must be built with a MainActivity context.
 */
public class HistoryAdapter extends ArrayAdapter<BookingHistoryItem> implements TaskCallback, ViewResultCallback {
    /**
     * Source of every row; setBookings replaces it without redrawing, so a caller that swaps it
     * has to trigger notifyDataSetChanged for the list to update.
     */
    private List<BookingHistoryItem> bookings;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Favourite locations and journeys. Each row queries it to choose its star and journey icons,
     * and onResult updates it when the user confirms a removal.
     */
    private FavouriteStore favouriteStore;
    /**
     * Points back to this adapter. Inside the anonymous click listeners "this" is the listener, so
     * they pass this field instead, and results reach onSuccess and onError.
     */
    private TaskCallback resultListener;
    /**
     * Fixed at construction; when false, no row shows the receipt entry, whatever the booking
     * reports.
     */
    private boolean showReceipt;
    /**
     * Booking whose feedback or survey action was tapped last. It is read only when the async
     * result arrives, so a tap on another row in the meantime changes which booking the result
     * uses.
     */
    private BookingHistoryItem selectedBooking;
    private Typeface boldTypeface;
    private Typeface regularTypeface;
    /**
     * Same self-reference as resultListener, used as the result target of the OkCancelDialogs
     * opened from row icons, so confirmations come back to onResult.
     */
    private ViewResultCallback messageListener;
    private String title;
    /**
     * Kept so that repeated taps while the "rating completed" message is still showing do not open
     * another dialog on top of it.
     */
    private MessageDialog driverRatingDialog;
    /**
     * Same purpose as driverRatingDialog, for the "survey completed" message.
     */
    private MessageDialog surveyDialog;
    /**
     * Row being bound by the current getView call; it is reassigned at the start of each bind and
     * is what getView returns.
     */
    private View rowView = null;

    /**
     * The built-in simple_list_item_1 layout only satisfies the superclass constructor; rows are
     * actually inflated from history_list_detail in getView. The two typefaces are loaded from
     * assets once here and shared by all rows.
     */
    public HistoryAdapter(Context context, List<BookingHistoryItem> bookings, boolean showReceipt, String title) {
        super(context, android.R.layout.simple_list_item_1, bookings);
        this.context = context;
        this.title = title;
        this.favouriteStore = new FavouriteStore(context);
        this.bookings = bookings;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showReceipt = showReceipt;
        this.boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir_Heavy.ttf");
        this.regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
        this.resultListener = this;
        this.messageListener = this;
    }

    /**
     * Posts the device id and the stored phone number to the survey service. The answer comes back
     * to onSuccess under SURVEY_REQUEST, and the survey screen it opens uses selectedBooking, so
     * callers set that first.
     */
    public void startSurvey() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(this.context)));
        String phone = AppPrefs.getMobileNo(this.context);
        // The stored number must split on spaces into exactly three parts, e.g. "cc num x" gives
        // countrycode "cc" and mobile "num" (the third part is not sent); any other count shows a
        // message instead of posting.
        String[] phones = phone.split(" ");
        if (phones != null && phones.length == 3) {
            nameValuePairs.add(new BasicNameValuePair("countrycode", phones[0]));
            nameValuePairs.add(new BasicNameValuePair("mobile", phones[1]));
            // This adapter is the callback, and SURVEY_REQUEST is the code onSuccess matches to
            // recognise the survey reply.
            new HttpPostTask(this.context, nameValuePairs, RequestCodes.SURVEY_SERVICE, this, RequestCodes.SURVEY_REQUEST, true);
        } else {
            new MessageDialog(this.context, "", "No Phone Number is added").show();
        }
    }

    /**
     * Handles two kinds of finished async work, told apart by actionCode: SHARE_FEEDBACK from the
     * FeedbackFileTask started by a row's feedback tap, and SURVEY_REQUEST from startSurvey. Both
     * branches depend on selectedBooking having been set by that tap.
     */
    @Override
    public void onSuccess(Object result, int actionCode, int subActionCode) {
        if (actionCode == ActionCodes.SHARE_FEEDBACK) {
            String bookingTime = formatShortDate(this.selectedBooking.getBookingDate());
            String phone = AppPrefs.getMobileNo(this.context);
            String[] phones = phone.split(" ");
            // Country code and mobile are joined with no separator, e.g. "cc num x" gives "ccnum";
            // a stored value that does not split into three parts gives an empty string.
            String countryNumber = phones.length == 3 ? phones[0] + phones[1] : "";
            // The recipient is the feedback address from the activity's booking config. Car
            // number, short booking time and pickup address of the selected booking go into the
            // email, along with the user name and joined phone.
            BookingUtils.sendEreceiptEmail((MainActivity) this.context, this.context.getString(R.string.title_sharing_email), "", "", result.toString(), ((MainActivity) this.context).getBookingConfig().getFeedbackEmail(), true, AppPrefs.getUserName(this.context), countryNumber, this.selectedBooking.getCarNo(), bookingTime, this.selectedBooking.getPickupAddress());
        } else if (actionCode == RequestCodes.SURVEY_REQUEST) {
            // A null survey result is ignored with no message to the user.
            if (result != null) {
                ApiResponse ar = (ApiResponse) result;
                String status = ar.getStatus();
                // Only the exact string "TRUE" counts as success, and the survey screen opens only
                // when the returned URL is non-empty; a success with an empty URL does nothing.
                if (status.equals("TRUE")) {
                    String url = ar.getUrl();
                    if (!url.equals("")) {
                        ((MainActivity) this.context).switchFragment("History", new SurveyFragment(this.selectedBooking, url, ar.getSurveyId()), true, true);
                    }
                } else {
                    // Shows the server's message, tagged with SURVEY_ERROR and this adapter as the
                    // listener.
                    new MessageDialog(this.context, "", ar.getMessage(), ActionCodes.SURVEY_ERROR, this).show();
                }
            }
        }
    }

    /**
     * Receives the outcome of the OkCancelDialogs opened from the favourite icons. result is the
     * Address or Journey handed to the dialog, and view is the icon to update. LIST_CHANGED and
     * LIST_RELOADED only redraw the rows.
     */
    @Override
    public void onResult(Object result, int actionCode, int subActionCode, View view) {
        if (actionCode == ActionCodes.REMOVE_FAVOURITE_POINT_A) {
            this.favouriteStore.removeFavourite((Address) result);
            // After a point is removed, its icon is reset to the add-star image directly instead
            // of waiting for the row to be rebound.
            view.setBackgroundResource((R.drawable.star_plus));
        } else if (actionCode == ActionCodes.REMOVE_FAVOURITE_POINT_B) {
            this.favouriteStore.removeFavourite((Address) result);
            view.setBackgroundResource((R.drawable.star_plus));
        } else if (actionCode == ActionCodes.LIST_CHANGED) {
            this.notifyDataSetChanged();
        } else if (actionCode == ActionCodes.LIST_RELOADED) {
            this.notifyDataSetChanged();
        } else if (actionCode == ActionCodes.REMOVE_FAVOURITE_JOURNEY) {
            // Unlike the point removals, the journey icon is reset only when the store reports
            // that the removal succeeded.
            boolean status = this.favouriteStore.removeJourney((Journey) result);
            if (status) {
                view.setBackgroundResource((R.drawable.journey));
            }
        }
    }

    @Override
    public void onError(String message, int actionCode) {
        // A null error message is dropped without showing anything.
        if (message != null) {
            new MessageDialog(this.context, "", message).show();
        }
    }

    /**
     * Replaces the list that getCount and getView read; nothing is redrawn here.
     */
    public void setBookings(List<BookingHistoryItem> bookings) {
        this.bookings = bookings;
    }

    /**
     * Returns true when no ids are stored, and otherwise true only when bookingId is not an exact
     * match for one stored part.
     */
    public boolean isNotRated(String bookingId) {
        // Rated booking ids are stored as one string joined by "@@@"
        String bookingIds = AppPrefs.getRateRefId(this.context);
        String[] idsArr = bookingIds.split("@@@");
        List<String> idList = new ArrayList<String>(Arrays.asList(idsArr));
        // Splitting an empty stored string yields a single empty element, which is why the first
        // element is tested for "". Example: stored "A1@@@B2" gives false for "B2" and true for
        // "B".
        if (idList == null || idList.size() <= 0 || idList.get(0).equals("")) {
            return true;
        } else {
            return !idList.contains(bookingId);
        }
    }

    /**
     * Same check as isNotRated, against the stored survey ids.
     */
    public boolean isNotSurveyed(String bookingId) {
        String bookingIds = AppPrefs.getSurveyRefId(this.context);
        String[] idsArr = bookingIds.split("@@@");
        List<String> idList = new ArrayList<String>(Arrays.asList(idsArr));
        if (idList == null || idList.size() <= 0 || idList.get(0).equals("")) {
            return true;
        } else {
            return !idList.contains(bookingId);
        }
    }

    /**
     * Reads a timestamp with a numeric zone offset, such as "...T06:05:00+0000". The instant
     * follows the offset in the string, and the result is rendered in GMT+8 and upper-cased, so
     * 06:05 at +0000 shows as 02:05 PM after the day, month name and year.
     */
    public String formatFullDate(String dateStr) {
        String parsedDate = "";
        try {
            SimpleDateFormat inputSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
            inputSDF.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Date d = inputSDF.parse(dateStr);
            SimpleDateFormat outputSDF = new SimpleDateFormat("d MMMM yyyy hh:mm aaa");
            outputSDF.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            parsedDate = outputSDF.format(d).toUpperCase();
        } catch (Exception e) {
        }
        // An empty string stands for any failure, null input included, so the date label goes
        // blank instead of the row failing.
        return parsedDate;
    }

    /**
     * Same parsing as formatFullDate, with a shorter pattern (weekday, day, short month, two-digit
     * year) that is not upper-cased. It feeds the booking time in the feedback email, which is
     * empty when parsing fails.
     */
    public String formatShortDate(String dateStr) {
        String parsedDate = "";
        try {
            SimpleDateFormat inputSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
            inputSDF.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Date d = inputSDF.parse(dateStr);
            SimpleDateFormat outputSDF = new SimpleDateFormat("EEE, d MMM yy hh:mm aaa");
            outputSDF.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            parsedDate = outputSDF.format(d);
        } catch (Exception e) {
        }
        return parsedDate;
    }

    /**
     * A null list counts as zero rows rather than throwing.
     */
    @Override
    public int getCount() {
        return this.bookings != null ? this.bookings.size() : 0;
    }

    /**
     * Reuses convertView and its tagged ViewHolder when given, and otherwise inflates the row and
     * caches the lookups. All listeners are attached again on every bind, so a recycled row's
     * handlers capture the booking at the current position. The favourite icons are set in a
     * Runnable posted to a Handler on the calling thread's looper, so they are applied after
     * getView returns.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This fresh holder is used only for a newly inflated row; a recycled row swaps in the one
        // stored in its tag.
        ViewHolder viewHolder = new ViewHolder();
        if (this.bookings != null && this.bookings.size() > 0) {
            final BookingHistoryItem booking = this.bookings.get(position);
            this.rowView = convertView;
            if (this.rowView == null) {
                this.rowView = this.inflater.inflate(R.layout.history_list_detail, parent, false);
                viewHolder.pointAAddress = (TextView) this.rowView.findViewById(R.id.lblPointAAddress);
                viewHolder.pointBAddress = (TextView) this.rowView.findViewById(R.id.lblPointBAddress);
                viewHolder.bookTripAgain = (TextView) this.rowView.findViewById(R.id.lblBookTripAgain);
                viewHolder.date = (TextView) this.rowView.findViewById(R.id.lblDate);
                viewHolder.feedbackLayout = (RelativeLayout) this.rowView.findViewById(R.id.feedbackLayout);
                viewHolder.receiptLayout = (RelativeLayout) this.rowView.findViewById(R.id.receiptLayout);
                viewHolder.rateLayout = (RelativeLayout) this.rowView.findViewById(R.id.rateLayout);
                viewHolder.carNo = (TextView) this.rowView.findViewById(R.id.lblCarNo);
                viewHolder.carType = (TextView) this.rowView.findViewById(R.id.lblCarType);
                viewHolder.surveyLayout = (RelativeLayout) this.rowView.findViewById(R.id.surveyLayout);
                this.rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) this.rowView.getTag();
            }
            // Looked up on every bind rather than held in the ViewHolder. They are final because
            // the posted Runnable and the click listeners below capture them.
            final ImageView favPointA = (ImageView) this.rowView.findViewById(R.id.imgFavPointA);
            final ImageView favPointB = (ImageView) this.rowView.findViewById(R.id.imgFavPointB);
            final ImageView favJourney = (ImageView) this.rowView.findViewById(R.id.imgFavJourney);
            final ImageView favJourneyFade = (ImageView) this.rowView.findViewById(R.id.imgFavJourneyFade);
            final ImageView favPointAFade = (ImageView) this.rowView.findViewById(R.id.imgFavPointAFade);
            final ImageView favPointBFade = (ImageView) this.rowView.findViewById(R.id.imgFavPointBFade);
            TextView lbltext1 = (TextView) this.rowView.findViewById(R.id.lbltext1);
            TextView lbltext2 = (TextView) this.rowView.findViewById(R.id.lbltext2);
            TextView lbltext3 = (TextView) this.rowView.findViewById(R.id.lbltext3);
            TextView lbltext4 = (TextView) this.rowView.findViewById(R.id.lbltext4);
            final LinearLayout addressLayout = (LinearLayout) this.rowView.findViewById(R.id.AddressLayout);
            final LinearLayout offAddressLayout = (LinearLayout) this.rowView.findViewById(R.id.OffAddressLayout);
            TextView lbltext5 = (TextView) this.rowView.findViewById(R.id.lbltext5);
            TextView lbltext6 = (TextView) this.rowView.findViewById(R.id.lbltext6);
            TextView lbltext7 = (TextView) this.rowView.findViewById(R.id.lbltext7);
            final TextView lblPrice = (TextView) this.rowView.findViewById(R.id.lblPrice);
            final TextView lblDriverId = (TextView) this.rowView.findViewById(R.id.lblDriverID);
            // Labels use the regular face; lbltext5, the price and the driver id use the bold one.
            lbltext1.setTypeface(this.regularTypeface);
            lbltext2.setTypeface(this.regularTypeface);
            lbltext3.setTypeface(this.regularTypeface);
            lbltext4.setTypeface(this.regularTypeface);
            viewHolder.pointAAddress.setTypeface(this.regularTypeface);
            viewHolder.pointBAddress.setTypeface(this.regularTypeface);
            viewHolder.date.setTypeface(this.regularTypeface);
            viewHolder.carNo.setTypeface(this.regularTypeface);
            viewHolder.carNo.setTypeface(this.regularTypeface);
            viewHolder.bookTripAgain.setTypeface(this.regularTypeface);
            viewHolder.carType.setTypeface(this.regularTypeface);
            lbltext5.setTypeface(this.boldTypeface);
            lbltext6.setTypeface(this.regularTypeface);
            lbltext7.setTypeface(this.regularTypeface);
            lblPrice.setTypeface(this.boldTypeface);
            lblDriverId.setTypeface(this.boldTypeface);
            // With a null item the row is returned as inflated or recycled, without text or
            // listeners being set.
            if (booking != null) {
                // Records the booking for onSuccess, then starts a FeedbackFileTask over the
                // favourite store's entries that reports back under SHARE_FEEDBACK.
                viewHolder.feedbackLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedBooking = booking;
                        final List<String> uriList = new FavouriteStore(context).getEntries();
                        new FeedbackFileTask(context, uriList, ActionCodes.SHARE_FEEDBACK, resultListener, true);
                    }
                });
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When hideAddress is "true" in any case, the address block is replaced by
                        // the driver id and the price, prefixed with "$", and no favourite icons
                        // are set.
                        if (booking.getHideAddress().equalsIgnoreCase("true")) {
                            addressLayout.setVisibility(View.GONE);
                            offAddressLayout.setVisibility(View.VISIBLE);
                            lblDriverId.setText(booking.getDriverId());
                            lblPrice.setText("$" + booking.getPrice());
                        } else {
                            addressLayout.setVisibility(View.VISIBLE);
                            offAddressLayout.setVisibility(View.GONE);
                            // Passed to resolveAddressType as the point index for pickup and dropoff
                            // respectively.
                            final int pointA = 1;
                            final int pointB = 2;
                            // The history item holds only flat pickup and dropoff fields, so
                            // Address and Journey objects are rebuilt here to query the favourite
                            // store. The Journey reuses the same resolved types and the same
                            // fields, with each postal code passed twice.
                            final Address pAddress = new Address(BookingUtils.resolveAddressType(context, null, booking.getPickupBuilding(), booking.getPickupAddress(), pointA), booking.getPickupBuilding(), booking.getPickupUnitNo(), booking.getPickupAddress(), booking.getPickupLatitude(), booking.getPickupLongitude(), booking.getPickupPostalCode(), "", booking.getPickupRemarks());
                            final Address pBAddress = new Address(BookingUtils.resolveAddressType(context, null, booking.getDropoffBuilding(), booking.getDropoffAddress(), pointB), booking.getDropoffBuilding(), booking.getDropoffUnitNo(), booking.getDropoffAddress(), booking.getDropoffLatitude(), booking.getDropoffLongitude(), booking.getDropoffPostalCode(), "", "");
                            final Journey journey = new Journey("", "", "", "", BookingUtils.resolveAddressType(context, null, booking.getPickupBuilding(), booking.getPickupAddress(), pointA), pAddress.getBuilding(), pAddress.getUnitNumber(), pAddress.getAddress(), BookingUtils.resolveAddressType(context, null, booking.getDropoffBuilding(), booking.getDropoffAddress(), pointB), pBAddress.getBuilding(), pBAddress.getUnitNumber(), pBAddress.getAddress(), pAddress.getLatitude(), pBAddress.getLatitude(), pAddress.getLongitude(), pBAddress.getLongitude(), "", "", pAddress.getPostalCode(), pBAddress.getPostalCode(), pAddress.getPostalCode(), pBAddress.getPostalCode(), pAddress.getPickupPoint(), pBAddress.getPickupPoint());
                            boolean isPointAFavourite = favouriteStore.isFavouriteLocation(pAddress);
                            boolean isPointBFavourite = favouriteStore.isFavouriteLocation(pBAddress);
                            boolean isJourneyFavourite = favouriteStore.isFavouriteJourney(journey);
                            // A pickup with no postal code shows the faded star, and tapping it
                            // explains that the location cannot be saved.
                            if (pAddress.getPostalCode() == null || pAddress.getPostalCode().equals("") || pAddress.getPostalCode().equals("")) {
                                favPointAFade.setVisibility(View.VISIBLE);
                                favPointA.setVisibility(View.GONE);
                            } else {
                                if (isPointAFavourite) {
                                    favPointA.setBackgroundResource((R.drawable.star_selected));
                                } else {
                                    favPointA.setBackgroundResource((R.drawable.star_plus));
                                }
                                favPointAFade.setVisibility(View.GONE);
                                favPointA.setVisibility(View.VISIBLE);
                            }
                            favPointAFade.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new MessageDialog(context, "", "Suburb cannot be saved as Favourite Location").show();
                                }
                            });
                            if (isJourneyFavourite) {
                                favJourney.setBackgroundResource((R.drawable.journey_selected));
                            } else {
                                favJourney.setBackgroundResource((R.drawable.journey));
                            }
                            // In this branch the active journey icon is shown and its faded twin
                            // is hidden.
                            favJourneyFade.setVisibility(View.GONE);
                            favJourney.setVisibility(View.VISIBLE);
                            // Dropoff uses a different test from pickup: its faded star shows when
                            // the resolved address type is "1", not when the postal code is empty.
                            if (pBAddress.getAddressType().equals("1")) {
                                favPointBFade.setVisibility(View.VISIBLE);
                                favPointB.setVisibility(View.GONE);
                            } else {
                                if (isPointBFavourite) {
                                    favPointB.setBackgroundResource((R.drawable.star_selected));
                                } else {
                                    favPointB.setBackgroundResource((R.drawable.star_plus));
                                }
                                favPointBFade.setVisibility(View.GONE);
                                favPointB.setVisibility(View.VISIBLE);
                            }
                            favPointBFade.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new MessageDialog(context, "", "Suburb cannot be saved as Favourite Location").show();
                                }
                            });
                            // Checks the store again when tapped. A current favourite opens a
                            // confirmation that goes to onResult with this icon and address;
                            // otherwise the add-favourite screen opens for the pickup.
                            favPointA.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (favouriteStore.isFavouriteLocation(pAddress)) {
                                        OkCancelDialog okCancelDialog = new OkCancelDialog(context, "Are you sure you want to remove from favourite list", messageListener, ActionCodes.REMOVE_FAVOURITE_POINT_A, favPointA, pAddress);
                                        okCancelDialog.show();
                                    } else {
                                        ((MainActivity) context).switchFragment("History", new AddFavouriteFragment(false, pAddress, null, null, false, true), false, true);
                                    }
                                }
                            });
                            // Same pattern for the whole journey. Confirming removal goes to
                            // onResult as REMOVE_FAVOURITE_JOURNEY; otherwise the add-favourite
                            // screen opens with both addresses and the journey.
                            favJourney.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (favouriteStore.isFavouriteJourney(journey)) {
                                        OkCancelDialog okCancelDialog = new OkCancelDialog(context, "Are you sure you want to remove from favourite journey list", messageListener, ActionCodes.REMOVE_FAVOURITE_JOURNEY, favJourney, journey);
                                        okCancelDialog.show();
                                    } else {
                                        ((MainActivity) context).switchFragment("History", new AddFavouriteFragment(true, pAddress, pBAddress, journey, false), false, true);
                                    }
                                }
                            });
                            // Same as the pickup star, for the dropoff address and
                            // REMOVE_FAVOURITE_POINT_B.
                            favPointB.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (favouriteStore.isFavouriteLocation(pBAddress)) {
                                        OkCancelDialog okCancelDialog = new OkCancelDialog(context, "Are you sure you want to remove from favourite list", messageListener, ActionCodes.REMOVE_FAVOURITE_POINT_B, favPointB, pBAddress);
                                        okCancelDialog.show();
                                    } else {
                                        ((MainActivity) context).switchFragment("History", new AddFavouriteFragment(false, pBAddress, null, null, false, true), false, true);
                                    }
                                }
                            });
                        }
                    }
                });
                // The receipt entry appears only when the adapter was built with showReceipt and
                // the booking reports hasReceipt "true", ignoring case.
                if (this.showReceipt && booking.getHasReceipt().equalsIgnoreCase("true")) {
                    viewHolder.receiptLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.receiptLayout.setVisibility(View.GONE);
                }
                // The handler is attached even when the entry is hidden, since recycled rows may
                // switch between the two states.
                viewHolder.receiptLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) context).switchFragment("History", new EReceiptFragment(booking, title), true, true);
                    }
                });
                viewHolder.rateLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rating opens only for a booking not in the rated id list. Otherwise a
                        // thank-you message appears, and it is reused while still visible so
                        // repeated taps do not stack dialogs.
                        if (isNotRated(booking.getBookingId())) {
                            ((MainActivity) context).switchFragment("History", new RatingFragment(booking), true, true);
                        } else if (driverRatingDialog == null || !driverRatingDialog.isShowing()) {
                            driverRatingDialog = new MessageDialog(context, "", "Driver rating for this booking is completed. Thank you for your feedback.");
                            driverRatingDialog.show();
                        }
                    }
                });
                viewHolder.surveyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isNotSurveyed(booking.getBookingId())) {
                            // Recorded before startSurvey so that onSuccess can pass this booking
                            // to the survey screen.
                            selectedBooking = booking;
                            startSurvey();
                        } else if (surveyDialog == null || !surveyDialog.isShowing()) {
                            surveyDialog = new MessageDialog(context, "", "You have completed the survey. Thank you for your time.");
                            surveyDialog.show();
                        }
                    }
                });
                viewHolder.carNo.setText(booking.getCarNo());
                viewHolder.carType.setText(booking.getCarType());
                // Each address line is built as unit, then "/" and building, then a space, then
                // street. For example, unit "U1", building "B1" and street "S1" give "U1/B1 S1",
                // and with unit and building both empty only the street remains.
                if (!booking.getHideAddress().equalsIgnoreCase("true")) {
                    StringBuffer pointA = new StringBuffer();
                    if (!booking.getPickupUnitNo().equals("")) {
                        pointA.append(booking.getPickupUnitNo());
                    }
                    if (!booking.getPickupBuilding().equals("")) {
                        if (!pointA.toString().equals("")) {
                            pointA.append("/");
                        }
                        pointA.append(booking.getPickupBuilding());
                    }

                    if (!pointA.toString().equals(""))
                        pointA.append(" ");

                    pointA.append(booking.getPickupAddress());

                    StringBuffer pointB = new StringBuffer();

                    if (!booking.getDropoffUnitNo().equals("")) {
                        pointB.append(booking.getDropoffUnitNo());
                    }
                    if (!booking.getDropoffBuilding().equals("")) {
                        if (!pointB.toString().equals("")) {
                            pointB.append("/");
                        }
                        pointB.append(booking.getDropoffBuilding());
                    }

                    if (!pointB.toString().equals(""))
                        pointB.append(" ");

                    pointB.append(booking.getDropoffAddress());

                    viewHolder.pointAAddress.setText(pointA.toString());
                    viewHolder.pointBAddress.setText(pointB.toString());
                    // Rebooking sends no pickup Address (null) when the pickup latitude is empty,
                    // and blanks any dropoff latitude or longitude that equals the string "0.0".
                    // Both go through the longer Address constructor, with the address type
                    // resolved as point 1 or 2.
                    viewHolder.bookTripAgain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Address pAddress = null;
                            if (!booking.getPickupLatitude().equals(""))
                                pAddress = new Address("", "", BookingUtils.resolveAddressType(context, null, booking.getPickupBuilding(), booking.getPickupAddress(), 1), booking.getPickupBuilding(), booking.getPickupUnitNo(), booking.getPickupAddress(), booking.getPickupLatitude(), booking.getPickupLongitude(), "", booking.getPickupPostalCode(), "", true, booking.getPickupRemarks());
                            Address pBAddress = new Address("", "", BookingUtils.resolveAddressType(context, null, booking.getDropoffBuilding(), booking.getDropoffAddress(), 2), booking.getDropoffBuilding(), booking.getDropoffUnitNo(), booking.getDropoffAddress(), booking.getDropoffLatitude().equals("0.0") ? "" : booking.getDropoffLatitude(), booking.getDropoffLongitude().equals("0.0") ? "" : booking.getDropoffLongitude(), "", booking.getDropoffPostalCode(), "", true, "");
                            ((MainActivity) context).switchFragment("History", new NewBookingFragment("History", pAddress, pBAddress), false, true);
                        }
                    });
                }
                // Set for hidden-address rows too; a date that cannot be parsed leaves the label
                // blank.
                viewHolder.date.setText(formatFullDate(booking.getBookingDate()));
            }
        }
        return this.rowView;
    }

    /**
     * Holds lookups for the views bound on every call; it is stored as the row's tag when the row
     * is inflated and read back when the row is recycled.
     */
    public class ViewHolder {
        TextView pointAAddress;
        TextView pointBAddress;
        TextView bookTripAgain;
        TextView date;
        TextView carNo;
        RelativeLayout feedbackLayout;
        RelativeLayout receiptLayout;
        RelativeLayout rateLayout;
        TextView carType;
        RelativeLayout surveyLayout;
    }
}
