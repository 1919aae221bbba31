/*
 * Runs a signup screen where the user picks a salutation and a country dial code from dialogs,
 * types a mobile number and name, agrees to the terms and submits. onCreate builds the salutation
 * and country lists before initViews wires the views, picks a day or night background and turns
 * two phrases of the terms text into links. onClick checks the fields in a fixed order and, once
 * all pass, submitSignup posts the number and device details. The reply comes back through
 * onSuccess, which saves the user and opens the main screen, shows a banned dialog, opens
 * verification, or shows the server's message. Dialog picks come back through onResult, and
 * onResume retries push registration and closes the screen once the main-page flag is stored.
 */
package sg.com.fendador.taxibooking;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.async.GcmRegistrationTask;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.async.TaskCallback;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.dialog.BannedDialog;
import sg.com.fendador.taxibooking.dialog.CountryListDialog;
import sg.com.fendador.taxibooking.dialog.ListDialog;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.parser.ApiResponse;
import sg.com.fendador.taxibooking.parser.Country;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;
import sg.com.fendador.taxibooking.util.NoUnderlineClickSpan;

/**
 * Acts as click listener for the title, country code and submit views, as TaskCallback for the
 * signup request and as ViewResultCallback for the two picker dialogs; onSuccess and onResult tell
 * their sources apart by the code they receive.
 */
public class SignupActivity extends FragmentActivity implements android.view.View.OnClickListener, TaskCallback, ViewResultCallback
{
    TextView submitButton;
    TextView countryCodeText;
    EditText mobileText;
    TextView titleText;
    EditText nameText;
    RelativeLayout backgroundLayout;

    /**
     * Salutations offered by the title picker, filled by initTitles in onCreate before any click
     * listener is registered.
     */
    List<String> titleOptions;
    /**
     * Countries offered by the dial-code picker, filled by initCountries; onClick opens the picker
     * only when this is non-null.
     */
    List<Country> countryList;

    /**
     * termsCheckBox must be checked before submit goes through, while pushCheckBox's state is only
     * passed on to the verification screen.
     */
    CheckBox termsCheckBox;
    CheckBox pushCheckBox;

    /**
     * Handles the signup reply; a null result or another request code is ignored. The status
     * string picks the branch: "1" stores the user and moves on, "2" shows the banned dialog,
     * otherwise a "TRUE" verification flag opens verification and anything else shows the server's
     * message. All values here are read from the fields when the reply arrives, not taken from the
     * request that was sent.
     */
    @Override
    public void onSuccess(Object result, int requestCode, int actionCode)
    {
        if (requestCode == RequestCodes.SIGNUP_REQUEST && result != null)
        {
            ApiResponse response = (ApiResponse) result;
            if (response.getStatus().equals("1"))
            {
                // The main-page flag is what onResume checks to close this screen.
                AppPrefs.setMainPage(this, true);
                AppPrefs.setUserName(this, nameText.getText().toString());
                AppPrefs.setTitle(this, titleText.getText().toString());
                // Stored as one space-separated string: with code 65 and number 91234567 the value
                // is "65 91234567 nodate".
                AppPrefs.setMobileNo(this, countryCodeText.getText().toString() + " " + mobileText.getText().toString() + " nodate");

                FavouriteStore fs = new FavouriteStore(this);
                // The local store gets the code and number as separate arguments, unlike the
                // joined preference string above.
                fs.saveUser(countryCodeText.getText().toString(), mobileText.getText().toString(), "1", "nodate");
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                // finish removes signup from the back stack, so going back from the main screen
                // does not return here.
                finish();
            }
            else if (response.getStatus().equals("2"))
            {
                // Both dialog texts are empty; the screen stays open and no preferences are
                // written on this branch.
                BannedDialog dialog = new BannedDialog(this, "", "");
                dialog.show();
            }
            else if (response.getVerificationFlag().equals("TRUE"))
            {
                // Unlike the success branch, this screen is not finished, so backing out of
                // verification returns to the filled-in form.
                Intent intent = new Intent(this, VerificationActivity.class);
                // Number, name, dial code, title and push choice travel under these exact keys,
                // which the receiving activity has to read by the same names.
                Bundle bundle = new Bundle();
                bundle.putString("MOBILE", mobileText.getText().toString());
                bundle.putString("USERNAME", nameText.getText().toString());
                bundle.putString("COUNTRYCODE", countryCodeText.getText().toString());
                bundle.putString("TITLE", titleText.getText().toString());
                bundle.putBoolean("PUSH", pushCheckBox.isChecked());
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else
            {
                // Any other status without the verification flag lands here, titled ERROR, with
                // the server's message.
                showAlert("ERROR", response.getMessage());
            }

        }
    }

    /**
     * Receives picks from the two dialogs; requestCode here carries the ActionCodes value each
     * dialog was opened with in onClick. A null result leaves the field unchanged.
     */
    @Override
    public void onResult(Object result, int requestCode, int actionCode, View displayView)
    {
        if (requestCode == ActionCodes.TITLE)
        {
            if (result != null)
            {
                // The title dialog was given titleOptions, and whatever it returns is shown
                // through its toString.
                String title = result.toString();
                titleText.setText(title);
            }
        }
        else if (requestCode == ActionCodes.COUNTRY_CODE)
        {
            if (result != null)
            {
                // Only the dial code is kept, so countries sharing a code, such as United Kingdom
                // and Jersey with 44, look the same once picked.
                Country country = (Country) result;
                countryCodeText.setText(country.getDialCode());
            }
        }
    }

    /**
     * Task failures show the message with an empty title; the form stays as it was, so the user
     * can submit again.
     */
    @Override
    public void onError(String message, int errorCode)
    {
        showAlert("", message);
    }

    /**
     * Shared by every validation and error path to show a one-off message dialog.
     */
    public void showAlert(String title, String message)
    {
        MessageDialog dialog = new MessageDialog(this, title, message);
        dialog.show();
    }

    /**
     * Must run after setContentView, since every view is looked up by id in the sign_up layout. It
     * picks the background by the current hour, sets fonts, makes two phrases in the terms text
     * clickable and registers this activity as click listener on the three clickable views.
     */
    public void initViews()
    {
        // Two typefaces are loaded from the app's assets; the heavy one is used only for the
        // app-name label.
        Typeface avenir = Typeface.createFromAsset(getAssets(), "fonts/Avenir.ttc");
        Typeface avenirHeavy = Typeface.createFromAsset(getAssets(), "fonts/Avenir_Heavy.ttf");

        backgroundLayout = (RelativeLayout) findViewById(R.id.bgLayout);
        // The hour is read in GMT+8 whatever the device zone is. Calendar.HOUR runs 0 to 11 with
        // AM_PM telling the half: 19:30 gives 7 and PM, so night; 04:10 gives 4 and AM, so night;
        // 05:00 and 17:00 both give 5 and fall through to day; noon gives 0 and PM, which is day.
        Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        int time = rightNow.get(Calendar.HOUR);
        int amPm = rightNow.get(Calendar.AM_PM);

        // Night background from 6 PM and before 5 AM (GMT+8)
        if (time > 5 && amPm != Calendar.AM || time < 5 && amPm != Calendar.PM)
        {
            backgroundLayout.setBackgroundResource(R.drawable.bg_night);
        }
        else
        {
            backgroundLayout.setBackgroundResource(R.drawable.bg_day);
        }

        submitButton = (TextView) findViewById(R.id.lblSubmit);
        countryCodeText = (TextView) findViewById(R.id.ddlCountryCode);
        mobileText = (EditText) findViewById(R.id.lblMobileNo);
        titleText = (TextView) findViewById(R.id.ddlTitle);

        TextView header = (TextView) findViewById(R.id.txt1);
        TextView name = (TextView) findViewById(R.id.txt2);
        TextView taxiAppName = (TextView) findViewById(R.id.txt3);
        TextView salutation = (TextView) findViewById(R.id.txt4);
        TextView countryCodeLabel = (TextView) findViewById(R.id.txt5);
        TextView mobileNo = (TextView) findViewById(R.id.txt6);
        nameText = (EditText) findViewById(R.id.lblName);
        // Name input is forced to upper case and capped at 50 characters as it is typed, so the
        // name later stored or passed to verification is already in that form.
        nameText.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(50) });
        termsCheckBox = (CheckBox) findViewById(R.id.chk1);
        pushCheckBox = (CheckBox) findViewById(R.id.chk2);

        TextView termCondition = (TextView) findViewById(R.id.txtTermCondition);
        TextView agree = (TextView) findViewById(R.id.txtAgree);

        termCondition.getText().toString();

        termCondition.setTypeface(avenir);
        agree.setTypeface(avenir);
        taxiAppName.setTypeface(avenirHeavy);
        salutation.setTypeface(avenir);
        countryCodeLabel.setTypeface(avenir);
        mobileNo.setTypeface(avenir);
        titleText.setTypeface(avenir);
        countryCodeText.setTypeface(avenir);
        mobileText.setTypeface(avenir);
        nameText.setTypeface(avenir);
        submitButton.setTypeface(avenir);

        // The movement method lets the clickable spans below receive taps; setting it first also
        // makes the TextView keep its text as Spannable, which the cast on the next step relies
        // on.
        termCondition.setMovementMethod(LinkMovementMethod.getInstance());

        // Spans are added to the view's own buffer in place, so no setText is needed afterwards.
        Spannable sp = (Spannable) termCondition.getText();
        // indexOf finds only the first occurrence of the phrase, or -1 when the text lacks it.
        int start = termCondition.getText().toString().indexOf(getString(R.string.tnc));
        // end holds where the R.string.pp phrase begins, not where the first link ends.
        int end = termCondition.getText().toString().indexOf(getString(R.string.pp));

        // Skipped when the text doesn't contain the phrase, leaving that part plain.
        if (start != -1)
        {
            // Each link gets three spans over the same range, from start to start plus the
            // string's length. For a match at 20 of a 20-character string, that range is 20 to 40.
            sp.setSpan(new NoUnderlineClickSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    // SignupActivity.this is needed because a bare this inside the span would be
                    // the span itself.
                    Intent intent = new Intent(SignupActivity.this, TermAndConditionActivity.class);
                    startActivity(intent);
                }

            }, start, start + getString(R.string.tnc).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The colour and bold spans share the click span's range, so the whole phrase looks
            // and acts as one link.
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), start,
                    start + getString(R.string.tnc).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            sp.setSpan(new StyleSpan(Typeface.BOLD), start, start + getString(R.string.tnc).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Handled the same way as the first phrase, but the click opens the privacy policy screen
        // instead.
        if (end != -1)
        {
            sp.setSpan(new NoUnderlineClickSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    Intent intent = new Intent(SignupActivity.this, PrivacyPolicyActivity.class);
                    startActivity(intent);
                }

            }, end, end + getString(R.string.pp).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), end,
                    end + getString(R.string.pp).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            sp.setSpan(new StyleSpan(Typeface.BOLD), end, end + getString(R.string.pp).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Only these three views report to onClick; the checkboxes and text fields are read at
        // submit time.
        countryCodeText.setOnClickListener(this);
        titleText.setOnClickListener(this);

        submitButton.setOnClickListener(this);

    };

    /**
     * Fills the four salutations offered by the title picker; called from onCreate.
     */
    public void initTitles()
    {
        titleOptions = new ArrayList<String>();
        titleOptions.add("Mr");
        titleOptions.add("Ms");
        titleOptions.add("Mrs");
        titleOptions.add("Mdm");

    };

    /**
     * Builds the fixed country list for the dial-code picker. Dial codes are not unique here: "1"
     * appears for Canada and United States, and "44" for United Kingdom, Guernsey, Isle of Man and
     * Jersey.
     */
    public void initCountries()
    {
        countryList = new ArrayList<Country>();
        countryList.add(new Country("Afghanistan","93","AF","93"));
        countryList.add(new Country("Albania","355","AL","355"));
        countryList.add(new Country("Algeria","213","DZ","213"));
        countryList.add(new Country("Andorra","376","AD","376"));
        countryList.add(new Country("Angola","244","AO","244"));
        countryList.add(new Country("Antigua and Barbuda","1268","AG","1268"));
        countryList.add(new Country("Argentina","54","AR","54"));
        countryList.add(new Country("Armenia","374","AM","374"));
        countryList.add(new Country("Aruba","297","AW","297"));
        countryList.add(new Country("Australia","61","AU","61"));
        countryList.add(new Country("Austria","43","AT","43"));
        countryList.add(new Country("Azerbaijan","994","AZ","994"));
        countryList.add(new Country("Bahrain","973","BH","973"));
        countryList.add(new Country("Bangladesh","880","BD","880"));
        countryList.add(new Country("Belarus","375","BY","375"));
        countryList.add(new Country("Belgium","32","BE","32"));
        countryList.add(new Country("Belize","501","BZ","501"));
        countryList.add(new Country("Benin","229","BJ","229"));
        countryList.add(new Country("Bhutan","975","BT","975"));
        countryList.add(new Country("Bosnia and Herzegovina","387","BA","387"));
        countryList.add(new Country("Botswana","267","BW","267"));
        countryList.add(new Country("Brazil","55","BR","55"));
        countryList.add(new Country("Bulgaria","359","BG","359"));
        countryList.add(new Country("Burkina Faso","226","BF","226"));
        countryList.add(new Country("Burundi","257","BI","257"));
        countryList.add(new Country("Cambodia","855","KH","855"));
        countryList.add(new Country("Cameroon","237","CM","237"));
        countryList.add(new Country("Canada","1","CA","1"));
        countryList.add(new Country("Cape Verde","238","CV","238"));
        countryList.add(new Country("Central African Republic","236","CF","236"));
        countryList.add(new Country("Chad","235","TD","235"));
        countryList.add(new Country("Chile","56","CL","56"));
        countryList.add(new Country("China","86","CN","86"));
        countryList.add(new Country("Christmas Island","61","CX","61"));
        countryList.add(new Country("Colombia","57","CO","57"));
        countryList.add(new Country("Comoros","269","KM","269"));
        countryList.add(new Country("Congo","242","CG","242"));
        countryList.add(new Country("Cook Islands","682","CK","682"));
        countryList.add(new Country("Costa Rica","506","CR","506"));
        countryList.add(new Country("Croatia","385","HR","385"));
        countryList.add(new Country("Cuba","53","CU","53"));
        countryList.add(new Country("Czech Republic","420","CZ","420"));
        countryList.add(new Country("Denmark","45","DK","45"));
        countryList.add(new Country("Djibouti","253","DJ","253"));
        countryList.add(new Country("Ecuador","593","EC","593"));
        countryList.add(new Country("Egypt","20","EG","20"));
        countryList.add(new Country("El Salvador","503","SV","503"));
        countryList.add(new Country("Equatorial Guinea","240","GQ","240"));
        countryList.add(new Country("Estonia","372","EE","372"));
        countryList.add(new Country("Ethiopia","251","ET","251"));
        countryList.add(new Country("Faroe Islands","298","FO","298"));
        countryList.add(new Country("Fiji","679","FJ","679"));
        countryList.add(new Country("Finland","358","FI","358"));
        countryList.add(new Country("France","33","FR","33"));
        countryList.add(new Country("French Guiana","594","GF","594"));
        countryList.add(new Country("French Polynesia","689","PF","689"));
        countryList.add(new Country("Gabon","241","GA","241"));
        countryList.add(new Country("Gambia","220","GM","220"));
        countryList.add(new Country("Georgia","995","GE","995"));
        countryList.add(new Country("Germany","49","DE","49"));
        countryList.add(new Country("Ghana","233","GH","233"));
        countryList.add(new Country("Gibraltar","350","GI","350"));
        countryList.add(new Country("Greece","30","GR","30"));
        countryList.add(new Country("Greenland","299","GL","299"));
        countryList.add(new Country("Guadeloupe","590","GP","590"));
        countryList.add(new Country("Guatemala","502","GT","502"));
        countryList.add(new Country("Guinea","224","GN","224"));
        countryList.add(new Country("Guinea-Bissau","245","GW","245"));
        countryList.add(new Country("Guyana","595","GY","595"));
        countryList.add(new Country("Haiti","509","HT","509"));
        countryList.add(new Country("Honduras","504","HN","504"));
        countryList.add(new Country("Hungary","36","HU","36"));
        countryList.add(new Country("Iceland","354","IS","354"));
        countryList.add(new Country("India","91","IN","91"));
        countryList.add(new Country("Indonesia","62","ID","62"));
        countryList.add(new Country("Iraq","964","IQ","964"));
        countryList.add(new Country("Ireland","353","IE","353"));
        countryList.add(new Country("Israel","972","IL","972"));
        countryList.add(new Country("Italy","39","IT","39"));
        countryList.add(new Country("Japan","81","JP","81"));
        countryList.add(new Country("Jordan","962","JO","962"));
        countryList.add(new Country("Kenya","254","KE","254"));
        countryList.add(new Country("Kiribati","686","KI","686"));
        countryList.add(new Country("Kuwait","965","KW","965"));
        countryList.add(new Country("Kyrgyzstan","996","KG","996"));
        countryList.add(new Country("Latvia","371","LV","371"));
        countryList.add(new Country("Lebanon","961","LB","961"));
        countryList.add(new Country("Lesotho","266","LS","266"));
        countryList.add(new Country("Liberia","231","LR","231"));
        countryList.add(new Country("Liechtenstein","423","LI","423"));
        countryList.add(new Country("Lithuania","370","LT","370"));
        countryList.add(new Country("Luxembourg","352","LU","352"));
        countryList.add(new Country("Madagascar","261","MG","261"));
        countryList.add(new Country("Malawi","265","MW","265"));
        countryList.add(new Country("Malaysia","60","MY","60"));
        countryList.add(new Country("Maldives","960","MV","960"));
        countryList.add(new Country("Mali","223","ML","223"));
        countryList.add(new Country("Malta","356","MT","356"));
        countryList.add(new Country("Martinique","596","MQ","596"));
        countryList.add(new Country("Mauritania","222","MR","222"));
        countryList.add(new Country("Mauritius","230","MU","230"));
        countryList.add(new Country("Mayotte","262","YT","262"));
        countryList.add(new Country("Mexico","52","MX","52"));
        countryList.add(new Country("Monaco","377","MC","377"));
        countryList.add(new Country("Mongolia","976","MN","976"));
        countryList.add(new Country("Montenegro","382","ME","382"));
        countryList.add(new Country("Montserrat","1664","MS","1664"));
        countryList.add(new Country("Morocco","212","MA","212"));
        countryList.add(new Country("Namibia","264","NA","264"));
        countryList.add(new Country("Nepal","977","NP","977"));
        countryList.add(new Country("Netherlands","31","NL","31"));
        countryList.add(new Country("Netherlands Antilles","599","AN","599"));
        countryList.add(new Country("New Caledonia","687","NC","687"));
        countryList.add(new Country("New Zealand","64","NZ","64"));
        countryList.add(new Country("Nicaragua","505","NI","505"));
        countryList.add(new Country("Niger","227","NE","227"));
        countryList.add(new Country("Nigeria","234","NG","234"));
        countryList.add(new Country("Norway","47","NO","47"));
        countryList.add(new Country("Oman","968","OM","968"));
        countryList.add(new Country("Panama","507","PA","507"));
        countryList.add(new Country("Papua New Guinea","675","PG","675"));
        countryList.add(new Country("Paraguay","595","PY","595"));
        countryList.add(new Country("Peru","51","PE","51"));
        countryList.add(new Country("Philippines","63","PH","63"));
        countryList.add(new Country("Poland","48","PL","48"));
        countryList.add(new Country("Portugal","351","PT","351"));
        countryList.add(new Country("Qatar","974","QA","974"));
        countryList.add(new Country("Romania","40","RO","40"));
        countryList.add(new Country("Rwanda","250","RW","250"));
        countryList.add(new Country("Samoa","685","WS","685"));
        countryList.add(new Country("San Marino","378","SM","378"));
        countryList.add(new Country("Saudi Arabia","966","SA","966"));
        countryList.add(new Country("Senegal","221","SN","221"));
        countryList.add(new Country("Serbia","381","RS","381"));
        countryList.add(new Country("Seychelles","248","SC","248"));
        countryList.add(new Country("Sierra Leone","232","SL","232"));
        countryList.add(new Country("Singapore","65","SG","65"));
        countryList.add(new Country("Slovakia","421","SK","421"));
        countryList.add(new Country("Slovenia","386","SI","386"));
        countryList.add(new Country("South Africa","27","ZA","27"));
        countryList.add(new Country("Spain","34","ES","34"));
        countryList.add(new Country("Sri Lanka","94","LK","94"));
        countryList.add(new Country("Sudan","249","SD","249"));
        countryList.add(new Country("Suriname","597","SR","597"));
        countryList.add(new Country("Swaziland","268","SZ","268"));
        countryList.add(new Country("Sweden","46","SE","46"));
        countryList.add(new Country("Switzerland","41","CH","41"));
        countryList.add(new Country("Tajikistan","992","TJ","992"));
        countryList.add(new Country("Thailand","66","TH","66"));
        countryList.add(new Country("Togo","228","TG","228"));
        countryList.add(new Country("Tonga","676","TO","676"));
        countryList.add(new Country("Tunisia","216","TN","216"));
        countryList.add(new Country("Turkey","90","TR","90"));
        countryList.add(new Country("Turkmenistan","993","TM","993"));
        countryList.add(new Country("Uganda","256","UG","256"));
        countryList.add(new Country("Ukraine","380","UA","380"));
        countryList.add(new Country("United Arab Emirates","971","AE","971"));
        countryList.add(new Country("United Kingdom","44","GB","44"));
        countryList.add(new Country("United States","1","US","1"));
        countryList.add(new Country("Uruguay","598","UY","598"));
        countryList.add(new Country("Uzbekistan","998","UZ","998"));
        countryList.add(new Country("Vanuatu","678","VU","678"));
        countryList.add(new Country("Yemen","967","YE","967"));
        countryList.add(new Country("Zambia","260","ZM","260"));
        countryList.add(new Country("Zimbabwe","263","ZW","263"));
        // The alphabetical run ended at Zimbabwe; a second run from Bolivia to Viet Nam follows,
        // and onClick hands the list over in this insertion order.
        countryList.add(new Country("Bolivia, Plurinational State of","591","BO","591"));
        countryList.add(new Country("Brunei Darussalam","673","BN","673"));
        countryList.add(new Country("Cocos (Keeling) Islands","61","CC","61"));
        countryList.add(new Country("Congo, The Democratic Republic of the","243","CD","243"));
        countryList.add(new Country("Cote d'Ivoire","225","CI","225"));
        countryList.add(new Country("Guernsey","44","GG","44"));
        countryList.add(new Country("Hong Kong","852","HK","852"));
        countryList.add(new Country("Iran, Islamic Republic of","98","IR","98"));
        countryList.add(new Country("Isle of Man","44","IM","44"));
        countryList.add(new Country("Jersey","44","JE","44"));
        countryList.add(new Country("Korea, Democratic People's Republic of","850","KP","850"));
        countryList.add(new Country("Korea, Republic of","82","KR","82"));
        countryList.add(new Country("Lao People's Democratic Republic","856","LA","856"));
        countryList.add(new Country("Libyan Arab Jamahiriya","218","LY","218"));
        countryList.add(new Country("Macao","853","MO","853"));
        countryList.add(new Country("Macedonia, The Former Yugoslav Republic of","389","MK","389"));
        countryList.add(new Country("Micronesia, Federated States of","691","FM","691"));
        countryList.add(new Country("Moldova, Republic of","373","MD","373"));
        countryList.add(new Country("Mozambique","258","MZ","258"));
        countryList.add(new Country("Palestinian Territory, Occupied","970","PS","970"));
        countryList.add(new Country("R\u00c3\u00a9union","262","RE","262"));
        countryList.add(new Country("Russia","7","RU","7"));
        countryList.add(new Country("Saint Barth\u00c3\u00a9lemy","590","BL","590"));
        countryList.add(new Country("Saint Martin","590","MF","590"));
        countryList.add(new Country("Saint Pierre and Miquelon","508","PM","508"));
        countryList.add(new Country("Sao Tome and Principe","239","ST","239"));
        countryList.add(new Country("Somalia","252","SO","252"));
        countryList.add(new Country("Svalbard and Jan Mayen","47","SJ","47"));
        countryList.add(new Country("Syrian Arab Republic","963","SY","963"));
        countryList.add(new Country("Taiwan","886","TW","886"));
        countryList.add(new Country("Tanzania, United Republic of","255","TZ","255"));
        countryList.add(new Country("Timor-Leste","670","TL","670"));
        countryList.add(new Country("Venezuela, Bolivarian Republic of","58","VE","58"));
        countryList.add(new Country("Viet Nam","84","VN","84"));


    };

    /**
     * Posts only the mobile number, dial code, the device id from BookingUtils and a fixed device
     * type; name and title are not sent and are read again from the fields when the reply arrives.
     * Called only after onClick's checks pass, since it sends the fields as they stand.
     */
    @SuppressWarnings("unchecked")
    public void submitSignup()
    {
        ArrayList params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", mobileText.getText().toString()));
        params.add(new BasicNameValuePair("countrycode", countryCodeText.getText().toString()));
        params.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(this)));
        params.add(new BasicNameValuePair("deviceType", "ANDROID"));

        // This activity is passed as both context and TaskCallback, and SIGNUP_REQUEST is the code
        // onSuccess checks to pick out this reply.
        new HttpPostTask(this, params, RequestCodes.SIGNUP_API, this, RequestCodes.SIGNUP_REQUEST, true);
    }

    /**
     * Called from every onResume; registration is tried only when Play Services are present and
     * the stored device id is still "NOPUSH".
     */
    public void registerPushToken()
    {
        // Any exception from these checks or from starting the task is dropped, so a failure here
        // doesn't stop onResume from reaching its main-page check.
        try
        {
            if (BookingUtils.isPlayServicesAvailable(this))
            {
                if (AppPrefs.getDeviceId(this).equalsIgnoreCase("NOPUSH"))
                {
                    // GCM's register blocks and fails on the UI thread, so the task registers and
                    // saves the id in the background. If register fails, the id stays "NOPUSH" and
                    // the next onResume tries again.
                    new GcmRegistrationTask(this, RequestCodes.REQUEST_PUSH_REGISTER, null);
                }
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Dispatches on view id. The submit branch runs its checks in a fixed order and stops at the
     * first failure, showing a message and moving focus to that field; submitSignup runs only when
     * every check passes.
     */
    @Override
    public void onClick(View v)
    {
        if (titleText.getId() == v.getId())
        {
            // Guards against a click before initTitles; the picker reports back through onResult
            // with ActionCodes.TITLE.
            if (titleOptions != null)
            {
                ListDialog dialog = new ListDialog(this, ActionCodes.TITLE, this, "", 0, titleOptions);
                dialog.show();
            }
        }

        else if (countryCodeText.getId() == v.getId())
        {
            // The country picker reports back through onResult with ActionCodes.COUNTRY_CODE.
            if (countryList != null)
            {
                CountryListDialog dialog = new CountryListDialog(this, ActionCodes.COUNTRY_CODE, this, "", 0, countryList);
                dialog.show();
            }
        }
        else if (submitButton.getId() == v.getId())
        {
            // trim makes a code made only of spaces count as empty.
            if (countryCodeText.getText().toString().trim().equals(""))
            {
                showAlert("", "Please enter country code.");
                countryCodeText.requestFocus();
            }
            else if (mobileText.getText().toString().trim().equals(""))
            {
                showAlert("", "Please enter your mobile number.");
                mobileText.requestFocus();
            }
            else
            {
                String mobile = "";
                mobile = mobileText.getText().toString();
                // Only one leading zero is removed: "091234567" becomes "91234567", while
                // "0091234567" becomes "091234567".
                if (mobile.startsWith("0"))
                {
                    mobile = mobile.substring(1, mobile.length());
                }
                // Written back into the field so the check below, the request and the stored
                // values all see the stripped number.
                mobileText.setText(mobile);

                // Singapore numbers must have 8 digits and start with 8 or 9
                if (countryCodeText.getText().toString().trim().equals("65") && (mobileText.getText().toString().length() != 8
                        || !(mobileText.getText().toString().startsWith("8") == true || mobileText.getText().toString().startsWith("9") == true)))
                {
                    // Reached for code 65 only; numbers under any other code pass with any length
                    // or first digit.
                    showAlert("", "Phone no is not valid.");
                    mobileText.requestFocus();
                }
                else if (titleText.getText().toString().trim().equals(""))
                {
                    showAlert("", "Please enter your salutation.");
                    titleText.requestFocus();
                }
                else if (nameText.getText().toString().trim().equals(""))
                {
                    showAlert("", "Please enter your name.");
                    nameText.requestFocus();
                }
                else if (!termsCheckBox.isChecked())
                {
                    // Push consent from pushCheckBox is not required to submit.
                    showAlert("", "Please agree to the terms and conditions in order to use this app.");
                    termsCheckBox.requestFocus();
                }
                else
                {
                    submitSignup();
                }
            }
        }
    }

    /**
     * setContentView must come before initViews, whose lookups by id depend on the inflated
     * layout; the two lists are built first so they exist before any click listener is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);
        initTitles();
        initCountries();
        initViews();

    }

    /**
     * Runs on first show and on each return to this screen. Push registration is retried before
     * the flag check, and once the main-page flag is stored, as the success branch of onSuccess
     * does, this screen closes itself instead of showing the form again.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        registerPushToken();
        if (AppPrefs.isMainPage(this))
        {
            finish();
        }
    }

}
