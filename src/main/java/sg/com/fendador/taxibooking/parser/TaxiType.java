package sg.com.fendador.taxibooking.parser;

import java.io.Serializable;

public class TaxiType implements Serializable {
    private int imageType;
    private String id;
    private String name;
    private String bookingFees;
    private String bookingFeesAj;
    private String code;

    public TaxiType(int imageType, String id, String name, String bookingFees, String bookingFeesAj, String code) {
        this.imageType = imageType;
        this.id = id;
        this.name = name;
        this.bookingFees = bookingFees;
        this.bookingFeesAj = bookingFeesAj;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
