/*
 * Holds one contact number as three strings, country code, mobile and date, set once by the
 * constructor and only read back through getters afterwards.
 */
package sg.com.fendador.taxibooking.parser;

public class ContactRecord {
    private String countryCode;
    private String mobile;
    private String date;

    public ContactRecord(String id, String countryCode, String mobile, String isDefault, String date) {
        this.countryCode = countryCode;
        this.mobile = mobile;
        this.date = date;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDate() {
        return date;
    }
}
