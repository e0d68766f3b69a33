/*
 * Builds the HTML consent texts shown during login, terms updates and location prompts, and shows
 * a consent dialog for the venue list. Each text links to TermsUpdateActivity path constants for
 * the Terms of Service and the Privacy Policy. Most texts also link to the venue's own terms,
 * named after APIVenueService.venue, with an empty name when no venue or name is set. The show
 * method renders the venue-list text in an AlertDialog. It then resizes the dialog and makes those
 * links tappable, so it relies on the text being HTML with anchor tags.
 */
package prilatia.net.optixapp.login

import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.WindowManager
import android.widget.TextView
import kotlin.jvm.JvmStatic
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.more.TermsUpdateActivity
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.utilities.AppUtil

class TermsUtil {


    /**
     * Does nothing when the activity is null or not resumed, so no dialog is attached to an
     * activity that is not in the foreground.
     */
    fun show(activity: GenericActivity?,
             okListener: DialogInterface.OnClickListener,
             cancelListener: DialogInterface.OnClickListener) {
        if (activity == null || !activity.isActivityResumed) return

        val builder = AlertDialog.Builder(activity)
        val title = "Agree to terms?"
        val message = getVenueListTermsText()
        val done = "AGREE"
        val cancel = "DISAGREE"
        builder.setTitle(title)
        // Html.fromHtml turns the anchor tags into link spans, which the LinkMovementMethod set
        // below makes clickable.
        builder.setMessage(Html.fromHtml(message))
        builder.setPositiveButton(done, okListener)
        builder.setNegativeButton(cancel, cancelListener)
        val dialog = builder.create()
        // The dialog must be shown first, because AlertDialog creates its window content and
        // buttons then; before show, getButton and findViewById can return null.
        dialog.show()
        val marginInDips = 43f
        // Example: on a 1080 px wide screen where dpToPixel maps 86 dp to 172 px, the dialog
        // becomes 908 px wide.
        val materialSize = AppUtil.getScreenWidth(activity) - AppUtil.dpToPixel(marginInDips * 2)    // 43dp margin per side
        val lp = WindowManager.LayoutParams()
        // Copying the current attributes keeps every other window setting and changes only the
        // width.
        lp.copyFrom(dialog.window?.attributes)
        lp.width = materialSize
        dialog.window?.attributes = lp

        // Set text clickable
        val text = dialog.findViewById<TextView>(android.R.id.message)
        if (text != null) {
            text.isClickable = true
            text.setLineSpacing(0f, 1.2f)
            // Without this movement method the link spans are drawn but taps on them do nothing.
            text.movementMethod = LinkMovementMethod.getInstance()
        }

        // Set the buttons
        val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        if (negativeButton != null) {
            negativeButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
        }
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        if (positiveButton != null) {
            positiveButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
        }
        // No neutral button is added above; the null checks keep the colouring from failing on any
        // button that is missing.
        val neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        if (neutralButton != null) {
            neutralButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
        }
    }


    companion object {
        @JvmStatic
        fun getUpdateTermsText(): String {
            val venue = APIVenueService.venue
            // Falls back to an empty string when there is no current venue or the venue has no
            // name.
            val venue_name = if (venue != null && venue.name != null) venue.name else ""
            return "<p>We value your privacy, " +
                    "and want to give you more control over how we collect your personal data." +
                    "</p><p>" +
                    "To address the European data protection law known as the General Data " +
                    "Protection Regulation (GDPR)" +
                    ", we've updated the Optix <a href=\"" + TermsUpdateActivity.PATH_TOS + "\">Terms of Service</a> and <a href=\"" + TermsUpdateActivity.PATH_PRIVACY + "\">Privacy Policy</a> to better explain our relationship with our users." +
                    " To continue, please agree " +
                    "to the new terms.</p>"
        }

        @JvmStatic
        fun getLoginTermsText(hasSocialLogin:Boolean): String {
            val venue = APIVenueService.venue
            val venue_name = if (venue != null && venue.name != null) venue.name else ""

            return if(hasSocialLogin) {
                "<p>By continuing, " +
                        "or logging in via Facebook, Google, or Linkedin, " +
                        "you agree to the Optix " +
                        "<a href=\"" + TermsUpdateActivity.PATH_TOS + "\">Terms of Service</a>" +
                        " and <a href=\"" + TermsUpdateActivity.PATH_PRIVACY + "\"> Privacy Policy</a> " +
                        "as well as <a href=\"" + TermsUpdateActivity.PATH_VENUE_TOS + "\">" +
                        venue_name +
                        "'s Terms</a>" +
                        ".</p>"
            } else {
                "<p>By continuing you " +
                        "agree to the Optix " +
                        "<a href=\"" + TermsUpdateActivity.PATH_TOS + "\">Terms of Service</a>" +
                        " and <a href=\"" + TermsUpdateActivity.PATH_PRIVACY + "\"> Privacy Policy</a> " +
                        "as well as <a href=\"" + TermsUpdateActivity.PATH_VENUE_TOS + "\">" +
                        venue_name +
                        "'s Terms</a>" +
                        ".</p>"
            }
        }

        @JvmStatic
        fun getSSOTermsText(): String {
            val venue = APIVenueService.venue
            val venue_name = if (venue != null && venue.name != null) venue.name else ""
            return "<p>By tapping 'Use organization login', " +
                    "you agree to the Optix " +
                    "<a href=\"" + TermsUpdateActivity.PATH_TOS + "\">Terms of Service</a>" +
                    " and <a href=\"" + TermsUpdateActivity.PATH_PRIVACY + "\"> Privacy Policy</a> " +
                    "as well as <a href=\"" + TermsUpdateActivity.PATH_VENUE_TOS + "\">" +
                    venue_name +
                    "'s Terms</a>" +
                    ".</p>"
        }

        @JvmStatic
        fun getContainerLoginTermsText(hasSocialLogin: Boolean): String {
            return if(hasSocialLogin) {
                "<p>By continuing, " +
                        "or logging in via Facebook, Google, or Linkedin, " +
                        "you agree to the Optix " +
                        "<a href=\"" + TermsUpdateActivity.PATH_TOS + "\">Terms of Service</a>" +
                        " and <a href=\"" + TermsUpdateActivity.PATH_PRIVACY + "\"> Privacy Policy</a>" +
                        ".</p>"
            } else {
                "<p>By continuing you " +
                        "agree to the Optix " +
                        "<a href=\"" + TermsUpdateActivity.PATH_TOS + "\">Terms of Service</a>" +
                        " and <a href=\"" + TermsUpdateActivity.PATH_PRIVACY + "\"> Privacy Policy" +
                        "</a>" +
                        ".</p>"
            }
        }

        @JvmStatic
        fun getVenueListTermsText(): String {
            val venue = APIVenueService.venue
            val venue_name = if (venue != null && venue.name != null) venue.name else ""
            return "<p>By tapping 'Agree', " +
                    "you agree to the Optix " +
                    "<a href=\"" + TermsUpdateActivity.PATH_TOS + "\">Terms of Service</a>" +
                    " and <a href=\"" + TermsUpdateActivity.PATH_PRIVACY + "\"> Privacy Policy</a> " +
                    "as well as <a href=\"" + TermsUpdateActivity.PATH_VENUE_TOS + "\">" +
                    venue_name +
                    "'s Terms</a>" +
                    ".</p>"
        }



        @JvmStatic
        fun getLocationTermsText(): String {
            // Links only to the Privacy Policy and does not depend on the current venue.
            return "<p>Location services allows this app to gather and use data indicating your approximate location. For all use cases, read our <a href=\"" + TermsUpdateActivity.PATH_PRIVACY + "\">Privacy Policy</a>.</p>"
        }

    }


}
