package sg.com.fendador.taxibooking.parser;

public class Surcharge {
    private String description;
    private double amount;

    public Surcharge(String description, double amount) {
        this.description = description;
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public double getAmount() {
        return amount;
    }
}
