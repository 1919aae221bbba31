/*
 * Shows a full-screen, non-cancelable dialog that collects a dial code and a mobile number, checks
 * them locally, and asks the server to send a one-time code. Submitting strips one leading zero,
 * applies an 8-digit rule for code "65", and rejects numbers already in FavouriteStore before
 * sendOtpRequest posts the form. The reply comes back to onSuccess under RequestCodes.SEND_OTP.
 * There the error code or status decides whether to save the user and report back, show
 * BannedDialog, open OtpVerificationDialog, or show an alert. Tapping the code field opens
 * CountryListDialog, whose choice returns through onResult with ActionCodes.COUNTRY_PICKER.
 */
package sg.com.fendador.taxibooking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.async.TaskCallback;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.parser.ApiResponse;
import sg.com.fendador.taxibooking.parser.ContactRecord;
import sg.com.fendador.taxibooking.parser.Country;
import sg.com.fendador.taxibooking.util.BookingUtils;

/**
 * Acts as its own click listener, its own HTTP task callback and the callback for the country
 * picker. The caller's ViewResultCallback is told the outcome only on close or on a direct "1"
 * reply; other outcomes go on in BannedDialog or OtpVerificationDialog.
 */
public class MobileNumberDialog extends Dialog implements View.OnClickListener, TaskCallback, ViewResultCallback {
	private LinearLayout backgroundLayout;
	private ImageView closeButton;
	private EditText mobileInput;
	private TextView countryCodeView;
	private TextView submitButton;
	/**
	 * Caller's callback; it is also passed on to OtpVerificationDialog so the later step reports
	 * to the same receiver.
	 */
	private ViewResultCallback listener;
	/**
	 * Built once in the constructor by loadCountries and handed as is to CountryListDialog; the
	 * click handler checks it for null before opening the picker.
	 */
	private List<Country> countries;
	private Typeface typeface = null;
	/**
	 * Kept so a second server reply cannot stack another OTP dialog while one is still showing.
	 */
	private OtpVerificationDialog otpDialog;
	/**
	 * Echoed back as the action code in every onResult call to listener, so the caller can tell
	 * which request this dialog served.
	 */
	private int requestCode;
	private Context context;
	/**
	 * The same object as this, kept in a field so sendOtpRequest can pass it as the TaskCallback
	 * for the post task.
	 */
	private TaskCallback selfListener = this;
	
	/**
	 * The order of steps matters: the window feature is requested before the content view is set,
	 * and initViews runs last because it looks up views that exist only after setContentView.
	 */
	public MobileNumberDialog(Context _context, int _requestCode, final ViewResultCallback _listener) {
		super(_context);
		context = _context;
		listener = _listener;
		requestCode = _requestCode;
		// Android only accepts window features before content is added, so this must stay ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_add_new_mobile);
		// Back presses and outside taps do not close the dialog, so the close button is the only
		// way out that notifies listener.
		setCancelable(false);
		loadCountries();
		// A color of 0 is fully transparent, so only the layout's own background shows; with the
		// full-screen size set next, the layout covers the whole window.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		initViews();
	}	
	
	/**
	 * Fills countries with a fixed table: display name, dial code, two-letter code, and a fourth
	 * field equal to the dial code in every entry. Several entries share a dial code, for example
	 * Canada and United States both use "1". So the picker's choice matters only for the code
	 * copied into countryCodeView, not for which country was picked.
	 */
	public void loadCountries() {
		countries = new ArrayList<Country>();
		
		countries.add(new Country("Afghanistan", "93", "AF", "93"));
		countries.add(new Country("Albania", "355", "AL", "355"));
		countries.add(new Country("Algeria", "213", "DZ", "213"));
		countries.add(new Country("Andorra", "376", "AD", "376"));
		countries.add(new Country("Angola", "244", "AO", "244"));
		countries.add(new Country("Antigua and Barbuda", "1268", "AG", "1268"));
		countries.add(new Country("Argentina", "54", "AR", "54"));
		countries.add(new Country("Armenia", "374", "AM", "374"));
		countries.add(new Country("Aruba", "297", "AW", "297"));
		countries.add(new Country("Australia", "61", "AU", "61"));
		countries.add(new Country("Austria", "43", "AT", "43"));
		countries.add(new Country("Azerbaijan", "994", "AZ", "994"));
		countries.add(new Country("Bahrain", "973", "BH", "973"));
		countries.add(new Country("Bangladesh", "880", "BD", "880"));
		countries.add(new Country("Belarus", "375", "BY", "375"));
		countries.add(new Country("Belgium", "32", "BE", "32"));
		countries.add(new Country("Belize", "501", "BZ", "501"));
		countries.add(new Country("Benin", "229", "BJ", "229"));
		countries.add(new Country("Bhutan", "975", "BT", "975"));
		countries.add(new Country("Bosnia and Herzegovina", "387", "BA", "387"));
		countries.add(new Country("Botswana", "267", "BW", "267"));
		countries.add(new Country("Brazil", "55", "BR", "55"));
		countries.add(new Country("Bulgaria", "359", "BG", "359"));
		countries.add(new Country("Burkina Faso", "226", "BF", "226"));
		countries.add(new Country("Burundi", "257", "BI", "257"));
		countries.add(new Country("Cambodia", "855", "KH", "855"));
		countries.add(new Country("Cameroon", "237", "CM", "237"));
		// Only getDialCode is read back (in onResult), so this entry and the "1" entry for United
		// States give the same submitted value.
		countries.add(new Country("Canada", "1", "CA", "1"));
		countries.add(new Country("Cape Verde", "238", "CV", "238"));
		countries.add(new Country("Central African Republic", "236", "CF", "236"));
		countries.add(new Country("Chad", "235", "TD", "235"));
		countries.add(new Country("Chile", "56", "CL", "56"));
	    countries.add(new Country("China", "86", "CN", "86"));
		countries.add(new Country("Christmas Island", "61", "CX", "61"));
		countries.add(new Country("Colombia", "57", "CO", "57"));
		countries.add(new Country("Comoros", "269", "KM", "269"));
		countries.add(new Country("Congo", "242", "CG", "242"));
		countries.add(new Country("Cook Islands", "682", "CK", "682"));
		countries.add(new Country("Costa Rica", "506", "CR", "506"));
	    countries.add(new Country("Croatia", "385", "HR", "385"));
		countries.add(new Country("Cuba", "53", "CU", "53"));
		countries.add(new Country("Czech Republic", "420", "CZ", "420"));
		countries.add(new Country("Denmark", "45", "DK", "45"));
		countries.add(new Country("Djibouti", "253","DJ", "253"));
	    countries.add(new Country("Ecuador", "593", "EC", "593"));
		countries.add(new Country("Egypt", "20", "EG", "20"));
	    countries.add(new Country("El Salvador", "503", "SV", "503"));
		countries.add(new Country("Equatorial Guinea", "240", "GQ", "240"));
		countries.add(new Country("Estonia", "372", "EE", "372"));
		countries.add(new Country("Ethiopia", "251", "ET", "251"));
		countries.add(new Country("Faroe Islands", "298", "FO", "298"));
		countries.add(new Country("Fiji", "679", "FJ", "679"));
	    countries.add(new Country("Finland", "358", "FI", "358"));
	    countries.add(new Country("France", "33", "FR", "33"));
		countries.add(new Country("French Guiana", "594", "GF", "594"));
		countries.add(new Country("French Polynesia", "689", "PF", "689"));
		countries.add(new Country("Gabon", "241", "GA", "241"));
		countries.add(new Country("Gambia", "220", "GM", "220"));
	    countries.add(new Country("Georgia", "995", "GE", "995"));
		countries.add(new Country("Germany", "49", "DE", "49"));
	    countries.add(new Country("Ghana", "233", "GH", "233"));
		countries.add(new Country("Gibraltar", "350", "GI", "350"));
		countries.add(new Country("Greece", "30", "GR", "30"));
		countries.add(new Country("Greenland", "299", "GL", "299"));
		countries.add(new Country("Guadeloupe", "590", "GP", "590"));
		countries.add(new Country("Guatemala", "502", "GT", "502"));
	    countries.add(new Country("Guinea", "224", "GN", "224"));
		countries.add(new Country("Guinea-Bissau", "245", "GW", "245"));
		countries.add(new Country("Guyana", "595", "GY", "595"));
		countries.add(new Country("Haiti", "509", "HT", "509"));
		countries.add(new Country("Honduras", "504", "HN", "504"));
		countries.add(new Country("Hungary", "36", "HU", "36"));
		countries.add(new Country("Iceland", "354", "IS", "354"));
		countries.add(new Country("India", "91", "IN", "91"));
		countries.add(new Country("Indonesia", "62", "ID", "62"));
		countries.add(new Country("Iraq", "964", "IQ", "964"));
		countries.add(new Country("Ireland", "353", "IE", "353"));
	    countries.add(new Country("Israel", "972", "IL", "972"));
		countries.add(new Country("Italy", "39", "IT", "39"));
		countries.add(new Country("Japan", "81", "JP", "81"));
		countries.add(new Country("Jordan", "962", "JO", "962"));
		countries.add(new Country("Kenya", "254", "KE", "254"));
		countries.add(new Country("Kiribati", "686", "KI", "686"));
		countries.add(new Country("Kuwait", "965", "KW", "965"));
		countries.add(new Country("Kyrgyzstan", "996", "KG", "996"));
		countries.add(new Country("Latvia", "371", "LV", "371"));
		countries.add(new Country("Lebanon", "961", "LB", "961"));
		countries.add(new Country("Lesotho", "266", "LS", "266"));
		countries.add(new Country("Liberia", "231", "LR", "231"));
		countries.add(new Country("Liechtenstein", "423", "LI", "423"));
		countries.add(new Country("Lithuania", "370", "LT", "370"));
	    countries.add(new Country("Luxembourg", "352", "LU", "352"));
	    countries.add(new Country("Madagascar", "261", "MG", "261"));
		countries.add(new Country("Malawi", "265", "MW", "265"));
		countries.add(new Country("Malaysia", "60", "MY", "60"));
		countries.add(new Country("Maldives", "960", "MV", "960"));
		countries.add(new Country("Mali", "223", "ML", "223"));
		countries.add(new Country("Malta", "356", "MT", "356"));
		countries.add(new Country("Martinique", "596", "MQ", "596"));
		countries.add(new Country("Mauritania", "222", "MR", "222"));
		countries.add(new Country("Mauritius", "230", "MU", "230"));
	    countries.add(new Country("Mayotte", "262", "YT", "262"));
	    countries.add(new Country("Mexico", "52", "MX", "52"));
		countries.add(new Country("Monaco", "377", "MC", "377"));
		countries.add(new Country("Mongolia", "976", "MN", "976"));
		countries.add(new Country("Montenegro", "382", "ME", "382"));
		countries.add(new Country("Montserrat", "1664", "MS", "1664"));
		countries.add(new Country("Morocco", "212", "MA", "212"));
		countries.add(new Country("Namibia", "264", "NA", "264"));
		countries.add(new Country("Nepal", "977", "NP", "977"));
	    countries.add(new Country("Netherlands", "31", "NL", "31"));
		countries.add(new Country("Netherlands Antilles", "599", "AN", "599"));
		countries.add(new Country("New Caledonia", "687", "NC", "687"));
		countries.add(new Country("New Zealand", "64", "NZ", "64"));
		countries.add(new Country("Nicaragua", "505", "NI", "505"));
		countries.add(new Country("Niger", "227", "NE", "227"));
		countries.add(new Country("Nigeria", "234", "NG", "234"));
		countries.add(new Country("Norway", "47", "NO", "47"));
		countries.add(new Country("Oman", "968", "OM", "968"));
		countries.add(new Country("Panama", "507", "PA", "507"));
		countries.add(new Country("Papua New Guinea", "675", "PG", "675"));
		countries.add(new Country("Paraguay", "595", "PY", "595"));
		countries.add(new Country("Peru", "51", "PE", "51"));
	    countries.add(new Country("Philippines", "63", "PH", "63"));
	    countries.add(new Country("Poland", "48", "PL", "48"));
		countries.add(new Country("Portugal", "351", "PT", "351"));
		countries.add(new Country("Qatar", "974", "QA", "974"));
		countries.add(new Country("Romania", "40", "RO", "40"));
	    countries.add(new Country("Rwanda", "250", "RW", "250"));
		countries.add(new Country("Samoa", "685", "WS", "685"));
		countries.add(new Country("San Marino", "378", "SM", "378"));
		countries.add(new Country("Saudi Arabia", "966", "SA", "966"));
	    countries.add(new Country("Senegal", "221", "SN", "221"));
		countries.add(new Country("Serbia", "381", "RS", "381"));
		countries.add(new Country("Seychelles", "248", "SC", "248"));
		countries.add(new Country("Sierra Leone", "232", "SL", "232"));
		countries.add(new Country("Singapore", "65", "SG", "65"));
	    countries.add(new Country("Slovakia", "421", "SK", "421"));
		countries.add(new Country("Slovenia", "386", "SI", "386"));
		countries.add(new Country("South Africa", "27", "ZA", "27"));
		countries.add(new Country("Spain", "34", "ES", "34"));
		countries.add(new Country("Sri Lanka", "94", "LK", "94"));
	    countries.add(new Country("Sudan", "249","SD", "249"));
	    countries.add(new Country("Suriname", "597", "SR", "597"));
		countries.add(new Country("Swaziland", "268", "SZ", "268"));
	    countries.add(new Country("Sweden", "46", "SE", "46"));
		countries.add(new Country("Switzerland", "41", "CH", "41"));
		countries.add(new Country("Tajikistan", "992", "TJ", "992"));
		countries.add(new Country("Thailand", "66", "TH", "66"));
		countries.add(new Country("Togo", "228", "TG", "228"));
		countries.add(new Country("Tonga", "676", "TO", "676"));
		countries.add(new Country("Tunisia", "216", "TN", "216"));
		countries.add(new Country("Turkey", "90", "TR", "90"));
		countries.add(new Country("Turkmenistan", "993", "TM", "993"));
		countries.add(new Country("Uganda", "256", "UG", "256"));
		countries.add(new Country("Ukraine", "380", "UA", "380"));
		countries.add(new Country("United Arab Emirates", "971", "AE", "971"));
		countries.add(new Country("United Kingdom", "44", "GB", "44"));
		countries.add(new Country("United States", "1", "US", "1"));
		countries.add(new Country("Uruguay", "598", "UY", "598"));
		countries.add(new Country("Uzbekistan", "998", "UZ", "998"));
		countries.add(new Country("Vanuatu", "678", "VU", "678"));
		countries.add(new Country("Yemen", "967", "YE", "967"));
		countries.add(new Country("Zambia", "260", "ZM", "260"));
		countries.add(new Country("Zimbabwe", "263", "ZW", "263"));
		countries.add(new Country("Bolivia, Plurinational State of", "591", "BO", "591"));
		countries.add(new Country("Brunei Darussalam", "673", "BN", "673"));
		countries.add(new Country("Cocos (Keeling) Islands", "61", "CC", "61"));
		countries.add(new Country("Congo, The Democratic Republic of the", "243", "CD", "243"));
		countries.add(new Country("Cote d'Ivoire", "225", "CI", "225"));
		countries.add(new Country("Guernsey", "44", "GG", "44"));
		countries.add(new Country("Hong Kong", "852", "HK", "852"));
		countries.add(new Country("Iran, Islamic Republic of", "98", "IR", "98"));
		countries.add(new Country("Isle of Man", "44", "IM", "44"));
		countries.add(new Country("Jersey", "44", "JE", "44"));
		countries.add(new Country("Korea, Democratic People's Republic of", "850", "KP", "850"));
		countries.add(new Country("Korea, Republic of", "82", "KR", "82"));
		countries.add(new Country("Lao People's Democratic Republic", "856", "LA", "856"));
		countries.add(new Country("Libyan Arab Jamahiriya", "218", "LY", "218"));
		countries.add(new Country("Macao", "853", "MO", "853"));
		countries.add(new Country("Macedonia, The Former Yugoslav Republic of", "389", "MK", "389"));
		countries.add(new Country("Micronesia, Federated States of", "691", "FM", "691"));
		countries.add(new Country("Moldova, Republic of", "373", "MD", "373"));
		countries.add(new Country("Mozambique", "258", "MZ", "258"));
		countries.add(new Country("Palestinian Territory, Occupied", "970", "PS", "970"));
		countries.add(new Country("R\u00c3\u00a9union", "262", "RE", "262"));
		countries.add(new Country("Russia", "7", "RU", "7"));
		countries.add(new Country("Saint Barth\u00c3\u00a9lemy", "590", "BL", "590"));
		countries.add(new Country("Saint Martin", "590", "MF", "590"));
		countries.add(new Country("Saint Pierre and Miquelon", "508", "PM", "508"));
		countries.add(new Country("Sao Tome and Principe", "239", "ST", "239"));
		countries.add(new Country("Somalia", "252", "SO", "252"));
		countries.add(new Country("Svalbard and Jan Mayen", "47", "SJ", "47"));
		countries.add(new Country("Syrian Arab Republic", "963", "SY", "963"));
		countries.add(new Country("Taiwan", "886", "TW", "886"));
		countries.add(new Country("Tanzania, United Republic of", "255", "TZ", "255"));
		countries.add(new Country("Timor-Leste", "670", "TL", "670"));
		countries.add(new Country("Venezuela, Bolivarian Republic of", "58", "VE", "58"));
		countries.add(new Country("Viet Nam", "84", "VN", "84"));		
	}
	
	@Override
	public void onSuccess(Object response, int actionCode, int reserved) {
		// Replies for any other action code are ignored, and a null response for SEND_OTP is
		// dropped silently without any message.
		if(actionCode ==  RequestCodes.SEND_OTP) {
			if(response != null) {
				ApiResponse parsedResponse = (ApiResponse)response;
				// Error code "1" is checked before status, so it wins even when status is also
				// "TRUE". The number is stored locally and the caller is told at once, with no OTP
				// step.
				if(parsedResponse.getErrorCode().equals("1")) {
					FavouriteStore favouriteStore = new FavouriteStore(context);
					// Stores the dial code and the number as shown at reply time, which is the
					// leading-zero-stripped value set in onClick, plus the fixed values "0" and
					// "nodate".
					favouriteStore.saveUser(countryCodeView.getText().toString(), mobileInput.getText().toString(), "0", "nodate");
					// Success passes an empty string as data, while the close button passes null,
					// so the receiver can tell the two apart by the data argument.
					listener.onResult("", requestCode, 0, null);
					dismiss();
				} else if(parsedResponse.getErrorCode().equals("2")) {
					// Error code "2" opens BannedDialog but does not dismiss this dialog or notify
					// listener, so the user stays on this screen.
					new BannedDialog(context, "", "").show();
				} else if(parsedResponse.getStatus().equals("TRUE")) {
					// The check comes down to "no OTP dialog yet, or the old one is hidden". A
					// repeated reply while one is open creates no second copy.
					if(otpDialog == null || (otpDialog != null && !otpDialog.isShowing())) {
						// Gives the OTP dialog the same requestCode and listener, plus the number
						// and dial code, so the verification step can report for this request.
						otpDialog = new OtpVerificationDialog(context, requestCode, listener, mobileInput.getText().toString(), countryCodeView.getText().toString());
						otpDialog.show();
					}
					// Runs even when no new OTP dialog was created, so this dialog always closes
					// once status is "TRUE".
					dismiss();
				} else {
					// Any other reply keeps the dialog open with the server's message, so the user
					// can correct the number and resubmit.
					showAlert("ERROR", parsedResponse.getMessage());
				}
			}
		}
	}
	
	@Override
	public void onResult(Object data, int actionCode, int resultCode, View view) {
		// Only picker results with data are used; a null selection leaves the current dial code
		// unchanged.
		if(actionCode == ActionCodes.COUNTRY_PICKER && data != null) {
			Country selectedCountry = (Country)data;
			// Only the dial code is kept, as plain digits with no "+", which is the exact text
			// later sent as "countrycode" and compared to "65" in onClick.
			countryCodeView.setText(selectedCountry.getDialCode());
		}
	}
	
	@Override
	public void onError(String message, int requestType) {
		// Shown with an empty title; the dialog stays open and listener is not notified, so the
		// user can retry.
		showMessage("", message);
	}
	
	public void showMessage(String title, String message) {
		MessageDialog messageBox = new MessageDialog(context, title, message);
		messageBox.show();
	}

	/**
	 * Must run after setContentView: every findViewById here depends on the dialog_add_new_mobile
	 * layout. It wires the close, submit and code views to onClick and sets the shared font.
	 */
	public void initViews() {
		// Loads the font file from the app's assets; if the asset is missing,
		// Typeface.createFromAsset throws, so the dialog would fail while being built.
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		TextView headingOne = (TextView)findViewById(R.id.txt1);
		TextView headingThree = (TextView)findViewById(R.id.txt3);
		
		backgroundLayout = (LinearLayout)findViewById(R.id.bgLayout);
		closeButton = (ImageView)findViewById(R.id.imgClose);
		mobileInput = (EditText)findViewById(R.id.lblMobileNo);
		countryCodeView = (TextView)findViewById(R.id.ddlCountryCode);
		submitButton = (TextView)findViewById(R.id.lblSubmit);
		
		mobileInput.setTypeface(typeface);
		
		closeButton.setOnClickListener(this);
		countryCodeView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		mobileInput.setTypeface(typeface);
		submitButton.setTypeface(typeface);
		countryCodeView.setTypeface(typeface);
		headingOne.setTypeface(typeface);
		headingThree.setTypeface(typeface);
	}

	public void showAlert(String title, String message) {
		MessageDialog messageBox = new MessageDialog(context, title, message);
		messageBox.show();
	}
	
	/**
	 * Sends the number as currently shown (already stripped of one leading zero), the dial code
	 * without "+", the device id from BookingUtils and a fixed device type.
	 */
	public void sendOtpRequest() {		
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("mobile", mobileInput.getText().toString()));
		postData.add(new BasicNameValuePair("countrycode", countryCodeView.getText().toString()));
		postData.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
		postData.add(new BasicNameValuePair("deviceType", "ANDROID"));
		// SEND_OTP is the action code that onSuccess checks, and selfListener makes this dialog
		// receive the result or the onError message.
		new HttpPostTask(context, postData, RequestCodes.OTP_REQUEST_TYPE, selfListener, RequestCodes.SEND_OTP, true);
	}
	
	@Override
	public void dismiss() {
		// Hides the soft keyboard before closing, so it does not stay up over the screen below.
		// Every dismiss path, including the success and OTP paths in onSuccess, goes through here.
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by id, so each of the three views must have a distinct id in the
		// layout for this to send taps to the right branch.
		if(closeButton.getId() == v.getId()) {
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);
			// Passes null data to mark a user cancel, unlike the empty string sent on success.
			listener.onResult(null, requestCode, 0, null);
			dismiss();
		} else if(submitButton.getId() == v.getId()) {
			// The dial code is checked first, then the number. Each blank field shows its own
			// alert and takes focus, and nothing is sent until both are non-blank.
			if (countryCodeView.getText().toString().trim().equals("")) {
				showAlert("", "Please enter country code.");
				countryCodeView.requestFocus();
			} else if(mobileInput.getText().toString().trim().equals("")) {
				showAlert("", "Please enter your mobile number.");
				mobileInput.requestFocus();
			} else {
				String mobileNumber = mobileInput.getText().toString();
				// Only one leading zero is removed: "0091234567" becomes "091234567", which then
				// fails the "65" length rule and, for other codes, is sent as is.
				if(mobileNumber.startsWith("0")) {
					 mobileNumber = mobileNumber.substring(1, mobileNumber.length());
				}
				// Writes the stripped number back to the field, because every later check, the
				// post and the saved record read the field rather than the local variable.
				mobileInput.setText(mobileNumber);
				// Singapore numbers must have 8 digits and start with 8 or 9
				if(countryCodeView.getText().toString().trim().equals("65")) {
					// For "65", "91234567" passes (8 digits, starts with 9). "61234567" fails on
					// its first digit, and "9123456" fails with only 7 digits.
					if(mobileInput.getText().toString().length() != 8 || 
						!(mobileInput.getText().toString().startsWith("8") || mobileInput.getText().toString().startsWith("9"))) {
						showAlert("", "Phone no is not valid.");
						mobileInput.requestFocus();
					} else if(new FavouriteStore(context).exists(new ContactRecord("", "", mobileInput.getText().toString(), "0", ""))) {
						showAlert("", "This mobile number already exists.");
						mobileInput.setText("");
						mobileInput.requestFocus();
					} else {
						sendOtpRequest();
					}
				} else if(new FavouriteStore(context).exists(new ContactRecord("", "", mobileInput.getText().toString(), "0", ""))) {
					// Same duplicate handling as the "65" branch; non-"65" codes get no length or
					// prefix check, only blank and duplicate checks.
					showAlert("", "This mobile number already exists.");
					mobileInput.setText("");
					mobileInput.requestFocus();
				} else {
					sendOtpRequest();
				}
			}
		} else if(countryCodeView.getId() == v.getId() && countries != null) {
			// Passes this dialog as the picker's callback with ActionCodes.COUNTRY_PICKER, which
			// is the action code onResult checks before copying the chosen dial code.
			new CountryListDialog(context, ActionCodes.COUNTRY_PICKER, this, "", 0, countries).show();
		}
	}
}
