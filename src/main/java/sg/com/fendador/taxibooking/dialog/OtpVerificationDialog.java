/*
 * Runs phone-number verification by one-time code. The dialog is the TaskCallback for every
 * HttpPostTask it builds, and onSuccess routes replies by requestType: REQUEST_OTP replies only
 * show a message, a true VERIFY_OTP reply saves the user and calls submitPreferences, and the
 * UPDATE_PROFILE step ends the flow. Input arrives through four fields whose watchers step focus
 * forward and back and call checkAndSubmit once all are filled. Both sendVerification and
 * submitPreferences split the same "@@@"-separated profile string from AppPrefs, which must hold
 * at least seven parts when non-empty.
 */
package sg.com.fendador.taxibooking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.async.TaskCallback;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.parser.ApiResponse;
import sg.com.fendador.taxibooking.parser.ResponseParser;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

/**
 * Dialog with four OTP fields. It requests and verifies the code, then pushes the stored
 * notification preferences. The stored user reaches the callback, and the dialog closes, only
 * after that profile update replies, or at once when no preferences are stored.
 */
public class OtpVerificationDialog extends Dialog implements TaskCallback {

    private Context context = null;
    private ViewResultCallback callback = null;
    private String mobile = "", countryCode = "";
    private Handler handler = null;
    private EditText otpField1 = null;
    private EditText otpField2 = null;
    private EditText otpField3 = null;
    private EditText otpField4 = null;
    private TextView verifyButton = null;
    private TextView resendButton = null;
    private LinearLayout layout = null;
    private ImageView closeButton = null;
    /**
     * Epoch milliseconds at construction; the GMT+8 zone given to the Calendar does not change
     * what getTimeInMillis returns.
     */
    public long startTime = 0;
    private int requestCode = 0;
    /**
     * Holds this same dialog; sendVerification passes it to HttpPostTask where the other requests
     * pass this directly.
     */
    private TaskCallback listener = null;

    public OtpVerificationDialog(Context context, int requestCode, ViewResultCallback callback, String mobile, String countryCode) {
        super(context);
        this.context = context;
        handler = new Handler();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        startTime = calendar.getTimeInMillis();
        listener = this;
        this.callback = callback;
        this.mobile = mobile;
        this.requestCode = requestCode;
        this.countryCode = countryCode;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_verification_code);
        // Back presses cannot close the dialog, so it ends through the close icon, which reports a
        // null result, or through the UPDATE_PROFILE step.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setupViews();
        // Blurs the activity behind and forces the soft keyboard open so digits can be typed at
        // once; dismiss hides the keyboard again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void setupViews() {
        // Both fonts are read from assets on every setupViews call, and a missing asset makes
        // createFromAsset throw here.
        Typeface regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
        Typeface heavyFont = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir_Heavy.ttf");

        closeButton = (ImageView) findViewById(R.id.imgClose);
        otpField1 = (EditText) findViewById(R.id.lblText1);
        otpField2 = (EditText) findViewById(R.id.lblText2);
        otpField3 = (EditText) findViewById(R.id.lblText3);
        otpField4 = (EditText) findViewById(R.id.lblText4);
        resendButton = (TextView) findViewById(R.id.lblResendCode);
        verifyButton = (TextView) findViewById(R.id.lblVerify);

        layout = (LinearLayout) findViewById(R.id.layout);

        TextView subtitleView = (TextView) findViewById(R.id.txt2);
        TextView titleView = (TextView) findViewById(R.id.txt1);
        TextView otpLabel = (TextView) findViewById(R.id.lblOTP);
        otpLabel.setVisibility(View.GONE);

        titleView.setTypeface(regularFont);

        // The subtitle joins two string resources with a single space.
        String welcome = context.getString(R.string.enter_mobile1) + " " + context.getString(R.string.enter_mobile2);
        subtitleView.setTypeface(regularFont);
        subtitleView.setText(welcome);

        otpField1.setTypeface(heavyFont);
        otpField2.setTypeface(heavyFont);
        otpField3.setTypeface(heavyFont);
        otpField4.setTypeface(heavyFont);
        resendButton.setTypeface(regularFont);
        verifyButton.setTypeface(regularFont);

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                requestOtp();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result with code 0 tells the caller the dialog closed without a verified
                // user, unlike the stored user passed on success.
                callback.onResult(null, requestCode, 0, null);
                OtpVerificationDialog.this.dismiss();
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                checkAndSubmit();
            }
        });

        // Each field moves focus on input and submits once all four digits are filled
        otpField1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Any character moves focus to the second field; when all four are already
                // non-empty, editing this one submits again at once.
                if (s.length() > 0) otpField2.requestFocus();
                if (allFieldsFilled()) {
                    checkAndSubmit();
                }
            }
        });

        otpField2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A single character deleted from this field moves focus back
                String text = "" + s;
                if (text.equals("") && start == 0 && before == 1 && count == 0) {
                    otpField1.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Focus steps forward on input and back to the first field whenever this field
                // ends up empty, not only after a single backspace.
                if (s.length() > 0) otpField3.requestFocus();
                else otpField1.requestFocus();
                if (allFieldsFilled()) {
                    checkAndSubmit();
                }
            }
        });

        otpField3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = "" + s;
                // Same backspace test as the second field: deleting "7" to leave "" gives start 0,
                // before 1, count 0, and focus steps back to the second field.
                if (text.equals("") && start == 0 && before == 1 && count == 0) {
                    otpField2.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) otpField4.requestFocus();
                else otpField2.requestFocus();
                if (allFieldsFilled()) {
                    checkAndSubmit();
                }
            }
        });

        otpField4.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = "" + s;
                if (text.equals("") && start == 0 && before == 1 && count == 0) {
                    otpField3.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // As the last field, a filled value keeps focus here; only an emptied field steps
                // back to the third.
                if (s.length() == 0) otpField3.requestFocus();
                if (allFieldsFilled()) {
                    checkAndSubmit();
                }
            }
        });
    }

    @Override
    public void onSuccess(Object object, int requestType, int errorCode) {
        // The reply message is shown whatever the status, and a null reply shows nothing; the
        // dialog stays open for the code to be typed.
        if (requestType == RequestCodes.REQUEST_OTP) {
            if (object != null) {
                ApiResponse response = (ApiResponse) object;
                if (response.getStatus().equals("TRUE")) {
                    showDialog("", response.getMessage());
                } else {
                    showDialog("", response.getMessage());
                }
            }
        } else if (requestType == RequestCodes.VERIFY_OTP) {
            if (object != null) {
                ApiResponse response = (ApiResponse) object;
                // Status is matched case-insensitively here, unlike the exact "TRUE" match for
                // REQUEST_OTP.
                if (response.getStatus().equalsIgnoreCase("TRUE")) {
                    FavouriteStore store = new FavouriteStore(context);
                    // The user is stored before the profile update is sent, so the UPDATE_PROFILE
                    // branch can read it back through getUser.
                    store.saveUser(countryCode, mobile, "0", "nodate");
                    submitPreferences();
                } else {
                    showDialog("", response.getMessage());
                }
            } else {
                showDialog("ERROR", "Server Error");
            }
        } else if (requestType == RequestCodes.UPDATE_PROFILE) {
            // The reply object is not read: the stored user goes back to the caller and the dialog
            // closes whatever the reply holds.
            FavouriteStore store = new FavouriteStore(context);
            callback.onResult(store.getUser(), this.requestCode, 0, null);
            dismiss();
        }
    }

    public void sendVerification(String otp) {
        String profile = AppPrefs.getProfileInfo(context);
        boolean comRef = true;
        if (!profile.equals("")) {
            String[] values = profile.split("@@@");
            // The seventh flag, index 6, becomes comRef, the same flag submitPreferences sends as
            // surveyNotification. For example "true@@@false@@@true@@@false@@@false@@@true@@@false"
            // gives comRef false, and with no stored profile comRef stays true. A non-empty
            // profile with fewer than seven parts throws ArrayIndexOutOfBoundsException.
            comRef = values[6].equals("true");
        }

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("countrycode", countryCode));
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("name", AppPrefs.getUserName(context)));
        params.add(new BasicNameValuePair("salutation", AppPrefs.getTitle(context)));
        params.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
        params.add(new BasicNameValuePair("comRef", comRef + ""));
        params.add(new BasicNameValuePair("otp", otp + ""));
        params.add(new BasicNameValuePair("deviceType", "ANDROID"));
        params.add(new BasicNameValuePair("notificationToken", AppPrefs.getDeviceId(context)));
        // The reply returns to onSuccess with VERIFY_OTP as its requestType.
        new HttpPostTask(context, params, RequestCodes.VERIFY_OTP_URL, listener, RequestCodes.VERIFY_OTP, true);
    }

    @Override
    public void onError(String message, int requestType) {
        // A failure at any step only shows the message; nothing further is sent and the dialog
        // stays open for another try.
        showAlert("", message);
    }

    public void showAlert(String title, String message) {
        MessageDialog dialog = new MessageDialog(context, title, message);
        dialog.show();
    }

    public void checkAndSubmit() {
        // Fields are checked in order and the first empty one gets the prompt and focus; with "1",
        // "2", "3", "4" filled, the code sent is "1234".
        if (otpField1.getText().toString().equals("")) {
            showDialog("", "Please enter OTP.");
            otpField1.requestFocus();
        } else if (otpField2.getText().toString().equals("")) {
            showDialog("", "Please enter OTP.");
            otpField2.requestFocus();
        } else if (otpField3.getText().toString().equals("")) {
            showDialog("", "Please enter OTP.");
            otpField3.requestFocus();
        } else if (otpField4.getText().toString().equals("")) {
            showDialog("", "Please enter OTP.");
            otpField4.requestFocus();
        } else {
            String otp = otpField1.getText().toString() + otpField2.getText().toString() + otpField3.getText().toString() + otpField4.getText().toString();
            sendVerification(otp);
        }
    }

    public void showDialog(String title, String message) {
        MessageDialog dialog = new MessageDialog(context, title, message);
        dialog.show();
    }

    public boolean allFieldsFilled() {
        // True only when none of the four fields is empty; the watchers use it to decide whether
        // to submit.
        if (!otpField1.getText().toString().equals("") && !otpField2.getText().toString().equals("") && !otpField3.getText().toString().equals("") && !otpField4.getText().toString().equals("")) {
            return true;
        }
        return false;
    }

    public void requestOtp() {
        // When checkRateLimit refuses, no request is sent and the wait time from the stored config
        // is shown instead.
        boolean isAllow = BookingUtils.checkRateLimit(context);
        if (isAllow) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", mobile));
            params.add(new BasicNameValuePair("countrycode", countryCode));
            params.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
            params.add(new BasicNameValuePair("deviceType", "Android"));
            new HttpPostTask(context, params, RequestCodes.REQUEST_OTP_URL, this, RequestCodes.REQUEST_OTP, true);
        } else {
            // otpRetryMinutes must be an integer string, or parseInt throws NumberFormatException;
            // "5" gives "Please try again after 5 minutes."
            int rate = Integer.parseInt(ResponseParser.parseConfig(AppPrefs.getConfig(context)).getOtpRetryMinutes());
            showDialog("", "OTP request is over limit.  Please try again after " + rate + " minutes.");
        }
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard the window forces visible, using the fourth field's token to identify
        // this dialog's window.
        imm.hideSoftInputFromWindow(otpField4.getWindowToken(), 0);
        super.dismiss();
    }

    public void submitPreferences() {
        String profile = AppPrefs.getProfileInfo(context);
        // With no stored profile nothing is sent, and the user is returned and the dialog closed
        // at once, as the UPDATE_PROFILE reply would.
        if (!profile.equals("")) {
            // Notification preferences are stored as "@@@"-separated flags
            String[] values = profile.split("@@@");
            // Stored order is news push, email, SMS, then the same three for third parties, then
            // the feedback flag at index 6. The request lists them as email, SMS, push, so an
            // index slip here would silently swap preferences.
            boolean newsPush = values[0].equals("true");
            boolean newsEmail = values[1].equals("true");
            boolean newsSms = values[2].equals("true");
            boolean thirdPartyPush = values[3].equals("true");
            boolean thirdPartyEmail = values[4].equals("true");
            boolean thirdPartySms = values[5].equals("true");
            boolean feedBackNotification = values[6].equals("true");

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", mobile));
            params.add(new BasicNameValuePair("countrycode", countryCode));
            params.add(new BasicNameValuePair("name", AppPrefs.getUserName(context)));
            params.add(new BasicNameValuePair("salutation", AppPrefs.getTitle(context)));
            params.add(new BasicNameValuePair("email", AppPrefs.getEmail(context)));
            params.add(new BasicNameValuePair("newsEmail", newsEmail + ""));
            params.add(new BasicNameValuePair("newsSMS", newsSms + ""));
            params.add(new BasicNameValuePair("newsPush", newsPush + ""));
            params.add(new BasicNameValuePair("thirdpartyEmail", thirdPartyEmail + ""));
            params.add(new BasicNameValuePair("thirdpartySMS", thirdPartySms + ""));
            params.add(new BasicNameValuePair("thirdpartyPush", thirdPartyPush + ""));
            params.add(new BasicNameValuePair("surveyNotification", feedBackNotification + ""));
            params.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
            // Its reply reaches the UPDATE_PROFILE branch of onSuccess, which returns the stored
            // user and dismisses.
            new HttpPostTask(context, params, RequestCodes.UPDATE_PROFILE_URL, this, RequestCodes.UPDATE_PROFILE, true);
        } else {
            // Passing null is harmless because that branch never reads the object.
            onSuccess(null, RequestCodes.UPDATE_PROFILE, 0);
        }
    }
}
