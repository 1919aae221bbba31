/*
 * Describes a saved journey as strings: an id, a title and an icon, and for both the pickup and
 * the drop-off the same set of place details. Those details are a name, street, unit number,
 * address, building name, block number, a point, and a latitude and longitude. Values are fixed by
 * the constructor and read back through one getter each, grouped pickup first, then drop-off.
 */
package sg.com.fendador.taxibooking.parser;

public class Journey {
    private String journeyId;
    private String title;
    private String pickupName;
    private String pickupStreet;
    private String pickupUnitNumber;
    private String pickupAddress;
    private String dropOffName;
    private String dropOffStreet;
    private String dropOffUnitNumber;
    private String dropOffAddress;
    /**
     * Coordinates are kept as text, so a caller parses them before any arithmetic.
     */
    private String pickupLatitude;
    private String dropOffLatitude;
    private String pickupLongitude;
    private String dropOffLongitude;
    private String iconId;
    private String pickupBuildingName;
    private String dropOffBuildingName;
    private String pickupBlockNumber;
    private String dropOffBlockNumber;
    private String pickupPoint;
    private String dropOffPoint;

    /**
     * All 24 arguments are strings, so a misplaced one still compiles. The order is journeyId,
     * unused1, title and unused3. Next come the pickup name, street, unit number and address, then
     * the same four for the drop-off. Then both latitudes (pickup, then drop-off), then both
     * longitudes, then iconId and unused17, and finally the two building names, the two block
     * numbers and the two points. Passing the pickup latitude and longitude side by side, as the
     * getters group them, puts the drop-off latitude into pickupLongitude and the pickup longitude
     * into dropOffLatitude.
     */
    public Journey(String journeyId, String unused1, String title, String unused3, String pickupName, String pickupStreet, String pickupUnitNumber, String pickupAddress, String dropOffName, String dropOffStreet, String dropOffUnitNumber, String dropOffAddress, String pickupLatitude, String dropOffLatitude, String pickupLongitude, String dropOffLongitude, String iconId, String unused17, String pickupBuildingName, String dropOffBuildingName, String pickupBlockNumber, String dropOffBlockNumber, String pickupPoint, String dropOffPoint) {
        this.journeyId = journeyId;
        this.title = title;
        this.pickupName = pickupName;
        this.pickupStreet = pickupStreet;
        this.pickupUnitNumber = pickupUnitNumber;
        this.pickupAddress = pickupAddress;
        this.dropOffName = dropOffName;
        this.dropOffStreet = dropOffStreet;
        this.dropOffUnitNumber = dropOffUnitNumber;
        this.dropOffAddress = dropOffAddress;
        this.pickupLatitude = pickupLatitude;
        this.dropOffLatitude = dropOffLatitude;
        this.pickupLongitude = pickupLongitude;
        this.dropOffLongitude = dropOffLongitude;
        this.iconId = iconId;
        this.pickupBuildingName = pickupBuildingName;
        this.dropOffBuildingName = dropOffBuildingName;
        this.pickupBlockNumber = pickupBlockNumber;
        this.dropOffBlockNumber = dropOffBlockNumber;
        this.pickupPoint = pickupPoint;
        this.dropOffPoint = dropOffPoint;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public String getTitle() {
        return title;
    }

    public String getPickupName() {
        return pickupName;
    }

    public String getPickupStreet() {
        return pickupStreet;
    }

    public String getPickupUnitNumber() {
        return pickupUnitNumber;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getPickupLatitude() {
        return pickupLatitude;
    }

    public String getPickupLongitude() {
        return pickupLongitude;
    }

    public String getPickupBuildingName() {
        return pickupBuildingName;
    }

    public String getPickupBlockNumber() {
        return pickupBlockNumber;
    }

    public String getDropOffName() {
        return dropOffName;
    }

    public String getDropOffStreet() {
        return dropOffStreet;
    }

    public String getDropOffUnitNumber() {
        return dropOffUnitNumber;
    }

    public String getDropOffAddress() {
        return dropOffAddress;
    }

    public String getDropOffLatitude() {
        return dropOffLatitude;
    }

    public String getDropOffLongitude() {
        return dropOffLongitude;
    }

    public String getDropOffBuildingName() {
        return dropOffBuildingName;
    }

    public String getDropOffBlockNumber() {
        return dropOffBlockNumber;
    }

    public String getIconId() {
        return iconId;
    }

    public String getPickupPoint() {
        return pickupPoint;
    }

    public String getDropOffPoint() {
        return dropOffPoint;
    }
}
