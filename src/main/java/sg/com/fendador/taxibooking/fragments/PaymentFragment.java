package sg.com.fendador.taxibooking.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.CreditCard;
import sg.com.fendador.taxibooking.CustomView.BlurHelper;
import sg.com.fendador.taxibooking.CustomView.CustomEditText;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.async.TaskCallback;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.dialog.CvvDialog;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.dialog.PaymentDialog;
import sg.com.fendador.taxibooking.dialog.WhereDriverDialog;
import sg.com.fendador.taxibooking.parser.ApiResponse;
import sg.com.fendador.taxibooking.parser.BookingInfo;
import sg.com.fendador.taxibooking.parser.BookingHistoryItem;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

/**
 * The PaymentFragment class allows user to pay for his to rides and navigate
 * between different screens
 */
@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
public class PaymentFragment extends BaseFragment {
    View rootView;
    Context context;
    /**
     * Dialog telling where the driver ID is shown
     */
    private WhereDriverDialog whereDriverDialog;
    /**
     * View to show Line1Text in the payment screen
     */
    private TextView line1Text;
    /**
     * View to show Line2Text in the payment screen
     */
    private TextView line2Text;
    /**
     * View to show Line3Text in the payment screen
     */
    private TextView line3Text;
    /**
     * View to show makepayment label in the payment screen
     */
    private TextView makePaymentLabel;
    /**
     * View to show info icon in the payment screen for the flat fare information
     */
    private ImageView infoIcon;
    /**
     * View to show blur layout for the flat fare information
     */
    private RelativeLayout blurLayout;
    /**
     * View to show layout for the flat fare
     */
    private RelativeLayout flatFareLayout;
    /**
     * View to show layout for the final amount
     */
    private TextView finalAmountText;
    /**
     *  Booking information passed in the arguments
     */
    BookingInfo bookingInfo;
    /**
     * Runnable that checks the saved card with the server before paying.
     */
    Runnable cvvCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // The card stored under AppPrefs.getDeleteCard must exist and have a non-empty
            // reference, otherwise nothing is sent and no message is shown. This runnable is the
            // first step of a payment: it asks the server whether the card needs a CVV before
            // payRunnable runs.
            CreditCard card = AppPrefs.getDeleteCard(context);
            if (card != null) {
                if (!card.getCardRef().equals("")) {
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
                    nameValuePairs.add(new BasicNameValuePair("cardRef", card.getCardRef()));
                    String mobile = AppPrefs.getMobileNo(context);
                    // The stored mobile number must split into exactly three space-separated
                    // parts. For "A B C", A is sent as countrycode and B as mobile, and C is not
                    // sent. Trailing empty parts are dropped by split, so "A B " gives two parts
                    // and shows the dialog instead.
                    String[] strNo = mobile.split(" ");

                    if (strNo != null && strNo.length == 3) {
                        nameValuePairs.add(new BasicNameValuePair("countrycode", strNo[0]));
                        nameValuePairs.add(new BasicNameValuePair("mobile", strNo[1]));
                        // The CHECK_CVV request code routes the reply to the CHECK_CVV branch of
                        // onSuccess. That branch either pays straight away or asks for a CVV
                        // first.
                        cvvCheckTask = new HttpPostTask(context, nameValuePairs, RequestCodes.URL_CHECK_CVV, taskListener, RequestCodes.CHECK_CVV, true);
                    } else {
                        MessageDialog tempDialog = new MessageDialog(getActivity(), "", "No Phone Number is added");
                        tempDialog.show();
                    }
                }
            }
        }

    };

    /**
     * Runnable that posts the saved card and mobile number to the server.
     */
    Runnable cardPaymentRunnable = new Runnable() {
        @Override
        public void run() {
            // Same card and phone checks as cvvCheckRunnable. This one posts only the device
            // id, card reference and phone number to URL_CARD_PAYMENT, with no amount, driver id
            // or CVV.
            CreditCard card = AppPrefs.getDeleteCard(context);
            if (card != null) {
                if (!card.getCardRef().equals("")) {
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
                    nameValuePairs.add(new BasicNameValuePair("cardRef", card.getCardRef()));
                    String mobile = AppPrefs.getMobileNo(context);
                    String[] strNo = mobile.split(" ");

                    if (strNo != null && strNo.length == 3) {
                        nameValuePairs.add(new BasicNameValuePair("countrycode", strNo[0]));
                        nameValuePairs.add(new BasicNameValuePair("mobile", strNo[1]));
                        cardPaymentTask = new HttpPostTask(context, nameValuePairs, RequestCodes.URL_CARD_PAYMENT, taskListener, RequestCodes.CARD_PAYMENT, true);
                    } else {
                        MessageDialog tempDialog = new MessageDialog(getActivity(), "", "No Phone Number is added");
                        tempDialog.show();
                    }
                }
            }

        }
    };
    /**
     * Runnable that sends the payment for the ride with the driver id, cvv and card information.
     */
    Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            // Final step of a payment, posted either after the CVV check passes or after a CVV is
            // entered in CvvDialog. cvv is still "" when the check passed without a dialog.
            CreditCard card = AppPrefs.getDeleteCard(context);
            if (card != null) {
                if (!card.getCardRef().equals("")) {
                    String amount = amountInput.getText().toString();
                    // The amount sent is finalAmount, not the raw text. The Done listener in
                    // setupViews computes it from the typed amount, with the promo taken off and
                    // floored at 0, even when the keyboard was not closed with Done.
                    amountInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    amount = String.valueOf(finalAmount);
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    String mobile = AppPrefs.getMobileNo(context);
                    String[] strNo = mobile.split(" ");

                    if (strNo != null && strNo.length == 3) {
                        nameValuePairs.add(new BasicNameValuePair("countrycode", strNo[0]));
                        nameValuePairs.add(new BasicNameValuePair("mobile", strNo[1]));
                        nameValuePairs.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
                        nameValuePairs.add(new BasicNameValuePair("driverID", driverIdInput.getText().toString()));
                        nameValuePairs.add(new BasicNameValuePair("cvv", cvv));
                        nameValuePairs.add(new BasicNameValuePair("cardRef", card.getCardRef()));
                        // promoAmt is always sent, as "0" when there is no promo.
                        nameValuePairs.add(new BasicNameValuePair("promoAmt", (promoAmount != null && !promoAmount.equals("")) ? promoAmount : "0"));
                        // For a flat fare the typed amount is ignored and the fare minus the promo,
                        // floored at 0, is sent. For example, a flat fare of 30 with a promo of "5"
                        // sends 25.0.
                        // If promoAmount does not parse, the exception is swallowed, no amount
                        // pair is added, and the request is still posted.
                        if (bookingInfo != null && bookingInfo.getFlatFare() > 0) {
                            if (promoAmount != null && !promoAmount.equals("")) {
                                try {
                                    double actualAmount = Math.max(0, bookingInfo.getFlatFare() - Double.valueOf(promoAmount));
                                    nameValuePairs.add(new BasicNameValuePair("amount", actualAmount + ""));
                                } catch (Exception e) {
                                }
                            } else
                                nameValuePairs.add(new BasicNameValuePair("amount", bookingInfo.getFlatFare() + ""));
                        } else
                            nameValuePairs.add(new BasicNameValuePair("amount", amount));

                        amountPaymentTask = new HttpPostTask(context, nameValuePairs, RequestCodes.URL_PAYMENT, taskListener, RequestCodes.PAYMENT, true);
                    } else {
                        MessageDialog tempDialog = new MessageDialog(getActivity(), "", "No Phone Number is added");
                        tempDialog.show();
                    }
                }
            }
        }
    };
    /**
     * Handler Object to perform runnables.
     */
    private Handler handler;
    /**
     * Callback: Interface implemented by Fragment and dialogs to get the
     * onSuccess event of the asynctask.
     */
    private TaskCallback taskListener;
    /**
     * Httppostask to perform payment operation.
     */
    private HttpPostTask amountPaymentTask;

    /**
     * ViewResultCallback object to get the result of the dialog object
     */
    private ViewResultCallback resultListener;
    /**
     * String to store the paymentType.
     */
    private String paymentType;
    /**
     * String to store the cvv string.
     */
    private String cvv = "";
    /**
     * CustomEditText for entering amount
     */
    private CustomEditText amountInput;
      /**
      * TextView showing the promo code discount
       */
    private TextView promoCodeValue;
    /**
     * EditText for entering Driver Id
     */
    private EditText driverIdInput;
    /**
     * String to store the promo Amount string.
     */
    String promoAmount;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    RelativeLayout promoCodeLayout;
    double finalAmount;
    private TextView flatFareValue;
    private TextView flatFareLabel;
    private RelativeLayout amountTextLayout;
    /**
     * HttpPostTask for the operation through mobile no and credit card information.
     */
    private HttpPostTask cardPaymentTask;
    /**
     * Custom Dialog for the DriverCVV.
     */
    private CvvDialog cvvDialog;
    /**
     * Custom Dialog for the payment information.
     */
    private PaymentDialog receiptDialog;
    /**
     * HttpPostTask for the card check through mobile no and credit card information.
     */
    private HttpPostTask cvvCheckTask;

    public PaymentFragment() {

    }

    public PaymentFragment(String paymentType) {
        this.paymentType = paymentType;
    }

    @Override
    public void onResume() {
        super.onResume();
        setDayNightBackground(true);
        setHeaderBackground(true);
        setMenuVisible(true);
        setDayNightTop(false);
        // Payment types whose page index is 1 open page 1; all others, including a null
        // paymentType, open page 2.
        if (paymentType != null && getTabStackSize(paymentType) == 1) {
            openPage(1, 0, "Pay for your Taxi", false);
        } else {
            openPage(2, 0, "Pay for your Taxi", false);
        }
        // With no saved card there is nothing to pay with. Page-1 types reopen their own screen.
        // Other types leave this fragment and go to card registration in CreditCardWebFragment.
        if (AppPrefs.getDeleteCard(context) == null) {
            if (paymentType != null && getTabStackSize(paymentType) == 1) {
                popToRootFragment();
                openScreen(paymentType, null);
            } else {
                goBack();
                navigateTo(paymentType, new CreditCardWebFragment(paymentType), true, true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard using the driver id field's window token.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(driverIdInput.getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        resultListener = this;
        handler = new Handler();
        whereDriverDialog = new WhereDriverDialog(context, ActionCodes.FLAT_FARE_INFO, this);
        taskListener = this;
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir_Heavy.ttf");
        setActivity(getActivity());
        // The view is inflated and bookingInfo and promoAmount are read only on the first call.
        // Later calls reuse rootView and detach it from its old parent, since a view with a parent
        // cannot be attached again.
        if (rootView == null) {
            if (getArguments() != null) {
                bookingInfo = (BookingInfo) getArguments().getSerializable("bookingInfo");
                promoAmount = bookingInfo.getPromoAmount();
            }
            rootView = inflater.inflate(R.layout.payfor_taxi, null);
            setupViews();
            trackScreen("Pay for your Taxi");
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onSuccess(Object object, int resultCode, int flag) {
        if (resultCode == RequestCodes.PAYMENT) {
            if (object != null) {
                ApiResponse apiResponse = (ApiResponse) object;
                if (receiptDialog == null || !receiptDialog.isShowing()) {
                    receiptDialog = new PaymentDialog(context, apiResponse, ActionCodes.PAYMENT_RECEIPT, this);
                    receiptDialog.show();
                }
            } else
                showMessageDialog("", "Error in payment");
        } else if (resultCode == RequestCodes.CHECK_CVV) {
            if (object != null) {
                ApiResponse apiResponse = (ApiResponse) object;
                // Status is compared case-insensitively, so "true" and "TRUE" both skip the CVV
                // dialog. The isShowing guard keeps a second CvvDialog from stacking on one
                // already open.
                if (apiResponse.getStatus().toUpperCase().equals("TRUE")) {
                    runPayment();
                } else {
                    if (cvvDialog == null || !cvvDialog.isShowing()) {
                        cvvDialog = new CvvDialog(context, resultListener, ActionCodes.CVV_ENTERED);
                        cvvDialog.show();
                    }
                }
            } else
                showMessageDialog("", "Error in Checking CVV");
        } else
            super.onSuccess(object, resultCode, flag);
    }

    @Override
    public void onResult(Object object, int resultCode, int flag, View action) {
        if (resultCode == ActionCodes.PAYMENT_BACK) {
            goBack();
        } else if (resultCode == ActionCodes.CVV_ENTERED) {
            // The entered CVV is kept in the field so payRunnable can read it when the handler
            // runs it.
            cvv = object.toString();
            handler.post(payRunnable);

        } else if (resultCode == ActionCodes.PAYMENT_RECEIPT) {
            // The receipt dialog reports back with a result value. An ApiResponse means the
            // payment went through: the booking is reset and the e-receipt opens. "DriverIDWrong"
            // clears the driver id for re-entry. "CVV-FRAUD" drops the stored CVV and asks again.
            // "close" leaves the screen. Any other value sends the user to CreditCardFragment.
            if (object != null) {
                if (object instanceof ApiResponse) {
                    popFragment();
                    ApiResponse apiResponse = (ApiResponse) object;
                    navigateTo(paymentType, new EReceiptFragment(new BookingHistoryItem(apiResponse.getResult()), paymentType), true, true);
                } else if (object.toString().equals("DriverIDWrong")) {
                    driverIdInput.setText("");
                    driverIdInput.requestFocus();
                } else if (object.toString().equals("CVV-FRAUD")) {
                    cvv = "";
                    if (cvvDialog == null || !cvvDialog.isShowing()) {
                        cvvDialog = new CvvDialog(context, resultListener, ActionCodes.CVV_ENTERED);
                        cvvDialog.show();
                    }
                } else if (object.toString().equals("close")) {
                    // When this screen was reached from card registration, closing goes to the
                    // Booking screen rather than back.
                    if(paymentType!=null && paymentType.equals("Register Credit Card")){
                        popToRootFragment();
                        openScreen("Booking", null);
                    }
                    else {
                        goBack();
                    }
                } else {
                    navigateTo(paymentType, new CreditCardFragment(paymentType), false, true);
                }
            }
        } else if (resultCode == ActionCodes.FLAT_FARE_INFO) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    setMenuVisible(true);
                    if (blurLayout != null) {
                        blurLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else
            super.onResult(object, resultCode, flag, action);

    }

    public void setupViews() {
        line1Text = (TextView) rootView.findViewById(R.id.txt1);
        line2Text = (TextView) rootView.findViewById(R.id.txt2);
        line3Text = (TextView) rootView.findViewById(R.id.txt3);
        makePaymentLabel = (TextView) rootView.findViewById(R.id.lblMakePayment);
        infoIcon = (ImageView) rootView.findViewById(R.id.imgInfo);
        amountInput = (CustomEditText) rootView.findViewById(R.id.txtAmount);
        driverIdInput = (EditText) rootView.findViewById(R.id.txtDriverID);
        blurLayout = (RelativeLayout) rootView.findViewById(R.id.bgblurLayout);
        promoCodeLayout = (RelativeLayout) rootView.findViewById(R.id.payPromoCodeLayout);
        promoCodeValue = (TextView) rootView.findViewById(R.id.lblPromoCodeValue);
        finalAmountText = (TextView) rootView.findViewById(R.id.lblFinalAmount);
        flatFareLayout = (RelativeLayout) rootView.findViewById(R.id.flatFareLayout);
        flatFareValue = (TextView) rootView.findViewById(R.id.lblFlatFare);
        flatFareLabel = (TextView) rootView.findViewById(R.id.lblTextFlatFare);
        amountTextLayout = (RelativeLayout) rootView.findViewById(R.id.amountTextLayout1);
        line1Text.setTypeface(regularTypeface);
        flatFareValue.setTypeface(regularTypeface);
        flatFareLabel.setTypeface(boldTypeface);
        line2Text.setTypeface(regularTypeface);
        line3Text.setTypeface(regularTypeface);
        makePaymentLabel.setTypeface(regularTypeface);
        amountInput.setTypeface(regularTypeface);
        driverIdInput.setTypeface(regularTypeface);
        // AmountFilter(7, 2) allows at most 7 digits before the point and 2 after.
        amountInput.setFilters(new InputFilter[]{new AmountFilter(7, 2)});
        infoIcon.setOnClickListener(this);
        makePaymentLabel.setOnClickListener(this);
        // The promo row is shown only for a non-empty promoAmount, formatted as a discount. For
        // example, "5" shows "-$5.00".
        if(promoAmount!=null && !promoAmount.contentEquals("")) {
            promoCodeLayout.setVisibility(View.VISIBLE);
            promoCodeValue.setText(String.format("-$%.2f", Double.parseDouble(promoAmount)));
        } else{
            promoCodeLayout.setVisibility(View.GONE);
        }
        // On Done, the amount typed minus the promo is computed and floored at 0. For example,
        // 25.50 with promo "5" shows $20.50, and 3 with promo "5" shows $0.00. An empty field
        // leaves finalAmount and the label unchanged. The leading "0" lets a lone point, which the
        // filter allows, read as 0.
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                    handled = true;
                    if (!amountInput.getText().toString().contentEquals("")) {
                        finalAmount = Double.valueOf("0" + amountInput.getText().toString());
                        if (promoAmount != null && !promoAmount.contentEquals(""))
                            finalAmount -=  Double.valueOf(promoAmount);
                        if (finalAmount < 0)
                            finalAmount = 0;
                        finalAmountText.setText(String.format("$%.2f", finalAmount));
                    }

                }
                return handled;
            }
        });
        // Same calculation as the Done handler, so finalAmount is also updated when the keyboard
        // is closed by a key instead of Done.
        amountInput.setKeyImeChangeListener(new CustomEditText.KeyImeChangeListener() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                if (!amountInput.getText().toString().contentEquals("")) {
                    finalAmount = Double.valueOf("0" + amountInput.getText().toString());
                    if (promoAmount != null && !promoAmount.contentEquals(""))
                        finalAmount -= Double.valueOf(promoAmount);
                    if (finalAmount < 0)
                        finalAmount = 0;
                    finalAmountText.setText(String.format("$%.2f", finalAmount));
                }
            }
        });
        // With a flat fare, the amount field is hidden and the total is the fare minus any promo,
        // floored at 0. For example, a fare of 30 with promo "5" shows $25.00.
        if (bookingInfo != null && bookingInfo.getFlatFare() > 0) {
            flatFareLayout.setVisibility(View.VISIBLE);
            amountTextLayout.setVisibility(View.GONE);
            if (promoAmount != null && !promoAmount.contentEquals(""))  {
                double actualAmount = Math.max(0, bookingInfo.getFlatFare() - Double.valueOf(promoAmount));
                finalAmountText.setText(String.format("$%.2f", actualAmount));
            }
            else {
                finalAmountText.setText(String.format("$%.2f", bookingInfo.getFlatFare()));
            }
            flatFareValue.setText(String.format("$%.2f", bookingInfo.getFlatFare()));
        } else {
            flatFareLayout.setVisibility(View.GONE);
            amountTextLayout.setVisibility(View.VISIBLE);
        }
    }

    public void runPayment() {
        handler.post(payRunnable);
    }

    public void checkCvv() {
        handler.post(cvvCheckRunnable);
    }

    @Override
    public void onClick(View v) {
        // Paying needs a driver id, plus either a flat fare or a typed amount. Valid input starts
        // the CVV check rather than paying directly.
        if (makePaymentLabel.getId() == v.getId()) {
            if (driverIdInput.getText().toString().equals(""))
                showMessageDialog("", "Please enter Drivers ID .");
            else if ((bookingInfo != null && bookingInfo.getFlatFare() > 0) || !amountInput.getText().toString().equals(""))
                checkCvv();
            else
                showMessageDialog("", "Please enter amount to pay Driver.");
        } else if (infoIcon.getId() == v.getId()) {
            // A snapshot of the screen is scaled to 70% before blurring with radius 6. For
            // example, 1080x1920 becomes 756x1344, which is less work for the blur.
            // setMenuVisible(false) and the blurred backdrop are applied only if every bitmap step
            // returned a result.
            if (!whereDriverDialog.isShowing()) {
                whereDriverDialog.show();
                View contentView = getContentView();
                if (contentView != null) {
                    contentView.setDrawingCacheEnabled(true);
                    contentView.buildDrawingCache(true);
                    Bitmap bm = Bitmap.createBitmap(contentView.getDrawingCache());
                    if (bm != null) {
                        contentView.setDrawingCacheEnabled(false);
                        Bitmap inBm = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * 0.7), (int) (bm.getHeight() * 0.7), true);
                        if (inBm != null) {
                            Bitmap outBm = BlurHelper.blur(context, inBm, 6);
                            if (outBm != null) {
                                blurLayout.setBackgroundDrawable(new BitmapDrawable(outBm));
                                blurLayout.setVisibility(View.VISIBLE);
                                setMenuVisible(false);
                            }
                        }
                    }
                }
            }
        } else
            super.onClick(v);
    }

    /**
     * Limits amount input to a number with up to `before` integer digits and `after` decimals.
     */
    public class AmountFilter implements InputFilter {
        Pattern pattern;

        public AmountFilter(int before, int after) {
            // The pattern is tested against the text before the edit, so the limits are one less
            // than allowed: each accepted edit may add one more character. With (7, 2), "123456"
            // accepts a seventh digit, and "1234567" then rejects further input. Likewise "12.3"
            // accepts one more digit, but "12.34" does not. The empty "||" alternative lets an
            // empty field match, and "(\\.)?" allows a lone point.
            pattern = Pattern.compile("[0-9]{0," + (before - 1) + "}+((\\.[0-9]{0," + (after - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            Matcher matcher = pattern.matcher(dest);
            // Returning "" replaces the edit with nothing, so additions are refused. Deletions
            // still work, because the deleted range is already replaced by "". Returning null
            // keeps the edit as typed.
            if (!matcher.matches())
                return "";
            return null;
        }
    }
}
