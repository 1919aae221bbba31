/*
 * Gathers stateless helpers for the screens. They cover device and connectivity checks, time
 * formatting and parsing in a fixed GMT+8 zone, and reading configured intervals. They also keep
 * an OTP request limit in AppPrefs, parse stored address rows and build a feedback e-mail. Every
 * date passes through format(), so the device's zone setting never matters. Most parsing failures
 * fall back to a default instead of throwing.
 */
package sg.com.fendador.taxibooking.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import sg.com.fendador.taxibooking.parser.Address;
import sg.com.fendador.taxibooking.parser.BookingConfig;
import sg.com.fendador.taxibooking.parser.ResponseParser;

/**
 * Static helpers shared by the screens. Times are Singapore time (GMT+8); the server writes them
 * as "yyyy-MM-dd'T'HH:mm:ssZZ".
 */
public class BookingUtils {

	/**
	 * In SimpleDateFormat, ZZ writes the offset as a sign and four digits, such as +0800, and
	 * parsing accepts the same form.
	 */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZ";

	private static SimpleDateFormat format(String pattern) {
		// A new instance is made per call because SimpleDateFormat holds mutable state and is not
		// thread-safe, so no instance is ever shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return sdf;
	}

	/**
	 * The deviceUDID sent with every request.
	 */
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return (activeNetwork != null) && (activeNetwork.isConnectedOrConnecting());
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either provider alone is enough: GPS off with network location on still counts as
		// enabled.
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * For a user-recoverable error it also shows the Play Services dialog.
	 */
	public static boolean isPlayServicesAvailable(Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
			}
			// Any code other than success gives false, whether or not a dialog could be shown.
			return false;
		}
		return true;
	}

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Time stamp for the event log, e.g. "2024-05-01 13:45:10".
	 */
	public static String currentTimestamp() {
		return format("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Now in the server's format, stamped on a booking when it is sent again.
	 */
	public static String buildRequestStamp(Context context) {
		return format(SERVER_DATE_FORMAT).format(new Date());
	}

	public static long getThirtyDaysAgoMillis(Context context) {
		// The 30L makes the product a long: 30 × 24 × 60 × 60 × 1000 is 2,592,000,000, above the
		// int maximum of 2,147,483,647, so int arithmetic would overflow.
		return System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
	}

	public static long isoToMillis(String date) throws ParseException {
		return format(SERVER_DATE_FORMAT).parse(date).getTime();
	}

	/**
	 * True while now is not later than date (server format); false when date cannot be read.
	 */
	public static boolean isNowNotAfter(Context context, String date) {
		try {
			// Equal instants count as not after, so a date equal to now still gives true; a null
			// or unreadable date ends in the catch.
			return System.currentTimeMillis() <= isoToMillis(date);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A configured interval in seconds; 10 when the setting is missing or not a number.
	 */
	public static int getIntervalSeconds(Context context, String seconds) {
		try {
			// Trimming lets " 15 " read as 15. A null, empty, "1.5" or "abc" setting throws and
			// falls back to 10, while "-5" is returned as -5.
			return Integer.parseInt(seconds.trim());
		} catch (Exception e) {
			return 10;
		}
	}

	public static long parseSecondsToMillis(String seconds) {
		// Multiplying by 1000L widens to long before the product, so "15" gives 15000 and an
		// unreadable value gives 10000.
		return getIntervalSeconds(null, seconds) * 1000L;
	}

	/**
	 * OTP request limit: true, and the request is recorded, unless otp_max_request requests were
	 * already recorded within the last otp_max_request_time minutes. The request times are kept in
	 * AppPrefs' OTP request list, joined by "@@@". Without a readable config every request is
	 * allowed.
	 */
	public static boolean checkRateLimit(Context context) {
		long now = System.currentTimeMillis();
		List<String> recent = new ArrayList<String>();
		try {
			BookingConfig config = ResponseParser.parseConfig(AppPrefs.getConfig(context));
			int maxRequests = Integer.parseInt(config.getRateLimit());
			long window = Integer.parseInt(config.getOtpRetryMinutes()) * 60000L;
			// An empty stored list splits into one empty string, which the equals("") check skips;
			// times older than the window are left out here and so dropped when the list is
			// written back.
			for (String time : AppPrefs.getOtpRequest(context).split("@@@")) {
				if (!time.equals("") && now - Long.parseLong(time) < window) {
					recent.add(time);
				}
			}
			// Example: a limit of 3, a 10-minute window and stored times 1, 5 and 20 minutes ago
			// keep two entries, so the request is allowed and the list becomes those two plus now.
			if (recent.size() >= maxRequests) {
				return false;
			}
		} catch (Exception e) {
		}
		// After an exception the request is still recorded, and the list written back holds only
		// the times gathered before the failure plus now.
		recent.add("" + now);
		AppPrefs.setOtpRequest(context, joinRecords(recent));
		return true;
	}

	/**
	 * Reads an AddressDatabase row, fullAddress + type + "#", where fullAddress is
	 * "address|block|street|building|postalCode|lat|lng|" (see src/main/assets-src/address.sql).
	 */
	public static Address parseAddress(Context context, String row) {
		// Everything before the last '#' is kept, and the -1 limit keeps trailing empty fields, so
		// an empty type still leaves f[7] in place. "A|B|S|N|P|1|2|3#" gives f[0] "A" through f[7]
		// "3", the type. A row without '#' throws StringIndexOutOfBoundsException, and one with
		// fewer than eight fields throws ArrayIndexOutOfBoundsException.
		String[] f = row.substring(0, row.lastIndexOf('#')).split("\\|", -1);
		Address address = new Address("", f[3], f[7], f[1], "", f[0], f[5], f[6], "", f[4], "", false, "");
		address.setStreet(f[2]);
		return address;
	}

	/**
	 * The address type: the one an Address already carries, otherwise "2" (a block or street
	 * address, whose street and unit can be entered) when a street or block is given, else "0".
	 */
	public static String resolveAddressType(Context context, Address address, String street, String addressText, int point) {
		if (address != null) {
			return address.getAddressType();
		}
		// A street of only spaces trims to empty and so gives "0".
		return (street != null && !street.trim().equals("")) ? "2" : "0";
	}

	/**
	 * Google Maps web-service URLs would be signed here with the client's private key; the project
	 * has no key, so the URL is returned unchanged.
	 */
	public static String signUrl(String url) {
		return url;
	}

	public static String joinRecords(List<String> records) {
		// Uses the same "@@@" separator checkRateLimit splits on; an empty list gives an empty
		// string, which that split reads as no entries.
		return TextUtils.join("@@@", records);
	}

	/**
	 * One line identifying the user and device, written into the feedback log.
	 */
	public static String getFeedbackInfo(Context context) {
		return "User: " + AppPrefs.getTitle(context) + " " + AppPrefs.getUserName(context) + ", Mobile: "
				+ AppPrefs.getMobileNo(context) + ", Device: " + getAndroidId(context) + ", Push: "
				+ AppPrefs.getDeviceId(context);
	}

	/**
	 * Opens an e-mail chooser. With attach, content is the path of a file under external storage
	 * (as FeedbackFileTask returns it), sent as the attachment, and the body lists the user and,
	 * when a taxi number is given, the booking; otherwise content is the body.
	 */
	public static void sendEreceiptEmail(Activity activity, String subject, String cc, String bcc, String content, String to,
			boolean attach, String name, String mobile, String taxiNo, String bookingTime, String pickup) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		// An empty cc or bcc is left out of the intent; both must be non-null, since equals is
		// called on them.
		if (!cc.equals("")) intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
		if (!bcc.equals("")) intent.putExtra(Intent.EXTRA_BCC, new String[]{bcc});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		String body = content;
		if (attach) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), content)));
			body = "Name: " + name + "\nMobile: " + mobile;
			// With an empty taxi number the body holds only the name and mobile lines; taxiNo must
			// be non-null.
			if (!taxiNo.equals("")) {
				body += "\nTaxi No: " + taxiNo + "\nBooking Time: " + bookingTime + "\nPickup: " + pickup;
			}
		}
		intent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(Intent.createChooser(intent, subject));
	}
}
