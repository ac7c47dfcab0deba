/*
 * Stand-in for card.io's CardType (camera card scanner): the brand of a card, told by its number.
 */
package io.card.payment;

/**
 * A card brand.
 */
public enum CardType {
    AMEX,
    DINERSCLUB,
    DISCOVER,
    JCB,
    MASTERCARD,
    VISA,
    UNKNOWN;

    /**
     * The brand whose number ranges hold the number; UNKNOWN for none or no number.
     */
    static CardType fromCardNumber(String cardNumber) {
        final String number = cardNumber == null ? "" : cardNumber.replaceAll("[^0-9]", "");
        // No INSUFFICIENT_DIGITS here; card.io gives that for too few digits.
        if (number.length() < 2) {
            return UNKNOWN;
        }
        final int two = Integer.parseInt(number.substring(0, 2));
        final int four = number.length() >= 4 ? Integer.parseInt(number.substring(0, 4)) : -1;
        if (number.startsWith("4")) {
            return VISA;
        }
        if (two == 34 || two == 37) {
            return AMEX;
        }
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return MASTERCARD;
        }
        if (four == 6011 || two == 65 || (four >= 6440 && four <= 6499)) {
            return DISCOVER;
        }
        if (four >= 3528 && four <= 3589) {
            return JCB;
        }
        if (two == 36 || two == 38 || two == 39 || (four >= 3000 && four <= 3059)) {
            return DINERSCLUB;
        }
        return UNKNOWN;
    }
}
