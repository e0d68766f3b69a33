/*
 * Maps a user's membership status, the venue and the container flag to one of five page codes that
 * name the next login screen.
 */
package prilatia.net.optixapp.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.dataModels.UserStatus;
import prilatia.net.optixapp.dataModels.Venue;

public class LoginFlowUtil {

    public static final int SHOW_NO_ACCESS_MESSAGE = 0;
    public static final int SHOW_REQUEST_ACCESS_PAGE = 1;
    public static final int SHOW_CREATE_NEW_USER_PAGE = 2;
    public static final int SHOW_PASSWORD_PAGE = 3;
    public static final int SHOW_SSO_SELECTION_PAGE = 4;

    /**
     * Examples: a member who is not pending, at a venue with ssoSignOn true inside the container,
     * gets 4; the same user outside the container gets 3; a non-member gets 1 only with the
     * request_membership speciality, else 0.
     */
    public static int getNextLoginPageFlow(@NonNull Specialities specialities, @NonNull UserStatus loginUserStatus,
                                           @Nullable Venue venue, boolean isOptixContainer) {
        if (loginUserStatus.isValidOrganizationMember()) {
            if (loginUserStatus.isPendingOptixUser()) return SHOW_CREATE_NEW_USER_PAGE;
            else return isSsoSignOn(venue) && isOptixContainer ? SHOW_SSO_SELECTION_PAGE :
                    SHOW_PASSWORD_PAGE;
        } else {
            if (specialities.hasSpeciality("speciality.request_membership"))
                return SHOW_REQUEST_ACCESS_PAGE;
            else return SHOW_NO_ACCESS_MESSAGE;
        }
    }

    /**
     * A null venue counts as having no SSO.
     */
    public static boolean isSsoSignOn(@Nullable Venue venue) {
        return venue != null && venue.ssoSignOn;
    }
}
