/*
 * Read-only holder for app-wide configuration: version and update flags, OTP timings, limits,
 * feature flags, contact details, taxi types and an advertisement banner. The constructor sets
 * every field once, and nothing assigns them afterwards. Apart from taxiTypes and advertisement,
 * every value is a String, so numbers and flags are converted by the code that reads them.
 */
package sg.com.fendador.taxibooking.parser;

import java.util.List;

public class BookingConfig {
    private String latestVersion;
    private String forceUpdate;
    private String otpWaitMinutes;
    private String rateLimit;
    private String otpRetryMinutes;
    private String newsNotiDate;
    private String maxNumbers;
    private String bannerInterval;
    private String activeFlag;
    private String trackTaxiMinutes;
    private String statusInterval;
    private String tripHistoryLatestLimit;
    private String smsDriverEnabled;
    private String callDriverEnabled;
    private String showFareEnabled;
    private String historyFlag;
    private String feedbackEmail;
    private String contactNumber;
    /**
     * taxiTypes stores the caller's list reference, not a copy, and getTaxiTypes hands out that
     * same list, so a change made through any holder is seen by all.
     */
    private List<TaxiType> taxiTypes;
    private String suggestedRouteEnabled;
    /**
     * advertisement is a single Banner and holds whatever the caller passed, null included.
     */
    private Banner advertisement;
    private String destinationSearchFlag;

    /**
     * All thirty arguments are positional and most are Strings, so the compiler cannot catch two
     * swapped neighbours; a caller must match this exact order.
     */
    public BookingConfig(String latestVersion, String forceUpdate, String otpWaitMinutes, String rateLimit, String otpRetryMinutes, String cabSearchSec, String newsNotiDate, String maxNumbers, String bannerInterval, String maxBookingSingleMobile, String maxBookingCancel, String maxBookingCancelDuration, String activeFlag, String slotMin, String slotMax, String trackTaxiMinutes, String statusInterval, String tripHistoryLatestLimit, String smsDriverEnabled, String callDriverEnabled, String showFareEnabled, String historyFlag, String feedbackEmail, String contactNumber, List<TaxiType> taxiTypes, String suggestedRouteEnabled, String trackingMaxAdvanceBooking, Banner advertisement, String destinationSearchFlag, String fareCalculationExpiry) {
        this.latestVersion = latestVersion;
        this.forceUpdate = forceUpdate;
        this.otpWaitMinutes = otpWaitMinutes;
        this.rateLimit = rateLimit;
        this.otpRetryMinutes = otpRetryMinutes;
        this.newsNotiDate = newsNotiDate;
        this.maxNumbers = maxNumbers;
        this.bannerInterval = bannerInterval;
        this.activeFlag = activeFlag;
        this.trackTaxiMinutes = trackTaxiMinutes;
        this.statusInterval = statusInterval;
        this.tripHistoryLatestLimit = tripHistoryLatestLimit;
        this.smsDriverEnabled = smsDriverEnabled;
        this.callDriverEnabled = callDriverEnabled;
        this.showFareEnabled = showFareEnabled;
        this.historyFlag = historyFlag;
        this.feedbackEmail = feedbackEmail;
        this.contactNumber = contactNumber;
        this.taxiTypes = taxiTypes;
        this.suggestedRouteEnabled = suggestedRouteEnabled;
        this.advertisement = advertisement;
        this.destinationSearchFlag = destinationSearchFlag;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    /**
     * Returned raw, so a caller testing the flag must compare its string form; null comes back if
     * null was passed in.
     */
    public String getForceUpdate() {
        return forceUpdate;
    }

    public String getOtpWaitMinutes() {
        return otpWaitMinutes;
    }

    public String getRateLimit() {
        return rateLimit;
    }

    public String getOtpRetryMinutes() {
        return otpRetryMinutes;
    }

    public String getNewsNotiDate() {
        return newsNotiDate;
    }

    public String getMaxNumbers() {
        return maxNumbers;
    }

    /**
     * bannerInterval is kept as text, so a caller needing a number must parse it and handle a
     * non-numeric or null value.
     */
    public String getBannerInterval() {
        return bannerInterval;
    }

    public String getActiveFlag() {
        return activeFlag;
    }

    public String getTrackTaxiMinutes() {
        return trackTaxiMinutes;
    }

    public String getStatusInterval() {
        return statusInterval;
    }

    public String getTripHistoryLatestLimit() {
        return tripHistoryLatestLimit;
    }

    public String getSmsDriverEnabled() {
        return smsDriverEnabled;
    }

    public String getCallDriverEnabled() {
        return callDriverEnabled;
    }

    public String getShowFareEnabled() {
        return showFareEnabled;
    }

    public String getHistoryFlag() {
        return historyFlag;
    }

    public String getFeedbackEmail() {
        return feedbackEmail;
    }

    /**
     * contactNumber and feedbackEmail are returned exactly as given, with no format check here.
     */
    public String getContactNumber() {
        return contactNumber;
    }

    public List<TaxiType> getTaxiTypes() {
        return taxiTypes;
    }

    public String getSuggestedRouteEnabled() {
        return suggestedRouteEnabled;
    }

    public Banner getAdvertisement() {
        return advertisement;
    }

    /**
     * Like the other flags, destinationSearchFlag is a String with no default, and a null passed
     * to the constructor is returned as null.
     */
    public String getDestinationSearchFlag() {
        return destinationSearchFlag;
    }
}
