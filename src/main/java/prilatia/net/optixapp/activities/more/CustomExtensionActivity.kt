package prilatia.net.optixapp.activities.more

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.MainActivity
import prilatia.net.optixapp.utilities.isHttpUrl
import prilatia.net.optixapp.widgets.OptixWebViewFragment

/**
 * Loads a webpage requested by a custom extension using the specified title
 * @property isClosable True if this activity should display a back/close up button, false if not
 */
class CustomExtensionActivity : GenericActivity() {

	var isClosable = true

	override fun onCreate(savedInstanceState: Bundle?) {
		// This is set before super.onCreate so the base class setup already runs with it.
		this.requireVenueInfo = false
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_custom_extension)

		// Determine the initial web URL and page title, whether the back button is displayed
		val (url, title) = intent.let {
			// A missing url or title becomes an empty string, and a missing isClosable falls back
			// to closable.
			val url = it.getStringExtra("url") ?: ""
			val title = it.getStringExtra("title") ?: ""
			this.isClosable = it.getBooleanExtra("isClosable", true)

			Pair(url, title)
		}

		// Set up the toolbar
		setupDefaultToolbar(title)

		// Disable the back button if this is a non-closable extension
		if(!isClosable) {
			// This relies on setupDefaultToolbar having installed an action bar; the !! throws if
			// none is set.
			supportActionBar!!.setDisplayHomeAsUpEnabled(false)
		}

		// Add the WebView fragment if the URL is valid
		if(url.isHttpUrl()) {
			supportFragmentManager.beginTransaction()
				.add(R.id.fragmentContainer, OptixWebViewFragment.instance(url))
				.commit()
		}else {
			Toast.makeText(this, R.string.CustomExtension_invalid_url, Toast.LENGTH_LONG).show()
		}
	}

	override fun onBackPressed() {
		if(isClosable) {
			super.onBackPressed()
		}else {
			// Just finish the activity if this is a non-closable one
			finish()
		}
	}

	/**
	 * Closes this activity from the server, resetting to the main menu if this is the root activity
	 */
	fun customCloseFromServer() {
		// As task root, finishing alone would close the whole task, so MainActivity is started
		// before finish.
		if(isTaskRoot) {
			// Reset the app back to the main menu when this custom extension is terminated from the server
			val intent = Intent(this, MainActivity::class.java).apply {
				flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
			}

			startActivity(intent)
		}

		finish()
	}

}
