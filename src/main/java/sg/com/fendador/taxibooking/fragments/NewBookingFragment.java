/*
 * Keeps the form's state in fields rather than in views. onResult sets the addresses, taxi type,
 * advance date and fare as dialogs and screens report back, and showFields redraws the labels from
 * those fields. Any change of address or taxi type calls clearFare, so a fare never outlives the
 * inputs it was priced for. The fare runs through requestFare, then onSuccess opening
 * FareChoiceDialog, then onResult with FLAT_FARE_INFO setting fareType. The inflated view is kept
 * for the fragment's life, so typed text survives trips to the map and list screens.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.dialog.AdvanceTimeDialog;
import sg.com.fendador.taxibooking.dialog.FareChoiceDialog;
import sg.com.fendador.taxibooking.dialog.ListDialog;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.dialog.SearchDialog;
import sg.com.fendador.taxibooking.parser.Address;
import sg.com.fendador.taxibooking.parser.BookingInfo;
import sg.com.fendador.taxibooking.parser.FareInfo;
import sg.com.fendador.taxibooking.parser.TaxiType;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

/**
 * The booking form: pickup and drop-off (search, map or list), pickup point, driver note, promo
 * code, taxi type, advance time and fare choice. Book hands the booking to a new StatusFragment,
 * which submits it. The constructor values are not kept when the system recreates the fragment.
 */
@SuppressLint("ValidFragment")
public class NewBookingFragment extends BaseFragment {

    /**
     * Result codes for the taxi type list and the time dialog that onClick opens; onResult tests
     * them after the ActionCodes codes.
     */
    private static final int TAXI_TYPE = 901;
    private static final int ADVANCE_TIME = 902;
    /**
     * 'ZZ' writes a numeric offset, e.g. +0800 when formatted in GMT+8. The same pattern formats
     * the booking time and the advance time and parses the advance time back for display.
     */
    private static final String SERVER_DATE = "yyyy-MM-dd'T'HH:mm:ssZZ";

    private String tab;
    private boolean advance;
    private Address pickupAddress, dropOffAddress;
    /**
     * The "" defaults let showFields, book and initViews use driverNote and advanceDate without a
     * null check; refId stays null unless a rebook sets it.
     */
    private String taxiTypeId, driverNote = "", advanceDate = "", refId;
    private TaxiType taxiType;
    private FareInfo fareInfo;
    // 0 = no fare chosen, 1 = metered estimate, 2 = flat fare (as FareChoiceDialog reports it)
    private int fareType;

    private View rootView;
    private Context context;
    private TextView pickupLabel, dropOffLabel, taxiTypeLabel, advanceLabel, fareLabel, bookLabel;
    private EditText pickupPointInput, driverNoteInput, promoCodeInput;

    /**
     * tab and both addresses stay null and advance stays false.
     */
    public NewBookingFragment() {
    }

    public NewBookingFragment(boolean advance, String tab) {
        this.advance = advance;
        this.tab = tab;
    }

    /**
     * Pickup only; the drop-off stays null.
     */
    public NewBookingFragment(String tab, Address pickup) {
        this(tab, pickup, null);
    }

    public NewBookingFragment(String tab, Address pickup, Address dropOff) {
        this.tab = tab;
        this.pickupAddress = pickup;
        this.dropOffAddress = dropOff;
    }

    /**
     * Rebook: an advance date makes it an advance booking, and the booking keeps its ref id.
     */
    public NewBookingFragment(String tab, Address pickup, Address dropOff, String taxiTypeId,
                              String driverNote, String advanceDate, String refId) {
        this(tab, pickup, dropOff);
        this.taxiTypeId = taxiTypeId;
        this.driverNote = driverNote;
        this.advanceDate = advanceDate;
        // Only an empty date means an immediate booking; any other value makes it an advance
        // booking, even one formatAdvanceDate cannot parse.
        this.advance = !advanceDate.equals("");
        this.refId = refId;
    }

    @Override
    public void onResume() {
        setDayNightBackground(false);
        setHeaderBackground(true);
        setMenuVisible(true);
        setDayNightTop(false);
        openPage(2, 0, advance ? "Advance Booking" : "Book a Taxi", false);
        // Addresses picked on the map or list screens are shown on return.
        showFields();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        setActivity(getActivity());
        // Inflated once per instance and then reused. A reused view is first removed from its old
        // parent, because adding a view that already has a parent throws IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.new_booking, null);
            initViews();
            trackScreen("New Booking");
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    public void initViews() {
        // Loaded from assets on each initViews call; all nine text views share it.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
        pickupLabel = (TextView) rootView.findViewById(R.id.lblPickup);
        dropOffLabel = (TextView) rootView.findViewById(R.id.lblDropOff);
        taxiTypeLabel = (TextView) rootView.findViewById(R.id.lblTaxiType);
        advanceLabel = (TextView) rootView.findViewById(R.id.lblAdvanceTime);
        fareLabel = (TextView) rootView.findViewById(R.id.lblFare);
        bookLabel = (TextView) rootView.findViewById(R.id.lblBook);
        pickupPointInput = (EditText) rootView.findViewById(R.id.txtPickupPoint);
        driverNoteInput = (EditText) rootView.findViewById(R.id.txtDriverNote);
        promoCodeInput = (EditText) rootView.findViewById(R.id.txtPromoCode);

        View[] buttons = {pickupLabel, dropOffLabel, taxiTypeLabel, advanceLabel, fareLabel, bookLabel,
                rootView.findViewById(R.id.imgMap), rootView.findViewById(R.id.imgPickupList),
                rootView.findViewById(R.id.imgDropOffList)};
        // onClick on this fragment handles every one of these, telling them apart by view id.
        for (View button : buttons)
            button.setOnClickListener(this);
        TextView[] texts = {pickupLabel, dropOffLabel, taxiTypeLabel, advanceLabel, fareLabel, bookLabel,
                pickupPointInput, driverNoteInput, promoCodeInput};
        for (TextView text : texts)
            text.setTypeface(typeface);

        advanceLabel.setVisibility(advance ? View.VISIBLE : View.GONE);
        // Shown only when the flag is exactly "true"; a null flag hides it, because the constant
        // is the receiver of equals.
        fareLabel.setVisibility("true".equals(getUserInfo().getShowFareEnabled()) ? View.VISIBLE : View.GONE);
        // The pickup point text is filled from the constructor's pickup only here; later pickup
        // changes do not update it.
        if (pickupAddress != null)
            pickupPointInput.setText(pickupAddress.getPickupPoint());
        driverNoteInput.setText(driverNote);

        // A rebook after a promo error comes back with the code and the error flag.
        if (getArguments() != null) {
            promoCodeInput.setText(getArguments().getString("PROMO_CODE"));
            if (getArguments().getBoolean("HAS_ERROR_IN_PROMO"))
                promoCodeInput.setTextColor(getResources().getColor(R.color.booking_error));
        }

        // Defaults to the first listed type, and a type whose id equals a rebook taxiTypeId
        // replaces it; with no break, the last match wins. With no types loaded, taxiType stays
        // null.
        List<TaxiType> types = MainActivity.taxiTypes;
        if (types != null && types.size() > 0) {
            taxiType = types.get(0);
            for (TaxiType type : types) {
                if (type.getId().equals(taxiTypeId))
                    taxiType = type;
            }
        }
    }

    public void showFields() {
        // Redraws every label from the fields, so it can run after any change; onResume and
        // onResult both end with it.
        pickupLabel.setText(pickupAddress == null ? "" : pickupAddress.getAddress());
        dropOffLabel.setText(dropOffAddress == null ? "" : dropOffAddress.getAddress());
        taxiTypeLabel.setText(taxiType == null ? "" : taxiType.getName());
        // While no advance date is set the advance label keeps whatever text it had.
        if (!advanceDate.equals(""))
            advanceLabel.setText(formatAdvanceDate());
        // Example: a metered estimate of 12.5 to 15 shows "$12.50 - $15.00", and a flat fare of 20
        // shows "$20.00".
        if (fareType == 1)
            fareLabel.setText(String.format("$%.2f - $%.2f", fareInfo.getEstFareLower(), fareInfo.getEstFareHigher()));
        else if (fareType == 2)
            fareLabel.setText(String.format("$%.2f", fareInfo.getFlatFare()));
        else
            fareLabel.setText("");
    }

    private String formatAdvanceDate() {
        try {
            // Parsing needs no zone because the string carries its offset; display is fixed to
            // GMT+8, so an instant stored as 14:30+0800 shows its time as 02:30 PM.
            SimpleDateFormat serverFormat = new SimpleDateFormat(SERVER_DATE);
            SimpleDateFormat showFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
            showFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return showFormat.format(serverFormat.parse(advanceDate));
        } catch (Exception e) {
            // When parsing fails the stored string is shown unchanged.
            return advanceDate;
        }
    }

    /**
     * The fare depends on both addresses and the taxi type, so any change drops the chosen fare.
     */
    private void clearFare() {
        // With fareType 0, showFields clears the fare label and book sends a flat fare of 0.
        fareInfo = null;
        fareType = 0;
    }

    /** The map draws each address at its position: one typed as free text has none and is not handed on. */
    private static Address located(Address address) {
        return address == null || address.getLatitude().equals("") ? null : address;
    }

    private Address toAddress(Object result) {
        // A search row comes back as text and is parsed into an Address; any other result is cast
        // as it is.
        return result instanceof String ? BookingUtils.parseAddress(context, (String) result) : (Address) result;
    }

    @Override
    public void onResult(Object result, int code, int tag, View view) {
        // A null result changes no field, whatever the code, and goes to BaseFragment.
        if (result == null) {
            super.onResult(result, code, tag, view);
            return;
        }
        // Search picks and list picks share these codes: a search row is a String, the free-text
        // row and list rows are Addresses.
        if (code == ActionCodes.PICKUP_SEARCH) {
            pickupAddress = toAddress(result);
            clearFare();
        } else if (code == ActionCodes.DESTINATION_SEARCH) {
            dropOffAddress = toAddress(result);
            clearFare();
        } else if (code == ActionCodes.LOCATIONS_SELECTED) {
            // tag 3 = pickup and drop-off, 1 = pickup only, 2 = drop-off only
            List<Address> picked = (List<Address>) result;
            // For tag 3 the first entry is the pickup and the last is the drop-off, so a one-entry
            // list sets both to the same address.
            if (tag == 3 || tag == 1)
                pickupAddress = picked.get(0);
            if (tag == 3 || tag == 2)
                dropOffAddress = picked.get(picked.size() - 1);
            clearFare();
        } else if (code == TAXI_TYPE) {
            // tag is the row index from the ListDialog, which lists MainActivity.taxiTypes in
            // order, so it indexes the same list.
            taxiType = MainActivity.taxiTypes.get(tag);
            clearFare();
        } else if (code == ADVANCE_TIME) {
            // The fare is not cleared here, since it depends only on the addresses and taxi type.
            SimpleDateFormat serverFormat = new SimpleDateFormat(SERVER_DATE);
            serverFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // The picked instant is written in GMT+8, e.g. a pick at 09:00 there gives a time part
            // of T09:00:00+0800.
            advanceDate = serverFormat.format(((Calendar) result).getTime());
        } else if (code == ActionCodes.FLAT_FARE_INFO) {
            // 0 = the fare dialog was closed without a choice
            if ((Integer) result != 0)
                fareType = (Integer) result;
        } else {
            super.onResult(result, code, tag, view);
            return;
        }
        // Only handled codes reach this point; the others returned after delegating. A
        // FLAT_FARE_INFO of 0 also comes here, with fareType left as it was.
        showFields();
    }

    @Override
    public void onSuccess(Object result, int requestCode, int taskId) {
        if (requestCode == RequestCodes.FARE) {
            FareInfo info = (FareInfo) result;
            // The status is compared ignoring case, so "true" and "TRUE" both count; a null result
            // shows nothing.
            if (info != null && info.getResponse().getStatus().equalsIgnoreCase("TRUE")) {
                fareInfo = info;
                // fareInfo is stored before the dialog opens, so showFields and book can use it
                // once a choice comes back; the current fareType goes to the dialog.
                new FareChoiceDialog(context, this, ActionCodes.FLAT_FARE_INFO, fareInfo,
                        fareType, taxiType, false).show();
            } else if (info != null) {
                // A failed status shows the server's message and leaves any earlier fare as it
                // was.
                showMessageDialog("", info.getResponse().getMessage());
            }
        } else {
            super.onSuccess(result, requestCode, taskId);
        }
    }

    private void requestFare() {
        // A drop-off with an empty latitude is free text and cannot be priced, so it is rejected
        // here, though book accepts it.
        if (pickupAddress == null || dropOffAddress == null || dropOffAddress.getLatitude().equals("")) {
            showMessageDialog("", "Please enter pickup and destination.");
            return;
        }
        // phoneParts must have exactly three entries; only the first two are sent, as the country
        // code and the mobile.
        if (MainActivity.phoneParts.length != 3) {
            new MessageDialog(context, "", "No Phone Number is added").show();
            return;
        }
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("countrycode", MainActivity.phoneParts[0]));
        params.add(new BasicNameValuePair("mobile", MainActivity.phoneParts[1]));
        params.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
        params.add(new BasicNameValuePair("taxitypeId", taxiType.getId()));
        params.add(new BasicNameValuePair("startingLat", pickupAddress.getLatitude()));
        params.add(new BasicNameValuePair("startingLong", pickupAddress.getLongitude()));
        params.add(new BasicNameValuePair("endingLat", dropOffAddress.getLatitude()));
        params.add(new BasicNameValuePair("endingLong", dropOffAddress.getLongitude()));
        // The reply is handled in onSuccess under RequestCodes.FARE.
        new HttpPostTask(context, params, RequestCodes.FARE_URL, this, RequestCodes.FARE, true);
    }

    private void book() {
        // Only the pickup is required, plus a time for advance bookings; the drop-off is optional.
        if (pickupAddress == null) {
            showMessageDialog("", "Please enter pickup address.");
            return;
        }
        if (advance && advanceDate.equals("")) {
            showMessageDialog("", "Please select advance booking time.");
            return;
        }
        // With no drop-off, an Address of empty strings fills the end fields, and its empty
        // latitude skips the distance below.
        Address end = dropOffAddress != null ? dropOffAddress
                : new Address("", "", "", "", "", "", "", "", "", "", "", false, "");
        SimpleDateFormat serverFormat = new SimpleDateFormat(SERVER_DATE);
        serverFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // The booking time is the current instant, written in the server format at GMT+8.
        String now = serverFormat.format(Calendar.getInstance().getTime());

        // A rebook keeps its own ref id, otherwise a fresh trimmed stamp from BookingUtils is
        // used. The flat fare is sent only for fare type 2 and is 0 otherwise, including for a
        // metered estimate.
        BookingInfo bookingInfo = new BookingInfo(now, "", taxiType, 1, taxiType.getId(),
                pickupAddress.getPlaceId(), pickupAddress.getPostalCode(), pickupAddress.getBlockNumber(), pickupAddress.getUnitNumber(),
                pickupAddress.getAddress(), pickupAddress.getLatitude(), pickupAddress.getLongitude(),
                end.getPlaceId(), end.getPostalCode(), end.getBlockNumber(), end.getUnitNumber(),
                end.getAddress(), end.getLatitude(), end.getLongitude(),
                pickupPointInput.getText().toString(), driverNoteInput.getText().toString(),
                "ANDROID", AppPrefs.getDeviceId(context), advance, advanceDate, "1",
                refId != null ? refId : BookingUtils.buildRequestStamp(context).trim(),
                "", "", "", "", "", "", "", "", "", "", "",
                promoCodeInput.getText().toString().trim(), fareType == 2 ? fareInfo.getFlatFare() : 0);
        if (!end.getLatitude().equals("")) {
            // straight-line km between the two points
            float[] metres = new float[1];
            Location.distanceBetween(Double.parseDouble(pickupAddress.getLatitude()), Double.parseDouble(pickupAddress.getLongitude()),
                    Double.parseDouble(end.getLatitude()), Double.parseDouble(end.getLongitude()), metres);
            // Example: 8250 m gives 8250 / 1000 = 8.25, written "8.25"; Locale.US keeps the
            // decimal point a dot.
            bookingInfo.setDistance(String.format(Locale.US, "%.2f", metres[0] / 1000));
        }

        Bundle args = new Bundle();
        args.putSerializable("bookingInfo", bookingInfo);
        // With no fare chosen these go as null, 0 and "".
        args.putSerializable("FARE_INFO", fareInfo);
        args.putInt("FARE_TYPE", fareType);
        args.putString("FARE_PRODUCT_ID", fareInfo == null ? "" : fareInfo.getPdtId());
        StatusFragment status = new StatusFragment();
        status.setArguments(args);
        // The status screen opens under the "Status" tab, not under this form's tab.
        navigateTo("Status", status, false, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lblPickup) {
            new SearchDialog(context, this, ActionCodes.PICKUP_SEARCH, false, 1).show();
        } else if (id == R.id.lblDropOff) {
            // Free-text destinations are allowed only when the flag reads TRUE, in any letter
            // case.
            boolean freeText = getUserInfo().getDestinationSearchFlag().toUpperCase().equals("TRUE");
            new SearchDialog(context, this, ActionCodes.DESTINATION_SEARCH, freeText, 2).show();
        } else if (id == R.id.imgMap) {
            // The map screen gets only addresses with coordinates and reports back to this
            // fragment.
            navigateTo(tab, new LocationPickerFragment(located(pickupAddress), located(dropOffAddress), this), false, true);
        } else if (id == R.id.imgPickupList) {
            // The list screens report under the same codes as the search dialogs, so onResult
            // accepts an Address as well as a String for them.
            navigateTo(tab, new BookingListFragment("Pick Up", this, ActionCodes.PICKUP_SEARCH), false, true);
        } else if (id == R.id.imgDropOffList) {
            navigateTo(tab, new BookingListFragment("Destination", this, ActionCodes.DESTINATION_SEARCH), false, true);
        } else if (id == R.id.lblTaxiType && MainActivity.taxiTypes != null) {
            // This runs only once taxi types are loaded; before that a tap does nothing.
            List<String> names = new ArrayList<String>();
            for (TaxiType type : MainActivity.taxiTypes)
                names.add(type.getName());
            // The current type's index marks the selection, and indexOf gives -1 when taxiType is
            // null.
            new ListDialog(context, TAXI_TYPE, this, "", MainActivity.taxiTypes.indexOf(taxiType), names).show();
        } else if (id == R.id.lblAdvanceTime) {
            // The time dialog starts from the current time in GMT+8.
            new AdvanceTimeDialog(context, ADVANCE_TIME, this, Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))).show();
        } else if (id == R.id.lblFare) {
            requestFare();
        } else if (id == R.id.lblBook) {
            book();
        }
    }
}
