package prilatia.net.optixapp.activities.more

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.api.APIUserService
import prilatia.net.optixapp.login.TermsUtil
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.PersistenceUtil

/**
 * Asks the member to agree to updated terms before going on. Agreeing is sent to the server, the
 * accepted version is stored and Home opens.
 */
class TermsUpdateActivity : GenericActivity(), APIUserService.APIUserService_AgreeTos {

    private lateinit var agreeButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This screen is what the check opens, so it must not open itself again.
        setAllowTermsAndConditionsCheck(false)
        setContentView(R.layout.activity_terms_update)

        val termsTextView = findViewById<TextView>(R.id.terms_textview)
        termsTextView.text = Html.fromHtml(TermsUtil.getUpdateTermsText())
        termsTextView.movementMethod = LinkMovementMethod.getInstance()

        agreeButton = findViewById(R.id.agreeButton)
        agreeButton.setOnClickListener {
            agreeButton.isEnabled = false
            showLoadingScreen()
            APIUserService(this).agreeWithTermsAndConditions(this)
        }
    }

    override fun apiUserService_AgreeTosSuccess() {
        PersistenceUtil.setAcceptedTermsAndConditionsVersion(this, TERMS_VERSION.toString())
        hideLoadingScreen(false)
        OptixNavUtils.navigateToHomeAndClearStack(this)
        finish()
    }

    override fun apiUserService_AgreeTosFailed(error: Int, errorString: String?, statusCode: String?) {
        hideLoadingScreen(false)
        agreeButton.isEnabled = true
        val ok = ApiErrorDialogButton(getString(R.string.apiError_OK), Runnable { })
        ApiErrorDialogUtil(this, error, errorString, statusCode, null, ok, null, null)
    }

    /** The terms must be agreed to; back leaves the app instead of skipping them. */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    companion object {
        /**
         * The version of the terms in force (AllSetActivity stores it as accepted too). A member
         * whose accepted version is older, or unknown, is asked to agree again.
         */
        const val TERMS_VERSION = 5

        /**
         * Links of the terms texts (TermsUtil); the app's screens open them.
         */
        const val PATH_TOS = "optixapp://terms?type=" + TermsOfServiceActivity.TERMS_TYPE_OPTIX
        const val PATH_VENUE_TOS = "optixapp://terms?type=" + TermsOfServiceActivity.TERMS_TYPE_VENUE
        const val PATH_PRIVACY = "optixapp://privacy"

        @JvmStatic
        fun getStartingIntent(context: Context): Intent =
                Intent(context, TermsUpdateActivity::class.java)

        /**
         * True when acceptedVersion is missing, not a number or older than [TERMS_VERSION].
         */
        @JvmStatic
        fun shouldDisplayUpdate(acceptedVersion: String?): Boolean =
                (acceptedVersion?.trim()?.toIntOrNull() ?: 0) < TERMS_VERSION
    }
}
