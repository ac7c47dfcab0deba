/*
 * Stand-in for card.io's CreditCard (camera card scanner): the card a scan returns. The scanner
 * stand-in scans nothing, so none is made here.
 */
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scanned card's details, with its brand and its number with all but the last four digits
 * hidden.
 */
public class CreditCard implements Parcelable {

    public final String cardNumber;
    public final int expiryMonth;
    public final int expiryYear;
    public final String cvv;
    /**
     * No postal code is kept here, unlike card.io's CreditCard, which has postalCode.
     */
    public final String cardholderName;

    public CreditCard(String cardNumber, int expiryMonth, int expiryYear, String cvv,
                      String cardholderName) {
        this.cardNumber = cardNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvv = cvv;
        this.cardholderName = cardholderName;
    }

    public CardType getCardType() {
        return CardType.fromCardNumber(cardNumber);
    }

    /**
     * The number with every digit but the last four replaced by "•".
     */
    public String getRedactedCardNumber() {
        if (cardNumber == null) {
            return "";
        }
        final int shown = Math.min(4, cardNumber.length());
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cardNumber.length() - shown; i++) {
            sb.append('\u2022');
        }
        return sb.append(cardNumber.substring(cardNumber.length() - shown)).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeInt(expiryMonth);
        dest.writeInt(expiryYear);
        dest.writeString(cvv);
        dest.writeString(cardholderName);
    }

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel source) {
            return new CreditCard(source.readString(), source.readInt(), source.readInt(),
                    source.readString(), source.readString());
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
}
