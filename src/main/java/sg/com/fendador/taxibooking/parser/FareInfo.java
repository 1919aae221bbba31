package sg.com.fendador.taxibooking.parser;

import java.io.Serializable;

public class FareInfo implements Serializable {
    private double flatFare;
    private String pdtId;
    private double estFareLower;
    private double estFareHigher;
    private String fareCalculationTime;
    private ApiResponse response;

    public FareInfo(double flatFare, String pdtId, double estFareLower, double estFareHigher, String fareCalculationTime, ApiResponse response) {
        this.flatFare = flatFare;
        this.pdtId = pdtId;
        this.estFareLower = estFareLower;
        this.estFareHigher = estFareHigher;
        this.fareCalculationTime = fareCalculationTime;
        this.response = response;
    }

    public double getFlatFare() {
        return flatFare;
    }

    public String getPdtId() {
        return pdtId;
    }

    public double getEstFareLower() {
        return estFareLower;
    }

    public double getEstFareHigher() {
        return estFareHigher;
    }

    public String getFareCalculationTime() {
        return fareCalculationTime;
    }

    public ApiResponse getResponse() {
        return response;
    }
}
