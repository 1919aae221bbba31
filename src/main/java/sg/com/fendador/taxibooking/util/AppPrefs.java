/*
 * Keeps small pieces of app state in the private shared-preferences file "COMFORT_APP". This
 * covers push and device ids, user profile fields, booking reference ids, launch and screen flags,
 * a notification time and a database version. Every setter opens the file, puts one key and calls
 * commit(), which writes synchronously before returning. Every getter opens the same file and
 * reads that key with a fixed default. Each accessor swallows any exception, so a null context or
 * a key holding a value of another type gives the getter's default instead of an error.
 * getPushInfo rebuilds an object by splitting an "@@@"-joined string, and getDeleteCard does so by
 * parsing JSON through getJsonString.
 */
package sg.com.fendador.taxibooking.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import sg.com.fendador.taxibooking.CreditCard;
import sg.com.fendador.taxibooking.parser.PushData;

/**
 * The class has only static members and no fields, so every value lives in the preferences file
 * and is shared by all callers that pass a Context of the same app.
 */
@SuppressLint("NewApi")
public class AppPrefs {

    /**
     * Stores the id as an int under "PUSHID". The boolean result of commit() is ignored, so a
     * write that fails goes unnoticed by the caller.
     */
    public static void setPushId(Context context, int push_id){
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("PUSHID", push_id);
            editor.commit();
        } catch (Exception e) {}
    }

    /**
     * Defaults to 1 when nothing is stored, when reading fails, or when "PUSHID" holds a non-int
     * (the ClassCastException is caught). A caller therefore cannot tell a stored 1 from an unset
     * value.
     */
    public static int getPushId(Context context){
        int push = 1;
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            pref.edit();
            push = pref.getInt("PUSHID", 1);
        } catch (Exception e) {}
        return push;
    }

    /**
     * SharedPreferences treats putString with a null value as removing the key, so
     * setOtpRequest(ctx, null) makes getOtpRequest return "" again.
     */
    public static void setOtpRequest(Context context, String otpRequest){
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("OTP_REQUEST1", otpRequest);
            editor.commit();
        } catch (Exception e) {}
    }

    /**
     * Returns "" when the key is absent or the read throws, never null.
     */
    public static String getOtpRequest(Context context){
        String otpRequest = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            pref.edit();
            otpRequest = pref.getString("OTP_REQUEST1", "");
        } catch (Exception e) {}
        return otpRequest;
    }

    /**
     * Stored under "FIRST_LAUNCH_FLAG", a separate key from the string that setConfig writes under
     * "FIRST_LAUNCH", so the two do not overwrite each other.
     */
    public static void setFirstLaunchFlag(Context context, boolean firstLaunch) {
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("FIRST_LAUNCH_FLAG", firstLaunch);
            editor.commit();
        } catch (Exception e) {}
    }

    /**
     * Reads false on a fresh install and keeps reading false until setFirstLaunchFlag(context,
     * true) has been committed.
     */
    public static boolean isFirstLaunch(Context context) {
        boolean firstLaunch = false;
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", Context.MODE_PRIVATE);
            pref.edit();
            firstLaunch = pref.getBoolean("FIRST_LAUNCH_FLAG", false);
        } catch (Exception e) {}
        return firstLaunch;
    }

    /**
     * Writes the config text under the key "FIRST_LAUNCH"; getConfig must keep reading that same
     * key for stored config to be found.
     */
    public static void setConfig(Context context, String config) {
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("FIRST_LAUNCH", config);
            editor.commit();
        } catch (Exception e) {}
    }

    /**
     * Returns "" when no config has been stored or the read fails.
     */
    public static String getConfig(Context context) {
        String config = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", Context.MODE_PRIVATE);
            pref.edit();
            config = pref.getString("FIRST_LAUNCH", "");
        } catch (Exception e) {}
        return config;
    }

    /**
     * Each profile field (name, mobile number, email) has its own key, so one field can be updated
     * without touching the others.
     */
    public static void setUserName(Context context, String userName) {
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("USER_NAME", userName);
            editor.commit();
        } catch (Exception e) {}
    }

    public static String getUserName(Context context) {
        String userName = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", Context.MODE_PRIVATE);
            pref.edit();
            userName = pref.getString("USER_NAME", "");
        } catch (Exception e) {}
        return userName;
    }

    public static void setMobileNo(Context context, String mobileNo) {
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("MOBILE_NO", mobileNo);
            editor.commit();
        } catch (Exception e) {}
    }

    public static String getMobileNo(Context context) {
        String mobileNo = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", Context.MODE_PRIVATE);
            pref.edit();
            mobileNo = pref.getString("MOBILE_NO", "");
        } catch (Exception e) {}
        return mobileNo;
    }

    public static void setEmail(Context context, String email) {
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("EMAIL", email);
            editor.commit();
        } catch (Exception e) {}
    }

    public static String getEmail(Context context) {
        String email = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", Context.MODE_PRIVATE);
            pref.edit();
            email = pref.getString("EMAIL", "");
        } catch (Exception e) {}
        return email;
    }

    /**
     * Writes under the key spelled "TILTE". getTitle reads the same spelling, so the two literals
     * must change together or stored titles stop being found.
     */
    public static void setTitle(Context context, String title) {
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("TILTE", title);
            editor.commit();
        } catch (Exception e) {}
    }

    public static String getTitle(Context context) {
        String title = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", Context.MODE_PRIVATE);
            pref.edit();
            title = pref.getString("TILTE", "");
        } catch (Exception e) {}
        return title;
    }


    /**
     * The cancel, rate and survey reference ids below use the same pattern: one string key each,
     * empty string when unset.
     */
    public static void setCancelRefId(Context context, String cancelRefId){
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("CANCEL_REF_ID", cancelRefId);
            editor.commit();
        } catch (Exception e) {}
    }

    public static String getCancelRefId(Context context){
        String cancelRefId = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            pref.edit();
            cancelRefId = pref.getString("CANCEL_REF_ID", "");
        } catch (Exception e) {}
        return cancelRefId;
    }

    public static void setRateRefId(Context context, String rateRefId){
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("RATE_REFID", rateRefId);
            editor.commit();
        } catch (Exception e) {}
    }

    public static String getRateRefId(Context context){
        String rateRefId = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            pref.edit();
            rateRefId = pref.getString("RATE_REFID", "");
        } catch (Exception e) {}
        return rateRefId;
    }

    public static void setSurveyRefId(Context context, String surveyRefId){
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("SURVEY_REFID", surveyRefId);
            editor.commit();
        } catch (Exception e) {}
    }

    public static String getSurveyRefId(Context context){
        String surveyRefId = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            pref.edit();
            surveyRefId = pref.getString("SURVEY_REFID", "");
        } catch (Exception e) {}
        return surveyRefId;
    }

    /**
     * Reads "LAST_REMOVE_RECORD" with the default "", following the same pattern as the other
     * string getters.
     */
    public static String getLastRemoveRecord(Context context){
        String lastRemoveRecord = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            pref.edit();
            lastRemoveRecord = pref.getString("LAST_REMOVE_RECORD", "");
        } catch (Exception e) {}
        return lastRemoveRecord;
    }

    public static void setNoShowRefs(Context context, String noShowRefs){
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("NO_SHOW_REFS", noShowRefs);
            editor.commit();
        } catch (Exception e) {}
    }

    public static String getNoShowRefs(Context context){
        String noShowRefs = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            pref.edit();
            noShowRefs = pref.getString("NO_SHOW_REFS", "");
        } catch (Exception e) {}
        return noShowRefs;
    }

    /**
     * Stores the profile info string as given; the class applies no parsing or validation to it.
     */
    public static void setProfileInfo(Context context, String profileInfo){
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("PROFILE_INFO", profileInfo);
            editor.commit();
        } catch (Exception e) {}
    }

    public static String getProfileInfo(Context context){
        String profileInfo = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            pref.edit();
            profileInfo = pref.getString("PROFILE_INFO", "");
        } catch (Exception e) {}
        return profileInfo;
    }

    /**
     * The string is stored verbatim. getPushInfo splits it on "@@@" and needs at least eight
     * fields, or it returns null.
     */
    public static void setPushInfo(Context context, String pushInfo){
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("PUSH_INFO", pushInfo);
            editor.commit();
        } catch (Exception e) {}
    }

    /**
     * Returns null both when nothing is stored and when the stored text cannot fill all eight
     * PushData fields.
     */
    public static PushData getPushInfo(Context context) {
        PushData pushData = null;
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            pref.edit();
            String responseString = pref.getString("PUSH_INFO", "");
            if (!responseString.equals("")) {
                // stored as eight fields joined by "@@@"
                String[] infos = responseString.split("@@@");
                // String.split drops trailing empty strings. So "a@@@b@@@c@@@d@@@e@@@f@@@g@@@"
                // yields seven elements, infos[7] throws, the catch swallows it, and null is
                // returned. Fields past the eighth are ignored, and each field is trimmed before
                // use.
                pushData = new PushData(infos[0].trim(), infos[1].trim(), infos[2].trim(), infos[3].trim(), infos[4].trim(), infos[5].trim(), infos[6].trim(), infos[7].trim());
            }
        } catch (Exception e) {}
        return pushData;
    }

    public static void setDeviceId(Context context, String deviceId){
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("DEVICEID", deviceId);
            editor.commit();
        } catch (Exception e) {}
    }

    /**
     * Defaults to "NOPUSH" rather than "", so a caller checking for an unset device id must
     * compare against that value.
     */
    public static String getDeviceId(Context context){
        String deviceId = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            pref.edit();
            deviceId = pref.getString("DEVICEID", "NOPUSH");
        } catch (Exception e) {}
        return deviceId;
    }

    /**
     * Expects JSON object text with the card keys that getDeleteCard reads. Any other text is
     * stored anyway but later reads back as null.
     */
    public static void setDeleteCardId(Context context, String deleteCard){
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("ID_DELETE_CARD", deleteCard);
            editor.commit();
        } catch (Exception e) {}
    }

    /**
     * Returns null when nothing is stored or the stored text is not a valid JSON object
     * (JSONException is caught). Keys missing from a valid object become "" through getJsonString.
     */
    public static CreditCard getDeleteCard(Context context){
        CreditCard creditCard = null;
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            pref.edit();
            String responseString = pref.getString("ID_DELETE_CARD", "");
            if (!responseString.equals("")) {
                JSONObject cardJson = new JSONObject(responseString);
                String maskCardNo = getJsonString("maskCardNo", cardJson);
                String cardRef = getJsonString("cardRef", cardJson);
                String cardType = getJsonString("cardType", cardJson);
                String expMonth = getJsonString("expMonth", cardJson);
                String cardHolderName = getJsonString("cardHolderName", cardJson);
                String expYear = getJsonString("expYear", cardJson);
                // The constructor takes expYear before cardHolderName, which is not the order in
                // which the values are read above.
                creditCard = new CreditCard(maskCardNo, cardRef, cardType, expMonth, expYear, cardHolderName);
            }
        } catch (Exception e) {
        }
        return creditCard;
    }

    public static void setRateFirstOpen(Context context, boolean firstOpen){
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("RATE_FIRST_OPEN", firstOpen);
            editor.commit();
        } catch (Exception e) {}
    }

    /**
     * Defaults to true, so the first call on a fresh install returns true until setRateFirstOpen
     * stores another value.
     */
    public static boolean isRateFirstOpen(Context context){
        boolean firstOpen = false;
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            pref.edit();
            firstOpen = pref.getBoolean("RATE_FIRST_OPEN", true);
        } catch (Exception e) {}
        return firstOpen;
    }

    public static void setBgRunning(Context context, boolean bgRunning){
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("BG_RUNNING", bgRunning);
            editor.commit();
        } catch (Exception e) {}
    }

    public static void setSurveyFirstOpen(Context context, boolean firstOpen){
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("SURVEY_FIRST_OPEN", firstOpen);
            editor.commit();
        } catch (Exception e) {}
    }

    /**
     * Like isRateFirstOpen, this defaults to true rather than false when the key has never been
     * written.
     */
    public static boolean isSurveyFirstOpen(Context context){
        boolean firstOpen = false;
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            pref.edit();
            firstOpen = pref.getBoolean("SURVEY_FIRST_OPEN", true);
        } catch (Exception e) {}
        return firstOpen;
    }

    public static void setMainPage(Context context, boolean mainPage){
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("MAIN_PAGE", mainPage);
            editor.commit();
        } catch (Exception e) {}
    }

    /**
     * Returns false until setMainPage(context, true) has been committed, and also when the read
     * fails.
     */
    public static boolean isMainPage(Context context){
        boolean mainPage = false;
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            pref.edit();
            mainPage = pref.getBoolean("MAIN_PAGE", false);
        } catch (Exception e) {}
        return mainPage;
    }

    /**
     * Reads the flag written by setBgRunning; false when unset or on error.
     */
    public static boolean isBgRunning(Context context) {
        boolean bgRunning = false;
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            pref.edit();
            bgRunning = pref.getBoolean("BG_RUNNING", false);
        } catch (Exception e) {}
        return bgRunning;
    }

    /**
     * Stored as a long under "NEWS_NOTI"; the value is saved exactly as passed, with no
     * conversion.
     */
    public static void setNewsNoti(Context context, long notiTime){
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong("NEWS_NOTI", notiTime);
            editor.commit();
        } catch (Exception e) {}
    }

    /**
     * Returns 0 when no time has been stored, so 0 doubles as the "never set" marker.
     */
    public static long getNewsNoti(Context context) {
        long notiTime = 0;
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            pref.edit();
            notiTime = pref.getLong("NEWS_NOTI", 0);
        } catch (Exception e) {}
        return notiTime;
    }

    /**
     * Stores the version under the mixed-case key "CurrentVersionDB", which getCurrentVersionDb
     * must match exactly.
     */
    public static void setCurrentVersionDb(Context context, int currentVersionDb){
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("CurrentVersionDB", currentVersionDb);
            editor.commit();
        } catch (Exception e) {}
    }

    /**
     * Returns 0 before any version has been stored or when reading fails.
     */
    public static int getCurrentVersionDb(Context context) {
        int currentVersionDb = 0;
        try {
            SharedPreferences pref = context.getSharedPreferences("COMFORT_APP", context.MODE_PRIVATE);
            pref.edit();
            currentVersionDb = pref.getInt("CurrentVersionDB", 0);
        } catch (Exception e) {}
        return currentVersionDb;
    }

    /**
     * Returns "" for a null object, a null or empty key, a missing key, or a JSON null. Otherwise
     * it returns the value as text.
     */
    public static String getJsonString(String key, JSONObject json){//helper method
        String jsonString = "";
        if((json != null) && (key != null) && (!key.equals(""))){
            try {
                jsonString = json.getString(key);
                // org.json's getString returns the text "null" for a JSON null, so
                // {"cardRef":null} gives "". Non-string values are coerced, so {"expMonth":7}
                // gives "7".
                if(jsonString == null || jsonString.equals("null")){
                    jsonString = "";
                }
            } catch (JSONException e) {
                jsonString = "";
            }
        }
        return jsonString;
    }
}
