/*
 * Immutable record pairing a date string and a millisecond value, itself kept as a String, with
 * raw JSON text that is stored without parsing.
 */
package sg.com.fendador.taxibooking.parser;

public class Booking {
    private String date;
    private String dateMillis;
    private String json;

    public Booking(String date, String dateMillis, String json) {
        this.date = date;
        this.dateMillis = dateMillis;
        this.json = json;
    }

    public String getDate() {
        return date;
    }

    public String getDateMillis() {
        return dateMillis;
    }

    public String getJson() {
        return json;
    }
}
