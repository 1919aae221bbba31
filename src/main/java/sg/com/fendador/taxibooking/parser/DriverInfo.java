package sg.com.fendador.taxibooking.parser;

public class DriverInfo {
    private int status;
    private String driverName;
    private String driverPhone;
    private String taxiNumber;
    private String taxiType;
    private String latitude;
    private String longitude;
    private String driverId;
    private String refId;

    public DriverInfo(int status, String driverName, String driverPhone, String taxiNumber, String taxiType, String latitude, String longitude) {
        this.status = status;
        this.driverName = driverName;
        this.driverPhone = driverPhone;
        this.taxiNumber = taxiNumber;
        this.taxiType = taxiType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public DriverInfo(String driverId, String refId) {
        this.driverId = driverId;
        this.refId = refId;
    }

    public int getStatus() {
        return status;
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

    public String getTaxiType() {
        return taxiType;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
