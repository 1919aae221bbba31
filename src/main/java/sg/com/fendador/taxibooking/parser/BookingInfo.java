/*
 * Serializable snapshot of one booking. It holds the request (taxi type, start and end addresses
 * and coordinates, pickup point, driver note, advance date), the assignment (reference id, driver,
 * taxi, estimate) and the fare breakdown. The constructor fills most fields at once, and setters
 * later fill or change status, distance, promo amount, promo error, company name and confirmation
 * time. Numeric values are Strings except status, an int, and flatFare, a double, so most
 * arithmetic needs parsing by the caller.
 */
package sg.com.fendador.taxibooking.parser;

import java.io.Serializable;

public class BookingInfo implements Serializable {
    private String bookingTime;
    private String flagDownRate;
    /**
     * Java serialization also writes taxiTypeInfo, so a non-null TaxiType must itself be
     * Serializable, or writing this object throws NotSerializableException.
     */
    private TaxiType taxiTypeInfo;
    /**
     * status is the one int field and the only constructor value that a setter can later replace.
     */
    private int status;
    private String taxiTypeId;
    private String startTradeId;
    private String startAddressRef;
    private String startStreetNo;
    private String startUnitNo;
    private String startAddress;
    /**
     * Start and end coordinates are Strings with no range or number check; latitude comes before
     * longitude in both the fields and the constructor.
     */
    private String startLat;
    private String startLong;
    private String endTradeId;
    private String endAddressRef;
    private String endStreetNo;
    private String endUnitNo;
    private String endAddress;
    private String endLat;
    private String endLong;
    /**
     * pickupPoint and driverNote are stored as given, with no length or null check.
     */
    private String pickupPoint;
    private String driverNote;
    private String advanceDate;
    private String refId;
    private String driverName;
    private String driverPhone;
    private String taxiNumber;
    private String vehicleType;
    /**
     * estimateMinutes, estimatedFare, bookingFee, distanceFare and peakHourCharge are text, so any
     * total has to be parsed and summed by the caller, handling null.
     */
    private String estimateMinutes;
    private String estimatedFare;
    private String bookingFee;
    private String distanceFare;
    private String peakHourCharge;
    private String promoCode;
    /**
     * flatFare is a primitive double and so can never be null; 0.0 is an ordinary value here.
     */
    private double flatFare;
    private String taxiCompanyName;
    private String confirmationTime;
    private String promoAmount;
    private String requestStamp;
    private String distance;
    /**
     * promoError is not a constructor argument and stays false until setPromoError is called.
     */
    private boolean promoError;

    /**
     * Takes forty positional arguments, many of them adjacent Strings. The compiler catches only
     * type mismatches, so a caller must match this order exactly.
     */
    public BookingInfo(String bookingTime, String flagDownRate, TaxiType taxiTypeInfo, int status, String taxiTypeId, String startTradeId, String startAddressRef, String startStreetNo, String startUnitNo, String startAddress, String startLat, String startLong, String endTradeId, String endAddressRef, String endStreetNo, String endUnitNo, String endAddress, String endLat, String endLong, String pickupPoint, String driverNote, String deviceType, String notificationToken, boolean advance, String advanceDate, String numberOfVehicles, String refId, String driverName, String driverPhone, String taxiNumber, String vehicleType, String estimateMinutes, String taxiLat, String taxiLong, String estimatedFare, String bookingFee, String distanceFare, String peakHourCharge, String promoCode, double flatFare) {
        this.bookingTime = bookingTime;
        this.flagDownRate = flagDownRate;
        this.taxiTypeInfo = taxiTypeInfo;
        this.status = status;
        this.taxiTypeId = taxiTypeId;
        this.startTradeId = startTradeId;
        this.startAddressRef = startAddressRef;
        this.startStreetNo = startStreetNo;
        this.startUnitNo = startUnitNo;
        this.startAddress = startAddress;
        this.startLat = startLat;
        this.startLong = startLong;
        this.endTradeId = endTradeId;
        this.endAddressRef = endAddressRef;
        this.endStreetNo = endStreetNo;
        this.endUnitNo = endUnitNo;
        this.endAddress = endAddress;
        this.endLat = endLat;
        this.endLong = endLong;
        this.pickupPoint = pickupPoint;
        this.driverNote = driverNote;
        this.advanceDate = advanceDate;
        this.refId = refId;
        this.driverName = driverName;
        this.driverPhone = driverPhone;
        this.taxiNumber = taxiNumber;
        this.vehicleType = vehicleType;
        this.estimateMinutes = estimateMinutes;
        this.estimatedFare = estimatedFare;
        this.bookingFee = bookingFee;
        this.distanceFare = distanceFare;
        this.peakHourCharge = peakHourCharge;
        this.promoCode = promoCode;
        this.flatFare = flatFare;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public String getFlagDownRate() {
        return flagDownRate;
    }

    public int getStatus() {
        return status;
    }

    public String getTaxiTypeId() {
        return taxiTypeId;
    }

    public String getStartTradeId() {
        return startTradeId;
    }

    public String getStartAddressRef() {
        return startAddressRef;
    }

    public String getStartStreetNo() {
        return startStreetNo;
    }

    public String getStartUnitNo() {
        return startUnitNo;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getStartLat() {
        return startLat;
    }

    public String getStartLong() {
        return startLong;
    }

    public String getEndTradeId() {
        return endTradeId;
    }

    public String getEndAddressRef() {
        return endAddressRef;
    }

    public String getEndStreetNo() {
        return endStreetNo;
    }

    public String getEndUnitNo() {
        return endUnitNo;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getEndLat() {
        return endLat;
    }

    public String getEndLong() {
        return endLong;
    }

    public String getPickupPoint() {
        return pickupPoint;
    }

    public String getDriverNote() {
        return driverNote;
    }

    public String getAdvanceDate() {
        return advanceDate;
    }

    public String getRefId() {
        return refId;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public String getTaxiNumber() {
        return taxiNumber;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getEstimateMinutes() {
        return estimateMinutes;
    }

    public String getEstimatedFare() {
        return estimatedFare;
    }

    public String getBookingFee() {
        return bookingFee;
    }

    public String getDistanceFare() {
        return distanceFare;
    }

    public String getPeakHourCharge() {
        return peakHourCharge;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public double getFlatFare() {
        return flatFare;
    }

    /**
     * taxiCompanyName is null until setCompanyName assigns it.
     */
    public String getTaxiCompanyName() {
        return taxiCompanyName;
    }

    /**
     * Returns confirmationTime, which stays null until setConfirmationTime is called.
     */
    public String getDispatchTime() {
        return confirmationTime;
    }

    /**
     * promoAmount and distance are filled only by their setters and are returned as given.
     */
    public String getPromoAmount() {
        return promoAmount;
    }

    public String getDistance() {
        return distance;
    }

    public boolean hasPromoError() {
        return promoError;
    }

    public void setPromoError(boolean promoError) {
        this.promoError = promoError;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Overwrites the status set in the constructor; no check limits the value.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setCompanyName(String taxiCompanyName) {
        this.taxiCompanyName = taxiCompanyName;
    }

    public void setConfirmationTime(String confirmationTime) {
        this.confirmationTime = confirmationTime;
    }

    public void setPromoAmount(String promoAmount) {
        this.promoAmount = promoAmount;
    }

    public void setRequestStamp(String requestStamp) {
        this.requestStamp = requestStamp;
    }

    /**
     * taxiTypeInfo must be non-null here and in getTaxiTypeCode, or a NullPointerException is
     * thrown. The separate taxiTypeId field is not consulted.
     */
    public String getTaxiTypeName() {
        return taxiTypeInfo.getName();
    }

    public String getTaxiTypeCode() {
        return taxiTypeInfo.getCode();
    }
}
