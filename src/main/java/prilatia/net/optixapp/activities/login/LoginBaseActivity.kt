package prilatia.net.optixapp.activities.login

import android.support.annotation.IdRes
import android.widget.ImageView
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.utilities.loadVenueLogoImage

/**
 * Call the id overload only after setContentView; before that findViewById returns null, and the
 * null goes on to loadVenueLogoImage.
 */
abstract class LoginBaseActivity : GenericActivity() {

	/**
	 * Loads the current venue's logo into [imageView]
	 */
	protected fun loadVenueLogo(imageView: ImageView?) {
		loadVenueLogoImage(imageView)
	}

	/**
	 * Loads the current venue's logo into the [ImageView] with id [imageViewRes]
	 */
	protected fun loadVenueLogo(@IdRes imageViewRes: Int) {
		loadVenueLogo(findViewById<ImageView>(imageViewRes))
	}

}
