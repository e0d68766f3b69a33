package prilatia.net.optixapp.bookings;

import android.content.Context;
import android.support.annotation.NonNull;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.BookingCost;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.AppUtil;

/**
 * Utility class for management of booking costs.
 */
public class BookingCostUtil {

    /**
     * Checks if {@link BookingCostAdapter} needs to be hidden or not
     * depends on "feature.plans" and "speciality.payment_methods_disabled"
     *
     * @return True if {@link BookingCostAdapter} needs to be hidden
     */
    public static boolean hideBookingCostAdapter(Context context) {

        // Hidden only when the plans feature is absent and payment methods are disabled. Either
        // condition alone keeps it shown.
        return !Features.with(context)
                .hasFeature("feature.plans") && Specialities.with(context)
                .hasSpeciality("speciality.payment_methods_disabled");
    }


    /**
     * Checks if plan is unlimited or not.
     *
     * @param selectedPlan {@link MemberPlan}
     * @return True if plan is unlimited otherwise false.
     */
    public static boolean isPlanUnlimited(MemberPlan selectedPlan) {

        boolean isUnlimited = false;

        // A null plan counts as limited.
        if (selectedPlan != null) {
            isUnlimited = selectedPlan.isUnlimitedCredit();
        }

        return isUnlimited;
    }

    /**
     * Returns unit price of single item.
     * If the plan is counted in money and both the total and the usage are zero,
     * a price of zero is returned.
     *
     * @param bookingCost  {@link BookingCost}
     * @param selectedPlan {@link MemberPlan}
     * @return amount of the single item.
     */
    public static String getUnitPrice(BookingCost bookingCost, MemberPlan selectedPlan) {

        String amount = "";

        // Gives "" when no workspaces are loaded or bookingCost is null.
        if (APIVenueService.workspaces != null
                && APIVenueService.workspaces.size() != 0
                && bookingCost != null) {

            // Exact float comparison. A money plan with nothing charged shows the currency symbol
            // followed by 0, e.g. "$0", without any workspace lookup.
            if (bookingCost.planTimeUnit == BookingCost.BookingCostTimeUnit.MONEY
                    && bookingCost.total == 0.0F
                    && bookingCost.usage == 0.0F) {
                amount = APIVenueService.venue.currencySymbol + "0";
            } else {
                Workspace space = null;
                // Keeps the last workspace with a matching wsId, not the first.
                for (Workspace workspace : APIVenueService.workspaces) {
                    if (bookingCost.workspaceId == workspace.wsId) {
                        space = workspace;
                    }
                }

                // A booking whose workspace is not in the loaded list gives "".
                if (space == null) {
                    amount = "";
                } else if (isDayRate(space, bookingCost, selectedPlan)) {
                    amount = AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, space.priceDay);
                } else {
                    amount = AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, space.priceHour);
                }
            }
        }
        return amount;
    }

    /**
     * Returns unit of single item.
     *
     * @param context      A {@link Context}
     * @param bookingCost  {@link BookingCost}
     * @param selectedPlan {@link MemberPlan}
     * @return unit of the single item.
     */
    public static String getUnitString(Context context, BookingCost bookingCost, MemberPlan selectedPlan) {

        String unit = "";

        // Same lookup rules as getUnitPrice, but without the zero-cost money shortcut. A unit can
        // therefore be returned where the price is the plain "0" form.
        if (APIVenueService.workspaces != null
                && APIVenueService.workspaces.size() != 0
                && bookingCost != null) {

            Workspace space = null;
            for (Workspace workspace : APIVenueService.workspaces) {
                if (bookingCost.workspaceId == workspace.wsId) {
                    space = workspace;
                }
            }

            if (space == null) {
                unit = "";
            } else if (isDayRate(space, bookingCost, selectedPlan)) {
                unit = context.getString(R.string.planSelection_day);
            } else {
                unit = context.getString(R.string.planSelection_hr);
            }
        }
        return unit;
    }

    /**
     * Calculates whether the cost given in the parameter should be considered a day rate or not.
     *
     * @param selectedWorkspace The workspace that has been selected for this cost
     * @param bookingCost       The booking cost we would like to know whether it is a day rate or not
     * @param selectedPlan      The currently selected user plan
     * @return true if the cost in the parameter should be considered the day rate otherwise false
     */
    public static boolean isDayRate(@NonNull Workspace selectedWorkspace, @NonNull BookingCost bookingCost, MemberPlan selectedPlan) {
        boolean isDayRate = false;

        // A workspace without a positive day price is never a day rate, whatever the plan.
        if (selectedWorkspace.priceDay <= 0) {
            return isDayRate;
        }


        if (selectedPlan == null) {
            // Without a plan, the subtotal per seat must equal the day price exactly. For example,
            // a subtotal of 100 over 2 seats with priceDay 50 is a day rate.
            if((bookingCost.subTotal / bookingCost.seatNumber) == selectedWorkspace.priceDay){
                isDayRate = true;
            }
        } else if (bookingCost.planTimeUnit == BookingCost.BookingCostTimeUnit.HOUR) {
            // For an hour-counted plan, only the rate field decides.
            if (bookingCost.rate == BookingCost.BookingCostTimeUnit.DAY)
                isDayRate = true;
        } else if (bookingCost.planTimeUnit == BookingCost.BookingCostTimeUnit.MONEY) {
            if (bookingCost.rate == BookingCost.BookingCostTimeUnit.DAY) {
                isDayRate = true;
            } else {
                // For a money plan with a non-day rate, usage per seat equal to the day price
                // still counts. For example, usage 90 over 3 seats with priceDay 30. Plan units
                // other than HOUR and MONEY always give false.
                if ((bookingCost.usage / bookingCost.seatNumber) == selectedWorkspace.priceDay) {
                    isDayRate = true;
                }
            }
        }

        return isDayRate;
    }
}
