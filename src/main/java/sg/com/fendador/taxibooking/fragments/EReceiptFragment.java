/*
 * Shows the e-receipt for one taxi booking and lets the user email it. When the view is first
 * built, initViews binds and styles the widgets and loadReceipt posts the booking id with the
 * stored country code and mobile number. The reply reaches onSuccess, which either shows an error
 * dialog or stores the ReceiptData and lets showReceipt fill or hide each row. Tapping the
 * send-email link calls sendEmail when an email is stored, or else offers to open the profile
 * page. Closing the error dialog goes through onResult, which resets to the Booking tab or goes
 * back, depending on this tab's stack size.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.dialog.OkCancelDialog;
import sg.com.fendador.taxibooking.parser.ApiResponse;
import sg.com.fendador.taxibooking.parser.BookingHistoryItem;
import sg.com.fendador.taxibooking.parser.PushData;
import sg.com.fendador.taxibooking.parser.ReceiptData;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

/**
 * The lint check is suppressed because the booking arrives through a constructor rather than
 * arguments. If the fragment is rebuilt with the empty constructor, booking and bookingRef stay
 * null, so loadReceipt sends nothing and onResume takes its else branch.
 */
@SuppressLint("ValidFragment")
public class EReceiptFragment extends BaseFragment {
    /**
     * Inflated only once and kept, so later onCreateView calls reuse the filled receipt instead of
     * reloading it.
     */
    private View rootView;
    private Context context;
    /**
     * Set to this in onCreateView and handed to MessageDialog, so closing that dialog comes back
     * to onResult as MESSAGE_CLOSED.
     */
    private ViewResultCallback listener;
    /**
     * Kept so onClick can see whether a prompt is already showing and not stack a second one.
     */
    private OkCancelDialog confirmDialog;
    /**
     * Source of the booking id sent as refId; when null, loadReceipt posts nothing and sendEmail
     * leaves refId out.
     */
    private BookingHistoryItem booking;
    /**
     * Tab key used both to read the tab stack size and to build the ProfileFragment.
     */
    private String bookingRef;
    /**
     * Null until a GET_ERECEIPT reply that is not an ApiResponse arrives.
     */
    private ReceiptData receipt;
    private TextView taxiNoText, driverIdText, driverAbnText, startTimeText, endTimeText, pickupText, dropOffText,
            cardText, cardExpiryText, fareText, gstText, totalText, promoCodeText;
    private RelativeLayout taxiNoLayout, driverIdLayout, driverAbnLayout, startTimeLayout, endTimeLayout, pickupLayout,
            dropOffLayout, gstLayout, fareLayout, totalLayout, receiptLayout, promoCodeLayout, flatFareLayout;
    private LinearLayout bookingInfoLayout, cardLayout;
    /**
     * Mostly fixed labels of the layout; initViews only sets their font, while sendEmailButton
     * also gets the click listener.
     */
    private TextView titleText, receiptNoText, firstDetailText, secondDetailText, thirdDetailText, fourthDetailText,
            fifthDetailText, sixthDetailText, seventhDetailText, eighthDetailText, ninthDetailText, tenthDetailText,
            eleventhDetailText, twelfthDetailText,sendEmailButton, fareLabel, flatFareLabel, flatFareText;

    /**
     * Loaded from assets in onCreateView before initViews runs, because initViews applies them to
     * the widgets.
     */
    private Typeface regularFont, boldFont;
    /**
     * Text of the last share reply, passed on to the email helper.
     */
    private String shareText;

    /**
     * Used by the framework when it recreates the fragment; it leaves booking and bookingRef null.
     */
    public EReceiptFragment() {
    }

    public EReceiptFragment(BookingHistoryItem booking, String bookingRef) {
        this.booking = booking;
        this.bookingRef = bookingRef;
    }

    @Override
    public void onResume() {
        setDayNightBackground(false);
        setHeaderBackground(true);
        setMenuVisible(true);
        setDayNightTop(false);
        // When this tab's stack holds exactly one fragment, the page is opened with 1 as the first
        // argument, otherwise with 2; a null bookingRef always takes the second path.
        if (bookingRef != null && getTabStackSize(bookingRef) == 1) {
            openPage(1, 0, "eReceipt", false);
        } else {
            openPage(2, 0, "eReceipt", false);
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        listener = this;
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
        boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir_Heavy.ttf");
        setActivity(getActivity());
        // First creation inflates, binds and requests the receipt. Later calls only reuse the kept
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ereceipt, null);
            initViews();
            trackScreen("eReceipt");
            loadReceipt();

        } else {
            // A view can have only one parent, so the kept view is detached first; returning it
            // while still attached would make the new container throw IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Sent on every view creation, whereas trackScreen above runs only when the view is first
        // inflated.
        sendTrackingEvent("eReceipt");
        return rootView;
    }

    @Override
    public void onSuccess(Object response, int requestType, int responseCode) {

        // An ApiResponse here carries an error message; its dialog reports MESSAGE_CLOSED, so
        // dismissing it leaves this screen.
        if (requestType == RequestCodes.GET_ERECEIPT) {
            if (response != null) {
                if (response instanceof ApiResponse) {
                    new MessageDialog(context, "", ((ApiResponse) response).getMessage(), ActionCodes.MESSAGE_CLOSED, listener).show();
                } else {
                    // Any other non-null reply is cast to ReceiptData; the container becomes
                    // visible only after showReceipt has filled or hidden every row.
                    receipt = (ReceiptData) response;
                    showReceipt();
                    receiptLayout.setVisibility(View.VISIBLE);
                }

            }
        } else if (requestType == RequestCodes.SEND_ERECEIPT) {
            if (response != null) {
                if (response instanceof ApiResponse) {
                    // The status must equal "TRUE" exactly; any other value, including "true",
                    // shows the failure message.
                    if (((ApiResponse) response).getStatus().equals("TRUE")) {
                        showMessageDialog("","eReceipt is successfully sent to  your email.");
                    } else {
                        showMessageDialog("","eReceipt is failed to sent to  your email.Please try again.");
                    }
                }
            }
        } else if (requestType == RequestCodes.SHARE_ERECEIPT) {
            if (response != null) {
                // The reply's toString() becomes the body passed to the email helper together with
                // the user's stored email.
                shareText = response.toString();
                BookingUtils.sendEreceiptEmail(getActivity(), getString(R.string.title_sharing_email_ereceipt), "", "", shareText, AppPrefs.getEmail(context),false,"","","","","");
            }
        } else {
            // Request codes not handled here fall through to the base fragment.
            super.onSuccess(response, requestType, responseCode);

        }
    }


    @Override
    public void onResult(Object result, int type, int position, View view) {
        if (type == ActionCodes.MESSAGE_CLOSED) {
            // With a single fragment in this tab's stack, this tab is popped to its root, the
            // Booking tab is selected and popped to its root as well, and the Booking screen is
            // opened with no push data. Otherwise it simply goes back one step.
            if (bookingRef != null && getTabStackSize(bookingRef) == 1) {
                popToRootFragment();
                setCurrentTab("Booking");
                popToRootFragment();
                openScreen("Booking", (PushData) null);
            } else {
                goBack();
            }
        } else if (type == ActionCodes.OPEN_PROFILE) {
            // Reached from the OK button of the "register your email" prompt; the profile page is
            // pushed onto the History tab.
            navigateTo("History", new ProfileFragment(bookingRef), true, true);
        } else {
            super.onResult(result, type, position, view);
        }
    }

    @Override
    public void onClick(View view) {
        if (sendEmailButton.getId() == view.getId()) {
            // A stored email equal to the empty string counts as no email and triggers the profile
            // prompt instead of a request.
            if (!AppPrefs.getEmail(context).equals("")) {
                sendEmail();
            } else {
                // A new prompt is built only when none exists or the last one has been dismissed,
                // so repeated taps show at most one.
                if (!(confirmDialog != null && confirmDialog.isShowing())) {
                    confirmDialog = new OkCancelDialog(context,
                            "Please register your email in profile in order to send eReceipt. \n\n Do you want to go profile page? ", this, ActionCodes.OPEN_PROFILE);
                    confirmDialog.show();
                }
            }


        }


    }

    /**
     * Must run after rootView is inflated and both fonts are loaded, because every lookup reads
     * rootView and every setTypeface uses the font fields.
     */
    public void initViews() {
        taxiNoText = (TextView) rootView.findViewById(R.id.lblTaxiNo);
        driverIdText = (TextView) rootView.findViewById(R.id.lblDriverID);
        driverAbnText = (TextView) rootView.findViewById(R.id.lblDriverABN);
        startTimeText = (TextView) rootView.findViewById(R.id.lblStartTime);
        endTimeText = (TextView) rootView.findViewById(R.id.lblEndTime);
        pickupText = (TextView) rootView.findViewById(R.id.lblPickup);
        dropOffText = (TextView) rootView.findViewById(R.id.lblDropOff);
        cardText = (TextView) rootView.findViewById(R.id.lblCard);
        cardExpiryText = (TextView) rootView.findViewById(R.id.lblCardExpiry);
        fareText = (TextView) rootView.findViewById(R.id.lblFare);
        gstText = (TextView) rootView.findViewById(R.id.lblGST);
        totalText = (TextView) rootView.findViewById(R.id.lblTotal);
        promoCodeText = (TextView) rootView.findViewById(R.id.lblPromoCode);


        taxiNoLayout = (RelativeLayout) rootView.findViewById(R.id.taxiNoLayout);
        driverIdLayout = (RelativeLayout) rootView.findViewById(R.id.driverIDLayout);
        driverAbnLayout = (RelativeLayout) rootView.findViewById(R.id.driverABNLayout);
        startTimeLayout = (RelativeLayout) rootView.findViewById(R.id.startTimeLayout);
        endTimeLayout = (RelativeLayout) rootView.findViewById(R.id.endTimeLayout);
        pickupLayout = (RelativeLayout) rootView.findViewById(R.id.pickupLayout);
        dropOffLayout = (RelativeLayout) rootView.findViewById(R.id.dropOffLayout);
        gstLayout = (RelativeLayout) rootView.findViewById(R.id.GSTLayout);
        fareLayout = (RelativeLayout) rootView.findViewById(R.id.fareLayout);
        totalLayout = (RelativeLayout) rootView.findViewById(R.id.totalLayout);
        promoCodeLayout = (RelativeLayout) rootView.findViewById(R.id.promoCodeLayout);

        bookingInfoLayout = (LinearLayout) rootView.findViewById(R.id.bookingInfoLayout);
        cardLayout = (LinearLayout) rootView.findViewById(R.id.cardLlayout);

        receiptLayout = (RelativeLayout) rootView.findViewById(R.id.ereceiptLayout);
        titleText = (TextView) rootView.findViewById(R.id.lblTitle);
        receiptNoText = (TextView) rootView.findViewById(R.id.lblReceiptNo);


        firstDetailText = (TextView) rootView.findViewById(R.id.txt1);
        secondDetailText = (TextView) rootView.findViewById(R.id.txt2);
        thirdDetailText = (TextView) rootView.findViewById(R.id.txt3);
        fourthDetailText = (TextView) rootView.findViewById(R.id.txt4);
        fifthDetailText = (TextView) rootView.findViewById(R.id.txt5);
        sixthDetailText = (TextView) rootView.findViewById(R.id.txt6);
        seventhDetailText = (TextView) rootView.findViewById(R.id.txt7);
        eighthDetailText = (TextView) rootView.findViewById(R.id.txt8);
        ninthDetailText = (TextView) rootView.findViewById(R.id.txt9);
        fareLabel = (TextView) rootView.findViewById(R.id.lblTextFare);
        eleventhDetailText = (TextView) rootView.findViewById(R.id.txt11);
        twelfthDetailText = (TextView) rootView.findViewById(R.id.txt12);


        sendEmailButton = (TextView) rootView.findViewById(R.id.lblSendEmail1);


        flatFareLayout = (RelativeLayout) rootView.findViewById(R.id.flatFareLayout);
        flatFareLabel = (TextView) rootView.findViewById(R.id.lblTextFlatFare);
        flatFareText = (TextView) rootView.findViewById(R.id.lblFlatFare);



        firstDetailText.setTypeface(regularFont);
        secondDetailText.setTypeface(regularFont);
        thirdDetailText.setTypeface(regularFont);
        fourthDetailText.setTypeface(regularFont);
        fifthDetailText.setTypeface(regularFont);
        sixthDetailText.setTypeface(regularFont);
        seventhDetailText.setTypeface(regularFont);
        eighthDetailText.setTypeface(regularFont);
        ninthDetailText.setTypeface(regularFont);
        fareLabel.setTypeface(regularFont);
        eleventhDetailText.setTypeface(regularFont);
        sendEmailButton.setTypeface(regularFont);
        twelfthDetailText.setTypeface(regularFont);
        totalText.setTypeface(boldFont);
        titleText.setTypeface(boldFont);
        driverAbnText.setTypeface(regularFont);
        driverIdText.setTypeface(regularFont);
        taxiNoText.setTypeface(regularFont);
        receiptNoText.setTypeface(regularFont);
        startTimeText.setTypeface(regularFont);
        endTimeText.setTypeface(regularFont);
        pickupText.setTypeface(regularFont);
        dropOffText.setTypeface(regularFont);
        cardText.setTypeface(regularFont);
        cardExpiryText.setTypeface(regularFont);
        fareText.setTypeface(regularFont);
        gstText.setTypeface(regularFont);

        // This fragment is the click listener, and onClick filters taps by the button's id.
        sendEmailButton.setOnClickListener(this);


    }

    /**
     * Each row is hidden when its value is empty or zero. The taxi, driver ID and ABN rows are
     * only ever set to GONE here, never back to VISIBLE. Does nothing while receipt is null.
     */
    public void showReceipt() {
        if (receipt != null) {

            if (receipt.getTaxiNo() != null && !receipt.getTaxiNo().equals("")) {
                taxiNoText.setText(receipt.getTaxiNo());
            } else {
                taxiNoLayout.setVisibility(View.GONE);
            }
            if (receipt.getDriverId() != null && !receipt.getDriverId().equals("")) {
                driverIdText.setText(receipt.getDriverId());
            } else {
                driverIdLayout.setVisibility(View.GONE);
            }

            if (receipt.getDriverAbn() != null && !receipt.getDriverAbn().equals("")) {
                driverAbnText.setText(receipt.getDriverAbn());
            } else {
                driverAbnLayout.setVisibility(View.GONE);
            }
            // Start and end times are shown through formatDate, so a value it can't parse appears
            // as received.
            if (receipt.getStartTime().equals("")) {
                startTimeLayout.setVisibility(View.GONE);
            } else {
                startTimeLayout.setVisibility(View.VISIBLE);
                startTimeText.setText(formatDate(receipt.getStartTime()));
            }
            if (receipt.getEndTime().equals("")) {
                endTimeLayout.setVisibility(View.GONE);
            } else {
                endTimeLayout.setVisibility(View.VISIBLE);
                endTimeText.setText(formatDate(receipt.getEndTime()));
            }
            // The promo amount is shown as a deduction: 2.5 becomes "$-2.50". A value of exactly
            // zero hides the row.
            if (receipt.getPromoAmount() == 0) {
                promoCodeLayout.setVisibility(View.GONE);
            } else {
                promoCodeText.setText("$-" + String.format("%.2f", receipt.getPromoAmount()));
                promoCodeLayout.setVisibility(View.VISIBLE);
            }
            // Any casing of "true" hides both address rows, whatever pickup and drop-off contain.
            if (receipt.isAddressHidden().equalsIgnoreCase("true")) {
                pickupLayout.setVisibility(View.GONE);
                dropOffLayout.setVisibility(View.GONE);
            } else {
                if (receipt.getPickup().equals("")) {
                    pickupLayout.setVisibility(View.GONE);
                } else {
                    pickupLayout.setVisibility(View.VISIBLE);
                    pickupText.setText(formatDate(receipt.getPickup()));
                }

                if (receipt.getDropOff().equals("")) {
                    dropOffLayout.setVisibility(View.GONE);
                } else {
                    dropOffLayout.setVisibility(View.VISIBLE);
                    dropOffText.setText(formatDate(receipt.getDropOff()));
                }
            }


            // Only a payment type of "Cash", in any casing, hides the card block. Any other type
            // shows the card type and the last three characters of the number, so
            // "4111111111111234" is shown as "**** **** **** 234".
            if (receipt.getPaymentType().equalsIgnoreCase("Cash")) {
                cardLayout.setVisibility(View.GONE);
            } else {
                cardLayout.setVisibility(View.VISIBLE);
                cardText.setText(receipt.getCardType() + " **** **** **** " + receipt.getCardNumber().substring(receipt.getCardNumber().length() - 3, receipt.getCardNumber().length()));
                cardExpiryText.setText(receipt.getCardExpiry());
            }
            // Only one fare line is shown, picked in the order flat fare, fare, meter fare, with
            // the first non-zero value winning. For example, flat 0, fare 12.3 and meter 15 give
            // the label "FARE" and "$12.30". If all three are zero the row is hidden.
            if (receipt.getFlatFare() != 0) {
                fareLayout.setVisibility(View.VISIBLE);
                fareLabel.setText("FLAT FARE");
                fareText.setText("$" + String.format("%.2f", receipt.getFlatFare()));
            } else if (receipt.getFare() != 0) {
                fareLabel.setText("FARE");
                fareText.setText("$" + String.format("%.2f", receipt.getFare()));
                fareLayout.setVisibility(View.VISIBLE);
            } else if(receipt.getMeterFare()!=0){
                fareLabel.setText("METER FARE");
                fareText.setText("$" + String.format("%.2f", receipt.getMeterFare()));
                fareLayout.setVisibility(View.VISIBLE);
            } else {
                fareLayout.setVisibility(View.GONE);


            }
            // The GST and total rows are hidden only when their value is exactly zero. Other
            // values are formatted to two decimals after a "$".
            if (receipt.getGst() == 0) {
                gstLayout.setVisibility(View.GONE);
            } else {
                gstText.setText("$" + String.format("%.2f", receipt.getGst()));
                gstLayout.setVisibility(View.VISIBLE);
            }
            if (receipt.getTotal() == 0) {
                totalLayout.setVisibility(View.GONE);
            } else {
                totalText.setText("$" + String.format("%.2f", receipt.getTotal()));
                totalLayout.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * Works only when the stored mobile string splits on spaces into exactly three parts.
     * Otherwise it shows a dialog and sends nothing.
     */
    public void sendEmail() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        // Stored mobile number holds "countrycode mobile timestamp"
        String[] array = AppPrefs.getMobileNo(context).split(" ");
        if (array.length == 3) {
            params.add(new BasicNameValuePair("countrycode", array[0]));
            params.add(new BasicNameValuePair("mobile", array[1]));
            // A third part of "nodate" means no timestamp is stored, so that parameter is left
            // out.
            if(!array[2].equals("nodate"))
             params.add(new BasicNameValuePair("timestamp", array[2]));
            if (booking != null)
                params.add(new BasicNameValuePair("refId", booking.getBookingId()));
            params.add(new BasicNameValuePair("email", AppPrefs.getEmail(context)));
            params.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
            // Passing this and SEND_ERECEIPT makes the reply come back to onSuccess, which reports
            // success or failure by the reply's status.
            new HttpPostTask(context, params, RequestCodes.SEND_ERECEIPT_URL, this, RequestCodes.SEND_ERECEIPT, true);
        } else {
            new MessageDialog(context, "", "No Phone Number is added").show();
        }

    }

    /**
     * Unlike sendEmail, this sends refId first and never a timestamp. It needs a booking, so with
     * a null booking nothing is posted and receiptLayout is never made visible by this class.
     */
    public void loadReceipt() {
        if (booking != null) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("refId", booking.getBookingId()));
            String[] code = AppPrefs.getMobileNo(context).split(" ");
            if (code != null && code.length == 3) {
                params.add(new BasicNameValuePair("countrycode", code[0]));
                params.add(new BasicNameValuePair("mobile", code[1]));
                params.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
                // The reply is handled in onSuccess under GET_ERECEIPT.
                new HttpPostTask(context, params, RequestCodes.GET_ERECEIPT_URL, this, RequestCodes.GET_ERECEIPT, true);
            } else {
                new MessageDialog(getActivity(), "", "No Phone Number is added").show();
            }

        }
    }

    /**
     * Converts an ISO-like timestamp with a numeric zone offset, such as yyyy-MM-ddTHH:mm:ss+0800,
     * into dd/MM/yyyy HH:mm.
     */
    public String formatDate(String date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
            // The offset in the input decides the parsed instant. The zone set on the output
            // formatter decides the shown time, so 16:00 at +0000 is shown as 00:00 of the next
            // day in GMT+8.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Date myDate = sdf.parse(date);
            SimpleDateFormat stringDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            stringDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return stringDate.format(myDate);
        } catch (Exception e) {
            // Any failure, including a null or differently shaped input, returns the input
            // unchanged, so callers show the raw text.
            return date;
        }
    }

}
