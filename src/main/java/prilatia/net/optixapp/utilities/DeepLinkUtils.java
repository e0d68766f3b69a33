/*
 * Turns an incoming VIEW intent with an https link into an Intent for the matching screen, or null
 * when nothing matches. resolveNavigateToIntent checks the action, scheme and exact host, then
 * tests the link path for a sequence of keywords; the first keyword found decides the screen.
 * Invoice links go through resolveInvoiceDeepLink, which reads an invoice id from the last path
 * segment and an invoice type from words in the path. The helpers turn parse failures into
 * NO_VALUE or null instead of throwing.
 */
package prilatia.net.optixapp.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.activities.invoicing.DetailInvoiceActivity;
import prilatia.net.optixapp.activities.more.SettingsActivity;
import prilatia.net.optixapp.activities.plans.PlanActivity;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.connect.chat.ConversationsActivity;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity;

import timber.log.Timber;

/**
 * Handles deep links resolution and navigation.
 */
@Deprecated
final class DeepLinkUtils {
    /**
     * Compared for exact equality with the link's host, so subdomains or a different host are
     * rejected with a warning.
     */
    private static final String PRILATIA_WEBSITE_URL = "app-host.example";
    private static final String SCHEME = "https";
    /**
     * Sentinel meaning "no invoice id", chosen because a real id is not expected to be
     * Integer.MIN_VALUE.
     */
    private static final int    NO_VALUE = Integer.MIN_VALUE;


    private DeepLinkUtils() {
    }

    /**
     * Returns null unless the intent is ACTION_VIEW with data, an https scheme and the expected
     * host, and its path contains one of the keywords.
     */
    @Nullable
    static Intent resolveNavigateToIntent(Context context, @Nullable Intent originIntent) {
        Intent intent = null;

        if (originIntent != null && originIntent.getData() != null && Intent.ACTION_VIEW.equals(originIntent.getAction())) {
            final Uri associatedLink = originIntent.getData();
            if (SCHEME.equals(associatedLink.getScheme())) {

                if (!PRILATIA_WEBSITE_URL.equals(associatedLink.getHost())) {
                    Timber.w("Associated deep link %s is not pointing to the correct host.", associatedLink.toString());
                } else {
                    final String deepLinkPath = associatedLink.getPath();

                    // Matching is by substring and in this order. "/organizations/invoice/7" opens
                    // the invoice rather than teams, and a path containing both "settings" and
                    // "payments" opens general settings.
                    if (deepLinkPath.contains(DeepLinkPaths.INVOICE_PATH)) {
                        intent = resolveInvoiceDeepLink(context, originIntent);
                    } else if (deepLinkPath.contains(DeepLinkPaths.BOOKINGS_PATH)) {
                        intent = MyRoomBookingsActivity.getStartingIntent(context, Workspace.BOOKING_TYPE_ROOM);
                    } else if (deepLinkPath.contains(DeepLinkPaths.TEAMS_PATH)) {
                        intent = TeamOverviewActivity.getStartingIntent(context);
                    } else if (deepLinkPath.contains(DeepLinkPaths.CHAT)) {
                        intent = new Intent(context, ConversationsActivity.class);
                    } else if (deepLinkPath.contains(DeepLinkPaths.GENERAL_SETTINGS)) {
                        intent = SettingsActivity.Companion.getStartingIntent(context);
                    } else if(deepLinkPath.contains(DeepLinkPaths.PAYMENTS_SETTINGS)) {
                        intent = MainPaymentMethodsActivity.getStartingIntent(context);
                    } else if (deepLinkPath.contains(DeepLinkPaths.PLANS)) {
                        intent = PlanActivity.getStartingIntent(context);
                    }
                }
            }
        }
        return intent;
    }

    /**
     * Gives up only when both id and type are missing. If only one parses, the other is passed on
     * as NO_VALUE or null.
     */
    private static Intent resolveInvoiceDeepLink(Context context, @NonNull Intent originIntent) {
        final Uri associatedLink = originIntent.getData();

        final int invoiceId = parseInvoiceId(associatedLink, NO_VALUE);
        final APIUserService.InvoiceType invoiceType = parseInvoiceType(associatedLink);

        Intent intent;
        if (invoiceId == NO_VALUE && invoiceType == null) {
            Timber.w("Cannot display invoice detail from %s deep link.", associatedLink.toString());
            intent = null;
        } else {
            intent = DetailInvoiceActivity.getStartingIntent(context, invoiceId, invoiceType);
        }
        return intent;
    }

    /**
     * Reads the last path segment, so "/invoice/members/42" gives 42. A non-numeric or absent
     * segment makes parseInt throw, and the catch returns defaultValue.
     */
    private static int parseInvoiceId(Uri link, int defaultValue) {
        try {
            final String id = link.getLastPathSegment();
            return Integer.parseInt(id);
        } catch (Exception exception) {
            return defaultValue;
        }
    }

    /**
     * "members" is tested first, so a path containing both words is a Member invoice. A null path
     * throws inside the try and yields null.
     */
    private static APIUserService.InvoiceType parseInvoiceType(Uri link) {
        try {
            final String path = link.getPath();
            if (path.contains("members")) {
                return APIUserService.InvoiceType.Member;
            } else if (path.contains("organizations")) {
                return APIUserService.InvoiceType.Organization;
            } else {
                return null;
            }
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Keywords are matched anywhere in the path, not as whole segments.
     */
    private static final class DeepLinkPaths {
        private static final String BOOKINGS_PATH  = "bookings";
        private static final String INVOICE_PATH = "invoice";
        private static final String TEAMS_PATH = "organizations";
        private static final String MEETINGS_PATH = "meetingConfirmation";
        private static final String CHAT = "messages";
        private static final String GENERAL_SETTINGS = "settings";
        private static final String PAYMENTS_SETTINGS = "payments";
        private static final String PLANS = "reviewPlan";
    }
}
