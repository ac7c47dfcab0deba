/*
 * Stand-in for Stripe's Card (billing): the details of a payment card as typed by the user. It
 * only carries them; nothing is sent to Stripe.
 */
package com.stripe.android.model;

import androidx.annotation.Nullable;

/**
 * A payment card's number, expiry, CVC and holder name.
 */
public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;
    private final String name;

    public Card(String number, Integer expMonth, Integer expYear, String cvc, @Nullable String name) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public String getCvc() {
        return cvc;
    }

    @Nullable
    public String getName() {
        return name;
    }
}
