package prilatia.net.optixapp.activities.more

import android.os.Bundle
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.widgets.OptixWebViewFragment

/**
 * Shows the privacy policy web page. Also opened by the TermsUpdateActivity.PATH_PRIVACY links of
 * the terms texts.
 */
class PrivacyPolicyActivity : GenericActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Readable before sign-in (onboarding), so neither the venue nor accepted terms are needed.
        requireVenueInfo = false
        super.onCreate(savedInstanceState)
        setAllowTermsAndConditionsCheck(false)
        setContentView(R.layout.activity_privacy_policy)
        setupDefaultToolbar(R.string.drawer_item_privacy_policy)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, OptixWebViewFragment.instance(PRIVACY_URL))
                    .commit()
        }
    }

    companion object {
        const val PRIVACY_URL = "https://login.app.example/privacy?webview=1"
    }
}
