/*
 * Base for the app's activities: on creation it injects the local database, persistence helper and
 * venue repository, then either restarts the task at MainActivity when venue data is missing or
 * locks the screen to portrait. Its main shared machinery is an overlay loading screen added
 * straight to the window manager. showLoadingScreen reveals the overlay at once or after 500 ms,
 * and once visible a one-second blocking thread keeps it up, so hide requests in that second are
 * only recorded in flags and applied when the second ends. hideLoadingScreen either detaches the
 * overlay at once or plays a completion animation and then calls the overridable
 * loadingScreenAnimationCompleted. It also provides logout and venue switching that clear local
 * state and route to login screens, plus toolbar setup and a terms check on every start.
 */
package prilatia.net.optixapp.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.Toast;

import javax.inject.Inject;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginMethodSelectionActivity;
import prilatia.net.optixapp.activities.login.LoginSsoActivity;
import prilatia.net.optixapp.activities.more.TermsUpdateActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.geofence.GeoFenceInitializer;
import prilatia.net.optixapp.injector.AppComponent;
import prilatia.net.optixapp.login.LoginContainerEmailActivity;
import prilatia.net.optixapp.login.LoginFlowUtil;
import prilatia.net.optixapp.notifications.NotificationUtils;
import prilatia.net.optixapp.services.BookingService;
import prilatia.net.optixapp.services.SyncManager;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.BezInterpolator;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.ResizeAnimation;
import prilatia.net.optixapp.utilities.analytics.AnalyticsActivity;
import prilatia.net.optixapp.utilities.rx.ResourceSubscriberAdapter;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * This is the generic activity class. Clients will extend it to build generic activities in the
 * platform.
 */
public abstract class GenericActivity extends AnalyticsActivity implements APIAuthService.APIAuthService_Logout {

    /**
     * Filled by GenericActivity_MembersInjector during the inject call in onCreate, so it is null
     * until then; logout and switchVenue clear it.
     */
    @Inject
    OptixDb optixDb;

    @Inject
    PersistenceUtil persistenceUtil;

    @Inject
    VenueRepository venueRepository;

    /**
     * The overlay view attached directly to the window manager, not to this activity's layout; it
     * is non-null from inflation until removeLoadingScreen, and while non-null further
     * showLoadingScreen calls do nothing.
     */
    private View loadingScreen;
    /**
     * Non-null only while a 100 ms delayed removal after an activity transition is pending;
     * onPause checks it so that removal is not cut short.
     */
    private Handler loadingScreenAnimationCompletionDismissHandler;
    /**
     * Sleeps 500 ms and then reveals the overlay; interrupting it during the sleep makes it hide
     * the overlay instead.
     */
    private Thread loadingScreenThread;
    /**
     * Started once the overlay becomes visible; while it is alive, hideLoadingScreen only sets the
     * two flags below.
     */
    private Thread loadingScreenDismissBlockingThread;
    /**
     * Set by a hide request that arrives during the blocking second, then read and reset by the
     * blocking thread.
     */
    private boolean loadingScreenDismissalFlag;
    /**
     * Whether that deferred hide should use the completion animation; set back to true after each
     * deferred hide.
     */
    private boolean loadingScreenDismissalAnimationFlag = true;
    protected Toolbar toolbar;
    /**
     * Must be false before onCreate reaches recreateState, for example through a field initializer
     * in the subclass, to skip the venue data check.
     */
    protected boolean requireVenueInfo = true;
    /**
     * True from onPostResume until onPause; forceActivityResume can set it sooner.
     */
    private boolean isResumed = false;

    /**
     * When false, onStart skips the terms check; changed through setAllowTermsAndConditionsCheck.
     */
    private boolean termsAndConditionsCheckEnabled = true;

    /**
     * Overrides
     */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to come before recreateState, which uses venueRepository.
        getAppComponent().inject(this);

        // We need to perform some stuff here to recreate the activity
        APIService.getInstance(getApplicationContext());

        // When recreateState has redirected to MainActivity, no orientation is requested for this
        // activity, which the cleared task will remove anyway.
        if (!recreateState()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * privates
     */
    private Boolean recreateState() {
        // Only activities that keep requireVenueInfo true can be redirected; the others always
        // return false.
        if (requireVenueInfo) {

            // If any one of the three static venue fields is null, all three are requested again
            // with false passed, and the result of each request is handled only by the adapter
            // subscriber.
            if (APIVenueService.venue == null ||
                    APIVenueService.venueLocations == null ||
                    APIVenueService.workspaces == null) {

                venueRepository.getWorkspaces(false).subscribeWith(new ResourceSubscriberAdapter<>());
                venueRepository.getVenue(false).subscribeWith(new ResourceSubscriberAdapter<>());
                venueRepository.getLocations(false).subscribeWith(new ResourceSubscriberAdapter<>());

                // CLEAR_TASK together with NEW_TASK removes every activity in the current task,
                // this one included, so MainActivity becomes the only screen.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);

                // True tells onCreate that the activity is being replaced.
                return true;
            }

            return false;

        }

        return false;
    }

    /**
     * Source of the Dagger component used by onCreate; subclasses may override it.
     */
    protected AppComponent getAppComponent() {
        return PrilatiaApplication.appComponent(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start rather than only on creation, so coming back to an activity checks
        // the terms again.
        checkAcceptedTermsAndConditions();

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set in onPostResume, which runs after onResume has finished, not in onResume itself.
        isResumed = true;
    }

    @Override
    protected void onPause() {
        // While a post-transition removal is pending, the overlay is left for that handler;
        // otherwise it is hidden without animation, which is only deferred if the blocking second
        // is still running.
        if (loadingScreenAnimationCompletionDismissHandler == null) {
            this.hideLoadingScreen(false);
        }
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        this.hideLoadingScreen(false);
        // hideLoadingScreen may only set flags while the blocking thread is alive, so the overlay
        // is detached here as well before the activity goes away.
        this.removeLoadingScreen();
        super.onDestroy();
    }


    /**
     * Public activity specific methods and lifecycle (public ======================)
     */

    // Action bar toolbar View
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch(item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it gets the same request
            // cancelling and parent navigation as the back key.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;

    }

    public boolean isActivityResumed() {
        return isResumed;
    }

    /**
     * Marks the activity as resumed before onPostResume has run; the next onPause resets it.
     */
    public void forceActivityResume() {
        isResumed = true;
    }

    // Hide action bar and title bar
    protected void hideActionAndtitleBar() {
        // requestWindowFeature only works before the content view is set, so this must be called
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        {
            // Both the platform and the support action bar are checked, because either one can be
            // null depending on how the activity is set up.
            ActionBar bar = this.getActionBar();
            if (bar != null) {
                bar.hide();
                bar.setDisplayShowTitleEnabled(false);
            }
        }

        {
            android.support.v7.app.ActionBar bar = this.getSupportActionBar();
            if (bar != null) {
                bar.hide();
            }
        }
    }


    // Setup generic toolbar
    protected void setupDefaultToolbar(@StringRes int toolbarTitle) {
        // Resolves the string resource and delegates to the String overload.
        setupDefaultToolbar(getString(toolbarTitle));
    }

    // Setup generic toolbar
    protected void setupDefaultToolbar(String toolbarTitle) {
        // The current content view must contain a Toolbar with id toolbar, so call this after
        // setContentView.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            throw new IllegalArgumentException("Could not find toolbar with id @toolbar in the layout. Check the XML file.");
        }
        setSupportActionBar(toolbar);
        assert (getSupportActionBar() != null); // Satiate lint
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The action bar's own title is turned off and the text is set on the toolbar directly.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle(toolbarTitle);
    }


    // Reusable logout functionality
    public void logout() {

        // Clears the local database and all persisted values, then calls the booking sync,
        // notification, beacon, daily sync and geofence helpers before choosing a login screen.
        optixDb.clearAll();
        persistenceUtil.flush();
        BookingService.sync(this);
        NotificationUtils.clearDisplayedNotificationsIfAny(this);
        BeaconsMachine.shutdown(this);
        SyncManager.cancelDailySync(this);
        GeoFenceInitializer.release(this);

        // get venue manager
        VenueManager venueManager = VenueManagerFactory.Companion.getInstance(this).getManager();

        // Assigned in every branch below.
        Intent intent;

        // Single venue app: pick the login screen from the venue's sign on options
        if (!venueManager.isOptixContainer() && !venueManager.isNetwork()) {

            // SSO venues that also allow email or social sign on get the method selection screen
            // (for example emailSignOn false and socialSignOn true still leads there); venues that
            // allow only SSO go straight to the SSO screen.
            if (LoginFlowUtil.isSsoSignOn(APIVenueService.venue)) {
                // We have a sign on option for this venue
                if ((APIVenueService.venue.emailSignOn ||
                        APIVenueService.venue.socialSignOn)) {
                    intent = new Intent(this, LoginMethodSelectionActivity.class);
                } else {
                    intent = new Intent(this, LoginSsoActivity.class);
                }
            } else {

                // This is not SSO. So email flow it is
                intent = new Intent(this, LoginEmailActivity.class);
            }
        } else {
            // Container or network app: start the container email login screen
            intent = new Intent(this, LoginContainerEmailActivity.class);
        }

        // The login screen is started before the server logout request is made; the result comes
        // back through the apiAuthService_Logout callbacks below.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        APIAuthService auth = new APIAuthService(this);
        // This activity serves as both the context and the listener for the result.
        auth.logout(this, this);
    }

    // Show venue list
    public void switchVenue() {
        optixDb.clearAll();
        // Unlike logout, which calls flush, only flushOnlyUnreadCount is called on persistenceUtil
        // here.
        persistenceUtil.flushOnlyUnreadCount();


        BookingService.sync(this);
        NotificationUtils.clearDisplayedNotificationsIfAny(this);
        BeaconsMachine.shutdown(this);
        SyncManager.cancelDailySync(this);
        GeoFenceInitializer.release(this);

        VenueManager venueManager = VenueManagerFactory.Companion.getInstance(this).getManager();

        // The current venue id is stored as the switching venue id before the venue list opens for
        // the cached email address.
        PersistenceUtil.setSwitchingVenueId(this, venueManager.getVenueId());
        OptixNavUtils.Login.showUserVenueList(this, APIAuthService.getCachedEmailAddress(this), null);
    }

    public void showLoadingScreen() {
        // Defaults to a visible spinner and the 500 ms delayed reveal.
        showLoadingScreen(true, false);
    }

    /**
     * Keeps the spinner visible and chooses between an instant and a delayed reveal.
     */
    public void showLoadingScreen(boolean immediate) {
        showLoadingScreen(true, immediate);
    }

    public void showLoadingScreen(boolean spinner, boolean immediate) {

        // Check for an existing loading screen (activity wide)
        if (loadingScreen == null) {

            // Inflated with no parent, because the view is added straight to the window manager
            // and not to the activity layout.
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            loadingScreen = inflater.inflate(R.layout.loading_screen, null);

            if (loadingScreen != null) {
                ProgressBar progress = (ProgressBar) loadingScreen.findViewById(R.id.completion_progress_bar);
                if (spinner) {
                    progress.setVisibility(View.VISIBLE);
                } else {
                    progress.setVisibility(View.INVISIBLE);
                }
                // Starts invisible, so the delayed path can still cancel before anything is shown.
                loadingScreen.setVisibility(View.INVISIBLE);

                // A full-screen translucent window; FLAG_NOT_FOCUSABLE leaves key input, such as
                // the back key, to the activity window underneath.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams
                                .FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);

                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

                WindowManager mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                // The view is attached at once even while invisible, so it stays in the window
                // manager until removeLoadingScreen runs.
                mWindowManager.addView(loadingScreen, params);

                // An immediate reveal starts the blocking second straight away.
                if (immediate) {
                    if (loadingScreen != null) {
                        loadingScreen.setVisibility(View.VISIBLE);
                        initiateDismissBlockingThread();
                    }
                } else {
                    loadingScreenThread = new Thread() {
                        @Override
                        public void run() {
                            try {

                                // Example: show at 0 ms and hide at 200 ms interrupts this sleep,
                                // so the overlay is never seen; show at 0 ms and hide at 800 ms
                                // makes it visible at 500 ms and hidden at about 1500 ms.
                                Thread.sleep(500);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Null check, because the overlay may have been
                                            // removed between the end of the sleep and the time
                                            // this runs.
                                            if (loadingScreen != null) {
                                                loadingScreen.setVisibility(View.VISIBLE);
                                                initiateDismissBlockingThread();
                                            }
                                        } catch (Exception e) {
                                            Log.d("Exception", "loadingscreen1: " + e.toString());
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Log.d("Exception", "loadingscreen2: " + e.toString());
                                // Reached when stopLoadingThread or hideLoadingScreen interrupts
                                // the sleep; the overlay is then hidden on the UI thread if it
                                // still exists.
                                this.interrupt();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingScreen != null) {
                                            hideLoadingScreen(false);
                                        }
                                    }
                                });
                            }
                        }
                    };
                    loadingScreenThread.start();
                }
            }
        } else {
            if (immediate) {
                AppUtil.debug("Another loading screen is already scheduled to be displayed");
            }
        }
    }

    /**
     * Keeps a visible overlay up for about one second: hide requests in that time only set flags,
     * and after the sleep the latest request is applied with its animation choice. Example:
     * visible at 500 ms, hideLoadingScreen(true) at 700 ms, animated hide at about 1500 ms. With
     * no request in that second, the overlay stays until a later hide.
     */
    private void initiateDismissBlockingThread() {
        loadingScreenDismissBlockingThread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.d("Exception", "loadingScreenDismissalFlag: " + loadingScreenDismissalFlag);
                                if (loadingScreenDismissalFlag) {
                                    if (loadingScreen != null) {
                                        hideLoadingScreen(loadingScreenDismissalAnimationFlag);
                                        // Both flags go back to their defaults so that a later
                                        // deferral starts fresh.
                                        loadingScreenDismissalAnimationFlag=true;
                                        loadingScreenDismissalFlag = false;
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("Exception", "loadingscreen3: " + e.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.d("Exception", "loadingscreen4: " + e.toString());
                }
            }
        };
        loadingScreenDismissBlockingThread.start();
    }

    /**
     * Cancels only the pending delayed reveal; the interrupted thread then hides the overlay
     * through its catch branch.
     */
    public void stopLoadingThread() {
        if (loadingScreenThread != null && loadingScreenThread.isAlive()) {
            loadingScreenThread.interrupt();
        }
    }

    public void hideLoadingScreen(boolean useCompletionAnimation) {
        // Any pending delayed reveal is cancelled first.
        if (loadingScreenThread != null) {
            if (loadingScreenThread.isAlive() == true) {
                loadingScreenThread.interrupt();
            }
        }

        // Deferral case: the request is stored and the blocking thread applies it when its second
        // ends.
        if (loadingScreenDismissBlockingThread != null && loadingScreenDismissBlockingThread.isAlive() == true) {
            loadingScreenDismissalFlag = true;
            loadingScreenDismissalAnimationFlag =useCompletionAnimation;
        } else if (loadingScreen != null) {
            // The tick group is resized to the spinner's current width and height over 350 ms with
            // an ease-out curve, and 750 ms after it ends loadingScreenAnimationCompleted runs on
            // the UI thread.
            if (useCompletionAnimation) {

                // The loading_screen layout must contain both of these ids for the animation path.
                final ViewGroup tickViewGroup = (ViewGroup) loadingScreen.findViewById(R.id.completion_tick_view_group);
                final ProgressBar progressBar = (ProgressBar) loadingScreen.findViewById(R.id.completion_progress_bar);
                ResizeAnimation resizeAnimation = new ResizeAnimation(
                        tickViewGroup,
                        progressBar.getWidth(),
                        progressBar.getHeight()
                );

                resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The 750 ms wait runs off the UI thread, which keeps drawing meanwhile.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(750);
                                } catch (InterruptedException e) {
                                    Log.d("exception", "Timer Error");
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            loadingScreenAnimationCompleted();
                                        } catch (Exception e) {
                                            Log.d("exception", "Timer Error");
                                        }
                                    }
                                });
                            }
                        }.start();
                    }
                });
                BezInterpolator interpolator = new BezInterpolator();
                resizeAnimation.setInterpolator(interpolator.getEaseOutInterpolator());
                resizeAnimation.setDuration(350);
                tickViewGroup.startAnimation(resizeAnimation);
            } else {
                this.removeLoadingScreen();
            }
        }

    }

    private void removeLoadingScreenWithAnimation(boolean withAnimation) {
        if (withAnimation) {
            // Completion animation
            final ViewGroup tickViewGroup = (ViewGroup) loadingScreen.findViewById(R.id.completion_tick_view_group);
            final ProgressBar progressBar = (ProgressBar) loadingScreen.findViewById(R.id.completion_progress_bar);
            ResizeAnimation resizeAnimation = new ResizeAnimation(
                    tickViewGroup,
                    progressBar.getWidth(),
                    progressBar.getHeight()
            );

            resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        Thread.sleep(750);
                        loadingScreenAnimationCompleted();
                    } catch (Exception e) {
                        Log.d("exception", "Timer Error");
                    }

                }
            });
            resizeAnimation.setDuration(350);
            tickViewGroup.startAnimation(resizeAnimation);

        } else {
            // Dismiss immediately
            this.removeLoadingScreen();
        }
    }


    /**
     * Protected lifecycle methods for viewgroups (protected ======================)
     */

    // Completely remove the loading screen view. This will be called at the end of the completion
    // animation, but can be overridden to do something else
    protected void removeLoadingScreen() {
        // removeView can throw when the view is not attached; both exceptions are only logged, and
        // the reference is cleared in every case so the next showLoadingScreen inflates a new
        // overlay.
        if (loadingScreen != null) {
            WindowManager mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

            try {
                if (mWindowManager != null) {
                    if (loadingScreen != null) {
                        mWindowManager.removeView(loadingScreen);
                    }
                }
            } catch (IllegalArgumentException ex) {
                Log.e("exception", "IllegalArgumentException loading screen error: " + ex.toString());
            } catch (IllegalStateException ex) {
                Log.e("exception", "IllegalStateException loading screen error: " + ex.toString());
            }

            loadingScreen = null;
        }
    }

    /**
     * Hook called when the completion animation has finished; subclasses can override it and call
     * the final overload with true to delay the removal.
     */
    protected void loadingScreenAnimationCompleted() {
        this.removeLoadingScreen();
    }

    /**
     * With true, the removal waits 100 ms on a Handler for the calling thread's looper, so it must
     * be called on a thread with a looper such as the UI thread; while it waits, onPause does not
     * hide the overlay.
     */
    protected final void loadingScreenAnimationCompleted(boolean activityTransition) {


        if (activityTransition == true) {
            // If we are doing an activity transition then a small delay
            // is necessary so the loading screen doesnt disappear until
            // the activity transition completes. Otherwise the users will
            // see the activity loading without the loading screen
            loadingScreenAnimationCompletionDismissHandler = new Handler();
            loadingScreenAnimationCompletionDismissHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingScreenAnimationCompletionDismissHandler = null;
                    removeLoadingScreen();
                }
            }, 100);
        } else {
            removeLoadingScreen();
        }
    }

    /**
     * Only affects checks in later onStart calls.
     */
    protected void setAllowTermsAndConditionsCheck(boolean flag) {
        this.termsAndConditionsCheckEnabled = flag;
    }

    /**
     * Checks if the user has accepted the latest version of the terms and conditions
     */
    private void checkAcceptedTermsAndConditions() {

        // Check if we need to enforce the update
        if (termsAndConditionsCheckEnabled) {

            // Retrieve accepted Terms version from Persistence Util
            String acceptedTerms = PersistenceUtil.getAcceptedTermsAndConditionsVersion(this);

            // CHeck if we should display
            if (TermsUpdateActivity.shouldDisplayUpdate(acceptedTerms)) {
                // Shown whenever TermsUpdateActivity.shouldDisplayUpdate rejects the stored
                // accepted version, and checked again on each start.
                OptixNavUtils.Misc.openUpdatedTermsAndConditionsScreen(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cancel all pending requests from this context
        APIService.getInstance(this).cancelAllRequestsFromContext(this);

        // Falls back to the default back behaviour only when no parent activity was navigated to.
        if (!OptixNavUtils.navigateUpToParentActivity(this)) {
            super.onBackPressed();
        }
    }

    // Generic logout callback which can be used by the activities to support the same
    @Override
    public void apiAuthService_LogoutSuccess(boolean status) {
        // Success animation for logout etc can be provided here. In any case the
        // login screen will appear so showing loading screen is generally not necessary
    }

    @Override
    public void apiAuthService_LogoutFailed(int err, String errMsg, String loginMsg) {
        // The toast shows errMsg, then ": ", then loginMsg; err is not shown.
        Toast.makeText(this, errMsg + ": "+loginMsg , Toast.LENGTH_LONG).show();
    }

    // this is for venue specific.
    protected boolean hasSpeciality(String name) {
        // Delegates to Specialities for this context.
        return Specialities.with(this).hasSpeciality(name);
    }

    /**
     * Delegates to Features for this context.
     */
    protected boolean hasFeature(String name) {
        return Features.with(this).hasFeature(name);
    }

}
