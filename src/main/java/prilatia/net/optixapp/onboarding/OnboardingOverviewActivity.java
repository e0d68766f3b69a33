/*
 * Shows the onboarding checklist (user details, plan, payment method) as a list. Tapping a row
 * opens that item's screen, and the returned results update the list. A view model built in
 * onCreate owns the onboarding state: the activity attaches to it on create and resume, detaches
 * on pause, and saves its state into the instance bundle. Payment setup branches on the gateway:
 * Stripe opens the payment screen, while other gateways offer their payout methods and then a web
 * view for the chosen one. Leaving the screen depends on whether onboarding is active and on a
 * skip feature flag.
 */
package prilatia.net.optixapp.onboarding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import javax.inject.Inject;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.login.LoginBaseActivity;
import prilatia.net.optixapp.dataModels.CustomProperty;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.onboarding.Adapter.OnBoardingOptionItem;
import prilatia.net.optixapp.onboarding.Adapter.OnBoardingOverviewListAdapter;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.payments.model.PayoutGateway;
import prilatia.net.optixapp.payments.ui.OptionSelectionBottomSheetFragment;
import prilatia.net.optixapp.payments.ui.SpreedlyWebViewActivity;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public class OnboardingOverviewActivity extends LoginBaseActivity implements OnboardingOverviewLifecycle.View, OptionSelectionBottomSheetFragment.OptionsSelectionBottomSheetInterface {

    /**
     * Intent extra keys. ON_BOARDING_ASSETS holds the parcelable assets, and ACTIVE_ON_BOARDING
     * holds a copy of their activeOnBoarding flag.
     */
    public static final String ON_BOARDING_ASSETS = "on_boarding_assets";
    public static final String ACTIVE_ON_BOARDING = "active_on_boarding";

    private OnboardingOverviewLifecycle.ViewModel viewModel;
    private Button doneButton;

    private TextView titleTextView;
    private OnBoardingOverviewListAdapter onboardingListAdapter;
    private ListView listView;

    /**
     * Raw payout method names of the last non-Stripe gateway, indexed by the position the bottom
     * sheet reports. They are saved under "payout_methods" so that onOptionClicked still resolves
     * a position after the activity is recreated.
     */
    ArrayList<String> payoutMethods = new ArrayList<>();

    /**
     * These request codes tell apart the screens whose results onActivityResult handles.
     */
    private int RESULT_CODE_PLAN = 1546;
    private int RESULT_CODE_PAYMENT_METHOD = 1547;
    private int RESULT_CODE_USER_DETAIL = 1548;

    @Inject
    PaymentRepository paymentRepository;

    @Inject
    UserRepository userRepository;

    @Inject
    VenueRepository venueRepository;

    @Inject
    PlansRepository plansRepository;

    /**
     * Null assets give an intent with no extras. When onboarding is not active, the flags start a
     * fresh task and clear the old one, so Back cannot return to earlier screens.
     */
    public static Intent getStartingIntent(Context context, OnBoardingAssets onBoardingAssets) {
        Intent intent = new Intent(context, OnboardingOverviewActivity.class);
        if (onBoardingAssets != null) {
            if(!onBoardingAssets.activeOnBoarding){
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(ON_BOARDING_ASSETS, onBoardingAssets);
            intent.putExtra(ACTIVE_ON_BOARDING, onBoardingAssets.activeOnBoarding);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved payout list is restored before the view model exists, because it is kept in
        // the activity, not in the view model.
        if (savedInstanceState != null && savedInstanceState.getStringArrayList("payout_methods") != null) {
            payoutMethods = savedInstanceState.getStringArrayList("payout_methods");
        }
        setContentView(R.layout.activity_onboarding_overview);

        // Injection has to run first, because the view model is built from the injected
        // repositories.
        PrilatiaApplication.appComponent(this).inject(this);
        viewModel = new OnboardingOverviewViewModel(PrilatiaApplication.instance(this), venueRepository, paymentRepository, userRepository, plansRepository);
        viewModel.onViewAttached(this);

        // After a recreate, the saved state (the picked plan, saved details) replaces the intent's.
        viewModel.initState(savedInstanceState == null ? getIntent() : new Intent(getIntent()).putExtras(savedInstanceState));

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            assert (getSupportActionBar() != null);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // During active onboarding the up arrow becomes a close icon. Pressing it is handled
            // in onOptionsItemSelected, not by normal up navigation.
            if (viewModel.getActiveOnBoarding()) {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_dark);
            }
        }
        buildInitialLayout();
    }

    public void buildInitialLayout() {
        doneButton = findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.finishOnboarding(OnboardingOverviewActivity.this);
            }
        });

        // The button text changes to "Done" only when a payment method is required and no plan is
        // required-but-unset. Otherwise the layout's own text stays.
        if(OnBoardingAssets.checkPaymentMethodRequirements(viewModel.getOnBoardingAssets())){
            if(!OnBoardingAssets.isPlanRequiredAndNotOriginallySet(viewModel.getOnBoardingAssets())){
                doneButton.setText("Done");
            }
        }

        View header = (View) getLayoutInflater().inflate(R.layout.onboarding_header, null);

        // Active onboarding hides the logo and shows the "continue" title. loadVenueLogo still
        // runs on the hidden view below.
        if(viewModel.getOnBoardingAssets().activeOnBoarding){
            View image = header.findViewById(R.id.logo_image_view);
            image.setVisibility(View.GONE);
            TextView onBoardingTypeTextView = (TextView) header.findViewById(R.id.title_text_view);
            onBoardingTypeTextView.setText(R.string.OnBoardingOverview_title_continue);
        }

        ImageView imageView = header.findViewById(R.id.logo_image_view);
        loadVenueLogo(imageView);

        titleTextView = header.findViewById(R.id.title_text_view);

        View footerSpace = new View(this);
        // The 56dp spacer matches the distance showNextButton slides the done button.
        footerSpace.setLayoutParams(new AbsListView.LayoutParams(AppUtil.dpToPixel(56), AppUtil.dpToPixel(56)));

        listView = findViewById(R.id.onBoarding_overview_list);
        // The header and footer are added as not selectable. The header still takes adapter
        // position 0, which is why the click handler shifts positions.
        listView.addHeaderView(header, null, false);
        listView.addFooterView(footerSpace, null, false);

        refreshListView(viewModel.getOnBoardingOptionItems(viewModel.getOnBoardingAssets()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // skip the list header
                int offset = 1;
                position = position - offset;

                // A header click becomes -1 and is ignored. For example, a tap on the first
                // checklist row arrives as 1 and maps to index 0.
                if (position >= 0) {
                    // The items are rebuilt from the view model instead of read from the adapter.
                    // The index is only right if this list matches the one last passed to
                    // refreshListView.
                    OnBoardingOptionItem optionItem = viewModel.getOnBoardingOptionItems(viewModel.getOnBoardingAssets()).get(position);

                    if (optionItem.itemType == OnBoardingOptionItem.OnBoardingOptionItemType.PublicUserDetail) {
                        OptixNavUtils.OnBoarding.openPublicUserDetailOnboarding(OnboardingOverviewActivity.this, RESULT_CODE_USER_DETAIL, viewModel.getOnBoardingAssets());
                    }

                    if (optionItem.itemType == OnBoardingOptionItem.OnBoardingOptionItemType.PrivateUserDetail) {
                        OptixNavUtils.OnBoarding.openPrivateUserDetailOnboarding(OnboardingOverviewActivity.this, RESULT_CODE_USER_DETAIL, viewModel.getOnBoardingAssets());
                    }

                    if (optionItem.itemType == OnBoardingOptionItem.OnBoardingOptionItemType.Plan) {
                        OptixNavUtils.OnBoarding.openPlanOnboarding(OnboardingOverviewActivity.this, RESULT_CODE_PLAN, viewModel.getOnBoardingAssets());
                    }

                    if (optionItem.itemType == OnBoardingOptionItem.OnBoardingOptionItemType.PaymentMethod) {
                        // Payment method rows open no screen here. They hand off to the view
                        // model.
                        viewModel.getPayoutMethods();
                    }
                }
            }
        });
    }

    /**
     * Translation 0 puts the button in its laid-out place, and 56dp slides it down by that amount,
     * over 300ms. Nothing happens before buildInitialLayout has assigned the button.
     */
    public void showNextButton(boolean show) {
        if (doneButton != null) {
            if (show) {
                doneButton.animate().translationY(AppUtil.dpToPixel(0)).setDuration(300);
            } else {
                doneButton.animate().translationY(AppUtil.dpToPixel(56)).setDuration(300);
            }
        }
    }

    /**
     * Used when active onboarding may not be skipped. The only exit offered is logout, and cancel
     * just dismisses the dialog.
     */
    public void showRequiredDialog() {
        Dialogs.DialogCreator dialogCreator = new Dialogs.DialogCreator(this);
        dialogCreator.alert(getString(R.string.OnBoardingOverview_required_title), getString(R.string.OnBoardingOverview_required_description));
        dialogCreator.withCancel(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialogCreator.withPositive(getString(R.string.OnBoardingOverview_logout), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        dialogCreator.show();
    }

    public void showLogoutDialog() {
        Dialogs.DialogCreator dialogCreator = new Dialogs.DialogCreator(this);
        dialogCreator.alert(getString(R.string.OnBoardingOverview_logout_title), getString(R.string.OnBoardingOverview_logout_description));
        dialogCreator.withCancel(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialogCreator.withPositive(getString(R.string.OnBoardingOverview_logout), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        dialogCreator.show();
    }

    /**
     * Used when skipping is allowed. Confirming finishes the activity and records the cancel time
     * through PersistenceUtil.
     */
    public void showCloseDialog() {
        Dialogs.DialogCreator dialogCreator = new Dialogs.DialogCreator(this);
        dialogCreator.alert(getString(R.string.OnBoardingOverview_skip_title), getString(R.string.OnBoardingOverview_skip_description));
        dialogCreator.withCancel(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialogCreator.withPositive(getString(R.string.OnBoardingOverview_skip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                close();
                PersistenceUtil.setOnBoardingCancelTime(OnboardingOverviewActivity.this);
            }
        });
        dialogCreator.show();
    }


    @Override
    public void addCardPressed(PayoutGateway payoutGateway) {
        // For other gateways, the raw names go into payoutMethods and display labels get spaces
        // for underscores, so "credit_card" shows as "credit card". A single method is opened
        // straight away without a sheet. An empty list still shows the sheet, with no options.
        if (payoutGateway.isStripe()) {
            OptixNavUtils.OnBoarding.openPaymentOnboarding(this, RESULT_CODE_PAYMENT_METHOD, viewModel.getOnBoardingAssets());
        } else {
            payoutMethods.clear();
            payoutMethods.addAll(payoutGateway.getPayoutMethods());


            ArrayList<String> options = new ArrayList<>();

            for (String method : payoutMethods) {
                options.add(method.replace("_", " "));
            }

            if (payoutMethods.size() == 1) {
                onOptionClicked(0);
            } else {
                OptionSelectionBottomSheetFragment optionSelectionBottomSheetFragment = OptionSelectionBottomSheetFragment.newInstance("Choose a payment method", options);
                optionSelectionBottomSheetFragment.show(getSupportFragmentManager(), optionSelectionBottomSheetFragment.getTag());
            }
        }
    }

    @Override
    public void onOptionClicked(int position) {
        // The position indexes the raw method names, not the display labels. A team admin passes
        // the org id with -1 for the member, and anyone else passes the member id with -1 for the
        // org.
        String payoutMethod = payoutMethods.get(position);
        if(viewModel.getOnBoardingAssets().type == OnBoardingAssets.ON_BOARDING_TEAM_ADMIN){
            OptixNavUtils.Payments.showSpreedlyWebview(this, -1, viewModel.getOnBoardingAssets().orgId, venueRepository.getVenueId(), payoutMethod);
        }else{
            OptixNavUtils.Payments.showSpreedlyWebview(this, viewModel.getOnBoardingAssets().memberId, -1, venueRepository.getVenueId(), payoutMethod);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The home button follows the same rules as Back during active onboarding. Otherwise
            // it asks about logging out instead of navigating up.
            case android.R.id.home:
                if (viewModel.getActiveOnBoarding()) {
                    if (Features.with(this).hasFeature("feature.enable_skip_required")) {
                        showCloseDialog();
                    } else {
                        showRequiredDialog();
                    }
                } else {
                    showLogoutDialog();
                }

                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Outside active onboarding, Back behaves normally with no dialog.
        if (viewModel.getActiveOnBoarding()) {
            if (Features.with(this).hasFeature("feature.enable_skip_required")) {
                showCloseDialog();
            } else {
                showRequiredDialog();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attach and detach bracket the foreground period. onCreate has already attached once, so
        // the first resume attaches a second time.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The view model writes into the same bundle that onCreate merges over the intent's extras
        // on recreation.
        viewModel.saveState(outState);
        outState.putStringArrayList("payout_methods", payoutMethods);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showRefreshing(boolean refreshing, boolean fullscreen) {
        if (refreshing) {
            showLoadingScreen(fullscreen);
        } else {
            hideLoadingScreen(fullscreen);
        }
    }

    @Override
    public void showError(int code, String message, String title) {
        // The only button closes the activity, so any API error ends this screen once the user
        // dismisses it.
        ApiErrorDialogButton okButton = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
            @Override
            public void run() {
                close();
            }
        });

        new ApiErrorDialogUtil(this, code, message, title, getString(R.string.OnBoardingOverview_failed), okButton, null, null);
    }

    public void close() {
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored for every request code.
        if (resultCode == RESULT_OK) {

            if (requestCode == RESULT_CODE_PLAN) {
                // An OK plan result must carry extras, because getExtras() is dereferenced without
                // a check.
                MemberPlan memberPlan = data.getExtras().getParcelable("plan");

                if (memberPlan != null) {
                    viewModel.setSelectedPlan(memberPlan);
                    refreshListView(viewModel.getOnBoardingOptionItems(viewModel.getOnBoardingAssets()));
                    Toast.makeText(OnboardingOverviewActivity.this, getString(R.string.OnBoardingOverview_plan_finished), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == RESULT_CODE_PAYMENT_METHOD) {
                // Payment methods are reloaded so the checklist reflects the new card.
                viewModel.loadPaymentMethods();
                Toast.makeText(OnboardingOverviewActivity.this, getString(R.string.OnBoardingOverview_payment_method_finished), Toast.LENGTH_LONG).show();
            } else if (requestCode == SpreedlyWebViewActivity.SPREEDLY_WEBVIEW_REQUEST_CODE) {
                // The Spreedly web view's result reloads payment methods without showing a toast.
                viewModel.loadPaymentMethods();
            } else if (requestCode == RESULT_CODE_USER_DETAIL) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    ArrayList<CustomProperty> customProperties = bundle.getParcelableArrayList("customProperties");
                    // A missing "isPublic" flag is treated as private.
                    Boolean isPublic = bundle.getBoolean("isPublic", false);
                    UserDetail userDetail = bundle.getParcelable("userDetail");
                    // The saved details are stored in the view model and the list is redrawn to
                    // show the item as done.
                    viewModel.setSavedCustomProperties(customProperties, userDetail, isPublic);
                    refreshListView(viewModel.getOnBoardingOptionItems(viewModel.getOnBoardingAssets()));
                }
            }
        }
    }

    @Override
    public void refreshListView(ArrayList<OnBoardingOptionItem> onBoardingOptionItems) {

        // Each refresh builds a new adapter from the given items; the old adapter is not updated.
        onboardingListAdapter = new OnBoardingOverviewListAdapter(this, onBoardingOptionItems);

        // keep the current scroll position across the adapter swap
        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        // This is the pixel offset of the first visible row below the padding, so a partly
        // scrolled row is restored exactly. An empty list gives 0.
        int top = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());


        listView.setAdapter(onboardingListAdapter);
        listView.invalidate();
        listView.setSelectionFromTop(index, top);

        Handler handler = new Handler();
        // When everything is done, the title and done button switch after a 500ms delay. Otherwise
        // the "continue" title shows and the button hides immediately.
        if (viewModel.isOnBoardingDone(viewModel.getOnBoardingAssets())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleTextView.setText(getString(R.string.OnBoardingOverview_title_complete));
                    showNextButton(true);
                }
            }, 500);

        } else {
            titleTextView.setText(getString(R.string.OnBoardingOverview_title_continue));
            showNextButton(false);
        }
    }

}
