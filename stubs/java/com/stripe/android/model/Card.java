// Part of the Stripe stand-in (billing service, library not served): a card, checked locally as the card form expects.
package com.stripe.android.model;

import java.util.Calendar;

public class Card {

    private static final String AMERICAN_EXPRESS = "American Express";
    private static final String DINERS_CLUB = "Diners Club";

    /** Each brand with the pattern of its numbers' first digits. */
    private static final String[][] BRANDS = {{"Visa", "4"}, {AMERICAN_EXPRESS, "3[47]"}, {DINERS_CLUB, "30[0-5]|3[689]"},
            {"JCB", "35"}, {"Discover", "6011|64[4-9]|65"}, {"MasterCard", "5[1-5]|2[2-7]"}};

    private String number;
    private String cvc;
    private Integer expMonth;
    private Integer expYear;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        setNumber(number);
        setExpMonth(expMonth);
        setExpYear(expYear);
        setCVC(cvc);
    }

    /** The name, address and currency are not checked here. */
    public Card(String number, Integer expMonth, Integer expYear, String cvc, String name, String addressLine1,
                String addressLine2, String addressCity, String addressState, String addressZip,
                String addressCountry, String currency) {
        this(number, expMonth, expYear, cvc);
    }

    /** Keeps the digits alone, so that a number may be given with spaces. */
    public void setNumber(String number) {
        this.number = number == null ? null : number.replaceAll("\\D", "");
    }

    public void setCVC(String cvc) {
        this.cvc = cvc;
    }

    public void setExpMonth(Integer expMonth) {
        this.expMonth = expMonth;
    }

    /** A two-digit year is taken as 20xx. */
    public void setExpYear(Integer expYear) {
        this.expYear = expYear != null && expYear < 100 ? Integer.valueOf(2000 + expYear) : expYear;
    }

    /** Neither the name nor the zip is checked here. */
    public void setName(String name) {
    }

    public void setAddressZip(String addressZip) {
    }

    /** The brand by the number's first digits, "Unknown" for others, null while there is no number. */
    public String getBrand() {
        if (number == null || number.isEmpty()) return null;
        for (String[] brand : BRANDS) {
            if (number.matches("(" + brand[1] + ").*")) return brand[0];
        }
        return "Unknown";
    }

    public String getLast4() {
        return number == null || number.length() < 4 ? null : number.substring(number.length() - 4);
    }

    /** The brand's length (15 for American Express, 14 for Diners Club, else 16) and the Luhn check digit. */
    public boolean validateNumber() {
        String brand = getBrand();
        int length = AMERICAN_EXPRESS.equals(brand) ? 15 : DINERS_CLUB.equals(brand) ? 14 : 16;
        if (number == null || number.length() != length) return false;
        int sum = 0;
        for (int i = 0; i < length; i++) {
            int digit = number.charAt(length - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** A month of 1 to 12 that is this month or later. */
    public boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) return false;
        Calendar now = Calendar.getInstance();
        return expYear * 12 + expMonth >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    /** Digits, four for American Express and three for the others. */
    public boolean validateCVC() {
        return cvc != null && cvc.matches(AMERICAN_EXPRESS.equals(getBrand()) ? "\\d{4}" : "\\d{3}");
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }
}
