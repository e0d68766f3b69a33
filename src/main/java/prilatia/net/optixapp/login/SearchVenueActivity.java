/*
 * Lets a user search venues by text during login and pick one to continue. The activity builds a
 * VenueSelectorViewModel from injected repositories. It sends every query change or submit from
 * the toolbar SearchView to viewModel.searchVenues, and gets results back through the
 * VenueSelectorLifecycle.View callbacks such as showVenues, showNextActivity and showError. The
 * view model is attached only between onResume and onPause. Tapping a row passes that venue's id
 * to openNextActivity, and the view model then leads on through showNextActivity or the onboarding
 * callbacks.
 */
package prilatia.net.optixapp.login;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.login.model.LoginUserStatus;
import prilatia.net.optixapp.login.model.VenueListItem;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

public class SearchVenueActivity extends LoginContainerBaseActivity implements VenueSelectorLifecycle.View {

    private RecyclerView recyclerView;
    /**
     * Created in onCreate and used by every listener and callback below, so none of them may run
     * before onCreate has built it.
     */
    private VenueSelectorLifecycle.ViewModel viewModel;
    /**
     * Warning layout shown with the NO_VENUE message when a search returns an empty list, and
     * hidden when it returns any venue.
     */
    private WarningMessageLayout emptyState;

    @Inject
    PrilatiaApplication app;

    @Inject
    VenueRepository venueRepository;

    @Inject
    UserRepository userRepository;

    @Inject
    PaymentRepository paymentRepository;

    @Inject
    PlansRepository plansRepository;

    @Inject
    AuthManager authManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag already holds while the base class's onCreate
        // runs, since this screen works without a chosen venue.
        requireVenueInfo = false;
        super.onCreate(savedInstanceState);
        // Injection has to come before the view model is built below, because its constructor
        // takes the injected app, repository and auth fields, which are null until this call.
        getAppComponent().inject(this);
        setContentView(R.layout.activity_search_venue);
        setAllowTermsAndConditionsCheck(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null){
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setTitle(R.string.SearchVenueActivity_search);
        }

        // The view model is built here rather than injected, and initState takes its starting data
        // from the launching Intent.
        viewModel = new VenueSelectorViewModel(app, venueRepository, userRepository, paymentRepository, plansRepository, authManager );
        viewModel.initState(getIntent());

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // The false third argument differs from VenueListActivity, which passes true when the
        // venue repository is not a network or is an Optix container.
        final VenueListAdapter listAdapter = new VenueListAdapter(this, itemClickListener, false);
        recyclerView.setAdapter(listAdapter);

        emptyState = ((WarningMessageLayout) findViewById(R.id.warningMessage));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_menu_venue_list, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        // The menu resource must give this item a support SearchView action view, otherwise this
        // cast throws a ClassCastException.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        setupSearchView(searchItem, searchView);
        return true;
    }

    private void setupSearchView(MenuItem searchItem, SearchView searchView) {
        OptixViewUtils.removeHorizontalLineFromSearchView(searchView);

        searchView.setQueryHint(getString(R.string.SearchVenueActivity_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submit and each text change run a search, so the list follows the text as
                // it is typed; returning false leaves the SearchView's default handling in place.
                viewModel.searchVenues(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only a null text is skipped; an empty string is still passed to searchVenues.
                if(newText != null)
                    viewModel.searchVenues(newText);
                return false;
            }


        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search field leaves the screen through onBackPressed, and returning
                // false keeps the item from collapsing while the activity goes back.
                onBackPressed();
                return false; // Return true to collapse action view
            }
        });

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The searchable configuration is looked up for this activity's own component, and
        // getSearchableInfo returns null when none is declared for it.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));


        // The search field opens as soon as the menu is built, and the query is then set to an
        // empty string without submitting, so the user can type at once.
        searchItem.expandActionView();
        searchView.setQuery("", false);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        boolean handled;

        switch (item.getItemId()) {
            // The toolbar's Up arrow takes the same path as the back button, including the
            // collapse handling above.
            case android.R.id.home: //Up Arrow.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }



    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The row's adapter position maps the tapped view back to its VenueListItem in the
            // adapter.
            int position = recyclerView.getChildAdapterPosition(v);
            VenueListItem venue = ((VenueListAdapter) recyclerView.getAdapter()).getItemFromPosition(position);
            // A null item is ignored here, unlike VenueListActivity, which opens the search page
            // for a row with no venue.
            if(venue!=null) {
                    viewModel.openNextActivity(venue.venueId);
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // The view model gets this activity as its view on each resume and loses it in onPause, so
        // its callbacks reach the screen only while it is resumed.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }


    @Override
    public void showVenues(@NonNull List<VenueListItem> venues) {
        ((VenueListAdapter) recyclerView.getAdapter()).setVenues(venues);

        // An empty list, for example a query that matches nothing, shows the warning; any
        // non-empty result hides it again.
        emptyState.setVisibility( venues.isEmpty() ? View.VISIBLE : View.GONE);
        emptyState.setMessageType(WarningMessageLayout.MessageType.NO_VENUE);
    }

    @Override
    public void showNextActivity(LoginUserStatus loginUserStatus) {
         // Passes the login status, the view model's email and social user info, and the current
         // login state to the shared flow in LoginContainerBaseActivity.
         super.showNextLoginFlow(loginUserStatus,viewModel.getEmail(), viewModel.getSocialUserInfo(), authManager.isLoggedIn(), true);
    }

    @Override
    public void getOnBoardingExtraAssets() {
        viewModel.getOnBoardingExtraAssets();
    }

    @Override
    public void loginWithSocial() {
        viewModel.loginWithSocial();
    }


    @Override
    public void showOnBoardingResult(OnBoardingAssets onBoardingAssets) {
        showFullRefreshing(false, false);
        // The stored switching venue id is reset to -1, the value VenueListActivity.onBackPressed
        // treats as no previous venue, before the first onboarding page (index 0) opens.
        PersistenceUtil.setSwitchingVenueId(this,-1);
        OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 0, onBoardingAssets);
    }




    @Override
    public void showRefreshing(boolean refreshing) {
        // Ordinary refreshing reuses the full loading screen without animation, as this screen has
        // no swipe-to-refresh.
        showFullRefreshing(refreshing, false);
    }

    @Override
    public void showFullRefreshing(boolean refreshing, boolean animation) {
        if(refreshing)
            showLoadingScreen(animation);
        else
            hideLoadingScreen(animation);
    }

    @Override
    public void showError(int code, String message, String detail) {
        showFullRefreshing(false, false);
        // The loading screen is always hidden, but the dialog appears only while the activity is
        // resumed; errors that arrive at other times show nothing.
        if(isActivityResumed()) {
            // The OK button's action is an empty Runnable, so pressing it runs no further code
            // here.
            ApiErrorDialogButton okAction = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
                public void run() {}
            });

            new ApiErrorDialogUtil(this, code, message, detail, null, okAction, null , null, null);
        }
    }

}
