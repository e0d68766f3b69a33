/*
 * Represents one invoice line item as a mutable object: callers create it with only an item id and
 * then set the public fields directly. It is passed between components as a Parcelable, and the
 * Parcel constructor and writeToParcel share one field order. CREATOR rebuilds instances through
 * the Parcel constructor.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class InvoiceDetailItem implements Parcelable {

    public int itemId;
    public int invoiceId;
    public String name = "";
    public String description = "";
    public float quantity;
    public float price;
    public float tax;
    public float subtotal;
    public String custom = "";
    public int mpId;
    public int opId;
    public int bookingId;
    public float discount = 0;

    /**
     * Only the item id is set here. The numeric fields stay 0 and name, description and custom
     * start as empty strings until a caller assigns them.
     */
    public InvoiceDetailItem(int itemId) {
        this.itemId = itemId;
    }

    /* Parcelable */
    public InvoiceDetailItem(Parcel in) {
        // The read order must match writeToParcel field for field. If one field is out of place,
        // every later value is shifted into the wrong field.
        itemId = in.readInt();
        invoiceId = in.readInt();
        name = in.readString();
        description = in.readString();
        quantity = in.readFloat();
        price = in.readFloat();
        tax = in.readFloat();
        subtotal = in.readFloat();
        custom = in.readString();
        mpId = in.readInt();
        opId = in.readInt();
        bookingId = in.readInt();
        discount = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeInt(invoiceId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeFloat(quantity);
        dest.writeFloat(price);
        dest.writeFloat(tax);
        dest.writeFloat(subtotal);
        dest.writeString(custom);
        dest.writeInt(mpId);
        dest.writeInt(opId);
        dest.writeInt(bookingId);
        dest.writeFloat(discount);

    }

    /**
     * Android looks up this static field by name to unparcel InvoiceDetailItem instances and
     * arrays of them.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public InvoiceDetailItem createFromParcel(Parcel source) {
            return new InvoiceDetailItem(source);
        }

        @Override
        public InvoiceDetailItem[] newArray(int size) {
            return new InvoiceDetailItem[size];
        }
    };
}
