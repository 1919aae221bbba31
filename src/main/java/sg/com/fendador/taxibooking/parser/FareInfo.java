/*
 * Bundles a flat fare and a lower and a higher estimate as doubles, a calculation time, a pdtId
 * and the ApiResponse the quote came with; nothing changes after construction.
 */
package sg.com.fendador.taxibooking.parser;

import java.io.Serializable;

/**
 * Java serialization also writes the response field, so writing a FareInfo throws
 * NotSerializableException when that ApiResponse is not serializable.
 */
public class FareInfo implements Serializable {
    private double flatFare;
    private double estFareLower;
    private double estFareHigher;
    private String fareCalculationTime;
    private String pdtId;
    private ApiResponse response;

    /**
     * pdtId comes second here, between flatFare and estFareLower, which differs from the field
     * order.
     */
    public FareInfo(double flatFare, String pdtId, double estFareLower, double estFareHigher, String fareCalculationTime, ApiResponse response) {
        this.flatFare = flatFare;
        this.estFareLower = estFareLower;
        this.estFareHigher = estFareHigher;
        this.fareCalculationTime = fareCalculationTime;
        this.pdtId = pdtId;
        this.response = response;
    }

    public String getPdtId() {
        return pdtId;
    }

    public ApiResponse getResponse() {
        return response;
    }

    public double getFlatFare() {
        return flatFare;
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
}
