// Stand-in for CreditCardDesign's CardSelector (library not served): the card brands, each with the colour its card is drawn in.
package com.cooltechworks.creditcarddesign;

public enum CardSelector {
    DEFAULT(0xFF455A64),
    VISA(0xFF1A237E),
    MASTER(0xFFB71C1C),
    AMEX(0xFF01579B),
    DINERS_CLUB(0xFF4A148C),
    DISCOVER(0xFFBF360C),
    JCB(0xFF1B5E20);

    /** Dark enough for the white card text to stay readable. */
    final int cardColor;

    CardSelector(int cardColor) {
        this.cardColor = cardColor;
    }
}
