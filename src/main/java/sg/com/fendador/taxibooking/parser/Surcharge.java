/*
 * Element type of the surcharge list that ReceiptData's constructor takes, built from a
 * description and an amount.
 */
package sg.com.fendador.taxibooking.parser;

public class Surcharge {

    public Surcharge(String description, double amount) {
    }
}
