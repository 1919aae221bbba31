/*
 * Mutable holder for an address record with location fields and favourite fields. The three
 * constructors chain from smallest to largest. The six-argument one sets type, block, unit,
 * address text and coordinates; the nine-argument one adds postal code, place id and pickup point;
 * the thirteen-argument one adds favourite id, name and icon index. Every value, coordinates
 * included, is kept as a String, so parsing and validation happen in callers.
 */
package sg.com.fendador.taxibooking.parser;

public class Address {
    private String addressType;
    private String blockNumber;
    private String unitNumber;
    private String address;
    /**
     * Latitude and longitude are raw strings; no range or number check is made here.
     */
    private String latitude;
    private String longitude;
    private String postalCode;
    private String pickupPoint;
    private String favouriteId;
    private String name;
    private String iconIndex;
    private String street;
    private String building;
    private String details;
    private String placeId;

    /**
     * Fields not taken here, such as postalCode, placeId, pickupPoint and the favourite fields,
     * stay null until a setter or a larger constructor assigns them.
     */
    public Address(String addressType, String blockNumber, String unitNumber, String address, String latitude, String longitude) {
        this.addressType = addressType;
        this.blockNumber = blockNumber;
        this.unitNumber = unitNumber;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Address(String addressType, String blockNumber, String unitNumber, String address, String latitude, String longitude, String postalCode, String placeId, String pickupPoint) {
        this(addressType, blockNumber, unitNumber, address, latitude, longitude);
        this.postalCode = postalCode;
        this.placeId = placeId;
        this.pickupPoint = pickupPoint;
    }

    /**
     * Chains to the nine-argument constructor first, so the shared fields are set before
     * favouriteId, name and iconIndex.
     */
    public Address(String favouriteId, String name, String addressType, String blockNumber, String unitNumber, String address, String latitude, String longitude, String iconIndex, String postalCode, String placeId, boolean selected, String pickupPoint) {
        this(addressType, blockNumber, unitNumber, address, latitude, longitude, postalCode, placeId, pickupPoint);
        this.favouriteId = favouriteId;
        this.name = name;
        this.iconIndex = iconIndex;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPickupPoint(String pickupPoint) {
        this.pickupPoint = pickupPoint;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getFavouriteId() {
        return favouriteId;
    }

    public String getName() {
        return name;
    }

    public String getAddressType() {
        return addressType;
    }

    public String getBlockNumber() {
        return blockNumber;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getIconIndex() {
        return iconIndex;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPickupPoint() {
        return pickupPoint;
    }

    /**
     * No constructor assigns street or details, so they are null until setStreet or setDetails is
     * called.
     */
    public String getStreet() {
        return street;
    }

    public String getBuilding() {
        return building;
    }

    public String getDetails() {
        return details;
    }

    /**
     * Setters change this object in place, so every reference to the same Address sees the new
     * value.
     */
    public void setFavouriteId(String favouriteId) {
        this.favouriteId = favouriteId;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setIconIndex(String iconIndex) {
        this.iconIndex = iconIndex;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
