/*
 * Pairs each booking with the workspace its wsId refers to, in input order, and carries that
 * pairing through a Parcel as two parallel lists.
 */
package prilatia.net.optixapp.bookings.active

import android.os.Parcel
import android.os.Parcelable
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Workspace

class ActiveBookings : Parcelable {

    private val bookings: Map<BookingInfo, Workspace>

    /**
     * Bookings whose wsId matches no workspace are dropped, so the map may hold fewer entries than
     * the input, or none.
     */
    constructor(bookingsInfos: List<BookingInfo>, workspaces: List<Workspace>) {
        val bookings = LinkedHashMap<BookingInfo, Workspace>()
        for (bookingInfo in bookingsInfos) {
            val workspace = Workspace.getWorkspace(workspaces, bookingInfo.wsId)
            if (workspace != null) {
                bookings.put(bookingInfo, workspace)
            }
        }
        this.bookings = bookings.toMap()
    }

    fun getBookings(): Map<BookingInfo, Workspace> {
        return bookings
    }

    /**
     * Reads the lists in the order writeToParcel writes them and rebuilds the pairing through the
     * primary constructor.
     */
    constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(BookingInfo.CREATOR),
            parcel.createTypedArrayList(Workspace.CREATOR))

    fun numberOfBookings(): Int {
        return bookings.size
    }

    fun workspace(): Workspace {
        return workspace(firstBooking())
    }

    /**
     * Lookup uses the map's key equality; an info that is not a key throws NullPointerException.
     */
    fun workspace(bookingInfo: BookingInfo): Workspace {
        return bookings[bookingInfo]
                ?: throw NullPointerException("Please only use bookingInfo from bookings Map")
    }

    /**
     * Needs at least one entry, since first() throws NoSuchElementException on an empty map.
     */
    fun firstBooking(): BookingInfo {
        return bookings.keys.first()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(bookings.keys.toList())
        parcel.writeTypedList(bookings.values.toList())
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ActiveBookings> {

        override fun createFromParcel(parcel: Parcel) = ActiveBookings(parcel)

        override fun newArray(size: Int): Array<ActiveBookings?> = arrayOfNulls(size)
    }
}
