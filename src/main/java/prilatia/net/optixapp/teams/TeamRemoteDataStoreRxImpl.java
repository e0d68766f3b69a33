/*
 * Adapts the callback-based user, team and invoicing API services to RxJava streams for team data:
 * listing a user's organizations, reading a team's cards, plans and members, and creating,
 * updating and deleting teams, setting logos and changing membership and admin roles. Each
 * Flowable-returning method wraps one service call in Flowable.create, so no request is sent until
 * subscription and every new subscription sends a fresh request. A per-subscription anonymous
 * listener turns the service's success callback into one onNext followed by onComplete, and its
 * failure callback into an error carrying a VolleyNetworkException. The three injected services
 * are the only state, shared by all calls.
 */
package prilatia.net.optixapp.teams;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import prilatia.net.optixapp.api.APIInvoicingService;
import prilatia.net.optixapp.api.APITeamService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.Participant;
import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.teams.model.Specialty;

/**
 * Package-private and final, so it can only be constructed inside this package and cannot be
 * subclassed; other code reaches it through the TeamRemoteDataStore interface.
 */
final class TeamRemoteDataStoreRxImpl implements TeamRemoteDataStore {

    /**
     * Used only by getUserOrganizations.
     */
    private final APIUserService apiUserService;
    /**
     * Backs every team operation: update, delete, add, logo, plans, members and admin changes.
     */
    private final APITeamService apiTeamService;
    /**
     * Used only by getCardsForOrganization.
     */
    private final APIInvoicingService apiInvoiceService;

    /**
     * No null checks are done here; a null service only shows up when a stream that uses it is
     * subscribed, where the NullPointerException thrown inside subscribe is caught by
     * Flowable.create and delivered to the subscriber as onError.
     */
    TeamRemoteDataStoreRxImpl(final APIUserService apiUserService,
                              final APITeamService apiTeamService,
                              final APIInvoicingService apiInvoiceService) {
        this.apiUserService = apiUserService;
        this.apiTeamService = apiTeamService;
        this.apiInvoiceService = apiInvoiceService;
    }

    /**
     * Emits the organizations list once and completes; onlyAdmin is handed to the user service
     * unchanged, and this class applies no filtering of its own.
     */
    @NonNull
    @Override
    public Flowable<List<Organization>> getUserOrganizations(boolean onlyAdmin) {
        // BUFFER queues the single list if the subscriber has not yet requested items, so a
        // response that arrives before request() is held rather than dropped.
        return Flowable.create(new FlowableOnSubscribe<List<Organization>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Organization>> e) throws Exception {
                // The listener is built inside subscribe, so each subscription gets its own
                // listener bound to its own emitter and two parallel subscriptions never share
                // callbacks.
                final APIUserService.APIUserService_GetUserOrganizations apiUserService_GetUserOrganizations
                        = new APIUserService.APIUserService_GetUserOrganizations() {
                    @Override
                    public void apiUserService_GetUserOrganizationsSuccess(ArrayList<Organization> workspaces) {
                        // Once the subscriber has cancelled, a late response is discarded silently
                        // instead of being pushed downstream.
                        if (!e.isCancelled()) {
                            // RxJava 2 emitters refuse null, so a null list from the service
                            // reaches the subscriber as a NullPointerException error rather than
                            // as an item.
                            e.onNext(workspaces);
                            // Completing right after the one item makes the Flowable act as a
                            // one-shot request, so operators such as firstOrError or toList see
                            // exactly one value.
                            e.onComplete();
                        }

                    }

                    @Override
                    public void apiUserService_GetUserOrganizationsFailed(int statusCode, String message, String stringResponse) {
                        if (!e.isCancelled()) {
                            // The raw failure data is kept intact: for example, a call that fails
                            // with status 404 reaches the subscriber as a VolleyNetworkException
                            // holding 404, the message and the response body string.
                            e.onError(new VolleyNetworkException(statusCode, message, stringResponse));
                            e.onComplete();
                        }
                    }
                };
                // The request is fired only after the listener exists, so there is no window in
                // which the service could answer with no callback in place.
                apiUserService.getUserOrganizations(onlyAdmin, apiUserService_GetUserOrganizations);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Returns the organization's saved payment methods; organizationId is passed through without
     * any range check.
     */
    @NonNull
    @Override
    public Flowable<List<PaymentMethod>> getCardsForOrganization(final int organizationId) {
        return Flowable.create(new FlowableOnSubscribe<List<PaymentMethod>>() {
            @Override
            public void subscribe(FlowableEmitter<List<PaymentMethod>> e) throws Exception {

                // Only the payment method list from the success callback is forwarded; requestId,
                // finalBatch and autopay are not passed on to the subscriber.
                final APIInvoicingService.APIInvoicingService_GetCards apiInvoicingService_getCards =
                        new APIInvoicingService.APIInvoicingService_GetCards() {
                            @Override
                            public void apiInvoicingService_GetCardsSuccess(String requestId,
                                                                            boolean finalBatch,
                                                                            ArrayList<PaymentMethod> payment_methods,
                                                                            boolean autopay) {
                                // After the first success the emitter is completed and counts as
                                // cancelled, so this check also makes any further success callback
                                // for the same request a no-op, whatever finalBatch says.
                                if (!e.isCancelled()) {
                                    e.onNext(payment_methods);
                                    e.onComplete();
                                }
                            }

                            @Override
                            public void apiInvoicingService_GetCardsFailed(String requestId,
                                                                           int statusCode,
                                                                           String message,
                                                                           String response) {
                                if (!e.isCancelled()) {
                                    e.onError(new VolleyNetworkException(statusCode, message, response));
                                    e.onComplete();
                                }
                            }
                        };
                // The invoicing service, not the team service, serves this lookup.
                apiInvoiceService.getCardsForOrganization(organizationId, apiInvoicingService_getCards);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Emits true once the server accepts the update; the team's fields are read when the stream is
     * subscribed, not when this method is called, so edits made to the object in between are what
     * gets sent.
     */
    @NonNull
    @Override
    public Flowable<Boolean> updateTeam(Organization team) {
       // team must be non-null by subscription time, otherwise reading its fields throws inside
       // subscribe and the stream errors.
       return Flowable.create(new FlowableOnSubscribe<Boolean>() {
           @Override
           public void subscribe(final FlowableEmitter<Boolean> e) throws Exception {
               // The success callback carries no data, so the stream's only value is the constant
               // true.
               final APITeamService.APITeamService_updateTeam apiTeamService_updateTeam = new APITeamService.APITeamService_updateTeam() {
                   @Override
                   public void apiTeamService_updateTeamSuccess() {
                       if (!e.isCancelled()) {
                           e.onNext(true);
                           e.onComplete();
                       }
                   }

                   @Override
                   public void apiTeamService_updateTeamFailed(String requestId,
                                                               int statusCode,
                                                               String message,
                                                               String response) {
                       // The requestId from the failure callback is not used; only status code,
                       // message and response go into the exception.
                       if (!e.isCancelled()) {
                           e.onError(new VolleyNetworkException(statusCode, message, response));
                           e.onComplete();
                       }
                   }
               };
               // Every editable field of the Organization is passed as a separate argument in this
               // fixed order, ending with the listener; adding a field to the update means
               // changing both this call and the service signature.
               apiTeamService.updateTeam(
                       team.organizationId,
                       team.name,
                       team.profile,
                       team.address,
                       team.address2,
                       team.city,
                       team.postcode,
                       team.country,
                       team.taxNumber,
                       team.website,
                       team.twitter,
                       team.industry,
                       team.specialties,
                       team.headquarter, apiTeamService_updateTeam);

           }
       }, BackpressureStrategy.BUFFER);
    }

    /**
     * Emits true once the team with the given id has been deleted on the server; no local state is
     * touched here.
     */
    @NonNull
    @Override
    public Flowable<Boolean> deleteTeam(final int id) {
        // Like the other wrappers, the delete request is sent again for each new subscription, so
        // subscribing twice issues two delete calls.
        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final FlowableEmitter<Boolean> e) throws Exception {
                final APITeamService.APITeamService_deleteTeam apiTeamService_deleteTeam
                        = new APITeamService.APITeamService_deleteTeam() {
                    @Override
                    public void apiTeamService_deleteTeamSuccess() {
                        if (!e.isCancelled()) {
                            e.onNext(true);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void apiTeamService_deleteTeamFailed(String requestId, int statusCode, String message, String response) {
                        // A failed delete surfaces as an error and true is never emitted, so
                        // subscribers can treat any emitted value as confirmed success.
                        if(!e.isCancelled()){
                            e.onError((new VolleyNetworkException(statusCode, message, response)));
                            e.onComplete();
                        }
                    }
                };
                apiTeamService.deleteTeam(id, apiTeamService_deleteTeam);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Creates a team with the given name and admin user and emits the Organization object that the
     * service returns for it.
     */
    @NonNull
    @Override
    public Flowable<Organization> addTeam(final String name, final User adminUser) {
        return Flowable.create(new FlowableOnSubscribe<Organization>() {
            @Override
            public void subscribe(final FlowableEmitter<Organization> e) throws Exception {
                final APITeamService.APITeamService_addTeam apiTeamService_addTeam = new APITeamService.APITeamService_addTeam() {
                    @Override
                    public void apiTeamService_addTeamSuccess(Organization newTeam) {
                        if (!e.isCancelled()) {
                            // The emitted team is whatever object the service hands to its success
                            // callback, including any fields it fills in such as the new
                            // organizationId.
                            e.onNext(newTeam);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void apiTeamService_addTeamFailed(String requestId, int statusCode, String message, String response) {
                        if (!e.isCancelled()) {
                            e.onError(new VolleyNetworkException(statusCode, message, response));
                            e.onComplete();
                        }
                    }
                };

                // name and adminUser are forwarded as given; no emptiness or null checks happen in
                // this class.
                apiTeamService.addTeam(name, adminUser, apiTeamService_addTeam);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Uploads the bitmap as the team's logo and emits the URL string the service reports for it.
     */
    @NonNull
    @Override
    public Flowable<String> setTeamLogo(final int organizationId, final Bitmap createdBitmap) {
        return Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(final FlowableEmitter<String> e) throws Exception {

                // The listener forwards only the URL on success; failure details are wrapped the
                // same way as the other calls.
                final APITeamService.APITeamService_setTeamLogo apiTeamService_setTeamLogo =
                        new APITeamService.APITeamService_setTeamLogo() {
                            @Override
                            public void apiTeamService_setTeamLogoSuccess(String url) {
                                if (!e.isCancelled()) {
                                    e.onNext(url);
                                    e.onComplete();
                                }
                            }

                            @Override
                            public void apiTeamService_setTeamLogoFailed(String requestId,
                                                                         int statusCode,
                                                                         String message,
                                                                         String response) {
                                if (!e.isCancelled()) {
                                    e.onError(new VolleyNetworkException(statusCode, message, response));
                                    e.onComplete();
                                }
                            }
                        };
                // The Bitmap reference is captured and handed to the service only at subscription
                // time, so the caller must keep it usable until the stream has been subscribed.
                apiTeamService.setTeamLogo(organizationId, createdBitmap, apiTeamService_setTeamLogo);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Emits the team's member plans as one list; the service's requestId is not exposed.
     */
    @NonNull
    @Override
    public Flowable<List<MemberPlan>> getTeamPlans(final int organisationId) {
        return Flowable.create(new FlowableOnSubscribe<List<MemberPlan>>() {
            @Override
            public void subscribe(final FlowableEmitter<List<MemberPlan>> e) throws Exception {
                final APITeamService.APITeamService_getTeamPlans apiTeamService_getTeamPlans = new APITeamService.APITeamService_getTeamPlans() {
                    // These callbacks start with an upper-case prefix, unlike most other listener
                    // methods here; the overrides must match the interface names exactly.
                    @Override
                    public void APITeamService_getTeamPlansSuccess(String requestId,
                                                                   ArrayList<MemberPlan> plans) {
                        if (!e.isCancelled()) {
                            e.onNext(plans);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void APITeamService_getTeamPlansFailed(String requestId,
                                                                  int statusCode,
                                                                  String message,
                                                                  String response) {
                        if (!e.isCancelled()) {
                            e.onError(new VolleyNetworkException(statusCode, message, response));
                            e.onComplete();
                        }
                    }
                };

                // The same organisationId captured by the method is sent for every subscription.
                apiTeamService.getTeamPlans(organisationId, apiTeamService_getTeamPlans);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Fetches the team's member users once and emits them as a single list.
     */
    @NonNull
    @Override
    public Flowable<List<User>> getTeamMember(final int organisationId) {
        return Flowable.create(new FlowableOnSubscribe<List<User>>() {
            @Override
            public void subscribe(final FlowableEmitter<List<User>> e) throws Exception {

                final APITeamService.APITeamService_getTeamMember apiTeamService_getTeamMember = new APITeamService.APITeamService_getTeamMember() {
                    @Override
                    public void apiTeamService_getTeamMemberSuccess(String requestId, ArrayList<User> users) {

                        if (!e.isCancelled()) {
                            // The whole ArrayList from the service is emitted as one item rather
                            // than one item per user.
                            e.onNext(users);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void apiTeamService_getTeamMemberFailed(String requestId, int statusCode, String message, String response) {
                        if (!e.isCancelled()) {
                            e.onError(new VolleyNetworkException(statusCode, message, response));
                            e.onComplete();
                        }
                    }
                };
                // Passing the listener as the last argument ties the response back to this
                // subscription's emitter.
                apiTeamService.getTeamMember(organisationId, apiTeamService_getTeamMember);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Adds the given participants to the team and emits true when the server confirms; no
     * per-participant result is reported.
     */
    @NonNull
    @Override
    public Flowable<Boolean> addTeamMembers(final int organisationId, final ArrayList<Participant> newParticipants) {
        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final FlowableEmitter<Boolean> e) throws Exception {

                final APITeamService.APITeamService_addTeamMember apiTeamService_addTeamMember
                        = new APITeamService.APITeamService_addTeamMember() {
                    @Override
                    public void apiTeamService_addTeamMemberSuccess() {

                        if (!e.isCancelled()) {
                            e.onNext(true);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void apiTeamService_addTeamMemberFailed(String requestId,
                                                                   int statusCode,
                                                                   String message,
                                                                   String response) {
                        if (!e.isCancelled()) {
                            e.onError(new VolleyNetworkException(statusCode, message, response));
                            e.onComplete();
                        }
                    }
                };

                // The list reference is captured rather than copied here, so changes made to it
                // before subscription are what reach the service.
                apiTeamService.addTeamMember(organisationId, newParticipants, apiTeamService_addTeamMember);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Removes a single membership identified by peopleId alone; no organization id is sent, and
     * the emitted true only signals that the call succeeded.
     */
    @NonNull
    @Override
    public Flowable<Boolean> removeTeamMembers(final int peopleId) {
        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final FlowableEmitter<Boolean> e) throws Exception {

                final APITeamService.APITeamService_removeTeamMember apiTeamService_removeTeamMember
                        = new APITeamService.APITeamService_removeTeamMember() {
                    @Override
                    public void apiTeamService_removeTeamMemberSuccess(String requestId) {

                        // requestId from the success callback is dropped; only the fact of success
                        // is emitted.
                        if (!e.isCancelled()) {
                            e.onNext(true);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void apiTeamService_removeTeamMemberFailed(String requestId,
                                                                      int statusCode,
                                                                      String message,
                                                                      String response) {
                        if (!e.isCancelled()) {
                            e.onError(new VolleyNetworkException(statusCode, message, response));
                            e.onComplete();
                        }
                    }
                };

                // The peopleId is passed straight through to the team service.
                apiTeamService.removeTeamMember(peopleId, apiTeamService_removeTeamMember);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Grants admin rights to userId within organizationId and emits true once the server confirms.
     */
    @NonNull
    @Override
    public Flowable<Boolean> setTeamAdmin(final int organizationId, final int userId) {
        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final FlowableEmitter<Boolean> e) throws Exception {
                final APITeamService.APITeamService_setTeamAdmin apiTeamService_setTeamAdmin
                        = new APITeamService.APITeamService_setTeamAdmin() {
                    @Override
                    public void APITeamService_setTeamAdminSuccess(String requestId) {
                        // The true value is emitted only if the subscriber is still active when
                        // the confirmation arrives.
                        if (!e.isCancelled()) {
                            e.onNext(true);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void APITeamService_setTeamAdminFailed(String requestId,
                                                                  int statusCode,
                                                                  String message,
                                                                  String response) {
                        if (!e.isCancelled()) {
                            e.onError(new VolleyNetworkException(statusCode, message, response));
                            e.onComplete();
                        }
                    }
                };

                // Both ids go to the service in organization-then-user order, matching the
                // parameter order of this method.
                apiTeamService.setTeamAdmin(organizationId, userId, apiTeamService_setTeamAdmin);
            }
        }, BackpressureStrategy.BUFFER);

    }

    /**
     * Removes admin rights from userId in organizationId; it follows the same emit-true-or-error
     * contract as setTeamAdmin.
     */
    @NonNull
    @Override
    public Flowable<Boolean> revokeTeamAdmin(final int organizationId, final int userId) {
        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final FlowableEmitter<Boolean> e) throws Exception {
                final APITeamService.APITeamService_revokeTeamAdmin apiTeamService_revokeTeamAdmin
                        = new APITeamService.APITeamService_revokeTeamAdmin() {
                    @Override
                    public void APITeamService_revokeTeamAdminSuccess(String requestId) {
                        // A cancelled subscriber receives nothing, although the revoke may still
                        // have taken effect on the server.
                        if (!e.isCancelled()) {
                            e.onNext(true);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void APITeamService_revokeTeamAdminFailed(String requestId,
                                                                     int statusCode,
                                                                     String message,
                                                                     String response) {
                        if (!e.isCancelled()) {
                            e.onError(new VolleyNetworkException(statusCode, message, response));
                            e.onComplete();
                        }
                    }
                };

                // As with setTeamAdmin, the organization id comes first and the user id second.
                apiTeamService.revokeTeamAdmin(organizationId, userId, apiTeamService_revokeTeamAdmin);
            }
        }, BackpressureStrategy.BUFFER);

    }

    @NotNull
    @Override
    public Single<Organization> getTeamDetail(int teamId) {
        return null;
    }

    @NotNull
    @Override
    public Single<Boolean> updateTeamMembership(int teamId, boolean listOnDirectory) {
        return null;
    }

    @NotNull
    @Override
    public Single<List<Organization>> getTeamDirectory() {
        return null;
    }

    @NotNull
    @Override
    public Single<List<Specialty>> searchTeamSpecialities(@NotNull String query) {
        return null;
    }
}
