/*
 * Static helpers that build and launch Android intents for the app's screens, for external apps
 * (browser, Custom Tabs, dialer, email, maps, Twitter) and for system settings, grouped into
 * nested classes by feature area. Most methods create an Intent, add extras under string keys the
 * target screen reads back, and call startActivity or startActivityForResult; the
 * boolean-returning helpers report whether a launch was attempted. The OnBoarding group also
 * decides the next step of the onboarding flow from a section code and an OnBoardingAssets object,
 * and on completion starts background syncs, saves the finished flag and resets the back stack to
 * HomeActivity.
 */
package prilatia.net.optixapp.utilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.bookings.BookingEditActivity;
import prilatia.net.optixapp.activities.bookings.BookingSchedulerActivity;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsSchedulerActivity;
import prilatia.net.optixapp.activities.bookings.RoomBookingDetailActivity;
import prilatia.net.optixapp.activities.bookings.RoomDetailsActivity;
import prilatia.net.optixapp.activities.bookings.RoomListingActivity;
import prilatia.net.optixapp.activities.invoicing.AddressSearchActivity;
import prilatia.net.optixapp.activities.invoicing.DetailInvoiceActivity;
import prilatia.net.optixapp.activities.invoicing.InvoiceListActivity;
import prilatia.net.optixapp.activities.login.LoginOnboardingActivity;
import prilatia.net.optixapp.activities.login.LoginPasswordActivity;
import prilatia.net.optixapp.activities.login.LoginRequestAccessActivity;
import prilatia.net.optixapp.activities.more.CustomExtensionActivity;
import prilatia.net.optixapp.activities.more.TermsUpdateActivity;
import prilatia.net.optixapp.activities.more.UpgradePromptActivity;
import prilatia.net.optixapp.activities.onboarding.WelcomeActivity;
import prilatia.net.optixapp.activities.plans.PlanActivity;
import prilatia.net.optixapp.activities.schedule.ScheduleCreateActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsListActivity;
import prilatia.net.optixapp.beacons.ui.PresenceStatusActivity;
import prilatia.net.optixapp.connect.ConnectService;
import prilatia.net.optixapp.connect.UserProfileViewActivity;
import prilatia.net.optixapp.connect.chat.ChatActivity;
import prilatia.net.optixapp.connect.chat.ChatConversation;
import prilatia.net.optixapp.connect.chat.ConversationsActivity;
import prilatia.net.optixapp.connect.directory.DirectoryActivity;
import prilatia.net.optixapp.connect.directory.Member;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.feed.ui.CreatePostActivity;
import prilatia.net.optixapp.login.LoginContainerEmailActivity;
import prilatia.net.optixapp.login.LoginContainerMethodSelectionActivity;
import prilatia.net.optixapp.login.SearchVenueActivity;
import prilatia.net.optixapp.login.VenueListActivity;
import prilatia.net.optixapp.onboarding.OnboardingOverviewActivity;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.onboarding.onBoardingPayment.PlanPaymentConfirmationActivity;
import prilatia.net.optixapp.onboarding.onBoardingPlan.PlanOnboardingActivity;
import prilatia.net.optixapp.onboarding.onBoardingUserDetails.UserDetailsOnboardingActivity;
import prilatia.net.optixapp.payments.ui.AddPaymentMethodActivity;
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity;
import prilatia.net.optixapp.payments.ui.SpreedlyWebViewActivity;
import prilatia.net.optixapp.services.EmailDeepLinkService;
import prilatia.net.optixapp.services.InvoiceService;
import prilatia.net.optixapp.services.MemberStatusService;
import prilatia.net.optixapp.services.PlansService;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.teams.ui.FlexSearchActivity;
import prilatia.net.optixapp.teams.ui.TeamDirectoryActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewDetailActivity;
import prilatia.net.optixapp.teams.ui.TeamProfileActivity;
import prilatia.net.optixapp.teams.ui.TeamProfileFormActivity;
import prilatia.net.optixapp.user.ui.MyProfileActivity;
import prilatia.net.optixapp.utilities.analytics.Analytics;
import prilatia.net.optixapp.venue.feedback.ReportFeedbackGridActivity;
import prilatia.net.optixapp.venue.feedback.ReportFeedbackSummaryActivity;
import prilatia.net.optixapp.venue.feedback.WorkspaceSelectorActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationProfileActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionActivity;

/**
 * Navigation Utilities central to Optix, though does NOT carry role of navigation, that is activity result responsibility. This is merely a utility like {@link NavUtils}
 */

public final class OptixNavUtils {

  /**
   * Private constructor, so the class is only used through its static members.
   */
  private OptixNavUtils() {
  }

  /**
   * See {@link NavUtils#navigateUpTo(Activity, Intent)}
   */
  public static boolean navigateUpToParentActivity(Activity activity) {
    // Null when the activity declares no parent in the manifest; the method then returns false and
    // starts nothing, so the caller can fall back to its own handling such as finish().
    Intent upIntent = NavUtils.getParentActivityIntent(activity);
    if (upIntent == null) {
      return false;
    }

    if (NavUtils.shouldUpRecreateTask(activity, upIntent) || activity.isTaskRoot()) {
      // This activity is NOT part of this app's task (or is its root), so create a new task
      // when navigating up, with a synthesized back stack.
      TaskStackBuilder.create(activity)
          // Add all of this activity's parents to the back stack
          .addNextIntentWithParentStack(upIntent)
          // Navigate up to the closest parent
          .startActivities();
    } else {
      // This activity is part of this app's task, so simply
      // navigate up to the logical parent activity.
      NavUtils.navigateUpTo(activity, upIntent);
    }
    // True means an up navigation was started by one of the two branches above.
    return true;
  }

  /**
   * Handles a link only when the intent is an ACTION_VIEW carrying a data URI; a null intent, a
   * missing URI or another action returns false at once.
   */
  public static boolean navigateFromDeepLink(Context context, @Nullable Intent originIntent) {

    if (originIntent == null || originIntent.getData() == null || !Intent.ACTION_VIEW.equals(originIntent.getAction())) {
      return false;
    }else {

      Uri uri = originIntent.getData();

      // Only https links are passed on; an http or custom scheme URI returns false, so the caller
      // can treat the intent as an ordinary launch.
      if ("https".equals(uri.getScheme())) {
        // The URI is handed to EmailDeepLinkService, and true tells the caller the link has been
        // taken over.
        EmailDeepLinkService.sync(context, uri);
        return true;

      } else {
        return false;
      }
    }

  }

  /**
   * Returns true only when a non-empty, valid URL was handed to an activity; an empty string, an
   * invalid URL or no app able to view it gives false.
   */
  public static boolean openBrowser(Context context, String url) {
    boolean isOpeningBrowser = false;
    if (!TextUtils.isEmpty(url)) {
      // add scheme to URL if necessary
      if (!url.startsWith("https://") && !url.startsWith("http://"))
        url = "http://" + url;

      try {
        // An invalid URL is skipped silently and leaves the result false.
        if (URLUtil.isValidUrl(url)) {
          context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          isOpeningBrowser = true;      // successfully opened browser
        }
      } catch (ActivityNotFoundException e) {
        isOpeningBrowser = false;     // failed opening browser
      }
    }
    return isOpeningBrowser;
  }

  /**
   * Opens the URL in a Custom Tab with the default builder settings; the result is false only for
   * a null or empty URL.
   */
  public static boolean openChromeTab(Context context, String url) {
    boolean didOpenCT = false;
    if (!TextUtils.isEmpty(url)) {
      if (!url.startsWith("https://") && !url.startsWith("http://"))
        url = "http://" + url;
      CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
      CustomTabsIntent customTabsIntent = builder.build();
      customTabsIntent.launchUrl(context, Uri.parse(url));
      didOpenCT = true;
    }
    return didOpenCT;
  }

  /**
   * Requires a non-empty string matching Patterns.PHONE; otherwise nothing is started and false is
   * returned.
   */
  public static boolean openPhoneIntent(Context context, String phoneNumber) {
    boolean isOpeningPhoneIntent = false;
    if (!TextUtils.isEmpty(phoneNumber) && Patterns.PHONE.matcher(phoneNumber).matches()) {
      // ACTION_DIAL opens the dialer with the number filled in and does not place the call, so no
      // call permission is needed.
      Intent intent = new Intent(Intent.ACTION_DIAL);
      intent.setData(Uri.parse("tel:" + phoneNumber));
      context.startActivity(intent);
      isOpeningPhoneIntent = true;
    }
    return isOpeningPhoneIntent;
  }

  public static boolean openEmailIntent(Context context, String email) {
    boolean isOpeningEmailIntent = false;
    // The address must match Patterns.EMAIL_ADDRESS; an empty or malformed address returns false
    // without starting anything.
    if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      // Uri.fromParts builds an encoded mailto URI, and ACTION_SENDTO with mailto limits the
      // chooser to apps that handle email.
      Intent selectorIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
      context.startActivity(Intent.createChooser(selectorIntent, "Send email..."));
      isOpeningEmailIntent = true;
    }
    return isOpeningEmailIntent;
  }

  public static boolean openGoogleMapDirection(Context context, float latitude, float longitude, String title) {
    // Locale.ENGLISH keeps a dot as the decimal separator, e.g. 43.65, -79.38 and "Office" give
    // "geo:0,0?q=43.650000,-79.380000(Office)"; %f always prints six decimals.
    String googleMapUri = String.format(Locale.ENGLISH, "geo:0,0?q=%f,%f(%s)", latitude, longitude, title);
    Intent intentNavigation = new Intent(Intent.ACTION_VIEW, Uri.parse(googleMapUri));
    // Pins the intent to the Google Maps package, so no other map app is offered.
    intentNavigation.setPackage("com.google.android.apps.maps");

    // start google maps intent
    context.startActivity(intentNavigation);

    // The result is true whenever startActivity returns normally.
    return true;
  }

  /**
   * CLEAR_TASK with NEW_TASK ends every activity in the current task and starts HomeActivity as
   * the single root, so Back from Home leaves the app.
   */
  public static void navigateToHomeAndClearStack(Context context) {
    Intent intent = new Intent(context, HomeActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * With CLEAR_TOP alone, an existing HomeActivity in the stack is brought forward and the
   * activities above it are finished; if there is none, a new one is pushed on top.
   */
  public static void navigateBackToHomeAndClearTop(Context context) {
    Intent intent = new Intent(context, HomeActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  /**
   * Screens of the issue reporting flow: pick an issue type, describe it, then choose a workspace.
   */
  public static final class ReportIssue {

    public static void selectIssue(Context context) {
      context.startActivity(new Intent(context, ReportFeedbackGridActivity.class));
    }

    /**
     * The summary screen returns to the caller's onActivityResult under the given requestCode.
     */
    public static void specifyReportedIssue(Activity activity, int type, int requestCode) {
      activity.startActivityForResult(ReportFeedbackSummaryActivity.getStartingIntent(activity, type), requestCode);
    }

    /**
     * Hands the currently selected workspace to WorkspaceSelectorActivity's own start helper.
     */
    public static void attachWorkspaceLocationToIssue(Activity activity, int selectedWorkspace) {
      WorkspaceSelectorActivity.start(activity, selectedWorkspace, null, false);
    }
  }

  /**
   * Intents for booking screens; extra keys come from each target activity's companion constants
   * or plain string keys.
   */
  public static final class Bookings {

    /**
     * Both extras use key constants from RoomListingActivity's companion, so the keys stay in step
     * with what the listing screen reads.
     */
    public static void planBooking(Context context, int bookingSpecId, String bookingType) {
      Intent intent = new Intent(context, RoomListingActivity.class);
      intent.putExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_SPEC_ID(), bookingSpecId);
      intent.putExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE(), bookingType);
      context.startActivity(intent);
    }

    public static void openScheduler(Context context, int bookingSpecId) {
      context.startActivity(BookingSchedulerActivity.getStartingIntent(context, bookingSpecId));
    }

    public static void showMyBookings(Context context, String bookingType) {
      context.startActivity(MyRoomBookingsActivity.getStartingIntent(context, bookingType));
    }

    /**
     * The booking goes under the literal key "booking", while the type reuses
     * RoomListingActivity's booking-type key.
     */
    public static void showBooking(Context context, BookingInfo booking, String bookingType) {
      Intent intent = new Intent(context, RoomBookingDetailActivity.class);
      intent.putExtra("booking", booking);
      intent.putExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE(), bookingType);
      context.startActivity(intent);
    }

    /**
     * Needs an Activity, unlike the other openScheduler overload, because the scheduler's result
     * comes back to onActivityResult under requestCode.
     */
    public static void openScheduler(Activity context, int requestCode, BookingInfo booking, Workspace workspace,
                                     int minutes, int bookingSlot, int timeSnapIncrement, int minimumInterval) {
      Intent schedulerActivityIntent = MyRoomBookingsSchedulerActivity.getStartingIntent(context, booking, workspace, minutes, bookingSlot, timeSnapIncrement, minimumInterval);
      context.startActivityForResult(schedulerActivityIntent, requestCode);
    }

    /**
     * The receiving screen reads the booking under the key "bookingInfo", not "booking" as in
     * showBooking.
     */
    public static void showEditBooking(Context context, BookingInfo bookingInfo) {
      Intent intent = new Intent(context, BookingEditActivity.class);
      intent.putExtra("bookingInfo", bookingInfo);
      context.startActivity(intent);
    }

    public static void openScheduleRoomBooking(Context context, int bookingRoomId) {
      context.startActivity(ScheduleCreateActivity.getStartingIntent(context, bookingRoomId));
    }

    /**
     * The workspace id is passed under "workspaceId" and the details screen answers through
     * onActivityResult.
     */
    public static void openRoomDetails(Activity context, int workspaceId, int requestCode) {
      Intent roomDetailActivity = new Intent(context, RoomDetailsActivity.class);
      roomDetailActivity.putExtra("workspaceId", workspaceId);
      context.startActivityForResult(roomDetailActivity, requestCode);
    }
  }

  /**
   * Drives the onboarding sequence; the int constants below name the step just completed and are
   * passed as section to nextOnBoardingPage.
   */
  public static final class OnBoarding {

    /**
     * Section codes for nextOnBoardingPage; a value outside 0 to 3 matches no case and starts
     * nothing.
     */
    public static final int LOGIN_COMPLETE = 0;
    public static final int ONBOARDING_OVERVIEW = 1;
    public static final int PLAN_PAYMENT = 2;
    public static final int HOME_SCREEN = 3;

    /**
     * Picks the next onboarding screen from the finished section, or ends onboarding when it is
     * not required. E.g. section LOGIN_COMPLETE with all requirements met opens the overview, and
     * otherwise goes straight to onBoardingFinished.
     */
    public static void nextOnBoardingPage(Context context, int section, OnBoardingAssets onBoardingAssets) {

      if (!onBoardingAssets.onBoardingRequired) {
        onBoardingFinished(context, onBoardingAssets);
      } else if (onBoardingAssets == null) {
        onBoardingFinished(context, onBoardingAssets);
      } else {
        switch (section) {
          case LOGIN_COMPLETE:
            if (OnBoardingAssets.checkAllRequirements(context, onBoardingAssets, false)) openOnBoardingOverview(context, onBoardingAssets);
            else onBoardingFinished(context, onBoardingAssets);
            break;
          case ONBOARDING_OVERVIEW:
            // After the overview, the plan payment confirmation is shown only when a plan is
            // required and was not set at the start; otherwise onboarding ends here.
            if (OnBoardingAssets.isPlanRequiredAndNotOriginallySet(onBoardingAssets)) openPlanPaymentOnboarding(context, onBoardingAssets);
            else onBoardingFinished(context, onBoardingAssets);
            break;
          case PLAN_PAYMENT:
            // Plan payment is the last step, so it always finishes onboarding.
            onBoardingFinished(context, onBoardingAssets);
            break;
          case HOME_SCREEN:
            // From the home screen the requirements check runs with true rather than false; when
            // it fails nothing is launched and the user stays on Home.
            if (OnBoardingAssets.checkAllRequirements(context, onBoardingAssets, true)) openOnBoardingOverview(context, onBoardingAssets);
            break;
        }
      }
    }

    public static void openOnBoardingOverview(Context context, OnBoardingAssets onBoardingAssets) {
      context.startActivity(OnboardingOverviewActivity.getStartingIntent(context, onBoardingAssets));
    }

    /**
     * This and the next method launch the same user details screen, differing only in the
     * true/false flag passed to its starting intent; a null activity is ignored.
     */
    public static void openPublicUserDetailOnboarding(Activity activity, int requestCode, OnBoardingAssets onBoardingAssets) {
      if (activity != null) {
        activity.startActivityForResult(UserDetailsOnboardingActivity.Companion.getStartingIntent(activity, onBoardingAssets, true), requestCode);
      }
    }

    public static void openPrivateUserDetailOnboarding(Activity activity, int requestCode, OnBoardingAssets onBoardingAssets) {
      if (activity != null) {
        activity.startActivityForResult(UserDetailsOnboardingActivity.Companion.getStartingIntent(activity, onBoardingAssets, false), requestCode);
      }
    }

    public static void openPlanOnboarding(Activity activity, int requestCode, OnBoardingAssets onBoardingAssets) {
      if (activity != null) {
        activity.startActivityForResult(PlanOnboardingActivity.getStartingIntent(activity, onBoardingAssets), requestCode);
      }
    }

    /**
     * The payment screen gets exactly one real id: team admins pass their orgId with memberId -1,
     * everyone else passes memberId with orgId -1, so -1 marks the id that does not apply.
     */
    public static void openPaymentOnboarding(Activity activity, int requestCode, OnBoardingAssets onBoardingAssets) {
      if (activity != null) {
        Intent addCCIntent = new Intent(activity, AddPaymentMethodActivity.class);
        if (onBoardingAssets.type == OnBoardingAssets.ON_BOARDING_TEAM_ADMIN) {
          addCCIntent.putExtra("orgId", onBoardingAssets.orgId);
          addCCIntent.putExtra("memberId", -1);
        } else {
          addCCIntent.putExtra("memberId", onBoardingAssets.memberId);
          addCCIntent.putExtra("orgId", -1);

        }

        activity.startActivityForResult(addCCIntent, requestCode);
      }
    }

    public static void openPlanPaymentOnboarding(Context context, OnBoardingAssets onBoardingAssets) {
      context.startActivity(PlanPaymentConfirmationActivity.getStartingIntent(context, onBoardingAssets));
    }

    /**
     * Ends onboarding: starts the member syncs, saves the done flag, returns to Home and records a
     * signup event. Every path through nextOnBoardingPage that is not opening another screen ends
     * here, including when onboarding is not required.
     */
    public static void onBoardingFinished(Context context, OnBoardingAssets onBoardingAssets) {
      activateMember(context);
      // Persisting the flag before navigating means Home sees onboarding as complete when it
      // starts.
      PersistenceUtil.setOnBoardingDone(context, true);
      // During active onboarding Home is only brought forward with CLEAR_TOP; otherwise the whole
      // task is replaced by a new Home.
      if (onBoardingAssets.activeOnBoarding) {
        OptixNavUtils.navigateBackToHomeAndClearTop(context);
      } else {
        OptixNavUtils.navigateToHomeAndClearStack(context);
      }
      Analytics.Companion.getInstance(context).trackSignup("self_onboarding");
    }

    /**
     * Starts the connect, invoice and plan syncs and the member status service so the new member's
     * data starts loading; it only triggers them and does not wait for results.
     */
    public static void activateMember(Context context) {
      ConnectService.sync(context);
      InvoiceService.sync(context);
      PlansService.sync(context);
      MemberStatusService.start(context);
    }
  }

  /**
   * Intents for the sign-in and account access screens, passing the email, social login data or
   * user between steps.
   */
  public static final class Login {

    /**
     * Despite its name the first parameter is any Context; with social login info present, the
     * social account's email replaces the email argument and the info object is passed along too.
     */
    public static void showUserVenueList(Context confirmVenueActivity, String email, SocialLoginUserInfo socialInfo) {
      Intent intent = new Intent(confirmVenueActivity, VenueListActivity.class);
      if (socialInfo == null) {
        intent.putExtra("email", email);
      } else {
        intent.putExtra("email", socialInfo.getEmail());
        intent.putExtra("socialUserInfo", socialInfo);
      }
      confirmVenueActivity.startActivity(intent);
    }

    public static void showContainerAppLoginScreen(Context context) {
      context.startActivity(new Intent(context, LoginContainerEmailActivity.class));
    }

    /**
     * Email and user are added only when non-null, so the receiving screen can tell a missing
     * value by the absence of the extra.
     */
    public static void showContainerAppLoginMethodSelectionScreen(Context context, String email, User user) {
      Intent intent = new Intent(context, LoginContainerMethodSelectionActivity.class);

      if (email != null) {
        intent.putExtra("email", email);
      }

      if (user != null) {
        intent.putExtra("user", user);
      }
      context.startActivity(intent);
    }

    public static void showWelcomeScreen(Context context) {
      // CLEAR_TASK with NEW_TASK removes every screen in the task, so Back from the welcome screen
      // cannot return into signed-in screens.
      context.startActivity(new Intent(context, WelcomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Same email choice as showUserVenueList: social login info, when present, supplies the email
     * and is passed along.
     */
    public static void showSearchVenuePage(Context context, String email, SocialLoginUserInfo socialUserInfo) {
      Intent intent = new Intent(context, SearchVenueActivity.class);
      if (socialUserInfo == null) {
        intent.putExtra("email", email);
      } else {
        intent.putExtra("email", socialUserInfo.getEmail());
        intent.putExtra("socialUserInfo", socialUserInfo);
      }
      context.startActivity(intent);
    }

    public static void showPasswordInputPage(Context context, String email) {
      Intent intent = new Intent(context, LoginPasswordActivity.class);
      intent.putExtra("email", email);
      context.startActivity(intent);
    }

    /**
     * The email is always set; first and last names are optional and are only added when given.
     */
    public static void showRequestAccessPage(Context context, String email, String firstname, String lastname) {
      Intent intent = new Intent(context, LoginRequestAccessActivity.class);
      intent.putExtra("email", email);
      if (firstname != null) {
        intent.putExtra("firstname", firstname);
      }

      if (lastname != null) {
        intent.putExtra("lastname", lastname);
      }
      context.startActivity(intent);
    }

    public static void showLoginOnboardingPage(Context context, User user){
    Intent intent = new Intent(context, LoginOnboardingActivity.class);
      intent.putExtra("user",user);
      context.startActivity(intent);
    }
  }

  //Optix Connect screens
  public static final class Connect {

    public static void openDirectory(Context context) {
      context.startActivity(new Intent(context, DirectoryActivity.class));
    }

    public static void openChatHistory(Context context) {
      context.startActivity(new Intent(context, ConversationsActivity.class));
    }

    public static void openChat(Context context, ChatConversation conversation) {
      context.startActivity(ChatActivity.getStartingIntent(context, conversation));
    }

    public static void openChat(Context context, int memberId, String memberName, String memberProfileImageUrl) {
      context.startActivity(ChatActivity.getStartingIntent(context, memberId, memberName, memberProfileImageUrl));
    }

    /**
     * UserProfileViewActivity reads the contact under the key "Member" with a capital M.
     */
    public static void showMemberProfile(Context context, Member member) {
      Intent intent = new Intent(context, UserProfileViewActivity.class);
      intent.putExtra("Member", member);
      context.startActivity(intent);
    }

    /**
     * Converts a User into a Member for the profile screen; the three null fields are values User
     * does not supply here.
     */
    public static void showMemberProfile(Context context, User member) {
      Intent intent = new Intent(context, UserProfileViewActivity.class);
      Member contact = new Member(member.memberId, member.userId, member.firstname, member.lastname, member.email, member.imageLgPath, null,
              null, null, member.company, member.title);
      intent.putExtra("Member", contact);
      context.startActivity(intent);
    }

    /**
     * Same conversion as showMemberProfile(User), but the profile screen reports back to
     * onActivityResult under requestCode.
     */
    public static void showMemberProfileForResult(Activity activity, User member, int requestCode) {
      Intent intent = new Intent(activity, UserProfileViewActivity.class);
      Member contact = new Member(member.memberId, member.userId, member.firstname, member.lastname, member.email, member.imageLgPath, null,
              null, null, member.company, member.title);
      intent.putExtra("Member", contact);
      activity.startActivityForResult(intent, requestCode);
    }

    public static void showMyProfile(Context context, User me) {
      Intent intent = new Intent(context, MyProfileActivity.class);
      intent.putExtra("user", me);
      context.startActivity(intent);
    }

    /**
     * Unlike showMyProfile, no user extra is passed.
     */
    public static void showMyProfileForResult(Activity activity, int requestCode) {
      activity.startActivityForResult(new Intent(activity, MyProfileActivity.class), requestCode);
    }

  }

  /**
   * Screens for venue locations: one location's profile and a location picker.
   */
  public static final class Venue {

    public static void showVenueLocationProfile(Context context, int locationId) {
      Intent intent = new Intent(context, VenueLocationProfileActivity.class);
      // The profile screen reads the location id under "venue_location_id".
      intent.putExtra("venue_location_id", locationId);
      context.startActivity(intent);
    }

    public static void showVenueLocationSelection(Activity activity, int requestCode) {
      activity.startActivityForResult(new Intent(activity, VenueLocationSelectionActivity.class), requestCode);
    }


  }

  /**
   * Screens for teams (organizations) and plans.
   */
  public static final class Organizations {

    public static void showTeamsOverView(Context context) {
      context.startActivity(TeamOverviewActivity.getStartingIntent(context));
    }

    public static void showTeamOverviewDetail(Context context, Organization team) {
      context.startActivity(TeamOverviewDetailActivity.getStartingIntent(context, team));
    }

    public static void showPlans(Context context) {
      context.startActivity(PlanActivity.getStartingIntent(context));
    }

    public static void showTeamProfilePage(Context context, int orgId) {
      context.startActivity(TeamProfileActivity.getStartingIntent(context, orgId));
    }

    /**
     * Uses the fixed request code TEAM_PROFILE_INPUT_ACTIVITY, so the caller's onActivityResult
     * must match that code rather than one of its own.
     */
    public static void showProfileInputPage(Activity activity, Organization teamToEdit) {
      activity.startActivityForResult(TeamProfileFormActivity.getStartingIntent(activity, teamToEdit), TeamProfileFormActivity.TEAM_PROFILE_INPUT_ACTIVITY);
    }

    public static void showTeamDirectoryList(Context context) {
      Intent intent = new Intent(context, TeamDirectoryActivity.class);
      context.startActivity(intent);
    }

  }

  /**
   * Screens for invoices, payment methods and address lookup, plus the Spreedly web view.
   */
  public static final class Payments {
    public static void showInvoices(Context context){
      context.startActivity(InvoiceListActivity.getStartingIntent(context));
    }

    public static void showInvoiceDetail(Context context, Invoice invoice){
      context.startActivity(DetailInvoiceActivity.getStartingIntent(context,invoice));
    }

    public static void showAllPaymentMethods(Context context){
      context.startActivity(MainPaymentMethodsActivity.getStartingIntent(context));
    }

    public static void showAddressSearch(Activity activity, int requestCode, String query){
      activity.startActivityForResult(AddressSearchActivity.getStartingIntent(activity,query), requestCode);
    }

    /**
     * The result always comes back under SPREEDLY_WEBVIEW_REQUEST_CODE, whichever screen makes the
     * call.
     */
    public static void showSpreedlyWebview(Activity activity, int memberId, int organizationId, int venueId, String type){
      activity.startActivityForResult(SpreedlyWebViewActivity.Companion.getIntent(activity, memberId, organizationId, venueId, type), SpreedlyWebViewActivity.SPREEDLY_WEBVIEW_REQUEST_CODE);
    }

    /**
     * Same as the overload above, but also passes paymentMethodId to the web view.
     */
    public static void showSpreedlyWebview(Activity activity, int memberId, int organizationId, int venueId, String type, int paymentMethodId){
      activity.startActivityForResult(SpreedlyWebViewActivity.Companion.getIntent(activity, memberId, organizationId, venueId, type, paymentMethodId), SpreedlyWebViewActivity.SPREEDLY_WEBVIEW_REQUEST_CODE);
    }
  }

  //start these activities as a static method from OptixNavUtils.Misc.{static method name}:
  public static final class Misc {
    /**
     * Extra key shared with BeaconsListActivity; it is a non-final static, so any assignment
     * changes the key for every caller.
     */
    public static String INTENT_FORCE_REFRESH = "force_refresh";

    public static void openCustomExtensions(Context context, String url, String title) {
      Intent intent = new Intent(context, CustomExtensionActivity.class);
      intent.putExtra("url", url);
      intent.putExtra("title", title);
      context.startActivity(intent);
    }

    /**
     * Adds the isClosable flag; the overload above leaves it out, so the screen falls back to its
     * own default.
     */
    public static void openCustomExtensions(Context context, String url, String title, boolean isClosable) {
      Intent intent = new Intent(context, CustomExtensionActivity.class);
      intent.putExtra("url", url);
      intent.putExtra("title", title);
      intent.putExtra("isClosable", isClosable);
      context.startActivity(intent);
    }

    public static void openUpdatedTermsAndConditionsScreen(Context context) {
      context.startActivity(TermsUpdateActivity.getStartingIntent(context));
    }

    public static void openUpgradeRequiredScreen(Context context) {
      context.startActivity(UpgradePromptActivity.Companion.getStartingIntent(context));
    }

    public static void showBeacons(Context context) {
      // Defaults to not forcing a refresh.
      showBeacons(context, false);
    }

    public static void showBeacons(Context context, boolean forceRefresh) {
      Intent beacons = new Intent(context, BeaconsListActivity.class);
      beacons.putExtra(INTENT_FORCE_REFRESH, forceRefresh);
      context.startActivity(beacons);
    }

    public static void showPresenceStatus(Context context) {
      context.startActivity(PresenceStatusActivity.getStartingIntent(context));
    }

    public static void openBluetoothDeviceSettings(Context context) {
      try {
        // Device has bluetooth
        Intent btIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // startActivity throws ActivityNotFoundException when no settings screen handles the
        // action, which lands in the catch below.
        context.startActivity(btIntent);
      } catch (ActivityNotFoundException e) {
        // Device does not have bluetooth
        Toast.makeText(context, "Does your device have bluetooth?", Toast.LENGTH_SHORT).show();
      }
    }

    public static void openLocationDeviceSettings(Context context) {
      try {
        // Device has location settings
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // When no location settings screen exists, the exception is caught and a short Toast is
        // shown instead.
        context.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        // Device does not have location settings
        Toast.makeText(context, "Does your device have any location sensors?", Toast.LENGTH_SHORT).show();
      }
    }

    /**
     * The body runs only on Lollipop and later; on older devices the method does nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void openPushNotificationDeviceSettings(Context context) {
      // Links to this app's notification settings
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        try {
          // Uses the action string literally; both the older "app_package"/"app_uid" extras and
          // the newer APP_PACKAGE extra are set so the screen can find this app under either
          // convention.
          Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
          intent.putExtra("app_package", context.getPackageName());
          intent.putExtra("app_uid", context.getApplicationInfo().uid);
          intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
          context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          Toast.makeText(context, "Could not open notification settings.", Toast.LENGTH_SHORT).show();
        }
      }
    }

    /**
     * Tries the Twitter app first and falls back to the web profile in a browser.
     */
    public static boolean openTwitterApp(Context context, String screenName) {
      boolean isOpeningTwitter = false;
      try {
        // Set before the launch, so it stays true only if startActivity returns normally; any
        // exception replaces it with the browser's result.
        isOpeningTwitter = true;

        // Fails if the app is not installed
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("twitter://user?screen_name=%s", screenName)));
        // NEW_TASK lets the launch work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      } catch (Exception e) {   //if Twitter Intent fails, try to open the URL in browser
        isOpeningTwitter = OptixNavUtils.openBrowser(context, String.format("https://twitter.com/%s", screenName));
      }
      return isOpeningTwitter;
    }

    /**
     * The interest chips are copied into a new ArrayList so they can be stored as a list extra,
     * which makes interestsList required to be non-null.
     */
    public static void openFlexSearch(Activity activity, List<String> interestsList, int searchType) {
      Intent intent = new Intent(activity, FlexSearchActivity.class);
      intent.putExtra("current_chips", new ArrayList<String>(interestsList));
      intent.putExtra("flex_search_type", searchType);
      // The result arrives in onActivityResult under request code FLEX_SEARCH_RESULT.
      activity.startActivityForResult(intent, FlexSearchActivity.FLEX_SEARCH_RESULT);

    }
  }

  //start these activities as a static method from OptixNavUtils.Feed.{static method name}:
  public static final class Feed {

    /**
     * Opens the post editor with no extras.
     */
    public static void createNewPost(Context context) {
      context.startActivity(new Intent(context, CreatePostActivity.class));
    }

  }
}
