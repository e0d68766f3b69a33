/*
 * Builds the payment-methods overview screen: a list with a "Personal" section and one section per
 * team, each showing its default card. Loading is a chain of callbacks: onResume clears the list
 * and asks the view model for the user's methods, showUserPaymentMethods adds the personal rows
 * and requests teams, and showTeam either jumps straight to the personal screen when there are no
 * teams or requests team methods. showTeamPaymentMethods then adds one row pair per team. The list
 * field is shared by the adapter, the click listener and the title lookup, so each row's position
 * must match its list index.
 */
package prilatia.net.optixapp.payments.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.adapters.MainOptionItem;
import prilatia.net.optixapp.adapters.MainPaymentMethodsAdapter;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.bookings.active.SimpleActiveBookingActivity;
import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.payments.model.PaymentMethodInfo;
import prilatia.net.optixapp.payments.model.TeamPaymentMethod;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;

public class MainPaymentMethodsActivity
        extends SimpleActiveBookingActivity
        implements MainPaymentMethodsLifecycle.View {

    //region Class Variables
    private ListView mainPaymentsListView;
    /**
     * Created in onCreate and attached again on every onResume and detached on onPause, so
     * callbacks only arrive while the screen is in the foreground.
     */
    private MainPaymentMethodsViewModel viewModel;

    /**
     * Read once in onCreate and dereferenced in retrieveSelectedPaymentMethodForUser and the
     * personal-row builder, so it must be non-null by the first onResume.
     */
    private User user;

    /**
     * Request code for the pushed payment-methods screen; onActivityResult matches the literal 5,
     * so both must change together.
     */
    private int RESULT_CODE_PAYMENT_METHOD = 5;

    /**
     * Rows in display order: each Header row is followed by the selectable row it titles. The same
     * list object is handed to every adapter, so clearing or adding here changes what the adapter
     * reads.
     */
    private ArrayList<MainOptionItem> mainOptionItemArrayList;
    //endregion

    //region Dependencies
    @Inject
    PaymentRepository paymentRepository;
    @Inject
    TeamRepository teamRepository;
    //endregion

    private boolean haveOrganizations = true;

    //region Statics
    public static Intent getStartingIntent(final Context context) {
        return new Intent(context, MainPaymentMethodsActivity.class);
    }
    //endregion

    //region Lifecycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_payment_methods);

        // Injection must run before the view model is built, because the two repositories passed
        // below come from it.
        PrilatiaApplication
                .appComponent(this)
                .inject(this);

        viewModel = new MainPaymentMethodsViewModel(
                PrilatiaApplication.instance(this),
                paymentRepository,
                teamRepository
        );
        // Attaches here as well as in onResume so the view is set from the first frame on.
        viewModel.onViewAttached(this);

        Intent intent = getIntent();
        user = APIAuthService.getAuthenticatedUser(this);

        setupDefaultToolbar(R.string.PaymentMethods_title);

        mainPaymentsListView = findViewById(R.id.mainPaymentMethodsListView);
        getBottomSheetDelegate().setSheetOffsetForScrollableElement(mainPaymentsListView);

        mainOptionItemArrayList = new ArrayList<>();

        // Starts with an empty list; rows are only filled in after the API callbacks arrive.
        mainPaymentsListView.setAdapter(new MainPaymentMethodsAdapter(this,
                mainOptionItemArrayList));

        mainPaymentsListView.refreshDrawableState();

        mainPaymentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MainOptionItem mainOptionItem = mainOptionItemArrayList.get(i);

                // Header rows, and any other type, are ignored; only personal and admin-team rows
                // open the detail screen.
                if (mainOptionItem.itemType == MainOptionItem.MainOptionItemType.Personal ||
                        mainOptionItem.itemType == MainOptionItem.MainOptionItemType.AdminTeam) {
                    pushPaymentMethodsActivity(mainOptionItem, true);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.onViewAttached(this);
        // Reloads on every resume, so returning from the detail screen shows any new default card.
        retrieveSelectedPaymentMethodForUser();
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    /**
     * Walks backwards from the item's index to the nearest Header and returns its title. For
     * example, in [Header "Personal", Personal, Header "Team A", AdminTeam], the AdminTeam row at
     * index 3 yields "Team A". Returns null when the list is empty or the item isn't in it.
     */
    private String getTitleForMainOptionItem(MainOptionItem mainOptionItem) {
        if (mainOptionItemArrayList != null &&
                mainOptionItemArrayList.size() > 0 &&
                mainOptionItemArrayList.contains(mainOptionItem)) {
            for (int i = mainOptionItemArrayList.indexOf(mainOptionItem); i >= 0; i--) {
                MainOptionItem itOptionItem = mainOptionItemArrayList.get(i);
                if (itOptionItem.itemType == MainOptionItem.MainOptionItemType.Header) {
                    return itOptionItem.title;
                }
            }
        }

        return null;
    }

    private void pushPaymentMethodsActivity(MainOptionItem mainOptionItem,
            boolean withAnimation) {
        // Passes the row's id and type, plus the section title found above, so the detail screen
        // knows whose methods to load.
        Intent intent = PaymentMethodsActivity.Companion.getStartingIntent(this,
                null, mainOptionItem.id, mainOptionItem.itemType, PaymentMethodsViewModel.FROM_PAYMENT_METHOD,
                getTitleForMainOptionItem(mainOptionItem));

        // Animation is turned off when the screen is skipped automatically (no teams), so the jump
        // looks like a direct open.
        if (!withAnimation) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        startActivityForResult(intent, RESULT_CODE_PAYMENT_METHOD);
    }

    /**
     * Sets a fresh adapter over the same list instead of notifying the old one, so every change to
     * the list is shown after this call.
     */
    private void refreshListView() {
        mainPaymentsListView.setAdapter(new MainPaymentMethodsAdapter(
                this, mainOptionItemArrayList));

        mainPaymentsListView.refreshDrawableState();
    }
    //endregion

    //region APIs
    private void retrieveSelectedPaymentMethodForUser() {
        // Cleared first so that repeated resumes don't append duplicate sections.
        mainOptionItemArrayList.clear();

        refreshListView();

        viewModel.getUserPaymentMethods(user.memberId);
    }
    //endregion

    //region Lifecycle.View
    @Override
    public void showUserPaymentMethods(@NotNull PaymentMethodInfo paymentMethodInfo) {
        // Copies the cards into an ArrayList for the row builder, then starts the team request;
        // teams are requested only after personal methods arrive, which keeps the personal section
        // first.
        addPersonalOptionItem(user, new ArrayList<>(paymentMethodInfo.getCards()));
        viewModel.getTeam();
    }

    @Override
    public void showTeamPaymentMethods(@NotNull List<TeamPaymentMethod> teamPaymentMethodList) {
        // Each team adds a header plus one selectable row, in the order the list is given.
        for (TeamPaymentMethod teamPaymentMethod : teamPaymentMethodList) {
            addOrganizationOptionItem(
                    teamPaymentMethod.getTeam(),
                    new ArrayList<>(teamPaymentMethod.getCards())
            );
        }

        mainPaymentsListView.setAdapter(new MainPaymentMethodsAdapter(
                this, mainOptionItemArrayList));
        refreshListView();
        // Hides the loading screen here because this is the last step of the load chain when teams
        // exist.
        hideLoadingScreen(false);
    }

    @Override
    public void showTeam(@NotNull List<? extends Organization> teams) {
        // With no teams, the first Personal row found is opened at once and the method returns.
        // The refresh below only runs if no personal row exists.
        if (teams.size() <= 0) {
            // Remembered so onActivityResult can close this screen when the user comes back from
            // the personal screen.
            haveOrganizations = false;
            // Without teams, go straight to the personal payment methods
            for (MainOptionItem item : mainOptionItemArrayList) {
                if (item.itemType == MainOptionItem.MainOptionItemType.Personal) {
                    hideLoadingScreen(false);
                    pushPaymentMethodsActivity(item, false);
                    return;
                }

            }
            refreshListView();
            hideLoadingScreen(false);
        } else {
            // Team cards come back through showTeamPaymentMethods.
            viewModel.getTeamPaymentMethods(teams);
        }
    }

    @Override
    public void showError(
            final int code,
            @NonNull final String message,
            @NonNull final String detail) {

        // The OK action has an empty body, so pressing it takes no further step and the list stays
        // as loaded.
        final ApiErrorDialogButton okAction = new ApiErrorDialogButton(
                getString(R.string.apiError_OK),
                () -> {}
        );
        new ApiErrorDialogUtil(this, code, message, detail,
                getString(R.string.ConfirmPayment_fail_retrieve_payment_methods),
                okAction, null, null, okAction);
    }

    @Override
    public void showRefreshing(boolean refreshing, boolean isInitialLoad) {
        // Passes isInitialLoad through to the base loading-screen methods unchanged.
        if (refreshing)
            showLoadingScreen(isInitialLoad);
        else
            hideLoadingScreen(isInitialLoad);
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5:
                    // With no teams this screen only served as a pass-through, so a successful
                    // return finishes it instead of showing an almost empty list.
                    if (!haveOrganizations) {
                        finish();
                    }
                    break;
            }
        }
    }
    //endregion

    //region User Interface Methods
    private void addOrganizationOptionItem(Organization organization, ArrayList<PaymentMethod> paymentMethods) {
        // Header row: team name and logo, with id -1 as it is not selectable.
        mainOptionItemArrayList.add(new MainOptionItem(organization.name, "", organization.logo,
                MainOptionItem.MainOptionItemType.Header, -1));

        // If several cards are flagged default, the last one in the list wins because the loop
        // keeps overwriting.
        PaymentMethod methodToUse = null;
        // Becomes false if any card is unverified; its negation is passed to the row as a flag.
        Boolean methodsVerified = true;

        for (PaymentMethod paymentMethod : paymentMethods) {

            if (paymentMethod.defaultCard) {
                methodToUse = paymentMethod;
            }

            if (!paymentMethod.isVerified) {
                methodsVerified = false;
            }
        }

        // With no default card the subtitle is empty; otherwise it reads "<typeName> ending
        // <last4>", for example a card with last4 "4242" shows "... ending 4242".
        if (methodToUse == null) {
            mainOptionItemArrayList.add(new MainOptionItem("Team payment method", "", organization.logo,
                    MainOptionItem.MainOptionItemType.AdminTeam, Integer.valueOf(organization.organizationId), !methodsVerified));
        } else {
            mainOptionItemArrayList.add(new MainOptionItem("Team payment method", methodToUse.typeName + " ending " + methodToUse.last4, organization.logo,
                    MainOptionItem.MainOptionItemType.AdminTeam, Integer.valueOf(organization.organizationId), !methodsVerified));
        }
    }

    /**
     * Same rules as the team builder: a header with id -1 and no image, then one row whose
     * subtitle comes from the last default card and whose flag is set if any card is unverified.
     */
    private void addPersonalOptionItem(User user, ArrayList<PaymentMethod> paymentMethods) {
        mainOptionItemArrayList.add(new MainOptionItem("Personal", "", -1,
                MainOptionItem.MainOptionItemType.Header, -1));

        PaymentMethod methodToUse = null;
        Boolean methodsVerified = true;

        for (PaymentMethod paymentMethod : paymentMethods) {

            if (paymentMethod.defaultCard) {
                methodToUse = paymentMethod;
            }

            if (!paymentMethod.isVerified) {
                methodsVerified = false;
            }
        }

        if (methodToUse == null) {
            mainOptionItemArrayList.add(new MainOptionItem("Personal payment method", "", user.imagePath,
                    MainOptionItem.MainOptionItemType.Personal, user.memberId, !methodsVerified));
        } else {
            mainOptionItemArrayList.add(new MainOptionItem("Personal payment method", methodToUse.typeName + " ending " + methodToUse.last4, user.imagePath,
                    MainOptionItem.MainOptionItemType.Personal, user.memberId, !methodsVerified));
        }
    }
    //endregion
}
