package prilatia.net.optixapp.dataModels;

/**
 * Display data for one scheduler block, with start and end in minutes, an optional booker name, a
 * flag for a following booking, and an optional coloured left strip. Which constructor is used
 * decides whether the strip is shown.
 */
public class SchedulerItemInfo {
    public int startTimeMinutes;
    public int endTimeMinutes;
    public String firstName;
    public String lastName;
    public boolean hasBookingAfter = false;
    public final boolean showLeftStrip;
    public int leftStripeColor;

    /**
     * Without a colour the strip is hidden and its colour is 0.
     */
    public SchedulerItemInfo(int startTimeMinutes, int endTimeMinutes){
        this.startTimeMinutes = startTimeMinutes;
        this.endTimeMinutes = endTimeMinutes;
        this.showLeftStrip = false;
        this.leftStripeColor = 0;
    }

    /**
     * Supplying a colour always turns the left strip on; showLeftStrip is final, so it cannot be
     * toggled later.
     */
    public SchedulerItemInfo(int startTimeMinutes, int endTimeMinutes, int leftStripeColor){
        this.startTimeMinutes = startTimeMinutes;
        this.endTimeMinutes = endTimeMinutes;
        this.showLeftStrip = true;
        this.leftStripeColor = leftStripeColor;
    }

    public void setUserInformation(String firstName, String lastName){
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public void setHasBookingAfter(boolean hasBookingAfter) {
        this.hasBookingAfter = hasBookingAfter;
    }
}
