/*
 * Holds one card's details as six strings: the constructor sets them once and the getters return
 * them unchanged, with no setters.
 */
package sg.com.fendador.taxibooking;

/**
 * A registered payment card; the number is the masked one.
 */
public class CreditCard {
	private String cardNumber;
	private String cardRef;
	private String cardType;
	private String expiryMonth;
	private String expiryYear;
	private String holderName;

	/**
	 * Stores each argument as given, with no check for null, format or expiry, so a null comes
	 * back as null from its getter.
	 */
	public CreditCard(String cardNumber, String cardRef, String cardType, String expiryMonth, String expiryYear, String holderName) {
		this.cardNumber = cardNumber;
		this.cardRef = cardRef;
		this.cardType = cardType;
		this.expiryMonth = expiryMonth;
		this.expiryYear = expiryYear;
		this.holderName = holderName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCardRef() {
		return cardRef;
	}

	public String getCardType() {
		return cardType;
	}

	public String getExpiryMonth() {
		return expiryMonth;
	}

	public String getExpiryYear() {
		return expiryYear;
	}

	public String getHolderName() {
		return holderName;
	}
}
