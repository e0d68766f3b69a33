/*
 * Holds one invoice read from a JSON object and carries it between Android components as a
 * Parcelable. The JSON constructor gives each field a default when its key is missing and turns
 * the numeric status code into InvoiceStatus. getStatusString builds a localized label from the
 * status and the overdue and due flags. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, and CREATOR rebuilds instances through the Parcel constructor.
 */
package prilatia.net.optixapp.dataModels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import prilatia.net.optixapp.R;

public class Invoice implements Parcelable {

    public enum InvoiceStatus {
        PENDING,
        PAID,
        VOID
    }

    public enum Type {
        INVOICE_TYPE_MEMBER("member"),
        INVOICE_TYPE_ORGANIZATION("organization");

        public final String stringValue;

        Type(String stringValue) {
            this.stringValue = stringValue;
        }

        /**
         * The match ignores case, so "Member" or "MEMBER" gives INVOICE_TYPE_MEMBER. Any other
         * value, including null, throws IllegalArgumentException because equalsIgnoreCase(null) is
         * false.
         */
        public static Type ofStringValue(String stringValue) {
            if ("organization".equalsIgnoreCase(stringValue)) {
                return INVOICE_TYPE_ORGANIZATION;
            } else if ("member".equalsIgnoreCase(stringValue)) {
                return INVOICE_TYPE_MEMBER;
            } else {
                throw new IllegalArgumentException("Unknown invoice type");
            }
        }
    }

    public final String invoiceId;
    public final int memberId;
    public final int orgId;
    public final String venueId;
    /**
     * The amounts are stored as float, so the doubles from optDouble are narrowed and may lose
     * precision.
     */
    public final float subtotal;
    public final float tax;
    public final float total;
    public final int createdTimeStamp;
    public final int dueTimestamp;
    public final int paidTimestamp;
    public final InvoiceStatus status;
    public final String dueDate;
    public final String createdDate;
    public final String currency;
    /**
     * This field is boxed, but both constructors assign it from a primitive, so it is never null
     * there. getStatusString and writeToParcel unbox it.
     */
    public final Boolean overdue;
    public final Boolean due;
    public final String stripeUserId;
    public final String statusString;
    public final String currencySymbol;
    public final boolean prorated;
    public final String description;
    public final String invoiceNumber;
    public Boolean memberAnonymity;

    public Invoice(JSONObject jInvoice) {
        invoiceId = jInvoice.optString("invoice_id", "");
        memberId = jInvoice.optInt("member_id", -1);
        orgId = jInvoice.optInt("org_id", -1);
        venueId = jInvoice.optString("venue_id", "");
        subtotal = (float) jInvoice.optDouble("subtotal", 0);
        tax = (float) jInvoice.optDouble("tax", 0);
        total = (float) jInvoice.optDouble("total", 0);
        createdTimeStamp = jInvoice.optInt("created_timestamp", 0);
        dueTimestamp = jInvoice.optInt("due_timestamp", 0);
        paidTimestamp = jInvoice.optInt("paid_timestamp", 0);
        // Status code 1 maps to PENDING and 2 maps to PAID. Any other value becomes VOID,
        // including a missing key, which defaults to 0.
        int statusInt = jInvoice.optInt("status", 0);
        if (statusInt == 1) this.status = InvoiceStatus.PENDING;
        else if (statusInt == 2) this.status = InvoiceStatus.PAID;
        else this.status = InvoiceStatus.VOID;
        dueDate = jInvoice.optString("due_date", "");
        createdDate = jInvoice.optString("created_date", "");
        currency = jInvoice.optString("currency", "");
        overdue = jInvoice.optBoolean("overdue", false);
        due = jInvoice.optBoolean("due", false);
        stripeUserId = jInvoice.optString("stripe_user_id", "");
        statusString = jInvoice.optString("status_string", "");
        currencySymbol = jInvoice.optString("currency_symbol", "");
        prorated = jInvoice.optBoolean("prorated", false);
        description = jInvoice.optString("item_description", "");
        invoiceNumber = jInvoice.optString("number", "");
    }

    /**
     * The checks run in order: VOID, then PAID, then overdue, then due, and the empty string if
     * none match. For example, a PENDING invoice with overdue and due both true gets the overdue
     * label. The stored statusString field is not consulted.
     */
    public String getStatusString(Context context) {
        return (status == InvoiceStatus.VOID) ? context.getString(R.string.invoice_statusVoid) :
                (status == InvoiceStatus.PAID) ? context.getString(R.string.invoice_statusPaid) :
                        (overdue) ? context.getString(R.string.invoice_statusOverdue) :
                                (due) ? context.getString(R.string.invoice_statusDue) :
                                        ""
                ;
    }

    /* Parcelable */
    public Invoice(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. A new field must go in
        // the same position in both methods, or every later value is read into the wrong field.
        invoiceId = in.readString();
        memberId = in.readInt();
        orgId = in.readInt();
        venueId = in.readString();
        subtotal = in.readFloat();
        tax = in.readFloat();
        total = in.readFloat();
        createdTimeStamp = in.readInt();
        dueTimestamp = in.readInt();
        paidTimestamp = in.readInt();
        // The status travels as its enum name. valueOf accepts the names that writeToParcel writes
        // and throws on any other string.
        status = InvoiceStatus.valueOf(in.readString());
        dueDate = in.readString();
        createdDate = in.readString();
        currency = in.readString();
        // Booleans travel as single bytes, and any nonzero byte reads back as true.
        overdue = (in.readByte() != 0);
        due = (in.readByte() != 0);
        stripeUserId = in.readString();
        statusString = in.readString();
        currencySymbol = in.readString();
        prorated = (in.readByte() != 0);
        description = in.readString();
        invoiceNumber = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invoiceId);
        dest.writeInt(memberId);
        dest.writeInt(orgId);
        dest.writeString(venueId);
        dest.writeFloat(subtotal);
        dest.writeFloat(tax);
        dest.writeFloat(total);
        dest.writeInt(createdTimeStamp);
        dest.writeInt(dueTimestamp);
        dest.writeInt(paidTimestamp);
        dest.writeString(status.name());
        dest.writeString(dueDate);
        dest.writeString(createdDate);
        dest.writeString(currency);
        dest.writeByte((byte) (overdue ? 1 : 0));
        dest.writeByte((byte) (due ? 1 : 0));
        dest.writeString(stripeUserId);
        dest.writeString(statusString);
        dest.writeString(currencySymbol);
        dest.writeByte((byte) (prorated ? 1 : 0));
        dest.writeString(description);
        dest.writeString(invoiceNumber);
    }

    /**
     * Android finds this public static field by the name CREATOR when it unparcels an Invoice.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Invoice createFromParcel(Parcel source) {
            return new Invoice(source);
        }

        @Override
        public Invoice[] newArray(int size) {
            return new Invoice[size];
        }
    };
}
