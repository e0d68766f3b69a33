/*
 * Opens a hosted payment form in a web view: getIntent packs member, organization, venue, type and
 * payment ids into extras, and onCreate turns them into a query string after the form address and
 * hosts it in an OptixWebViewFragment. setResultAndFinish returns RESULT_OK to the caller. The
 * type extra also sets the toolbar title.
 */
package prilatia.net.optixapp.payments.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.utilities.trimUnderscore
import prilatia.net.optixapp.widgets.OptixWebViewFragment

class SpreedlyWebViewActivity : GenericActivity(){

    companion object {
        const val SPREEDLY_FORM_URL = "https://app.example/api/payments/webview/"
        const val SPREEDLY_WEBVIEW_REQUEST_CODE = 5

        @JvmStatic
        fun getIntent(context: Context, memberId: Int, orgId: Int, venueId: Int, type: String ) : Intent {
            val intent = Intent(context,SpreedlyWebViewActivity::class.java)
            intent.putExtra("member_id", memberId)
            intent.putExtra("org_id", orgId)
            intent.putExtra("venue_id", venueId)
            intent.putExtra("type", type)
            intent.putExtra("payment_id", -1)

            return intent
        }
        @JvmStatic
        fun getIntent(context: Context, memberId: Int, orgId: Int, venueId: Int, type: String,paymentId: Int) : Intent {
            val intent = Intent(context,SpreedlyWebViewActivity::class.java)
            intent.putExtra("member_id", memberId)
            intent.putExtra("org_id", orgId)
            intent.putExtra("venue_id", venueId)
            intent.putExtra("type", type)
            intent.putExtra("payment_id", paymentId)

            return intent
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the value is already set while the base class's
        // onCreate runs.
        requireVenueInfo = false
        super.onCreate(savedInstanceState)
        // The layout must contain fragmentContainer, which the transaction below adds to.
        setContentView(R.layout.activity_privacy_policy)
        setAllowTermsAndConditionsCheck(false)
        intent?.let {
            setTitle(it)
            val url = createUrlFromIntent(it)
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, OptixWebViewFragment.spreedlyInstance(url))
                    .commit()
        }
    }

    /**
     * The result intent carries no data, only RESULT_OK.
     */
    fun setResultAndFinish(){
        val returnIntent = Intent()
        setResult(Activity.RESULT_OK,returnIntent)
        finish()
    }

    private fun createUrlFromIntent(intent: Intent): String{
        val memberId = intent.getIntExtra("member_id", -1)
        val orgId = intent.getIntExtra("org_id", -1)
        val venueId = intent.getIntExtra("venue_id", -1)
        val type = intent.getStringExtra("type")
        val paymentId = intent.getIntExtra("payment_id", -1)

        // The token starts with "?", so it has to come first and every later parameter starts with
        // "&".
        val accessToken = "?access_token=" + APIAuthService.getAccessToken(this)

        // Only one id is sent: paymentId 12 with orgId 3 gives "&pm_id=12", paymentId -1 with
        // orgId 3 gives "&org_id=3", and when both are -1 the member id is sent even if it is also
        // -1.
        val IdString = when {
            paymentId > -1 -> "&pm_id=$paymentId"
            orgId > -1 -> "&org_id=$orgId"
            else -> "&member_id=$memberId"
        }
        val venueIdString =  "&venue_id=$venueId"
        val typeString =  "&type=$type"

        return SPREEDLY_FORM_URL + accessToken + IdString + venueIdString + typeString
    }

    private fun setTitle(intent: Intent) {
        val type: String? = intent.getStringExtra("type")

        if(type == null){
            setupDefaultToolbar(R.string.SpreedlyWebview_default_title)
        }
        else {
            // Type "credit_card" is passed through trimUnderscore and put after "Add".
            val s =  String.format("Add %s", type.trimUnderscore())
            setupDefaultToolbar(s)
        }
    }
}
