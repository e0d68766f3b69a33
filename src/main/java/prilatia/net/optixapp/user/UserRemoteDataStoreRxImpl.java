/*
 * Turns callback-based user and auth service calls into RxJava Flowables. Each working method
 * wraps one service call in Flowable.create. On subscription it builds a callback and starts the
 * request. The success callback becomes onNext then onComplete, and the failure callback becomes
 * onError with a VolleyNetworkException that carries the service's code, message and detail. The
 * two injected services are the only state. A request starts only when a returned Flowable is
 * subscribed, and it starts once for each subscription.
 */
package prilatia.net.optixapp.user;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.CustomProperty;
import prilatia.net.optixapp.dataModels.CustomPropertySimple;
import prilatia.net.optixapp.dataModels.DeviceInformation;
import prilatia.net.optixapp.dataModels.Member;
import prilatia.net.optixapp.dataModels.NotificationSettingItem;
import prilatia.net.optixapp.dataModels.NotificationSettings;
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.dataModels.UserStatus;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.login.model.LoginUserStatus;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.teams.model.Skill;
import prilatia.net.optixapp.user.model.CheckIn;
import prilatia.net.optixapp.user.model.TimelineItem;
import prilatia.net.optixapp.user.model.UserNotification;
import prilatia.net.optixapp.user.survey.SurveyQuestion;
import prilatia.net.optixapp.utilities.Optional;

/**
 * None of these Flowables sets a scheduler, so items arrive on whatever thread the service uses
 * for its callbacks. Threading is left to the caller's subscribeOn and observeOn.
 */
final class UserRemoteDataStoreRxImpl implements UserRemoteDataStore {
  /**
   * Serves workspace favorites, user status and search by email, public user detail and member
   * updates.
   */
  private final APIUserService apiUserService;
  /**
   * Serves profile and extended-profile edits, social login, notification settings and profile
   * picture uploads.
   */
  private final APIAuthService apiAuthService;

  UserRemoteDataStoreRxImpl(APIUserService apiUserService, APIAuthService apiAuthService) {
    this.apiUserService = apiUserService;
    this.apiAuthService = apiAuthService;
  }

  /**
   * Emits the server's favorite list once and then completes. The subscribe body runs again for
   * each subscriber, so two subscribers send two requests. BUFFER holds the single list until
   * downstream requests it, so a subscriber that requests late still receives it.
   */
  @NonNull @Override public Flowable<List<Workspace>> favoriteWorkspaces() {
    return Flowable.create(new FlowableOnSubscribe<List<Workspace>>() {
      @Override public void subscribe(final FlowableEmitter<List<Workspace>> e) throws Exception {
        APIUserService.APIUserService_GetFavouriteWorkspace callback = new APIUserService.APIUserService_GetFavouriteWorkspace() {
          @Override public void apiUserService_GetFavouriteWorkspaceSuccess(ArrayList<Workspace> workspaces) {
            // A cancelled subscription does not abort the request. The check only keeps the result
            // from reaching a subscriber that has gone away.
            if(!e.isCancelled()) {
              e.onNext(workspaces);
              e.onComplete();
            }
          }

          // The code, message and detail are passed into the exception as received. No retry or
          // fallback is attempted here.
          @Override public void apiUserService_GetFavouriteWorkspaceFailed(int code, String message, String detail) {
            if(!e.isCancelled()) {
              e.onError(new VolleyNetworkException(code, message, detail));
              // Once onError has been signalled the emitter drops any later terminal event, so
              // subscribers never see this onComplete.
              e.onComplete();
            }
          }
        };
        // The request is made inside subscribe, so calling favoriteWorkspaces() alone sends
        // nothing.
        apiUserService.getFavouriteWorkspaces(callback);
      }
    }, BackpressureStrategy.BUFFER);
  }

  /**
   * Only the workspace's wsId is sent, and the Workspace object is not changed here, so its
   * isFavorite flag and any cached list are for the caller to update. Success emits TRUE. A
   * refusal from the server arrives as an error and never as FALSE.
   */
  @NonNull @Override public Flowable<Boolean> favoriteWorkspace(@NonNull final Workspace workspace) {
    return Flowable.create(new FlowableOnSubscribe<Boolean>() {
      @Override public void subscribe(final FlowableEmitter<Boolean> e) throws Exception {
        APIUserService.APIUserService_AddFavouriteWorkspace callback = new APIUserService.APIUserService_AddFavouriteWorkspace() {
          @Override public void apiUserService_AddFavouriteWorkspaceSuccess() {
            if(!e.isCancelled()) {
              e.onNext(Boolean.TRUE);
              e.onComplete();
            }
          }

          @Override public void apiUserService_AddFavouriteWorkspaceFailed(int code, String message, String detail) {
            if(!e.isCancelled()) {
              e.onError(new VolleyNetworkException(code, message, detail));
              e.onComplete();
            }
          }
        };
        apiUserService.addFavouriteWorkspace(workspace.wsId, callback);
      }
    }, BackpressureStrategy.BUFFER);
  }

  /**
   * Works like favoriteWorkspace but uses the delete call and its callback type, with the same
   * TRUE-or-error outcome.
   */
  @Override public Flowable<Boolean> unfavoriteWorkspace(final Workspace workspace) {
    return Flowable.create(new FlowableOnSubscribe<Boolean>() {
      @Override public void subscribe(final FlowableEmitter<Boolean> e) throws Exception {
        APIUserService.APIUserService_DeleteFavouriteWorkspace callback = new APIUserService.APIUserService_DeleteFavouriteWorkspace() {
          @Override public void apiUserService_DeleteFavouriteWorkspaceSuccess() {
            if(!e.isCancelled()) {
              e.onNext(Boolean.TRUE);
              e.onComplete();
            }
          }

          @Override public void apiUserService_DeleteFavouriteWorkspaceFailed(int code, String message, String detail) {
            if(!e.isCancelled()) {
              e.onError(new VolleyNetworkException(code, message, detail));
              e.onComplete();
            }
          }
        };
        apiUserService.deleteFavouriteWorkspace(workspace.wsId, callback);
      }
    }, BackpressureStrategy.BUFFER);
  }

  @Override public Single<Boolean> updateDeviceInformation(DeviceInformation information) {
    throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
  }

  @Override public Maybe<SurveyQuestion> obtainSurveyQuestion() {
    throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
  }

  @Override public Single<Boolean> answerSurveyQuestion(SurveyQuestion question, String answer1,
      String answer2, boolean declined) {
    throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
  }

  @NotNull @Override public Single<CheckIn> checkIn(int locationId) {
    throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
  }

  @NotNull @Override public Single<CheckIn> checkOut(int locationId) {
    throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
  }

  @NotNull @Override public Single<CheckIn> checkInStatus(int locationId) {
    throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
  }

  @NotNull @Override public Single<List<TimelineItem>> timelineItems() {
    throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
  }

  @NotNull @Override public Single<UserNotification> getUserUpdates(@NotNull String deviceId) {
    throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
  }

  @NotNull @Override public Single<Organization> getOrganization(@NotNull String teamId) {
    throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
  }

  /**
   * Writes the server's UserStatus into the caller's loginUserStatus and emits that same instance.
   * The caller's object is therefore changed in place as soon as the response arrives, before any
   * downstream operator runs.
   */
  @NotNull @Override
  public Flowable<LoginUserStatus> getUserStatusByEmail(@NonNull final LoginUserStatus loginUserStatus, @NotNull final String email) {
    return Flowable.create(new FlowableOnSubscribe<LoginUserStatus>() {
      @Override public void subscribe(final FlowableEmitter<LoginUserStatus> e) throws Exception {
        APIUserService.APIUserService_GetUserStatusByEmail callback = new APIUserService.APIUserService_GetUserStatusByEmail() {
          @Override public void apiUserService_GetUserStatusByEmailSuccess(UserStatus userStatus) {
            if(!e.isCancelled()) {
              // The write sits inside the cancellation check, so a cancelled subscription leaves
              // loginUserStatus unchanged.
              loginUserStatus.setUserStatus(userStatus);
              e.onNext(loginUserStatus);
              e.onComplete();
            }
          }

          @Override public void apiUserService_GetUserStatusByEmailFailed(int code, String message, String detail) {
            if(!e.isCancelled()) {
              e.onError(new VolleyNetworkException(code, message, detail));
              e.onComplete();
            }
          }
        };
        apiUserService.getUserStatusByEmail(email, callback);
      }
    }, BackpressureStrategy.BUFFER);
  }

  /**
   * Searches users by email and keeps at most one match. The match's email is replaced with the
   * queried address before it is set on loginUserStatus. With no match the same loginUserStatus is
   * still emitted with its user unchanged, so callers must inspect the user; no error is raised.
   */
  @NotNull @Override public Flowable<LoginUserStatus> getUserByEmail(@NonNull final LoginUserStatus loginUserStatus, @NotNull final String email) {
    return Flowable.create(new FlowableOnSubscribe<LoginUserStatus>() {
      @Override public void subscribe(final FlowableEmitter<LoginUserStatus> e) throws Exception {
        APIUserService.APIUserService_SearchUsers callback = new APIUserService.APIUserService_SearchUsers() {
          @Override public void apiUserService_SearchUsersSuccess(ArrayList<User> users) {
            if(!e.isCancelled()) {
              // Example: three results attach only users.get(0). Zero results skip straight to
              // onNext.
              if(users.size() > 0) {
                User user = users.get(0);
                user.email = email;
                loginUserStatus.setUser(user);
              }
              e.onNext(loginUserStatus);
              e.onComplete();
            }
          }

          @Override public void apiUserService_SearchUsersFailed(int code, String message, String detail) {
            if(!e.isCancelled()) {
              e.onError(new VolleyNetworkException(code, message, detail));
              e.onComplete();
            }
          }
        };
        apiUserService.searchUserByEmail(email, callback);
      }
    }, BackpressureStrategy.BUFFER);
  }

  /**
   * Fetches the public detail for userId through the invoice-detail callback type and emits the
   * UserDetail that the callback hands back.
   */
  @NotNull @Override public Flowable<UserDetail> getUserDetail(@NonNull final int userId) {
    return Flowable.create(new FlowableOnSubscribe<UserDetail>() {
      @Override public void subscribe(final FlowableEmitter<UserDetail> e) throws Exception {
        APIUserService.APIUserService_GetPublicUserInvoiceDetail callback = new APIUserService.APIUserService_GetPublicUserInvoiceDetail() {
          @Override public void apiUserService_GetPublicUserInvoiceDetailSuccess(UserDetail userDetail) {
            if(!e.isCancelled()) {
              e.onNext(userDetail);
              e.onComplete();
            }
          }

          @Override public void apiUserService_GetPublicUserInvoiceDetailFailed(int code, String message, String detail) {
            if(!e.isCancelled()) {
              e.onError(new VolleyNetworkException(code, message, detail));
              e.onComplete();
            }
          }
        };
        apiUserService.getPublicUserDetail(userId, callback);
      }
    }, BackpressureStrategy.BUFFER);
  }

  /**
   * All six fields go to the auth service in the order given. Success emits true but carries no
   * updated user, so a caller that needs the stored values has to fetch them again.
   */
  @NotNull @Override
  public Flowable<Boolean> updateUserInfo(@NonNull final String firstName, @NonNull final String lastName, @NonNull final String city, @NonNull final String phone,
      @NonNull final String company, @NonNull final String title) {
    return Flowable.create(new FlowableOnSubscribe<Boolean>() {
      @Override public void subscribe(final FlowableEmitter<Boolean> e) throws Exception {
        APIAuthService.APIAuthService_UpdateUserInfo callback = new APIAuthService.APIAuthService_UpdateUserInfo() {
          @Override public void apiAuthService_UpdateUserInfoSuccess() {
            if(!e.isCancelled()) {
              e.onNext(true);
              e.onComplete();
            }
          }

          @Override public void apiAuthService_UpdateUserInfoFailed(int code, String message, String detail) {
            if(!e.isCancelled()) {
              e.onError(new VolleyNetworkException(code, message, detail));
              e.onComplete();
            }
          }
        };
        apiAuthService.updateUserInfo(firstName, lastName, city, phone, company, title, callback);
      }
    }, BackpressureStrategy.BUFFER);
  }

  /**
   * Passes the social login info to the auth service and emits the User from its login success
   * callback once.
   */
  @NotNull @Override public Flowable<User> loginWithSocial(final SocialLoginUserInfo loginUserStatus) {
    return Flowable.create(new FlowableOnSubscribe<User>() {
      @Override public void subscribe(final FlowableEmitter<User> e) throws Exception {
        APIAuthService.APIAuthService_Login callback = new APIAuthService.APIAuthService_Login() {

          @Override public void apiAuthService_LoginSuccess(User user) {
            if(!e.isCancelled()) {
              e.onNext(user);
              e.onComplete();
            }
          }

          @Override public void apiAuthService_LoginFailed(int code, String message, String detail) {
            if(!e.isCancelled()) {
              e.onError(new VolleyNetworkException(code, message, detail));
              e.onComplete();
            }
          }
        };
        apiAuthService.loginWithSocial(loginUserStatus, callback);
      }
    }, BackpressureStrategy.BUFFER);
  }

  @NotNull @Override public Flowable<Member> getMember(int memberId, boolean includeFullInfo) {
    return null;
  }

  /**
   * The three flag ints are forwarded as given with no range check here. The emitted Member is the
   * one the server returns, not one built from these arguments.
   */
  @NotNull @Override
  public Flowable<Member> updateMember(final int memberId, final int memberStatus, final int anonymousTracking, final int listOnDirectory) {
    return Flowable.create(new FlowableOnSubscribe<Member>() {
      @Override public void subscribe(final FlowableEmitter<Member> e) throws Exception {
        APIUserService.APIUserService_UpdateMember callback = new APIUserService.APIUserService_UpdateMember() {
          @Override public void apiUserService_UpdateMemberSuccess(Member member) {
            if(!e.isCancelled()) {
              e.onNext(member);
              e.onComplete();
            }
          }

          @Override public void apiUserService_UpdateMemberFailed(int code, String message, String detail) {
            if(!e.isCancelled()) {
              e.onError(new VolleyNetworkException(code, message, detail));
              e.onComplete();
            }
          }
        };
        apiUserService.updateMember(memberId, memberStatus, anonymousTracking, listOnDirectory, callback);
      }
    }, BackpressureStrategy.BUFFER);
  }

  /**
   * Emits the settings object from the success callback once. Nothing is kept between calls, so
   * each subscription fetches the settings again.
   */
  @NotNull @Override public Flowable<NotificationSettings> getNotificationSettings() {
    return Flowable.create(new FlowableOnSubscribe<NotificationSettings>() {
      @Override public void subscribe(final FlowableEmitter<NotificationSettings> e) throws Exception {
        APIAuthService.APIAuthService_GetNotificationSettings callback = new APIAuthService.APIAuthService_GetNotificationSettings() {
          @Override public void apiAuthService_GetNotificationSettingsSuccess(NotificationSettings notificationSettings) {
            if(!e.isCancelled()) {
              e.onNext(notificationSettings);
              e.onComplete();
            }
          }

          @Override public void apiAuthService_GetNotificationSettingsFailed(int code, String message, String detail) {
            if(!e.isCancelled()) {
              e.onError(new VolleyNetworkException(code, message, detail));
              e.onComplete();
            }
          }
        };
        apiAuthService.getNotificationSettings(callback);
      }
    }, BackpressureStrategy.BUFFER);
  }

  /**
   * Emits the notification type id reported by the success callback rather than the argument, so a
   * subscriber sees which setting the service confirmed. The failure callback's id is dropped, and
   * only code, message and detail reach the exception.
   */
  @NotNull @Override public Flowable<Integer> updateNotificationSettings(final int notificationTypeID, @NotNull final NotificationSettingItem.NotificationStatus status) {
    return Flowable.create(new FlowableOnSubscribe<Integer>() {
      @Override public void subscribe(final FlowableEmitter<Integer> e) throws Exception {
        APIAuthService.APIAuthService_SetNotificationSetting callback = new APIAuthService.APIAuthService_SetNotificationSetting() {
          @Override public void apiAuthService_SetNotificationSettingSuccess(int notificationTypeId) {
            if(!e.isCancelled()) {
              e.onNext(notificationTypeId);
              e.onComplete();
            }
          }

          @Override public void apiAuthService_SetNotificationSettingFailed(int notificationTypeId, int code, String message, String detail) {
            if(!e.isCancelled()) {
              e.onError(new VolleyNetworkException(code, message, detail));
              e.onComplete();
            }
          }
        };
        apiAuthService.setNotificationSettings(notificationTypeID, status, callback);
      }
    }, BackpressureStrategy.BUFFER);
  }

  /**
   * Sends the whole UserDetail in one call. Success carries no data, so true is emitted.
   */
  @NotNull @Override public Flowable<Boolean> updateExtendedUserProfile(final UserDetail userDetail) {
    return Flowable.create(new FlowableOnSubscribe<Boolean>() {
      @Override public void subscribe(final FlowableEmitter<Boolean> e) throws Exception {
        APIAuthService.APIAuthService_UpdateExtendedProfile callback = new APIAuthService.APIAuthService_UpdateExtendedProfile() {
          @Override public void apiAuthService_UpdateExtendedProfileSuccess() {
            if(!e.isCancelled()) {
              e.onNext(true);
              e.onComplete();
            }
          }

          @Override public void apiAuthService_UpdateExtendedProfileFailed(int code, String message, String detail) {
            if(!e.isCancelled()) {
              e.onError(new VolleyNetworkException(code, message, detail));
              e.onComplete();
            }
          }
        };
        apiAuthService.updateExtendedUserProfile(userDetail, callback);
      }
    }, BackpressureStrategy.BUFFER);
  }

  /**
   * The bitmap is handed to the service as given, with no scaling or compression here. The emitted
   * true only reports that the upload callback succeeded.
   */
  @NonNull @Override public Flowable<Boolean> setProfilePic(final Bitmap createdBitmap) {
    return Flowable.create(new FlowableOnSubscribe<Boolean>() {
      @Override public void subscribe(final FlowableEmitter<Boolean> e) throws Exception {
        APIAuthService.APIAuthService_SetProfilePic callback = new APIAuthService.APIAuthService_SetProfilePic() {
          @Override public void apiAuthService_SetProfilePicSuccess() {
            if(!e.isCancelled()) {
              e.onNext(true);
              e.onComplete();
            }
          }

          @Override public void apiAuthService_SetProfilePicFailed(int code, String message, String detail) {
            if(!e.isCancelled()) {
              e.onError(new VolleyNetworkException(code, message, detail));
              e.onComplete();
            }
          }
        };
        apiAuthService.setProfilePic(createdBitmap, callback);
      }
    }, BackpressureStrategy.BUFFER);
  }

  @NotNull @Override public Single<List<CustomProperty>> getCustomProperties(int venueId, @NotNull String referenceType, int referenceId, boolean isPublic, @Nullable Boolean isRequired) {
    return null;
  }

  @NotNull @Override public Single<Boolean> setCustomProperties(int propertyId, int referenceId, ArrayList<Integer> propertyOptionId, ArrayList<String> valueList) {
    return null;
  }

  @NotNull @Override public Single<Optional<List<CustomPropertySimple>>> getSimpleCustomProperties(int venueId, @NotNull String referenceType, int referenceId, boolean isPublic) {
    return null;
  }

  @NotNull @Override public Single<List<Skill>> searchUserSkills(@NotNull String search, boolean addSearch) {
    return null;
  }
}
