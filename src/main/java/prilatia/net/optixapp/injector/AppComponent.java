/*
 * Declares the application-wide injection graph, built from AppModule and marked @Singleton so
 * that scoped bindings live as long as the component object. The first group of methods hands out
 * single objects from the graph, such as the Retrofit client, Gson, the database wrapper, the
 * persistence helper and two repositories. The long remaining list holds one members-injection
 * method per activity, fragment, service, receiver and delegate, each filling that class's
 * injected fields from the same graph. Callers keep one component instance and call the matching
 * inject method on each object before it reads those fields.
 */
package prilatia.net.optixapp.injector;

import com.google.gson.Gson;

import dagger.Component;

import javax.inject.Singleton;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.activities.bookings.BookingEditActivity;
import prilatia.net.optixapp.activities.bookings.BookingSchedulerActivity;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.activities.bookings.PlanSelectionActivity;
import prilatia.net.optixapp.activities.bookings.RoomBookingDetailActivity;
import prilatia.net.optixapp.activities.bookings.RoomDetailsActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.RoomBookingConfirmationActivity;
import prilatia.net.optixapp.activities.invoicing.AddressSearchActivity;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginMethodSelectionActivity;
import prilatia.net.optixapp.activities.login.LoginOnboardingActivity;
import prilatia.net.optixapp.activities.login.LoginPasswordActivity;
import prilatia.net.optixapp.activities.more.SettingsActivity;
import prilatia.net.optixapp.activities.onboarding.OnboardingActivity;
import prilatia.net.optixapp.activities.schedule.ScheduleConfirmationActivity;
import prilatia.net.optixapp.beacons.geofence.GPSService;
import prilatia.net.optixapp.beacons.geofence.GeoFenceTransitionsIntentReceiver;
import prilatia.net.optixapp.beacons.monitoring.BeaconsMonitoringAlarm;
import prilatia.net.optixapp.beacons.service.BeaconsMonitoringService;
import prilatia.net.optixapp.beacons.service.BeaconsRangingService;
import prilatia.net.optixapp.beacons.service.ReportingService;
import prilatia.net.optixapp.beacons.service.WifiService;
import prilatia.net.optixapp.beacons.ui.BeaconsEditActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsListActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsSetupActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsTestingActivity;
import prilatia.net.optixapp.beacons.ui.PresenceStatusActivity;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity;
import prilatia.net.optixapp.bookings.active.ExtendBookingDialogFragment;
import prilatia.net.optixapp.bookings.desk.MultiDeskBookingConfirmationActivity;
import prilatia.net.optixapp.bookings.desk.MultiDeskSelectionActivity;
import prilatia.net.optixapp.bookings.desk.SingleDeskBookingConfirmationActivity;
import prilatia.net.optixapp.bookings.filter.BookingCapacityFilterFragment;
import prilatia.net.optixapp.bookings.filter.BookingMoreFilterFragment;
import prilatia.net.optixapp.bookings.filter.BookingTimeFilterFragment;
import prilatia.net.optixapp.bookings.resource.ResourceListingFragment;
import prilatia.net.optixapp.connect.UserProfileViewActivity;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.connect.directory.PresenceFilterFragment;
import prilatia.net.optixapp.connect.directory.SkillsFilterFragment;
import prilatia.net.optixapp.connect.ui.ConnectFragment;
import prilatia.net.optixapp.feed.FeedFragment;
import prilatia.net.optixapp.feed.service.FeedDetailSetUpService;
import prilatia.net.optixapp.feed.ui.CreatePostActivity;
import prilatia.net.optixapp.feed.ui.FeedDetailActivity;
import prilatia.net.optixapp.feed.ui.FeedLikeActivity;
import prilatia.net.optixapp.feed.ui.LocationSelectionActivity;
import prilatia.net.optixapp.homepage.ui.HomepageFragment;
import prilatia.net.optixapp.login.LoginContainerEmailActivity;
import prilatia.net.optixapp.login.SearchVenueActivity;
import prilatia.net.optixapp.login.VenueListActivity;
import prilatia.net.optixapp.menu.MenuFragment;
import prilatia.net.optixapp.notifications.NotificationBookingExtendService;
import prilatia.net.optixapp.notifications.NotificationCheckInService;
import prilatia.net.optixapp.notifications.NotificationHandlerService;
import prilatia.net.optixapp.onboarding.OnboardingOverviewActivity;
import prilatia.net.optixapp.onboarding.onBoardingPayment.PlanPaymentConfirmationActivity;
import prilatia.net.optixapp.onboarding.onBoardingPlan.PlanOnboardingActivity;
import prilatia.net.optixapp.onboarding.onBoardingUserDetails.UserDetailsOnboardingActivity;
import prilatia.net.optixapp.payments.ui.AddPaymentMethodActivity;
import prilatia.net.optixapp.payments.ui.ConfirmPaymentActivity;
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity;
import prilatia.net.optixapp.payments.ui.PaymentMethodsActivity;
import prilatia.net.optixapp.services.ActiveOnBoardingCheckService;
import prilatia.net.optixapp.services.BookingService;
import prilatia.net.optixapp.services.DeviceSettingsService;
import prilatia.net.optixapp.services.EmailDeepLinkService;
import prilatia.net.optixapp.services.MyFirebaseInstanceIDService;
import prilatia.net.optixapp.services.UnverifiedPaymentService;
import prilatia.net.optixapp.teams.ui.FlexSearchActivity;
import prilatia.net.optixapp.teams.ui.TeamAddUserActivity;
import prilatia.net.optixapp.teams.ui.TeamCreateDetailActivity;
import prilatia.net.optixapp.teams.ui.TeamDirectoryActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewDetailActivity;
import prilatia.net.optixapp.teams.ui.TeamProfileActivity;
import prilatia.net.optixapp.teams.ui.TeamProfileFormActivity;
import prilatia.net.optixapp.user.survey.NPSActivityDelegate;
import prilatia.net.optixapp.user.ui.MyPrivateDetailActivity;
import prilatia.net.optixapp.user.ui.MyProfileActivity;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.WorkspacesFilterSyncService;
import prilatia.net.optixapp.venue.WorkspacesSyncService;
import prilatia.net.optixapp.venue.feedback.ReportFeedbackSummaryActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationProfileActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionFragment;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionMapFragment;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

  /**
   * A provision method returns the graph's binding for its type, so code holding the component can
   * reach it without an inject method of its own; if the binding is scoped, every call returns the
   * same object.
   */
  Retrofit retrofit();

  /**
   * A null from the PrilatiaApplication provider method ends in NullPointerException rather than a
   * null result, as the provider factories check for it.
   */
  PrilatiaApplication app();

  VenueRepository venueRepository();

  /**
   * Exposes the graph's Gson binding, the same type the beacons repository provider receives, to
   * code that needs JSON handling outside an injected class.
   */
  Gson gson();

  /**
   * OptixDb and PersistenceUtil are exposed directly, so code without its own inject method can
   * still reach the database wrapper and the persistence helper from the graph.
   */
  OptixDb optixDb();

  PersistenceUtil persistenceUtil();

  /**
   * ConnectRepository is also exposed as a provision method, so non-injected code can obtain the
   * repository the Connect screens use.
   */
  ConnectRepository connectRepository();

  void inject(PrilatiaApplication prilatiaApplication);

  void inject(GenericActivity genericActivity);

  void inject(HomeActivity homeActivity);

  void inject(MainActivity mainActivity);

  /**
   * Booking screens each get a separate method, since a single method per shared base type would
   * skip the fields each screen declares itself.
   */
  void inject(BookingEditActivity bookingEditActivity);

  void inject(BookingSchedulerActivity bookingSchedulerActivity);

  void inject(MyRoomBookingsActivity roomsActivity);

  void inject(PlanSelectionActivity planSelectionActivity);

  void inject(RoomBookingDetailActivity roomBookingDetailActivity);

  void inject(RoomDetailsActivity roomDetailsActivity);

  void inject(RoomBookingConfirmationActivity confirmationActivity);

  void inject(AddressSearchActivity addressSearchActivity);

  void inject(LoginEmailActivity loginEmailActivity);

  void inject(LoginMethodSelectionActivity loginMethodSelectionActivity);

  void inject(LoginOnboardingActivity loginOnboardingActivity);

  void inject(LoginPasswordActivity loginPasswordActivity);

  void inject(SettingsActivity settingsActivity);

  void inject(OnboardingActivity prilatiaLoginActivity);

  void inject(ScheduleConfirmationActivity scheduleConfirmationActivity);

  /**
   * Android creates services and broadcast receivers itself, so their injected fields stay unset
   * until inject is called on the instance.
   */
  void inject(GPSService service);

  void inject(GeoFenceTransitionsIntentReceiver geoReceiver);

  void inject(BeaconsMonitoringAlarm beaconsMonitoringAlarm);

  void inject(BeaconsMonitoringService beaconsMonitoringService);

  void inject(BeaconsRangingService beaconsRangingService);

  void inject(ReportingService reportingService);

  void inject(WifiService wifiService);

  /**
   * Beacon setup, listing, testing and status screens are injected from the same graph as the
   * beacon services above, so they can share any scoped bindings.
   */
  void inject(BeaconsEditActivity beaconsEditActivity);

  void inject(BeaconsListActivity beaconsListActivity);

  void inject(BeaconsSetupActivity monitoringActivity);

  void inject(BeaconsTestingActivity beaconsTestingActivity);

  void inject(PresenceStatusActivity presenceSetUpActivity);

  void inject(ActiveBookingActivity activeBookingActivity);

  /**
   * Dialog and list fragments are injected the same way as activities; a fragment reads nothing
   * from this graph until its inject call has run.
   */
  void inject(ExtendBookingDialogFragment extendBookingDialogFragment);

  void inject(MultiDeskBookingConfirmationActivity multiDeskBookingConfirmationActivity);

  void inject(MultiDeskSelectionActivity multiDeskSelectionActivity);

  void inject(SingleDeskBookingConfirmationActivity singleDeskBookingConfirmationActivity);

  void inject(BookingCapacityFilterFragment bookingCapacityFilterFragment);

  void inject(BookingMoreFilterFragment bookingMoreFilterFragment);

  void inject(BookingTimeFilterFragment bookingTimeFilterFragment);

  void inject(ResourceListingFragment resourceListingFragment);

  void inject(UserProfileViewActivity userProfileViewActivity);

  /**
   * Directory filter fragments and ConnectFragment each need their own method because the
   * parameter type must match the concrete class exactly.
   */
  void inject(PresenceFilterFragment presenceFilterFragment);

  void inject(SkillsFilterFragment skillsFilterFragment);

  void inject(ConnectFragment connectFragment);

  void inject(FeedFragment feedFragment);

  void inject(FeedDetailSetUpService feedDetailSetUpService);

  void inject(CreatePostActivity createPostActivity);

  void inject(FeedDetailActivity feedDetailActivity);

  void inject(FeedLikeActivity feedLikeActivity);

  void inject(LocationSelectionActivity locationSelectionActivity);

  /**
   * For HomepageFragment the work is done by HomepageFragment_MembersInjector, which fills
   * beaconsRepo, bookingRepo, venueRepo and userRepo, in that order.
   */
  void inject(HomepageFragment homepageFragment);

  void inject(LoginContainerEmailActivity loginContainerEmailActivity);

  void inject(SearchVenueActivity searchVenueActivity);

  void inject(VenueListActivity venueList);

  void inject(MenuFragment menuFragment);

  /**
   * Notification services are created by the platform, like the other services, and each must be
   * injected before it uses its repositories.
   */
  void inject(NotificationBookingExtendService notificationBookingExtendService);

  void inject(NotificationCheckInService notificationCheckInService);

  void inject(NotificationHandlerService notificationHandlerService);

  /**
   * The onboarding flow screens, the overview and the plan, payment and user-details steps, each
   * have their own entry point.
   */
  void inject(OnboardingOverviewActivity onboardingOverviewActivity);

  void inject(PlanPaymentConfirmationActivity planPaymentConfirmationActivity);

  void inject(PlanOnboardingActivity planOnboardingActivity);

  void inject(UserDetailsOnboardingActivity userDetailsOnboardingActivity);

  void inject(AddPaymentMethodActivity addPaymentMethodActivity);

  void inject(ConfirmPaymentActivity confirmPaymentActivity);

  /**
   * MainPaymentMethodsActivity and PaymentMethodsActivity have separate methods; even if one
   * extended the other, each would still need its own method to have its own fields filled.
   */
  void inject(MainPaymentMethodsActivity paymentMethodsActivity);

  void inject(PaymentMethodsActivity planPaymentMethodsActivity);

  /**
   * Background services in the services package follow the same rule: each instance is filled only
   * when inject is called with it.
   */
  void inject(ActiveOnBoardingCheckService activeOnBoardingCheckService);

  void inject(BookingService bookingService);

  void inject(DeviceSettingsService deviceSettingsService);

  void inject(EmailDeepLinkService emailDeviceLinkService);

  void inject(MyFirebaseInstanceIDService myFirebaseInstanceIDService);

  void inject(UnverifiedPaymentService unverifiedPaymentService);

  void inject(FlexSearchActivity flexSearchActivity);

  void inject(TeamAddUserActivity teamAddUserActivity);

  void inject(TeamCreateDetailActivity teamCreateDetailActivity);

  void inject(TeamDirectoryActivity teamsDirectoryActivity);

  void inject(TeamOverviewActivity teamOverviewActivity);

  void inject(TeamOverviewDetailActivity teamOverviewDetailActivity);

  void inject(TeamProfileActivity teamProfileActivity);

  void inject(TeamProfileFormActivity teamProfileFormActivity);

  void inject(NPSActivityDelegate npsActivityDelegate);

  void inject(MyPrivateDetailActivity myPrivateDetailActivity);

  void inject(MyProfileActivity myProfileActivity);

  /**
   * The workspace sync services are injected like the other services, and only after injection can
   * they reach the repositories in the graph.
   */
  void inject(WorkspacesFilterSyncService workspacesFilterSyncService);

  void inject(WorkspacesSyncService workspacesSyncService);

  void inject(ReportFeedbackSummaryActivity reportFeedbackSummaryActivity);

  /**
   * The venue location profile and selection screens, including the list and map fragments, each
   * have an exact-type method.
   */
  void inject(VenueLocationProfileActivity venueLocationProfileActivity);

  void inject(VenueLocationSelectionActivity venueLocationSelectionActivity);

  void inject(VenueLocationSelectionFragment venueLocationSelectionFragment);

  void inject(VenueLocationSelectionMapFragment venueLocationSelectionMapFragment);
}
