package prilatia.net.optixapp.activities.more

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity

/**
 * Activity for forcing an upgrade of the app - a very simple activity with just a button
 * that sends the user to the Google Play store to be able to do the upgrade.
 */
class UpgradePromptActivity : GenericActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade_prompt)

        val upgrade = findViewById<android.view.View>(R.id.upgradeButton) as Button

        // we send the user the Google Play store
        upgrade.setOnClickListener { openGooglePlayApp() }
    }

    /** Back simply closes the prompt */
    override fun onBackPressed() {
        // When started from getStartingIntent the task holds nothing else, so finishing leaves no
        // app screen behind.
        finish()
    }

    /**
     * If opening the Play Store app fails, just take the user to the site.
     */
    private fun openGooglePlayApp() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=YOUR_APP_PACKAGE_ID")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_PACKAGE_ID")))
        }

    }

    companion object {

        //region ========================================== Constructors ==========================================

        /**
         * @param context Context that wants to start this activity.
         * @return A starter [Intent] for [UpgradePromptActivity]
         */
        fun getStartingIntent(context: Context): Intent {
            val intent = Intent(context, UpgradePromptActivity::class.java)
            // CLEAR_TASK only takes effect together with NEW_TASK; it removes every other activity
            // in the task, leaving the prompt alone.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }

        //endregion

    }


}
