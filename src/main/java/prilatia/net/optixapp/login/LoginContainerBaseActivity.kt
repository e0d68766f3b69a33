/*
 * Decides which login screen comes next for a user whose status has been looked up, and navigates
 * there or hands control back to the subclass. The target screen comes from LoginFlowUtil, using
 * the device's Specialities, the user's status, the current venue from APIVenueService and whether
 * this is the container app. Some branches hide the loading screen and open a page through
 * OptixNavUtils. Others leave the loading screen up and call one of the two abstract hooks, so
 * subclasses must implement loginWithSocial and getOnBoardingExtraAssets.
 */
package prilatia.net.optixapp.login

import android.widget.Toast
import prilatia.net.optixapp.R
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.activities.login.LoginBaseActivity
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo
import prilatia.net.optixapp.login.LoginFlowUtil.getNextLoginPageFlow
import prilatia.net.optixapp.login.LoginFlowUtil.isSsoSignOn
import prilatia.net.optixapp.login.model.LoginUserStatus
import prilatia.net.optixapp.utilities.OptixNavUtils

abstract class LoginContainerBaseActivity : LoginBaseActivity() {

    /**
     * Show the next login flow screen for the user
     */
    fun showNextLoginFlow(loginUserStatus: LoginUserStatus?, email: String, socialUserInfo: SocialLoginUserInfo?, isLoggedIn: Boolean, containerApp:Boolean) {
        // A null status makes the whole call a no-op.
        if (loginUserStatus == null) return

        val specialities = Specialities.with(this)
        // The when below has no else branch, so any value other than the five listed constants
        // leads to no navigation at all.
        val screen = getNextLoginPageFlow(specialities, loginUserStatus.userStatus, APIVenueService.venue, containerApp)

        when (screen) {

            LoginFlowUtil.SHOW_NO_ACCESS_MESSAGE -> {
                Toast.makeText(this, getString(R.string.loginEmailActivity_no_member_request), Toast.LENGTH_LONG).show()
                hideLoadingScreen(false)
            }

            LoginFlowUtil.SHOW_REQUEST_ACCESS_PAGE -> {
                hideLoadingScreen(false)
                // The first and last name are pre-filled only when a social profile is present;
                // otherwise the request page gets nulls.
                if (socialUserInfo == null) {
                    OptixNavUtils.Login.showRequestAccessPage(this, email, null, null)
                } else {
                    OptixNavUtils.Login.showRequestAccessPage(this, email, socialUserInfo.firstname, socialUserInfo.lastname)
                }
            }

            LoginFlowUtil.SHOW_CREATE_NEW_USER_PAGE -> {
                hideLoadingScreen(false)
                // If the status has no user object, the loading screen is hidden but no page is
                // opened.
                loginUserStatus.user?.let {
                    // A venue with SSO sign-on in the container app, without social info, goes to
                    // the login method picker instead of onboarding.
                    if (isSsoSignOn(APIVenueService.venue) && socialUserInfo == null && containerApp) {
                        OptixNavUtils.Login.showContainerAppLoginMethodSelectionScreen(this, email, it)
                    } else {
                        // Social names overwrite the user's own names before onboarding, so the
                        // form starts with the provider's values.
                        if (socialUserInfo != null) {
                            it.firstname = socialUserInfo.firstname
                            it.lastname = socialUserInfo.lastname
                        }
                        OptixNavUtils.Login.showLoginOnboardingPage(this, it)
                    }
                }
            }

            LoginFlowUtil.SHOW_PASSWORD_PAGE -> {
                // already logged in: skip the social login call
                if (isLoggedIn) {
                    getOnBoardingExtraAssets()
                } else if (socialUserInfo == null ) {
                    hideLoadingScreen(false)
                    OptixNavUtils.Login.showPasswordInputPage(this, email)
                } else {
                    // The loading screen stays visible here; the subclass's social login continues
                    // the flow.
                    loginWithSocial()
                }
            }

            LoginFlowUtil.SHOW_SSO_SELECTION_PAGE -> {
                // already logged in: skip the social login call
                if (isLoggedIn) {
                    getOnBoardingExtraAssets()
                } else if (socialUserInfo == null ) {
                    hideLoadingScreen(false)
                    // No user is known on this path, so the picker gets null.
                    OptixNavUtils.Login.showContainerAppLoginMethodSelectionScreen(this, email, null)
                } else {
                    loginWithSocial()
                }
            }
        }
    }

    /**
     * Called when a social profile exists but the user is not yet logged in.
     */
    abstract fun loginWithSocial()
    /**
     * Called instead of navigating when the user is already logged in.
     */
    abstract fun getOnBoardingExtraAssets()
}
