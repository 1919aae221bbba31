/*
 * Pairs a country name with its dial code; both are set by the constructor and never change, since
 * the class has no setters.
 */
package sg.com.fendador.taxibooking.parser;

public class Country {
    private String name;
    private String dialCode;

    public Country(String name, String dialCode, String isoCode, String dial) {
        this.name = name;
        this.dialCode = dialCode;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }
}
