/*
 * Holds one row of a booking cost breakdown (title, subtitle, display type, selectable flag) plus
 * the static rules that decide which rows appear and what they say. Each show predicate pairs with
 * a build factory, and the adapters call them in a fixed order, from plan row to total. Text comes
 * from string resources. Money is formatted with the currency symbol of the venue held statically
 * by APIVenueService, and hour values are multiplied by 60 before going to the duration formatter.
 * The type constant picks the adapter layout and marks the overage row as red.
 */
package prilatia.net.optixapp.bookings.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.VenueSettings;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.bookings.BookingCostUtil;
import prilatia.net.optixapp.dataModels.BookingCost;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.utilities.AppUtil;

public class BookingCostCell {

    /**
     * NORMAL_CELL and RED_CELL both use the two-line layout, and RED_CELL also turns the text red.
     * SINGLE_LINE_CELL uses a title-only layout, and its subtitle is ignored.
     */
    static final int NORMAL_CELL = 0;
    static final int RED_CELL = 1;
    static final int SINGLE_LINE_CELL = 2;

    final int type;
    final String title;
    final String subtitle;
    final boolean selectable;

    /**
     * Private, so every row comes from one of the build factories below.
     */
    private BookingCostCell(String title, String subtitle, int type, boolean selectable) {
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
        this.selectable = selectable;
    }

    /**
     * Always true, so every cost list begins with the plan row.
     */
    static boolean showPlanRow(BookingCost bookingCost) {
        return true;
    }

    static boolean showRateRow(BookingCost bookingCost, MemberPlan selectedPlan) {
        // Hidden for a null cost, for unlimited plans, and for hourly plans whose overusage is zero or less.
        return bookingCost != null && !(BookingCostUtil.isPlanUnlimited(selectedPlan)) && !(selectedPlan != null && bookingCost.planTimeUnit == BookingCost.BookingCostTimeUnit.HOUR && bookingCost.planOverusage <= 0);
    }

    static boolean showPlanUsageRow(MemberPlan selectedPlan) {
        return !(selectedPlan == null || BookingCostUtil.isPlanUnlimited(selectedPlan));
    }

    /**
     * For a limited, non-null plan, the balance row and the overage row are mutually exclusive.
     * The balance row shows when planOverusage is zero or less, the overage row when it is above
     * zero. Unlike showRateRow, these predicates read bookingCost without a null check.
     */
    static boolean showPlanBalanceRow(BookingCost bookingCost, MemberPlan selectedPlan) {
        return selectedPlan != null && !(BookingCostUtil.isPlanUnlimited(selectedPlan)) && !(bookingCost.planOverusage > 0);
    }

    static boolean showOverageRow(BookingCost bookingCost, MemberPlan selectedPlan) {
        return selectedPlan != null && !(BookingCostUtil.isPlanUnlimited(selectedPlan)) && !(bookingCost.planOverusage <= 0);
    }

    static boolean showTaxRow(BookingCost bookingCost) {
        // A null cost or a zero or negative tax total hides the row.
        return bookingCost != null && !(bookingCost.taxTotal <= 0);
    }

    /**
     * Needs a plan and a planDiscount greater than zero. A zero or negative discount hides the
     * row.
     */
    static boolean showDiscountRow(BookingCost bookingCost, MemberPlan selectedPlan) {
        return selectedPlan != null && !(bookingCost.planDiscount <= 0);

    }

    /**
     * All three conditions must hold: the payment-methods-disabled speciality is absent, the venue
     * has at least one payment method, and the cost is non-null with a non-zero total. A negative
     * total still shows the row.
     */
    public static boolean showTotalRow(Context context, @Nullable BookingCost bookingCost) {
        return !Specialities.with(context).hasSpeciality("speciality.payment_methods_disabled")
                && VenueSettings.with(context).hasAnyPaymentMethods()
                && bookingCost != null && bookingCost.total != 0;
    }

    /*
    * Utils
    * */
    private static String buildRateString(String prefix, String postfix) {
        // Wraps the two parts in parentheses around a slash. For example, prefix "$10" and postfix
        // "hr" give "($10/hr)".
        return "("+prefix+"/"+postfix+")";
    }

    // 1. plan name and type
    static BookingCostCell buildPlanRow(Context context, BookingCost bookingCost, MemberPlan selectedPlan, Invoice.Type selectedInvoiceType) {
        final BookingCostCell cell;
        String planName;
        String planSubtitle;
        int type;
        // With no plan, the row reads as "no plan". Only organization invoices add a subtitle
        // line, using the two-line NORMAL_CELL. Otherwise it is a single-line row with an empty
        // subtitle.
        if (selectedPlan == null) { // no plan found
            planName = context.getString(R.string.activityBookingDetailActivity_no_plan);
            if (selectedInvoiceType == Invoice.Type.INVOICE_TYPE_ORGANIZATION) {
                planSubtitle = context.getString(R.string.planSelection_add_to_teams_invoice);
                type = BookingCostCell.NORMAL_CELL;
            } else {
                planSubtitle = "";
                type = BookingCostCell.SINGLE_LINE_CELL;
            }
            cell = new BookingCostCell(planName, planSubtitle, type, true);
        } else {
            planName = selectedPlan.planName;
            String teamOrMember;
            if (selectedPlan.getPlanType() == MemberPlan.Type.ORGANIZATION) {
                // Uses the organization's name only when orgId is positive and the venue can
                // resolve a name for it. Otherwise it falls back to the generic team label.
                if (selectedPlan.orgId > 0 && APIVenueService.venue.getOrganizationName(selectedPlan.orgId) != null) {
                    teamOrMember = APIVenueService.venue.getOrganizationName(selectedPlan.orgId);
                } else {
                    teamOrMember = context.getString(R.string.planSelection_team);
                }
            } else {
                teamOrMember = context.getString(R.string.planSelection_member);
            }

            // A negative package total marks an unlimited plan. Otherwise the subtitle shows the
            // balance before this booking, as time for hourly plans and as money for other plans.
            if (bookingCost.planPackageTotal < 0) { // unlimited
                planSubtitle = String.format(context.getString(R.string.planSelection_plan_unlimited), teamOrMember);
            } else if (bookingCost.planTimeUnit == BookingCost.BookingCostTimeUnit.HOUR) {
                // Hours become whole minutes with truncation. For example, 2.5 hours gives 150,
                // and 1.999 hours gives 119.
                String remainingHrs = AppUtil.durationLongString(context, ((int) (bookingCost.planRemainingBefore * 60)));
                planSubtitle = String.format(context.getString(R.string.planSelection_plan_hours_available), teamOrMember, remainingHrs);
            } else {
                String remaining = AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, bookingCost.planRemainingBefore);
                planSubtitle = String.format(context.getString(R.string.planSelection_plan_dollar_available), teamOrMember, remaining);
            }
            type = BookingCostCell.NORMAL_CELL;
            cell = new BookingCostCell(planName, planSubtitle, type, true);
        }
        return cell;
    }

    // 2. rate
    static BookingCostCell buildRateRow(Context context, BookingCost bookingCost, MemberPlan selectedPlan) {
        final String title = context.getString(R.string.planSelection_rate);
        String subTitle = "";
        BookingCostUtil.getUnitPrice(bookingCost, selectedPlan);
        BookingCostUtil.getUnitString(context, bookingCost, selectedPlan);
        if (selectedPlan == null) {
            subTitle += AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, bookingCost.subTotal);
        } else if (bookingCost.planTimeUnit == BookingCost.BookingCostTimeUnit.HOUR) {
            // Plural label only when usage is above 1. For example, usage 1 gives the singular
            // label, and usage 3.0 gives "3.0" followed by the plural label, since the float is
            // concatenated as is.
            subTitle = bookingCost.usage + context.getString(bookingCost.usage > 1 ? R.string.planSelection_hrs : R.string.planSelection_hr);
        } else if (bookingCost.planTimeUnit == BookingCost.BookingCostTimeUnit.DAY) {
            // Day plans always show a single day, whatever the usage value.
            subTitle = "1 " + context.getString(R.string.planSelection_day);
        } else if (bookingCost.planTimeUnit == BookingCost.BookingCostTimeUnit.MONEY) {
            subTitle += AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, bookingCost.usage);
        }

        return new BookingCostCell(title, subTitle, NORMAL_CELL, false);
    }

    // 3. plan usage
    static BookingCostCell buildPlanUsageRow(Context context, BookingCost bookingCost) {
        // Starts with a minus sign so the amount reads as a deduction. If the time unit is none of
        // the three handled here, the subtitle is just "-".
        String units = "-";
        float planUsed = bookingCost.planUsed;
        if (bookingCost.planTimeUnit == BookingCost.BookingCostTimeUnit.MONEY) {
            units += AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, planUsed);
        } else if (bookingCost.planTimeUnit == BookingCost.BookingCostTimeUnit.HOUR){
            // For example, planUsed 2.0 gives "-2.0" followed by the plural hours label. Values of
            // 1 or less take the singular label.
            units += planUsed + context.getString(planUsed > 1 ? R.string.planSelection_hrs : R.string.planSelection_hr);
        } else if (bookingCost.planTimeUnit == BookingCost.BookingCostTimeUnit.DAY) {
            units += "1 " + context.getString(R.string.planSelection_day);
        }
        return new BookingCostCell(context.getString(R.string.planSelection_plan_usage), units, NORMAL_CELL, false);
    }

    // 4. after purchasing plan balance
    static BookingCostCell buildPlanBalanceRow(Context context, BookingCost bookingCost) {
        String balance = "";
        if (bookingCost.planTimeUnit == BookingCost.BookingCostTimeUnit.MONEY) {
            balance = AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, bookingCost.planRemaining);
        } else if (bookingCost.planTimeUnit == BookingCost.BookingCostTimeUnit.HOUR) {
            // Converted from hours to minutes and truncated, as in the plan row, before the
            // duration string is built.
            balance = AppUtil.durationLongString(context, (int) (bookingCost.planRemaining * 60));
        } else if (bookingCost.planTimeUnit == BookingCost.BookingCostTimeUnit.DAY) {
            // The remaining day count is truncated to an int. For example, 3.7 shows as "3 days".
            balance = ((int) bookingCost.planRemaining) + " days";
        }
        return new BookingCostCell(context.getString(R.string.planSelection_after_booking),
                String.format(context.getString(R.string.planSelection_after_booking_remaining), balance), NORMAL_CELL, false);
    }

    // 5. overage
    static BookingCostCell buildOverageRow(Context context, BookingCost bookingCost, MemberPlan selectedPlan) {
        BookingCostUtil.getUnitPrice(bookingCost, selectedPlan);
        BookingCostUtil.getUnitString(context, bookingCost, selectedPlan);
        final String overageTitle = context.getString(R.string.planSelection_plan_over_usage);
        // Shows subTotal in red under the over-usage title. It appears only when planOverusage is
        // above zero.
        return new BookingCostCell(overageTitle, AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, bookingCost.subTotal), RED_CELL, false);
    }

    // 6. discount
    static BookingCostCell buildDiscountRow(Context context, BookingCost bookingCost, MemberPlan selectedPlan) {
        // The title embeds the plan's memberDiscount after string concatenation and
        // AppUtil.removeAllTrailingZeros. The amount is planDiscount with a leading minus. Reached
        // only when showDiscountRow found a non-null plan.
        return new BookingCostCell(String.format(context.getString(R.string.planSelection_discount), AppUtil.removeAllTrailingZeros((""+selectedPlan.memberDiscount))),
                "-" + AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, bookingCost.planDiscount), NORMAL_CELL, false);
    }

    // 7. taxes
    static BookingCostCell buildTaxRow(Context context, BookingCost bookingCost) {
        // The title embeds taxPercent, cleaned the same way as the discount percentage. The
        // subtitle is the formatted taxTotal, which showTaxRow has already checked is above zero.
        return new BookingCostCell(String.format(context.getString(R.string.planSelection_tax), AppUtil.removeAllTrailingZeros((""+bookingCost.taxPercent))),
                AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, bookingCost.taxTotal), NORMAL_CELL, false);
    }

    // 8. total
    static BookingCostCell buildTotalRow(Context context, BookingCost bookingCost) {
        // Reached only when the adapter's showTotal flag is true and showTotalRow allows it, so
        // total is non-zero here.
        return new BookingCostCell(context.getString(R.string.planSelection_total),
                AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, bookingCost.total), NORMAL_CELL,false);
    }

}
