/*
 * Turns JSON replies from the booking server and from map services into the app's objects.
 * parseResponse is the entry point: it stores the caller's Context in the context field, then
 * picks one parse method by request code and returns that method's result as a plain Object, so
 * each caller must know which type its code yields. The static opt helpers read single keys and
 * turn missing or unreadable values into "", 0 or null instead of throwing. Most parse methods
 * return null when the text is not valid JSON. A few also write to AppPrefs or BookingDatabase, or
 * read the shared taxi type and phone lists held in MainActivity.
 */
package sg.com.fendador.taxibooking.parser;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.database.BookingDatabase;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

/**
 * Instances carry only the context field, so one parser can handle many replies as long as each
 * goes through parseResponse with its Context; the opt helpers are static and need no instance.
 */
public class ResponseParser {
    /**
     * Set by parseResponse on every call and read by countNewAnnouncements, saveBookingHistory,
     * hasNewBooking and countUnreadRefs. It is null until parseResponse has run, so those four
     * methods depend on being reached through it.
     */
    Context context;
    /**
     * Returns the array under key val, or null when obj is null, the key is null or empty, the key
     * is missing or its value is not an array. The JSONException is swallowed, so callers only
     * need to test for null.
     */
    public static JSONArray optJsonArray(String val, JSONObject obj) {
        JSONArray arrayObject = null;
        if (obj != null && val != null && !val.equals("")) {
            try {
                arrayObject = obj.getJSONArray(val);
            } catch (JSONException e) {
            }
        }
        return arrayObject;
    }

    /**
     * Returns null for a null array, an index outside the array, or an element that is not an
     * object. parseAddress relies on this to read up to three address components without checking
     * the array length first.
     */
    public static JSONObject getJsonObjectAt(JSONArray arrayObject, int index) {
        JSONObject obj = null;
        if (arrayObject != null && arrayObject.length() >= index) {
            try {
                obj = arrayObject.getJSONObject(index);
            } catch (JSONException e) {
            }
        }
        return obj;
    }

    /**
     * Reads the value as text and then parses it, so a number sent as a string such as "12.5"
     * works as well as a JSON number. A missing key, a null obj or a value whose text is "null"
     * gives 0. Text that is not a number makes Double.parseDouble throw NumberFormatException,
     * which this catch does not handle, so it reaches the caller's own handler.
     */
    public static double optDouble(String val, JSONObject obj) {
        double dblVal = 0;
        if (obj != null && val != null && !val.equals("")) {
            try {
                String strObj = obj.getString(val);
                if (strObj != null && !strObj.equals("null")) {
                    dblVal = Double.parseDouble(strObj);
                }
            } catch (JSONException e) {
            }
        }
        return dblVal;
    }

    /**
     * Never returns null: a missing key, a null obj or key, or a value whose text is "null" all
     * give "". Callers rely on this to call equals or equalsIgnoreCase on the result without a
     * null check.
     */
    public static String optString(String val, JSONObject obj) {
        String strVal = "";
        if (obj != null && val != null && !val.equals("")) {
            try {
                strVal = obj.getString(val);
                if (strVal == null || strVal.equals("null")) {
                    strVal = "";
                }
            } catch (JSONException e) {
                strVal = "";
            }
        }
        return strVal;
    }

    /**
     * Returns null instead of throwing when obj or the key is unusable, the key is missing, or its
     * value is not an object.
     */
    public static JSONObject optJsonObject(String val, JSONObject obj) {
        JSONObject objectVal = null;
        if (obj != null && val != null && !val.equals("")) {
            try {
                objectVal = obj.getJSONObject(val);
            } catch (JSONException e) {
            }
        }
        return objectVal;
    }

    /**
     * Gives 0 when the key is missing or getInt cannot read the value as an int, so 0 also stands
     * for "absent". parseConfig turns that 0 into the text "0" rather than "".
     */
    public static int optInt(String val, JSONObject obj) {
        int intvalue = 0;
        if (obj != null && val != null && !val.equals("")) {
            try {
                intvalue = obj.getInt(val);
            } catch (JSONException e) {
            }
        }
        return intvalue;
    }

    /**
     * Builds the app's BookingConfig from config JSON. Each setting defaults to "" when absent,
     * except the three read with optInt, which default to "0". Any exception, including invalid
     * JSON or a taxi type entry that is not an object, discards everything and returns null.
     * parseBookingHistory and saveBookingHistory then fail to read a limit and fall back to a row
     * limit of 0.
     */
    public static BookingConfig parseConfig(String strJSON) {
        String resetAdvBadge = "";
        String cabSearchSec = "";
        String androidVersion = "";
        String fareCalculationExpiry = "";
        String otpTimeOut = "";
        String otpMaxRequest = "";
        String otpMaxRequestTime = "";
        String bannerImgRate= "";
        String maxAllowedSavedMobile= "";
        String maxBookingSingleMobile = "";
        String maxBookingCancelSingleMobile = "";
        String maxBookingCancelSingleMobileDuration = "";
        String showNearByCabsMinutes = "";
        String bookingSlotMinMinutes  = "";
        String bookingSlotMaxMinutes  = "";
        String simpleTaxiTrackingMaxMins = "";
        String simpleTaxiTrackingLocationRate = "";
        String tripHistoryLatestLimit = "";
        String driverDetailsSmsEnabled = "";
        String callDriverEnabled = "";
        String bookingFareEstimationEnabled = "";
        String tripReceiptEnabled = "";
        String supportEmail = "";
        String customerCareNo = "";
        String forceUpdate = "";
        Banner splashAdv = null;
        List<TaxiType> taxiTypes = null;
        String enableSuggestedRoute = "";
        String trackingMaxAdvanceBooking = "";
        String enableFreeText = "";
        try {
            JSONObject jsonObj = new JSONObject(strJSON);
            if (jsonObj != null) {

                enableSuggestedRoute = optString("enableSuggestedRoute", jsonObj);
                androidVersion = optString("android_version", jsonObj);
                callDriverEnabled = optString("enableCallDriver", jsonObj);
                bookingSlotMinMinutes = optString("advanceBookingMin", jsonObj);
                forceUpdate = optString("android_force_update", jsonObj);
                driverDetailsSmsEnabled = optString("enableSmsDriver", jsonObj);
                tripHistoryLatestLimit = optString("bookingHistoryMaxCount", jsonObj);
                tripReceiptEnabled = optString("enableReceipt", jsonObj);
                fareCalculationExpiry = optString("fareCalculationExpiry", jsonObj);
                bannerImgRate = optString("banner_adv_show_time", jsonObj);

                JSONObject splashAdvJsonObj = optJsonObject("splashAdv", jsonObj);
                // The length check keeps an empty {} from producing a Banner whose fields are all
                // "". splashAdv stays null in that case and when the key is missing.
                if (splashAdvJsonObj != null && splashAdvJsonObj.length() > 0) {
                    String splashAdvId = optString("id", splashAdvJsonObj);
                    String splashAdvImgUrl = optString("imageurl", splashAdvJsonObj);
                    String splashAdvTargetUrl = optString("url", splashAdvJsonObj);
                    // Banner takes the target url before the image url, the reverse of the order
                    // in which the keys are read.
                    splashAdv = new Banner(splashAdvId, splashAdvTargetUrl,
                            splashAdvImgUrl);
                }
                otpMaxRequestTime = optString("otp_max_request_time", jsonObj);
                supportEmail = optString("feedback_email", jsonObj);
                trackingMaxAdvanceBooking = optString("trackingMaxAdvanceBooking", jsonObj);
                otpMaxRequest = optString("otp_max_request", jsonObj);
                bookingFareEstimationEnabled = optString("enableEstFare", jsonObj);
                // The count is read as an int and then turned into text, so a missing key yields
                // "0" here rather than "".
                int maxBookingNo = optInt("max_booking_count", jsonObj);
                maxBookingSingleMobile = maxBookingNo + "";
                customerCareNo = optString("service_hotline", jsonObj);
                int maxAllowedSavedMobileNo = optInt("numberofmobilenumber", jsonObj);
                maxAllowedSavedMobile = maxAllowedSavedMobileNo + "";
                bookingSlotMaxMinutes = optString("advanceBookingMax", jsonObj);
                cabSearchSec = optString("cab_search_sec", jsonObj);
                int maxCanceledBookingNo = optInt("max_cancel_booking_count", jsonObj);
                maxBookingCancelSingleMobile = maxCanceledBookingNo + "";
                simpleTaxiTrackingMaxMins = optString("trackingMax", jsonObj);
                enableFreeText = optString("enableFreeText", jsonObj);
                JSONArray taxiTypeArrayObj = optJsonArray("taxitypes", jsonObj);


                // taxiTypes stays null, not an empty list, when "taxitypes" is missing or empty.
                if (taxiTypeArrayObj != null && taxiTypeArrayObj.length() > 0) {
                    taxiTypes = new ArrayList<TaxiType>();
                    for (int i = 0; i < taxiTypeArrayObj.length(); i++) {
                        // getJSONObject is used here, not a null-returning helper: an entry that
                        // is not an object throws and makes the whole config parse return null.
                        JSONObject taxiTypeObj = taxiTypeArrayObj.getJSONObject(i);
                        String id = optString("id", taxiTypeObj);
                        String name = optString("name", taxiTypeObj);
                        String bookingFees = optString("booking_fees", taxiTypeObj);
                        int imageType = optInt("imageType", taxiTypeObj);
                        String bookingFeesAj = optString("booking_fees_aj", taxiTypeObj);
                        String flatfareType = optString("flatfareType", taxiTypeObj);

                        TaxiType taxiType = new TaxiType(imageType, id, name, bookingFees, bookingFeesAj ,flatfareType);
                        taxiTypes.add(taxiType);
                    }
                }
                resetAdvBadge = optString("reset_adv_badge", jsonObj);
                otpTimeOut = optString("otp_time_out", jsonObj);
                showNearByCabsMinutes = optString("showNearByTaxi", jsonObj);
                optString("cancellation_no", jsonObj);
                maxBookingCancelSingleMobileDuration = optString("max_cancel_booking_time", jsonObj);
                simpleTaxiTrackingLocationRate = optString("bookingStatusInteval", jsonObj);


                // The arguments are positional and most are Strings, so swapping two of them still
                // compiles and puts a setting in the wrong slot. The order must match the
                // BookingConfig constructor exactly.
                BookingConfig config = new BookingConfig(androidVersion, forceUpdate,
                        otpTimeOut, otpMaxRequest, otpMaxRequestTime,
                        cabSearchSec, resetAdvBadge, maxAllowedSavedMobile,
                        bannerImgRate, maxBookingSingleMobile,
                        maxBookingCancelSingleMobile,
                        maxBookingCancelSingleMobileDuration,
                        showNearByCabsMinutes, bookingSlotMinMinutes,
                        bookingSlotMaxMinutes, simpleTaxiTrackingMaxMins,
                        simpleTaxiTrackingLocationRate, tripHistoryLatestLimit,
                        driverDetailsSmsEnabled, callDriverEnabled,
                        bookingFareEstimationEnabled, tripReceiptEnabled,
                        supportEmail, customerCareNo, taxiTypes,
                        enableSuggestedRoute, trackingMaxAdvanceBooking,
                        splashAdv, enableFreeText, fareCalculationExpiry);
                return config;
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Wraps status, message and thankYouMsg in a three-argument ApiResponse for
     * RequestCodes.STATUS_THANK_YOU. Invalid JSON returns null.
     */
    public Object parseStatusThankYou(String strJSON) {

        try {
            JSONObject jsonObj = new JSONObject(strJSON);

            if (jsonObj != null) {
                String status = optString("status", jsonObj);
                String message = optString("message", jsonObj);
                String stringThankYouMsg = optString("thankYouMsg", jsonObj);


                ApiResponse reply = new ApiResponse(status, message, stringThankYouMsg);
                return reply;
            }
        } catch (Exception e) {
            return null;
        }
        return null;

    }

    /**
     * Returns the count as a boxed Integer only when status equals "TRUE" in any letter case. Any
     * other status, or invalid JSON, returns null, so callers must check for null before unboxing.
     * When status is TRUE but "count" is missing, the result is 0.
     */
    public Object parseCount(String strJSON) {

        try {
            JSONObject jsonObj = new JSONObject(strJSON);
            int count = 0;

            if (jsonObj != null) {
                String status = optString("status", jsonObj);

                if (status.equalsIgnoreCase("TRUE")) {

                    count = optInt("count", jsonObj);
                    return count;
                }


            }
        } catch (Exception e) {
            return null;
        }
        return null;

    }

    /**
     * Reads status as an int here, unlike the text status used by the ApiResponse parsers. The
     * taxi coordinates stay as text and are "" when absent. Invalid JSON returns null.
     */
    public Object parseDriverInfo(String strJSON) {

        try {
            JSONObject jsonObj = new JSONObject(strJSON);
            if (jsonObj != null) {

                int status = optInt("status", jsonObj);
                String driverName = optString("drivername", jsonObj);
                String driverNo = optString("driverhandphonenumber", jsonObj);
                String cabNo = optString("cabnumber", jsonObj);
                String vehicleType = optString("vehicletype", jsonObj);
                String taxiLat = optString("taxiLat", jsonObj);
                String taxiLong = optString("taxiLong", jsonObj);


                DriverInfo mDriver = new DriverInfo(status, driverName,
                        driverNo, cabNo, vehicleType, taxiLat, taxiLong);
                return mDriver;
            }
        } catch (Exception e) {
            return null;
        }
        return null;

    }

    /**
     * Ignores its argument and returns "" for RequestCodes.EMPTY_RESPONSE.
     */
    public Object parseEmptyResponse(String strString) {
        return "";
    }

    /**
     * Takes only the first entry of "results" and reads its address components by position:
     * element 0 as city, 1 as country and 2 as postal code, each from short_name. Country and
     * postal code are joined with one space, so "X" and "123" give "X 123", and two missing parts
     * give " ". An empty results array returns null, as does invalid JSON.
     */
    public Address parseAddress(String reqQuery) {
        String city = "";
        String country = "";
        String postalCode = "";
        String latitude = "";
        String longitude = "";
        try {
            JSONObject jsonObj = new JSONObject(reqQuery);
            if (jsonObj != null) {
                // getJSONArray, unlike optJsonArray, throws when "results" is absent, which sends
                // control to the catch that returns null.
                JSONArray resultsArr = jsonObj.getJSONArray("results");
                if (resultsArr != null && resultsArr.length() > 0) {
                    JSONObject address = resultsArr.getJSONObject(0);
                    if (address != null) {
                        JSONArray addressObj = optJsonArray("address_components", address);
                        JSONObject geometryObj = optJsonObject("geometry", address);
                        // Geometry is read even when there are no components, so a result with
                        // coordinates but empty city and country text can still be returned.
                        if (addressObj != null && addressObj.length() > 0) {
                            JSONObject cityObj = getJsonObjectAt(addressObj, 0);
                            JSONObject countryObj = getJsonObjectAt(addressObj, 1);
                            JSONObject postalCodeObj = getJsonObjectAt(addressObj, 2);
                            if (cityObj != null) {
                                city = optString("short_name", cityObj);
                            }
                            if (countryObj != null) {
                                country = optString("short_name", countryObj);
                            }
                            if (postalCodeObj != null) {
                                postalCode = optString("short_name",
                                        postalCodeObj);
                            }

                        }
                        if (geometryObj != null) {
                            JSONObject locationObj = optJsonObject("location", geometryObj);
                            if (locationObj != null) {
                                latitude = optString("lat", locationObj);
                                longitude = optString("lng", locationObj);
                            }
                        }
                        // The first argument is the fixed text "0" and the third is left empty.
                        // Latitude and longitude are passed as text, "" when geometry or location
                        // is missing.
                        Address addressR = new Address("0", city, "",
                                country + " " + postalCode,
                                latitude, longitude);
                        return addressR;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Puts uniqueerrorcode in the third position of the four-argument ApiResponse and leaves the
     * fourth empty. parseStatusRef uses the same positions and adds refId as the fourth.
     */
    public ApiResponse parseStatusError(String reqQuery) {
        try {
            JSONObject jsonObj = new JSONObject(reqQuery);
            if (jsonObj != null) {
                String status = optString("status", jsonObj);
                String uniqueErrorCode = optString("uniqueerrorcode", jsonObj);
                String message = optString("message", jsonObj);
                ApiResponse reply = new ApiResponse(status, message, uniqueErrorCode, "");
                return reply;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Parses text shaped like the pattern, ending in a numeric offset such as +0800, into epoch
     * milliseconds. Text that does not match, or null, returns 0, and countNewAnnouncements
     * compares that 0 like any other time.
     */
    public long parseDateToMillis(String strDate){

        long millis = 0;
        try {
            SimpleDateFormat sdfMilli = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
            sdfMilli.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            millis = sdfMilli.parse(strDate).getTime();
        } catch (Exception e) {
            e.toString();
        }
        return millis;

    }

    /**
     * Counts announcements newer than the time AppPrefs.getNewsNoti returns for the context field,
     * so parseResponse must have stored a Context first. A stored time of 0 counts every
     * announcement. Otherwise each date goes through parseDateToMillis and counts only if strictly
     * later, so an unparseable date becomes 0 and is not counted against a positive stored time.
     * Example: three announcements of which two are later give "2". A missing array throws and
     * gives "0"; a later exception returns the count reached so far.
     */
    public String countNewAnnouncements(String reqQuery) {
        int intunreadAnnouncements = 0;
        try {
            JSONObject jsonObj = new JSONObject(reqQuery);

            if (jsonObj != null) {

                JSONArray announcementArr = jsonObj.getJSONArray("announcements");

                // Read once before the loop, so every announcement is compared with the same
                // stored time.
                long lastReadAnnouncementTime = AppPrefs.getNewsNoti(context);

                if (announcementArr != null && announcementArr.length() > 0) {
                    if (lastReadAnnouncementTime == 0) {
                        intunreadAnnouncements = announcementArr.length();
                    } else {

                        for (int i = 0; i < announcementArr.length(); i++) {
                            JSONObject announcementObj = announcementArr.getJSONObject(i);
                            if (announcementObj != null) {
                                String annoucementTime = optString("date", announcementObj);
                                long announcementTimeLong = parseDateToMillis(annoucementTime);
                                if (announcementTimeLong > lastReadAnnouncementTime) {
                                    intunreadAnnouncements++;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        String unreadAnnouncements = intunreadAnnouncements + "";
        return unreadAnnouncements;
    }

    /**
     * Returns one Announcement per object entry and passes the loop index i as its first argument,
     * so the numbering follows the reply's order. The result is null when "announcements" is
     * missing or empty or the JSON is invalid. If an entry is not an object, the exception stops
     * the loop and the list built so far is returned.
     */
    public Object parseAnnouncements(String strJSON) {
        List<Announcement> arrAnnoncement = null;
        try {
            JSONObject reply = new JSONObject(strJSON);
            if (reply != null) {
                JSONArray announcementArr = reply.getJSONArray("announcements");

                if (announcementArr != null && announcementArr.length() > 0) {
                      arrAnnoncement = new ArrayList<Announcement>();
                    for (int i = 0; i < announcementArr.length(); i++) {
                        JSONObject announcementObj = announcementArr
                                .getJSONObject(i);
                        if (announcementObj != null) {
                            String date = "";
                            String title = "";
                            String subtitle = "";
                            String imageUrl = "";
                            String targetUrl = "";
                            String annoucementId ="";

                                title  = optString("title", announcementObj);
                                  imageUrl  = optString("imageUrl", announcementObj);
                                  subtitle  = optString("subtitle", announcementObj);
                                  date  = optString("date", announcementObj);
                                  targetUrl  = optString("url", announcementObj);
                                  annoucementId  = optString("annoucementid", announcementObj);

                            Announcement announcement = new Announcement(i, annoucementId,
                                    imageUrl, date, title, subtitle,
                                    targetUrl);


                            arrAnnoncement.add(announcement);
                        }
                    }
                }

            }
        } catch (Exception e) {
        }
        return arrAnnoncement;
    }

    /**
     * Stores mContext in the context field before anything else, because four of the parse methods
     * read it. Request codes are tested in order and the first match wins. The return type depends
     * on the code: for example COUNT yields an Integer or null, NEW_BOOKING_CHECK a Boolean,
     * BOOKING_TABLE a Hashtable, and DISTANCE a String in kilometres.
     */
    public Object parseResponse(Context mContext, String requestQuery, int mRequestCode) {
        String responseStr = requestQuery;
        context =mContext;
        // parsedResponse starts as the raw text so that the RAW_RESPONSE branch, which assigns
        // nothing, returns the reply unchanged.
        Object parsedResponse = responseStr;
        Log.d("TaxiBooking", "parseString: " + responseStr);
        if (mRequestCode == RequestCodes.EMPTY_RESPONSE) {
            parsedResponse = parseEmptyResponse(responseStr);
        } else if (mRequestCode == RequestCodes.STATUS_CODE)
        {
            parsedResponse = parseStatusCode(responseStr);
        } else if (mRequestCode == RequestCodes.GEO_ADDRESS) // geo address
        {
            parsedResponse = parseAddress(responseStr);
        } else if (mRequestCode == RequestCodes.FARE) {
            parsedResponse = parseFare(responseStr);
        } else if (mRequestCode == RequestCodes.STATUS_ERROR) {
            parsedResponse = parseStatusError(responseStr);
        } else if (mRequestCode == RequestCodes.ADDRESS_SEARCH || mRequestCode == RequestCodes.ADDRESS_SEARCH || mRequestCode == RequestCodes.ADDRESS_DETAILS) {
            parsedResponse = parseAddress(responseStr);
        } else if (mRequestCode == RequestCodes.ADDRESS_DETAILS || mRequestCode == RequestCodes.PICKUP_ADDRESS
                || mRequestCode == RequestCodes.DESTINATION_ADDRESS || mRequestCode == RequestCodes.SAVED_ADDRESS || mRequestCode == RequestCodes.RECENT_ADDRESS) {
            parsedResponse = parseAddress(responseStr);
        } else if (mRequestCode == RequestCodes.GEOCODE_ADDRESS || mRequestCode == RequestCodes.GEOCODE_LOCATION) {
            parsedResponse = parseGeocodeAddress(responseStr);
        } else if (mRequestCode == RequestCodes.STATUS_SIMPLE) {
            parsedResponse = parseStatusSimple(responseStr);
        } else if (mRequestCode == RequestCodes.STATUS_REF) {
            parsedResponse = parseStatusRef(responseStr);
        } else if (mRequestCode == RequestCodes.UNREAD_REFS) {
            parsedResponse = countUnreadRefs(responseStr);
        }  else if (mRequestCode ==  RequestCodes.BOOKING_TABLE)
        {
            parsedResponse = parseBookingTable(responseStr);
        }
        else if (mRequestCode == RequestCodes.STATUS_PLAIN) {
            parsedResponse = parseStatusPlain(responseStr);
        } else if (mRequestCode == RequestCodes.STATUS_REF_AS_CODE) {
            parsedResponse = parseStatusRefAsCode(responseStr);
        } else if (mRequestCode == RequestCodes.DISTANCE) {
            parsedResponse = parseDistanceKm(responseStr);
        } else if (mRequestCode == RequestCodes.TRIP_RECEIPT) {
            parsedResponse = parseTripReceipt(responseStr);
        } else if (mRequestCode == RequestCodes.STATUS_EMPTY) {
            parsedResponse = parseStatusEmpty(responseStr);
        } else if (mRequestCode == RequestCodes.STATUS_THANK_YOU) {
            parsedResponse = parseStatusThankYou(responseStr);
        } else if (mRequestCode == RequestCodes.COUNT) {
            parsedResponse = parseCount(responseStr);
        } else if (mRequestCode == RequestCodes.DRIVER_INFO) {
            parsedResponse = parseDriverInfo(responseStr);
        } else if (mRequestCode == RequestCodes.ANNOUNCEMENTS) {
            parsedResponse = parseAnnouncements(responseStr);
        } else if (mRequestCode == RequestCodes.AD_BANNERS) {
            parsedResponse = parseAdBanners(responseStr);
        } else if (mRequestCode == RequestCodes.STATUS_WITH_EMPTY) {
            parsedResponse = parseStatusWithEmpty(responseStr);
        } else if (mRequestCode == RequestCodes.RAW_RESPONSE) {
            // the response is returned as received
        } else if (mRequestCode == RequestCodes.THANK_YOU_STATUS) {
            parsedResponse = parseThankYouStatus(responseStr);
        } else if (mRequestCode == RequestCodes.STATUS_ONLY) {
            parsedResponse = parseStatusOnly(responseStr);
        } else if (mRequestCode == RequestCodes.BOOKING_HISTORY) {
            parsedResponse = saveBookingHistory(responseStr);
        } else if (mRequestCode == RequestCodes.NEW_BOOKING_CHECK) {
            parsedResponse = hasNewBooking(responseStr);
        } else if (mRequestCode == RequestCodes.SURVEY) {
            parsedResponse = parseSurvey( responseStr);
        } else if (mRequestCode == RequestCodes.NEW_ANNOUNCEMENTS) {
            parsedResponse = countNewAnnouncements(responseStr);
        } else if (mRequestCode == RequestCodes.STATUS_MESSAGE) {
            parsedResponse = parseStatusMessage( responseStr);
        } else if (mRequestCode == RequestCodes.DRIVER_ID_REF) {
            parsedResponse = parseDriverIdRef(responseStr);
        } else if (mRequestCode == RequestCodes.REF_STATUS) {
            parsedResponse = parseRefStatus(responseStr);
        } else if (mRequestCode == RequestCodes.THANK_YOU_MESSAGE) {
            parsedResponse = parseThankYouMessage(responseStr);
        } else if ((mRequestCode == RequestCodes.SURVEY_QUESTION) || (mRequestCode == RequestCodes.NEXT_SURVEY_QUESTION)) {
            parsedResponse = parseSurveyQuestion(responseStr);
        } else {
            // Any code not listed above yields null, the same value most parsers return on
            // failure.
            parsedResponse = null;
        }

        return parsedResponse;
    }


    /**
     * Combines the fare figures with status, message and uniqueerrorcode in one FareInfo. Missing
     * fare numbers become 0. A fare value that is present but not numeric throws from optDouble;
     * fareInfo is still null at that point, so the method returns null, as it does for invalid
     * JSON.
     */
    public Object parseFare(String strReponse) {
        FareInfo fareInfo = null;
        try {
            JSONObject reply = new JSONObject(strReponse);
            if (reply != null) {
                String status = optString("status", reply);
                String message = optString("message", reply);
                String uniqueerrorcode = optString("uniqueerrorcode", reply);
                double returnedflatFare = optDouble("flatFare", reply);
                String pdtId = optString("pdtId", reply);
                double estfareLower = optDouble("estFareLower", reply);
                double estFareHigher = optDouble("estFareHigher", reply);
                String fareCalculationTime = optString("fareCalculationTime", reply);
                ApiResponse apiResponse = new ApiResponse(status, message, uniqueerrorcode);
                fareInfo = new FareInfo(returnedflatFare, pdtId, estfareLower, estFareHigher, fareCalculationTime, apiResponse);
                return fareInfo;
            }
        } catch (Exception e) {
        }
        return fareInfo;
    }

    /**
     * Turns bookings previously stored as JSON text back into BookingHistoryItem objects, keeping
     * at most the trip history limit from the saved config. It uses its own context argument, not
     * the field. Example: 25 stored bookings and a limit of "10" give the first 10.
     */
    public List<BookingHistoryItem> parseBookingHistory(List<Booking> arrayResponse, Context context) {
        List<BookingHistoryItem> mBookingHistory = new ArrayList<>();

        int maxRows = 0;
        try {
            // If the saved config is missing or invalid, or its limit is not a whole number, the
            // exception is swallowed and maxRows stays 0, so the method returns an empty list.
            BookingConfig config = parseConfig(AppPrefs.getConfig(context));
            String maxNo = config.getTripHistoryLatestLimit();
            maxRows = Integer.parseInt(maxNo);
        } catch (Exception e) {
        }

        try {
            int arrIndex = 0;
            // arrIndex is the smaller of the list size and the limit, so the loop never reads past
            // the end of the list.
            if (arrayResponse.size() < maxRows)
                arrIndex = arrayResponse.size();
            else
                arrIndex = maxRows;

            for (int i = 0; i < arrIndex; i++) {

                // Each Booking holds the raw JSON of one history entry, as written by
                // saveBookingHistory. A stored text that is not valid JSON makes the whole method
                // return null rather than a partial list.
                JSONObject   historyObj = new JSONObject(arrayResponse.get(i).getJson());

                String date = optString("date", historyObj);
                String driverName = optString("drivername", historyObj);
                String driverPhone = optString("driverhandphonenumber", historyObj);
                String cabNo = optString("cabnumber", historyObj);
                String vehicleType = optString("vehicletype", historyObj);
                String startAddressRefId = optString("startingAddressreference", historyObj);
                String starAddress = optString("startingAddress", historyObj);
                String startLong = optString("startingLong", historyObj);
                String startLat = optString("startingLat", historyObj);
                String dropoffRefId = optString("endingAddressreference", historyObj);
                String destinationAddress = optString("endingAddress", historyObj);
                String dropoffLong = optString("endingLong", historyObj);
                String startPointTxt = optString("pickupPoint", historyObj);
                String startAddressStreetNo = optString("startingStreetNo", historyObj);
                String startAddressUnitNo = optString("startingUnitNo", historyObj);
                String dropoffStreetNo = optString("endingStreetNo", historyObj);
                String dropoffUnitNo = optString("endingUnitNo", historyObj);
                String dropoffLat = optString("endingLat", historyObj);

                String mBookingChannel =  optString("bookingChannel", historyObj);
                String mRefID =  optString("refId", historyObj);
                String mDriverID =  optString("driverID", historyObj);
               String mTotalAmt =  optString("totalAmt", historyObj);
                String mIsNonBooking =  optString("nonbooking", historyObj);
                String mIsWestpacPayment =  optString("isWestpacPayment", historyObj);
                String mSurveySubmitted=  optString("surveysubmitted", historyObj);

                Log.d("TaxiBooking", "historyObj: "+ historyObj +"");

                // The constructor takes 25 positional Strings, with longitude before latitude for
                // both pickup and drop-off, so the order must match BookingHistoryItem exactly.
                BookingHistoryItem historData = new BookingHistoryItem(date, driverName, driverPhone,
                        cabNo, vehicleType, startAddressRefId,
                        startAddressStreetNo, startAddressUnitNo,
                        starAddress, startPointTxt, startLong,
                        startLat, dropoffRefId, dropoffStreetNo,
                        dropoffUnitNo, destinationAddress,
                        dropoffLong, dropoffLat, mBookingChannel,
                        mRefID, mDriverID, mTotalAmt, mIsNonBooking,mIsWestpacPayment,
                        mSurveySubmitted);
                mBookingHistory.add(historData);
            }
        } catch (Exception e) {
            return null;
        }
        return mBookingHistory;

    }

    /**
     * Used for both SURVEY_QUESTION and NEXT_SURVEY_QUESTION. The question text and survey id go
     * in the third and fourth ApiResponse positions, where the error parsers put an error code and
     * a reference.
     */
    public ApiResponse parseSurveyQuestion(String reqQuery) {
        ApiResponse reply = null;
        try {
            JSONObject jsonObj = new JSONObject(reqQuery);
            if (jsonObj != null) {
                String status = optString("status", jsonObj);
                String message = optString("message", jsonObj);
                String question = optString("question", jsonObj);
                String surveyId  = optString("surveyId", jsonObj);

                reply = new ApiResponse(status, message, question, surveyId);
                return reply;
            }
        } catch (Exception e) {
            return reply;
        }
        return reply;
    }

    /**
     * Builds the same three-field ApiResponse with thankYouMsg third, for
     * RequestCodes.THANK_YOU_MESSAGE. Invalid JSON returns null.
     */
    public Object parseThankYouMessage(String reqQuery) {

        try {
            JSONObject jsonObj = new JSONObject(reqQuery);

            if (jsonObj != null) {
                String status = optString("status", jsonObj);
                String message = optString("message", jsonObj);
                String thankYouMsg = optString("thankYouMsg", jsonObj);

                ApiResponse reply = new ApiResponse(status, message,
                        thankYouMsg);
                return reply;
            }
        } catch (Exception e) {
            return null;
        }
        return null;


    }


    /**
     * The third ApiResponse argument depends on status: refId when status is "TRUE" in any letter
     * case, uniqueerrorcode otherwise. Both are plain text, so callers must read that slot
     * according to the status.
     */
    public Object parseRefStatus(String strJSON) {
        ApiResponse reply = null;
        try {
            JSONObject jsonObj = new JSONObject(strJSON);
            if (jsonObj != null) {
                String status = optString("status", jsonObj);
                String message = optString("message", jsonObj);
                String uniqueerrorcode = optString("uniqueerrorcode", jsonObj);
                String refId = optString("refId", jsonObj);

                if (status.equalsIgnoreCase("TRUE")) {
                    reply = new ApiResponse(status, message,
                            refId, "");

                } else {
                    reply = new ApiResponse(status, message, uniqueerrorcode, "");
                }
            }
        } catch (Exception e) {
            return null;
        }
        return reply;
    }

    /**
     * Returns a DriverInfo holding the driver id and reference when status is "TRUE" in any letter
     * case, and an ApiResponse carrying the message otherwise, so the caller has to check the
     * runtime type. The reference is read from "refID", and JSON keys are matched
     * case-sensitively.
     */
    public Object parseDriverIdRef(String strJSON) {

        try {
            JSONObject jsonObj = new JSONObject(strJSON);
            if (jsonObj != null) {
                String status = optString("status", jsonObj);
                if (status.equalsIgnoreCase("TRUE")) {
                    String driverId = optString("driverID", jsonObj);
                    String refId = optString("refID", jsonObj);

                    DriverInfo mDriver = new DriverInfo(driverId, refId);
                    return mDriver;
                } else {
                    String message = optString("message", jsonObj);
                    ApiResponse reply = new ApiResponse(status, message, "", "");
                    return reply;
                }

            }
        } catch (Exception e) {
            return null;
        }
        return null;

    }

    /**
     * Keeps only status and message and leaves both extra slots empty. Unlike the Object-returning
     * parsers it is declared as ApiResponse, and it returns null for invalid JSON.
     */
    public ApiResponse parseStatusMessage(String strJSON) {
        ApiResponse reply = null;
        try {
            JSONObject jsonObj = new JSONObject(strJSON);
            if (jsonObj != null) {
                String status = optString("status", jsonObj);
                String message = optString("message", jsonObj);

                reply = new ApiResponse(status, message, "", "");
                return reply;
            }
        } catch (Exception e) {
            return reply;
        }
        return reply;
    }

    /**
     * Reads the same four fields into the same positions as parseSurveyQuestion and is reached
     * through RequestCodes.SURVEY.
     */
    public ApiResponse parseSurvey( String strJSON) {

        ApiResponse reply = null;
        try {
            JSONObject jsonObj = new JSONObject(strJSON);
            if (jsonObj != null) {
                String status = optString("status", jsonObj);
                String message = optString("message", jsonObj);
                String question = optString("question", jsonObj);
                String surveyId  = optString("surveyId", jsonObj);

                reply = new ApiResponse(status, message, question, surveyId);
                return reply;
            }
        } catch (Exception e) {
            return reply;
        }
        return reply;
    }

    /**
     * Stores the newest bookings locally instead of returning them: the result is "" on every
     * path. The number of entries is capped by the config's trip history limit, read the same way
     * as in parseBookingHistory, so a missing limit saves an empty list. Saving needs the context
     * field and needs MainActivity.phoneParts to hold exactly three parts.
     */
    public String saveBookingHistory(String strJSON) {

        try {
            JSONObject jsonObj = new JSONObject(strJSON);

            if (jsonObj != null) {
                String status = optString("status", jsonObj);
                String message = optString("message", jsonObj);
                // getJSONArray throws when "bookinghistory" is missing, which ends in the catch
                // and returns "" with nothing saved.
                JSONArray historyObj = jsonObj.getJSONArray("bookinghistory");

                if (historyObj != null && historyObj.length() > 0) {
                   List<Booking> mBooking = new ArrayList<>();
                   String latestBookingStr = "";
                    int maxRows = 0;
                    try {
                        BookingConfig config = parseConfig(AppPrefs.getConfig(context));
                        String maxNo = config.getTripHistoryLatestLimit();
                        maxRows = Integer.parseInt(maxNo);
                    } catch (Exception e) {
                    }

                    int arrIndex = 0;
                    if (historyObj.length() < maxRows)
                        arrIndex = historyObj.length();
                    else
                        arrIndex = maxRows;

                    for (int i = 0; i < arrIndex; i++) {
                        JSONObject historyObjTemp = historyObj.getJSONObject(i);

                         String date = optString("date", historyObjTemp);
                         // Only index 0 supplies the date stored with the mobile number, so the
                         // reply's first entry is the one recorded in AppPrefs.
                         if (i == 0)
                         {
                             latestBookingStr = date;
                         }
                         // The millisecond text, or "" when the date does not parse, is kept with
                         // the original date text and the entry's full JSON, which
                         // parseBookingHistory later reads back.
                         String dateHistory = toMillisString(date);
                         String jsonString = historyObjTemp.toString();
                        Booking items = new Booking(date, dateHistory, jsonString);

                        mBooking.add(items);
                    }

                    // Without exactly three phone parts the parsed list is dropped, and neither
                    // AppPrefs nor the database changes.
                    if (MainActivity.phoneParts != null  && MainActivity.phoneParts.length == 3) {
                        String mobileNo = MainActivity.phoneParts[1];
                        // Parts 0 and 1 and the latest date are joined with spaces, so parts "P0",
                        // "P1", "P2" and date text D give "P0 P1 D". Part 2 is not written, and
                        // part 1 alone keys the database rows.
                        String mobileNoList = MainActivity.phoneParts[0] + " "+ MainActivity.phoneParts[1] + " " + latestBookingStr;
                        AppPrefs.setMobileNo(context, mobileNoList);
                        BookingDatabase db = new BookingDatabase(context);
                        db.saveBookings(mBooking, mobileNo);
                    }

                }
                return "";
            } else {
                return "";
            }

        } catch (Exception e) {
            return "";
        }


    }

    /**
     * Parses the same way as parseDateToMillis but returns the milliseconds as decimal text, and
     * "" on failure instead of 0, so callers can tell an unparseable date from a real time.
     */
    public String toMillisString(String date){
        String millisString = "";
        try {
            SimpleDateFormat sdfMilli = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
            sdfMilli.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            long millis = sdfMilli.parse(date).getTime();
            millisString = millis + "";
        } catch (Exception e) {
            millisString = "";
        }
        return millisString;

    }
    /**
     * Reports whether any history entry is newer than the time BookingUtils.getThirtyDaysAgoMillis
     * gives for the context field. A missing or empty "bookinghistory" array, invalid JSON or a
     * non-object entry all return false.
     */
    public boolean hasNewBooking(String strJSON) {
        boolean hasNewBooking = false;
        try {
            JSONObject jsonObj = new JSONObject(strJSON);

            if (jsonObj != null) {

               String status = optString("status", jsonObj);
                String message = optString("message", jsonObj);
                JSONArray historyObj = jsonObj.getJSONArray("bookinghistory");

                // The cutoff is computed once, so every entry is compared with the same time.
                long minTime = BookingUtils.getThirtyDaysAgoMillis(context);
                if (historyObj != null && historyObj.length() > 0) {
                    int i = 0;
                    // A do-while is usable here because the length check above guarantees that
                    // index 0 exists. The loop stops at the first newer entry: with a cutoff of
                    // 1000 and entries at 900, 1000 and 1500, the first two fail the strict
                    // comparison and the third returns true.
                    do {
                        JSONObject historyObjTemp = historyObj.getJSONObject(i);

                        String date = optString("date", historyObjTemp);
                       String dateHistory = toMillisString(date);
                       // toMillisString returns "" for a date it cannot parse; such an entry is
                       // passed over and the later entries are still checked.
                       if (!dateHistory.equals("") && minTime <  Long.parseLong(dateHistory))
                       {
                           hasNewBooking = true;
                       }

                        i++;

                    } while ((i < historyObj.length()) && hasNewBooking == false);
                    return hasNewBooking;
                } else {

                    return false;
                }
            } else {

                return false;
            }

        } catch (Exception e) {
            return false;
        }


    }
    /**
     * Uses only the first result's formatted_address and geometry.location. Unlike parseAddress,
     * it reads "results" with optJsonArray, so a missing array returns null through the else
     * branch rather than through an exception. A first result that is not an object throws and
     * also gives null.
     */
    public Address parseGeocodeAddress( String reqQuery) {
        Address addressR = null;
        String address= "";
        String latitude = "";
        String longitude = "";
        try {
            JSONObject jsonObj = new JSONObject(reqQuery);


            JSONArray resultsArr = optJsonArray("results",jsonObj);
            if (resultsArr != null && resultsArr.length() > 0) {

                JSONObject addressObj = resultsArr.getJSONObject(0);
                address = optString("formatted_address", addressObj);
                JSONObject geometryObj = optJsonObject("geometry", addressObj);
                if (geometryObj != null) {
                    JSONObject locationObj = optJsonObject("location", geometryObj);
                    if (locationObj != null) {
                        latitude = optString("lat", locationObj);
                        longitude = optString("lng", locationObj);
                    }
                }

                // The formatted text goes in the sixth of 13 positional arguments and the
                // coordinates, as text, in the seventh and eighth. The third and ninth hold "0"
                // and the twelfth holds false.
                addressR = new Address( "", "", "0", "", "", address, latitude,
                        longitude, "0",
                        "", "", false, "");

                return addressR;
            } else {

                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps status and message with an empty third value. parseStatusWithEmpty and
     * parseStatusPlain build the same shape for their own request codes.
     */
    public Object parseStatusOnly(String strJSON){

        try {
            JSONObject jsonObj = new JSONObject(strJSON);
            if (jsonObj != null) {
                String status = optString("status", jsonObj);
                String message = optString("message", jsonObj);


                ApiResponse reply = new ApiResponse(status, message, "");
                return reply;
            }
        } catch (Exception e) {
            return null;
        }
        return null;

    }

    /**
     * Builds status, message and thankYouMsg into an ApiResponse for
     * RequestCodes.THANK_YOU_STATUS. Invalid JSON returns null.
     */
    public Object parseThankYouStatus(String strJSON)
    {

        try {
            JSONObject jsonObj = new JSONObject(strJSON);

            if (jsonObj != null) {
                String status = optString("status", jsonObj);
                String message = optString("message", jsonObj);
                String stringThankYouMsg = optString("thankYouMsg", jsonObj);

                ApiResponse reply = new ApiResponse(status, message, stringThankYouMsg);
                return reply;
            }
        } catch (Exception e) {
            return null;
        }
        return null;

    }

    /**
     * Same status-and-message shape with an empty third value, for RequestCodes.STATUS_WITH_EMPTY.
     */
    public Object parseStatusWithEmpty(String strJSON){

        try {
            JSONObject jsonObj = new JSONObject(strJSON);

            if (jsonObj != null) {
                String status = optString("status", jsonObj);
                String message = optString("message", jsonObj);

                ApiResponse reply = new ApiResponse(status, message, "");
                return reply;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Builds one Banner per entry of "adbanners", with the target url before the image url as for
     * the splash banner in parseConfig. The list is null when the key is missing or the array is
     * empty. Any exception, including a non-object entry, returns null rather than a partial list.
     */
    public Object parseAdBanners(String strJSON){
        try {
            JSONObject jsonObj = new JSONObject(strJSON);

            if (jsonObj != null) {
                List<Banner> mData = null;
                JSONArray bannerArrayObj = optJsonArray("adbanners", jsonObj);
                if (bannerArrayObj != null && bannerArrayObj.length() > 0) {
                    mData = new ArrayList<Banner>();
                    for (int i = 0; i < bannerArrayObj.length(); i++) {
                        JSONObject bannerJsonObj = bannerArrayObj.getJSONObject(i);
                        if (bannerJsonObj != null) {
                            String bannerId = optString("id", bannerJsonObj);
                            String bannerTargetUrl = optString("url", bannerJsonObj);
                            String bannerImgUrl = optString("imageurl", bannerJsonObj);
                            Banner banner = new Banner(bannerId,
                                    bannerTargetUrl, bannerImgUrl);
                            mData.add(banner);
                        }
                    }
                }
                return mData;
            }

        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Logs the raw text, then keeps status, message and uniqueerrorcode. On a parse failure it
     * logs the exception's message and returns null.
     */
    public Object parseStatusCode( String strJSON) {
        String status = "";
        String uniqueErrroCode = "";
        String message = "";
        Object apiResponse = null;

        try {
            Log.d("TaxiBooking", "parserString: " +strJSON);
            JSONObject reply = new JSONObject(strJSON);
            if (reply != null) {
                status = optString("status", reply);
                message = optString("message", reply);
                uniqueErrroCode = optString("uniqueerrorcode", reply);
                apiResponse = new ApiResponse(status, message, uniqueErrroCode);
                return apiResponse;
            }
        } catch (Exception e) {
            Log.d("TaxiBooking", "Exception: " +  e.getLocalizedMessage() +"");
            return null;
        }
        return apiResponse;
    }

    /**
     * Places verificationFlag in the third ApiResponse position, where other parsers put an error
     * code or a thank-you text.
     */
    public Object parseStatusSimple (String strJSON) {
        try {
            JSONObject jsonObj = new JSONObject(strJSON);


            if (jsonObj != null) {
                String status = optString("status", jsonObj);
                String message = optString("message", jsonObj);
                ApiResponse reply = new ApiResponse(status, message, optString("verificationFlag", jsonObj));

                return reply;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Keeps both the error code and the reference whatever the status, so the caller can pick
     * either one.
     */
    public Object parseStatusRef( String strJSON) {
        try {
            JSONObject jsonObj = new JSONObject(strJSON);
            if (jsonObj != null) {
                String status = optString("status", jsonObj);
                String message = optString("message", jsonObj);
                String refID = optString("refId", jsonObj);
                String uniqueErrroCode = optString("uniqueerrorcode", jsonObj);
                ApiResponse reply = new ApiResponse(status, message, uniqueErrroCode, refID);

                return reply;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Builds a Hashtable from refId to BookingInfo, with one entry for each object in "refIds".
     * The result is null when "refIds" is missing or empty or when any exception occurs, never a
     * partial table.
     */
    public Hashtable parseBookingTable( String strJSON) {

        List<TaxiType> knownTaxiTypes = null;

        JSONArray refIdsArr;
        String mobileNo = "";
        // These locals are reassigned inside the loop. Every field is read again with optString or
        // optInt for each entry, so no value carries over from one entry to the next.
        int status = 0;
        String countrycode = "";
        String advanceBookingDate = "";
        String taxiType = "";
        String startingAddressReference = "";
        String startingAddress = "";
        String startingLat = "";
        String startingLong = "";
        String endingAddressReference = "";
        String endingAddress = "";
        String endingLat = "";
        String endingLong = "";
        String pickupPoint = "";
        String driverNote = "";
        String deviceType = "";
        String startingTradeId = "";
        String flagDownRate = "";
        String bookingDate = "";
        double flatFare = 0;
        String promocode = "";
        String promoAmt = "";
        String notificationToken = "";
        boolean isadvanceBooking = false;
        String numberofVehicles = "";
        String refId = "";

        String drivername = "";
        String driverhandphonenumber = "";
        String cabnumber = "";
        String vehicletype = "";
        String eTA = "";
        String taxiLat = "";
        String taxiLong = "";
        String estFare = "";
        String bookingFee = "";
        String distanceFare = "";
        String peakFee = "";

        TaxiType returnTaxiType = null;

        String companyName  = "";
        String confirmationTime  = "";

        String startingStreetNo = "";
        String startingUnitNo = "";
        String endingStreetNo = "";
        String endingUnitNo = "";

        try
        {

            JSONObject jsonObj =   new JSONObject(strJSON);

            if (jsonObj != null)
            {

                mobileNo =  optString("mobileNo", jsonObj);
                countrycode =  optString("countrycode", jsonObj);
                refIdsArr =  optJsonArray("refIds", jsonObj);


                // Taxi types are resolved against the list held in MainActivity.taxiTypes at
                // parse time, not against anything in this response.
                knownTaxiTypes = MainActivity.taxiTypes;

                if (refIdsArr != null && refIdsArr.length() > 0) {
                    Hashtable <String, BookingInfo> mHashTable	= new Hashtable<String, BookingInfo>();
                    for(int i = 0; i < refIdsArr.length(); i ++)
                    {
                        // getJSONObject throws for an entry that is not an object, which discards
                        // the whole table.
                        JSONObject tempRefudsArr =  refIdsArr.getJSONObject(i);

                        if (tempRefudsArr != null)
                        {
                            // status is numeric in this reply and defaults to 0 when absent.
                            status =  optInt("status", tempRefudsArr);

                            advanceBookingDate =  optString("advancebookingdate", tempRefudsArr);
                            taxiType =  optString("taxitype", tempRefudsArr);

                            startingAddressReference =  optString("startingAddressreference", tempRefudsArr);
                            startingAddress =  optString("startingAddress", tempRefudsArr);
                            startingLat =  optString("startingLat", tempRefudsArr);
                            startingLong =  optString("startingLong", tempRefudsArr);
                            endingAddressReference =  optString("endingAddressreference", tempRefudsArr);
                            endingAddress =  optString("endingAddress", tempRefudsArr);
                            endingLat =  optString("endingLat", tempRefudsArr);
                            endingLong =  optString("endingLong", tempRefudsArr);
                            pickupPoint =  optString("pickupPoint", tempRefudsArr);
                            driverNote =  optString("driverNote", tempRefudsArr);
                            deviceType =  optString("deviceType", tempRefudsArr);

                            startingTradeId =  optString("startingtradeid", tempRefudsArr);
                            flagDownRate =  optString("flagDownRate", tempRefudsArr);
                            bookingDate =  optString("bookingDate", tempRefudsArr);
                            flatFare =  optDouble("flatFare", tempRefudsArr);
                            promocode =  optString("promocode", tempRefudsArr);
                            promoAmt =  optString("promoAmt", tempRefudsArr);

                            notificationToken=  optString("notificationToken", tempRefudsArr);
                            // advancebooking counts as true only for the text "true" in any letter
                            // case; "1" or a missing key give false.
                            isadvanceBooking =  optString("advancebooking", tempRefudsArr).equalsIgnoreCase("true");

                            numberofVehicles =  optString("numberOfVehicles", tempRefudsArr);

                            refId =  optString("refId", tempRefudsArr);
                            drivername =  optString("drivername", tempRefudsArr);
                            driverhandphonenumber =  optString("driverhandphonenumber", tempRefudsArr);
                            cabnumber =  optString("cabnumber", tempRefudsArr);
                            vehicletype =  optString("vehicletype", tempRefudsArr);
                            eTA =  optString("ETA", tempRefudsArr);
                            taxiLat =  optString("taxiLat", tempRefudsArr);
                            taxiLong =  optString("taxiLong", tempRefudsArr);

                            estFare =  optString("estFare", tempRefudsArr);
                            bookingFee =  optString("bookingFee", tempRefudsArr);
                            distanceFare =  optString("distanceFare", tempRefudsArr);
                            peakFee =  optString("peakFee", tempRefudsArr);

                            companyName =  optString("companyName", tempRefudsArr);
                            confirmationTime =  optString("confirmationTime", tempRefudsArr);

                            startingStreetNo =  optString("startingStreetNo", tempRefudsArr);
                            startingUnitNo =  optString("startingUnitNo", tempRefudsArr);
                            endingStreetNo =  optString("endingStreetNo", tempRefudsArr);
                            endingUnitNo =  optString("endingUnitNo", tempRefudsArr);

                              boolean foundTaxiType = false;
                            try{

                                // Integer.parseInt normalises the id before the string comparison,
                                // so a "taxitype" of "07" becomes 7 and matches a known type whose
                                // id is "7". A non-numeric value, or a null
                                // MainActivity.taxiTypes, throws here and is swallowed, which
                                // leaves foundTaxiType false.
                                int taxiTypeId = Integer.parseInt(taxiType);
                                int j = 0;
                                do
                                {
                                    TaxiType knownTaxiType = knownTaxiTypes.get(j);

                                    if (knownTaxiType.getId().equals(taxiTypeId + ""))
                                    {
                                        returnTaxiType = knownTaxiType;
                                        foundTaxiType = true;
                                    }
                                    j++;

                                }while((j < knownTaxiTypes.size()) && foundTaxiType == false);

                            }catch(Exception e)
                            {

                            }

                            // fall back to the first known taxi type
                            if (foundTaxiType == false) {
                                // When no id matched, the first entry of MainActivity.taxiTypes
                                // is used. If that list is null or empty, this call throws and the
                                // outer catch makes the whole method return null.
                                returnTaxiType = knownTaxiTypes.get(0);
                            }

                            // The 40 arguments are positional. Both the resolved TaxiType and the
                            // raw taxitype text are passed, latitude comes before longitude here,
                            // and the empty text after startingLong fills a slot this reply does
                            // not supply.
                            BookingInfo booking = new BookingInfo(  bookingDate,  flagDownRate,
                                    returnTaxiType,
                                    status, taxiType, startingTradeId,
                                    startingAddressReference, startingStreetNo, startingUnitNo,
                                    startingAddress, startingLat, startingLong, "",
                                    endingAddressReference, endingStreetNo, endingUnitNo,
                                    endingAddress,
                                    endingLat, endingLong, pickupPoint, driverNote,
                                    deviceType, notificationToken, isadvanceBooking,
                                    advanceBookingDate, numberofVehicles, refId,
                                    drivername, driverhandphonenumber, cabnumber,
                                    vehicletype, eTA, taxiLat, taxiLong,
                                    estFare, bookingFee, distanceFare, peakFee,
                                    promocode, flatFare);

                            booking.setCompanyName(companyName);
                            booking.setConfirmationTime(confirmationTime);

                            if (promoAmt != null)
                            {
                                booking.setPromoAmount(promoAmt);
                            }

                            // put replaces any earlier booking with the same refId, so the last
                            // duplicate wins. Hashtable refuses null keys, and optString never
                            // returns null.
                            mHashTable.put(refId, booking);
                        }
                    }
                    return mHashTable;

                }

            }else
            {
                return null;
            }

        }catch(Exception e)
        {
            return null;
        }

        // Reached when "refIds" is missing or empty.
        return null;
    }

    public String countUnreadRefs(String strJSON) {

        JSONArray refIdsArr;
        String refId = "";

        int unReadBookings = 0;

        try {

            JSONObject jsonObj = new JSONObject(strJSON);

            if (jsonObj != null) {


                refIdsArr = optJsonArray("refIds", jsonObj);

                if (refIdsArr != null && refIdsArr.length() > 0) {

                    for (int i = 0; i < refIdsArr.length(); i++) {
                        JSONObject tempRefudsArr = refIdsArr.getJSONObject(i);

                        if (tempRefudsArr != null) {
                            // A missing status reads as 0, so that entry is never counted.
                            int statusInt = optInt("status", tempRefudsArr);

                            refId = optString("refId", tempRefudsArr);


                            // The saved list is read again for each entry. Splitting an empty text
                            // yields a list holding one empty element, so the size check passes
                            // and an entry whose refId is "" counts as listed.
                            String no_shows  = AppPrefs.getNoShowRefs(context);
                            String[] no_showsArr = no_shows.split( "@@@");

                            if (statusInt == 2 || statusInt ==  1)
                            {
                                List<String> noShowsList = new ArrayList<>(Arrays.asList(no_showsArr));

                                int startedIndex = noShowsList.indexOf(refId + "");

                                if (noShowsList != null && noShowsList.size() > 0 && startedIndex == -1 )
                                {
                                    unReadBookings ++;
                                }
                            }


                        }
                    }
                }

            }else
            {
                return "";
            }

        }catch(Exception e)
        {
            return "0";
        }

        return unReadBookings + "";
    }



    /**
     * Keeps status and message with an empty third value for RequestCodes.STATUS_PLAIN. Invalid
     * JSON returns null.
     */
    public Object parseStatusPlain(String strJSON)
    {
        try {
            JSONObject jsonObj = new JSONObject(strJSON);

            if (jsonObj != null) {
                String status = optString("status", jsonObj);
                String message = optString("message", jsonObj);

                ApiResponse reply = new ApiResponse(status, message, "");
                return reply;
            }
        } catch (Exception e) {
            return null;
        }
        return null;

    }

    /**
     * Returns the distance of the first leg of the first route as kilometres in text form: a value
     * of 12345 gives "12.345". No routes gives "0.0". A route without legs, a leg without
     * distance, or invalid JSON gives "".
     */
    public Object parseDistanceKm(String strJSON) {
        try {
            JSONObject jsonObj = new JSONObject(strJSON);

            if (jsonObj != null) {

                double distance  = 0.0;
                JSONArray routesArr = optJsonArray("routes", jsonObj);

                if (routesArr != null && routesArr.length() > 0) {
                    JSONObject firstRoute =  routesArr.getJSONObject(0);
                    if (firstRoute != null) {

                        JSONArray legsObj = firstRoute.getJSONArray("legs");
                        if (legsObj != null &&  legsObj.length() > 0)
                        {
                            JSONObject legsObjZero =   legsObj.getJSONObject(0);

                            if (legsObjZero != null) {
                                JSONObject legsObjDistance = legsObjZero.getJSONObject("distance");
                                if (legsObjDistance != null) {
                                    // A distance value that is not numeric makes optDouble throw;
                                    // this inner catch absorbs it and leaves the result at "0.0".
                                    try {
                                        // the distance value is given in metres
                                        distance = (optDouble("value", legsObjDistance)) / 1000.0f;

                                    }catch (final Exception ex)
                                    {

                                    }

                                }
                            }
                        }

                    }
                }
                return distance +"";

            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * Puts refId in the fourth ApiResponse position and leaves the third empty, whereas
     * parseRefStatus puts refId third on success.
     */
    public Object parseStatusRefAsCode(String strJSON) {

        try {
            JSONObject jsonObj = new JSONObject(strJSON);
            if (jsonObj != null) {
                String status = optString("status", jsonObj);
                String message = optString("message", jsonObj);
               String refID = optString("refId", jsonObj);

                ApiResponse reply = new ApiResponse(status, message, "", refID);
                return reply;
            }
        } catch (Exception e) {
            return null;
        }
        return null;

    }

    /**
     * Keeps status and message with both extra slots empty, for RequestCodes.STATUS_EMPTY.
     */
    public Object parseStatusEmpty(String strJSON)
    {
        try {
            JSONObject jsonObj = new JSONObject(strJSON);
            if (jsonObj != null) {
                String status = optString("status", jsonObj);
                String message = optString("message", jsonObj);

                ApiResponse reply = new ApiResponse(status, message, "", "");
                return reply;
            }
        } catch (Exception e) {
            return null;
        }
        return null;

    }

    /**
     * Returns a ReceiptData only when status is exactly "TRUE" in upper case, unlike the
     * case-insensitive checks elsewhere. Money and distance fields are doubles that default to 0
     * when absent, and a non-numeric amount makes the whole call return null.
     */
    public Object parseTripReceipt( String strJSON) {


        try {
            JSONObject jsonObj = new JSONObject(strJSON);

            if (jsonObj != null)
            {
                String status = optString("status", jsonObj);
                String message = optString("message", jsonObj);
                if (status.equals("TRUE"))
                {

                    String mStartDate =  optString("startDate", jsonObj);
                    String mTripNumber  =  optString("tripNumber", jsonObj);
                    String mPaymentType  =  optString("paymentType", jsonObj);
                    String mEndDate   =  optString("endDate", jsonObj);
                    double mMeterFare   =  optDouble("meterFare", jsonObj);
                    String mCompanyName    =  optString("companyName", jsonObj);
                    String mgstRegistration    =  optString("gstRegistration", jsonObj);
                    double mTotalFare    =  optDouble("totalFare", jsonObj);
                    double mDiscount     =  optDouble("discount", jsonObj);
                    double mAmountPaid     =  optDouble("amountPaid", jsonObj);
                    double mDistanceRun     =  optDouble("distanceRun", jsonObj);
                    double mAdminCharge     =  optDouble("adminCharge", jsonObj);
                    double mVoucherAmt     =  optDouble("voucher", jsonObj);
                    double mValbigFare     =  optDouble("flatFare", jsonObj);

                    String mValbigFareProduct     =  optString("flatFareProduct", jsonObj);
                    String mCabNo     =  optString("taxiNo", jsonObj);
                    String mDriverId     =  optString("driverId", jsonObj);
                    String mDriverABN     =  optString("driverABN", jsonObj);

                    String mIsNonBooking     =  optString("nonBooking", jsonObj);
                    String mCardType     =  optString("cardType", jsonObj);

                    String mPickup     =  optString("pickup", jsonObj);
                    String mDropoff     =  optString("dropoff", jsonObj);
                    String mLast4D     =  optString("maskNo", jsonObj);
                    String mCardExpiry     =  optString("cardExpiry", jsonObj);
                    double mpromocodeAmt     =  optDouble("promoAmt", jsonObj);

                    double mBalanceDue     =  optDouble("balanceDue", jsonObj);
                    double mGST     =  optDouble("GST", jsonObj);
                    String mGstCompanyName     =  optString("gstCompanyname", jsonObj);

                    // getJSONArray, not optJsonArray, so a receipt without a "surcharge" key
                    // throws and returns null as a whole. An empty array leaves mSurcharges null.
                    JSONArray surchargeArrayObj =    jsonObj.getJSONArray("surcharge");
                    List<Surcharge> mSurcharges = null;

                    if (surchargeArrayObj != null && surchargeArrayObj.length() > 0)
                    {
                        mSurcharges = new ArrayList<Surcharge>();
                        for (int i = 0; i < surchargeArrayObj.length() ; i++)
                        {
                            JSONObject tempJsonObj =   surchargeArrayObj.getJSONObject(i);

                            if (tempJsonObj != null)
                            {
                                String description = optString("description", tempJsonObj);
                                double amount = optDouble("amount", tempJsonObj);

                                Surcharge surchargeObj =  new Surcharge(description, amount);
                                mSurcharges.add(surchargeObj);

                            }
                        }
                    }

                    // The 31 arguments are positional and many adjacent ones share a type, so a
                    // swap compiles without error; the order must match ReceiptData. The flat fare
                    // and its product name come last, after the promo amount.
                    ReceiptData mReceiptData = new ReceiptData(mGstCompanyName, mSurcharges,  status, message, mTripNumber,
                                mStartDate,  mEndDate, mDistanceRun, mMeterFare, mTotalFare, mDiscount, mVoucherAmt, mBalanceDue, mAdminCharge,
                                mGST, mAmountPaid, mPaymentType, mCompanyName, mgstRegistration,
                                mCabNo, mDriverId, mDriverABN, mIsNonBooking, mCardType, mPickup, mDropoff, mLast4D, mCardExpiry, mpromocodeAmt,
                        mValbigFare, mValbigFareProduct);



                    return mReceiptData;
                }else{

                    // A failed receipt still returns a non-null object, so callers tell success
                    // from failure by the runtime type, not by null.
                    ApiResponse reply = new ApiResponse(status, message, "");
                    return reply;

                }


            }
        } catch (Exception e) {
            e.toString();
            return null;
        }
        return null;

    }

}
