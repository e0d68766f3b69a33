/*
 * Extends an invoice with its line items, the payer name, payment instructions, venue tax number,
 * notes and per-group tax amounts. It is built either from a server JSON object or from a Parcel,
 * and in both cases the Invoice superclass reads its share first. writeToParcel likewise writes
 * the superclass fields before its own. The Parcel reader must mirror writeToParcel exactly,
 * including the tax map, which is written as a count followed by key and value pairs.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DetailInvoice extends Invoice {

    /**
     * Filled by the constructors; entries that are not JSON objects are skipped.
     */
    public ArrayList<InvoiceDetailItem> invoiceDetailItemArrayList = new ArrayList<>();
    public final String name;
    public final String paymentInstructions;
    public final String taxNumber;
    public final String notes;
    public final Map<String, Double> taxGroup;

    public static final Creator<DetailInvoice> CREATOR = new Creator<DetailInvoice>() {
        @Override
        public DetailInvoice createFromParcel(Parcel in) {
            return new DetailInvoice(in);
        }

        @Override
        public DetailInvoice[] newArray(int size) {
            return new DetailInvoice[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes; the map count tells how many key-value pairs
     * follow.
     */
    public DetailInvoice(Parcel in) {
        super(in);
        this.invoiceDetailItemArrayList = in.createTypedArrayList(InvoiceDetailItem.CREATOR);
        this.name = in.readString();
        this.paymentInstructions = in.readString();
        this.taxNumber = in.readString();
        this.notes = in.readString();
        this.taxGroup = new HashMap<>();
        int mapSize = in.readInt();
        for (int i = 0; i < mapSize; i++) {
            String key = in.readString();
            Double value = in.readDouble();
            this.taxGroup.put(key, value);
        }
    }

    public DetailInvoice(JSONObject jInvoice) {
        super(jInvoice);

        //invoice's items
        JSONArray itemsJsonArray = jInvoice.optJSONArray("items");
        if (itemsJsonArray != null) {
            for (int j = 0; j < itemsJsonArray.length(); j++) {
                JSONObject itemJsonObject = itemsJsonArray.optJSONObject(j);
                if (itemJsonObject != null && itemJsonObject.optString("item_id") != null) {
                    // Missing numeric keys default to -1 for ids and to 0 for quantity, price,
                    // subtotal and discount; missing text keys give empty strings.
                    InvoiceDetailItem invoiceDetailItem = new InvoiceDetailItem(itemJsonObject.optInt("item_id", -1));
                    invoiceDetailItem.name = itemJsonObject.optString("name");
                    invoiceDetailItem.invoiceId = itemJsonObject.optInt("invoice_id", -1);
                    invoiceDetailItem.description = itemJsonObject.optString("description");
                    invoiceDetailItem.quantity = (float) itemJsonObject.optDouble("quantity", 0);
                    invoiceDetailItem.price = (float) itemJsonObject.optDouble("price", 0);
                    invoiceDetailItem.subtotal = (float) itemJsonObject.optDouble("subtotal", 0);
                    invoiceDetailItem.custom = itemJsonObject.optString("custom");
                    invoiceDetailItem.mpId = itemJsonObject.optInt("mp_id", -1);
                    invoiceDetailItem.opId = itemJsonObject.optInt("op_id", -1);
                    invoiceDetailItem.bookingId = itemJsonObject.optInt("booking_id", -1);
                    invoiceDetailItem.discount = (float) itemJsonObject.optDouble("discount", 0);
                    invoiceDetailItemArrayList.add(invoiceDetailItem);
                }
            }
        }

        // organisation invoices carry the organisation name, others the member name
        if (this.orgId > 0) {
            this.name = jInvoice.optString("org_name", "");
        } else {
            this.name = jInvoice.optString("member_name", "");
        }

        // isNull is true both when the key is absent and when it holds JSON null, so either case
        // yields an empty string; the same pattern covers tax number and notes.
        if (jInvoice.isNull("payment_instructions")) {
            this.paymentInstructions = "";
        } else {
            this.paymentInstructions = jInvoice.optString("payment_instructions", "");
        }

        if (jInvoice.isNull("venue_tax_number")) {
            this.taxNumber = "";
        } else {
            this.taxNumber = jInvoice.optString("venue_tax_number", "");
        }

        if (jInvoice.isNull("notes")) {
            this.notes = "";
        } else {
            this.notes = jInvoice.optString("notes", "");
        }
        Map<String, Double> tempMap;
        // A missing tax_groups object reaches toMap as null and makes it throw, as does a value
        // that is not a number; either way the invoice keeps an empty map and the error is logged
        // rather than failing the whole parse.
        try {
            tempMap = toMap(jInvoice.optJSONObject("tax_groups"));
        } catch (Exception ex) {
            tempMap = new HashMap<>();
            Timber.e(ex);
        }
        this.taxGroup = tempMap;
    }

    /**
     * Copies each key of the object into a map of doubles, e.g. {"GST": 1.5} becomes GST mapped to
     * 1.5; getDouble also accepts numeric strings and throws JSONException otherwise.
     */
    private Map<String, Double> toMap(JSONObject object) throws JSONException {
        final Map<String, Double> map = new HashMap<>();

        final Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            final String key = keysItr.next();
            final Double value = object.getDouble(key);

            map.put(key, value);
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);

        dest.writeTypedList(this.invoiceDetailItemArrayList);
        dest.writeString(this.name);
        dest.writeString(this.paymentInstructions);
        dest.writeString(this.taxNumber);
        dest.writeString(this.notes);
        // Writing the size before the entries lets the reader know how many pairs to consume.
        dest.writeInt(taxGroup.size());
        for (Map.Entry<String, Double> entry : taxGroup.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeDouble(entry.getValue());
        }
    }
}
