/*
 * Declares the contract between the team detail screen's view and its view model as two nested
 * interfaces, each extending the matching Lifecycle interface. View receives things to show:
 * errors, refresh state, the team, plans, a payment method and membership privacy. ViewModel takes
 * the launching Intent, the team and the user's edits. No state or call order is fixed here;
 * implementations decide both.
 */
package prilatia.net.optixapp.teams.ui;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.teams.model.TeamMembership;
import prilatia.net.optixapp.utilities.Lifecycle;

/**
 * Interface to connect Activity (View) to ActivityViewModel (ViewModel)
 */

public interface TeamOverviewDetailLifecycle {

    /**
     * Team Overview Detail Activity View Lifecycle
     */
    interface View extends Lifecycle.View {
        /**
         * The numeric code travels alongside a separate title and message, so the view can pick
         * its presentation by code.
         */
        void showError(int errorCode, String errorTitle, String errorMessage);
        /**
         * Two independent flags: whether a refresh is under way, and whether a progress indicator
         * is shown for it.
         */
        void showRefreshing(boolean refreshStatus, boolean showProgress);
        void buildFieldFlexLayout(Organization team);
        void setUserList();
        void setTeamPlans(ArrayList<MemberPlan> plans);
        void setPaymentMethod(PaymentMethod paymentMethod);
        void teamDeleted();
        void updateTeamDetails();
        void setPrivacyDetails(TeamMembership membership);
    }

    /**
     * Team Overview Detail Activity ViewModel Lifecycle
     */
    interface ViewModel extends Lifecycle.ViewModel {
        /**
         * TeamOverviewFragment launches the detail screen with an Intent carrying "user" and
         * "team" extras.
         */
        void initState(Intent intent);
        void setTeam(Organization team);

        /**
         * Pairs with setTeam; both exchange Organization from teams.model.
         */
        Organization getTeam();

        ArrayList<User> getMembers();

        void getTeamDetail();
        void getTeamMember();

        void updateTeamMembership(boolean membership);

        void getTeamPlans();
        void getCardsForOrganization();

        void updateProfileDetail(String title, int maxNum);
        void deleteTeam();

        void updateSpecialty(ArrayList<String> selectedSpecialties);
        void setTeamLogo(Uri teamLogoCroppedImageUri);
    }
}
