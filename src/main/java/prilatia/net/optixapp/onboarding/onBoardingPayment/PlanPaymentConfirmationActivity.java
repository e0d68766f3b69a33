/*
 * Shows the onboarding step where a member confirms a chosen plan and payment method: it lists the
 * plan, requests its priced invoice and, on confirm, subscribes the member through the view model.
 * onCreate injects the repositories, builds the view model, attaches it and calls initState with
 * the launch intent. Only then are the layouts built, because every builder reads the plan and
 * payment method from viewModel.getOnBoardingAssets(). The view model answers through the View
 * callbacks: updatePaymentListLayout swaps the placeholder row for invoice figures, showRefreshing
 * drives the loading screen, and the end of that screen's animation moves on to the next
 * onboarding page. The view model is attached again in onResume and detached in onPause.
 */
package prilatia.net.optixapp.onboarding.onBoardingPayment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.plans.PlanDetailActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.VenueRepository;

public class PlanPaymentConfirmationActivity extends GenericActivity implements PlanPaymentConfirmationLifecycle.View {
    private PlanPaymentConfirmationLifecycle.ViewModel viewModel;

    /**
     * Intent extra key under which getStartingIntent stores the onboarding assets for this screen.
     */
    public final static String ON_BOARDING_ASSETS = "on_boarding_assets";

    @Inject
    PaymentRepository paymentRepository;
    @Inject
    PlansRepository plansRepository;
    @Inject
    UserRepository userRepository;
    @Inject
    VenueRepository venueRepository;

    /**
     * A null onBoardingAssets leaves the extra out entirely; how a missing extra is handled is up
     * to the view model's initState.
     */
    public static Intent getStartingIntent(Context context, OnBoardingAssets onBoardingAssets) {
        Intent intent = new Intent(context, PlanPaymentConfirmationActivity.class);
        if (onBoardingAssets != null)
            intent.putExtra(ON_BOARDING_ASSETS, onBoardingAssets);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_payment_confirmation);

        // Must run before the view model is constructed, because the four injected repositories
        // are passed into its constructor and would still be null otherwise.
        getAppComponent().inject(this);

        viewModel = new PlanPaymentConfirmationViewModel(PrilatiaApplication.instance(this),
                venueRepository, userRepository, paymentRepository, plansRepository);
        // Attach, then initState, then build the layouts below, which all read
        // getOnBoardingAssets() and so depend on the state initState has loaded.
        viewModel.onViewAttached(this);
        viewModel.initState(getIntent());

        // find the toolbar view and set it as the action bar for our activity
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The assert is checked only when assertions are enabled; otherwise a null action bar
            // would throw on the next line.
            assert getSupportActionBar() != null;
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setTitle(R.string.OnBoardingPlanPaymentConfirmation_toolbar);
        }

        // -1 stands for "no authenticated user" and is passed unchanged to the price request and
        // the subscription.
        int memberId = -1;
        User user = APIAuthService.getAuthenticatedUser(this);
        if (user != null) {
            memberId = user.memberId;
        }
        // selectedPlan is dereferenced unconditionally in buildInitialLayout, so the assets must
        // carry a plan even though the individual builders check plan for null.
        buildInitialLayout(memberId, viewModel.getOnBoardingAssets().selectedPlan, viewModel.getOnBoardingAssets().paymentMethod);
    }

    private void buildInitialLayout(final int memberId, final MemberPlan plan, PaymentMethod paymentMethod) {
        // effectiveDate and expiryDate are epoch seconds (the code elsewhere converts back with
        // getTimeInMillis() / 1000); the trailing 0 is passed straight to AppUtil.
        Calendar startDate = AppUtil.getCalendarInstance(this, viewModel.getOnBoardingAssets().selectedPlan.effectiveDate, 0);
        Calendar endDate = AppUtil.getCalendarInstance(this, viewModel.getOnBoardingAssets().selectedPlan.expiryDate, 0);

        // The payment list goes first because it triggers getPlanPrice; its placeholder row is
        // later replaced in updatePaymentListLayout.
        buildPaymentListLayout(memberId, plan, startDate, endDate);
        buildSelectedPlanLayout(plan, startDate, endDate);
        buildPaymentMethodLayout(paymentMethod, plan, startDate, endDate);

        Button doneButton = (Button) findViewById(R.id.doneButton);
        // A plan priced exactly 0 gets a literal "Confirm" label and any other price gets the
        // next-button string; both paths run the same confirmPayment.
        if (plan.price == 0)
            doneButton.setText("Confirm");
        else
            doneButton.setText(R.string.ScheduleConfirmation_next_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // confirmPayment re-reads the dates from the assets rather than using the
                // Calendars built here, so any change made to selectedPlan after layout is what
                // gets submitted.
                confirmPayment(memberId, plan);

            }
        });
    }

    /**
     * Shows a placeholder row with only the plan name, with empty subtitle and amount, and hides
     * the footer, then asks for the price; the real figures arrive through
     * updatePaymentListLayout.
     */
    private void buildPaymentListLayout(int memberId, MemberPlan plan, Calendar startDate, Calendar endDate) {
        // set the title
        if (plan != null) {
            LinearLayout paymentListTitleLayout = (LinearLayout) findViewById(R.id.payment_list_title);
            TextView textView = (TextView) paymentListTitleLayout.findViewById(R.id.titleTextView);
            textView.setText(getString(R.string.OnBoardingPlanPaymentConfirmation_summary_title));

            // Create the list of payment items
            LinearLayout paymentListLayout = (LinearLayout) findViewById(R.id.payment_list);
            // title, subTitle, amount or time;
            View paymentItem = CreatePaymentItemView(R.drawable.ic_plan, plan.planName, "", "");
            paymentListLayout.addView(paymentItem);

            LinearLayout subtotalLayout = (LinearLayout) findViewById(R.id.plan_payment_total);
            View footer = subtotalLayout.findViewById(R.id.footerTextAreaLayout);
            footer.setVisibility(View.GONE);

            // Converts milliseconds back to seconds and casts to int, e.g. 1,700,000,000,000 ms
            // becomes 1,700,000,000, which fits an int whose limit is 2,147,483,647.
            String startDateForAPI = AppUtil.dateStringYYYYMMDD(this, (int)(startDate.getTimeInMillis() / 1000));
            // The end date stays null unless expiry is after the effective date, e.g. effective
            // 1000 with expiry 0 sends no end date, so the request is made for an open-ended plan.
            String endDateForAPI = null;
            if (viewModel.getOnBoardingAssets().selectedPlan.expiryDate > viewModel.getOnBoardingAssets().selectedPlan.effectiveDate)
                endDateForAPI = AppUtil.dateStringYYYYMMDD(this, (int)(endDate.getTimeInMillis() / 1000));

            viewModel.getPlanPrice(memberId, plan.planId, startDateForAPI, endDateForAPI);
        }
    }

    @Override
    public void updatePaymentListLayout(MemberPlan plan, Invoice invoice) {
        // A null invoice leaves the placeholder row and empty totals as they were.
        if (invoice != null) {
            // Create the list of payment items
            LinearLayout paymentListLayout = (LinearLayout) findViewById(R.id.payment_list);
            // Clearing first removes the placeholder so the list ends up with exactly one plan
            // row.
            paymentListLayout.removeAllViews();

            // title, subTitle, amount or time;
            View paymentItem = CreatePaymentItemView(R.drawable.ic_plan, plan.planName, invoice.description, AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, invoice.subtotal));
            paymentListLayout.addView(paymentItem);


            LinearLayout subtotalLayout = (LinearLayout) findViewById(R.id.plan_payment_total);
            TextView subtotalTextView = (TextView) subtotalLayout.findViewById(R.id.subtotalTextView);
            subtotalTextView.setText(AppUtil.formatCurrency(invoice.currencySymbol, invoice.subtotal));
            TextView totalTextView = (TextView) subtotalLayout.findViewById(R.id.totalTextView);
            totalTextView.setText(AppUtil.formatCurrency(invoice.currencySymbol, invoice.total));
            buildTaxLayout(invoice);
        }
    }

    /**
     * Adds one "Tax" label to the title column and the matching formatted tax amount to the number
     * column, so the two stay aligned row for row; neither layout is cleared first.
     */
    private void buildTaxLayout(Invoice invoice) {
        LinearLayout taxTitleLayout = (LinearLayout) findViewById(R.id.taxTitleLayout);
        LinearLayout taxNumberLayout = (LinearLayout) findViewById(R.id.taxNumberLayout);

        // Inflated with the parent for layout parameters but attachToRoot false, so the explicit
        // addView calls below attach each view exactly once.
        TextView titleTextView = (TextView) LayoutInflater.from(this)
                .inflate(R.layout.invoice_tax_title, taxTitleLayout, false);
        titleTextView.setText("Tax");
        TextView numberTextView = (TextView) LayoutInflater.from(this)
                .inflate(R.layout.invoice_tax_number_title, taxNumberLayout, false);
        numberTextView.setText(AppUtil.formatCurrency(invoice.currencySymbol, invoice.tax));

        taxTitleLayout.addView(titleTextView);
        taxNumberLayout.addView(numberTextView);
    }

    private void buildSelectedPlanLayout(final MemberPlan plan, final Calendar startDate, final Calendar endDate) {
        if (plan != null) {
            String subTitle;
            String startDateString = AppUtil.dateStringMMMD_YYYY(this, (int)(startDate.getTimeInMillis() / 1000));
            // Shown when expiry is not after the effective date, matching the null end date sent
            // to the price request.
            String endDateString = "No end Date";
            if (viewModel.getOnBoardingAssets().selectedPlan.expiryDate > viewModel.getOnBoardingAssets().selectedPlan.effectiveDate)
                endDateString = AppUtil.dateStringMMMD_YYYY(this, (int)(endDate.getTimeInMillis() / 1000));
            // Produces "<start> - <end>", with "No end Date" as the end part for a plan that does
            // not expire.
            subTitle = startDateString + " - " + endDateString;
            LinearLayout selectedPlanTitleLayout = (LinearLayout) findViewById(R.id.selected_plan_title);
            TextView textView = (TextView) selectedPlanTitleLayout.findViewById(R.id.titleTextView);
            textView.setText(getString(R.string.OnBoardingPlanPaymentConfirmation_plans_title));

            LinearLayout selectedPlanLayout = (LinearLayout) findViewById(R.id.selected_plan);
            selectedPlanLayout.setBackgroundColor(Color.WHITE);
            View bottomLine = selectedPlanLayout.findViewById(R.id.status_bar);
            bottomLine.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.green_color));

            TextView titleTextView = (TextView) selectedPlanLayout.findViewById(R.id.onBoarding_title);
            titleTextView.setText(plan.planName);
            TextView subTitleTextView = (TextView) selectedPlanLayout.findViewById(R.id.onBoarding_sub_title);
            subTitleTextView.setText(subTitle);
            TextView editTextView = (TextView) selectedPlanLayout.findViewById(R.id.onBoarding_edit);
            editTextView.setText(R.string.OnBoardingPlanPaymentConfirmation_plans_edit);

            // Tapping the card writes the displayed start and end back into the shared
            // selectedPlan in seconds and opens PlanDetailActivity with that same object; the
            // local plan here shadows the method parameter.
            selectedPlanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // open the plan details to edit the selected plan
                    MemberPlan plan = viewModel.getOnBoardingAssets().selectedPlan;
                    plan.effectiveDate = (int)(startDate.getTimeInMillis() / 1000);
                    plan.expiryDate = (int)(endDate.getTimeInMillis() / 1000);
                    PlanDetailActivity.start(PlanPaymentConfirmationActivity.this, viewModel.getOnBoardingAssets().selectedPlan, true);
                }
            });
        }
    }

    private void buildPaymentMethodLayout(final PaymentMethod paymentMethod, MemberPlan plan, Calendar startDate, Calendar endDate) {
        LinearLayout paymentMethodLayout = (LinearLayout) findViewById(R.id.selected_payment_method);
        // INVISIBLE rather than GONE, so the payment method area keeps its space in the layout.
        if (paymentMethod == null) {
            paymentMethodLayout.setVisibility(View.INVISIBLE);
        }
        else {
            ImageView iv = (ImageView) paymentMethodLayout.findViewById(R.id.paymentImageView);
            iv.setImageResource(AppUtil.getCardImageResource(paymentMethod));

            TextView tv = (TextView) paymentMethodLayout.findViewById(R.id.paymentNameTextView);
            tv.setText(paymentMethod.typeName);
            tv = (TextView) paymentMethodLayout.findViewById(R.id.paymentIdTextView);
            tv.setText(paymentMethod.last4);

            // The description text is filled in, but the layout that holds it is set to GONE two
            // lines below.
            String invoiceDescription = getString(R.string.OnBoardingPlanPaymentConfirmation_invoice_description) + " " + AppUtil.dateStringDDDDMMMMDD(this, (int) (startDate.getTimeInMillis() / 1000));

            RelativeLayout invoiceDescriptionLayout = (RelativeLayout) findViewById(R.id.invoice_description_layout);
            TextView descriptionTextView = (TextView) invoiceDescriptionLayout.findViewById(R.id.invoice_description);
            descriptionTextView.setText(invoiceDescription);
            invoiceDescriptionLayout.setVisibility(View.GONE);

            paymentMethodLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflated with a null parent, so the caller must add the returned view; the icon is set as a
     * background resource, not as the image source.
     */
    private View CreatePaymentItemView(int icon, String title, String subTitle, String amount) { // title, subTitle, amount or time
        View itemView = getLayoutInflater().inflate(
                R.layout.list_item_w_icon_title_subtitle_amount, null);

        ImageView iconImageView = (ImageView) itemView.findViewById(R.id.iconImageView);
        iconImageView.setBackgroundResource(icon);
        TextView textView = (TextView) itemView.findViewById(R.id.titleTextView);
        textView.setText(title);
        textView = (TextView) itemView.findViewById(R.id.subtitleTextView);
        textView.setText(subTitle);
        textView = (TextView) itemView.findViewById(R.id.amountTextView);
        textView.setText(amount);

        return itemView;
    }

    /**
     * Recomputes the dates from the assets at click time, so it can also be called from the Retry
     * button.
     */
    private void confirmPayment(int memberId, MemberPlan plan) {
        Calendar startDate = AppUtil.getCalendarInstance(this, viewModel.getOnBoardingAssets().selectedPlan.effectiveDate, 0);
        Calendar endDate = AppUtil.getCalendarInstance(this, viewModel.getOnBoardingAssets().selectedPlan.expiryDate, 0);

        // is Start Date Today
        boolean isStartDateToday = AppUtil.isToday(getApplicationContext(), (int)(startDate.getTimeInMillis() / 1000));


        // build the date range; no end date when the plan doesn't expire
        String startDateForAPI = AppUtil.dateStringYYYYMMDD(getApplicationContext(), (int)(startDate.getTimeInMillis() / 1000));
        String endDateForAPI = null;
        if (viewModel.getOnBoardingAssets().selectedPlan.expiryDate > viewModel.getOnBoardingAssets().selectedPlan.effectiveDate)
            endDateForAPI = AppUtil.dateStringYYYYMMDD(getApplicationContext(), (int)(endDate.getTimeInMillis() / 1000));


        // subscribe to selected plan
        viewModel.subscribeToPlan(memberId, plan.planId, startDateForAPI, endDateForAPI, isStartDateToday);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar Up arrow behaves exactly like the system back button.
            case android.R.id.home:
                // respond to the action bar's Up/Home button
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onViewDetached in onPause; onCreate has already attached once, so the first
        // resume attaches a second time.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The view model writes its state into the same bundle the framework then saves.
        viewModel.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showRefreshing(boolean refreshing, boolean hideContent) {
        // hideContent is forwarded in both directions so showing and hiding affect the same
        // content.
        if (refreshing) {
            showLoadingScreen(hideContent);
        } else {
            hideLoadingScreen(hideContent);
        }
    }

    @Override
    public void showError(int code, String message, String errorMessage) {
        // For a general error, OK finishes the activity, leaving the confirmation flow.
        ApiErrorDialogButton okButton = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
            @Override
            public void run() {
                close();
            }
        });

        new ApiErrorDialogUtil(this, code, message, errorMessage, getString(R.string.OnBoardingPlanPaymentConfirmation_fail), okButton, null, null);
    }

    @Override
    public void showPaymentError(int code, String message, String errorMessage) {
        // For a payment error, OK only dismisses the dialog and keeps the screen open, while Retry
        // runs the subscription again.
        ApiErrorDialogButton okButton = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
            @Override
            public void run() {

            }
        });

        ApiErrorDialogButton retryButton = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {

                // Retry resolves the member the same way onCreate does, with -1 when nobody is
                // logged in, and resubmits the current selectedPlan.
                int memberId = -1;
                User user = APIAuthService.getAuthenticatedUser(PlanPaymentConfirmationActivity.this);
                if (user != null) {
                    memberId = user.memberId;
                }
                confirmPayment(memberId, viewModel.getOnBoardingAssets().selectedPlan);
            }
        });

        new ApiErrorDialogUtil(this, code, message, errorMessage, getString(R.string.OnBoardingPlanPaymentConfirmation_payment_fail), okButton, null, retryButton);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void nextOnBoarding() {
        // Hands the current assets to OptixNavUtils together with the fixed argument 2.
        OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 2, viewModel.getOnBoardingAssets());
    }

    public void close() {
        finish();
    }

    /**
     * Whenever the loading-screen animation finishes, this calls the base version with true and
     * then always advances to the next onboarding page.
     */
    @Override
    protected void loadingScreenAnimationCompleted() {
        super.loadingScreenAnimationCompleted(true);
        nextOnBoarding();
    }
}
