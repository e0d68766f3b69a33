/*
 * Holds two string lists, Wi-Fi names and IP addresses, read from the JSON keys wifi and ip, and
 * lets Android components pass them to each other as a Parcelable. The Parcel constructor reads
 * the lists in the same order writeToParcel writes them.
 */
package prilatia.net.optixapp.beacons.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WifiPresence implements Parcelable
{

    @SerializedName("wifi")
    @Expose
    private final ArrayList<String> wifiList;
    @SerializedName("ip")
    @Expose
    private final ArrayList<String> ipList;



    public static final Creator CREATOR = new Creator() {
        public WifiPresence createFromParcel(Parcel in) {
            return new WifiPresence(in);
        }

        public WifiPresence[] newArray(int size) {
            return new WifiPresence[size];
        }
    };

    public WifiPresence(ArrayList<String> wifiList, ArrayList<String> ipList)
    {
        this.wifiList = wifiList;
        this.ipList = ipList;
    }

    public WifiPresence(Parcel in)
    {
        // Both lists are always created here, so an unparcelled instance never has null lists.
        this.wifiList = new ArrayList<>();
        in.readList(this.wifiList,String.class.getClassLoader());

        this.ipList = new ArrayList<>();
        in.readList(this.ipList,String.class.getClassLoader());
    }

    public ArrayList<String> getWifiList()
    {
        // A null list yields a fresh empty list that is not stored, so adding to it leaves this
        // object unchanged; getIpList behaves the same way.
        return (wifiList == null) ? new ArrayList<String>() : wifiList;
    }

    public ArrayList<String> getIpList()
    {
        return (ipList == null) ? new ArrayList<String>() : ipList;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeList(this.wifiList);
        dest.writeList(this.ipList);
    }
}
