/*
 * Builds a saved payment method, either a card or a bank account, from a server JSON object and
 * carries it across Android Parcels. The constructor derives a display name from typeId, maps that
 * name onto a CardType, and picks the last-digits and default-flag keys. The Parcel constructor
 * and writeToParcel share a fixed field order.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PaymentMethod implements Parcelable {
    public final int paymentId;
    public final CardType type;
    public final String typeName;
    /**
     * Compared against TYPE_CREDIT_CARD and TYPE_BANK_ACCOUNT; missing values default to 0, which
     * is handled as a card.
     */
    public final int typeId; // credit card/bank account, etc
    public final String last4;
    public final int processorId;
    public boolean defaultCard;
    public boolean isVerified;

    public static final int TYPE_CREDIT_CARD = 1;
    public static final int TYPE_BANK_ACCOUNT = 2;
    public static final String TYPE_CREDIT_CARD_STRING = "credit_card";
    public static final String TYPE_BANK_ACCOUNT_STRING = "bank_account";
    public static final String TYPE_VERIFY_BANK_ACCOUNT_STRING = "verify_bank_account";

    public enum CardType {
        VISA,
        MASTER,
        AMEX,
        DISCOVER,
        JCB,
        DINERS,
        UNKNOWN
    }

    public PaymentMethod(JSONObject cardJson) {
        this.paymentId = cardJson.optInt("pm_id", 0);
        this.processorId = cardJson.optInt("processor_id", 0);


        this.typeId = cardJson.optInt("type_id", 0);

        // For bank accounts the first letter is capitalised and " account" is appended. For
        // example, "checking" becomes "Checking account" and a missing value becomes "Bank
        // account". A value one character long leaves the prefix empty, giving " account".
        if (typeId == TYPE_BANK_ACCOUNT) {
            String accountType = cardJson.optString("account_type", "Bank");
            String accountTypeFinal = "";
            if (accountType.length() > 1) {
                accountTypeFinal = accountType.substring(0, 1)
                        .toUpperCase() + accountType.substring(1);
            }
            accountTypeFinal += " account";
            this.typeName = accountTypeFinal;
        } else {
            this.typeName = cardJson.optString("card_type", "");
        }


        // Matching ignores case, so "visa" gives VISA and both "amex" and "American Express" give
        // AMEX. Bank-account names end in " account", so they always fall through to UNKNOWN.
        String cardTypeString = this.typeName;
        if (cardTypeString.compareToIgnoreCase("Visa") == 0)
            this.type = CardType.VISA;
        else if (cardTypeString.compareToIgnoreCase("MasterCard") == 0)
            this.type = CardType.MASTER;
        else if (cardTypeString.compareToIgnoreCase("American Express") == 0 ||
                cardTypeString.compareToIgnoreCase("amex") == 0)
            this.type = CardType.AMEX;
        else if (cardTypeString.compareToIgnoreCase("JCB") == 0)
            this.type = CardType.JCB;
        else if (cardTypeString.compareToIgnoreCase("Discover") == 0)
            this.type = CardType.DISCOVER;
        else if (cardTypeString.compareToIgnoreCase("Diners Club") == 0)
            this.type = CardType.DINERS;
        else
            this.type = CardType.UNKNOWN;

        // The digits shown to the user come from a different key depending on whether this is a
        // bank account or a card.
        if (this.typeId == TYPE_BANK_ACCOUNT) {
            this.last4 = cardJson.optString("account_number_display_digits", "");
        } else {
            this.last4 = cardJson.optString("last_four_digits", "");
        }

        // Only the first key present is consulted. For example, {"main":0,"is_default":1} gives
        // false because "main" exists.
        if (cardJson.has("main")) {
            this.defaultCard = cardJson.optInt("main", 0) == 1;
        } else if (cardJson.has("default_card")) {
            this.defaultCard = cardJson.optInt("default_card", 0) == 1;
        } else if (cardJson.has("is_default")){
            this.defaultCard = cardJson.optInt("is_default", 0) == 1;
        } else {
            this.defaultCard = false;
        }

        // Only an integer 1 counts as verified; absence or any other value gives false.
        this.isVerified = cardJson.optInt("is_verified", 0) == 1;
    }

    /**
     * Reads in the exact order writeToParcel writes: three ints, two strings, the last digits,
     * then two flag bytes.
     */
    public PaymentMethod(Parcel in) {
        this.paymentId = in.readInt();
        this.processorId = in.readInt();
        this.typeId = in.readInt();
        // type is stored by enum name; an unknown name makes valueOf throw.
        this.type = CardType.valueOf(in.readString());
        this.typeName = in.readString();
        this.last4 = in.readString();
        this.defaultCard = in.readByte() == 1;
        this.isVerified = in.readByte() == 1;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public PaymentMethod createFromParcel(Parcel in) {
            return new PaymentMethod(in);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.paymentId);
        dest.writeInt(this.processorId);
        dest.writeInt(this.typeId);
        dest.writeString(this.type.name());
        dest.writeString(this.typeName);
        dest.writeString(this.last4);
        // Booleans are sent as bytes 1/0 and read back by comparing with 1.
        dest.writeByte((byte) (this.defaultCard ? 1 : 0));
        dest.writeByte((byte) (this.isVerified ? 1 : 0));
    }
}
