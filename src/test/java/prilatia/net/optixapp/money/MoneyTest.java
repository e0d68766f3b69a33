package prilatia.net.optixapp.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prilatia.net.optixapp.JobTest;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.invoicing.DetailInvoiceActivity;
import prilatia.net.optixapp.activities.invoicing.InvoiceListActivity;
import prilatia.net.optixapp.activities.more.TermsUpdateActivity;
import prilatia.net.optixapp.activities.plans.PlanActivity;
import prilatia.net.optixapp.adapters.InvoiceListingTabPagerAdapter;
import prilatia.net.optixapp.adapters.MainOptionItem;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.fragments.EditBottomSheetFragment;
import prilatia.net.optixapp.payments.ui.AddPaymentMethodActivity;
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity;
import prilatia.net.optixapp.payments.ui.PaymentMethodsActivity;
import prilatia.net.optixapp.services.UnverifiedPaymentService;
import prilatia.net.optixapp.utilities.PersistenceUtil;

/** Money: invoices and paying them, payment methods, plans. */
public class MoneyTest extends JobTest {

    /** The unpaid invoices list, an invoice's detail, paying it with the stored card; it then shows paid. */
    @Test
    public void payAnInvoiceWithTheStoredCard() {
        member();
        ActivityController<? extends Activity> list = open(InvoiceListActivity.getStartingIntent(app));
        ListView unpaid = invoiceList(list, InvoiceListingTabPagerAdapter.TAB_UNPAID);
        waitUntil(() -> invoiceRow(unpaid, "INV-601") >= 0);
        assertTrue("the team's unpaid invoice is listed too", invoiceRow(unpaid, "INV-603") >= 0);
        assertEquals(-1, invoiceRow(unpaid, "INV-602"));

        int row = invoiceRow(unpaid, "INV-601");
        unpaid.performItemClick(null, row, 0);
        ActivityController<? extends Activity> detail = open(nextStarted());
        TextView status = detail.get().findViewById(R.id.statusTextView);
        View pay = detail.get().findViewById(R.id.payFloatingButton);
        waitUntil(() -> status.getText().length() > 0);
        assertEquals(View.VISIBLE, pay.getVisibility());

        pay.performClick();
        detail.pause();
        ActivityController<? extends Activity> confirm = open(nextStarted());
        ListView methods = confirm.get().findViewById(R.id.paymentOptionsListView);
        // header, the Visa card, the add row
        waitUntil(() -> methods.getAdapter().getCount() == 3);
        confirm.get().findViewById(R.id.confirmPaymentButton).performClick();
        waitUntil(() -> confirm.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm.get()).getResultCode());

        detail.resume();
        String paid = app.getString(R.string.invoice_statusPaid).toUpperCase();
        waitUntil(() -> status.getText().toString().startsWith(paid));
        assertEquals(View.INVISIBLE, pay.getVisibility());
        assertEquals("one row for the invoice's one tax", 1, ((ViewGroup) detail.get().findViewById(R.id.taxTitleLayout)).getChildCount());
    }


    /** The payment methods list; another card is made the default and autopay is turned on. */
    @Test
    public void setTheDefaultCardAndAutopay() {
        User user = member();
        ActivityController<? extends Activity> main = open(MainPaymentMethodsActivity.getStartingIntent(app));
        ListView rows = main.get().findViewById(R.id.mainPaymentMethodsListView);
        waitUntil(() -> optionRow(rows, "Mastercard ending 5100") >= 0); // the team's card
        assertTrue(optionRow(rows, "Visa ending 4242") >= 0);
        rows.performItemClick(null, optionRow(rows, "Visa ending 4242"), 0);
        Intent personal = nextStarted();

        // a second card, stored the way the add screen stores the card service's token
        PaymentMethodsActivity first = (PaymentMethodsActivity) open(personal).get();
        final boolean[] added = new boolean[1];
        first.getPaymentRepository().addCard(user.memberId, -1, "tok_4444_MasterCard").subscribe(ok -> added[0] = ok);
        waitUntil(() -> added[0]);

        ActivityController<? extends Activity> screen = open(personal);
        ListView methods = screen.get().findViewById(R.id.paymentsListView);
        waitUntil(() -> cards(methods).size() == 2);
        PaymentMethod second = cards(methods).get(1);
        assertFalse(second.defaultCard);
        methods.performItemClick(null, 2, 0);
        ListView sheet = sheetOf(screen).getView().findViewById(R.id.listView);
        sheet.performItemClick(null, 0, 0); // set as default, the sheet's first row for a verified card
        waitUntil(() -> cards(methods).size() == 2 && cards(methods).get(1).defaultCard);
        ((Switch) screen.get().findViewById(R.id.toggle_switch)).setChecked(true);

        // a fresh screen reads both back from the server
        ActivityController<? extends Activity> again = open(personal);
        ListView reloaded = again.get().findViewById(R.id.paymentsListView);
        waitUntil(() -> cards(reloaded).size() == 2);
        assertEquals(second.paymentId, cards(reloaded).get(1).paymentId);
        assertTrue(cards(reloaded).get(1).defaultCard);
        assertFalse(cards(reloaded).get(0).defaultCard);
        assertTrue(((Switch) again.get().findViewById(R.id.toggle_switch)).isChecked());
    }

    /** The team's unverified card is reported (the menu's payments warning), though the member's own card after it is verified. */
    @Test
    public void anUnverifiedTeamCardIsReported() throws Exception {
        restartServerWith("\"5100\", \"main\": 1, \"is_verified\": 1", "\"5100\", \"main\": 1, \"is_verified\": 0");
        member();
        UnverifiedPaymentService check = Robolectric.buildService(UnverifiedPaymentService.class).create().get();
        assertTrue(check.onStartJob(jobParameters(1051, new PersistableBundle())));
        // the job finishes once it has read the cards
        waitUntil(() -> shadowOf(check).getIsJobFinished());
        assertTrue(PersistenceUtil.getUnverifiedPaymentMethod(app));
    }

    /** A failed autopay change, here offline, is undone unsent; the next change is still sent. */
    @Test
    public void aFailedAutopayChangeIsUndoneAndTheNextIsStillSent() {
        User user = member();
        ActivityController<? extends Activity> screen = open(PaymentMethodsActivity.Companion.getStartingIntent(
                app, null, user.memberId, MainOptionItem.MainOptionItemType.Personal, 0, null));
        waitUntil(() -> cards(screen.get().findViewById(R.id.paymentsListView)).size() == 1);
        Switch autopay = screen.get().findViewById(R.id.toggle_switch);
        server.stop();
        autopay.setChecked(true);
        waitUntil(() -> !autopay.isChecked());
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertFalse(autopay.isChecked());
        autopay.setChecked(true);
        waitUntil(() -> !autopay.isChecked());
    }

    /**
     * The card form keeps Next off for a number or expiry that the card's checks refuse,
     * hands a valid card to Stripe for a token and stores the card; the payment methods screen
     * then lists it by its brand and last four digits.
     */
    @Test
    public void theCardFormHandsAValidCardToStripeAndStoresItsToken() {
        User user = member();
        ActivityController<? extends Activity> screen = open(PaymentMethodsActivity.Companion.getStartingIntent(
                app, null, user.memberId, MainOptionItem.MainOptionItemType.Personal, 0, null));
        ListView methods = screen.get().findViewById(R.id.paymentsListView);
        waitUntil(() -> cards(methods).size() == 1);
        methods.performItemClick(null, 2, 0); // the add row after the one card
        Intent add = nextStarted();
        assertEquals(AddPaymentMethodActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(user.memberId, add.getIntExtra("memberId", 0));
        assertEquals(-1, add.getIntExtra("orgId", 0));

        ActivityController<? extends Activity> form = open(add);
        View next = form.get().findViewById(R.id.next);
        type(form, R.id.card_number_input, "5555555555554445"); // fails the Luhn check
        assertFalse(next.isEnabled());
        type(form, R.id.card_number_input, "5555555555554444");
        assertTrue(next.isEnabled());
        next.performClick();
        type(form, R.id.card_expiry_input, "0120"); // January 2020 has passed
        assertFalse(next.isEnabled());
        type(form, R.id.card_cvc_input, "123");
        type(form, R.id.card_name_input, "Mia Stone");
        type(form, R.id.card_zip_input, "1100");
        // the keyboard's done on the last page submits after the form's pause, and the card is refused
        ViewPager pager = form.get().findViewById(R.id.card_field_container_pager);
        pager.setCurrentItem(4);
        ((EditText) form.get().findViewById(R.id.card_zip_input)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertFalse(form.get().isFinishing());

        // corrected on the same screen, the card goes through
        type(form, R.id.card_expiry_input, "1230");
        for (int page = 1; page <= 4; page++) {
            pager.setCurrentItem(page);
            assertTrue("page " + page, next.isEnabled());
        }
        next.performClick();
        waitUntil(() -> form.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form.get()).getResultCode());
        shadowOf(screen.get()).receiveResult(add, Activity.RESULT_OK, new Intent());
        waitUntil(() -> cards(methods).size() == 2);
        assertEquals("MasterCard", cards(methods).get(1).typeName);
        assertEquals("4444", cards(methods).get(1).last4);
    }

    /** A card sent just before the app goes to the background is stored, and on return the form closes with it. */
    @Test
    public void aCardAddedWhileAwayClosesTheFormOnReturn() {
        User user = member();
        ActivityController<? extends Activity> form = open(new Intent(app, AddPaymentMethodActivity.class)
                .putExtra("memberId", user.memberId).putExtra("orgId", -1));
        type(form, R.id.card_number_input, "5555555555554444");
        type(form, R.id.card_expiry_input, "1230");
        type(form, R.id.card_cvc_input, "123");
        type(form, R.id.card_name_input, "Mia Stone");
        type(form, R.id.card_zip_input, "1100");
        ((ViewPager) form.get().findViewById(R.id.card_field_container_pager)).setCurrentItem(4);
        form.get().findViewById(R.id.next).performClick();
        form.pause().stop();
        long away = System.currentTimeMillis() + 3000; // Stripe's token and the add both answer meanwhile
        waitUntil(() -> System.currentTimeMillis() > away);
        form.restart().start().resume();
        waitUntil(() -> form.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form.get()).getResultCode());
    }



    /**
     * A team's invoice is emailed, then paid with the team's card (the organization branch of
     * the payment calls); the paid tab then lists it with the earlier paid invoice.
     */
    @Test
    public void aTeamInvoiceIsEmailedAndPaidWithTheTeamsCard() {
        member();
        ActivityController<? extends Activity> list = open(InvoiceListActivity.getStartingIntent(app));
        ListView unpaid = invoiceList(list, InvoiceListingTabPagerAdapter.TAB_UNPAID);
        waitUntil(() -> invoiceRow(unpaid, "INV-603") >= 0);
        unpaid.performItemClick(null, invoiceRow(unpaid, "INV-603"), 0);
        ActivityController<? extends Activity> detail = open(nextStarted());
        waitUntil(() -> ((TextView) detail.get().findViewById(R.id.statusTextView)).getText().length() > 0);

        detail.get().findViewById(R.id.emailButtonLayout).performClick();
        waitUntil(() -> detail.get().getFragmentManager().findFragmentByTag("dialog") != null);
        View dialog = detail.get().getFragmentManager().findFragmentByTag("dialog").getView();
        ((EditText) dialog.findViewById(R.id.dialogEditTextView)).setText("accounts@brightlabs.example");
        dialog.findViewById(R.id.dialogOKButton).performClick();
        waitUntil(() -> "Email successfully sent".equals(ShadowToast.getTextOfLatestToast()));

        detail.get().findViewById(R.id.payFloatingButton).performClick();
        ActivityController<? extends Activity> confirm = open(nextStarted());
        ListView methods = confirm.get().findViewById(R.id.paymentOptionsListView);
        waitUntil(() -> cards(methods).size() == 1);
        assertEquals("5100", cards(methods).get(0).last4);
        confirm.get().findViewById(R.id.confirmPaymentButton).performClick();
        waitUntil(() -> confirm.get().isFinishing());

        ListView paid = invoiceList(open(InvoiceListActivity.getStartingIntent(app)), InvoiceListingTabPagerAdapter.TAB_PAID);
        waitUntil(() -> invoiceRow(paid, "INV-603") >= 0);
        assertTrue(invoiceRow(paid, "INV-602") >= 0);
        assertEquals(-1, invoiceRow(paid, "INV-601"));
    }

    /**
     * A payment the server refuses (the invoice was paid meanwhile) shows the failure and keeps
     * the screen; an invoice that isn't the member's shows the error and OK closes the screen.
     */
    @Test
    public void refusedPaymentsAndInvoicesShowTheError() {
        member();
        ActivityController<? extends Activity> detail = open(DetailInvoiceActivity.getStartingIntent(app, 601, APIUserService.InvoiceType.Member));
        waitUntil(() -> ((TextView) detail.get().findViewById(R.id.statusTextView)).getText().length() > 0);
        detail.get().findViewById(R.id.payFloatingButton).performClick();
        Intent pay = nextStarted();
        ActivityController<? extends Activity> first = open(pay);
        ActivityController<? extends Activity> second = open(pay);
        ListView methods = second.get().findViewById(R.id.paymentOptionsListView);
        waitUntil(() -> cards(methods).size() == 1);
        first.get().findViewById(R.id.confirmPaymentButton).performClick();
        waitUntil(() -> first.get().isFinishing());
        second.get().findViewById(R.id.confirmPaymentButton).performClick();
        waitUntil(() -> app.getString(R.string.ConfirmPayment_payment_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.get().isFinishing());

        signIn("sam@example.com", "secret");
        ActivityController<? extends Activity> other = open(DetailInvoiceActivity.getStartingIntent(app, 601, APIUserService.InvoiceType.Member));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> other.get().isFinishing());
    }

    /**
     * The plans list holds the member's plans and the team's offer; the member accepts the
     * pending plan and, as the team's admin, declines the team's one.
     */
    @Test
    public void acceptAPlanAndDeclineTheTeamsOffer() {
        member();
        ActivityController<? extends Activity> plans = open(PlanActivity.getStartingIntent(app));
        ListView list = plans.get().findViewById(R.id.plans_list_view);
        waitUntil(() -> plan(list, "Startup Team") != null);
        assertEquals(MemberPlan.MEMBERPLAN_ACCEPTED, plan(list, "Meeting Hours 20").status);
        assertEquals(MemberPlan.MEMBERPLAN_PENDING, plan(list, "Flex 10 Days").status);

        answer(plans, list, "Flex 10 Days", R.id.accept_button);
        waitUntil(() -> plan(list, "Flex 10 Days").status == MemberPlan.MEMBERPLAN_ACCEPTED);
        answer(plans, list, "Startup Team", R.id.decline_button);
        waitUntil(() -> plan(list, "Startup Team") == null);
        assertEquals(MemberPlan.MEMBERPLAN_ACCEPTED, plan(list, "Flex 10 Days").status);
        // an accepted plan's detail has nothing to answer
        assertFalse(open(openPlan(list, "Meeting Hours 20")).get().findViewById(R.id.accept_button).isShown());
    }


    /** Only a team's admin opens the team's plan offer; a member of the team gets a notice. */
    @Test
    public void onlyATeamAdminOpensTheTeamsPlan() {
        member("leo@example.com");
        ActivityController<? extends Activity> plans = open(PlanActivity.getStartingIntent(app));
        ListView list = plans.get().findViewById(R.id.plans_list_view);
        waitUntil(() -> plan(list, "Startup Team") != null);
        assertFalse(plan(list, "Startup Team").isPlanAdmin);
        assertTrue(plan(list, "Unlimited Desk").isPlanAdmin);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == plan(list, "Startup Team")) {
                list.performItemClick(null, i, 0);
            }
        }
        assertEquals("Only plans admins can see plan details", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    // ---- helpers

    /** The plan with that name on the plans list, or null. */
    private static MemberPlan plan(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MemberPlan && name.equals(((MemberPlan) adapter.getItem(i)).planName)) {
                return (MemberPlan) adapter.getItem(i);
            }
        }
        return null;
    }

    /** Taps a plan on the plans list; its detail's intent. */
    private Intent openPlan(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == plan(list, name)) {
                list.performItemClick(null, i, 0);
            }
        }
        return nextStarted();
    }

    /** Opens a plan's detail from the plans list, presses accept or decline and hands the result back. */
    private void answer(ActivityController<? extends Activity> plans, ListView list, String name, int button) {
        Intent detailIntent = openPlan(list, name);
        ActivityController<? extends Activity> detail = open(detailIntent);
        assertTrue(detail.get().findViewById(button).isShown());
        detail.get().findViewById(button).performClick();
        waitUntil(() -> detail.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail.get()).getResultCode());
        shadowOf(plans.get()).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail.get()).getResultIntent());
    }

    /** The row of the payment methods overview whose subtitle is that text, or -1. */
    private static int optionRow(ListView list, String subtitle) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (subtitle.equals(((MainOptionItem) adapter.getItem(i)).subtitle)) {
                return i;
            }
        }
        return -1;
    }

    /** The cards a payment methods list shows, in order. */
    private static List<PaymentMethod> cards(ListView list) {
        List<PaymentMethod> cards = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof PaymentMethod) {
                cards.add((PaymentMethod) adapter.getItem(i));
            }
        }
        return cards;
    }

    private static EditBottomSheetFragment sheetOf(ActivityController<? extends Activity> screen) {
        waitUntil(() -> true);
        for (Fragment f : ((FragmentActivity) screen.get()).getSupportFragmentManager().getFragments()) {
            if (f instanceof EditBottomSheetFragment) {
                return (EditBottomSheetFragment) f;
            }
        }
        throw new AssertionError("no payment method sheet");
    }

    private static void type(ActivityController<? extends Activity> screen, int field, String text) {
        ((EditText) screen.get().findViewById(field)).setText(text);
        waitUntil(() -> true);
    }

    /**
     * Signs the member in as one who has accepted the current terms (else every screen starts the
     * terms screen first) and loads the venue, without which screens start MainActivity over.
     */
    private User member() {
        return member("member@example.com");
    }

    private User member(String email) {
        User user = signIn(email, "secret");
        PersistenceUtil.setAcceptedTermsAndConditionsVersion(app, String.valueOf(TermsUpdateActivity.TERMS_VERSION));
        loadVenueInfo();
        return user;
    }

    private static ListView invoiceList(ActivityController<? extends Activity> list, int tab) {
        ViewPager pager = list.get().findViewById(R.id.viewPager);
        return ((InvoiceListingTabPagerAdapter) pager.getAdapter()).getFragmentAtPosition(tab)
                .getView().findViewById(R.id.invoiceListView);
    }

    /** The row of the invoice with that number, or -1. */
    private static int invoiceRow(ListView list, String number) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Invoice && number.equals(((Invoice) item).invoiceNumber)) {
                return i;
            }
        }
        return -1;
    }
}
