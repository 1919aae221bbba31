package sg.com.fendador.taxibooking.parser;

import java.util.List;

public class ReceiptData {
    private String gstCompanyName;
    private List<Surcharge> surcharges;
    private String status;
    private String message;
    private String tripNumber;
    private String startTime;
    private String endTime;
    private double distanceRun;
    private double meterFare;
    private double fare;
    private double discount;
    private double voucher;
    private double balanceDue;
    private double adminCharge;
    private double gst;
    private double total;
    private String paymentType;
    private String companyName;
    private String gstRegistration;
    private String taxiNo;
    private String driverId;
    private String driverAbn;
    private String isAddressHidden;
    private String cardType;
    private String pickup;
    private String dropOff;
    private String cardNumber;
    private String cardExpiry;
    private double promoAmount;
    private double flatFare;
    private String flatFareProduct;

    public ReceiptData(String gstCompanyName, List<Surcharge> surcharges, String status, String message, String tripNumber, String startTime, String endTime, double distanceRun, double meterFare, double fare, double discount, double voucher, double balanceDue, double adminCharge, double gst, double total, String paymentType, String companyName, String gstRegistration, String taxiNo, String driverId, String driverAbn, String isAddressHidden, String cardType, String pickup, String dropOff, String cardNumber, String cardExpiry, double promoAmount, double flatFare, String flatFareProduct) {
        this.gstCompanyName = gstCompanyName;
        this.surcharges = surcharges;
        this.status = status;
        this.message = message;
        this.tripNumber = tripNumber;
        this.startTime = startTime;
        this.endTime = endTime;
        this.distanceRun = distanceRun;
        this.meterFare = meterFare;
        this.fare = fare;
        this.discount = discount;
        this.voucher = voucher;
        this.balanceDue = balanceDue;
        this.adminCharge = adminCharge;
        this.gst = gst;
        this.total = total;
        this.paymentType = paymentType;
        this.companyName = companyName;
        this.gstRegistration = gstRegistration;
        this.taxiNo = taxiNo;
        this.driverId = driverId;
        this.driverAbn = driverAbn;
        this.isAddressHidden = isAddressHidden;
        this.cardType = cardType;
        this.pickup = pickup;
        this.dropOff = dropOff;
        this.cardNumber = cardNumber;
        this.cardExpiry = cardExpiry;
        this.promoAmount = promoAmount;
        this.flatFare = flatFare;
        this.flatFareProduct = flatFareProduct;
    }

    public String getTaxiNo() {
        return taxiNo;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getDriverAbn() {
        return driverAbn;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getPickup() {
        return pickup;
    }

    public String getDropOff() {
        return dropOff;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardExpiry() {
        return cardExpiry;
    }

    public String isAddressHidden() {
        return isAddressHidden;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public double getFlatFare() {
        return flatFare;
    }

    public double getFare() {
        return fare;
    }

    public double getMeterFare() {
        return meterFare;
    }

    public double getGst() {
        return gst;
    }

    public double getTotal() {
        return total;
    }
}
