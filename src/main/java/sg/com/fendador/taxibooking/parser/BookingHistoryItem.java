/*
 * Read-only record of one past booking: date, driver and car details, pickup and drop-off
 * addresses with coordinates, booking and driver ids, price and two flags. All values are Strings,
 * and only the constructors set them, as the class has no setters.
 */
package sg.com.fendador.taxibooking.parser;

public class BookingHistoryItem {
    private String bookingDate;
    private String driverName;
    private String driverPhone;
    private String carNo;
    private String carType;
    private String pickupPostalCode;
    private String pickupBuilding;
    private String pickupUnitNo;
    private String pickupAddress;
    private String pickupRemarks;
    private String pickupLongitude;
    private String pickupLatitude;
    private String dropoffPostalCode;
    private String dropoffBuilding;
    private String dropoffUnitNo;
    private String dropoffAddress;
    private String dropoffLongitude;
    private String dropoffLatitude;
    private String bookingId;
    private String driverId;
    /**
     * price is stored as text, so any arithmetic needs a parse and a fallback for null or
     * non-numeric values.
     */
    private String price;
    /**
     * hideAddress and hasReceipt are String flags, so callers compare their text rather than a
     * boolean.
     */
    private String hideAddress;
    private String hasReceipt;

    /**
     * Takes twenty-five positional String arguments, with longitude before latitude in both the
     * pickup and drop-off groups. A caller must keep this order, or the coordinates swap silently.
     */
    public BookingHistoryItem(String bookingDate, String driverName, String driverPhone, String carNo, String carType, String pickupPostalCode, String pickupBuilding, String pickupUnitNo, String pickupAddress, String pickupRemarks, String pickupLongitude, String pickupLatitude, String dropoffPostalCode, String dropoffBuilding, String dropoffUnitNo, String dropoffAddress, String dropoffLongitude, String dropoffLatitude, String bookingChannel, String bookingId, String driverId, String price, String hideAddress, String hasReceipt, String surveySubmitted) {
        this.bookingDate = bookingDate;
        this.driverName = driverName;
        this.driverPhone = driverPhone;
        this.carNo = carNo;
        this.carType = carType;
        this.pickupPostalCode = pickupPostalCode;
        this.pickupBuilding = pickupBuilding;
        this.pickupUnitNo = pickupUnitNo;
        this.pickupAddress = pickupAddress;
        this.pickupRemarks = pickupRemarks;
        this.pickupLongitude = pickupLongitude;
        this.pickupLatitude = pickupLatitude;
        this.dropoffPostalCode = dropoffPostalCode;
        this.dropoffBuilding = dropoffBuilding;
        this.dropoffUnitNo = dropoffUnitNo;
        this.dropoffAddress = dropoffAddress;
        this.dropoffLongitude = dropoffLongitude;
        this.dropoffLatitude = dropoffLatitude;
        this.bookingId = bookingId;
        this.driverId = driverId;
        this.price = price;
        this.hideAddress = hideAddress;
        this.hasReceipt = hasReceipt;
    }

    /**
     * Every field other than bookingId stays null, so getters on such an item return null and
     * callers must check before use.
     */
    public BookingHistoryItem(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getCarType() {
        return carType;
    }

    public String getPickupPostalCode() {
        return pickupPostalCode;
    }

    public String getPickupBuilding() {
        return pickupBuilding;
    }

    public String getPickupUnitNo() {
        return pickupUnitNo;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getPickupRemarks() {
        return pickupRemarks;
    }

    /**
     * Coordinates come back as the strings given, with no range or number check.
     */
    public String getPickupLongitude() {
        return pickupLongitude;
    }

    public String getPickupLatitude() {
        return pickupLatitude;
    }

    public String getDropoffPostalCode() {
        return dropoffPostalCode;
    }

    public String getDropoffBuilding() {
        return dropoffBuilding;
    }

    public String getDropoffUnitNo() {
        return dropoffUnitNo;
    }

    public String getDropoffAddress() {
        return dropoffAddress;
    }

    public String getDropoffLongitude() {
        return dropoffLongitude;
    }

    public String getDropoffLatitude() {
        return dropoffLatitude;
    }

    /**
     * bookingId is the one field set by both constructors, so it is present on every item built
     * with a non-null id.
     */
    public String getBookingId() {
        return bookingId;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getPrice() {
        return price;
    }

    public String getHideAddress() {
        return hideAddress;
    }

    public String getHasReceipt() {
        return hasReceipt;
    }
}
